/*
 * Connects a game client, which talks in JSON command strings, to the SDK's modules and the
 * Android host activity, all through static state. JsonAPI parses each inbound command on the UI
 * thread, logs it, and then handles it in place, hands it to AdvManager, or turns it into an
 * EventBus event; any command it doesn't know goes out whole as eventOnJsonAPI. Replies go through
 * sendRpc, which wraps a cmd and data pair, logs it and posts delivery to the main looper.
 * Non-direct replies are held back until the client's /c/setVersion sets versionSet and flushes
 * them. init must run first, because almost every path reads the activity and listener it stores.
 * The lifecycle hooks each fire an event and send a /c/lifeCycle reply, and a timer empties the
 * message log when memory runs low.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.norrovia.base.adv.AdvLogRecorder;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.callback.ConsentCallback;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.reflecter.NorroViaListener;
import cn.norrovia.reflecter.NorroViaReflecter;
import cn.norrovia.utils.CityResUtils;
import cn.norrovia.utils.DialogUtils;
import cn.norrovia.utils.HttpUtils;
import cn.norrovia.utils.NotchUtils;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.StringResUtils;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    /**
     * Written only by setDebug, which also passes the value to SdkLogger.
     */
    public static boolean debugEnabled;
    /**
     * Set by init; sendRpc and flushPendingResponses hand every outgoing JSON string to it.
     */
    public static NorroViaListener listener;
    /**
     * Keyed by the short module name from the module list, not the full class name;
     * initModuleClassByClass uses it to skip names already loaded.
     */
    public static Map<String, Class<?>> moduleClasses = new HashMap<>();
    /**
     * Holds one no-argument instance per module name. A name can be in moduleClasses without an
     * entry here if its constructor threw.
     */
    public static Map<String, Object> moduleInstances = new HashMap<>();
    /**
     * Built by init, then filled in further by /c/setVersion before it is sent as
     * /c/channelInfoResult; buildGameInfo reads isSupportUserCloudStorage from it.
     */
    public static JsonObject baseChannelInfo = null;
    /**
     * Stays false until /c/setVersion; while false, sendRpc queues non-direct replies instead of
     * delivering them.
     */
    public static boolean versionSet = false;
    /**
     * SharedPreferences-style file that holds the persisted channelUserId.
     */
    private static final String configFileName = "sdk_config";
    /**
     * Serialized replies in arrival order, waiting for versionSet; flushPendingResponses empties
     * it.
     */
    private static ArrayList<String> pendingResponses = new ArrayList<>();
    /**
     * Timestamped log of every inbound command and outbound reply; the memory monitor clears it in
     * place.
     */
    private static JsonArray communications = new JsonArray();
    /**
     * Empty until setChannelUserId runs or getChannelUserId loads a stored value.
     */
    private static String channelUserId = "";
    /**
     * Turned on by /c/setVersion when the channel has not claimed exit handling; after that,
     * /c/exitGame shows the SDK's own confirm dialog.
     */
    private static boolean exitConfirmEnabled = false;
    private static Activity activity;
    /**
     * Timer and task are created once by startMemoryMonitor and cancelled and nulled by onDestroy.
     */
    private static Timer timer;
    private static TimerTask timerTask;

    /**
     * Entry point for client commands; the work is posted with runOnUiThread, so getActivity must
     * already be set by init. The method returns "" at once, and any answer arrives later through
     * listener.
     */
    public static String JsonAPI(final String aJSON) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkLogger.info(TAG, "JsonAPI:" + aJSON);
                JsonObject jsonObject = JsonObject.readFrom(aJSON);
                // The command is logged before it is dispatched, so the log shows it even if a
                // handler then throws.
                recordCommunication(jsonObject);
                // A missing cmd yields "", which matches no case and falls through to the
                // eventOnJsonAPI forward at the end.
                String cmd = ULTool.getJsonString(jsonObject, "cmd", "");
                JsonValue data = jsonObject.get("data");
                switch (cmd) {
                    case "/c/setVersion":
                        SdkLogger.info(TAG, "baseChannelInfo:" + baseChannelInfo);

                        // The flags below come from config: for example, an empty s_sdk_adv_h5_url
                        // gives isShowUrlAdIcon false, and any non-empty URL gives true.
                        boolean moreGameEnabled = ULTool.getConfigBoolean("b_sdk_more_game", false);
                        baseChannelInfo.add("isMoreGame", moreGameEnabled);

                        String configUrl = ULTool.getJsonString(ULTool.getConfigJson(), "s_sdk_adv_h5_url", "");
                        baseChannelInfo.set("isShowUrlAdIcon", !configUrl.isEmpty());

                        configUrl = ULTool.getJsonString(ULTool.getConfigJson(), "s_sdk_adv_ul_more_game_url", "");
                        baseChannelInfo.set("isULMoreGame", !configUrl.isEmpty());

                        baseChannelInfo.set("copInfo", CopManager.getCopJsonString());
                        // If the channel has not set isThirdExit true, the SDK takes over the exit
                        // confirm. Either way the client then sees isThirdExit true and leaves
                        // exit to the SDK.
                        if (!ULTool.getJsonBoolean(baseChannelInfo, "isThirdExit", false)) {
                            exitConfirmEnabled = true;
                            baseChannelInfo.set("isThirdExit", true);
                        }
                        // versionSet is set before the flush. The queued replies go out
                        // synchronously here, and the /c/channelInfoResult below is posted to the
                        // main looper, so it is sent after them and is not queued.
                        versionSet = true;
                        flushPendingResponses();
                        JsonRpcCall("/c/channelInfoResult", baseChannelInfo);
                        EventBus.getInstance().dispatch("eventSetVersion", data);
                        return;
                    case "/c/userLogin":
                        // Data that is missing or not an object becomes an empty object, so the
                        // fromGame marker is always present on eventOnUserLogin.
                        JsonObject loginData = ULTool.toJsonObject(data, null);
                        if (loginData == null) {
                            loginData = new JsonObject();
                        }
                        loginData.set("fromGame", true);
                        EventBus.getInstance().dispatch("eventOnUserLogin", loginData);
                        return;
                    case "/c/openPay":
                        openPay(data);
                        return;
                    case "/c/exitGame":
                        handleExitGame(data);
                        return;
                    // The advert commands below pass the raw data to AdvManager, which produces
                    // any replies.
                    case "/c/closeAllAdvByType":
                        AdvManager.closeAllAdvByType(data);
                        return;
                    case "/c/closeAdv":
                        AdvManager.closeAdv(data);
                        return;
                    case "/c/openAdv":
                        AdvManager.openAdv(data);
                        return;
                    case "/c/closeNativeAdv":
                        AdvManager.closeNativeAdv(data);
                        return;
                    case "/c/clickNativeAdv":
                        AdvManager.clickNativeAdv(data);
                        return;
                    case "/c/getAdvState":
                        AdvManager.getAdvState(data);
                        return;
                    case "/c/getBaseChannelInfo":
                        // direct=true sends this reply past the versionSet gate, so the client can
                        // ask for game info before /c/setVersion.
                        sendRpc("/c/getBaseChannelInfoResult", buildGameInfo(), true);
                        return;
                    case "/c/ulWebView":
                        // Both outcomes reply on /c/ulWebViewResult with code 1 or 0 and echo the
                        // request's userData. This reads data as an object.
                        PageOpener.open(data, new PageOpener.PageOpenCallback() {
                            @Override
                            public void onSuccess() {
                                String userData = ULTool.getJsonString(data.asObject(), "userData", "");
                                JsonObject resJsonObject = new JsonObject();
                                resJsonObject.add("code", 1);
                                resJsonObject.add("msg", "success");
                                resJsonObject.add("userData", userData);
                                JsonRpcCall("/c/ulWebViewResult", resJsonObject);
                            }

                            @Override
                            public void onFailure() {
                                String userData = ULTool.getJsonString(data.asObject(), "userData", "");
                                JsonObject resJsonObject = new JsonObject();
                                resJsonObject.add("code", 0);
                                resJsonObject.add("msg", "failed");
                                resJsonObject.add("userData", userData);
                                JsonRpcCall("/c/ulWebViewResult", resJsonObject);
                            }
                        });
                        return;
                    case "/c/openShare":
                        EventBus.getInstance().dispatch("eventOpenShare", data);
                        return;
                    case "/c/userIsLogin":
                        // Reads the in-memory field; a value stored only in preferences is seen
                        // here only after getChannelUserId or setChannelUserId has filled it.
                        JsonObject loginStatusJson = new JsonObject();
                        if (!TextUtils.isEmpty(channelUserId)) {
                            loginStatusJson.set("code", 1);
                            loginStatusJson.set("channelUserId", channelUserId);
                        } else {
                            loginStatusJson.set("code", 0);
                            loginStatusJson.set("channelUserId", "");
                        }
                        JsonRpcCall("/c/userIsLoginResult", loginStatusJson);
                        return;
                    case "/c/getUserInfoMsg": {
                        // dispatch returns false when no listener took the event; the client
                        // then gets code 0 with its userData echoed.
                        boolean handled = EventBus.getInstance().dispatch("eventGetUserInfoMsg", data);
                        if (!handled) {
                            JsonObject dataJson = ULTool.toJsonObject(data, null);
                            String userData = ULTool.getJsonString(dataJson, "userData", "");
                            JsonObject resJsonObject = new JsonObject();
                            resJsonObject.set("code", 0);
                            resJsonObject.set("msg", "没有可提供用户信息的模块");
                            resJsonObject.set("userData", userData);
                            JsonRpcCall("/c/getUserInfoMsgResult", resJsonObject);
                        }
                        return;
                    }
                    case "/c/showPrivacy":
                        SdkCore.getInstance().showPrivacy(getActivity(), data, true);
                        return;
                    case "/c/openUlMoreGame":
                        MoreGameLauncher.openMoreGame(data);
                        return;
                    case "/c/openAdvancedSetting":
                        EventBus.getInstance().dispatch("eventOpenAdvancedSetting", getActivity());
                        return;
                    case "/c/openUrlWithBrowser": {
                        // All three replies echo url and userData. An empty url gets code 0
                        // without any attempt to open it, and a thrown exception gets code 0 with
                        // the exception's message.
                        JsonObject dataJson = ULTool.toJsonObject(data, null);
                        String url = ULTool.getJsonString(dataJson, "url", "");
                        String userData = ULTool.getJsonString(dataJson, "userData", "");
                        JsonObject resJsonObject = new JsonObject();
                        if (TextUtils.isEmpty(url)) {
                            resJsonObject.set("code", 0);
                            resJsonObject.set("msg", "url为空");
                            resJsonObject.set("url", url);
                            resJsonObject.set("userData", userData);
                            JsonRpcCall("/c/openUrlWithBrowserResult", resJsonObject);
                            return;
                        }

                        try {
                            ULTool.openUrlWithBrowser(activity, url);
                            resJsonObject.set("code", 1);
                            resJsonObject.set("msg", "链接打开成功");
                            resJsonObject.set("url", url);
                            resJsonObject.set("userData", userData);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            resJsonObject.set("code", 0);
                            resJsonObject.set("msg", "链接打开失败:" + ex.getMessage());
                            resJsonObject.set("url", url);
                            resJsonObject.set("userData", userData);
                        }
                        JsonRpcCall("/c/openUrlWithBrowserResult", resJsonObject);
                        return;
                    }
                    case "/c/wipeAccount":
                        EventBus.getInstance().dispatch("eventWipeAccount", getActivity());
                        return;
                    case "/c/openPermissionSetting":
                        EventBus.getInstance().dispatch("eventOpenPermissionSetting", getActivity());
                        return;
                    default:
                        break;
                }

                // Only commands that hit no case reach here, because every case returns. They are
                // forwarded as the original unparsed string.
                EventBus.getInstance().dispatch("eventOnJsonAPI", aJSON);
            }
        });
        return "";
    }

    /**
     * Reply path that respects the setVersion gate; use sendRpc with direct=true to bypass it.
     */
    public static void JsonRpcCall(final String cmd, final JsonValue data) {
        sendRpc(cmd, data, false);
    }

    /**
     * Builds {cmd, data} on the main looper. Posting defers delivery even when the caller is
     * already on the main thread, so replies are sent in the order they were posted.
     */
    public static void sendRpc(final String cmd, final JsonValue data, final boolean direct) {
        if (activity != null && activity.isFinishing()) {//acticity已经销毁无法回调客户端,直接return
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonObject resJsonObject = new JsonObject();
                resJsonObject.add("cmd", cmd);
                resJsonObject.add("data", data);
                String aJSON = resJsonObject.toString();
                SdkLogger.info(TAG, "JsonRpcCall:" + aJSON);

                // The reply is logged with its full data, including any requestSerialNum that is
                // stripped below.
                recordCommunication(resJsonObject);

                // For ad results, requestSerialNum is removed only from the string sent to the
                // client; copying first leaves the caller's data and the logged entry untouched.
                if ("/c/openAdvResult".equals(cmd)) {
                    JsonObject dataJsonObject = new JsonObject(data.asObject());
                    dataJsonObject.remove("requestSerialNum");
                    aJSON = new JsonObject(resJsonObject).set("data", dataJsonObject).toString();
                }
                // Direct replies are sent at once, even before setVersion, and are never queued.
                if (direct) {
                    listener.onResponse(aJSON);
                    return;
                }

                // responses are queued until the client has sent /c/setVersion
                if (!versionSet) {
                    pendingResponses.add(aJSON);
                    SdkLogger.error(TAG, "JsonRpcCall----warning:!!!!!未设置setVersion,当前消息无法返回给客户端!!!!!!!");
                } else {
                    listener.onResponse(aJSON);
                }
            }
        });
    }

    /**
     * Sends the queued replies in the order they were queued, then clears the queue. setVersion
     * calls it on the UI thread after setting versionSet.
     */
    public static void flushPendingResponses() {
        if (pendingResponses.size() == 0) {
            return;
        }

        for (String response : pendingResponses) {
            SdkLogger.error(TAG, "JsonRpcCallQueue:" + response);
            listener.onResponse(response);
        }
        pendingResponses.clear();
    }

    /**
     * Reached from the network-change event and from the dialog's reconnect button, so pressing
     * reconnect checks again and shows the dialog again while the device is still offline.
     */
    static void onNetworkChanged() {
        showNoNetworkDialog();
    }

    /**
     * Acts only on key release, and only for the two volume keys. The key code is passed as a
     * string to a method invoked by reflection; any failure, such as that class being absent, is
     * logged and ignored.
     */
    public static void dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            try {
                NorroViaReflecter.invokeMethod("cn.norrovia.module.modulecheck.MCULManager", "onBackPressed",
                        null, new Class[]{String.class}, new Object[]{String.valueOf(event.getKeyCode())});
            } catch (Exception exception) {
                SdkLogger.error(TAG, "测试模块未添加!");
            }
        }
    }

    private static void registerNetworkListener() {
        EventBus.getInstance().addListener("eventOnNetworkChanged", BaseModule.NONE, new EventData.EventListener() {
            @Override
            public void onEvent(EventData data) {
                NorroViaManager.onNetworkChanged();
            }
        });
    }

    /**
     * activity and listener are stored first because the later steps, including
     * buildBaseChannelInfo through getActivity, read them. baseChannelInfo and the module
     * instances already exist when eventOnInitSdkInMainActivity is dispatched.
     */
    public static void init(Activity activity, NorroViaListener listener) {
        NorroViaManager.activity = activity;
        NorroViaManager.listener = listener;
        registerNetworkListener();
        startMemoryMonitor();
        ActivityWatcher.attach(activity);
        activity.setTheme(CityResUtils.getStyleId(activity, "@android:style/Theme.Black.NoTitleBar.Fullscreen"));
        NotchUtils.setNotchMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        ULTool.setImmersiveMode(activity);
        ULTool.setupWindow(activity);
        AdvManager.setInitTime(System.currentTimeMillis());

        baseChannelInfo = buildBaseChannelInfo();
        ULModuleBaseSdk.initPayTexts();
        initModuleClasses();
        EventBus.getInstance().dispatch("eventOnInitSdkInMainActivity", activity);
        // Cop init runs only after privacy consent and only if it has not run yet; rejecting
        // consent does nothing here.
        SdkCore.getInstance().checkPrivacy(activity, new ConsentCallback() {
            @Override
            public void onAccepted() {
                if (!CopManager.copInitCalled) {
                    CopManager.initCop(NorroVia.getApplication());
                }
            }

            @Override
            public void onRejected() {
            }
        });
    }

    /**
     * Each argument must be a View whose layout params are MarginLayoutParams or null; otherwise
     * the casts throw. The notch array is applied as top, left, bottom, right. Any switch value
     * other than "1" leaves the views unchanged.
     */
    public static void initView(Object... views) {
        String notchSwitch = ULTool.getJsonString(ULConfig.getConfig(), "s_sdk_common_adapt_notch_switch", "1");
        if (!notchSwitch.equals("1")) {
            return;
        }

        int[] notchSize = NotchUtils.getNotchSize(activity);
        // The four sizes are joined with no separator, so 80, 0, 0, 0 logs as "80000".
        SdkLogger.info(TAG, "notch size:" + notchSize[0] + notchSize[1] + notchSize[2] + notchSize[3]);
        for (int i = 0; i < views.length; i++) {
            View view = (View) views[i];
            ViewGroup.MarginLayoutParams marginParam = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (marginParam == null) {
                marginParam = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            marginParam.topMargin = notchSize[0];
            marginParam.leftMargin = notchSize[1];
            marginParam.bottomMargin = notchSize[2];
            marginParam.rightMargin = notchSize[3];
            view.setLayoutParams(marginParam);
        }
    }

    /**
     * The dialog shows only when i_sdk_common_show_dialog_while_no_network is 1 and the network is
     * down. With the default of 0 it returns even when offline.
     */
    private static void showNoNetworkDialog() {
        int type = ULTool.getConfigInt("i_sdk_common_show_dialog_while_no_network", 0);
        if (ULTool.isNetworkAvailable(activity) || type != 1) {
            return;
        }

        String connectionInvalid = activity.getString(CityResUtils.getStringId(activity, "ul_network_not_available"));
        String reconnect = activity.getString(CityResUtils.getStringId(activity, "ul_btn_reconnect"));

        DialogUtils.getInstance().showSingleButtonDialog(activity, connectionInvalid, reconnect, new DialogUtils.DialogCallback() {
            @Override
            public void onClick(View v) {
                NorroViaManager.onNetworkChanged();
            }
        });
    }

    /**
     * The exit reply is posted rather than sent at once. HTTP work is shut down and modules are
     * told to dispose before the activity is finished.
     */
    public static void exitGame() {
        JsonObject resJsonObject = new JsonObject();
        resJsonObject.add("code", 1);
        JsonRpcCall("/c/exitGame", resJsonObject);

        HttpUtils.shutdown();
        EventBus.getInstance().dispatch("eventDisposeModule", null);
        getActivity().finish();
    }

    /**
     * With exitConfirmEnabled the dialog replaces the events; otherwise eventPrepareExitGame
     * always fires before eventExitGame.
     */
    public static void handleExitGame(JsonValue data) {
        if (exitConfirmEnabled) {
            showExitConfirm();
            return;
        }

        EventBus.getInstance().dispatch("eventPrepareExitGame", data);
        EventBus.getInstance().dispatch("eventExitGame", data);
    }

    /**
     * Each text falls back to a built-in Chinese default when its string resource is missing. The
     * one callback given calls exitGame.
     */
    public static void showExitConfirm() {
        String text = StringResUtils.getString(activity, "ul_text_exit_game", "是否退出游戏?");
        String exitBtn = StringResUtils.getString(activity, "ul_btn_exit", "退出");
        String cancelBtn = StringResUtils.getString(activity, "ul_btn_cancel", "取消");
        DialogUtils.getInstance().showTwoButtonDialog(activity, text, cancelBtn, exitBtn, null, new DialogUtils.DialogCallback() {
            @Override
            public void onClick(View v) {
                exitGame();
            }
        });
    }

    /**
     * Loads from preferences only while the field is empty, passing null as the default, so the
     * result can be null when nothing was ever stored.
     */
    public static String getChannelUserId() {
        if (TextUtils.isEmpty(channelUserId)) {
            channelUserId = PrefsUtils.getInstance().getString(NorroVia.getApplication(), configFileName, "channelUserId", null);
        }
        return channelUserId;
    }

    /**
     * Recreates the log if it is null, so callers get a usable array.
     */
    public static JsonArray getCommunications() {
        if (communications == null) {
            communications = new JsonArray();
        }
        return communications;
    }

    /**
     * The event carries {requestCode, resultCode, data} as an Object array in that order, and
     * IntentManager sees the result after the lifecycle reply has been queued.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] objects = new Object[]{requestCode, resultCode, data};
        EventBus.getInstance().dispatch("eventOnActivityResult", objects);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onActivityResult");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
        IntentManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The lifecycle hooks below follow one pattern: dispatch a bus event, then queue a
     * /c/lifeCycle reply naming the callback.
     */
    public static void onAttachedToWindow() {
        EventBus.getInstance().dispatch("eventOnAttachedToWindow", null);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onAttachedToWindow");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
    }

    public static void onBackPressed() {
        EventBus.getInstance().dispatch("eventOnBackPressed", null);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onBackPressed");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        EventBus.getInstance().dispatch("eventOnConfigurationChanged", newConfig);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onConfigurationChanged");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
    }

    /**
     * The memory timer is stopped before teardown so it can't post more log clearing. The method
     * ends by calling System.exit(0), which terminates the whole process.
     */
    public static void onDestroy() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        ActivityWatcher.detach(activity);
        EventBus.getInstance().dispatch("eventOnDestroy", null);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onDestroy");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
        System.exit(0);
    }

    public static void onNewIntent(Intent intent) {
        EventBus.getInstance().dispatch("eventOnNewIntent", intent);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onNewIntent");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
    }

    /**
     * Ads are paused after modules and the client have been told about the pause.
     */
    public static void onPause() {
        EventBus.getInstance().dispatch("eventOnPause", null);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onPause");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
        AdvManager.onPause();
    }

    public static void onRestart() {
        EventBus.getInstance().dispatch("eventOnRestart", null);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onRestart");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
    }

    public static void onResume() {
        // Immersive mode is applied again before anything reacts to the resume.
        ULTool.setImmersiveMode(activity);
        EventBus.getInstance().dispatch("eventOnResume", null);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onResume");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
        AdvManager.onResume();
    }

    public static void onStart() {
        EventBus.getInstance().dispatch("eventOnStart", null);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onStart");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
    }

    public static void onStop() {
        EventBus.getInstance().dispatch("eventOnStop", null);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onStop");
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
    }

    /**
     * hasFocus is unboxed below, so it must not be null. Immersive mode is applied again only when
     * focus is gained.
     */
    public static void onWindowFocusChanged(Boolean hasFocus) {
        EventBus.getInstance().dispatch("onWindowFocusChanged", hasFocus);

        JsonObject lifeCycleJsonObject = new JsonObject();
        lifeCycleJsonObject.add("lifeCycle", "onWindowFocusChanged");
        lifeCycleJsonObject.add("hasFocus", hasFocus);
        JsonRpcCall("/c/lifeCycle", lifeCycleJsonObject);
        if (hasFocus) {
            ULTool.setImmersiveMode(activity);
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Built fresh on each call. The app_name string resource is preferred over the config value,
     * and the optional licence and age texts are added only when they are non-empty.
     */
    public static JsonObject buildGameInfo() {
        JsonObject gameInfo = new JsonObject();
        String appName = NorroViaManager.getActivity().getString(CityResUtils.getStringId(NorroViaManager.getActivity(), "app_name"));
        if (!TextUtils.isEmpty(appName)) {
            gameInfo.add("gameName", appName);
        } else {
            gameInfo.add("gameName", ULTool.getJsonString(ULTool.getConfigJson(), "app_name", ""));
        }
        gameInfo.add("gameId", ULTool.getConfigString("cop_game_id", ""));
        gameInfo.set("gameLanguage", ULTool.getGameLanguage(NorroViaManager.getActivity()));
        gameInfo.set("channelName", ULTool.getJsonString(ULTool.getConfigJson(), "channel_name", ""));

        // With the defaults, licence info shows (mode 1), age level info is hidden (mode 0) and
        // touch start is on (1); a mode of 2, for example, counts as off.
        boolean showLicenceInfo = 1 == ULTool.getConfigInt("i_sdk_licence_info_mode", 1);
        gameInfo.set("isShowLicenceInfo", showLicenceInfo);
        String licenceInfo = ULTool.getConfigString("s_sdk_licence_info", "");
        if (!TextUtils.isEmpty(licenceInfo)) {
            gameInfo.set("licenceInfo", licenceInfo);
        }

        boolean showAgeLevelInfo = 1 == ULTool.getConfigInt("i_sdk_age_level_info_mode", 0);
        gameInfo.set("isShowAgeLevelInfo", showAgeLevelInfo);
        String ageLevelInfo = ULTool.getConfigString("s_sdk_age_level_info", "");
        if (!TextUtils.isEmpty(ageLevelInfo)) {
            gameInfo.set("ageLevelInfo", ageLevelInfo);
        }

        boolean isStartGameByTouch = 1 == ULTool.getConfigInt("i_sdk_start_game_by_touch", 1);
        gameInfo.set("isStartGameByTouch", isStartGameByTouch);
        gameInfo.set("isSupportUserCloudStorage", ULTool.getJsonBoolean(baseChannelInfo, "isSupportUserCloudStorage", false));
        return gameInfo;
    }

    // checks memory every 5 seconds and clears the communication log when it runs low
    private static void startMemoryMonitor() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    double memoryTotal = ULTool.getTotalMemory();
                    double memoryAvailable = ULTool.getAvailableMemory();
                    // availableRatio is only logged; the decision itself uses isMemoryEnough with
                    // a 0.1 threshold.
                    double availableRatio = memoryAvailable / memoryTotal;

                    if (!ULTool.isMemoryEnough(0.1)) {
                        SdkLogger.error(TAG, "内存不足,执行cmd消息和广告日志清理");
                        SdkLogger.info(TAG, "availableRatio:" + availableRatio);
                        // on the main thread, where the log is written and read
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                int length = communications.size();
                                // Removing index 0 once per element empties the same array object,
                                // so any holder of the reference sees it empty, and the now-empty
                                // log is then published.
                                for (int i = 0; i < length; i++) {
                                    communications.remove(0);
                                }

                                EventBus.getInstance().dispatch("eventShowGameSdkCommunications", communications);
                                AdvLogRecorder.getInstance().clear();
                            }
                        });
                    }
                }
            };
        }

        // Runs at once and then every 5000 ms on the timer's own thread; the clearing itself is
        // posted to the main looper.
        timer.schedule(timerTask, 0, 5000);
    }

    /**
     * Loads the configured module list without a root-class filter. An exception from it is logged
     * and init continues without rethrowing.
     */
    public static void initModuleClasses() {
        try {
            initModuleClassByClass(ULConfig.getModuleList(), null);
        } catch (Exception ex) {
            Log.e(TAG, "initModuleClass: initModuleClassByClass error");
            ex.printStackTrace();
        }
    }

    public static void setDebug(Boolean debug) {
        debugEnabled = debug;
        SdkLogger.setEnabled(debugEnabled);
    }

    /**
     * Each name gets the cn.norrovia.module.sdk. prefix, so "Foo" loads cn.norrovia.module.sdk.Foo. A
     * name with no class is logged and skipped.
     */
    public static void initModuleClassByClass(String[] moduleClassNameList, Class<?> moduleRootClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        String rootPath = "cn.norrovia.module.sdk.";
        for (String moduleName : moduleClassNameList) {
            String className = rootPath + moduleName;
            try {
                Class<?> moduleClass = Class.forName(className);
                // A name is skipped if it is already registered, is not a subclass of
                // moduleRootClass when one is given, or is an ad class (ULAdvBase). Duplicate
                // names in the list are loaded once.
                if (!moduleClasses.containsKey(moduleName)
                        && (moduleRootClass == null || moduleRootClass.isAssignableFrom(moduleClass))
                        && !ULAdvBase.class.isAssignableFrom(moduleClass)) {
                    try {
                        // The class is recorded before construction, so a constructor failure
                        // leaves the name registered with no instance, and later calls won't retry
                        // it.
                        moduleClasses.put(moduleName, moduleClass);
                        Object moduleInstance = moduleClass.getConstructor().newInstance();
                        moduleInstances.put(moduleName, moduleInstance);
                    } catch (Exception e1) {
                        Log.e(TAG, "initModuleClassByClass: class " + className + " init module error ,continue");
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "initModuleClassByClass: class " + className + " not found ,continue");
            }
        }
    }

    public static void reserved() {
    }

    /**
     * data must hold a string payId. Pay policy 2 goes to eventOpenULPay; any other value, such as
     * 1, fires eventPrepareOpenPay and then eventOpenPay.
     */
    public static void openPay(JsonValue data) {
        SdkLogger.error(TAG, "openPay");

        String payId = data.asObject().get("payId").asString();
        int payPolicy = ULModuleBaseSdk.getPayPolicy(payId);
        if (payPolicy == 2) {
            EventBus.getInstance().dispatch("eventOpenULPay", data);
        } else {
            EventBus.getInstance().dispatch("eventPrepareOpenPay", data);
            EventBus.getInstance().dispatch("eventOpenPay", data);
        }
    }

    /**
     * Fallback defaults apply when config lacks a key: copChannelId "-1", cdkChannelId "0",
     * gameLanguage "zh-cn", and isPayEnabled true. A pay-enabled value of 0 gives false, and any
     * other number, such as 2, gives true.
     */
    public static JsonObject buildBaseChannelInfo() {
        JsonObject channelInfo = new JsonObject();
        channelInfo.add("cardType", 0);
        channelInfo.add("uuid", ULUserId.get(NorroViaManager.getActivity()));
        channelInfo.add("sdcardPath", ULTool.getSdcardPath(NorroViaManager.getActivity()));
        channelInfo.add("packageVersion", ULTool.getPackageVersion(NorroViaManager.getActivity()));
        channelInfo.add("copChannelId", ULTool.getJsonString(ULTool.getConfigJson(), "cop_channel_id", "-1"));
        channelInfo.add("cdkChannelId", ULTool.getJsonString(ULTool.getConfigJson(), "s_sdk_common_cdk_channel_id", "0"));
        channelInfo.set("norroviaVersion", ULConfig.getSdkVersion());
        channelInfo.set("isPayEnabled", 0 != ULTool.getConfigInt("i_sdk_common_pay_enabled", 1));
        channelInfo.set("gameLanguage", ULTool.getJsonString(ULTool.getConfigJson(), "s_sdk_common_game_language", "zh-cn"));
        channelInfo.set("customerServiceInfo", ULTool.getJsonArray(ULTool.getConfigJson(), "a_sdk_customer_service_info", new JsonArray()));
        return channelInfo;
    }

    /**
     * Updates memory, the preferences file and the account task together, so getChannelUserId and
     * /c/userIsLogin agree afterwards.
     */
    public static void setChannelUserId(String userId) {
        NorroViaManager.channelUserId = userId;
        PrefsUtils.getInstance().putString(NorroVia.getApplication(), configFileName, "channelUserId", userId);
        ULAccountTask.updateUserId(userId);
    }

    /**
     * Each entry is {time, log}, with time formatted as
     * year/month/day-hour:minute:second:milliseconds. The log grows until the memory monitor
     * clears it, and the whole array is published after every addition.
     */
    public static void recordCommunication(JsonObject logJsonObject) {
        if (communications == null) {
            communications = new JsonArray();
        }
        JsonObject communicationJsonObject = new JsonObject();
        communicationJsonObject.add("time",
                new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new Date()));
        communicationJsonObject.add("log", logJsonObject);
        communications.add(communicationJsonObject);
        EventBus.getInstance().dispatch("eventShowGameSdkCommunications", communications);
    }
}

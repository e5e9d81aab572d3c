/*
 * Builds a debug panel of rows (switches, read-only ID fields, buttons and text inputs) that send
 * JSON-RPC commands through NorroViaManager, dispatch pay and ad events on the EventBus, or open
 * sub-panels in MCULManager's container. initLayout must run before getView, since it fills
 * rootLayout and the shared activity field that every row builder uses. The whitelist check runs
 * across three classes: checkWhiteList takes one user ID out of a map and sends an HTTP request,
 * WhiteListCallback reads the reply, and RetryClickListener calls checkWhiteList again with the
 * IDs that are left. The static isWhiteListUser flag, set by the callback, stops later checks.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.base.BaseModule;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.modulecheck.panel.CommunicationPanel;
import cn.norrovia.module.modulecheck.panel.LocalParamsPanel;
import cn.norrovia.module.modulecheck.panel.ExtendPanel;
import cn.norrovia.module.modulecheck.panel.StatisticsPanel;
import cn.norrovia.module.modulecheck.panel.LinkLoadPanel;
import cn.norrovia.module.modulecheck.panel.V7LogPanel;
import cn.norrovia.module.modulecheck.panel.AdvRecordPanel;
import cn.norrovia.module.modulecheck.panel.AppInfoPanel;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.DialogUtils;
import cn.norrovia.utils.HttpUtils;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCULDefaultLayout extends ModuleLayout {
    private static final String TAG = "MCULDefaultLayout";
    /**
     * Set to true only by WhiteListCallback when the server replies with code 1. Nothing in this
     * code resets it, so once it is set, every later checkWhiteList call re-reports the positive
     * result and sends no request.
     */
    static boolean isWhiteListUser = false;
    /**
     * Both fields follow the text of their input boxes through TextWatchers. They stay null until
     * the user first types, which is why the click handlers check for null as well as for an empty
     * string.
     */
    private String adId;
    private String payPointId;
    /**
     * Counts presses of the extend button within the current two-second window. The delayed
     * runnable in createExtendView resets it to 0.
     */
    private int clickCount = 0;

    private LinearLayout rootLayout;
    private CommunicationPanel communicationPanel;
    private AdvRecordPanel advRecordPanel;
    private StatisticsPanel statisticsPanel;
    private LocalParamsPanel localParamsPanel;
    private V7LogPanel v7LogPanel;
    private ExtendPanel extendPanel;
    private AppInfoPanel appInfoPanel;
    private LinkLoadPanel linkLoadPanel;

    @Override
    public void onClick() {
    }

    /**
     * Both listeners forward events only to panels that already exist. Panels are created lazily
     * when their buttons are first pressed, so ad records that arrive before the ad panel is
     * opened are dropped.
     */
    private void registerEventListeners() {
        EventBus.getInstance().addListener("eventShowAdvRecord", BaseModule.NONE, new EventData.EventListener() {

            @Override
            public void onEvent(EventData event) {
                if (advRecordPanel != null) {
                    // The event data is cast to String without a check, so anything else
                    // dispatched under this event name throws a ClassCastException here.
                    String json = (String) event.data;
                    advRecordPanel.addRecord(json);
                }
            }
        });
        EventBus.getInstance().addListener("eventShowGameSdkCommunications", BaseModule.NONE, new EventData.EventListener() {

            @Override
            public void onEvent(EventData event) {
                if (communicationPanel != null) {
                    communicationPanel.refresh();
                }
            }
        });
    }


    /**
     * Sends the patch-test flag to the game side as {"bTest": test}. The open and close buttons in
     * createPatchTestView call it with true and false.
     */
    public static void setPatchTest(boolean test) {
        JsonObject data = new JsonObject();
        data.add("bTest", test);
        NorroViaManager.JsonRpcCall("/c/changePatchInfo", data);
    }

    /**
     * Reads five config strings, using an empty string for any that is missing, and shows them in
     * one dialog, one "name:value" line each.
     */
    public static void showGameVersionInfo() {
        String copVersion = ULTool.getConfigString("cop_version", "");
        String projectLog = ULTool.getConfigString("prjVersion", "");
        String projectBranch = ULTool.getConfigString("targetProjectBranch", "");
        String projectGitAddr = ULTool.getConfigString("targetProjectGitAddr", "");
        String projectPath = ULTool.getConfigString("targetProjectPath", "");
        DialogUtils.getInstance().showDialog(NorroViaManager.getActivity(), "游戏内容版本号"
                + "\ncopVersion:" + copVersion
                + "\nprojectLog:" + projectLog
                + "\nprojectBranch:" + projectBranch
                + "\nprojectGitAddr:" + projectGitAddr
                + "\nprojectPath:" + projectPath, "确定", null);
    }

    /**
     * Scans the recorded communication log for entries whose "log.cmd" is "/c/setVersion" and
     * shows the patch fields from that entry's "data". Entries that are not objects, or have no
     * log or data object, are skipped.
     */
    public static void showPatchInfo() {
        JsonArray communications = NorroViaManager.getCommunications();
        String patchChannel = "";
        String patchPid = "";
        String patchHash = "";
        for (int i = 0; i < communications.size(); ++i) {
            JsonValue jsonLog = communications.get(i);
            if (jsonLog.isObject()) {
                JsonObject jsonObject = ULTool.getJsonObject(jsonLog.asObject(), "log", null);
                if (jsonObject != null) {
                    String cmd = ULTool.getJsonString(jsonObject, "cmd", "");
                    // No loop break, so a later matching entry overwrites an earlier one and the
                    // last setVersion in the log wins. With no match, all three fields show as
                    // empty strings.
                    if ("/c/setVersion".equals(cmd)) {
                        JsonObject data = ULTool.getJsonObject(jsonObject, "data", null);
                        if (data != null) {
                            patchChannel = ULTool.getJsonString(data, "patchChannel", "");
                            patchPid = ULTool.getJsonString(data, "patchPid", "");
                            patchHash = ULTool.getJsonString(data, "patchHash", "");
                        }
                    }
                }
            }
        }
        DialogUtils.getInstance().showDialog(NorroViaManager.getActivity(), "游戏版本号:"
                + "\npatchChannel:" + patchChannel
                + "\npatchPid:" + patchPid
                + "\npatchHash:" + patchHash
                , "确定", null);
    }

    /**
     * Checks one user ID per call. It removes that ID from uidMap, which is the caller's map and
     * is shared with WhiteListCallback, so a retry from RetryClickListener moves on to the next
     * ID. For example, with {sdk, channel}, the first call checks one of them. If that one is not
     * whitelisted, confirming the dialog checks the other. After that the map is empty and a retry
     * does nothing.
     */
    public static void checkWhiteList(final Activity activity, final Map<String, String> uidMap) {
        if (isWhiteListUser) {
            ULTool.showToast(activity, "当前用户是白名单用户，若要更新状态请重启后重新请求");
            reportWhiteUserResult(1, true, "当前用户是白名单用户");
            return;
        }
        // An empty map reaches here either when the user has neither ID or when retries have used
        // up every ID. In both cases only a toast is shown and nothing is reported.
        if (uidMap.isEmpty()) {
            ULTool.showToast(activity, "没有可用userId");
            return;
        }
        SdkLogger.info(TAG, "userIdMap:" + uidMap);
        // The "first" key comes from HashMap key order, which is not specified, so the sdk ID and
        // channel ID can be checked in either order.
        List<String> userIdKeyList = new ArrayList<>(uidMap.keySet());
        String key = userIdKeyList.get(0);
        String userId = uidMap.get(key);
        uidMap.remove(key);
        // The query carries the game ID, the chosen user ID and the channel ID from config, plus a
        // fixed platform. Config IDs that are missing go in as empty values, and the user ID is
        // put in without URL-encoding.
        String url = String.format("%s?gameId=%s&userId=%s&channelId=%s&platform=%s",
                ULTool.getConfigString("s_sdk_common_check_white_user_url", "https://sdkserver.example/checkwhiteuser"),
                ULTool.getConfigString("cop_game_id", ""),
                userId,
                ULTool.getConfigString("cop_channel_id", ""),
                "android"
        );
        SdkLogger.info(TAG, "checkWhiteList:" + url);
        // The request is asynchronous. The callback keeps the ID and its key ("sdk" or "channel")
        // for its dialog text, and keeps the shared map for retries.
        HttpUtils.get(url, new WhiteListCallback(activity, userId, key, uidMap));
    }

    /**
     * Tells the game side the result of the whitelist check as {code, isWhiteUser, msg}. It is
     * called only for positive results: from the short-circuit above and from WhiteListCallback on
     * code 1.
     */
    static void reportWhiteUserResult(int code, boolean isWhiteUser, String msg) {
        JsonObject data = new JsonObject();
        data.set("code", code);
        data.set("isWhiteUser", isWhiteUser);
        data.set("msg", msg);
        NorroViaManager.JsonRpcCall("/c/checkDebugWhiteUserResult", data);
    }

    /**
     * Sends the archive-clearing command with an empty JSON payload.
     */
    public static void cleanGameArchive() {
        NorroViaManager.JsonRpcCall("/c/cleanUpGameArchive", new JsonObject());
    }

    private Activity activity;


    /**
     * Row order here is the top-to-bottom order on screen. Each builder reads the activity field,
     * so that field has to be set first. The root itself is built from MCULManager.activity
     * directly.
     */
    @Override
    public void initLayout() {
        // Keeps an activity that was already set and falls back to MCULManager's only when this
        // field is still null.
        activity = activity == null ? MCULManager.activity : activity;
        // Listeners are added on each initLayout call.
        registerEventListeners();
        onShow();
        rootLayout = ViewFactory.createRootLayout(MCULManager.activity);
        View logcat = createLogcatView();
        rootLayout.addView(logcat);
        View accountLogcat = createAccountLogcatView();
        rootLayout.addView(accountLogcat);
        View sdkUidView = createSdkUidView();
        rootLayout.addView(sdkUidView);
        View channelUidView = createChannelUidView();
        rootLayout.addView(channelUidView);
        View communicationRecordView = createCommunicationRecordView();
        rootLayout.addView(communicationRecordView);
        View toolsView = createToolsView();
        rootLayout.addView(toolsView);
        View packageToolsView = createPackageToolsView();
        rootLayout.addView(packageToolsView);
        View appInfoView = createAppInfoView();
        rootLayout.addView(appInfoView);
        View extendView = createExtendView();
        rootLayout.addView(extendView);
        View patchTest = createPatchTestView();
        rootLayout.addView(patchTest);
        View clientDebug = createClientDebugView();
        rootLayout.addView(clientDebug);
        View statisticsTest = createStatisticsRecordView();
        rootLayout.addView(statisticsTest);
        View simulatePay = createSimulatePayView();
        rootLayout.addView(simulatePay);
        View simulateAd = createSimulateAdView();
        rootLayout.addView(simulateAd);
    }

    /**
     * The show button rejects an empty ad slot and the splash slot ID. It then passes the slot's
     * info from getAdvInfo to AdvManager.
     */
    private View createSimulateAdView() {
        LinearLayout simulateAdLayout = ViewFactory.createRow(activity);
        EditText edit = ViewFactory.createEditText(activity, "请输入广告位", 1f, true);
        // beforeTextChanged clears adId and onTextChanged then sets it to the whole new text, so
        // adId always holds the box's current content.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                adId = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adId = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button show = ViewFactory.createButton(activity, "点击展示");
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adId == null || "".equals(adId)) {
                    ULTool.showMessage(activity, "测试模块", "请先输入广告位");
                    return;
                }
                // The empty check above comes first, so adId is non-null here and equals() runs on
                // the splash ID.
                if (ULSplashActivity.splashAdvId.equals(adId)) {
                    ULTool.showMessage(activity, "测试模块", "测试界面暂未开通开屏调试功能");
                    return;
                }
                showAdvertisement(getAdvInfo(adId));
            }
        });
        TextView simulateAdInfo = ViewFactory.createLabel(activity, "模拟广告流程:");
        simulateAdLayout.addView(simulateAdInfo);
        simulateAdLayout.addView(edit);
        simulateAdLayout.addView(show);
        return simulateAdLayout;
    }

    /**
     * Shows the channel user ID as it was when the layout was built. It is not refreshed later.
     */
    private View createChannelUidView() {
        LinearLayout channelUidLayout = ViewFactory.createRow(activity);
        TextView textView = ViewFactory.createLabel(activity, "CHANNEL UID:");
        String channelUserId = NorroViaManager.getChannelUserId();
        EditText channelUidEdit = ViewFactory.createTextField(activity, channelUserId, 2f);
        channelUidLayout.addView(textView);
        channelUidLayout.addView(channelUidEdit);
        return channelUidLayout;
    }

    /**
     * Open and close map to states 1 and 0 of showPointDebugInfo, the only two values that method
     * passes on.
     */
    private View createClientDebugView() {
        LinearLayout layout = ViewFactory.createRow(activity);
        Button open = ViewFactory.createButton(activity, "开启");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointDebugInfo(1);
                ULTool.showToast(NorroViaManager.getActivity(), "开启客户端打点信息界面");
            }
        });
        Button close = ViewFactory.createButton(activity, "关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointDebugInfo(0);
                ULTool.showToast(NorroViaManager.getActivity(), "关闭客户端打点信息界面");
            }
        });
        TextView textView = ViewFactory.createLabel(activity, "客户端打点信息界面");
        layout.addView(textView);
        layout.addView(open);
        layout.addView(close);
        return layout;
    }


    /**
     * Each button creates its panel once and keeps it in a field. Every later press calls
     * createView again on the same panel object and adds the new view to MCULManager's container.
     * Keeping the fields lets the EventBus listeners reach the communication and ad panels.
     */
    private View createCommunicationRecordView() {
        LinearLayout communicationRecordLayout = ViewFactory.createRow(activity);
        Button communicationRecord = ViewFactory.createButton(activity, "通讯记录");
        communicationRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (communicationPanel == null) {
                    communicationPanel = new CommunicationPanel();
                }
                View panel = communicationPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(panel);
            }
        });
        Button ads = ViewFactory.createButton(activity, "广告记录");
        ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (advRecordPanel == null) {
                    advRecordPanel = new AdvRecordPanel();
                }
                View panel = advRecordPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(panel);
            }
        });
        Button statistics = ViewFactory.createButton(activity, "测试统计");
        statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (statisticsPanel == null) {
                    statisticsPanel = new StatisticsPanel();
                }
                View panel = statisticsPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(panel);
            }
        });
        communicationRecordLayout.addView(communicationRecord);
        communicationRecordLayout.addView(ads);
        communicationRecordLayout.addView(statistics);
        return communicationRecordLayout;
    }


    /**
     * Holds the skip-tutorial command button and two lazily created panels: local params and v7
     * log records.
     */
    private View createToolsView() {
        LinearLayout toolsLayout = ViewFactory.createRow(activity);
        Button jumpNewGuide = ViewFactory.createButton(activity, "跳过新手引导");
        jumpNewGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpNewGuide();
            }
        });
        Button localParams = ViewFactory.createButton(activity, "本地参数配置");
        localParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (localParamsPanel == null) {
                    localParamsPanel = new LocalParamsPanel();
                }
                View panel = localParamsPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(panel);
            }
        });
        Button v7LogBtn = ViewFactory.createButton(activity, "v7打点记录");
        v7LogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (v7LogPanel == null) {
                    v7LogPanel = new V7LogPanel();
                }
                View panel = v7LogPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(panel);
            }
        });
        toolsLayout.addView(jumpNewGuide);
        toolsLayout.addView(localParams);
        toolsLayout.addView(v7LogBtn);
        return toolsLayout;
    }

    /**
     * Archive cleanup, patch info and whitelist check.
     */
    private View createPackageToolsView() {
        LinearLayout packageToolsLayout = ViewFactory.createRow(activity);
        Button cleanArchiveBtn = ViewFactory.createButton(activity, "清除游戏存档");
        cleanArchiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanGameArchive();
            }
        });
        Button patchInfoBtn = ViewFactory.createButton(activity, "游戏版本号");
        patchInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPatchInfo();
            }
        });
        Button checkWhiteList = ViewFactory.createButton(activity, "检查白名单");
        checkWhiteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new map on each press, keyed "sdk" and "channel", and leaves out any ID
                // that is empty. Because of this, an earlier press's leftover IDs never carry over
                // into a fresh check.
                String userId = ULUserId.get(activity);
                String channelUid = NorroViaManager.getChannelUserId();
                Map<String, String> userIdMap = new HashMap<>();
                if (!TextUtils.isEmpty(userId)) {
                    userIdMap.put("sdk", userId);
                }
                if (!TextUtils.isEmpty(channelUid)) {
                    userIdMap.put("channel", channelUid);
                }
                checkWhiteList(activity, userIdMap);
            }
        });
        packageToolsLayout.addView(cleanArchiveBtn);
        packageToolsLayout.addView(patchInfoBtn);
        packageToolsLayout.addView(checkWhiteList);
        return packageToolsLayout;
    }

    /**
     * Holds the content-version dialog plus the app-info and link-load panels, each created once
     * and reused like the others.
     */
    private View createAppInfoView() {
        LinearLayout appInfoLayout = ViewFactory.createRow(activity);
        Button patchInfoBtn = ViewFactory.createButton(activity, "游戏内容版本号");
        patchInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGameVersionInfo();
            }
        });
        Button appInfoBtn = ViewFactory.createButton(activity, "应用信息");
        appInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appInfoPanel == null) {
                    appInfoPanel = new AppInfoPanel();
                }
                View panel = appInfoPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(panel);
            }
        });
        Button linkLoadBtn = ViewFactory.createButton(activity, "链接加载记录");
        linkLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linkLoadPanel == null) {
                    linkLoadPanel = new LinkLoadPanel();
                }
                View panel = linkLoadPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(panel);
            }
        });
        appInfoLayout.addView(patchInfoBtn);
        appInfoLayout.addView(appInfoBtn);
        appInfoLayout.addView(linkLoadBtn);
        return appInfoLayout;
    }

    /**
     * The only button on this row is hidden behind a click count, and the two spacers keep it at
     * the same width as the three-button rows.
     */
    private View createExtendView() {
        LinearLayout extendLayout = ViewFactory.createRow(activity);
        Button extend = ViewFactory.createButton(activity, "待扩展");
        extend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When extend is disabled, presses are not even counted, so no timer starts.
                if (!MCULManager.extendEnabled) {
                    return;
                }
                // Five clicks within two seconds open the extend panel
                if (clickCount == 0) {
                    // The first press starts a two-second window on the main thread. Later presses
                    // only add to the count until the timer fires.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The check needs exactly five presses. For example, four or six
                            // presses within two seconds open nothing, and the count returns to 0
                            // either way, so a new window starts with the next press.
                            if (clickCount == 5) {
                                if (extendPanel == null) {
                                    extendPanel = new ExtendPanel();
                                }
                                View panel = extendPanel.createView(NorroViaManager.getActivity());
                                MCULManager.getContainer().addView(panel);
                            }
                            clickCount = 0;
                        }
                    }, 2000);
                }
                ++clickCount;
            }
        });
        extendLayout.addView(extend);
        extendLayout.addView(ViewFactory.createSpace(activity));
        extendLayout.addView(ViewFactory.createSpace(activity));
        return extendLayout;
    }

    /**
     * Shows the saved logcat state and, on each toggle, shows a message, switches SdkLogger and
     * saves the new state under "ul_mc_config".
     */
    private View createLogcatView() {
        LinearLayout logcatLayout = ViewFactory.createRow(activity);
        TextView logcatInfo = ViewFactory.createLabel(activity, "日志打印");
        Pair<LinearLayout, Switch> logcatPair = ViewFactory.createSwitch(activity, "日志打印开关", 1f);
        Switch logcat = logcatPair.second;
        boolean isLogcatOpen = PrefsUtils.getInstance().getBoolean(activity, "ul_mc_config", "isLogcatOpen", false);
        // The saved state is applied before the listener is attached, so restoring it does not
        // fire onCheckedChanged or write the preference again.
        logcat.setChecked(isLogcatOpen);
        logcat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isLogOpen) {
                ULTool.showMessage(activity, "测试界面", "logcat是否开启：" + isLogOpen);
                SdkLogger.setEnabled(isLogOpen);
                PrefsUtils.getInstance().putBoolean(activity, "ul_mc_config", "isLogcatOpen", isLogOpen);
            }
        });
        logcatLayout.addView(logcatInfo);
        logcatLayout.addView(ViewFactory.createSpace(activity));
        logcatLayout.addView(logcatPair.first);
        return logcatLayout;
    }


    private View createSdkUidView() {
        LinearLayout uidLayout = ViewFactory.createRow(activity);
        TextView textView = ViewFactory.createLabel(activity, "SDK UID:");
        String uid = ULUserId.get(activity);
        EditText uidEdit = ViewFactory.createTextField(activity, uid, 2f);
        uidLayout.addView(textView);
        uidLayout.addView(uidEdit);
        return uidLayout;
    }

    /**
     * Works the same way as the logcat row but switches ULAccountTask logging and uses its own
     * preference key, so the two switches are independent.
     */
    private View createAccountLogcatView() {
        LinearLayout accountLogcatLayout = ViewFactory.createRow(activity);
        TextView accountLogcatInfo = ViewFactory.createLabel(activity, "统计日志打印");
        Pair<LinearLayout, Switch> accountLogcatPair = ViewFactory.createSwitch(activity, "统计日志开关", 1f);
        Switch accountLogcat = accountLogcatPair.second;
        boolean isAccountLogcatOpen = PrefsUtils.getInstance().getBoolean(activity, "ul_mc_config", "isAccountLogcatOpen", false);
        // As in the logcat row, the state is set before the listener so restoring it is silent.
        accountLogcat.setChecked(isAccountLogcatOpen);
        accountLogcat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isLogOpen) {
                ULTool.showMessage(activity, "测试界面", "AccountLogcat是否开启：" + isLogOpen);
                ULAccountTask.setLogcatOpen(isLogOpen);
                PrefsUtils.getInstance().putBoolean(activity, "ul_mc_config", "isAccountLogcatOpen", isLogOpen);
            }
        });
        accountLogcatLayout.addView(accountLogcatInfo);
        accountLogcatLayout.addView(ViewFactory.createSpace(activity));
        accountLogcatLayout.addView(accountLogcatPair.first);
        return accountLogcatLayout;
    }

    private View createPatchTestView() {
        LinearLayout patchTestLayout = ViewFactory.createRow(activity);
        TextView patchTestInfo = ViewFactory.createLabel(activity, "补丁测试");
        Button open = ViewFactory.createButton(activity, "开启");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPatchTest(true);
                ULTool.showToast(NorroViaManager.getActivity(), "开启补丁测试");
            }
        });
        Button close = ViewFactory.createButton(activity, "关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPatchTest(false);
                ULTool.showToast(NorroViaManager.getActivity(), "关闭补丁测试");
            }
        });
        patchTestLayout.addView(patchTestInfo);
        patchTestLayout.addView(open);
        patchTestLayout.addView(close);
        return patchTestLayout;
    }

    /**
     * The pay button checks that a pay point was entered and exists in the
     * "o_sdk_common_base_pay_info" config. It then dispatches that point's info on the EventBus.
     */
    private View createSimulatePayView() {
        LinearLayout simulatePayLayout = ViewFactory.createRow(activity);
        EditText payEdit = ViewFactory.createEditText(activity, "请输入计费点", 1f, true);
        // As with the ad box, payPointId always mirrors the text box.
        payEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                payPointId = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                payPointId = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button pay = ViewFactory.createButton(activity, "点击支付");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payPointId == null || payPointId.equals("")) {
                    ULTool.showMessage(activity, "测试模块", "请先输入计费点id");
                    return;
                }
                // This config check comes before getPayInfo, so the asObject call below runs only
                // for an ID that was found in the config.
                if (!hasPayInfo(payPointId, ULTool.getConfigJsonObject("o_sdk_common_base_pay_info", null))) {
                    ULTool.showMessage(activity, "测试模块", "该计费点不存在");
                    return;
                }
                JsonObject payInfo = getPayInfo(payPointId).asObject();
                // The same JsonObject is sent to every dispatched event, so this flag is set
                // before any listener sees it.
                payInfo.set("isStopDispatch", false);
                // Policy 2 takes the single "eventOpenULPay" path. Any other value dispatches the
                // prepare event and then the open event, in that order. "payId" must exist and be
                // a string, or asString throws.
                if (ULModuleBaseSdk.getPayPolicy(payInfo.get("payId").asString()) != 2) {
                    EventBus.getInstance().dispatch("eventPrepareOpenPay", payInfo);
                    EventBus.getInstance().dispatch("eventOpenPay", payInfo);
                } else {
                    EventBus.getInstance().dispatch("eventOpenULPay", payInfo);
                }
            }
        });
        TextView simulatePayInfo = ViewFactory.createLabel(activity, "模拟支付流程:");
        simulatePayLayout.addView(simulatePayInfo);
        simulatePayLayout.addView(payEdit);
        simulatePayLayout.addView(pay);
        return simulatePayLayout;
    }


    /**
     * Builds a snapshot when the layout is built. Each event and label count becomes one sorted
     * dropdown entry, so counts recorded later do not appear until initLayout runs again.
     */
    private View createStatisticsRecordView() {
        LinearLayout statisticsLayout = ViewFactory.createRow(activity);
        List<String> statisticsList = new ArrayList<>();
        Map<String, Map<String, Integer>> statistics = ULAccountTask.getStatistics();
        for (String eventId : statistics.keySet()) {
            Map<String, Integer> map = statistics.get(eventId);
            for (String label : map.keySet()) {
                // Entry format is "eventId-label:count". For example, {"login": {"ok": 3}} gives
                // "login-ok:3".
                statisticsList.add(eventId + "-" + label + ":" + map.get(label));
            }
        }
        // Adds a single placeholder entry when there are no statistics, so the spinner is never
        // empty.
        if (statisticsList.isEmpty()) {
            statisticsList.add("无");
        }
        // Sorts by whole string, which groups entries by eventId and then by label.
        Collections.sort(statisticsList);
        String[] statisticsArr = new String[statisticsList.size()];
        statisticsList.toArray(statisticsArr);
        Spinner spinner = ViewFactory.createSpinner(activity, statisticsArr);
        statisticsLayout.addView(ViewFactory.createLabel(activity, "打点统计记录"));
        statisticsLayout.addView(ViewFactory.createSpace(activity));
        statisticsLayout.addView(spinner);
        return statisticsLayout;
    }


    /**
     * Sends the skip-tutorial command with an empty payload.
     */
    public static void jumpNewGuide() {
        NorroViaManager.JsonRpcCall("/c/jumpNewGuide", new JsonObject());
    }

    /**
     * The value must be a JSON object, because minimal-json's asObject throws
     * UnsupportedOperationException for any other type.
     */
    private void showAdvertisement(JsonValue adJson) {
        AdvManager.showAdv(adJson.asObject());
    }

    /**
     * 显示打点信息界面
     */
    public static void showPointDebugInfo(int state) {
        // Any state other than 0 or 1 is dropped here with no feedback.
        if (state != 1 && state != 0) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("state", state);
        NorroViaManager.JsonRpcCall("/c/showPointDebugInfo", data);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Removing the layout only logs. It does not unregister the EventBus listeners or clear the
     * panels.
     */
    @Override
    public void onRemove() {
        SdkLogger.info(TAG, "removeView:");
    }

    /**
     * Returns null until initLayout has run.
     */
    @Override
    public View getView() {
        return rootLayout;
    }
}

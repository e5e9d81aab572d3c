/*
 * Connects TapTap login and the anti-addiction real-name check to the module framework.
 * onInitModule reads config and the cached profile, registers event-bus listeners, initializes the
 * login, anti-addiction and TapDB SDKs, and can start login at once. startLogin either runs a
 * TapTap login, whose TapLoginListener calls finishLogin on success, or goes straight to
 * finishLogin when a cached unionId and openId exist. finishLogin stores the profile, sets the
 * channel user id and starts the anti-addiction check. The anti-addiction callback set up in
 * initSdk completes login by filling the static loginResult that startLogin prepared, and the
 * loggedIn flag then gates enterGame and leaveGame in the lifecycle hooks.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.api.FloatCallback;
import cn.norrovia.utils.DialogUtils;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.tds.tapdb.sdk.TapDB;

import java.util.Map;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;
import norrovia.core.user.ULUserInfo;

public class ULTaptap extends ULModuleBaseSdk implements FloatCallback {
    private final static String TAG = "ULTaptap";

    /**
     * 是否自动登录
     */
    private static boolean autoLogin = true;

    private Activity activity;

    /**
     * Set true only when the anti-addiction callback reports success (code 500) and false on code
     * 1000; onResume, onStop and onDestroyModule call enterGame or leaveGame only while it is
     * true, so those calls stay paired with a completed login.
     */
    private static boolean loggedIn = false;

    /**
     * Profile fields cached in prefs under "ULTaptap"; when both unionId and openId are non-empty,
     * startLogin skips the TapTap login screen and reuses them.
     */
    private String unionId;
    private String openId;
    private String nickName;
    private String avatar;

    /**
     * Rebuilt by each startLogin call holding only the request's userData; the code-500 callback
     * adds code, msg and loginData and sends it out, so startLogin must run before that callback
     * fires.
     */
    private static JsonObject loginResult;
    /**
     * Taken from the latest startLogin request; when true, the success result also goes to the
     * game through "/c/userLoginResult" besides the event bus.
     */
    private static boolean fromGame;
    private static String clientId;
    /**
     * Null until the first finishLogin, and reused after that; while it is null,
     * eventGetUserInfoMsg answers with code 0.
     */
    private static ULUserInfo userInfo;

    @Override
    public void onInitModule() {
        status.setPrimaryStatus(-2);
        status.setSecondaryStatus(-2);

        activity = NorroViaManager.getActivity();

        // 未配置自动登录时默认自动登录
        autoLogin = ULTool.getConfigInt("i_sdk_common_auto_login", 1) == 1;

        // Missing prefs values stay null, and a null unionId or openId forces a fresh TapTap login
        // in startLogin.
        unionId = PrefsUtils.getInstance().getString(activity, "ULTaptap", "unionId", null);
        openId = PrefsUtils.getInstance().getString(activity, "ULTaptap", "openId", null);
        nickName = PrefsUtils.getInstance().getString(activity, "ULTaptap", "nickName", null);
        avatar = PrefsUtils.getInstance().getString(activity, "ULTaptap", "avatar", null);

        // Listeners and SDK setup come before startLogin because the login path uses
        // TapLoginHelper and relies on the anti-addiction callback being installed to finish.
        registerEventListeners();
        initSdk();
        if (autoLogin) {
            startLogin(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroyModule() {
        // leaveGame is called only if the code-500 callback marked the player as in game.
        if (loggedIn) {
            AntiAddictionUIKit.leaveGame();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        if (loggedIn) AntiAddictionUIKit.enterGame();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {
        if (loggedIn) AntiAddictionUIKit.leaveGame();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    /**
     * With no unionId the real-name check is skipped and "skip" is reported; otherwise startup
     * shows the anti-addiction flow, and its outcome arrives only through the callback installed
     * in initSdk.
     */
    private void antiAddictionLogin(String unionId) {
        if (TextUtils.isEmpty(unionId)) {
            SdkLogger.debug(TAG, "antiAddictionLogin:unionId is empty");
            notifyRealNameStatus("skip");
            return;
        }
        AntiAddictionUIKit.startup(NorroViaManager.getActivity(), unionId);
    }

    private void initSdk() {
        // Defaults to an empty string when not configured; the same clientId is shared by
        // TapLoginHelper, the anti-addiction Config and TapDB.
        clientId = ULTool.getConfigString("s_sdk_taptap_client_id", "");
        SdkLogger.info(TAG, "clientId:" + clientId);
        TapLoginHelper.init(ULApplication.getAppInstance(), clientId);
        Config config = new Config.Builder()
                .withClientId(clientId) // 游戏在开发者中心申请的应用ID client ID
                .enableTapLogin(true) // 如果需要TapTap登录态使用这个 否则为 false 注意 切换账号使用
                .showSwitchAccount(true) // 是否显示切换按钮
                .build();
        AntiAddictionUIKit.init(NorroViaManager.getActivity(), config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> map) {
                SdkLogger.info(TAG, "onCallback:code=" + code);
                if (map != null) SdkLogger.debug(TAG, "onCallback:" + map);
                // Success finishes the login: loginResult gets code 1 and loginData, whose openId
                // is the channel user id that finishLogin set just before starting the check, and
                // is dispatched as eventOnUserLoginCallback.
                if (code == 500) {
                    SdkLogger.warn(TAG, "防沉迷登陆成功");
                    notifyRealNameStatus("succ");
                    ULTool.showToast(NorroViaManager.getActivity(), "实名认证成功");
                    loginResult.set("code", 1);
                    loginResult.set("msg", "登录成功");

                    JsonObject loginData = new JsonObject();
                    loginData.set("mgid", ULTool.getConfigString("s_sdk_common_account_id", ""));
                    loginData.set("channel", "taptap");
                    loginData.set("openId", NorroViaManager.getChannelUserId());

                    loginResult.set("loginData", loginData);

                    EventBus.getInstance().dispatch("eventOnUserLoginCallback", loginResult);
                    if (fromGame) NorroViaManager.JsonRpcCall("/c/userLoginResult", loginResult);
                    // Setting loggedIn after enterGame lets onResume and onStop pair enterGame and
                    // leaveGame from now on.
                    AntiAddictionUIKit.enterGame(); // 登录成功
                    loggedIn = true;
                    return;
                }
                // There is no return here, so code 1000 goes on to the last else-if and also shows
                // the time-limit dialog whose button leads to the exit confirmation.
                if (code == 1000) {
                    SdkLogger.warn(TAG, "退出账号");
                    loggedIn = false;
                    AntiAddictionUIKit.exit();
                    ULTool.showToast(NorroViaManager.getActivity(), "退出账号");
                    // 退出账号后继续弹出时长限制的退出确认
                }
                // Switching account during real-name verification is only logged; no status is
                // reported and no dialog is shown.
                if (code == 1001) {
                    SdkLogger.warn(TAG, "防沉迷实名认证过程中点击了切换账号按钮");
                    return;
                }
                // Closing the real-name window and being blocked as a minor both report "fail" and
                // show a one-button dialog whose click restarts the check with the current
                // unionId, so the player cannot get past without passing.
                if (code == 9002) {
                    SdkLogger.warn(TAG, "防沉迷实名认证过程中点击了关闭实名窗");
                    notifyRealNameStatus("fail");
                    DialogUtils.getInstance().showSingleButtonDialog(NorroViaManager.getActivity(), "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您需要进行实名认证后才能进入游戏", "确定", new DialogUtils.DialogCallback() {
                        @Override
                        public void onClick(View v) {
                            antiAddictionLogin(unionId);
                        }
                    });
                } else if (code == 1030) {
                    SdkLogger.warn(TAG, "防沉迷未成年玩家无法进行游戏");
                    notifyRealNameStatus("fail");
                    DialogUtils.getInstance().showSingleButtonDialog(NorroViaManager.getActivity(), "你为未成年玩家，当前无法进行游戏", "确定", new DialogUtils.DialogCallback() {
                        @Override
                        public void onClick(View v) {
                            antiAddictionLogin(unionId);
                        }
                    });
                } else if (code == 1000 || code == 1050) {
                    SdkLogger.warn(TAG, "时长限制");
                    DialogUtils.getInstance().showSingleButtonDialog(NorroViaManager.getActivity(), "游戏时长已达上限", "确定", new DialogUtils.DialogCallback() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the time-limit dialog goes to the framework's exit
                            // confirmation rather than back into the game.
                            onExitDialogAction(ExitAction.exitConfirm, null);
                        }
                    });
                }
            }
        });
        //初始化日志分析SDK
        TapDB.init(activity, clientId, "taptap", "", true);
    }

    private void registerEventListeners() {
        EventBus.getInstance().addListener("eventOnUserLogin", NONE, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                event.consume();
                JsonObject data = (JsonObject) event.data;
                startLogin(data);
            }
        });
        EventBus.getInstance().addListener("eventGetUserInfoMsg", NONE, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                event.consume();
                // The caller's userData is echoed back unchanged so the reply can be matched to
                // its request.
                JsonObject data = ULTool.toJsonObject((JsonValue) event.data, null);
                String userData = ULTool.getJsonString(data, "userData", "");
                JsonObject result = new JsonObject();
                result.set("userData", userData);
                // Fields come from finishLogin; gender is always set to 0 there, so this reports
                // "0".
                if (userInfo != null) {
                    result.set("code", 1);
                    result.set("msg", "TapTap用户授权成功");
                    JsonObject ui = new JsonObject();
                    ui.set("nickName", userInfo.getNickName());
                    ui.set("gender", String.valueOf(userInfo.getGender()));
                    ui.set("avatarUrl", userInfo.getAvatarUrl());
                    result.set("userInfo", ui);
                } else {
                    result.set("code", 0);
                    result.set("msg", "TapTap用户授权失败");
                }
                NorroViaManager.JsonRpcCall("/c/getUserInfoMsgResult", result);
            }
        });
    }

    final void startLogin(JsonObject object) {
        // fromGame and loginResult are overwritten on every call, so a retry or a second login
        // replaces any result still pending from an earlier one.
        fromGame = ULTool.getJsonBoolean(object, "fromGame", false);
        String userData = ULTool.getJsonString(object, "userData", "");
        loginResult = new JsonObject();
        loginResult.set("userData", userData);

        // A new listener per call keeps this request, so a retry from its dialogs repeats the same
        // request.
        TapLoginListener tapLoginResultCallback = new TapLoginListener(object);
        // 已登录状态跳过登录，直接初始化防沉迷
        if (TextUtils.isEmpty(unionId) || TextUtils.isEmpty(openId)) {
            // The callback is registered before startTapLogin so the result of this login reaches
            // this request's listener.
            TapLoginHelper.registerLoginCallback(tapLoginResultCallback);
            TapLoginHelper.startTapLogin(NorroViaManager.getActivity(), "public_profile");
        } else {
            finishLogin(true);
        }
    }

    final void finishLogin(boolean finishByCache) {
        // On the cached path the fields already hold the prefs values; a fresh login reads them
        // from the current TapTap profile and writes them back to prefs for the next start.
        if (!finishByCache) {
            Profile currentProfile = TapLoginHelper.getCurrentProfile();
            unionId = currentProfile.getUnionid();
            openId = currentProfile.getOpenid();
            nickName = currentProfile.getName();
            avatar = currentProfile.getAvatar();

            PrefsUtils.getInstance().putString(activity, "ULTaptap", "unionId", unionId);
            PrefsUtils.getInstance().putString(activity, "ULTaptap", "openId", openId);
            PrefsUtils.getInstance().putString(activity, "ULTaptap", "nickName", nickName);
            PrefsUtils.getInstance().putString(activity, "ULTaptap", "avatar", avatar);
        }
        // This must come before antiAddictionLogin, because the code 500 callback reads
        // NorroViaManager.getChannelUserId() as openId.
        NorroViaManager.setChannelUserId(openId);
        // The single userInfo object is reused and overwritten on every login rather than
        // recreated.
        if (userInfo == null)
            userInfo = new ULUserInfo();
        userInfo.setUserId(openId);
        userInfo.setNickName(nickName);
        userInfo.setAvatarUrl(avatar);
        userInfo.setGender(0);
        SdkLogger.info("ULTaptap", userInfo.toString());

        // TapDB attributes analytics to the same openId used as the channel user id.
        TapDB.setUser(openId);

        // The last step; login is not complete until the anti-addiction callback reports code 500.
        antiAddictionLogin(unionId);
    }

    @Override
    public PriorityLevel getPriorityLevel() {
        return PriorityLevel.levelThird;
    }

    /**
     * TapTap has no pay table of its own: the base pay table applies.
     */
    @Override
    public String getPayInfoKey() {
        return null;
    }

    /**
     * TapTap takes no payment: the request is reported failed, so it passes on to the next pay
     * module, or the game gets the failure.
     */
    @Override
    protected void dispatchPayRequest(PayRequest payRequest, boolean isStopDispatch) {
        reportPayResultWithoutOrder(PayResult.payFailed, payRequest.getRawValue().asObject(), isStopDispatch);
    }

    @Override
    public void onPayResult(PayResult code) {
        SdkLogger.info(TAG, "onPayResult:" + code);
    }

    @Override
    public void handleExitAction(ExitAction exitAction) {
        SdkLogger.info(TAG, "handleExitAction:" + exitAction);
    }

    @Override
    public void handleExitEvent(JsonValue exitParam) {
        // An exit request from the game always shows the framework's exit confirmation;
        // handleExitAction only logs the chosen action.
        NorroViaManager.showExitConfirm();
    }

    @Override
    public String onCommand(String params) {
        return null;
    }

    @Override
    public JsonObject onJsonRpcCall(JsonObject params) {
        return null;
    }

    @Override
    public String onGetValue(String cmd) {
        return null;
    }

    /**
     * Tap login callback created on each startLogin call. request keeps that call's request so that
     * a retry from either dialog repeats it.
     */
    class TapLoginListener implements TapLoginHelper.TapLoginResultCallback {
        final JsonObject request;

        TapLoginListener(JsonObject request) {
            this.request = request;
        }

        @Override
        public void onLoginCancel() {
            SdkLogger.info("ULTaptap", "onLoginCancel");
            DialogUtils dialog = DialogUtils.getInstance();
            Activity activity = NorroViaManager.getActivity();
            // Cancelling is not final: the dialog offers either leaving (report "fail" and go to
            // exit confirmation) or trying again, which calls startLogin with the same request.
            dialog.showTwoButtonDialog(activity, "\u4e3a\u786e\u4fdd\u9632\u6c89\u8ff7\u529f\u80fd\u6b63\u5e38\u8fd0\u884c\uff0c\u767b\u5f55\u4e0d\u53ef\u53d6\u6d88", "\u9000\u51fa", "\u91cd\u65b0\u767b\u5f55",
                    new ExitClickListener(), new RetryClickListener());
        }

        @Override
        public void onLoginError(AccountGlobalError error) {
            SdkLogger.info("ULTaptap", "onLoginError:" + error.toJsonString());
            DialogUtils dialog = DialogUtils.getInstance();
            Activity activity = NorroViaManager.getActivity();
            // A login error offers the same two paths as a cancel, exit with "fail" or repeat
            // startLogin, using separate callback classes.
            dialog.showTwoButtonDialog(activity, "\u767b\u5f55\u5931\u8d25", "\u9000\u51fa", "\u7ee7\u7eed",
                    new ErrorExitClickListener(),
                    new ErrorContinueClickListener());
        }

        @Override
        public void onLoginSuccess(AccessToken accessToken) {
            SdkLogger.info("ULTaptap", "onLoginSuccess");
            finishLogin(false);
        }

        class ExitClickListener implements DialogUtils.DialogCallback {
            @Override
            public void onClick(View v) {
                // quit game
                notifyRealNameStatus("fail");
                onExitDialogAction(ExitAction.exitConfirm, null);
            }
        }

        class RetryClickListener implements DialogUtils.DialogCallback {
            @Override
            public void onClick(View v) {
                // Retrying runs startLogin again, which builds a new loginResult and registers a
                // new listener for the next attempt.
                startLogin(request);
            }
        }

        class ErrorExitClickListener implements DialogUtils.DialogCallback {
            @Override
            public void onClick(View v) {
                // fatal error, quit game.
                notifyRealNameStatus(
                        "fail");
                // Reports "fail" before exiting so the real-name status is sent even though the
                // player never reached the check.
                onExitDialogAction(ExitAction.exitConfirm, null);
            }
        }

        class ErrorContinueClickListener implements DialogUtils.DialogCallback {
            @Override
            public void onClick(View v) {
                startLogin(request);
            }
        }
    }
}

/*
 * Registers three EventBus listeners for "eventOpenAdvancedSetting", "eventWipeAccount" and
 * "eventOpenPermissionSetting", each expecting an Activity as event data. The open and permission
 * handlers reply at once through NorroViaManager.JsonRpcCall to their BridgeEventPaths result
 * path. The wipe handler replies only from the dialog's confirm callback. The module answers no
 * commands, JSON-RPC calls or value queries: those hooks all return null.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.norrovia.base.BaseModule;
import cn.norrovia.base.BridgeEventPaths;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.ULAdvancedSettingActivity;
import cn.norrovia.utils.DialogUtils;
import cn.norrovia.utils.StringResUtils;
import cn.norrovia.utils.ULPermissions;

import com.eclipsesource.json.JsonObject;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

/**
 * The advanced settings: opens the settings screen, wipes the account on this device after the
 * player confirms, and opens the app's permission settings. Each answers the game with its result.
 */
public class ULAdvancedSetting extends BaseModule {
    private static final String TAG = "ULAdvancedSetting";
    /** The prefs file where ULTaptap keeps the logged-in player (unionId, openId, nickName, avatar). */
    private static final String LOGIN_CACHE_FILE = "ULTaptap";

    /**
     * Asks the player to confirm, then drops the channel user id and the login cache and sends
     * /c/wipeAccountResult. Cancelling does nothing.
     */
    public static void wipeAccount(final Activity activity) {
        String tip = StringResUtils.getString(activity, "ul_setting_wipe_account_tip", "注销后将清除本机的账号数据，是否继续？");
        String cancelBtn = StringResUtils.getString(activity, "ul_btn_cancel", "取消");
        String confirmBtn = StringResUtils.getString(activity, "ul_btn_confirm", "确定");
        // Cancel is the left button with a null callback, so cancelling only closes the dialog.
        // The right button runs the wipe.
        DialogUtils.getInstance().showTwoButtonDialog(activity, tip, cancelBtn, confirmBtn, null, new DialogUtils.DialogCallback() {
            @Override
            public void onClick(View v) {
                // The channel user id is replaced with an empty string before the login cache is
                // cleared.
                NorroViaManager.setChannelUserId("");
                // commit() writes the emptied prefs to disk before it returns, so the cache is
                // already gone when the game gets the result.
                activity.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE).edit().clear().commit();
                SdkLogger.info(TAG, "account wiped");
                JsonObject result = new JsonObject();
                result.add("code", 1);
                NorroViaManager.JsonRpcCall(BridgeEventPaths.WIPE_ACCOUNT_RESULT, result);
            }
        });
    }

    @Override
    public void onInitModule() {
        SdkLogger.info(TAG, "onInitModule");
        EventBus.getInstance().addListener("eventOpenAdvancedSetting", getPriority(), new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                event.consume();
                // The event's data must be an Activity; anything else throws ClassCastException
                // before any reply is sent.
                Activity activity = (Activity) event.data;
                activity.startActivity(new Intent(activity, ULAdvancedSettingActivity.class));
                JsonObject result = new JsonObject();
                result.add("code", 1);
                // Code 1 means only that startActivity returned; if it throws, no reply is sent.
                NorroViaManager.JsonRpcCall(BridgeEventPaths.OPEN_ADVANCED_SETTING_RESULT, result);
            }
        });
        EventBus.getInstance().addListener("eventWipeAccount", getPriority(), new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                event.consume();
                wipeAccount((Activity) event.data);
            }
        });
        EventBus.getInstance().addListener("eventOpenPermissionSetting", getPriority(), new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                event.consume();
                boolean opened = ULPermissions.openPermissionSettings((Activity) event.data);
                JsonObject result = new JsonObject();
                // 1 when openPermissionSettings reports the screen opened, otherwise 0.
                result.add("code", opened ? 1 : 0);
                NorroViaManager.JsonRpcCall(BridgeEventPaths.OPEN_PERMISSION_SETTING_RESULT, result);
            }
        });
    }

    @Override
    public void onDestroyModule() {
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
}

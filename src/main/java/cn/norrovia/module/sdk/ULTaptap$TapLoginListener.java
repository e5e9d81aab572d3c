package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.DialogUtils;

import com.eclipsesource.json.JsonObject;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

/**
 * Tap login callback created on each startLogin call. val$object keeps that call's request so that
 * a retry from either dialog repeats it.
 */
class ULTaptap$TapLoginListener implements TapLoginHelper.TapLoginResultCallback {
    final ULTaptap this$0;
    final JsonObject val$object;

    ULTaptap$TapLoginListener(ULTaptap taptap, JsonObject jsonObject) {
        this.this$0 = taptap;
        this.val$object = jsonObject;
    }

    @Override
    public void onLoginCancel() {
        SdkLogger.info("ULTaptap", "onLoginCancel");
        DialogUtils dialog = DialogUtils.getInstance();
        Activity activity = NorroViaManager.getActivity();
        // Cancelling does not end the login. The first button exits and the second starts login
        // again.
        dialog.showTwoButtonDialog(activity, "\u4e3a\u786e\u4fdd\u9632\u6c89\u8ff7\u529f\u80fd\u6b63\u5e38\u8fd0\u884c\uff0c\u767b\u5f55\u4e0d\u53ef\u53d6\u6d88", "\u9000\u51fa", "\u91cd\u65b0\u767b\u5f55",
                new ULTaptap$TapLoginListener$ExitClickListener(this), new ULTaptap$TapLoginListener$RetryClickListener(this));
    }

    @Override
    public void onLoginError(AccountGlobalError error) {
        SdkLogger.info("ULTaptap", "onLoginError:" + error.toJsonString());
        DialogUtils dialog = DialogUtils.getInstance();
        Activity activity = NorroViaManager.getActivity();
        // The error is only logged, and the dialog offers the same choice to exit or retry.
        dialog.showTwoButtonDialog(activity, "\u767b\u5f55\u5931\u8d25", "\u9000\u51fa", "\u7ee7\u7eed",
                new ULTaptap$TapLoginListener$ErrorExitClickListener(this),
                new ULTaptap$TapLoginListener$ErrorContinueClickListener(this));
    }

    @Override
    public void onLoginSuccess(AccessToken accessToken) {
        SdkLogger.info("ULTaptap", "onLoginSuccess");
        // false means the identity comes from the current Tap profile rather than the cache.
        this.this$0.finishLogin(false);
    }
}

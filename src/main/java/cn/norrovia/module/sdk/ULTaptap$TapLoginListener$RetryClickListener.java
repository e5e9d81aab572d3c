package cn.norrovia.module.sdk;

import android.view.View;

import cn.norrovia.utils.DialogUtils;

/**
 * Retry button of the login-cancel dialog. It restarts login with the original request object,
 * keeping fromGame and userData.
 */
class ULTaptap$TapLoginListener$RetryClickListener implements DialogUtils.DialogCallback {
    final ULTaptap$TapLoginListener this$1;

    ULTaptap$TapLoginListener$RetryClickListener(ULTaptap$TapLoginListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void onClick(View v) {
        this$1.this$0.startLogin(this$1.val$object);
    }
}

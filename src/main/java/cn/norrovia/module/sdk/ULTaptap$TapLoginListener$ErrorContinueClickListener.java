package cn.norrovia.module.sdk;

import android.view.View;

import cn.norrovia.utils.DialogUtils;

/**
 * Continue button of the login-error dialog. It restarts login with the original request object.
 */
class ULTaptap$TapLoginListener$ErrorContinueClickListener implements DialogUtils.DialogCallback {
    final ULTaptap$TapLoginListener this$1;

    ULTaptap$TapLoginListener$ErrorContinueClickListener(ULTaptap$TapLoginListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void onClick(View v) {
        this$1.this$0.startLogin(this$1.val$object);
    }
}

package cn.norrovia.module.sdk;

import android.view.View;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.utils.DialogUtils;

/**
 * Exit button of the login-error dialog. It reports failure before the exit confirmation.
 */
class ULTaptap$TapLoginListener$ErrorExitClickListener implements DialogUtils.DialogCallback {
    final ULTaptap$TapLoginListener this$1;

    ULTaptap$TapLoginListener$ErrorExitClickListener(ULTaptap$TapLoginListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void onClick(View v) {
        // fatal error, quit game.
        this$1.this$0.notifyRealNameStatus(
                "fail");
        this$1.this$0.onExitDialogAction(ULModuleBaseSdk.ExitAction.exitConfirm, null);
    }
}

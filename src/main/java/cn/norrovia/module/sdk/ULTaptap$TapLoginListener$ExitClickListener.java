package cn.norrovia.module.sdk;

import android.view.View;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.utils.DialogUtils;

/**
 * Exit button of the login-cancel dialog. It reports the login as failed, then asks the game to
 * confirm exit.
 */
class ULTaptap$TapLoginListener$ExitClickListener implements DialogUtils.DialogCallback {
    final ULTaptap$TapLoginListener this$1;

    ULTaptap$TapLoginListener$ExitClickListener(ULTaptap$TapLoginListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void onClick(View v) {
        // quit game
        this$1.this$0.notifyRealNameStatus("fail");
        this$1.this$0.onExitDialogAction(ULModuleBaseSdk.ExitAction.exitConfirm, null);
    }
}

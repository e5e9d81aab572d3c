/*
 * A dialog callback that runs the whitelist check again for the next user ID still in the shared
 * map, and does nothing once the map is empty.
 */
package cn.norrovia.module.modulecheck;

import android.view.View;

import cn.norrovia.utils.DialogUtils;

class RetryClickListener implements DialogUtils.DialogCallback {
    final WhiteListCallback callback;

    RetryClickListener(WhiteListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (!callback.uidMap.isEmpty()) {
            MCULDefaultLayout.checkWhiteList(callback.activity, callback.uidMap);
        }
    }
}

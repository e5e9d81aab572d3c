/*
 * Shows the app's package, version, SDK version, channel ids and user ids as one label per name
 * and value. The values are read once, when the view is built, and the panel has no refresh.
 */
package cn.norrovia.module.modulecheck.panel;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

/**
 * 应用信息: the package and its version, the SDK version, the channel and the game's and player's
 * ids.
 */
public class AppInfoPanel {

    public View createView(Activity activity) {
        Pair<LinearLayout, LinearLayout> panel = ViewFactory.createPanel(activity, "应用信息");
        // These defaults are shown if the package lookup fails: an empty version name and 0.
        String versionName = "";
        long versionCode = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // getLongVersionCode needs API level 28 or higher.
            versionCode = packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each row holds a name and then a value; the order of the rows is the order on screen.
        String[][] rows = {
                {"包名", activity.getPackageName()},
                {"版本名", versionName},
                {"版本号", String.valueOf(versionCode)},
                {"SDK版本", ULConfig.getSdkVersion()},
                {"渠道", ULTool.getConfigString("channel_name", "")},
                {"游戏id", ULTool.getConfigString("cop_game_id", "")},
                {"渠道id", ULTool.getConfigString("cop_channel_id", "")},
                {"cop版本", ULTool.getConfigString("cop_version", "")},
                {"SDK UID", ULUserId.get(activity)},
                {"CHANNEL UID", NorroViaManager.getChannelUserId()}
        };
        for (String[] row : rows) {
            // Shown as "name: value"; a null value, such as a missing versionName, prints as
            // "null" through string concatenation.
            panel.second.addView(ViewFactory.createLabel(activity, row[0] + ": " + row[1]));
        }
        return panel.first;
    }
}

package cn.norrovia.module.modulecheck.panel;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import cn.norrovia.module.modulecheck.ViewFactory;

/**
 * 待扩展: the panel kept for test tools still to come; five quick clicks on 待扩展 open it while
 * MCULManager.extendEnabled is on.
 */
public class ExtendPanel {

    public View createView(Activity activity) {
        Pair<LinearLayout, LinearLayout> panel = ViewFactory.createPanel(activity, "扩展功能");
        panel.second.addView(ViewFactory.createLabel(activity, "暂无扩展功能"));
        return panel.first;
    }
}

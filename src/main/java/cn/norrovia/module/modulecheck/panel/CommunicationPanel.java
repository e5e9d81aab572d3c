package cn.norrovia.module.modulecheck.panel;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 通讯记录: every command the game sent and every reply the SDK sent back, oldest first, as
 * NorroViaManager logged them.
 */
public class CommunicationPanel {
    private Activity activity;
    private LinearLayout list;

    public View createView(Activity activity) {
        this.activity = activity;
        Pair<LinearLayout, LinearLayout> panel = ViewFactory.createPanel(activity, "通讯记录");
        list = panel.second;
        fill(list);
        return panel.first;
    }

    /**
     * Shows the log again in the list shown last; the memory monitor may empty the log from its
     * timer thread, so the list is rebuilt on its UI thread.
     */
    public void refresh() {
        final LinearLayout target = list;
        if (target == null) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                fill(target);
            }
        });
    }

    private void fill(LinearLayout list) {
        list.removeAllViews();
        JsonArray communications = NorroViaManager.getCommunications();
        if (communications.isEmpty()) {
            list.addView(ViewFactory.createLabel(activity, "暂无通讯记录"));
        }
        for (JsonValue communication : communications) {
            JsonObject entry = ULTool.toJsonObject(communication, new JsonObject());
            list.addView(ViewFactory.createLabel(activity, ULTool.getJsonString(entry, "time", "")
                    + "\n" + entry.get("log")));
        }
    }
}

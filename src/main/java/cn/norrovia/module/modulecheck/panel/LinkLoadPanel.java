package cn.norrovia.module.modulecheck.panel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 链接加载记录: the pages and links the SDK was asked to load (web view, browser, more games), taken
 * from the communication log: each command or reply whose data names a url, oldest first.
 */
public class LinkLoadPanel {

    public View createView(Activity activity) {
        Pair<LinearLayout, LinearLayout> panel = ViewFactory.createPanel(activity, "链接加载记录");
        int count = 0;
        for (JsonValue communication : NorroViaManager.getCommunications()) {
            JsonObject entry = ULTool.toJsonObject(communication, new JsonObject());
            JsonObject log = ULTool.getJsonObject(entry, "log", new JsonObject());
            String url = ULTool.getJsonString(ULTool.getJsonObject(log, "data", null), "url", "");
            if (!TextUtils.isEmpty(url)) {
                panel.second.addView(ViewFactory.createLabel(activity, ULTool.getJsonString(entry, "time", "")
                        + " " + ULTool.getJsonString(log, "cmd", "") + "\n" + url));
                count++;
            }
        }
        if (count == 0) {
            panel.second.addView(ViewFactory.createLabel(activity, "暂无链接加载记录"));
        }
        return panel.first;
    }
}

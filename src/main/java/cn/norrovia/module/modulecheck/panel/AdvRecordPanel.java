package cn.norrovia.module.modulecheck.panel;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import cn.norrovia.base.adv.AdvLogRecorder;
import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 广告记录: each ad request and result that AdvLogRecorder keeps, oldest first; records made while
 * the panel is open are added at the end.
 */
public class AdvRecordPanel {
    private Activity activity;
    private LinearLayout list;

    public View createView(Activity activity) {
        this.activity = activity;
        Pair<LinearLayout, LinearLayout> panel = ViewFactory.createPanel(activity, "广告记录");
        list = panel.second;
        for (JsonValue record : AdvLogRecorder.getInstance().getRecords()) {
            list.addView(createRecordView(ULTool.toJsonObject(record, new JsonObject())));
        }
        return panel.first;
    }

    /**
     * Adds one record (its JSON, as eventShowAdvRecord carries it) to the list shown last; the
     * recorder may call from any thread, so the view is added on the list's UI thread.
     */
    public void addRecord(String json) {
        final LinearLayout target = list;
        if (target == null) {
            return;
        }
        final JsonObject record = JsonObject.readFrom(json);
        target.post(new Runnable() {
            @Override
            public void run() {
                target.addView(createRecordView(record));
            }
        });
    }

    private View createRecordView(JsonObject record) {
        return ViewFactory.createLabel(activity, ULTool.getJsonString(record, "time", "")
                + " (+" + ULTool.getJsonString(record, "sinceInit", "") + "ms)\n" + record.get("log"));
    }
}

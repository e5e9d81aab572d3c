/*
 * Shows ULAccountTask's report counts as one label per event id. Event ids and the labels within
 * each are sorted by TreeMap in string order.
 */
package cn.norrovia.module.modulecheck.panel;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.module.sdk.ULAccountTask;

import java.util.Map;
import java.util.TreeMap;

/**
 * 测试统计: how many reports ULAccountTask sent per event id, and per label within it.
 */
public class StatisticsPanel {

    public View createView(Activity activity) {
        Pair<LinearLayout, LinearLayout> panel = ViewFactory.createPanel(activity, "测试统计");
        // getStatistics hands back a copy, so the loops below are not affected by reports arriving
        // now. String order puts "10" before "2".
        Map<String, Map<String, Integer>> statistics = new TreeMap<>(ULAccountTask.getStatistics());
        if (statistics.isEmpty()) {
            panel.second.addView(ViewFactory.createLabel(activity, "暂无统计上报"));
        }
        for (Map.Entry<String, Map<String, Integer>> event : statistics.entrySet()) {
            StringBuilder text = new StringBuilder("事件id:" + event.getKey());
            for (Map.Entry<String, Integer> label : new TreeMap<>(event.getValue()).entrySet()) {
                // Each label gets a line such as "  1: 3次" under its "事件id:2" heading.
                text.append("\n  ").append(label.getKey()).append(": ").append(label.getValue()).append("次");
            }
            panel.second.addView(ViewFactory.createLabel(activity, text.toString()));
        }
        return panel.first;
    }
}

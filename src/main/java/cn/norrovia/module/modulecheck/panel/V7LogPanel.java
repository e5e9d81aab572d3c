package cn.norrovia.module.modulecheck.panel;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.statistics.ULStatisticsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

/**
 * v7打点记录: the reports that ULAccountTask sent to the statistics server (its eventULAccountTask
 * and eventOnCheckRealNameResult events while the statistics library runs), oldest first, kept from
 * the time {@link #startRecording()} was called.
 */
public class V7LogPanel {
    private static final String[] REPORT_EVENTS = {"eventULAccountTask", "eventOnCheckRealNameResult"};
    private static final List<String> reports = new ArrayList<>();

    /**
     * Starts keeping the reports. Each listener waits for one event and registers itself again, so
     * calling this again (a new activity) adds no second listener.
     */
    public static void startRecording() {
        for (String eventName : REPORT_EVENTS) {
            EventBus.getInstance().registerListener(eventName, -1, RECORDER);
        }
    }

    private static final EventData.EventListener RECORDER = new EventData.EventListener() {
        @Override
        public void onEvent(EventData event) {
            EventBus.getInstance().registerListener(event.name, -1, this);
            // ULAccountTask sends reports only once it has started the statistics library.
            if (!ULStatisticsManager.isInit()) {
                return;
            }
            synchronized (reports) {
                reports.add(new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new Date())
                        + " " + event.name + "\n" + event.data);
            }
        }
    };

    public View createView(Activity activity) {
        Pair<LinearLayout, LinearLayout> panel = ViewFactory.createPanel(activity, "v7打点记录");
        synchronized (reports) {
            if (reports.isEmpty()) {
                panel.second.addView(ViewFactory.createLabel(activity, "暂无打点记录"));
            }
            for (String report : reports) {
                panel.second.addView(ViewFactory.createLabel(activity, report));
            }
        }
        return panel.first;
    }
}

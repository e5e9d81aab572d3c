/*
 * Keeps its state in static fields, so setEnabled, updateUserId and getStatistics can be called
 * whether or not the module exists yet. Enabling before onInitModule postpones startStatistics
 * until onInitModule runs. Enabling afterwards starts it at once through instance, and each later
 * setEnabled(true) starts it again. The two event listeners, which may run on other threads, share
 * the statistics map with getStatistics under its own lock.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import cn.norrovia.base.BaseModule;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.api.FloatCallback;
import cn.norrovia.statistics.ULIStatisticsInitListener;
import cn.norrovia.statistics.ULStatisticsConfig;
import cn.norrovia.statistics.ULStatisticsConstant;
import cn.norrovia.statistics.ULStatisticsEventId;
import cn.norrovia.statistics.ULStatisticsManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

/**
 * Feeds the statistics library (ULStatisticsManager). It stays off until a module or the game
 * calls BaseModule.enableAccountTask() (the game's modules are built before this default module,
 * so one of them may do it in its onInitModule). While on, it starts the library from
 * cConfig.json, reports each eventULAccountTask (pay results, type 2, and ad results, type 3, in
 * the key order of ULTool.buildAccountTaskData) and each real-name status (event 202), counts the
 * reports per event id and label for the debug panel, and passes the game's resume, pause and
 * destroy on as appOnline, appOffline and appDestroy.
 */
public class ULAccountTask extends BaseModule implements FloatCallback {
    private static final String TAG = "ULAccountTask";
    /**
     * The order of the values in the row passed to postData; a missing key becomes "".
     */
    private static final String[] TASK_KEYS = {"type", "channelName", "payType", "reportType", "msg", "price",
            "advId", "advTag", "payId", "channelOrderId"};
    /**
     * Read by every listener and lifecycle hook; while false, events are dropped and not counted.
     */
    private static boolean enabled = false;
    private static boolean logcatOpen = false;
    /**
     * Set in onInitModule, so setEnabled can start the statistics once the module exists.
     */
    private static ULAccountTask instance;
    /**
     * Never null: updateUserId turns null into "".
     */
    private static String userId = "";
    /**
     * The statistics config's extra; the config keeps it as given, so a later user id shows there.
     */
    private static JsonObject extra;
    /**
     * Reports per event id, then per label (the report type or the real-name status).
     */
    private static final Map<String, Map<String, Integer>> statistics = new HashMap<>();

    public static void setEnabled(boolean isEnabled) {
        // With no instance yet, onInitModule starts the statistics later if this is still true.
        enabled = isEnabled;
        if (enabled && instance != null) {
            instance.startStatistics();
        }
    }

    public static void updateUserId(String newUserId) {
        userId = newUserId == null ? "" : newUserId;
        // Before startStatistics, extra is null; the id is then kept only in userId and is copied
        // into the new extra when statistics start.
        if (extra != null) {
            extra.set(ULStatisticsConstant.EXTRA_PARAM_USER_ID, userId);
        }
    }

    public static Map<String, Map<String, Integer>> getStatistics() {
        // Copies the outer map and every inner map under the lock, so the caller can iterate the
        // result while listeners keep counting.
        synchronized (statistics) {
            Map<String, Map<String, Integer>> copy = new HashMap<>();
            for (Map.Entry<String, Map<String, Integer>> entry : statistics.entrySet()) {
                copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return copy;
        }
    }

    public static void setLogcatOpen(boolean isOpen) {
        logcatOpen = isOpen;
        // Sets both the library's own logging and the Log.i line in record.
        ULStatisticsManager.setLogOpen(isOpen);
    }

    private void startStatistics() {
        // Missing config keys give "" or, for the upload interval, 0.
        JsonObject config = ULTool.getConfigJson();
        // A new extra is made on each start; updateUserId writes into the latest one.
        extra = new JsonObject();
        extra.set(ULStatisticsConstant.EXTRA_PARAM_ADDRESS, ULTool.getJsonString(config, "s_sdk_statistics_address", ""));
        extra.set(ULStatisticsConstant.EXTRA_PARAM_USER_ID, userId);
        ULStatisticsConfig statisticsConfig = new ULStatisticsConfig.Builder()
                .appId(ULTool.getJsonString(config, "s_sdk_statistics_app_id", ""))
                .secret(ULTool.getJsonString(config, "s_sdk_statistics_secret", ""))
                .copGameId(ULTool.getJsonString(config, "cop_game_id", ""))
                .copChannelId(ULTool.getJsonString(config, "cop_channel_id", ""))
                .copVersion(ULTool.getJsonString(config, "cop_version", ""))
                .timerLoopTime(ULTool.getJsonInt(config, "i_sdk_statistics_upload_interval", 0))
                .extra(extra)
                .build();
        // The init result is only logged; on failure, enabled stays true and events still reach
        // postData.
        ULStatisticsManager.init(NorroViaManager.getActivity(), statisticsConfig, new ULIStatisticsInitListener() {
            @Override
            public void success() {
                SdkLogger.info(TAG, "statistics started");
            }

            @Override
            public void fail(String msg) {
                SdkLogger.error(TAG, "statistics not started: " + msg);
            }
        });
    }

    private static void record(String eventId, String label, String report) {
        synchronized (statistics) {
            // The first report of an event id creates its label map. Two reports with type "2" and
            // reportType "1" give {"2": {"1": 2}}.
            Map<String, Integer> labels = statistics.get(eventId);
            if (labels == null) {
                labels = new HashMap<>();
                statistics.put(eventId, labels);
            }
            Integer count = labels.get(label);
            labels.put(label, count == null ? 1 : count + 1);
        }
        if (logcatOpen) {
            Log.i(TAG, "report " + eventId + "-" + label + ": " + report);
        }
    }

    @Override
    public void onInitModule() {
        instance = this;
        // Registered whether or not the module is enabled, so enabling later needs no new
        // registration; each event checks enabled.
        EventBus.getInstance().addListener("eventULAccountTask", NONE, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                if (!enabled) {
                    return;
                }
                // Data that is not a JSON object becomes an empty object, so every value in row is
                // "".
                JsonObject data = ULTool.toJsonObject((JsonValue) event.data, new JsonObject());
                String[] row = new String[TASK_KEYS.length];
                for (int i = 0; i < TASK_KEYS.length; i++) {
                    row[i] = ULTool.getJsonString(data, TASK_KEYS[i], "");
                }
                ULStatisticsManager.getInstance().postData(row);
                // Counted under the type, row[0], with the report type as its label.
                record(row[0], ULTool.getJsonString(data, "reportType", ""), data.toString());
            }
        });
        EventBus.getInstance().addListener("eventOnCheckRealNameResult", NONE, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                if (!enabled) {
                    return;
                }
                JsonObject data = ULTool.toJsonObject((JsonValue) event.data, new JsonObject());
                // An empty status if realNameStatus is missing; it is still reported and counted
                // under "".
                String status = ULTool.getJsonString(data, "realNameStatus", "");
                ULStatisticsManager.getInstance().onReportCommentEventRealNameAuthentication(status);
                record(ULStatisticsEventId.REAL_NAME_AUTHENTICATION, status, data.toString());
            }
        });
        // Covers setEnabled(true) being called before this module was built.
        if (enabled) {
            startStatistics();
        }
    }

    @Override
    public void onResume() {
        // Resume, pause and destroy reach the library only while enabled.
        if (enabled) {
            ULStatisticsManager.getInstance().appOnline();
        }
    }

    @Override
    public void onPause() {
        if (enabled) {
            ULStatisticsManager.getInstance().appOffline();
        }
    }

    @Override
    public void onDestroy() {
        if (enabled) {
            ULStatisticsManager.getInstance().appDestroy();
        }
    }

    /**
     * The other activity hooks do nothing here.
     */
    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRestart() {}

    @Override
    public void onBackPressed() {}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {}

    @Override
    public void onAttachedToWindow() {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onDestroyModule() {
    }

    @Override
    public String onCommand(String params) {
        // Handles no command, RPC call or value query; each returns null.
        return null;
    }

    @Override
    public JsonObject onJsonRpcCall(JsonObject params) {
        return null;
    }

    @Override
    public String onGetValue(String cmd) {
        return null;
    }
}

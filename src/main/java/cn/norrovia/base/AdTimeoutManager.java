/*
 * Arms a per-request timer when the game opens an ad and disarms it when the ad result arrives, so
 * that an ad that never reports back is reported as failed. onOpenAdMessage and onAdResultMessage
 * parse a JSON message with "cmd" and "data" fields and pass the matching command on to
 * startAdTimeout or endAdTimeout. Both sides key the task in the shared TaskManager by the
 * request's requestSerialNum turned into a string, so the open and result messages must carry the
 * same number. A config switch turns both paths off, and splash ads (advId "sdk_splash") never get
 * a timer.
 */
package cn.norrovia.base;

import cn.norrovia.statistics.ULStatisticsType;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.core.TaskManager;
import cn.norrovia.utils.timer.core.TimeoutCallback;
import cn.norrovia.utils.timer.task.ScheduledTask;
import cn.norrovia.utils.timer.task.TimeoutTask;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.event.bus.EventBus;

import java.util.Date;

public class AdTimeoutManager {


    /**
     * Fallback of 30 000 ms, used when the config gives no ADV_REQUEST_TIMEOUT value.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30 * 1000;

    private static final String TAG = "ULTimeOut";

    /**
     * Expects the open message's data to hold both a "gameAdvData" and a "sdkAdvData" object;
     * advId and tag come from the first, the serial number from the second.
     */
    private static void startAdTimeout(JsonObject dataJsonObject) {
        //解析json数据
        JsonObject adv = dataJsonObject.get("gameAdvData").asObject();
        JsonObject sdkAdvData = dataJsonObject.get("sdkAdvData").asObject();
        String advId = ULTool.getJsonString(adv, "advId", "");
        String tag = ULTool.getJsonString(adv, "tag", "");
        //开屏事件无超时
        if ("sdk_splash".equals(advId)) {
            return;
        }
        int timeOut = CopManager.getCopInt(CopManager.ADV_REQUEST_TIMEOUT, DEFAULT_TIMEOUT_MS);
        //超时任务编号
        String taskId = String.valueOf(ULTool.getJsonInt(sdkAdvData, "requestSerialNum", -1));
        SdkLogger.info(TAG, "创建广告超时任务:" + taskId);

        //如果有超时任务，则取消
        TaskManager.getInstance().removeTask(taskId);
        //设置超时事件
        TimeoutTask task = new TimeoutTask(taskId, new Date(System.currentTimeMillis() + timeOut), new TimeoutCallback() {
            @Override
            public void onTimeout(ScheduledTask task) {
                //抛出事件，通知上次任务超时
                EventBus.getInstance().dispatch(
                        "eventULAccountTask",
                        ULTool.buildAccountTaskData(String.valueOf(ULStatisticsType.ULA_GAME_ADV_INFO),
                                "",
                                "",
                                "failed",
                                "广告播放超时",
                                "",
                                advId,
                                tag,
                                "",
                                ""));

                //从超时任务队列中移除本任务
                TaskManager.getInstance().removeTask(task.getId());
            }
        });
        TaskManager.getInstance().addTask(task);
    }

    /**
     * 打开广告的时候启动广告超时
     */
    public static void onOpenAdMessage(String message) {
        // The switch is checked before parsing, so with timeouts off even a malformed message is
        // ignored.
        if (ULTool.getCopBoolean(CopManager.CLOSE_TIMEOUT_SYSTEM, false)) {
            SdkLogger.error(TAG, "startTimeOutTask: cop关闭超时处理!");
            return;
        }
        // Malformed JSON or a missing "cmd" throws out of this method, since nothing here catches
        // it.
        JsonObject msgJsonObject = JsonObject.readFrom(message);
        String cmd = msgJsonObject.get("cmd").asString();
        JsonValue data = msgJsonObject.get("data");
        if ("/c/openAdv".equals(cmd)) {
            startAdTimeout(data.asObject());
        }
    }

    /**
     * Reads advId and requestSerialNum directly from the result data, not from a nested
     * gameAdvData object as the open side does.
     */
    private static void endAdTimeout(JsonObject resultJsonObject) {
        //开屏事件无超时
        if ("sdk_splash".equals(ULTool.getJsonString(resultJsonObject, "advId", ""))) {
            return;
        }
        // Uses the same -1 default as the start side, so a result without a serial number cancels
        // the shared "-1" task.
        String taskId = String.valueOf(ULTool.getJsonInt(resultJsonObject, "requestSerialNum", -1));
        ScheduledTask task = TaskManager.getInstance().getTask(taskId);
        // A task that has already fired, or that was never started, leaves nothing to cancel, and
        // the call does nothing.
        if (task != null) {
            SdkLogger.info(TAG, "结束广告超时任务:" + taskId);
            TaskManager.getInstance().removeTask(taskId);
        }
    }

    /**
     * 获得广告结果时关闭广告超时
     */
    public static void onAdResultMessage(String message) {
        if (ULTool.getCopBoolean(CopManager.CLOSE_TIMEOUT_SYSTEM, false)) {
            SdkLogger.error(TAG, "stopTimeOutTask: cop关闭超时处理!");
            return;
        }
        JsonObject msgJsonObject = JsonObject.readFrom(message);
        String cmd = msgJsonObject.get("cmd").asString();
        JsonValue data = msgJsonObject.get("data");
        //取消超时监听
        if ("/c/openAdvResult".equals(cmd)) {
            endAdTimeout(data.asObject());
        }
    }
}

/*
 * Keeps an in-memory list of ad messages, each stamped with the wall-clock time and the time since
 * ad init. Every new record is also dispatched as eventShowAdvRecord. All access to the list goes
 * through locks on the single instance.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import sdk.event.bus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 广告请求与结果记录，供测试模块的广告记录面板查看
 */
public class AdvLogRecorder {
    private static AdvLogRecorder instance;
    /**
     * Grows by one entry for each ad message, until clear empties it.
     */
    private final JsonArray records = new JsonArray();

    public static synchronized AdvLogRecorder getInstance() {
        if (instance == null) {
            instance = new AdvLogRecorder();
        }
        return instance;
    }

    /**
     * 记录一条广告消息，并以eventShowAdvRecord抛出该记录的json
     */
    public void record(JsonObject log) {
        JsonObject record = new JsonObject();
        record.add("time", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new Date()));
        // 距SDK初始化的毫秒数
        record.add("sinceInit", System.currentTimeMillis() - AdvManager.getInitTime());
        record.add("log", log);
        // Only the append holds the lock. The record is built and dispatched outside it, so
        // listeners are not called while the lock is held.
        synchronized (this) {
            records.add(record);
        }
        // Listeners receive the record as a JSON string, not the object kept in the list.
        EventBus.getInstance().dispatch("eventShowAdvRecord", record.toString());
    }

    public synchronized JsonArray getRecords() {
        return records;
    }

    public synchronized void clear() {
        int length = records.size();
        // Removing index 0 exactly size times empties the array, since each removal shifts the
        // rest down.
        for (int i = 0; i < length; i++) {
            records.remove(0);
        }
    }
}

/*
 * Collects game analytics events as string rows, turns each row into a JSON record and uploads
 * records in batches over HTTP, using a local database as a buffer. The report methods build rows
 * whose first element is a numeric type and pass them to postData. postData caches rows in memory
 * before init, posts them at once in fast upload mode, or hands them to a write-handler thread
 * that serializes and stores them. A timer and a row-count threshold wake a read-handler thread,
 * which drains the database into one JSON array and posts it; offline or failed posts go back to
 * the write thread to be stored again. A second timer and the online, offline and destroy calls
 * measure session time and open level durations, and most of this state sits in static fields
 * shared by the singleton, both handler threads and the timers.
 */
package cn.norrovia.statistics;

import stats.core.util.DeviceInfo;
import stats.core.util.HttpClient;
import stats.core.util.StatLogger;
import stats.core.util.StatisticsDatabase;
import stats.core.util.SystemUtil;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import cn.norrovia.statistics.entry.ULStatisticsBean;
import cn.norrovia.statistics.entry.ULStatisticsBuyActionInfo;
import cn.norrovia.statistics.entry.ULStatisticsCoinChangeInfo;
import cn.norrovia.statistics.entry.ULStatisticsCommonEventInfo;
import cn.norrovia.statistics.entry.ULStatisticsItemBuyInfo;
import cn.norrovia.statistics.entry.ULStatisticsLevelCompleteInfo;
import cn.norrovia.statistics.entry.ULStatisticsLevelStartInfo;
import cn.norrovia.statistics.entry.ULStatisticsVideoPointEventInfo;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ULStatisticsManager {
    private static final String LOG_TAG = "ULStatisticsManager";
    /**
     * Field count for types that have no entry in fieldCountByType. Every switch case that reads
     * the count (5, 7, 8, 9, 10, 11, 12) has an entry, so this value only fills the variable for
     * the other types.
     */
    private static final int FLAG_NONE = 0;
    // Number of leading event fields copied before the common fields, per event type
    private static final Map<Integer, Integer> fieldCountByType = new HashMap<>();
    /**
     * Settings copied from the config and from SystemUtil during init. buildPostJson and
     * requestPost read them later on the handler, timer and OkHttp threads.
     */
    private static String gameVersion;
    private static String channelId;
    /**
     * Timestamp of the last base-info record built (case 1 in buildPostJson). Online-time rows and
     * the session time saved by appDestroy carry it.
     */
    private static String gameStartTime;
    /**
     * Set to true late in a successful init and to false in releaseResources. While it is false,
     * postData caches rows instead of sending them.
     */
    private static boolean initialized = false;
    private static String gameId;
    private static String productId;
    private static String appId;
    private static String secret;
    private static String postUrl;
    private static boolean encrypt;
    private static Context appContext;
    private static ULStatisticsConfig config;
    /**
     * resumeTime is reset by appOnline and by every online-timer tick, so each elapsed measurement
     * covers only the time since the last report. pauseTime is set only by appOffline.
     */
    private static long resumeTime;
    private static long pauseTime;
    private static StatisticsDatabase database = null;
    /**
     * True from init or appOnline until appOffline or appDestroy. The online timer reports only
     * while it is true.
     */
    private static boolean inSession = false;
    /**
     * Period of the upload timer in milliseconds. init replaces the default only when the config
     * gives a positive value.
     */
    private static int timerLoopTime = ULStatisticsConfig.DEFAULT_TIMER_LOOP_TIME;
    /**
     * Last batch read from the database by the read handler. The id of its final element decides
     * which rows get deleted.
     */
    private static ArrayList<ULStatisticsBean> pendingBeans = null;
    /**
     * Rows reported before init, or while earlier cached rows remain. flushCachedData sends them
     * in insertion order and then empties the list.
     */
    private static List<String[]> pendingCache = new ArrayList<>();
    /**
     * Each Timer and TimerTask is nulled when cancelled because a TimerTask can be scheduled only
     * once. That way the start methods build new ones after releaseResources.
     */
    private static Timer cacheTimer = null;
    private static TimerTask cacheTimerTask = null;
    private static Timer onlineTimer = null;
    private static TimerTask onlineTimerTask = null;
    /**
     * Each handler runs on its own HandlerThread. Database inserts are therefore serialized on the
     * write thread, and drain-and-post runs on the read thread.
     */
    private static HandlerThread readThread;
    private static HandlerThread writeThread;
    private static Handler readHandler;
    private static Handler writeHandler;
    private static ULStatisticsManager instance;
    /**
     * Start time in milliseconds of each level that has started but not completed, keyed by level
     * name. appOnline resets every entry, so time spent in the background is not counted.
     */
    private HashMap<String, Long> levelStartTimes = new HashMap<>();

    static {
        // buildPostJson copies row[2] through row[n] for a type mapped to n. For example, 5 yields
        // four fields (row[2]..row[5]) and 9 yields eight; the trailing loops then resume at row[n
        // + 1].
        fieldCountByType.put(5, 5);
        fieldCountByType.put(7, 4);
        fieldCountByType.put(8, 3);
        fieldCountByType.put(9, 9);
        fieldCountByType.put(10, 4);
        fieldCountByType.put(11, 4);
        fieldCountByType.put(12, 3);
    }

    private ULStatisticsManager() {
    }

    public static Handler getWriteHandler() {
        return writeHandler;
    }

    /**
     * Converts one event row into the record {typeid, updata}. typeid is appId joined to row[0]
     * with a dash. updata starts with a GMT+8 timestamp, productId_channelId and a device id,
     * followed by fields chosen by the numeric type in row[0]. The timestamp is taken when the row
     * is serialized, so a row cached before init is stamped at flush time, not at report time. A
     * non-numeric row[0] throws NumberFormatException out of this method.
     */
    private JsonObject buildPostJson(String[] row) {
        JsonObject postData = new JsonObject();
        postData.set("typeid", appId + "-" + row[0]);
        JsonArray upData = new JsonArray();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String dateStr = simpleDateFormat.format(date);
        upData.add(dateStr);
        String product = productId + "_" + channelId;
        upData.add(product);
        String deviceName = DeviceInfo.getDeviceId(appContext, "9e1ea78f4176234ea84d8dbe40a03ecf");
        if (!SystemUtil.isDeviceIdAvailable(appContext)) {
            deviceName += "_0";
        }
        upData.add(deviceName);

        // Looks up how many leading fields this type keeps before the common version, SDK and
        // channel fields.
        int totalFieldCount = fieldCountByType.containsKey(Integer.valueOf(row[0]))
                ? fieldCountByType.get(Integer.valueOf(row[0]))
                : FLAG_NONE;
        switch (Integer.parseInt(row[0])) {
            // Base-info record. It stores this timestamp as gameStartTime and emits a fixed layout
            // of 17 more fields, with blanks in the unused slots. The final field is "0" on an
            // emulator and "1" otherwise.
            case 1:
                gameStartTime = dateStr;
                upData.add("");
                upData.add("");

                upData.add(String.valueOf(SystemUtil.getNetworkType(appContext)));

                upData.add(String.valueOf(gameId));

                upData.add("");

                upData.add(String.valueOf(channelId));

                upData.add(String.valueOf(gameVersion));

                upData.add(SystemUtil.getOsVersion());

                upData.add("gameStart");

                upData.add("");

                upData.add(SystemUtil.getSdkVersion());

                upData.add(SystemUtil.getDeviceModel());
                upData.add("");
                upData.add("");
                upData.add("");
                upData.add("");
                upData.add(SystemUtil.isEmulator() ? "0" : "1");

                break;

            // Types 2 and 3 share one layout: row[1]..row[4], then game version and SDK version,
            // then row[5] onward. The row needs at least five elements; a shorter one throws
            // ArrayIndexOutOfBoundsException here.
            case 2:


            case 3:

                // String.valueOf turns a null element into the text "null" rather than failing.
                for (int i = 1; i < 5; i++) {
                    upData.add(String.valueOf(row[i]));
                }

                upData.add(String.valueOf(gameVersion));

                upData.add(SystemUtil.getSdkVersion());

                for (int i = 5; i < row.length; i++) {
                    upData.add(String.valueOf(row[i]));
                }
                break;

            // Types 4 and 6 keep only row[1] and row[2] before the version and SDK fields, then
            // row[3] onward, so the row needs at least three elements.
            case 4:


            case 6:

                for (int i = 1; i < 3; i++) {
                    upData.add(String.valueOf(row[i]));
                }

                upData.add(String.valueOf(gameVersion));

                upData.add(SystemUtil.getSdkVersion());

                for (int i = 3; i < row.length; i++) {
                    upData.add(String.valueOf(row[i]));
                }
                break;


            // For a "coinChange" row, row[2]..row[5] are copied, with "" for any index past the
            // end, then game version, SDK version and channel, then row[6] onward. Example: [5,
            // "coinChange", a, b, c, d, g] gives a, b, c, d, the three common fields, then g.
            case 5:

                if ("coinChange".equals(row[1])) {
                    for (int i = 2; i < totalFieldCount + 1; i++) {
                        try {
                            upData.add(row[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            upData.add("");
                        }

                    }
                } else {
                    for (int i = 1; i < row.length; i++) {
                        upData.add(String.valueOf(row[i]));
                    }
                }


                upData.add(String.valueOf(gameVersion));

                upData.add(SystemUtil.getSdkVersion());

                upData.add(String.valueOf(channelId));

                for (int i = totalFieldCount + 1; i < row.length; i++) {
                    upData.add(String.valueOf(row[i]));
                }
                break;


            // A "commonEvent" row keeps row[2]..row[4], then game version, SDK version and
            // channel, then row[5] onward. In the six-element rows built by the common-event
            // reporters, that last part is the new-user-guide value.
            case 7:

                if ("commonEvent".equals(row[1])) {
                    for (int i = 2; i < totalFieldCount + 1; i++) {
                        try {
                            upData.add(String.valueOf(row[i]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            upData.add("");
                        }
                    }

                    upData.add(String.valueOf(gameVersion));

                    upData.add(SystemUtil.getSdkVersion());

                    upData.add(String.valueOf(channelId));

                    for (int i = totalFieldCount + 1; i < row.length; i++) {
                        upData.add(String.valueOf(row[i]));
                    }
                } else {
                    JsonArray upDataObj = new JsonArray();
                    upDataObj.add(productId);
                    upDataObj.add(String.valueOf(channelId));
                    upDataObj.add(String.valueOf(row[1]));
                    upDataObj.add(String.valueOf(row[2]));
                    postData.set("updata", upDataObj);
                    StatLogger.debug(LOG_TAG, "postData:" + postData.toString());
                    return postData;
                }
                break;


            // Types 8, 10, 11 and 12 drop the marker in row[1] and copy row[2] through row[count].
            // An index past the end becomes "" instead of throwing. Game version, SDK version and
            // channel follow, then any remaining elements. Example: type 8 (count 3) with [8, "m",
            // x] emits x, "", then the common fields.
            case 8:


            case 10:


            case 11:


            case 12:

                for (int i = 2; i < totalFieldCount + 1; i++) {
                    try {
                        upData.add(String.valueOf(row[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        upData.add("");
                    }


                }

                upData.add(String.valueOf(gameVersion));

                upData.add(SystemUtil.getSdkVersion());

                upData.add(String.valueOf(channelId));

                for (int i = totalFieldCount + 1; i < row.length; i++) {
                    upData.add(String.valueOf(row[i]));
                }
                break;


            // Level-complete layout. row[2]..row[9] are copied, then the duration taken from the
            // last element, then versions and channel, then row[10] up to but not including the
            // last element. Example: a 12-element row shaped like onReportLevelComplete's yields
            // name, result, description, five numbers, duration, the common fields, and finally
            // row[10].
            case 9:

                for (int i = 2; i < totalFieldCount + 1; i++) {
                    try {
                        upData.add(String.valueOf(row[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        upData.add("");
                    }


                }

                // The last element carries the level duration in seconds
                int levelDuration = 0;
                try {
                    levelDuration = Integer.parseInt(row[row.length - 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-numeric last element leaves the duration at 0, since the parse error is
                // only printed. Negative values are clamped to 0.
                if (levelDuration < 0) {
                    levelDuration = 0;
                }
                upData.add(String.valueOf(levelDuration));

                upData.add(String.valueOf(gameVersion));

                upData.add(SystemUtil.getSdkVersion());

                upData.add(String.valueOf(channelId));

                // Stops before the last element because it was already emitted as the duration.
                for (int i = totalFieldCount + 1; i < row.length - 1; i++) {
                    upData.add(String.valueOf(row[i]));
                }
                break;


            case 14:

                break;
            // Other types append every element after the type, then game version and SDK version,
            // but no channel.
            default:

                for (int i = 1; i < row.length; i++) {
                    upData.add(row[i]);
                }


                upData.add(String.valueOf(gameVersion));

                upData.add(SystemUtil.getSdkVersion());
        }
        postData.set("updata", upData);
        StatLogger.debug(LOG_TAG, "postData:" + postData);
        return postData;
    }

    /**
     * Stores the batch for the read handler and returns the same list, so the caller can test it
     * in one expression.
     */
    public static ArrayList<ULStatisticsBean> setBeans(ArrayList<ULStatisticsBean> beans) {
        pendingBeans = beans;
        return beans;
    }

    /**
     * Entry point for the online timer. The duration is in milliseconds and goes through the same
     * range check as appOffline's.
     */
    public static void reportOnlineTime(long duration) {

        postOnlineDuration(duration);

    }

    /**
     * Sends one JSON array string of records to postUrl, either encrypted as the raw body or as
     * the form field updata. When the network is down, the call fails, or the response is
     * unsuccessful, the same string goes back to the write handler as WRITE_MSG_REWRITE_DATA. That
     * handler parses it as an array, so every caller must pass an array.
     */
    private void requestPost(Context context, final String postData) {

        StatLogger.debug(LOG_TAG, "requestPost--:" + postData);

        if (!SystemUtil.isNetworkAvailable(context)) {
            StatLogger.warn(LOG_TAG, "requestPost--当前网络不可用，无法上报数据");
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("upDataStr", postData);
            message.setData(bundle);
            message.what = ULStatisticsConstant.WRITE_MSG_REWRITE_DATA;
            // Without a write handler, for example after releaseResources, the message is
            // discarded.
            if (null != writeHandler) {
                writeHandler.sendMessage(message);
            }
            return;
        }
        StatLogger.debug(LOG_TAG, "postAddress--" + postUrl);
        // The callback runs on OkHttp's callback thread. Its failure and unsuccessful-response
        // paths hand the payload to the write thread for storage.
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatLogger.warn(LOG_TAG, "requestPost--数据统计请求异常:" + e);
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("upDataStr", postData);
                message.setData(bundle);
                message.what = ULStatisticsConstant.WRITE_MSG_REWRITE_DATA;
                if (null != getWriteHandler()) {
                    getWriteHandler().sendMessage(message);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response && response.isSuccessful()) {
                    StatLogger.debug(LOG_TAG, " requestPost--请求成功");

                } else {
                    StatLogger.warn(LOG_TAG, "requestPost--数据统计请求异常:" + response.message());
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("upDataStr", postData);
                    message.setData(bundle);
                    message.what = ULStatisticsConstant.WRITE_MSG_REWRITE_DATA;
                    if (null != getWriteHandler()) {
                        getWriteHandler().sendMessage(message);
                    }


                }
                // Closing the response releases its body and connection, which OkHttp expects for
                // every response.
                response.close();
            }
        };

        // isEncrypt is sent only with encrypted bodies. appId and secret are added in both
        // branches whenever SystemUtil says authentication is required.
        Map<String, String> headers = new HashMap<>();
        if (encrypt) {
            headers.put("isEncrypt", "1");
            if (SystemUtil.isAuthRequired()) {
                headers.put("appId", appId);
                headers.put("secret", secret);
            }
            RequestBody encryptedBody = HttpClient.createBody(SystemUtil.encrypt(postData));
            // An exception thrown while starting the request is only printed. Unlike the callback
            // paths, it does not send the data back to storage.
            try {
                HttpClient.post(postUrl, headers, encryptedBody, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (SystemUtil.isAuthRequired()) {
                headers.put("appId", appId);
                headers.put("secret", secret);
            }

            Map<String, String> form = new HashMap<>();
            form.put("updata", postData);

            try {
                HttpClient.postForm(postUrl, headers, form, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<ULStatisticsBean> getBeans() {
        return pendingBeans;
    }

    /**
     * List.contains compares arrays by reference. Only the very same array object is skipped; a
     * different array with equal contents is added again.
     */
    private void cachePostData(final String[] row) {
        if (!pendingCache.contains(row)) {
            pendingCache.add(row);
        }
    }

    public static StatisticsDatabase getDatabase() {
        return database;
    }

    /**
     * Fast-upload path: serializes the row on the caller's thread and posts it as a one-element
     * array. It skips the database unless the post fails and the rewrite path stores it.
     */
    private void postImmediately(final String[] row) {
        JsonObject postData = buildPostJson(row);
        JsonArray postDataArr = new JsonArray();
        postDataArr.add(postData);

        requestPost(appContext, postDataArr.toString());
    }


    /**
     * Converts milliseconds to whole seconds with rounding: 1499 ms gives 1 and 400 ms gives 0.
     * Only 1 through 86399 seconds are sent, as a row of type, gameStartTime and seconds. If
     * resumeTime was never set, it is 0, so the elapsed value exceeds a day and is rejected.
     */
    private static void postOnlineDuration(long onlineTime) {
        int onlineSeconds = Math.round((float) onlineTime / 1000);
        if (onlineSeconds > 0 && onlineSeconds < 24 * 60 * 60) {
            getInstance().postData(new String[]{String.valueOf(ULStatisticsType.ULA_GAME_USER_ONLINE_TIME), gameStartTime, String.valueOf(onlineSeconds)});
        } else {
            StatLogger.warn(LOG_TAG, "异常游戏时长不存入数据库:" + onlineTime);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The row travels in the bundle under postDataArray, the key the write handler reads. If there
     * is no write handler, the row is dropped.
     */
    private static void sendToWriteHandler(final String[] row) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putStringArray("postDataArray", row);
        message.setData(bundle);
        message.what = ULStatisticsConstant.WRITE_MSG_WRITE_DATA;
        if (null != writeHandler) {
            writeHandler.sendMessage(message);
        }

    }

    public static void startUploadTimer() {
        startTimerTask();
    }

    public static Handler getReadHandler() {
        return readHandler;
    }

    public static boolean isOnline() {
        return inSession;
    }

    public static ULStatisticsConfig getConfig() {
        return config;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Lazily creates the singleton under the class lock. The instance methods use it, while most
     * of the state they touch is static.
     */
    public static ULStatisticsManager getInstance() {
        synchronized (ULStatisticsManager.class) {
            if (instance == null) {
                instance = new ULStatisticsManager();
            }
        }
        return instance;
    }

    public static long getResumeTime() {
        return resumeTime;
    }

    /**
     * Starts a fresh read thread and write thread with their handlers. releaseResources quits both
     * and nulls the fields.
     */
    private static void initHandlerThreads() {

        readThread = new HandlerThread("read-handler-thread");
        readThread.start();
        readHandler = new Handler(readThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                StatLogger.debug(LOG_TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                switch (msg.what) {
                    // Drains the whole table. Every stored record is joined into one array, and
                    // rows up to the batch's last id are deleted before posting. A failed post
                    // reinserts the array through the rewrite message, so its records come back as
                    // new rows.
                    case ULStatisticsConstant.READ_MSG_READ_DATA:
                        try {
                            ArrayList<ULStatisticsBean> list = ULStatisticsManager.setBeans(ULStatisticsManager.getDatabase().queryAll());
                            if (list != null && list.size() > 0) {
                                JsonArray upDataArr = new JsonArray();
                                for (ULStatisticsBean bean : pendingBeans) {

                                    JsonObject upDataObj = JsonObject.readFrom(bean.getUpData());
                                    upDataArr.add(upDataObj);
                                }
                                getDatabase().deleteUpTo(pendingBeans.get(pendingBeans.size() - 1).getId());
                                ULStatisticsManager.getInstance().requestPost(getAppContext(), upDataArr.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:

                        break;
                }
            }
        };

        writeThread = new HandlerThread("write-handler-thread");
        writeThread.start();
        writeHandler = new Handler(writeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                StatLogger.debug(LOG_TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // Parses the payload as a JSON array and inserts each element as its own row,
                    // the same per-record form WRITE_DATA stores. A parse error drops the whole
                    // payload after printing it.
                    case ULStatisticsConstant.WRITE_MSG_REWRITE_DATA:
                        try {
                            String upDataStr = bundle.getString("upDataStr");
                            JsonArray upDataArr = JsonArray.readFrom(upDataStr);
                            for (JsonValue obj : upDataArr) {
                                getDatabase().insert(obj.toString());

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case ULStatisticsConstant.WRITE_MSG_WRITE_DATA:
                        try {
                            String[] row = bundle.getStringArray("postDataArray");
                            if (row == null || row.length < 1) {
                                return;
                            }
                            JsonValue obj = getInstance().buildPostJson(row);
                            // The value returned by insert is treated as the table's row count. It
                            // is logged and compared with the 100-row threshold below.
                            long count = getDatabase().insert(obj.toString());
                            StatLogger.debug(LOG_TAG, "数据库总条数:" + count);
                            // Starts the periodic upload timer on the first stored record. Later
                            // calls return at once because cacheTimer is already set.
                            startTimerTask();
                            // At 100 or more stored rows, a drain is requested immediately instead
                            // of waiting for the next timer tick.
                            if (count >= 100) {
                                Message message2 = Message.obtain();
                                message2.what = ULStatisticsConstant.READ_MSG_READ_DATA;
                                if (null != getReadHandler()) {
                                    getReadHandler().sendMessage(message2);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;


                    default:
                }

            }

        };
    }

    /**
     * Same as the three-argument init without a listener.
     */
    public static void init(Context context, final ULStatisticsConfig statisticsConfig) {
        ULStatisticsManager.init(context, statisticsConfig, null);
    }


    /**
     * Validates context and config, loads settings, and starts the threads and database. It then
     * reports base info, flushes rows cached before init, reports online time saved by an earlier
     * session, and starts the online timer. The listener hears success only at the end. A second
     * call while initialized only logs a warning.
     */
    public static void init(Context context, final ULStatisticsConfig statisticsConfig, ULIStatisticsInitListener callback) {
        if (isInit()) {
            StatLogger.warn(LOG_TAG, "NORROVIA:init: sdk already init");
            return;
        }
        if (context == null) {
            StatLogger.warn(LOG_TAG, "NORROVIA:init: The context can not be null");
            if (callback != null) {
                callback.fail("init fail: The context can not be null");
            }
            return;
        }
        // appContext is set before the config check, so it stays set even when init fails on a
        // null config.
        appContext = context.getApplicationContext();
        if (statisticsConfig == null) {
            StatLogger.warn(LOG_TAG, "NORROVIA:init: The config can not be null");
            if (callback != null) {
                callback.fail("init fail: The config can not be null");
            }
            return;
        }
        config = statisticsConfig;

        // Debug mode turns on logging and skips the appId and secret checks. The secret is
        // required only when SystemUtil says authentication is needed.
        if (config.isDebug()) {
            setLogOpen(true);
        } else {
            if (TextUtils.isEmpty(config.getAppId())) {
                StatLogger.warn(LOG_TAG, "NORROVIA:init: The appid can not be null or empty");
                if (callback != null) {
                    callback.fail("init fail: The appid can not be null or empty");
                }
                return;
            }
            if (TextUtils.isEmpty(config.getSecret()) && SystemUtil.isAuthRequired()) {
                StatLogger.warn(LOG_TAG, "NORROVIA:init: The secret can not be null or empty");
                if (callback != null) {
                    callback.fail("init fail: The secret can not be null or empty");
                }
                return;
            }
        }

        // The ids, secret and URL used for upload come from SystemUtil, not from the config
        // checked above.
        productId = SystemUtil.getProductId();
        appId = SystemUtil.getAppId();
        secret = SystemUtil.getSecret();
        postUrl = SystemUtil.getPostUrl();
        gameVersion = config.getCopVersion();
        // An empty configured version falls back to the app's version name.
        if (TextUtils.isEmpty(gameVersion)) {
            gameVersion = SystemUtil.getVersionName(appContext);
        }
        channelId = config.getCopChannelId();
        gameId = config.getCopGameId();
        encrypt = config.isEncrypt();
        if (config.getTimerLoopTime() > 0) {
            timerLoopTime = config.getTimerLoopTime();
        }
        // Set before the base-info row below; otherwise postData would cache that row instead of
        // sending it.
        initialized = true;
        inSession = true;
        initHandlerThreads();
        // The database is opened only when the field is null, which is also the state
        // releaseResources leaves behind.
        if (database == null) {
            database = StatisticsDatabase.getInstance(appContext);
        }
        // If rows were cached before init, postData appends this base-info row to them and flushes
        // them all, so it goes out after them. The flush call below then finds an empty cache.
        getInstance().postData(new String[]{String.valueOf(ULStatisticsType.ULA_GAME_BASE_INFO)});
        getInstance().flushCachedData();
        // A non-empty saved start time means an earlier session left its online seconds. They are
        // reported with that session's start time, then the stored values are cleared so they are
        // reported once.
        String gameStartTimeStr = SystemUtil.getSharedString(appContext, "saveOnLineTime", "gameStartTime", "");
        String onLineTime = SystemUtil.getSharedString(appContext, "saveOnLineTime", "onLineTime", "");
        StatLogger.debug(LOG_TAG, "gameStartTimeStr:" + gameStartTimeStr);
        StatLogger.debug(LOG_TAG, "onLineTime:" + onLineTime + "s");
        if (!"".equals(gameStartTimeStr)) {
            getInstance().postData(new String[]{String.valueOf(ULStatisticsType.ULA_GAME_USER_ONLINE_TIME), gameStartTimeStr, onLineTime});

            SystemUtil.clearShared(appContext, "saveOnLineTime");

        }

        startOnlineTimer();
        if (callback != null) {
            callback.success();
        }
    }

    /**
     * Initializes DeviceInfo from SystemUtil's context and does nothing when that context is null.
     * buildPostJson reads device ids through DeviceInfo.
     */
    public static void initBase() {
        Context context = SystemUtil.getContext();
        if (context == null) {

            return;
        }
        DeviceInfo.init(context);
    }

    public static boolean isInit() {
        return initialized;
    }

    private static int getTimerLoopTime() {
        return timerLoopTime;
    }

    /**
     * Sends cached rows in insertion order through the same fast or write-handler paths as
     * postData, then clears the list in one step after the loop.
     */
    private void flushCachedData() {
        Iterator<String[]> iterator = pendingCache.listIterator();

        while (iterator.hasNext()) {
            String[] row = iterator.next();
            if (SystemUtil.isFastUploadMode()) {
                StatLogger.warn(LOG_TAG, "快速上传模式：缓存数据");
                postImmediately(row);
            } else {
                sendToWriteHandler(row);
            }
        }

        pendingCache.clear();
    }

    /**
     * Timers stop and handlers are nulled; later events are cached until init runs again.
     */
    private void releaseResources() {
        // Clearing the flag first makes postData cache new rows instead of routing them to
        // handlers that are being torn down.
        initialized = false;
        if (null != onlineTimer) {
            onlineTimer.cancel();
        }
        onlineTimer = null;
        onlineTimerTask = null;

        if (null != cacheTimerTask) {
            cacheTimerTask.cancel();
        }
        cacheTimerTask = null;

        if (null != cacheTimer) {
            cacheTimer.cancel();
        }
        cacheTimer = null;

        // quit discards messages still queued on each thread, so rows waiting there are not
        // processed.
        if (null != readThread) {
            readThread.quit();
        }
        if (null != writeThread) {
            writeThread.quit();
        }
        readHandler = null;
        readThread = null;
        writeHandler = null;
        writeThread = null;

        if (database != null) {
            database.close();
        }
        database = null;
    }

    /**
     * Starts the online timer once; later calls return while onlineTimer is set. Each tick reports
     * the time since resumeTime and resets it. With a 60000 ms interval, each report is about 60
     * seconds, and appOffline later reports only the remainder.
     */
    private static void startOnlineTimer() {
        StatLogger.debug(LOG_TAG, "startTimerReportTimer:" + System.currentTimeMillis());
        ULStatisticsConfig config = getConfig();
        // The interval is read before the guard and falls back to the default when no config is
        // set.
        int interval = config != null ? config.getOnlineTimerReportIntervalMillis() : ULStatisticsConfig.DEFAULT_ONLINE_TIMER_REPORT_INTERVAL_MILLIS;
        if (onlineTimer != null) return;
        onlineTimer = new Timer();

        if (onlineTimerTask == null) {
            onlineTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (isOnline()) {
                        long curTime = System.currentTimeMillis();
                        long onlineTime = curTime - resumeTime;
                        resumeTime = System.currentTimeMillis();
                        StatLogger.debug(LOG_TAG,
                                "\nonResumeTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(resumeTime)) +
                                        " \ncurTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(curTime)) +
                                        "\nonlineTime: " + onlineTime + "ms");
                        reportOnlineTime(onlineTime);
                    }
                }
            };
        }
        onlineTimer.schedule(onlineTimerTask, interval, interval);
    }

    /**
     * The first run fires at once (delay 0), then every timerLoopTime ms. Each run asks the read
     * thread to drain the database; the request is skipped while the read handler is null.
     */
    private static void startTimerTask() {
        StatLogger.debug(LOG_TAG, "startTimerTask: ");
        if (cacheTimer != null) {
            return;
        }
        cacheTimer = new Timer();

        if (cacheTimerTask == null) {
            cacheTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = ULStatisticsConstant.READ_MSG_READ_DATA;
                    if (null != getReadHandler()) {
                        getReadHandler().sendMessage(message);
                    }
                }
            };
        }
        cacheTimer.schedule(cacheTimerTask, 0, getTimerLoopTime());
    }

    public static void setLogOpen(final boolean isOpen) {
        StatLogger.setLogOpen(isOpen);
    }


    /**
     * Ends the session. It computes online seconds since the last resume, using the pause time
     * when that gives a positive value and the current time otherwise. Values of 1 to 86399
     * seconds are saved through SystemUtil.saveOnlineTime with gameStartTime. It then clears open
     * levels and releases timers, threads and database. Example: resume at 10000 ms and pause at
     * 70000 ms gives 60 s. A pause less than a second after the resume gives 0 and falls back to
     * the current time.
     */
    public void appDestroy() {
        StatLogger.debug(LOG_TAG, "appDestroy:");
        inSession = false;
        long onlineTime = (pauseTime - resumeTime) / 1000;
        StatLogger.debug(LOG_TAG, "应用正常退出在线时长1:" + onlineTime + "s");
        if (onlineTime <= 0) {
            onlineTime = (System.currentTimeMillis() - resumeTime) / 1000;
            StatLogger.debug(LOG_TAG, "应用正常退出在线时长2:" + onlineTime + "s");
        }

        if (onlineTime > 0 && onlineTime < 60 * 60 * 24) {
            SystemUtil.saveOnlineTime(appContext, String.valueOf(onlineTime), gameStartTime);
        }
        levelStartTimes.clear();
        releaseResources();

    }

    /**
     * Ends the active stretch. It reports the milliseconds since the last resume or timer tick,
     * then emits a level-complete row for each open level with result "2", zero placeholders and
     * the seconds since that level's start. The map is kept, so appOnline restarts those levels'
     * clocks.
     */
    public void appOffline() {
        StatLogger.debug(LOG_TAG, "appOffline:");
        inSession = false;
        pauseTime = System.currentTimeMillis();
        long onlineTime = pauseTime - resumeTime;
        StatLogger.debug(LOG_TAG,
                "\nonResumeTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(resumeTime)) +
                        " \nonPauseTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pauseTime)) +
                        "\nonlineTime: " + onlineTime + "ms");
        postOnlineDuration(onlineTime);

        if (levelStartTimes.size() > 0) {
            for (Map.Entry<String, Long> entry : levelStartTimes.entrySet()) {
                String levelName = entry.getKey();
                Long startTime = entry.getValue();
                long levelTime = (System.currentTimeMillis() - startTime) / 1000;
                // Eleven elements: the name, "2" and six zeros fill the eight leading fields, and
                // the last element holds the seconds. No new-user-guide value follows it.
                getInstance().postData(new String[]
                        {
                                String.valueOf(ULStatisticsType.ULA_GAME_LEVEL_COMPLETE), "levelComplete", levelName,
                                "2",
                                "0", "0", "0", "0", "0", "0",

                                String.valueOf(levelTime)});
            }

        }

    }

    /**
     * Starts a new active stretch and moves every open level's start to now, so time spent offline
     * is excluded from level durations.
     */
    public void appOnline() {
        inSession = true;
        resumeTime = System.currentTimeMillis();

        if (levelStartTimes.size() > 0) {
            HashMap<String, Long> temp = new HashMap<>();
            for (Map.Entry<String, Long> entry : levelStartTimes.entrySet()) {
                String levelName = entry.getKey();
                long curTime = System.currentTimeMillis();
                temp.put(levelName, curTime);
            }
            levelStartTimes = temp;
        }

    }

    /**
     * Null info is ignored. The row is type, marker, then description, goods name, result and
     * new-user guide in that order.
     */
    public void onReportBuyAction(ULStatisticsBuyActionInfo info) {
        if (info == null) {
            return;
        }
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_BUY_ACTION), "buyAction",
                info.getDescription(),
                info.getGoodsName(),
                info.getResult(),
                info.getNewUserGuide()
        });
    }

    /**
     * The amount is turned into text here, giving a seven-element row whose four fields after the
     * marker precede the new-user guide.
     */
    public void onReportCoinChange(ULStatisticsCoinChangeInfo info) {
        if (info == null) {
            return;
        }
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_COIN_CHANGE), "coinChange",
                info.getCoinType(),
                info.getChangeType(),
                String.valueOf(info.getAmount()),
                info.getDescription(),
                info.getNewUserGuide()
        });
    }

    /**
     * A null status becomes "" and param2 is left empty. The event id and the fixed non-new-user
     * value fill the rest of the six-element common-event row.
     */
    public void onReportCommentEventRealNameAuthentication(String status) {
        if (status == null) {
            status = "";
        }
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_COMMON_EVENT), "commonEvent", ULStatisticsEventId.REAL_NAME_AUTHENTICATION,
                status,
                "",
                ULStatisticsConstant.NON_NEW_USER_GUIDE
        });
    }

    public void onReportCommonEvent(ULStatisticsCommonEventInfo info) {
        if (info == null) {
            return;
        }
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_COMMON_EVENT), "commonEvent",
                info.getEventId(),
                info.getParam1(),
                info.getParam2(),
                info.getNewUserGuide()
        });
    }

    /**
     * Nulls become "", and the third value is cut to 8 characters before joining. Example: "shop"
     * and "abcdefghij" give "shop__abcdefgh"; if either value is empty, param is just the second
     * value.
     */
    public void onReportCommonEventGamePackEvent(String format, String format2, String format3) {
        if (format == null) {
            format = "";
        }
        if (format2 == null) {
            format2 = "";
        }
        if (format3 == null) {
            format3 = "";
        }
        String param;
        
        if (format3.length() > 8) {
            format3 = format3.substring(0, 8);
        }
        
        if (!TextUtils.isEmpty(format2) && !TextUtils.isEmpty(format3)) {
            param = String.format("%s__%s", format2, format3);
        } else {
            param = format2;
        }

        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_COMMON_EVENT), "commonEvent", ULStatisticsEventId.GAME_PACK_EVENT,
                format,
                param,
                ULStatisticsConstant.NON_NEW_USER_GUIDE
        });
    }

    /**
     * param1 is fixed at "1", and the given text becomes param2.
     */
    public void onReportCommonEventLoginEvent(String format) {
        if (format == null) {
            format = "";
        }
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_COMMON_EVENT), "commonEvent", ULStatisticsEventId.LOGIN_EVENT,
                "1",
                format,
                ULStatisticsConstant.NON_NEW_USER_GUIDE
        });
    }

    /**
     * Null info is ignored; the amount is converted to text before the row is built.
     */
    public void onReportItemBuy(ULStatisticsItemBuyInfo info) {
        if (info == null) {
            return;
        }
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_ITEM_BUY), "itemBuy",
                info.getDescription(),
                info.getGoodsName(), 
                String.valueOf(info.getAmount()),
                info.getNewUserGuide()
        });
    }

    /**
     * Missing extend params, or missing keys 1 to 5, become "0". The level is removed from the
     * open set even if it was never started, in which case the duration is 0.
     */
    public void onReportLevelComplete(ULStatisticsLevelCompleteInfo info) {
        if (info == null) {
            return;
        }
        
        String levelName = info.getLevelName();
        String desc = info.getDescription();
        String result = info.getResult();
        String newUserGuide = info.getNewUserGuide();
        
        Map<Integer, String> other = info.getExtendParams();
        String num1 = "0";
        String num2 = "0";
        String num3 = "0";
        String num4 = "0";
        String num5 = "0";
        if (other != null) {
            num1 = other.get(1);
            if (num1 == null) {
                num1 = "0";
            }
            
            num2 = other.get(2);
            if (num2 == null) {
                num2 = "0";
            }
            
            num3 = other.get(3);
            if (num3 == null) {
                num3 = "0";
            }
            
            num4 = other.get(4);
            if (num4 == null) {
                num4 = "0";
            }
            
            num5 = other.get(5);
            if (num5 == null) {
                num5 = "0";
            }
        }
        // Whole seconds since the matching start, truncated. Example: started at 5000 ms and
        // completed at 17500 ms gives 12.
        long duration = 0;
        Long levelStartTime = levelStartTimes.get(levelName);
        if (levelStartTime != null) {
            duration = (System.currentTimeMillis() - levelStartTime) / 1000;
        }
        levelStartTimes.remove(levelName);
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_LEVEL_COMPLETE), "levelComplete",
                levelName,
                result,
                desc, 
                num1, num2, num3, num4, num5,
                newUserGuide,
                String.valueOf(duration)
        });
    }


    /**
     * The caller supplies the whole row, and its last element is overwritten in place with the
     * level duration. The caller's array therefore changes, and it must have at least one element.
     */
    public void onReportLevelComplete(String level, String[] other) {
        if (other == null || TextUtils.isEmpty(level)) {
            return;
        }
        long duration = 0;
        Long levelStartTime = levelStartTimes.get(level);
        if (levelStartTime != null) {
            duration = (System.currentTimeMillis() - levelStartTime) / 1000;
        }
        levelStartTimes.remove(level);
        other[other.length - 1] = String.valueOf(duration);
        getInstance().postData(other);
    }

    /**
     * Records the start time before posting so a later complete can measure the duration. Starting
     * the same name again restarts its clock.
     */
    public void onReportLevelStart(ULStatisticsLevelStartInfo info) {
        if (info == null) {
            return;
        }
        
        String name = info.getLevelName();
        String desc = info.getDescription();
        String newUserGuide = info.getNewUserGuide();
        
        long curTime = System.currentTimeMillis();
        levelStartTimes.put(name, curTime);
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_LEVEL_START), "levelStart",
                name,
                desc,
                newUserGuide
        });
    }

    /**
     * Raw-row variant: a null row or empty level name is ignored, and the row is sent unchanged.
     */
    public void onReportLevelStart(String level, String[] other) {
        if (other == null || TextUtils.isEmpty(level)) {
            return;
        }

        long curTime = System.currentTimeMillis();
        levelStartTimes.put(level, curTime);
        getInstance().postData(other);
    }

    /**
     * Null info is ignored; the row carries the ad id, status and new-user guide after the marker.
     */
    public void onReportVideoPointEvent(ULStatisticsVideoPointEventInfo info) {
        if (info == null) {
            return;
        }
        
        getInstance().postData(new String[]{
                String.valueOf(ULStatisticsType.ULA_GAME_VIDEO_POINT_EVENT), "videoPointEvent",
                info.getAdvId(),
                info.getStatus(), 
                info.getNewUserGuide()
        });
    }

    /**
     * Routes one row. Before init, it is cached. If cached rows remain, it joins them and all are
     * flushed in order, so it cannot overtake them. Otherwise, fast upload mode posts it on the
     * calling thread and normal mode queues it for the write thread.
     */
    public void postData(String[] row) {
        if (!isInit()) {
            StatLogger.warn(LOG_TAG, "统计sdk未初始化，先缓存");
            cachePostData(row);
            return;
        }

        if (pendingCache.size() > 0) {
            StatLogger.warn(LOG_TAG, "上报缓存数据");
            cachePostData(row);
            flushCachedData();
        } else {
            if (SystemUtil.isFastUploadMode()) {
                StatLogger.warn(LOG_TAG, "快速上传模式");
                postImmediately(row);
            } else {
                sendToWriteHandler(row);
            }
        }
        
    }
}

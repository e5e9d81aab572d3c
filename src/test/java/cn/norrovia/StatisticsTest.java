/*
 * Exercises the statistics manager against the local test server. Each test initialises it with a
 * config from builder, makes reports, and polls StatisticsRoutes for the rows that arrive; polling
 * is needed because uploads run on the manager's own threads in real time. Rows are matched by
 * type (the part of typeid after the last dash) and by fields (the updata values after the first
 * three). The manager singleton, its timers, handler threads and database, and the account task
 * are all static, so beforeStart tears them down to keep rows and timers from carrying into the
 * next test.
 */
package cn.norrovia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;

import cn.norrovia.base.BaseModule;
import cn.norrovia.host.StatisticsRoutes;
import cn.norrovia.host.StubServer;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.statistics.ULIStatisticsInitListener;
import cn.norrovia.statistics.ULStatisticsConfig;
import cn.norrovia.statistics.ULStatisticsManager;
import cn.norrovia.statistics.entry.*;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import sdk.event.bus.EventBus;
import stats.core.util.StatisticsDatabase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends SdkTestBase {
    /**
     * Short alias for the class whose private statics are read and reset by reflection.
     */
    private static final Class<?> M = ULStatisticsManager.class;
    /**
     * A one-element array lets the anonymous listener store its outcome: "ok" on success, or the
     * failure message.
     */
    private final String[] outcome = {null};
    private final ULIStatisticsInitListener listener = new ULIStatisticsInitListener() {
        public void success() {
            outcome[0] = "ok";
        }

        public void fail(String msg) {
            outcome[0] = msg;
        }
    };

    @Override
    protected void beforeStart() throws Exception {
        // Timers are cancelled before their fields are nulled; otherwise their tasks would keep
        // uploading into the next test.
        for (String name : new String[]{"cacheTimer", "onlineTimer"}) {
            Timer timer = (Timer) getStatic(M, name);
            if (timer != null) timer.cancel();
            setStatic(M, name, null);
            setStatic(M, name + "Task", null);
        }
        for (String name : new String[]{"readThread", "writeThread"}) {
            HandlerThread thread = (HandlerThread) getStatic(M, name);
            if (thread != null) thread.quit();
        }
        // The database is closed, and both the manager's and the library's database singletons are
        // cleared, so init opens a new one.
        if (ULStatisticsManager.getDatabase() != null) ULStatisticsManager.getDatabase().close();
        setStatic(M, "database", null);
        setStatic(StatisticsDatabase.class, "instance", null);
        setStatic(M, "initialized", false);
        setStatic(M, "instance", null);
        setStatic(M, "config", null);
        // pendingCache gets an empty list, so reports queued before init in an earlier test are
        // not sent now.
        setStatic(M, "pendingCache", new ArrayList<String[]>());
        setStatic(ULAccountTask.class, "enabled", false);
        ((Map<?, ?>) getStatic(ULAccountTask.class, "statistics")).clear();
        StatisticsRoutes.clear();
        config("i_sdk_statistics_upload_interval", Json.value(300));
        // without the channel module that turns the account task on at start
        config("moduleList", Json.value("common,ULTaptap,ULStubAdv"));
    }

    private static ULStatisticsConfig.Builder builder(boolean fast) {
        // Every required field is set, so build() succeeds. Tests override appId, encrypt or
        // timerLoopTime on the returned builder.
        return new ULStatisticsConfig.Builder().appId("app").secret("s").copGameId("g").copChannelId("ch")
                .copVersion("v1").encrypt(false).timerLoopTime(300)
                .extra(new JsonObject().add("address", "http://127.0.0.1:18760" + StatisticsRoutes.PATH)
                        .add("fastUpload", fast));
    }

    /** Waits (real time: the uploads run on the library's own threads) until n rows arrived. */
    private static List<JsonObject> await(int n) throws InterruptedException {
        // Makes at most 200 polls of 50 ms, about 10 seconds. It returns whatever arrived even if
        // that is fewer than n rows, so callers either check the size or index into the list.
        for (int i = 0; i < 200 && StatisticsRoutes.received().size() < n; i++) {
            Thread.sleep(50);
        }
        return StatisticsRoutes.received();
    }

    private static String type(JsonObject row) {
        String typeId = row.get("typeid").asString();
        // For typeid "app-1" this gives "1". A typeid without a dash comes back whole, because
        // lastIndexOf gives -1.
        return typeId.substring(typeId.lastIndexOf('-') + 1);
    }

    /** The fields after the time, product and device header. */
    private static String fields(JsonObject row) {
        List<String> out = new ArrayList<>();
        // A row with three or fewer updata values gives "".
        for (int i = 3; i < row.get("updata").asArray().size(); i++) {
            out.add(row.get("updata").asArray().get(i).asString());
        }
        return String.join(",", out);
    }

    /** Waits until a row of type whose fields start with prefix arrived. */
    private static JsonObject find(String type, String prefix) throws InterruptedException {
        // Uses the same 10-second budget as await and rescans all received rows on every pass.
        // fail throws an AssertionError, so the null return after it is never reached.
        for (int i = 0; i < 200; i++) {
            for (JsonObject row : StatisticsRoutes.received()) {
                if (type(row).equals(type) && fields(row).startsWith(prefix)) return row;
            }
            Thread.sleep(50);
        }
        fail("no type " + type + " row " + prefix + " in " + StatisticsRoutes.received());
        return null;
    }

    @Test
    public void initStartsOnlyWithContextConfigAndAppId() throws Exception {
        // Each invalid call reports its reason through fail(msg) and uploads nothing, which the
        // 500 ms wait below then checks.
        ULStatisticsManager.init(null, builder(false).build(), listener);
        assertEquals("init fail: The context can not be null", outcome[0]);
        ULStatisticsManager.init(app, null, listener);
        assertEquals("init fail: The config can not be null", outcome[0]);
        ULStatisticsManager.init(app, builder(false).appId("").build(), listener);
        assertEquals("init fail: The appid can not be null or empty", outcome[0]);
        Thread.sleep(500);
        assertFalse(ULStatisticsManager.isInit());
        assertTrue(StatisticsRoutes.received().isEmpty());

        // A valid init reports success, and the first row sent is the game-start event: typeid
        // app-1, with 61_ch as the second updata value.
        ULStatisticsManager.init(app, builder(false).build(), listener);
        assertEquals("ok", outcome[0]);
        JsonObject start = await(1).get(0);
        assertEquals("app-1", start.get("typeid").asString());
        assertEquals("61_ch", start.get("updata").asArray().get(1).asString());
        assertTrue(fields(start), fields(start).matches(",,\\d,g,,ch,v1,.*,gameStart,,2\\.0\\.6,.*,,,,,\\d"));
    }

    @Test
    public void reportsGoOutInBuildOrderHundredAtOnce() throws Exception {
        // With the 60-second loop the timer does not upload during the test, and the 100 reports
        // below arrive as the second batch, all 100 at once.
        ULStatisticsManager.init(app, builder(false).timerLoopTime(60000).build(), listener);
        await(1);
        ULStatisticsManager m = ULStatisticsManager.getInstance();
        m.onReportLevelStart(new ULStatisticsLevelStartInfo("L1", "d", "0"));
        // In the array form only the values after the first two reach the row: L2, x and 1 come
        // back as L2,x,v1,2.0.6,ch,1.
        m.onReportLevelStart("L2", new String[]{"8", "levelStart", "L2", "x", "1"});
        m.onReportBuyAction(new ULStatisticsBuyActionInfo("d", "sword", "ok", "0"));
        m.onReportCoinChange(new ULStatisticsCoinChangeInfo("gold", "add", 5, "d", "1"));
        m.onReportCommonEvent(new ULStatisticsCommonEventInfo("100", "p1", "p2", "0"));
        m.onReportCommentEventRealNameAuthentication("succ");
        m.onReportCommonEventGamePackEvent("f", "pack", "123456789");
        m.onReportCommonEventLoginEvent("u1");
        m.onReportItemBuy(new ULStatisticsItemBuyInfo("d", "shield", 2, "0"));
        m.onReportVideoPointEvent(new ULStatisticsVideoPointEventInfo("v1", "show", "0"));
        Thread.sleep(1100);
        // The map entry 2 → "7" shows up as the second of the five extra values in row 11.
        m.onReportLevelComplete(new ULStatisticsLevelCompleteInfo("L1", "1", "d",
                Collections.singletonMap(2, "7"), "0"));
        m.onReportLevelComplete("L2", new String[]{"9", "levelComplete", "L2", "1", "d", "1", "2", "3", "4", "5", ""});
        // These 88 bring the reports after the start row to exactly 100, so the total awaited is
        // 101.
        for (int i = 0; i < 88; i++) {
            m.onReportCommonEvent(new ULStatisticsCommonEventInfo("101", "n" + i, "", "0"));
        }
        List<JsonObject> rows = await(101);
        assertEquals(Integer.valueOf(100), StatisticsRoutes.batches.get(1));
        assertEquals("L1,d,v1,2.0.6,ch,0", fields(rows.get(1)));
        assertEquals("L2,x,v1,2.0.6,ch,1", fields(rows.get(2)));
        assertEquals("d,sword,ok,v1,2.0.6,ch,0", fields(rows.get(3)));
        assertEquals("gold,add,5,d,v1,2.0.6,ch,1", fields(rows.get(4)));
        assertEquals("100,p1,p2,v1,2.0.6,ch,0", fields(rows.get(5)));
        assertEquals("202,succ,,v1,2.0.6,ch,0", fields(rows.get(6)));
        // The pack value 123456789 comes back cut to its first eight characters and joined to the
        // name with two underscores.
        assertEquals("204,f,pack__12345678,v1,2.0.6,ch,0", fields(rows.get(7)));
        assertEquals("203,1,u1,v1,2.0.6,ch,0", fields(rows.get(8)));
        assertEquals("d,shield,2,v1,2.0.6,ch,0", fields(rows.get(9)));
        assertEquals("v1,show,v1,2.0.6,ch,0", fields(rows.get(10)));
        assertEquals("L1,1,d,0,7,0,0,0,1,v1,2.0.6,ch,0", fields(rows.get(11)));
        assertEquals("L2,1,d,1,2,3,4,5,1,v1,2.0.6,ch", fields(rows.get(12)));
        // The video point event is type 12.
        assertEquals("12", type(rows.get(10)));
    }

    @Test
    public void failedOrOfflineUploadsAreKeptAndSentLater() throws Exception {
        // While the server fails, the start row is kept, and it is sent once the route works
        // again, without a new init.
        StubServer.fail(StatisticsRoutes.PATH, true);
        ULStatisticsManager.init(app, builder(false).build(), listener);
        Thread.sleep(1000);
        assertTrue(StatisticsRoutes.received().isEmpty());
        StubServer.fail(StatisticsRoutes.PATH, false);
        assertEquals("1", type(await(1).get(0)));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the login row is held, so the only row seen is still the start
        // row; restoring the network lets the held row out.
        shadowOf(cm).setActiveNetworkInfo(null);
        ULStatisticsManager.getInstance().onReportCommonEventLoginEvent("u1");
        Thread.sleep(1000);
        assertEquals(1, StatisticsRoutes.received().size());
        shadowOf(cm).setActiveNetworkInfo(network);
        find("7", "203,1,u1");
    }

    @Test
    public void fastUploadPostsAtOnceAndEventsBeforeInitWait() throws Exception {
        ULStatisticsManager m = ULStatisticsManager.getInstance();
        // Reported before init: nothing goes out until init, after which both the early and the
        // late rows arrive.
        m.onReportCommonEventLoginEvent("early");
        Thread.sleep(500);
        assertTrue(StatisticsRoutes.received().isEmpty());
        ULStatisticsManager.init(app, builder(true).encrypt(true).timerLoopTime(600000).build(), listener);
        m.onReportCommonEventLoginEvent("late");
        find("1", "");
        find("7", "203,1,early");
        find("7", "203,1,late");
        // With fastUpload no cache timer is created, and rows are posted as they are reported
        // despite the 600-second loop.
        assertNull(getStatic(M, "cacheTimer"));
    }

    @Test
    public void gameLifecycleReportsOnlineTimeAndOpenLevels() throws Exception {
        BaseModule.enableAccountTask();
        host.controller.pause();
        host.controller.resume();
        ULStatisticsManager m = ULStatisticsManager.getInstance();
        m.onReportLevelStart(new ULStatisticsLevelStartInfo("L1", "d", "0"));
        Thread.sleep(1100);
        // Pausing reports online time as type 6, and the still-open level L1 as type 9 with status
        // 2.
        host.controller.pause();
        assertTrue(fields(find("6", "")).matches("\\d{4}-.*,1,1\\.0\\.0,2\\.0\\.6"));
        assertEquals("L1,2,0,0,0,0,0,0,1,1.0.0,2.0.6,2001", fields(find("9", "L1,2")));
        // resumed, the open level counts from now
        host.controller.resume();
        m.onReportLevelComplete(new ULStatisticsLevelCompleteInfo("L1", "1", "d", null, "0"));
        find("9", "L1,1,d,0,0,0,0,0,0,1.0.0");
        Thread.sleep(1100);
        EventBus.getInstance().dispatch("eventOnDestroy", null);
        // a new session: the saved online time goes out as type 6 after the start event
        StatisticsRoutes.clear();
        // Re-enabling the account task starts a new session: a start row, then the saved type 6
        // row.
        ULAccountTask.setEnabled(true);
        find("1", "");
        assertTrue(fields(find("6", "")).matches("\\d{4}-.*,1,1\\.0\\.0,2\\.0\\.6"));
    }

    @Test
    public void accountTaskReportsPayAdTimeoutAndRealName() throws Exception {
        // Turns on the account task's logcat output, which the last assertion checks through
        // ShadowLog.
        ULAccountTask.setLogcatOpen(true);
        BaseModule.enableAccountTask();
        setVersion();
        send("/c/openPay", "{\"payId\":\"1\",\"userData\":\"u\"}");
        send("/c/openAdv", "{\"advId\":\"video_no_answer\",\"tag\":\"t1\"}");
        // Waits 31000 ms on the host, long enough for video_no_answer to time out; the type 3 row
        // carries the timeout reason.
        host.waitFor(31000);
        BaseModule.notifyRealNameStatus("succ");
        // Under the SDK's own configuration the start row's typeid is demo-stat-app-1, whose type
        // is still 1.
        assertEquals("demo-stat-app-1", find("1", "").get("typeid").asString());
        find("2", "ULTaptap,,requestPay,,1.0.0,2.0.6,,,,1,");
        find("2", "ULTaptap,,failed,,1.0.0,2.0.6,6.0,,,1");
        find("3", ",,failed,广告播放超时,1.0.0,2.0.6,,video_no_answer,t1,,");
        find("7", "202,succ");
        // getStatistics counts outcomes by report type, then by status: one failed pay (2), one
        // failed ad (3) and one succ real-name result (202).
        Map<String, Map<String, Integer>> counts = ULAccountTask.getStatistics();
        assertEquals(Integer.valueOf(1), counts.get("2").get("failed"));
        assertEquals(Integer.valueOf(1), counts.get("3").get("failed"));
        assertEquals(Integer.valueOf(1), counts.get("202").get("succ"));
        assertFalse(ShadowLog.getLogsForTag("ULAccountTask").isEmpty());
    }
}

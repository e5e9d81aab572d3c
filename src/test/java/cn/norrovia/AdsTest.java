/*
 * Drives the ad commands through the game-facing command channel and checks the replies, reports
 * and timeout tasks. start() collects every payload posted on "eventULAccountTask" into reports
 * and then calls setVersion, which the tests call before opening an ad. open sends /c/openAdv with
 * tag "t" and userData "u1". task() finds the matching timeout task in TaskManager through the
 * request serial recorded in the ad log. results() filters the game replies down to
 * /c/openAdvResult data, and placeholderShown checks whether the on-screen placeholder with its
 * close text is showing.
 */
package cn.norrovia;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.adv.AdvLogRecorder;
import cn.norrovia.host.GameActivity;
import cn.norrovia.host.HostDriver;
import cn.norrovia.utils.timer.core.TaskManager;
import cn.norrovia.utils.timer.core.TimeoutCallback;
import cn.norrovia.utils.timer.task.ScheduledTask;
import cn.norrovia.utils.timer.task.TimeoutTask;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

import static org.junit.Assert.*;

public class AdsTest extends SdkTestBase {
    private final List<String> reports = new ArrayList<>();

    private void start() {
        EventBus.getInstance().addListener("eventULAccountTask", 1000, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                Object d = event.data;
                // Array payloads are flattened with Arrays.toString so the tests can search the
                // text of their elements with contains.
                reports.add(d instanceof Object[] ? Arrays.toString((Object[]) d) : String.valueOf(d));
            }
        });
        setVersion();
    }

    private void open(String advId) {
        send("/c/openAdv", "{\"advId\":\"" + advId + "\",\"tag\":\"t\",\"userData\":\"u1\"}");
    }

    /** The timeout task of the last /c/openAdv, found by its requestSerialNum in the ad records. */
    private static ScheduledTask task() {
        // Stays -1 when no /c/openAdv record exists, and the lookup then uses the key "-1".
        int serial = -1;
        for (JsonValue r : AdvLogRecorder.getInstance().getRecords()) {
            JsonObject log = r.asObject().get("log").asObject();
            // The loop overwrites serial on each match, so the last /c/openAdv logged wins.
            if ("/c/openAdv".equals(log.getString("cmd", ""))) {
                serial = log.get("data").asObject().get("sdkAdvData").asObject().getInt("requestSerialNum", -1);
            }
        }
        return TaskManager.getInstance().getTask(String.valueOf(serial));
    }

    private static List<JsonObject> results() {
        List<JsonObject> out = new ArrayList<>();
        for (String r : GameActivity.replies) {
            JsonObject json = JsonObject.readFrom(r);
            if ("/c/openAdvResult".equals(json.getString("cmd", ""))) {
                out.add(json.get("data").asObject());
            }
        }
        return out;
    }

    private static String last(String cmd, String key) {
        // toString gives the JSON text, and the quotes are stripped so strings and numbers compare
        // alike: the string "failed" becomes failed and the number 0 becomes 0.
        return reply(cmd).get(key).toString().replace("\"", "");
    }

    private boolean placeholderShown() {
        return HostDriver.texts(activity.getWindow().getDecorView()).contains("关闭广告");
    }

    @Test
    public void rewardedAdPlaysAndRewards() {
        start();
        open("reward_video");
        assertNotNull(task());
        // After 600 ms the ad has shown, which must also remove its timeout task.
        host.waitFor(600);
        assertNull(task());
        assertTrue(placeholderShown());
        host.waitFor(5000);
        assertTrue(host.click("关闭广告"));
        assertFalse(placeholderShown());
        List<JsonObject> results = results();
        // A rewarded ad yields three results in order: show, success, then close.
        assertEquals(3, results.size());
        assertEquals("show", results.get(0).getString("result", ""));
        assertEquals("close", results.get(2).getString("result", ""));
        JsonObject success = results.get(1);
        assertEquals("success", success.getString("result", ""));
        assertEquals("reward_video", success.getString("advId", ""));
        assertEquals("u1", success.getString("userData", ""));
        // The internal requestSerialNum must not be passed on to the game.
        assertNull(success.get("requestSerialNum"));
        assertTrue(reports.toString().contains("success"));
        assertTrue(reports.toString().contains("reward_video"));
    }

    @Test
    public void unknownAdFailsAndStateTellsWhatCanShow() {
        start();
        open("no_such_ad");
        // An unknown advId fails at once with code 0 and still echoes userData back.
        assertEquals("0", last("/c/openAdvResult", "code"));
        assertEquals("failed", last("/c/openAdvResult", "result"));
        assertEquals("u1", last("/c/openAdvResult", "userData"));
        send("/c/getAdvState", "{\"advId\":\"banner_ad\"}");
        assertEquals("true", last("/c/getAdvStateResult", "canShow"));
        send("/c/getAdvState", "{\"advId\":\"no_such_ad\"}");
        assertEquals("false", last("/c/getAdvStateResult", "canShow"));
    }

    @Test
    public void closeAndNativeCommandsReachThePlaceholder() {
        start();
        open("interstitial_ad");
        host.waitFor(600);
        // closeAdv on a showing interstitial answers code 1 and removes the placeholder.
        send("/c/closeAdv", "{\"advId\":\"interstitial_ad\"}");
        assertEquals("1", last("/c/closeAdvResult", "code"));
        assertFalse(placeholderShown());
        open("banner_ad");
        host.waitFor(600);
        send("/c/closeAllAdvByType", "{\"advType\":\"banner\"}");
        assertEquals("1", last("/c/closeAllAdvByTypeResult", "code"));
        assertFalse(placeholderShown());
        open("native_ad");
        host.waitFor(600);
        send("/c/clickNativeAdv", "{\"advId\":\"native_ad\"}");
        assertEquals("1", last("/c/clickNativeAdvResult", "code"));
        // A native click is also reported to the game as an openAdvResult "click".
        assertEquals("click", last("/c/openAdvResult", "result"));
        send("/c/closeNativeAdv", "{\"advId\":\"native_ad\"}");
        assertEquals("1", last("/c/closeNativeAdvResult", "code"));
        assertEquals("close", last("/c/openAdvResult", "result"));
        assertFalse(placeholderShown());
        send("/c/closeAdv", "{\"advId\":\"native_ad\"}");
        // Once the native ad is closed, a second closeAdv finds nothing and answers code 0.
        assertEquals("0", last("/c/closeAdvResult", "code"));
    }

    @Test
    public void unansweredAdTimesOutAfterThirtySeconds() {
        start();
        open("video_no_answer");
        assertNotNull(task());
        // 29 s and then 1.5 s more bracket the 30-second timeout: no timeout report before it, one
        // after it.
        host.waitFor(29000);
        assertFalse(reports.toString().contains("广告播放超时"));
        host.waitFor(1500);
        assertTrue(reports.toString().contains("广告播放超时"));
        assertTrue(reports.toString().contains("video_no_answer"));
        // The task removes itself after it fires, so it runs only once.
        assertNull(task());
    }

    @Test
    public void noTimeoutWhenCopClosesItOrForSplash() {
        start();
        // With the cop switch CLOSE_TIMEOUT_SYSTEM on, opening an ad schedules no timeout task.
        CopManager.getCopInfo().set(CopManager.CLOSE_TIMEOUT_SYSTEM, true);
        open("video_no_answer");
        assertNull(task());
        CopManager.getCopInfo().set(CopManager.CLOSE_TIMEOUT_SYSTEM, false);
        // With the switch off, sdk_splash still gets no task, while an ordinary ad gets one again.
        open("sdk_splash");
        assertNull(task());
        open("video_no_answer");
        assertNotNull(task());
    }

    @Test
    public void removedTaskNeverRunsAndOthersRunOnceAtTheirDate() {
        final List<String> ran = new ArrayList<>();
        TimeoutCallback callback = new TimeoutCallback() {
            @Override
            public void onTimeout(ScheduledTask task) {
                ran.add(task.getId());
            }
        };
        long at = System.currentTimeMillis() + 1000;
        TaskManager.getInstance().addTask(new TimeoutTask("a", new Date(at), callback));
        TaskManager.getInstance().addTask(new TimeoutTask("b", new Date(at), callback));
        // Removing "a" before its date means only "b" is due one second later.
        TaskManager.getInstance().removeTask("a");
        host.waitFor(800);
        assertTrue(ran.isEmpty());
        // 800 ms plus 3000 ms passes the due time well, and "b" runs exactly once and is then gone
        // from the manager.
        host.waitFor(3000);
        assertEquals(Arrays.asList("b"), ran);
        assertNull(TaskManager.getInstance().getTask("b"));
    }
}

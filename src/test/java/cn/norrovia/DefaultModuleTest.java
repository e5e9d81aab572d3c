/*
 * Drives the default module's check, mail, patch-result, forbidden-area and debug-overlay commands
 * through the test host, and checks the replies and screens they produce. Each command goes out
 * with send, and its answer is read back with reply. ask polls for that answer because the check
 * routes wait on StubServer in real time, while forbiddenShown polls for a dialog instead.
 * beforeStart takes the reported area from location, so a test that changes location calls
 * startSdk again for it to count.
 */
package cn.norrovia;

import android.app.Dialog;

import cn.norrovia.host.CheckRoutes;
import cn.norrovia.host.GameActivity;
import cn.norrovia.host.HostDriver;
import cn.norrovia.host.StubServer;
import cn.norrovia.utils.PrefsUtils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DefaultModuleTest extends SdkTestBase {
    /**
     * Passed to CheckRoutes.setArea as the area code; "0" is not in the forbidden list [310000,
     * 440100], so no dialog shows by default.
     */
    private String location = "0";

    @Override
    protected void beforeStart() {
        CheckRoutes.setArea("127.0.0.1", location);
        CheckRoutes.serverClockOffset = 0;
        config("a_sdk_common_forbidden_ip_area", JsonArray.readFrom("[310000, 440100]"));
    }

    /** Sends the command and waits (real time, for the stand-in server) for its result. */
    private JsonObject ask(String cmd, String data, String resultCmd) throws Exception {
        // Cleared first so that reply cannot return an answer left over from an earlier ask for
        // the same result command.
        GameActivity.replies.clear();
        send(cmd, data);
        // Up to 40 rounds of 100 ms, about 4 s in all; settle between the sleeps lets the host run
        // queued work so the answer can land. Returns null if none came.
        for (int i = 0; i < 40 && reply(resultCmd) == null; i++) {
            Thread.sleep(100);
            host.settle();
        }
        return reply(resultCmd);
    }

    /** Whether the forbidden area dialog shows (waiting a moment for the location). */
    private boolean forbiddenShown() throws Exception {
        // Up to 10 rounds of 50 ms, so false means the dialog did not show within about half a
        // second.
        for (int i = 0; i < 10; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs keeps dialogs that were later dismissed, so isShowing is checked
                // before the texts are read.
                if (dialog.isShowing() && HostDriver.texts(dialog.getWindow().getDecorView()).contains("您所在区域被限制进入游戏")) {
                    return true;
                }
            }
            Thread.sleep(50);
            host.settle();
        }
        return false;
    }

    private String screenTexts() {
        return HostDriver.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void checkNetwork() throws Exception {
        setVersion();
        assertEquals("{\"code\":1,\"msg\":\"网络已连接\"}", ask("/c/checkNetwork", "{}", "/c/checkNetworkResult").toString());
        StubServer.fail("/check/network", true);
        assertEquals("{\"code\":0,\"msg\":\"网络未连接\"}", ask("/c/checkNetwork", "{}", "/c/checkNetworkResult").toString());
        StubServer.fail("/check/network", false);
        StubServer.stall("/check/network", true);
        long start = System.currentTimeMillis();
        // With the route stalled, the 500 ms timeout given in the data must end the check with
        // code 0.
        assertEquals(0, ask("/c/checkNetwork", "{\"timeout\":500}", "/c/checkNetworkResult").get("code").asInt());
        // ask alone would give up after about 4 s, so the 3 s bound shows that the timeout in the
        // data ended the wait, not the polling limit.
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    @Test
    public void checkTimeChange() throws Exception {
        JsonObject result = ask("/c/checkTimeChange", "{}", "/c/checkTimeChangeResult");
        assertFalse(result.get("bChange").asBoolean());
        assertEquals(300000, result.get("timeDeferenceLimit").asLong());
        // serverTime comes back as a string of milliseconds; with offset 0 it must lie within 5 s
        // of local time.
        long serverTime = Long.parseLong(result.get("serverTime").asString());
        assertTrue(Math.abs(System.currentTimeMillis() - serverTime) < 5000);
        // An offset of 400000 ms is larger than the 300000 ms limit, so bChange must turn true.
        CheckRoutes.serverClockOffset = -400000;
        assertTrue(ask("/c/checkTimeChange", "{}", "/c/checkTimeChangeResult").get("bChange").asBoolean());
        // When the time route fails, the result reports no change with serverTime "0" instead of
        // leaving the command unanswered.
        StubServer.fail("/check/time", true);
        result = ask("/c/checkTimeChange", "{}", "/c/checkTimeChangeResult");
        assertFalse(result.get("bChange").asBoolean());
        assertEquals("0", result.get("serverTime").asString());
    }

    @Test
    public void sendEmail() throws Exception {
        setVersion();
        host.news();
        JsonObject result = ask("/c/sendEmail",
                "{\"address\":\"kefu@example.com\",\"title\":\"Hi\",\"content\":\"Body\",\"userData\":\"d\"}",
                "/c/sendEmailResult");
        assertEquals(1, result.get("code").asInt());
        assertEquals("d", result.get("userData").asString());
        List<String> news = host.news();
        // The last entry is read, so it is the mail intent started by this send.
        String intent = news.get(news.size() - 1);
        // toUri leaves out the action only when it is ACTION_VIEW
        assertTrue(intent, intent.startsWith("intent mailto:kefu@example.com#Intent;") && !intent.contains("action="));
        assertTrue(intent, intent.contains("S.android.intent.extra.SUBJECT=Hi;") && intent.contains("S.android.intent.extra.TEXT=Body;"));
        // An empty address is refused with code 0 and a toast, and no intent is started.
        assertEquals(0, ask("/c/sendEmail", "{\"address\":\"\"}", "/c/sendEmailResult").get("code").asInt());
        assertEquals("请输入邮件地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePatchInfoResult() throws Exception {
        send("/c/changePatchInfoResult", "{\"code\":1}");
        String texts = dialog();
        assertTrue(texts, texts.contains("补丁测试") && texts.contains("成功"));
        // Dismissed so that the next dialog() reads the failure dialog and not this one.
        host.topDialog().dismiss();
        send("/c/changePatchInfoResult", "{\"code\":2}");
        assertTrue(dialog().contains("失败"));
    }

    @Test
    public void forbiddenArea() throws Exception {
        assertFalse(forbiddenShown());
        // A location that is not a number shows no dialog; 440100 is in the forbidden list, so the
        // start after it does show one.
        location = "not a number";
        startSdk();
        assertFalse(forbiddenShown());
        location = "440100";
        startSdk();
        assertTrue(forbiddenShown());
        setVersion();
        // Confirming the dialog replies code 1 on the exit command and finishes the activity.
        host.click("确定");
        assertEquals(1, reply("/c/exitGame").get("code").asInt());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void debugOverlay() throws Exception {
        assertFalse(screenTexts().contains("模式中"));
        // The prefs written here are only picked up once startSdk runs below.
        String file = "ul_mc_config";
        PrefsUtils.getInstance().putBoolean(app, file, "isCopDebugOpen", true);
        PrefsUtils.getInstance().putInt(app, file, "copDebugCityId", 310000);
        PrefsUtils.getInstance().putInt(app, file, "copDebugProviderId", 3);
        PrefsUtils.getInstance().putString(app, file, "copDebugTemplateId", "T7");
        PrefsUtils.getInstance().putBoolean(app, file, "isTestCopOpen", true);
        startSdk();
        // City 310000 and provider 3 appear by name next to template T7, and isTestCopOpen adds
        // the second mode text.
        assertTrue(screenTexts(), screenTexts().contains(
                "正处于cop调试模式中... (调试运营商:电信;城市:上海;cop模板id:T7) 测试修改cop地址模式中..."));
        // None of the prefs set here turns on the statistics text, so it stays hidden.
        assertFalse(screenTexts().contains("测试统计"));
    }
}

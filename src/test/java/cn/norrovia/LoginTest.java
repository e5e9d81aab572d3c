/*
 * Tests TapTap login in ULTaptap. Each test sets what TapLoginHelper answers and which startup
 * code AntiAddictionUIKit gives, sends login commands, and checks the replies, dialogs and toasts.
 * It also checks the real-name statuses and login callbacks caught on the EventBus. beforeStart
 * clears ULTaptap's static login state and the anti-addiction session so that no test inherits an
 * earlier login, and it turns on auto login only for autoLoginAtStart.
 */
package cn.norrovia;

import android.app.Dialog;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.host.GameActivity;
import cn.norrovia.module.sdk.ULTaptap;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

import static org.junit.Assert.*;

public class LoginTest extends SdkTestBase {
    @Rule
    public TestName name = new TestName();
    private final List<String> realName = new ArrayList<>();
    private final List<JsonObject> callbacks = new ArrayList<>();

    @Override
    protected void beforeStart() throws Exception {
        setStatic(ULTaptap.class, "loggedIn", false);
        setStatic(ULTaptap.class, "userInfo", null);
        TapLoginHelper.setAnswer(TapLoginHelper.Answer.success);
        // 500 is the code under which login goes through and inGame turns true, as
        // antiAddictionCodes shows.
        AntiAddictionUIKit.setStartupCode(500);
        AntiAddictionUIKit.exit();
        config("i_sdk_common_auto_login", Json.value(name.getMethodName().equals("autoLoginAtStart") ? 1 : 0));
        // Priority 9999 runs these listeners before any with lower priority, and since they never
        // consume, later listeners still get the events.
        EventBus.getInstance().addListener("eventOnCheckRealNameResult", 9999, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                realName.add(((JsonObject) event.data).get("realNameStatus").asString());
            }
        });
        EventBus.getInstance().addListener("eventOnUserLoginCallback", 9999, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callbacks.add((JsonObject) event.data);
            }
        });
    }

    private JsonObject ask(String cmd, String data) {
        // Unlike a polling ask, this one reads the reply right after send, so null means no reply
        // had been sent by then.
        GameActivity.replies.clear();
        send(cmd, data);
        return reply(cmd + "Result");
    }

    private static boolean inGame() throws Exception {
        // Reads the private static flag by reflection.
        return (Boolean) getStatic(AntiAddictionUIKit.class, "inGame");
    }

    @Test
    public void userLoginRepliesAndLaterStartUsesCachedIds() throws Exception {
        setVersion();
        JsonObject r = ask("/c/userLogin", "{\"userData\":\"u1\"}");
        assertEquals(1, r.get("code").asInt());
        assertEquals("登录成功", r.get("msg").asString());
        assertEquals("u1", r.get("userData").asString());
        JsonObject data = r.get("loginData").asObject();
        assertEquals("10086", data.get("mgid").asString());
        assertEquals("taptap", data.get("channel").asString());
        String openId = TapLoginHelper.getCurrentProfile().getOpenid();
        assertEquals(openId, data.get("openId").asString());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ask("/c/userIsLogin", "{}").get("code").asInt());

        startSdk();
        // The second start gets an erroring login, yet it still replies code 1 with the first
        // openId and shows no dialog, so the cached ids are used.
        TapLoginHelper.setAnswer(TapLoginHelper.Answer.error);
        setVersion();
        r = ask("/c/userLogin", "{\"userData\":\"u2\"}");
        assertEquals(1, r.get("code").asInt());
        assertEquals(openId, r.get("loginData").asObject().get("openId").asString());
        assertEquals("", dialog());
    }

    @Test
    public void autoLoginAtStart() {
        // Auto login fires the callback once with code 1 but sends no userLoginResult to the game.
        assertEquals(1, callbacks.size());
        assertEquals(1, callbacks.get(0).get("code").asInt());
        setVersion();
        assertNull(reply("/c/userLoginResult"));
    }

    @Test
    public void loginCancelRetriesTheSameRequest() {
        setVersion();
        TapLoginHelper.setAnswer(TapLoginHelper.Answer.cancel);
        // Cancel gives no reply and a retry dialog; retrying replies with the first request's
        // userData, u3.
        assertNull(ask("/c/userLogin", "{\"userData\":\"u3\"}"));
        assertTrue(dialog(), dialog().contains("[退出]") && dialog().contains("[重新登录]"));
        TapLoginHelper.setAnswer(TapLoginHelper.Answer.success);
        host.click("重新登录");
        assertEquals(1, reply("/c/userLoginResult").get("code").asInt());
        assertEquals("u3", reply("/c/userLoginResult").get("userData").asString());
    }

    @Test
    public void loginErrorContinuesOrExits() {
        setVersion();
        TapLoginHelper.setAnswer(TapLoginHelper.Answer.error);
        send("/c/userLogin", "{}");
        assertTrue(dialog(), dialog().contains("登录失败") && dialog().contains("[继续]"));
        Dialog first = host.topDialog();
        host.click("继续");
        // Continue replaces the error dialog with a new one; exit then reports real-name status
        // fail and exits the game.
        assertNotSame(first, host.topDialog());
        host.click("退出");
        assertEquals("[fail]", realName.toString());
        assertEquals(1, reply("/c/exitGame").get("code").asInt());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void antiAddictionCodes() throws Exception {
        setVersion();
        AntiAddictionUIKit.setStartupCode(1001);
        // Code 1001 gives neither a reply nor a dialog.
        assertNull(ask("/c/userLogin", "{}"));
        assertEquals("", dialog());
        AntiAddictionUIKit.setStartupCode(9002);
        send("/c/userLogin", "{}");
        assertTrue(dialog().contains("实名认证后才能进入游戏"));
        // Set before the click: confirming the real-name dialog runs startup again with the next
        // code, which here brings the minor-player dialog.
        AntiAddictionUIKit.setStartupCode(1030);
        host.click("确定");
        assertTrue(dialog().contains("你为未成年玩家"));
        AntiAddictionUIKit.setStartupCode(500);
        host.click("确定");
        assertEquals(1, reply("/c/userLoginResult").get("code").asInt());
        assertTrue(inGame());
        AntiAddictionUIKit.setStartupCode(1050);
        send("/c/userLogin", "{}");
        assertTrue(dialog().contains("游戏时长已达上限"));
        AntiAddictionUIKit.setStartupCode(1000);
        send("/c/userLogin", "{}");
        // Code 1000 logs out with a toast and clears userId, and the time-limit dialog text is
        // still found.
        assertEquals("退出账号", ShadowToast.getTextOfLatestToast());
        assertNull(getStatic(AntiAddictionUIKit.class, "userId"));
        assertTrue(dialog().contains("游戏时长已达上限"));
        host.click("确定");
        assertEquals(1, reply("/c/exitGame").get("code").asInt());
    }

    @Test
    public void userInfoMsgBeforeAndAfterLogin() {
        setVersion();
        JsonObject r = ask("/c/getUserInfoMsg", "{\"userData\":\"q\"}");
        // Before login the reply has code 0 but still echoes userData.
        assertEquals(0, r.get("code").asInt());
        assertEquals("q", r.get("userData").asString());
        ask("/c/userLogin", "{}");
        JsonObject info = ask("/c/getUserInfoMsg", "{\"userData\":\"q\"}").get("userInfo").asObject();
        Profile p = TapLoginHelper.getCurrentProfile();
        assertEquals(p.getName(), info.get("nickName").asString());
        // Gender comes back as the string "0", not as a number.
        assertEquals("0", info.get("gender").asString());
        assertEquals(p.getAvatar(), info.get("avatarUrl").asString());
    }

    @Test
    public void realNameStatusesReachBaseModule() throws Exception {
        setVersion();
        send("/c/userLogin", "{}");
        AntiAddictionUIKit.setStartupCode(9002);
        send("/c/userLogin", "{}");
        Field unionId = ULTaptap.class.getDeclaredField("unionId");
        unionId.setAccessible(true);
        // unionId is nulled on the live module instance, after which confirming gives skip; before
        // that, the first login gave succ and code 9002 gave fail.
        unionId.set(NorroViaManager.moduleInstances.get("ULTaptap"), null);
        host.click("确定");
        assertEquals("[succ, fail, skip]", realName.toString());
    }

    @Test
    public void resumeAndStopEnterAndLeaveGame() throws Exception {
        setVersion();
        send("/c/userLogin", "{}");
        assertTrue(inGame());
        // Stopping the activity leaves the game, and restarting through to resume enters it again.
        host.controller.pause().stop();
        assertFalse(inGame());
        host.controller.restart().start().resume();
        assertTrue(inGame());
    }
}

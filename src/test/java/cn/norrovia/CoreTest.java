/*
 * Checks how the SDK core starts up, routes commands, handles the lifecycle and reacts when memory
 * or network is lost, using a Robolectric game activity. beforeStart adds the CoreProbe test
 * module to the configured module list and turns auto login off, so no login replies get mixed in.
 * The tests send commands with send, read the answers with reply and replyCmds, and check what
 * CoreProbe.calls recorded. Many tests need setVersion first, because replies to the game are held
 * until it is called.
 */
package cn.norrovia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.host.GameActivity;
import cn.norrovia.host.HostDriver;
import cn.norrovia.module.sdk.CoreProbe;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CoreTest extends SdkTestBase {

    @Override
    protected void beforeStart() {
        // The probe is appended to the existing list, so the configured modules still load along
        // with it.
        config("moduleList", Json.value(ULTool.getConfigString("moduleList", "") + ",CoreProbe"));
        config("i_sdk_common_auto_login", Json.value(0));
    }

    private static List<String> replyCmds() {
        List<String> cmds = new ArrayList<>();
        for (String r : GameActivity.replies) {
            // The cmd of each game reply, in the order they were sent, so the tests can compare
            // positions with indexOf.
            cmds.add(JsonObject.readFrom(r).get("cmd").asString());
        }
        return cmds;
    }

    private int code(String cmd) {
        // Reads the numeric code of the latest reply for cmd; it throws if no such reply exists.
        return reply(cmd).get("code").asInt();
    }

    @Test
    public void startBuildsModulesWindowAndChannelInfo() {
        assertTrue(NorroViaManager.moduleInstances.containsKey("ULDefaultModule"));
        assertTrue(NorroViaManager.moduleInstances.containsKey("CoreProbe"));
        // ULCdk is left out of the class registry in this setup.
        assertFalse(NorroViaManager.moduleClasses.containsKey("ULCdk"));
        assertSame(activity, NorroVia.getCurrentActivity());
        TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        assertTrue(theme.getBoolean(0, false));
        // A value of 1 is the platform's short-edges cutout mode, so the window draws into the
        // notch area.
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The channel info built at start carries the same uuid that ULUserId gives for the app.
        assertEquals(ULUserId.get(app), NorroViaManager.baseChannelInfo.get("uuid").asString());
    }

    @Test
    public void setVersionSendsChannelInfoAfterHeldReplies() {
        send("/c/userIsLogin", "{}");
        // A command answered before setVersion is held back rather than sent.
        assertTrue(GameActivity.replies.isEmpty());
        setVersion();
        List<String> cmds = replyCmds();
        int lifeCycle = cmds.indexOf("/c/lifeCycle");
        int login = cmds.indexOf("/c/userIsLoginResult");
        // setVersion sends lifeCycle first, then the held login reply, and only then
        // channelInfoResult.
        assertTrue(lifeCycle >= 0 && lifeCycle < login && login < cmds.indexOf("/c/channelInfoResult"));
        JsonObject info = reply("/c/channelInfoResult");
        for (String key : ("uuid,sdcardPath,packageVersion,copChannelId,cdkChannelId,norroviaVersion,isPayEnabled,"
                + "gameLanguage,customerServiceInfo,isMoreGame,isShowUrlAdIcon,isULMoreGame,copInfo").split(",")) {
            assertNotNull(key, info.get(key));
        }
        assertTrue(info.get("isThirdExit").asBoolean());
    }

    @Test
    public void baseChannelInfoAnswersBeforeSetVersion() {
        // getBaseChannelInfo is answered even before setVersion.
        send("/c/getBaseChannelInfo", "{}");
        JsonObject info = reply("/c/getBaseChannelInfoResult");
        assertEquals("NorroVia Demo", info.get("gameName").asString());
        assertEquals(ULTool.getConfigString("cop_game_id", "?"), info.get("gameId").asString());
        assertEquals(ULTool.getConfigString("channel_name", "?"), info.get("channelName").asString());
        assertEquals("zh-cn", info.get("gameLanguage").asString());
        assertTrue(info.get("isShowLicenceInfo").asBoolean());
        assertFalse(info.get("isShowAgeLevelInfo").asBoolean());
        assertTrue(info.get("isStartGameByTouch").asBoolean());
    }

    @Test
    public void userIsLoginOnlyAfterALoginInThisRun() {
        setVersion();
        // A channel user id stored in prefs from an earlier run does not count as logged in.
        PrefsUtils.getInstance().putString(app, "sdk_config", "channelUserId", "stored");
        send("/c/userIsLogin", "{}");
        assertEquals(0, code("/c/userIsLoginResult"));
        // Only an id set during this run turns the answer into code 1 and echoes that id back.
        NorroViaManager.setChannelUserId("tap-1");
        send("/c/userIsLogin", "{}");
        assertEquals(1, code("/c/userIsLoginResult"));
        assertEquals("tap-1", reply("/c/userIsLoginResult").get("channelUserId").asString());
    }

    @Test
    public void openUrlWithBrowser() {
        setVersion();
        host.news();
        send("/c/openUrlWithBrowser", "{\"url\":\"https://example.com/a\",\"userData\":\"d\"}");
        assertEquals(1, code("/c/openUrlWithBrowserResult"));
        assertEquals("d", reply("/c/openUrlWithBrowserResult").get("userData").asString());
        String news = host.news().toString();
        // The browser intent for the url is expected among the host events read after the command.
        assertTrue(news, news.contains("intent https://example.com/a]"));

        send("/c/openUrlWithBrowser", "{\"url\":\"\",\"userData\":\"e\"}");
        // An empty url is refused with code 0 and an error msg, and no intent is fired.
        assertEquals(0, code("/c/openUrlWithBrowserResult"));
        assertEquals("url为空", reply("/c/openUrlWithBrowserResult").get("msg").asString());
        assertFalse(host.news().toString().contains("intent "));
    }

    @Test
    public void exitGameBeforeSetVersionGoesToTheModulesExitListeners() {
        send("/c/exitGame", "{}");
        // ULTaptap, at the channel's exit priority, comes before ULStubPay (which would exit at once)
        assertEquals("是否退出游戏? [取消] [退出]", dialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitGameAfterSetVersionAsksTheSdkConfirm() {
        setVersion();
        GameActivity.replies.clear();
        send("/c/exitGame", "{}");
        assertEquals("是否退出游戏? [取消] [退出]", dialog());
        assertTrue(host.click("取消"));
        // Cancelling closes the dialog and sends no /c/exitGame reply, so the game keeps running.
        assertNull(host.topDialog());
        assertNull(reply("/c/exitGame"));
        assertFalse(activity.isFinishing());

        send("/c/exitGame", "{}");
        assertTrue(host.click("退出"));
        // Confirming answers code 1, disposes the modules and finishes the activity.
        assertEquals(1, code("/c/exitGame"));
        assertTrue(CoreProbe.calls.contains("dispose"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesGameAndModules() {
        setVersion();
        GameActivity.replies.clear();
        CoreProbe.calls.clear();
        View decor = activity.getWindow().getDecorView();
        // The immersive flags are cleared first so the test can see that pause and resume set them
        // again.
        decor.setSystemUiVisibility(0);
        host.controller.pause().resume();
        host.settle();
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decor.setSystemUiVisibility(0);
        // Regaining focus must also restore the immersive flags.
        activity.onWindowFocusChanged(true);
        host.settle();
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        List<String> lifeCycles = new ArrayList<>();
        for (String r : GameActivity.replies) {
            lifeCycles.add(JsonObject.readFrom(r).get("data").toString());
        }
        // The game receives every lifecycle event as a /c/lifeCycle data object, and focus changes
        // include hasFocus.
        assertTrue(lifeCycles.toString(), lifeCycles.containsAll(java.util.Arrays.asList("{\"lifeCycle\":\"onPause\"}",
                "{\"lifeCycle\":\"onResume\"}", "{\"lifeCycle\":\"onWindowFocusChanged\",\"hasFocus\":true}")));
        assertTrue(CoreProbe.calls.toString(), CoreProbe.calls.containsAll(java.util.Arrays.asList("onPause", "onResume", "focus:true")));
    }

    @Test
    public void initViewSetsNotchMarginsWhenSwitchedOn() throws Exception {
        View view = activity.gameView;
        // Reflection puts a cutout into the view root's last insets, so initView reads it as the
        // current display cutout.
        java.lang.reflect.Field last = view.getViewRootImpl().getClass().getDeclaredField("mLastWindowInsets");
        last.setAccessible(true);
        last.set(view.getViewRootImpl(), new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(10, 80, 20, 30), null, null, null, null)).build());
        NorroViaManager.initView(view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Insets of left 10, top 80, right 20 and bottom 30 become margins of top 80, left 10,
        // bottom 30 and right 20.
        assertEquals("80 10 30 20", params.topMargin + " " + params.leftMargin + " " + params.bottomMargin + " " + params.rightMargin);

        // With the notch switch set to "0", initView leaves the new view without layout params.
        config("s_sdk_common_adapt_notch_switch", Json.value("0"));
        View other = new View(activity);
        NorroViaManager.initView(other);
        assertNull(other.getLayoutParams());
    }

    @Test
    public void unhandledCommandReachesModules() {
        send("/c/coreProbe", "{\"x\":1}");
        // A command the core does not handle reaches the modules with its full {cmd,data} JSON.
        assertTrue(CoreProbe.calls.contains("command:{\"cmd\":\"/c/coreProbe\",\"data\":{\"x\":1}}"));
    }

    @Test
    public void communicationLogKeptAndEmptiedInPlaceOnLowMemory() throws Exception {
        setVersion();
        send("/c/userIsLogin", "{}");
        JsonArray log = NorroViaManager.getCommunications();
        List<String> logged = new ArrayList<>();
        for (JsonValue entry : log) {
            // Every log entry carries a time next to the logged command.
            assertNotNull(entry.asObject().get("time"));
            logged.add(entry.asObject().get("log").asObject().get("cmd").asString());
        }
        assertTrue(logged.containsAll(java.util.Arrays.asList("/c/userIsLogin", "/c/userIsLoginResult")));

        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        // Only 99 of 1000 bytes are available, and the manager's timer task is then run directly
        // rather than waiting for the timer.
        low.totalMem = 1000;
        low.availMem = 99;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        ((TimerTask) getStatic(NorroViaManager.class, "timerTask")).run();
        host.settle();
        // The low-memory check empties the same JsonArray in place, so the reference the test
        // already holds shows size 0.
        assertSame(log, NorroViaManager.getCommunications());
        assertEquals(0, log.size());
    }

    @Test
    public void lostNetworkShowsReconnectDialogUntilOnline() {
        setVersion();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadow.setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            // Only the SDK's own network callback is told that the network was lost.
            if (callback.getClass().getName().startsWith("cn.norrovia.base.ActivityWatcher")) {
                callback.onLost(null);
            }
        }
        host.settle();
        android.app.Dialog first = host.topDialog();
        assertEquals("网络连接不可用，请检查网络设置后重新连接 [重新连接]", HostDriver.texts(first.getWindow().getDecorView()));
        assertTrue(host.click("重新连接"));
        // Reconnecting while still offline swaps in a new dialog instead of closing it.
        assertNotSame(first, host.topDialog());
        assertNotNull(host.topDialog());
        shadow.setActiveNetworkInfo(online);
        assertTrue(host.click("重新连接"));
        // Once the network is back, reconnecting closes the dialog.
        assertNull(host.topDialog());
    }
}

/*
 * Checks the hidden debug panel, which a quick sequence of volume keys opens, and the tools it
 * offers. beforeStart resets the static state the panel reads (the whitelist flag, the account
 * task's switch and statistics, the v7 reports, the ad records) and turns auto login off, so no
 * counts exist before the panel opens. The helpers find panel rows by their label text: row
 * returns the label's parent, where child 1 is an input and child 2 a spinner, and top reads the
 * texts of the most recently added panel.
 */
package cn.norrovia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norrovia.base.BaseModule;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.adv.AdvLogRecorder;
import cn.norrovia.host.HostDriver;
import cn.norrovia.host.WhiteListRoutes;
import cn.norrovia.module.modulecheck.MCULDefaultLayout;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.module.modulecheck.panel.V7LogPanel;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.module.sdk.ULStubPay;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.Json;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import static android.view.KeyEvent.KEYCODE_VOLUME_DOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;
import static org.junit.Assert.*;

public class DebugPanelTest extends SdkTestBase {

    @Override
    protected void beforeStart() throws Exception {
        setStatic(MCULDefaultLayout.class, "isWhiteListUser", false);
        setStatic(ULAccountTask.class, "enabled", false);
        ((Map<?, ?>) getStatic(ULAccountTask.class, "statistics")).clear();
        ((Collection<?>) getStatic(V7LogPanel.class, "reports")).clear();
        AdvLogRecorder.getInstance().clear();
        MCULManager.extendEnabled = true;
        // no login, so nothing is counted before the panel opens
        config("i_sdk_common_auto_login", Json.value(0));
    }

    private void keys(int... codes) {
        for (int code : codes) {
            host.key(code);
        }
    }

    private void open() {
        // The opening sequence is up, up, down, down, up.
        keys(KEYCODE_VOLUME_UP, KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_VOLUME_DOWN, KEYCODE_VOLUME_UP);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // A depth-first search that returns the first TextView whose text equals the given text,
        // or null when none does.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the panel that shows label. */
    private static ViewGroup row(String label) {
        return (ViewGroup) find(MCULManager.getContainer(), label).getParent();
    }

    private void clickIn(String label, String button) {
        find(row(label), button).performClick();
        host.settle();
    }

    private void type(String label, String text) {
        ((EditText) row(label).getChildAt(1)).setText(text);
    }

    /** The texts of the panel on top. */
    private static String top() {
        ViewGroup container = MCULManager.getContainer();
        // Panels are stacked as children of the container, so the last child is the one on top.
        return HostDriver.texts(container.getChildAt(container.getChildCount() - 1));
    }

    @Test
    public void keySequenceOpensPanelWithIds() {
        NorroViaManager.setChannelUserId("tap-1");
        // A different five-key order leaves the panel closed.
        keys(KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_VOLUME_UP);
        assertNull(MCULManager.getContainer());
        keys(KEYCODE_VOLUME_UP, KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_VOLUME_DOWN);
        // The right keys with a 3.5 s pause before the last one do not open the panel either, so
        // the sequence has to be typed quickly.
        host.waitFor(3500);
        host.key(KEYCODE_VOLUME_UP);
        assertNull(MCULManager.getContainer());
        open();
        assertEquals(View.VISIBLE, MCULManager.getContainer().getVisibility());
        assertEquals(ULUserId.get(activity), ((EditText) row("SDK UID:").getChildAt(1)).getText().toString());
        assertEquals("tap-1", ((EditText) row("CHANNEL UID:").getChildAt(1)).getText().toString());
        // The record spinner shows "无" while nothing has been counted.
        assertEquals("无", ((Spinner) row("打点统计记录").getChildAt(2)).getSelectedItem());
        assertTrue(host.click("退出测试"));
        assertEquals(View.GONE, MCULManager.getContainer().getVisibility());
    }

    @Test
    public void logSwitchesKeptInPrefs() throws Exception {
        open();
        host.click("日志打印开关");
        // Each switch updates the live state and stores its value in ul_mc_config, and a second
        // click turns it off again.
        assertTrue(SdkLogger.isEnabled());
        assertTrue(PrefsUtils.getInstance().getBoolean(app, "ul_mc_config", "isLogcatOpen", false));
        host.click("日志打印开关");
        assertFalse(SdkLogger.isEnabled());
        assertFalse(PrefsUtils.getInstance().getBoolean(app, "ul_mc_config", "isLogcatOpen", true));
        host.click("统计日志开关");
        assertEquals(true, getStatic(ULAccountTask.class, "logcatOpen"));
        assertTrue(PrefsUtils.getInstance().getBoolean(app, "ul_mc_config", "isAccountLogcatOpen", false));
    }

    @Test
    public void recordPanelsOpenWithTheirRecords() {
        BaseModule.enableAccountTask();
        PrefsUtils.getInstance().putString(app, "ul_mc_config", "copDebugTemplateId", "T7");
        setVersion();
        send("/c/openAdv", "{\"advId\":\"no_such_ad\",\"userData\":\"u1\"}");
        open();
        Spinner counts = (Spinner) row("打点统计记录").getChildAt(2);
        String items = "";
        for (int i = 0; i < counts.getCount(); i++) {
            items += counts.getItemAtPosition(i) + ",";
        }
        // The failed openAdv must be counted, and the spinner lists the entry "3-failed:1".
        assertTrue(items, items.contains("3-failed:1,"));
        send("/c/openUrlWithBrowser", "{\"url\":\"http://127.0.0.1:18760/files/page.html\"}");
        host.click("通讯记录");
        assertTrue(top().contains("/c/openUrlWithBrowser"));
        send("/c/getAdvState", "{\"advId\":\"banner_ad\"}");
        // The communication record panel refreshes while open and shows commands sent after it
        // opened.
        assertTrue(top().contains("/c/getAdvStateResult"));
        host.click("广告记录");
        send("/c/openAdv", "{\"advId\":\"other_ad\"}");
        // The ad record panel likewise adds ads opened after it was shown.
        assertTrue(top().contains("no_such_ad") && top().contains("other_ad"));
        host.click("返回");
        host.click("测试统计");
        // The first event id held in the account task statistics must appear in the
        // test-statistics panel.
        String eventId = ULAccountTask.getStatistics().keySet().iterator().next();
        assertTrue(top().contains("事件id:" + eventId));
        host.click("v7打点记录");
        assertTrue(top().contains("eventULAccountTask") && top().contains("other_ad"));
        host.click("应用信息");
        assertTrue(top().contains("包名: " + activity.getPackageName()) && top().contains(ULUserId.get(activity)));
        host.click("链接加载记录");
        assertTrue(top().contains("http://127.0.0.1:18760/files/page.html"));
        host.click("本地参数配置");
        assertTrue(top().contains("T7"));
        host.click("cop调试模式开关");
        host.click("保存");
        assertTrue(PrefsUtils.getInstance().getBoolean(app, "ul_mc_config", "isCopDebugOpen", false));
        // Saving with the cop debug switch on stores the switch and the city id 110000 in
        // ul_mc_config.
        assertEquals(110000, PrefsUtils.getInstance().getInt(app, "ul_mc_config", "copDebugCityId", 0));
    }

    @Test
    public void fiveQuickClicksOpenExtendPanel() {
        open();
        // Four clicks are not enough to open the extend panel; five quick clicks are.
        for (int i = 0; i < 4; i++) {
            host.click("待扩展");
        }
        host.waitFor(2000);
        assertFalse(top().contains("暂无扩展功能"));
        for (int i = 0; i < 5; i++) {
            host.click("待扩展");
        }
        host.waitFor(2000);
        assertTrue(top().contains("暂无扩展功能"));
        host.click("返回");
        // With extendEnabled off, five clicks leave the panel closed.
        MCULManager.extendEnabled = false;
        for (int i = 0; i < 5; i++) {
            host.click("待扩展");
        }
        host.waitFor(2000);
        assertFalse(top().contains("暂无扩展功能"));
    }

    @Test
    public void gameToolsReachTheGame() {
        // setVersion carries the patch fields, which the game-version dialog then shows.
        send("/c/setVersion", "{\"patchChannel\":\"c1\",\"patchPid\":\"p1\",\"patchHash\":\"h1\"}");
        open();
        host.click("跳过新手引导");
        assertNotNull(reply("/c/jumpNewGuide"));
        host.click("清除游戏存档");
        assertNotNull(reply("/c/cleanUpGameArchive"));
        host.click("游戏版本号");
        assertTrue(dialog().contains("patchPid:p1") && dialog().contains("patchHash:h1"));
        host.click("游戏内容版本号");
        assertTrue(dialog().contains("copVersion:1.0.0"));
        clickIn("补丁测试", "开启");
        // The patch test on and off buttons send /c/changePatchInfo with bTest set to true or
        // false.
        assertTrue(reply("/c/changePatchInfo").get("bTest").asBoolean());
        clickIn("补丁测试", "关闭");
        assertFalse(reply("/c/changePatchInfo").get("bTest").asBoolean());
        clickIn("客户端打点信息界面", "开启");
        // The point-info buttons send /c/showPointDebugInfo with state 1 or 0.
        assertEquals(1, reply("/c/showPointDebugInfo").get("state").asInt());
        clickIn("客户端打点信息界面", "关闭");
        assertEquals(0, reply("/c/showPointDebugInfo").get("state").asInt());
    }

    @Test
    public void whiteListTriesEachId() {
        setVersion();
        open();
        MCULDefaultLayout.checkWhiteList(activity, new HashMap<String, String>());
        // With an empty id map, the check has no user id to try and only shows a toast.
        assertEquals("没有可用userId", ShadowToast.getTextOfLatestToast());
        NorroViaManager.setChannelUserId("tap-1");
        // Only the SDK uid is whitelisted, so the channel id fails first and, after confirming,
        // the SDK id passes.
        WhiteListRoutes.setWhiteUsers(ULUserId.get(activity));
        host.click("检查白名单");
        assertTrue(dialog().contains("tap-1(channel)不是白名单用户"));
        host.click("确定");
        assertTrue(dialog().contains("(sdk)是白名单用户"));
        assertEquals(1, reply("/c/checkDebugWhiteUserResult").get("code").asInt());
    }

    @Test
    public void simulatePayAndAd() {
        setVersion();
        open();
        host.click("点击支付");
        assertTrue(dialog().contains("请先输入计费点id"));
        type("模拟支付流程:", "404");
        host.click("点击支付");
        assertTrue(dialog().contains("该计费点不存在"));
        // The stub pay is set to paid only around the click for pay id 1 and reset right after, so
        // the flag does not carry into other code.
        ULStubPay.setPaid(true);
        type("模拟支付流程:", "1");
        host.click("点击支付");
        ULStubPay.setPaid(false);
        assertEquals("1", reply("/c/payResult").get("payId").asString());
        host.click("点击展示");
        assertTrue(dialog().contains("请先输入广告位"));
        type("模拟广告流程:", "sdk_splash");
        host.click("点击展示");
        // The panel refuses splash ads, while reward_video runs through to an openAdvResult.
        assertTrue(dialog().contains("测试界面暂未开通开屏调试功能"));
        type("模拟广告流程:", "reward_video");
        host.click("点击展示");
        host.waitFor(1000);
        assertEquals("reward_video", reply("/c/openAdvResult").get("advId").asString());
    }
}

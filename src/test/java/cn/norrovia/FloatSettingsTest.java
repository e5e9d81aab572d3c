/*
 * Covers the floating button and its menu, the advanced settings screen, and the account and
 * permission commands. The tests drive the game activity through the host and read back screen
 * texts, dialogs, started intents and replies. beforeStart picks config by the running test's name
 * through the TestName rule. That way the button can be turned off, and the hidden-channel list
 * set, for just the test that needs it, while every test gets the same three-entry agreement list.
 */
package cn.norrovia;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULAdvancedSettingActivity;
import cn.norrovia.base.ULConfig;
import cn.norrovia.host.HostDriver;
import cn.norrovia.utils.CityResUtils;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatSettingsTest extends SdkTestBase {
    @Rule
    public TestName name = new TestName();

    @Override
    protected void beforeStart() {
        // The string must match the method name exactly; a renamed test silently loses this
        // config.
        if (name.getMethodName().equals("noFloatButtonUnlessConfigured")) {
            config("i_sdk_common_show_float_menu", Json.value(0));
        }
        if (name.getMethodName().equals("screenHidesSystemButtonsForListedChannel")) {
            config("a_sdk_common_hide_system_function_cop_channel_ids", new JsonArray().add("9").add("2001"));
        }
        // The middle entry has no url, and the settings screen lists only the two agreements that
        // have one.
        config("a_sdk_agreement_list", JsonArray.readFrom("[{\"name\":\"用户协议\",\"url\":\"http://127.0.0.1:18760/files/user_agreement.html\"},"
                + "{\"name\":\"无链接\"},{\"name\":\"隐私政策\",\"url\":\"http://127.0.0.1:18760/files/privacy_policy.html\"}]"));
    }

    private View floatButton() {
        // Looked up by resource name; it returns null whenever the button is not in the window,
        // for example while the menu is open.
        return activity.findViewById(CityResUtils.getViewId(activity, "ul_float_view"));
    }

    private String gameTexts() {
        return HostDriver.texts(activity.getWindow().getDecorView());
    }

    private void openMenu() {
        floatButton().performClick();
        host.settle();
    }

    private void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the coordinates
        // matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatButtonShowsSizedAndDrags() {
        View button = floatButton();
        assertTrue(button.isShown());
        int shorter = Math.min(ULTool.getScreenWidth(activity), ULTool.getScreenHeight(activity));
        // The width is a quarter of the shorter screen side, for example 270 on a 1080 by 1920
        // screen.
        assertEquals(shorter / 4, button.getLayoutParams().width);
        float x = button.getX();
        float y = button.getY();
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        // The move is 60 right and 80 down from the down point, so the button must end up 60 and
        // 80 further along.
        touch(button, MotionEvent.ACTION_MOVE, 65, 85);
        touch(button, MotionEvent.ACTION_UP, 65, 85);
        host.settle();
        assertEquals(x + 60, button.getX(), 0.5);
        assertEquals(y + 80, button.getY(), 0.5);
        // a drag is no click
        assertFalse(gameTexts().contains("设置"));
    }

    @Test
    public void noFloatButtonUnlessConfigured() {
        assertNull(floatButton());
    }

    @Test
    public void clickOpensMenuAndCloseBringsButtonBack() {
        openMenu();
        assertTrue(gameTexts().contains("设置"));
        assertTrue(gameTexts().contains("关闭"));
        // The button is taken away while the menu shows and comes back when it closes.
        assertNull(floatButton());
        assertTrue(host.click("关闭"));
        assertFalse(gameTexts().contains("设置"));
        assertTrue(floatButton().isShown());
        openMenu();
        assertTrue(gameTexts().contains("设置"));
    }

    @Test
    public void settingItemOpensSettingsScreen() {
        setVersion();
        openMenu();
        assertTrue(host.click("设置"));
        assertTrue(host.top() instanceof ULAdvancedSettingActivity);
        assertEquals(1, reply("/c/openAdvancedSettingResult").get("code").asInt());
    }

    @Test
    public void moreGameAndContactItemsFollowConfig() {
        final int[] jumps = {0};
        // A priority 0 listener that does not consume, so it only counts the jumps the menu item
        // sends.
        EventBus.getInstance().addListener("eventJumpLeisureSubject", 0, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                jumps[0]++;
            }
        });
        openMenu();
        assertTrue(gameTexts().contains("更多游戏"));
        assertTrue(gameTexts().contains("联系客服"));
        assertTrue(host.click("更多游戏"));
        assertEquals(1, jumps[0]);
        host.click("关闭");
        // config is read again each time the menu opens
        ULConfig.getConfig().set("i_sdk_common_float_menu_show_more_game", 0);
        ULConfig.getConfig().set("i_sdk_common_float_menu_show_kefu", 0);
        openMenu();
        assertTrue(gameTexts().contains("设置"));
        assertFalse(gameTexts().contains("更多游戏"));
        assertFalse(gameTexts().contains("联系客服"));
    }

    @Test
    public void buttonPausesWithGameAndComesBackOnResume() {
        host.controller.pause();
        host.settle();
        // Pausing the activity hides the button, and resuming shows it again.
        assertFalse(floatButton().isShown());
        host.controller.resume();
        host.settle();
        assertTrue(floatButton().isShown());
    }

    @Test
    public void openAdvancedSettingShowsScreen() {
        NorroViaManager.setChannelUserId("u42");
        send("/c/openAdvancedSetting", "{}");
        Activity screen = host.top();
        String texts = HostDriver.texts(screen.getWindow().getDecorView());
        // The exact order of the buttons, with the UID taken from the channel user id set above.
        assertEquals("[退出设置] [用户协议] [隐私政策] [权限管理] [注销账号] UID:u42", texts);
        // the last agreement opens with its own url
        assertTrue(host.click("隐私政策"));
        WebView page = find(host.topDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1:18760/files/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        host.topDialog().dismiss();
        assertTrue(host.click("权限管理"));
        // The permission item starts the app details settings intent.
        assertTrue(host.news().toString().contains("android.settings.APPLICATION_DETAILS_SETTINGS"));
        screen.findViewById(CityResUtils.getViewId(screen, "ul_advanced_setting_btn_quit")).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenHidesSystemButtonsForListedChannel() {
        EventBus.getInstance().addListener("eventJudgeIdentityCheckInit", 0, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                // The test consumes this event and then expects the real-name entry on the screen.
                event.consume();
            }
        });
        // With an empty channel user id, the UID line falls back to ULUserId.get.
        NorroViaManager.setChannelUserId("");
        send("/c/openAdvancedSetting", "{}");
        String texts = HostDriver.texts(host.top().getWindow().getDecorView());
        assertTrue(texts, texts.contains("[实名信息]"));
        // The channel ids set in beforeStart hide the permission and wipe buttons.
        assertFalse(texts.contains("权限管理"));
        assertFalse(texts.contains("注销账号"));
        assertTrue(texts.endsWith("UID:" + ULUserId.get(activity)));
    }

    @Test
    public void wipeAccountAsksThenWipes() {
        setVersion();
        NorroViaManager.setChannelUserId("u42");
        PrefsUtils.getInstance().putString(activity, "ULTaptap", "unionId", "union-1");
        send("/c/wipeAccount", "{}");
        // Cancelling sends no result and keeps the user id.
        assertTrue(host.click("取消"));
        assertNull(reply("/c/wipeAccountResult"));
        assertEquals("u42", NorroViaManager.getChannelUserId());

        send("/c/openAdvancedSetting", "{}");
        assertTrue(host.click("注销账号"));
        // Confirming from the settings screen replies code 1, clears the channel user id and
        // empties the ULTaptap prefs file written above.
        assertTrue(host.click("确定"));
        assertEquals(1, reply("/c/wipeAccountResult").get("code").asInt());
        assertEquals("", NorroViaManager.getChannelUserId());
        assertTrue(activity.getSharedPreferences("ULTaptap", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void openPermissionSettingStartsAppSettings() {
        setVersion();
        send("/c/openPermissionSetting", "{}");
        String news = host.news().toString();
        assertTrue(news, news.contains("action=android.settings.APPLICATION_DETAILS_SETTINGS")
                && news.contains("package:" + activity.getPackageName()));
        assertEquals(1, reply("/c/openPermissionSettingResult").get("code").asInt());
    }
}

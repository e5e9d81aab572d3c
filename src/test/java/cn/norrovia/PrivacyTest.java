/*
 * Covers four things: the privacy dialog, agreement and web pages opened inside dialogs, the
 * more-game page, and the cop answer that CopManager keeps. Tests work the UI through the host by
 * clicking buttons by their text, and read results from the replies the game sends back. pageUrl
 * finds the WebView in the top dialog and asks Robolectric which URL it loaded last. beforeStart
 * picks per-test starting state from the running method's name, which the TestName rule supplies,
 * so renaming one of those tests changes its setup.
 */
package cn.norrovia;

import android.webkit.WebView;

import cn.norrovia.base.CopManager;
import cn.norrovia.host.HostDriver;
import cn.norrovia.host.StubServer;
import cn.norrovia.utils.PrefsUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivacyTest extends SdkTestBase {
    /**
     * Base address of the files the local test server hands out; the expected page URLs are built
     * from it.
     */
    private static final String FILES = "http://127.0.0.1:18760/files/";
    /**
     * Supplies beforeStart with the name of the test method about to run.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    protected void beforeStart() throws Exception {
        // CopManager statics outlive a test, so they are cleared before each start; otherwise
        // copInitCalled could still be true from an earlier test.
        setStatic(CopManager.class, "copInitCalled", false);
        setStatic(CopManager.class, "copInfo", new JsonObject());
        // The base class marks privacy as accepted before this hook runs; these tests undo that so
        // the dialog appears when the game starts.
        if (name.getMethodName().startsWith("firstStart")) {
            PrefsUtils.getInstance().putBoolean(app, "ul_privacy", "privacyAccepted", false);
        }
        // Seeds a saved cop answer with timeout 1234 and makes the server's /cop route fail, so
        // the start can only use the saved value.
        if (name.getMethodName().equals("copFailureKeepsLastGoodAnswer")) {
            PrefsUtils.getInstance().putString(app, "ul_cop", "copInfo", "{\"adv_request_timeout\":1234}");
            StubServer.fail("/cop", true);
        }
    }

    private JsonObject copInfo() {
        setVersion();
        // The copInfo field of the channel info reply is itself a JSON string, so it is parsed a
        // second time.
        return JsonObject.readFrom(reply("/c/channelInfoResult").get("copInfo").asString());
    }

    /** The url shown by the web view on the top dialog, or null. */
    private String pageUrl() {
        // With no dialog, find receives null. null is neither an instance of WebView nor a
        // ViewGroup, so the result and the returned URL are null.
        WebView web = find(host.topDialog() == null ? null : host.topDialog().getWindow().getDecorView(), WebView.class);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void firstStartAcceptFetchesCopAndLaterStartAsksNoMore() throws Exception {
        assertTrue(dialog().contains("[同意]"));
        assertTrue(host.click("同意"));
        assertNull(host.topDialog());
        assertEquals(30000, copInfo().get(CopManager.ADV_REQUEST_TIMEOUT).asInt());
        assertEquals(30000, CopManager.getCopInt(CopManager.ADV_REQUEST_TIMEOUT, 0));

        // A second start reads the stored acceptance and shows no dialog.
        new HostDriver().start();
        assertNull(host.topDialog());
    }

    @Test
    public void firstStartRejectFetchesNoCop() {
        assertTrue(host.click("拒绝"));
        assertNull(host.topDialog());
        // Rejecting never calls the cop init, so the copInfo reported to the game is empty.
        assertFalse(CopManager.copInitCalled);
        assertTrue(copInfo().isEmpty());
    }

    @Test
    public void showPrivacyAnswersChoiceAndOpensAgreements() {
        setVersion();
        send("/c/showPrivacy", "{\"userData\":\"p1\"}");
        assertTrue(host.click("隐私政策"));
        // The policy link opens its page in its own dialog, which is closed before the choice is
        // made.
        assertEquals(FILES + "privacy_policy.html", pageUrl());
        assertTrue(host.click("关闭"));
        assertTrue(host.click("拒绝"));
        JsonObject result = reply("/c/showPrivacyResult");
        assertEquals(0, result.get("code").asInt());
        assertEquals("p1", result.get("userData").asString());
        // Rejecting answers code 0 and stores the refusal. It is read with default true so that a
        // missing key would fail the test.
        assertFalse(PrefsUtils.getInstance().getBoolean(app, "ul_privacy", "privacyAccepted", true));

        send("/c/showPrivacy", "{\"userData\":\"p2\"}");
        assertTrue(host.click("同意"));
        assertEquals(1, reply("/c/showPrivacyResult").get("code").asInt());
        assertEquals("p2", reply("/c/showPrivacyResult").get("userData").asString());
        assertTrue(PrefsUtils.getInstance().getBoolean(app, "ul_privacy", "privacyAccepted", false));
    }

    @Test
    public void webViewShowsUrlOrFails() {
        setVersion();
        send("/c/ulWebView", "{\"url\":\"" + FILES + "moregame.html\",\"userData\":\"w1\"}");
        assertEquals(FILES + "moregame.html", pageUrl());
        assertEquals(1, reply("/c/ulWebViewResult").get("code").asInt());
        assertEquals("w1", reply("/c/ulWebViewResult").get("userData").asString());
        assertTrue(host.click("关闭"));
        assertNull(host.topDialog());

        // Without a url no dialog opens, and the reply carries code 0 with the caller's userData.
        send("/c/ulWebView", "{\"userData\":\"w2\"}");
        assertNull(host.topDialog());
        assertEquals(0, reply("/c/ulWebViewResult").get("code").asInt());
        assertEquals("w2", reply("/c/ulWebViewResult").get("userData").asString());
    }

    @Test
    public void moreGameAddsChannelName() {
        setVersion();
        send("/c/openUlMoreGame", "{\"userData\":\"m1\"}");
        assertEquals(FILES + "moregame.html?channelName=taptap", pageUrl());
        assertEquals(1, reply("/c/openULMoreGameResult").get("code").asInt());
        assertEquals("m1", reply("/c/openULMoreGameResult").get("userData").asString());
        host.click("关闭");

        // When the configured URL already has a query, channelName is joined with & instead of ?.
        config("s_sdk_adv_ul_more_game_url", JsonValue.valueOf(FILES + "moregame.html?from=sdk"));
        send("/c/openUlMoreGame", "{}");
        assertEquals(FILES + "moregame.html?from=sdk&channelName=taptap", pageUrl());
        host.click("关闭");
    }

    @Test
    public void copFailureKeepsLastGoodAnswer() {
        assertTrue(CopManager.copInitCalled);
        assertEquals(1234, copInfo().get(CopManager.ADV_REQUEST_TIMEOUT).asInt());

        StubServer.fail("/cop", false);
        // A fetch for channel 9999 leaves the kept value at 1234. Channel 2001 yields 30000, which
        // is also written to the saved copInfo.
        config("cop_channel_id", JsonValue.valueOf("9999"));
        CopManager.initCop(app);
        host.settle();
        assertEquals(1234, CopManager.getCopInt(CopManager.ADV_REQUEST_TIMEOUT, 0));

        config("cop_channel_id", JsonValue.valueOf("2001"));
        CopManager.initCop(app);
        host.settle();
        assertEquals(30000, CopManager.getCopInt(CopManager.ADV_REQUEST_TIMEOUT, 0));
        assertTrue(PrefsUtils.getInstance().getString(app, "ul_cop", "copInfo", "").contains("30000"));
    }
}

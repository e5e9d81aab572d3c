/*
 * Gives every SDK test the same fresh start. Statics that survive between tests in one process are
 * reset by reflection, then the test server is reset, privacy is marked accepted, the subclass
 * hook runs, and a new HostDriver starts the game activity. Tests then use the helpers to send
 * commands to the SDK as JSON envelopes, read the newest reply for a command from
 * GameActivity.replies, look into the top dialog's views, and read or write private static fields.
 */
package cn.norrovia;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.host.GameActivity;
import cn.norrovia.host.HostDriver;
import cn.norrovia.host.StubServer;
import cn.norrovia.reflecter.NorroViaReflecter;
import cn.norrovia.utils.PrefsUtils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import sdk.event.bus.EventBus;

/**
 * Starts the SDK in the stand-in game activity before each test, as the host does, after putting
 * back the static state that an earlier test in the same process left.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Set anew by startSdk before each test. host drives the activity and its dialogs; activity is
     * what host.start returned.
     */
    protected HostDriver host;
    protected GameActivity activity;
    protected Application app;

    @Before
    public void startSdk() throws Exception {
        // The order matters: statics are cleared before anything else, and the accepted-privacy
        // flag is written before beforeStart so a subclass can undo it. The driver is created only
        // after the hook.
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        StubServer.reset();
        PrefsUtils.getInstance().putBoolean(app, "ul_privacy", "privacyAccepted", true);
        beforeStart();
        host = new HostDriver();
        activity = host.start();
    }

    /** Runs after the application is created and before the game activity starts. */
    protected void beforeStart() throws Exception {
    }

    /** Sets a key of the loaded cConfig.json for this test (call it in beforeStart). */
    protected static void config(String key, JsonValue value) {
        // Writes the key into the object that ULConfig.getConfig returns, so later reads of that
        // key in the same test see the new value.
        ULConfig.getConfig().set(key, value);
    }

    protected void send(String cmd, String data) {
        // data is inserted as raw JSON text, so it must be valid JSON itself. For example,
        // send("/c/setVersion", "{}") sends {"cmd":"/c/setVersion","data":{}}.
        host.request("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
    }

    protected void setVersion() {
        send("/c/setVersion", "{}");
    }

    /** The data of the last reply with cmd, or null. */
    protected static JsonObject reply(String cmd) {
        // Scans from the newest reply backwards, so a command answered twice yields its latest
        // data.
        for (int i = GameActivity.replies.size() - 1; i >= 0; i--) {
            JsonObject reply = JsonObject.readFrom(GameActivity.replies.get(i));
            if (cmd.equals(reply.get("cmd").asString())) {
                return reply.get("data").asObject();
            }
        }
        return null;
    }

    /** The texts of the dialog on top, or "" when none shows. */
    protected String dialog() {
        Dialog dialog = host.topDialog();
        return dialog == null ? "" : HostDriver.texts(dialog.getWindow().getDecorView());
    }

    /** The first view of type in view's tree, or null. */
    protected static <T> T find(View view, Class<T> type) {
        // Searches depth-first, checking a view before its children, and stops at the first match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sets a static field, whatever its access. */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows non-public fields to be written; the null receiver means only
        // static fields can be set this way.
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Each step undoes state that a start leaves in a static: cached reflected methods, event
     * listeners, the manager's timer, registered modules, pending responses, and cached config and
     * pay tables. The timer is cancelled, not just dropped, so it stops firing into later tests.
     */
    private static void resetStatics() throws Exception {
        ((Map<?, ?>) getStatic(NorroViaReflecter.class, "methodMap")).clear();
        listeners().clear();
        java.util.Timer timer = (java.util.Timer) getStatic(NorroViaManager.class, "timer");
        if (timer != null) {
            timer.cancel();
        }
        setStatic(NorroViaManager.class, "timer", null);
        setStatic(NorroViaManager.class, "timerTask", null);
        NorroViaManager.moduleClasses.clear();
        NorroViaManager.moduleInstances.clear();
        NorroViaManager.versionSet = false;
        ((Collection<?>) getStatic(NorroViaManager.class, "pendingResponses")).clear();
        setStatic(NorroViaManager.class, "communications", new JsonArray());
        setStatic(NorroViaManager.class, "channelUserId", "");
        setStatic(NorroViaManager.class, "exitConfirmEnabled", false);
        setStatic(ULConfig.class, "moduleCache", null);
        setStatic(ULConfig.class, "sdkVersionCache", null);
        setStatic(ULModuleBaseSdk.class, "payInfoCache", null);
    }

    /**
     * The EventBus singleton keeps its listener map in a private field. Clearing it stops
     * listeners added in earlier tests, such as those from watch, from seeing this test's events.
     */
    private static Map<?, ?> listeners() throws Exception {
        Field field = EventBus.class.getDeclaredField("listeners");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(EventBus.getInstance());
    }
}

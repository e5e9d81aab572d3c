/*
 * Drives the payment command end to end. Each test sends /c/openPay through the host, then reads
 * two things: the replies the game activity collected, and the event-bus dispatches that its own
 * listeners recorded. The recorded account-task events are turned into a flat string of
 * channel:reportType:price triples, which shows which pay modules were tried and how each one
 * ended. ULStubPay's paid flag is reset before each start, so only paidRequestSucceeds sees a
 * payment go through. The last two tests call ULModuleBaseSdk's static login-limit and pay-table
 * helpers directly.
 */
package cn.norrovia;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.module.sdk.ULStubPay;
import cn.norrovia.utils.PrefsUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PayTest extends SdkTestBase {
    /**
     * Holds one entry per dispatch, in dispatch order: the event name, a space, then the event
     * data; reports and the assertions read it.
     */
    private final List<String> seen = new ArrayList<>();

    @Override
    protected void beforeStart() {
        ULStubPay.setPaid(false);
    }

    /** Records each dispatch of the events as "event data". */
    private void watch(String... events) {
        for (final String name : events) {
            // The loop variable is captured because the listener only receives the EventData, not
            // the name. Each listener is registered with the largest int priority.
            EventBus.getInstance().addListener(name, Integer.MAX_VALUE, new EventData.EventListener() {
                @Override
                public void onEvent(EventData event) {
                    seen.add(name + " " + event.data);
                }
            });
        }
    }

    private String reports() {
        StringBuilder out = new StringBuilder();
        for (String line : seen) {
            if (line.startsWith("eventULAccountTask")) {
                // Skips 19 characters: the 18 of "eventULAccountTask" plus the space. A line whose
                // data has channelName ULStubPay, reportType cancel and price 6.0 appends
                // "ULStubPay:cancel:6.0 ".
                JsonObject data = JsonObject.readFrom(line.substring(19));
                out.append(data.get("channelName").asString()).append(':')
                        .append(data.get("reportType").asString()).append(':')
                        .append(data.get("price").asString()).append(' ');
            }
        }
        // trim drops the trailing space, and gives "" when no account-task event was seen.
        return out.toString().trim();
    }

    private int payResults() {
        int count = 0;
        // Counts every payResult reply, not only the last, so a payment answered twice would give
        // 2.
        for (String reply : cn.norrovia.host.GameActivity.replies) {
            count += reply.contains("\"/c/payResult\"") ? 1 : 0;
        }
        return count;
    }

    private void pay(String data) {
        // setVersion is sent before the listeners are added and before the pay command goes out.
        setVersion();
        watch("eventULAccountTask", "eventPaySuccessfully", "eventOpenULPay");
        send("/c/openPay", data);
    }

    @Test
    public void unpaidRequestPassesEveryPayModuleThenFails() {
        pay("{\"payId\":\"1\",\"userData\":\"u1\"}");
        // Unpaid, the request is tried by ULStubPay, which reports cancel, and then by ULTaptap,
        // which reports failed. Only after both does a single failure reply with code -1 go back.
        assertEquals("ULStubPay:requestPay: ULStubPay:cancel:6.0 ULTaptap:requestPay: ULTaptap:failed:6.0",
                reports());
        JsonObject result = reply("/c/payResult");
        assertEquals(-1, result.get("code").asInt());
        assertEquals("支付失败", result.get("msg").asString());
        assertEquals("1", result.get("payId").asString());
        assertEquals("u1", result.get("userData").asString());
        assertEquals(1, payResults());
    }

    @Test
    public void paidRequestSucceeds() {
        ULStubPay.setPaid(true);
        pay("{\"payId\":\"2\",\"userData\":\"u2\"}");
        JsonObject result = reply("/c/payResult");
        assertEquals(1, result.get("code").asInt());
        assertEquals("支付成功", result.get("msg").asString());
        assertEquals("u2", result.get("userData").asString());
        // A success from the first module ends the chain, so ULTaptap never reports.
        assertEquals("ULStubPay:requestPay: ULStubPay:success:30.0", reports());
        assertTrue(seen.contains("eventPaySuccessfully {\"payId\":\"2\",\"userData\":\"u2\"}"));
        assertEquals(1, payResults());
    }

    @Test
    public void unknownPayIdFailsWithToast() {
        pay("{\"payId\":\"77\",\"userData\":\"u\"}");
        // Pay id 77 is in no pay table, so the request fails at once and a toast names the missing
        // product information.
        assertEquals(-1, reply("/c/payResult").get("code").asInt());
        assertEquals("商品信息不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopDispatchReportsButPassesNothingOn() {
        // With isStopDispatch set, the first module's cancel is still reported, but the request is
        // not handed on and no payResult reply is sent.
        pay("{\"payId\":\"1\",\"userData\":\"u\",\"isStopDispatch\":true}");
        assertEquals("ULStubPay:requestPay: ULStubPay:cancel:6.0", reports());
        assertEquals(0, payResults());
    }

    @Test
    public void payPolicy2GoesToUlPayOnly() {
        // Pay id 9 has policy 2 (see payTablesAndPolicy), so only eventOpenULPay is dispatched: no
        // module reports and no reply comes.
        pay("{\"payId\":\"9\",\"userData\":\"u\"}");
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).startsWith("eventOpenULPay {\"payId\":\"9\""));
        assertEquals(0, payResults());
    }

    @Test
    public void loginCountPerCalendarDay() {
        // A max count of -1 lets logins through however many are recorded, while 0 blocks every
        // login.
        config("i_sdk_common_login_max_count", JsonValue.valueOf(-1));
        ULModuleBaseSdk.recordLoginCount();
        ULModuleBaseSdk.recordLoginCount();
        assertTrue(ULModuleBaseSdk.canLoginToday());
        config("i_sdk_common_login_max_count", JsonValue.valueOf(0));
        assertFalse(ULModuleBaseSdk.canLoginToday());
        // With 3, the two logins recorded above still pass, and recording a third reaches the
        // limit.
        config("i_sdk_common_login_max_count", JsonValue.valueOf(3));
        assertTrue(ULModuleBaseSdk.canLoginToday());
        ULModuleBaseSdk.recordLoginCount();
        assertFalse(ULModuleBaseSdk.canLoginToday());
        // the count was made yesterday: today starts again at 1
        PrefsUtils.getInstance().putLong(activity, "login_limit", "last_day_first_login_time",
                System.currentTimeMillis() - 24L * 3600 * 1000);
        assertTrue(ULModuleBaseSdk.canLoginToday());
        ULModuleBaseSdk.recordLoginCount();
        // The stored count was restarted rather than raised from 3 to 4.
        assertEquals(1, PrefsUtils.getInstance().getInt(activity, "login_limit", "login_count", 0));
    }

    @Test
    public void payTablesAndPolicy() {
        JsonObject base = ULModuleBaseSdk.loadPayInfo("o_sdk_stub_pay_pay_info");
        assertEquals("[1, 2]", base.names().toString());
        JsonObject channel = JsonObject.readFrom("{\"5\":{\"price\":\"1\"}}");
        config("o_chan", channel);
        // A channel table whose entries pass is returned as the very object that was configured.
        assertSame(channel, ULModuleBaseSdk.loadPayInfo("o_chan"));
        config("o_chan", JsonObject.readFrom("{\"0\":{},\"5\":{}}"));
        // A table with keys 0 and 5 and empty entries is rejected, just as an empty table is:
        // loadPayInfo gives the base table with ids 1 and 2 instead.
        assertEquals("[1, 2]", ULModuleBaseSdk.loadPayInfo("o_chan").names().toString());
        config("o_chan", new JsonObject());
        assertEquals("[1, 2]", ULModuleBaseSdk.loadPayInfo("o_chan").names().toString());
        assertTrue(ULModuleBaseSdk.getBasePayInfo().names().contains("9"));
        // Id 9 from the base table has policy 2; ids with other or no entries, such as 1 and 77,
        // get 1.
        assertEquals(2, ULModuleBaseSdk.getPayPolicy("9"));
        assertEquals(1, ULModuleBaseSdk.getPayPolicy("1"));
        assertEquals(1, ULModuleBaseSdk.getPayPolicy("77"));
    }
}

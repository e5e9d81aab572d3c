/*
 * Checks EventBus dispatch order and its one-shot listeners. record builds a listener that logs
 * "id:data" into calls and consumes the event when asked to. Each test compares that log with the
 * order it expects.
 */
package cn.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

/** The bus's rules; each test uses its own event names, as the bus is one for the process. */
public class EventBusTest {
    private final EventBus bus = EventBus.getInstance();
    private final List<String> calls = new ArrayList<>();

    private EventData.EventListener record(final String id, final boolean consume) {
        return new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                calls.add(id + ":" + event.data);
                if (consume) {
                    event.consume();
                }
            }
        };
    }

    @Test
    public void higherPriorityFirstAndConsumeStops() {
        bus.addListener("tOrder", 1, record("low", false));
        bus.addListener("tOrder", 5, record("high", false));
        bus.addListener("tOrder", 3, record("mid", false));
        bus.addListener("tOrder", 3, record("mid2", false));
        // dispatch returns whether any listener consumed the event. Higher priority runs first,
        // and equal priorities (mid, mid2) run in the order they were added.
        assertFalse(bus.dispatch("tOrder", 1));
        assertEquals("[high:1, mid:1, mid2:1, low:1]", calls.toString());

        calls.clear();
        bus.addListener("tOrder", 4, record("taker", true));
        // The taker at 4 runs after high at 5 and consumes the event, so mid, mid2 and low never
        // see event 2.
        assertTrue(bus.dispatch("tOrder", 2));
        assertEquals("[high:2, taker:2]", calls.toString());
        assertFalse(bus.dispatch("tNobody", 0));
    }

    @Test
    public void registeredListenerIsOneShotAndNotStacked() {
        EventData.EventListener payListener = record("pay", true);
        bus.registerListener("tOnce", 1, payListener);
        // Registering the same listener twice leaves only one copy, and consuming removes it, so
        // "b" reaches nobody.
        bus.registerListener("tOnce", 1, payListener);
        assertTrue(bus.dispatch("tOnce", "a"));
        assertFalse(bus.dispatch("tOnce", "b"));
        assertEquals("[pay:a]", calls.toString());
    }

    @Test
    public void oneShotRedispatchReachesNextWithoutLoop() {
        // as a failed pay does: the first taker re-dispatches so that the next module may try
        bus.registerListener("tPay", 10, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                calls.add("first");
                // This nested dispatch reaches second, not first again, which shows the one-shot
                // is out of the list before it runs; otherwise it would recurse without end.
                bus.dispatch("tPay", event.data);
            }
        });
        bus.registerListener("tPay", 5, record("second", true));
        bus.dispatch("tPay", "x");
        assertEquals("[first, second:x]", calls.toString());
        // Both one-shots are gone after one round, so "y" is not consumed.
        assertFalse(bus.dispatch("tPay", "y"));
    }
}

/*
 * Carries one event through EventBus.dispatch, which creates a fresh instance per call, so
 * consumption never carries over between dispatches.
 */
package sdk.event.bus;

/**
 * One dispatch of an event: its name, its payload, and whether a listener consumed it.
 */
public class EventData {
    public final String name;
    public final Object data;
    /**
     * Neither volatile nor synchronized; the dispatching thread reads it after each listener
     * returns.
     */
    private boolean consumed;

    public EventData(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    /**
     * Ends the dispatch: listeners of lower priority are not called, and dispatch returns true.
     */
    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public interface EventListener {
        void onEvent(EventData event);
    }
}

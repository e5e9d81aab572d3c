/*
 * Routes named events to listeners held in per-name lists, kept sorted by descending priority. add
 * inserts each entry in its place, so dispatch only walks a copy of the list. Once-only entries
 * are removed under the lock just before their call, and listener calls run outside the lock so
 * that listeners may add listeners or dispatch again. The first listener that consumes the event
 * ends the walk.
 */
package sdk.event.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's one event bus. Listeners of higher priority are called first, those of equal priority
 * in the order they were added.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();
    /**
     * A name's list is created on its first add and stays even after it is emptied.
     */
    private final Map<String, List<Entry>> listeners = new HashMap<>();

    private static class Entry {
        final int priority;
        final EventData.EventListener listener;
        final boolean once;

        Entry(int priority, EventData.EventListener listener, boolean once) {
            this.priority = priority;
            this.listener = listener;
            this.once = once;
        }
    }

    public static EventBus getInstance() {
        return instance;
    }

    /**
     * Adds a listener that is called on every dispatch of the event.
     */
    public void addListener(String name, int priority, EventData.EventListener listener) {
        // The same listener may be added many times and is then called once per entry.
        add(name, new Entry(priority, listener, false));
    }

    /**
     * Adds a listener for the next dispatch that reaches it only: it is removed as it is called, so
     * a listener that dispatches the same event again passes it on to the next one. A listener that
     * is still waiting is not added twice.
     */
    public synchronized void registerListener(String name, int priority, EventData.EventListener listener) {
        List<Entry> list = listeners.get(name);
        if (list != null) {
            // The check covers every entry of the name, so a listener already added through
            // addListener is not registered as once-only too.
            for (Entry entry : list) {
                if (entry.listener == listener) {
                    return;
                }
            }
        }
        add(name, new Entry(priority, listener, true));
    }

    private synchronized void add(String name, Entry entry) {
        List<Entry> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        int index = 0;
        // Passing entries of equal priority puts the new one after them. With priorities 5, 3, 3,
        // a new 3 goes to index 3 and a new 4 goes to index 1.
        while (index < list.size() && list.get(index).priority >= entry.priority) {
            index++;
        }
        list.add(index, entry);
    }

    /**
     * Calls the event's listeners until one consumes it.
     *
     * @return whether a listener consumed the event
     */
    public boolean dispatch(String name, Object data) {
        List<Entry> snapshot;
        synchronized (this) {
            List<Entry> list = listeners.get(name);
            if (list == null) {
                return false;
            }
            // Copying lets listeners change the list during the walk; entries added meanwhile wait
            // for the next dispatch.
            snapshot = new ArrayList<>(list);
        }
        EventData event = new EventData(name, data);
        for (Entry entry : snapshot) {
            if (entry.once) {
                synchronized (this) {
                    // A failed remove means another dispatch, possibly a nested one, already took
                    // this once-only entry. It is skipped here and called only there.
                    if (!listeners.get(name).remove(entry)) {
                        continue;
                    }
                }
            }
            entry.listener.onEvent(event);
            if (event.isConsumed()) {
                // Only a consumed event stops the walk. A once-only entry reached before that
                // point is used up whether or not it consumed the event.
                return true;
            }
        }
        return false;
    }
}

/*
 * Tracks, per activity, one default-network callback registered with the system
 * ConnectivityManager, and dispatches eventOnNetworkChanged on the bus. attach registers the
 * callback and detach unregisters it, so the two calls must come in pairs for each activity.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

import sdk.event.bus.EventBus;

/**
 * Watches the connectivity while the game's activity lives: each change of the default network
 * dispatches eventOnNetworkChanged on the main thread.
 */
public class ActivityWatcher {
    /**
     * Weak keys let a destroyed activity drop out of the map. Its callback, however, stays
     * registered with the system until detach removes it.
     */
    private static final Map<Activity, ConnectivityManager.NetworkCallback> callbacks = new WeakHashMap<>();

    public static void attach(Activity activity) {
        // A second attach for the same activity is ignored, so it never registers two callbacks.
        if (activity == null || callbacks.containsKey(activity)) {
            return;
        }
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Gain and loss dispatch the same event, so a listener gets only the Network and
                // cannot tell which of the two happened.
                EventBus.getInstance().dispatch("eventOnNetworkChanged", network);
            }

            @Override
            public void onLost(Network network) {
                EventBus.getInstance().dispatch("eventOnNetworkChanged", network);
            }
        };
        // The callback is registered before it is stored, and the main-looper Handler makes both
        // overrides run on the UI thread.
        connectivity(activity).registerDefaultNetworkCallback(callback, new Handler(Looper.getMainLooper()));
        callbacks.put(activity, callback);
    }

    public static void detach(Activity activity) {
        // When the activity was never attached, remove returns null and nothing is unregistered.
        ConnectivityManager.NetworkCallback callback = callbacks.remove(activity);
        if (callback != null) {
            connectivity(activity).unregisterNetworkCallback(callback);
        }
    }

    private static ConnectivityManager connectivity(Activity activity) {
        return (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}

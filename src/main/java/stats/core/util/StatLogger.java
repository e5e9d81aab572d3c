/*
 * Keeps one process-wide static switch, off from the start, that gates every debug call, so
 * nothing is debug-logged until setLogOpen(true) runs, while warn never looks at the switch.
 */
package stats.core.util;

import android.util.Log;

/**
 * The statistics library's log: debug lines only while the log is open (setLogOpen, or a debug
 * config), warnings always.
 */
public class StatLogger {
    private static boolean logOpen = false;

    public static void setLogOpen(boolean isOpen) {
        logOpen = isOpen;
    }

    public static void debug(String tag, String msg) {
        if (logOpen) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}

/*
 * Wraps android.util.Log behind one static switch and prefixes every tag with "NORROVIA:". Each
 * level has a tagged and an untagged form. Logging starts off, since the static boolean defaults
 * to false, and nothing is written until setEnabled(true) is called.
 */
package cn.norrovia.base;

import android.util.Log;

public class SdkLogger {

    private static boolean enabled;

    private static final String TAG_PREFIX = "NORROVIA:";

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SdkLogger.enabled = enabled;
    }

    public static void error(String tag, String msg){
        if (!isEnabled()) {
            return;
        }
        // Tags are joined to the prefix, e.g. "ULTimeOut" becomes "NORROVIA:ULTimeOut".
        Log.e(TAG_PREFIX + tag, msg);
    }
    public static void error(String msg){
        if (!isEnabled()) {
            return;
        }
        // The untagged forms use the prefix alone as the tag.
        Log.e(TAG_PREFIX, msg);
    }

    public static void debug(String tag, String msg){
        if (!isEnabled()) {
            return;
        }
        Log.d(TAG_PREFIX + tag, msg);
    }

    public static void debug(String msg){
        if (!isEnabled()) {
            return;
        }
        Log.d(TAG_PREFIX, msg);
    }

    public static void warn(String tag, String msg){
        if (!isEnabled()) {
            return;
        }
        Log.w(TAG_PREFIX + tag, msg);
    }

    public static void warn(String msg){
        if (!isEnabled()) {
            return;
        }
        Log.w(TAG_PREFIX, msg);
    }

    public static void verbose(String tag, String msg){
        if (!isEnabled()) {
            return;
        }
        Log.v(TAG_PREFIX + tag, msg);
    }

    public static void verbose(String msg){
        if (!isEnabled()) {
            return;
        }
        Log.v(TAG_PREFIX, msg);
    }

    public static void info(String tag, String msg){
        if (!isEnabled()) {
            return;
        }
        Log.i(TAG_PREFIX + tag, msg);
    }
    public static void info(String msg){
        if (!isEnabled()) {
            return;
        }
        Log.i(TAG_PREFIX, msg);
    }
}

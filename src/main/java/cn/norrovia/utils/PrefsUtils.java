/*
 * Reads and writes single typed values in a SharedPreferences file chosen per call. The singleton
 * holds no state, so every call looks up the file by name through the given context.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the SharedPreferences named by each call's file.
 */
public class PrefsUtils {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PrefsUtils instance;

    public static synchronized PrefsUtils getInstance() {
        if (instance == null) {
            instance = new PrefsUtils();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context, String file) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String file, String key, String defValue) {
        // Reading a key that was stored under another type throws ClassCastException from
        // SharedPreferences rather than returning defValue.
        return prefs(context, file).getString(key, defValue);
    }

    public void putString(Context context, String file, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get in the same process already sees the new value.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }
}

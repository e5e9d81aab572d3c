/*
 * Gives each install a random id kept in its own prefs file, so the id survives restarts but not a
 * reinstall or cleared app data.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's id for the SDK: made once and kept in prefs, so it stays the same across runs.
 */
public class ULUserId {
    private static final String FILE = "ul_user_id";
    private static final String KEY = "userId";

    /**
     * synchronized so that two threads seeing an empty value at the same time do not each create
     * and store a different id.
     */
    public static synchronized String get(Context context) {
        String userId = PrefsUtils.getInstance().getString(context, FILE, KEY, "");
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            PrefsUtils.getInstance().putString(context, FILE, KEY, userId);
        }
        return userId;
    }
}

/*
 * Derives a stable, salted device id for statistics. init picks the base id once per process,
 * preferring the Android id and falling back to a random UUID stored under deviceUuid. getDeviceId
 * calls init itself, so no separate setup call is needed.
 */
package stats.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.norrovia.statistics.ULStatisticsConfig;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The device id sent with every event: the MD5 of the device's Android id (or, where the device
 * gives none, of an id made once and kept in the statistics prefs) with the caller's salt.
 */
public class DeviceInfo {
    private static String baseId;

    public static synchronized void init(Context context) {
        // Once set, baseId never changes for the life of the process, even if the Android id would
        // read differently later.
        if (baseId != null) {
            return;
        }
        String androidId = SystemUtil.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            baseId = androidId;
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(ULStatisticsConfig.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        baseId = prefs.getString("deviceUuid", "");
        if (TextUtils.isEmpty(baseId)) {
            baseId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceUuid", baseId).apply();
        }
    }

    public static String getDeviceId(Context context, String salt) {
        init(context);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((baseId + salt).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so each byte prints as exactly two hex digits, e.g. -1
                // as "ff". MD5's 16 bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // On any failure the unsalted base id is returned as is.
            return baseId;
        }
    }
}

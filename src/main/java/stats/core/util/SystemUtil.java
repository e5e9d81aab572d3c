/*
 * Answers device and network questions for statistics events and reads the upload settings from
 * ULStatisticsManager.getConfig(). Every config-based getter first checks for a null config, which
 * it gets before init, and then answers with an empty string, false or the built-in host. The
 * extra JSON object in the config can override the upload address and turn on fast upload. Network
 * checks go through the ConnectivityManager's active NetworkInfo. The small SharedPreferences
 * helpers store and clear the online-time values.
 */
package stats.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import cn.norrovia.statistics.ULStatisticsConfig;
import cn.norrovia.statistics.ULStatisticsConstant;
import cn.norrovia.statistics.ULStatisticsManager;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.nio.charset.StandardCharsets;

/**
 * Device and network facts for the statistics events, and the upload settings that come from the
 * statistics config (ULStatisticsManager.getConfig()).
 */
public class SystemUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    public static Context getContext() {
        return ULStatisticsManager.getAppContext();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return ULStatisticsConstant.SDK_VERSION;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isEmulator() {
        // Any one of these build markers is enough to report an emulator; a real device matches
        // none of them.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // This single known value is turned into null, so isDeviceIdAvailable treats it the same
        // as having no id at all.
        return INVALID_ANDROID_ID.equals(androidId) ? null : androidId;
    }

    public static boolean isDeviceIdAvailable(Context context) {
        return !TextUtils.isEmpty(getAndroidId(context));
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no connectivity service, the result is null, which the callers read as
        // having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context is accepted here and gives false; getNetworkType does not check for null
        // and needs a real context.
        NetworkInfo info = context == null ? null : getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected still counts as NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected type other than wifi or mobile, for example ethernet, is reported as
        // NETWORK_OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_OTHER;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure becomes an empty version name rather than an exception.
            return "";
        }
    }

    public static String getProductId() {
        return ULStatisticsConfig.PRODUCT_CODE;
    }

    public static String getAppId() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        // Before a config is set, appId (and secret below) come back as empty strings, never null.
        return config == null ? "" : config.getAppId();
    }

    public static String getSecret() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        return config == null ? "" : config.getSecret();
    }

    private static JsonValue getExtra(String key) {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        JsonObject extra = config == null ? null : config.getExtra();
        // A missing config, a missing extra object or an absent key all come back as null, and
        // callers check for null before reading the type.
        return extra == null ? null : extra.get(key);
    }

    /**
     * The extra's address when it holds one, else the batch upload of the statistics host.
     */
    public static String getPostUrl() {
        JsonValue address = getExtra(ULStatisticsConstant.EXTRA_PARAM_ADDRESS);
        // A non-string value or an empty string falls through to the default host plus the batch
        // path.
        if (address != null && address.isString() && !TextUtils.isEmpty(address.asString())) {
            return address.asString();
        }
        return ULStatisticsConfig.MEGA_DATA_HOST + ULStatisticsConfig.BATCH_UPLOAD_PATH;
    }

    /**
     * A release config sends its appId and secret with each upload; a debug config sends neither
     * (and init does not ask for them).
     */
    public static boolean isAuthRequired() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        return config != null && !config.isDebug();
    }

    public static boolean isFastUploadMode() {
        JsonValue fastUpload = getExtra(ULStatisticsConstant.EXTRA_PARAM_FAST_UPLOAD);
        // Only a JSON boolean true turns fast upload on; a string such as "true" or the number 1
        // leaves it off.
        return fastUpload != null && fastUpload.isBoolean() && fastUpload.asBoolean();
    }

    /**
     * The body sent with isEncrypt=1: the payload's UTF-8 bytes in Base64.
     */
    public static String encrypt(String content) {
        // NO_WRAP keeps the Base64 text on one line, with no newline every 76 characters.
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void saveOnlineTime(Context context, String onlineTime, String gameStartTime) {
        // Both values go into the "saveOnLineTime" file in one edit; apply writes them to disk in
        // the background.
        context.getSharedPreferences("saveOnLineTime", Context.MODE_PRIVATE).edit()
                .putString("onLineTime", onlineTime)
                .putString("gameStartTime", gameStartTime)
                .apply();
    }

    public static String getSharedString(Context context, String file, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void clearShared(Context context, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

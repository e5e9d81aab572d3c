/*
 * Static helpers used across the SDK. The JSON readers never throw on a wrong type: every getJson*
 * reader goes through get, which tolerates a null object, and then through a converter that falls
 * back to defValue. The getConfig* and getCop* readers apply the same readers to the loaded config
 * and to the online parameters. The toast and dialog helpers reach the main thread through
 * runOnMainThread, and each memory helper reads one fresh ActivityManager snapshot per call.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.File;
import java.util.Locale;

/**
 * The SDK's helpers: reading JSON and the config leniently, toasts and simple dialogs, and facts
 * about the device.
 */
public class ULTool {
    private static final String TAG = "ULTool";

    /**
     * The value as a string: strings as they are, numbers, booleans, objects and arrays in their
     * JSON form; defValue for a missing value or JSON null.
     */
    public static String getValueString(JsonValue value, String defValue) {
        // isNull catches a JSON null literal, which would otherwise come back as the text "null".
        if (value == null || value.isNull()) {
            return defValue;
        }
        if (value.isString()) {
            return value.asString();
        }
        // Anything that is not a string falls back to its JSON text, so 3 gives "3", true gives
        // "true" and an object gives compact JSON such as {"a":1}.
        return value.toString();
    }

    /**
     * The value as an int: a number (a fraction is cut off) or a numeric string; else defValue.
     */
    public static int toInt(JsonValue value, int defValue) {
        // The long is narrowed to int by dropping its high bits, so a value beyond the int range
        // wraps; for example, 4294967297 gives 1.
        return (int) toLong(value, defValue);
    }

    private static long toLong(JsonValue value, long defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            if (value.isNumber()) {
                // Numbers are read as doubles and cut toward zero, so 2.9 gives 2 and -2.9 gives
                // -2.
                return (long) value.asDouble();
            }
            if (value.isString()) {
                // Parsing as a double accepts forms such as " 12 ", "1.5" or "1e3", which gives
                // 1000. Text like "abc" throws NumberFormatException and ends at defValue.
                return (long) Double.parseDouble(value.asString().trim());
            }
        } catch (NumberFormatException e) {
            SdkLogger.warn(TAG, "not a number:" + value);
        }
        // Objects, arrays, booleans and JSON null are not converted and give defValue.
        return defValue;
    }

    /**
     * true/false, a number (not 0 is true) or the strings "true"/"false" or a number; else defValue.
     */
    private static boolean toBoolean(JsonValue value, boolean defValue) {
        if (value == null) {
            return defValue;
        }
        if (value.isBoolean()) {
            return value.asBoolean();
        }
        if (value.isNumber()) {
            return value.asDouble() != 0;
        }
        if (value.isString()) {
            String text = value.asString().trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
            // Other text is parsed as a number with 0 or 1 as the default. So "0.5" gives false,
            // "2" gives true, and "yes" keeps defValue.
            return toLong(value, defValue ? 1 : 0) != 0;
        }
        return defValue;
    }

    public static JsonObject toJsonObject(JsonValue value, JsonObject defValue) {
        if (value != null && value.isObject()) {
            return value.asObject();
        }
        return defValue;
    }

    private static JsonValue get(JsonObject object, String key) {
        // object.get returns null for a missing key, so a null object and a missing key both reach
        // the converters as null.
        return object == null ? null : object.get(key);
    }

    /**
     * Tolerates a null object; numbers and booleans are read as strings.
     */
    public static String getJsonString(JsonObject object, String key, String defValue) {
        return getValueString(get(object, key), defValue);
    }

    public static int getJsonInt(JsonObject object, String key, int defValue) {
        return toInt(get(object, key), defValue);
    }

    public static long getJsonLong(JsonObject object, String key, long defValue) {
        return toLong(get(object, key), defValue);
    }

    public static boolean getJsonBoolean(JsonObject object, String key, boolean defValue) {
        return toBoolean(get(object, key), defValue);
    }

    public static JsonObject getJsonObject(JsonObject object, String key, JsonObject defValue) {
        return toJsonObject(get(object, key), defValue);
    }

    public static JsonArray getJsonArray(JsonObject object, String key, JsonArray defValue) {
        JsonValue value = get(object, key);
        if (value != null && value.isArray()) {
            return value.asArray();
        }
        return defValue;
    }

    /**
     * The loaded config, as ULConfig.getConfig(); null before it is loaded.
     */
    public static JsonObject getConfigJson() {
        return ULConfig.getConfig();
    }

    public static String getConfigString(String key, String defValue) {
        // While the config is not loaded, getConfigJson gives null and every getConfig* reader
        // returns its defValue.
        return getJsonString(getConfigJson(), key, defValue);
    }

    public static int getConfigInt(String key, int defValue) {
        return getJsonInt(getConfigJson(), key, defValue);
    }

    public static long getConfigLong(String key, long defValue) {
        return getJsonLong(getConfigJson(), key, defValue);
    }

    public static boolean getConfigBoolean(String key, boolean defValue) {
        return getJsonBoolean(getConfigJson(), key, defValue);
    }

    public static JsonObject getConfigJsonObject(String key, JsonObject defValue) {
        return getJsonObject(getConfigJson(), key, defValue);
    }

    /**
     * An online (cop) parameter read as a boolean, as getJsonBoolean reads it.
     */
    public static boolean getCopBoolean(String key, boolean defValue) {
        return getJsonBoolean(CopManager.getCopInfo(), key, defValue);
    }

    /**
     * The payload of an eventULAccountTask, which ULAccountTask reports to the statistics server.
     * Every key is a string and always present (empty when it does not apply):
     * <ul>
     * <li>type: "3" an ad event, "2" a pay event</li>
     * <li>channelName: the channel that paid</li>
     * <li>payType: the channel's pay type</li>
     * <li>reportType: the result: for pay requestPay, success, failed or cancel; for ads e.g. failed</li>
     * <li>msg: what happened, e.g. "广告播放超时"</li>
     * <li>price: the price in yuan (the pay table's fen / 100)</li>
     * <li>advId, advTag: the ad position and the game's tag of the ad</li>
     * <li>payId: the game's pay point id</li>
     * <li>channelOrderId: the channel's order id</li>
     * </ul>
     */
    public static JsonObject buildAccountTaskData(String type, String channelName, String payType, String reportType,
                                                  String msg, String price, String advId, String advTag,
                                                  String payId, String channelOrderId) {
        // minimal-json keeps keys in insertion order, so the JSON text always lists them in this
        // order.
        JsonObject data = new JsonObject();
        data.add("type", type);
        data.add("channelName", channelName);
        data.add("payType", payType);
        data.add("reportType", reportType);
        data.add("msg", msg);
        data.add("price", price);
        data.add("advId", advId);
        data.add("advTag", advTag);
        data.add("payId", payId);
        data.add("channelOrderId", channelOrderId);
        return data;
    }

    /**
     * A pay event's payload (type "2"), with the keys of {@link #buildAccountTaskData}; msg, advId
     * and advTag are empty.
     */
    public static JsonObject buildReportData(String type, String channelName, String payType, String price,
                                             String reportType, String payId, String channelOrderId) {
        // The argument order differs from buildAccountTaskData: price comes before reportType
        // here, and it is moved into place while empty msg, advId and advTag are filled in.
        return buildAccountTaskData(type, channelName, payType, reportType, "", price, "", "", payId,
                channelOrderId);
    }

    /**
     * A short toast, from any thread.
     */
    public static void showToast(final Context context, final String message) {
        // A null context returns quietly without showing anything.
        if (context == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The toast is built on the main thread even when showToast was called from a
                // worker thread.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A dialog with a title, the message and a 确定 button that closes it.
     */
    public static void showMessage(final Activity activity, final String title, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null listener still closes the dialog when 确定 is pressed, because AlertDialog
                // dismisses itself after any button.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * A dialog the player must answer with one of its two buttons.
     */
    public static void showDialog(final Activity activity, final String title, final String message,
                                  final String confirmText, final String cancelText,
                                  final DialogInterface.OnClickListener onConfirm,
                                  final DialogInterface.OnClickListener onCancel) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // setCancelable(false) stops the back key and outside taps from closing the
                // dialog, so only a button press ends it.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(confirmText, onConfirm)
                        .setNegativeButton(cancelText, onCancel)
                        .show();
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns. From any other
        // thread it is posted and runs later, so callers cannot rely on it having run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Hides the status and navigation bars; they come back for a moment on a swipe.
     */
    public static void hideSystemUi(Activity activity) {
        // The LAYOUT_* flags lay content out under the bars, so it does not jump when they hide or
        // show. IMMERSIVE_STICKY makes a swipe reveal the bars only briefly without clearing the
        // hide flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setImmersiveMode(Activity activity) {
        if (activity == null) {
            return;
        }
        // The null check is the only difference from hideSystemUi, which would throw on a null
        // activity.
        hideSystemUi(activity);
    }

    /**
     * The game's window: full screen, and the screen kept on while the game shows.
     */
    public static void setupWindow(Activity activity) {
        // addFlags keeps any flags already set on the window.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static int getScreenWidth(Context context) {
        // Pixels in the current orientation, so width and height swap when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline. isConnected also rejects
        // a network that is still connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled reflects the app-wide switch that the player sets in the system
        // settings.
        return manager != null && manager.areNotificationsEnabled();
    }

    /**
     * Opens the url in the browser; throws when nothing can open it.
     */
    public static void openUrlWithBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * The game's language: s_sdk_common_game_language of the config, else the device's, as
     * "zh-cn".
     */
    public static String getGameLanguage(Context context) {
        String language = getConfigString("s_sdk_common_game_language", "");
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        // Uses the first locale in the device's preference list.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (TextUtils.isEmpty(locale.getCountry())) {
            // Without a country the result is the language alone, e.g. "en". With a country, "zh"
            // and "CN" give "zh-cn".
            return locale.getLanguage().toLowerCase(Locale.ROOT);
        }
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.ROOT);
    }

    /**
     * The app's folder on the shared storage, or its internal files folder when there is none.
     */
    public static String getSdcardPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, e.g. while it is
        // unmounted.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a version that cannot be read; versionName itself can
            // also be null.
            return "";
        }
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Uses the SDK's application rather than a passed context, so NorroVia must have its
        // application set before any memory helper is called.
        ActivityManager manager = (ActivityManager) NorroVia.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(info);
        return info;
    }

    /**
     * The device's memory in MB.
     */
    public static double getTotalMemory() {
        // totalMem is in bytes, and dividing twice by 1024 gives MB; for example, 4294967296 bytes
        // gives 4096.0.
        return getMemoryInfo().totalMem / 1024.0 / 1024.0;
    }

    /**
     * The device's free memory in MB.
     */
    public static double getAvailableMemory() {
        return getMemoryInfo().availMem / 1024.0 / 1024.0;
    }

    /**
     * Whether at least ratio of the device's memory is free.
     */
    public static boolean isMemoryEnough(double ratio) {
        ActivityManager.MemoryInfo info = getMemoryInfo();
        // ratio is a fraction of the total; for example, 0.2 with 8000 MB total needs at least
        // 1600 MB free.
        return info.availMem >= info.totalMem * ratio;
    }
}

/*
 * Holds one process-wide JSON object of online parameters. Startup first restores the copy saved
 * in prefs, then asks the cop URL from the config for a fresh one. A fresh answer replaces the
 * whole object and is saved again only when it is well formed. Readers go through getCopInfo,
 * getCopInt and getCopJsonString and see whichever object was assigned last.
 */
package cn.norrovia.base;

import android.app.Application;
import android.text.TextUtils;

import cn.norrovia.utils.HttpUtils;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Online parameters (cop) of this game and channel: fetched from the cop server once the player
 * has consented, the last good answer kept in prefs so that a failed fetch leaves it in force.
 */
public class CopManager {
    private static final String TAG = "CopManager";
    private static final String PREFS_FILE = "ul_cop";
    private static final String PREFS_KEY = "copInfo";

    /** Ad request timeout in ms (AdTimeoutManager). */
    public static final String ADV_REQUEST_TIMEOUT = "adv_request_timeout";
    /** When true the ad timeout watch is off (AdTimeoutManager). */
    public static final String CLOSE_TIMEOUT_SYSTEM = "close_timeout_system";

    /**
     * Set at the very start of initCop, even when the URL later proves invalid. SdkCore reads it
     * so that it never starts a second fetch.
     */
    public static boolean copInitCalled = false;
    /**
     * Always replaced as a whole, never changed in place here. volatile lets the OkHttp callback
     * thread publish the new object to readers on other threads.
     */
    private static volatile JsonObject copInfo = new JsonObject();

    public static void initCop(final Application application) {
        copInitCalled = true;
        // Restoring the saved answer first means the getters answer with the last good values
        // before the network replies, or when it never does.
        String saved = PrefsUtils.getInstance().getString(application, PREFS_FILE, PREFS_KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                copInfo = JsonObject.readFrom(saved);
            } catch (Exception e) {
                SdkLogger.error(TAG, "saved cop info unreadable:" + e);
            }
        }
        // HttpUrl.parse returns null for an empty or malformed string, and that case stops the
        // fetch.
        HttpUrl copUrl = HttpUrl.parse(ULTool.getConfigString("s_sdk_cop_url", ""));
        if (copUrl == null) {
            SdkLogger.error(TAG, "s_sdk_cop_url missing or invalid, cop not fetched");
            return;
        }
        // addQueryParameter encodes each config value, and an absent key is still sent as an empty
        // parameter.
        String url = copUrl.newBuilder()
                .addQueryParameter("cop_game_id", ULTool.getConfigString("cop_game_id", ""))
                .addQueryParameter("cop_channel_id", ULTool.getConfigString("cop_channel_id", ""))
                .addQueryParameter("cop_version", ULTool.getConfigString("cop_version", ""))
                .build().toString();
        SdkLogger.info(TAG, "initCop:" + url);
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SdkLogger.error(TAG, "cop request failed, keeping the last answer:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string before close, because the stream cannot be read
                // after the response is closed.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                if (!response.isSuccessful()) {
                    SdkLogger.error(TAG, "cop request answered " + response.code() + ", keeping the last answer");
                    return;
                }
                try {
                    JsonObject result = JsonObject.readFrom(body);
                    JsonValue data = result.get("data");
                    // An answer is taken only with code 1 and an object in data. For example,
                    // {"code":1,"data":{"adv_request_timeout":5000}} makes
                    // getCopInt("adv_request_timeout", 0) return 5000. With code 0 or an array in
                    // data, the old values stay in force.
                    if (ULTool.getJsonInt(result, "code", 0) != 1 || data == null || !data.isObject()) {
                        SdkLogger.error(TAG, "cop answer refused, keeping the last answer:" + body);
                        return;
                    }
                    // The new object is published before it is saved, so a failed prefs write
                    // still leaves it in use for this run.
                    copInfo = data.asObject();
                    PrefsUtils.getInstance().putString(application, PREFS_FILE, PREFS_KEY, copInfo.toString());
                    SdkLogger.info(TAG, "copInfo:" + copInfo);
                } catch (Exception e) {
                    SdkLogger.error(TAG, "cop answer unreadable, keeping the last answer:" + e);
                }
            }
        });
    }

    public static JsonObject getCopInfo() {
        return copInfo;
    }

    /**
     * Falls back to defaultValue when the key is absent, as ULTool.getJsonInt decides.
     */
    public static int getCopInt(String key, int defaultValue) {
        return ULTool.getJsonInt(copInfo, key, defaultValue);
    }

    public static String getCopJsonString() {
        return copInfo.toString();
    }
}

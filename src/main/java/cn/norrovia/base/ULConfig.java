/*
 * Keeps the SDK configuration, parsed from the assets file cConfig.json into one static
 * JsonObject, together with module naming constants and two lazily cached values. loadConfig has
 * to run first. getModuleList and getSdkVersion fill their caches on their first call and never
 * refresh them, so a call made before loading keeps whatever it read at that time.
 */
package cn.norrovia.base;

import android.content.Context;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * SDK配置模块，配置内容由{@link #loadConfig(Context)}读取
 */
public class ULConfig {
    public static final String MODULE_SDK_PACKAGE = "cn.norrovia.module.sdk.";
    public static final String MODULE_CHECK_PACKAGE = "cn.norrovia.module.modulecheck.";
    public static final String MODULE_CHECK_PREFIX = "MC";
    public static final String APPLICATION_PACKAGE = "cn.norrovia.module.application.";
    public static final String APPLICATION_CLASS_SUFFIX = "Application";
    /**
     * Comma-separated default module names, which are either appended to the configured list or
     * used on their own.
     */
    public static final String DEFAULT_MODULES = "ULAccountTask,ULCdk,ULDefaultModule," +
            "ULAdvancedSetting,ULFloatModule,NorroViaAdModule";
    public static final String VERSION_NAME = "v0.0.1_alpha";
    private static final String TAG = "ULConfig";
    private static final String CONFIG_FILE_NAME = "cConfig.json";
    private static JsonObject config;
    private static String[] moduleCache;
    private static String channelCache = "";
    private static String sdkVersionCache;

    /**
     * 获取包含所有SDK信息的{@link JsonObject}对象
     */
    public static JsonObject getConfig() {
        return config;
    }

    /**
     * 获取基础模块集合
     */
    public static String[] getModuleList() {
        // moduleList loses its first seven characters before the defaults are appended:
        // "common,ULPay" becomes "ULPay,ULAccountTask,...". A value of six characters or fewer
        // yields only the defaults.
        if (moduleCache == null) {
            String moduleListParam = ULTool.getJsonString(config, "moduleList", "");
            if (moduleListParam.length() > 6) {
                String moduleListString = moduleListParam.substring(7) + "," +
                        ULConfig.DEFAULT_MODULES;
                moduleCache = moduleListString.split(",");
            } else {
                SdkLogger.error(TAG, "出包列表中只有common模块");
                moduleCache = ULConfig.DEFAULT_MODULES.split(",");
            }
        }
        return moduleCache;
    }

    /**
     * 读取assets中的配置文件
     *
     * @param context 上下文对象
     */
    public static void loadConfig(Context context) {
        // Try-with-resources closes both the stream and the reader. On any failure the error is
        // logged and config keeps its previous value, which is null on the first load.
        try (InputStream inputStream = context.getResources().getAssets().open(CONFIG_FILE_NAME);
             InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8")) {
            config = JsonObject.readFrom(reader);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.error(TAG, "getConfigInfo: Read File Failed!");
        }
    }

    public static String getSdkVersion() {
        // A missing sdkVersion is cached as the literal string "null", not as a null reference.
        if (sdkVersionCache == null)
            sdkVersionCache = ULTool.getJsonString(config, "sdkVersion", "null");
        return sdkVersionCache;
    }
}

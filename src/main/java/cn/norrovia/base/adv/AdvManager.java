/*
 * Routes the game's ad commands to the module that owns the ad id. Modules are built by reflection
 * from the module list and given their ad ids from o_sdk_adv_list. Each request and each result is
 * written to AdvLogRecorder. Open requests and their results also pass through AdTimeoutManager.
 * Results return to the game by JsonRpcCall, and every command answers even when no module has the
 * ad id.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.AdTimeoutManager;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.statistics.ULStatisticsType;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.event.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告调度：游戏的广告命令交给提供该广告位的广告模块（moduleList中继承ULAdvBase的类，
 * 广告位见配置o_sdk_adv_list），广告结果经超时管理后以/c/openAdvResult回传游戏。
 */
public class AdvManager {
    private static final String TAG = "AdvManager";
    private static final String ADV_LIST_KEY = "o_sdk_adv_list";
    /**
     * Filled only by setInitTime, so before that every lookup finds no provider.
     */
    private static final List<ULAdvBase> providers = new ArrayList<>();
    private static long initTime;
    /**
     * Increased by each showAdv and never reset, so requests in one process get 1, 2, 3 and so on.
     */
    private static int requestSerialNum = 0;

    /**
     * SDK初始化时调用：记下时间并按配置创建广告模块
     */
    public static void setInitTime(long time) {
        initTime = time;
        // Clearing first means a repeated init rebuilds the providers and does not add duplicates.
        providers.clear();
        JsonObject advList = ULTool.getJsonObject(ULTool.getConfigJson(), ADV_LIST_KEY, new JsonObject());
        for (String name : ULConfig.getModuleList()) {
            Class<?> moduleClass;
            try {
                moduleClass = Class.forName(ULConfig.MODULE_SDK_PACKAGE + name);
            } catch (ClassNotFoundException e) {
                // Names that are not classes, or are not ad modules, are skipped without a log
                // line.
                continue;
            }
            if (!ULAdvBase.class.isAssignableFrom(moduleClass)) {
                continue;
            }
            try {
                // Requires a public no-argument constructor. A module whose constructor fails is
                // logged and left out, and the other modules are still built.
                ULAdvBase provider = (ULAdvBase) moduleClass.getConstructor().newInstance();
                // Ad ids are looked up under the module's own name. For example,
                // {"o_sdk_adv_list":{"Foo":[{"advId":"a1","advType":"video"}]}} gives module Foo
                // the ad a1 of type video.
                for (JsonValue adv : ULTool.getJsonArray(advList, name, new JsonArray())) {
                    provider.addAdv(ULTool.getJsonString(adv.asObject(), "advId", ""),
                            ULTool.getJsonString(adv.asObject(), "advType", ""));
                }
                providers.add(provider);
                SdkLogger.info(TAG, "广告模块:" + name);
            } catch (Exception e) {
                SdkLogger.error(TAG, "广告模块" + name + "创建失败:" + e);
            }
        }
    }

    static long getInitTime() {
        return initTime;
    }

    private static ULAdvBase findProvider(String advId) {
        for (ULAdvBase provider : providers) {
            // The first provider in module-list order that claims the id wins, so an id listed
            // under two modules reaches only the first.
            if (provider.hasAdv(advId)) {
                return provider;
            }
        }
        return null;
    }

    public static void openAdv(JsonValue data) {
        showAdv(ULTool.toJsonObject(data, new JsonObject()));
    }

    /**
     * 展示广告，gameAdvData含advId、tag、userData
     */
    public static void showAdv(JsonObject gameAdvData) {
        JsonObject sdkAdvData = new JsonObject();
        // Pre-increment, so the first request carries serial number 1.
        sdkAdvData.add("requestSerialNum", ++requestSerialNum);
        JsonObject advMessage = new JsonObject();
        advMessage.add("gameAdvData", gameAdvData);
        advMessage.add("sdkAdvData", sdkAdvData);
        JsonObject message = new JsonObject();
        message.add("cmd", "/c/openAdv");
        message.add("data", advMessage);
        AdvLogRecorder.getInstance().record(message);
        // The timeout watch starts before any dispatch. Even the no-provider failure below then
        // passes through onAdResultMessage and closes it.
        AdTimeoutManager.onOpenAdMessage(message.toString());

        String advId = ULTool.getJsonString(gameAdvData, "advId", "");
        ULAdvBase provider = findProvider(advId);
        if (provider == null) {
            // With no provider, the failure is reported at once, with an empty advType and a
            // message that names the id.
            onAdvResult(null, advMessage, ULAdvBase.RESULT_FAILED, "没有提供该广告位的广告模块:" + advId);
            return;
        }
        provider.openAdv(advMessage);
    }

    /**
     * 广告模块上报的结果：结束超时、记录、上报统计并回传游戏
     */
    static void onAdvResult(ULAdvBase provider, JsonObject advMessage, String result, String msg) {
        JsonObject gameAdvData = ULTool.toJsonObject(advMessage.get("gameAdvData"), new JsonObject());
        JsonObject sdkAdvData = ULTool.toJsonObject(advMessage.get("sdkAdvData"), new JsonObject());
        String advId = ULTool.getJsonString(gameAdvData, "advId", "");
        String tag = ULTool.getJsonString(gameAdvData, "tag", "");
        // The type comes from the provider's own table. It is empty when no provider was found.
        String advType = provider == null ? "" : provider.getAdvType(advId);
        JsonObject resultData = new JsonObject();
        // Only failed maps to code 0. show, click, close and success all give code 1.
        resultData.add("code", ULAdvBase.RESULT_FAILED.equals(result) ? 0 : 1);
        resultData.add("result", result);
        resultData.add("msg", msg);
        resultData.add("advId", advId);
        resultData.add("advType", advType);
        resultData.add("tag", tag);
        resultData.add("userData", ULTool.getJsonString(gameAdvData, "userData", ""));
        // -1 marks a message that carried no serial number.
        resultData.add("requestSerialNum", ULTool.getJsonInt(sdkAdvData, "requestSerialNum", -1));
        JsonObject message = new JsonObject();
        message.add("cmd", "/c/openAdvResult");
        message.add("data", resultData);
        SdkLogger.info(TAG, "广告结果:" + message);

        // The timeout is ended first. Then the result is logged, reported to statistics under
        // ULA_GAME_ADV_INFO with the module's class name, and sent to the game.
        AdTimeoutManager.onAdResultMessage(message.toString());
        AdvLogRecorder.getInstance().record(message);
        EventBus.getInstance().dispatch("eventULAccountTask",
                ULTool.buildAccountTaskData(String.valueOf(ULStatisticsType.ULA_GAME_ADV_INFO),
                        provider == null ? "" : provider.getClass().getSimpleName(),
                        "",
                        result,
                        msg,
                        "",
                        advId,
                        tag,
                        "",
                        ""));
        // sendRpc去掉requestSerialNum，记录中保留
        NorroViaManager.JsonRpcCall("/c/openAdvResult", resultData);
    }

    public static void closeAdv(JsonValue data) {
        JsonObject request = record("/c/closeAdv", data);
        String advId = ULTool.getJsonString(request, "advId", "");
        ULAdvBase provider = findProvider(advId);
        // An unknown ad id answers failed, without calling any module.
        sendResult("/c/closeAdvResult", request, "advId", provider != null && provider.closeAdv(advId));
    }

    public static void closeAllAdvByType(JsonValue data) {
        JsonObject request = record("/c/closeAllAdvByType", data);
        String advType = ULTool.getJsonString(request, "advType", "");
        boolean closed = false;
        for (ULAdvBase provider : providers) {
            // The provider is called before the || test, so every module is asked to close, even
            // after one has already succeeded. The answer is success if any of them closed
            // something.
            closed = provider.closeAllAdvByType(advType) || closed;
        }
        sendResult("/c/closeAllAdvByTypeResult", request, "advType", closed);
    }

    public static void closeNativeAdv(JsonValue data) {
        JsonObject request = record("/c/closeNativeAdv", data);
        String advId = ULTool.getJsonString(request, "advId", "");
        ULAdvBase provider = findProvider(advId);
        sendResult("/c/closeNativeAdvResult", request, "advId", provider != null && provider.closeNativeAdv(advId));
    }

    public static void clickNativeAdv(JsonValue data) {
        JsonObject request = record("/c/clickNativeAdv", data);
        String advId = ULTool.getJsonString(request, "advId", "");
        ULAdvBase provider = findProvider(advId);
        sendResult("/c/clickNativeAdvResult", request, "advId", provider != null && provider.clickNativeAdv(advId));
    }

    public static void getAdvState(JsonValue data) {
        JsonObject request = record("/c/getAdvState", data);
        String advId = ULTool.getJsonString(request, "advId", "");
        ULAdvBase provider = findProvider(advId);
        JsonObject result = new JsonObject();
        result.add("advId", advId);
        // canShow is false both for an unknown id and for an ad that is not ready.
        result.add("canShow", provider != null && provider.isAdvReady(advId));
        result.add("userData", ULTool.getJsonString(request, "userData", ""));
        record("/c/getAdvStateResult", result);
        NorroViaManager.JsonRpcCall("/c/getAdvStateResult", result);
    }

    public static void onPause() {
        for (ULAdvBase provider : providers) {
            provider.onPause();
        }
    }

    public static void onResume() {
        for (ULAdvBase provider : providers) {
            provider.onResume();
        }
    }

    /**
     * Logs an incoming or outgoing message under cmd and returns its data as an object. Non-object
     * data becomes an empty object, so the getters fall back to their defaults.
     */
    private static JsonObject record(String cmd, JsonValue data) {
        JsonObject request = ULTool.toJsonObject(data, new JsonObject());
        JsonObject message = new JsonObject();
        message.add("cmd", cmd);
        message.add("data", request);
        AdvLogRecorder.getInstance().record(message);
        return request;
    }

    private static void sendResult(String cmd, JsonObject request, String key, boolean done) {
        JsonObject result = new JsonObject();
        // For example, a closeAdv of {"advId":"a1","userData":"u"} that succeeds sends
        // {"code":1,"msg":"success","advId":"a1","userData":"u"}.
        result.add("code", done ? 1 : 0);
        result.add("msg", done ? "success" : "failed");
        result.add(key, ULTool.getJsonString(request, key, ""));
        result.add("userData", ULTool.getJsonString(request, "userData", ""));
        record(cmd, result);
        NorroViaManager.JsonRpcCall(cmd, result);
    }
}

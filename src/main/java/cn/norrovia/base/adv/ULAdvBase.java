/*
 * Base class of an ad module. AdvManager fills each instance's table of ad id to ad type and then
 * calls the abstract methods by ad id. A subclass reports every outcome of openAdv through
 * onAdvResult, passing back the same advMessage it was given. Lookup and type reporting both read
 * the shared table.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告模块基类：广告渠道继承它（需有public无参构造），由AdvManager按moduleList创建，
 * 广告位来自配置o_sdk_adv_list。结果经{@link #onAdvResult}交回AdvManager。
 */
public abstract class ULAdvBase {
    public static final String RESULT_SHOW = "show";
    public static final String RESULT_CLICK = "click";
    public static final String RESULT_CLOSE = "close";
    /** 激励广告播放完毕后关闭，发放奖励 */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILED = "failed";

    /**
     * Insertion order is kept. A repeated advId overwrites its type.
     */
    private final Map<String, String> advTypes = new LinkedHashMap<>();

    /**
     * Package-private, so only AdvManager, during setInitTime, can add ad ids.
     */
    void addAdv(String advId, String advType) {
        advTypes.put(advId, advType);
    }

    public boolean hasAdv(String advId) {
        return advTypes.containsKey(advId);
    }

    public String getAdvType(String advId) {
        // Returns null for an id this module does not own.
        return advTypes.get(advId);
    }

    /**
     * 展示广告
     *
     * @param advMessage /c/openAdv消息的data：gameAdvData与sdkAdvData
     */
    public abstract void openAdv(JsonObject advMessage);

    /** @return 是否关闭了正在展示的广告 */
    public abstract boolean closeAdv(String advId);

    /** @return 是否关闭了该类型的广告 */
    public abstract boolean closeAllAdvByType(String advType);

    public abstract boolean closeNativeAdv(String advId);

    public abstract boolean clickNativeAdv(String advId);

    /** @return 该广告位当前能否展示 */
    public abstract boolean isAdvReady(String advId);

    public abstract void onPause();

    public abstract void onResume();

    /**
     * 上报广告结果
     *
     * @param advMessage openAdv收到的data
     * @param result     RESULT_*之一
     */
    protected void onAdvResult(JsonObject advMessage, String result, String msg) {
        // Passes this as the provider, so the result carries this module's ad type and class name.
        AdvManager.onAdvResult(this, advMessage, result, msg);
    }
}

package cn.norrovia.module.modulecheck;

import android.view.View;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A layout of the test panel. MCULManager builds it once per activity (initLayout), calls onClick
 * and onShow each time the key sequence opens it, onHide when it is closed and onRemove when its
 * activity is left.
 */
public abstract class ModuleLayout {

    public abstract void onClick();

    public abstract void initLayout();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onRemove();

    public abstract View getView();

    /**
     * The ad request that the game would send with /c/openAdv for this ad id.
     */
    public JsonValue getAdvInfo(String advId) {
        JsonObject advInfo = new JsonObject();
        advInfo.set("advId", advId);
        advInfo.set("userData", "moduleCheck");
        return advInfo;
    }

    /**
     * Whether payInfo (o_sdk_common_base_pay_info) holds an item for payId.
     */
    public boolean hasPayInfo(String payId, JsonObject payInfo) {
        return payInfo != null && ULTool.getJsonObject(payInfo, payId, null) != null;
    }

    /**
     * A copy of the base pay item of payId with its payId added, as the game's /c/openPay data
     * names it; null when there is no such item.
     */
    public JsonValue getPayInfo(String payId) {
        JsonObject payItem = ULTool.getJsonObject(ULModuleBaseSdk.getBasePayInfo(), payId, null);
        if (payItem == null) {
            return null;
        }
        JsonObject payInfo = JsonObject.readFrom(payItem.toString());
        payInfo.set("payId", payId);
        payInfo.set("userData", "moduleCheck");
        return payInfo;
    }
}

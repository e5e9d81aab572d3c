// Stands in for a channel's billing SDK and its pay module, a billing service that is not served here.
package cn.norrovia.module.sdk;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.ULModuleBaseSdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.UUID;

/**
 * Stand-in for a channel's billing SDK and the module that joins it to the SDK: it takes the pay
 * requests given to it and answers as the billing service would, later, on the main thread. No
 * money is taken here, so the player never pays: every request ends cancelled, unless a test's own
 * call ({@link #setPaid}) plays a player who pays.
 */
public class ULStubPay extends ULModuleBaseSdk {
    private static final String TAG = "ULStubPay";
    private static volatile boolean paid = false;

    /**
     * For a test only: whether the billing service answers the next requests as paid.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    public PriorityLevel getPriorityLevel() {
        return PriorityLevel.levelOperator;
    }

    @Override
    public String getPayInfoKey() {
        return "o_sdk_stub_pay_pay_info";
    }

    @Override
    protected void dispatchPayRequest(final PayRequest payRequest, final boolean isStopDispatch) {
        SdkLogger.info(TAG, "pay " + payRequest.getPayCode() + " " + payRequest.getProName() + " price:" + payRequest.getPrice());
        final JsonObject rawParam = payRequest.getRawValue().asObject();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    reportPayResult(PayResult.paySuccess, rawParam, UUID.randomUUID().toString(), isStopDispatch);
                } else {
                    reportPayResultWithoutOrder(PayResult.payCancel, rawParam, isStopDispatch);
                }
            }
        });
    }

    @Override
    public void onPayResult(PayResult code) {
        SdkLogger.info(TAG, "onPayResult:" + code);
    }

    @Override
    public void handleExitAction(ExitAction exitAction) {
        SdkLogger.info(TAG, "handleExitAction:" + exitAction);
    }

    /**
     * A billing service has no exit dialog: the exit goes on to the next module, or the game exits.
     */
    @Override
    public void handleExitEvent(JsonValue exitParam) {
        onExitDialogAction(ExitAction.exitConfirm, exitParam);
    }

    @Override
    public void onInitModule() {
        SdkLogger.info(TAG, "onInitModule");
        // as a channel module does: the pays, ads and logins of the game go to the statistics
        enableAccountTask();
    }

    @Override
    public void onDestroyModule() {
        SdkLogger.info(TAG, "onDestroyModule");
    }

    @Override
    public String onCommand(String params) {
        return null;
    }

    @Override
    public JsonObject onJsonRpcCall(JsonObject params) {
        return null;
    }

    @Override
    public String onGetValue(String cmd) {
        return null;
    }
}

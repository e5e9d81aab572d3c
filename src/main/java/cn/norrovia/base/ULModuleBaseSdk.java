/*
 * Abstract base for SDK modules that take part in pay and exit handling over the EventBus. The
 * constructor builds a pay listener and an exit listener and subscribes to the prepare events;
 * those later register the listeners at priorities taken from the subclass's PriorityLevel. An
 * eventOpenPay is reported as a request, then resolved against the cached pay info into a
 * PayRequest for dispatchPayRequest. The subclass reports the outcome through reportPayResult,
 * which notifies the game and, on failure or cancel, re-dispatches eventOpenPay. Static helpers
 * track a per-day login limit in prefs, load priorities and result texts, and cache the base pay
 * info. initPayTexts must run before results are reported, or the messages are null.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import cn.norrovia.statistics.ULStatisticsType;
import cn.norrovia.utils.CityResUtils;
import cn.norrovia.utils.DialogUtils;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.StringResUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SDK基础模块类<br>
 * 主要用于管理监听的支付、退出事件，和附加的一些简单的功能
 */
public abstract class ULModuleBaseSdk extends BaseModule implements PayEvents.PayEventListener {

    /**
     * 运营商请求支付优先级，默认为1000
     */
    public static int PAY_PRIORITY_OPERATOR = 1000;

    /**
     * 渠道请求支付优先级，默认为100
     */
    public static int PAY_PRIORITY_CHANNEL = 100;

    /**
     * 运营商请求退出优先级，默认为100
     */
    public static int EXIT_PRIORITY_OPERATOR = 100;

    /**
     * 渠道请求退出优先级，默认为1000
     */
    public static int EXIT_PRIORITY_CHANNEL = 1000;
    /**
     * Static and shared by every module instance. It holds the base pay info after its first
     * successful load and is never reset.
     */
    private static JsonObject payInfoCache;
    /**
     * Prefs group holding the daily login count and the timestamp of the day's first recorded
     * login.
     */
    private static final String LOGIN_LIMIT_KEY = "login_limit";
    private static final String LOGIN_COUNT_KEY = "login_count";
    private static final String LAST_LOGIN_DAY_KEY = "last_day_first_login_time";
    /**
     * Per-instance cache filled by getCachedPayInfo from this module's own pay info key.
     */
    private JsonObject cachedPayInfo = null;
    /**
     * The three result texts stay null until initPayTexts runs.
     */
    private static String paySucceededText;
    private static String payFailedText;
    private static String payCancelledText;
    /**
     * Created in the constructor, but registered on the bus only when the matching prepare event
     * fires.
     */
    EventData.EventListener payOpenListener = null;
    EventData.EventListener exitGameListener = null;

    /**
     * 支付状态
     */
    public enum PayResult {
        /**
         * 支付成功
         */
        paySuccess,
        /**
         * 支付失败
         */
        payFailed,
        /**
         * 支付取消
         */
        payCancel
    }

    /**
     * Passed to handleExitAction and onExitDialogAction to tell confirm from cancel.
     */
    public enum ExitAction {
        exitConfirm, exitCancel
    }

    /**
     * 上报类型
     */
    public enum ReportType {
        /**
         * 请求支付
         */
        requestPay,
        /**
         * 支付成功
         */
        success,
        /**
         * 支付失败
         */
        failed,
        /**
         * 支付取消
         */
        cancel
    }

    /**
     * Turned into concrete pay and exit listener priorities through ModulePriority.
     */
    public enum PriorityLevel {
        /**
         * 运营商优先等级
         */
        levelOperator,

        /**
         * 第三方优先等级
         */
        levelThird
    }

    /**
     * Non-static inner class, so it can only be created from a module instance. It carries the pay
     * item fields plus the raw event data.
     */
    public class PayRequest {
        private String payId;
        private String payCode;
        private String price;
        private String proName;
        private JsonValue rawValue;

        public String getPayCode() {
            return payCode;
        }

        public String getPayId() {
            return payId;
        }

        public JsonValue getRawValue() {
            return rawValue;
        }

        public String getPrice() {
            return price;
        }

        public String getProName() {
            return proName;
        }

        public void setPayCode(String payCode) {
            this.payCode = payCode;
        }

        public void setPayId(String payId) {
            this.payId = payId;
        }

        public void setRawValue(JsonValue rawValue) {
            this.rawValue = rawValue;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProName(String proName) {
            this.proName = proName;
        }
    }

    /**
     * 普通模块构造函数
     */
    public ULModuleBaseSdk() {
        // getPriorityLevel is called from this constructor through registerPayAndExitListeners,
        // before subclass field initializers run, so it must not depend on subclass instance
        // state.
        super();
        initDispatchListeners();
        registerPayAndExitListeners();
    }

    /**
     * 获取优先等级
     */
    public abstract PriorityLevel getPriorityLevel();

    /**
     * Uses the config object under payInfoKey unless it is missing, empty, or its first key is
     * "0". Otherwise it falls back to the base pay info minus items whose payPolicy is "2". For
     * example, base {p1:{payPolicy:"1"},p2:{payPolicy:"2"}} yields {p1:...}. Returns null when the
     * base info is also missing.
     */
    public static JsonObject loadPayInfo(String payInfoKey) {
        JsonObject payInfo = null;
        if (!TextUtils.isEmpty(payInfoKey))
            payInfo = ULTool.getConfigJsonObject(payInfoKey, null);
        if (payInfo != null && payInfo.names().size() >= 1) {
            String firstKey = payInfo.names().get(0);
            if ("0".equals(firstKey)) {
                payInfo = null;
            }
        } else {
            payInfo = null;
        }
        // 未取到有效配置时，使用基础支付信息并剔除payPolicy为2的项
        if (payInfo == null) {
            JsonValue basePayInfoValue = getBasePayInfo();
            if (basePayInfoValue == null) {
                return null;
            }
            // Copied through toString and readFrom so that removing keys does not alter the shared
            // payInfoCache.
            payInfo = JsonObject.readFrom(basePayInfoValue.toString());
            List<String> removedKeys = new ArrayList<>();
            for (JsonObject.Member member : payInfo) {
                // Each base pay info member must be a JSON object, because asObject throws
                // otherwise.
                JsonObject itemInfo = member.getValue().asObject();
                String policy = ULTool.getJsonString(itemInfo, "payPolicy", "");
                if ("2".equals(policy)) {
                    removedKeys.add(member.getName());
                }
            }
            // Keys are collected first and removed afterwards, so the object is not modified while
            // it is being iterated.
            for (String key : removedKeys) {
                payInfo.remove(key);
            }
        }
        return payInfo;
    }

    private static void loadPriorities() {
        // The config defaults match the field initializers, so missing keys leave the priorities
        // unchanged.
        PAY_PRIORITY_OPERATOR = ULTool.getConfigInt("s_sdk_pay_priority_operator", 1000);
        PAY_PRIORITY_CHANNEL = ULTool.getConfigInt("s_sdk_pay_priority_channel", 100);
        EXIT_PRIORITY_CHANNEL = ULTool.getConfigInt("s_sdk_exit_priority_channel", 1000);
        EXIT_PRIORITY_OPERATOR = ULTool.getConfigInt("s_sdk_exit_priority_operator", 100);
    }

    /**
     * 加载优先级配置并初始化支付结果文本
     */
    public static void initPayTexts() {
        loadPriorities();
        // Texts come from string resources of the current manager activity, with Chinese literals
        // as the fallback.
        paySucceededText = StringResUtils.getString(NorroViaManager.getActivity(),
                "ul_pay_common_payment_succeeded", "支付成功");
        payFailedText = StringResUtils.getString(NorroViaManager.getActivity(),
                "ul_pay_common_payment_failed", "支付失败");
        payCancelledText = StringResUtils.getString(NorroViaManager.getActivity(),
                "ul_pay_common_payment_cancelled", "支付取消");
    }

    private void initDispatchListeners() {
        // The concrete subclass's simple name is reported as channelName for every pay request.
        final String channelName = getClass().getSimpleName();
        payOpenListener = new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                // The event data must be a JSON object; it is reported as requestPay before
                // handlePayEvent resolves it.
                JsonValue payInfo = (JsonValue) eventData.data;
                JsonObject reportExtraData = new JsonObject();
                reportExtraData.set("channelName", channelName);
                reportExtraData.set("reportType", ReportType.requestPay.name());
                ULModuleBaseSdk.reportPayEvent(payInfo.asObject(), reportExtraData);
                handlePayEvent(payInfo);
            }
        };
        exitGameListener = new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                JsonValue param = (JsonValue) eventData.data;
                handleExitEvent(param);
            }
        };
    }

    /**
     * 是否可以登陆
     *
     * @return 是否可以登陆
     */
    public static boolean canLoginToday() {
        // Default -1 means unlimited, 0 always blocks, and a positive limit is compared with the
        // stored count only when the stored timestamp falls on today. With limit 3 and a stored
        // count of 3 from today, this returns false; with the same count from yesterday, it
        // returns true.
        int loginMaxCount = ULTool.getConfigInt("i_sdk_common_login_max_count", -1);
        if (loginMaxCount == 0) {
            return false;
        } else if (loginMaxCount > 0) {
            long lastLoginTime = PrefsUtils.getInstance().getLong(NorroViaManager.getActivity(),
                    LOGIN_LIMIT_KEY, LAST_LOGIN_DAY_KEY, 0L);
            int loginCount = PrefsUtils.getInstance().getInt(NorroViaManager.getActivity(), LOGIN_LIMIT_KEY,
                    LOGIN_COUNT_KEY, 0);
            Calendar calendar = Calendar.getInstance();
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentYear = calendar.get(Calendar.YEAR);
            Calendar cacheCalendar = Calendar.getInstance();
            cacheCalendar.setTimeInMillis(lastLoginTime);
            int cacheDay = cacheCalendar.get(Calendar.DAY_OF_YEAR);
            int cacheMonth = cacheCalendar.get(Calendar.MONTH);
            int cacheYear = cacheCalendar.get(Calendar.YEAR);
            if (currentYear == cacheYear) {
                if (currentMonth == cacheMonth) {
                    if (cacheDay == currentDay) {
                        if (loginCount >= loginMaxCount) {
                            SdkLogger.info(String.format("登录次数已达限制:loginCount=%d,loginMaxCount=%d", loginCount, loginMaxCount));
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 是否需要强制登陆
     *
     * @return 是否需要强制登陆
     */
    @Deprecated
    public static boolean isForceLoginRequired() {
        // Forced login applies when the config flag is 1, its default, and a login is still
        // allowed today.
        return ULTool.getConfigInt("i_sdk_common_force_login", 1)
                == 1 && canLoginToday();
    }

    /**
     * Does nothing here; subclasses start the actual payment. isStopDispatch tells them whether
     * failed results should stop without re-dispatch.
     */
    protected void dispatchPayRequest(PayRequest payRequest, boolean isStopDispatch) {

    }


    /**
     * 上报支付事件
     *
     * @param payInfo     支付信息
     * @param reportExtra 上报的额外信息
     */
    public static void reportPayEvent(JsonObject payInfo, JsonObject reportExtra) {
        // Missing fields become empty strings. Channel, price, report type and order id come from
        // reportExtra, while payType and payId come from payInfo, and all are sent as a
        // ULA_GAME_PAY_INFO record.
        String channelName = ULTool.getJsonString(reportExtra, "channelName", "");
        String price = ULTool.getJsonString(reportExtra, "price", "");
        String reportType = ULTool.getJsonString(reportExtra, "reportType", "");
        String channelOrderId = ULTool.getJsonString(reportExtra, "channelOrderId", "");
        String payType = ULTool.getJsonString(payInfo, "payType", "");
        String payId = ULTool.getJsonString(payInfo, "payId", "");
        EventBus.getInstance().dispatch("eventULAccountTask",
                ULTool.buildReportData(String.valueOf(ULStatisticsType.ULA_GAME_PAY_INFO), channelName, payType, price, reportType, payId,
                        channelOrderId));
    }

    /**
     * 注册支付、退出相关事件的监听
     */
    private void registerPayAndExitListeners() {
        // The real eventOpenPay and eventExitGame listeners are registered only from these prepare
        // events, at priorities derived from getPriorityLevel.
        EventBus.getInstance().addListener("eventPrepareOpenPay", ModulePriority.getPayPriority(getPriorityLevel()), new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                registerPayListener();
            }
        });
        EventBus.getInstance().addListener("eventPrepareExitGame", ModulePriority.getExitPriority(getPriorityLevel()), new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                registerExitListener();
            }
        });
        EventBus.getInstance().addListener("eventExitGameWithoutThird", NONE, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                // Consumes the event, then shows the manager's own exit confirmation.
                eventData.consume();
                NorroViaManager.showExitConfirm();
            }
        });
    }

    /**
     * 强制登陆
     */
    @Deprecated
    public static void showForceLoginDialog(final Activity activity,
                                            final DialogInterface
                                                    .OnClickListener onConfirmClickListener,
                                            DialogInterface
                                                    .OnClickListener onCancelClickListener) {
        // Strings are resolved from the passed activity, but the dialog is shown on the manager's
        // current activity.
        String title = activity.getString(CityResUtils.getStringId(activity, "ul_common_dialog_title"));
        String message =
                activity.getString(CityResUtils.getStringId(activity, "ul_channel_force_login_message"));
        String btnConfirm = activity.getString(CityResUtils.getStringId(activity, "ul_btn_confirm"));
        String btnCancel = activity.getString(CityResUtils.getStringId(activity, "ul_btn_exit"));
        ULTool.showDialog(NorroViaManager.getActivity(), title, message, btnConfirm, btnCancel, onConfirmClickListener,
                onCancelClickListener);
    }

    public static void showForceLoginConfirmDialog(final Activity activity,
                         final DialogUtils.DialogCallback onConfirmClickListener,
                         final DialogUtils.DialogCallback onCancelClickListener
                                                    ) {
        String message =
                activity.getString(CityResUtils.getStringId(activity, "ul_channel_force_login_message"));
        String btnConfirm = activity.getString(CityResUtils.getStringId(activity, "ul_btn_confirm"));
        String btnCancel = activity.getString(CityResUtils.getStringId(activity, "ul_btn_exit"));
        // showTwoButtonDialog takes the cancel text and callback before the confirm ones.
        DialogUtils.getInstance().showTwoButtonDialog(activity, message, btnCancel, btnConfirm, onCancelClickListener, onConfirmClickListener);
    }

    /**
     * 登陆次数记录
     */
    public static void recordLoginCount() {
        // When the stored timestamp is not today, the count restarts at 0 and the timestamp is set
        // to now; then the count is incremented and saved. A count of 5 from yesterday becomes 1,
        // while a count of 2 from today becomes 3.
        long lastLoginTime = PrefsUtils.getInstance().getLong(NorroViaManager.getActivity(),
                LOGIN_LIMIT_KEY, LAST_LOGIN_DAY_KEY, 0L);
        int loginCount = PrefsUtils.getInstance().getInt(NorroViaManager.getActivity(), LOGIN_LIMIT_KEY,
                LOGIN_COUNT_KEY, 0);
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        Calendar cacheCalendar = Calendar.getInstance();
        cacheCalendar.setTimeInMillis(lastLoginTime);
        int cacheDay = cacheCalendar.get(Calendar.DAY_OF_YEAR);
        int cacheMonth = cacheCalendar.get(Calendar.MONTH);
        int cacheYear = cacheCalendar.get(Calendar.YEAR);
        if (currentYear == cacheYear) {
            if (currentMonth == cacheMonth) {
                if (cacheDay != currentDay) {
                    loginCount = 0;
                    PrefsUtils.getInstance().putLong(NorroViaManager.getActivity(), LOGIN_LIMIT_KEY,
                            LAST_LOGIN_DAY_KEY, calendar.getTimeInMillis());
                }

            } else {
                //原本登陆时间就不是今天
                loginCount = 0;
                PrefsUtils.getInstance().putLong(NorroViaManager.getActivity(), LOGIN_LIMIT_KEY, LAST_LOGIN_DAY_KEY,
                        calendar.getTimeInMillis());
            }
        } else {
            //原本登陆时间就不是今天
            loginCount = 0;
            PrefsUtils.getInstance().putLong(NorroViaManager.getActivity(), LOGIN_LIMIT_KEY,
                    LAST_LOGIN_DAY_KEY, calendar.getTimeInMillis());
        }
        loginCount++;
        SdkLogger.info("登录次数loginCount=" + loginCount);
        PrefsUtils.getInstance().putInt(NorroViaManager.getActivity(),
                LOGIN_LIMIT_KEY, LOGIN_COUNT_KEY, loginCount);
    }

    public static JsonObject getBasePayInfo() {
        // When the config lacks the key, the cache stays null and the lookup repeats on the next
        // call.
        if (payInfoCache == null)
            payInfoCache = ULTool.getConfigJsonObject("o_sdk_common_base_pay_info", null);
        return payInfoCache;
    }

    /**
     * 根据支付ID获取支付策略<br>
     * 其中，若支付信息表中不存在当前支付Id,则返回1
     *
     * @param payId 支付ID
     */
    public static int getPayPolicy(String payId) {
        // Both an unknown payId and a missing payPolicy field give 1.
        JsonObject payItem = ULTool.getJsonObject(getBasePayInfo(), payId, null);
        if (payItem == null) {
            return 1;
        } else {
            return ULTool.getJsonInt(payItem, "payPolicy", 1);
        }
    }

    /**
     * 获取缓存的支付信息<br>
     * 该值不存在则首次载入
     *
     * @return 缓存的支付信息
     */
    public JsonObject getCachedPayInfo() {
        // A null result is not cached, so loading is retried on every call until it succeeds.
        if (cachedPayInfo == null) {
            cachedPayInfo = ULModuleBaseSdk.loadPayInfo(getPayInfoKey());
        }
        return cachedPayInfo;
    }

    public abstract String getPayInfoKey();

    protected void reportPayResultWithoutOrder(PayResult code, JsonObject rawParam, boolean isStopDispatch) {
        // Passing null for the order id means no channelOrderId field is added to the report.
        reportPayResult(code, rawParam, null, isStopDispatch);
    }

    /**
     * 支付结果回调，SDK模块收到支付结果后调用本方法进行支付事件上报
     *
     * @param code           支付结果
     * @param rawParam       支付参数
     * @param channelOrderId 渠道订单号
     */
    protected void reportPayResult(PayResult code, JsonObject rawParam, String channelOrderId, boolean isStopDispatch) {
        String codeString = code.name();
        // The name loses its "pay" prefix: paySuccess gives "success", payFailed "failed" and
        // payCancel "cancel".
        String resultStr = codeString.substring(3).toLowerCase();
        String resultCode = "";
        // The subclass hook runs before any reporting or game notification.
        onPayResult(code);
        String message = "";
        String payId = ULTool.getJsonString(rawParam, "payId", "");
        String userData = ULTool.getJsonString(rawParam, "userData", "");
        JsonObject reportExtra = new JsonObject();
        if (channelOrderId != null)
            reportExtra.set("channelOrderId", channelOrderId);
        ReportType reportType = ReportType.requestPay;
        // Every PayResult value has a case here, so the requestPay default is always replaced.
        switch (code) {
            case payCancel: {
                reportType = ReportType.cancel;
                reportExtra.set("reportType", reportType.name());
                break;
            }
            case paySuccess: {
                reportType = ReportType.success;
                reportExtra.set("reportType", reportType.name());
                break;
            }
            case payFailed: {
                reportType = ReportType.failed;
                reportExtra.set("reportType", reportType.name());
                break;
            }
        }
        reportExtra.set("channelName", this.getClass().getSimpleName());
        // The item's price is divided by 100: "600" gives 6.0, reported as "6.0". A missing item
        // or price gives 0.0, and the price must parse as a float.
        float price = Float.parseFloat(ULTool.getJsonString(ULTool.getJsonObject(getCachedPayInfo(), payId, null), "price", "0")) / 100f;
        reportExtra.set("price", String.valueOf(price));

        reportPayEvent(rawParam, reportExtra);
        // A success is sent both as an eventPaySuccessfully event and as a /c/payResult JSON-RPC
        // call with code 1.
        if (code == PayResult.paySuccess) {
            EventBus.getInstance().dispatch("eventPaySuccessfully", rawParam);
            JsonObject jsonRpcParam = new JsonObject();
            jsonRpcParam.add("code", 1);
            jsonRpcParam.add("msg", paySucceededText);
            jsonRpcParam.add("payId", payId);
            jsonRpcParam.add("userData", userData);
            NorroViaManager.JsonRpcCall("/c/payResult", jsonRpcParam);
        }
        if (code == PayResult.payFailed || code == PayResult.payCancel) {
            // With isStopDispatch set, a failure or cancel is reported but the game is not
            // notified.
            if (isStopDispatch) {
                return;
            }
            // The same request is offered to eventOpenPay again. When that dispatch returns true,
            // this method stops and leaves the result to it.
            if (EventBus.getInstance().dispatch("eventOpenPay", rawParam)) {
                return;
            }
            // Failure maps to code -1 and cancel to 0, each with its localized text; the default
            // gives -2 with an empty message.
            switch (resultStr) {
                case "failed": {
                    message = payFailedText;
                    resultCode = "-1";
                    break;
                }
                case "cancel": {
                    message = payCancelledText;
                    resultCode = "0";
                    break;
                }
                default: {
                    resultCode = "-2";
                }
            }
            JsonObject jsonRpcParam = new JsonObject();
            jsonRpcParam.add("code", Integer.parseInt(resultCode));
            jsonRpcParam.add("msg", message);
            jsonRpcParam.add("payId", payId);
            jsonRpcParam.add("userData", userData);
            NorroViaManager.JsonRpcCall("/c/payResult", jsonRpcParam);
        }
    }

    public abstract void onPayResult(PayResult code);

    /**
     * 确认或取消退出时回调
     */
    public abstract void handleExitAction(ExitAction exitAction);

    void registerExitListener() {
        // The exit listener is registered at the exit priority for this module's level.
        EventBus.getInstance().registerListener("eventExitGame", ModulePriority.getExitPriority(getPriorityLevel()), exitGameListener);
    }

    void registerPayListener() {
        // The pay listener is registered at the pay priority for this module's level.
        EventBus.getInstance().registerListener("eventOpenPay", ModulePriority.getPayPriority(getPriorityLevel()), payOpenListener);
    }

    @Override
    public void handlePayEvent(JsonValue payParam) {
        PayRequest payRequest = new PayRequest();
        JsonObject payObject = payParam.asObject();
        // isStopDispatch defaults to false when the request does not carry it.
        boolean isStopDispatch = ULTool.getJsonBoolean(payObject, "isStopDispatch", false);
        String payId = ULTool.getJsonString(payObject, "payId", "");
        JsonObject payItem = ULTool.getJsonObject(getCachedPayInfo(), payId, null);
        // An unknown payId is reported as failed before the toast is shown, so that report may
        // already re-dispatch the request to another module.
        if (payItem == null) {
            reportPayResultWithoutOrder(ULModuleBaseSdk.PayResult.payFailed, payObject, isStopDispatch);
            String message = NorroViaManager.getActivity()
                    .getString(CityResUtils.getStringId(NorroViaManager.getActivity(), "ul_pay_common_product_info_not_exist"));
            ULTool.showToast(NorroViaManager.getActivity(), message);
            return;
        }
        String price = ULTool.getJsonString(payItem, "price", "0");
        String proName = ULTool.getJsonString(payItem, "proName", "");
        String payCode = ULTool.getJsonString(payItem, "payCode", "");
        payRequest.setPayId(payId);
        payRequest.setPrice(price);
        payRequest.setProName(proName);
        payRequest.setPayCode(payCode);
        payRequest.setRawValue(payParam);
        // Only pay ids found in the cached pay info reach dispatchPayRequest.
        dispatchPayRequest(payRequest, isStopDispatch);
    }

    @Deprecated
    public boolean checkAntiAddiction(Activity activity) {
        // Blocks only when forced login applies and there is no network, offering a single exit
        // button that confirms exit.
        if (ULModuleBaseSdk.isForceLoginRequired() && !ULTool.isNetworkAvailable(activity)) {
            DialogUtils.getInstance().showSingleButtonDialog(activity, "应国家防沉迷要求，游戏具有防沉迷功能，为使该功能正常运行，您须在游戏运行过程中保持网络通畅，请退出后打开网络再重启游戏。", "退出", new DialogUtils.DialogCallback() {
                @Override
                public void onClick(View view) {
                    onExitDialogAction(ExitAction.exitConfirm, null);
                }
            });
            return false;
        }
        return true;
    }

    protected void onExitDialogAction(ExitAction action, JsonValue extraData) {
        // handleExitAction runs first. On confirm, eventExitGame is dispatched, and the manager
        // exits the game only when that dispatch returns false; cancel does nothing more.
        handleExitAction(action);
        if (action == ExitAction.exitConfirm) {
            if (!EventBus.getInstance().dispatch("eventExitGame", extraData)) {
                NorroViaManager.exitGame();
            }
        } else if (action == ExitAction.exitCancel) {
        }
    }
}

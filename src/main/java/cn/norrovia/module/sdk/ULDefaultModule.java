/*
 * Builds a transparent overlay of blinking red tip lines when any of three debug flags is on, then
 * checks the player's region on every module init. The region check compares a number returned by
 * a configured URL with a configured list of forbidden ids, and on a match it shows a dialog whose
 * button exits the game. onCommand reads a JSON string with "cmd" and "data" and starts one of
 * four actions: a network probe, a device-versus-server clock comparison, opening a mail app, or
 * showing a patch-test message. The probe, clock and mail actions report back asynchronously as
 * RPCs on "/c/...Result" paths, and onCommand itself always returns null. The overlay fields are
 * null until onInitModule builds them, so addTipText works only after that.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.norrovia.base.BaseModule;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.CityResUtils;
import cn.norrovia.utils.DialogUtils;
import cn.norrovia.utils.HttpUtils;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.StringResUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ULDefaultModule extends BaseModule {
    private static final String	TAG	= "ULDefaultModule";

    /**
     * Full-screen transparent container that is attached to the activity only when at least one
     * debug flag is on; it holds contentLayout and carries the blink animation.
     */
    private RelativeLayout rootLayout;
    /**
     * Vertical column centred in rootLayout; addTipText appends to it in call order, so the first
     * tip added is the top line.
     */
    private LinearLayout contentLayout;

    /**
     * Appends one red, centred, non-clickable line; contentLayout must already exist, so this is
     * only called from onInitModule after the layouts are built.
     */
    private void addTipText(String tipText,int tipTextSize){
        //增加提示
        TextView tipTextView = new TextView(NorroViaManager.getActivity());
        tipTextView.setText(tipText);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setTextColor(Color.RED);
        tipTextView.setTextSize(tipTextSize);
        tipTextView.setClickable(false);
        contentLayout.addView(tipTextView);
    }

    //禁止地区判断
    private void checkForbiddenIpArea(){
        //先判断配置文件中是否有禁止地区
        JsonArray forbiddenConfig = ULTool.getJsonArray(ULTool.getConfigJson(),"a_sdk_common_forbidden_ip_area",new JsonArray());
        // With no configured ids the location request is never sent, so the region check costs
        // nothing by default.
        if(forbiddenConfig.isEmpty()){
            return;
        }
        // Final so the asynchronous callback below can capture it.
        final List<Integer> forbiddenIds = new ArrayList<>();
        for (int i = 0; i < forbiddenConfig.size(); i++) {
            // Entries that ULTool.toInt turns into a negative value, including its -1 fallback,
            // are dropped; for example [3, "x", -2] yields [3] if "x" maps to the fallback.
            int forbidId = ULTool.toInt(forbiddenConfig.get(i),-1);
            if(forbidId >= 0){
                forbiddenIds.add(forbidId);
            }
        }
        //在线获取用户ip对应的地区信息
        String url =  ULTool.getConfigString("s_sdk_common_ip_location_url","http://location.example/boverseas");
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, so play is not restricted when the location
                // service is unreachable.
                SdkLogger.error(TAG,"onFailure:"+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                SdkLogger.info(TAG,"onResponse:"+response);
                if (response == null) {
                    return;
                }

                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // The body is expected to be a bare integer; reading it through string() also
                // consumes the body.
                String body = response.body().string();
                int ipLocation = -1;
                try {
                    // A non-numeric body leaves ipLocation at -1, which can never match because
                    // negative ids were filtered out above.
                    ipLocation = Integer.parseInt(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SdkLogger.info(TAG,"ip location:"+ipLocation);
                // The dialog has a single button, and its click ends the game through
                // NorroViaManager.exitGame.
                if(forbiddenIds.contains(ipLocation)){//禁止地区
                    String alertTip = StringResUtils.getString(NorroViaManager.getActivity(),"ul_common_forbidden_area","您所在区域被限制进入游戏");
                    String alertBtnText = StringResUtils.getString(NorroViaManager.getActivity(),"ul_btn_confirm","确定");
                    DialogUtils.getInstance().showSingleButtonDialog(NorroViaManager.getActivity(), alertTip,alertBtnText , new DialogUtils.DialogCallback() {
                        @Override
                        public void onClick(View lastClickedButton) {
                            NorroViaManager.exitGame();
                        }
                    });
                }
            }
        });
    }

    //检测网络
    private void checkNetwork(long timeout){
        String url =  ULTool.getConfigString("s_sdk_common_check_network_url","http://network.example/checkNetwork");
        // The caller's timeout (5000 ms when the command omits it) is registered under the
        // "checkNetwork" key before the request uses it.
        HttpUtils.setTimeout("checkNetwork",timeout);
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                SdkLogger.error(TAG,"onFailure:"+e.getMessage());
                // Any transport failure is reported as code 0 through the same RPC path as a bad
                // response.
                JsonObject newParams = new JsonObject();
                newParams.set("code", 0);
                newParams.set("msg", "网络未连接");
                NorroViaManager.JsonRpcCall("/c/checkNetworkResult", newParams);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                SdkLogger.info(TAG,"onResponse:"+response.message());
                JsonObject newParams = new JsonObject();
                // Only a successful HTTP status counts as connected (code 1); any other status
                // gives code 0.
                if(response == null || !response.isSuccessful()){
                    newParams.set("code", 0);
                    newParams.set("msg", "网络未连接");
                }else{
                    newParams.set("code", 1);
                    newParams.set("msg", "网络已连接");
                }
                response.close();
                NorroViaManager.JsonRpcCall("/c/checkNetworkResult", newParams);
            }
        });
    }

    private void checkServerTime(){
        //获取服务器时间做自检测，看设备时间是否被篡改
        long timeDifferenceLimit =ULTool.getConfigLong("i_sdk_common_device_server_time_deference_limit", 300000);
        // Preset to "unchanged" with serverTime "0", so each early exit below (no network,
        // failure, bad status) sends this default result.
        final JsonObject result = new JsonObject();
        result.set("bChange", false);
        result.set("serverTime", "0");
        result.set("timeDeferenceLimit", timeDifferenceLimit);

        // Without a connection the default result is sent at once and no request is made.
        if(!ULTool.isNetworkAvailable(NorroViaManager.getActivity())){//无网络连接
            NorroViaManager.sendRpc("/c/checkTimeChangeResult", result, true);
            return;
        }
        String serverTimeAddress =  ULTool.getConfigString("s_sdk_common_server_time_address", "https://servertime.example/getservertime");
        SdkLogger.info(TAG,"serverTimeAddress:"+serverTimeAddress);
        HttpUtils.get(serverTimeAddress, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                SdkLogger.error(TAG,"onFailure:"+e.getMessage());
                NorroViaManager.sendRpc("/c/checkTimeChangeResult", result, true);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                SdkLogger.error(TAG,"onResponse:"+response);
                // Device time is read when the response arrives, so request latency adds to the
                // measured difference.
                long deviceTime = System.currentTimeMillis();
                if(response == null || !response.isSuccessful()){
                    NorroViaManager.sendRpc("/c/checkTimeChangeResult", result, true);
                    if(response != null){
                        response.close();
                    }
                    return;
                }
                SdkLogger.error(TAG,"onResponse:"+response.message());
                String serverTimeStr = response.body().string();//毫秒时间戳，服务器时区时间
                // A 10-digit value is treated as seconds and padded to milliseconds, e.g.
                // "1234567890" becomes "1234567890000".
                if(serverTimeStr.length() == 10){
                    serverTimeStr += "000";
                }
                long serverTime = 0;
                try{
                    serverTime = Long.parseLong(serverTimeStr);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only a non-zero 13-digit value is compared; anything else keeps bChange false
                // but still has its raw string reported below.
                if(serverTime != 0 && serverTimeStr.length() == 13){
                    // Absolute difference: device 1,000,400,000 against server 1,000,000,000 gives
                    // 400,000, which exceeds the default 300,000, so bChange becomes true.
                    long timeDifference = deviceTime - serverTime;
                    if(timeDifference < 0){
                        timeDifference = -timeDifference;
                    }
                    SdkLogger.info(TAG,"timeDifference:"+timeDifference);
                    if(timeDifference > timeDifferenceLimit){
                        result.set("bChange", true);
                    }
                }
                result.set("serverTime", serverTimeStr);
                NorroViaManager.sendRpc("/c/checkTimeChangeResult", result, true);
            }
        });
    }

    private void sendEmail(Activity activity,JsonObject params){
        String address = ULTool.getJsonString(params, "address", "");
        String userData = ULTool.getJsonString(params, "userData", "");
        // An empty address shows a toast and reports code 0 without launching any intent.
        if(TextUtils.isEmpty(address)){
            String tipContent = StringResUtils.getString(activity,"ul_common_please_enter_email_address","请输入邮件地址");
            ULTool.showToast(NorroVia.getCurrentActivity(), tipContent);
            sendEmailResult(0, "请输入邮件地址",userData);
            return;
        }
        String title = ULTool.getJsonString(params, "title", "");
        String content = ULTool.getJsonString(params, "content", "");

        // Only the address goes into the mailto URI; the subject and body travel as intent extras.
        String mailtoUri = String.format("mailto:%s", address);
        try{
            Uri uri = Uri.parse(mailtoUri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // If no app handles the intent, startActivity throws and the catch reports code 0;
            // code 1 only means an app was launched, not that mail was sent.
            activity.startActivity(intent);
            sendEmailResult(1, "调起系统邮箱成功",userData);
        }catch (Exception e){
            sendEmailResult(0, "调起系统邮箱失败",userData);
        }
    }

    /**
     * Echoes the caller's userData unchanged so the receiver can match this result to its request.
     */
    private void sendEmailResult(int code,String msg,String userData){
        JsonObject params = new JsonObject();
        params.set("code", code);
        params.set("msg", msg);
        params.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/sendEmailResult", params);
    }

    @Override
    public void onInitModule() {
        SdkLogger.info(TAG,"onInitModule!");

        // The priority is set to -2 here, before anything else in init and before BaseModule
        // registers the listeners.
        setPriority(-2);

        // All three flags come from the "ul_mc_config" prefs and default to false, so without
        // stored values no overlay is shown.
        boolean isCopDebugOpen = PrefsUtils.getInstance().getBoolean(NorroViaManager.getActivity(), "ul_mc_config", "isCopDebugOpen", false);
        boolean isTestAccountOpen = PrefsUtils.getInstance().getBoolean(NorroViaManager.getActivity(), "ul_mc_config", "isTestAccountOpen", false);
        boolean isTestCopOpen = PrefsUtils.getInstance().getBoolean(NorroViaManager.getActivity(), "ul_mc_config", "isTestCopOpen", false);

        // The overlay is built on every init but only attached further down when a flag is set.
        rootLayout = new RelativeLayout(NorroViaManager.getActivity());
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.setClickable(false);

        contentLayout = new LinearLayout(NorroViaManager.getActivity());
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);//透明
        contentLayout.setClickable(false);
        rootLayout.addView(contentLayout,contentLayoutParams);

        if(isCopDebugOpen){
            addTipText("正处于cop调试模式中...",30);

            String copDebugTemplateId = PrefsUtils.getInstance().getString(NorroViaManager.getActivity(), "ul_mc_config", "copDebugTemplateId", "");
            int copDebugCityId = PrefsUtils.getInstance().getInt(NorroViaManager.getActivity(), "ul_mc_config", "copDebugCityId", 0);
            // Each array entry has the form "id_name"; the first entry whose id equals the stored
            // city id supplies the name, and the name stays empty if none matches.
            String[] cityArr = NorroViaManager.getActivity().getResources().getStringArray(CityResUtils.getArrayId(NorroViaManager.getActivity(), "ul_city_id"));
            String strCityName = "";
            for(int i = 0;i<cityArr.length;++i){
                String[] idAndName = cityArr[i].split("_");
                if(copDebugCityId == Integer.parseInt(idAndName[0])){
                    strCityName = idAndName[1];
                    break;
                }
            }
            int copDebugProviderId = PrefsUtils.getInstance().getInt(NorroViaManager.getActivity(), "ul_mc_config", "copDebugProviderId", 0);
            // Uses the same "id_name" format as the city lookup; a stored id outside 0-3 leaves
            // the provider name empty.
            String[] providerArr = new String[]{"0_未知", "1_移动", "2_联通", "3_电信"};
            String strProviderName = "";
            for(int i = 0;i<providerArr.length;++i){
                String[] idAndName = providerArr[i].split("_");
                if(copDebugProviderId == Integer.parseInt(idAndName[0])){
                    strProviderName = idAndName[1];
                    break;
                }
            }
            String debugStr = "(调试运营商:" + strProviderName + ";城市:" + strCityName;
            // The template id is appended only when one is stored, so the line reads
            // "(...;城市:...)" without it.
            if(!"".equals(copDebugTemplateId)){
                debugStr += ";cop模板id:" + copDebugTemplateId;
            }
            debugStr += ")";
            addTipText(debugStr,20);
        }

        if(isTestAccountOpen){
            addTipText("正处于测试统计模式中...",30);
        }
        if(isTestCopOpen){
            addTipText("测试修改cop地址模式中...",30);
        }
        if(isCopDebugOpen || isTestAccountOpen || isTestCopOpen){//有模式有调试
            NorroViaManager.getActivity().addContentView(rootLayout,rootLayoutParams);
            //设置一个渐变动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
            alphaAnimation.setDuration(4000);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            rootLayout.startAnimation(alphaAnimation);
        }

        // Runs after the overlay setup, whether or not any debug flag is on.
        checkForbiddenIpArea();
    }

    @Override
    public void onDestroyModule() {

    }

    @Override
    public JsonObject onJsonRpcCall(JsonObject params) {
        return null;
    }

    @Override
    public String onGetValue(String cmd) {
        return null;
    }

    /**
     * Invalid JSON is caught and null is returned without running any command; unknown cmd values
     * fall through the switch and do nothing.
     */
    @Override
    public String onCommand(String params) {
        JsonObject jsonParams = null;
        try {
            jsonParams = JsonObject.readFrom(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(jsonParams == null){
            return null;
        }
        String cmd = ULTool.getJsonString(jsonParams, "cmd", "");
        JsonObject data = ULTool.getJsonObject(jsonParams, "data", null);
        switch (cmd){
            case "/c/checkNetwork":{
                // The timeout is in milliseconds and defaults to 5000 when data has no "timeout".
                long timeout = ULTool.getJsonLong(data, "timeout", 5000);
                checkNetwork(timeout);
                break;
            }
            case "/c/checkTimeChange":{
                checkServerTime();
                break;
            }
            case "/c/sendEmail":{
                sendEmail(NorroViaManager.getActivity(),data);
                break;
            }
            case "/c/changePatchInfoResult":{
                int code = ULTool.getJsonInt(data, "code", 0);
                // Only code 1 is shown as success; a missing code defaults to 0 and shows failure.
                String msg = (code == 1)? "成功":"失败";
                ULTool.showMessage(NorroViaManager.getActivity(), "补丁测试", msg);
                break;
            }
        }

        // Results of the asynchronous commands arrive later through their own RPCs, never through
        // this return value.
        return null;
    }
}

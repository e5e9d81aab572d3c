/*
 * Handles the OkHttp reply to a single whitelist request. Code 1 marks the user as whitelisted and
 * reports it. Any other code shows a dialog, and confirming it retries with the next ID.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.norrovia.base.SdkLogger;
import cn.norrovia.utils.DialogUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class WhiteListCallback implements Callback {
    final Activity activity;
    final String userId;
    final String userIdKey;
    final Map<String, String> uidMap;

    WhiteListCallback(Activity activity, String userId, String userIdKey, Map<String, String> uidMap) {
        this.activity = activity;
        this.userId = userId;
        this.userIdKey = userIdKey;
        this.uidMap = uidMap;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // A network failure shows only a toast: no report is sent and no retry is offered.
        e.printStackTrace();
        ULTool.showToast(activity, "网络错误");
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        SdkLogger.info("MCULDefaultLayout", "checkWhiteList:" + response);
        // A failed HTTP status closes the response here, because the body is never read on this
        // path.
        if (response == null || !response.isSuccessful()) {
            ULTool.showToast(activity, "无法从服务器获取白名单信息：" + response);
            if (response != null) {
                response.close();
            }
            return;
        }
        // string() reads the whole body and closes it, so nothing else is needed after this line.
        String result = response.body().string();
        SdkLogger.info("MCULDefaultLayout", "checkWhiteList:result=" + result);
        try {
            JsonObject json = JsonObject.readFrom(result);
            // A missing "code" defaults to 0, so a reply without it counts as not whitelisted and
            // offers a retry.
            int code = ULTool.getJsonInt(json, "code", 0);
            String msg = ULTool.getJsonString(json, "msg", "");
            if (code == 1) {
                DialogUtils.getInstance().showDialog(activity, "用户id：" + userId + "(" + userIdKey + ")是白名单用户，本次运行生效", "确定", null);
                MCULDefaultLayout.isWhiteListUser = true;
                MCULDefaultLayout.reportWhiteUserResult(1, true, "当前用户是白名单用户");

            } else {
                DialogUtils.getInstance().showDialog(activity, "用户id：" + userId + "(" + userIdKey + ")不是白名单用户,服务器错误信息：" + msg + "。点击确定继续。", "确定", new RetryClickListener(this));
            }
        } catch (Exception e) {
            // Invalid JSON shows the raw body in a toast and offers no retry.
            ULTool.showToast(activity, "服务器数据不是json：" + result);
        }
    }
}

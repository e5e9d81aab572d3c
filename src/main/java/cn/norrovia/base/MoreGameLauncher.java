/*
 * Opens the "more games" page URL from config with the channel name appended, then reports the
 * outcome to the game as the JSON-RPC call "/c/openULMoreGameResult", echoing the caller's
 * userData and setting code 1 on success or 0 on failure.
 */
package cn.norrovia.base;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class MoreGameLauncher {

    private static final String TAG = "ULMoreGame";

    private static boolean hasQueryString(String url) {
        String[] parts = url.split("[?]");
        return parts.length > 1;
    }

    public static void openMoreGame(final JsonValue value) {

        JsonObject jsonObject = new JsonObject();
        String channelLink = ULTool.getJsonString(ULTool.getConfigJson(), "s_sdk_adv_ul_more_game_url", "");
        // The channel name is appended exactly as read from config.
        String channelName = ULTool.getJsonString(ULTool.getConfigJson(), "channel_name", "");
        if (hasQueryString(channelLink)) {
            jsonObject.set("url", channelLink + "&channelName=" + channelName);
        } else {
            jsonObject.set("url", channelLink + "?channelName=" + channelName);
        }
        PageOpener.openUrl(jsonObject, new PageOpener.PageOpenCallback() {
            @Override
            public void onSuccess() {
                // value must be a JSON object; it is read only when the page callback fires.
                JsonObject msgJsonObject = value.asObject();
                String userData = ULTool.getJsonString(msgJsonObject, "userData", "");
                JsonObject resultJsonObject = new JsonObject();
                resultJsonObject.add("code", 1);
                resultJsonObject.add("msg", "success");
                resultJsonObject.add("userData", userData);
                NorroViaManager.JsonRpcCall("/c/openULMoreGameResult", resultJsonObject);
            }

            @Override
            public void onFailure() {
                JsonObject msgJsonObject = value.asObject();
                String userData = ULTool.getJsonString(msgJsonObject, "userData", "");
                JsonObject resultJsonObject = new JsonObject();
                resultJsonObject.set("code", 0);
                resultJsonObject.set("msg", "failed");
                resultJsonObject.add("userData", userData);
                NorroViaManager.JsonRpcCall("/c/openULMoreGameResult", resultJsonObject);
            }
        });

    }

}

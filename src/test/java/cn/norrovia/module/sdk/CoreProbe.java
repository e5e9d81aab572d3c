/*
 * Records which module callbacks reach it, in a static list that a test reads after driving the
 * activity. onInitModule empties the list, so each SDK start begins with no entries.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.base.BaseModule;
import cn.norrovia.base.api.FloatCallback;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** CoreTest's module (added to moduleList there): it records what reaches it. */
public class CoreProbe extends BaseModule implements FloatCallback {
    /**
     * Static, so it outlives module instances. Entries follow call order, as strings such as
     * onPause, command: plus the params, or focus:true.
     */
    public static final List<String> calls = new ArrayList<>();

    public void onInitModule() { calls.clear(); }
    public void onDestroyModule() { calls.add("dispose"); }
    /**
     * Records the raw params and returns null, so this module gives the command no value back.
     */
    public String onCommand(String params) { calls.add("command:" + params); return null; }
    public JsonObject onJsonRpcCall(JsonObject params) { return null; }
    public String onGetValue(String cmd) { return null; }
    public void onCreate() { }
    public void onStart() { calls.add("onStart"); }
    public void onResume() { calls.add("onResume"); }
    public void onPause() { calls.add("onPause"); }
    public void onStop() { calls.add("onStop"); }
    public void onDestroy() { }
    public void onNewIntent(Intent intent) { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onRestart() { }
    public void onBackPressed() { calls.add("onBackPressed"); }
    public void onWindowFocusChanged(boolean hasFocus) { calls.add("focus:" + hasFocus); }
    public void onAttachedToWindow() { }
    public void onConfigurationChanged(Configuration newConfig) { }
}

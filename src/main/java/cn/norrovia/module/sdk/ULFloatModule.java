/*
 * Shows a floating menu button over the game activity when the config value
 * "i_sdk_common_show_float_menu" is 1. onInitModule stores the activity and reads that mode,
 * builds the FloatMenuView once, and shows it. The activity lifecycle then shows the button on
 * resume, pauses it on pause and releases it on destroy, and every helper skips its call while the
 * view is null. Tapping the button pauses, dismisses and disables the float, and the menu's close
 * item re-enables it, shows it and closes the menu. Menu items are declared as tags and bound one
 * by one through the menu callback.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import cn.norrovia.base.BaseModule;
import cn.norrovia.base.api.FloatCallback;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.sdk.floatwindow.FloatMenuView;
import cn.norrovia.module.sdk.floatwindow.callback.FloatMenuCallback;
import cn.norrovia.module.sdk.floatwindow.listener.FloatClickListener;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import sdk.event.bus.EventBus;

import java.util.List;

public class ULFloatModule extends BaseModule implements FloatCallback {
    private static final String TAG = "ULFloatModule";

    /**
     * Taken from NorroViaManager in onInitModule; used to measure the screen, build the view and
     * carry the settings event.
     */
    private Activity activity;
    /**
     * Stays null unless menuMode is 1; the null checks in every helper make lifecycle calls
     * harmless in that case.
     */
    private FloatMenuView floatWindow;

    /**
     * Only the value 1 enables the menu; it is read once, in onInitModule.
     */
    private int menuMode;

    private void releaseFloatWindow() {
        if(floatWindow != null){
            floatWindow.release();
        }
    }

    private void pauseFloatWindow() {
        if(floatWindow != null){
            floatWindow.pause();
        }
    }

    private void closeFloatWindow() {
        if(floatWindow != null){
            floatWindow.close();
        }
    }

    private void initFloatWindow(){
        // Builds the view only in mode 1 and only once; a second call keeps the existing view.
        if(menuMode != 1){
            return;
        }
        if(floatWindow != null){
            return;
        }

        int widthPixels = ULTool.getScreenWidth(activity);
        int heightPixels = ULTool.getScreenHeight(activity);

        // A quarter of the shorter screen side goes to the view as its last argument, e.g.
        // 1080x1920 gives 270 px, independent of orientation.
        int shorterSide = Math.min(widthPixels, heightPixels);

        floatWindow = new FloatMenuView(activity,"ul_float_view_layout","ul_float_window_layout", 0,shorterSide/4);

        floatWindow.setOnFloatClickListener(new FloatClickListener() {
            @Override
            public void onClick() {
                // Ignores taps until the menu view exists.
                if(floatWindow == null || floatWindow.getMenuView()==null){
                    return;
                }
                pauseFloatWindow();
                dismissFloatWindow();
                floatWindow.setFloatEnabled(false);
            }
        });

        floatWindow.setMenuCallback(new FloatMenuCallback() {
            @Override
            public void addMenuTags(List<String> tagList) {

                tagList.add("ul_float_window_contact_text");
                tagList.add("ul_float_window_setting");
                tagList.add("ul_float_window_moreGame");
                tagList.add("ul_float_window_close");

            }

            @Override
            public void bindMenuItem(String tag, View view) {
                // Config is read again for each bound item; only the value 1 shows an item, and
                // the more-games item is hidden by default.
                int showKeFu = ULTool.getConfigInt("i_sdk_common_float_menu_show_kefu", 1);
                int showPolicy = ULTool.getConfigInt("i_sdk_common_float_menu_show_policy", 1);
                int showMoreGame = ULTool.getConfigInt("i_sdk_common_float_menu_show_more_game", 0);
                View.OnClickListener onClickListener = null;
                switch (tag){
                    // The contact item only gets its visibility set; its listener stays null.
                    case "ul_float_window_contact_text":{
                        if(showKeFu == 1){
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case "ul_float_window_setting":{
                        if(showPolicy == 1){
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hands the current activity to whatever subscribes to the
                                // advanced-setting event.
                                EventBus.getInstance().dispatch("eventOpenAdvancedSetting", activity);
                            }
                        };
                        break;
                    }
                    case "ul_float_window_moreGame": {
                        if(showMoreGame == 1){
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventBus.getInstance().dispatch("eventJumpLeisureSubject", null);
                            }
                        };
                        break;
                    }
                    // The close item's visibility is never changed here, so it stays as the layout
                    // defines it.
                    case "ul_float_window_close": {
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(floatWindow != null){
                                    // Re-enables the float before showing it, undoing the disable
                                    // applied when the button was tapped.
                                    floatWindow.setFloatEnabled(true);
                                }
                                showFloatWindow();
                                closeFloatWindow();
                            }
                        };
                        break;
                    }
                }
                // Also runs with a null listener, which clears any click handling on that item.
                view.setOnClickListener(onClickListener);
            }
        });
    }

    private void dismissFloatWindow() {
        if(floatWindow != null){
            floatWindow.dismiss();
        }
    }

    private void showFloatWindow() {
        if(floatWindow != null){
            floatWindow.show();
        }
    }

    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onResume() {
        // Brings the button back each time the activity resumes; it does nothing when no view was
        // built.
        showFloatWindow();
    }

    @Override
    public void onPause() {
        pauseFloatWindow();
    }

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {
        releaseFloatWindow();
    }

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRestart() {}

    @Override
    public void onBackPressed() {}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {}

    @Override
    public void onAttachedToWindow() {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onInitModule() {
        SdkLogger.info(TAG,"onInitModule");
        activity = NorroViaManager.getActivity();
        //菜单模式，为1时显示悬浮菜单
        menuMode = ULTool.getConfigInt("i_sdk_common_show_float_menu", 0);
        initFloatWindow();
        // Shows the button straight after it is built; in any mode other than 1 this is a no-op.
        showFloatWindow();
    }

    @Override
    public void onDestroyModule() {

    }

    /**
     * Handles no commands; the menu is driven only by config and lifecycle calls.
     */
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

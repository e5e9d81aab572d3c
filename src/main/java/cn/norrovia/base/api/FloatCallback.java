/*
 * Declares one method for each activity lifecycle step, plus input and window events such as back
 * press, focus change and attach to window. None of the methods takes the activity as an argument.
 */
package cn.norrovia.base.api;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The activity's lifecycle as a module receives it. BaseModule registers a module that implements
 * it for each lifecycle event.
 */
public interface FloatCallback {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();

    void onBackPressed();

    void onWindowFocusChanged(boolean hasFocus);

    void onAttachedToWindow();

    void onConfigurationChanged(Configuration newConfig);
}

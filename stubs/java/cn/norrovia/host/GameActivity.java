// Stands in for a game engine's activity, the host program that loads the SDK.
package cn.norrovia.host;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.reflecter.NorroViaListener;
import cn.norrovia.reflecter.NorroViaReflecter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a game engine's activity: it starts the SDK through NorroViaReflecter with its game
 * view and forwards every callback to it, as an engine's activity does. Each reply is printed and
 * kept in {@link #replies}.
 */
public class GameActivity extends Activity {
    public static final List<String> replies = new ArrayList<>();
    public View gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        gameView = new View(this);
        root.addView(gameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        NorroViaReflecter.getInstance().onCreate(this, new NorroViaListener() {
            @Override
            public void onResponse(String result) {
                replies.add(result);
                System.out.println("reply " + result);
            }
        }, gameView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NorroViaReflecter.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorroViaReflecter.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorroViaReflecter.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaReflecter.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorroViaReflecter.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NorroViaReflecter.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NorroViaReflecter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorroViaReflecter.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        NorroViaReflecter.getInstance().onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NorroViaReflecter.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorroViaReflecter.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NorroViaReflecter.getInstance().onAttachedToWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        NorroViaReflecter.getInstance().dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
}

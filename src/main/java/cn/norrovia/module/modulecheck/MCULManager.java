package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.module.modulecheck.panel.V7LogPanel;

import java.util.LinkedList;

/**
 * Opens the SDK test panel (MCULDefaultLayout) over the game when the volume keys are released in
 * the order 上、上、下、下、上 within three seconds. NorroViaManager.dispatchKeyEvent hands every released
 * volume key to {@link #onBackPressed(String)} by reflection.
 */
public class MCULManager {
    private static final String TAG = "MCULManager";
    private static final String[] OPEN_KEYS = {
            String.valueOf(KeyEvent.KEYCODE_VOLUME_UP), String.valueOf(KeyEvent.KEYCODE_VOLUME_UP),
            String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN), String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN),
            String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)};
    private static final long OPEN_KEYS_TIME = 3000;

    /** The game activity the panel is shown in. */
    public static Activity activity;
    /** Whether five quick clicks on 待扩展 open the extend panel. */
    public static boolean extendEnabled = true;

    private static final LinkedList<String> keyCodes = new LinkedList<>();
    private static final LinkedList<Long> keyTimes = new LinkedList<>();
    private static FrameLayout container;
    private static ModuleLayout layout;

    /**
     * Keeps the last five released volume keys; when they match the open sequence and the first of
     * them was released at most three seconds ago, the panel opens.
     */
    static void onBackPressed(String keyCode) {
        if (activity != NorroViaManager.getActivity()) {
            reset();
        }
        long now = SystemClock.uptimeMillis();
        keyCodes.add(keyCode);
        keyTimes.add(now);
        if (keyCodes.size() > OPEN_KEYS.length) {
            keyCodes.removeFirst();
            keyTimes.removeFirst();
        }
        if (keyCodes.size() < OPEN_KEYS.length || now - keyTimes.getFirst() > OPEN_KEYS_TIME) {
            return;
        }
        for (int i = 0; i < OPEN_KEYS.length; i++) {
            if (!OPEN_KEYS[i].equals(keyCodes.get(i))) {
                return;
            }
        }
        keyCodes.clear();
        keyTimes.clear();
        show();
    }

    /**
     * The view the panels are added to; it covers the game while the test panel is open.
     */
    public static FrameLayout getContainer() {
        return container;
    }

    /**
     * A new activity (the SDK started again) drops the panel built for the former one; the v7
     * reports are kept from the first volume key on.
     */
    private static void reset() {
        if (layout != null) {
            layout.onRemove();
        }
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        layout = null;
        container = null;
        keyCodes.clear();
        keyTimes.clear();
        activity = NorroViaManager.getActivity();
        V7LogPanel.startRecording();
    }

    private static void show() {
        if (container != null && container.getVisibility() == View.VISIBLE) {
            return;
        }
        SdkLogger.info(TAG, "show module check layout");
        if (container == null) {
            container = new FrameLayout(activity);
            // Touches on the panel must not reach the game below it.
            container.setClickable(true);
            layout = new MCULDefaultLayout();
            layout.initLayout();
            LinearLayout page = ViewFactory.createRootLayout(activity);
            LinearLayout titleRow = ViewFactory.createRow(activity);
            titleRow.addView(ViewFactory.createLabel(activity, "SDK测试模块"));
            titleRow.addView(ViewFactory.createSpace(activity));
            Button exit = ViewFactory.createButton(activity, "退出测试");
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });
            titleRow.addView(exit);
            page.addView(titleRow);
            ScrollView scrollView = new ScrollView(activity);
            scrollView.addView(layout.getView());
            page.addView(scrollView);
            container.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.setVisibility(View.VISIBLE);
        layout.onClick();
        layout.onShow();
    }

    private static void hide() {
        container.setVisibility(View.GONE);
        layout.onHide();
    }
}

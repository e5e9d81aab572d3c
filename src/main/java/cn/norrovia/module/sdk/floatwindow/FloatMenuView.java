/*
 * The host calls show() to add the button, then pause() and show() around a game pause, close() to
 * remove the menu, and release() to drop both views and both callbacks. handleTouch turns each
 * touch on the button into either a clamped drag or a click. A click opens the menu at the
 * button's position, binds its items through FloatMenuCallback, and only then calls
 * FloatClickListener. After release(), show() and pause() do nothing.
 */
package cn.norrovia.module.sdk.floatwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.SdkLogger;
import cn.norrovia.module.sdk.floatwindow.callback.FloatMenuCallback;
import cn.norrovia.module.sdk.floatwindow.listener.FloatClickListener;
import cn.norrovia.utils.CityResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A draggable float button over the game's content, and the menu that its click opens in its place.
 * Both views are children of the activity's content frame. The menu's items are the views of the
 * menu layout whose tags the menu callback gives; they are bound again each time the menu opens.
 */
public class FloatMenuView {
    private static final String TAG = "FloatMenuView";

    private final Activity activity;
    private final ViewGroup container;
    private final String menuLayoutName;
    /**
     * Pixels a finger must travel before a touch counts as a drag.
     */
    private final int touchSlop;
    private View floatView;
    private View menuView;
    private FloatClickListener floatClickListener;
    private FloatMenuCallback menuCallback;
    private boolean floatEnabled = true;

    /**
     * Finger position on screen and button position at ACTION_DOWN; a drag moves the button by the
     * finger's offset from these.
     */
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    /**
     * The button is size pixels square and starts at the left edge, startY pixels down. Nothing is
     * shown until show().
     */
    public FloatMenuView(Activity activity, String floatLayoutName, String menuLayoutName, int startY, int size) {
        this.activity = activity;
        this.menuLayoutName = menuLayoutName;
        container = (ViewGroup) activity.findViewById(android.R.id.content);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        // The frame is passed only to resolve layout params; the size-square FrameLayout params
        // then replace them. A layout name that is not found gives id 0, and inflating id 0
        // throws.
        floatView = LayoutInflater.from(activity).inflate(CityResUtils.getLayoutId(activity, floatLayoutName), container, false);
        floatView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        floatView.setX(0);
        floatView.setY(startY);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down, move, up and cancel are all consumed, so the view's own click detection
                // never runs; clicks come only from performClick on ACTION_UP.
                return handleTouch(v, event);
            }
        });
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!floatEnabled) {
                    return;
                }
                openMenu();
                if (floatClickListener != null) {
                    floatClickListener.onClick();
                }
            }
        });
    }

    /**
     * A touch that moves past the touch slop drags the button, kept inside the content frame; one
     * that does not is a click.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the button moves under the finger, which
                // would skew coordinates taken relative to the view.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = v.getX();
                downY = v.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example: with a slop of 8, a move of dx 3, dy 4 is 5 pixels away and may still
                // be a click. Once the slop is passed, dragging stays set until the touch ends,
                // even if the finger returns.
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                // Example: frame 1080 wide, button 120, so maxX is 960; downX 900 plus dx 100
                // gives 1000, which is clamped to 960. Max with 0 keeps the bound at 0 when the
                // frame is smaller than the button.
                float maxX = Math.max(0, container.getWidth() - v.getWidth());
                float maxY = Math.max(0, container.getHeight() - v.getHeight());
                v.setX(Math.max(0, Math.min(maxX, downX + dx)));
                v.setY(Math.max(0, Math.min(maxY, downY + dy)));
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    v.performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private void openMenu() {
        // Inflated once and kept; later opens reuse this view, even after close() has removed it.
        if (menuView == null) {
            menuView = LayoutInflater.from(activity).inflate(CityResUtils.getLayoutId(activity, menuLayoutName), container, false);
        }
        if (menuCallback != null) {
            List<String> tagList = new ArrayList<>();
            menuCallback.addMenuTags(tagList);
            // A tag with no matching view is logged and skipped, and the remaining tags still
            // bind.
            for (String tag : tagList) {
                View item = menuView.findViewWithTag(tag);
                if (item == null) {
                    SdkLogger.error(TAG, "menu item not found:" + tag);
                    continue;
                }
                menuCallback.bindMenuItem(tag, item);
            }
        }
        // addView throws for a view that already has a parent, so the menu is added only when it
        // is detached.
        if (menuView.getParent() == null) {
            container.addView(menuView);
        }
        // The menu opens where the button stands.
        menuView.setX(floatView.getX());
        menuView.setY(floatView.getY());
        menuView.setVisibility(View.VISIBLE);
        menuView.bringToFront();
    }

    public void setOnFloatClickListener(FloatClickListener listener) {
        floatClickListener = listener;
    }

    public void setMenuCallback(FloatMenuCallback callback) {
        menuCallback = callback;
    }

    public View getMenuView() {
        return menuView;
    }

    /**
     * A disabled button is not shown again and ignores clicks.
     */
    public void setFloatEnabled(boolean enabled) {
        floatEnabled = enabled;
    }

    /**
     * Puts the button on the screen, where it last stood, unless it is disabled or released.
     */
    public void show() {
        if (!floatEnabled || floatView == null) {
            return;
        }
        if (floatView.getParent() == null) {
            container.addView(floatView);
        }
        floatView.setVisibility(View.VISIBLE);
        floatView.bringToFront();
    }

    /**
     * Hides the button while the game is paused, ending a drag in progress; show() brings it back.
     */
    public void pause() {
        dragging = false;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the button off the screen.
     */
    public void dismiss() {
        if (floatView != null && floatView.getParent() != null) {
            container.removeView(floatView);
        }
    }

    /**
     * Closes the menu.
     */
    public void close() {
        if (menuView != null && menuView.getParent() != null) {
            container.removeView(menuView);
        }
    }

    /**
     * Takes both views off the screen for good.
     */
    public void release() {
        dismiss();
        close();
        // Nulled after removal, so later show() and pause() calls return without touching any
        // view.
        floatView = null;
        menuView = null;
        floatClickListener = null;
        menuCallback = null;
    }
}

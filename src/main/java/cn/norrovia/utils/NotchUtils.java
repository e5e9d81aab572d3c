/*
 * Reads and sets how the activity's window meets a display cutout. Below Android P, where the
 * cutout API used here first exists, both methods do nothing or report zeros.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

public class NotchUtils {

    /**
     * The notch's safe insets of the activity's window as {top, left, bottom, right}; all 0 when the
     * window has no display cutout.
     */
    public static int[] getNotchSize(Activity activity) {
        int[] size = new int[]{0, 0, 0, 0};
        // On older systems the zero array is returned as is, so callers can always index all four
        // slots.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return size;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets stay null until the decor view is attached to a window, so calling this too
        // early, e.g. in onCreate, yields zeros.
        if (insets == null) {
            return size;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {
            size[0] = cutout.getSafeInsetTop();
            size[1] = cutout.getSafeInsetLeft();
            size[2] = cutout.getSafeInsetBottom();
            size[3] = cutout.getSafeInsetRight();
        }
        return size;
    }

    /**
     * Sets the window's layoutInDisplayCutoutMode (1: draw into the short edges' cutout).
     */
    public static void setNotchMode(Activity activity, int mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Changing the attributes object alone has no effect; the change reaches the window only
        // through setAttributes below.
        params.layoutInDisplayCutoutMode = mode;
        activity.getWindow().setAttributes(params);
    }
}

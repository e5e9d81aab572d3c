/*
 * The three public methods all call show() and differ only in whether there is a left button and
 * whether back may cancel. show() returns at once and builds the dialog in a Runnable posted to
 * the UI thread, so callbacks run later on that thread, never inside the caller's call.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The SDK's message dialogs: an AlertDialog with the message and one or two buttons, in the
 * device's default dialog theme whatever the activity's theme, so the left button is on the left.
 * Each call may come from any thread; the dialog is shown on the activity's UI thread. A button
 * closes the dialog and then calls its callback (none when null) with the button clicked.
 */
public class DialogUtils {
    /**
     * One shared instance, created on first use under the class lock; it holds no state of its
     * own.
     */
    private static DialogUtils instance;

    public interface DialogCallback {
        void onClick(View v);
    }

    public static synchronized DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    /**
     * One button; the dialog stays until the button is clicked.
     */
    public void showSingleButtonDialog(Activity activity, String message, String buttonText, DialogCallback callback) {
        show(activity, message, null, null, buttonText, callback, false);
    }

    /**
     * One button; the back key also closes the dialog, without the callback.
     */
    public void showDialog(Activity activity, String message, String buttonText, DialogCallback callback) {
        show(activity, message, null, null, buttonText, callback, true);
    }

    /**
     * Two buttons, leftText on the left and rightText on the right.
     */
    public void showTwoButtonDialog(Activity activity, String message, String leftText, String rightText,
                                    DialogCallback leftCallback, DialogCallback rightCallback) {
        show(activity, message, leftText, leftCallback, rightText, rightCallback, false);
    }

    private void show(final Activity activity, final String message, final String leftText,
                      final DialogCallback leftCallback, final String rightText,
                      final DialogCallback rightCallback, final boolean cancelable) {
        // A null or finishing activity shows nothing, and no callback ever runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The right button is the positive one. With cancelable false, neither back nor a
                // touch outside closes the dialog, so a button is the only way out.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setPositiveButton(rightText, new ButtonListener(rightCallback));
                // A null leftText sets no negative button; this is how the one-button dialogs are
                // made.
                if (leftText != null) {
                    builder.setNegativeButton(leftText, new ButtonListener(leftCallback));
                }
                builder.show();
            }
        });
    }

    private static class ButtonListener implements DialogInterface.OnClickListener {
        final DialogCallback callback;

        ButtonListener(DialogCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
                // which is the clicked button's constant, so getButton returns the Button view
                // that is passed to the callback.
                callback.onClick(((AlertDialog) dialog).getButton(which));
            }
        }
    }
}

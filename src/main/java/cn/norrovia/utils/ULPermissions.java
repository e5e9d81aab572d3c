/*
 * Sends the player to this app's details page in the system settings, the page that holds its
 * permission switches.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.norrovia.base.SdkLogger;

/**
 * The app's permissions as the system shows them.
 */
public class ULPermissions {
    private static final String TAG = "ULPermissions";

    /**
     * Opens this app's page of the system settings, where its permissions are granted or revoked.
     *
     * @return whether the settings page was started
     */
    public static boolean openPermissionSettings(Activity activity) {
        // The data uri has the form package:<app package>, which names the app whose page the
        // settings open.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            SdkLogger.error(TAG, "openPermissionSettings:" + e.getMessage());
            return false;
        }
    }
}

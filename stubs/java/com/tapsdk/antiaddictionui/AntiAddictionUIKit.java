// Stands in for the TapTap anti-addiction SDK (com.tapsdk.antiaddictionui), a real-name and
// play-time service that is not served here.
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.antiaddiction.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Anti-addiction without its screens: startup answers later on the main thread as the service
 * would for a verified adult (500), unless a test's own call ({@link #setStartupCode}) makes it
 * answer another code. It keeps who is signed in and whether the play-time session runs.
 */
public class AntiAddictionUIKit {
    private static Config config;
    private static AntiAddictionUICallback callback;
    private static volatile int startupCode = 500;
    private static String userId;
    private static boolean inGame;

    /**
     * For a test only: the code the next startups answer with.
     */
    public static void setStartupCode(int code) {
        startupCode = code;
    }

    public static void init(Activity activity, Config config, AntiAddictionUICallback callback) {
        AntiAddictionUIKit.config = config;
        AntiAddictionUIKit.callback = callback;
    }

    public static void startup(Activity activity, final String userIdentifier) {
        final AntiAddictionUICallback target = callback;
        final int code = startupCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null || config == null) {
                    return;
                }
                if (code == 500) {
                    userId = userIdentifier;
                }
                Map<String, Object> extras = new HashMap<>();
                extras.put("clientId", config.getClientId());
                extras.put("userIdentifier", userIdentifier);
                target.onCallback(code, extras);
            }
        });
    }

    /**
     * Starts the play-time session of the signed-in player.
     */
    public static void enterGame() {
        // Only a flag is set here, so 1050 never comes. The TapTap SDK instead counts play time
        // and calls back when it runs out.
        if (userId != null) {
            inGame = true;
        }
    }

    public static void leaveGame() {
        inGame = false;
    }

    /**
     * Signs the player out.
     */
    public static void exit() {
        inGame = false;
        userId = null;
    }
}

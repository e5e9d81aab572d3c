// Stands in for the TapTap sign-in SDK (com.taptap.sdk), a sign-in service that is not served here.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * TapTap sign-in without its screens: a login answers, later on the main thread, as the player
 * would: he signs in with the TapTap account that belongs to the initialised client id, unless a
 * test's own call ({@link #setAnswer}) makes him cancel or the service fail.
 */
public class TapLoginHelper {
    public enum Answer {success, cancel, error}

    private static String clientId;
    private static TapLoginResultCallback loginCallback;
    private static Profile currentProfile;
    private static volatile Answer answer = Answer.success;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    /**
     * For a test only: how the next logins end.
     */
    public static void setAnswer(Answer next) {
        answer = next;
    }

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    /**
     * The permissions are ignored and no TapTap app or web sign-in opens here, unlike the TapTap
     * SDK.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback callback = loginCallback;
        final Answer outcome = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (clientId == null || clientId.isEmpty()) {
                    callback.onLoginError(new AccountGlobalError(-1, "TapLoginHelper is not initialised with a client id"));
                } else if (outcome == Answer.cancel) {
                    callback.onLoginCancel();
                } else if (outcome == Answer.error) {
                    callback.onLoginError(new AccountGlobalError(500, "login service error"));
                } else {
                    String openid = idFor("openid:" + clientId);
                    currentProfile = new Profile(openid, idFor("unionid:" + clientId),
                            "Tap玩家" + openid.substring(0, 6), "tap://avatar/" + openid);
                    callback.onLoginSuccess(new AccessToken());
                }
            }
        });
    }

    /**
     * The profile lives only in this static field and is lost when the process ends, whereas the
     * TapTap SDK keeps the signed-in account across launches.
     */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    private static String idFor(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}

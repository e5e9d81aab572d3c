/*
 * Shows the privacy consent dialog and stores the player's choice in prefs. The dialog lists a
 * button for each named agreement page from the config. checkPrivacy skips the dialog once
 * acceptance is stored. showPrivacy always shows it and, when fromGame is true, answers the game
 * with /c/showPrivacyResult. Agreement buttons call openAgreement, which finds the page by its
 * index in the list and opens it with PageOpener.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.callback.ConsentCallback;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.StringResUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Privacy consent: the dialog with the agreement links, the player's choice kept in prefs, and the
 * agreement pages of the config (a_sdk_agreement_list: [{"name": …, "url": …}]).
 */
public class SdkCore {
    private static final String TAG = "SdkCore";
    private static final String PRIVACY_FILE = "ul_privacy";
    private static final String PRIVACY_KEY = "privacyAccepted";
    /**
     * A lazily created singleton; getInstance is synchronized, so only one instance is ever
     * created.
     */
    private static SdkCore instance;

    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    /** Shows the privacy dialog until the player has accepted it once. */
    public void checkPrivacy(Activity activity, ConsentCallback callback) {
        // Only a stored true skips the dialog. Both the default and a stored rejection show it
        // again.
        if (PrefsUtils.getInstance().getBoolean(activity, PRIVACY_FILE, PRIVACY_KEY, false)) {
            SdkLogger.info(TAG, "privacy accepted before");
            callback.onAccepted();
            return;
        }
        showPrivacyDialog(activity, callback);
    }

    public JsonArray getAgreementList() {
        // With no a_sdk_agreement_list in the config, this returns an empty array, so the dialog
        // shows no links.
        return ULTool.getJsonArray(ULTool.getConfigJson(), "a_sdk_agreement_list", new JsonArray());
    }

    /** data: {"type": index in the agreement list, …}. */
    public void openAgreement(Activity activity, final JsonObject data, final boolean fromGame) {
        JsonArray agreements = getAgreementList();
        int type = ULTool.getJsonInt(data, "type", -1);
        String url = "";
        // type is a position in the list. With two entries, type 1 opens the second entry's url. A
        // type of -1 or 5 leaves url empty, PageOpener reports failure and the failure is logged.
        if (type >= 0 && type < agreements.size()) {
            url = ULTool.getJsonString(ULTool.toJsonObject(agreements.get(type), null), "url", "");
        }
        PageOpener.show(activity, url, new PageOpener.PageOpenCallback() {
            @Override
            public void onSuccess() {
                SdkLogger.info(TAG, "agreement shown:" + data + " fromGame:" + fromGame);
            }

            @Override
            public void onFailure() {
                SdkLogger.error(TAG, "agreement not shown:" + data + " fromGame:" + fromGame);
            }
        });
    }

    /** Shows the privacy dialog at the game's asking; fromGame answers /c/showPrivacyResult. */
    public void showPrivacy(Activity activity, final JsonValue data, final boolean fromGame) {
        showPrivacyDialog(activity, new ConsentCallback() {
            @Override
            public void onAccepted() {
                // Accepting from the game's dialog also starts the cop fetch, but only if no fetch
                // was started before.
                if (!CopManager.copInitCalled) {
                    CopManager.initCop(NorroVia.getApplication());
                }
                answer(fromGame, "/c/showPrivacyResult", 1, "accepted", data);
            }

            @Override
            public void onRejected() {
                answer(fromGame, "/c/showPrivacyResult", 0, "rejected", data);
            }
        });
    }

    private void answer(boolean fromGame, String cmd, int code, String msg, JsonValue data) {
        // Dialogs opened from the SDK's own flow send no RPC. Only the game's request gets an
        // answer.
        if (!fromGame) {
            return;
        }
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        // The caller's userData is echoed back so the game can match the answer to its request.
        result.add("userData", ULTool.getJsonString(ULTool.toJsonObject(data, null), "userData", ""));
        NorroViaManager.JsonRpcCall(cmd, result);
    }

    private void showPrivacyDialog(final Activity activity, final ConsentCallback callback) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, e.g. 48 px at density 3. The bottom padding is 0.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        TextView message = new TextView(activity);
        message.setText(StringResUtils.getString(activity, "ul_privacy_content",
                "我们非常重视您的个人信息和隐私保护，请您仔细阅读以下协议，点击“同意”即表示您已阅读并同意全部条款。"));
        content.addView(message);
        JsonArray agreements = getAgreementList();
        for (int i = 0; i < agreements.size(); i++) {
            String name = ULTool.getJsonString(ULTool.toJsonObject(agreements.get(i), null), "name", "");
            // Entries without a name get no button. The loop index still counts them, so each
            // button keeps the index of its own entry.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            final int index = i;
            Button link = new Button(activity);
            link.setText(name);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsonObject request = new JsonObject();
                    request.add("type", index);
                    // fromGame is false, so opening an agreement from the dialog sends nothing to
                    // the game.
                    openAgreement(activity, request, false);
                }
            });
            content.addView(link);
        }
        // With setCancelable(false), back and outside taps cannot close the dialog, so the player
        // must press one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(StringResUtils.getString(activity, "ul_privacy_title", "用户协议与隐私政策"))
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(StringResUtils.getString(activity, "ul_privacy_agree", "同意"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The choice is stored before the callback runs, so a checkPrivacy
                                // call made from inside onAccepted already sees it.
                                PrefsUtils.getInstance().putBoolean(activity, PRIVACY_FILE, PRIVACY_KEY, true);
                                SdkLogger.info(TAG, "privacy accepted");
                                callback.onAccepted();
                            }
                        })
                .setNegativeButton(StringResUtils.getString(activity, "ul_privacy_reject", "拒绝"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A rejection writes false, so the next checkPrivacy shows the
                                // dialog again.
                                PrefsUtils.getInstance().putBoolean(activity, PRIVACY_FILE, PRIVACY_KEY, false);
                                SdkLogger.info(TAG, "privacy rejected");
                                callback.onRejected();
                            }
                        })
                .show();
    }
}

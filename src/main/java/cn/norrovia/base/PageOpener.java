/*
 * Opens a URL in a full-screen Dialog over an activity, with a WebView filling it and a close
 * button in the top end corner. open and openUrl take the URL from JSON and use NorroViaManager's
 * activity, and show does the work. The callback is told the result at once, before the page
 * loads.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.norrovia.utils.StringResUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Shows a web page inside the game: a full-screen dialog holding a WebView and a close button.
 */
public class PageOpener {
    private static final String TAG = "PageOpener";

    public interface PageOpenCallback {
        void onSuccess();

        void onFailure();
    }

    /** data: {"url": …}, as the game sends it with /c/ulWebView. */
    public static void open(JsonValue data, PageOpenCallback callback) {
        openUrl(ULTool.toJsonObject(data, null), callback);
    }

    public static void openUrl(JsonObject json, PageOpenCallback callback) {
        // A missing url key becomes an empty string, which show turns into onFailure.
        show(NorroViaManager.getActivity(), ULTool.getJsonString(json, "url", ""), callback);
    }

    /** Shows url over activity; onFailure when there is no url or no activity to show it on. */
    static void show(Activity activity, String url, PageOpenCallback callback) {
        // An activity that is finishing cannot host a dialog, so it is treated the same as having
        // none.
        if (TextUtils.isEmpty(url) || activity == null || activity.isFinishing()) {
            SdkLogger.error(TAG, "no page to open, url:" + url);
            callback.onFailure();
            return;
        }
        SdkLogger.info(TAG, "open:" + url);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView, not in an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText(StringResUtils.getString(activity, "ul_page_close", "关闭"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        // The WebView is destroyed on every dismiss, whether by the close button or by the back
        // key.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                webView.destroy();
            }
        });
        webView.loadUrl(url);
        dialog.show();
        // Success means the dialog was shown, not that the page loaded, since loading is
        // asynchronous.
        callback.onSuccess();
    }
}

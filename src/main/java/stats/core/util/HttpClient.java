/*
 * Sends statistics through one shared OkHttpClient. post builds the request with the given headers
 * and enqueues it. postForm encodes a map as a form body and then goes through post.
 */
package stats.core.util;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The statistics upload's HTTP client (okhttp): asynchronous POSTs whose outcome reaches the
 * caller's callback.
 */
public class HttpClient {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * One shared client reuses connections and threads. Each phase times out after 10 seconds, and
     * the timeout reaches the callback's onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static RequestBody createBody(String content) {
        return RequestBody.create(TEXT, content);
    }

    public static void post(String url, Map<String, String> headers, RequestBody body, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header replaces any earlier value of the same name, so each map key yields exactly
            // one header.
            builder.header(header.getKey(), header.getValue());
        }
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not on the
        // main thread.
        client.newCall(builder.build()).enqueue(callback);
    }

    public static void postForm(String url, Map<String, String> headers, Map<String, String> form, Callback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // FormBody url-encodes each name and value before it is sent.
            formBuilder.add(field.getKey(), field.getValue());
        }
        post(url, headers, formBuilder.build(), callback);
    }
}

/*
 * setTimeout stores a per-tag timeout and arms nextTag. The next get() reads and clears nextTag
 * under the class lock, applies that tag's call timeout to a derived client, and enqueues the
 * request. Example: after setTimeout("cfg", 5000), the next get() is tagged "cfg" with a 5000 ms
 * limit, and the one after has neither. Callbacks run on OkHttp's threads, not the caller's.
 */
package cn.norrovia.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous GET requests over one shared OkHttpClient. A timeout set for a tag applies to the
 * next request, which carries that tag.
 */
public class HttpUtils {
    private static OkHttpClient client;
    /**
     * Entries are never removed, so a tag keeps its timeout until setTimeout changes it.
     */
    private static final Map<String, Long> timeouts = new HashMap<>();
    private static String nextTag;

    private static synchronized OkHttpClient getClient() {
        // A call after shutdown() makes a new client.
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * The whole next request (connect, write, read) must finish within timeoutMs; the request is
     * tagged with tag.
     */
    public static synchronized void setTimeout(String tag, long timeoutMs) {
        timeouts.put(tag, timeoutMs);
        nextTag = tag;
    }

    public static void get(String url, Callback callback) {
        String tag;
        Long timeout;
        synchronized (HttpUtils.class) {
            tag = nextTag;
            nextTag = null;
            timeout = tag == null ? null : timeouts.get(tag);
        }
        OkHttpClient httpClient = getClient();
        if (timeout != null) {
            // newBuilder shares the base client's dispatcher and connection pool, so the derived
            // client adds no threads or connections of its own.
            httpClient = httpClient.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
        }
        Request request = new Request.Builder().url(url).tag(tag).get().build();
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Cancels the calls in flight and stops the client's threads and connections.
     */
    public static synchronized void shutdown() {
        if (client == null) {
            return;
        }
        client.dispatcher().cancelAll();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        // Nulled so the next get() makes a fresh client instead of using the stopped one.
        client = null;
    }
}

/*
 * Opens the uri through the context's ContentResolver, writes all bytes in one call, and closes
 * the stream on every path. Failures are only logged, so the caller gets no sign of success or
 * failure.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.net.Uri;

import cn.norrovia.base.SdkLogger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes exported data to the document the player picked.
 */
public class DataExporter {
    private static final String TAG = "DataExporter";

    /** Replaces the content at uri with bytes. */
    public static void writeToUri(Context context, byte[] bytes, Uri uri) {
        OutputStream out = null;
        try {
            // "wt" truncates first: writing 60 bytes over a 100-byte document leaves 60 bytes,
            // with no 40 old bytes trailing after them.
            out = context.getContentResolver().openOutputStream(uri, "wt");
            if (out == null) {
                SdkLogger.error(TAG, "no output stream for " + uri);
                return;
            }
            out.write(bytes);
            out.flush();
            SdkLogger.info(TAG, "wrote " + bytes.length + " bytes to " + uri);
        } catch (IOException | SecurityException e) {
            SdkLogger.error(TAG, "export to " + uri + " failed:" + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

/*
 * Keeps Intents by request code so that work started before launching another Activity can be
 * finished when its result comes back. Today this serves data export: a caller stores an Intent
 * holding bytes under EXTRA_DATA_KEY with REQUEST_CODE_IMPORT, and onActivityResult writes those
 * bytes to the Uri the result returns.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.norrovia.utils.DataExporter;
import cn.norrovia.utils.ULTool;

import java.util.HashMap;
import java.util.Map;

public class IntentManager {

    public static final int REQUEST_CODE_IMPORT = 1001;
    public static final String EXTRA_DATA_KEY = "uldata";
    private static final String TAG = "ULIntentManager";
    //单例模式
    private static IntentManager instance;
    /**
     * Entries are never removed, so a later result with the same code reuses the last stored
     * Intent; putPendingIntent replaces it.
     */
    private final Map<Integer, Intent> pendingIntents;

    public IntentManager() {
        pendingIntents = new HashMap<>();
    }


    /**
     * Lazily created under the class lock; the public constructor still lets callers make separate
     * instances with their own maps.
     */
    public static IntentManager getInstance() {
        synchronized (IntentManager.class) {
            if (instance == null) {
                instance = new IntentManager();
            }
        }
        return instance;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkLogger.info(TAG, "onActivityResult:requestCode:" + requestCode);
        SdkLogger.info(TAG, "onActivityResult:responseCode:" + resultCode);
        SdkLogger.info(TAG, "onActivityResult:data:" + data);
        // A result without data, or with no activity, is ignored after logging.
        if (data == null) return;
        if (activity == null) return;
        Uri uri = data.getData();
        if (requestCode == REQUEST_CODE_IMPORT) {
            final Intent pendingIntent = pendingIntents.get(requestCode);
            if (uri != null && pendingIntent != null) {
                byte[] bytes = pendingIntent.getByteArrayExtra(EXTRA_DATA_KEY);
                // Missing or empty byte arrays are skipped without a toast.
                if (bytes != null && bytes.length > 0) {
                    DataExporter.writeToUri(activity, bytes, uri);
                    ULTool.showToast(activity, "导出完成");
                }
            }
        }
    }

    public void putPendingIntent(int requestCode, Intent intent){
        this.pendingIntents.put(requestCode, intent);
    }


}

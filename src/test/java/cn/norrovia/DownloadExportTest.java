/*
 * Runs FileDownloadTask against files served by StubServer, and runs export through
 * NorroViaReflecter.onActivityResult, checking the files on disk, view intents, notifications and
 * toasts. download starts a task and settles the host until isDownloading turns false. It then
 * turns the host's "intent " entries back into Intent objects, so an empty list means nothing was
 * opened. Export puts pending bytes in IntentManager under REQUEST_CODE_IMPORT, then feeds
 * activity results whose data URI is captured by a registered output stream.
 */
package cn.norrovia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.norrovia.base.FileDownloadTask;
import cn.norrovia.base.IntentManager;
import cn.norrovia.host.StubServer;
import cn.norrovia.reflecter.NorroViaReflecter;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadExportTest extends SdkTestBase {
    private static final String FILES = "http://127.0.0.1:18760/files/";

    @Override
    protected void beforeStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the IntentManager singleton keeps pending intents from an earlier test from
        // being picked up here.
        setStatic(IntentManager.class, "instance", null);
    }

    /** Runs a download to its end; the view intents it started. */
    private List<Intent> download(String url) throws Exception {
        new FileDownloadTask(activity, url, 123).execute();
        // Checked right after execute, so the loop below waits on a download that really started.
        assertTrue(FileDownloadTask.isDownloading(url));
        // At most 100 settles; the assert after the loop fails if the task is still running by
        // then.
        for (int i = 0; i < 100 && FileDownloadTask.isDownloading(url); i++) {
            host.settle();
        }
        assertFalse(FileDownloadTask.isDownloading(url));
        List<Intent> views = new ArrayList<>();
        for (String line : host.news()) {
            if (line.startsWith("intent ")) {
                // Drops the 7-character "intent " prefix and parses the rest as an intent URI.
                views.add(Intent.parseUri(line.substring(7), 0));
            }
        }
        return views;
    }

    @Test
    public void downloadSavesNotifiesAndOpens() throws Exception {
        byte[] served = Files.readAllBytes(Paths.get("stubs/data/files/demo.png"));
        Intent view = download(FILES + "demo.png").get(0);
        File file = FileDownloadTask.getDownloadFile(activity, FILES + "demo.png");
        assertEquals("ULDownload", file.getParentFile().getName());
        // The saved file sits under ULDownload and holds exactly the bytes served from
        // stubs/data/files.
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The file is opened through a content URI of the file provider, not through a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("cn.norrovia.sdk.ul.fileprovider", view.getData().getAuthority());
        assertEquals("/external_files/ULDownload/demo.png", view.getData().getPath());
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification done = shown.get(0);
        assertEquals("taskProgress", done.getChannelId());
        assertEquals("下载完成，点击打开", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the completion notification opens the same URI as the view intent.
        assertEquals(view.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());

        // already there: opened without the server
        StubServer.fail("/files/demo.png", true);
        // With the server failing, the second call still opens the same URI, so a file already on
        // disk is reused without a request.
        assertEquals(view.getData(), download(FILES + "demo.png").get(0).getData());
    }

    @Test
    public void failedDownloadToastsErrorAndKeepsNoFile() throws Exception {
        // A missing file gives no view intent, an error toast and no file left behind.
        assertTrue(download(FILES + "missing.zip").isEmpty());
        assertEquals("连接错误！请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertFalse(FileDownloadTask.getDownloadFile(activity, FILES + "missing.zip").exists());

        // the connection drops halfway: the part is neither opened nor kept
        StubServer.drop("/files/demo.png", true);
        // Reset so that the next toast check cannot pass on the toast left by the missing file.
        ShadowToast.reset();
        assertTrue(download(FILES + "demo.png").isEmpty());
        assertEquals("连接错误！请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertFalse(FileDownloadTask.getDownloadFile(activity, FILES + "demo.png").exists());
    }

    @Test
    public void downloadEndingAfterTheActivityIsGoneStillNotifies() throws Exception {
        FileDownloadTask task = new FileDownloadTask(activity, FILES + "demo.png", 123);
        // get blocks until the background work ends, so only the delivery of the result is left
        // for settle below.
        task.execute().get();
        Field ref = FileDownloadTask.class.getDeclaredField("activityRef");
        ref.setAccessible(true);
        ((WeakReference<?>) ref.get(task)).clear();
        host.settle();
        assertFalse(FileDownloadTask.isDownloading(FILES + "demo.png"));
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("下载完成，点击打开", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void exportWritesPickedDocument() throws Exception {
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Asave.dat");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(picked, document);
        byte[] bytes = "save data".getBytes("UTF-8");
        IntentManager.getInstance().putPendingIntent(IntentManager.REQUEST_CODE_IMPORT,
                new Intent().putExtra(IntentManager.EXTRA_DATA_KEY, bytes));
        // A cancelled result writes nothing, yet it leaves the pending bytes in place: the OK
        // result below still writes them without their being put again.
        NorroViaReflecter.getInstance().onActivityResult(IntentManager.REQUEST_CODE_IMPORT, Activity.RESULT_CANCELED, null);
        host.settle();
        assertEquals(0, document.size());

        NorroViaReflecter.getInstance().onActivityResult(IntentManager.REQUEST_CODE_IMPORT, Activity.RESULT_OK, new Intent().setData(picked));
        host.settle();
        assertArrayEquals(bytes, document.toByteArray());
        assertEquals("导出完成", ShadowToast.getTextOfLatestToast());

        document.reset();
        // A pending intent with no data extra leaves an OK result nothing to write.
        IntentManager.getInstance().putPendingIntent(IntentManager.REQUEST_CODE_IMPORT, new Intent());
        NorroViaReflecter.getInstance().onActivityResult(IntentManager.REQUEST_CODE_IMPORT, Activity.RESULT_OK, new Intent().setData(picked));
        host.settle();
        assertEquals(0, document.size());
    }
}

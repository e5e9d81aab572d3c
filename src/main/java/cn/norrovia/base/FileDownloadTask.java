/*
 * Downloads a file from a URL into the app's external "ULDownload" folder on a background thread,
 * shows its progress in a notification and opens the file when it is done. The constructor records
 * the URL in the static downloadingUrls list, picks a notification id and creates the channel.
 * onPreExecute posts a waiting notification, and doInBackground either reuses a cached file or
 * fetches it over HTTP through saveStream, whose publishProgress calls let onProgressUpdate
 * refresh the notification at most once a second. onPostExecute clears the URL, checks the result,
 * posts the finished notification and launches a viewer. Static helpers map a URL to its local
 * file, check whether an APK is valid, pick a MIME type and build the view Intent.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import cn.norrovia.utils.CityResUtils;
import cn.norrovia.utils.ULTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask extends AsyncTask<Void, Integer, File> {

    private static final String CHANNEL_NAME = "任务进度";
    private static final String CHANNEL_ID = "taskProgress";

    /**
     * URLs of tasks that have been constructed but not finished; added in the constructor and
     * removed in onPostExecute.
     */
    private static List<String> downloadingUrls = new ArrayList<>();
    private static final String TAG = "ULDownloaderTask";

    /**
     * Incremented once per task, so each download gets its own notification id, starting at 0.
     */
    private static int notificationCounter = 0;
    /**
     * Held weakly so that the task does not keep the activity alive; get() may return null once
     * the activity is gone.
     */
    private WeakReference<Activity> activityRef;
    private String url = "";
    /**
     * Expected size in bytes, as given by the caller; used as the progress maximum and as the
     * divisor for the percentage.
     */
    private int totalSize;
    private int notificationId;
    /**
     * Set at construction, so no progress update is shown until one second after the task was
     * created.
     */
    private long lastUpdateTime;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;

    public FileDownloadTask(Activity activity, String url, int fileSize) {
        this.activityRef = new WeakReference<>(activity);
        this.url = url;
        this.totalSize = fileSize;
        downloadingUrls.add(url);
        this.notificationId = notificationCounter++;
        lastUpdateTime = System.currentTimeMillis(); // 初始化更新时间
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Built with the plain Context form; on API 26 and later the channel id is added in
        // onPreExecute.
        notificationBuilder = new Notification.Builder(activity);
    }

    /**
     * Parses the archive without installing it; pointing sourceDir at the file lets its label
     * resources load. Returns "" when the file cannot be parsed as a package.
     */
    public static String getApkLabel(Context context, String apkPath) {
        PackageManager pkgManager = context.getPackageManager();
        PackageInfo packageInfo = pkgManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return pkgManager.getApplicationLabel(appInfo).toString();
        }
        return "";
    }

    public static String getFileDisplayName(Context context, File file) {
        String fileName = file.getName();
        // Takes the text after the last dot, in lower case; a name with no dot yields the whole
        // name, e.g. "README" gives "readme".
        String tail = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        if (tail.equals("apk")) {
            String label = getApkLabel(context, file.getAbsolutePath());
            if (label != null && !label.equals("")) {
                return label;
            } else {
                return file.getName();
            }
        } else {
            return file.getName();
        }
    }

    /**
     * From Android N on, a FileProvider content Uri with a read grant is used, with the authority
     * packageName + ".ul.fileprovider", which must match a provider declared in the manifest;
     * earlier versions use a plain file Uri.
     */
    public static Intent createOpenFileIntent(Context context, File file) {

        Uri uri = Uri.fromFile(file);
        String type = getMimeType(context, file);
        SdkLogger.info(TAG, "MIMEType=" + type);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ul.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, type);
        }
        return intent;
    }

    public static File getDownloadFile(Context context, String url) {

        // Keeps everything after the last slash, query string included, e.g. ".../x.apk?v=2" gives
        // "x.apk?v=2".
        String name = url.substring(url.lastIndexOf("/") + 1);//截取文件名
        name = URLDecoder.decode(name);
        // Drops any directory part the decoded name brings in, e.g. "a%2Fb.apk" decodes to
        // "a/b.apk" and becomes "b.apk".
        name = new File(name).getName();
        SdkLogger.info(TAG, "fileName=" + name);
        File downloadDir = context.getExternalFilesDir("ULDownload");
        return new File(downloadDir, name);
    }

    private static String getMimeType(Context context, File file) {
        String fileName = file.getName();
        String type = "*/*";
        String tail = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        /* 依扩展名的类型决定MimeType */
        if (tail.equals("pdf")) {
            type = "application/pdf";
        } else if (tail.equals("m4a") || tail.equals("mp3") || tail.equals("mid") || tail.equals("xmf") || tail.equals("ogg") || tail.equals("wav")) {
            type = "audio/*";
        } else if (tail.equals("3gp") || tail.equals("mp4")) {
            type = "video/*";
        } else if (tail.equals("jpg") || tail.equals("gif") || tail.equals("png") || tail.equals("jpeg") || tail.equals("bmp")) {
            type = "image/*";
        } else if (tail.equals("apk") || isValidApk(context, file.getAbsolutePath())) {
            type = "application/vnd.android.package-archive";
        }
        return type;
    }

    /**
     * Valid means PackageManager can parse the file as a package; any exception counts as invalid.
     */
    public static boolean isValidApk(Context context, String apkFilePath) {
        boolean ok = false;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) ok = true;
        } catch (Exception ignored) {
        }
        return ok;
    }

    /**
     * Deletes a broken .apk first, so it reports false and the next download fetches the file
     * again.
     */
    public static boolean checkDownloadedFile(Context context, String url) {
        File file = FileDownloadTask.getDownloadFile(context, url);
        if (file.getName().endsWith(".apk") && !isValidApk(context, file.getAbsolutePath())) {
            file.delete();
        }
        return file.exists();
    }

    public static boolean isDownloading(String url) {
        return downloadingUrls.contains(url);
    }

    @Override
    protected File doInBackground(Void... voids) {
        File file = FileDownloadTask.getDownloadFile(activityRef.get(), url);
        // An existing non-APK file is returned as it is, with no size or content check; an
        // existing broken APK is deleted and downloaded again.
        if (file.exists()) {
            SdkLogger.info(TAG, "The file has already exists.");
            if (file.getAbsolutePath().endsWith(".apk")) {
                if (!isValidApk(activityRef.get(), file.getAbsolutePath())) {
                    file.delete();
                    ULTool.showToast(activityRef.get(), "缓存的apk损坏，准备重新下载");
                } else {
                    return file;
                }
            } else {
                return file;
            }

        }
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            int code = connection.getResponseCode();
            // Only HTTP 200 is saved; any other status yields null, which onPostExecute reports as
            // a connection error.
            if (HttpURLConnection.HTTP_OK == code) {
                InputStream inputStream = connection.getInputStream();
                saveStream(file, inputStream);
                inputStream.close();
                connection.disconnect();
                // saveStream may write nothing (no storage) or delete the file after an error, so
                // the file's existence decides the result.
                return file.exists() ? file : null;
            } else {
                connection.disconnect();
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // The URL is cleared before the checks below, so isDownloading is false again even after a
        // failure and a retry can start.
        downloadingUrls.remove(url);
        // the player may have left the activity: the notification is still shown, from the application
        Activity activity = activityRef.get();
        Context context = activity != null ? activity : NorroVia.getApplication();
        if (file == null) {
            ULTool.showToast(context, "连接错误！请稍后再试！");
            // Removes the progress notification, since there is no finished file to offer.
            notificationManager.cancel(notificationId);
            return;
        }
        if (file.getName().endsWith(".apk")) {
            if (!isValidApk(context, file.getAbsolutePath())) {
                ULTool.showToast(context, "文件下载失败，请重试");
                //文件下载失败，删除该文件
                file.delete();
                notificationManager.cancel(notificationId);
                return;
            }
        }
        Intent targetIntent = createOpenFileIntent(context, file);
        // The finished notification is posted only when notifications are enabled; the viewer
        // below is opened either way.
        if (ULTool.isNotificationEnabled(context)) {
            notificationBuilder.setContentTitle(getFileDisplayName(context, file));
            notificationBuilder.setContentText("下载完成，点击打开");
            // Shows a full bar by reusing totalSize as both maximum and progress.
            notificationBuilder.setProgress(totalSize, totalSize, false);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setAutoCancel(true);
            // notificationId doubles as the PendingIntent request code, so each download keeps its
            // own intent; FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        // Opens the file only while the activity is still alive; otherwise only the notification
        // remains.
        if (activity != null) {
            activity.startActivity(targetIntent);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        long currentTime = System.currentTimeMillis();
        int interval = 1000; // 设置为1000毫秒（1秒）
        // Drops updates that arrive within one second of the last shown one, so a fast loop over
        // 2048-byte chunks does not flood the notification manager.
        if (currentTime - lastUpdateTime > interval) {
            // 更新通知
            lastUpdateTime = currentTime; // 更新上次更新时间

            // e.g. 512000 of 1024000 bytes gives 50.0, shown as "50%"; the caller's fileSize must
            // be positive for a meaningful value.
            float percentage = ((float) values[0] / (float) totalSize) * 100.0f;

            notificationBuilder.setContentTitle("下载中");
            notificationBuilder.setContentText((int) percentage + "%");
            notificationBuilder.setProgress(totalSize, values[0], false);

            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }


    /**
     * 保存数据流 *
     */
    public void saveStream(File file, InputStream is) {
        // Writes only when external storage is mounted; otherwise no file is created and
        // doInBackground returns null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // count is the running byte total, passed to publishProgress before each chunk is
                // written.
                int count = 0, bytesRead = 0;
                // Reads in 2048-byte chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[2048];
                // 循环写入数据
                while ((bytesRead = is.read(buf)) != -1) {
                    count += bytesRead;
                    publishProgress(count);
                    fos.write(buf, 0, bytesRead);
                }

                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // a partly written file is neither opened nor reused
                file.delete();
            }
        } else {
            SdkLogger.info(TAG, "NO SDCard.");
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only warns; the notification is still built and posted below.
        if (!ULTool.isNotificationEnabled(activityRef.get())) {
            ULTool.showToast(activityRef.get(), "应用通知未开启，无法显示下载进度");
        }
        // Looks up a drawable named "icon" through NorroViaManager.getActivity(), not through this
        // task's activity.
        notificationBuilder.setSmallIcon(CityResUtils.getResourceId(NorroViaManager.getActivity(), "icon"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        notificationBuilder.setContentTitle("等待下载");
        notificationBuilder.setContentText("0%");
        // Stays ongoing until onPostExecute marks it finished and auto-cancelling.
        notificationBuilder.setOngoing(true);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}

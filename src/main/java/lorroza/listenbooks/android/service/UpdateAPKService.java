/*
 * Downloads an update package from a URL given in the start intent, shows progress in a status-bar
 * notification and optional broadcasts, then opens the system installer on the file. onStart fills
 * the shared fields (target file, URL, broadcast flag, notification) and starts a worker thread
 * running UpdateRunnable. That runnable calls downloadUpdateFile and posts one completion or
 * failure message to updateHandler. The handler either launches the install screen or posts a
 * failure notice, then stops the service. isRunning spans the whole cycle, so a start request
 * during a download is ignored.
 */
package lorroza.listenbooks.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.utils.Constants;
import lorroza.listenbooks.android.utils.Util;

public class UpdateAPKService extends Service {

    /**
     * Set in onStart to the external update path when storage is mounted, otherwise to the app's
     * private files directory; downloadUpdateFile creates it if absent.
     */
    File updateDir;
    private File updateFile = null;// 文件保存路径
    private String url = null;// 安装包下载地址
    private NotificationManager updateNotificationManager = null;// 状态栏通知
    private Notification updateNotification = null;// 状态栏通知
    private Intent updateIntent = null;// 用于结束本服务
    private PendingIntent updatePendingIntent = null;// 状态栏通知的点击Intent
    /**
     * These are the what codes UpdateRunnable puts on its message; any other code only stops the
     * service.
     */
    private static final int DOWNLOAD_COMPLETE = 0;// 下载完成
    private static final int DOWNLOAD_FAIL = 1;// 下载失败
    /**
     * Volatile because onStart sets it on the main thread while the worker thread clears it in its
     * finally block.
     */
    public volatile boolean isRunning = false; // 是否正在下载
    private boolean needBroadcast = false; // 是否发送下载进度广播
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A restarted service can get a null intent, which carries no URL to fetch.
        if(intent==null)
            return;
        if(isRunning) return;
        // onStart calls arrive one at a time on the main thread, so this check-then-set lets only
        // one worker start per download.
        isRunning = true;

        url = intent.getStringExtra("url");
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            updateDir = new File(Constants.SDPath_updata_app);
        } else {
            updateDir = getFilesDir();
        }
        // Named by version name plus ".apk", so repeated downloads of one version reuse the same
        // file.
        updateFile = new File(updateDir.getPath(), Util.getVersionName() + ".apk");

        // The starter must use this exact key spelling.
        needBroadcast = intent.getBooleanExtra("needBroadcase", false);

        updateIntent = new Intent(this, UpdateAPKService.class);
        try {
            // Notification id 0 is shared by this progress notice, the failure notice and the
            // cancel on completion, so each replaces the last. Failures here are only logged and
            // the download still starts.
            updateNotificationManager = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);
            updateNotification = new Notification(R.mipmap.app_icon, "趣听",
                    System.currentTimeMillis());
            updatePendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, RemoteViews.class), PendingIntent.FLAG_IMMUTABLE);
            updateNotification.contentView = new RemoteViews(getApplication()
                    .getPackageName(), R.layout.download_app_progress);
            // Maximum 100 because progress is reported as a whole percentage.
            updateNotification.contentView.setProgressBar(R.id.progressBar1,
                    100, 0, false);
            updateNotification.contentView.setTextViewText(R.id.textView1, "0%");
            updateNotification.contentIntent = updatePendingIntent;
            updateNotificationManager.notify(0, updateNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 开始下载
        new Thread(new UpdateRunnable()).start();

    }

    /***
     * 判断是否需要发送广播
     */
    private void sendBroadcase(int step, int process) {
        // Steps sent: 1 at start, 2 with the current percent, 3 with 100 on success; the failure
        // path sends none.
        if (needBroadcast) {
            Intent intent = new Intent();
            intent.setAction("ACTION_XS_APK_DOWNLOAD");
            intent.putExtra("step", step);
            intent.putExtra("process", process);
            sendBroadcast(intent);
        }
    }

    /**
     * 用于接受下载情况的Handler，根据下载状态进行通知栏的信息变更 下载完成后，对下载文件进行操作，调用安卓事务处理方法
     */
    private Handler updateHandler = new Handler() {

        @Override
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the Looper of the thread that built the service,
            // the main thread, so these calls run there.
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Required when starting an activity from a service context, which has no task
                    // of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // 判断安卓版本
                    Log.d("updateFile", updateFile.toString());
                    Uri uri;
                    // From Android 7.0 a file URI cannot be handed to another app, so a
                    // FileProvider content URI is used; the authority must match the app's
                    // declared provider, and the read grant lets the installer open the file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //Android 7.0
                        uri = FileProvider.getUriForFile(
                                UpdateAPKService.this.getApplication(),
                                "lorroza.listenbooks.android.provider",
                                updateFile);// 在AndroidManifest中的android:authorities值
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Log.d("update_uri-", uri.toString());
                    } else {
                        uri = Uri.fromFile(updateFile);
                    }
                    Log.d("update_uri", uri.toString());

                    intent.setDataAndType(uri, "application/vnd.android.package-archive");

                    // 文件下载完成后，用intent包装后启动安装过程
                    UpdateAPKService.this.startActivity(intent);
                    // 取消通知栏
                    try {
                        updateNotificationManager.cancel(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 提供结束本服务
                    UpdateAPKService.this.stopService(updateIntent);
                    break;
                case DOWNLOAD_FAIL:
                    try {
                        // 下载失败，在通知栏进行下载失败的通知
                        Notification builders = new Notification.Builder(UpdateAPKService.this)
                                .setContentTitle("趣听")
                                .setContentText("下载失败")
                                .setSmallIcon(R.mipmap.app_icon)
                                .build();
                        // Same id 0, so the failure notice replaces the progress bar.
                        updateNotificationManager.notify(0, builders);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 提供结束本服务
                    UpdateAPKService.this.stopService(updateIntent);
                    break;
                default:
                    // 提供结束本服务
                    UpdateAPKService.this.stopService(updateIntent);
                    break;

            }
        }

    };

    private class UpdateRunnable implements Runnable {
        /**
         * One message is obtained when the runnable is built; its what is set before the single
         * send, and exactly one branch below sends it.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                sendBroadcase(1, 0); // 开始下载
                // A false result covers errors caught inside downloadUpdateFile; the catch below
                // handles what it rethrows, such as failures creating the file or closing streams.
                if (downloadUpdateFile(url, updateFile)) {
                    updateHandler.sendMessage(message);
                    sendBroadcase(3, 100); // 下载完成
                } else {
                    message.what = DOWNLOAD_FAIL;
                    // 下载失败
                    updateHandler.sendMessage(message);

                }
            } catch (Exception e) {
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            } finally {
                // Cleared on every outcome so a later onStart can begin a new download.
                isRunning = false;
            }
        }
    }

    /**
     * Copies the response into file in 4 KB chunks, updating progress as it goes, and reports
     * whether the byte count is complete. It depends on updateDir, updateFile and the notification
     * fields that onStart sets.
     */
    public boolean downloadUpdateFile(String down_url, File file)
            throws Exception {
        int down_step = 1;// 提示step

        int totalSize = 0;// 文件总大小
        long downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已经通知的进度百分比
        boolean finished = false;// 是否读取到流末尾

        InputStream inputStream = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;

        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }
        // Checks updateFile rather than the file parameter; UpdateRunnable passes that same
        // object.
        if (!updateFile.exists()) {
            updateFile.createNewFile();
        }
        try {
            URL url = new URL(down_url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(120 * 1000);
            // -1 when the server sends no length; progress updates and the final size check then
            // take their unknown-length paths.
            totalSize = conn.getContentLength();
            // 读取文件内容
            Log.d("getResponseCode", "-------------" + conn.getResponseCode() + "-------------");
            // Caught by this method's own catch, so a 404 leaves finished false and yields false.
            if (conn.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            inputStream = conn.getInputStream();
            // Append false truncates any earlier file of the same name.
            fos = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];// 每次存取的数据4kb
            int readsize = 0;// 每次读取的数据大小
            while ((readsize = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                downloadCount += readsize;// 累计下载大小
                // 为了防止频繁的通知导致应用吃紧，百分比增加1才通知一次
                if (totalSize > 0 && (updateCount == 0
                        || (int) (downloadCount * 100 / totalSize)
                        - down_step > updateCount)) {
                    updateCount += down_step;
                    // 改变通知栏
                    try {
                        updateNotification.contentView.setProgressBar(
                                R.id.progressBar1, 100, (int) (downloadCount * 100
                                        / totalSize), false);
                        updateNotification.contentView.setTextViewText(
                                R.id.textView1, (int) (downloadCount * 100
                                        / totalSize) + "%");
                        updateNotification.contentIntent = updatePendingIntent;
                        updateNotificationManager.notify(0, updateNotification);
                        sendBroadcase(2, (int) (downloadCount * 100 / totalSize)); // 更新进度
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Reached only when read stops returning positive counts without an exception.
            finished = true;
        } catch (Exception e) {
            // Logged, not rethrown, so the caller learns of the error only through a false result.
            e.printStackTrace();
        } finally {
            // A close that throws here propagates to UpdateRunnable's catch.
            if (conn != null) {
                conn.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // With a known length the count must match exactly, so 1000 expected and 900 read gives
        // false. With an unknown length the stream must have ended normally after at least one
        // byte.
        if (totalSize > 0 ? totalSize == downloadCount : finished && downloadCount > 0)
            return true;
        else
            return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

/*
 * Downloads chapter audio into the app files directory, one background thread per request. A
 * partial file is resumed with a Range header. calls maps each address to its live request and is
 * guarded by this object's lock. Progress and completion are posted to the main thread, so
 * observers never run on the download thread. Pausing removes and cancels the request, and a
 * cancelled request reports nothing further.
 */
package lorroza.listenbooks.android.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.bean.response.ChapterListBean;

/**
 * 章节下载：文件写到应用的 files 目录，已有的部分从断点续传；暂停即取消该地址的请求
 */
public class DownloadManager {

    /**
     * Single shared instance, so every screen sees the same calls map and isDownloading state.
     */
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * One entry per active address. It is touched only inside synchronized methods because both
     * the caller thread and the download threads change it.
     */
    private final Map<String, Call> calls = new HashMap<>();
    /**
     * Bound to the main looper, so every observer callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private DownloadManager() {
    }

    public synchronized void download(final String url, final DownLoadObserver observer) {
        // A second request for an address that is already downloading is ignored, so that file
        // never gets two writers.
        if (TextUtils.isEmpty(url) || calls.containsKey(url)) {
            return;
        }
        final DownloadInfo info = new DownloadInfo(url);
        info.setFileName(fileName(url));
        final File file = new File(MyApplication.getInstance().getFilesDir(), info.getFileName());
        // The existing file length becomes the resume point; a missing file starts at 0.
        info.setProgress(file.exists() ? file.length() : 0);
        // With 5000 bytes already on disk, the header is "bytes=5000-", asking only for the
        // remainder.
        final Call call = client.newCall(new Request.Builder().url(url).header("Range", "bytes=" + info.getProgress() + "-").build());
        // Registered before the thread starts, so a pause arriving right away can still find and
        // cancel this call.
        calls.put(url, call);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = call.execute();
                    // HTTP 416 means the range starts past the end of the file, so the file is
                    // treated as already complete and its length becomes the total.
                    if (response.code() == 416) {
                        // 已下载完整
                        info.setTotal(info.getProgress());
                    } else if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    } else {
                        // Any other success code means the server ignored the range and is sending
                        // the whole file, so progress resets to 0 and the file is overwritten.
                        if (response.code() != 206) {
                            info.setProgress(0);
                        }
                        long length = response.body().contentLength();
                        // With progress 5000 and contentLength 3000, the total is 8000. An unknown
                        // length of -1 stores TOTAL_ERROR instead.
                        info.setTotal(length < 0 ? DownloadInfo.TOTAL_ERROR : info.getProgress() + length);
                        InputStream in = response.body().byteStream();
                        // Appends only when resuming. At progress 0 the file is truncated, so a
                        // full resend does not duplicate bytes.
                        FileOutputStream out = new FileOutputStream(file, info.getProgress() > 0);
                        byte[] buffer = new byte[8192];
                        int len;
                        try {
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                info.setProgress(info.getProgress() + len);
                                // Each chunk posts a progress update to the main thread.
                                post(observer, info, null);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        // When the length was unknown, the bytes actually received become the
                        // total once the stream ends.
                        if (info.getTotal() < 0) {
                            info.setTotal(info.getProgress());
                        }
                    }
                    // Removing the entry and calling back in the same main-thread task means
                    // isDownloading already reports false when onComplete runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 在主线程结束，isDownloading 与回调一致
                            finish(url, call);
                            // Called before onComplete, so the observer's stored info holds the
                            // final total and progress.
                            observer.onNext(info);
                            observer.onComplete();
                        }
                    });
                } catch (Exception e) {
                    // 暂停时请求被取消，不再回调
                    if (!call.isCanceled()) {
                        // Only failures of a call that was not cancelled get here; it is
                        // unregistered first, then onError is posted.
                        finish(url, call);
                        post(observer, null, e);
                    }
                }
            }
        }).start();
    }

    /**
     * Runs onError when e is set, otherwise onNext, always on the main thread.
     */
    private void post(final DownLoadObserver observer, final DownloadInfo info, final Throwable e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    observer.onError(e);
                } else {
                    observer.onNext(info);
                }
            }
        });
    }

    private synchronized void finish(String url, Call call) {
        // Removes the entry only while it still maps to this call, so a newer download started for
        // the same address after a pause stays registered.
        calls.remove(url, call);
    }

    /** 是否有章节正在下载（暂停或取消的不算） */
    public synchronized boolean isDownloading() {
        // A paused address is removed from the map at pause time, so only running requests count
        // here.
        return !calls.isEmpty();
    }

    public synchronized void pauseDownload(String url) {
        // The entry is removed before cancelling, so isDownloading changes at once and the
        // thread's catch block sees a cancelled call and stays silent. An unknown address does
        // nothing.
        Call call = calls.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Pauses each chapter through the locked single-address method. A null list is ignored.
     */
    public void pauseDownload(List<ChapterListBean> list) {
        if (list == null) {
            return;
        }
        for (ChapterListBean bean : list) {
            pauseDownload(bean.getUrl());
        }
    }

    /** 以地址的路径作文件名，同一地址续传到同一文件 */
    private static String fileName(String url) {
        // Drops the query string, so two addresses that differ only in parameters share one file.
        String path = url.split("\\?")[0];
        // Removes everything up to the double slash and replaces any character outside letters,
        // digits, dot, underscore and dash with an underscore: host/dir/ch1.mp3 becomes
        // host_dir_ch1.mp3.
        return path.substring(path.indexOf("//") + 2).replaceAll("[^A-Za-z0-9._-]", "_");
    }
}

/*
 * Downloads one chapter file over HttpURLConnection on a background thread and reports its state
 * in a TextView through a Handler. startDownLoad records the target and names a new file in the
 * app's files directory after the current millisecond time. It then raises a download counter in
 * preferences, marks the chapter as downloading in the database and starts UpdateRunnable. That
 * runnable calls downloadUpdateFile, which streams the body to the file, posts progress
 * percentages, and finally posts complete or fail. On complete or fail the handler lowers the
 * counter and updates the text, and on success it also stores the file path and the book's
 * download totals. Each instance tracks one download at a time, because the next startDownLoad
 * overwrites these fields.
 */
package lorroza.listenbooks.android.download;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.Util;

public class DownLoadFile {
    private TextView textView;
    //文件保存路径
    private File saveFile = null;
    private int pos;
    private String downloadUrl;
    private DetailBean bean;

    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private static final int DOWNLOADING = 2;
    private int total_thread = 0;

    /**
     * 开始下载文件
     */
    public void startDownLoad(TextView textView, DetailBean bean, int pos, String downloadUrl) {
        this.textView = textView;
        this.downloadUrl = downloadUrl;
        this.bean = bean;
        this.pos = pos;
        this.textView.setText("下载中");

        // The file gets no extension, and its path is written to the chapter only on
        // DOWNLOAD_COMPLETE.
        saveFile = new File(MyApplication.getInstance().getFilesDir(), System.currentTimeMillis() + "");
        // The counter goes up here and down in both DOWNLOAD_COMPLETE and DOWNLOAD_FAIL, so the
        // preference follows the number of downloads in flight.
        saveThreadNum(true);
        if (bean != null) {
            ChapterListBean chapterListBean = bean.getChapterList().get(pos);
            chapterListBean.setIs_downLoad(true);
            chapterListBean.setBook_id(bean.getBook_id());
            MyApplication.getDaoInstant().getChapterListBeanDao().insertOrReplace(chapterListBean);
        }
        new Thread(new UpdateRunnable()).start();
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this object, so messages
     * sent from the worker thread are handled on that thread, which must therefore have a Looper.
     * Returning false lets Handler.handleMessage run after the callback as well.
     */
    private Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case DOWNLOAD_COMPLETE:
                        saveThreadNum(false);
                        textView.setText("已下载");
                        if (bean != null && bean.getChapterList() != null) {
                            ChapterListBean chapterListBean = bean.getChapterList().get(pos);
                            chapterListBean.setBook_id(bean.getBook_id());
                            chapterListBean.setPath(saveFile.getPath());
                            MyApplication.getDaoInstant().getChapterListBeanDao().insertOrReplace(chapterListBean);
                            // Totals are added to the stored book row. For example, a stored 2
                            // chapters and 30000 bytes plus a 10000-byte chapter become 3 and
                            // 40000. Without a stored row the counts start at 1 and this chapter's
                            // size, and total_chapter is taken from the list length.
                            DetailBean oldBean = MyApplication.getDaoInstant().getDetailBeanDao().load((long) bean.getBook_id());
                            // The book id doubles as the row key, so insertOrReplace overwrites
                            // the same DetailBean row.
                            bean.setId((long) bean.getBook_id());
                            if (oldBean != null) {
                                bean.setTotal_down_size(oldBean.getTotal_down_size() + chapterListBean.getFile_size());
                                bean.setTotal_down_chapter(oldBean.getTotal_down_chapter() + 1);
                            } else {
                                bean.setTotal_down_size(chapterListBean.getFile_size());
                                bean.setTotal_down_chapter(1);
                                bean.setTotal_chapter(bean.getChapterList().size());
                            }
                            MyApplication.getDaoInstant().getDetailBeanDao().insertOrReplace(bean);
                        }
                        break;
                    case DOWNLOAD_FAIL:
                        saveThreadNum(false);
                        textView.setText("下载失败");
                        break;
                    case DOWNLOADING:
                        if (textView != null) {
                            textView.setText("下载中" + msg.obj + "%");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    });

    private class UpdateRunnable implements Runnable {
        /**
         * The message is obtained when the runnable is constructed, on the starting thread, and
         * run only sets its what and sends it once.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            // The status defaults to complete and is overwritten with fail on a false result or on
            // any exception.
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (downloadUpdateFile()) {
                    //回调执行的是handleMessage方法
                    updateHandler.sendMessage(message);
                } else {
                    message.what = DOWNLOAD_FAIL;
                    //回调执行的是handleMessage方法
                    updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.what = DOWNLOAD_FAIL;
                //回调执行的是handleMessage方法
                updateHandler.sendMessage(message);
            }
        }
    }


    /**
     * 下载文件
     *
     * @return true 下载成功
     * false 下载失败
     */
    public boolean downloadUpdateFile() throws Exception {
        if (!saveFile.exists()) {
            saveFile.createNewFile();
        }

        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        // getContentLength gives -1 when the server sends no length, and the final check then
        // returns false even if bytes arrived.
        int totalSize = 0;
        long downLoadFilePosition = 0;
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();

            String paramsTime = System.currentTimeMillis() / 1000 + "";
            String token = PreferenceHelper.getString("token", "");
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setRequestProperty("sn", Util.getUUid().toString());
            conn.setRequestProperty("version", Util.getVersionName());
            conn.setRequestProperty("client-id", "267");
            conn.setRequestProperty("timestamp", paramsTime);
            conn.setRequestProperty("sign", OKhttpRequest.sign(paramsTime));
            conn.setRequestProperty("token", token);
            //连接超时
            conn.setConnectTimeout(20000);
            //读取超时
            conn.setReadTimeout(12000);
            //获取内容长度
            totalSize = conn.getContentLength();
            // A 404 becomes an exception, which the catch below prints, so the method returns
            // false.
            if (conn.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = conn.getInputStream();

            // Passing false truncates the file, so writing always starts from byte 0.
            fos = new FileOutputStream(saveFile, false);
            byte buf[] = new byte[1024 * 4];
            // 读取到的数据长度
            int len;
            // 进度
            int progress = 0;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
                // 累计下载的文件长度
                downLoadFilePosition += len;
                // progress counts the messages already sent, not a percent. The first chunk always
                // reports, and after that a chunk reports only when its percent minus 1 exceeds
                // that count. With totalSize 100000 and full 4096-byte reads, the first read
                // reports 4 and the second reports 8, since 8 - 1 = 7 > 1.
                if (progress != 0 && (downLoadFilePosition * 100) / totalSize - 1 <= progress) {
                    continue;
                }
                progress++;
                // 发送进度消息
                try {
                    Message message = updateHandler.obtainMessage();
                    message.what = DOWNLOADING;
                    message.obj = downLoadFilePosition * 100 / totalSize;
                    updateHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Failures in the transfer are printed, not thrown, so the byte count alone decides
            // the result.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // The download succeeds only when a positive length was announced and exactly that many
        // bytes were written.
        return totalSize > 0 ? totalSize == downLoadFilePosition : false;
    }
    /**
     * Adjusts the now_start_thread preference by one, upward when isAdd is true and downward
     * otherwise. The value has no floor, so it can go below 0.
     */
    public void saveThreadNum(boolean isAdd) {
        int down_nums = PreferenceHelper.getInt("now_start_thread", 0);
        if (isAdd) {
            down_nums = down_nums + 1;
            PreferenceHelper.putInt("now_start_thread", down_nums);
        } else {
            down_nums = down_nums - 1;
            PreferenceHelper.putInt("now_start_thread", down_nums);
        }
    }
}

/*
 * Runs as a started Service that downloads, one at a time, every stored chapter whose path is
 * still null, oldest CurrentTime first, through DownloadManager. onCreate and onStartCommand both
 * load that queue. handleActionFoo downloads one chapter, and when it completes its observer saves
 * the path and book totals and then starts the chapter at the next startPos. Progress and outcome
 * go to whatever DownLoadPregress ListenerManager holds at that moment. The static pause and
 * cancle calls act on DownloadManager and on the flag that stops the chain.
 */
package lorroza.listenbooks.android.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.List;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.callback.DownLoadPregress;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.url.NetUtils;

public class DownLoadService extends Service {

    private static boolean isPause = false;

    private List<ChapterListBean> mList;
    private int startPos = 0;
    private float progress = 0;
    private DownLoadPregress downLoadPregress;


    @Override
    public void onCreate() {
        super.onCreate();
        //先判断网络
        if (!NetUtils.checkNetworkUnobstructed()) {
            stopSelf();
            return;
        }
        isPause = false;
        mList = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where(ChapterListBeanDao.Properties.Path.isNull()).orderAsc(ChapterListBeanDao.Properties.CurrentTime).list();
        if (mList != null && mList.size() > 0) {
            // onStartCommand also runs after onCreate on each startService call, and it starts the
            // head only when DownloadManager reports no download in progress.
            handleActionFoo(mList.get(startPos));
        } else {
            stopSelf();
        }
    }


    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // This reloads the queue and sets startPos back to 0. A download in progress goes on; when
        // none is (the one in progress was cancelled), the head of the queue starts.
        mList = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where(ChapterListBeanDao.Properties.Path.isNull()).orderAsc(ChapterListBeanDao.Properties.CurrentTime).list();
        if (mList != null) {
            startPos = 0;
            isPause = false;
            if (mList.size() > 0 && !DownloadManager.getInstance().isDownloading() && NetUtils.checkNetworkUnobstructed()) {
                handleActionFoo(mList.get(0));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public static void startActionFoo(Context context) {
        Intent intent = new Intent(context, DownLoadService.class);
        context.startService(intent);
    }


    private void handleActionFoo(ChapterListBean chapterListBean) {
        DownloadManager.getInstance().download(chapterListBean.getUrl(), new DownLoadObserver() {
            @Override
            public void onNext(DownloadInfo value) {
                super.onNext(value);
                downLoadPregress = ListenerManager.getInstance().getDownLoadPregress();
                // The percent is a float, so 512 of 2048 gives 25.0. It is forwarded only when it
                // is above the last value sent, so a listener never sees it drop within one
                // chapter.
                float now_progress = value.getProgress() / (float) value.getTotal() * (float) 100;
                if (downLoadPregress != null && now_progress > progress) {
                    downLoadPregress.resultProgress(value.getUrl(), now_progress);
                    progress = now_progress;
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // After a failure the service stops, so the remaining queued chapters wait for the
                // next startService.
                stopSelf();
                progress = 0;
                if (downLoadPregress != null) {
                    downLoadPregress.error();
                }
            }

            @Override
            public void onComplete() {
                progress = 0;
                // Nothing is saved or chained when the observer's downloadInfo is null.
                if (downloadInfo != null) {
                    if (downLoadPregress != null) {
                        downLoadPregress.complete();
                    }
                    saveLocalDb(chapterListBean, downloadInfo);
                    // startPos walks mList. A reload in onStartCommand resets it to 0 on a list
                    // that no longer holds the finished chapters, because their path is now set.
                    startPos = startPos + 1;
                    if (startPos < mList.size() && !isPause) {
                        handleActionFoo(mList.get(startPos));
                    } else {
                        stopSelf();
                    }
                }
            }
        });
    }

    public static void pause(List<ChapterListBean> mList) {
        // The flag only stops the chain in onComplete, while pauseDownload halts the listed
        // downloads.
        isPause = true;
        DownloadManager.getInstance().pauseDownload(mList);
    }

    public static void cancle(String url, boolean isStartContinue) {
        // With isStartContinue the service is started again, and onStartCommand reloads the queue
        // and begins its head if nothing is downloading.
        DownloadManager.getInstance().pauseDownload(url);
        if (isStartContinue) {
            startActionFoo(MyApplication.getInstance());
        }
    }

    public void saveLocalDb(ChapterListBean chapterListBean, DownloadInfo downloadInfo) {
        if (chapterListBean != null) {
            try {
                // The path is the app's files directory joined with the file name that
                // DownloadInfo reports.
                chapterListBean.setPath(MyApplication.getInstance().getFilesDir() + "/" + downloadInfo.getFileName());
                MyApplication.getDaoInstant().getChapterListBeanDao().update(chapterListBean);
                // Book totals grow only for chapters whose is_check is false and whose book row
                // exists. Otherwise only the path is written.
                if (chapterListBean != null && !chapterListBean.getIs_check()) {
                    DetailBean bean = MyApplication.getDaoInstant().getDetailBeanDao().load((long) chapterListBean.getBook_id());
                    if (bean != null) {
                        bean.setTotal_down_size(bean.getTotal_down_size() + chapterListBean.getFile_size());
                        bean.setTotal_down_chapter(bean.getTotal_down_chapter() + 1);
                        MyApplication.getDaoInstant().getDetailBeanDao().update(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Base download callback. onNext keeps the latest DownloadInfo in a field for subclasses to read,
 * onError prints the stack trace, and onComplete does nothing unless overridden.
 */
package lorroza.listenbooks.android.download;

/**
 * 下载回调：onNext 报告进度并记下最新的 DownloadInfo，onComplete 在文件写完后调用
 */
public abstract class DownLoadObserver {

    protected DownloadInfo downloadInfo;

    public void onNext(DownloadInfo value) {
        this.downloadInfo = value;
    }

    /**
     * Subclasses that override this without calling super stop the default stack-trace printing.
     */
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    public void onComplete() {
    }
}

/*
 * Mutable state of one download: the source address, the saved file name, and byte counts for the
 * total and the progress so far.
 */
package lorroza.listenbooks.android.download;

/**
 * 下载信息：地址、总长度、已下载长度、保存的文件名
 */
public class DownloadInfo {

    /**
     * Marks a total that is still unknown because the server sent no content length.
     */
    public static final long TOTAL_ERROR = -1;

    private String url;
    private long total;
    /**
     * Bytes already in the file, counting any part kept from an earlier run.
     */
    private long progress;
    private String fileName;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

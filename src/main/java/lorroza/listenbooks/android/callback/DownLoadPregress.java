/*
 * Download listener for completion, error, and per-chapter progress as a float.
 */
package lorroza.listenbooks.android.callback;

public interface DownLoadPregress {
    void complete();
    void error();

    void resultProgress(String chapter_title, float v);
}

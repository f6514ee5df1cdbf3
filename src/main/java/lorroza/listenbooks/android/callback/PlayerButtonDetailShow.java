/*
 * Listener for chapter-level player state: shown chapter and play position, status changes, and
 * refresh requests.
 */
package lorroza.listenbooks.android.callback;

public interface PlayerButtonDetailShow {
    void onShow(int chapterIndex, boolean isPlaying, int playIndex, boolean continuation);
    void onResultStatus(boolean isFinishing, boolean isPlaying);
    void onRefreshChapter();
}

/*
 * Listener updating a player button with play and loading state, book title and keyed progress.
 */
package lorroza.listenbooks.android.callback;

public interface PlayerButtonShow {
    void onShow(boolean isPlay, boolean isLoading, String book_title);
    void onPlayProgress(boolean isProgress, String key, float currProgress);

}

/*
 * Receives playback and player-lifecycle commands such as play, next and close.
 */
package lorroza.listenbooks.android.callback;

public interface NotifyControl {

    void play();
    void pause();
    void pre();
    void next();
    void close();
    void startLockScreen();
    void initializePlayer();
}

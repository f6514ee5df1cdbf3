/*
 * Listener told to update lock-screen playback with cover path, play_num and pause state.
 */
package lorroza.listenbooks.android.callback;

public interface NotifyLockScreen {
    void play(String coverPath, String play_num, boolean isPause);
}

package lorroza.listenbooks.android.callback;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Base ExoPlayer listener of PlayService: every callback is optional, and onPlayerError logs what
 * failed before the subclass decides whether to wait for the network (see
 * NotifyControl.initializePlayer).
 */
public abstract class MyEventListener implements Player.EventListener {

    private static final String TAG = "MyEventListener";

    /**
     * A subclass that overrides this should call super to keep the log line.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A null error is ignored rather than logged.
        if (error == null) {
            return;
        }
        // Each typed getter throws IllegalStateException unless error.type matches, so call it
        // only inside its own case.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                // 音频源错误，多为网络断开或地址失效
                Log.e(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                Log.e(TAG, "TYPE_RENDERER: " + error.getRendererException().getMessage());
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                Log.e(TAG, "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                break;
            default:
                Log.e(TAG, "type " + error.type + ": " + error.getMessage());
                break;
        }
    }
}

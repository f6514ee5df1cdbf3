/*
 * Scrolls the list by itself: start posts a task that scrolls 2 pixels on each axis and reposts
 * itself every 16 ms while running is set, and stop clears the flag and drops the pending post.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * 自动滚动的列表（动态播报）：start 后每隔一段时间向上滚一点，stop 停止
 */
public class AutoPollRecyclerView extends URecyclerView {

    private static final long TIME_AUTO_POLL = 16;
    private boolean running;

    private final Runnable autoPollTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                scrollBy(2, 2);
                postDelayed(this, TIME_AUTO_POLL);
            }
        }
    };

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (running) {
            // Removes any queued task first, so a second start does not run two scroll loops at
            // once.
            stop();
        }
        running = true;
        postDelayed(autoPollTask, TIME_AUTO_POLL);
    }

    public void stop() {
        running = false;
        removeCallbacks(autoPollTask);
    }
}

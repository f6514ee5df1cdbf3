/*
 * Calls a listener when the user drags upward over this layout by more than a third of its height,
 * measured from where the finger went down to where it lifted.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 锁屏页底部：从下往上滑过一段距离即结束
 */
public class BottomToTopFinishLayout extends RelativeLayout {

    public interface OnFinishListener {
        void onFinish();
    }

    private OnFinishListener onFinishListener;
    private float downY;

    public BottomToTopFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Returning true on down claims the gesture, so the matching up event is delivered
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
                // Example: in a 900 px tall layout, a finger going from y = 800 to y = 450 moves
                // 350 px up, past the 300 px threshold.
                if (downY - event.getY() > getHeight() / 3f && onFinishListener != null) {
                    onFinishListener.onFinish();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

// Stand-in for the unserved TwinklingRefreshLayout library: a container that turns a pull at the top into a refresh and a pull at the bottom into load-more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one content view (a list). Dragging down while the content is at its top, by more than
 * the threshold, starts a refresh; dragging up at its bottom starts a load-more. While a refresh
 * or load-more runs a progress indicator shows until finishRefreshing / finishLoadmore. In pure
 * scroll mode the pull only bounces the content back and calls nothing. Float refresh keeps the
 * content in place and shows the indicator over it; otherwise the content follows the finger.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean floatRefresh;
    private boolean pureScrollMode;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final float threshold;
    private float downY;
    private boolean dragging;
    private int dragDirection; // 1 pull down, -1 pull up
    private ProgressBar header;
    private ProgressBar footer;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    /** Only the over-scroll bounce is kept: no refresh, no load-more. */
    public void setPureScrollModeOn() {
        pureScrollMode = true;
        enableRefresh = false;
        enableLoadmore = false;
    }

    /** Starts a refresh as if the user had pulled down. */
    public void startRefresh() {
        if (!enableRefresh || refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        showIndicator(true);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (!enableLoadmore || refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        showIndicator(false);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        hideIndicators();
    }

    public void finishLoadmore() {
        loadingMore = false;
        hideIndicators();
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private void showIndicator(boolean top) {
        ProgressBar bar = top ? header : footer;
        if (bar == null) {
            bar = new ProgressBar(getContext());
            int size = (int) (threshold * 2 / 3);
            addView(bar, new LayoutParams(size, size,
                    Gravity.CENTER_HORIZONTAL | (top ? Gravity.TOP : Gravity.BOTTOM)));
            if (top) {
                header = bar;
            } else {
                footer = bar;
            }
        }
        bar.setVisibility(VISIBLE);
        bar.bringToFront();
        View content = getContent();
        if (content != null) {
            content.setTranslationY(floatRefresh ? 0 : (top ? bar.getLayoutParams().height : -bar.getLayoutParams().height));
        }
    }

    private void hideIndicators() {
        if (header != null) {
            header.setVisibility(GONE);
        }
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        View content = getContent();
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDragStart(content, ev.getY() - downY);
        }
        return dragging;
    }

    /** A pull starts when the content cannot scroll further in the pulled direction. */
    private void checkDragStart(View content, float dy) {
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            dragging = true;
            dragDirection = 1;
        } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
            dragging = true;
            dragDirection = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || refreshing || loadingMore) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (e.g. an empty list): keep the gesture.
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(content, dy);
                }
                // Damped follow; a float refresh leaves the content where it is.
                if (dragging && (pureScrollMode || !floatRefresh)) {
                    float offset = dragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy);
                    content.setTranslationY(offset / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (released && dragDirection > 0 && dy > threshold && enableRefresh) {
                    startRefresh();
                } else if (released && dragDirection < 0 && -dy > threshold && enableLoadmore) {
                    startLoadMore();
                } else {
                    content.animate().translationY(0).setDuration(200).start();
                }
                return true;
            default:
                return true;
        }
    }
}

/*
 * Adds two optional callbacks to RecyclerView. When scrolling stops with one of the last items
 * visible under a linear or grid layout manager, onLoadMore fires. While distance monitoring is
 * on, every scroll turns the total vertical distance into an alpha from 0 to 255.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 带加载更多的 RecyclerView：滑到倒数第 startLoadMorePos 项时回调 onLoadMore；
 * 开启滑动距离监听后，按滑过的距离回调 0~255 的透明度
 */
public class URecyclerView extends RecyclerView {

    public interface LoadingListener {
        default void onRefresh() {
        }

        void onLoadMore();
    }

    public interface ShowOrHideListener {
        void onShowOrHide(int alpha);
    }

    private LoadingListener loadingListener;
    private ShowOrHideListener showOrHideListener;
    private boolean monitorSlidingDistance;
    /**
     * How many items from the end count as near the end; the default 1 means the last item itself
     * must be visible.
     */
    private int startLoadMorePos = 1;
    private int slidingDistance;

    public URecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setShowOrHideListener(ShowOrHideListener showOrHideListener) {
        this.showOrHideListener = showOrHideListener;
    }

    public void isMonitorSlidingDistance(boolean monitor) {
        this.monitorSlidingDistance = monitor;
    }

    public void setStartLoadMorePos(int startLoadMorePos) {
        this.startLoadMorePos = startLoadMorePos;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (monitorSlidingDistance && showOrHideListener != null) {
            // The running total is kept at zero or more, so scrolling back past the top does not
            // push it negative.
            slidingDistance = Math.max(0, slidingDistance + dy);
            // Alpha reaches 255 after scrolling a third of the view height: in a 900 px view, 150
            // px down gives 150 * 255 / 300 = 127.
            showOrHideListener.onShowOrHide(Math.min(255, slidingDistance * 255 / Math.max(1, getHeight() / 3)));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingListener != null && getAdapter() != null) {
            int last = -1;
            LayoutManager manager = getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            }
            // last stays -1 for layout managers that are not linear, so they never trigger a load.
            if (last >= 0 && last >= getAdapter().getItemCount() - startLoadMorePos) {
                loadingListener.onLoadMore();
            }
        }
    }
}

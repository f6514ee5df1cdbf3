/*
 * Customizes AppBarLayout's coordinator behavior in two ways: a new touch or nested scroll cancels
 * any fling the header behavior is still running, and nested scroll events are ignored while a
 * fling is in progress. A touch down and the start of a nested scroll both call
 * stopAppbarLayoutFling. That method reads the fling runnable and scroller from an ancestor class
 * by reflection, unposts the runnable and aborts the scroller. The two flags are shared state:
 * onNestedPreScroll sets isFlinging when a fling-type pre-scroll arrives, and
 * onInterceptTouchEvent turns that into shouldBlockNestedScroll. While it is set, the pre-scroll
 * and scroll callbacks skip super, and onStopNestedScroll clears both flags.
 */
package lorroza.listenbooks.android.adapter.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

import org.litepal.util.LogUtil;

/***
 * 用于解决AppBarLayout和RecycleView同向滚动时滑动响应不一致的问题
 * 解决思路：监听AppBarLayout onInterceptTouchEvent的down 事件，并将fling状态移除
 */
public class WhlBehavior extends AppBarLayout.Behavior
{

    private static final String TAG = "CustomAppbarLayoutBehavior";
    /**
     * Compared against the type argument in onNestedPreScroll; value 1 is the nested scroll type
     * for non-touch (fling) input.
     */
    private static final int TYPE_FLING = 1;
    /**
     * Set when a fling-type pre-scroll arrives and cleared only in onStopNestedScroll.
     */
    private boolean isFlinging;
    /**
     * Re-derived from isFlinging on every intercepted touch event; while true, nested pre-scroll
     * and scroll calls do not reach super, so the app bar does not move.
     */
    private boolean shouldBlockNestedScroll;

    public WhlBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev)
    {
        LogUtil.d(TAG, "onInterceptTouchEvent:" + child.getTotalScrollRange());
        // Reset first so that each touch event decides blocking from the current fling state, not
        // from a value left by an earlier event.
        shouldBlockNestedScroll = false;
        if (isFlinging)
        {
            shouldBlockNestedScroll = true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            //停止AppBarLayout视图滚动
            stopAppbarLayoutFling(child);
        }

        return super.onInterceptTouchEvent(parent, child, ev);
    }

    //先按"mFlingRunnable"查找，找不到时再按"flingRunnable"查找
    private Field getFlingRunnableField() throws NoSuchFieldException
    {
        try
        {
            // getDeclaredField only sees fields declared by that exact class, so the lookup names
            // the ancestor class explicitly; the fallback looks one level higher under the other
            // field name.
            return getClass().getSuperclass().getSuperclass().getDeclaredField("mFlingRunnable");
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            // If this lookup also fails, NoSuchFieldException propagates to stopAppbarLayoutFling,
            // which prints it and does nothing else.
            return getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("flingRunnable");
        }
    }

    //先按"mScroller"查找，找不到时再按"scroller"查找
    private Field getScrollerField() throws NoSuchFieldException
    {
        try
        {
            return getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            return getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
        }
    }

    private void stopAppbarLayoutFling(AppBarLayout child)
    {
        try
        {
            Class<?> headerBehaviorType = getClass().getSuperclass().getSuperclass().getSuperclass();
            Field mFlingRunnableField = getFlingRunnableField();
            Field mScrollerField = getScrollerField();
            // Fields found this way may be private; setAccessible lets the get and set calls below
            // read and write them without IllegalAccessException.
            mFlingRunnableField.setAccessible(true);
            mScrollerField.setAccessible(true);

            Runnable mFlingRunnable = (Runnable) mFlingRunnableField.get(this);
            OverScroller mScroller = (OverScroller) mScrollerField.get(this);
            //mFlingRunnable 当它不为空时，说明appbarLayout处于滚动的状态
            if (mFlingRunnable != null)
            {
                LogUtil.d(TAG, "存在flingRunnable");
                //从AppBarLayout上移除正在执行的fling任务
                child.removeCallbacks(mFlingRunnable);
                // Nulling the field after unposting means the next call finds no runnable and
                // skips this branch.
                mFlingRunnableField.set(this, null);
            }
            // The scroller is checked on its own, since it can still be mid-animation even when no
            // runnable was found.
            if (mScroller != null && !mScroller.isFinished())
            {
                mScroller.abortAnimation();
            }
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type)
    {
        LogUtil.d(TAG, "onStartNestedScroll");
        // The fling is stopped before super decides whether to accept the nested scroll, so a new
        // drag on the scrolling child starts with the header still.
        stopAppbarLayoutFling(child);
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type)
    {
        LogUtil.d(TAG, "onNestedPreScroll:" + abl.getTotalScrollRange() + " ,dx:" + dx + " ,dy:" + dy + " ,type:" + type);
        if (type == TYPE_FLING)
        {
            isFlinging = true;
        }
        //不调用super()方法，自然就不会消耗滑动事件
        if (!shouldBlockNestedScroll)
        {
            super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type)
    {
        LogUtil.d(TAG, "onNestedScroll: target:" + target.getClass() + " ," + child.getTotalScrollRange() + " ,dxConsumed:" + dxConsumed + " ,dyConsumed:" + dyConsumed + " ,type:" + type);
        // Same gate as the pre-scroll: while blocking, scroll left over from the child is not
        // applied to the app bar.
        if (!shouldBlockNestedScroll)
        {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type)
    {
        LogUtil.d(TAG, "onStopNestedScroll");
        // Super runs before the flags are cleared; both are reset here so the next gesture starts
        // unblocked.
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        isFlinging = false;
        shouldBlockNestedScroll = false;
    }

}

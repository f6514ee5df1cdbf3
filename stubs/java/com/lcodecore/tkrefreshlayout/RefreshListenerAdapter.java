// Stand-in for the unserved TwinklingRefreshLayout library: listener for pull-to-refresh and load-more.
package com.lcodecore.tkrefreshlayout;

/**
 * Override what is needed; the layout calls onRefresh when pulled down at the top and onLoadMore
 * when pulled up at the bottom (load-more enabled only).
 */
public class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}

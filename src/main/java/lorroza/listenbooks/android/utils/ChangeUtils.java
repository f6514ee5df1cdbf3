/*
 * Per home-page section (keyed by change), remembers the page last shown and a fixed page size.
 * Each getData call requests the next page and passes the trimmed list to the adapter. The
 * keepPage flag lets the list refresh that changeData causes survive the following resetPage call.
 * The loading flag allows only one request at a time across all sections.
 */
package lorroza.listenbooks.android.utils;

import android.app.Activity;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.adapter.SelectedAdapter;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.bean.RecommendBean;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;

/**
 * 首页"换一批"：按栏目（area_id）翻页取下一批书（voicedareaitem_getList，area_id、page、pagesize），
 * 取到后交给 SelectedAdapter.changeData 替换该栏目的列表；翻到底（空页）后从第 1 页重新开始。
 * 首页显示的是第 1 页，所以第一次换一批取第 2 页。
 */
public class ChangeUtils {
    private Activity context;
    private SelectedAdapter adapter;
    private OKhttpRequest request;
    /**
     * 每个栏目（change）当前显示的页码
     */
    private SparseIntArray pages = new SparseIntArray();
    /**
     * 每个栏目的每页本数：取第一次换一批时显示的本数，之后不变，否则最后一批较少时页码会错位
     */
    private SparseIntArray sizes = new SparseIntArray();
    /**
     * changeData 会刷新整个列表，轮播图重新绑定时调用的 resetPage 要跳过这一次
     */
    private boolean keepPage;
    /**
     * Set before each request and cleared in both callbacks. While it is true, any getData call is
     * dropped.
     */
    private boolean loading;

    public ChangeUtils(Activity context, SelectedAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * 首页数据重新绑定后从头翻页
     */
    public void resetPage() {
        // Consumes the one-shot flag that success sets, so only the refresh that follows a batch
        // change keeps the paging state.
        if (keepPage) {
            keepPage = false;
            return;
        }
        pages.clear();
        sizes.clear();
    }

    /**
     * @param areaId 栏目的 position_id
     * @param title  栏目标题
     * @param change 栏目种类，见 SelectedAdapter.changeData
     * @param size   栏目当前显示的本数，新一批取同样多（见 sizes）
     */
    public void getData(int areaId, String title, int change, int size) {
        if (loading || context == null || context.isFinishing()) {
            return;
        }
        MLog.d("ChangeUtils", "换一批 " + title);
        // A 0 from SparseIntArray means no size is stored yet, so the first call fixes the size
        // for this section.
        if (sizes.get(change) == 0) {
            sizes.put(change, size);
        }
        // With no page stored the default is 1, so the first tap asks for page 2. After page 3 has
        // been shown, the next tap asks for page 4.
        request(areaId, change, sizes.get(change), pages.get(change, 1) + 1);
    }

    private void request(final int areaId, final int change, final int size, final int page) {
        if (request == null) {
            request = new OKhttpRequest();
        }
        Map<String, String> params = new HashMap<>();
        params.put("area_id", "" + areaId);
        params.put("page", "" + page);
        params.put("pagesize", "" + size);
        loading = true;
        request.get(RecommendBean.class, UrlUtils.VOICEDAREAITEM_GETLIST, UrlUtils.VOICEDAREAITEM_GETLIST, params, new CallBack() {
            @Override
            public void success(String methodName, Object o) {
                loading = false;
                RecommendBean bean = (RecommendBean) o;
                List<ListBean> lists = bean == null ? null : bean.getLists();
                if (lists == null || lists.size() == 0) {
                    // 已经翻到底，从第 1 页重新开始
                    if (page > 1) {
                        // An empty page beyond the first restarts at page 1. If page 1 itself
                        // comes back empty, nothing more is requested, which prevents an endless
                        // loop.
                        request(areaId, change, size, 1);
                    }
                    return;
                }
                // The page is recorded only when it returned items, so an empty end page never
                // becomes the current page.
                pages.put(change, page);
                // With size 6 and 8 items returned, only the first 6 are kept. A size of 0
                // disables trimming. The subList view is copied into a new list before it is
                // handed over.
                List<ListBean> batch = new ArrayList<>(size > 0 && lists.size() > size ? lists.subList(0, size) : lists);
                if (context.isFinishing()) {
                    return;
                }
                // Set right before changeData, so the resetPage call that comes with the refresh
                // returns early instead of wiping pages and sizes.
                keepPage = true;
                adapter.changeData(change, batch);
            }

            @Override
            public void fail(String methodName, Object o) {
                // Clearing the flag here too means a failed fetch does not block later taps.
                loading = false;
                ToastUtil.showShort("获取数据失败，请稍后重试");
            }
        });
    }
}

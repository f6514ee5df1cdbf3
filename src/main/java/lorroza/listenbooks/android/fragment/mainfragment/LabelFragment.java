/*
 * Shows one tag's paged list of items in a recycler view, with pull-to-refresh and load-more.
 * getExample stores the tag, index and flag in the arguments, and initView reads them back. If the
 * flag is true, initView loads the first page at once; otherwise the list starts empty and the
 * no-data view shows. getMore sends a "voiced_lists" request with tag_id and page.
 * handleActionSuccess adds the returned items to the shared list, moves page forward and switches
 * between the list and the empty view. Refresh resets paging to page 1, and load-more waits until
 * the previous page has arrived.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.RecommendAdapter;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.bean.RecommendBean;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 首页的标签listenbooks的子Fragment
 */

public class LabelFragment extends BaseFragment implements URecyclerView.LoadingListener {

    /**
     * Tag id, read from "fragment_type" and sent to the server as tag_id.
     */
    private int pos;
    private int index;
    /**
     * Next page to request; it goes up only after a non-empty page arrives.
     */
    private int page = 1;//初始化加载第一页
    /**
     * Page most recently requested by load-more; onLoadMore compares it with page to drop repeat
     * triggers.
     */
    private int lastPage = 1;
    private View view;
    private URecyclerView recyclerView;
    private List<ListBean> list;
    private RecommendAdapter adapter;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private OKhttpRequest request;
    private Map<String, String> params;
    private LinearLayout noDataLayout;
    private TextView message;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.label_fragment_layout, null);
        return view;
    }

    /**
     * The bundle keys here must match the ones initView reads; a missing key falls back to 0 or
     * false there.
     */
    public static LabelFragment getExample(int type, int position, boolean flag) {
        LabelFragment fragment = new LabelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", type);
        bundle.putInt("fragment_index", position);
        bundle.putBoolean("fragment_flag", flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() throws Exception {
        pos = getArguments().getInt("fragment_type", 0);
        index = getArguments().getInt("fragment_index", 0);
        boolean flag = getArguments().getBoolean("fragment_flag", false);
        recyclerView = (URecyclerView) view.findViewById(R.id.uRecyclerView);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
        message = (TextView) view.findViewById(R.id.message);
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.twinklingRefreshLayout);
        message.setText(R.string.no_data_text);
        list = new ArrayList<>();
        recyclerView.setLoadingListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter holds the same list instance that handleActionSuccess clears and fills, so
        // notifyDataSetChanged is enough to redraw.
        adapter = new RecommendAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        twinklingRefreshLayout.setFloatRefresh(true);
        // The refresh layout's own load-more is off; paging comes through URecyclerView calling
        // onLoadMore on this listener.
        twinklingRefreshLayout.setEnableLoadmore(false);
        if (flag) {
            getMore();
        }
        showOrHide();
    }

    private void showOrHide() throws Exception {
        // A null list means initView has not run yet, so the views are left alone.
        if (null == list) {
            return;
        }
        if (list.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Both counters go back to 1 so the reply replaces the list and load-more starts
                // again from page 2.
                page = 1;
                lastPage = 1;
                getMore();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Example: after page 1 arrives, page is 2 and lastPage is 1, so page 2 is requested and
        // lastPage becomes 2. A second trigger before that reply sees 2 > 2 as false and is
        // ignored. An empty page leaves page unchanged, which stops further loading.
        if (page > lastPage) {
            lastPage = page;
            getMore();
        }
    }

    private void getMore() {
        if (null == request) {
            request = new OKhttpRequest(this);
        }
        if (null == params) {
            params = new HashMap<>();
        }
        // The map is reused between calls, so old keys are removed before tag_id and page are
        // added.
        if (params.size() != 0) {
            params.clear();
        }
        params.put("tag_id", "" + pos);
        params.put("page", "" + page);
        request.get(RecommendBean.class, "voiced_lists", "voiced_lists", params);
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        try {
            // Both spinners are stopped, because either gesture may have started this request.
            twinklingRefreshLayout.finishRefreshing();
            twinklingRefreshLayout.finishLoadmore();
            if (action.equals("voiced_lists") && result != null) {
                RecommendBean bean = (RecommendBean) result;
                if (bean.getLists() != null && bean.getLists().size() != 0) {
                    // Page 1 comes from a first load or a refresh, so the old items are dropped
                    // instead of appended.
                    if (page == 1) {
                        list.clear();
                    }
                    page++;
                    list.addAll(bean.getLists());
                    adapter.notifyDataSetChanged();
                    showOrHide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object result) {
        super.handleActionError(action, result);
        // Only the spinners are stopped; page and lastPage keep their values, so a failed
        // load-more is not retried until page moves past lastPage.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }
}

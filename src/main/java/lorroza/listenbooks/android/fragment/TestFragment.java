/*
 * Demo list screen that loads SyBean pages with OKhttpRequest.getDemo and shows them through
 * MyTestAdapter. setContentLayout builds all views and the adapter, initData sends the request for
 * the current page, and handleActionSuccess appends results and advances page. Swipe refresh
 * resets to page 1, and onLoadMore asks again only after page has moved past lastPage.
 */
package lorroza.listenbooks.android.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.MyTestAdapter;
import lorroza.listenbooks.android.bean.SyBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.view.URecyclerView;

public class TestFragment extends BaseFragment implements URecyclerView.LoadingListener {

    /**
     * Created with the fragment so the adapter built in setContentLayout already has a list; later
     * updates change it in place.
     */
    private List<SyBean.ListBean> lists = new ArrayList<SyBean.ListBean>();
    private  SwipeRefreshLayout swipe_refresh;
    private  MyTestAdapter adapter;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TestFragment() {

    }

    public static TestFragment newInstance() {
        TestFragment fragment = new TestFragment();
        return fragment;
    }

    @Override
    public void initView() throws Exception {

    }

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_item_list,null);
        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeResources(R.color.square_comment_selector);
        URecyclerView recyclerView = (URecyclerView) view.findViewById(R.id.list);
        recyclerView.setStartLoadMorePos(2);
        recyclerView.setLoadingListener(this);
        adapter = new MyTestAdapter(lists, getActivity());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        Map map = new HashMap<>();
        map.put("page",""+page);
        // Marks this page as requested, so onLoadMore sends nothing more until a success raises
        // page above it.
        lastPage = page;
        // The success handler does not check the action tag, so any answer is cast to SyBean.
        new OKhttpRequest(this).getDemo(SyBean.class, "HomeList", UrlUtils.INDEX_TIM,map);
    }

    @Override
    public void initListener() {
        super.initListener();
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });
    }

    public void onRefreshData(){
        try {
            // initData then sets lastPage to 1 as well.
            page = 1;
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        dismissDialog();
        swipe_refresh.setRefreshing(false);
        SyBean syBean = (SyBean) data;
        // A page-1 answer clears the rows even when it brings none, so an empty refresh leaves the
        // list empty.
        if (page == 1) {
            lists.clear();
        }
        if (syBean.getList()!=null && syBean.getList().size() > 0) {
            // Example: page 1 returns rows, page becomes 2, and a later onLoadMore sees 2 > 1 and
            // requests page 2.
            page = page + 1;
            lists.addAll(syBean.getList());
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleActionError(String action, Object data) {
        super.handleActionError(action, data);
        // Only the spinner stops; page stays put, so onLoadMore will not retry the failed page.
        swipe_refresh.setRefreshing(false);
    }

    private int page = 1;
    private int lastPage = 1;
    @Override
    public void onLoadMore() {
        if (page > lastPage) {
            try {
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

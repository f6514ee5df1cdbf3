/*
 * Shows a paged feed of subscription updates fetched with the voiced_subscribeDynamic request, in
 * a pull-to-refresh list that auto-scrolls once it holds more than 10 items. getMore sends the
 * current page number. handleActionSuccess clears the list on page 1, appends the items, advances
 * page and toggles the empty view. A pull gesture or a RefreshDynamicEnum event resets page to 1
 * and fetches again. The auto-scroll is stopped in onPause and restarted in onResume.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.DynamicAdapter;
import lorroza.listenbooks.android.bean.DynamicBean;
import lorroza.listenbooks.android.enumeration.RefreshDynamicEnum;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.view.AutoPollRecyclerView;

public class DynamicFragment extends BaseFragment {

    private View view;
    private DynamicAdapter adapter;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private AutoPollRecyclerView recyclerView;
    private List<DynamicBean.ListsBean> list;
    private LinearLayout noDataLayout;
    private TextView message;
    private OKhttpRequest request;
    private Map<String, String> params;
    /**
     * page is the next page to request and moves up only after a non-empty response.
     */
    private int page = 1,lastPage = 1;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.dynamic_fragment_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        EventBus.getDefault().register(this);
        twinklingRefreshLayout = view.findViewById(R.id.twinklingRefreshLayout);
        recyclerView = view.findViewById(R.id.uRecyclerView);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        message = view.findViewById(R.id.message);
        message.setText(R.string.no_dynamic_text);
        list = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DynamicAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        twinklingRefreshLayout.setFloatRefresh(true);
        // Load-more is off, so requests come only from initView, a pull refresh or a
        // RefreshDynamicEnum event.
        twinklingRefreshLayout.setEnableLoadmore(false);
        // If no result has been handled yet, showOrHide sees an empty list and shows the no-data
        // view; handleActionSuccess calls it again once items arrive.
        getMore();
        showOrHide();
    }

    private void showOrHide() throws Exception {
        if (list == null)return;
        if (list.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void getMore() {
        // The request object and params map are created lazily and reused, and the map is cleared
        // so each call sends only the current page.
        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        if (params.size() != 0) {
            params.clear();
        }
        params.put("page", page+"");
        // The same string names the endpoint and is the tag matched in handleActionSuccess.
        request.get(DynamicBean.class, "voiced_subscribeDynamic", "voiced_subscribeDynamic", params);
    }

    @Override
    public void initListener() {
        super.initListener();
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                refresh();
            }
        });
    }

    private void refresh(){
        // Only resets the counters; old items stay on screen until a non-empty page-1 response
        // clears them.
        page = 1;lastPage = 1;getMore();
    }

    /**
     * FindFragment posts this on every tab selection, so each tab switch reloads page 1.
     */
    public void onEvent(RefreshDynamicEnum rde){
        refresh();
    }

    @Override
    public void handleActionSuccess(String TAG, Object object) {
        super.handleActionSuccess(TAG, object);
        try {
            // Both indicators are ended first so the spinner stops even when the response is empty
            // or has another tag.
            twinklingRefreshLayout.finishRefreshing();
            twinklingRefreshLayout.finishLoadmore();
            if (TAG.equals("voiced_subscribeDynamic")){
                if (object != null){
                    DynamicBean bean = (DynamicBean) object;
                    // An empty or missing list changes nothing, so page and items stay. Example: a
                    // first response of 12 items at page 1 clears, appends 12, sets page to 2 and
                    // starts auto-scroll because 12 > 10.
                    if (bean.getLists() != null && bean.getLists().size() != 0){
                        if (page==1)list.clear();
                        page ++; list.addAll(bean.getLists());adapter.notifyDataSetChanged();
                        showOrHide();
                        if (list.size() > 10){
                            recyclerView.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String TAG, Object object) {
        super.handleActionError(TAG, object);
        // Stops both indicators; the list and page are left as they were.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null && list != null){
            // Same threshold as the start in handleActionSuccess, so stop is called only for a
            // list long enough to have been started.
            if (list.size() > 10){
                recyclerView.stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null && list != null){
            if (list.size() > 10){
                recyclerView.start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}

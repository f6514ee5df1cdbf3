/*
 * Shows the home page sections from a single HomePageBean in a list with swipe-to-refresh.
 * initView fills the list from the JSON cache file new_home_page, so content appears before the
 * network answers. initData requests UrlUtils.VOICED_INDEX, and a pull gesture repeats that
 * request. A successful response replaces the cached item, refreshes the adapter and writes the
 * new bean back to the cache file, so the list holds at most one HomePageBean.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HomePageAdapter;
import lorroza.listenbooks.android.bean.HomePageBean;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.android.view.URecyclerView;

public class HomePageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        URecyclerView.LoadingListener {

    private View view;
    private URecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private HomePageAdapter adapter;
    /**
     * Holds zero or one HomePageBean: the cached one at start, replaced by each successful
     * response.
     */
    private List<HomePageBean> bean;
    private OKhttpRequest request;
    private Map<String,String> params;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.home_page_fragment, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.blue_color);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        bean = new ArrayList<>();
        adapter = new HomePageAdapter(getActivity(),bean);
        // The cache is read before setAdapter so the first layout already has the stored data; a
        // read error is printed and leaves the list empty.
        getLocalData();
        recyclerView.setAdapter(adapter);
    }

    private void getLocalData(){
        try {
            HomePageBean hpb = FileHelper.readObjectFromJsonFile(getActivity(),"new_home_page",HomePageBean.class);
            if (hpb != null)bean.add(hpb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        getVoiceList();
    }

    @Override
    public void fillView() throws Exception {
        super.fillView();
    }

    @Override
    public void initListener() {
        super.initListener();
        // Relies on refreshLayout, which initView looks up.
        refreshLayout.setOnRefreshListener(this);
    }

    private void getVoiceList() {
        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        // Cleared before each call, so VOICED_INDEX is sent with no parameters.
        if (params.size() != 0) {
            params.clear();
        }
        // VOICED_INDEX is both the endpoint and the tag checked in the result handlers.
        request.get(HomePageBean.class, UrlUtils.VOICED_INDEX, UrlUtils.VOICED_INDEX, params);
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until handleActionSuccess or handleActionError turns it off.
        refreshLayout.setRefreshing(true);
        getVoiceList();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void handleActionSuccess(String TAG, Object object) {
        super.handleActionSuccess(TAG, object);
        // Stopped for any tag, before the tag check.
        refreshLayout.setRefreshing(false);
        if (TAG.equals(UrlUtils.VOICED_INDEX)){
            if (bean != null){
                // Replaces instead of appending, so repeated refreshes keep a single item.
                if (bean.size() != 0)bean.clear();
                bean.add((HomePageBean) object);
                adapter.notifyDataSetChanged();
                // The stored bean is what getLocalData shows on the next start.
                saveLocal();
            }
        }
    }

    private void saveLocal(){
        try {
            // Writes only when an item exists; any exception is printed and otherwise ignored.
            if (bean != null && bean.size() != 0)
                FileHelper.writeObjectToJsonFile(getActivity(),"new_home_page",bean.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String TAG, Object object) {
        super.handleActionError(TAG, object);
        // On failure the spinner stops and the list keeps the cached or last loaded bean.
        refreshLayout.setRefreshing(false);
        if (TAG.equals(UrlUtils.VOICED_INDEX)){

        }
    }
}

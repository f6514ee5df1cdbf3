/*
 * Shows search results for one key as a paged list, fetched with OKhttpRequest and filled in from
 * handleActionSuccess. getExample puts the key and index into the arguments, and initView reads
 * them, hands the shared list to the adapter and asks for page 1 through getMore. Pull-to-refresh
 * and refreshData reset paging to page 1. onLoadMore asks for the next page only after a non-empty
 * response has moved page past lastPage. After each accepted response, showOrHide switches between
 * the list and the empty-state layout.
 */
package lorroza.listenbooks.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.adapter.SearchRadioListAdapter;
import lorroza.listenbooks.android.bean.search.RadioListBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 搜索标签功能
 */

public class SearchRadioFragment extends BaseFragment implements URecyclerView.LoadingListener{

    /**
     * Set by setContentLayout and searched by initView, so setContentLayout has to run first.
     */
    private View view;

    private SearchRadioListAdapter adapter;

    //结果集
    private URecyclerView recyclerView;
    /**
     * Given to the adapter in initView; every update changes it in place with clear or addAll and
     * then calls notifyDataSetChanged.
     */
    private List<RadioListBean.ListsBean> list;

    /**
     * Next page to request; only a non-empty success raises it. Example: it starts at 1, the first
     * page arrives, and it becomes 2.
     */
    private int page = 1;
    /**
     * Page last requested. With page 2 and lastPage 1, onLoadMore sets lastPage to 2 and requests
     * page 2; a second onLoadMore before that answer finds 2 > 2 false and sends nothing.
     */
    private int lastPage = 1;

    //无数据
    private LinearLayout noDataLayout;
    private TextView message;
    private ImageView nullImg;

    private TwinklingRefreshLayout twinklingRefreshLayout;


    /**
     * Also forms the action tag, so results are accepted only for the current key.
     */
    private String key;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.label_fragment_layout,null);
        return view;
    }

    /**
     * Sent to the server as the "type" parameter.
     */
    private int index;

    //标签的key
    public static SearchRadioFragment getExample(String key,int index){
        SearchRadioFragment instance = new SearchRadioFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_key",key);
        bundle.putInt("fragment_index",index);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void initView() throws Exception {
        Bundle arguments = getArguments();
        // Arguments fill the key only when it is empty, so a key already set by refreshData is
        // kept.
        if(TextUtils.isEmpty(key)){
            key = arguments.getString("fragment_key");
        }
        index = arguments.getInt("fragment_index",0);
        recyclerView = (URecyclerView) view.findViewById(R.id.uRecyclerView);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
        message = (TextView) view.findViewById(R.id.message);

        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.twinklingRefreshLayout);

        message.setText(R.string.no_data_text);
        nullImg = (ImageView) view.findViewById(R.id.nullImg);
        nullImg.setImageResource(R.mipmap.search_nodata);

        list = new ArrayList<>();

        recyclerView.setLoadingListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The host activity must be a SearchActivity, or this cast throws out of initView.
        SearchActivity activity = (SearchActivity) getActivity();
        adapter = new SearchRadioListAdapter(activity,list);
        recyclerView.setAdapter(adapter);

        twinklingRefreshLayout.setFloatRefresh(true);
        // Load-more on the refresh layout is off; paging runs through the recycler view's
        // onLoadMore instead.
        twinklingRefreshLayout.setEnableLoadmore(false);
        getMore();
        showOrHide();
    }

    private void showOrHide() throws Exception{
        // Before initView the list may be null, and then nothing is changed.
        if(list == null){
            return;
        }
        if(list.size() == 0){
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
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
                // lastPage matches page, so onLoadMore stays idle until page 1 arrives; old rows
                // stay until a non-empty page 1 replaces them.
                page = 1;
                lastPage = page;
                getMore();
            }
        });
    }

    @Override
    public void onLoadMore() {
        if (page > lastPage) {
            lastPage = page;
            getMore();
        }
    }

    private Map<String,String> params;
    private OKhttpRequest request;

    /**
     * 获取更多数据
     */
    private void getMore() {
        try {
            // With no key, nothing is requested.
            if(TextUtils.isEmpty(key)){
                return;
            }
            if(request == null){
                request = new OKhttpRequest(this);
            }
            if(params == null){
                params = new HashMap<>();
            }
            // The map is reused across calls, so it is emptied before refilling.
            if(params.size() != 0){
                params.clear();
            }
            // Example: index 1 and page 3 give title as the UTF-8 URL-encoded key, type "1" and
            // page "3".
            params.put("title",""+ URLEncoder.encode(key,"utf-8"));
            params.put("type",""+index);
            params.put("page",""+page);

            // The action tag is VOICED_SEARCH plus the key; handleActionSuccess compares it with
            // the current key and drops answers to an earlier search.
            request.get(RadioListBean.class, UrlUtils.VOICED_SEARCH + key,UrlUtils.VOICED_SEARCH,params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询指定的标签
     */
    public void refreshData(String key){
        try {
            if(TextUtils.isEmpty(key)){
                return;
            }
            // The new key must be set before getMore, which reads it for both the parameters and
            // the action tag.
            this.key =  key;
            if(list == null){
                list = new ArrayList<>();
            }
            if(list.size() != 0){
                list.clear();
            }
            // The adapter is null until initView has run.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            showOrHide();
            page = 1;
            lastPage = page;
            getMore();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求后台查询指定标签成功会调用这里，把数据显示在列表
     */
    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        try {
            // Both indicators stop for every answer, whether it matches or not.
            twinklingRefreshLayout.finishRefreshing();
            twinklingRefreshLayout.finishLoadmore();

            if(action.equals(UrlUtils.VOICED_SEARCH + key) && data != null){
                RadioListBean radioListBean = (RadioListBean) data;
                // An empty or missing page changes nothing and leaves page equal to lastPage, so
                // scrolling asks for no more.
                if(radioListBean.getLists() != null && radioListBean.getLists().size() != 0){
                    // On a first page the old rows are dropped here, only once replacements exist.
                    if(page == 1){
                        list.clear();
                    }
                    page = page + 1;
                    list.addAll(radioListBean.getLists());
                    adapter.notifyDataSetChanged();
                    showOrHide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求后台查询指定标签失败会调用这里
     */
    @Override
    public void handleActionError(String action, Object data) {
        // page is not advanced, so onLoadMore will not retry until a refresh or refreshData resets
        // paging.
        super.handleActionError(action, data);
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }
}

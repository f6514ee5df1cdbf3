/*
 * Shows one tab of author search results as a paged list, with pull-to-refresh and an empty-state
 * image. getExample stores the search key and tab index in the arguments, and initView reads them
 * back, wires the list to its adapter and fetches page 1. refreshData swaps in a new key and
 * starts over. getMore sends each request through OKhttpRequest, and the reply comes back to
 * handleActionSuccess or handleActionError. Those handlers append rows and advance the shared page
 * counter, or only stop the spinners, and that counter keeps load-more from asking for the same
 * page twice.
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
import lorroza.listenbooks.android.adapter.SearchAuthorListAdapter;
import lorroza.listenbooks.android.bean.search.AuthorListBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 搜索作者
 */

public class SearchAuthorFragment extends BaseFragment implements URecyclerView.LoadingListener{
    /**
     * Root view inflated by setContentLayout; initView looks up every child widget in it, so it
     * must be set before initView runs.
     */
    private View view;
    private URecyclerView recyclerView;
    private TextView message;
    private LinearLayout noDataLayout;
    private ImageView nullImg;
    /**
     * Tab index from the arguments, sent as the type parameter of each search.
     */
    private int index;
    /**
     * Current search term; while it is empty, getMore sends nothing.
     */
    private String key;
    private List<AuthorListBean.ListsBean> list;
    private SearchAuthorListAdapter adapter;
    private OKhttpRequest request;
    private Map<String,String> params;
    /**
     * Next page to request; handleActionSuccess raises it only after a reply that brought rows.
     */
    private int page = 1;
    /**
     * Page most recently asked for by load-more; onLoadMore fetches only while page is ahead of
     * it.
     */
    private int lastPage = 1;
    private TwinklingRefreshLayout twinklingRefreshLayout;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        // Inflated with no parent and kept in the view field for initView.
        view = inflater.inflate(R.layout.label_fragment_layout,null);
        return view;
    }

    /**
     * Builds the fragment with the search key and tab index in its arguments, where initView reads
     * them back.
     */
    public static SearchAuthorFragment getExample(String key,int index){
        SearchAuthorFragment fragment = new SearchAuthorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_key",key);
        bundle.putInt("fragment_index",index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() throws Exception {
        Bundle bundle = getArguments();
        // The arguments bundle supplies the key only when refreshData has not already set one.
        if(TextUtils.isEmpty(key)){
            key = bundle.getString("fragment_key");
        }
        // Falls back to tab 0 when the arguments hold no index.
        index = bundle.getInt("fragment_index",0);
        recyclerView = view.findViewById(R.id.uRecyclerView);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        message = view.findViewById(R.id.message);
        twinklingRefreshLayout = view.findViewById(R.id.twinklingRefreshLayout);
        message.setText(R.string.no_data_text);
        nullImg = view.findViewById(R.id.nullImg);
        nullImg.setImageResource(R.mipmap.search_nodata);
        list = new ArrayList<>();
        recyclerView.setLoadingListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SearchActivity activity = (SearchActivity) getActivity();
        adapter = new SearchAuthorListAdapter(activity,list);
        recyclerView.setAdapter(adapter);
        // Load-more on the refresh layout is switched off, so this layout handles only
        // pull-to-refresh; further pages come from the recycler view's onLoadMore callback.
        twinklingRefreshLayout.setFloatRefresh(true);
        twinklingRefreshLayout.setEnableLoadmore(false);
        getMore();
        // The list is still empty here, so the no-data layout shows until a reply adds rows.
        showOrHide();
    }

    /**
     列表为空时显示没数据图片
     */
    private void showOrHide() throws Exception{
        // The list stays null until initView or refreshData creates it.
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
                // Resetting both counters makes the refresh fetch page 1; handleActionSuccess then
                // replaces the old rows if that page has results.
                page = 1;
                lastPage = 1;
                getMore();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Example: after page 1 succeeds, page is 2 and lastPage is 1, so page 2 is requested and
        // lastPage becomes 2. A second scroll before the reply sees 2 > 2 fail and sends nothing.
        if(page > lastPage){
            lastPage = page;
            getMore();
        }

    }

    /**
     * Requests the current page for the current key and tab; the reply arrives in
     * handleActionSuccess or handleActionError.
     */
    private void getMore(){
        try {
            if(TextUtils.isEmpty(key)){
                return;
            }
            // The request object and the parameter map are created once and reused, and the map is
            // emptied before each fill so no old entries remain.
            if(request == null){
                request = new OKhttpRequest(this);
            }
            if(params == null){
                params = new HashMap<>();
            }
            if(params.size() != 0){
                params.clear();
            }
            // The key is URL-encoded as UTF-8; if encoding fails, the catch below prints the error
            // and no request is sent.
            params.put("title",""+ URLEncoder.encode(key, "utf-8"));
            params.put("type",""+index);
            params.put("page",""+page);
            // UrlUtils.VOICED_SEARCH is passed as the URL and, with the key appended, as the action
            // tag, and handleActionSuccess matches on that tag.
            request.get(AuthorListBean.class, UrlUtils.VOICED_SEARCH + key,UrlUtils.VOICED_SEARCH,params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a new search: stores the key, empties the list and shows the empty state, then
     * fetches page 1 with both counters reset. An empty key is ignored, and the current results
     * stay.
     */
    public void refreshData(String key){
        try{
            if (TextUtils.isEmpty(key)){
                return;
            }
            this.key = key;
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
            lastPage = 1;
            getMore();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        try{
            // Both indicators are stopped on every reply, whatever its action.
            twinklingRefreshLayout.finishRefreshing();
            twinklingRefreshLayout.finishLoadmore();
            // A reply tagged with an earlier key fails this match and is dropped, so a slow answer
            // to an old search cannot mix into the new list.
            if(action.equals(UrlUtils.VOICED_SEARCH + key) && data != null){
                AuthorListBean bean = (AuthorListBean) data;
                // A reply with no authors leaves the list, the page counter and the empty-state
                // view as they were, so onLoadMore stays blocked until a refresh or a new key.
                if(bean.getLists() != null && bean.getLists().size() != 0){
                    // On page 1 the rows are replaced, so a pull-to-refresh does not append
                    // duplicates.
                    if(page == 1){
                        list.clear();
                    }
                    page++;
                    list.addAll(bean.getLists());
                    adapter.notifyDataSetChanged();
                    showOrHide();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void handleActionError(String action, Object data) {
        super.handleActionError(action, data);
        // Page is not raised on failure, so it stays equal to lastPage and onLoadMore will not
        // retry; only a pull-to-refresh or refreshData starts again from page 1.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }
}

/*
 * Shows the novel tab of search results as a paged list with pull-to-refresh and an empty-state
 * image. The reply is parsed as NewSearchListBean, but only its book list is kept, as ListBean
 * rows for SearchListRecommendAdapter. getExample stores the key and tab index in the arguments,
 * initView reads them and loads page 1, and refreshData restarts with a new key. The page and
 * lastPage counters, shared by onLoadMore, getMore and handleActionSuccess, ensure load-more asks
 * for each page at most once and stops after a page with no books.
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
import lorroza.listenbooks.android.adapter.SearchListRecommendAdapter;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.bean.NewSearchListBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 搜索小说
 */

public class SearchNovelFragment extends BaseFragment implements URecyclerView.LoadingListener{
    /**
     * Inflated root view, kept by setContentLayout for the lookups in initView.
     */
    private View view;
    private URecyclerView recyclerView;
    private TextView message;
    private LinearLayout noDataLayout;
    private ImageView nullImg;
    /**
     * Tab index from the arguments, sent as the type parameter; defaults to 0.
     */
    private int index;
    private String key;
    private List<ListBean> list;
    private SearchListRecommendAdapter adapter;
    private OKhttpRequest request;
    private Map<String,String> params;
    /**
     * Next page to request; increased only after a reply that brought books.
     */
    private int page = 1;
    /**
     * Page last requested by load-more; onLoadMore fires only while page is greater.
     */
    private int lastPage = 1;
    private TwinklingRefreshLayout twinklingRefreshLayout;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.label_fragment_layout,null);
        return view;
    }

    /**
     * Static factory that places the key and index in the arguments bundle for initView.
     */
    public static SearchNovelFragment getExample(String key,int index){
        SearchNovelFragment fragment = new SearchNovelFragment();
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
        adapter = new SearchListRecommendAdapter(activity,list);
        recyclerView.setAdapter(adapter);
        // Load-more on the refresh layout is disabled, so the recycler view's onLoadMore handles
        // paging and this layout only handles pull-to-refresh.
        twinklingRefreshLayout.setFloatRefresh(true);
        twinklingRefreshLayout.setEnableLoadmore(false);
        // Here the empty state is set before the request is sent, so the no-data layout shows
        // until books arrive.
        showOrHide();
        getMore();
    }

    /**
     * 列表为空时显示没数据图片
     */
    private void showOrHide() throws Exception{
        // The list is null until initView or refreshData creates it.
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
                // Resetting both counters fetches page 1 again, and its reply replaces the old
                // rows if it carries books.
                page = 1;
                lastPage = 1;
                getMore();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Example: once page 1 brings books, page is 2 and lastPage is 1, so page 2 is requested
        // and lastPage becomes 2; a repeat scroll before the reply sees 2 > 2 fail.
        if(page > lastPage){
            lastPage = page;
            getMore();
        }
    }

    /**
     * Sends one search request for the current key, tab and page; an empty key sends nothing.
     */
    private void getMore(){
        try {
            if(TextUtils.isEmpty(key)){
                return;
            }
            // The request and the parameter map are built once and reused, and the map is cleared
            // before each fill.
            if(request == null){
                request = new OKhttpRequest(this);
            }
            if(params == null){
                params = new HashMap<>();
            }
            if(params.size() != 0){
                params.clear();
            }
            // The key is URL-encoded as UTF-8, and an encoding failure is printed below with no
            // request sent.
            params.put("title",""+ URLEncoder.encode(key, "utf-8"));
            params.put("type",""+index);
            params.put("page",""+page);
            // The same key-suffixed tag is what handleActionSuccess compares against, so replies
            // for an earlier key are dropped there.
            request.get(NewSearchListBean.class, UrlUtils.VOICED_SEARCH + key,UrlUtils.VOICED_SEARCH,params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a new search: sets the key, clears the rows, shows the empty state and fetches page 1
     * with the counters reset. Empty keys are ignored, and current rows stay.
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
            // The adapter is created only in initView.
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
            if(action.equals(UrlUtils.VOICED_SEARCH + key) && data != null){
                NewSearchListBean bean = (NewSearchListBean) data;
                // A reply with no books changes nothing: the old rows stay, page does not advance,
                // and onLoadMore stays blocked until a refresh.
                if(bean.getLists() != null && bean.getLists().size() != 0){
                    // On page 1 the old rows are cleared so a refresh replaces them.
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
        // Page is not raised on failure, so it equals lastPage and onLoadMore will not retry; only
        // a refresh or refreshData starts over from page 1.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }
}

/*
 * Shows the combined search results for one key, where each reply is kept whole as one
 * NewSearchListBean row and several sub-lists sit inside it. getExample puts the key and tab index
 * into the arguments, initView reads them, builds the list and adapter and fetches page 1, and
 * refreshData restarts the search with a new key. getMore sends the request, and
 * handleActionSuccess adds the reply as a row and advances the page counter. The page and lastPage
 * counters decide when onLoadMore may fetch again. Unlike the per-type tabs, an empty reply still
 * advances the page here.
 */
package lorroza.listenbooks.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import lorroza.listenbooks.android.adapter.NewSearchAdapter;
import lorroza.listenbooks.android.bean.NewSearchListBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 综合搜索界面
 */

public class SearchChoiceFragment extends BaseFragment implements URecyclerView.LoadingListener{
    /**
     * Root view from setContentLayout; initView finds all child widgets in it.
     */
    private View view;
    private URecyclerView recyclerView;
    /**
     * Tab index from the arguments, sent as the type parameter; 0 when absent.
     */
    private int index;
    private String key;
    private List<NewSearchListBean> list;
    private NewSearchAdapter adapter;
    private OKhttpRequest request;
    private Map<String,String> params;
    /**
     * Next page to request; raised on every matching successful reply.
     */
    private int page = 1;
    /**
     * Page last requested by load-more; onLoadMore fetches only when page is ahead of it.
     */
    private int lastPage = 1;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private TextView message;
    private LinearLayout noDataLayout;
    private ImageView nullImg;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.label_fragment_layout,null);
        return view;
    }

    /**
     * Static factory: the key and index travel in the arguments bundle and are read back in
     * initView.
     */
    public static SearchChoiceFragment getExample(String key,int index){
        SearchChoiceFragment fragment = new SearchChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_key",key);
        bundle.putInt("fragment_index",index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() throws Exception {
        Bundle bundle = getArguments();
        // Logs the key before the bundle fallback, so a non-empty value here means refreshData set
        // it before the view was built.
        Log.d("initChoiceFragment","key===" + key);
        // A key already set by refreshData wins over the one in the arguments.
        if(TextUtils.isEmpty(key)){
            key = bundle.getString("fragment_key");
        }
        index = bundle.getInt("fragment_index",0);
        recyclerView = view.findViewById(R.id.uRecyclerView);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        message = view.findViewById(R.id.message);
        twinklingRefreshLayout = view.findViewById(R.id.twinklingRefreshLayout);
        nullImg = view.findViewById(R.id.nullImg);
        nullImg.setImageResource(R.mipmap.search_nodata);
        message.setText(R.string.no_data_text);
        list = new ArrayList<>();
        recyclerView.setLoadingListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SearchActivity activity = (SearchActivity) getActivity();
        adapter = new NewSearchAdapter(activity,list);
        recyclerView.setAdapter(adapter);
        twinklingRefreshLayout.setFloatRefresh(true);
        // Load-more is turned off on the refresh layout, so the recycler view's onLoadMore drives
        // paging and this layout only refreshes.
        twinklingRefreshLayout.setEnableLoadmore(false);
        getMore();
        // The list is still empty at this point, so the no-data layout shows first.
        showOrHide();
        Log.d("initChoiceFragment","执行初始化");
    }

    /**
     * 列表为空时显示没数据图片
     */
    private void showOrHide() throws Exception{
        // Nothing to toggle before initView or refreshData creates the list.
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
                // Both counters go back to 1, so the refresh fetches page 1 and the reply clears
                // the old rows.
                page = 1;
                lastPage = 1;
                getMore();
            }
        });

    }

    @Override
    public void onLoadMore() {
        // Example: after page 1 succeeds, page is 2 and lastPage is 1, so page 2 is fetched and
        // lastPage becomes 2; another scroll before the reply sends nothing.
        if(page > lastPage){
            lastPage = page;
            getMore();
        }

    }

    /**
     * Builds the title, type and page parameters and sends one search request; nothing is sent
     * while the key is empty.
     */
    private void getMore(){
        try {
            if(TextUtils.isEmpty(key)){
                return;
            }
            if(request == null){
                request = new OKhttpRequest(this);
            }
            if(params == null){
                params = new HashMap<>();
            }
            // The shared map is emptied first so every request carries only the three current
            // entries.
            if(params.size() != 0){
                params.clear();
            }
            // The key is URL-encoded as UTF-8, and a failure is printed by the catch below with no
            // request sent.
            params.put("title",""+ URLEncoder.encode(key, "utf-8"));
            params.put("type",""+index);
            params.put("page",""+page);
            // The URL, with the key appended, is passed again as the action tag that
            // handleActionSuccess matches on, so a reply for an earlier key is ignored.
            request.get(NewSearchListBean.class, UrlUtils.VOICED_SEARCH + key,UrlUtils.VOICED_SEARCH,params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the key, clears the rows and shows the empty state, then fetches page 1. An empty
     * key is ignored, and the current results are kept.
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
            // The adapter does not exist until initView has run.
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
            // Both spinners stop on any reply, even one for another action.
            twinklingRefreshLayout.finishRefreshing();
            twinklingRefreshLayout.finishLoadmore();
            if(action.equals(UrlUtils.VOICED_SEARCH + key) && data != null){
                NewSearchListBean bean = (NewSearchListBean) data;
                // On page 1 the rows are cleared first, so a refresh replaces rather than appends.
                if(page == 1){
                    list.clear();
                }
                // Page advances even for an empty reply, so unlike the other search tabs,
                // load-more keeps going. Example: an empty page 2 makes page 3, and the next
                // scroll requests page 3.
                page++;
                // A reply counts as empty when every sub-list it carries has no items; such a
                // reply is only logged.
                if(bean.getLists().size() == 0 && bean.getTag_list().size() == 0 && bean.getAnnouncer_list().size() == 0 && bean.getRadio_list().size() == 0 && bean.getTag_list().size() == 0){
                    Log.d("searchNullData","无搜索数据");
                }else{
                    // The whole reply becomes a single row, so each page adds at most one item to
                    // the list.
                    list.add(bean);
                }
                // After an empty page-1 reply the cleared list leaves the no-data layout showing.
                adapter.notifyDataSetChanged();
                showOrHide();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void handleActionError(String action, Object data) {
        super.handleActionError(action, data);
        // Page is not raised on failure, so it equals lastPage and onLoadMore will not retry; a
        // refresh or a new key restarts from page 1.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }
}

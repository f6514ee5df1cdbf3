/*
 * Shows search results for a keyword and type passed in the launching Intent, loaded a page at a
 * time. The keyword shown in the title bar is also sent as a search parameter, together with the
 * type and page. Pull-to-refresh restarts from page 1, and the recycler's load-more callback
 * fetches the next page once the previous one has arrived. Responses are picked out by the
 * "voiced_lists" action string and appended to the shared list.
 */
package lorroza.listenbooks.android.activity;

import android.util.Log;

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
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.view.URecyclerView;

public class RecommendSearchActivity extends BaseActivity implements URecyclerView.LoadingListener{
    public static final String POS = "pos";
    public static final String TITLE = "title";
    public static final String SHOW = "show";
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private URecyclerView recyclerView;
    /**
     * Sent as the "type" parameter; it comes from the POS extra with a default of 0.
     */
    private int type;
    /**
     * The page counters gate load-more; page is the next page to request.
     */
    private int page = 1;
    /**
     * Set to page whenever onLoadMore sends a request, so a second scroll event before the
     * response arrives does nothing.
     */
    private int lastPage = 1;
    private List<ListBean> list;
    private OKhttpRequest request;
    private Map<String, String> params;
    private RecommendAdapter adapter;
    /**
     * Read from the TITLE extra and used both as the heading and as the "keyword" parameter.
     */
    private String keyword;
    private int isShow;
    @Override
    public void initViewFromXML() throws Exception {
        setContentView(R.layout.activity_recommend);
        type = getIntent().getIntExtra(POS,0);
        keyword = getIntent().getStringExtra(TITLE );
        new TitleBuilder(this).isImmersive(true)
                .setLeftText(keyword).setLeftIcoShow();
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initData() throws Exception {
        twinklingRefreshLayout = findViewById(R.id.twinklingRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        twinklingRefreshLayout.setFloatRefresh(true);
        // Load-more from the layout is disabled; the recycler's LoadingListener callback drives
        // paging instead.
        twinklingRefreshLayout.setEnableLoadmore(false);
        list = new ArrayList<>();
        if (isShow==1){
            adapter = new RecommendAdapter(this, list,1);
        }else {
            adapter = new RecommendAdapter(this, list);
        }

        recyclerView.setAdapter(adapter);
        getMore();
    }

    @Override
    public void initListener() throws Exception {
        recyclerView.isMonitorSlidingDistance(true);
        recyclerView.setLoadingListener(this);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            //下拉刷新
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the next non-empty response replace the list rather than
                // append to it.
                page = 1;
                lastPage = 1;
                getMore();
            }
        });
    }

    private void getMore(){
        if (request==null){
            request = new OKhttpRequest(this);
        }
        if (params==null){
            params = new HashMap<>();
        }
        // The map is shared by every request, so its entries are cleared before type, keyword and
        // page are put again.
        if (params.size()!=0){
            params.clear();
        }
        params.put("type",""+type);
        params.put("keyword",keyword);
        params.put("page",""+page);
        // The action string passed here is the one handleActionSuccess compares against to accept
        // the result.
        request.get(RecommendBean.class, "voiced_lists", "voiced_lists", params);
    }

    @Override
    public void onLoadMore() {
        Log.d("recommendData", "执行");
        // Example: after page 1 returns items, page is 2 and lastPage is 1, so page 2 is requested
        // and lastPage becomes 2. Nothing more is sent until page reaches 3.
        if (page>lastPage) {
            Log.d("recommendData", "执行1");
            lastPage = page;
            getMore();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object type) {
        super.handleActionSuccess(action, type);
        // Both indicators stop on any response before the action is compared.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
        if (action.equals("voiced_lists")){
            if (type!=null){
                RecommendBean recommendBean = (RecommendBean) type;

                    if (recommendBean.getLists()!=null&&recommendBean.getLists().size()!=0){
                        // Items are cleared only for page 1. A null or empty result adds nothing
                        // and leaves page equal to lastPage, so scrolling loads no more until a
                        // refresh.
                        if (page==1){
                            list.clear();
                        }
                        page++;
                        list.addAll(recommendBean.getLists());
                        adapter.notifyDataSetChanged();
                    }

            }
        }
    }

    @Override
    public void handleActionError(String action, Object type) {
        // After an error page still equals lastPage, which keeps load-more off until
        // pull-to-refresh resets both counters.
        super.handleActionError(action, type);
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }
}

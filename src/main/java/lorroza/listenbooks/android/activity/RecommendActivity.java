/*
 * Shows a paged, vertically scrolling list of recommended items for the id passed in the launching
 * Intent. initData creates the adapter over a list that is filled in place and requests page 1.
 * Pull-to-refresh resets both counters and refetches, and the recycler's load-more callback asks
 * for the next page. handleActionSuccess picks out the response by its action string, appends the
 * items and advances page, so page and lastPage together allow one load-more request per page
 * received.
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
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.view.URecyclerView;

public class RecommendActivity extends BaseActivity implements URecyclerView.LoadingListener{
    public static final String POS = "pos";
    public static final String TITLE = "title";
    public static final String SHOW = "show";
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private URecyclerView recyclerView;
    /**
     * Sent as the "id" parameter; it defaults to 1 when the POS extra is missing.
     */
    private int pos;
    /**
     * Next page to request; only a successful non-empty response advances it.
     */
    private int page = 1;
    /**
     * Page last requested through onLoadMore; load-more runs only while page is ahead of it.
     */
    private int lastPage = 1;
    private List<ListBean> list;
    private OKhttpRequest request;
    private Map<String, String> params;
    private RecommendAdapter adapter;
    private String title = "";
    private int isShow;
    @Override
    public void initViewFromXML() throws Exception {
        setContentView(R.layout.activity_recommend);
        pos = getIntent().getIntExtra(POS,1);
        // A SHOW value of 1 selects the three-argument adapter constructor in initData; any other
        // value, or no extra, selects the two-argument one.
        isShow = getIntent().getIntExtra(SHOW,0);
        title = getIntent().getStringExtra(TITLE );
        new TitleBuilder(this).isImmersive(true)
                .setLeftText(title).setLeftIcoShow();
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
        // The layout's own load-more is off, so paging comes only from the LoadingListener
        // registered in initListener.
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
                // Resetting both counters makes the next success clear the list first, and lets
                // load-more resume after an empty page had stopped it.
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
        // The map is reused across calls, so old entries are removed before the id and page are
        // put.
        if (params.size()!=0){
            params.clear();
        }
        params.put("id",""+pos);
        params.put("page",""+page);
        request.get(RecommendBean.class, UrlUtils.VOICED_RECOMMEND, UrlUtils.VOICED_RECOMMEND, params);
    }

    @Override
    public void onLoadMore() {
        Log.d("recommendData", "执行");
        // Example: once page 1 succeeds, page is 2 and lastPage is 1, so this fetches page 2 and
        // sets lastPage to 2. Further calls do nothing until that response raises page to 3.
        if (page>lastPage) {
            Log.d("recommendData", "执行1");
            lastPage = page;
            getMore();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object type) {
        super.handleActionSuccess(action, type);
        // Both indicators stop on every response, before the action is checked.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
        if (action.equals(UrlUtils.VOICED_RECOMMEND)){
            if (type!=null){
                RecommendBean recommendBean = (RecommendBean) type;

                    if (recommendBean.getLists()!=null&&recommendBean.getLists().size()!=0){
                        // A refresh replaces the items and later pages append to them. A null or
                        // empty list leaves page equal to lastPage, so load-more stays idle until
                        // a refresh.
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
        super.handleActionError(action, type);
        // A failed request leaves page unchanged and equal to lastPage, so no further load-more
        // runs until a refresh resets the counters.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }
}

/*
 * Lists the items of one area, chosen by the POS extra, a page at a time, with pull-to-refresh and
 * scroll-triggered loading. getMore builds the request from the area id and current page, and
 * handleActionSuccess appends the returned items, clearing them first when page 1 arrives. An area
 * id of 0 sends the request with no parameters and turns off load-more. If the title extra is
 * empty, a fixed default heading is shown.
 */
package lorroza.listenbooks.android.activity;

import android.text.TextUtils;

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

public class RecommendActivity2 extends BaseActivity implements URecyclerView.LoadingListener{
    public static final String POS = "pos";
    public static final String TITLE = "title";
    public static final String SHOW = "show";
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private URecyclerView recyclerView;
    private int pos;
    private int page = 1;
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
        // Defaults to 1 when the POS extra is missing, so an area id is sent unless the caller
        // passes 0 explicitly.
        pos = getIntent().getIntExtra(POS,1);
        isShow = getIntent().getIntExtra(SHOW,0);
        title = getIntent().getStringExtra(TITLE );
        new TitleBuilder(this).isImmersive(true)
                .setLeftText(TextUtils.isEmpty(title)?"您的专属书单":title).setLeftIcoShow();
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
        // Paging does not use the layout's own load-more; it comes from the recycler's
        // LoadingListener set in initListener.
        twinklingRefreshLayout.setEnableLoadmore(false);
        list = new ArrayList<>();
        if (isShow==1){
            // Only a SHOW value of 1 uses the three-argument adapter constructor.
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
                // Both counters go back to 1, so the next non-empty success clears the old items
                // before it adds the new ones.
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
        // The shared map is cleared so that no key from an earlier call is sent again.
        if (params.size()!=0){
            params.clear();
        }
        // With pos 0 neither key is added and the request goes out with an empty map.
        if (pos!=0){
            params.put("area_id",""+pos);
            params.put("page",""+page);
        }
        request.get(RecommendBean.class, UrlUtils.VOICEDAREAITEM_GETLIST, UrlUtils.VOICEDAREAITEM_GETLIST, params);
    }

    @Override
    public void onLoadMore() {
        // page moves ahead of lastPage only after a non-empty success. Example: page 2 against
        // lastPage 1 sends one request for page 2 and sets lastPage to 2, and repeat scroll events
        // are ignored until page reaches 3.
        if (page>lastPage) {
            // For area 0 lastPage is not updated and no request is made, so only refresh reloads.
            if (pos!=0){
                lastPage = page;
                getMore();
            }

        }
    }

    @Override
    public void handleActionSuccess(String action, Object type) {
        super.handleActionSuccess(action, type);
        // The refresh and load-more indicators stop for any action, even one this screen did not
        // send.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
        if (action.equals(UrlUtils.VOICEDAREAITEM_GETLIST)){
            if (type!=null){
                RecommendBean recommendBean = (RecommendBean) type;

                    if (recommendBean.getLists()!=null&&recommendBean.getLists().size()!=0){
                        // On page 1, including after a refresh, old items are dropped. An empty or
                        // null result keeps them and leaves page unchanged, which stops load-more.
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
        // The counters are not touched here, so after a failure page equals lastPage and load-more
        // stays off until a pull-to-refresh.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }
}

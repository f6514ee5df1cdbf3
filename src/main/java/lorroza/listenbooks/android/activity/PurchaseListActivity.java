/*
 * Shows the user's purchased works as a paged list fetched from the server. fillView sends the
 * first request, and replies come back to handleActionSuccess or handleActionError, matched by the
 * action name "voiceduser_payList". Pull-to-refresh and scroll-to-end loading both call
 * getPurchaseList and share one list, which the adapter reads directly. Two counters, page and
 * lastPage, decide which page to ask for and whether a load-more request may go out.
 */
package lorroza.listenbooks.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.PurchaseListAdapter;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.bean.PurchaseBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.view.URecyclerView;

public class PurchaseListActivity extends BaseActivity implements URecyclerView.LoadingListener {

    private TwinklingRefreshLayout twinklingRefreshLayout;
    private URecyclerView uRecyclerView;
    private OKhttpRequest request;
    private Map<String, String> params;
    private List<ListBean> list;
    /**
     * page is the next page to fetch and only grows after a non-empty reply; lastPage is the page
     * last asked for. Example: after page 1 loads, page becomes 2, so the next onLoadMore sees 2 >
     * 1, sets lastPage to 2 and requests page 2.
     */
    private int page=1, lastPage=1;
    private PurchaseListAdapter adapter;
    private LinearLayout noDataLayout;
    private TextView message;
    private ImageView nullImg;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_purchase_list);
        new TitleBuilder(this)
                .setLeftIcoShow()
                .setLeftText("已购买作品")
                .isImmersive(true);
    }

    @Override
    public void initData() throws Exception {
        request = new OKhttpRequest(this);
        params = new HashMap<>();
        list = new ArrayList<>();
        twinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        uRecyclerView = (URecyclerView) findViewById(R.id.uRecyclerView);
        noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
        message = (TextView)findViewById(R.id.message);
        nullImg = (ImageView) findViewById(R.id.nullImg);
        message.setText("暂无购买内容");
        nullImg.setImageResource(R.mipmap.no_buy_list);

        // The refresh layout's own load-more is turned off, so it only does pull-to-refresh;
        // paging is left to URecyclerView's onLoadMore callback.
        twinklingRefreshLayout.setFloatRefresh(true);
        twinklingRefreshLayout.setEnableLoadmore(false);

        uRecyclerView.setLoadingListener(this);
        // The adapter gets the same list instance that replies are added to, so
        // notifyDataSetChanged is enough to show new rows; reassigning list would break that link.
        adapter = new PurchaseListAdapter(this, list);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        uRecyclerView.setAdapter(adapter);

        // The list is still empty at this point, so the empty-state layout shows until the first
        // reply fills it.
        showOrHide();
    }

    /**
     * Shows the list when it holds items and the empty-state layout when it holds none.
     */
    private void showOrHide(){
        if(list == null) return;
        if(list.size() != 0){
            uRecyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }else{
            uRecyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fillView() throws Exception {
        getPurchaseList();
    }

    @Override
    public void initListener() throws Exception {
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting both counters makes the reply handler clear the old rows (page == 1)
                // and lets later load-more calls start again from page 2.
                page = 1;
                lastPage = 1;
                getPurchaseList();
            }

        });
    }

    private void getPurchaseList(){
        // params is reused across requests, so it is cleared and then holds only the current page
        // number.
        if(params.size() != 0){
            params.clear();
        }
        params.put("page", ""+page);
        request.get(PurchaseBean.class, "voiceduser_payList", "voiceduser_payList", params);
    }

    @Override
    public void onLoadMore() {
        // Blocks duplicate requests: page only passes lastPage after a non-empty reply, so
        // repeated end-of-list callbacks while a page is loading, or after an empty page, send
        // nothing.
        if(page > lastPage){
            lastPage = page;
            getPurchaseList();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object response) {
        super.handleActionSuccess(action, response);
        // The refresh spinner stops on every reply, whatever the action.
        twinklingRefreshLayout.finishRefreshing();
        if(action.equals("voiceduser_payList")){
            PurchaseBean bean = (PurchaseBean) response;
            // A missing or empty page leaves page unchanged, so later load-more calls stop because
            // page equals lastPage.
            if(bean != null && bean.getLists() != null && bean.getLists().size() != 0){
                // Rows are cleared only when page 1 arrives, so a refresh replaces the contents
                // instead of appending duplicates.
                if(page == 1){
                    list.clear();
                }
                page ++;
                list.addAll(bean.getLists());
                adapter.notifyDataSetChanged();
            }
            showOrHide();
        }
    }

    @Override
    public void handleActionError(String action, Object response) {
        super.handleActionError(action, response);
        twinklingRefreshLayout.finishRefreshing();
    }
}

/*
 * Shows a paged list of one kind of message. The kind comes from the typeId extra: 1 and 2 set the
 * two titles, and any other value leaves the title empty. fillView builds the adapter over the
 * shared list and sends the first request. Each request sends the current page and type.
 * handleActionSuccess appends the results and advances page only when items come back, and
 * onLoadMore and handleActionError use lastPage to avoid repeating a page request or to allow one
 * again. Pull-to-refresh resets both counters to 1, so the next non-empty reply replaces the old
 * entries.
 */
package lorroza.listenbooks.android.activity;

import android.view.View;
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
import lorroza.listenbooks.android.adapter.MessageCommentAdapter;
import lorroza.listenbooks.android.bean.MessageCommentBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 消息详情：包括（回复我的，收到的赞）
 */
public class MessageDetailsActivity extends BaseActivity implements URecyclerView.LoadingListener{
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private LinearLayout noDataLayout;
    private TextView message;
    private URecyclerView recyclerView;
    private MessageCommentAdapter adapter;
    private OKhttpRequest request;
    private List<MessageCommentBean.ListsBean> list;
    private Map<String,String> params;
    private TitleBuilder titleBuilder;
    /**
     * page is the next page to request and lastPage is the last page requested through onLoadMore;
     * both start at 1, so once page 1 succeeds and page becomes 2, the first onLoadMore call
     * passes its check and asks for page 2.
     */
    private int type,page=1,lastPage=1;

    @Override
    public void initViewFromXML() throws Exception {
        setContentView(R.layout.activity_message_details);
        // The left text starts empty and setTitle fills it in once fillView knows the type; the
        // back icon and onBackPressed both return RESULT_OK so the caller can refresh on return.
        titleBuilder = new TitleBuilder(this).setLeftText("")
                .setLeftIcoShow()
                .isImmersive(true)
                .setLeftIcoListening(v -> {
                    setResult(RESULT_OK);
                    this.finish();
                });
    }

    @Override
    public void initData() throws Exception {
        recyclerView = findViewById(R.id.recyclerView);
        noDataLayout=findViewById(R.id.noDataLayout);
        message =findViewById(R.id.message);
        twinklingRefreshLayout=findViewById(R.id.twinklingRefreshLayout);
    }

    @Override
    public void fillView() throws Exception {
        // Without the extra the type is 0, which sets no title and is still sent to the server as
        // type=0.
        type=getIntent().getIntExtra("typeId",0);
        setTitle();
        request=new OKhttpRequest(this);
        params=new HashMap<>();
        list=new ArrayList<>();
        message.setText("暂无消息");
        twinklingRefreshLayout.setFloatRefresh(true);
        // Load-more is turned off on the refresh layout because paging is driven by
        // URecyclerView's LoadingListener, which initListener attaches.
        twinklingRefreshLayout.setEnableLoadmore(false);
        adapter=new MessageCommentAdapter(list,this,type);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Run before any reply arrives, so the empty-state layout shows while the list is still
        // empty.
        showOrHide();
        getMessageDetailsList(true);
    }

    @Override
    public void initListener() throws Exception {
        recyclerView.setLoadingListener(this);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh starts again from page 1 so the list is reloaded.
                page=1;
                lastPage=1;
                // No loading dialog here; both result handlers end the refresh indicator with
                // finishRefreshing.
                getMessageDetailsList(false);
            }
        });
    }

    private void setTitle(){
        switch (type){
            case 1:
                titleBuilder.setLeftText("回复我的");
                break;
            case 2:
                titleBuilder.setLeftText("收到的赞");
                break;
                default:
                    break;
        }
    }

    private void showOrHide(){
        noDataLayout.setVisibility(list.size()==0? View.VISIBLE:View.GONE);
    }

    /**
     * 获取消息详情
     */
    private void getMessageDetailsList(boolean showDialog){
        if (showDialog){
            showLoadingDialog();
        }
        // params is reused for every call, so it is cleared before refilling, and only page and
        // type are ever sent.
        if (params.size()!=0){
            params.clear();
        }
        params.put("page",""+page);
        params.put("type",""+type);
        // The reply returns through handleActionSuccess or handleActionError under the action name
        // voicedmsg_detail.
        request.get(MessageCommentBean.class,"voicedmsg_detail","voicedmsg_detail",params);
    }

    @Override
    public void onLoadMore() {
        // Only fires when page has moved past the last requested page; after an empty response
        // page stays equal to lastPage and further load-more calls do nothing.
        if (page>lastPage){
            // Setting lastPage before the request stops a second onLoadMore from asking for the
            // same page again.
            lastPage=page;
           getMessageDetailsList(true);
        }
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        dismissDialog();
        twinklingRefreshLayout.finishRefreshing();
        if (action.equals("voicedmsg_detail")){
            MessageCommentBean messageCommentBean= (MessageCommentBean) result;
            // A null or empty list leaves page unchanged, so onLoadMore then sees page equal to
            // lastPage and does nothing.
            if (messageCommentBean.getLists()!=null&&messageCommentBean.getLists().size()!=0){
                // page is 1 only on the first load or after a refresh, so only those replies clear
                // the old entries before adding.
                if (page==1){
                    list.clear();
                }
                // Example: page 1 returns items, page becomes 2, and the next onLoadMore requests
                // page 2.
                page+=1;
                list.addAll(messageCommentBean.getLists());
                adapter.notifyDataSetChanged();
            }
            showOrHide();
        }
    }

    @Override
    public void handleActionError(String action, Object result) {
        super.handleActionError(action, result);
        dismissDialog();
        twinklingRefreshLayout.finishRefreshing();
        // Rolls lastPage back so the failed page can be asked for again: if page 3 fails after
        // onLoadMore set lastPage to 3, lastPage becomes 2 and the next onLoadMore retries page 3.
        // A failure on page 1 changes nothing.
        if (action.equals("voicedmsg_detail")&&page>1){
            lastPage=page-1;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        this.finish();
        super.onBackPressed();
    }
}

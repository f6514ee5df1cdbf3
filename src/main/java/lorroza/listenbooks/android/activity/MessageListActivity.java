/*
 * Shows the message categories with their unread counts, loaded in one request from
 * voicedmsg_getList with no paging. fillView, pull-to-refresh and a RESULT_OK return all call
 * getMessageList, and each reply replaces the whole list. The right title action adds up the
 * unread counts; when the sum is nonzero it asks for confirmation before sending
 * voicedmsg_readAll. Once that request succeeds, every item's count is set to 0 locally.
 */
package lorroza.listenbooks.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.MessageListAdapter;
import lorroza.listenbooks.android.bean.MessageListBean;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 消息列表界面
 */
public class MessageListActivity extends BaseActivity{
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private LinearLayout noDataLayout;
    private TextView message;
    private URecyclerView recyclerView;
    private MessageListAdapter adapter;
    private OKhttpRequest request;
    private List<MessageListBean.ListsBean> list;
    /**
     * A running unread total used by the title action; it is reset to 0 only in
     * clearUnReadMessage.
     */
    private int totalNum=0;

    @Override
    public void initViewFromXML() throws Exception {
        setContentView(R.layout.activity_message_list);
        new TitleBuilder(this).setLeftText("消息列表")
                .setLeftIcoShow()
                .isImmersive(true)
                .setRightText("全部阅读")
                .setRightTextListening(v -> {
                    // With no items loaded there is nothing to count or mark.
                    if (list.size()==0){
                        return;
                    }
                    // Adds each item's unread count to totalNum; for example, counts of 2, 0 and 3
                    // starting from 0 give 5, which opens the confirm dialog.
                    for (int i=0;i<list.size();i++){
                        totalNum+=list.get(i).getUnread_msg_num();
                    }
                    if (totalNum==0){
                        ToastUtil.showShort("暂无未读消息");
                    }else {
                        showClearDialog();
                    }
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
        request=new OKhttpRequest(this);
        list=new ArrayList<>();
        message.setText("暂无消息");
        twinklingRefreshLayout.setFloatRefresh(true);
        // No page parameter is ever sent, so only pull-to-refresh is enabled.
        twinklingRefreshLayout.setEnableLoadmore(false);
        adapter=new MessageListAdapter(list,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        showOrHide();
        getMessageList(true);
    }

    @Override
    public void initListener() throws Exception {
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getMessageList(false);
            }
        });
    }

    private void showOrHide(){
        noDataLayout.setVisibility(list.size()==0? View.VISIBLE:View.GONE);
    }

    /**
     * 获取消息列表
     */
    private void getMessageList(boolean isShowDialog){
        if (isShowDialog){
            showLoadingDialog();
        }
        // No parameters are sent; the reply comes back under the action voicedmsg_getList.
        request.get(MessageListBean.class,"voicedmsg_getList","voicedmsg_getList",null);
    }

    private void showClearDialog(){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.book_reader_prompt))
                .setMessage(getResources().getString(R.string.message_clear_num))
                .setNegativeButton(getResources().getString(R.string.book_reader_cancel_text), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getResources().getString(R.string.book_reader_sure), (dialog, which) -> {
                    // The read-all request is sent only after the user confirms.
                    clearUnReadMessage();
                    dialog.dismiss();
                }).create()
                .show();
    }

    private void clearUnReadMessage(){
        // Zeroed before the request so the next tap of the title action sums from zero again.
        totalNum=0;
        request.get(BaseResponse.class,"voicedmsg_readAll","voicedmsg_readAll",null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the list without a dialog, whatever the requestCode, so counts
        // changed on another screen show up here.
        if (resultCode== RESULT_OK){
            getMessageList(false);
        }
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        dismissDialog();
        twinklingRefreshLayout.finishRefreshing();
        if (action.equals("voicedmsg_getList")){
            MessageListBean messageListBean= (MessageListBean) result;
                // Clears before adding, so a refresh and a reload both end with exactly the
                // server's list.
                list.clear();
                list.addAll(messageListBean.getLists());
                adapter.notifyDataSetChanged();
            showOrHide();
        }else if (action.equals("voicedmsg_readAll")){
            // Once the server confirms, every count is zeroed locally instead of fetching the list
            // again.
            for (int i=0;i<list.size();i++){
                list.get(i).setUnread_msg_num(0);
            }
            adapter.notifyDataSetChanged();
            ToastUtil.showShort("全部阅读成功");
        }
    }

    @Override
    public void handleActionError(String action, Object result) {
        super.handleActionError(action, result);
        dismissDialog();
        // On failure the list stays as it was; only the dialog and the refresh indicator are
        // closed.
        twinklingRefreshLayout.finishRefreshing();
    }
}

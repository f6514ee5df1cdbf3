/*
 * Shows the invited-friends list in a scrolling dialog, fetching it from the server page by page.
 * init wires the recycler view to an adapter over the shared list and requests page 1. Each
 * successful reply updates the header count, appends its rows and advances page. onLoadMore asks
 * for the next page only after the previous reply has pushed page past lastPage. Errors from the
 * request are ignored.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.InviteListAdapter;
import lorroza.listenbooks.android.bean.InviteListBean;
import lorroza.listenbooks.android.callback.HttpActionHandle;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 邀请列表
 */

public class InviteListDialog extends BaseDialog implements HttpActionHandle, URecyclerView.LoadingListener {

    private Activity activity;
    private TextView friendNum;
    private URecyclerView uRecyclerView;
    private InviteListAdapter adapter;
    private Map<String,String> params;
    private List<InviteListBean.ListBean> list;
    /**
     * Next page to request; it advances only when a reply carries at least one row.
     */
    private int page = 1;
    /**
     * Highest page already requested through onLoadMore; comparing it with page keeps repeated
     * scroll events from sending the same request twice.
     */
    private int lastPage = 1;
    private OKhttpRequest request;


    public InviteListDialog(Activity activity){
        this.activity = activity;
        try {
            init();
            show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init() throws Exception{
        initDialog(activity,null,R.layout.invite_list_dialog,0,true);
        request = new OKhttpRequest(this);
        params = new HashMap<>();
        list = new ArrayList<>();
        uRecyclerView = (URecyclerView) mDialog.findViewById(R.id.uRecyclerView);
        friendNum = (TextView) mDialog.findViewById(R.id.friendNum);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new InviteListAdapter(activity,list);
        uRecyclerView.setAdapter(adapter);
        uRecyclerView.setLoadingListener(this);
        getInviteList();
    }

    /**
     * Rebuilds params on every call, so only the current page and a fixed page size of 200 are
     * sent.
     */
    private void getInviteList(){
        if(params.size() != 0){
            params.clear();
        }
        params.put("page",page + "");
        params.put("pagesize","200");
        request.get(InviteListBean.class,"voiceduser_inviteList","voiceduser_inviteList",params);
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        try{
            InviteListBean bean = (InviteListBean) result;
            if(bean == null){
                return;
            }
            friendNum.setText("共有" + bean.getTotal_user() + "位好友接受了您的邀请");
            // Recolors the count inside the sentence written on the line above, so the count must
            // appear in that text as set there.
            friendNum.setText(Util.setTextColor(activity,friendNum.getText().toString(),R.color.white_tab_line_color,bean.getTotal_user() + ""));
            if(bean.getList() != null && bean.getList().size() != 0){
                // A reply for page 1 replaces the rows, while later pages add to them.
                if(page == 1){
                    list.clear();
                }
                page++;
                list.addAll(bean.getList());
            }
            // Also runs for an empty reply; page then stays where it is, so later onLoadMore calls
            // send nothing.
            adapter.notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object result) {

    }

    @Override
    public void onLoadMore() {
        Log.d("listDialog","加载");
        // Example: after page 1 loads, page is 2 and lastPage is 1, so 2 > 1 requests page 2 and
        // sets lastPage to 2; further scrolls do nothing until that reply raises page to 3.
        if(page > lastPage){
            lastPage = page;
            getInviteList();
        }
    }
}

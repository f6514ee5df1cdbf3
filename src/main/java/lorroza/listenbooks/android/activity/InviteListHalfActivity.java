/*
 * Same paged invitation list as InviteListActivity, differing in three places: the
 * activity_invite_list_half layout, an adapter built with an extra argument of 1, and the
 * half_invite_btn_color resource for the heading. fillView requests page 1, and
 * handleActionSuccess fills the shared list and bumps page. onLoadMore requests another page only
 * when page has passed lastPage.
 */
package lorroza.listenbooks.android.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.InviteListAdapter;
import lorroza.listenbooks.android.bean.InviteListBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

public class InviteListHalfActivity extends BaseActivity implements URecyclerView.LoadingListener {



    private URecyclerView uRecyclerView;
    private List<InviteListBean.ListBean> list;
    private InviteListAdapter adapter;
    private Map<String, String> params;
    private OKhttpRequest request;
    /**
     * Next page to send. It increases by one for each reply that holds a non-empty list.
     */
    private int page=1;
    /**
     * Page last requested through onLoadMore. Equal to page at start, so no duplicate page-1
     * request is sent.
     */
    private int lastPage=1;
    private TextView friendNum;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_invite_list_half);

        new TitleBuilder(this)
                .setLeftIcoShow()
                .setLeftText("接受您邀请的好友")
                .isImmersive(true);

    }

    @Override
    public void fillView() throws Exception {

        uRecyclerView=findViewById(R.id.uRecyclerView);
        friendNum=findViewById(R.id.friendNum);

        request=new OKhttpRequest(this);
        params= new HashMap<>();
        list=new ArrayList<>();

        // The list passed here is the one handleActionSuccess mutates, so notifyDataSetChanged is
        // enough to refresh it.
        adapter=new InviteListAdapter(this,list,1);

        uRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        uRecyclerView.setAdapter(adapter);
        getInviteData();
    }

    @Override
    public void initListener() throws Exception {
        uRecyclerView.setLoadingListener(this);
    }

    @Override
    public void initData() throws Exception {

    }

    private void getInviteData(){

        // params is shared between calls; clearing it leaves only the current page key in each
        // request.
        if (params.size()!=0){
            params.clear();
        }

        params.put("page", page + "");

        request.get(InviteListBean.class, "voiceduser_inviteList", "voiceduser_inviteList", params);
    }

    @Override
    public void onLoadMore() {
        // Blocks repeat requests: with page 3 and lastPage 3, nothing is sent until a reply moves
        // page to 4. If a reply comes back empty, page stays put and loading more stops.
        if (page > lastPage) {
            lastPage = page;

            getInviteData();
        }

    }


    @Override
    public void handleActionSuccess(String actionName, Object response) {
        super.handleActionSuccess(actionName, response);
        try {
            InviteListBean inviteListBean=(InviteListBean)response;

            if (inviteListBean==null){
                return;
            }

            // The total is written twice: first as plain text, then replaced by the result of
            // Util.setTextColor, built from that text, half_invite_btn_color and the total as a
            // string.
            friendNum.setText("共有"+inviteListBean.getTotal_user()+"位好友接受了您的邀请");

            friendNum.setText(Util.setTextColor(this,friendNum.getText().toString(),R.color.half_invite_btn_color,inviteListBean.getTotal_user()+""));

            if (inviteListBean.getList()!=null && inviteListBean.getList().size()!=0){

                // A first-page reply clears the old entries; later pages are added to the end.
                if (page == 1) {
                    list.clear();
                }

                page++;
                //加载数据完成


                list.addAll(inviteListBean.getList());

            }

            //adapter更新
            adapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();

        }
    }
}

/*
 * Shows a paged list of the users who accepted the current user's invitation, under a heading that
 * states their total. fillView sets up the list and requests page 1. handleActionSuccess takes the
 * InviteListBean reply, rewrites the heading, adds the page's entries to the list the adapter was
 * built on, and advances page. onLoadMore asks for the next page only after page has moved past
 * lastPage, so the two counters allow one request per page.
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

public class InviteListActivity extends BaseActivity implements URecyclerView.LoadingListener{



    private URecyclerView uRecyclerView;
    private List<InviteListBean.ListBean> list;
    private InviteListAdapter adapter;
    private Map<String, String> params;
    private OKhttpRequest request;
    /**
     * Next page to request; it advances only after a reply carries a non-empty list.
     */
    private int page = 1;
    /**
     * Last page requested by onLoadMore. It starts equal to page, so scrolling before the first
     * reply does not request page 1 again.
     */
    private int lastPage = 1;
    private TextView friendNum;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_invite_list);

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

        // The adapter gets this same list object, which handleActionSuccess later fills before
        // notifying the adapter.
        adapter=new InviteListAdapter(this,list);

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

        // The map is reused across requests, so the old page entry is removed before the new one
        // is added.
        if (params.size()!=0){
            params.clear();
        }

        params.put("page", page + "");

        request.get(InviteListBean.class, "voiceduser_inviteList", "voiceduser_inviteList", params);
    }

    @Override
    public void onLoadMore() {
        // Example: once page 1 has loaded, page is 2 and lastPage is 1, so page 2 is requested and
        // lastPage becomes 2. A second scroll before that reply sees 2 > 2 as false and sends
        // nothing. An empty reply leaves page unchanged, so no further requests are made.
        if (page > lastPage) {
            lastPage = page;

            getInviteData();
        }

    }
    @Override
    public void handleActionSuccess(String actionName, Object response) {
        super.handleActionSuccess(actionName, response);
        try {

            // The reply is cast to InviteListBean, the class passed to request.get; any failure
            // from here on is caught and printed.
            InviteListBean inviteListBean=(InviteListBean)response;

            if (inviteListBean==null){
                return;
            }

            friendNum.setText("共有"+inviteListBean.getTotal_user()+"位好友接受了您的邀请");

            // The sentence just set is read back and replaced by what Util.setTextColor builds
            // from it, the white_tab_line_color resource and the total as a string.
            friendNum.setText(Util.setTextColor(this,friendNum.getText().toString(),R.color.white_tab_line_color,inviteListBean.getTotal_user()+""));

            if (inviteListBean.getList()!=null && inviteListBean.getList().size()!=0){
                // Only a page-1 reply replaces the list; later pages are appended.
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

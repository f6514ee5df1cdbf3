/*
 * Shows a list of placeholder strings when the user is logged in, or a login prompt otherwise.
 * newInstance stores a type in the arguments; initView registers with EventBus, reads the type,
 * sets visibility, builds the adapter and fills the list. LoginStateEnum events arrive in onEvent
 * and refill the list or switch visibility, and onDestroy unregisters. Refresh and load-more load
 * nothing.
 */
package lorroza.listenbooks.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.VipAdapter;
import lorroza.listenbooks.android.enumeration.LoginStateEnum;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.view.URecyclerView;

public class VipFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,URecyclerView.LoadingListener {

    private View view;

    private TextView outLogin;


    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    private List<String> list;
    private VipAdapter vipAdapter;

    /**
     * Given to the adapter and used by getDemoData to pick the row count.
     */
    private int type;
    public static VipFragment newInstance(int type){
        VipFragment fragment = new VipFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vipType",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.vip_fragment_layout,null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // A missing value reads as 0, which gives the 20-row list.
        type = getArguments().getInt("vipType");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        uRecyclerView = (URecyclerView) view.findViewById(R.id.uRecyclerView);
        outLogin = (TextView) view.findViewById(R.id.outLogin);
        setShowView();
        // getDemoData needs the list and adapter that setAdapter creates, so it must come after
        // it.
        setAdapter();
        getDemoData();
    }

    @Override
    public void initListener() {
        super.initListener();
        uRecyclerView.setLoadingListener(this);
        refreshLayout.setOnRefreshListener(this);
        outLogin.setOnClickListener(this);
    }

    private void setAdapter(){
        list = new ArrayList<>();
        vipAdapter = new VipAdapter(getActivity(),list,type);
        refreshLayout.setColorSchemeResources(R.color.refresh_color);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        uRecyclerView.setLayoutManager(linearLayoutManager);
        uRecyclerView.setAdapter(vipAdapter);
    }

    private void getDemoData(){
        // Before setAdapter the list is null, so an early login event does nothing here.
        if(list == null){
            return;
        }
        if(list.size() != 0){
            list.clear();
        }
        int count = 0;
        // Example: type 0 gives 20 rows; type 1 or any other value gives 1.
        if(type == 0){
            count = 20;
        }else{
            count = 1;
        }
        for(int i= 0; i< count; i++){
            list.add("哈哈");
        }
        vipAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.outLogin:
                AppUtils.isLogin(getActivity());
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Only stops the spinner; the list is not reloaded.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {

    }

    private void setShowView(){
        if(AppUtils.isLogin()){
            refreshLayout.setVisibility(View.VISIBLE);
            outLogin.setVisibility(View.GONE);
        }else{
            refreshLayout.setVisibility(View.GONE);
            outLogin.setVisibility(View.VISIBLE);
        }
    }

    //对login的注册
    public void onEvent(LoginStateEnum status) {
        // EventBus hands posted LoginStateEnum values to this method; SUCCESS rebuilds the rows
        // and shows the list, OUT_LOGIN only switches visibility, and other values are ignored.
        if(status == LoginStateEnum.SUCCESS){
            getDemoData();
            setShowView();
        }else if(status == LoginStateEnum.OUT_LOGIN){
            setShowView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

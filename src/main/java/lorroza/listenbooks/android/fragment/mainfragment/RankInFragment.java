/*
 * Shows one ranking list, whose kind is given by an integer stored in the fragment's arguments by
 * getExample. initView sets up a recycler view backed by list and issues the first "voiced_rank"
 * request, passing that integer as the "type" parameter. A successful response whose action is
 * "voiced_rank" replaces the list contents and refreshes the adapter. Pull-to-refresh repeats the
 * same request. There is no paging: load-more is turned off on the refresh layout, and onLoadMore
 * does nothing.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import lorroza.listenbooks.android.adapter.RecommendAdapter;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.bean.RecommendBean;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.view.URecyclerView;

public class RankInFragment extends BaseFragment implements URecyclerView.LoadingListener {

    private View view;
    private int pos;
    private TextView message;
    private LinearLayout noDataLayout;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private URecyclerView recyclerView;
    private List<ListBean> list;
    private RecommendAdapter adapter;
    private OKhttpRequest  request;
    private Map<String, String> params;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view=inflater.inflate(R.layout.rank_in_fragment_layout,null);
        return view;
    }

    /**
     * The argument travels under the key "fragment_type", and initView reads it back into pos. For
     * example, getExample(2) later sends type "2".
     */
    public static RankInFragment getExample(int position){
        RankInFragment rankInFragment=new RankInFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("fragment_type",position);
        rankInFragment.setArguments(bundle);
        return rankInFragment;
    }

    @Override
    public void initView() throws Exception {
        // The fragment must be built through getExample, because this line reads arguments that
        // only getExample sets.
        pos=getArguments().getInt("fragment_type");
        twinklingRefreshLayout=(TwinklingRefreshLayout)view.findViewById(R.id.twinklingRefreshLayout);
        recyclerView=(URecyclerView)view.findViewById(R.id.uRecyclerView);
        noDataLayout=(LinearLayout)view.findViewById(R.id.noDataLayout);
        message=(TextView)view.findViewById(R.id.message);
        message.setText(R.string.no_data_text);

        // The adapter keeps this same list instance. Updates therefore change it in place and call
        // notifyDataSetChanged instead of assigning a new list.
        list=new ArrayList<ListBean>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new RecommendAdapter(getActivity(),list,1);
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(this);
        // A floating refresh header stays enabled, while load-more on the refresh layout is
        // switched off.
        twinklingRefreshLayout.setFloatRefresh(true);
        twinklingRefreshLayout.setEnableLoadmore(false);
        // Issues the first load as soon as the views are ready.
        getMore();
    }

    /**
     * Reuses a single request object and a single params map. Clearing the map leaves "type" as
     * the only parameter; pos 3, for example, becomes the string "3".
     */
    private void getMore(){
        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if(params.size()!=0){
            params.clear();
        }
        params.put("type", pos+"");
        request.get(RecommendBean.class, "voiced_rank", "voiced_rank",
                params);
    }

    @Override
    public void initListener() {
        super.initListener();
        // A pull-down simply reissues the same request. The indicator is stopped in
        // handleActionSuccess or handleActionError.
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getMore();
            }
        });
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        // Both indicators are stopped before the action is checked, so a spinner never keeps
        // running, whatever the response was.
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
        if(action.equals("voiced_rank")){
            if(result!=null){
                RecommendBean  recommendBean=(RecommendBean)result;
                // A missing or empty result list leaves the current items untouched. A refresh
                // that returns nothing therefore keeps the old ranking on screen.
                if(recommendBean!=null&&recommendBean.getLists()!=null&&recommendBean.getLists().size()!=0){
                    list.clear();
                    list.addAll(recommendBean.getLists());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void handleActionError(String action, Object errorEvent) {
        // A failed request only stops the indicators. The list and adapter keep whatever was shown
        // before.
        super.handleActionError(action, errorEvent);
        twinklingRefreshLayout.finishRefreshing();
        twinklingRefreshLayout.finishLoadmore();
    }

    /**
     * Required by URecyclerView.LoadingListener. It is left empty, so reaching the end of the list
     * triggers no further load.
     */
    @Override
    public void onLoadMore() {

    }
}

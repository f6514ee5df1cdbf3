/*
 * Shows one home or list section in a pull-to-refresh list, chosen by a title string. newInstance
 * stores the list type, the title and an optional category id in the arguments. initView reads
 * them back, initData builds the adapter and sends the first request, and each pull-to-refresh
 * sends it again. getUrl maps the title to a URL, and getData sends the request with that URL as
 * its action tag. The reply replaces what the adapter shows and stops the refresh spinner.
 */
package lorroza.listenbooks.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.SyAdapter;
import lorroza.listenbooks.android.bean.SyBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.MLog;
import lorroza.listenbooks.android.view.URecyclerView;

public class RecentDataFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {
    private View view;
    private SwipeRefreshLayout swipeRefresh;
    private URecyclerView uRecyclerView;
    private SyAdapter adapter;
    private int listType = 0;
    /**
     * Category id, sent as the "id" parameter only when above 0. The value is -1 until initView
     * reads the arguments.
     */
    private int classificationParameters = -1;
    private OKhttpRequest request;
    private Map<String, String> params;

    public static String LIST_TYPE = "list_type";
    public static String DATA_TYPE = "data_type";
    public static String CLASSIFICATION_PARAMETERS = "classification_parameters";
    private List<SyBean.ListBean> listBeans;
    private List<SyBean.TopBean> topBeans;
    /**
     * Backing list of the adapter. Each matched reply leaves it holding exactly one SyBean.
     */
    private List<SyBean> syBeans;
    /**
     * Title set through newInstance. It selects the request URL in getUrl and is also passed to
     * the adapter.
     */
    private String dataType = null;

    /**
     * Carries all three values in the arguments bundle, which initView reads back.
     */
    public static RecentDataFragment newInstance(int listType, String singleTypeString, int classificationParameters) {
        RecentDataFragment f = new RecentDataFragment();
        Bundle b = new Bundle();
        b.putInt(LIST_TYPE, listType);
        b.putString(DATA_TYPE, singleTypeString);
        b.putInt(CLASSIFICATION_PARAMETERS, classificationParameters);
        f.setArguments(b);
        return f;
    }


    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.recentdata_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        Bundle bundle = getArguments();
        // A key absent from the bundle reads as 0 from getInt or null from getString.
        listType = bundle.getInt(LIST_TYPE);
        dataType = bundle.getString(DATA_TYPE);
        classificationParameters = bundle.getInt(CLASSIFICATION_PARAMETERS);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        uRecyclerView = (URecyclerView) view.findViewById(R.id.uRecyclerView);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.search_bg2));
        uRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        topBeans = new ArrayList<>();
        listBeans = new ArrayList<>();
        syBeans = new ArrayList<>();
        adapter = new SyAdapter(getActivity(), syBeans, dataType, listType);
        uRecyclerView.setAdapter(adapter);
        // Sends the first request as soon as the adapter is attached.
        getUrl();
    }

    @Override
    public void fillView() throws Exception {
        super.fillView();
    }

    @Override
    public void initListener() {
        super.initListener();
        swipeRefresh.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
    }

    // 按列表名称选择请求地址
    private void getUrl() {
        // dataType must not be null, because a switch on a null String throws
        // NullPointerException. A title not listed here sends no request.
        switch (dataType) {
            case "最近更新":
                getData(UrlUtils.INDEX_TIM);
                break;
            case "热门评书":
                getData(UrlUtils.INDEX_PS);
                break;
            case "热门小说":
                getData(UrlUtils.INDEX_YS);
                break;
            case "最近连载":
                getData(UrlUtils.INDEX_LZ);
                break;
            case "热门排行":
                getData(UrlUtils.LIST_HOT);
                break;
            case "最新作品":
                getData(UrlUtils.LIST_NEW);
                break;
            case "完结作品":
                getData(UrlUtils.LIST_OVER);
                break;
            case "连载作品":
                getData(UrlUtils.LIST_SERIALIZATION);
                break;
        }
    }

    private void getData(String url) {
        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) params = new HashMap<>();
        // The same map is reused across refreshes, so put replaces the earlier "id" value instead
        // of adding a second one.
        if (classificationParameters > 0) params.put("id", "" + classificationParameters);
        // The URL serves as both the action tag and the address, so handleActionSuccess matches on
        // the URL itself.
        request.getDemo(SyBean.class, url, url, params);
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the initial request. Both reply handlers stop the spinner.
        getUrl();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void handleActionSuccess(String action, Object response) {
        super.handleActionSuccess(action, response);
        // The dialog and spinner are stopped before the action is checked, so they stop for every
        // successful reply.
        dismissDialog();
        swipeRefresh.setRefreshing(false);
        MLog.d("handleActionSuccess", "执行");
        // Besides the four index URLs, any action containing "a_list/" is handled as a list
        // section reply.
        if (action.equals(UrlUtils.INDEX_TIM) ||
                action.equals(UrlUtils.INDEX_PS) ||
                action.equals(UrlUtils.INDEX_YS) ||
                action.equals(UrlUtils.INDEX_LZ) ||
                action.contains("a_list/")) {
            SyBean bean = (SyBean) response;
            // Each response replaces the section shown before, so a pull-to-refresh shows the
            // section once.
            syBeans.clear();
            syBeans.add(bean);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }else {
                adapter = new SyAdapter(getActivity(), syBeans, dataType, listType);
            }
        } else if (action.equals(UrlUtils.INDEX_PS) || action.equals(UrlUtils.INDEX_YS)) {

        } else if (action.equals(UrlUtils.INDEX_LZ)) {
        }
    }

    @Override
    public void handleActionError(String action, Object response) {
        super.handleActionError(action, response);
        dismissDialog();
        // Errors only stop the dialog and spinner, and the list keeps its previous content.
        swipeRefresh.setRefreshing(false);
        if (action.equals(UrlUtils.INDEX_TIM) ||
                action.equals(UrlUtils.INDEX_PS) ||
                action.equals(UrlUtils.INDEX_YS) ||
                action.equals(UrlUtils.INDEX_LZ)) {
        } else if (action.equals(UrlUtils.INDEX_PS) || action.equals(UrlUtils.INDEX_YS)) {

        } else if (action.equals(UrlUtils.INDEX_LZ)) {
        }
    }
}

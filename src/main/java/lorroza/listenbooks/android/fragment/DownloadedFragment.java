/*
 * Lists the books that have at least one downloaded chapter. The list is read from the local
 * greenDAO database each time the page becomes visible, and a placeholder replaces the list when
 * no such books exist.
 */
package lorroza.listenbooks.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.DownloadListAdapter;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.greendao.DetailBeanDao;
import lorroza.listenbooks.android.view.URecyclerView;

public class DownloadedFragment extends BaseFragment {
    /**
     * Filled in place by getDownloadList and passed to the adapter in initView.
     */
    private List<DetailBean> list = new ArrayList<>();
    private URecyclerView uRecyclerView;
    private View view;
    private DownloadListAdapter adapter;
    private LinearLayout noDataLayout;
    private TextView message;
    private ImageView nullImg;
    private TwinklingRefreshLayout twinklingRefreshLayout;

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean triggerLazy) {
        super.onVisibleToUserChanged(isVisibleToUser, triggerLazy);
        if (isVisibleToUser){
            // Re-reads the database every time the page becomes visible, so downloads finished in
            // the meantime show up.
            getDownloadList();
        }
    }

    private void showOrHide(){
        // Skips when initView has not run yet, since the views are still null then.
        if (list==null||uRecyclerView==null){
            return;
        }
        if (list.size()!=0){
            uRecyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }else{
            uRecyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_downloaded_list,null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        twinklingRefreshLayout = view.findViewById(R.id.twinklingRefreshLayout);
        uRecyclerView = view.findViewById(R.id.uRecyclerView);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        message = view.findViewById(R.id.message);
        nullImg = view.findViewById(R.id.nullImg);

        message.setText("暂无下载内容");
        nullImg.setImageResource(R.mipmap.white_no_download_icon);

        // No refresh listener is set here and load-more is off, so the layout does not load any
        // data.
        twinklingRefreshLayout.setFloatRefresh(true);
        twinklingRefreshLayout.setEnableLoadmore(false);
        twinklingRefreshLayout.setPureScrollModeOn();

        adapter = new DownloadListAdapter(getActivity(),list);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        uRecyclerView.setAdapter(adapter);
        // Shows the placeholder until the first query fills the list.
        showOrHide();
    }

    public void getDownloadList(){
        try {
            list.clear();

            // Keeps only rows whose Total_down_chapter is greater than 0; the query runs
            // synchronously on the calling thread.
            list.addAll(MyApplication.getDaoInstant().getDetailBeanDao().queryBuilder().where(DetailBeanDao.Properties.Total_down_chapter.gt(0)).list());

            // The adapter is null if visibility arrives before initView; the filled list is still
            // shown once initView builds the adapter.
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
            showOrHide();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}

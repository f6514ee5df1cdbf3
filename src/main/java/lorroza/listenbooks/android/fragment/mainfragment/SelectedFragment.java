/*
 * A home-tab fragment that fetches the home feed, folds the response into one NewHomePageBean and
 * shows it through SelectedAdapter in a recycler view. The list `bean` is shared state: it is
 * filled from a cached JSON file at start, then cleared and refilled with exactly one item on each
 * successful feed response, so every reader works on index 0. Pull-to-refresh re-requests the
 * feed, and the recycler's load-more fetches recent updates into the model's newest-rank list.
 * Both requests share one params map and report back through handleActionSuccess, which branches
 * on the action string. EventBus carries tag edits and top-click events in, and toolbar alpha
 * changes out.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.SelectedAdapter;
import lorroza.listenbooks.android.bean.ChangeAlphaBean;
import lorroza.listenbooks.android.bean.EditTagBean;
import lorroza.listenbooks.android.bean.HomePageBean2;
import lorroza.listenbooks.android.bean.NewHomePageBean;
import lorroza.listenbooks.android.bean.RecommendBean;
import lorroza.listenbooks.android.enumeration.HomeToRecommendEnum;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * Receives load-more callbacks and scroll-driven show/hide callbacks from URecyclerView, and
 * network results through the BaseFragment handler overrides.
 */
public class SelectedFragment extends BaseFragment implements URecyclerView.LoadingListener, URecyclerView.ShowOrHideListener {
    //首页详情数据
    private List<NewHomePageBean> bean;
    private SelectedAdapter adapter;
    private View view;
    private OKhttpRequest request;
    /**
     * Used by both the feed request and the load-more request, and cleared before each one so keys
     * from one call never reach the other.
     */
    private Map<String, String> params;

    private URecyclerView uRecyclerView;

    private LinearLayout noDataLayout;
    private TwinklingRefreshLayout twinklingRefreshLayout;

    private TextView message;

    private ChangeAlphaBean changeAlphaBean;//改变toolbar透明度
    /**
     * Page number sent with the next load-more request; it only advances after a reply that
     * contains items.
     */
    private int page = 1;
    /**
     * Load-more stops once page exceeds this. Both start at 1, so one successful load-more moves
     * page to 2 and blocks further ones until a refresh resets both to 1.
     */
    private int lastPage = 1;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        // The returned view is kept because initView looks up every child through it.
        view = inflater.inflate(R.layout.selected_fragment_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        // Registers the onEvent handlers below. The matching unregister is in onDestroyView, so
        // each view creation needs exactly one registration.
        EventBus.getDefault().register(this);

        uRecyclerView = (URecyclerView) view.findViewById(R.id.uRecyclerView);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.twinklingRefreshLayout);
        message = (TextView) view.findViewById(R.id.message);
        // The placeholder text reads as loading until showOrHide decides which layout to show.
        message.setText(R.string.loading);

        bean = new ArrayList<>();

        request = new OKhttpRequest(this);
        params = new HashMap<>();

        //初始化view
        initRecyclerView();
        //显示加载对话框
        showLoadingDialog();
        //获取数据
        getData();
        //显示隐藏
        showOrHide();
    }

    @Override
    public void initListener() {
        super.initListener();

        // Makes the recycler report scroll distance, which drives onShowOrHide and the toolbar
        // alpha events it posts.
        uRecyclerView.isMonitorSlidingDistance(true);
        uRecyclerView.setLoadingListener(this);
        uRecyclerView.setShowOrHideListener(this);

        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //获取数据
                page = 1;
                lastPage = 1;
                getData();
            }
        });
    }

    /**
     * 初始化View
     */
    private void initRecyclerView() throws Exception {
        //判断本地是否有top数据
        getLocalData();

        //设置刷新view的属性
        twinklingRefreshLayout.setFloatRefresh(true);
        // The refresh layout only handles pull-down; loading more goes through URecyclerView's
        // onLoadMore instead.
        twinklingRefreshLayout.setEnableLoadmore(false);

        //实例化adapter
        adapter = new SelectedAdapter(getActivity(), bean);

        //布局管理器
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        // Both branches return the full 3 spans, so every item, header included, takes a whole
        // row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int size;
                if (position > 0 && position <= 6) {
                    size = 3;
                } else {
                    size = 3;
                }
                return size;
            }
        });
        uRecyclerView.setLayoutManager(manager);
        uRecyclerView.setAdapter(adapter);
    }

    /**
     * 获取本地数据
     */
    private void getLocalData() {
        try {
            Log.d("getLocalData", "获取本地缓存top");
            // A cached model found on disk is added before the adapter is created, so the list can
            // show old content before the network answers. Read failures are only printed, leaving
            // the list empty.
            NewHomePageBean bean = FileHelper.readObjectFromJsonFile(getActivity(), "new_home_page_tab", NewHomePageBean.class);
            if (bean != null) {
                Log.d("getLocalData", "获取本地缓存");
                this.bean.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        try {
            if (params.size() != 0) {
                params.clear();
            }
            params.put("is_new", "1");
            // The URL doubles as the action key, which handleActionSuccess compares to decide how
            // to parse the reply; the body is read as HomePageBean2.
            request.get(HomePageBean2.class, UrlUtils.VOICED_INDEX, UrlUtils.VOICED_INDEX, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示隐藏判断
     */
    private void showOrHide() throws Exception {
        // With no items the empty layout replaces the list. It runs after the initial request only
        // queues it, so on a first launch with no cache the empty layout shows until data arrives.
        if (bean == null) return;
        if (bean.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            uRecyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            uRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override//网络请求成功回掉
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        try {
            // Runs for every successful action, including load-more replies, so the dialog and the
            // refresh spinner always close.
            dismissDialog();
            twinklingRefreshLayout.finishRefreshing();
            if (action.equals(UrlUtils.VOICED_INDEX)) {
                if (this.bean == null) return;
                // Old content, such as the cached item, is dropped so the list holds only the new
                // model.
                if (this.bean.size() != 0) {
                    this.bean.clear();
                }

                //header头部数据
                HomePageBean2 bean = (HomePageBean2) data;
                NewHomePageBean bean1 = new NewHomePageBean();
                bean1.setTag_list(bean.getTag_list());
                bean1.setOther_tag_list(bean.getOther_tag_list());
                //首页电台
                bean1.setRadio_list(bean.getRadio_list());

                //最新更新
                NewHomePageBean.NewestRankBean bean2 = new NewHomePageBean.NewestRankBean();
                bean2.setTitle("最近更新");
                // The newest-rank section gets a fixed position id of 11, which onLoadMore later
                // sends as the id of the recent-updates request.
                bean2.setPosition_id(11);
                bean2.setList(bean.getNewest_book_list());
                bean1.setNewest_rank(bean2);

                //其它
                if (bean.getArea_list() != null && bean.getArea_list().size() != 0) {
                    for (int j = 0; j < bean.getArea_list().size(); j++) {
                        if (j == 0) {
                            //banner
                            NewHomePageBean.BannerBean bean3 = new NewHomePageBean.BannerBean();
                            bean3.setPosition_id(bean.getArea_list().get(j).getId());
                            bean3.setTitle(bean.getArea_list().get(j).getTitle());
                            bean3.setList(bean.getArea_list().get(j).getBook_list());
                            bean1.setBanner(bean3);
                        }
                        if (j == 1) {
                            NewHomePageBean.IndexTopBean bean3 = new NewHomePageBean.IndexTopBean();
                            bean3.setPosition_id(bean.getArea_list().get(j).getId());
                            bean3.setTitle(bean.getArea_list().get(j).getTitle());
                            bean3.setList(bean.getArea_list().get(j).getBook_list());
                            bean1.setIndex_top(bean3);
                        }
                        if (j == 2) {
                            NewHomePageBean.FriendFavoriteBean bean3 = new NewHomePageBean.FriendFavoriteBean();
                            bean3.setPosition_id(bean.getArea_list().get(j).getId());
                            bean3.setTitle(bean.getArea_list().get(j).getTitle());
                            bean3.setList(bean.getArea_list().get(j).getBook_list());
                            bean1.setFriend_favorite(bean3);
                        }
                        if (j == 3) {
                            //畅听榜
                            NewHomePageBean.PlayRankBean bean3 = new NewHomePageBean.PlayRankBean();
                            bean3.setPosition_id(bean.getArea_list().get(j).getId());
                            bean3.setTitle(bean.getArea_list().get(j).getTitle());
                            bean3.setList(bean.getArea_list().get(j).getBook_list());
                            bean1.setPlay_rank(bean3);
                        }
                        if (j == 4) {
                            //女生听书推荐
                            NewHomePageBean.FemaleChoicenessBean bean3 = new NewHomePageBean.FemaleChoicenessBean();
                            bean3.setPosition_id(bean.getArea_list().get(j).getId());
                            bean3.setTitle(bean.getArea_list().get(j).getTitle());
                            bean3.setList(bean.getArea_list().get(j).getBook_list());
                            bean1.setFemale_choiceness(bean3);
                        }
                        if (j == 5) {
                            //主编推荐
                            NewHomePageBean.PresidentBean bean3 = new NewHomePageBean.PresidentBean();
                            bean3.setPosition_id(bean.getArea_list().get(j).getId());
                            bean3.setTitle(bean.getArea_list().get(j).getTitle());
                            bean3.setList(bean.getArea_list().get(j).getBook_list());
                            bean1.setPresident(bean3);
                        }
                        if (j == 6) {
                            //男生最爱
                            NewHomePageBean.MaleHotBean bean3 = new NewHomePageBean.MaleHotBean();
                            bean3.setPosition_id(bean.getArea_list().get(j).getId());
                            bean3.setTitle(bean.getArea_list().get(j).getTitle());
                            bean3.setList(bean.getArea_list().get(j).getBook_list());
                            bean1.setMale_hot(bean3);
                        }
                        if (j == 7) {
                            //同城最爱
                            NewHomePageBean.CityBean bean3 = new NewHomePageBean.CityBean();
                            bean3.setPosition_id(bean.getArea_list().get(j).getId());
                            bean3.setTitle(bean.getArea_list().get(j).getTitle());
                            bean3.setList(bean.getArea_list().get(j).getBook_list());
                            bean1.setCity(bean3);
                        }
                    }
                }
                // The adapter was built on this same list, so notifying it after the add is enough
                // to redraw.
                this.bean.add(bean1);
                adapter.notifyDataSetChanged();

                showOrHide();
            } else if (action.equals(UrlUtils.VOICED_RECOMMEND)) {
                //最近更多
                RecommendBean bean = (RecommendBean) data;
                // An empty reply returns before page is incremented, so the next load-more asks
                // for the same page again.
                if (bean.getLists() == null || bean.getLists().size() == 0) return;
                page += 1;
                // The newest-rank list is replaced, not appended to: after a load-more it holds
                // only the items from that reply.
                this.bean.get(0).getNewest_rank().getList().clear();
                this.bean.get(0).getNewest_rank().getList().addAll(bean.getLists());
                adapter.notifyDataSetChanged();
                Log.d("load___", "执行加载更多");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveLocal() throws Exception {
        if (bean == null || bean.size() == 0) return;
        Log.d("getLocalData", "保存本地缓存");
        FileHelper.writeObjectToJsonFile(getActivity(), "new_home_page", bean.get(0));
    }

    @Override//网络请求失败回掉
    public void handleActionError(String action, Object data) {
        super.handleActionError(action, data);
        // Only the dialog and spinner are reset; page and the current data stay as they were.
        dismissDialog();
        twinklingRefreshLayout.finishRefreshing();
    }


    @Override
    public void onLoadMore() {
        // Besides the paging limit, the guards below need a model whose newest-rank list already
        // has items, so nothing is requested before the first feed has loaded.
        if (page > lastPage) return;
        if (bean == null || bean.size() == 0) return;
        if (bean.get(0) == null || bean.get(0).getNewest_rank() == null) return;
        if (bean.get(0).getNewest_rank().getList() == null || bean.get(0).getNewest_rank().getList().size() == 0)
            return;
        // The position id comes from the newest-rank section, set to 11 when the feed was parsed;
        // 300 items are asked for at once.
        getRecentlyMore(bean.get(0).getNewest_rank().getPosition_id(), 300);
    }

    /**
     * @param id       header.newest_rank.position_id
     * @param pagesize 加载数据条数
     */
    private void getRecentlyMore(int id, int pagesize) {
        // Lazily recreated so this call works even if initView has not set these fields.
        if (request == null) request = new OKhttpRequest(this);
        if (params == null) params = new HashMap<>();
        if (params.size() != 0) params.clear();
        params.put("id", "" + id);
        params.put("page", "" + page);
        params.put("pagesize", "" + pagesize);
        request.get(RecommendBean.class, UrlUtils.VOICED_RECOMMEND, UrlUtils.VOICED_RECOMMEND, params);
    }

    /**
     * 获取首页数据
     */
    public NewHomePageBean getNewHomePageBean() {
        // Returns null, meaning no usable model, unless both tag lists are present. The tag-edit
        // handler relies on this before clearing them.
        if (bean == null || bean.size() == 0) return null;
        if (bean.get(0) == null || bean.get(0).getTag_list() == null || bean.get(0).getOther_tag_list() == null)
            return null;
        return bean.get(0);
    }

    /**
     * top 点击事件
     */
    public synchronized void onEvent(HomeToRecommendEnum bean) {
        Log.d("toRecommendPage", "------------top-------------");
        // Opens the recommend page only when the index-top section exists and has items; otherwise
        // the event is ignored.
        if (this.bean == null || this.bean.size() == 0) return;
        if (this.bean.get(0) == null || this.bean.get(0).getIndex_top() == null)
            return;
        if (this.bean.get(0).getIndex_top().getList() == null || this.bean.get(0).getIndex_top().getList().size() == 0)
            return;
        // The target page gets the index-top section's title and its position id, which came from
        // area_list entry 1.
        ActivityUtil.toRecommendActivity2(getActivity(), this.bean.get(0).getIndex_top().getTitle(), this.bean.get(0).getIndex_top().getPosition_id());
        Log.d("toRecommendPage", "------------bottom-------------");
    }

    /**
     * 编辑后的标签
     */
    public synchronized void onEvent(EditTagBean bean) {
        if (bean == null) return;
        try {
            // Past this check the model and both of its tag lists are non-null, so the clear and
            // addAll calls below cannot fail on a missing list.
            if (getNewHomePageBean() == null) return;
            if (bean.getTagList() == null || bean.getTagList().size() <= 0)
                return;
            if (bean.getOtherTagList() == null || bean.getOtherTagList().size() <= 0)
                return;
            //纠正标签顺序，全部标签 第一个标签不要
            bean.setTagList(bean.getTagList().subList(1, bean.getTagList().size()));
            // The lists are cleared and refilled in place, so index 0 keeps the same list objects
            // rather than getting new ones.
            this.bean.get(0).getTag_list().clear();
            this.bean.get(0).getOther_tag_list().clear();
            this.bean.get(0).getTag_list().addAll(bean.getTagList());
            this.bean.get(0).getOther_tag_list().addAll(bean.getOtherTagList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 是否显示toolbar
     *
     * @param alpha toolbar透明度
     */
    @Override
    public void onShowOrHide(int alpha) {
        // One ChangeAlphaBean is created once and reused, with only its alpha updated, for every
        // event posted.
        if (changeAlphaBean == null) changeAlphaBean = new ChangeAlphaBean();
        changeAlphaBean.setAlpha(alpha);
        EventBus.getDefault().post(changeAlphaBean);
    }
}

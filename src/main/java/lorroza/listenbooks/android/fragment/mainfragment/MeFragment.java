/*
 * Profile tab showing the user's avatar and name, the most recent listening-history entry and the
 * most recent collected book. Each time the tab becomes visible, a logged-in user triggers
 * user-info, history and collect requests. Their results return through handleActionSuccess,
 * sorted by action name. A logged-out user instead gets placeholder profile data and history read
 * locally through PlayerUtils.QueryHistoryDB. The fragment registers with EventBus in initView and
 * unregisters in onDestroy; in between, a login-success event uploads the saved search history.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.activity.RechargeActivity;
import lorroza.listenbooks.android.activity.SignActivity;
import lorroza.listenbooks.android.bean.Collect;
import lorroza.listenbooks.android.bean.CollectItem;
import lorroza.listenbooks.android.bean.HisTory;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.HistoryBean;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.enumeration.LoginStateEnum;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.TimeUtil;

public class MeFragment extends BaseFragment {
    private View view;
    private LinearLayout linear_history, linear_collect;
    private LinearLayout book_item, collect_book_item;
    private ImageView head_cover;
    private TextView nickName;
    private ImageView bookCover;
    private ImageView collect_book_cover;
    private TextView bookName;
    private TextView collect_time, collect_book_name;
    private TextView book_desc;
    private TextView update_time;
    private TextView last_update_chapter;
    private TextView keep_listen;
    private LinearLayout noDataLayout;
    private TextView message,toSomeWhere;
    private OKhttpRequest request;
    private Map<String, String> params;
    /**
     * First history entry shown by setHistoryShow. It stays null until a non-empty list arrives,
     * so tapping the history card does nothing before then.
     */
    private HisToryItem bean;
    /**
     * First collected entry shown by setCollectShow, with the same null rule for the collect card.
     */
    private CollectItem collectBean;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.listen_history_layout, null);
        return view;
    }

    /**
     * 此方法对ViewPager有效
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeForInit) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeForInit);
        // Work happens only when the tab becomes visible and the fragment is attached. Becoming
        // invisible does nothing, and the data is re-requested on every return to this tab.
        if (isVisibleToUser && AppUtils.isLogin() && getActivity() != null) {//已经处于可见状态，再执行网络请求
            getUserInfo();
            getHistoryCollect();
        }else if(isVisibleToUser && !AppUtils.isLogin() && getActivity() != null){
            try {
                // For a logged-out user, the profile is reset, the collect section is hidden, and
                // history comes from the local query instead of the server.
                setNullUserData();
                setHistoryShow(PlayerUtils.QueryHistoryDB());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 此方法只对非ViewPager有效
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void initView() throws Exception {
        // This registration lets onEvent receive LoginStateEnum posts; it must be balanced by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        view.findViewById(R.id.user_info_layout).setOnClickListener(this);
        linear_history = (LinearLayout) view.findViewById(R.id.linear_history);
        linear_collect = (LinearLayout) view.findViewById(R.id.linear_collect);
        book_item = (LinearLayout) view.findViewById(R.id.book_item);
        collect_book_item = (LinearLayout) view.findViewById(R.id.collect_book_item);
        head_cover = (ImageView) view.findViewById(R.id.head_cover);
        nickName = (TextView) view.findViewById(R.id.nickName);
        bookCover = (ImageView) view.findViewById(R.id.book_cover);
        collect_book_cover = (ImageView) view.findViewById(R.id.collect_book_cover);
        bookName = (TextView) view.findViewById(R.id.book_name);
        collect_time = (TextView) view.findViewById(R.id.collect_time);
        collect_book_name = (TextView) view.findViewById(R.id.collect_book_name);
        book_desc = (TextView) view.findViewById(R.id.book_desc);
        update_time = (TextView) view.findViewById(R.id.update_time);
        last_update_chapter = (TextView) view.findViewById(R.id.last_update_chapter);
        keep_listen = (TextView) view.findViewById(R.id.keep_listen);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
        message = (TextView) view.findViewById(R.id.message);
        toSomeWhere = (TextView) view.findViewById(R.id.toSomeWhere);
        // Text for the empty-history state; toSomeWhere is shown with it as a link back to the
        // home page.
        message.setText("您还没有收听任何内容哦…");
        toSomeWhere.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        super.initListener();
        linear_history.setOnClickListener(this);
        linear_collect.setOnClickListener(this);
        book_item.setOnClickListener(this);
        toSomeWhere.setOnClickListener(this);
        collect_book_item.setOnClickListener(this);
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        // Only cached UserInfo is shown here; the network requests are made in
        // onVisibleToUserChanged.
        if (AppUtils.isLogin()) {
            setUserData();
        } else {
            setNullUserData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.collect_book_item:
                if(collectBean != null){
                    ActivityUtil.toBookDetailsActivity(getActivity(), "" + collectBean.getBook_id());
                }
                break;
            case R.id.book_item:
                if(bean != null){
                    ActivityUtil.toBookDetailsActivity(getActivity(), "" + bean.getBook_id());
                }
                break;
            // Both cards open the same history activity. The history card passes 1, and the
            // collect card uses the overload without it.
            case R.id.linear_history:
                ActivityUtil.toHistoryActivity(getActivity(),1);
                break;
            case R.id.linear_collect:
                ActivityUtil.toHistoryActivity(getActivity());
                break;
            case R.id.user_info_layout:
                // This check takes the activity; if the user is not logged in, nothing further
                // happens on this tap. Otherwise the sign screen and then the recharge screen are
                // started, in that order.
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                //前往签到、充值页面
                ActivityUtil.toCommonActivity(getActivity(), SignActivity.class);
                ActivityUtil.toCommonActivity(getActivity(), RechargeActivity.class);
                break;
            case R.id.toSomeWhere:
                // Jumping to the home page needs MainActivity as the host; under any other host
                // the tap is ignored.
                if(getActivity() instanceof MainActivity){
                    ((MainActivity)getActivity()).meFragmentToHomePage();
                }
                break;
        }
    }

    /**
     * Shares request and params with onEvent, so params is cleared before format=json is added.
     */
    private void getUserInfo() {
        if (!AppUtils.isLogin()) {
            return;
        }
        if (null == request) {
            request = new OKhttpRequest(this);
        }
        if (null == params) {
            params = new HashMap<>();
        }
        if (params.size() != 0) {
            params.clear();
        }
        params.put("format", "json");
        request.get(UserAuthorBean.class,"user_info","user_info",params);
    }

    private void getHistoryCollect() {
        if (!AppUtils.isLogin()) {
            return;
        }
        if (null == request) {
            request = new OKhttpRequest(this);
        }
        // The two requests are sent one after another with no params; their replies are told apart
        // by the action names getHistory and getCollect.
        request.get(HisTory.class, "getHistory", UrlUtils.VOICED_GETHISTORY, null);
        request.get(Collect.class, "getCollect", "voiced_getCollect", null);
    }

    private void setUserData() {
        if(!AppUtils.isLogin()){
            return;
        }
        // UserInfo is the singleton refreshed by the user_info branch of handleActionSuccess; the
        // default head icon is passed as the placeholder.
        GlideUtil.loadImage(head_cover, UserInfo.getInstance().getUser_avatar(), R.mipmap.deafultheadicon);
        nickName.setText(UserInfo.getInstance().getUsername());
    }

    private void setNullUserData() {
        GlideUtil.loadImage(head_cover, R.mipmap.deafultheadicon);
        nickName.setText("未登录");
        // Only the collect views are hidden; history views are set separately by the caller
        // through setHistoryShow.
        linear_collect.setVisibility(View.GONE);
        collect_book_item.setVisibility(View.GONE);
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        try {
            if (action.equals("getHistory")) {
                HisTory bean = (HisTory) result;
                if (bean != null) {
                    // A non-empty server list is written through the HisToryItem DAO in one
                    // transaction, replacing rows with the same key. setHistoryShow runs even for
                    // a null or empty list, which hides the card.
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        MyApplication.getDaoInstant().getHisToryItemDao().insertOrReplaceInTx(bean.getList());
                    }
                    setHistoryShow(bean.getList());
                }
            } else if (action.equals("getCollect")) {
                Collect bean = (Collect) result;
                if (bean != null) {
                    setCollectShow(bean.getList());
                }
            } else if (action.equals("user_info")) {
                UserAuthorBean bean = (UserAuthorBean) result;
                // commit() on the returned data runs before setUserData re-reads UserInfo. A null
                // result or null data throws here and is caught below.
                bean.getData().commit();
                setUserData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object result) {
        // Nothing view-related happens on failure, so cards keep whatever they showed before.
        super.handleActionError(action, result);
    }

    /**
     * Only the first entry is shown. For example, with three entries, index 0 fills the card and
     * becomes the target of the book_item tap. A null or empty list hides the header and card and
     * shows the no-data layout.
     */
    public void setHistoryShow(List<HisToryItem> list) {
        if (list != null && list.size() > 0) {
            linear_history.setVisibility(View.VISIBLE);
            book_item.setVisibility(View.VISIBLE);
            bean = list.get(0);
            GlideUtil.loadImage(bookCover, bean.getBook_image());
            bookName.setText(bean.getBook_name());
            book_desc.setText("上次听到：" + bean.getChapter_name());
            last_update_chapter.setText(bean.getRecent_time());
            noDataLayout.setVisibility(View.GONE);
        } else {
            linear_history.setVisibility(View.GONE);
            book_item.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setCollectShow(List<CollectItem> list) {
        if (list != null && list.size() > 0) {
            linear_collect.setVisibility(View.VISIBLE);
            collect_book_item.setVisibility(View.VISIBLE);
            collectBean = list.get(0);
            GlideUtil.loadImage(collect_book_cover, collectBean.getBook_image());
            collect_book_name.setText(collectBean.getBook_name());
            // Multiplying by 1000L makes the product a long. A seconds value such as 1600000000
            // becomes 1600000000000 ms instead of overflowing int.
            collect_time.setText(TimeUtil.getTimeFormatText(collectBean.getCollect_time() * 1000L));
        }else {
            linear_collect.setVisibility(View.GONE);
            collect_book_item.setVisibility(View.GONE);
        }
    }

    /**
     * 登录成功，提交历史记录
     */
    public void onEvent(LoginStateEnum s) {//登录成功，提交历史记录
        // Only SUCCESS triggers the upload. A missing file, a null list or an empty list means
        // there is nothing to send.
        if (s == LoginStateEnum.SUCCESS) {
            HistoryBean bean = FileHelper.readObjectFromJsonFile(getActivity(),
                    "search_history", HistoryBean.class);
            if (null == bean || null == bean.getHistory() || bean.getHistory().size() == 0) {
                return;
            }
            List<String> list = bean.getHistory();
            if (null == request) {
                request = new OKhttpRequest(this);
            }
            if (null == params) {
                params = new HashMap<>();
            }
            if (params.size() != 0) {
                params.clear();
            }
            // The search terms are sent as one JSON array string; for example, the terms a and b
            // become ["a","b"]. The URL constant serves as both the action name and the address.
            params.put("content", new Gson().toJson(list));
            request.get(UrlUtils.VOICED_ADDSEARCHHISTORY, UrlUtils.VOICED_ADDSEARCHHISTORY, params);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super balances the register in initView, so the bus stops calling
        // onEvent once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

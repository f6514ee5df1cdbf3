/*
 * Shows one book's detail page: header info, tag chips, a three-chapter preview, two rows of
 * recommended books, a paged comment list and an optional banner ad. Network work goes through one
 * OKhttpRequest, and each call names an action string that handleActionSuccess and
 * handleActionError use to route the reply. Most rendering methods return early until the "detail"
 * reply has filled detailBean, so the order is: views bound in initView, comments requested in
 * onActivityCreated, then detail data and the preview once they arrive. The cover and play buttons
 * do no work here; they pass a type code and the collect flag to the hosting activity through
 * OnFragmentInteractionListener. Commenting, collecting and sorting are handled in place through
 * onClick.
 */
package lorroza.listenbooks.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.tools.ScreenUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.adapter.CommentListAdapter;
import lorroza.listenbooks.android.bean.CommentBean;
import lorroza.listenbooks.android.bean.CommentItem;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.NewHomePageBean;
import lorroza.listenbooks.android.bean.RecommendBean;
import lorroza.listenbooks.android.bean.ShareBean;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.dialog.BottomShareDialog;
import lorroza.listenbooks.android.dialog.CommentDialog;
import lorroza.listenbooks.android.dialog.DislikeDialog;
import lorroza.listenbooks.android.enumeration.BookDetailCollectEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ScreenUtil;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.ExpandTextView;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * Implements URecyclerView.LoadingListener so the comment list can call onLoadMore when the user
 * scrolls to its end.
 */
public class BookDetailFragment extends BaseFragment implements URecyclerView.LoadingListener {

    /**
     * Host activity callback, set in onAttach and cleared in onDetach; every use below is guarded
     * by a null check.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Root view inflated in setContentLayout; initView and initListener find every child through
     * it, so setContentLayout must run before either of them.
     */
    private View view;

    private TabLayout tagList;
    private TextView chapter_total;//书籍总章节
    private TextView tv_sort;//排序
    private TextView text_status;
    private TextView labelOne;//独家
    private TextView labelTwo;//付费
    private TextView vip_book;//vip标签
    private TextView book_announcer;//播音
    private ExpandTextView book_detail;//书籍简介

    private RoundedImageView author_cover;//主播头像
    private TextView book_name;//书籍名称
    private TextView book_author;//原著
    private TextView listen_num;//书籍收听人数
    private TextView free_listener, tv_collect;
    private FrameLayout banner_container;
    private RoundedImageView book_cover;
    /**
     * First express ad returned by loadBannerAd; its listeners are bound before render() is
     * called, so a render result always has a handler.
     */
    private TTNativeExpressAd mTTAd;

    private TextView nullText;
    private LinearLayout null_data;
    private ImageView null_data_img;

    private CommentDialog commentDialog;
    private LinearLayout comment_bottom_layout;
    private long startTime = 0;
    private boolean mHasShowDownloadActive = false;
    private TextView start_play;//开始收听
    /**
     * 章节
     */
    private LinearLayout linear_chapter_title, linear_chapter;
    /**
     * Clicking this opens the same host action as the cover (type 0).
     */
    private TextView right_next1;
    /**
     * Number of chapters in detailBean's list, set by setDataShow; chapterSort uses it to take the
     * last three, so it must match the list currently held.
     */
    private int total_chapter;//书籍总章节

    /**
     * 喜欢此声音
     */
    private LinearLayout linear_detail_recommend1, linear_detail_recommend2;
    private RoundedImageView book_cover1, book_cover2, book_cover3, book_cover4, book_cover5, book_cover6;
    private TextView book_name1, book_name2, book_name3, book_name4, book_name5, book_name6;
    private TextView tv_play_num1, tv_play_num2, tv_play_num3, tv_play_num4, tv_play_num5, tv_play_num6;

    //评论
    private CommentListAdapter adapter;
    private URecyclerView recyclerView;
    private TextView add_comment;
    /**
     * Next page of newest comments to request; it advances only when a page comes back with items.
     */
    private int page = 1;
    /**
     * Copy of page taken at request time. onLoadMore fires only when page has moved past it: start
     * 1/1, a non-empty reply makes page 2, so load-more requests page 2 and sets lastPage to 2; an
     * empty reply leaves page at 2 and further load-more calls do nothing.
     */
    private int lastPage = 1;
    private RelativeLayout comment, collect;

    /**
     * Set from the sort label's current text in onClick, not toggled directly.
     */
    private int sort = 0;//0：倒序，1：正序
    /**
     * Local collect flag; setCollectStatus mirrors it into the label, icon and detailBean, and it
     * is handed to the host on every interaction.
     */
    private boolean isCollect = false;
    //数据
    private int bookId;
    private ImageView collect_image;
    /**
     * Null until the "detail" reply arrives; collect clicks, sorting, tags, the chapter preview
     * and sharing all do nothing while it is null.
     */
    private DetailBean detailBean;
    /**
     * Passed to the adapter by reference in initView, so replies must clear and refill this same
     * list and then notify the adapter.
     */
    private List<CommentItem> hotComment = new ArrayList<CommentItem>();//热门评论
    private List<CommentItem> newComment = new ArrayList<CommentItem>();//最新评论
    /**
     * These type codes go out as the "type" parameter and are appended to the action name
     * ("getCommentData0" / "getCommentData1") so replies can be told apart.
     */
    private final static int HOT_COMMENT = 0;//热门评论
    private final static int NEW_COMMENT = 1;//最新评论

    /**
     * Created in onActivityCreated; every request names an action that comes back to
     * handleActionSuccess or handleActionError.
     */
    private OKhttpRequest request;

    /**
     * The id is stored under "book_id", the key onActivityCreated reads back with a default of 0.
     */
    public static BookDetailFragment newInstance(int bookId) {
        Bundle args = new Bundle();
        args.putInt("book_id", bookId);
        BookDetailFragment fragment = new BookDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        // Inflated with no parent, so the fragment base class is the one that attaches it.
        view = inflater.inflate(R.layout.fragment_book_detail, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Only the comments are requested here; the book detail itself is fetched by
        // getBookDetailData.
        if (getArguments() != null) {
            bookId = getArguments().getInt("book_id", 0);

            // The request is built with this fragment, and its replies are handled by the
            // handleAction overrides below.
            request = new OKhttpRequest(this);

            refreshCommentData();

        }
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // Passing 0, 0 makes nowPlayChapter fall back to the saved history chapter; before
            // detail data exists the call returns at once.
            nowPlayChapter(0, 0, PreferenceHelper.getIsPlay());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() throws Exception {

        banner_container = (FrameLayout) view.findViewById(R.id.banner_container);

        book_cover = (RoundedImageView) view.findViewById(R.id.book_cover);
        tv_collect = (TextView) view.findViewById(R.id.tv_collect);
        collect_image = (ImageView) view.findViewById(R.id.collect_image);
        listen_num = (TextView) view.findViewById(R.id.listen_num);
        author_cover = (RoundedImageView) view.findViewById(R.id.author_cover);
        free_listener = (TextView) view.findViewById(R.id.free_listener);
        book_name = (TextView) view.findViewById(R.id.book_name);
        book_author = (TextView) view.findViewById(R.id.book_author);
        book_detail = view.findViewById(R.id.book_detail);
        // ExpandTextView gets its usable width up front: device width minus 30dp, e.g. 1080px at
        // density 3 gives 1080 − 90 = 990px.
        book_detail.initWidth(BaseActivity.deviceWidth - ScreenUtils.dip2px(getActivity(), 30));

        text_status = (TextView) view.findViewById(R.id.text_status);
        labelOne = (TextView) view.findViewById(R.id.labelOne);
        labelTwo = (TextView) view.findViewById(R.id.labelTwo);
        vip_book = (TextView) view.findViewById(R.id.vip_book);
        book_announcer = (TextView) view.findViewById(R.id.book_announcer);
        tagList = (TabLayout) view.findViewById(R.id.tagList);

        chapter_total = (TextView) view.findViewById(R.id.chapter_total);
        tv_sort = (TextView) view.findViewById(R.id.tv_sort);
        right_next1 = (TextView) view.findViewById(R.id.right_next1);
        linear_chapter_title = (LinearLayout) view.findViewById(R.id.linear_chapter_title);
        linear_chapter = (LinearLayout) view.findViewById(R.id.linear_chapter);

        linear_detail_recommend1 = (LinearLayout) view.findViewById(R.id.linear_detail_recommend1);
        linear_detail_recommend2 = (LinearLayout) view.findViewById(R.id.linear_detail_recommend2);
        book_cover1 = (RoundedImageView) view.findViewById(R.id.book_cover1);
        book_cover2 = (RoundedImageView) view.findViewById(R.id.book_cover2);
        book_cover3 = (RoundedImageView) view.findViewById(R.id.book_cover3);
        book_cover4 = (RoundedImageView) view.findViewById(R.id.book_cover4);
        book_cover5 = (RoundedImageView) view.findViewById(R.id.book_cover5);
        book_cover6 = (RoundedImageView) view.findViewById(R.id.book_cover6);

        book_name1 = (TextView) view.findViewById(R.id.book_name1);
        book_name2 = (TextView) view.findViewById(R.id.book_name2);
        book_name3 = (TextView) view.findViewById(R.id.book_name3);
        book_name4 = (TextView) view.findViewById(R.id.book_name4);
        book_name5 = (TextView) view.findViewById(R.id.book_name5);
        book_name6 = (TextView) view.findViewById(R.id.book_name6);
        tv_play_num1 = (TextView) view.findViewById(R.id.tv_play_num1);
        tv_play_num2 = (TextView) view.findViewById(R.id.tv_play_num2);
        tv_play_num3 = (TextView) view.findViewById(R.id.tv_play_num3);
        tv_play_num4 = (TextView) view.findViewById(R.id.tv_play_num4);
        tv_play_num5 = (TextView) view.findViewById(R.id.tv_play_num5);
        tv_play_num6 = (TextView) view.findViewById(R.id.tv_play_num6);

        add_comment = (TextView) view.findViewById(R.id.add_comment);
        comment = (RelativeLayout) view.findViewById(R.id.comment);
        collect = (RelativeLayout) view.findViewById(R.id.collect);
        comment_bottom_layout = (LinearLayout) view.findViewById(R.id.comment_bottom_layout);
        start_play = view.findViewById(R.id.start_play);

        null_data = (LinearLayout) view.findViewById(R.id.null_data);
        // The empty-comments panel is visible by default; a comment reply with items hides it, and
        // nothing here shows it again.
        null_data.setVisibility(View.VISIBLE);
        null_data_img = (ImageView) view.findViewById(R.id.null_data_img);
        null_data_img.setImageResource(R.mipmap.comment_null_data_icon);
        nullText = (TextView) view.findViewById(R.id.nullText);
        nullText.setText("还没有任何人评论哦");

        recyclerView = (URecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Scroll-to-end on this list calls onLoadMore below.
        recyclerView.setLoadingListener(this);

        // The adapter keeps both lists, hot comments followed by newest ones.
        adapter = new CommentListAdapter(getActivity(), hotComment, newComment);
        recyclerView.setAdapter(adapter);

        // The dialog is built once here; initListener must follow the lookups above because it
        // uses those fields.
        commentDialog = new CommentDialog(getActivity());
        initListener();
    }

    @Override
    public void initData() throws Exception {
        super.initData();


        // initData only starts the banner ad; book detail and comments are requested elsewhere.
        loadBannerAd(getActivity(), banner_container);
    }


    //加载banner广告
    public void loadBannerAd(final Activity mContext, final FrameLayout mExpressContainer) {

        // Preference "server_ad" gates the ad: only 1 or 2 make a request, and the default -1 or
        // any other value skips it.
        int serverAd = PreferenceHelper.getInt("server_ad", -1);

        if (serverAd == 1 || serverAd == 2) {

            //这里传入的是ExpressView的宽度，单位是dp。具体差异请看 ExpressView（模板类型广告view）和 AdView（非模板类型的广告view）的差别
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            // Width is given in dp: screen width minus 30dp, converted back to dp; e.g. 1080px at
            // density 3 is (1080 − 90) / 3 = 330dp. Height 0 is passed with it and a single ad is
            // asked for.
            TTAdNative mTTAdNative = ttAdManager.createAdNative(mContext);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_BANNER_CODE_ID")//bannerid
                    //期望模板广告view的size,单位dp
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量为1到3条
                    .setExpressViewAcceptedSize(Util.px2dip(mContext, ScreenUtil.getScreenWidth() - Util.dp2px(mContext, 30)), 0)
                    .setImageAcceptedSize(640, 100)    //这个参数设置即可，不影响模板广告的size
                    .build();
            //请求banner广告，加载到广告后渲染
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                // On load failure the code and message are toasted and anything already in the
                // container is removed.
                @Override
                public void onError(int code, String message) {
                    ToastUtil.showLong("load error : " + code + ", " + message);
                    mExpressContainer.removeAllViews();
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null or empty result leaves the container untouched.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    // Only the first ad is used; listeners are bound before render() so
                    // onRenderSuccess can place the view.
                    mTTAd = ads.get(0);
                    bindAdListener(mContext, mTTAd, mExpressContainer);
                    mTTAd.render();
                }
            });

        }

    }

    /**
     * Routes every registered click: cover and right_next1 send host type 0, free_listener and
     * start_play send type 1, and the rest are handled here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.book_cover:
                if (mListener != null) {
                    mListener.onFragmentInteraction(0, isCollect);
                }
                break;
            case R.id.collect:
                // Collecting needs the book id from detailBean, so clicks before detail arrives
                // are ignored.
                if (detailBean == null) {
                    return;
                }
                // AppUtils.isLogin decides; when it returns false no request is sent.
                if (AppUtils.isLogin(getActivity())) {

                    Map<String, String> map = new HashMap<>();
                    // Removing uses the key "book_ids" with voiced_delCollect, adding uses
                    // "book_id" with voiced_addCollect. Both share the action "collect", whose
                    // success handler flips isCollect rather than reading the reply.
                    map.put(isCollect ? "book_ids" : "book_id", "" + detailBean.getBook_id());
                    request.get("collect", isCollect ? "voiced_delCollect" : "voiced_addCollect", map);

                }
                break;
            case R.id.free_listener:
                if (mListener != null) {
                    mListener.onFragmentInteraction(1, isCollect);
                }
                break;
            case R.id.comment:
            case R.id.comment_bottom_layout:
            case R.id.add_comment:
                if (AppUtils.isLogin(getActivity())) {
                    commentDialogShow();
                }
                break;
            case R.id.tv_sort://0：倒序，1：正序
                // The label shows the order the next click applies: "倒序" (reverse) gives sort 0,
                // which shows the last three and sets the label to "正序"; clicking again gives sort
                // 1, which shows the first three and sets it back to "倒序".
                if (tv_sort.getText().equals("倒序")) {
                    sort = 0;
                } else {
                    sort = 1;
                }
                chapterSort(sort);
                break;
            // No statements and no break, so a downLoad click falls through to the right_next1
            // case and sends host type 0.
            case R.id.downLoad:

            case R.id.right_next1:
                if (mListener != null) {
                    mListener.onFragmentInteraction(0, isCollect);
                }
                break;
            case R.id.start_play:
                if (mListener != null) {
                    mListener.onFragmentInteraction(1, isCollect);
                }
                break;
        }
    }

    @Override
    public void initListener() {
        // Every view here routes to onClick above; downLoad is looked up only here and kept in no
        // field.
        book_cover.setOnClickListener(this);
        comment.setOnClickListener(this);
        collect.setOnClickListener(this);
        free_listener.setOnClickListener(this);
        comment_bottom_layout.setOnClickListener(this);
        add_comment.setOnClickListener(this);
        start_play.setOnClickListener(this);
        view.findViewById(R.id.downLoad).setOnClickListener(this);
        tv_sort.setOnClickListener(this);
        right_next1.setOnClickListener(this);
    }

    /**
     * 获取书籍信息
     */
    public void getBookDetailData() {
        // The book id goes out as "id", and the loading dialog shown here is dismissed by either
        // handleAction method.
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + bookId);
        showLoadingDialog();
        // Reply action "detail" is routed to setDataShow.
        request.get(DetailBean.class, "detail", UrlUtils.NOVEL_CATALOGUE, map);
    }

    /**
     * 刷新评论
     */
    public void refreshCommentData() {
        // Resetting page first makes the newest-comment reply for page 1 clear the old list before
        // adding.
        page = 1;
        getCommentData(HOT_COMMENT);
        getCommentData(NEW_COMMENT);
    }

    /**
     * 收藏状态
     */
    public void setCollectStatus(boolean isCollect) {
        // If detailBean is still null, the last step throws and is caught after the label, icon
        // and flag have already changed.
        try {
            this.isCollect = isCollect;
            tv_collect.setText(isCollect ? "已收藏" : "收藏");
            collect_image.setImageResource(isCollect ? R.mipmap.collection_after_icon : R.mipmap.while_add_collect);
            detailBean.setIs_collect(isCollect ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新收藏状态,当前播放
     */
    public void refreshNowPlayAndCollectStatus(int nowChapterId, int nowBookId, boolean isPlay, boolean isCollect) {

        // Collect state is applied before the chapter preview is rebuilt.
        setCollectStatus(isCollect);
        nowPlayChapter(nowChapterId, nowBookId, isPlay);
    }


    /**
     * 获取评论数据
     * type：0：热评，1：最新
     *
     * @param type
     */
    public void getCommentData(int type) {
        // Snapshot used by onLoadMore to avoid asking again for a page that has not yet returned
        // items.
        lastPage = page;

        Map<String, String> map = new HashMap<>();
        map.put("type", "" + type);
        // Hot comments are always page 1; only the newest list is paged.
        map.put("page", "" + (type == 1 ? page : 1));
        map.put("book_id", "" + bookId);
        request.get(CommentBean.class, "getCommentData" + type, "voicedcomment_getList", map);

    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        // The dialog is dismissed on every reply, including those that never showed one.
        dismissDialog();
        if (action.equals("detail")) {
            detailBean = (DetailBean) result;
            setDataShow(detailBean);

        } else if (action.equals("collect")) {//收藏
            // The reply body is not read; success of either add or delete just flips the local
            // flag.
            isCollect = !isCollect;
            setCollectStatus(isCollect);
            ToastUtil.showShort(isCollect ? "收藏成功" : "取消成功");
            // Posted on EventBus so subscribers elsewhere can react to the new collect state.
            EventBus.getDefault().post(isCollect ? BookDetailCollectEnum.COLLECT : BookDetailCollectEnum.CANCLE_COLLECT);

        } else if (action.equals("addComment")) {//添加评论

            ToastUtil.showShort("评论成功");
            // After a new comment both lists reload from page 1.
            refreshCommentData();
        } else if (action.equals("getCommentData" + 0)) {//获取热门评论

            CommentBean bean = (CommentBean) result;
            // The hot list is always replaced; the adapter count, notify and empty-panel hide
            // happen only when items came back.
            hotComment.clear();
            if (bean.getList() != null && bean.getList().size() > 0) {
                hotComment.addAll(bean.getList());
                adapter.setHotCommentNum(bean.getTotal_comment_num());
                adapter.notifyDataSetChanged();
                null_data.setVisibility(View.GONE);
            }
        } else if (action.equals("getCommentData" + 1)) {//获取最新评论

            CommentBean bean = (CommentBean) result;
            // Only page 1 clears the list; later pages append. page advances only on a non-empty
            // reply, which is what onLoadMore checks.
            if (page == 1) {
                newComment.clear();
            }
            if (bean.getList() != null && bean.getList().size() > 0) {
                page++;
                newComment.addAll(bean.getList());
                adapter.setnewCommentNum(bean.getTotal_comment_num());
                adapter.notifyDataSetChanged();//刷新
                null_data.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void handleActionError(String action, Object result) {
        // The error payload is read as JSON with a "message" field; if it is not JSON or lacks
        // that field, the JSONException is caught and nothing is shown.
        super.handleActionError(action, result);
        dismissDialog();
        try {
            JSONObject json = new JSONObject(result.toString());
            String msg = json.getString("message");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showShort(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 详情展示
     */
    public void setDataShow(DetailBean detailBean) {

        // Requires a non-null chapter list; total_chapter is its size and drives chapterSort.
        this.detailBean = detailBean;
        total_chapter = detailBean.getChapterList().size();

        GlideUtil.loadImage(book_cover, detailBean.getBook_image());
        GlideUtil.loadImage(author_cover, detailBean.getAnnouncer_avatar());

        book_name.setText(detailBean.getBook_title());
        // A null or empty intro becomes ""; otherwise surrounding whitespace is trimmed.
        book_detail.setCloseText(TextUtils.isEmpty(detailBean.getBook_intro()) ? "" : detailBean.getBook_intro().trim());
        // Play count is formatted by Util.getFloat and followed by "次播放" (plays).
        listen_num.setText(Util.getFloat(detailBean.getPlay_num()) + "次播放");
        book_author.setText("原著：" + detailBean.getOriginal_name());
        book_announcer.setText("播音：" + detailBean.getAnnouncer());

        // getIs_finish() and the chapter count are joined with no separator between "已" and "集".
        text_status.setText("已" + detailBean.getIs_finish() + total_chapter + "集");
        chapter_total.setText(total_chapter + "集");
        // The paid label is shown for VIP books (they hold paid chapters) and hidden for free ones.
        labelTwo.setVisibility(detailBean.getIs_vip() ? View.VISIBLE : View.GONE);

        // Collect state comes from the server's detail, overriding any earlier local value.
        isCollect = detailBean.getIs_collect();
        setCollectStatus(isCollect);
        showLable();
        // 0, 0 again means "use the history chapter" for the preview.
        nowPlayChapter(0, 0, PreferenceHelper.getIsPlay());

        // Recommendation rows are filled last, from the same detailBean.
        showRecommendData();

    }

    /**
     * 标签显示
     */
    public void showLable() {
        // Does nothing until detail data with a tag list exists.
        if (detailBean == null || detailBean.getTag_list() == null) {
            return;
        }
        // Cleared first, so a reload (e.g. after a purchase) does not add the tags twice.
        tagList.removeAllTabs();
        for (final NewHomePageBean.TagList t : detailBean.getTag_list()) {
            // A tag titled "独家" also reveals labelOne; nothing here hides it again.
            if (t.getTitle().equals("独家")) {
                labelOne.setVisibility(View.VISIBLE);
            }
            TabLayout.Tab tab = tagList.newTab();
            // Pixel sizes for 8dp and 3dp use the application context, e.g. 24px and 9px at
            // density 3.
            int px = Util.dp2px(MyApplication.getInstance(), 8);
            int px3 = Util.dp2px(MyApplication.getInstance(), 3);

            TextView inflate = new TextView(getActivity());
            inflate.setBackgroundResource(R.drawable.gray_radius_bg);
            inflate.setPadding(0, px3, 0, px3);
            inflate.setTextSize(11);
            inflate.setGravity(Gravity.CENTER);
            inflate.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_font_color2));
            inflate.setText(t.getTitle());
            tab.setCustomView(inflate);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A chip tap opens the label screen for that tag's id and title.
                    ActivityUtil.toLabelActivity(getActivity(), t.getId(), t.getTitle());
                }
            });
            // Added with selected = false so no chip starts highlighted.
            tagList.addTab(tab, false);
        }
    }

    /**
     * 当前播放
     */
    public void nowPlayChapter(int nowChapterId, int nowBookId, boolean isPlay) {

        // Rebuilds the three-chapter preview around the current chapter; nothing happens before
        // detail data exists.
        if (detailBean == null) {
            return;
        }
        // With three chapters or fewer the whole chapter section is hidden, so the three-item
        // window below always fits.
        if (detailBean.getChapterList() == null || detailBean.getChapterList().size() <= 3) {
            linear_chapter_title.setVisibility(View.GONE);
            linear_chapter.setVisibility(View.GONE);
            return;
        }
        linear_chapter.removeAllViews();
        // 0, 0 means the caller knows no chapter; the history row stored under this book's id
        // supplies one when present.
        if (nowChapterId == 0 && nowBookId == 0) {
            HisToryItem hisToryItem = MyApplication.getDaoInstant().getHisToryItemDao().load((long) bookId);
            if (hisToryItem != null) {
                nowChapterId = hisToryItem.getChapter_id();
            }
        }
        // Index of the current chapter in the list; the window below is built around it.
        int current_position = PlayerUtils.getChapterNameAndIndex(nowChapterId, detailBean.getChapterList());
        // Window end: index 0 or below gives [0,3), the last index gives the last three, otherwise
        // previous/current/next. With 10 chapters: index 0 → 0..2, index 5 → toIndex 7 → 4..6,
        // index 9 → 7..9.
        int size = detailBean.getChapterList().size();
        // 显示当前章节附近的三章
        int toIndex = current_position <= 0 ? 3 : (current_position >= size - 1 ? size : current_position + 2);
        // subList is a view backed by the chapter list, not a copy.
        final List<ChapterListBean> subList = detailBean.getChapterList().subList(toIndex - 3, toIndex);

        for (final ChapterListBean b : subList) {
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.book_three_chapter_item_layout, null);

            TextView new_chapter_icon = (TextView) inflate.findViewById(R.id.new_chapter_icon);
            TextView chapter_name = (TextView) inflate.findViewById(R.id.chapter_name);
            TextView chapter_update_time = (TextView) inflate.findViewById(R.id.chapter_update_time);

            // Default text color for the progress label, fetched per row.
            int yellow_color = ContextCompat.getColor(getActivity(), R.color.yellow_color);
            chapter_name.setText(b.getTitle());

            // The current chapter is highlighted; is_pay (bought) is left as the server sent it.
            if (nowChapterId == b.getChapter_id()) {
                // The chapter matching nowChapterId is drawn in the highlight color; all others
                // use the gray one.
                chapter_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_pink_color));
            } else {
                chapter_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_gray_color1));
            }

            // Cleared first, then setListenDuration writes progress. The live position is used
            // only when this book is the saved "now_book_id", the row is the current chapter and
            // playback is on.
            chapter_update_time.setText(null);
            chapter_update_time.setTextColor(yellow_color);
            setListenDuration((bookId == PreferenceHelper.getInt("now_book_id", 0) && nowChapterId == b.getChapter_id() && PreferenceHelper.getIsPlay()), b.getRead_duration(), b.getDuration(), chapter_update_time);
            // The "new" marker appears only on the row whose id equals the last chapter in the
            // list.
            new_chapter_icon.setVisibility(b.getChapter_id() == detailBean.getChapterList().get(detailBean.getChapterList().size() - 1).getChapter_id() ? View.VISIBLE : View.GONE);

            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the player for this book and chapter, passing the negation of the
                    // chapter's is_play flag.
                    ActivityUtil.toPlayerActivity(getActivity(), detailBean.getBook_id(), (int) b.getChapter_id(), !b.isIs_play());
                }
            });
            linear_chapter.addView(inflate);
        }
    }


    /**
     * 章节排序：1 正序，0 倒序
     */
    public void chapterSort(int order) {
        // Shows either the first three chapters (1) or the last three (0) with their edit dates;
        // it expects at least three chapters, as nowPlayChapter's early hide does.
        if (detailBean == null) {
            return;
        }
        //排序
        if (order == 1 && detailBean.getChapterList() != null) {
            linear_chapter.removeAllViews();
            tv_sort.setText("倒序");
            List<ChapterListBean> subList = detailBean.getChapterList().subList(0, 3);
            for (final ChapterListBean b : subList) {
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.book_three_chapter_item_layout, null);

                TextView chapter_name = (TextView) inflate.findViewById(R.id.chapter_name);
                TextView chapter_update_time = (TextView) inflate.findViewById(R.id.chapter_update_time);
                chapter_name.setText(b.getTitle());
                // Edit time is in seconds and is multiplied by 1000 for the millisecond formatter.
                chapter_update_time.setText(TimeUtil.getDateToString(b.getEdit_time() * 1000L));
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityUtil.toPlayerActivity(getActivity(), detailBean.getBook_id(), (int) b.getChapter_id(), !b.isIs_play());
                    }
                });
                linear_chapter.addView(inflate);
            }

        } else if (order == 0 && detailBean.getChapterList() != null) {
            linear_chapter.removeAllViews();
            tv_sort.setText("正序");
            // Uses total_chapter from setDataShow for the last-three window.
            final List<ChapterListBean> subList = detailBean.getChapterList().subList(total_chapter - 3, total_chapter);

            // i is the row's place in the window, so i == 2 is the book's last chapter and gets
            // the "new" marker.
            int i = -1;
            for (final ChapterListBean b : subList) {
                i++;
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.book_three_chapter_item_layout, null);

                TextView new_chapter_icon = (TextView) inflate.findViewById(R.id.new_chapter_icon);
                TextView chapter_name = (TextView) inflate.findViewById(R.id.chapter_name);
                TextView chapter_update_time = (TextView) inflate.findViewById(R.id.chapter_update_time);
                if (i == 2) {
                    new_chapter_icon.setVisibility(View.VISIBLE);
                } else {
                    new_chapter_icon.setVisibility(View.GONE);
                }

                chapter_name.setText(b.getTitle());
                chapter_update_time.setText(TimeUtil.getDateToString(b.getEdit_time() * 1000L));
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityUtil.toPlayerActivity(getActivity(), detailBean.getBook_id(), (int) b.getChapter_id(), !b.isIs_play());
                    }
                });
                // Each row is inserted at the top, so chapters 8, 9, 10 appear as 10, 9, 8, newest
                // first.
                linear_chapter.addView(inflate, 0);
            }
        }
    }

    /**
     * 喜欢此声音
     */
    public void showRecommendData() {

        // Six slots in order: indexes 0–2 belong to the first row, 3–5 to the second.
        final List<ImageView> image_views = new ArrayList<>();
        final List<TextView> text_views = new ArrayList<>();
        final List<TextView> num_views = new ArrayList<>();

        image_views.add(book_cover1);
        image_views.add(book_cover2);
        image_views.add(book_cover3);
        image_views.add(book_cover4);
        image_views.add(book_cover5);
        image_views.add(book_cover6);

        text_views.add(book_name1);
        text_views.add(book_name2);
        text_views.add(book_name3);
        text_views.add(book_name4);
        text_views.add(book_name5);
        text_views.add(book_name6);

        num_views.add(tv_play_num1);
        num_views.add(tv_play_num2);
        num_views.add(tv_play_num3);
        num_views.add(tv_play_num4);
        num_views.add(tv_play_num5);
        num_views.add(tv_play_num6);

        // Each row is hidden when there is no detail or its list is empty.
        if (detailBean == null || detailBean.getListen_list().isEmpty()) {

            linear_detail_recommend1.setVisibility(View.GONE);

        } else {
            linear_detail_recommend1.setVisibility(View.VISIBLE);
            for (int i = 0; i < detailBean.getListen_list().size(); i++) {
                // Only the first three books of each list are shown; any more are skipped.
                if (i < 3) {
                    final RecommendBean.ListsBean bean = detailBean.getListen_list().get(i);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_views.get(i).getLayoutParams();
                    // Square cover side = (device width − 60dp) / 3; e.g. 1080px at density 3
                    // gives (1080 − 180) / 3 = 300px.
                    params.height = (BaseActivity.deviceWidth - ScreenUtils.dip2px(getActivity(), 60)) / 3;
                    params.width = params.height;
                    image_views.get(i).setLayoutParams(params);

                    GlideUtil.loadImage(image_views.get(i), bean.getImg());
                    text_views.get(i).setText(bean.getTitle());
                    num_views.get(i).setText(Util.getFloat(bean.getPlay_num()) + "次");
                    image_views.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A cover tap opens that book's detail screen, with the id passed as a
                            // string.
                            ActivityUtil.toBookDetailsActivity(getActivity(), "" + bean.getId());
                        }
                    });
                }
            }
        }

        // Second row, filled into slots 3–5.
        if (detailBean == null || detailBean.getRecommend_listen_list().isEmpty()) {

            linear_detail_recommend2.setVisibility(View.GONE);

        } else {
            linear_detail_recommend2.setVisibility(View.VISIBLE);
            for (int i = 0; i < detailBean.getRecommend_listen_list().size(); i++) {
                if (i < 3) {
                    final RecommendBean.ListsBean bean = detailBean.getRecommend_listen_list().get(i);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_views.get(i).getLayoutParams();
                    params.height = (BaseActivity.deviceWidth - ScreenUtils.dip2px(getActivity(), 60)) / 3;
                    params.width = params.height;
                    image_views.get(i).setLayoutParams(params);

                    // Items of this list go to slots i + 3, after the first row's three.
                    GlideUtil.loadImage(image_views.get(i + 3), bean.getImg());
                    text_views.get(i + 3).setText(bean.getTitle());
                    num_views.get(i + 3).setText(Util.getFloat(bean.getPlay_num()) + "次");
                    image_views.get(i + 3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityUtil.toBookDetailsActivity(getActivity(), "" + bean.getId());
                        }
                    });
                }
            }
        }


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback; any other context makes attach throw a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no host calls are made after the fragment leaves its activity.
        mListener = null;
    }

    /**
     * Requests the next page of newest comments only when the last request returned items.
     */
    public void onLoadMore() {
        if (page > lastPage) {
            getCommentData(1);
        }
    }

    /**
     * 添加评论
     */
    public void addComment(String content, int type) {

        // Empty text shows a prompt; under 5 characters is rejected and the dialog stays open;
        // otherwise the dialog is cleared and closed before sending.
        if (!TextUtils.isEmpty(content)) {
            if (content.length() < 5) {
                ToastUtil.showShort("写的太少啦");
                return;
            } else {
                if (commentDialog != null) {
                    commentDialog.clearText();
                    commentDialog.dismiss();
                }
            }

            Map map = new HashMap();
            map.put("book_id", "" + bookId);
            // Chapter id "0" makes this a book-level comment; comment_id carries the type
            // argument, which both callers pass as 0.
            map.put("chapter_id", "0");
            map.put("comment_id", "" + type);//源回复ID

            try {
                // Content is URL-encoded as UTF-8, which Java always supports, so the catch is not
                // reached in practice.
                map.put("content", URLEncoder.encode(content, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Success comes back as "addComment", which toasts and reloads both comment lists.
            request.get("addComment", "voicedcomment_add", map);

        } else {
            ToastUtil.showShort("请输入内容");
        }


    }

    /**
     * 评论编辑框
     */
    public void commentDialogShow() {

        // An existing dialog is shown; if none exists a new one is created, and the listeners
        // below attach to it.
        if (commentDialog != null) {
            commentDialog.show();
        } else {
            commentDialog = new CommentDialog(getActivity());
        }

        // Listeners are set again on each call, replacing the earlier ones rather than stacking.
        commentDialog.getSendText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addComment(commentDialog.getContent(), 0);
            }
        });

        commentDialog.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action submits, but true is returned for every action,
                // so all of them are consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    addComment(commentDialog.getContent(), 0);
                }
                return true;
            }
        });

    }

    /**
     * 分享
     */
    public void onShare() {
        // Sharing needs detail data for title, images and id, so it does nothing before detail
        // arrives.
        if (detailBean != null) {
            BottomShareDialog shareDialog = new BottomShareDialog(getActivity(), new ShareBean(detailBean.getBook_title(), detailBean.getBook_image(), detailBean.getShare_img(), detailBean.getBook_id()));
            shareDialog.show();
        }
    }


    // 显示章节收听进度
    public void setListenDuration(boolean isCurrentPlay, int readDuration, int audioDuration, TextView chapter_update_time) {
        // Progress as a fraction: e.g. read 90 of 300 gives 0.3 and "已播30%" in yellow. For the
        // chapter playing now, the first history row's duration over the chapter length is used
        // instead.
        double percentage = 0.0;
        if (isCurrentPlay) {
            HisToryItem pos = PlayerUtils.QueryHistoryFirstDB();
            if (pos != null) {
                double videoDuration = pos.getDuration();
                percentage = videoDuration / audioDuration;
            }

        } else {
            // Cast to double before dividing so 90/300 gives 0.3, not 0; a zero length gives
            // Infinity (shown as finished) or NaN (shown blank).
            percentage = readDuration / (double) audioDuration;
        }
        String str = "";
        int yellow_color = ContextCompat.getColor(getActivity(), R.color.yellow_color);
        // 1% or less shows an empty label; 1 or more shows "已播完" (finished) in green.
        if (percentage > 0.01) {
            if (percentage >= 1) {
                str = "已播完";
                yellow_color = ContextCompat.getColor(getActivity(), R.color.green_color);
            } else {
                str = "已播" + Util.myPercentDecimal(percentage * 100) + "%";
                yellow_color = ContextCompat.getColor(getActivity(), R.color.yellow_color);
            }
        }
        chapter_update_time.setText(str);
        chapter_update_time.setTextColor(yellow_color);
    }

    /**
     * 绑定加载
     */
    private void bindAdListener(final Activity mContext, TTNativeExpressAd ad, final FrameLayout mExpressContainer) {


        // On render success the container's contents are replaced by the ad view; click and show
        // events are ignored.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

                ToastUtil.showLong(msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });

        //dislike设置
        bindDislike(mContext, ad, true, mExpressContainer);

        // Download listeners are attached only for download-type ads, and every callback is empty.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });

    }

    /**
     * Wires the ad's dislike action so choosing a reason removes the ad from the container.
     */
    private void bindDislike(Activity mContext, TTNativeExpressAd ad, boolean customStyle, final FrameLayout mExpressContainer) {

        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // With no filter words no dislike handling is attached at all.
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog mDislikeDialog = new DislikeDialog(mContext, words);
            mDislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            // Returns so the default dislike callback below is not also set.
            ad.setDislikeDialog(mDislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(mContext, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Type 0 comes from the cover, right_next1 and downLoad; type 1 from free_listener and
     * start_play.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int type, boolean isCollect);
    }
}

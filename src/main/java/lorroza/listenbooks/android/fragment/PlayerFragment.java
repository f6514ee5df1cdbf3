/*
 * Runs the book player screen. It gets a book's detail from its arguments, from the "detail"
 * request, or from the local greenDAO tables when offline, then starts and binds PlayService and
 * attaches that service's ExoPlayer to the player view. Chapter changes reported by the player
 * update the title, save play history to preferences and run showBuyDialog, which pauses paid
 * chapters the user has not bought and then buys them or offers a purchase. The collect, timer,
 * speed, share and catalogue buttons act through requests, dialogs and EventBus events, and the
 * onEvent handlers take events back. After a payment, user info is polled through mHandler until
 * the balance or VIP state changes; the service is then unbound and the book data is reloaded.
 */
package lorroza.listenbooks.android.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.adapter.TimeSelectAdapter;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.ShareBean;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.dialog.BottomShareDialog;
import lorroza.listenbooks.android.dialog.BuyChapterDialog;
import lorroza.listenbooks.android.dialog.NetworkReminderDialog;
import lorroza.listenbooks.android.dialog.PlaySpeedDialog;
import lorroza.listenbooks.android.enumeration.BookDetailCollectEnum;
import lorroza.listenbooks.android.enumeration.PayResultEnum;
import lorroza.listenbooks.android.enumeration.PlayAction;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.greendao.DetailBeanDao;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.popwindow.TimingStopPopWidow;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.MyPalyerView;

/**
 * Each listener here reports back into this one fragment: the ExoPlayer events, the CallBack
 * passed to PlayerUtils.buyChapter and BuyChapterDialog, the timer grid, the speed dialog and the
 * mobile-data reminder.
 */
public class PlayerFragment extends BaseFragment implements Player.EventListener,
        PlayerControlView.VisibilityListener, CallBack,TimeSelectAdapter.OnGridItemClickListener,
PlaySpeedDialog.OnPlaySpeedSelect,NetworkReminderDialog.OnNetWorkCheck{

    /**
     * Set in onAttach and cleared last in onDetach; the handlers use it as a Context and cast it
     * to MyPlayerActivity.
     */
    private Activity activity;
    private ImageView title_leftIco, player_top_bg,play_right_view;
    private RoundedImageView book_cover;
    private TextView title_text, play_collect, play_dingshi,  play_speed,tv_speed_num, play_mulu,book_chapter_name,vip_listener_hint;
    private ImageView title_rightIco,exo_prev;
    private MyPalyerView exoPlayerView;
    /**
     * Indexed by the "select_speed" preference and by the position PlaySpeedDialog reports; the
     * default index 2 gives 1.0x.
     */
    private final float[] speedList = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    /**
     * Hands over the service's player once binding completes. On the offline bind-only path no
     * detail has arrived yet, so the detail is taken from the binder and the book views are filled
     * before the player view is set up.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that paySuccessRefresh and the error rebind in onEvent skip unbindService
            // for a connection that is already gone.
            isConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnected = true;
            playBinder = (PlayService.PlayBinder) service;
            player =playBinder.getPlayer();
            if (detailBean == null) {
                detailBean = playBinder.getData();
                initBindServiceData();
            }
            initPlayerView(playBinder);
        }
    };
    private final int UPDATA_DB = 1;
    /**
     * The what value of mHandler's polling message; handleActionSuccess sends
     * sendEmptyMessageDelayed(0, ...), so this must stay 0.
     */
    private final int UPDATA_PAYRESULT = 0;
    private final int delayMillis = 2000;
    private PlayService.PlayBinder playBinder;
    private View view,player_null_view;
    private boolean isCollect = false;
    private LinearLayout linear_layout;
    /**
     * Holds the "reset_play" argument, which is passed on to PlayService when the service is
     * started.
     */
    private int playType = 1;
    NetworkReminderDialog networkReminderDialog;
    private BuyChapterDialog buyChapterDialog;
    /**
     * Passed to BuyChapterDialog; set to 1 after a balance top-up and to 0 after a VIP purchase.
     */
    private int selectBuyButton = 0;
    /**
     * Lets the VIP-listening toast in showBuyDialog appear once: initData sets it and showing the
     * toast clears it.
     */
    private boolean isVipListener = false;
    private int bookId;
    private int chapterId;
    /**
     * Chapter index to use when the player next becomes ready. It comes from the "position"
     * argument, is reset to 0 once used, and is reloaded from "now_position" after a payment.
     */
    private int pos;
    /**
     * Index of the chapter last shown on STATE_READY; back() reports it to the detail page.
     */
    private int position;
    private int currentPosition;
    /**
     * Counts user-info responses while polling after a payment; polling ends once it reaches 20.
     */
    private int result_num;
    private DetailBean detailBean;
    private ChapterListBean chapterBean;
    private List<ChapterListBean> list;
    private SimpleExoPlayer player;
    private OKhttpRequest request;


    @Override
    public View setContentLayout(LayoutInflater inflater) {
        try {
            // Inflated with no parent; if inflation throws, the view stays null and null is
            // returned.
            view = inflater.inflate(R.layout.fragment_player, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Packs the arguments that onActivityCreated reads. The "position" key fills pos and
     * "reset_play" fills playType. putSerializable requires DetailBean to be Serializable.
     */
    public static PlayerFragment newInstance(int book_id, int chapter_id,int position,int currentPosition,DetailBean detailBean,int reset_play) {
        Bundle bundle = new Bundle();
        bundle.putInt("book_id", book_id);
        bundle.putInt("chapter_id", chapter_id);
        bundle.putInt("position", position);
        bundle.putInt("currentPosition", currentPosition);
        bundle.putInt("reset_play", reset_play);
        bundle.putSerializable("player_data", detailBean);
        PlayerFragment playerFragment = new PlayerFragment();
        playerFragment.setArguments(bundle);
        return playerFragment;
    }

    @Override
    public void initView() throws Exception {
        player_null_view = view.findViewById(R.id.player_null_view);

        title_leftIco = (ImageView) view.findViewById(R.id.title_leftIco);
        title_text = (TextView) view.findViewById(R.id.title_text);
        title_rightIco = (ImageView) view.findViewById(R.id.title_rightIco);

        linear_layout = (LinearLayout) view.findViewById(R.id.linear_layout);

        exoPlayerView = (MyPalyerView) view.findViewById(R.id.exoPlayer);
        exo_prev = (ImageView) view.findViewById(R.id.exo_prev);

        //书籍信息显示view
        book_chapter_name = (TextView) view.findViewById(R.id.book_chapter_name);
        vip_listener_hint = (TextView) view.findViewById(R.id.vip_listener_hint);
        book_cover = (RoundedImageView) view.findViewById(R.id.book_cover);
        player_top_bg = (ImageView) view.findViewById(R.id.player_top_bg);

        play_right_view = (ImageView) view.findViewById(R.id.play_right_view);

        PlayerUtils.shakeAnimation(play_right_view, 0, 0, -25);
        book_cover.setOnClickListener(this);
        play_right_view.setOnClickListener(this);

        play_collect = (TextView) view.findViewById(R.id.play_collect);
        play_dingshi = (TextView) view.findViewById(R.id.play_dingshi);
        play_speed = (TextView) view.findViewById(R.id.play_speed);
        tv_speed_num = (TextView) view.findViewById(R.id.tv_speed_num);
        play_mulu = (TextView) view.findViewById(R.id.play_mulu);


        title_leftIco.setOnClickListener(this);
        title_rightIco.setOnClickListener(this);
        play_collect.setOnClickListener(this);
        play_dingshi.setOnClickListener(this);
        play_speed.setOnClickListener(this);
        play_mulu.setOnClickListener(this);
    }

    @Override
    public void initData() throws Exception {
        isVipListener = true;
        EventBus.getDefault().register(this);
        request = new OKhttpRequest(this);
        // Shows the saved speed. With no saved value, index 2 shows "1.0"; speed() later drops a
        // trailing ".0" when the user picks a speed.
        tv_speed_num.setText(speedList[PreferenceHelper.getInt("select_speed",2)] + "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_leftIco:
                ((MyPlayerActivity)activity).onBack();
                break;
            // Both the cover and the side icon only resume a paused player; neither ever pauses
            // it.
            case R.id.book_cover:
            case R.id.play_right_view:
                //点击封面或旋转图标，暂停时继续播放
                if (player != null)
                    if (!player.getPlayWhenReady()) {
                        player.setPlayWhenReady(true);
                    }
                break;
            case R.id.play_collect:
                if (detailBean == null) return;
                if (AppUtils.isLogin(activity)) {
                    Map<String, String> map = new HashMap<>();
                    // Adding sends "book_id" to voiced_addCollect, while removing sends "book_ids"
                    // to voiced_delCollect. isCollect flips only when the "collect" request
                    // succeeds in handleActionSuccess.
                    map.put(isCollect?"book_ids":"book_id", detailBean.getBook_id() + "");
                    request.get("collect", isCollect?"voiced_delCollect":"voiced_addCollect", map);
                }
                break;
            case R.id.play_dingshi:
                // A new popup is made on each click. The field keeps the latest one so onEvent can
                // update its countdown text and onPause can dismiss it.
                timingStopPopWidow = new TimingStopPopWidow(activity, this);
                timingStopPopWidow.showAsDropDown(linear_layout);
                break;
            case R.id.play_speed:
                PlaySpeedDialog playSpeedDialog = new PlaySpeedDialog(activity, this);
                playSpeedDialog.show();
                break;
            // When a detail page has registered its listener, it is told to show the catalogue;
            // otherwise the book detail activity is opened. Either way this screen closes.
            case R.id.play_mulu:
                if (ListenerManager.getInstance().getPlayerButtonDetailShow() != null)
                    ListenerManager.getInstance().getPlayerButtonDetailShow().onResultStatus(isCollect, true);
                else {
                    if (player != null) {
                        ActivityUtil.toBookDetailsActivity(activity, bookId + "", true);
                    }
                }
                ((MyPlayerActivity)activity).onBack();
                break;
            case R.id.title_rightIco:
                share();
                break;
        }
    }
    /**
     * True while the service is bound; it guards unbindService in the error and payment paths.
     */
    boolean isConnected = false;
    /**
     * Set by the error event (action 8). Once true, initPlayerView skips the mobile-data reminder
     * and starts playback directly.
     */
    boolean inErrorState = false;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chooses where the book detail comes from: the arguments when they carry a chapter list,
        // the "detail" request when online, the running service when offline and
        // PreferenceHelper.getIsPlay() is true, or the local database otherwise.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            bookId = arguments.getInt("book_id", 0);
            chapterId = arguments.getInt("chapter_id", 0);
            pos = arguments.getInt("position", 0);
            currentPosition = arguments.getInt("currentPosition", 0);
            playType = arguments.getInt("reset_play", 0);
            detailBean = (DetailBean) arguments.getSerializable("player_data");
            if (detailBean != null && detailBean.getChapterList() != null) {
                // A detail that already holds its chapters is complete, so the service can start
                // right away.
                startPlayService();
            } else {
                // Online: handleActionSuccess starts the service once the detail arrives.
                if (Util.getNetConnectState(activity)) {
                    //有网络
                    getData();
                } else {
                    //无网络
                    if (PreferenceHelper.getIsPlay()) {
                        // Binds without starting the service. detailBean is still null, so
                        // onServiceConnected fills it from the binder.
                        activity.bindService(new Intent(activity, PlayService.class), connection, Context.BIND_AUTO_CREATE);
                    } else {
                        //从数据库中拿取书籍信息
                        detailBean = MyApplication.getDaoInstant().getDetailBeanDao().queryBuilder().where(DetailBeanDao.Properties.Book_id.eq(bookId)).unique();
                        // If the book is not in the table, nothing is started and the player stays
                        // empty.
                        if (detailBean != null) {
                            if (detailBean.getChapterList() == null) {
                                // Only chapter rows that have a local Path are used, ordered by
                                // CurrentTime.
                                QueryBuilder<ChapterListBean> listQueryBuilder = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder()
                                        .where(ChapterListBeanDao.Properties.Book_id.eq(bookId), ChapterListBeanDao.Properties.Path.isNotNull());
                                // Logged-out users, and logged-in users whose getVip_end_time() is
                                // false, get an extra Is_vip/Is_pay filter on the chapter query.
                                if ((AppUtils.isLogin() && !UserInfo.getInstance().getVip_end_time()) || !AppUtils.isLogin()) {
                                    WhereCondition is_vip = ChapterListBeanDao.Properties.Is_vip.eq(0);
                                    WhereCondition is_pay = ChapterListBeanDao.Properties.Is_pay.eq(1);
                                    WhereCondition is_vip_1 = ChapterListBeanDao.Properties.Is_vip.eq(1);
                                    listQueryBuilder.whereOr(is_vip, is_pay).and(is_pay, is_vip_1);
                                }
                                List<ChapterListBean> chapterListBeans = listQueryBuilder.orderAsc(ChapterListBeanDao.Properties.CurrentTime).list();
                                // An empty result leaves the chapter list null, and the service is
                                // still started.
                                if (chapterListBeans != null && chapterListBeans.size() > 0) {
                                    detailBean.setChapterList(chapterListBeans);
                                }
                            }
                            startPlayService();
                        }
                    }
                }
            }
        }

    }

    public void startPlayService() {
        // Saves the detail under "book_detail_content", starts PlayService with the ids and
        // positions, then binds. The book views refresh at once, while initPlayerView runs later
        // from onServiceConnected.
        FileHelper.writeObjectToJsonFile(activity, "book_detail_content", detailBean);
        ActivityUtil.toPlayService(activity, bookId, chapterId, pos, currentPosition, playType);
        activity.bindService(new Intent(activity, PlayService.class), connection, Context.BIND_AUTO_CREATE);
        //刷新书籍信息显示
        initBindServiceData();
    }

    public void initBindServiceData() {
        try {
            if (detailBean != null) {
                // Takes the collect flag from the detail and redraws the button without a toast.
                isCollect = detailBean.getIs_collect();
                collectStatus(false);
                list = detailBean.getChapterList();
                // Throws when the list is null or pos is out of range; the catch below prints the
                // error and the remaining views stay unset.
                chapterBean = list.get(pos);
                book_chapter_name.setText(chapterBean.getTitle());
                title_text.setText(detailBean.getBook_title());
                ((MyPlayerActivity) activity).setTitleShow(detailBean.getBook_title());
                GlideUtil.loadImage(book_cover, detailBean.getBook_image());
                GlideUtil.loadImg(player_top_bg, detailBean.getBook_image(), 20, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound,
                // for example after paySuccessRefresh unbound it and no rebind followed. That case
                // is printed and passed over.
                activity.unbindService(connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            //解绑服务并取消所有注册
            EventBus.getDefault().unregister(this);
            // Drops any pending user-info poll so none runs after activity is cleared.
            mHandler.removeCallbacksAndMessages(null);
           if (player != null) {
                player.removeListener(this);
                // A paused player's service is stopped when the screen goes away; a playing one
                // keeps running.
                if (!player.getPlayWhenReady()){
                    activity.stopService(new Intent(activity, PlayService.class));
                }
            }
            // Cleared last because the steps above still use it.
            activity = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each delayed what-0 message repeats the user-info request with the stored pay_type. Together
     * with handleActionSuccess, this gives a 1000 ms poll.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UPDATA_PAYRESULT) {
                //1秒钟刷新一次用户信息，最多刷新20次

                getRechargeUserInfo(pay_type);

            }
            // Returning false lets the Handler's own handleMessage run as well, and that one does
            // nothing here.
            return false;
        }
    });

    /**
     * Keeps the collect button in step when another screen posts a collect change; no toast is
     * shown.
     */
    public void onEvent(BookDetailCollectEnum collect) {
        if (collect == BookDetailCollectEnum.COLLECT) {
            isCollect = true;
        } else if (collect == BookDetailCollectEnum.CANCLE_COLLECT) {
            isCollect = false;
        }
        collectStatus(false);
    }

    /**
     * PlayAction events are told apart by code. Code 9 closes the mobile-data reminder and resumes
     * playback, 8 reports a playback error and forces a rebind, and 3 carries the timer state.
     */
    public void onEvent(PlayAction playAction) {
        if (playAction.getAction() == 9) {
            if (networkReminderDialog != null) {
                networkReminderDialog.dismiss();
                networkReminderDialog = null;
                if (player != null && !player.getPlayWhenReady()) {
                    player.setPlayWhenReady(true);
                }
            }
        }
        // The rebind reruns initPlayerView with inErrorState set, so playback resumes without
        // another mobile-data prompt.
        if(playAction.getAction() == 8){
            inErrorState = true;
            if (isConnected) {
                isConnected = false;
                activity.unbindService(connection);
            }
            activity.bindService(new Intent(activity, PlayService.class), connection, Context.BIND_AUTO_CREATE);
        }
        if (playAction.getAction() == 3) {
            // When the timer stops, the button goes back to its idle icon and text; otherwise the
            // countdown in the open popup is updated.
            if (playAction.isStopAlarm()) {
                dingshiImage(false);
            } else {
                String s = playAction.getAlarmText();
                // Everything except the last seven characters is coloured, so the alarm text must
                // be at least seven characters long.
                if (timingStopPopWidow != null)
                    timingStopPopWidow.getTimeShowView().setText(Util.setTextColor(activity,s,R.color.white_pink_color,s.substring(0,s.length()-7)));
            }
        }
    }

    /**
     * Which purchase is being confirmed: 100 for a balance top-up, 101 for a VIP purchase.
     * handleActionSuccess reads it, and so does each repeat sent from mHandler.
     */
    private int pay_type;

    public void onEvent(PayResultEnum payResultEnum) {
        if (payResultEnum == PayResultEnum.SUCCESS) {
            //充值页面返回支付结果
            getRechargeUserInfo(100);
        } else if (payResultEnum == PayResultEnum.OPEN_VIP_SUCCESS) {
            //充值页面返回开通vip结果
            getRechargeUserInfo(101);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Buffering shows the loading dialog only when the network is reachable; otherwise the
        // dialog is closed and a toast asks the user to check the connection.
        switch (state) {
            case Player.STATE_BUFFERING:
                if (NetUtils.checkNetworkUnobstructed()) {
                    showLoadingDialog();
                } else {
                    dismissDialog();
                    ToastUtil.showLong("请检查网络连接");
                }
                break;
            case Player.STATE_READY://准备就绪，刷新当前章节信息
                dismissDialog();
                // The starting chapter from the arguments is used once, and then pos is reset so
                // later READY events follow the player. For example, opening at chapter 5 gives
                // position 5; after pos becomes 0, the player's current period index is used.
                if (pos != 0) {
                    position = pos;
                } else {
                    position = player.getCurrentPeriodIndex();
                }
                pos = 0;
                // The first chapter has no previous one, so the previous button is dimmed to 0.3
                // and disabled.
                if (position == 0) {
                    exo_prev.setAlpha(0.3f);
                    exo_prev.setEnabled(false);
                }
                // The chapter list must hold an entry for every period index of the player's
                // timeline.
                chapterBean = list.get(position);
                book_chapter_name.setText(chapterBean.getTitle());
                showBuyDialog(position);
                setPlayerStatus();
                break;
            case Player.STATE_ENDED:
                // At the end of the playlist the cover stops spinning, pending polls are dropped
                // and playback is paused.
                if (book_cover != null)
                    book_cover.clearAnimation();
                mHandler.removeCallbacksAndMessages(null);

                player.setPlayWhenReady(false);
                ToastUtil.showShort("已经全部听完啦！");
                break;
        }
    }

    public void setPlayerStatus() {
        try {
            // While playing, the cover rotates and the side icon swings from -25 to 0; when
            // paused, the icon swings back and the rotation stops.
            if (player != null && player.getPlayWhenReady()) {
                PlayerUtils.shakeAnimation(play_right_view, -25, 0);
                //旋转动画
                Animation animation = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.rotate_anim2);
                // A linear interpolator keeps the rotation speed even, with no easing at each
                // repeat.
                animation.setInterpolator(new LinearInterpolator());
                book_cover.startAnimation(animation);
            } else {
                PlayerUtils.shakeAnimation(play_right_view, 0, -25);
                if (book_cover != null) {
                    book_cover.clearAnimation();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

        @Nullable String errorString = null;
        // Only decoder initialization failures during rendering get a message; other errors pass
        // without a toast.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // Missing codec info means no decoder was chosen: either the decoder query failed,
                // no secure decoder was found, or there is no decoder for the mime type. With
                // codec info present, the named decoder failed to start.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
            }
        }
        if (errorString != null) {
            // Only renderer errors set errorString, so the prefix is always the renderer type's
            // numeric value.
            showToast(e.type+":"+errorString);
        }

        isBehindLiveWindow(e);
    }

    /**
     * Walks the cause chain of a source error and reports whether any cause is a
     * BehindLiveWindowException; errors of any other type give false.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Only an automatic move to the next item counts as a chapter change here; other
        // discontinuity reasons are ignored.
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            int position = player.getCurrentPeriodIndex();
            chapterBean = list.get(position);
            book_chapter_name.setText(chapterBean.getTitle());
            showBuyDialog(position);
            //播放历史记录保存
            saveLastPlayBookId();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    private void initPlayerView(PlayService.PlayBinder service) {
        if (player != null) {
            player_null_view.setVisibility(View.GONE);
            // Subscribes this fragment to player events and applies the saved speed. The
            // controller is kept always visible: a timeout of Integer.MAX_VALUE and no hide on
            // touch.
            player.addListener(this);
            player.setPlaybackParameters(new PlaybackParameters(speedList[PreferenceHelper.getInt("select_speed",2)],1.0f));
            // Held paused until the mobile-data check below decides whether to play.
            player.setPlayWhenReady(false);
            exoPlayerView.setPlayer(player);
            exoPlayerView.setUseController(true);
            exoPlayerView.setControllerHideOnTouch(false);
            exoPlayerView.setControllerAutoShow(true);
            exoPlayerView.setControllerShowTimeoutMs(Integer.MAX_VALUE);
            // The reminder is considered only when the network is reachable, the binder asks for a
            // reset play, Wi-Fi is not open, and no error rebind is in progress.
            if (NetUtils.checkNetworkUnobstructed() && service.getResetPlay() && !NetUtils.isWifiOpen() && !inErrorState) {
                long play_network_hint = PreferenceHelper.getLong("play_network_hint", 0);
                // 604800000 ms is 7 × 86,400,000 ms. A confirmation stored 8 days ago shows the
                // dialog again, while one stored 3 days ago plays at once.
                if (play_network_hint == 0 || (play_network_hint > 0 && System.currentTimeMillis() - play_network_hint > 604800000)) {
                    player.setPlayWhenReady(false);
                    if (networkReminderDialog != null) {
                        networkReminderDialog.dismiss();
                        networkReminderDialog = null;
                    }
                    networkReminderDialog = new NetworkReminderDialog(activity, 1, this);
                    networkReminderDialog.show();
                    // Returning here skips saving play history; check() starts playback if the
                    // user agrees.
                    return;
                } else {
                    player.setPlayWhenReady(true);
                }
            } else {
                player.setPlayWhenReady(true);
            }
           // History is saved only on the paths that start playback here.
           saveLastPlayBookId();
        }
    }

    /**
     * Timer popup opened by the timer button; null until the first click.
     */
    private TimingStopPopWidow timingStopPopWidow;

    public void getData() {
        Map<String, String> map = new HashMap<>();
        // A zero book id falls back to the last played book saved by saveLastPlayBookId.
        bookId = bookId == 0 ? PreferenceHelper.getInt("now_book_id", 0) : bookId;
        map.put("id", bookId + "");
        showLoadingDialog();
        if (request == null)
            request = new OKhttpRequest(this);
        // The response arrives in handleActionSuccess with the tag "detail".
        request.get(DetailBean.class, "detail", UrlUtils.NOVEL_CATALOGUE, map);
    }

    public void getRechargeUserInfo(int pay_type) {
        // Stores pay_type so that repeat messages from mHandler poll for the same kind of
        // purchase.
        this.pay_type = pay_type;
        if (request == null)
            request = new OKhttpRequest(this);
        Map<String, String> param = new HashMap<String, String>();
        param.put("format", "json");
        showLoadingDialog();
        // Answered in handleActionSuccess under the tag "recharge".
        request.get(UserAuthorBean.class, "recharge", "voiceduser_index", param);
    }
    public void share() {
        // The chapter id comes from chapterBean, so it must already be set, either by
        // initBindServiceData or by a READY event.
        if (detailBean != null)
            new BottomShareDialog(getActivity(), 1, new ShareBean(detailBean.getBook_title(), detailBean.getBook_image(), detailBean.getShare_img(), detailBean.getBook_id(), (int) chapterBean.getChapter_id())).show();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the timer popup whenever the screen pauses.
        if (timingStopPopWidow != null)
        timingStopPopWidow.dismiss();
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    public void showBuyDialog(int position) {
        // Returns at once when Util.isFastClick(300) is false or when the fragment is detached.
        if(!Util.isFastClick(300))return;
        if(activity == null)return;
        // Only a VIP chapter that is not paid needs action; any other chapter just closes an open
        // buy dialog.
        if(chapterBean != null && chapterBean.getIs_vipB() && !chapterBean.getIs_payB()) {
            chapterId = (int) chapterBean.getChapter_id();
            // Logged-out users are only paused, and no dialog is shown.
            if(!AppUtils.isLogin(activity)){
                if(player.getPlayWhenReady())
                    //停止播放
                    player.setPlayWhenReady(false);
                return;
            }
            // Logged in without active VIP: playback pauses. The chapter is then bought
            // automatically when "is_subscribe" (default true) is on and the balance is above 20;
            // otherwise the buy dialog is shown, replacing any older one.
            if (AppUtils.isLogin(activity) && !UserInfo.getInstance().getVip_end_time()) {
                if(player.getPlayWhenReady()){
                    player.setPlayWhenReady(false);
                }
                if(PreferenceHelper.getBoolean("is_subscribe",true) && UserInfo.getInstance().getUser_money() > 20) {
                    PlayerUtils.buyChapter(bookId,chapterId,2,false,this);
                }else {
                    if(buyChapterDialog != null){
                        buyChapterDialog.dismiss();
                    }
                    buyChapterDialog = new BuyChapterDialog(activity, detailBean,position,selectBuyButton,this);
                    buyChapterDialog.show();
                }
            }else {
                // Users with active VIP keep listening. The toast shows once per fragment, and any
                // buy dialog is closed.
                if (isVipListener) {
                    Toast toast =  Toast.makeText(activity, "会员畅听中",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP,0, Util.dp2px(activity,50.0f));
                    toast.show();
                    isVipListener = false;
                }
                if(buyChapterDialog != null){
                    buyChapterDialog.dismiss();
                }
            }
        }else{
            if(buyChapterDialog != null){
                buyChapterDialog.dismiss();
            }
        }
    }

    public BuyChapterDialog getBuyChapterDialog() {
        return buyChapterDialog;
    }

    /**
     * Closes and drops the dialog so the next showBuyDialog creates a fresh one.
     */
    public void dismissBugDialog() {
        if(buyChapterDialog != null) {
            buyChapterDialog.dismiss();
            buyChapterDialog = null;
        }
    }

    public void paySuccessRefresh(){
        // Restores the chapter index saved as "now_position", unbinds, and refetches the detail.
        // handleActionSuccess then starts and binds the service again, so the new purchase state
        // is shown.
        pos = PreferenceHelper.getInt("now_position",0);
        //解绑当前播放服务
        if (isConnected) {
            isConnected = false;
            activity.unbindService(connection);
        }
        //重新获取书籍数据
        getData();
    }
    @Override
    public void handleActionError(String tag, Object object) {
        super.handleActionError(tag, object);
        // A failed request only closes the loading dialog.
        dismissDialog();
    }

    @Override
    public void handleActionSuccess(String tag, Object object) {
        super.handleActionSuccess(tag, object);
        dismissDialog();
        if(tag.equals("detail")){
            detailBean = (DetailBean)object;
            // When the chapter at pos does not match the requested chapterId, pos is replaced by
            // PlayerUtils.getChapterNameAndIndex's result for that id before the service starts.
            if(chapterId != 0 && pos >= 0 && detailBean != null &&  detailBean.getChapterList() != null && detailBean.getChapterList().get(pos).getChapter_id() != chapterId){
                pos = PlayerUtils.getChapterNameAndIndex(chapterId,detailBean.getChapterList());
            }
            startPlayService();
        }else if(tag.equals("recharge")){
            UserInfo userInfo = ((UserAuthorBean) object).getData();
            // Responses 1 to 19 that show no change schedule another request 1000 ms later. The
            // 20th response, or any response that shows the change, commits the user info and
            // reloads.
            result_num++;
            if(pay_type == 100) {
                // Top-up: waits until the balance is nonzero.
                if(userInfo.getUser_money() == 0 && result_num < 20){
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }else {//有余额了，停止请求用户信息
                    selectBuyButton = 1;
                    result_num = 0;
                    userInfo.commit();
                    paySuccessRefresh();
                }
            }else if(pay_type == 101){
                // VIP purchase: waits until getVip_end_time() turns true.
                if(!userInfo.getVip_end_time() && result_num < 20){
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }else {//有vip时间了，停止请求用户信息
                    // Returns when Util.isFastClick(500) is false, and no further poll is
                    // scheduled then.
                    if(!Util.isFastClick(500))return;
                    selectBuyButton = 0;
                    result_num = 0;
                    userInfo.commit();
                    paySuccessRefresh();
                }
            }
        }else if(tag.equals("collect")){
            // The request succeeded, so the local flag flips and the toast confirms the new state.
            isCollect = !isCollect;
            collectStatus(true);
        }
    }
    public void collectStatus(boolean isShowToast) {
        try {
            // Swaps the icon and label by isCollect. The toast appears only after a collect
            // request, not when state is merely synced.
            Drawable topDawable = ContextCompat.getDrawable(activity, isCollect ? R.mipmap.collection_after_icon : R.mipmap.while_add_collect);
            // setCompoundDrawables needs explicit bounds, so the intrinsic size is applied first.
            topDawable.setBounds(0, 0, topDawable.getIntrinsicWidth(), topDawable.getIntrinsicHeight());
            play_collect.setCompoundDrawables(topDawable, null, null, null);
            play_collect.setText(isCollect ? "已收藏" : "收藏");

            String text = isCollect ? "收藏成功" : "取消成功";
            if (isShowToast) {
                ToastUtil.showShort(text);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Called after a chapter purchase. It reloads the book data, then either tells the detail page
     * to refresh its chapters, or resumes a paused player and marks the current chapter as paid.
     */
    @Override
    public void success(String tag,Object object) {
        //刷新页面数据
        paySuccessRefresh();
        if (ListenerManager.getInstance().getPlayerButtonDetailShow() != null) {
            //刷新页面是否购买
            ListenerManager.getInstance().getPlayerButtonDetailShow().onRefreshChapter();
        } else {
            //如果在播放暂停的话，继续播放
            if (player != null && !player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
            //改变购买状态
            chapterBean.setIs_pay(1);
        }
    }
    @Override
    public void fail(String tag,Object object) {

    }

    public void saveLastPlayBookId() {
        // Nothing is saved until the detail, the chapter and the player are all set. getData and
        // paySuccessRefresh read these values back.
        if (detailBean == null || chapterBean == null || player == null) return;
        //播放历史记录保存
        PreferenceHelper.putInt("now_book_id", detailBean.getBook_id());
        PreferenceHelper.putInt("now_chapter_id", (int) chapterBean.getChapter_id());
        PreferenceHelper.putInt("now_position", player.getCurrentPeriodIndex());
    }
    //点击返回键触发的操作
    public void back(){
        // Does nothing until the player and book data are loaded.
        if (player == null || chapterBean == null || detailBean == null) return;
        // Posts PlayAction code 5 with 0, then stores whether playback is on under "is_play".
        EventBus.getDefault().post(new PlayAction(5, 0));
        PreferenceHelper.putBoolean("is_play",player.getPlayWhenReady());
        //点击返回，通知主页更新播放按钮等信息
        if (ListenerManager.getInstance().getPlayerButtonShow() != null)
            ListenerManager.getInstance().getPlayerButtonShow().onShow(false,player.getPlayWhenReady(), detailBean.getBook_image());
        // Gives the detail page the chapter id, the play state, the last shown index and the
        // collect flag.
        if (ListenerManager.getInstance().getPlayerButtonDetailShow() != null)
            ListenerManager.getInstance().getPlayerButtonDetailShow().onShow((int)chapterBean.getChapter_id(),player.getPlayWhenReady(),position,isCollect);

    }
    @Override
    public void speed(int position) {
        // Drops a trailing ".0": 1.0 shows "1" and 2.0 shows "2", while 1.25 stays "1.25". The
        // player's pitch stays at 1.0.
        String number = speedList[position]+"";
        tv_speed_num.setText(number.replace(".0",""));
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speedList[position], 1.0f));
        }
    }
    @Override
    public void onGridItemClickListener(View view, int pos, int time, boolean isOpen) {
        PlayAction playAction = null;
        // Grid row 0 sends PlayAction code 2 with the time multiplied by 60, so 30 becomes 1800.
        // Row 1 sends code 4 with the time as given. The timer button then shows whether a timer
        // is on.
        if(pos == 0) {
            playAction = new PlayAction(2, isOpen,time * 60);
        }else if(pos == 1){
            playAction = new PlayAction(4, isOpen,time);
        }
        EventBus.getDefault().post(playAction);
        dingshiImage(isOpen);
    }

    public void dingshiImage(boolean isOpen){
        // Switches the timer button's icon and label; as in collectStatus, bounds are set before
        // setCompoundDrawables.
        Drawable topDawable = ContextCompat.getDrawable(activity, isOpen ? R.mipmap.white_dingshi_true : R.mipmap.while_dingshi);
        topDawable.setBounds(0, 0, topDawable.getIntrinsicWidth(), topDawable.getIntrinsicHeight());
        play_dingshi.setCompoundDrawables(topDawable, null, null, null);
        play_dingshi.setText(isOpen ? "已定时" : "定时");
    }
    @Override
    public void check(long time) {
        // Runs when the user answers the mobile-data reminder. 取消 (0) keeps playback paused;
        // otherwise the confirmation time is stored so the reminder stays quiet for seven days.
        if (time == 0) return;
        player.setPlayWhenReady(true);
        // initPlayerView reads this time back to decide whether to show the reminder again.
        PreferenceHelper.putLong("play_network_hint",time);
    }


}

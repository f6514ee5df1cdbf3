/*
 * Drives a full-screen player for a list of radio stations. It picks the channel and type from the
 * fragment arguments or from saved preferences. It then either binds straight to PlayService and
 * uses the service's station list, or fetches the list over HTTP and hands it to the service
 * before binding. Once connected, it attaches the service's ExoPlayer to the view and follows
 * player events, mapping the player's period index onto stationList to keep the title, cover
 * rotation, favourite state and listening history current. Favourites, the sleep timer, playback
 * speed and the mobile-data reminder flow through OKhttpRequest callbacks, EventBus PlayAction
 * posts or direct player calls. onDetach undoes the binding and registrations, and stops the
 * service only when playback is paused.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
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

import org.json.JSONException;
import org.json.JSONObject;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.adapter.TimeSelectAdapter;
import lorroza.listenbooks.android.bean.StationBean;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.dialog.NetworkReminderDialog;
import lorroza.listenbooks.android.dialog.PlaySpeedDialog;
import lorroza.listenbooks.android.enumeration.PlayAction;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.popwindow.TimingStopPopWidow;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.MyPalyerView;

/**
 * The fragment is itself the listener passed to the player, the timer grid, the speed dialog and
 * the network reminder, so every callback lands in this class; most Player.EventListener methods
 * are left empty.
 */
public class PlayerFragment2 extends BaseFragment implements Player.EventListener, PlayerControlView.VisibilityListener, TimeSelectAdapter.OnGridItemClickListener, PlaySpeedDialog.OnPlaySpeedSelect, NetworkReminderDialog.OnNetWorkCheck {
    /**
     * Comes from the service binder, so it is null until onServiceConnected runs; the methods that
     * touch it either check for null or run only after playback has started.
     */
    private SimpleExoPlayer player;
    private PlayService.PlayBinder playBinder;
    /**
     * PlaySpeedDialog passes an index into this array to speed(); index 2 (1.0x) is the default
     * applied in initData and initPlayerView.
     */
    private final float[] speedList = new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    private View view;
    private ImageView title_leftIco;
    private TextView title_text;
    private ImageView title_rightIco;
    private LinearLayout linear_layout;
    private MyPalyerView exoPlayerView;
    /**
     * What-code handled by mHandler; it is sent delayMillis (2000 ms) after each STATE_READY to
     * record listening history.
     */
    private final int UPDATA_DB = 1;
    private final int UPDATA_PAYRESULT = 0;
    private final int delayMillis = 2000;
    private RoundedImageView book_cover;
    private ImageView player_top_bg;
    private TextView book_chapter_name, play_collect, play_dingshi, play_speed, play_mulu, tv_speed_num;
    private ImageView play_right_view;
    private Activity activity;
    NetworkReminderDialog networkReminderDialog;
    private OKhttpRequest request;
    /**
     * Mirrors the server's favourite flag for the current channel: set from the checkCollect
     * reply, flipped after each successful add/delete, and used by collectStation to pick which
     * endpoint to call.
     */
    private boolean isCollect = false;
    private StationBean stationBean;// 内容
    private StationBean.Station itemBean;
    private TimingStopPopWidow timingStopPopWidow;
    private List<StationBean.Station> stationList;
    /**
     * Index into stationList of the item shown, chosen on each STATE_READY.
     */
    private int position;
    /**
     * -1 means the key was missing from the arguments; in onActivityCreated that selects binding
     * to the already-running service instead of fetching data.
     */
    private int channelId = -1;
    private String channelType;
    private int typeId = -1;
    boolean isConnected = false;
    /**
     * Index of the requested channel found by initBindServiceData; STATE_READY consumes it once
     * and resets it to 0, so later ready events follow the player's period index.
     */
    private int pos;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        try {
            // Inflated with no parent; if inflation throws, view stays null and null is returned.
            view = inflater.inflate(R.layout.fragment2_player, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The keys book_id and chapter_id are read back in onActivityCreated as channelId and typeId.
     */
    public static PlayerFragment2 newInstance(String book_name, int book_id, int chapter_id, String type) {
        Bundle args = new Bundle();
        args.putString("book_name", book_name);
        args.putInt("book_id", book_id);
        args.putInt("chapter_id", chapter_id);
        args.putString("type", type);
        PlayerFragment2 fragment = new PlayerFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() throws Exception {
        title_leftIco = view.findViewById(R.id.title_leftIco);
        title_text = view.findViewById(R.id.title_text);
        title_rightIco = view.findViewById(R.id.title_rightIco);
        linear_layout = view.findViewById(R.id.linear_layout);
        exoPlayerView = view.findViewById(R.id.exoPlayer);
        book_chapter_name = view.findViewById(R.id.book_chapter_name);
        book_cover = view.findViewById(R.id.book_cover);
        player_top_bg = view.findViewById(R.id.player_top_bg);
        play_right_view = view.findViewById(R.id.play_right_view);
        PlayerUtils.shakeAnimation(play_right_view, 0, 0, -25);
        play_right_view.setOnClickListener(this);
        book_cover.setOnClickListener(this);
        play_collect = view.findViewById(R.id.play_collect);
        play_dingshi = view.findViewById(R.id.play_dingshi);
        play_speed = view.findViewById(R.id.play_speed);
        tv_speed_num = view.findViewById(R.id.tv_speed_num);
        play_mulu = view.findViewById(R.id.play_mulu);
        title_rightIco.setAlpha(0.5f);
        play_mulu.setAlpha(0.5f);
        play_speed.setAlpha(0.5f);
        title_leftIco.setOnClickListener(this);
        title_rightIco.setOnClickListener(this);
        play_collect.setOnClickListener(this);
        play_dingshi.setOnClickListener(this);
        play_speed.setOnClickListener(this);
        play_mulu.setOnClickListener(this);
    }

    @Override
    public void initData() throws Exception {
        // Registration pairs with unregister in onDetach; onEvent(PlayAction) receives sleep-timer
        // updates through it.
        EventBus.getDefault().register(this);
        request = new OKhttpRequest(this);
        // Writes the raw float text, so the label starts as "1.0", whereas speed() strips ".0" and
        // would show "1".
        tv_speed_num.setText(speedList[2] + "");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            channelId = arguments.getInt("book_id", -1);
            typeId = arguments.getInt("chapter_id", -1);
            channelType = arguments.getString("type");
            if (channelId == 0) {
                channelId = PreferenceHelper.getInt("now_book_id", 0);
            }
            if (typeId == 0) {
                typeId = PreferenceHelper.getInt("now_chapter_id", 0);
            }
            if (TextUtils.isEmpty(channelType)) {
                channelType = PreferenceHelper.getString("channel_type", "type");
            }
            if (channelId == -1 || typeId == -1) {
                activity.bindService(new Intent(activity, PlayService.class), connection, Context.BIND_AUTO_CREATE);
            } else {
                getStationData();
                checkCollect();
            }
        }
    }

    /**
     * Caches the binder and the player on connect. On the direct-bind path no list was fetched, so
     * the service's station data is adopted and displayed before the player view is set up.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnected = true;
            playBinder = (PlayService.PlayBinder) service;
            player = playBinder.getPlayer();
            // On the fetch path, handleActionSuccess has already set stationBean and
            // startPlayService has already called initBindServiceData, so this branch is skipped
            // and the display is not rebuilt a second time.
            if (stationBean == null) {
                stationBean = playBinder.getStationData();
                initBindServiceData();
            }
            initPlayerView(playBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isConnected = false;
        }
    };

    /**
     * 启动服务
     */
    public void startPlayService() {
        // Hands the fetched list and requested channel to the service before binding, so the
        // binder has data once onServiceConnected fires.
        ActivityUtil.toPlayService(activity, stationBean, channelId);
        activity.bindService(new Intent(activity, PlayService.class), connection, Context.BIND_AUTO_CREATE);
        // bindService returns before the connection arrives, so the info is shown while player is
        // still null; setPlayerStatus then takes its paused branch until playback starts.
        initBindServiceData();
    }

    /**
     * 服务连接处理数据
     */
    public void initBindServiceData() {
        // An empty or missing list closes the activity. Otherwise the loop keeps the last index
        // whose id equals channelId; with no match, or with channelId 0, pos keeps its previous
        // value (0 at first). Example: channelId 57 and ids [12, 57, 90] give pos = 1.
        if (stationBean != null) {
            stationList = stationBean.getLists();
            if (stationList == null || stationList.size() == 0) {
                ToastUtil.showShort("抱歉，暂时无法播放");
                activity.finish();
                return;
            }
            for (int i = 0; i < stationList.size(); i++) {
                if (channelId != 0) {
                    if (stationList.get(i).getChannelId() == channelId) {
                        pos = i;
                    }
                }
            }
            setDataShow(stationList.get(pos));
        }
    }

    public void setDataShow(StationBean.Station stationData) {
        title_text.setText(stationData.getChannelName());
        // The custom target calls setPlayerStatus only after a cover is delivered, so the rotation
        // starts on the loaded image; the failure path shows a default icon and does not touch the
        // animation.
        GlideUtil.loadImage(book_cover, stationData.getChannelImage(), new ImageViewTarget<Drawable>(book_cover) {
            @Override
            protected void setResource(@Nullable Drawable resource) {
                // Glide can deliver a null resource; the play state is still re-synced in that
                // case.
                if (resource != null)
                    book_cover.setImageDrawable(resource);
                setPlayerStatus();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                book_cover.setImageDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.white_default_icon));
            }

            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
            }
        });
        // The blurred header background is loaded separately from the same image URL.
        GlideUtil.loadImg(player_top_bg, stationData.getChannelImage(), 20, 5);
    }

    //播放器
    private void initPlayerView(PlayService.PlayBinder playBinder) {
        // Nothing is attached when the service has no player.
        if (player == null) {
            return;
        }
        player.addListener(this);
        // Each connection resets the speed to 1.0x; the speed label is not changed here.
        player.setPlaybackParameters(new PlaybackParameters(speedList[2], 1f));
        player.setPlayWhenReady(false);
        exoPlayerView.setPlayer(player);
        exoPlayerView.setUseController(true);
        exoPlayerView.setControllerHideOnTouch(false);
        exoPlayerView.setControllerAutoShow(true);
        // With a timeout of Integer.MAX_VALUE and hide-on-touch off, the controller stays on
        // screen.
        exoPlayerView.setControllerShowTimeoutMs(Integer.MAX_VALUE);
        player.setPlayWhenReady(true);
        // The reminder is considered only when the network is reachable, the binder reports a
        // fresh play (getResetPlay) and Wi-Fi is off.
        if (NetUtils.checkNetworkUnobstructed() && playBinder.getResetPlay() && !NetUtils.isWifiOpen()) {
            long millisecond = PreferenceHelper.getLong("play_network_hint", 0);
            // 7*24*3600*1000 = 604,800,000 ms, which still fits in an int. A stored 0 means never
            // answered; a time 8 days old re-shows the dialog, while 3 days old lets playback
            // continue.
            if (millisecond == 0 || (millisecond > 0 && System.currentTimeMillis() - millisecond > 7 * 24 * 3600 * 1000)){
                // Playback stays paused until check() receives the user's answer.
                player.setPlayWhenReady(false);
                // Any earlier dialog is dismissed so only one reminder is on screen.
                if (networkReminderDialog != null) {
                    networkReminderDialog.dismiss();
                    networkReminderDialog = null;
                }
                networkReminderDialog = new NetworkReminderDialog(activity, 1, this);
                networkReminderDialog.show();
                return;
            }
        }
    }

    /**
     * Syncs the visuals with playWhenReady: the cover rotates and the side button swings while
     * playing, and both reset when paused or when there is no player. Any exception here is only
     * printed.
     */
    public void setPlayerStatus() {
        try {
            if (player != null && player.getPlayWhenReady()) {
                PlayerUtils.shakeAnimation(play_right_view, -25, 0);
                Animation rotateAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.rotate_anim2);
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnim.setInterpolator(lin);
                book_cover.setFocusable(true);
                book_cover.setClickable(true);
                book_cover.startAnimation(rotateAnim);
            } else {
                PlayerUtils.shakeAnimation(play_right_view, 0, -25);
                if (book_cover != null) {
                    book_cover.clearAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the dialogs, the service binding and drawables; onDetach sets it back to null
        // at the end.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (player != null) {
                // The player belongs to the service and outlives this fragment, so the listener
                // must be removed or callbacks would reach a detached view.
                player.removeListener(this);
            }
            // Unbinding happens first; if the service was never bound it throws, and that is
            // caught here so the steps below still run.
            try {
                activity.unbindService(connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().unregister(this);
            // Drops any pending UPDATA_DB message so no history is written after detach.
            mHandler.removeCallbacksAndMessages(null);
            // A paused player means the service is stopped; a playing one keeps running in the
            // background. If no player was ever obtained, the service is left alone.
            if (player!=null&&!player.getPlayWhenReady()){
                activity.stopService(new Intent(activity, PlayService.class));
            }
            activity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only action code 3 (timer updates) is handled: a stop resets the timer button, otherwise the
     * open timer popup's label shows the text, with its first length−7 characters passed to
     * Util.setTextColor.
     */
    public void onEvent(PlayAction action) {
        if (action.getAction() == 3) {
            if (action.isStopAlarm()) {
                dingshiImage(false);
            } else {
                String alamText = action.getAlarmText();
                if (timingStopPopWidow != null)
                    timingStopPopWidow.getTimeShowView().setText(Util.setTextColor(activity, alamText, R.color.white_pink_color, alamText.substring(0, alamText.length() - 7)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_leftIco:
                ((MyPlayerActivity) activity).onBack();
                break;
            case R.id.play_collect:
                collectStation();
                break;
            case R.id.play_dingshi:
                // A new popup is created on every tap; onPause dismisses only the most recent one.
                timingStopPopWidow = new TimingStopPopWidow(activity, 1, this);
                timingStopPopWidow.showAsDropDown(linear_layout);
                break;
            case R.id.book_cover:
            case R.id.play_right_view:
                // The cover and side button only resume playback; when it is already playing, the
                // tap does nothing here.
                if (player != null && !player.getPlayWhenReady()) {
                    player.setPlayWhenReady(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the loading dialog only when the network is reachable, otherwise it
        // warns. Ended stops the rotation and any pending history write.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                try {
                    if (NetUtils.checkNetworkUnobstructed()) {
                        showLoadingDialog();
                    } else {
                        dismissDialog();
                        ToastUtil.showLong("请检查网络连接");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Player.STATE_ENDED:
                try {
                    if (book_cover != null) {
                        book_cover.clearAnimation();
                    }
                    mHandler.removeCallbacksAndMessages(null);
                    ToastUtil.showShort("已经全部听完啦！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Player.STATE_READY:
                try {
                    dismissDialog();
                    // A pending pos from initBindServiceData wins once. Example: pos=3 plays item
                    // 3, and later ready events use getCurrentPeriodIndex. pos=0 and "none
                    // pending" look the same, and both fall back to the period index.
                    if (pos != 0) {
                        position = pos;
                    } else {
                        position = player.getCurrentPeriodIndex();
                    }
                    pos = 0;
                    itemBean = stationList.get(position);
                    channelId = itemBean.getChannelId();
                    setDataShow(itemBean);
                    saveLastPlayBookId();
                    // Each ready event queues its own history write 2 s later, checked again in
                    // mHandler.
                    mHandler.sendEmptyMessageDelayed(UPDATA_DB, delayMillis);
                    // Posts action code 1 with the current index for other EventBus subscribers.
                    EventBus.getDefault().post(new PlayAction(1, position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        dismissDialog();
        String errorString = null;
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null codecInfo means no decoder was created: it tells apart a failed decoder
                // query, a needed secure decoder and a missing decoder for the MIME type.
                // Otherwise the named decoder failed to start.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                }
            }
        }
        if (errorString != null) {
            showToast(error.type + ":" + errorString);
        } else {
            ToastUtil.showShort("Source error");
        }
        isBehindLiveWindow(error);
    }

    /**
     * Only source errors qualify; it walks the cause chain looking for BehindLiveWindowException.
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
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Reason 0 is ExoPlayer's period-transition value, i.e. playback moved on to the next item
        // by itself. The screen and the favourite state follow the new index, and saving the
        // last-played item is left to STATE_READY.
        if (reason == 0) {
            int index = player.getCurrentPeriodIndex();
            itemBean = stationList.get(index);
            channelId = itemBean.getChannelId();
            setDataShow(itemBean);
            //获取收藏状态
            checkCollect();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * 获取内容列表
     */
    public void getStationData() {
        // pagesize 1000 asks for the whole list in one page; the reply arrives in
        // handleActionSuccess under "StationData", which also dismisses the loading dialog.
        Map<String, String> map = new HashMap<>();
        map.put("typeId", "" + typeId);
        map.put("type", channelType);
        map.put("pagesize", "1000");
        map.put("format", "json");
        showLoadingDialog();
        request.get(StationBean.class, "StationData", "voiced_radioListv1", map);
    }

    /**
     * 收藏
     */
    public void collectStation() {
        // Removing sends radio_ids to the delete endpoint, adding sends radio_id to the add
        // endpoint. Nothing is sent before itemBean is set by a ready event or a position change.
        if (AppUtils.isLogin(activity)) {
            Map<String, String> map = new HashMap<>();
            String key = "radio_id";
            if (isCollect) {
                key = "radio_ids";
            }
            if (itemBean != null) {
                map.put(key, "" + itemBean.getChannelId());
                request.get("collect", isCollect ? "voicedradio_delCollect" : "voicedradio_addCollect", map);
            }
        }
    }

    /**
     * 查看收藏状态
     */
    public void checkCollect() {
        // Queries by channelId; the reply is handled under "checkCollect" and updates the button
        // without a toast.
        if (AppUtils.isLogin()) {
            Map<String, String> map = new HashMap<>();
            map.put("channelId", "" + channelId);
            request.get("checkCollect", "voicedradio_checkChannelCollect", map);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer popup does not survive the fragment going to the background.
        if (timingStopPopWidow != null) {
            timingStopPopWidow.dismiss();
        }
    }

    @Override
    public void handleActionSuccess(String rootFlag, Object obj) {
        super.handleActionSuccess(rootFlag, obj);
        dismissDialog();
        if (rootFlag.equals("StationData")) {
            stationBean = (StationBean) obj;
            startPlayService();
        } else if (rootFlag.equals("collect")) {
            //取反
            isCollect = !isCollect;
            // true makes collectStatus show the success toast for this user action.
            collectStatus(true);
        } else if (rootFlag.equals("checkCollect")) {
            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                // A missing or non-boolean is_collect throws JSONException, which leaves isCollect
                // and the button unchanged.
                isCollect = jsonObject.getBoolean("is_collect");
                collectStatus(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Icon and label follow isCollect; flag is true only after the user's own add or remove, so
     * the silent status check shows no toast.
     */
    public void collectStatus(boolean flag) {
        Drawable drawable = ContextCompat.getDrawable(activity, isCollect ? R.mipmap.collection_after_icon : R.mipmap.while_add_collect);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        play_collect.setCompoundDrawables(drawable, null, null, null);
        play_collect.setText(isCollect ? "已收藏" : "收藏");
        String msg = isCollect ? "收藏成功" : "取消成功";
        if (flag) {
            ToastUtil.showShort(msg);
        }
    }

    /**
     * Saves whether audio is playing and tells the registered floating player button to show with
     * that state and the current cover; it does nothing until a player, a list and a current item
     * all exist.
     */
    public void back() {
        if (player == null || stationBean == null || itemBean == null) {
            return;
        }
        PreferenceHelper.putBoolean("is_play", player.getPlayWhenReady());
        if (ListenerManager.getInstance().getPlayerButtonShow() != null) {
            ListenerManager.getInstance().getPlayerButtonShow().onShow(true, player.getPlayWhenReady(), itemBean.getChannelImage());
        }
    }

    /**
     * Built during field initialisation, so it uses the looper of the thread creating the fragment
     * and runs messages there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_DB:
                    // The history write is skipped when nothing is loaded or the player is gone.
                    if (itemBean == null || player == null)
                        return false;
                    PlayerUtils.addStationHistory(itemBean, channelType, typeId);
                    break;
            }
            return false;
        }
    });

    /**
     * 记录最后一次播放
     */
    public void saveLastPlayBookId() {
        // These keys are the fallbacks read in onActivityCreated when an argument is 0.
        if (itemBean != null) {
            PreferenceHelper.putInt("now_book_id", itemBean.getChannelId());
            PreferenceHelper.putInt("now_chapter_id", typeId);
            PreferenceHelper.putString("channel_type", channelType);
        }
    }

    /**
     * 选择播放倍速
     *
     * @param index
     */
    @Override
    public void speed(int index) {
        // Example: index 4 gives "1.5"; index 2 gives "1.0", shown as "1"; index 5 gives "2".
        // Pitch stays at 1.
        String speedStr = speedList[index] + "";
        tv_speed_num.setText(speedStr.replace(".0", ""));
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speedList[index], 1f));
        }
    }

    /**
     * 选择定时关闭时间
     *
     * @param view
     * @param poi
     * @param type
     * @param isSelect
     */
    @Override
    public void onGridItemClickListener(View view, int poi, int type, boolean isSelect) {
        // poi 0 posts code 2 with type multiplied by 60 (e.g. 30 becomes 1800); poi 1 posts code 4
        // with type unchanged. For any other poi, playAction remains null when posted.
        PlayAction playAction = null;
        if (poi == 0) {
            playAction = new PlayAction(2, isSelect, (type * 60));
        } else if (poi == 1) {
            playAction = new PlayAction(4, isSelect, type);
        }
        EventBus.getDefault().post(playAction);
        dingshiImage(isSelect);
    }

    /**
     * 定时关闭文字显示
     *
     * @param flag
     */
    public void dingshiImage(boolean flag) {
        // Switches the timer button's icon and label between set and unset; it is also called from
        // onEvent when the timer stops.
        Drawable drawable = ContextCompat.getDrawable(activity, flag ? R.mipmap.white_dingshi_true : R.mipmap.while_dingshi);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        play_dingshi.setCompoundDrawables(drawable, null, null, null);
        play_dingshi.setText(flag ? "已定时" : "定时");
    }

    @Override
    public void check(long millisecond) {
        // Called once the user answers the network reminder: 取消 (0) keeps playback paused;
        // otherwise playback resumes and the given time starts the 7-day quiet period.
        if (millisecond == 0) return;
        player.setPlayWhenReady(true);
        PreferenceHelper.putLong("play_network_hint", millisecond);
    }
}

/*
 * Plays either a book's chapters or a list of radio stations through one ExoPlayer, and keeps a
 * foreground notification, the lock screen and other registered listeners in step with it.
 * onStartCommand reads the intent, and preparePlay builds a fresh player over one concatenated
 * source. The player listener feeds chapter changes back into onEvent, which updates the current
 * chapter, the paywall check and the history ticks. Every timed job runs through the single
 * mHandler: notification refresh, the once-a-second history save, the trial pause for unpaid
 * chapters and two sleep modes. Fields such as countDown, needBuy, pos and currentPosition are
 * shared between handler messages, player callbacks and the NotifyControl methods called from
 * outside.
 */
package lorroza.listenbooks.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.Receiver.MyNotifyBroadcast;
import lorroza.listenbooks.android.Receiver.NetWorkChangReceiver;
import lorroza.listenbooks.android.Receiver.ScreenBroadcastReceiver;
import lorroza.listenbooks.android.activity.LockScreenActivity;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.StationBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.callback.MyEventListener;
import lorroza.listenbooks.android.callback.NotifyControl;
import lorroza.listenbooks.android.enumeration.PlayAction;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;

/**
 * onCreate registers this instance as the NotifyControl in ListenerManager. Other components then
 * call play, pause, next, pre, close, startLockScreen and initializePlayer through that
 * registration, while bound clients read state through PlayBinder.
 */
public class PlayService extends Service implements NotifyControl {

    private RemoteViews remoteViews;
    private Handler mHandler;
    private AudioManager audioManager;
    /**
     * These are the message codes mHandler switches on. Every delayed or repeated job in the
     * service is posted as one of these five codes.
     */
    private final int UPDATA_NOTIFICATION = 0;
    private final int UPDATA_CHAPTER_NUM = 1;
    private final int UPDATA_DB = 2;
    private final int UPDATA_TIME = 3;
    private final int STOP_PLAY = -1;
    /**
     * This is the interval of the UPDATA_DB loop. Because the loop runs once a second,
     * real_duration roughly counts seconds of playback.
     */
    private final int delayMillis = 1000;
    private final int notify_id = 100;
    /**
     * Counts UPDATA_DB ticks since the last reset. addPlayTime sends it to the listening history
     * once it reaches 300, which is about five minutes. It is also reset when a chapter finishes
     * by auto-advance.
     */
    private int real_duration = 0;
    /**
     * pos is the index of the chapter or station to start from. preparePlay replaces it with the
     * entry whose id equals chapterId, and onPlayerError saves the player's index here so a
     * rebuild resumes at the same entry.
     */
    private int pos, bookId;
    private TelephonyManager telephonyManager;
    private List<ChapterListBean> list;
    private String chapterName = null;
    private String bookName = null;
    private String bookImage = null;
    private boolean isStation = false;
    private DetailBean detailBean;
    private SimpleExoPlayer player;
    /**
     * Set only when a transient focus loss paused active playback. The next focus gain resumes
     * playback only while this flag is set.
     */
    private boolean isCallStop = false;
    private Bitmap coverBitmap;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Both sleep modes share this counter. It holds seconds left in Timer mode and chapters left
     * in chapter mode. The player listener also decrements it on every non-seek discontinuity,
     * whichever mode is active.
     */
    private int countDown = 0;
    private ConcatenatingMediaSource concatenatingMediaSource;
    private PlayBinder mBinder = new PlayBinder();
    private int playType;
    private StationBean stationBean;
    private List<StationBean.Station> stationList;
    private int chapterId;
    private NetWorkChangReceiver netWorkChangReceiver;
    /**
     * Starts at -1, becomes 0 in onCreate and is incremented by each onStartCommand. As a result,
     * getResetPlay is true only after exactly one start command in this service instance;
     * onDestroy sets it back to -1.
     */
    private int isResetPlay = -1;
    private long play_start_time = 0;
    /**
     * True while the current chapter is paid-only and checkBuy found no login or no passing VIP
     * check. While it is set, canResume refuses to resume playback.
     */
    private boolean needBuy = false;
    /**
     * Start offset in seconds, which is multiplied by 1000 for seekTo. A value of 0 means start at
     * the chapter's saved read_duration or at the player's default position.
     */
    private int currentPosition;
    private int currentChapterId;
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    /**
     * Set by onPlayerError when the network check fails. initializePlayer rebuilds the player only
     * while this is set, then clears it.
     */
    private boolean inErrorState;
    /**
     * The chapter currently playing, which is always null for stations. checkBuy, the history
     * writes and saveLastPlayBookId all read it.
     */
    private ChapterListBean chapterBean;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class PlayBinder extends Binder {

        public SimpleExoPlayer getPlayer() {
            return player;
        }

        public DetailBean getData() {
            return detailBean;
        }

        public StationBean getStationData() {
            return stationBean;
        }

        public boolean getResetPlay() {
            return isResetPlay == 1;
        }

        /**
         * Returns true when there is no chapter list or no player. Otherwise it returns true when
         * the chapter at the player's current period has an empty local path, meaning that chapter
         * plays from its remote url.
         */
        public boolean getChapterNotDownLoad() {
            if (list != null && list.size() > 0 && player != null) {
                return TextUtils.isEmpty(list.get(player.getCurrentPeriodIndex()).getPath());
            } else {
                return true;
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        // Records the service start time. isResetPlay moves from -1 to 0 here, before the first
        // onStartCommand increments it.
        play_start_time = System.currentTimeMillis();
        isResetPlay++;
        // This must run before any playback, because it sets audioManager, which
        // onPlayerStateChanged needs to request audio focus.
        registerHeadsetReceiver();
        registerListener();
        EventBus.getDefault().register(this);
        ListenerManager.getInstance().setNotifyControl(this);
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted eight seconds after checkBuy finds an unpaid chapter. It only pauses,
                    // keeps the player prepared, and passes once the chapter no longer needs buying.
                    case STOP_PLAY:
                        if (needBuy && player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                        }
                        break;
                    case UPDATA_NOTIFICATION:
                        try {
                            // A fresh RemoteViews is built on every refresh so the titles, cover
                            // and play/pause icon reflect the current state. setNotification then
                            // attaches click intents to it and posts it in the foreground.
                            remoteViews = new RemoteViews(MyApplication.getInstance().getPackageName(), R.layout.custom_notice_layout);
                            if (coverBitmap != null) {
                                remoteViews.setImageViewBitmap(R.id.widget_album, coverBitmap);
                            }
                            remoteViews.setTextViewText(R.id.widget_title, chapterName);
                            remoteViews.setTextViewText(R.id.widget_artist, bookName);
                            remoteViews.setImageViewResource(R.id.widget_play, player.getPlayWhenReady() ? R.mipmap.notify_pause_icon : R.mipmap.notify_play_icon);
                            setNotification();
                            notifyLockScreen();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case UPDATA_CHAPTER_NUM:
                        // Chapter-count sleep mode. The player listener lowers countDown on each
                        // chapter change, and this message polls it every 1.5 s. For example, with
                        // countDown 2 it shows "2集 后停止播放", and after two transitions it reaches 0,
                        // pauses, and clears the "start_alarm1" flag.
                        if (countDown == 0) {
                            player.setPlayWhenReady(false);
                            PreferenceHelper.putBoolean("start_alarm1", false);
                            mHandler.removeMessages(UPDATA_CHAPTER_NUM);
                            EventBus.getDefault().post(new PlayAction(3, "", true));
                        } else {
                            String runningTime = countDown + "集" + "\t" + "\t" + "后停止播放";
                            EventBus.getDefault().post(new PlayAction(3, runningTime, false));
                            mHandler.sendEmptyMessageDelayed(UPDATA_CHAPTER_NUM, 1500);
                        }
                        break;
                    case UPDATA_DB:
                        if (detailBean != null && chapterBean != null) {
                            // Each tick adds one to real_duration. The current position is saved
                            // to history only when it is above 0, so a chapter that has not
                            // started yet writes nothing.
                            real_duration++;
                            long currentPosition = player.getCurrentPosition();
                            if (currentPosition > 0) {
                                PlayerUtils.saveHistoryDB(detailBean, chapterBean, currentPosition, real_duration);
                            }
                            // The loop reschedules itself only while playWhenReady is true, so
                            // pausing ends it. onEvent action 1 starts it again one second later.
                            if (player.getPlayWhenReady()) {
                                mHandler.sendEmptyMessageDelayed(UPDATA_DB, delayMillis);
                            }
                            // Maps progress to degrees of a circle. For example, at 90 000 ms of a
                            // 360 000 ms chapter the result is 90000/360000*360 = 90 degrees,
                            // stored as "now_progress" and passed to the player button listener.
                            float playProgress = (float) currentPosition / (float) player.getDuration() * 360f;
                            PreferenceHelper.putInt("now_progress", (int) playProgress);
                            if (ListenerManager.getInstance().getPlayerButtonShow() != null) {
                                ListenerManager.getInstance().getPlayerButtonShow().onPlayProgress(player.getPlayWhenReady(), detailBean.getBook_image(), playProgress);
                            }
                            // With false, this flushes the history only once real_duration has
                            // reached 300 ticks.
                            addPlayTime(false);
                        }
                        break;
                    case UPDATA_TIME:
                        try {
                            // obj holds the seconds left before the decrement in the timer task,
                            // so 0 is the last tick; below 0 when chapter changes took the last seconds.
                            int obj = (int) msg.obj;
                            if (obj <= 0) {
                                EventBus.getDefault().post(new PlayAction(3, "", true));
                                player.setPlayWhenReady(false);
                                ToastUtil.showLong("已为您定时关闭播放");
                                stopTimer();
                                break;
                            }
                            String runningTime = TimeUtil.getRunningTime(obj) + "\t" + "\t" + "后停止播放";
                            EventBus.getDefault().post(new PlayAction(3, runningTime, false));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * This is the EventBus subscriber, and the player listener also calls it directly. Action 1
     * means the entry at getPos() became current; action 2 starts or stops the seconds sleep
     * timer; action 4 switches to chapter-count sleep; action 5 flushes history and stores the
     * chapter's read position. Codes 3 and 8, which this service posts, are meant for other
     * subscribers and fall through here.
     */
    public void onEvent(PlayAction action) {
        if (action.getAction() == 1) {
            try {
                if (detailBean != null && list != null) {
                    // Only books have a chapterBean. This branch re-runs the paywall check for the
                    // new chapter and restarts the one-second history loop.
                    chapterBean = list.get(action.getPos());
                    checkBuy();
                    // Removing pending UPDATA_DB messages first keeps a single loop alive, even
                    // though this event fires again on every STATE_READY.
                    mHandler.removeMessages(UPDATA_DB);
                    mHandler.sendEmptyMessageDelayed(UPDATA_DB, 1000);
                }
                // For a station, detailBean is null, so only the station side of each ternary
                // runs. Any index or null error is printed by the catch below, and the
                // notification refresh is then skipped.
                currentChapterId = isStation ? stationList.get(action.getPos()).getChannelId() : (int) list.get(action.getPos()).getChapter_id();
                chapterName = isStation ? stationList.get(action.getPos()).getChannelName() : list.get(action.getPos()).getTitle();
                bookImage = isStation ? stationList.get(action.getPos()).getChannelImage() : detailBean.getBook_image();
                mHandler.sendEmptyMessage(UPDATA_NOTIFICATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.getAction() == 2) {
            // Switching to seconds mode cancels the chapter-mode poll, and countDown now holds
            // seconds for the Timer task.
            mHandler.removeMessages(UPDATA_CHAPTER_NUM);
            countDown = action.getAlarmTime();
            startTimer(action.isStartAlarm());
        } else if (action.getAction() == 4) {
            // Switching to chapter mode stops the Timer, and countDown now holds a chapter count
            // that the 1.5 s poll watches.
            stopTimer();
            countDown = action.getAlarmTime();
            mHandler.sendEmptyMessage(UPDATA_CHAPTER_NUM);
        } else if (action.getAction() == 5) {
            if (detailBean == null) {
                return;
            }
            // With true, this sends the history entry regardless of the 300-tick threshold.
            addPlayTime(true);
            ChapterListBean unique = MyApplication.getDaoInstant().getChapterListBeanDao()
                    .queryBuilder()
                    .where(ChapterListBeanDao.Properties.Book_id.eq(detailBean.getBook_id()))
                    .where(ChapterListBeanDao.Properties.Chapter_id.eq(chapterBean.getChapter_id())).unique();
            if (unique != null) {
                // Stores the position in whole seconds as read_duration. preparePlay later seeks
                // to it when the book is reopened without an explicit start offset.
                unique.setRead_duration((int) (player.getCurrentPosition() / 1000));
                MyApplication.getDaoInstant().getChapterListBeanDao().update(unique);
            }
        }
    }

    public void getIntentData(Intent intent) {
        bookId = intent.getIntExtra("book_id", 0);
        // The book and its chapter list come from the cached JSON file, not from the intent. The
        // intent supplies only the id, start index and start second.
        detailBean = FileHelper.readObjectFromJsonFile(this, "book_detail_content", DetailBean.class);
        pos = intent.getIntExtra("position", 0);
        currentPosition = intent.getIntExtra("currentPosition", 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels any trial pause still queued for the previous chapter before a new start is
        // handled.
        mHandler.removeMessages(STOP_PLAY);
        isResetPlay++;
        // On a redelivered intent nothing is rebuilt, and the existing player keeps its state.
        if (flags == START_FLAG_REDELIVERY) {
            return START_STICKY;
        }
        if (intent != null) {
            // Flushes the history of whatever was playing before the new request replaces it.
            addPlayTime(true);
            // playType 2 loads the station list from the intent, and 1 forces a book reload. Any
            // other value builds a player only when none exists yet, so repeated starts for the
            // same book do not restart playback.
            playType = intent.getIntExtra("reset_play", 0);
            chapterId = intent.getIntExtra("chapter_id", 0);
            if (playType == 2) {
                stationBean = (StationBean) intent.getSerializableExtra("player_data");
                preparePlay(true);
            } else if (playType == 1) {
                getIntentData(intent);
                preparePlay(true);
            } else {
                if (concatenatingMediaSource == null) {
                    getIntentData(intent);
                    preparePlay(true);
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Releases any previous player and builds a new one over a ConcatenatingMediaSource with one
     * entry per chapter or station. Because of this, next, previous and auto-advance are all
     * window changes within one player. Each call is wrapped so that any exception is printed
     * instead of crashing the service.
     */
    private void preparePlay(boolean isPlayWhenReady) {
        try {
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));
            // If neither branch applies, this empty array yields a player with nothing to play.
            MediaSource[] mediaSources = new MediaSource[0];
            if (playType == 2 && stationBean != null) {
                isStation = true;
                // Station mode clears all book state, so the book-only paths (history, paywall,
                // the book listeners in notifyLockScreen) skip themselves.
                detailBean = null;
                chapterBean = null;
                list = null;
                pos = 0;
                currentPosition = 0;
                stationList = stationBean.getLists();
                if (stationList == null || stationList.size() == 0) {
                    return;
                }
                mediaSources = new MediaSource[stationList.size()];
                for (int i = 0; i < stationList.size(); i++) {
                    // Stations match chapterId against the channel id. For example, chapterId 42
                    // with entry 5 having channel id 42 gives pos 5. If nothing matches, pos keeps
                    // the value set earlier.
                    if (chapterId != 0 && stationList.get(i).getChannelId() == chapterId) {
                        pos = i;
                    }
                    Uri parse = Uri.parse(stationList.get(i).getChannelUrl());
                    mediaSources[i] = buildMediaSource(parse, dataSourceFactory);
                }
                bookImage = stationList.get(pos).getChannelImage();
                chapterName = stationList.get(pos).getChannelName();
                bookName = "电台";
            } else if (detailBean != null) {
                isStation = false;
                list = detailBean.getChapterList();
                mediaSources = new MediaSource[list.size()];
                PreferenceHelper.putInt("now_book_id", detailBean.getBook_id());
                for (int i = 0; i < list.size(); i++) {
                    // Books match chapterId against getId(), not getChapter_id(). When chapterId
                    // is 0, the index from the intent stands.
                    if (chapterId != 0 && list.get(i).getId() == chapterId) {
                        pos = i;
                    }
                    // The downloaded file path is preferred, and the remote url is used only when
                    // the path is empty.
                    String url = TextUtils.isEmpty(list.get(i).getPath()) ? list.get(i).getUrl() : list.get(i).getPath();
                    Uri parse = Uri.parse(url);
                    mediaSources[i] = buildMediaSource(parse, dataSourceFactory);
                }
                bookName = detailBean.getBook_title();
                chapterName = list.get(pos).getTitle();
                currentChapterId = (int) list.get(pos).getChapter_id();
                bookImage = detailBean.getBook_image();
            }
            //创建一个默认加载控制，您可以使用LoadControl的实例自定义播放器的加载行为
            DefaultLoadControl loadControl = new DefaultLoadControl();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // The old player is stopped and released before the new one replaces it, and its
            // listener is discarded with it.
            if (player != null) {
                player.stop();
                player.release();
            }
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
            concatenatingMediaSource = new ConcatenatingMediaSource(mediaSources);
            //预加载播放器视频源
            player.prepare(concatenatingMediaSource);
            //有收听记录时从上次位置继续，电台则循环播放
            if (list != null && list.size() > 0) {
                int read_duration = list.get(pos).getRead_duration();
                // Resumes a partly heard chapter. For example, read_duration 120 with duration 600
                // and no explicit offset seeks to 120 000 ms. A read_duration equal to the
                // duration, as set when a chapter ends, starts the chapter from its default
                // position instead.
                if (currentPosition == 0 && read_duration > 0 && read_duration < list.get(pos).getDuration()) {
                    currentPosition = read_duration;
                }
            } else {
                // A station list has no chapters, so it loops back to the first station after the
                // last.
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
            }
            //设置从第几个音频的第几毫秒进行播放，如果第二个参数为C.TIME_UNSET，则从该音频的默认位置开始播放
            if (pos != -1) {
                // currentPosition is in seconds, so 75 becomes 75 000 ms. A value of 0 passes
                // C.TIME_UNSET.
                player.seekTo(pos, currentPosition != 0 ? currentPosition * 1000 : C.TIME_UNSET);
            }
            //当所有视频源加载缓存好后，开始自动播放
            player.setPlayWhenReady(isPlayWhenReady);
            player.addListener(new MyEventListener() {
                @Override
                public void onPositionDiscontinuity(int reason) {
                    // Any non-seek discontinuity, including auto-advance, takes one from
                    // countDown. In chapter mode this counts chapters; in seconds mode it removes
                    // one second.
                    if (reason != Player.DISCONTINUITY_REASON_SEEK) {
                        countDown--;
                    }
                    // Runs only for books. For stations the list is null, so station changes
                    // record nothing here.
                    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && list != null && list.size() > 0) {
                        int nowPos = player.getCurrentPeriodIndex();
                        onEvent(new PlayAction(1, nowPos));
                        // The finished chapter is nowPos - 1. It is recorded as fully heard, using
                        // duration*1000 as its end position, and its stored read_duration is set
                        // to the full duration.
                        int lastIndex = nowPos - 1;
                        if (lastIndex >= 0) {
                            ChapterListBean chapterListBean = list.get(lastIndex);
                            PlayerUtils.addListerHistory(detailBean, chapterListBean, chapterListBean.getDuration() * 1000, real_duration);
                            // Resetting real_duration here means the following ticks count toward
                            // the new chapter.
                            real_duration = 0;
                            ChapterListBean unique = MyApplication.getDaoInstant().getChapterListBeanDao()
                                    .queryBuilder()
                                    .where(ChapterListBeanDao.Properties.Book_id.eq(detailBean.getBook_id()))
                                    .where(ChapterListBeanDao.Properties.Chapter_id.eq(chapterListBean.getChapter_id())).unique();
                            if (unique != null) {
                                unique.setRead_duration((int) chapterListBean.getDuration());
                                MyApplication.getDaoInstant().getChapterListBeanDao().update(unique);
                            }
                        }
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    super.onPlayerError(error);
                    // Acts only when the network check fails. It pauses playback and saves the
                    // index and second so initializePlayer can rebuild at the same place. For
                    // stations, chapterId is set to the channel id so the match loop finds that
                    // station again; for books, 0 leaves the saved pos in place.
                    if (!NetUtils.checkNetworkUnobstructed()) {
                        ToastUtil.showShort("请检查网络连接！");
                        inErrorState = true;
                        player.setPlayWhenReady(false);
                        currentPosition = (int) player.getCurrentPosition() / 1000;
                        pos = player.getCurrentPeriodIndex();
                        chapterId = isStation ? currentChapterId : 0;
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Fires every time the player becomes ready, including after seeks and
                    // buffering. Each time, it requests focus if playing, saves the last ids and
                    // replays action 1 for the current index, which re-runs the paywall check and
                    // refreshes the notification.
                    if (playbackState == Player.STATE_READY) {
                        if (audioManager != null && playWhenReady) {
                            audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN);
                        }
                        saveLastPlayBookId();
                        if (player != null) {
                            PreferenceHelper.putBoolean("is_play", player.getPlayWhenReady());
                            onEvent(new PlayAction(1, player.getCurrentPeriodIndex()));
                        }
                    }
                }
            });
            // The cover loads asynchronously. When the bitmap arrives, the notification is
            // refreshed again, and until then it shows the bitmap that was held before.
            GlideUtil.loadImageBitmap(bookImage, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    coverBitmap = resource;
                    if (coverBitmap != null) {
                        mHandler.sendEmptyMessage(UPDATA_NOTIFICATION);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MediaSource buildMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        // URIs the player recognises as HLS get an HLS source. Every other URI is played as a
        // progressive file.
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Pausing before notifyLockScreen makes the listeners receive a stopped state before
            // the player is released.
            player.setPlayWhenReady(false);
        }
        notifyLockScreen();
        isResetPlay = -1;
        unregisterHeadsetReceiver();
        unregisterListener();
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * Sends a history entry when real_duration has reached 300 ticks or when a section changes.
     * The counter is reset only for a logged-in user; for a guest it keeps growing, so every tick
     * past 300 sends another entry.
     */
    public void addPlayTime(boolean isChangeSection) {
        try {
            if (real_duration >= 300 || isChangeSection) {
                if (player != null) {
                    PlayerUtils.addListerHistory(detailBean, chapterBean, player.getCurrentPosition(), real_duration);
                    if (AppUtils.isLogin()) {
                        real_duration = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds click intents to the RemoteViews built by the UPDATA_NOTIFICATION message and posts the
     * notification in the foreground, so it needs remoteViews to be set first. Distinct request
     * codes keep the broadcasts from replacing each other: 1 close, 3 pre, 4 next, and 5 or 6 for
     * pause or play.
     */
    private void setNotification() {
        try {
            Intent intent = new Intent(this, MyPlayerActivity.class);
            if (PreferenceHelper.getIs_radio_station()) {
                intent.putExtra("book_name", "RadioStation");
            }
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.notice, pi);
            Intent close = new Intent(this, MyNotifyBroadcast.class);
            close.setAction("close");
            PendingIntent pi_close = PendingIntent.getBroadcast(this, 1, close, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_close, pi_close);
            if (player != null) {
                boolean isPlay = player.getPlayWhenReady();
                Intent play = new Intent(this, MyNotifyBroadcast.class);
                // The play button's action follows the current state. While playing it sends
                // "pause", and while paused it sends "play".
                play.setAction(isPlay ? "pause" : "play");
                PendingIntent pi_play = PendingIntent.getBroadcast(this, isPlay ? 5 : 6, play, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.widget_play, pi_play);
            }
            Intent pre = new Intent(this, MyNotifyBroadcast.class);
            pre.setAction("pre");
            PendingIntent preClick = PendingIntent.getBroadcast(this, 3, pre, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_prev, preClick);
            Intent next = new Intent(this, MyNotifyBroadcast.class);
            next.setAction("next");
            PendingIntent nextClick = PendingIntent.getBroadcast(this, 4, next, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_next, nextClick);
            Notification notification = null;
            // From API 26 a channel is required. Re-creating it with the same id on each refresh
            // still leaves a single channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                //设置渠道通知的优先级
                NotificationChannel myHom = new NotificationChannel("my_channel_1000", "web", NotificationManager.IMPORTANCE_LOW);
                myHom.setSound(null, null);
                manager.createNotificationChannel(myHom);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_1000") //参数二为channelId
                        .setChannelId("my_channel_1000")
                        .setContentTitle("通知")
                        .setContent(remoteViews)
                        .setSmallIcon(R.mipmap.app_icon);
                notification = builder.build();
            } else {
                // 定义通知栏展现的内容信息
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
                builder.setSmallIcon(R.mipmap.app_icon);        //状态栏上出现的图标
                //手机系统status_bar上的大图标
                Bitmap btm = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
                builder.setLargeIcon(btm);
                notification = builder.build();
                //设置通知栏
                notification.contentView = remoteViews;
                notification.bigContentView = remoteViews;
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
                notification.icon = R.mipmap.app_icon;
            }
            startForeground(notify_id, notification);//播放音乐时,将service提到系统的前台，保证service不被杀死
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the cover, title and play state to the lock screen listener. The two player button
     * listeners are skipped for stations because detailBean is null there.
     */
    private void notifyLockScreen() {
        if (player == null) {
            return;
        }
        if (ListenerManager.getInstance().getNotifyLockScreen() != null) {
            ListenerManager.getInstance().getNotifyLockScreen().play(bookImage, chapterName, player.getPlayWhenReady());
        }
        if (ListenerManager.getInstance().getPlayerButtonShow() != null && detailBean != null) {
            ListenerManager.getInstance().getPlayerButtonShow().onShow(playType == 2, player.getPlayWhenReady(), bookImage);
        }
        if (ListenerManager.getInstance().getPlayerButtonDetailShow() != null && detailBean != null) {
            ListenerManager.getInstance().getPlayerButtonDetailShow().onShow(currentChapterId, player.getPlayWhenReady(), currentPosition, detailBean.getIs_collect());
        }
    }

    @Override
    public void play() {
        if (player != null && canResume()) {
            player.setPlayWhenReady(true);
        }
        mHandler.sendEmptyMessage(UPDATA_NOTIFICATION);
    }

    @Override
    public void pause() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                PreferenceHelper.putBoolean("is_play", false);
            } else if (canResume()) {
                player.setPlayWhenReady(true);
            }
        }
        mHandler.sendEmptyMessage(UPDATA_NOTIFICATION);
    }

    /**
     * Only ever pauses and never resumes. The focus listener calls it on focus loss.
     */
    public void stop() {
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            PreferenceHelper.putBoolean("is_play", false);
        }
        mHandler.sendEmptyMessage(UPDATA_NOTIFICATION);
    }

    @Override
    public void next() {
        try {
            int next = player.getNextWindowIndex();
            if (next != C.INDEX_UNSET) {
                if (next < (isStation ? stationList.size() : list.size())) {
                    player.seekToDefaultPosition(next);
                    mHandler.sendEmptyMessage(UPDATA_NOTIFICATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pre() {
        try {
            // Returns C.INDEX_UNSET at the first book chapter, so nothing happens there.
            int pre = player.getPreviousWindowIndex();
            if (pre != C.INDEX_UNSET) {
                player.seekToDefaultPosition(pre);
                mHandler.sendEmptyMessage(UPDATA_NOTIFICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        stopForeground(true);
    }

    /**
     * 未购买的章节在试听暂停后不能恢复播放；购买或开通会员后再检查一次
     */
    private boolean canResume() {
        // Re-running checkBuy picks up a purchase or VIP status granted since the last check. If
        // the chapter is still unpaid, it also queues another eight-second pause.
        if (needBuy) {
            checkBuy();
        }
        return !needBuy;
    }

    /**
     * 判断当前章节是否需要购买，需要购买时8秒后暂停播放
     */
    public void checkBuy() {
        // A chapter is paid-only when getIs_vipB is true and getIs_payB is false. A guest, or a
        // logged-in user whose getVip_end_time is false, then gets needBuy and a STOP_PLAY after
        // eight seconds as a trial. needBuy is reset at the start, so a free chapter clears it.
        // Since this runs on every STATE_READY, several STOP_PLAY messages can be queued.
        try {
            needBuy = false;
            if (chapterBean != null) {
                boolean isBuy = chapterBean.getIs_vipB();
                boolean isPay = chapterBean.getIs_payB();
                if (isBuy && !isPay) {
                    if (!AppUtils.isLogin()) {
                        mHandler.sendEmptyMessageDelayed(STOP_PLAY, 8000);
                        needBuy = true;
                    } else if (AppUtils.isLogin() && !UserInfo.getInstance().getVip_end_time()) {
                        mHandler.sendEmptyMessageDelayed(STOP_PLAY, 8000);
                        needBuy = true;
                    }
                } else {
                    needBuy = false;
                }
            } else {
                needBuy = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startLockScreen() {
        try {
            // The lock screen opens unless the "open_lock_screen" preference is false, and it is
            // on by default. The activity needs FLAG_ACTIVITY_NEW_TASK because it is started from
            // a service.
            if (player != null && PreferenceHelper.getBoolean("open_lock_screen", true)) {
                Intent intent = new Intent(this, LockScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bookImg", bookImage);
                intent.putExtra("book_play", player.getPlayWhenReady());
                intent.putExtra("book_name", chapterName);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initializePlayer() {
        // Runs only after onPlayerError flagged a network failure. It rebuilds from the saved pos
        // and second with the existing playType and data, resumes according to the stored
        // "is_play" flag and posts action 8.
        if (inErrorState) {
            boolean isPlay = PreferenceHelper.getIsPlay();
            preparePlay(isPlay);
            EventBus.getDefault().post(new PlayAction(8));
            inErrorState = false;
        }
    }

    /**
     * Seconds sleep mode; passing false stops it. A second start while one is running is ignored,
     * and the running task keeps reading countDown, so a new value set by onEvent takes effect on
     * the next tick.
     */
    public void startTimer(boolean isStartAlarm) {
        try {
            if (!isStartAlarm) {
                stopTimer();
                return;
            }
            if (timer != null || timerTask != null) return;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    // Posts the value before the decrement. For example, countDown 3 posts 3, 2, 1
                    // and then 0, and the message carrying 0 pauses playback and stops the timer.
                    message.obj = countDown--;
                    message.what = UPDATA_TIME;
                    mHandler.sendMessage(message);
                }
            };
            // The first tick fires at once, and later ticks follow every 1000 ms on the Timer's
            // own thread. Each tick is handed to mHandler.
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the "start_alarm0" preference and cancels the timer. When no timer is running, only
     * the preference write happens.
     */
    public void stopTimer() {
        try {
            PreferenceHelper.putBoolean("start_alarm0", false);
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A transient loss pauses playback and sets isCallStop only if it was playing, so a later gain
     * resumes only playback that this listener paused. A permanent loss or a duck request pauses
     * and clears the flag. Resuming goes through play(), so the paywall still applies.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //重新获取音频焦点
                    if (isCallStop) {
                        play();
                        isCallStop = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    //失去音频焦点
                    stop();
                    isCallStop = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //失去焦点，但有权播放声音，需降低声音的情况
                    stop();
                    isCallStop = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //暂时失去焦点，等待重新获取焦点的情况
                    if (!isCallStop && player != null && player.getPlayWhenReady()) {
                        isCallStop = true;
                        stop();
                    } else {
                        isCallStop = false;
                    }
                    break;
            }
        }
    };

    public void registerHeadsetReceiver() {
        // Sets up audio, media button and network receivers. It routes media buttons to
        // MyNotifyBroadcast and watches connectivity changes through NetWorkChangReceiver.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        ComponentName name = new ComponentName(getPackageName(), MyNotifyBroadcast.class.getName());
        audioManager.registerMediaButtonEventReceiver(name);
        IntentFilter itf = new IntentFilter();
        itf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkChangReceiver = new NetWorkChangReceiver();
        registerReceiver(netWorkChangReceiver, itf);
    }

    public void unregisterHeadsetReceiver() {
        if (audioManager != null) {
            ComponentName name = new ComponentName(getPackageName(), MyNotifyBroadcast.class.getName());
            // Abandons audio focus as well, so a gain can no longer resume playback after
            // destruction.
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
            audioManager.unregisterMediaButtonEventReceiver(name);
        }
        try {
            // This call is wrapped so that a failure to unregister only prints and does not stop
            // onDestroy.
            unregisterReceiver(netWorkChangReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterListener() {
        // Undoes the screen-on, screen-off and user-present registration made in onCreate.
        unregisterReceiver(screenBroadcastReceiver);
    }

    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenBroadcastReceiver, filter);
    }

    /**
     * Runs on each STATE_READY and stores the book id, chapter id and period index in preferences.
     * For stations detailBean and chapterBean are null, so only the index is updated.
     */
    public void saveLastPlayBookId() {
        if (detailBean != null) {
            PreferenceHelper.putInt("now_book_id", detailBean.getBook_id());
        }
        if (chapterBean != null) {
            PreferenceHelper.putInt("now_chapter_id", (int) chapterBean.getChapter_id());
        }
        if (player != null) {
            PreferenceHelper.putInt("now_position", player.getCurrentPeriodIndex());
        }
    }

}

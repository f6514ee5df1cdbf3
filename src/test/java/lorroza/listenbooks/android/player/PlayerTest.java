/*
 * Robolectric tests drive the app's player screen, PlayService and ExoPlayer against the Server
 * that AppHost.server() returns, opening screens through the app's own ActivityUtil calls. Each
 * test then steps the main looper and Robolectric's clock with run or hold until a condition on
 * the player, the views, preferences or the server's recorded requests holds. newService builds
 * the service and registers a PlayBinder for binds to PlayService; its getPlayer first hands
 * queued start commands to the service through deliverStarts, so a bind sees the player those
 * commands made. Screens started go into opened, and tearDown destroys them before the service.
 */
package lorroza.listenbooks.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.LockScreenActivity;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.StationBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.enumeration.PlayAction;
import lorroza.listenbooks.android.fragment.PlayerFragment;
import lorroza.listenbooks.android.fragment.PlayerFragment2;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** The player (A5): books and stations played by ExoPlayer from the stand-in, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * One day in milliseconds, used to set play_network_hint six and eight days before the clock's
     * current time.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /** The stations of type 1 (国家台) in the stand-in, in list order. */
    private static final String[] STATIONS = {"中央新闻广播", "经济之声"};
    /**
     * Replaced mid-test when the notification test starts a new server, so later request checks
     * see only the new server's log.
     */
    private Server server;
    private Application app;
    /**
     * Rebuilt by newService; every player() and deliverStarts call goes to the current instance.
     */
    private ServiceController<PlayService> service;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Start ids handed to startCommand, incremented once per delivered command, so each command
     * gets a new id.
     */
    private int starts;
    /** The chapter (period) at which a player that a start command made first reported ready; -1 before. */
    private int firstReady = -1;

    @Before
    public void setUp() {
        // The server comes before any screen opens, because screens request from it as soon as
        // they are set up.
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        // Clears the static UserInfo field so a user set by an earlier test in the same JVM does
        // not carry over.
        UserInfo.userInfo = null;
        // frames come with the clock, so the spinning cover does not move the clock (and playback) on its own
        ShadowChoreographer.setPaused(true);
        // Wi-Fi is the default; the mobile-data tests replace it with TYPE_MOBILE before opening
        // the player.
        network(ConnectivityManager.TYPE_WIFI);
        newService();
    }

    @After
    public void tearDown() {
        // Controllers that closeAll already destroyed were removed from the list; screens that
        // finished themselves may throw here, which is caught.
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        // The service goes last, after every screen bound to it is destroyed.
        service.destroy();
    }

    @Test
    public void bookPlaysOnFromTheChosenChapterAndLeavingUpdatesTheMiniPlayer() {
        Activity main = start(new Intent(app, MainActivity.class));
        // Before anything plays, the main screen's mini-player button is hidden; the last
        // assertion checks it shows after leaving the player.
        assertEquals(View.GONE, main.findViewById(R.id.player_button).getVisibility());
        Activity screen = open(() -> ActivityUtil.toPlayerActivity(main, 107, 10702, true));
        // Four-second chapters end within 30 s of real time because run keeps advancing the app's
        // clock.
        assertTrue(run(() -> state() == Player.STATE_ENDED, 30000));
        // Period 1 is chapter 10702, so the first ready state came after the seek to the chosen
        // chapter.
        assertEquals(1, firstReady);
        View page = page(screen);
        // Index 3 is the last of the book's four chapters, where playback ended.
        assertEquals(3, player().getCurrentPeriodIndex());
        assertEquals("第4夜 冬天的雪", text(page, R.id.book_chapter_name));
        assertEquals("00:04", text(page, R.id.exo_duration));
        assertEquals("00:04", text(page, R.id.exo_position));
        assertEquals("已经全部听完啦！", ShadowToast.getTextOfLatestToast());
        // requests drops duplicates, so each chapter file appears once even if fetched twice.
        List<String> audio = requests("audio/");
        // the service seeks to the chosen chapter just after prepare, so the player's thread may open the first one before
        audio.remove("audio/10701.wav");
        assertEquals("[audio/10702.wav, audio/10703.wav, audio/10704.wav]", audio.toString());
        assertEquals(107, PreferenceHelper.getInt("now_book_id", 0));
        assertEquals(10704, PreferenceHelper.getInt("now_chapter_id", 0));
        page.findViewById(R.id.exo_prev).performClick(); // to the start of the last chapter
        page.findViewById(R.id.exo_prev).performClick();
        assertTrue(run(() -> "第3夜 秋天的松果".equals(text(page, R.id.book_chapter_name)), 5000));
        // now_position is the chapter's index: the third chapter has index 2.
        assertEquals(2, PreferenceHelper.getInt("now_position", 0));
        page.findViewById(R.id.exo_next).performClick();
        // exo_next returns to the last chapter, index 3, and waits until it is ready.
        assertTrue(run(() -> player().getCurrentPeriodIndex() == 3 && state() == Player.STATE_READY, 5000));
        page.findViewById(R.id.title_leftIco).performClick();
        assertTrue(screen.isFinishing());
        // The back arrow finishes the screen and getIsPlay reports false afterwards.
        assertFalse(PreferenceHelper.getIsPlay());
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_button).getVisibility());
    }

    @Test
    public void boughtChapterOfAVipBookHasItsUrlDecryptedAndPlays() {
        AppHost.login("13800000000", "123456");
        // The chapter is bought first, and the test waits for the subscribe request, so it is paid
        // before the player opens.
        PlayerUtils.buyChapter(103, 10303, 1, false, null);
        assertTrue(run(() -> requests("voicedbook_subscribe").size() == 1, 5000));
        open(() -> ActivityUtil.toPlayerActivity(app, 103, 10303, true));
        // Period index 3 means playback went past index 2, the bought chapter 10303.
        assertTrue(run(() -> player() != null && player().getCurrentPeriodIndex() == 3, 30000));
        // The media item holds the plain server URL, which is what is left after the app decrypts
        // it.
        assertEquals(server.baseUrl() + "audio/10303.wav", player().getMediaItemAt(2).playbackProperties.uri.toString());
        assertTrue(requests("audio/").contains("audio/10303.wav"));
    }

    @Test
    public void sleepTimerByChaptersPausesAtTheStartOfTheNextChapter() {
        View page = page(open(() -> ActivityUtil.toPlayerActivity(app, 107, 0, true)));
        // Waits until the third chapter is playing before setting the timer, so the next chapter
        // start is the fourth.
        assertTrue(run(() -> state() == Player.STATE_READY && player().getCurrentPeriodIndex() == 2, 10000));
        // Index 0 of the chapter list is the first choice in the pop-up.
        View pop = timer(page, R.id.chapter_recycler, 0); // 1集
        assertEquals("已定时", text(page, R.id.play_dingshi));
        assertTrue(PreferenceHelper.getBoolean("start_alarm1", false));
        assertTrue(run(() -> text(pop, R.id.time_show).startsWith("1集"), 3000));
        assertTrue(run(() -> !player().getPlayWhenReady(), 10000));
        // The pause comes at index 3 under two seconds in, i.e. at the start of the next chapter.
        assertEquals(3, player().getCurrentPeriodIndex());
        assertTrue(player().getCurrentPosition() < 2000);
        assertEquals("定时", text(page, R.id.play_dingshi));
        assertFalse(PreferenceHelper.getBoolean("start_alarm1", true));
    }

    @Test
    public void sleepTimerByMinutesCountsDownAndPauses() {
        // Stations are used here because their chapters are long enough for a countdown to run.
        View page = page(openStation());
        assertTrue(run(() -> state() == Player.STATE_READY && player().getPlayWhenReady(), 10000));
        View pop = timer(page, R.id.minute_recycler, 0); // 10分钟
        // counting down from ten minutes (a chapter change also takes a second off)
        assertTrue(hold(() -> text(pop, R.id.time_show).matches("(10:00|09:5\\d)\\s+后停止播放"), 3000));
        assertTrue(PreferenceHelper.getBoolean("start_alarm0", false));
        // a new value replaces the running countdown, as another pick in the pop-up does (the
        // countdown runs on real seconds, and the 10-second stations keep changing meanwhile)
        EventBus.getDefault().post(new PlayAction(2, true, 1));
        // The pause must come from the new countdown within five real seconds while the app's
        // clock is nearly held.
        assertTrue(hold(() -> !player().getPlayWhenReady(), 5000));
        assertEquals("已为您定时关闭播放", ShadowToast.getTextOfLatestToast());
        assertEquals("定时", text(page, R.id.play_dingshi));
        assertFalse(PreferenceHelper.getBoolean("start_alarm0", true));
    }

    @Test
    public void chosenSpeedReachesThePlayerAndIsKept() {
        View page = page(open(() -> ActivityUtil.toPlayerActivity(app, 107, 0, true)));
        assertTrue(run(() -> state() == Player.STATE_READY, 10000));
        page.findViewById(R.id.play_speed).performClick();
        // tv_speed5 sets speed 1.5 with pitch unchanged and stores index 4 in select_speed.
        AppHost.dialog().findViewById(R.id.tv_speed5).performClick();
        assertEquals(1.5f, player().getPlaybackParameters().speed, 0.001f);
        assertEquals(1.0f, player().getPlaybackParameters().pitch, 0.001f);
        assertEquals(4, PreferenceHelper.getInt("select_speed", 2));
        assertEquals("1.5", text(page, R.id.tv_speed_num));
        player().setPlaybackParameters(PlaybackParameters.DEFAULT); // a new screen applies the kept speed
        // Reopening with book 0, chapter 0 and false shows the player for what is already playing,
        // without a new book.
        View again = page(open(() -> ActivityUtil.toPlayerActivity(app, 0, 0, false)));
        assertTrue(run(() -> player().getPlaybackParameters().speed == 1.5f, 5000));
        assertEquals("1.5", text(again, R.id.tv_speed_num));
    }

    @Test
    public void mobileDataReminderHoldsPlaybackUntilAccepted() {
        network(ConnectivityManager.TYPE_MOBILE);
        open(() -> ActivityUtil.toPlayerActivity(app, 107, 0, true));
        // Waits for both the reminder and a prepared player, so the check that playback is held is
        // meaningful.
        assertTrue(run(() -> AppHost.dialog() != null && state() == Player.STATE_READY, 10000));
        Dialog reminder = AppHost.dialog();
        assertTrue(AppHost.texts(reminder.getWindow().getDecorView()).contains("当前无WIFI连接,是否使用流量播放"));
        assertFalse(player().getPlayWhenReady());
        reminder.findViewById(R.id.subscribe).performClick();
        assertTrue(player().getPlayWhenReady());
        // Accepting stores the current time in play_network_hint, allowed to differ by one second.
        assertEquals(System.currentTimeMillis(), PreferenceHelper.getLong("play_network_hint", 0), 1000);
    }

    @Test
    public void mobileDataReminderComesBackAfterSevenDaysAndCancelKeepsPlaybackPaused() {
        // The clock is moved a month forward first, so that times six and eight days back are real
        // past times on it.
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        network(ConnectivityManager.TYPE_MOBILE);
        // Six days is inside the seven-day window, so no reminder shows and playback starts.
        PreferenceHelper.putLong("play_network_hint", System.currentTimeMillis() - 6 * DAY);
        open(() -> ActivityUtil.toPlayerActivity(app, 107, 0, true));
        assertTrue(run(() -> state() == Player.STATE_READY && player().getPlayWhenReady(), 10000));
        assertNull(AppHost.dialog());
        closeAll();
        newService(); // a fresh start of the service
        // Eight days is outside the window, so the fresh service shows the reminder again.
        long old = System.currentTimeMillis() - 8 * DAY;
        PreferenceHelper.putLong("play_network_hint", old);
        open(() -> ActivityUtil.toPlayerActivity(app, 107, 0, true));
        assertTrue(run(() -> AppHost.dialog() != null && state() == Player.STATE_READY, 10000));
        AppHost.dialog().findViewById(R.id.cancle).performClick();
        assertNull(AppHost.dialog());
        // A run whose condition never holds only waits: here half a second of real time for a late
        // resume to show.
        run(() -> false, 500);
        assertFalse(player().getPlayWhenReady());
        // Cancelling leaves the stored hint time as it was, so the reminder stays due.
        assertEquals(old, PreferenceHelper.getLong("play_network_hint", 0));
    }

    @Test
    public void radioStationPlaysItsListCollectsAndRecordsHistory() {
        AppHost.login("13800000000", "123456");
        View page = page(openStation());
        // Login comes first, so history is sent to the server; the wait ends at the first station
        // history request.
        assertTrue(run(() -> requests("voicedradio_addHistory").size() > 0, 15000));
        assertTrue(requests("voiced_radioListv1").get(0).contains("pagesize=1000&type=country&typeId=1"));
        assertTrue(requests("voicedradio_checkChannelCollect").contains("voicedradio_checkChannelCollect?channelId=9002"));
        // Pulls the digits after radio_id, with or without escaped quotes around key and value: a
        // body holding radio_id\":\"9002\" gives 9002.
        String heard = requests("voicedradio_addHistory").get(0).replaceAll(".*radio_id\\\\?\"?:\\\\?\"?(\\d+).*", "$1");
        // The local history row is keyed by that station id.
        HisToryItem row = MyApplication.getDaoInstant().getHisToryItemDao().load(Long.parseLong(heard));
        assertEquals(0, row.getDuration());
        assertTrue(row.getIsUpLoad());
        page.findViewById(R.id.exo_pause).performClick();
        run(() -> false, 500);
        // Station ids follow list order from 9001, so period index 1 gives 9002 and STATIONS[1].
        int id = 9001 + player().getCurrentPeriodIndex();
        assertEquals(STATIONS[id - 9001], text(page, R.id.title_text));
        assertEquals(id, PreferenceHelper.getInt("now_book_id", 0));
        // Stations store chapter id 1 in now_chapter_id.
        assertEquals(1, PreferenceHelper.getInt("now_chapter_id", 0));
        assertEquals("country", PreferenceHelper.getString("channel_type", ""));
        // The collect button toggles: the first tap adds the station, the second removes it, each
        // checked in its label and request.
        page.findViewById(R.id.play_collect).performClick();
        assertTrue(run(() -> "已收藏".equals(text(page, R.id.play_collect)), 5000));
        assertTrue(requests("voicedradio_addCollect").contains("voicedradio_addCollect?radio_id=" + id));
        page.findViewById(R.id.play_collect).performClick();
        assertTrue(run(() -> "收藏".equals(text(page, R.id.play_collect)), 5000));
        assertTrue(requests("voicedradio_delCollect").contains("voicedradio_delCollect?radio_ids=" + id));
    }

    @Test
    public void notificationButtonsReachTheServiceAndANetworkErrorRecovers() {
        open(() -> ActivityUtil.toPlayerActivity(app, 107, 10703, true));
        assertTrue(run(() -> state() == Player.STATE_ENDED, 30000));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // After playback ended, the notification's previous button steps back one chapter to index
        // 2.
        AppHost.tapNotification("pre", 3);
        assertTrue(run(() -> player().getCurrentPeriodIndex() == 2 && state() == Player.STATE_READY, 5000));
        AppHost.tapNotification("play", 6);
        assertTrue(run(() -> player().getPlayWhenReady(), 2000));
        AppHost.tapNotification("pause", 5);
        assertTrue(run(() -> !player().getPlayWhenReady(), 2000));
        // Waits a second so the cover has arrived and refreshed the notification before close is
        // tapped.
        run(() -> false, 1000); // the cover has come and refreshed the notification
        AppHost.tapNotification("close", 1);
        // Close takes the service out of the foreground.
        assertTrue(run(() -> shadowOf(service.get()).isForegroundStopped(), 2000));
        // the network goes while a chapter must be fetched again, and comes back
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network and the server stopped, fetching the earlier chapter again must
        // fail.
        server.stop();
        AppHost.tapNotification("pre", 3);
        // The error toast may take long in real time, hence the 60 s limit.
        assertTrue(run(() -> "请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()), 60000));
        // Keeps the failed player so the recovery check can require a different instance.
        SimpleExoPlayer failed = player();
        server = AppHost.server();
        network(ConnectivityManager.TYPE_WIFI);
        // The connectivity broadcast is what makes the app react to the returned network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Recovery needs a new player, an audio request on the new server and playback set to go
        // on.
        assertTrue(run(() -> player() != failed && requests("audio/").size() > 0 && player().getPlayWhenReady(), 20000));
        assertNull(player().getPlayerError());
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenWhoseButtonsControlPlayback() {
        openStation();
        assertTrue(run(() -> state() == Player.STATE_READY && PreferenceHelper.getIsPlay(), 10000));
        PreferenceHelper.putBoolean("open_lock_screen", false); // switched off in Settings
        // With the setting off, a screen-off broadcast must start no activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(() -> false, 300);
        assertNull(shadowOf(app).getNextStartedActivity());
        PreferenceHelper.putBoolean("open_lock_screen", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // peek leaves the intent queued, so the next line can take and start it.
        assertTrue(run(() -> shadowOf(app).peekNextStartedActivity() != null, 2000));
        Activity lock = start(shadowOf(app).getNextStartedActivity());
        assertTrue(lock instanceof LockScreenActivity);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.exo_pause).getVisibility());
        lock.findViewById(R.id.exo_pause).performClick();
        assertTrue(run(() -> !player().getPlayWhenReady() && lock.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE, 3000));
        int before = player().getCurrentPeriodIndex();
        lock.findViewById(R.id.exo_next).performClick();
        // The lock screen's chapter name must follow the station at the new period index.
        assertTrue(run(() -> player().getCurrentPeriodIndex() != before
                && STATIONS[player().getCurrentPeriodIndex()].equals(text(lock.getWindow().getDecorView(), R.id.chapter_name)), 3000));
    }

    @Test
    public void listeningSendsHistoryWhenLoggedInAndKeepsTheLocalRowAndProgress() {
        AppHost.login("13800000000", "123456");
        open(() -> ActivityUtil.toPlayerActivity(app, 107, 10703, true));
        assertTrue(run(() -> state() == Player.STATE_ENDED, 30000));
        // Waits for a history request naming chapter 10703 with duration 4, the chapter's length
        // in seconds.
        assertTrue(run(() -> requests("voiced_addHistory").stream().anyMatch(r -> r.contains("\"chapter_id\":10703") && r.contains("\"duration\":4")), 5000));
        HisToryItem row = MyApplication.getDaoInstant().getHisToryItemDao().load(107L);
        assertEquals(107, row.getBook_id());
        // The row may already have moved on to 10704 when playback reached the last chapter.
        assertTrue(row.getChapter_id() == 10703 || row.getChapter_id() == 10704);
        assertTrue(PreferenceHelper.getInt("now_progress", 0) > 0);
    }

    @Test
    public void rowsSavedOfflineAreUploadedAfterLogin() {
        DetailBean book = new DetailBean();
        book.setBook_id(101);
        book.setBook_title("雾城疑案");
        ChapterListBean chapter = new ChapterListBean();
        chapter.setId(10102);
        chapter.setTitle("第2集 旧照片");
        // The row is saved before login, so it is not marked uploaded.
        PlayerUtils.saveHistoryDB(book, chapter, 5000, 1200); // twenty minutes heard offline
        StationBean.Station station = new StationBean.Station();
        station.setChannelId(9003);
        PlayerUtils.addStationHistory(station, "province", 2);
        assertFalse(MyApplication.getDaoInstant().getHisToryItemDao().load(101L).getIsUpLoad());
        // The login screen opens through the app's own call, as a tap would.
        Activity login = open(() -> ActivityUtil.toLoginActivity(app, 2));
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("123456");
        login.findViewById(R.id.login_login_button).performClick();
        // Both the book row and the station row must be marked uploaded once login completes.
        assertTrue(run(() -> MyApplication.getDaoInstant().getHisToryItemDao().load(101L).getIsUpLoad()
                && MyApplication.getDaoInstant().getHisToryItemDao().load(9003L).getIsUpLoad(), 10000));
        String sent = requests("voiced_addHistory").get(0);
        // real_duration carries the 1200 passed to saveHistoryDB, as a string.
        assertTrue(sent, sent.contains("\"book_id\":101") && sent.contains("\"chapter_id\":10102") && sent.contains("\"real_duration\":\"1200\""));
        assertTrue(requests("voicedradio_addHistory").get(0).contains("9003"));
    }

    /**
     * Asks the service for its binder directly; the player may be null before any start command
     * has made one.
     */
    private SimpleExoPlayer player() {
        return ((PlayService.PlayBinder) service.get().onBind(null)).getPlayer();
    }

    /**
     * Gives -1 while no player exists, so waits on a state can run from the very start.
     */
    private int state() {
        return player() == null ? -1 : player().getPlaybackState();
    }

    /**
     * Keeps only requests starting with the prefix, each once, in the order first seen.
     */
    private List<String> requests(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).distinct().collect(Collectors.toList());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The player page of the player screen (the other page holds the comments), once laid out. */
    private View page(Activity screen) {
        // A one-element array lets the lambda hand the found view back; with several matching
        // fragments the last one wins.
        View[] page = new View[1];
        run(() -> {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if ((f instanceof PlayerFragment || f instanceof PlayerFragment2) && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        }, 1000);
        assertNotNull("no player page", page[0]);
        return page[0];
    }

    /** Opens the sleep timer pop-up and taps one of its choices; returns the pop-up's view. */
    private View timer(View page, int list, int index) {
        // The pop-up is the latest one the app created after the tap.
        page.findViewById(R.id.play_dingshi).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        View content = pop.getContentView();
        // The pop-up is measured and laid out here at a fixed 1080 px width, so its lists have
        // rows to click.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        ((ViewGroup) content.findViewById(list)).getChildAt(index).performClick();
        return content;
    }

    private Activity openStation() {
        // Opens station 9002 of type 1 in the country list, the second entry of STATIONS.
        return open(() -> ActivityUtil.toPlayerActivity(app, "RadioStation", 9002, 1, "country", 0));
    }


    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the given type as the connected active network; the notification test also sets
        // it to null.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The system creates the service on its first start or bind, and runs the start commands sent
     * before a bind ahead of that bind's connection callback.
     */
    private void newService() {
        // The previous service is destroyed first, so only one instance takes start commands.
        if (service != null) {
            service.destroy();
        }
        service = Robolectric.buildService(PlayService.class).create();
        // Binds to PlayService now connect to this instance; getPlayer delivers queued start
        // commands first.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().new PlayBinder() {
            @Override
            public SimpleExoPlayer getPlayer() {
                deliverStarts();
                return super.getPlayer();
            }
        });
    }

    private void deliverStarts() {
        Intent intent;
        // Drains every queued service start; only intents with reset_play reach startCommand, the
        // others are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.hasExtra("reset_play")) {
                service.withIntent(intent).startCommand(0, ++starts);
                // Each delivered command adds a listener to the player then current; firstReady is
                // still set once.
                watchFirstReady(player());
            }
        }
    }

    /** Notes the period of the player's first ready state, which the main thread may see only after later ones within one step. */
    private void watchFirstReady(SimpleExoPlayer player) {
        // A command may leave no player, so nothing is watched then.
        if (player != null) {
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // Only the first ready state counts; later ones keep the period already noted.
                    if (firstReady < 0 && state == Player.STATE_READY) {
                        firstReady = player.getCurrentPeriodIndex();
                    }
                }
            });
        }
    }

    /** Runs what the app does to open a screen, then starts that screen as the system would. */
    private Activity open(Runnable tap) {
        // The tap queues the screen's intent, which start then takes.
        tap.run();
        return start(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent's extras reach the
            // screen.
            ActivityController<?> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            // Added before setup, so tearDown still tries the screen if setup throws.
            opened.add(c);
            // setup runs create, start, resume and the steps up to visible.
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeAll() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // Cleared so tearDown does not destroy the same screens again.
        opened.clear();
    }

    /** Lets real time pass with the app's clock (nearly) held. */
    private boolean hold(BooleanSupplier condition, long ms) {
        // Each pass moves the app's clock 1 ms and sleeps 20 ms, so 3000 ms of real time move it
        // about 150 ms.
        long end = System.nanoTime() + ms * 1000000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if the condition had not held.
                return false;
            }
        }
    }

    /**
     * Lets the app's clock move in small steps, which is what moves playback here, giving the
     * stand-in and the player's threads real time between steps; start commands reach the service.
     * It gives up after ms of real time, as AppHost.idleUntil does.
     */
    private boolean run(BooleanSupplier condition, long ms) {
        // Each pass advances the app's clock 20 ms and sleeps 5 ms; 30000 ms of real time can thus
        // cover minutes of app time.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            deliverStarts();
            // idle runs only tasks already due; the clock moves later in the pass, after the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}

/*
 * Drives the app's chapter downloads end to end under Robolectric: single downloads from a book's
 * chapter list, batches queued from the batch screen, the download list's pause, resume and delete
 * controls, offline playback, and the refresh of stale queued URLs. Each test starts real
 * activities through ActivityUtil and AppHost, then checks three things: the greenDAO rows read
 * back by row() and book(), the files on disk, and the request log of the server from
 * AppHost.server(). Robolectric only records service start and stop intents, so runServices()
 * replays them into one DownLoadService controller; tests call it after every action that should
 * begin, pause or resume downloading. SlowHost serves half a body and then holds the connection,
 * so a download can be caught mid-way and finished with a Range request.
 */
package lorroza.listenbooks.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.fragment.BookChapterFragment;
import lorroza.listenbooks.android.fragment.DownloadedFragment;
import lorroza.listenbooks.android.fragment.DownloadingFragment;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** Downloads (A6): one chapter, a batch, the download list, and offline listening, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Server server;
    private Application app;
    /**
     * The single DownLoadService that runServices() feeds intents to. It is null when no service
     * is running or after the app has stopped it, and the pause test asserts exactly that.
     */
    private ServiceController<DownLoadService> service;

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        UserInfo.userInfo = null;
        DownloadingFragment.isStartDownLoad = false;
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Test
    public void oneChapterFromTheChapterListLandsInTheAppFiles() {
        RecyclerView list = chapterList(101);
        list.getChildAt(0).findViewById(R.id.downLoad_item).performClick();

        // Downloads finish off the main thread, so the test polls until the chapter row exists and
        // carries a path; the assertion fails if that takes longer than 10000 ms.
        assertTrue(AppHost.idleUntil(() -> row(10101) != null && row(10101).getPath() != null, 10000));
        File file = new File(row(10101).getPath());
        assertEquals(app.getFilesDir(), file.getParentFile());
        // The saved file must be exactly as long as the Content-Length that the server reports
        // when get() fetches the same audio path directly.
        assertEquals(get("audio/10101.wav", null), file.length());
        assertTrue(AppHost.texts(list.getChildAt(0)).contains("已下载"));
        assertEquals(1f, book(101).getTotal_down_chapter(), 0f);
        // Once the only running download ends, the now_start_thread preference must be back at 0;
        // the next test waits for the same value before tapping again.
        assertEquals(0, PreferenceHelper.getInt("now_start_thread", -1));
        assertTrue(server.requests().contains("audio/10101.wav"));
    }

    @Test
    public void theIconShowsOnlyForChaptersTheUserMayHear() {
        // Row 1 shows the download icon with nobody logged in, while rows 2 and 3 start hidden.
        RecyclerView list = chapterList(103);
        assertEquals(View.VISIBLE, icon(list, 1));
        assertEquals(View.GONE, icon(list, 2));

        // Subscribing to chapter 10303 as a logged-in user unlocks row 2 only. The list is
        // reopened after each change so the icons are computed again from the new state.
        String token = AppHost.login("13800000000", "123456");
        get("voicedbook_subscribe?book_id=103&chapter_id=10303&number=1", token);
        list = chapterList(103);
        assertEquals(View.VISIBLE, icon(list, 2));
        assertEquals(View.GONE, icon(list, 3));

        // The VIP end time is in seconds since the epoch; now plus 86400 puts it one day ahead,
        // which unlocks row 3 as well.
        UserInfo.getInstance().setVip_end_time(System.currentTimeMillis() / 1000 + 86400);
        list = chapterList(103);
        assertEquals(View.VISIBLE, icon(list, 3));
    }

    @Test
    public void atMostThreeSingleDownloadsRunAtOnce() throws Exception {
        RecyclerView list = chapterList(101);
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).findViewById(R.id.downLoad_item).performClick();
            // a user's taps are apart in time (the file is named after the start time in ms)
            Thread.sleep(5);
        }
        // After three downloads are running, the fourth tap only shows a toast and creates no row
        // for chapter 10104.
        assertEquals("请稍后下载", ShadowToast.getTextOfLatestToast());
        assertNull(row(10104));

        // Waits until all three running downloads have finished and the counter has dropped back
        // to 0; only then may the fourth tap start a download.
        assertTrue(AppHost.idleUntil(() -> PreferenceHelper.getInt("now_start_thread", -1) == 0, 10000));
        list.getChildAt(3).findViewById(R.id.downLoad_item).performClick();
        assertTrue(AppHost.idleUntil(() -> row(10104) != null && row(10104).getPath() != null, 10000));
        for (long id = 10101; id <= 10104; id++) {
            assertEquals(get("audio/" + id + ".wav", null), new File(row(id).getPath()).length());
        }
    }

    @Test
    public void aBatchQueuesTheChosenChaptersAndDownloadsThemOneByOne() {
        Activity batch = batchScreen(103);
        RecyclerView rows = batch.findViewById(R.id.recyclerView);
        // Selecting all chapters skips those that cannot be downloaded and says so in a toast.
        // Tapping such a row (position 2) by hand is refused with a different toast, and the size
        // line counts only the chapters left selected.
        press(batch.findViewById(R.id.check_all_chapter));
        assertEquals("不支持下载章节已跳过", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(2).performClick();
        assertEquals("该章节暂不支持下载", ShadowToast.getTextOfLatestToast());
        assertTrue(text(batch, R.id.sd_size).startsWith("共选了2章，占314.00KB"));

        // 取消 on the mobile-data reminder downloads nothing
        batch.findViewById(R.id.start_downLoad).performClick();
        AppHost.dialog().findViewById(R.id.cancle).performClick();
        assertNull(row(10301));
        assertNull(shadowOf(batch).getNextStartedActivity());

        startBatch(batch);
        Activity downloads = AppHost.follow(batch);
        // After the batch starts, the download screen opens on page index 1 of its ViewPager, the
        // page holding DownloadingFragment.
        assertEquals(1, ((ViewPager) downloads.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(AppHost.texts(fragment(downloads, DownloadingFragment.class).getView()).containsAll(Arrays.asList("第1章 启航", "第2章 冬眠舱")));
        runServices();

        assertTrue(AppHost.idleUntil(() -> row(10302).getPath() != null, 10000));
        // The two audio requests appear in queue order and nothing else was fetched, which shows
        // the batch runs one chapter after another.
        assertEquals(Arrays.asList("audio/10301.wav", "audio/10302.wav"), audioRequests());
        assertEquals(get("audio/10302.wav", null), new File(row(10302).getPath()).length());
        assertEquals(2f, book(103).getTotal_down_chapter(), 0f);
        // When the queue empties, the downloading page switches to its empty-list text.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(downloads.getWindow().getDecorView()).contains("暂无下载任务"), 3000));
    }

    @Test
    public void theDownloadListShowsProgressPausesResumesAndDeletesABook() throws Exception {
        // Each chapter body is 64000 bytes. The first request gets only 32000 of them and then
        // stalls, so the list settles at 50%.
        SlowHost slow = new SlowHost(64000);
        Activity downloads = queueWithSlowFirst(102, slow);
        DownloadingFragment downloading = fragment(downloads, DownloadingFragment.class);
        runServices();
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(downloading.getView()).contains("下载中50%"), 10000));
        // No request reaches the main server's audio paths, because chapter 1 is fetched from
        // SlowHost and the other chapters wait behind it.
        assertTrue(audioRequests().isEmpty());

        // Pausing stops the service. runServices() consumes the stop intent and clears the field,
        // which the next assertion checks.
        downloads.findViewById(R.id.pause_all).performClick();
        runServices();
        assertNull(service);
        assertEquals("继续下载", text(downloads, R.id.pause_all));
        downloads.findViewById(R.id.pause_all).performClick();
        runServices();
        assertTrue(AppHost.idleUntil(() -> row(10203).getPath() != null, 10000));
        // The resume asks SlowHost for bytes from 32000 exactly once. The finished file must then
        // equal the full body, so the first half was kept and not fetched again.
        assertEquals(Arrays.asList(32000), slow.ranges);
        assertArrayEquals(slow.body, Files.readAllBytes(new File(row(10201).getPath()).toPath()));

        // The paths are collected first because deleting the book removes the rows that hold them.
        List<File> files = new ArrayList<>();
        for (long id = 10201; id <= 10203; id++) {
            files.add(new File(row(id).getPath()));
        }
        ((ViewPager) downloads.findViewById(R.id.viewPager)).setCurrentItem(0);
        // Gives the downloaded page time to load its book rows after the page switch.
        AppHost.pass(200);
        RecyclerView books = fragment(downloads, DownloadedFragment.class).getView().findViewById(R.id.uRecyclerView);
        assertTrue(AppHost.texts(books).contains("已下载3集"));
        books.getChildAt(0).findViewById(R.id.del).performClick();
        confirm();
        // Deleting a book from the downloaded page removes every chapter row, the book row and
        // each audio file.
        assertTrue(MyApplication.getDaoInstant().getChapterListBeanDao().loadAll().isEmpty());
        assertNull(book(102));
        for (File f : files) {
            assertFalse(f.exists());
        }
    }

    @Test
    public void withNoNetworkTheListStillShowsTheQueueAndResume() {
        Activity batch = batchScreen(103);
        press(batch.findViewById(R.id.check_all_chapter));
        startBatch(batch);
        // The network is cut after the batch is queued but before the download list opens, so the
        // list is built without connectivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity downloads = AppHost.follow(batch);

        assertTrue(AppHost.texts(fragment(downloads, DownloadingFragment.class).getView()).containsAll(Arrays.asList("第1章 启航", "第2章 冬眠舱")));
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.pause_all).getVisibility());
        // Without a network the queue is still listed, and the pause button offers resuming.
        assertEquals("继续下载", text(downloads, R.id.pause_all));
    }

    @Test
    public void cancellingTheChapterInProgressLetsTheQueueGoOn() throws Exception {
        SlowHost slow = new SlowHost(64000);
        Activity downloads = queueWithSlowFirst(102, slow);
        RecyclerView rows = fragment(downloads, DownloadingFragment.class).getView().findViewById(R.id.uRecyclerView);
        runServices();
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("下载中50%"), 10000));

        // Deletes the chapter that is stalled half-way. The service is then run again so the queue
        // moves on to chapters 10202 and 10203.
        rows.getChildAt(0).findViewById(R.id.del).performClick();
        confirm();
        runServices();
        assertTrue(AppHost.idleUntil(() -> row(10203).getPath() != null, 10000));
        assertNull(row(10201));
        assertNotNull(row(10202).getPath());
    }

    @Test
    public void offlineADownloadedBookPlaysFromItsFilesWithoutLockedChapters() {
        AppHost.login("13800000000", "123456");
        // A VIP user may download every chapter of book 103, so the whole batch ends with chapter
        // 10306.
        UserInfo.getInstance().setVip_end_time(System.currentTimeMillis() / 1000 + 86400);
        Activity batch = batchScreen(103);
        press(batch.findViewById(R.id.check_all_chapter));
        startBatch(batch);
        AppHost.follow(batch);
        runServices();
        assertTrue(AppHost.idleUntil(() -> row(10306).getPath() != null, 10000));

        // VIP has ended; the app starts again with no network and no server
        UserInfo.getInstance().setVip_end_time(0);
        // clear() empties the greenDAO session's cached entities, so the later reads come from the
        // database as a restarted app would see it.
        MyApplication.getDaoInstant().clear();
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActivityUtil.toMyDownloadActivity(app, false);
        Activity downloads = AppHost.start(shadowOf(app).getNextStartedActivity());
        RecyclerView books = fragment(downloads, DownloadedFragment.class).getView().findViewById(R.id.uRecyclerView);
        assertTrue(AppHost.idleUntil(() -> books.getChildCount() == 1, 3000));
        books.getChildAt(0).performClick();
        Activity detail = AppHost.follow(downloads);
        RecyclerView chapters = detail.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> chapters.getChildCount() > 2, 3000);
        // Position 2 is a chapter the non-VIP user may not hear: it is dimmed to half opacity and
        // cannot be tapped.
        assertEquals(0.5f, chapters.getChildAt(2).getAlpha(), 0f);
        assertFalse(chapters.getChildAt(2).hasOnClickListeners());
        // the system binds the player's service
        ServiceController<PlayService> player = Robolectric.buildService(PlayService.class).create();
        // Robolectric binds nothing by itself, so the player service's binder is registered for
        // the binding the app asks for.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), player.get().onBind(null));
        chapters.getChildAt(0).performClick();
        AppHost.follow(detail);
        AppHost.pass(500);
        // Playing the first downloaded chapter starts the player service for chapter 10301.
        assertEquals(10301, shadowOf(app).getNextStartedService().getIntExtra("chapter_id", 0));

        // The book detail written for the player holds only the two chapters the user may hear,
        // each pointing to a file that exists on disk.
        DetailBean given = FileHelper.readObjectFromJsonFile(app, "book_detail_content", DetailBean.class);
        List<Long> ids = new ArrayList<>();
        for (ChapterListBean c : given.getChapterList()) {
            ids.add(c.getChapter_id());
            assertTrue(new File(c.getPath()).isFile());
        }
        assertEquals(Arrays.asList(10301L, 10302L), ids);
        player.destroy();
    }

    @Test
    public void aQueuedRowGetsTheServersUrlAgainAfterFiveDays() {
        // two queued chapters with an old URL, queued 6 and 4 days ago (wall-clock times, which a restart keeps)
        ChapterListBeanDao dao = MyApplication.getDaoInstant().getChapterListBeanDao();
        // One day is 86,400,000 ms. Chapter 10101 is queued 6 days ago and chapter 10102 4 days
        // ago, so only the first lies past the limit this test checks.
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        for (long id : new long[]{10101, 10102}) {
            // The fields that matter here are the old URL and the final time argument, which is
            // the moment the chapter was queued.
            ChapterListBean c = new ChapterListBean(id, id, 101, "", 6, 0, 0, 0, 0, 0, 94, false, 0, false, true,
                    "http://old.example/" + id, 0, null, now - (id == 10101 ? 6 : 4) * day);
            dao.insertOrReplace(c);
        }
        chapterList(101);
        // Opening the chapter list replaces the stale row's URL with the server's audio path and
        // resets its time to now or later; the 4-day-old row keeps its URL.
        assertEquals(UrlUtils.REQUEST_INTERFACE + "audio/10101.wav", row(10101).getUrl());
        assertTrue(row(10101).getCurrentTime() >= now);
        assertEquals("http://old.example/10102", row(10102).getUrl());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens a book's 目录 tab as the app does and waits for its rows. */
    private RecyclerView chapterList(int bookId) {
        // The true flag and the started intent are passed on unchanged; the list counts as ready
        // once it has laid out at least one row.
        ActivityUtil.toBookDetailsActivity(app, String.valueOf(bookId), true);
        FragmentActivity detail = (FragmentActivity) AppHost.start(shadowOf(app).getNextStartedActivity());
        RecyclerView list = fragment(detail, BookChapterFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() > 0, 10000));
        return list;
    }

    /** 下载 on a book's 目录 tab: the batch screen with its rows. */
    private Activity batchScreen(int bookId) {
        RecyclerView list = chapterList(bookId);
        Activity detail = (Activity) list.getContext();
        // tv_download on the chapter tab opens the batch screen as the next activity of the detail
        // screen.
        fragment(detail, BookChapterFragment.class).getView().findViewById(R.id.tv_download).performClick();
        Activity batch = AppHost.follow(detail);
        RecyclerView rows = batch.findViewById(R.id.recyclerView);
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() > 0, 10000));
        return batch;
    }

    /** Queues chapters 1-3 of a book whose first chapter comes from a slow host; returns the 下载中 list. */
    private Activity queueWithSlowFirst(int bookId, SlowHost slow) {
        Activity batch = batchScreen(bookId);
        RecyclerView rows = batch.findViewById(R.id.recyclerView);
        for (int i = 0; i < 3; i++) {
            // Selects the first three rows, chapters bookId*100+1 to +3; for book 102 that is
            // 10201 to 10203.
            rows.getChildAt(i).performClick();
        }
        startBatch(batch);
        // The row exists only once the batch has been queued, so the URL of chapter 1 is
        // redirected to SlowHost afterwards.
        ChapterListBean first = row(bookId * 100 + 1);
        first.setUrl(slow.url());
        MyApplication.getDaoInstant().getChapterListBeanDao().update(first);
        // Drops the service starts recorded so far, so runServices() cannot fetch chapter 1 from
        // the URL it had before the redirect.
        shadowOf(app).clearStartedServices();
        return AppHost.follow(batch);
    }

    /** 开始下载, then 继续 on the mobile-data reminder. */
    private static void startBatch(Activity batch) {
        batch.findViewById(R.id.start_downLoad).performClick();
        AppHost.dialog().findViewById(R.id.subscribe).performClick();
    }

    /** A finger's tap: the check box takes only pressed clicks. */
    private static void press(View view) {
        view.setPressed(true);
        view.performClick();
    }

    /** Plays the system's part for DownLoadService: creates, starts and stops it as the app asks. */
    private void runServices() {
        ShadowApplication shadow = shadowOf(app);
        // Draining the stop queue means the next start intent creates a fresh service, just as a
        // stopped service would be created again.
        while (shadow.getNextStoppedService() != null) {
            service = null;
        }
        for (Intent start; (start = shadow.getNextStartedService()) != null; ) {
            // A service that stopped itself is discarded, and a new one is built for the next
            // intent.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service = null;
            }
            if (service == null) {
                service = Robolectric.buildService(DownLoadService.class, start).create();
            }
            // Delivers the intent with flags 0 and start id 1.
            service.withIntent(start).startCommand(0, 1);
        }
    }

    /** Taps 确定 on the dialog on top; its listener runs on the next turn of the looper. */
    private static void confirm() {
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pass(100);
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails the test, naming the missing fragment class, when the activity holds no fragment
        // of that type.
        throw new AssertionError(type.getSimpleName());
    }

    private static int icon(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.downLoad_item).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ChapterListBean row(long chapterId) {
        // greenDAO's unique() gives null when no row matches, which the tests use to check that a
        // chapter was never queued or was deleted.
        return MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder()
                .where(ChapterListBeanDao.Properties.Chapter_id.eq(chapterId)).unique();
    }

    private static DetailBean book(long bookId) {
        return MyApplication.getDaoInstant().getDetailBeanDao().load(bookId);
    }

    private List<String> audioRequests() {
        return server.requests().stream().filter(r -> r.startsWith("audio/")).collect(Collectors.toList());
    }

    /** The length of what the stand-in serves at the path (with the token, when given). */
    private static long get(String path, String token) {
        try {
            // Only the headers matter: the stream is opened and closed unread, and the declared
            // length is returned (-1 if the server sends none). Any failure is rethrown unchecked
            // so the tests need no throws clause.
            HttpURLConnection c = (HttpURLConnection) new URL(UrlUtils.REQUEST_INTERFACE + path).openConnection();
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            c.getInputStream().close();
            return c.getContentLengthLong();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A host that sends the first half of its body and holds the line; a request from byte N > 0 gets the rest. */
    private static final class SlowHost extends Thread {
        final byte[] body;
        final List<Integer> ranges = Collections.synchronizedList(new ArrayList<>());
        /**
         * Port 0 picks any free port on loopback, with a backlog of 10 connections.
         */
        private final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // a connection left open stays referenced, else the collector's cleaner may close it mid-download
        private final List<Socket> open = new ArrayList<>();

        SlowHost(int size) throws Exception {
            body = new byte[size];
            // Seeding Random with the size makes the body the same in every run.
            new java.util.Random(size).nextBytes(body);
            setDaemon(true);
            start();
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/slow.wav";
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Socket s = socket.accept();
                    open.add(s);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    int from = 0;
                    // Reads request headers up to the blank line. For "Range: bytes=32000-" the 13
                    // characters of the prefix are skipped and 32000 is parsed.
                    for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                        if (line.toLowerCase().startsWith("range: bytes=")) {
                            from = Integer.parseInt(line.substring(13, line.indexOf('-')));
                        }
                    }
                    if (from > 0) {
                        ranges.add(from);
                    }
                    OutputStream out = s.getOutputStream();
                    // A full request gets 200 with a Content-Length of 64000 but only 32000 bytes,
                    // and the socket stays open, so the client waits for the rest. A ranged
                    // request gets 206 with "bytes 32000-63999/64000" and the remaining bytes,
                    // then the socket is closed.
                    String head = from == 0 ? "200 OK" : "206 Partial Content\r\nContent-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length;
                    out.write(("HTTP/1.1 " + head + "\r\nContent-Length: " + (body.length - from) + "\r\n\r\n").getBytes("ISO-8859-1"));
                    out.write(body, from, from == 0 ? body.length / 2 : body.length - from);
                    out.flush();
                    if (from > 0) {
                        s.close();
                    }
                }
            } catch (Exception e) {
                // closed
            }
        }
    }
}

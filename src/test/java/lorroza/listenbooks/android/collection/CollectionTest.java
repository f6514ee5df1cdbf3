/*
 * Robolectric tests for the collection tab's book and station lists, the listening-history screen
 * and the purchases list, run against the Server that AppHost supplies. Each test logs in when it
 * needs the server, then seeds server state with call(). It opens a screen, taps views and uses
 * await() to block until the expected request shows up in the server's request log. It then checks
 * the rows the lists render and, with call(), what the server now holds. The server and the login
 * token are the state shared across these steps. Taps go through tap(), which sleeps first so
 * consecutive clicks are not swallowed.
 */
package lorroza.listenbooks.android.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.HistoryActivity;
import lorroza.listenbooks.android.activity.LoginActivity;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.activity.PurchaseListActivity;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.fragment.CollectionFragment;
import lorroza.listenbooks.android.fragment.HistoryFragment;
import lorroza.listenbooks.android.fragment.RadioCollectionFragment;
import lorroza.listenbooks.android.fragment.RadioHistoryFragment;
import lorroza.listenbooks.android.fragment.mainfragment.CenterCollectFragment;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** The collection tab's books, stations, listening history and purchases. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CollectionTest {

    /**
     * Set before each test; its request log is what await() polls and what the negative checks
     * search.
     */
    private Server server;
    /**
     * Null until login(); call() sends it as the "token" header, and every test that seeds the
     * server through call() logs in first.
     */
    private String token;

    @Before
    public void setUp() {
        server = AppHost.server();
        // Written before any activity starts, so every launch in these tests reads the preference
        // already set to true.
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
    }

    @Test
    public void collectedBooksPinRemovePlayOpenAndClear() throws Exception {
        login();
        // Added in the order 101, 102, 103 and shown newest first, so 103 is 星海远征, 102 is 都市夜归人
        // and 101 is 雾城疑案, which the pin below confirms by lifting 雾城疑案 from the third row.
        for (int id : new int[]{101, 102, 103}) call("voiced_addCollect?book_id=" + id);
        MainActivity a = openCollectTab();
        RecyclerView list = list(a, CollectionFragment.class, R.id.recycleView);
        assertEquals(Arrays.asList("星海远征", "都市夜归人", "雾城疑案"), names(list));
        menu(list, 2, R.id.isTop, "voiced_setTopCollect?book_id=101");
        assertEquals(Arrays.asList("雾城疑案", "星海远征", "都市夜归人"), names(list));
        // The server's own order must match the pinned order on screen: 101, then 103, then 102.
        assertTrue(call("voiced_getCollect").matches(".*\"book_id\":101.*\"book_id\":103.*\"book_id\":102.*"));
        menu(list, 2, R.id.delete, "voiced_delCollect?book_ids=102");
        assertEquals(Arrays.asList("雾城疑案", "星海远征"), names(list));
        // The cover and the rest of the row lead to different screens: the cover starts playback,
        // the row opens the book's details.
        tap(row(list, 0).findViewById(R.id.book_cover));
        assertEquals("101", next(a, MyPlayerActivity.class).getStringExtra("book_id"));
        tap(row(list, 1));
        assertEquals("103", next(a, NewBookDetailsActivity.class).getStringExtra("book_id"));
        assertEquals("清空", ((TextView) a.findViewById(R.id.clear)).getText().toString());
        // Clearing sends one request naming every remaining id in list order, 101 then 103.
        clearAll(a, "voiced_delCollect?book_ids=101,103");
        assertEquals(0, list.getAdapter().getItemCount());
        // Cuts the "list" array out of the response, so an emptied collection reads as [].
        assertEquals("[]", call("voiced_getCollect").replaceAll(".*\"list\":(\\[[^]]*]).*", "$1"));
    }

    @Test
    public void collectedStationsPinRemovePlayAndClear() throws Exception {
        login();
        for (int id : new int[]{9001, 9002, 9003}) call("voicedradio_addCollect?radio_id=" + id);
        MainActivity a = openCollectTab();
        // Page 1 of the pager holds the station collection, which loads only once it is shown,
        // hence the await.
        pager(a).setCurrentItem(1);
        await("voicedradio_getCollectList");
        RecyclerView list = list(a, RadioCollectionFragment.class, R.id.recycleView);
        // Newest first again: 9003 浙江交通之声, 9002 经济之声, 9001 中央新闻广播; pinning the third row therefore
        // sends 9001, and deleting the new third row sends 9002.
        assertEquals(Arrays.asList("浙江交通之声", "经济之声", "中央新闻广播"), names(list));
        menu(list, 2, R.id.isTop, "voicedradio_setTopCollect?radio_id=9001");
        assertEquals(Arrays.asList("中央新闻广播", "浙江交通之声", "经济之声"), names(list));
        menu(list, 2, R.id.delete, "voicedradio_delCollect?radio_ids=9002");
        tap(row(list, 0));
        Intent play = next(a, MyPlayerActivity.class);
        // Station playback reuses the player, with "RadioStation" in place of a book name and the
        // station id as book_id.
        assertEquals("RadioStation", play.getStringExtra("book_name"));
        assertEquals("9001", play.getStringExtra("book_id"));
        clearAll(a, "voicedradio_delCollect?radio_ids=9001,9003");
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void historyButtonShowsServerHistoryAndDeletesBothCopies() throws Exception {
        login();
        call("voiced_addHistory?content=" + URLEncoder.encode("{\"book_id\":101,\"chapter_id\":10102,\"duration\":30,\"real_duration\":30}", "UTF-8"));
        call("voicedradio_addHistory?content=" + URLEncoder.encode("{\"radio_id\":9002}", "UTF-8"));
        // A local row for the same book 101, so the single delete below must clear both the
        // server's copy and this one.
        local(new HisToryItem(101L, 101, 10102, "", 30, 30, "雾城疑案", "", "第2集 旧照片", true));
        MainActivity main = openCollectTab();
        tap(main.findViewById(R.id.playHistory));
        Activity h = AppHost.follow(main);
        assertTrue(h instanceof HistoryActivity);
        await("voiced_getHistory?type=1");
        assertTrue(AppHost.texts(h.getWindow().getDecorView()).contains("收听历史"));
        RecyclerView books = list(h, HistoryFragment.class, R.id.listen_history);
        // The book tab lists the station entry 9002 alongside book 101.
        assertEquals(Arrays.asList("经济之声", "雾城疑案"), names(books));
        assertEquals("第2集 旧照片", ((TextView) row(books, 1).findViewById(R.id.chapter_name)).getText().toString());
        tap(row(books, 1).findViewById(R.id.del));
        await("voiced_delHistory?book_ids=101");
        assertEquals(Arrays.asList("经济之声"), names(books));
        // The tap removes the local row as well as sending the server request.
        assertNull(MyApplication.getDaoInstant().getHisToryItemDao().load(101L));

        pager(h).setCurrentItem(1);
        await("voicedradio_getHistoryList");
        RecyclerView radios = list(h, RadioHistoryFragment.class, R.id.listen_history);
        assertEquals(Arrays.asList("经济之声"), names(radios));
        tap(row(radios, 0).findViewById(R.id.del));
        await("voicedradio_delHistory?radio_ids=9002");
        assertEquals(0, radios.getAdapter().getItemCount());
    }

    @Test
    public void clearOnEachHistoryTabAsksThenEmptiesThatListHereAndOnTheServer() throws Exception {
        login();
        // Each string completes the JSON after "book_id":, e.g.
        // {"book_id":101,"chapter_id":10102,"duration":30,"real_duration":30}.
        for (String book : new String[]{"101,\"chapter_id\":10102", "102,\"chapter_id\":10201"}) {
            call("voiced_addHistory?content=" + URLEncoder.encode("{\"book_id\":" + book + ",\"duration\":30,\"real_duration\":30}", "UTF-8"));
        }
        Activity h = openHistory();
        await("voiced_getHistory?type=1");
        RecyclerView books = list(h, HistoryFragment.class, R.id.listen_history);
        assertEquals(2, books.getAdapter().getItemCount());
        // 102 was added last and is listed first, so the ids go out as 102,101.
        clearAll(h, "voiced_delHistory?book_ids=102,101");
        assertEquals(0, books.getAdapter().getItemCount());
        // Book history comes back under "list"; station history uses "lists", as checked below.
        assertTrue(call("voiced_getHistory?type=1").contains("\"list\":[]"));

        call("voicedradio_addHistory?content=" + URLEncoder.encode("{\"radio_id\":9002}", "UTF-8"));
        pager(h).setCurrentItem(1);
        await("voicedradio_getHistoryList");
        RecyclerView radios = list(h, RadioHistoryFragment.class, R.id.listen_history);
        assertEquals(Arrays.asList("经济之声"), names(radios));
        assertEquals("国家台", ((TextView) row(radios, 0).findViewById(R.id.chapter_name)).getText().toString());
        clearAll(h, "voicedradio_delHistory?radio_ids=9002");
        assertEquals(0, radios.getAdapter().getItemCount());
        assertTrue(call("voicedradio_getHistoryList").contains("\"lists\":[]"));
    }

    @Test
    public void clearOnTheBooksTabAfterAVisitToTheHistoryEmptiesTheCollection() throws Exception {
        login();
        call("voiced_addCollect?book_id=101");
        call("voiced_addHistory?content=" + URLEncoder.encode("{\"book_id\":102,\"chapter_id\":10201,\"duration\":30,\"real_duration\":30}", "UTF-8"));
        MainActivity a = openCollectTab();
        tap(a.findViewById(R.id.playHistory));
        // The history activity is built by hand from the recorded intent so it can be taken
        // through pause, stop and destroy before clear is tapped back on the main activity.
        ActivityController<?> history = Robolectric.buildActivity(HistoryActivity.class, next(a, HistoryActivity.class)).setup();
        await("voiced_getHistory?type=1");
        history.pause().stop().destroy();
        clearAll(a, "voiced_delCollect?book_ids=101");
        // Clear on the books tab hit the collection only; book 102's history is still on the
        // server.
        assertTrue(call("voiced_getHistory?type=1").contains("\"book_id\":102"));
    }

    @Test
    public void historyComesFromTheTableWhenLoggedOutOrOffline() throws Exception {
        // Logged out and flagged not uploaded, so the history screen has only these table rows to
        // show.
        local(new HisToryItem(101L, 101, 10102, "", 30, 30, "雾城疑案", "", "第2集 旧照片", false));
        local(new HisToryItem(9003L, 9003, 0, "交通台", 1000, 0, "浙江交通之声", "", "", false));
        Activity h = openHistory();
        RecyclerView books = list(h, HistoryFragment.class, R.id.listen_history);
        assertEquals(Arrays.asList("浙江交通之声", "雾城疑案"), names(books));
        tap(row(books, 1).findViewById(R.id.del));
        assertNull(MyApplication.getDaoInstant().getHisToryItemDao().load(101L));
        assertEquals(Arrays.asList("浙江交通之声"), names(books));
        pager(h).setCurrentItem(1);
        // Nothing is awaited here because no request is expected; the pause gives the station tab
        // time to read the table.
        AppHost.pass(300);
        assertEquals(Arrays.asList("浙江交通之声"), names(list(h, RadioHistoryFragment.class, R.id.listen_history)));
        // No request mentioning History went out while logged out.
        assertFalse(server.requests().toString().contains("History"));

        login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the history screen must again stay off the server, even though a
        // token is now held.
        shadowOf(cm).setActiveNetworkInfo(null);
        openHistory();
        assertFalse(server.requests().toString().contains("History"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Each openHistory() clears the request log, so this await sees only requests from this
        // second open.
        openHistory();
        await("voiced_getHistory?type=1");
    }

    @Test
    public void loggedOutTheTabLoadsNothingAndPurchasesAskForLogin() throws Exception {
        // No login, so the tab has no token to load with.
        MainActivity a = openCollectTab();
        Fragment books = find(a.getSupportFragmentManager(), CollectionFragment.class);
        assertEquals(View.VISIBLE, books.getView().findViewById(R.id.null_data_collect).getVisibility());
        tap(a.findViewById(R.id.purchasedBtn));
        next(a, LoginActivity.class);
        assertFalse(server.requests().toString().contains("voiced_getCollect"));
        assertFalse(server.requests().toString().contains("voiceduser_payList"));
    }

    @Test
    public void purchasedBooksListPagesAndOpenDetails() throws Exception {
        login();
        // Buying 2 chapters of book 103 is what the row's "已购买2章" reflects.
        call("voicedbook_subscribe?book_id=103&chapter_id=10303&number=2");
        MainActivity main = openCollectTab();
        tap(main.findViewById(R.id.purchasedBtn));
        Activity p = AppHost.follow(main);
        assertTrue(p instanceof PurchaseListActivity);
        await("voiceduser_payList?page=1");
        RecyclerView list = p.findViewById(R.id.uRecyclerView);
        assertEquals(Arrays.asList("星海远征"), names(list));
        assertEquals("已购买2章", ((TextView) row(list, 0).findViewById(R.id.buy_num)).getText().toString());
        // Reaching idle at the list's end asks for the next page; page 2 adds nothing, so the
        // count stays at 1.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await("voiceduser_payList?page=2");
        assertEquals(1, list.getAdapter().getItemCount());
        tap(row(list, 0));
        assertEquals("103", next(p, NewBookDetailsActivity.class).getStringExtra("book_id"));
    }

    // --- helpers

    private void login() {
        token = AppHost.login("13800000000", "123456");
    }

    private String call(String query) throws Exception {
        // Every query goes to UrlUtils.REQUEST_INTERFACE with the current token.
        HttpURLConnection c = (HttpURLConnection) new URL(UrlUtils.REQUEST_INTERFACE + query).openConnection();
        c.setRequestProperty("token", token);
        // The \A delimiter makes the whole body a single token; an empty body would make next()
        // throw instead of returning "".
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    private static void local(HisToryItem item) {
        // Keyed on the item's id, so a second item with the same id replaces the first.
        MyApplication.getDaoInstant().getHisToryItemDao().insertOrReplace(item);
    }

    private MainActivity openCollectTab() throws Exception {
        MainActivity a = (MainActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Lets startup settle before the loop drains whatever it launched, so later next() calls
        // see only activities started by this test's taps.
        AppHost.pass(1500);
        while (shadowOf(a).getNextStartedActivity() != null) {
            // what the start itself opened is not this test's business
        }
        tap(a.findViewById(R.id.collect_layout));
        AppHost.pass(800);
        return a;
    }

    /** The listening history as the Me tab's 历史 opens it. */
    private Activity openHistory() {
        // Cleared so await() and the absence checks only ever see requests from this open.
        server.clearRequests();
        Activity h = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class).putExtra(HistoryActivity.TYPE, 1));
        AppHost.pass(800);
        return h;
    }

    private void await(String request) {
        // Polls for up to 5000 ms with the request as the failure message; the whole string, ids
        // and their order included, must show up in the log. The extra 500 ms lets the response
        // reach the list.
        assertTrue(request, AppHost.idleUntil(() -> server.requests().contains(request), 5000));
        AppHost.pass(500);
    }

    private void menu(RecyclerView list, int position, int item, String request) throws Exception {
        // The row's menu button opens a dialog; the item id picks pin or delete from it.
        tap(row(list, position).findViewById(R.id.menu_button));
        tap(AppHost.dialog().findViewById(item));
        await(request);
    }

    private void clearAll(Activity a, String request) throws Exception {
        tap(a.findViewById(R.id.clear));
        // button1 is the dialog's positive button, confirming the clear.
        tap(AppHost.dialog().findViewById(android.R.id.button1));
        await(request);
    }

    private static void tap(View v) throws InterruptedException {
        // 520 ms keeps each click just outside that 500 ms window.
        Thread.sleep(520); // Util.isFastClick lets one click through per 500 ms
        v.performClick();
        AppHost.pass(200);
    }

    private static Intent next(Activity a, Class<?> cls) {
        // Each call takes the oldest recorded start, so calls must follow the order in which
        // activities were launched.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        // Searches depth-first through child fragment managers and returns the first instance of
        // the class.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T inner = find(f.getChildFragmentManager(), cls);
            if (inner != null) return inner;
        }
        // Null when nothing matches; list() and pager() dereference the result, so a missing
        // fragment fails there.
        return null;
    }

    private static RecyclerView list(Activity a, Class<? extends Fragment> cls, int id) {
        return find(((FragmentActivity) a).getSupportFragmentManager(), cls).getView().findViewById(id);
    }

    private static ViewPager pager(Activity a) {
        // Both the main activity and the history screen host their tabs in this fragment's pager.
        return find(((FragmentActivity) a).getSupportFragmentManager(), CenterCollectFragment.class).getView().findViewById(R.id.viewPager);
    }

    private static View row(RecyclerView list, int position) {
        // Null for a position not currently laid out, so reading a row off screen throws here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.book_name)).getText().toString());
        }
        return out;
    }
}

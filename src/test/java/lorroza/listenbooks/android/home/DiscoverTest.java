/*
 * Robolectric tests of the discover tab, driving MainActivity through the Home helpers against the
 * server that AppHost provides. Each test reaches the tab through discover(), taps one of its
 * sub-tabs (动态, 电台 or a ranking list), and waits for the rows that server replies fill in. It then
 * checks what a tap asks to open by reading the next started intent. State from another account is
 * set up with direct Home.api calls, either before the screen opens or before a tab switch that
 * makes the feed load again. The very tall screen qualifier lets the lists lay out more rows for
 * Home.names to read.
 */
package lorroza.listenbooks.android.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.activity.MoneyActivity;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.activity.RadioWebViewActivity;
import lorroza.listenbooks.android.fragment.mainfragment.DynamicFragment;
import lorroza.listenbooks.android.fragment.mainfragment.FindFragment;
import lorroza.listenbooks.android.fragment.mainfragment.RadioStationFragment;
import lorroza.listenbooks.android.fragment.mainfragment.RankInFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.server.Server;

/** The discover tab's feed, radio stations (web page) and ranking lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h9000dp")
public class DiscoverTest {

    /**
     * The server that AppHost hands out; tests read its request log and base URL through it, and
     * mark orders paid with it.
     */
    private Server server;

    @Before
    public void setUp() {
        // Taken anew before each test, so every test reads the request log and base URL of the
        // server AppHost gives it.
        server = AppHost.server();
    }

    /**
     * Home.open leaves the main screen on its home tab, so the bottom-bar entry find_layout is
     * clicked. The 300 ms pass gives the discover fragments their views before Home.fragment
     * searches for them.
     */
    private static MainActivity discover() {
        MainActivity main = Home.open();
        main.findViewById(R.id.find_layout).performClick();
        AppHost.pass(300);
        return main;
    }

    /**
     * Joins the started class name and one extra into a single string so that one assertEquals
     * checks both. For example, the VIP row gives "…MoneyActivity 0". With extra null the string
     * ends in a bare space.
     */
    private static String opened(Activity from, String extra) {
        Intent next = Home.opened(from);
        return next.getComponent().getClassName() + " " + (extra == null ? "" : String.valueOf(next.getExtras().get(extra)));
    }

    @Test
    public void theFeedOpensDetailsVipOrRechargeByType() throws Exception {
        // Logs in a second account through the API, so the feed shows events that belong to
        // someone other than the device user; the returned token authorizes the calls that follow.
        String friend = Home.api(null, "login_account?account=13900000001&password=654321").getString("token");
        Home.api(friend, "voiced_addCollect?book_id=105");
        // recharge_type 4 is the one-month VIP product and 3 is the coin product. Each order is
        // marked paid, and markOrderPaid must return true for it to count as a feed event.
        for (String product : asList("com.quting.1months&recharge_type=4", "com.audio.30yuan&recharge_type=3")) {
            assertTrue(server.markOrderPaid(Home.api(friend, "payv2_appwechat?product_id=" + product).getJSONObject("data").getString("order_no")));
        }
        MainActivity main = discover();
        View find = Home.fragment(main, FindFragment.class, null).getView();
        Home.tap(find, "动态");
        RecyclerView feed = Home.fragment(main, DynamicFragment.class, null).getView().findViewById(R.id.uRecyclerView);
        // The feed loads asynchronously, so the test polls for up to 8000 ms until four message
        // rows show. The newest three are checked and come newest first: the coin recharge was
        // paid after the VIP order, so it heads the list.
        assertTrue(AppHost.idleUntil(() -> Home.names(feed, R.id.message).size() == 4, 8000));
        assertEquals(asList("小鹿 刚刚充值了300听币", "小鹿 刚刚成为了1个月VIP会员", "小鹿 刚刚收藏了"),
                Home.names(feed, R.id.message).subList(0, 3));
        // Only rows about a book fill bookName: 青梅煮酒 from the collect of book 105, then one older
        // entry.
        assertEquals(asList("青梅煮酒", "九州剑歌"), Home.names(feed, R.id.bookName));

        Home.tap(feed, "小鹿 刚刚成为了1个月VIP会员");
        // The VIP row opens MoneyActivity with typeId 0 and the coin row with typeId 1, so typeId
        // does not follow recharge_type (4 and 3).
        assertEquals(MoneyActivity.class.getName() + " 0", opened(main, "typeId"));
        Home.tap(feed, "小鹿 刚刚充值了300听币");
        assertEquals(MoneyActivity.class.getName() + " 1", opened(main, "typeId"));
        Home.tap(feed, "青梅煮酒");
        assertEquals(NewBookDetailsActivity.class.getName() + " 105", opened(main, "book_id"));

        // a newer event moves every item down a row: the row that showed the recharge shows a book again
        Home.api(friend, "voiced_addCollect?book_id=101");
        // Leaving for 排行 and returning to 动态 is how the test gets the feed to load again after the
        // server changed.
        Home.tap(find, "排行");
        Home.tap(find, "动态");
        // Five rows now, since the new collect of book 101 is the newest event; its book name 雾城疑案
        // leads the bookName list.
        assertTrue(AppHost.idleUntil(() -> Home.names(feed, R.id.message).size() == 5, 8000));
        assertEquals(asList("雾城疑案", "青梅煮酒", "九州剑歌"), Home.names(feed, R.id.bookName));

        // a comment row shows the book it is about, not the block the row above it left there
        Home.api(friend, "voicedcomment_add?book_id=102&chapter_id=0&comment_id=0&content=" + URLEncoder.encode("好听", "utf-8"));
        Home.tap(find, "排行");
        Home.tap(find, "动态");
        // Six rows after the comment on book 102, whose row adds 都市夜归人 at the top.
        assertTrue(AppHost.idleUntil(() -> Home.names(feed, R.id.message).size() == 6, 8000));
        assertEquals(asList("都市夜归人", "雾城疑案", "青梅煮酒", "九州剑歌"), Home.names(feed, R.id.bookName));
    }

    @Test
    public void radioStationsLoadSignedAndTheirLinksOpenThePlayerOrAPage() throws Exception {
        AppHost.login("13800000000", "123456");
        MainActivity main = discover();
        Home.tap(Home.fragment(main, FindFragment.class, null).getView(), "电台");
        WebView web = Home.fragment(main, RadioStationFragment.class, null).getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // ShadowWebView records the URL and extra headers of the last loadUrl call, so the page
        // address and its headers can be checked without any real page load.
        assertEquals(server.baseUrl() + "voiced_radioIndexV1", shadow.getLastLoadedUrl());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        // The sign header must equal OKhttpRequest.sign applied to the timestamp header sent
        // alongside it, so the test recomputes it from that same timestamp.
        assertEquals(OKhttpRequest.sign(headers.get("timestamp")), headers.get("sign"));
        assertTrue(headers.get("token").length() > 0);

        String page;
        // The page is fetched directly from the server because the shadow never loads it. The \A
        // delimiter makes Scanner return the whole stream as one token, and &amp; is unescaped so
        // the links match the text the web view would pass on.
        try (Scanner in = new Scanner(new URL(shadow.getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A")) {
            page = in.next().replace("&amp;", "&");
        }
        Matcher links = Pattern.compile("href=\"(quting://[^\"]+)\"").matcher(page);
        String typeLink = null, stationLink = null;
        // The first link with channelId is taken as a station, and the first link with openpage
        // but no channelId as a category. A kind with no matching link stays null.
        while (links.find()) {
            String link = links.group(1);
            if (link.contains("channelId") && stationLink == null) stationLink = link;
            if (!link.contains("channelId") && link.contains("openpage") && typeLink == null) typeLink = link;
        }
        // a station plays in the radio player
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, stationLink));
        Intent play = Home.opened(main);
        assertEquals(MyPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The four player extras are joined into one string: name RadioStation, id 9001, chapter
        // 1, type country.
        assertEquals("RadioStation 9001 1 country", play.getStringExtra("book_name") + " " + play.getStringExtra("book_id")
                + " " + play.getStringExtra("chapter_id") + " " + play.getStringExtra("type"));
        // a category opens its own page, loaded with the headers; its 返回首页 goes back to the home tab
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, typeLink));
        Intent next = Home.opened(main);
        assertEquals(RadioWebViewActivity.class.getName(), next.getComponent().getClassName());
        // Starting the category activity makes its own WebView load the list page, which the
        // shadow then records.
        Activity category = AppHost.start(next);
        ShadowWebView inner = shadowOf((WebView) category.findViewById(R.id.webView));
        assertEquals(server.baseUrl() + "voiced_radioListv1?typeId=1&type=country", inner.getLastLoadedUrl());
        assertTrue(inner.getLastAdditionalHttpHeaders().containsKey("sign"));
        assertTrue(inner.getWebViewClient().shouldOverrideUrlLoading(category.findViewById(R.id.webView), "quting://?action=index"));
        // After 300 ms the category screen must be finishing and the main pager back on item 0.
        AppHost.pass(300);
        assertTrue(category.isFinishing());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /**
     * For each ranking tab, the on-screen titles must match the server's voiced_rank reply for
     * that type, in order.
     */
    @Test
    public void rankingListsShowTheThreeRanksAndOpenBooks() throws Exception {
        MainActivity main = discover();
        View find = Home.fragment(main, FindFragment.class, null).getView();
        String[] tabs = {"热销榜", "热门榜", "好评榜"};
        // type runs from 1 to 3. tabs[type - 1] picks the tab label, and the same number selects
        // the RankInFragment whose fragment_type argument equals it (1 is 热销榜).
        for (int type = 1; type <= 3; type++) {
            Home.tap(find, tabs[type - 1]);
            RecyclerView rows = Home.fragment(main, RankInFragment.class, type).getView().findViewById(R.id.uRecyclerView);
            assertEquals(Home.titles(Home.api(null, "voiced_rank?type=" + type), "lists", "title"), Home.names(rows, R.id.book_name));
        }
        // Type 3 is the 好评榜 list, the last tab shown, so its first row is visible to be tapped.
        RecyclerView best = Home.fragment(main, RankInFragment.class, 3).getView().findViewById(R.id.uRecyclerView);
        Home.tap(best, Home.names(best, R.id.book_name).get(0));
        // Only the class is checked, because the first book of this list depends on the server's
        // ranking data.
        assertTrue(opened(main, "book_id").startsWith(NewBookDetailsActivity.class.getName()));
    }
}

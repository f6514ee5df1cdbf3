/*
 * Robolectric tests of the home tab: the 精选 list and its sections, banner, ticker and radio strip,
 * the tag channels, tag editing, a section's full list and 换一批. Each test starts MainActivity
 * through Home.open, which waits until 精选 shows 最近更新. It then taps views, polls with
 * AppHost.idleUntil until server replies reach the screen, and checks both the server's request
 * log and the next started intent. Some tests first change server state through direct Home.api
 * calls or stop the server to exercise the cached home.
 */
package lorroza.listenbooks.android.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.LoginActivity;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.activity.MoneyActivity;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.activity.WebViewActivity;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.activity.RecommendActivity2;
import lorroza.listenbooks.android.activity.SortActivity;
import lorroza.listenbooks.android.fragment.mainfragment.FindFragment;
import lorroza.listenbooks.android.fragment.mainfragment.LabelFragment;
import lorroza.listenbooks.android.fragment.mainfragment.NewHomePageFragment;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.server.Server;

/** The home tab 精选, tag channels, editing my tags, a section's full list, 换一批, ticker and radio strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h9000dp")
public class HomeTabTest {

    /**
     * The server that AppHost hands out; its request log is how these tests tell which pages the
     * app fetched.
     */
    private Server server;

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    /**
     * Fails unless the next started activity is book details, and returns its book_id extra so
     * tests can compare ids such as "103".
     */
    private static String opensBook(Activity from) {
        Intent next = Home.opened(from);
        assertEquals(NewBookDetailsActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("book_id");
    }

    @Test
    public void featuredListsTheAreasByPositionOpensBooksAndLoadsTheNewestAtTheEnd() {
        MainActivity main = Home.open();
        RecyclerView list = Home.featured(main);
        // 精选 comes first, then the tag channels in the order the index reply gives them.
        assertEquals(asList("精选", "悬疑", "都市", "玄幻", "历史", "言情"), Home.tabs(main));
        // area_list 0 is the banner, 1..7 the sections in their order, then 最近更新
        assertEquals(asList("精品推荐", "好友都在听", "收听排行", "女生精选", "主编推荐", "男生热门", "同城热听", "最近更新"),
                Home.names(list, R.id.title));
        // The Banner's first child is taken as its ViewPager, which holds three pages. Clicking
        // the pager's first child opens book 103.
        ViewPager banner = (ViewPager) ((Banner) list.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals("103", opensBook(main));
        Home.tap(list, "森林里的小熊");
        assertEquals("107", opensBook(main));

        // the end of the list fetches 最近更新 in full (6 shown, 8 in all), once until a refresh
        int rows = list.getAdapter().getItemCount();
        Home.toEnd(list);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == rows + 2, 8000));
        // Area 11 is fetched as a single page of up to 300 items.
        assertTrue(server.requests().contains("voiced_recommend?id=11&page=1&pagesize=300"));
        Home.toEnd(list);
        // The second scroll to the end must not send another voiced_recommend, so the count stays
        // at 1.
        assertEquals(1, Home.count(server.requests(), "voiced_recommend"));
    }

    @Test
    public void theHomeComesBackFromItsCacheWhenOffline() {
        Home.open();
        // The first open writes new_home_page_tab into the app's files directory, which the
        // offline start below reads.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "new_home_page_tab").exists());
        // a start with the cache and a reply keeps one set of tabs
        MainActivity again = Home.open();
        // Both opens send voiced_index requests, so the test waits for at least four of them. The
        // 500 ms pass lets the reply land on top of the cached tabs before the check for
        // duplicated tabs.
        assertTrue(AppHost.idleUntil(() -> Home.count(server.requests(), "voiced_index") >= 4, 8000));
        AppHost.pass(500);
        assertEquals(asList("精选", "悬疑", "都市", "玄幻", "历史", "言情"), Home.tabs(again));

        // With the server stopped, Home.open still has to find 最近更新, so the whole 精选 list must
        // come from the cache.
        server.stop();
        MainActivity offline = Home.open();
        assertEquals(asList("精选", "悬疑", "都市", "玄幻", "历史", "言情"), Home.tabs(offline));
        assertEquals(asList("精品推荐", "好友都在听", "收听排行", "女生精选", "主编推荐", "男生热门", "同城热听", "最近更新"),
                Home.names(Home.featured(offline), R.id.title));
    }

    @Test
    public void aTagChannelPagesToItsEndAndOpensBooks() {
        MainActivity main = Home.open();
        Home.tap(Home.fragment(main, NewHomePageFragment.class, null).getView(), "玄幻");
        // Tapping 玄幻 selects the LabelFragment whose fragment_type is 3, the same tag id that
        // appears as tag_id=3 in its page requests.
        RecyclerView rows = Home.fragment(main, LabelFragment.class, 3).getView().findViewById(R.id.uRecyclerView);
        assertEquals(asList("星海远征", "九州剑歌"), Home.names(rows, R.id.book_name));
        Home.toEnd(rows);
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voiced_lists?page=2&tag_id=3"), 8000));
        Home.toEnd(rows);
        AppHost.pass(500);
        // Reaching the end again after page 2 must not ask for page 3, so paging stops once the
        // server has no more.
        assertEquals(0, Home.count(server.requests(), "voiced_lists?page=3"));
        Home.tap(rows, "九州剑歌");
        assertEquals("108", opensBook(main));

        // the tag page of a book's tag chip
        ActivityUtil.toLabelActivity(main, 8, "免费");
        // toLabelActivity asks the main screen to start the page for tag 8 named 免费.
        // AppHost.follow starts the activity that was asked for.
        Activity page = AppHost.follow(main);
        assertTrue(AppHost.idleUntil(() -> Home.names(page.getWindow().getDecorView(), R.id.book_name)
                .equals(asList("相声精选集", "都市夜归人", "森林里的小熊")), 8000));
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("免费"));
    }

    @Test
    public void editingMyTagsNeedsLoginSavesTheOrderAndRebuildsTheTabs() throws Exception {
        MainActivity main = Home.open();
        View sort = main.findViewById(R.id.sortImg);
        // Without a login the sort button opens LoginActivity instead of the tag editor.
        sort.performClick();
        assertEquals(LoginActivity.class.getName(), Home.opened(main).getComponent().getClassName());

        // The token lets the test read this user's saved tags back from the server at the end.
        String token = AppHost.login("13800000000", "123456");
        sort.performClick();
        Intent next = Home.opened(main);
        assertEquals(SortActivity.class.getName(), next.getComponent().getClassName());
        Activity page = AppHost.start(next);
        RecyclerView mine = page.findViewById(R.id.sortOneRecyclerView);
        RecyclerView others = page.findViewById(R.id.sortTwoRecyclerView);
        assertEquals(asList("精选", "悬疑", "都市", "玄幻", "历史", "言情"), Home.names(mine, R.id.sortItem));
        assertEquals(asList("科幻", "相声", "儿童", "独家", "免费"), Home.names(others, R.id.sortItem));
        // a tap on another tag adds it and saves at once
        Home.tap(others, "科幻");
        // Adding 科幻 appends id 10 to my_tag_ids and removes it from other_tag_ids, which leaves
        // 6,9,7,8. On failure the request log is printed.
        assertTrue(server.requests().toString(), AppHost.idleUntil(() -> server.requests().contains("voiceduser_editTag?my_tag_ids=1,2,3,4,5,10&other_tag_ids=6,9,7,8"), 8000));
        assertTrue(AppHost.idleUntil(() -> Home.tabs(main).equals(asList("精选", "悬疑", "都市", "玄幻", "历史", "言情", "科幻")), 8000));
        // 编辑, remove 玄幻, 完成
        page.findViewById(R.id.sortOneBtn).performClick();
        AppHost.pass(200);
        // Row finds the list child holding the 玄幻 text, and its sortDel button removes that tag.
        Home.row(mine, "玄幻").findViewById(R.id.sortDel).performClick();
        AppHost.pass(200);
        page.findViewById(R.id.sortOneBtn).performClick();
        // Removing 玄幻 drops id 3 from my_tag_ids and appends it to the end of other_tag_ids.
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voiceduser_editTag?my_tag_ids=1,2,4,5,10&other_tag_ids=6,9,7,8,3"), 8000));
        assertTrue(AppHost.idleUntil(() -> Home.tabs(main).equals(asList("精选", "悬疑", "都市", "历史", "言情", "科幻")), 8000));
        // The server's tag_list for this token holds the five saved tags without 精选, in the same
        // order as the tabs after the first one.
        assertEquals(asList("悬疑", "都市", "历史", "言情", "科幻"), Home.titles(Home.api(token, "voiced_index?is_new=1"), "tag_list", "title"));
    }

    @Test
    public void aSectionsMoreListPagesToTheEnd() {
        MainActivity main = Home.open();
        RecyclerView list = Home.featured(main);
        // The more button of the 好友都在听 row opens the full list of that area, area_id 3.
        Home.row(list, "好友都在听").findViewById(R.id.more).performClick();
        Intent next = Home.opened(main);
        assertEquals(RecommendActivity2.class.getName(), next.getComponent().getClassName());
        Activity more = AppHost.start(next);
        RecyclerView rows = more.findViewById(R.id.recyclerView);
        // Eight rows come from page 1 before the end of the list is reached.
        assertTrue(AppHost.idleUntil(() -> Home.names(rows, R.id.book_name).size() == 8, 8000));
        assertTrue(AppHost.texts(more.getWindow().getDecorView()).contains("好友都在听"));
        assertTrue(server.requests().contains("voicedareaitem_getList?area_id=3&page=1"));
        Home.toEnd(rows);
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voicedareaitem_getList?area_id=3&page=2"), 8000));
        Home.toEnd(rows);
        AppHost.pass(500);
        // Page 3 is never asked for, and the count stays at 8 after page 2.
        assertEquals(0, Home.count(server.requests(), "voicedareaitem_getList?area_id=3&page=3"));
        assertEquals(8, Home.names(rows, R.id.book_name).size());
        Home.tap(rows, "森林里的小熊");
        assertEquals("107", opensBook(more));
    }

    @Test
    public void changeBatchTurnsTheAreasPagesAndStartsOver() {
        MainActivity main = Home.open();
        RecyclerView list = Home.featured(main);
        int rows = list.getAdapter().getItemCount();
        // 好友都在听 shows 6 of its 8 books: the next batch of 6 holds the last 2
        Home.tap(list, "换一批");
        // The second batch holds only the last 2 books, so the section shrinks by 6 − 2 = 4 rows.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == rows - 4, 8000));
        assertTrue(server.requests().contains("voicedareaitem_getList?area_id=3&page=2&pagesize=6"));
        // The pass gives the list time to settle before the second 换一批 is tapped.
        AppHost.pass(300);
        Home.tap(list, "换一批");
        // page 3 is empty: it starts over at page 1, with the same batch size
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == rows, 8000));
        assertTrue(server.requests().contains("voicedareaitem_getList?area_id=3&page=3&pagesize=6"));
        assertTrue(server.requests().contains("voicedareaitem_getList?area_id=3&page=1&pagesize=6"));
    }

    @Test
    public void theTickerShowsTheFeedAndTheRadioStripPlaysAStation() throws Exception {
        String friend = Home.api(null, "login_account?account=13900000001&password=654321").getString("token");
        Home.api(friend, "voiced_addCollect?book_id=105");
        // A paid one-month VIP order by the second account becomes a feed event, as the collect of
        // book 105 does.
        String order = Home.api(friend, "payv2_appwechat?product_id=com.quting.1months&recharge_type=4")
                .getJSONObject("data").getString("order_no");
        assertTrue(server.markOrderPaid(order));
        MainActivity main = Home.open();
        RecyclerView list = Home.featured(main);
        ViewFlipper ticker = list.findViewById(R.id.newsTitle);
        // Polls until the ticker holds three entries: the VIP, the collect and one more entry.
        assertTrue(AppHost.idleUntil(() -> ticker.getChildCount() == 3, 8000));
        assertEquals("小鹿刚刚成为了1个月VIP会员", ((TextView) ticker.getChildAt(0)).getText().toString());
        assertEquals("小鹿刚刚收藏了《青梅煮酒》", ((TextView) ticker.getChildAt(1)).getText().toString());
        ticker.getChildAt(0).performClick();
        assertEquals(MoneyActivity.class.getName(), Home.opened(main).getComponent().getClassName());
        ticker.getChildAt(1).performClick();
        assertEquals("105", opensBook(main));
        ticker.getChildAt(2).performClick();
        // The third entry opens WebViewActivity on the share page of book 108, built from the
        // server's base URL.
        assertEquals(server.baseUrl() + "voicedbook_share?book_id=108", Home.opened(main).getStringExtra(WebViewActivity.URL));
        // a refresh of the list (here the load of 最近更新) shows the same entries once
        Home.toEnd(list);
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voiced_recommend?id=11&page=1&pagesize=300"), 8000));
        AppHost.pass(300);
        // Still three children after the reload, so reloaded entries replace the old ones instead
        // of being appended.
        assertEquals(3, ticker.getChildCount());

        RecyclerView radios = list.findViewById(R.id.recyclerView3);
        // The strip lists four stations; 经济之声, the second, plays as book_id 9002, chapter 1.
        assertEquals(asList("中央新闻广播", "经济之声", "浙江交通之声", "江苏故事广播"), Home.names(radios, R.id.book_name));
        Home.tap(radios, "经济之声");
        Intent play = Home.opened(main);
        assertEquals(MyPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("RadioStation", play.getStringExtra("book_name"));
        assertEquals("9002", play.getStringExtra("book_id"));
        assertEquals("1", play.getStringExtra("chapter_id"));
        // toRadio moves the main pager to page 2 and the discover pager inside it to page 1.
        list.findViewById(R.id.toRadio).performClick();
        AppHost.pass(300);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        FindFragment find = Home.fragment(main, FindFragment.class, null);
        assertEquals(1, ((ViewPager) find.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }
}

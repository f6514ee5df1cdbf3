/*
 * Opens book details the way ActivityUtil does, through an intent recorded on the application. It
 * then checks the details and chapter fragments against the Server request log, local preferences
 * and history rows. open() waits until the book name shows and a request containing type=1 has
 * been made, then another 600 ms, so each test starts from a loaded page; every controller is kept
 * in opened and destroyed in tearDown. history() writes a history row for book 101 through the
 * app's DAO, and now_book_id with is_play are set where a test needs that book counted as playing.
 */
package lorroza.listenbooks.android.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.LoginActivity;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.enumeration.BookDetailCollectEnum;
import lorroza.listenbooks.android.fragment.BookChapterFragment;
import lorroza.listenbooks.android.fragment.BookDetailFragment;
import lorroza.listenbooks.android.popwindow.SelectChapterPopWidow;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** The book details screen, opened as the app opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest {

    private Server server;
    private Application app;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        UserInfo.userInfo = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Tears the screens down in the order they were opened.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void detailsShowTheBookTheChaptersAroundTheCurrentOneAndRecommendationsWithoutAnAd() {
        // Set before opening, so the page reads it while loading; the toast and the empty banner
        // container below cover the case where no banner loads.
        PreferenceHelper.putInt("server_ad", 1);
        // History for chapter 10104 at 3 seconds, written before open so the page sees it on its
        // first load.
        history(10104, "第4集 失踪的证人", 3);
        PreferenceHelper.putInt("now_book_id", 101);
        PreferenceHelper.putBoolean("is_play", true);
        // The percentage in the chapter rows comes from 3 of 7 seconds: 3/7 is about 0.43, shown
        // cut down to 42%, not rounded.
        View d = view(open("101"), BookDetailFragment.class);
        assertTrue(AppHost.texts(d).containsAll(Arrays.asList("雾城疑案", "原著：林默", "播音：苏青", "5.2万次播放",
                "已完结5集", "悬疑", "独家", "听过这本书的人还听了", "相关推荐", "星海远征")));
        // Book 101 carries no paid label, unlike book 103 in the next test.
        assertFalse(AppHost.texts(d).contains("付费"));
        // chapter 4 plays, 3 s of 7 heard: the rows around it, the newest marked 新
        assertEquals(Arrays.asList("第3集 钟楼", "第4集 失踪的证人", "已播42%", "新", "第5集 真相"),
                AppHost.texts(d.findViewById(R.id.linear_chapter)));
        // the banner stand-in has no ad: the page says so and goes on without one
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("load error"));
        assertEquals(0, ((FrameLayout) d.findViewById(R.id.banner_container)).getChildCount());
        assertTrue(server.requests().contains("voiced_content?id=101"));
    }

    @Test
    public void paidLabelOnVipBooksOnlyAndTagsNotRepeatedOnReload() {
        NewBookDetailsActivity a = open("103");
        View d = view(a, BookDetailFragment.class);
        // Book 103 shows the paid label; its tag tabs are counted once the page has loaded.
        assertEquals(View.VISIBLE, d.findViewById(R.id.labelTwo).getVisibility());
        TabLayout tags = d.findViewById(R.id.tagList);
        int count = tags.getTabCount();
        assertTrue(count > 0);
        // the player asks the page to reload after a purchase
        server.clearRequests();
        a.onRefreshChapter();
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voiced_content?id=103"), 5000));
        AppHost.pass(300);
        // The same tab count after the reload means the tags were replaced, not appended.
        assertEquals(count, tags.getTabCount());
    }

    @Test
    public void collectNeedsLoginThenTogglesAndTellsTheOtherScreens() {
        View d = view(open("101"), BookDetailFragment.class);
        TextView label = d.findViewById(R.id.tv_collect);
        assertEquals("收藏", label.getText().toString());
        d.findViewById(R.id.collect).performClick();
        // With no user, collect starts the login screen and sends no collect request.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        AppHost.pass(300);
        // Searches the whole log's text for Collect, which covers both adding and removing.
        assertFalse(server.requests().toString().contains("Collect"));

        AppHost.login("13800000000", "123456");
        // Registered only after login, so it hears just the two toggles; it is unregistered in
        // finally so a failed assertion leaves no subscriber on the default bus.
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        try {
            AppHost.pass(600);
            d.findViewById(R.id.collect).performClick();
            // The label switches once the reply is handled, which is why this waits instead of
            // reading it at once.
            assertTrue(AppHost.idleUntil(() -> "已收藏".contentEquals(label.getText()), 5000));
            assertTrue(server.requests().contains("voiced_addCollect?book_id=101"));
            assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
            AppHost.pass(600);
            d.findViewById(R.id.collect).performClick();
            assertTrue(AppHost.idleUntil(() -> "收藏".contentEquals(label.getText()), 5000));
            // Removing sends book_ids, while adding sent book_id.
            assertTrue(server.requests().contains("voiced_delCollect?book_ids=101"));
            // One event per toggle, in order: COLLECT, then CANCLE_COLLECT.
            assertEquals(Arrays.asList(BookDetailCollectEnum.COLLECT, BookDetailCollectEnum.CANCLE_COLLECT), heard.got);
        } finally {
            EventBus.getDefault().unregister(heard);
        }
    }

    @Test
    public void chapterListSortsPicksARangeContinuesFromHistoryAndMarksThePlayingRow() {
        // History for chapter 10103 at 2 seconds feeds the resume row and the player start below.
        history(10103, "第3集 钟楼", 2);
        View c = view(open("101"), BookChapterFragment.class);
        TextView resume = c.findViewById(R.id.continue_listener);
        assertEquals(View.VISIBLE, resume.getVisibility());
        assertEquals("继续播放：第3集 钟楼", resume.getText().toString());
        RecyclerView list = c.findViewById(R.id.recyclerView);
        TextView sort = c.findViewById(R.id.tv_sort);
        // The default order puts chapter 1 first; the first sort tap labels the button 正序 and puts
        // chapter 5 first, and the second tap restores chapter 1.
        assertEquals("第1集 雨夜来客", row(list, 0));
        sort.performClick();
        AppHost.pass(200);
        assertEquals("正序", sort.getText().toString());
        assertEquals("第5集 真相", row(list, 0));
        sort.performClick();
        AppHost.pass(200);
        assertEquals("第1集 雨夜来客", row(list, 0));

        // 选集: one range of 50, stored per book
        assertEquals(-1, PreferenceHelper.getInt("select_chapter_pos101", 0));
        // The stored range key is select_chapter_pos followed by the book id, and it already holds
        // -1 before any range is picked.
        c.findViewById(R.id.tv_select_chapter).performClick();
        AppHost.pass(200);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        RecyclerView ranges = pop.getContentView().findViewById(R.id.chapter_num_recycler);
        // Five chapters fit in one range, 1-5.
        assertEquals(Arrays.asList("1-5"), AppHost.texts(ranges));
        ranges.getChildAt(0).performClick();
        assertFalse(pop.isShowing());
        // Picking the first range closes the popup and stores its index, 0, for book 101.
        assertEquals(0, PreferenceHelper.getInt("select_chapter_pos101", -1));

        resume.performClick();
        // Resume opens the player at the history chapter, with the heard seconds as
        // currentPosition.
        Intent player = next();
        assertEquals(MyPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("10103", player.getStringExtra("chapter_id"));
        assertEquals(2, player.getIntExtra("currentPosition", -1));

        // the player reports chapter 3 playing: its row is marked, the resume row hides
        PreferenceHelper.putInt("now_book_id", 101);
        PreferenceHelper.putBoolean("is_play", true);
        // Calls the same listener the player uses, reporting chapter 10103 playing at position 2;
        // in the restored order that chapter is at list index 2.
        ListenerManager.getInstance().getPlayerButtonDetailShow().onShow(10103, true, 2, false);
        AppHost.pass(200);
        assertEquals(View.GONE, resume.getVisibility());
        // Row 2 must be bound so the loop below sees it; among the attached rows only that one
        // shows play_now.
        assertNotNull(list.findViewHolderForAdapterPosition(2));
        for (int i = 0; i < list.getChildCount(); i++) {
            int at = list.getChildAdapterPosition(list.getChildAt(i));
            assertEquals("row " + at, at == 2 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.play_now).getVisibility());
        }
    }

    @Test
    public void chapterRangesGroupFiftyChaptersWithTheRestLast() {
        Activity a = open("101");
        List<Integer> picked = new ArrayList<>();
        // Built directly for 120 chapters: ranges of 50 give 1-50 and 51-100, and the remaining 20
        // chapters give 101-120.
        SelectChapterPopWidow pop = new SelectChapterPopWidow(a, 101, 120, (v, pos, first) -> picked.add(first));
        pop.showAsDropDown(view(a, BookChapterFragment.class));
        AppHost.pass(200);
        RecyclerView ranges = pop.getContentView().findViewById(R.id.chapter_num_recycler);
        assertEquals(Arrays.asList("1-50", "51-100", "101-120"), AppHost.texts(ranges));
        ranges.getChildAt(2).performClick();
        // Tapping the third range reports 100, one less than its first chapter number.
        assertEquals(Arrays.asList(100), picked);
    }

    @Test
    public void startListeningOpensTheFirstChapterThenTheHistoryChapter() {
        View d = view(open("101"), BookDetailFragment.class);
        d.findViewById(R.id.start_play).performClick();
        Intent first = next();
        assertEquals(MyPlayerActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("101", first.getStringExtra("book_id"));
        // No chapter_id, so the player is left to start from the first chapter; reset_play is 1 on
        // this start and on the resume.
        assertNull(first.getStringExtra("chapter_id"));
        assertEquals("1", first.getStringExtra("reset_play"));

        // Written after the page loaded; the 600 ms pass lets the page take it in before
        // free_listener is tapped.
        history(10104, "第4集 失踪的证人", 5);
        AppHost.pass(600);
        d.findViewById(R.id.free_listener).performClick();
        Intent resume = next();
        assertEquals("101", resume.getStringExtra("book_id"));
        assertEquals("10104", resume.getStringExtra("chapter_id"));
        assertEquals(5, resume.getIntExtra("currentPosition", -1));
        assertEquals("1", resume.getStringExtra("reset_play"));
    }

    @Test
    public void aLockedChapterAsksForLoginAFreeOneOpensThePlayer() {
        // In book 103, the row at position 2 needs a login and the row at position 0 does not.
        RecyclerView list = view(open("103"), BookChapterFragment.class).findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent free = next();
        assertEquals(MyPlayerActivity.class.getName(), free.getComponent().getClassName());
        assertEquals("10301", free.getStringExtra("chapter_id"));

        AppHost.login("13800000000", "123456");
        // After login the same locked row opens the player with chapter 10303.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent locked = next();
        assertEquals(MyPlayerActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals("10303", locked.getStringExtra("chapter_id"));
    }

    @Test
    public void shareClosesTheSheetAndCopiesTheLink() {
        Activity a = open("101");
        // For each share target the sheet opens, and tapping the target closes it, after which
        // AppHost.dialog returns null.
        for (int id : new int[]{R.id.wechat, R.id.qq}) {
            a.findViewById(R.id.rightIco1).performClick();
            AppHost.pass(200);
            assertNotNull(AppHost.dialog());
            AppHost.dialog().findViewById(id).performClick();
            AppHost.pass(200);
            assertNull(AppHost.dialog());
        }
        a.findViewById(R.id.rightIco1).performClick();
        AppHost.pass(200);
        AppHost.dialog().findViewById(R.id.copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the share address built on UrlUtils.REQUEST_INTERFACE for book 101.
        assertEquals(UrlUtils.REQUEST_INTERFACE + "voicedbook_share?format=html&book_id=101", clip.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** Hears what the details page posts to the other screens. */
    public static class Heard {
        /**
         * Filled in delivery order; the class and its onEvent are public so the EventBus can find
         * the handler by its method name.
         */
        final List<BookDetailCollectEnum> got = new ArrayList<>();

        public void onEvent(BookDetailCollectEnum e) {
            got.add(e);
        }
    }

    private static void history(int chapterId, String chapterName, int seconds) {
        // The timestamp is the current time in seconds; insertOrReplace replaces a row with the
        // same key rather than adding another.
        MyApplication.getDaoInstant().getHisToryItemDao().insertOrReplace(new HisToryItem(101L, 101, chapterId, "",
                System.currentTimeMillis() / 1000, seconds, "雾城疑案", "", chapterName, false));
    }

    /** Opens the details page as a tap elsewhere does and waits until the book has loaded. */
    private NewBookDetailsActivity open(String bookId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtil.toBookDetailsActivity(from, bookId);
        // The intent ActivityUtil started is read back with next() and given to a kept controller,
        // so tearDown can destroy it.
        ActivityController<NewBookDetailsActivity> c = Robolectric.buildActivity(NewBookDetailsActivity.class, next()).setup();
        opened.add(c);
        View d = view(c.get(), BookDetailFragment.class);
        // Waits up to 5000 ms for the name to be filled and a type=1 request to appear, then
        // passes another 600 ms for the remaining loads.
        assertTrue(AppHost.idleUntil(() -> ((TextView) d.findViewById(R.id.book_name)).length() > 0
                && server.requests().toString().contains("type=1"), 5000));
        AppHost.pass(600);
        return c.get();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static View view(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // null when no fragment of that type is attached.
        return null;
    }

    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so asking
        // for such a row throws a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content)).getText().toString();
    }
}

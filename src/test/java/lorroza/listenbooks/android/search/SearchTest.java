/*
 * Drives SearchActivity and the screens it opens under Robolectric on a 360 by 1600 dp screen: hot
 * words, search history kept in the search_history JSON file through FileHelper, the six typed
 * result tabs, paging, and the intents that rows and buttons start. open() clears the server's
 * request log, starts the activity and waits for the hot-word request. searchFromBox() types a
 * key, taps search and waits for the page-1 request of type 6. Requests are matched in their
 * decoded form, so a key appears in the log exactly as typed. tap() waits out the click throttle
 * before every click, and next() checks that exactly one activity was started.
 */
package lorroza.listenbooks.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.DownLoadActivity;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.activity.RecommendSearchActivity;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.bean.HistoryBean;
import lorroza.listenbooks.android.fragment.SearchChoiceFragment;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.server.Server;

/** Search with hot words and history, typed result tabs, an author's books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchTest {

    private Server server;

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    @Test
    public void hotWordSearchIsKeptInHistoryAndCleared() throws Exception {
        AppHost.login("13800000000", "123456");
        ActivityController<SearchActivity> c = open();
        SearchActivity a = c.get();
        ViewGroup hot = a.findViewById(R.id.hotTagFlowLayout);
        // Hot words come in server order. Tapping the fourth one fills the search box with it and
        // runs the search.
        assertEquals(Arrays.asList("雾城疑案", "科幻", "相声", "许川", "睡前故事"), AppHost.texts(hot));
        tap(hot.getChildAt(3));
        awaitResults("许川");
        assertEquals("许川", ((EditText) a.findViewById(R.id.searchEdit)).getText().toString());
        assertEquals("搜索“许川”的结果:", ((TextView) a.findViewById(R.id.searchHint)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.noDate).getVisibility());
        // History is read from the file only after the activity is destroyed, where the new entry
        // must already be saved.
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("许川"), savedHistory());

        a = open().get();
        assertEquals(Arrays.asList("许川"), AppHost.texts(a.findViewById(R.id.historyList)));
        // Clearing history sends the is_all=1 delete request, empties the saved file and hides the
        // history section.
        tap(a.findViewById(R.id.delHistory));
        AppHost.idleUntil(() -> server.requests().contains("voiced_delSearchHistory?is_all=1"), 5000);
        assertTrue(savedHistory().isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.historyLayout).getVisibility());
    }

    @Test
    public void historyMovesARepeatToTheFrontAndKeepsTen() throws Exception {
        List<String> old = new ArrayList<>();
        // Ten saved entries is the limit this test checks.
        for (int i = 0; i < 10; i++) old.add("词" + i);
        HistoryBean bean = new HistoryBean();
        bean.setHistory(old);
        FileHelper.writeObjectToJsonFile(RuntimeEnvironment.getApplication(), "search_history", bean);
        ActivityController<SearchActivity> c = open();
        SearchActivity a = c.get();
        assertEquals(old, AppHost.texts(a.findViewById(R.id.historyList)));
        searchFromBox(a, "词3");
        searchFromBox(a, "雾城");
        List<String> shown = AppHost.texts(a.findViewById(R.id.historyList));
        // Searching an existing entry moves it to the front. A new key goes in front of it, and
        // the oldest entry (词9) falls off so the list stays at ten.
        assertEquals(Arrays.asList("雾城", "词3", "词0", "词1", "词2", "词4", "词5", "词6", "词7", "词8"), shown);
        c.pause().stop().destroy();
        assertEquals(shown, savedHistory());
        // Reordering and trimming stay local; no delete request is sent.
        assertFalse(server.requests().contains("voiced_delSearchHistory?is_all=1"));
    }

    @Test
    public void anEmptyBoxSearchesNothingAndTheButtonCloses() throws Exception {
        SearchActivity a = open().get();
        EditText edit = a.findViewById(R.id.searchEdit);
        TextView button = a.findViewById(R.id.searchText);
        edit.setText("雾城");
        assertEquals("搜索", button.getText().toString());
        tap(a.findViewById(R.id.searchDel));
        // The clear icon empties the box, and the button label switches from searching to closing.
        assertEquals("", edit.getText().toString());
        assertEquals("取消", button.getText().toString());
        // A search key pressed on the keyboard with an empty box must send no search request.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.pass(500);
        assertFalse(server.requests().toString().contains("voiced_search"));
        tap(button);
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultTabsPlayDownloadAndOpenRows() throws Exception {
        SearchActivity a = open().get();
        searchFromBox(a, "雨");
        // One search asks for page 1 of all six result types at once.
        for (int type = 1; type <= 6; type++) {
            assertTrue(server.requests().contains("voiced_search?page=1&title=雨&type=" + type));
        }
        // Tab 1 shows only the section titles of results that are present, here just one.
        assertEquals(Arrays.asList("小说"), texts(a, 1, R.id.searchTitle));
        RecyclerView novels = tab(a, 2);
        assertEquals(2, novels.getAdapter().getItemCount());
        View first = row(novels, 0);
        assertEquals("雾城疑案", ((TextView) first.findViewById(R.id.book_name)).getText().toString());
        RecyclerView chapters = first.findViewById(R.id.uRecyclerView);
        assertEquals("第1集 雨夜来客", ((TextView) row(chapters, 0).findViewById(R.id.bookName)).getText().toString());
        // A chapter row inside a novel opens the player with both the book id and the chapter id.
        // The row's play button passes the book id only, and its download button passes the book
        // id as an int.
        tap(row(chapters, 0));
        Intent play = next(a, MyPlayerActivity.class);
        assertEquals("101", play.getStringExtra("book_id"));
        assertEquals("10101", play.getStringExtra("chapter_id"));
        tap(first.findViewById(R.id.play));
        assertEquals("101", next(a, MyPlayerActivity.class).getStringExtra("book_id"));
        tap(first.findViewById(R.id.download));
        assertEquals(101, next(a, DownLoadActivity.class).getIntExtra("book_id", 0));
        tap(row(novels, 1));
        assertEquals("105", next(a, NewBookDetailsActivity.class).getStringExtra("book_id"));

        searchFromBox(a, "音乐");
        // Tab 4 lists radio stations; a station opens the player with the station's id and the
        // name RadioStation.
        RecyclerView radios = tab(a, 4);
        assertEquals(2, radios.getAdapter().getItemCount());
        tap(row(radios, 0));
        Intent radio = next(a, MyPlayerActivity.class);
        assertEquals("RadioStation", radio.getStringExtra("book_name"));
        assertEquals("9005", radio.getStringExtra("book_id"));
    }

    @Test
    public void anAuthorsBooksComePageByPage() throws Exception {
        SearchActivity a = open().get();
        searchFromBox(a, "许川");
        // The first row of tab 5 opens RecommendSearchActivity, which loads pages of voiced_lists
        // by keyword.
        tap(row(tab(a, 5), 0));
        Intent intent = next(a, RecommendSearchActivity.class);
        Activity books = AppHost.start(intent);
        AppHost.idleUntil(() -> server.requests().contains("voiced_lists?keyword=许川&page=1&type=1"), 5000);
        RecyclerView list = books.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000);
        // Scrolling to an idle state asks for page 2. That page adds no rows, so the count stays
        // at 2.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppHost.idleUntil(() -> server.requests().contains("voiced_lists?keyword=许川&page=2&type=1"), 5000);
        AppHost.pass(500);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("108", next(books, NewBookDetailsActivity.class).getStringExtra("book_id"));
    }

    @Test
    public void aTabAsksForTheNextPageUntilOneComesBackEmpty() throws Exception {
        SearchActivity a = open().get();
        searchFromBox(a, "雨");
        RecyclerView novels = tab(a, 2);
        // The first idle scroll asks for page 2. After that page comes back empty, a second idle
        // scroll must not ask for page 3.
        novels.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppHost.idleUntil(() -> server.requests().contains("voiced_search?page=2&title=雨&type=2"), 5000);
        AppHost.pass(500);
        novels.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppHost.pass(500);
        assertFalse(server.requests().toString().contains("page=3"));
        assertEquals(2, novels.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithNoResultShowsEmptyTabsAndReachesTheServerDecodedOnce() throws Exception {
        SearchActivity a = open().get();
        // A key with a space, % and & must reach the server decoded once, and therefore appear
        // unchanged in the request log.
        searchFromBox(a, "雾 城%&");
        for (int type = 1; type <= 6; type++) {
            assertTrue(server.requests().contains("voiced_search?page=1&title=雾 城%&&type=" + type));
            View page = fragment(a, type).getView();
            // Every tab shows its empty layout, while the key is still added to history.
            assertEquals(View.VISIBLE, page.findViewById(R.id.noDataLayout).getVisibility());
        }
        assertTrue(texts(a, 1, R.id.searchTitle).isEmpty());
        assertEquals(Arrays.asList("雾 城%&"), AppHost.texts(a.findViewById(R.id.historyList)));
    }

    @Test
    public void aKeyGivenBeforeATabIsBuiltIsTheOneItSearches() {
        SearchActivity a = open().get();
        // refreshData is called before the fragment is added, so the key must be kept and used for
        // the first request once the fragment is built.
        SearchChoiceFragment choice = SearchChoiceFragment.getExample("", 1);
        choice.refreshData("雨");
        a.getSupportFragmentManager().beginTransaction().add(choice, null).commitNow();
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voiced_search?page=1&title=雨&type=1"), 5000));
    }

    // --- helpers

    private ActivityController<SearchActivity> open() {
        server.clearRequests();
        // setup() runs the activity through create, start and resume. The extra 500 ms lets the
        // hot-word response render.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
        AppHost.idleUntil(() -> server.requests().contains("voiced_getHotWords"), 5000);
        AppHost.pass(500);
        return c;
    }

    private void searchFromBox(SearchActivity a, String key) throws Exception {
        ((EditText) a.findViewById(R.id.searchEdit)).setText(key);
        tap(a.findViewById(R.id.searchText));
        awaitResults(key);
    }

    private void awaitResults(String key) {
        // The type 6 request is the signal that the search has gone out. The 800 ms that follow
        // let the responses fill the tabs.
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voiced_search?page=1&title=" + key + "&type=6"), 5000));
        AppHost.pass(800);
    }

    private static void tap(View v) throws InterruptedException {
        Thread.sleep(520); // Util.isFastClick lets one click through per 500 ms
        v.performClick();
        AppHost.pass(200);
    }

    private static Intent next(Activity a, Class<?> cls) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Fails if a second activity was started as well, so each action must start exactly one.
        assertNull(shadowOf(a).peekNextStartedActivity());
        return intent;
    }

    private static Fragment fragment(SearchActivity a, int index) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their fragment_index argument, numbered 1 to 6.
            if (f.getArguments() != null && f.getArguments().getInt("fragment_index") == index) return f;
        }
        throw new AssertionError("no tab " + index);
    }

    private static RecyclerView tab(SearchActivity a, int index) {
        return fragment(a, index).getView().findViewById(R.id.uRecyclerView);
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a holder, so a position off screen gives null here and
        // the test fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Texts of the views with this id in the rows a tab shows (hidden rows left out). */
    private static List<String> texts(SearchActivity a, int index, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView list = tab(a, index);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View v = child.findViewById(id);
            if (v != null && v.isShown()) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static List<String> savedHistory() {
        HistoryBean bean = FileHelper.readObjectFromJsonFile(RuntimeEnvironment.getApplication(), "search_history", HistoryBean.class);
        return bean.getHistory();
    }
}

/*
 * Exercises book comments on three screens: the details page, the player's comment page, and the
 * thread of one comment. details() and start() open activities from the intents the application
 * recorded, and keep every controller in opened so tearDown can pause, stop and destroy them;
 * tearDown also destroys the PlayService, but only when a test created one. Each test posts
 * through the comment dialog with send, then waits on the shown texts and on the Server request
 * log, which has and count search.
 */
package lorroza.listenbooks.android.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.CommentDetailActivity;
import lorroza.listenbooks.android.activity.LoginActivity;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.fragment.BookCommentFragment;
import lorroza.listenbooks.android.fragment.BookDetailFragment;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.server.Server;

/** Book comments on the details page and the player's comment page, and a thread. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentsTest {

    /**
     * The text of comment 1 on book 101; rows, the thread header and the player's list are all
     * found by it.
     */
    private static final String FIRST = "主播的声音太有氛围感了，雨夜听正合适。";

    private Server server;
    private Application app;
    /**
     * Filled by start in start order; tearDown walks it in that same order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Only the player test creates the service, so tearDown checks for null.
     */
    private ServiceController<PlayService> service;

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        // Clears any user left from another test, so the first comment tap finds no one logged in.
        UserInfo.userInfo = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void detailsListHotAndNewestPostAfterLoginOfFiveCharactersAndLike() {
        View d = details();
        assertTrue(AppHost.texts(d).containsAll(Arrays.asList("热门评论", "最新评论", FIRST)));
        d.findViewById(R.id.add_comment).performClick();
        // With no user, the add button starts the login screen and opens no dialog.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertNull(AppHost.dialog());

        AppHost.login("13800000000", "123456");
        // Gives the page 600 ms to take the login before the button is tapped again.
        AppHost.pass(600);
        d.findViewById(R.id.add_comment).performClick();
        Dialog dialog = AppHost.dialog();
        // Four characters are refused with a toast and the dialog stays open; five are accepted,
        // so five is the shortest comment this test shows going through.
        send(dialog, "四个字符");
        assertEquals("写的太少啦", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        send(dialog, "五个字符呀");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(d).contains("五个字符呀"), 5000));
        assertFalse(dialog.isShowing());
        // Matched by prefix because the content value follows; comment_id is 0 here, while a reply
        // in the thread test sends the commented id.
        assertTrue(has("voicedcomment_add?book_id=101&chapter_id=0&comment_id=0&content="));
        // The count now covers FIRST and the new comment: 2.
        assertTrue(AppHost.texts(d).contains("2 条评论"));

        // The like count on FIRST's row: one tap sends support and shows 1 selected, a second
        // sends cancelSupport and returns to 0 unselected.
        TextView like = row(d.findViewById(R.id.recyclerView), FIRST).findViewById(R.id.support_num);
        assertEquals("0", like.getText().toString());
        like.performClick();
        assertTrue(AppHost.idleUntil(() -> "1".contentEquals(like.getText()) && like.isSelected(), 5000));
        assertTrue(server.requests().contains("voicedcomment_support?comment_id=1"));
        like.performClick();
        assertTrue(AppHost.idleUntil(() -> "0".contentEquals(like.getText()) && !like.isSelected(), 5000));
        assertTrue(server.requests().contains("voicedcomment_cancelSupport?comment_id=1"));
    }

    @Test
    public void playerCommentPageShowsTheDialogOnTheFirstTapAndTheDetailsPageReloads() {
        View d = details();
        AppHost.login("13800000000", "123456");
        // the player page binds the playback service, as the system would let it
        service = Robolectric.buildService(PlayService.class).create();
        // Registers the created service's binder for the PlayService component, so a bindService
        // from the player page connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().onBind(null));
        // Starts the player for book 101, chapter 10101; the start is recorded on the application
        // and next() reads it below.
        ActivityUtil.toPlayerActivity(app, 101, 10101, true);
        // page returns null when no BookCommentFragment is attached, and the wait on the next line
        // would then fail.
        View page = page(start(next()), BookCommentFragment.class);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(page).contains(FIRST), 5000));
        page.findViewById(R.id.add_comment).performClick();
        Dialog dialog = AppHost.dialog();
        // The user logged in above, so here the dialog opens on the first tap.
        assertTrue(dialog != null && dialog.isShowing());
        send(dialog, "在播放页写的评论");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(page).contains("在播放页写的评论"), 5000));
        // the page posts refreshComment: the details page reloads its lists too
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(d).contains("在播放页写的评论"), 5000));
    }

    @Test
    public void threadShowsRepliesPagedTakesAReplyAndALike() {
        View d = details();
        AppHost.login("13800000000", "123456");
        // Tapping FIRST's row starts the thread with book_id and comment_id as int extras.
        row(d.findViewById(R.id.recyclerView), FIRST).performClick();
        Intent intent = next();
        assertEquals(101, intent.getIntExtra("book_id", 0));
        assertEquals(1, intent.getIntExtra("comment_id", 0));
        Activity thread = start(intent);
        RecyclerView replies = thread.findViewById(R.id.comment_reply_list);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(replies).contains("同感，第三集的钟楼一段很精彩。"), 5000));
        assertEquals(FIRST, ((TextView) thread.findViewById(R.id.comment_cnt)).getText().toString());
        // The header counts one reply, with two spaces before the word as the screen formats it.
        assertEquals("1  评论", ((TextView) thread.findViewById(R.id.total_reply_num)).getText().toString());
        // scrolled to the end: page 2 is asked once; it is empty, so no page 3
        replies.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voicedcomment_detail?id=1&page=2"), 5000));
        AppHost.pass(300);
        replies.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppHost.pass(300);
        assertFalse(server.requests().contains("voicedcomment_detail?id=1&page=3"));
        // count matches whole requests exactly, so a second page-2 request would make it 2.
        assertEquals(1, count("voicedcomment_detail?id=1&page=2"));

        // The bottom bar opens the reply dialog, whose hint names the comment's author.
        thread.findViewById(R.id.comment_bottom_layout).performClick();
        Dialog dialog = AppHost.dialog();
        assertEquals("回复@小鹿", ((EditText) dialog.findViewById(R.id.comment_edit)).getHint().toString());
        send(dialog, "我也觉得很精彩");
        // Waits for the adapter to hold two replies; the new row may be off screen, so it is
        // scrolled into view and laid out before its text is read.
        assertTrue(AppHost.idleUntil(() -> replies.getAdapter().getItemCount() == 2, 5000));
        replies.scrollToPosition(1);
        AppHost.pass(200);
        assertTrue(AppHost.texts(replies).contains("我也觉得很精彩"));
        assertTrue(has("voicedcomment_add?book_id=101&chapter_id=0&comment_id=1&content="));
        assertEquals("2  评论", ((TextView) thread.findViewById(R.id.total_reply_num)).getText().toString());

        // The activity-wide lookup finds the thread's own like count, which sends support for
        // comment 1.
        TextView like = thread.findViewById(R.id.support_num);
        like.performClick();
        assertTrue(AppHost.idleUntil(() -> "1".contentEquals(like.getText()), 5000));
        assertTrue(server.requests().contains("voicedcomment_support?comment_id=1"));
    }

    /**
     * Leaves the dialog as it is; callers check whether it closed or stayed open.
     */
    private static void send(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.comment_edit)).setText(text);
        dialog.findViewById(R.id.send_text).performClick();
        AppHost.pass(200);
    }

    /**
     * Prefix match, so requests whose trailing values vary, such as content, still count.
     */
    private boolean has(String prefix) {
        for (String r : server.requests()) {
            if (r.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts exact matches only.
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }

    /** The row of a list that shows the given text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so the row must be laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Opens book 101's details as a tap elsewhere does; returns the 详情 page once its comments are in. */
    private View details() {
        // A plain activity serves as the caller ActivityUtil needs; the start it asks for is
        // recorded and then started through start(next()).
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtil.toBookDetailsActivity(from, "101");
        View d = page(start(next()), BookDetailFragment.class);
        // Waits until the newest-comments heading shows, then another 600 ms for the lists to
        // fill.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(d).contains("最新评论"), 5000));
        AppHost.pass(600);
        return d;
    }

    private Intent next() {
        // Each call removes and returns the next recorded start, or null when none is left, so
        // calls must follow the order in which screens asked.
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            opened.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View page(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // null when no fragment of that type is attached.
        return null;
    }
}

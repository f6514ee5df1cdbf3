/*
 * Tests cover the message centre: two unread counts, the replies and likes pages, and read-all. In
 * setUp a second account posts two replies and one like, then the main account logs in and its
 * token is kept. messageList() opens the list and waits for its two rows, rows() lays out the
 * RecyclerView, and row() reads one row's strings. Each details page is opened for result, and the
 * list changes only once that result is delivered by hand.
 */
package lorroza.listenbooks.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MessageDetailsActivity;
import lorroza.listenbooks.android.me.MeScreen;
import lorroza.listenbooks.server.Server;

/** The message list with unread counts, the replies and likes pages, and read-all. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private Server server;
    /**
     * Main account's token, used later to ask the server directly whether any unread count
     * remains.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        String friend = AppHost.login("13900000001", "654321");
        // Contents are URL-encoded because they travel in the query string; these two replies and
        // the like below give the counts of 2 and 1 asserted later.
        MeScreen.call(friend, "voicedcomment_add?book_id=103&chapter_id=0&comment_id=3&content=" + URLEncoder.encode("同意，世界观很完整", "utf-8"));
        MeScreen.call(friend, "voicedcomment_add?book_id=101&chapter_id=0&comment_id=2&content=" + URLEncoder.encode("钟楼那段我听了三遍", "utf-8"));
        MeScreen.call(friend, "voicedcomment_support?comment_id=3");
        // This login runs last so that the app's session belongs to the account receiving the
        // messages.
        token = AppHost.login("13800000000", "123456");
    }

    private Activity messageList() {
        Activity list = MeScreen.open().open(R.id.messageImageLayout);
        assertTrue(AppHost.idleUntil(() -> rows(list).getAdapter().getItemCount() == 2, 5000));
        AppHost.pass(200);
        return list;
    }

    private static RecyclerView rows(Activity a) {
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, so the
        // list is laid out before any row is read.
        rows.layout(0, 0, 1000, 3000);
        return rows;
    }

    private static List<String> row(Activity a, int position) {
        // A row's strings in view order, so toString yields a label followed by its count, such as
        // a label and "2".
        return AppHost.texts(rows(a).findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void messagesShowUnreadCountsAndTheRepliesAndLikesPages() {
        Activity list = messageList();
        assertEquals("[回复我的, 2]", row(list, 0).toString());
        assertEquals("[收到的赞, 1]", row(list, 1).toString());

        rows(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The details page is started for result, and the list reacts only when receiveResult
        // delivers that result below.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity replies = AppHost.start(open);
        assertEquals(MessageDetailsActivity.class, replies.getClass());
        // type=1 selects the replies page.
        assertTrue(server.requests().contains("voicedmsg_detail?page=1&type=1"));
        assertTrue(AppHost.idleUntil(() -> rows(replies).getAdapter().getItemCount() == 2, 5000));
        List<String> newest = row(replies, 0);
        // The newest row holds the sender's name, the reply text and the comment it answers.
        assertTrue(newest.toString(), newest.contains("小鹿") && newest.contains("钟楼那段我听了三遍")
                && newest.contains("同感，第三集的钟楼一段很精彩。"));
        assertTrue(AppHost.texts(replies.getWindow().getDecorView()).contains("回复我的"));

        replies.onBackPressed();
        // The result is handed back by hand, with null data, because the two activities were
        // started separately.
        shadowOf(list).receiveResult(open, shadowOf(replies).getResultCode(), null);
        // After returning, the replies row shows only its label, while the likes row keeps its
        // count of 1.
        assertTrue(AppHost.idleUntil(() -> "[回复我的]".equals(row(list, 0).toString()), 5000));
        assertEquals("[收到的赞, 1]", row(list, 1).toString());

        rows(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity likes = AppHost.start(shadowOf(list).getNextStartedActivityForResult().intent);
        assertTrue(AppHost.idleUntil(() -> rows(likes).getAdapter().getItemCount() == 1, 5000));
        assertTrue(row(likes, 0).contains("赞了你的评论"));
    }

    @Test
    public void readAllClearsEveryCountAndThenHasNothingToRead() throws Exception {
        Activity list = messageList();
        // The title's right text asks to read everything, and a confirmation dialog must be
        // accepted first.
        list.findViewById(R.id.title_rightText).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> "全部阅读成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.requests().contains("voicedmsg_readAll"));
        assertEquals(View.GONE, rows(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unread_num).getVisibility());
        // The regex matches any unread_msg_num starting with a digit 1 to 9, so a passing check
        // means the server reports no unread messages.
        assertFalse(MeScreen.call(token, "voicedmsg_getList").matches(".*\"unread_msg_num\":[1-9].*"));

        server.clearRequests();
        AppHost.pass(600);
        list.findViewById(R.id.title_rightText).performClick();
        AppHost.pass(100);
        assertEquals("暂无未读消息", ShadowToast.getTextOfLatestToast());
        // With nothing unread, the second press shows a toast and sends no request at all, so the
        // check is made on the device.
        assertTrue(server.requests().isEmpty());
    }
}

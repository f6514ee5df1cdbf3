/*
 * Tests drive the feedback chat, opened from the Me screen, against a local server that records
 * each request as a string. setUp logs in and queues one staff reply, so any chat opened
 * afterwards has a known row to wait for. feedback() opens the chat and waits for that reply,
 * texts() lays out the list and reads its strings, and send() submits text through the editor
 * action. The tests check both the rows on screen and the exact requests the server recorded: text
 * and image sends, polling, the Me-tab dot and an empty message.
 */
package lorroza.listenbooks.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.FeedBackActivity;
import lorroza.listenbooks.android.me.MeScreen;
import lorroza.listenbooks.server.Server;

/** The feedback conversation, sending text and an image, the Me-tab dot cleared, and an empty message refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Shared recording server; requests() lists what the app sent, in the query form asserted
     * below.
     */
    private Server server;
    private MeScreen screen;

    @Before
    public void setUp() {
        server = AppHost.server();
        // Login comes before staffReply so that the reply is queued for the account the app is now
        // using.
        AppHost.login("13800000000", "123456");
        server.staffReply("13800000000", "您好，已收到您的反馈");
    }

    private Activity feedback() {
        screen = MeScreen.open();
        Activity chat = screen.open(R.id.feedbackLayout);
        assertEquals(FeedBackActivity.class, chat.getClass());
        // idleUntil returns whether the condition came true within 5000 ms, so asserting it fails
        // the test instead of letting it carry on with an empty chat.
        assertTrue(AppHost.idleUntil(() -> texts(chat).contains("您好，已收到您的反馈"), 5000));
        return chat;
    }

    private static List<String> texts(Activity chat) {
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        // RecyclerView only creates row views during layout, so it is measured and laid out at
        // fixed 1000 by 5000 bounds first; without this, texts() would find no rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        return AppHost.texts(rows);
    }

    private static void send(Activity chat, String text) {
        EditText input = chat.findViewById(R.id.input_text);
        input.setText(text);
        // The send key's editor action is used instead of a button, so this goes through the same
        // handler the keyboard uses.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.pass(50);
    }

    @Test
    public void feedbackShowsTheConversationAndSendsTextAndAnImage() throws Exception {
        // With notifications disabled, opening the chat also shows a dialog containing
        // open_message, which is checked after the click.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        screen = MeScreen.open();
        // One unread feedback message makes feedBackDot2 visible, and opening the chat must hide
        // it again.
        screen.me.unreadMsg("1");
        AppHost.pass(100);
        assertEquals(View.VISIBLE, screen.main.findViewById(R.id.feedBackDot2).getVisibility());
        Activity chat = screen.open(R.id.feedbackLayout);
        assertEquals(View.GONE, screen.main.findViewById(R.id.feedBackDot2).getVisibility());
        assertTrue(AppHost.dialog().findViewById(R.id.open_message) != null);
        assertTrue(AppHost.idleUntil(() -> texts(chat).contains("您好，已收到您的反馈"), 5000));
        // The first load asks for page 1 with an empty device_token.
        assertTrue(server.requests().contains("voiceduser_opinion?device_token=&format=json&page=1"));

        send(chat, "播放页偶尔卡顿");
        assertTrue(AppHost.idleUntil(() -> texts(chat).contains("播放页偶尔卡顿"), 5000));
        // A text message is recorded with is_image=0 and its content as typed.
        assertTrue(server.requests().contains("voiceduser_addopinion?content=播放页偶尔卡顿&device_token=&is_image=0"));

        AppHost.pass(600);
        chat.findViewById(R.id.select_img).performClick();
        // The picker's Intent is kept so its result can be handed back through receiveResult, as
        // if the user had picked an image.
        Intent picker = shadowOf(chat).getNextStartedActivity();
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "problem.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Six bytes are written, which is the size the upload request must report.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 9, 9});
        }
        LocalMedia media = new LocalMedia();
        media.setPath(shot.getPath());
        // Both the path and the compressed path point at the same file, and putIntentResult packs
        // the list into a result Intent the way the picker returns one.
        media.setCompressPath(shot.getPath());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // An image is sent in two steps: the file is uploaded, then addopinion carries the
        // server's upload URL as its content with is_image=1.
        assertTrue(AppHost.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("voiceduser_addopinion?content=" + server.baseUrl() + "upload/")
                && r.endsWith("is_image=1")), 5000));
        // The server names the stored file 1.jpg, not problem.jpg, and the six-byte size confirms
        // the whole file was sent.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("uploadfile_create") && r.contains("imgfile=<file 1.jpg, 6 bytes>")));
    }

    @Test
    public void aStaffReplyWhileTheChatIsOpenShowsAtTheNextPoll() {
        Activity chat = feedback();
        server.staffReply("13800000000", "已修复，请更新到最新版本");
        // Twenty seconds of time pass so that a scheduled poll runs and fetches the new reply.
        AppHost.pass(20000);
        assertTrue(AppHost.idleUntil(() -> texts(chat).contains("已修复，请更新到最新版本"), 5000));
        // a later poll with nothing new leaves the list as it is
        int[] changes = {0};
        ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Polls made so far are counted, so the wait below proves that a new poll really happened.
        long polls = server.requests().stream().filter(r -> r.startsWith("voiceduser_opinion")).count();
        AppHost.pass(20000);
        assertTrue(AppHost.idleUntil(() -> server.requests().stream().filter(r -> r.startsWith("voiceduser_opinion")).count() > polls, 5000));
        // The condition is never true, so this just idles for the full second and lets the poll's
        // response be handled before changes is read.
        AppHost.idleUntil(() -> false, 1000);
        assertEquals(0, changes[0]);
    }

    @Test
    public void anEmptyMessageIsRefused() {
        Activity chat = feedback();
        // Requests are cleared so that only what the empty send produces is left to check.
        server.clearRequests();
        send(chat, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        AppHost.pass(500);
        // Even after 500 ms no addopinion request exists, so an empty message is refused before
        // anything reaches the server.
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("voiceduser_addopinion")));
    }
}

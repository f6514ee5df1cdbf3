/*
 * Robolectric tests of the Me tab, driven through MeScreen against the Server that AppHost
 * supplies. Each test logs in or stays logged out, opens the main screen on the Me tab, then taps
 * views and reads the intent each tap asked for, so most target screens are checked by class name
 * and extras without being started. Only the drift bottle screen is started, so its dialog can be
 * used. The server's request log shows what the app asked for, and that logged-out taps never
 * reach the account endpoints.
 */
package lorroza.listenbooks.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.DriftBottleActivity;
import lorroza.listenbooks.android.activity.FeedBackActivity;
import lorroza.listenbooks.android.activity.LoginActivity;
import lorroza.listenbooks.android.activity.MessageListActivity;
import lorroza.listenbooks.android.activity.MoneyActivity;
import lorroza.listenbooks.android.activity.MyDownloadListActivity;
import lorroza.listenbooks.android.activity.NewInviteFriendsActivity;
import lorroza.listenbooks.android.activity.NewMissionCenterActivity;
import lorroza.listenbooks.android.activity.SettingActivity;
import lorroza.listenbooks.server.Server;

/** The Me tab, its menu and login gates, the drift bottle and the coupon entry. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Set before each test; its requests() log holds each request as a path with its query, which
     * the assertions match by prefix or in full.
     */
    private Server server;
    /**
     * Assigned inside each test, after any login, because MeScreen.open reads the stored token
     * when it runs.
     */
    private MeScreen screen;

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    /**
     * Reads from the main activity, so the Me tab views must already be inflated; a view that is
     * not a TextView throws ClassCastException.
     */
    private String text(int id) {
        return ((TextView) screen.main.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees only its own tap; null means
     * the tap started nothing, as the coupon entry does.
     */
    private String opens(int id) {
        Intent next = screen.tap(id);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheAccountAndOpensEachScreen() throws Exception {
        // The second account sends its comment with its own token from outside the app, before the
        // tested account logs in, so the server holds it when the Me tab loads.
        String friend = AppHost.login("13900000001", "654321");
        MeScreen.call(friend, "voicedcomment_add?book_id=103&chapter_id=0&comment_id=3&content=" + URLEncoder.encode("我也很期待后面的更新", "utf-8"));
        // Logged in last, so its token is the stored one that MeScreen.open waits on before
        // filling UserInfo.
        AppHost.login("13800000000", "123456");
        screen = MeScreen.open();

        assertEquals("听友8000", text(R.id.userName));
        assertEquals("50.0/听币", text(R.id.userMoney));
        assertEquals("积分: 200", text(R.id.userIntegral));
        assertEquals("UID:1", text(R.id.uid));
        assertEquals("签到领积分", text(R.id.signIn));
        // An empty VIP line is expected for this account before any purchase.
        assertEquals("", text(R.id.vipTime));
        assertEquals(View.VISIBLE, screen.main.findViewById(R.id.messageRedTop).getVisibility());
        // Feeds the unread count straight to the fragment; the 100 ms pass lets the update reach
        // the badge before it is read.
        screen.me.unreadMsg("2");
        AppHost.pass(100);
        assertEquals(View.VISIBLE, screen.main.findViewById(R.id.feedBackDot2).getVisibility());
        assertEquals("2", text(R.id.feedBackDot2));

        // Each target is checked only by its intent and never started, so the main activity stays
        // in front for the next tap.
        assertEquals(NewMissionCenterActivity.class.getName(), opens(R.id.taskLayout));
        assertEquals(MessageListActivity.class.getName(), opens(R.id.messageImageLayout));
        assertEquals(SettingActivity.class.getName(), opens(R.id.meSetting));
        assertEquals(FeedBackActivity.class.getName(), opens(R.id.feedbackLayout));
        assertEquals(MyDownloadListActivity.class.getName(), opens(R.id.downloadLayout));
        // VIP and recharge open the same MoneyActivity and differ only by typeId, 0 and 1; the
        // default of -1 catches a missing extra.
        Intent vip = screen.tap(R.id.vipLayout);
        assertEquals(MoneyActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(0, vip.getIntExtra("typeId", -1));
        assertEquals(1, screen.tap(R.id.rechargeLayout).getIntExtra("typeId", -1));
        // The two invite entries differ only by fragment_type: invite1 gives 1 and invite2 gives
        // 0.
        Intent invite = screen.tap(R.id.invite1);
        assertEquals(NewInviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(1, invite.getIntExtra("fragment_type", -1));
        assertEquals(0, screen.tap(R.id.invite2).getIntExtra("fragment_type", -1));
    }

    @Test
    public void loggedOutTheGatedEntriesAskForLogin() {
        // With no login the stored token is empty, so MeScreen.open skips its wait for UserInfo.
        screen = MeScreen.open();
        assertEquals("登录", text(R.id.userName));
        assertEquals(View.GONE, screen.main.findViewById(R.id.uid).getVisibility());
        for (int id : new int[]{R.id.taskLayout, R.id.signIn, R.id.vipLayout, R.id.rechargeLayout, R.id.messageImageLayout,
                R.id.bottom, R.id.historyLayout, R.id.buyLayout, R.id.userIntegral}) {
            // Each of these nine entries must send the user to LoginActivity instead of its own
            // screen.
            assertEquals(LoginActivity.class.getName(), opens(id));
        }
        assertEquals(FeedBackActivity.class.getName(), opens(R.id.feedbackLayout));
        assertEquals(SettingActivity.class.getName(), opens(R.id.meSetting));
        // The gates act before any request, so neither the account load nor sign-in may appear in
        // the log.
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("voiceduser_index") || r.startsWith("voiceduser_signIn")));
    }

    @Test
    public void driftBottleShowsTheBottleAndAsksForARandomOne() {
        AppHost.login("13800000000", "123456");
        screen = MeScreen.open();
        Intent next = screen.tap(R.id.bottom);
        assertEquals(DriftBottleActivity.class.getName(), next.getComponent().getClassName());
        // Started for real because the bottle is used through the dialog this activity shows.
        Activity bottle = AppHost.start(next);
        Dialog dialog = AppHost.dialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.randomText).performClick();
        // The request is awaited first; the 300 ms pass then lets its reply fill the text field.
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voiceddriftbottl_getRandomContent"), 5000));
        AppHost.pass(300);
        String bottleText = ((TextView) dialog.findViewById(R.id.editText)).getText().toString();
        // Any one of the three texts passes; the actual text is the failure message.
        assertTrue(bottleText, Arrays.asList("今晚的月亮很好看", "愿你听到喜欢的故事", "明天也要加油").contains(bottleText));
        dialog.findViewById(R.id.closeText).performClick();
        AppHost.pass(100);
        // Closing the dialog must finish the whole activity, not just dismiss the dialog.
        assertTrue(bottle.isFinishing());
    }

    @Test
    public void couponEntryOnlySaysItIsComing() {
        AppHost.login("13800000000", "123456");
        screen = MeScreen.open();
        // The coupon entry starts nothing and shows only a toast.
        assertNull(opens(R.id.couponLayout));
        assertEquals("功能正在努力开发中", ShadowToast.getTextOfLatestToast());
    }
}

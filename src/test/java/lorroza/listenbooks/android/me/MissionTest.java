/*
 * Tests of the mission centre, the exchange of points for VIP time, daily sign-in and the
 * review-screenshot task, all against the Server from AppHost. setUp logs in one account, and each
 * test reaches its screen through the Me tab. Points are read three ways: the total shown on
 * screen, serverPoints asking the server directly with the token, and the UserInfo cache. In the
 * first test the total runs 200, then 210 after listening, 215 after signing in and 225 after the
 * task claim. tapRow forces a layout so RecyclerView rows exist before they are tapped.
 */
package lorroza.listenbooks.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.GetJFMissionCenterActivity;
import lorroza.listenbooks.android.activity.SignActivity;
import lorroza.listenbooks.android.activity.UploadCommentImgActivity;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** The mission centre, points for VIP time, daily sign-in and the review task. */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {

    private Server server;
    /**
     * Kept so the tests can call the server directly as the same user, outside the app.
     */
    private String token;
    private MeScreen screen;

    @Before
    public void setUp() {
        server = AppHost.server();
        token = AppHost.login("13800000000", "123456");
    }

    private Activity missionCentre() {
        screen = MeScreen.open();
        Activity missions = screen.open(R.id.taskLayout);
        // The list is ready once all six tasks are bound; the 1200 ms pass lets later replies,
        // such as the total and the listening line, settle.
        assertTrue(AppHost.idleUntil(() -> rows(missions).getAdapter().getItemCount() == 6, 5000));
        AppHost.pass(1200);
        return missions;
    }

    private static RecyclerView rows(Activity a) {
        // The exchange screen keeps its options in changelist and the mission centre keeps tasks
        // in task_list, so tapRow works on both.
        return a.findViewById(a instanceof GetJFMissionCenterActivity ? R.id.changelist : R.id.task_list);
    }

    /** Taps the button of the task (or the exchange option) in this row. */
    private static void tapRow(Activity a, int row) {
        RecyclerView list = rows(a);
        // A RecyclerView that has never been laid out has no view holders, so
        // findViewHolderForAdapterPosition would return null; the tall fixed bounds let every row
        // here bind.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // Task rows carry a to_finish_btn; exchange rows have none, so the whole row is tapped
        // instead.
        View button = item.findViewById(R.id.to_finish_btn);
        (button != null ? button : item).performClick();
        AppHost.pass(50);
    }

    private boolean asked(String request) {
        // Matches the whole request, query included, and waits up to 5 s.
        return AppHost.idleUntil(() -> server.requests().contains(request), 5000);
    }

    private static String total(Activity a) {
        return ((TextView) a.findViewById(R.id.mission_user_integral)).getText().toString();
    }

    private int serverPoints() throws Exception {
        // Reads data.user_integral from the server's reply, so the app's cached points cannot hide
        // a mismatch.
        return new JSONObject(MeScreen.call(token, "voiceduser_index?format=json")).getJSONObject("data").getInt("user_integral");
    }

    @Test
    public void missionCentreClaimsListeningSignInAndTaskPoints() throws Exception {
        // A 700-second listen is shown as 11 minutes below (700 / 60 = 11.67, whole minutes only).
        String content = "{\"book_id\":101,\"chapter_id\":10101,\"duration\":6,\"real_duration\":700}";
        MeScreen.call(token, "voiced_addHistory?content=" + URLEncoder.encode(content, "utf-8"));
        Activity missions = missionCentre();
        assertEquals("200", total(missions));
        assertTrue(AppHost.texts(missions.getWindow().getDecorView()).contains("已听11分钟"));

        // Claiming the listening reward adds 10 points: 200 becomes 210.
        missions.findViewById(R.id.mission_receive_btn).performClick();
        assertTrue(asked("voicedintegral_getListenIntegral"));
        assertTrue(AppHost.idleUntil(() -> "210".equals(total(missions)), 5000));

        // The first tap on row 0 signs in (+5, so 215) and also starts SignActivity.
        tapRow(missions, 0);
        assertTrue(asked("voiceduser_signIn?username=听友8000"));
        assertTrue(AppHost.idleUntil(() -> "215".equals(total(missions)), 5000));
        assertEquals(SignActivity.class.getName(), shadowOf(missions).getNextStartedActivity().getComponent().getClassName());
        // After the pass, the same row now claims task 1 for 10 more points, giving 225.
        AppHost.pass(1500);
        tapRow(missions, 0);
        assertTrue(asked("voicedintegral_getTaskIntegral?task_id=1"));
        assertTrue(AppHost.idleUntil(() -> "225".equals(total(missions)), 5000));
        // The server and the UserInfo cache must both agree with the screen at 225.
        assertEquals(225, serverPoints());
        assertEquals(225, UserInfo.getInstance().getUser_integral());
    }

    @Test
    public void tasksThatSendTheUserElsewhere() {
        Activity missions = missionCentre();
        tapRow(missions, 5);
        assertEquals("market://details?id=net.huaxi.reader", shadowOf(missions).getNextStartedActivity().getDataString());

        // The default EventBus outlives the test, so the subscriber is removed in finally even if
        // the tap throws.
        Home home = new Home();
        EventBus.getDefault().register(home);
        try {
            tapRow(missions, 2);
        } finally {
            EventBus.getDefault().unregister(home);
        }
        // Row 2 posts a BackHomeBean selecting tab 0 and finishes the mission centre.
        assertEquals(0, home.posted.getSelectPos());
        assertTrue(missions.isFinishing());
    }

    /** Hears the BackHomeBean that MainActivity would act on. */
    public static class Home {
        /**
         * Stays null until an event arrives, so a missing post fails with a NullPointerException
         * at the check.
         */
        BackHomeBean posted;

        /**
         * This EventBus finds subscriber methods by the public name onEvent and the event's type.
         */
        public void onEvent(BackHomeBean bean) {
            posted = bean;
        }
    }

    @Test
    public void pointsBuyVipTimeAndTooFewPointsAreRefused() throws Exception {
        Activity missions = missionCentre();
        missions.findViewById(R.id.exchangeVip).performClick();
        // The exchange screen is started from the intent that the tap left on the mission centre.
        Activity exchange = AppHost.follow(missions);
        assertTrue(AppHost.idleUntil(() -> rows(exchange).getAdapter().getItemCount() == 3, 5000));

        // Row 0 buys one day for 100 points: 200 becomes 100.
        tapRow(exchange, 0);
        assertTrue(AppHost.texts(rows(exchange)).containsAll(Arrays.asList("1天会员", "7天会员", "1个月会员")));
        assertTrue(asked("voicedintegral_exchangeVip?time=1&time_unit=天"));
        // getVip_end_time is a boolean here, so the wait ends once the account is marked VIP.
        assertTrue(AppHost.idleUntil(() -> UserInfo.getInstance().getVip_end_time(), 5000));
        assertEquals(100, UserInfo.getInstance().getUser_integral());
        assertTrue(AppHost.idleUntil(() -> "100".equals(total(exchange)), 3000));
        assertTrue(((TextView) exchange.findViewById(R.id.vip_time)).getText().toString().startsWith("会员至"));

        // Clearing the log and passing 600 ms makes the next check see only the refused tap.
        server.clearRequests();
        AppHost.pass(600);
        tapRow(exchange, 1);
        // The seven-day option costs more than the 100 points left, so the app refuses it itself
        // and sends no request.
        assertEquals("抱歉，您的积分不足！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("voicedintegral_exchangeVip")));

        // points spent elsewhere: the cached 100 still allows the tap, the server refuses
        MeScreen.call(token, "voicedintegral_exchangeVip?time=1&time_unit=" + URLEncoder.encode("天", "utf-8"));
        server.clearRequests();
        AppHost.pass(600);
        tapRow(exchange, 0);
        assertTrue(asked("voicedintegral_exchangeVip?time=1&time_unit=天"));
        // The server still holds 0, so the exchange it refused spent nothing more.
        assertEquals(0, serverPoints());
    }

    @Test
    public void signInCountsOncePerDayAndShowsTheWeek() throws Exception {
        screen = MeScreen.open();
        Activity sign = screen.open(R.id.signIn);
        // Opening the sign-in screen from the Me tab signs in at once.
        assertTrue(server.requests().contains("voiceduser_signIn?username=听友8000"));
        assertEquals("5", ((TextView) sign.findViewById(R.id.rewardNum)).getText().toString());
        // One day in a row so far, and the next sign-in is worth 5.
        assertEquals("已连续签到1天,明天签到领取5积分", ((TextView) sign.findViewById(R.id.signNum)).getText().toString());
        assertEquals(7, ((RecyclerView) sign.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.signProgress2).getVisibility());

        sign.findViewById(R.id.title_rightText).performClick();
        AppHost.pass(100);
        // The rules link opens a dialog whose WebView loads the rule page from the server's base
        // URL.
        assertEquals(server.baseUrl() + "voiceduser_signinrule",
                shadowOf((WebView) AppHost.dialog().findViewById(R.id.webView)).getLastLoadedUrl());

        server.clearRequests();
        AppHost.pass(600);
        screen.main.findViewById(R.id.signIn).performClick();
        // The started activity shows that the second tap's work is done.
        assertTrue(AppHost.idleUntil(() -> shadowOf(screen.main).getNextStartedActivity() != null, 5000));
        // The second tap still sends one sign-in request, but the server counts the day once: 200
        // + 5 = 205, not 210.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("voiceduser_signIn")).count());
        assertEquals(205, serverPoints());
    }

    @Test
    public void reviewTaskUploadsTheScreenshotAndCompletesTheTask() throws Exception {
        Activity missions = missionCentre();
        tapRow(missions, 4);
        Activity review = AppHost.follow(missions);
        assertEquals(UploadCommentImgActivity.class, review.getClass());
        review.findViewById(R.id.upload_img).performClick();
        // The upload button asks for an image picker; its intent is kept so a result can be sent
        // back to it.
        Intent picker = shadowOf(review).getNextStartedActivity();
        assertNotNull(picker);

        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "review.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Eight bytes, the size the upload check below expects.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4});
        }
        LocalMedia media = new LocalMedia();
        media.setPath(shot.getPath());
        // Both paths point at the same file, so the upload sends this file whichever path the app
        // reads.
        media.setCompressPath(shot.getPath());
        // Delivers the picked file as if the picker had returned it.
        shadowOf(review).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertTrue(AppHost.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("voiceduser_completeCommentTask?img=")), 5000));
        // The upload goes to uploadfile_create as an eight-byte file before the task is completed.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("uploadfile_create") && r.contains("imgfile=<file 1.jpg, 8 bytes>")));
        assertTrue(AppHost.idleUntil(() -> PreferenceHelper.getString("good_comment_image", "").startsWith(server.baseUrl()), 5000));
        // Once an image is stored the button offers to replace it.
        assertEquals("更新截图", ((TextView) review.findViewById(R.id.upload_img)).getText().toString());
        // granted by the server without a claim tap
        assertTrue(MeScreen.call(token, "voicedintegral_index?type=1").contains("\"id\":5,\"type\":5,\"status\":3"));
        // No other points are claimed in this test, so the task alone adds 50: 200 becomes 250.
        assertEquals(250, serverPoints());
    }
}

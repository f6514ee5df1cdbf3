/*
 * Robolectric tests drive the app's start-up path: the launcher splash and its privacy consent
 * dialogs, the splash image countdown, the configuration stored from server_check with its
 * campaign pop-up, and then the main shell's tabs, mini player and back handling. Each test seeds
 * PreferenceHelper and the test server's server_check answers, starts activities through AppHost
 * and advances the main looper by hand. The intents that the app asks for are read back through
 * next(). Timing checks rely on clock stepping in 100 ms slices, while the click guard and the
 * back window need real sleeps.
 */
package lorroza.listenbooks.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.activity.SplashActivity;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** A1: privacy consent, splash, remote configuration and campaign pop-up, the main shell. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Format template for the "activities" server_check value, where %s is the campaign link and
     * "open":1 lets the pop-up show; campaignPopUpOnlyAfterADayAndWhenOpen replaces that exact
     * text, so its spacing must stay as written.
     */
    private static final String POP = "{\"open\":1,\"url\":\"%s\",\"images\":{\"x2\":\"img/activity/1.png\",\"x3\":\"img/activity/1x3.png\"}}";

    private Server server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Fetched before each test, because tests register server_check answers on it and inspect
        // the requests it received.
        server = AppHost.server();
    }

    @Test
    public void privacyConsentOnFirstLaunchOnly() {
        // No consent is stored yet, so the launch shows the consent dialog; refusing once only
        // leads to a second prompt, and the flag is written only by the agree button.
        Activity splash = launch();
        assertTrue(texts(dialog()).contains("用户协议与隐私政策"));
        click(dialog(), "不同意");
        assertTrue(texts(dialog()).contains("温馨提示"));
        click(dialog(), "查看协议");
        assertTrue(texts(dialog()).contains("不同意并退出"));
        assertFalse(PreferenceHelper.getBoolean("agreePrivacyProtocol", false));
        click(dialog(), "同意");
        assertTrue(PreferenceHelper.getBoolean("agreePrivacyProtocol", false));
        // Agreeing moves straight on to the main screen, and the dialog is gone afterwards.
        assertTrue(AppHost.follow(splash) instanceof MainActivity);
        assertNull(dialog());

        // Consent is now stored, so a second launch shows no dialog and the main screen is
        // requested after the one-second delay.
        launch();
        assertNull(dialog());
        clock(1000);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void privacyRefusedTwiceExitsAndMainAsksWithoutConsent() {
        Activity splash = launch();
        click(dialog(), "不同意");
        click(dialog(), "查看协议");
        click(dialog(), "不同意并退出");
        // The exit button of the third dialog finishes the splash without writing consent.
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceHelper.getBoolean("agreePrivacyProtocol", false));

        // opened without consent (e.g. from a push), the main screen asks; agree stores it and closes
        AppHost.start(new Intent(app, MainActivity.class));
        // The dialog is kept in a variable because dialog() returns null once it closes, and
        // isShowing is checked on it afterwards.
        Dialog ask = dialog();
        click(ask, "同意");
        assertTrue(PreferenceHelper.getBoolean("agreePrivacyProtocol", false));
        assertFalse(ask.isShowing());
    }

    @Test
    public void splashImageCountsDownAndItsTapOpensTheBook() {
        // Ad type 3 with an image shows the splash image with a skip counter that starts at 5 and
        // drops by one each second, so it shows 4 after 1000 ms.
        agreed(3, server.baseUrl() + "img/splash/1x3.png", "listenbooks://splash?book_id=101");
        Activity splash = launch();
        TextView skip = splash.findViewById(R.id.skip_ad);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash).getVisibility());
        assertEquals("跳过5", skip.getText().toString());
        clock(1000);
        assertEquals("跳过4", skip.getText().toString());
        splash.findViewById(R.id.splash).performClick();
        // Idling runs the posted work, so the start of the main screen is recorded before next()
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();

        // The tap hands the stored splash_info link to the main screen as an extra; started from
        // it, the main screen opens the details of book 101.
        Intent main = next();
        assertEquals("listenbooks://splash?book_id=101", main.getStringExtra("splash_info"));
        AppHost.start(main);
        Activity details = AppHost.start(next());
        assertTrue(details instanceof NewBookDetailsActivity);
        assertTrue(AppHost.idleUntil(() -> texts(details).contains("雾城疑案"), 10000));
    }

    @Test
    public void splashAdValues() {
        // 1 (as 2): the ad SDK reports no ad and main opens at once
        agreed(1, "", "x?book_id=101");
        launch();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra("splash_info"));
        // 3 without an image, and any other value: main after one second, nothing shown
        for (int ad : new int[]{3, 0}) {
            agreed(ad, "", "x?book_id=101");
            assertEquals(View.GONE, launch().findViewById(R.id.splash).getVisibility());
            // Stepping 900 ms and then 100 ms shows that the main screen is requested at 1000 ms
            // and no earlier.
            clock(900);
            assertNull(next());
            clock(100);
            assertNull(next().getStringExtra("splash_info"));
        }
        // the countdown running out goes on without the splash target
        agreed(3, server.baseUrl() + "img/splash/1x3.png", "x?book_id=101");
        launch();
        // With no tap, nothing is requested at 5900 ms, and the main screen is requested at 6000
        // ms without the splash link.
        clock(5900);
        assertNull(next());
        clock(100);
        assertNull(next().getStringExtra("splash_info"));
    }

    @Test
    public void serverCheckIsStoredAndCampaignLinkOpensTheBook() {
        server.serverCheck("ad_type", "3");
        server.serverCheck("splashscreen_url", "\"listenbooks://splash?book_id=102\"");
        server.serverCheck("activities", String.format(POP, "listenbooks://pop?action=book_detail&book_id=105"));
        // server_ad is seeded with -1, so the later 3 can only have come from the server_check
        // answer.
        agreed(-1, "", "");
        // Install time is stored in seconds, two days back, so the one-day rule for the pop-up is
        // met.
        PreferenceHelper.putLong("install_app_time", System.currentTimeMillis() / 1000 - 2 * 86400);
        AppHost.start(new Intent(app, MainActivity.class));
        // The pop-up appearing shows that the server_check answer has been handled and its values
        // stored.
        assertTrue(AppHost.idleUntil(() -> dialog() != null, 10000));

        assertEquals(3, PreferenceHelper.getInt("server_ad", -1));
        assertEquals(server.baseUrl() + "img/splash/1x3.png", PreferenceHelper.getString("splash_img", ""));
        assertEquals("listenbooks://splash?book_id=102", PreferenceHelper.getString("splash_info", ""));
        assertEquals("app", PreferenceHelper.getString("app_or_html", ""));
        assertEquals("alipay", PreferenceHelper.getString("alipay_or_wechatpay", ""));
        assertEquals(1, PreferenceHelper.getInt("one_month", -1));
        assertEquals(0, PreferenceHelper.getInt("vip_act", -1));

        // Tapping the pop-up image closes it, and its link with action=book_detail starts the
        // details of book 105.
        dialog().findViewById(R.id.imageView).performClick();
        assertNull(dialog());
        Activity details = AppHost.start(next());
        assertTrue(details instanceof NewBookDetailsActivity);
        assertTrue(AppHost.idleUntil(() -> texts(details).contains("青梅煮酒"), 10000));
    }

    @Test
    public void campaignPopUpOnlyAfterADayAndWhenOpen() {
        agreed(-1, "", "");
        // open, but installed 23 hours ago
        server.serverCheck("activities", String.format(POP, "x?action=me"));
        // 23 × 3600 = 82800 s is under one day (86400 s), so the pop-up stays hidden although it
        // is open.
        PreferenceHelper.putLong("install_app_time", System.currentTimeMillis() / 1000 - 23 * 3600);
        assertFalse(popUpShows());
        // more than a day ago, but closed
        server.serverCheck("activities", String.format(POP, "x?action=me").replace("\"open\":1", "\"open\":0"));
        // 25 × 3600 = 90000 s passes the day, but "open":0 still keeps the pop-up hidden.
        PreferenceHelper.putLong("install_app_time", System.currentTimeMillis() / 1000 - 25 * 3600);
        assertFalse(popUpShows());
        // open and more than a day ago; its in-app action switches the tab
        server.serverCheck("activities", String.format(POP, "x?action=me"));
        // The install time from the step above still applies; popUpShows also checks that the "me"
        // action selects page 3.
        assertTrue(popUpShows());
    }

    @Test
    public void mainShellTabsMiniPlayerAndBack() throws Exception {
        agreed(-1, "", "");
        DetailBean book = new DetailBean();
        book.setBook_id(101);
        book.setBook_title("雾城疑案");
        book.setBook_image(server.baseUrl() + "img/cover/101.png");
        ChapterListBean chapter = new ChapterListBean();
        chapter.setId(10103);
        chapter.setTitle("第三集");
        // A history entry for book 101, chapter 10103, together with NOW_BOOID, gives the mini
        // player the ids it sends to the player.
        PlayerUtils.saveHistoryDB(book, chapter, 42000, 50);
        PreferenceHelper.putInt(PreferenceHelper.NOW_BOOID, 101);

        MainActivity main = (MainActivity) AppHost.start(new Intent(app, MainActivity.class));
        assertTrue(AppHost.idleUntil(() -> texts(main).contains("精品推荐"), 10000));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("voiced_index")));

        ViewPager pager = main.findViewById(R.id.viewPager);
        int[] icons = {R.id.sy_img, R.id.collect_img, R.id.find_img, R.id.my_img};
        int[] labels = {R.id.sy_text, R.id.collect_text, R.id.find_text, R.id.my_text};
        // Each pair is a view to tap and the pager page expected; for every tap only that page's
        // icon is selected and only its label enabled, and big_play_btn leads to page 1.
        int[][] taps = {{R.id.collect_layout, 1}, {R.id.find_layout, 2}, {R.id.my_layout, 3}, {R.id.sy_layout, 0}, {R.id.big_play_btn, 1}};
        for (int[] tap : taps) {
            main.findViewById(tap[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tap[1], pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                assertEquals(i == tap[1], main.findViewById(icons[i]).isSelected());
                assertEquals(i == tap[1], main.findViewById(labels[i]).isEnabled());
            }
        }

        Thread.sleep(600); // the tabs' taps arm the 500 ms click guard (wall clock)
        View player = main.findViewById(R.id.player_button);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        Intent play = next();
        assertEquals(MyPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("101", play.getStringExtra("book_id"));
        assertEquals("10103", play.getStringExtra("chapter_id"));
        assertEquals("雾城疑案", play.getStringExtra("book_name"));
        // All extras travel as strings, including the ids and the reset flag.
        assertEquals("1", play.getStringExtra("reset_play"));

        // The first back press only shows the toast; after 2100 ms the window has lapsed, so the
        // second press only arms it again, and the third, within the window, moves the task back
        // without finishing.
        back(main);
        assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        back(main);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    private boolean popUpShows() {
        MainActivity main = (MainActivity) AppHost.start(new Intent(app, MainActivity.class));
        // The method waits for the server_check request and gives its answer 300 ms, then clears
        // the request log so the next call does not stop on an old request.
        AppHost.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("server_check")), 10000);
        AppHost.pass(300);
        server.clearRequests();
        Dialog pop = dialog();
        if (pop != null) {
            pop.findViewById(R.id.imageView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        }
        return pop != null;
    }

    private Activity launch() {
        // The package's launcher intent must resolve to SplashActivity.
        Activity splash = AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof SplashActivity);
        // Idling lets the consent dialog or the splash's posted delays get scheduled before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** Consent given and the splash prefs as an earlier server_check stored them. */
    private static void agreed(int ad, String image, String info) {
        // These values are written in place of an earlier server_check: the ad type, the splash
        // image URL and the splash link.
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        PreferenceHelper.putInt("server_ad", ad);
        PreferenceHelper.putString("splash_img", image);
        PreferenceHelper.putString("splash_info", info);
    }

    /** Moves the clock in steps, so that each step runs what falls due in it. */
    private static void clock(long ms) {
        // The clock moves in 100 ms steps and rounds up, so 1000 takes ten steps and 150 would
        // move 200 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The latest activity the app asked for, passing over the permission request. */
    private Intent next() {
        Intent intent;
        // Each call consumes the intent it returns; intents without a component, such as the
        // permission request, are skipped, and null comes back when none is left.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static void back(Activity activity) {
        // This calls onKeyDown directly with only a down event, so the activity's own back
        // handling is tested without key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The dialog showing on top, if any. */
    private static Dialog dialog() {
        Dialog top = null;
        // The last showing dialog in shown order counts as the top one, and null comes back when
        // none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                top = d;
            }
        }
        return top;
    }

    private static void click(Dialog dialog, String text) {
        // Only touchable TextViews whose text equals the label exactly are matched; a miss fails
        // with the dialog's texts to show what was there.
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(dialog));
    }

    private static List<String> texts(Dialog dialog) {
        return AppHost.texts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }
}

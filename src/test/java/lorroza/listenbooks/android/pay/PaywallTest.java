package lorroza.listenbooks.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MoneyActivity;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/**
 * A locked chapter while listening (book 104: chapter 1 free, chapters 10402-10404 at 30 fen).
 * The host's audio device takes samples at once, so a chapter is over in moments: the checks look at
 * what the app decided and what the stand-in recorded, not at which second was heard.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private Server server;
    private Application app;
    private ServiceController<PlayService> service;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private int starts;
    private boolean holdStarts;
    /** The app's clock when the service's player reported chapter 2 ready and playing, as checkBuy sees it; -1 before. */
    private long readyAt = -1;

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The system creates the service on its first start or bind and runs the start command sent
        // before a bind ahead of that bind's connection callback.
        service = Robolectric.buildService(PlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().new PlayBinder() {
            @Override
            public SimpleExoPlayer getPlayer() {
                deliverStarts();
                return super.getPlayer();
            }
        });
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void lockedChapterIsBoughtAutomaticallyAndTheBookReloads() {
        Pay.account("13800000000", "123456");
        openPlayer();
        assertTrue(run(() -> count("voiced_content?id=104") >= 2, 5000));
        List<String> buys = buys();
        assertEquals("voicedbook_subscribe?book_id=104&chapter_id=10402&number=2", buys.get(0));
        assertTrue(server.requests().indexOf(buys.get(0)) < server.requests().lastIndexOf("voiced_content?id=104"));
        assertNull(AppHost.dialog());
        assertTrue(run(() -> Pay.serverMoney() == UserInfo.getInstance().getUser_money(), 5000));
        assertTrue(UserInfo.getInstance().getUser_money() <= 440);
    }

    @Test
    public void withoutAutoBuyTheDialogSellsChapterCountsAtTheChapterPrice() {
        Pay.account("13800000000", "123456");
        PreferenceHelper.putBoolean("is_subscribe", false);
        openPlayer();
        assertTrue(run(() -> buyDialog() != null, 5000));
        Dialog dialog = buyDialog();
        assertFalse(player().getPlayWhenReady());
        assertTrue(buys().isEmpty());
        String[] ids = {"radioButton2_price", "radioButton3_price", "radioButton4_price", "radioButton5_price", "radioButton6_price", "total_price", "balance"};
        String[] shown = {"0.3元", "3.0元", "6.0元", "15.0元", "0.9元", "0.3元", "(余额:5.0元)"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], shown[i], text(dialog, app.getResources().getIdentifier(ids[i], "id", app.getPackageName())));
        }
        dialog.findViewById(R.id.radioButton5).performClick();
        assertEquals("15.0元", text(dialog, R.id.total_price));
        assertEquals("余额不足，请充值", text(dialog, R.id.buy));
        dialog.findViewById(R.id.radioButton6).performClick();
        assertEquals("0.9元", text(dialog, R.id.total_price));
        dialog.findViewById(R.id.radioButton3).performClick();
        assertEquals("3.0元", text(dialog, R.id.total_price));
        assertEquals("立即购买", text(dialog, R.id.buy));
        dialog.findViewById(R.id.buy).performClick();
        assertTrue(run(() -> buys().size() == 1 && count("voiced_content?id=104") >= 2, 5000));
        assertTrue(buys().get(0).matches("voicedbook_subscribe\\?book_id=104&chapter_id=1040[234]&number=10"));
        assertTrue(run(() -> Pay.serverMoney() == UserInfo.getInstance().getUser_money(), 5000));
        assertTrue(UserInfo.getInstance().getUser_money() < 500);
    }

    @Test
    public void aShortBalanceGoesToRechargeAndThePaidRechargeBuysTheChapter() {
        Pay.account("13900000001", "654321");
        Activity player = openPlayer();
        assertTrue(run(() -> buyDialog() != null, 5000));
        Dialog dialog = buyDialog();
        assertEquals("0元", text(dialog, R.id.total_price));
        dialog.findViewById(R.id.radioButton2).performClick();
        assertEquals("余额不足，请充值", text(dialog, R.id.buy));
        dialog.findViewById(R.id.buy).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(MoneyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("typeId", -1));
        assertTrue(next.getBooleanExtra("is_playActivity", false));
        assertTrue(buys().isEmpty());

        Activity money = start(next);
        assertTrue(run(() -> AppHost.texts(money.findViewById(R.id.viewPager)).contains("¥ 50.00"), 5000));
        money.findViewById(R.id.wechatPay).performClick();
        money.findViewById(R.id.rechargeLayout).performClick();
        assertTrue(run(() -> server.orders().size() == 1 && ShadowToast.showedToast("请先安装微信"), 5000));
        assertTrue(server.requests().contains("payv2_appwechat?product_id=com.audio.50yuan&recharge_type=3"));
        assertFalse(server.orders().get(0).paid);
        assertEquals(0, Pay.serverMoney(), 0);

        // The payment is made (the test marks the order paid) and WeChat reports it.
        assertTrue(server.markOrderPaid(server.orders().get(0).orderNo));
        Pay.weChatReportsPaid(app);
        assertTrue(run(() -> money.isFinishing() && !buys().isEmpty(), 8000));
        assertTrue(server.requests().contains("voiceduser_index?format=json"));
        assertTrue(buys().get(0).endsWith("&number=2"));
        // playback may go on into the next chapter and buy it too: the balances meet once its reply is in
        assertTrue(run(() -> Pay.serverMoney() == UserInfo.getInstance().getUser_money(), 3000));
        assertTrue(UserInfo.getInstance().getUser_money() < 5500);
    }

    @Test
    public void aVipListensOnWithoutBuying() {
        AppHost.login("13800000000", "123456");
        Pay.payVip(server);
        Pay.account("13800000000", "123456");
        assertTrue(UserInfo.getInstance().getVip_end_time());
        openPlayer();
        assertTrue(run(() -> ShadowToast.showedToast("会员畅听中"), 5000));
        pass(500);
        assertTrue(buys().isEmpty());
        assertNull(buyDialog());
    }

    @Test
    public void aLockedChapterPlaysEightSecondsThenPausesAndTheNotificationResumesItOnlyOnceBought() {
        previewUntilPaused();
        // Bought from the player screen's buy sheet (the remaining chapters); the screen is closed again.
        PreferenceHelper.putBoolean("is_subscribe", false);
        openPlayer();
        assertTrue(run(() -> buyDialog() != null, 5000));
        buyDialog().findViewById(R.id.radioButton6).performClick();
        buyDialog().findViewById(R.id.buy).performClick();
        assertTrue(run(() -> buys().size() == 1 && count("voiced_content?id=104") >= 3, 5000));
        AppHost.pass(100);
        opened.get(0).pause().stop().destroy();
        opened.clear();
        pass(8000);
        service.get().stop();
        assertFalse(player().getPlayWhenReady());
        AppHost.tapNotification("play", 6);
        pass(100);
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void aLockedChapterResumesFromTheNotificationOnceTheUserIsVip() {
        previewUntilPaused();
        Pay.payVip(server);
        Pay.account("13800000000", "123456");
        tapPlayButton();
        pass(100);
        assertTrue(player().getPlayWhenReady());
        // the pauses that the preview and the refused taps queued pass by
        pass(8500);
        assertTrue(player().getPlayWhenReady());
        assertTrue(buys().isEmpty());
    }

    /**
     * The user taps the locked chapter and leaves the player as soon as its chapter list has come: the service plays it on
     * its own and pauses it after eight seconds, and the notification's play does not resume it.
     */
    private void previewUntilPaused() {
        Pay.account("13800000000", "123456");
        holdStarts = true;
        openPlayer();
        // the player starts the service only once the chapter list has come
        assertTrue(AppHost.idleUntil(() -> count("voiced_content?id=104") == 1, 5000));
        AppHost.pass(100);
        opened.get(0).pause().stop().destroy();
        opened.clear();
        holdStarts = false;
        // checkBuy runs when the chapter is ready, and the eight seconds count from there.
        assertTrue(run(() -> readyAt >= 0, 30000));
        pass(readyAt + 7800 - SystemClock.uptimeMillis());
        assertTrue(player().getPlayWhenReady());
        pass(300);
        assertFalse(player().getPlayWhenReady());
        assertTrue(buys().isEmpty());
        // later ready states of the chapter queued their own pauses: they pass too
        pass(1000);
        // the notification's play leaves the unpaid chapter paused
        tapPlayButton();
        pass(300);
        assertFalse(player().getPlayWhenReady());
    }

    /**
     * Taps the notification's play button, which shows pause instead when the short chapters reached the book's end before the
     * preview's pause (nothing redraws it then); the service takes that button too as a request to resume.
     */
    private void tapPlayButton() {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        ImageView button = notification.contentView.apply(app, null).findViewById(R.id.widget_play);
        boolean play = shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.notify_play_icon;
        AppHost.tapNotification(play ? "play" : "pause", play ? 6 : 5);
    }

    /** Opens the player on chapter 2 of book 104 as a tap on that chapter does. */
    private Activity openPlayer() {
        ActivityUtil.toPlayerActivity(app, 104, 10402, true);
        return start(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            ActivityController<?> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            opened.add(c);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private SimpleExoPlayer player() {
        return ((PlayService.PlayBinder) service.get().onBind(null)).getPlayer();
    }

    private Dialog buyDialog() {
        Dialog dialog = AppHost.dialog();
        return dialog != null && dialog.findViewById(R.id.radioGroup) != null ? dialog : null;
    }

    private List<String> buys() {
        List<String> out = new ArrayList<>();
        for (String r : server.requests()) {
            if (r.startsWith("voicedbook_subscribe")) {
                out.add(r);
            }
        }
        return out;
    }

    private long count(String request) {
        return server.requests().stream().filter(request::equals).count();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper in 100 ms steps of the app's clock until the condition holds, giving up after ms of real time, as AppHost.idleUntil does. */
    private boolean run(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /** Lets the given time of the app's clock pass in 100 ms steps. */
    private void pass(long appMs) {
        for (long t = 0; t < appMs; t += 100) {
            step();
        }
    }

    /** One step of 100 ms of the app's clock, handing start commands to the service as the system would, and some real time for replies to land. */
    private void step() {
        deliverStarts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        deliverStarts();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Notes when the new player first reports chapter 2 ready and playing, right after the service's own listener, which may be within one step. */
    private void watchReady(SimpleExoPlayer player) {
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                if (readyAt < 0 && playWhenReady && state == Player.STATE_READY && player.getCurrentPeriodIndex() == 1) {
                    readyAt = SystemClock.uptimeMillis();
                }
            }
        });
    }

    private void deliverStarts() {
        Intent intent;
        while (!holdStarts && (intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.hasExtra("reset_play")) {
                service.withIntent(intent).startCommand(0, ++starts);
                watchReady(player());
            }
        }
    }
}

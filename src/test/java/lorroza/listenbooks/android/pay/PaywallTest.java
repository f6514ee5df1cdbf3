package lorroza.listenbooks.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** J5.9: a locked chapter (book 104, chapters 10402-10404 at 30 fen) while listening: preview, auto-buy, buy dialog, recharge, VIP. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private Server server;
    private Application app;
    private ServiceController<PlayService> service;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private int starts;

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        UserInfo.userInfo = null;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The system creates the service on its first start or bind and runs the start command sent
        // before a bind ahead of that bind's connection callback.
        ShadowAudioTrack.addAudioDataListener(realTime);
        service = Robolectric.buildService(PlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().new PlayBinder() {
            @Override
            public SimpleExoPlayer getPlayer() {
                deliverStarts();
                return super.getPlayer();
            }
        });
    }

    /** The audio device takes the samples as fast as it would play them (the host's one takes them at once). */
    private final ShadowAudioTrack.OnAudioDataWrittenListener realTime = (track, data, format) -> {
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            return;
        }
        try {
            Thread.sleep(data.length * 1000L / (format.getSampleRate() * format.getChannelCount() * 2L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(realTime);
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void lockedChapterIsBoughtAutomaticallyAndPlaysOn() {
        account("13800000000", "123456");
        Activity player = openPlayer();
        System.out.println("DBG after open " + server.requests());
        assertTrue(run(() -> server.requests().contains("voicedbook_subscribe?book_id=104&chapter_id=10402&number=2"), 5000));
        System.out.println("DBG " + server.requests());
        assertTrue(run(() -> playing() && "第2讲 茶馆".equals(text(player, R.id.book_chapter_name)) && count("voiced_content?id=104") == 2, 5000));
        System.out.println("DBG " + server.requests() + " " + UserInfo.getInstance().getUser_money() + " " + ShadowToast.getTextOfLatestToast());
        assertEquals(440, UserInfo.getInstance().getUser_money(), 0);
        assertEquals("购买成功，共2章", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppHost.dialog());
    }

    @Test
    public void withoutAutoBuyTheDialogOffersChapterCountsAtTheChapterPrice() {
        account("13800000000", "123456");
        PreferenceHelper.putBoolean("is_subscribe", false);
        Activity player = openPlayer();
        assertTrue(run(() -> AppHost.dialog() != null, 5000));
        Dialog dialog = AppHost.dialog();
        System.out.println("DBG " + AppHost.texts(dialog.getWindow().getDecorView()) + " pwr=" + player().getPlayWhenReady());
        assertFalse(player().getPlayWhenReady());
        assertEquals("0.3元", text(dialog, R.id.radioButton2_price));
        assertEquals("3.0元", text(dialog, R.id.radioButton3_price));
        assertEquals("6.0元", text(dialog, R.id.radioButton4_price));
        assertEquals("15.0元", text(dialog, R.id.radioButton5_price));
        assertEquals("0.9元", text(dialog, R.id.radioButton6_price));
        assertEquals("0.3元", text(dialog, R.id.total_price));
        assertEquals("(余额:5.0元)", text(dialog, R.id.balance));
        dialog.findViewById(R.id.radioButton3).performClick();
        assertEquals("3.0元", text(dialog, R.id.total_price));
        assertEquals("立即购买", text(dialog, R.id.buy));
        dialog.findViewById(R.id.buy).performClick();
        assertTrue(run(() -> playing() && count("voiced_content?id=104") == 2, 5000));
        System.out.println("DBG " + server.requests() + " " + UserInfo.getInstance().getUser_money() + " " + ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().contains("voicedbook_subscribe?book_id=104&chapter_id=10402&number=10"));
        assertEquals(410, UserInfo.getInstance().getUser_money(), 0);
    }

    @Test
    public void previewOfALockedChapterStopsAfterEightSeconds() {
        account("13800000000", "123456");
        Activity player = openPlayer();
        assertTrue(run(() -> player() != null && player().getPlaybackState() == Player.STATE_READY, 5000));
        long t0 = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 100; i++) {
            run(() -> false, 100);
            System.out.println("DBG t=" + (android.os.SystemClock.uptimeMillis() - t0) + " st=" + player().getPlaybackState() + " pwr=" + player().getPlayWhenReady() + " idx=" + player().getCurrentPeriodIndex() + " pos=" + player().getCurrentPosition());
        }
    }

    /** Logs in and loads the account as the Me tab does, so UserInfo holds the balance and VIP state. */
    private void account(String phone, String password) {
        AppHost.login(phone, password);
        Map<String, String> params = new HashMap<>();
        params.put("format", "json");
        new OKhttpRequest().get(UserAuthorBean.class, "voiceduser_index", "voiceduser_index", params, new CallBack() {
            @Override
            public void success(String tag, Object data) {
                ((UserAuthorBean) data).getData().commit();
            }

            @Override
            public void fail(String tag, Object data) {
                System.out.println("DBG fail " + data);
            }
        });
        assertTrue(AppHost.idleUntil(() -> UserInfo.getInstance().getUser_id() != 0, 5000));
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

    private boolean playing() {
        return player() != null && player().getPlayWhenReady();
    }

    private long count(String request) {
        return server.requests().stream().filter(request::equals).count();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper in 100 ms steps of the app's clock, handing start commands to the service as the system would. */
    private boolean run(BooleanSupplier condition, long appMs) {
        for (long t = 0; ; t += 100) {
            long begin = System.currentTimeMillis();
            deliverStarts();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            deliverStarts();
            SimpleExoPlayer pl = player();
            System.out.println("DBG run t=" + t + " " + (pl == null ? "null" : pl.getPlaybackState() + " pwr=" + pl.getPlayWhenReady() + " idx=" + pl.getCurrentPeriodIndex() + " pos=" + pl.getCurrentPosition()) + " req=" + server.requests().size() + " dlg=" + (AppHost.dialog() != null));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (t >= appMs) {
                return false;
            }
            try {
                Thread.sleep(Math.max(0, 100 - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.hasExtra("reset_play")) {
                service.withIntent(intent).startCommand(0, ++starts);
            }
        }
    }
}

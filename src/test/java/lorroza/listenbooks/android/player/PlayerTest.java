package lorroza.listenbooks.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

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
        network(ConnectivityManager.TYPE_WIFI);
        // The system creates the service on its first start or bind, and runs the start commands
        // sent before a bind ahead of that bind's connection callback.
        service = Robolectric.buildService(PlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().new PlayBinder() {
            @Override
            public SimpleExoPlayer getPlayer() {
                System.out.println("DBG bind clock=" + android.os.SystemClock.uptimeMillis());
                deliverStarts();
                System.out.println("DBG bind2 clock=" + android.os.SystemClock.uptimeMillis());
                return super.getPlayer();
            }
        });
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void bookPlaysItsChaptersInOrderFromTheChosenOne() {
        Activity player = open(() -> ActivityUtil.toPlayerActivity(app, 107, 10702, true));
        System.out.println("DBG opened clock=" + android.os.SystemClock.uptimeMillis() + " st=" + player().getPlaybackState() + " idx=" + player().getCurrentPeriodIndex() + " pos=" + player().getCurrentPosition());
        boolean ok = run(() -> player() != null && player().getPlaybackState() == Player.STATE_READY && player().getPlayWhenReady(), 5000);
        System.out.println("DBG state " + (player() == null ? "null" : player().getPlaybackState() + " " + player().getPlayWhenReady() + " " + player().getPlayerError() + " " + (AppHost.dialog() != null)));
        assertTrue(ok);
        assertEquals(1, player().getCurrentPeriodIndex());
        assertEquals("第2夜 夏天的河", text(player, R.id.book_chapter_name));
        try { androidx.fragment.app.Fragment f = ((androidx.fragment.app.FragmentActivity) player).getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof lorroza.listenbooks.android.fragment.PlayerFragment).findFirst().get();
        for (String n : new String[]{"player","chapterBean","detailBean","isConnected"}) { java.lang.reflect.Field fl = f.getClass().getDeclaredField(n); fl.setAccessible(true); System.out.println("DBG " + n + "=" + fl.get(f)); } } catch (Exception e) { e.printStackTrace(); }
        assertEquals(107, PreferenceHelper.getInt("now_book_id", 0));
        assertEquals(10702, PreferenceHelper.getInt("now_chapter_id", 0));
        assertTrue(PreferenceHelper.getIsPlay());
        assertTrue(run(() -> player().getCurrentPeriodIndex() == 2, 6000));
        assertTrue(run(() -> "第3夜 秋天的松果".equals(text(player, R.id.book_chapter_name)), 2000));
        System.out.println("dur " + text(player, R.id.exo_duration) + " pos " + text(player, R.id.exo_position));
        System.out.println(server.requests());
    }

    private String dbg() {
        try { for (ActivityController<?> c : opened) { for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) c.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof lorroza.listenbooks.android.fragment.PlayerFragment) { java.lang.reflect.Field fl = f.getClass().getDeclaredField("isConnected"); fl.setAccessible(true); return "conn=" + fl.get(f); } } } } catch (Exception e) { return e.toString(); }
        return "none";
    }

    private SimpleExoPlayer player() {
        return ((PlayService.PlayBinder) service.get().onBind(null)).getPlayer();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs what the app does to open a screen, then starts that screen as the system would. */
    private Activity open(Runnable tap) {
        tap.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return start(intent);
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

    /**
     * Runs the main looper task by task while the app's clock moves, handing each start command to
     * the service before the next task (so a bind made with it sees the started player), as the
     * system orders them; other threads (HTTP, ExoPlayer) get real time to work.
     */
    private boolean run(BooleanSupplier condition, long ms) {
        return AppHost.idleUntil(() -> {
            deliverStarts();
            if (service.get() != null && player() != null) System.out.println("DBG clock=" + android.os.SystemClock.uptimeMillis() + " real=" + System.currentTimeMillis() % 100000 + " st=" + player().getPlaybackState() + " pwr=" + player().getPlayWhenReady() + " idx=" + player().getCurrentPeriodIndex() + " pos=" + player().getCurrentPosition());
            return condition.getAsBoolean();
        }, ms);
    }

    private void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("DBG start " + intent + " " + intent.getExtras() + " bound=" + shadowOf(app).getBoundServiceConnections().size() + " " + dbg());
            if (intent.hasExtra("reset_play")) {
                service.withIntent(intent).startCommand(0, ++starts);
            }
        }
    }
}

package lorroza.listenbooks.android.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.server.Server;

@RunWith(RobolectricTestRunner.class)
public class PayProbe2Test {
    Server server; Application app; ServiceController<PlayService> service; int starts;

    @Test
    public void probe() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        UserInfo.userInfo = null;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service = Robolectric.buildService(PlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().new PlayBinder() {
            @Override public SimpleExoPlayer getPlayer() { deliver(); return super.getPlayer(); }
        });
        AppHost.login("13800000000", "123456");
        Map<String, String> p = new HashMap<>(); p.put("format", "json");
        new OKhttpRequest().get(UserAuthorBean.class, "u", "voiceduser_index", p, new CallBack() {
            public void success(String t, Object d) { ((UserAuthorBean) d).getData().commit(); }
            public void fail(String t, Object d) { }
        });
        AppHost.idleUntil(() -> UserInfo.getInstance().getUser_id() != 0, 5000);
        System.out.println("PROBE money " + UserInfo.getInstance().getUser_money());
        ActivityUtil.toPlayerActivity(app, 104, 10402, true);
        Activity player = AppHost.start(shadowOf(app).getNextStartedActivity());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int t = 0; t < 150; t++) {
            deliver();
            while (!main.isIdle()) { main.runOneTask(); deliver(); }
            SimpleExoPlayer pl = pl();
            if (t % 5 == 0) System.out.println("PROBE t=" + t + " " + (pl == null ? "null" : pl.getPlaybackState() + " pwr=" + pl.getPlayWhenReady() + " idx=" + pl.getCurrentPeriodIndex() + " pos=" + pl.getCurrentPosition()) + " toast=" + ShadowToast.getTextOfLatestToast() + " dlg=" + AppHost.dialog() + " money=" + UserInfo.getInstance().getUser_money());
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        System.out.println("PROBE req " + server.requests());
    }
    SimpleExoPlayer pl() { return ((PlayService.PlayBinder) service.get().onBind(null)).getPlayer(); }
    void deliver() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.hasExtra("reset_play")) service.withIntent(i).startCommand(0, ++starts);
        }
    }
}

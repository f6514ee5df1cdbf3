package lorroza.listenbooks.android.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.server.Server;

@RunWith(RobolectricTestRunner.class)
public class PayProbeTest {
    @Test
    public void probe() {
        Server server = AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        UserInfo.userInfo = null;
        AppHost.login("13800000000", "123456");
        ActivityUtil.toVipActivity(app);
        Intent i = shadowOf(app).getNextStartedActivity();
        Activity money = AppHost.start(i);
        AppHost.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("voiceduser_pay")), 5000);
        AppHost.pass(500);
        System.out.println("PROBE req " + server.requests());
        System.out.println("PROBE texts " + AppHost.texts(money.getWindow().getDecorView()));
        money.findViewById(R.id.open).performClick();
        AppHost.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("payv2")), 5000);
        for (int k = 0; k < 30; k++) { AppHost.pass(500); System.out.println("PROBE t" + k + " toast=" + ShadowToast.getTextOfLatestToast() + " next=" + shadowOf(money).peekNextStartedActivity() + " fin=" + money.isFinishing()); }
        System.out.println("PROBE req " + server.requests());
        System.out.println("PROBE orders " + server.orders());
    }
}

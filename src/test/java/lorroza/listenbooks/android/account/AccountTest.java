/*
 * Checks the account flows against the server: a WeChat login that must be followed by binding a
 * phone, leaving that bind screen unbound, logging out from settings, and a reply that forces a
 * new login. Each test gets a fresh server from AppHost. After an action that sends a request, the
 * test calls screens.reply with that API's name before checking the result.
 */
package lorroza.listenbooks.android.account;

import static lorroza.listenbooks.android.account.Screens.me;
import static lorroza.listenbooks.android.account.Screens.tap;
import static lorroza.listenbooks.android.account.Screens.text;
import static lorroza.listenbooks.android.account.Screens.toast;
import static lorroza.listenbooks.android.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BindPhoneActivity;
import lorroza.listenbooks.android.activity.LoginActivity;
import lorroza.listenbooks.android.activity.NewMissionCenterActivity;
import lorroza.listenbooks.android.activity.WebViewActivity;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.wxapi.WXEntryActivity;
import lorroza.listenbooks.server.Server;

/** Binding a phone after a social login, logging out, and the re-login rule. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Server server;
    private Screens screens;

    @Before
    public void setUp() {
        server = AppHost.server();
        screens = new Screens(server);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it failed or not.
        screens.destroyAll();
    }

    /** A WeChat login: WeChat hands its code to WXEntryActivity, which passes it to the login screen. */
    private void weChatLogin() {
        Activity login = screens.start(LoginActivity.class);
        // The response WeChat would deliver; only its code field is filled.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        // WXEntryActivity is only created, and its onResp is called directly, as if WeChat had
        // answered.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        screens.reply("login_wechat");
        assertTrue(AppUtils.isLogin() && login.isFinishing());
        // The login leaves first_bind set, and the tests below expect the me tab to open the bind
        // screen because of it.
        assertTrue(PreferenceHelper.getBoolean("first_bind", false));
    }

    @Test
    public void socialLoginMustBindAPhone() {
        weChatLogin();
        Activity main = screens.meTab();
        // peek leaves the started intent queued, so the follow call below can still start it.
        AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        // While binding is pending, the current token is also kept under token2.
        assertEquals(AppUtils.getToken(), PreferenceHelper.getString("token2", ""));
        Activity bind = screens.follow(main);
        assertTrue(bind instanceof BindPhoneActivity);
        String phone = "13700000003";
        type(bind, R.id.phoneEdit, phone);
        tap(bind, R.id.sendCode);
        screens.reply("user_mobile");
        // The exact query shows the code request sends an empty captcha together with
        // u_action=captcha.
        assertTrue(server.requests().contains("user_mobile?captcha=&mobile=" + phone + "&u_action=captcha"));
        // Types the code the server reports for this phone, so the bind request can pass.
        type(bind, R.id.codeEdit, server.lastSmsCode(phone));
        tap(bind, R.id.bindBtn);
        screens.reply("voiceduser_edit");
        assertEquals("绑定成功", toast());
        assertTrue(bind.isFinishing());
        // A finished binding clears that token2 copy again.
        assertEquals("", PreferenceHelper.getString("token2", ""));
        // Waits until the me tab no longer shows the logged-out 登录 text before checking the new
        // name.
        screens.back(main);
        AppHost.idleUntil(() -> !"登录".equals(text(me(main), R.id.userName)), 5000);
        assertEquals("听友3", text(me(main), R.id.userName));
        assertTrue(AppUtils.isLogin());
    }

    @Test
    public void leavingTheBindScreenUnboundLogsOut() {
        weChatLogin();
        Activity main = screens.meTab();
        AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        Activity bind = screens.follow(main);
        // Leaves the bind screen through the title's left icon before any phone is entered.
        bind.findViewById(R.id.title_leftIco).performClick();
        assertTrue(bind.isFinishing());
        screens.back(main);
        // The login state may only clear once the looper runs, so the test waits up to 5 s.
        AppHost.idleUntil(() -> !AppUtils.isLogin(), 5000);
        assertEquals("登录", text(me(main), R.id.userName));
    }

    @Test
    public void logoutForgetsTheTokenAndTheMeTabLogsOut() {
        // Logs in directly through the server and stores the token as the app does, skipping the
        // login screens.
        String token = AppHost.login("13800000000", "123456");
        Activity main = screens.meTab();
        AppHost.idleUntil(() -> "听友8000".equals(text(me(main), R.id.userName)), 5000);
        tap(me(main), R.id.meSetting);
        Activity settings = screens.follow(main);
        // For a logged-in user the cancellation row shows, and tapping it opens WebViewActivity on
        // the server's unregister page in HTML form.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cancellationLayout).getVisibility());
        tap(settings, R.id.cancellationLayout);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(UrlUtils.REQUEST_INTERFACE + "user_unregister?format=html", page.getStringExtra(WebViewActivity.URL));
        // Logging out asks for confirmation, and the positive button of the AlertDialog confirms
        // it.
        tap(settings, R.id.outLogin);
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.reply("login_logout");
        // The logout request must carry, at the end of its query, the same token that login
        // returned.
        assertTrue(server.requests().stream().anyMatch(q -> q.startsWith("login_logout?sn=") && q.endsWith("&token=" + token)));
        assertFalse(AppUtils.isLogin());
        assertTrue(settings.isFinishing());
        screens.back(main);
        assertEquals("登录", text(me(main), R.id.userName));
        assertEquals(View.GONE, me(main).findViewById(R.id.uid).getVisibility());
    }

    @Test
    public void aReplyAskingForANewLoginClearsTheTokenAndOpensLogin() {
        // Opening the me tab with a token the server rejects makes the app drop it within 5 s.
        PreferenceHelper.putString("token", "expired");
        screens.meTab();
        assertTrue(AppHost.idleUntil(() -> !AppUtils.isLogin(), 5000));
        // Stored again so the missions screen starts with the same rejected token.
        PreferenceHelper.putString("token", "expired");
        Activity missions = screens.start(NewMissionCenterActivity.class);
        AppHost.pass(1000);
        // Clears earlier queued activity starts, so the next one read is the one caused by this
        // tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(missions, R.id.mission_receive_btn);
        // The reply to this reward request is the one expected to force the new login.
        screens.reply("voicedintegral_getListenIntegral");
        assertFalse(AppUtils.isLogin());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

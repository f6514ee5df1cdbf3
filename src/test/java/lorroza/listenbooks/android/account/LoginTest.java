/*
 * Drives the login screens against the server. The cases are an SMS-code login started from the me
 * tab, a password login with an empty phone and then a wrong password, and a wrong SMS code. The
 * rest cover WeChat and QQ without their apps, registering with its password checks, resetting a
 * forgotten password, and registering a phone that already has an account. Each test checks the
 * toasts, the requests the server saw, whether the user is logged in and which screens finish.
 */
package lorroza.listenbooks.android.account;

import static lorroza.listenbooks.android.account.Screens.me;
import static lorroza.listenbooks.android.account.Screens.tap;
import static lorroza.listenbooks.android.account.Screens.text;
import static lorroza.listenbooks.android.account.Screens.toast;
import static lorroza.listenbooks.android.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.LoginActivity;
import lorroza.listenbooks.android.activity.RegisterActivity;
import lorroza.listenbooks.android.activity.WebViewActivity;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.server.Server;

/** Logging in and registering and resetting a password, with their wrong inputs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * An account that already exists on the server; the tests log it in with password 123456 and
     * expect it to show as 听友8000.
     */
    private static final String PHONE = "13800000000";
    private Server server;
    private Screens screens;

    @Before
    public void setUp() {
        server = AppHost.server();
        screens = new Screens(server);
    }

    @After
    public void tearDown() {
        screens.destroyAll();
    }

    /**
     * The loginType extra picks the screen's mode: the tests use 0 for the screen with register
     * and social buttons, 1 for SMS codes and 2 for passwords.
     */
    private Activity login(int mode) {
        return screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", mode));
    }

    @Test
    public void smsCodeLoginShowsTheUserOnTheMeTab() {
        Activity main = screens.meTab();
        tap(me(main), R.id.userName);
        // Tapping the name while logged out opens a first screen, whose login button then opens
        // the login screen itself.
        Activity first = screens.follow(main);
        tap(first, R.id.login_login_button);
        Activity login = screens.follow(first);
        type(login, R.id.login_username_edittext, PHONE);
        tap(login, R.id.sendBtn);
        screens.reply("login_mobile");
        assertTrue(server.requests().contains("login_mobile?mobile=" + PHONE + "&u_action=captcha"));
        // After sending, the button shows a countdown ending in s and stays disabled.
        assertTrue(text(login, R.id.sendBtn).endsWith("s") && !login.findViewById(R.id.sendBtn).isEnabled());
        type(login, R.id.edNum, server.lastSmsCode(PHONE));
        tap(login, R.id.login_login_button);
        screens.reply("login_mobile");
        assertEquals("登录成功", toast());
        assertTrue(AppUtils.isLogin());
        // LoginStateEnum.SUCCESS closes the phone-entry screen underneath too
        assertTrue(login.isFinishing() && first.isFinishing());
        screens.back(main);
        // The me tab updates after returning, so the test waits for the account's name before
        // checking the UID row.
        AppHost.idleUntil(() -> "听友8000".equals(text(me(main), R.id.userName)), 5000);
        assertEquals("UID:1", text(me(main), R.id.uid));
    }

    @Test
    public void passwordLoginRefusesEmptyPhoneAndShowsTheServersMessage() {
        Activity login = login(2);
        // With the phone empty, the toast shows at once, without waiting for any server reply.
        tap(login, R.id.login_login_button);
        assertEquals("请输入手机号", toast());
        type(login, R.id.login_username_edittext, PHONE);
        type(login, R.id.login_password_edittext, "654321");
        tap(login, R.id.login_login_button);
        screens.reply("login_account");
        // A wrong password shows the server's message as a toast, and the screen stays open.
        assertEquals("账号或密码错误", toast());
        assertFalse(AppUtils.isLogin() || login.isFinishing());
        type(login, R.id.login_password_edittext, "123456");
        tap(login, R.id.login_login_button);
        screens.reply("login_account");
        assertTrue(AppUtils.isLogin() && login.isFinishing());
        assertTrue(server.requests().contains("login_account?account=" + PHONE + "&password=123456"));
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() {
        Activity login = login(1);
        type(login, R.id.login_username_edittext, PHONE);
        tap(login, R.id.sendBtn);
        screens.reply("login_mobile");
        // Picks a code that cannot match: 111111 if the real code happens to be 000000, otherwise
        // 000000.
        type(login, R.id.edNum, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        tap(login, R.id.login_login_button);
        screens.reply("login_mobile");
        assertEquals("验证码错误或已过期", toast());
        assertFalse(AppUtils.isLogin() || login.isFinishing());
    }

    @Test
    public void weChatAndQqEndInTheAppsOwnMessage() {
        Activity login = login(0);
        tap(login, R.id.login_dialog_weixin_img);
        // WeChat is refused at once because its app is missing, and no loading dialog is left
        // open.
        assertEquals("请先安装微信", toast());
        assertNull(AppHost.dialog());
        tap(login, R.id.login_dialog_qq_img);
        // Gives the looper 300 ms of app time so the QQ attempt can end.
        AppHost.pass(300);
        // no QQ client: the login ends in onCancel, which closes the loading dialog
        assertNull(AppHost.dialog());
        assertFalse(AppUtils.isLogin() || login.isFinishing());
    }

    @Test
    public void registerWithCodeAndPasswordLogsIn() {
        Activity login = login(0);
        tap(login, R.id.registerBtn);
        Activity register = screens.follow(login);
        String phone = "13700000002";
        type(register, R.id.edphone, phone);
        tap(register, R.id.send_btn);
        screens.reply("login_register");
        assertTrue(server.requests().contains("login_register?mobile=" + phone + "&u_action=captcha"));
        type(register, R.id.ednum, server.lastSmsCode(phone));
        // Five characters break the 6-12 character rule, which is checked before the two passwords
        // are compared.
        type(register, R.id.edpassword_one, "12345");
        tap(register, R.id.complete);
        assertEquals("请输入6-12位字母或数字密码", toast());
        type(register, R.id.edpassword_one, "abc123");
        // Valid now, but differing in the last character, so the mismatch message shows.
        type(register, R.id.password_two, "abc124");
        tap(register, R.id.complete);
        assertEquals("两次输入的密码不一致", toast());
        type(register, R.id.password_two, "abc123");
        tap(register, R.id.complete);
        screens.reply("login_register");
        assertTrue(AppUtils.isLogin() && register.isFinishing());
        // The register screen hands RESULT_OK back to the login screen that started it for a
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // the login screen closes on the register screen's RESULT_OK
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        // Logging in through the server with the new password proves the account exists with it;
        // AppHost.login throws if the reply carries no token.
        AppHost.login(phone, "abc123");
    }

    @Test
    public void forgottenPasswordIsResetWithACode() {
        Activity login = login(2);
        tap(login, R.id.forget_password);
        Activity reset = screens.follow(login);
        type(reset, R.id.edphone, PHONE);
        tap(reset, R.id.send_btn);
        screens.reply("login_forgotpassword");
        // Unlike the register request, the reset code request sends captcha=0 with the phone.
        assertTrue(server.requests().contains("login_forgotpassword?captcha=0&mobile=" + PHONE));
        type(reset, R.id.ednum, server.lastSmsCode(PHONE));
        type(reset, R.id.edpassword_one, "newpass1");
        tap(reset, R.id.complete);
        screens.reply("login_forgotpassword");
        assertEquals("重设密码成功", toast());
        assertTrue(reset.isFinishing());
        // Resetting the password does not log the user in.
        assertFalse(AppUtils.isLogin());
        // Only succeeds if the server now accepts the new password.
        AppHost.login(PHONE, "newpass1");
    }

    @Test
    public void registerRefusesARegisteredPhoneAndOpensTheAgreement() {
        Activity register = screens.start(RegisterActivity.class);
        type(register, R.id.edphone, PHONE);
        tap(register, R.id.send_btn);
        screens.reply("login_register");
        // The server refuses to send a code for PHONE, which already has an account.
        assertEquals("该手机号已注册，请直接登录", toast());
        tap(register, R.id.agreement);
        // a bundled page: shown without the network
        assertTrue(shadowOf(register).peekNextStartedActivity().getBooleanExtra(WebViewActivity.LOCAL, false));
        Activity page = screens.follow(register);
        assertTrue(page instanceof WebViewActivity);
        assertEquals("file:///android_asset/service_agreement.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}

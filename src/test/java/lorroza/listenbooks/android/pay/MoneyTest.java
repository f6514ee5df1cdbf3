/*
 * Tests of the VIP, recharge and points tabs of MoneyActivity, opened from the Me tab. setUp logs
 * in and starts MainActivity through its own start, not MeScreen, so every activity lands in
 * opened and tearDown can take them down newest first. Payment attempts end in error toasts and
 * leave server orders unpaid; a test then marks an order paid on the server and sends WeChat's
 * success reply through Pay.weChatReportsPaid. The Me tab is then expected to show the new VIP
 * date or balance, and MoneyActivity to finish.
 */
package lorroza.listenbooks.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.activity.MoneyActivity;
import lorroza.listenbooks.android.activity.NewInviteFriendsActivity;
import lorroza.listenbooks.android.activity.WebViewActivity;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** VIP and recharge from the Me tab: orders stay unpaid until the test pays them, then the Me tab polls the account. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private Server server;
    private Application app;
    private Activity main;
    /**
     * Each controller from start, in start order, so tearDown can reverse it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        AppHost.login("13800000000", "123456");
        // Clears the cached account so the wait below proves a fresh load from the server.
        UserInfo.getInstance().exit();
        main = start(new Intent(app, MainActivity.class));
        AppHost.pass(500);
        main.findViewById(R.id.my_layout).performClick();
        // The user is always logged in here, so the wait is unconditional, unlike in
        // MeScreen.open.
        assertTrue(AppHost.idleUntil(() -> UserInfo.getInstance().getUser_id() != 0, 8000));
        AppHost.pass(300);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission request of MainActivity.initData
        }
    }

    @After
    public void tearDown() {
        // Newest first, so MoneyActivity goes down before the MainActivity under it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void vipOrdersStayUnpaidUntilPaidThenTheMeTabShowsVip() {
        Activity money = open(R.id.vipLayout, 0);
        // The tab needs both the product list and the VIP state before its rows are read.
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("pay_product") && server.requests().contains("voiceduser_pay"), 5000));
        AppHost.pass(300);
        List<String> shown = AppHost.texts(money.findViewById(R.id.recyclerView));
        // The first row's first six texts: price 15 against an original 20, a saving of 5.
        assertEquals(Arrays.asList("首月特惠", "1个月", "¥", "15", "原价:20", "节省5"), shown.subList(0, 6));
        assertTrue(shown.containsAll(Arrays.asList("超值", "3个月", "40", "原价:60", "6个月", "75")));
        assertEquals("还不是会员 :-( ", text(money, R.id.vipState));

        money.findViewById(R.id.wechat).performClick();
        money.findViewById(R.id.open).performClick();
        assertTrue(AppHost.idleUntil(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // No product row was tapped, yet the request carries the 3-month product, with
        // recharge_type 4 for VIP.
        assertTrue(server.requests().contains("payv2_appwechat?product_id=com.quting.3months&recharge_type=4"));
        money.findViewById(R.id.alipay).performClick();
        money.findViewById(R.id.open).performClick();
        // The failed attempt still creates a second order, and the screen stays open.
        assertTrue(AppHost.idleUntil(() -> "支付失败,请重试".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(server.requests().contains("payv2_appalipay?product_id=com.quting.3months&recharge_type=4"));
        assertFalse(money.isFinishing());
        assertEquals(2, server.orders().size());
        assertTrue(server.orders().stream().noneMatch(o -> o.paid));
        // With both orders unpaid, the Me tab still shows no VIP date.
        assertEquals("", text(main, R.id.vipTime));

        // The WeChat payment is made (the test marks the order paid) and WeChat reports it.
        assertTrue(server.markOrderPaid(server.orders().get(0).orderNo));
        Pay.weChatReportsPaid(app);
        assertTrue(AppHost.idleUntil(() -> text(main, R.id.vipTime).startsWith("VIP有效期至："), 8000));
        assertTrue(money.isFinishing());
        assertTrue(UserInfo.getInstance().getVip_end_time());
        // Paying one order leaves the other unpaid.
        assertFalse(server.orders().get(1).paid);
    }

    @Test
    public void rechargeOrdersStayUnpaidUntilPaidAndTheRecordsPageOpens() {
        assertEquals("50.0/听币", text(main, R.id.userMoney));
        Activity money = open(R.id.rechargeLayout, 1);
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("pay_product"), 5000));
        AppHost.pass(300);
        List<String> shown = AppHost.texts(money.findViewById(R.id.viewPager));
        assertTrue(shown.containsAll(Arrays.asList("300听币", "500听币", "50 听币", "2000听币", "400 听币", "¥ 50.00")));

        // This rechargeLayout belongs to MoneyActivity, not the Me tab; it starts an order for the
        // 50-yuan product with recharge_type 3.
        money.findViewById(R.id.rechargeLayout).performClick();
        assertTrue(AppHost.idleUntil(() -> "支付失败,请重试".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(server.requests().contains("payv2_appalipay?product_id=com.audio.50yuan&recharge_type=3"));
        assertFalse(money.isFinishing());
        assertFalse(server.orders().get(0).paid);
        // Read past the app, the server balance is unchanged at 500 while the order is unpaid.
        assertEquals(500, Pay.serverMoney(), 0);

        money.findViewById(R.id.rechargeList).performClick();
        Intent records = shadowOf(money).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), records.getComponent().getClassName());
        // The records page opens in WebViewActivity at voiceduser_trade under UrlUtils.huaxi.
        assertEquals(UrlUtils.huaxi + "voiceduser_trade", records.getStringExtra(WebViewActivity.URL));

        assertTrue(server.markOrderPaid(server.orders().get(0).orderNo));
        Pay.weChatReportsPaid(app);
        // After payment the Me tab goes from 50.0 to 600.0.
        assertTrue(AppHost.idleUntil(() -> "600.0/听币".equals(text(main, R.id.userMoney)), 8000));
        assertTrue(money.isFinishing());
    }

    @Test
    public void thePointsRowExchangesPointsForAYearOfVipAndTheInviteRowsOpenInvitations() {
        // Switches to a second account and loads its UserInfo, the account this test's exchange
        // spends from.
        Pay.account("13900000001", "654321");
        Activity money = open(R.id.vipLayout, 0);
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("pay_product"), 5000));
        AppHost.pass(300);
        money.findViewById(R.id.invite1).performClick();
        Intent invite = shadowOf(money).getNextStartedActivity();
        assertEquals(NewInviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(1, invite.getIntExtra("fragment_type", -1));
        money.findViewById(R.id.invite2).performClick();
        assertEquals(0, shadowOf(money).getNextStartedActivity().getIntExtra("fragment_type", -1));

        money.findViewById(R.id.jifenLayout).performClick();
        // Selecting the points row relabels the open button and enables it.
        assertEquals("立即兑换", text(money, R.id.open));
        assertTrue(money.findViewById(R.id.open).isShown());
        assertTrue(money.findViewById(R.id.open).isEnabled());
        money.findViewById(R.id.open).performClick();
        assertTrue(AppHost.idleUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.requests().contains("voiceduser_points?actuon=exchange&format=json&year=1"));
        // The points exchange creates no payment order.
        assertTrue(server.orders().isEmpty());
        assertTrue(AppHost.idleUntil(() -> "积分: 350".equals(text(main, R.id.userIntegral)), 8000));
        // too few points left: the button is shown disabled
        money.findViewById(R.id.jifenLayout).performClick();
        assertTrue(money.findViewById(R.id.open).isShown());
        // Still shown but disabled, so no further exchange can start.
        assertFalse(money.findViewById(R.id.open).isEnabled());
    }

    /** Taps an entry of the Me tab and starts the MoneyActivity tab it opens. */
    private Activity open(int entry, int tab) {
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The entry must open MoneyActivity on the expected tab before it is started.
        assertEquals(MoneyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tab, intent.getIntExtra("typeId", -1));
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            // The class is looked up from the intent's component name; setup() takes the activity
            // through create, start and resume to visible.
            ActivityController<?> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            // Recorded before setup, so tearDown reaches it even if setup throws.
            opened.add(c);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            // A component naming a missing class is a test error, rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

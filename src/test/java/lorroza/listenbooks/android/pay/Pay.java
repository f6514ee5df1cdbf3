package lorroza.listenbooks.android.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.bean.AliPayBean;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.me.MeScreen;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.wxapi.WXPayEntryActivity;
import lorroza.listenbooks.server.Server;

/** Steps the pay tests share: the account as the app loads it, and WeChat's reply to a payment. */
final class Pay {

    private Pay() {
    }

    /** Logs in and loads the account as the Me tab does (voiceduser_index into UserInfo). */
    static void account(String phone, String password) {
        AppHost.login(phone, password);
        UserInfo.userInfo = null;
        Map<String, String> params = new HashMap<>();
        params.put("format", "json");
        new OKhttpRequest().get(UserAuthorBean.class, "voiceduser_index", "voiceduser_index", params, new CallBack() {
            @Override
            public void success(String tag, Object data) {
                ((UserAuthorBean) data).getData().commit();
            }

            @Override
            public void fail(String tag, Object data) {
            }
        });
        assertTrue(AppHost.idleUntil(() -> UserInfo.getInstance().getUser_id() != 0, 5000));
    }

    /** The balance the stand-in holds for the logged-in user, in fen, asked for past the app (its UserInfo and looper stay as they are). */
    static double serverMoney() {
        try {
            String reply = MeScreen.call(PreferenceHelper.getString("token", ""), "voiceduser_index?format=json");
            return new JSONObject(reply).getJSONObject("data").getDouble("user_money");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The test pays a VIP order for the logged-in user (an order the stand-in made, marked paid by the test). */
    static void payVip(Server server) {
        Map<String, String> params = new HashMap<>();
        params.put("recharge_type", "4");
        params.put("product_id", "com.quting.1months");
        int before = server.orders().size();
        new OKhttpRequest().post(AliPayBean.class, "order", "payv2_appalipay", params, new CallBack() {
            @Override
            public void success(String tag, Object data) {
            }

            @Override
            public void fail(String tag, Object data) {
            }
        });
        assertTrue(AppHost.idleUntil(() -> server.orders().size() > before, 5000));
        assertTrue(server.markOrderPaid(server.orders().get(before).orderNo));
    }

    /** WeChat answers the app's pay request with success: it opens WXPayEntryActivity with its reply, as WeChat does. */
    static void weChatReportsPaid(Application app) {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        AppHost.start(shadowOf(app).getNextStartedActivity());
    }
}

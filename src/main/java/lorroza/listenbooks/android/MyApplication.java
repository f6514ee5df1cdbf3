package lorroza.listenbooks.android;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;


import lorroza.listenbooks.android.greendao.DaoMaster;
import lorroza.listenbooks.android.greendao.DaoSession;
import lorroza.listenbooks.android.utils.PreferenceHelper;

/**
 * Application: holds the app instance for static helpers (preferences, files), the greenDAO
 * session, the WeChat APIs for login and pay, and the handler that carries the WeChat login code
 * from WXEntryActivity back to LoginActivity.
 */
public class MyApplication extends Application {

    /**
     * 微信 AppId；没有服务器下发的 wechat_id 时使用（同 WXPayEntryActivity）
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String DB_NAME = "listenbooks.db";

    private static MyApplication instance;
    private static DaoSession daoSession;

    /**
     * 微信登录
     */
    public static IWXAPI mWxApi;
    /**
     * 微信支付
     */
    public static IWXAPI mWxApiPay;

    /**
     * Null until setHandler is called.
     */
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because registerToWX reads PreferenceHelper, which goes
        // through this instance.
        instance = this;
        setupDatabase();
        registerToWX();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void setupDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME);
        // Opens or creates the database on the main thread at startup. getDaoInstant returns null
        // until this has run.
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static DaoSession getDaoInstant() {
        return daoSession;
    }

    private void registerToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        mWxApi.registerApp(WX_APP_ID);
        // 支付用服务器下发的 wechat_id（与 WXPayEntryActivity 一致）
        String payId = PreferenceHelper.getString("wechat_id", "");
        if (TextUtils.isEmpty(payId)) {
            payId = WX_APP_ID;
        }
        mWxApiPay = WXAPIFactory.createWXAPI(this, payId, false);
        mWxApiPay.registerApp(payId);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}

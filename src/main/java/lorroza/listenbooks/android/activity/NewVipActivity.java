/*
 * Runs the VIP membership purchase screen. It offers four price tiers, three ways to pay (WeChat,
 * Alipay or points) and an optional timed promotion banner. Card and payment taps write the shared
 * fields type, month, yearOrMonthly and years, and fillView redraws from those fields. The buy
 * buttons call toPay, which posts an order request. handleActionSuccess picks up the server reply
 * by its action tag and hands it to the WeChat SDK or to an Alipay PayTask on a worker thread.
 * Results travel as PayResultEnum over EventBus, so registration in initData must pair with
 * unregistration in onDestroy.
 */
package lorroza.listenbooks.android.activity;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.AliPayBean;
import lorroza.listenbooks.android.bean.PayResult;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.WeChatPayBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.WebViewDialog;
import lorroza.listenbooks.android.enumeration.GetUserInfoEnum;
import lorroza.listenbooks.android.enumeration.PayResultEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class NewVipActivity extends BaseActivity {
    private ImageView userHead, jian, jia;
    private TextView userName, vipState, year, money, wechat, alipay, jifen, shengyu, open, guize,
            inviteText1, inviteText2, yuanOne, yuanTwo, yuanThree, yuanFour, topOpenBtn, earnJF, half, openHalf,
            yearAct, monthAct, threeMonthAct, twoYearAct, sqOne, sqTwo, sqThree, sqFour,countDown;
    private List<TextView> textViewList, yuanList, sqList;
    private List<RelativeLayout> priceList;
    private RelativeLayout priceOne, priceTwo, priceThree, priceFour, jifenLayout,actLayout;
    private HorizontalScrollView horizontalScrollView;
    /**
     * price feeds the displayed total and stays 365 here; price2 is written per tier in
     * setSelectPrice; fen is the points cost of one year in points mode.
     */
    private double price = 365d, price2 = 365d;
    /**
     * type is the payment method and also the index into textViewList: 0 is WeChat, 1 is Alipay, 2
     * is points. years is the quantity, kept at 1 or more by the minus button.
     */
    private int fen = 3650, years = 1, type = 0;
    /**
     * Filled from the Alipay order reply in toAliPay.
     */
    private String orderNumber = null;
    private OKhttpRequest request;
    /**
     * One map is shared by every request builder, and each builder clears it before filling it, so
     * parameters never carry over between requests.
     */
    private Map<String, String> params;
    /**
     * True only for tier 1. It decides whether the points row is shown and whether a "year"
     * parameter is sent with an order.
     */
    private boolean yearOrMonthly;
    /**
     * month encodes the chosen tier for the product id: -1 for tier 0, 0 for tier 1, 1 for tier 2,
     * 3 for tier 3. vipAct comes from the launching intent.
     */
    private int month = 0,vipAct=0;
    public TimeCount timeCount;
    private ImageView bannerImage;
    private ImageView logoOne, logoTwo, logoThree, logoFour;
    private List<ImageView> logoList;
    /**
     * True only while a stored promotion end time lies in the future; sqPrice uses it to pick its
     * price and savings texts.
     */
    private boolean currentHaveAct=false;
    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_vip3);
        new TitleBuilder(NewVipActivity.this).setLeftIcoShow().setLeftText("开通会员，无限畅听( ^_^)／").isImmersive(true);
    }

    @Override
    public void initData() throws Exception {
        EventBus.getDefault().register(this);
        // An extra of 1 asks for the promotion check below; without the extra it defaults to 0 and
        // the check is skipped.
        vipAct=getIntent().getIntExtra("vip_act",0);
        userHead = (ImageView) findViewById(R.id.userHead);
        jian = (ImageView) findViewById(R.id.jian);
        jia = (ImageView) findViewById(R.id.jia);
        userName = (TextView) findViewById(R.id.userName);
        vipState = (TextView) findViewById(R.id.vipState);
        year = (TextView) findViewById(R.id.year);
        money = (TextView) findViewById(R.id.money);
        wechat = (TextView) findViewById(R.id.wechat);
        alipay = (TextView) findViewById(R.id.alipay);
        jifen = (TextView) findViewById(R.id.jifen);
        shengyu = (TextView) findViewById(R.id.shengyu);
        open = (TextView) findViewById(R.id.open);
        guize = (TextView) findViewById(R.id.guize);
        priceOne = (RelativeLayout) findViewById(R.id.priceOne);
        priceTwo = (RelativeLayout) findViewById(R.id.priceTwo);
        priceThree = (RelativeLayout) findViewById(R.id.priceThree);
        priceFour = (RelativeLayout) findViewById(R.id.priceFour);
        half = (TextView) findViewById(R.id.half);
        jifenLayout = (RelativeLayout) findViewById(R.id.jifenLayout);
        inviteText1 = (TextView) findViewById(R.id.inviteText1);
        inviteText2 = (TextView) findViewById(R.id.inviteText2);
        yuanOne = (TextView) findViewById(R.id.yuanOne);
        yuanTwo = (TextView) findViewById(R.id.yuanTwo);
        yuanThree = (TextView) findViewById(R.id.yuanThree);
        yuanFour = (TextView) findViewById(R.id.yuanFour);
        topOpenBtn = (TextView) findViewById(R.id.topOpenBtn);
        openHalf = (TextView) findViewById(R.id.openHalf);
        yearAct= (TextView) findViewById(R.id.yearAct);
        monthAct= (TextView) findViewById(R.id.monthAct);
        threeMonthAct= (TextView) findViewById(R.id.threeMonthAct);
        twoYearAct= (TextView) findViewById(R.id.twoYearAct);
        sqOne= (TextView) findViewById(R.id.sqOne);
        sqTwo= (TextView) findViewById(R.id.sqTwo);
        sqThree= (TextView) findViewById(R.id.sqThree);
        sqFour= (TextView) findViewById(R.id.sqFour);
        countDown= (TextView) findViewById(R.id.countDown);
        bannerImage= (ImageView) findViewById(R.id.bannerImage);
        actLayout= (RelativeLayout) findViewById(R.id.actLayout);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        // Posting waits until layout has run, so the scroll takes effect and the price row starts
        // centred. Example: 430dp at density 3 gives 1290px; on a 1080px screen it scrolls
        // (1290-1080)/2 = 105px.
        priceFour.post(new Runnable() {
            @Override
            public void run() {
                int num = Util.dp2px(NewVipActivity.this, 430.0F);
                if (num > deviceWidth) {
                    int sc = (num - deviceWidth) / 2;
                    Log.d("hScrollView", "滑动宽度=" + sc);
                    horizontalScrollView.scrollTo(sc, 0);
                }
            }
        });
        textViewList = new ArrayList<>();
        yuanList = new ArrayList<>();
        priceList = new ArrayList<>();
        logoList = new ArrayList<>();
        sqList= new ArrayList<>();
        // List order matters. The index in textViewList equals type, and the indices of the price,
        // yuan, savings and logo lists equal the tier number given to setSelectPrice.
        textViewList.add(wechat);
        textViewList.add(alipay);
        textViewList.add(jifen);
        priceList.add(priceOne);
        priceList.add(priceTwo);
        priceList.add(priceThree);
        priceList.add(priceFour);
        yuanList.add(yuanOne);
        yuanList.add(yuanTwo);
        yuanList.add(yuanThree);
        yuanList.add(yuanFour);
        logoList.add(logoOne);
        logoList.add(logoTwo);
        logoList.add(logoThree);
        logoList.add(logoFour);
        sqList.add(sqOne);
        sqList.add(sqTwo);
        sqList.add(sqThree);
        sqList.add(sqFour);
        // The stored value is parsed as epoch seconds and compared with the current time in
        // seconds. The promotion UI appears only when the string is non-empty and the time is
        // still ahead.
        if(vipAct==1){
            String time= PreferenceHelper.getString("vip_act_time","");
            long now=System.currentTimeMillis()/1000;
            if(!TextUtils.isEmpty(time)){
                long endT=Long.parseLong(time);
                if(now<endT){
                    currentHaveAct=true;
                    actLayout.setVisibility(View.VISIBLE);
                    yearAct.setVisibility(View.VISIBLE);
                    monthAct.setVisibility(View.VISIBLE);
                    twoYearAct.setVisibility(View.VISIBLE);
                    threeMonthAct.setVisibility(View.VISIBLE);
                    sqPrice();
                    // The banner height follows the screen width; for example 1080 * 0.42 = 453.6,
                    // which truncates to 453px.
                    int bannerHeight=(int)(deviceWidth*0.42);
                    Log.d("actLayoutHeight","banner高度="+bannerHeight);
                    ViewGroup.LayoutParams params=actLayout.getLayoutParams();
                    params.height=bannerHeight;
                    actLayout.setLayoutParams(params);
                    Log.d("getBannerImage","图片地址="+PreferenceHelper.getString("vip_act_img",""));
                    GlideUtil.loadImage(bannerImage,PreferenceHelper.getString("vip_act_img",""));
                    // The remaining seconds are converted to milliseconds for the timer, which
                    // ticks once a second. For example, 90061s left becomes 90,061,000ms.
                    timeCount=new TimeCount((endT-now)*1000,1000);
                    timeCount.start();
                }
            }
        }
        // A stored one_month value of 0 hides the tier 2 card; any other value shows it.
        if(PreferenceHelper.getInt("one_month",0)==0) {
            Log.d("one_month","隐藏40");
            priceThree.setVisibility(View.GONE);
        }else {
            Log.d("one_month","显示40");
            priceThree.setVisibility(View.VISIBLE);
        }
        // The payment method is set first so that the fillView run inside setSelectPrice already
        // sees type 0. If Alipay is the stored preference, it then switches to type 1 and redraws.
        setSelectState(0);
        setSelectPrice(1);
        if (PreferenceHelper.getString("alipay_or_wechatpay", "").equals("alipay")) {
            setSelectState(1);
            refreshData();
        }
    }

    /**
     * Marks only the view at index type as selected, then stores type for toPay, onClick and
     * fillView.
     */
    private void setSelectState(int type) {
        for (int i = 0; i < textViewList.size(); i++) {
            textViewList.get(i).setSelected(i == type);
        }
        this.type = type;
    }

    /**
     * The chosen card is disabled while the others stay enabled, and the yuan and savings labels
     * get the inverted selected state. An index outside 0..3 matches no card and leaves price2 and
     * month unchanged.
     */
    private void setSelectPrice(int type) {
        try {
            for (int i = 0; i < priceList.size(); i++) {
                priceList.get(i).setEnabled(i==type?false:true);
                yuanList.get(i).setSelected(i==type?false:true);
                sqList.get(i).setSelected(!(i==type));
                // the logo views are not bound to the layout
                if (logoList.get(i) != null) {
                    logoList.get(i).setVisibility(i==type?View.VISIBLE:View.INVISIBLE);
                }
            }
            // Only tier 1 allows a quantity in years; the other tiers send no "year" parameter.
            yearOrMonthly = (type == 1);
            switch (type) {
                case 0:
                    price2 = 699d;
                    month = -1;
                    break;
                case 1:
                    price2=365d;
                    month = 0;
                    break;
                case 2:
                    price2 = 40d;
                    month = 1;
                    break;
                case 3:
                    price2 = 98d;
                    month = 3;
                    break;
            }
            // fillView declares Exception, so any failure during redraw is only printed here.
            fillView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Picks one of four text sets from the promotion flag and the half-price status. The
     * half-price amounts are exactly half the standard ones, for example 699/2 = 349.5 and 365/2 =
     * 182.5. sqThree is hidden only when there is neither a promotion nor half price.
     */
    private void sqPrice(){
        if(currentHaveAct){
            sqThree.setVisibility(View.VISIBLE);
            if(AppUtils.isLogin()&& UserInfo.getInstance().getHalf_pay_status()==1){
                sqOne.setText("节省1570.5元");
                sqTwo.setText("节省777.5元");
                sqThree.setText("节省60元");
                sqFour.setText("节省191元");
                yuanOne.setText("¥349.5元");
                yuanTwo.setText("¥182.5元");
                yuanThree.setText("¥20元");
                yuanFour.setText("¥49元");
            }else {
                sqOne.setText("节省1221元");
                sqTwo.setText("节省595元");
                sqThree.setText("节省40元");
                sqFour.setText("节省142元");
                yuanOne.setText("¥699元");
                yuanTwo.setText("¥365元");
                yuanThree.setText("¥40元");
                yuanFour.setText("¥98元");
            }
        }else {
            if(AppUtils.isLogin()&& UserInfo.getInstance().getHalf_pay_status()==1){
                sqThree.setVisibility(View.VISIBLE);
                sqOne.setText("节省610.5元");
                sqTwo.setText("节省297.5元");
                sqThree.setText("节省20元");
                sqFour.setText("节省71元");
                yuanOne.setText("¥349.5元");
                yuanTwo.setText("¥182.5元");
                yuanThree.setText("¥20元");
                yuanFour.setText("¥49元");
            }else {
                sqThree.setVisibility(View.INVISIBLE);
                sqOne.setText("节省261元");
                sqTwo.setText("节省115元");
                sqThree.setText("节省40元");
                sqFour.setText("节省22元");
                yuanOne.setText("¥699元");
                yuanTwo.setText("¥365元");
                yuanThree.setText("¥40元");
                yuanFour.setText("¥98元");
            }
        }
    }
    @Override
    public void fillView() throws Exception {

        // The points row is visible only for tier 1.
        if (yearOrMonthly) {
            jifenLayout.setVisibility(View.VISIBLE);
        } else {
            jifenLayout.setVisibility(View.GONE);
        }
        topOpenBtn.setText("立即购买");
        // A logged-out user gets only the button labels. The early return leaves the avatar, name,
        // state and total unchanged.
        if (!AppUtils.isLogin()) {
            open.setText("立即购买");
            topOpenBtn.setText("立即登录");
            return;
        }

        // With half-price status 1 the badge is shown and tapping it does nothing. Otherwise it is
        // invisible, but its listener opens the invite-friends screen.
        if (UserInfo.getInstance().getHalf_pay_status() == 1) {
            half.setVisibility(View.VISIBLE);
            half.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            half.setVisibility(View.INVISIBLE);
            half.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toInviteFriendsActivity(NewVipActivity.this);
                }
            });
        }
        Log.d("vipInfo", "--------------执行---------------");
        GlideUtil.loadImage(userHead, UserInfo.getInstance().getUser_avatar());
        userName.setText(UserInfo.getInstance().getUsername());
        year.setText("" + years);
        // Double multiplication followed by string concatenation; for example years 2 gives
        // "730.0元".
        money.setText(price * (double) years + "元");
        shengyu.setText("当前积分 " + UserInfo.getInstance().getUser_integral());
        // getVip_end_time acts as a boolean membership flag, while getVip_end_TIME supplies
        // seconds, which are scaled to milliseconds for formatting.
        if (UserInfo.getInstance().getVip_end_time()) {
            vipState.setText("会员有效期至:" + TimeUtil.getTime_(UserInfo.getInstance().getVip_end_TIME() * 1000L));
            topOpenBtn.setText("立即续费");
        } else {
            vipState.setText("还不是会员 :-( ");
        }

        // Points mode forces one year and shows 3650积分. The button is enabled only when the user
        // has at least 3650 points, and the half-price badge is hidden.
        if (type == 2) {
            years = 1;
            open.setText("立即兑换");
            money.setText(fen * years + "积分");
            year.setText("" + years);
            if (half.getVisibility() == View.VISIBLE) {
                half.setVisibility(View.INVISIBLE);
            }
            open.setEnabled(UserInfo.getInstance().getUser_integral() >= 3650);
        } else {
            if (UserInfo.getInstance().getHalf_pay_status() == 1) {
                half.setVisibility(View.VISIBLE);
            }
            open.setEnabled(true);
        }
        // Runs last so the savings labels reflect the current login and half-price state on every
        // redraw.
        sqPrice();
    }

    @Override
    public void initListener() throws Exception {
        // Every view here routes to onClick below; earnJF is skipped when it is null.
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);
        open.setOnClickListener(this);
        wechat.setOnClickListener(this);
        alipay.setOnClickListener(this);
        jifen.setOnClickListener(this);
        guize.setOnClickListener(this);
        priceOne.setOnClickListener(this);
        priceTwo.setOnClickListener(this);
        priceThree.setOnClickListener(this);
        priceFour.setOnClickListener(this);
        topOpenBtn.setOnClickListener(this);
        // earnJF is not bound to the layout
        if (earnJF != null) {
            earnJF.setOnClickListener(this);
        }
        openHalf.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches by view id, and each branch updates the shared selection fields before
        // redrawing or ordering.
        switch (v.getId()) {
            case R.id.alipay:
                setSelectState(1);
                refreshData();
                break;
            case R.id.wechat:
                setSelectState(0);
                refreshData();
                break;
            case R.id.invite1:
                Util.eventMethod(this, "invite_friends_free_experience");
                ActivityUtil.toInviteFriendsActivity(NewVipActivity.this, 1);
                break;
            case R.id.invite2:
                Util.eventMethod(this, "invite_friends_register_half_price");
                ActivityUtil.toInviteFriendsActivity(NewVipActivity.this, 0);
                break;
            // Quantity buttons are ignored in points mode. Minus stops at 1, so years never drops
            // below 1.
            case R.id.jian:
                if (type == 2) {
                    return;
                }
                if (years > 1) {
                    years--;
                    refreshData();
                }
                break;
            case R.id.jia:
                if (type == 2) {
                    return;
                }
                years++;
                refreshData();
                break;
            case R.id.priceOne:
                setSelectPrice(0);
                break;
            case R.id.priceTwo:
                setSelectPrice(1);
                break;
            case R.id.priceThree:
                setSelectPrice(2);
                break;
            case R.id.priceFour:
                setSelectPrice(3);
                break;
            case R.id.jifen:
                setSelectState(2);
                refreshData();
                break;
            // Both buy buttons pass through the context-taking login check and return silently
            // when it fails; otherwise they order by the current type.
            case R.id.open:
                if (!AppUtils.isLogin(NewVipActivity.this)) {
                    return;
                }
                toPay();
                break;
            case R.id.guize:
                // Opens a web dialog at UrlUtils.huaxi with the rules path appended.
                new WebViewDialog(this,UrlUtils.huaxi+"voiced_inviteuse");
                break;
            case R.id.topOpenBtn:
                if (!AppUtils.isLogin(NewVipActivity.this)) {
                    return;
                }
                toPay();
                break;
            case R.id.openHalf:
                ActivityUtil.toInviteFriendsActivity(NewVipActivity.this, 0);
                break;
        }
    }

    private void toPay() {
        // Both money paths pass 4 as recharge_type; type 2 exchanges points, and any other value
        // does nothing.
        switch (type) {
            case 0:
                getWeChatOrder(4);
                break;
            case 1:
                getAliPayOrder(4);
                break;
            case 2:
                getJiFenOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps fillView so that click handlers need no checked-exception handling.
     */
    private void refreshData() {
        try {
            fillView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests user info tagged "voiceduser_index". handleActionSuccess stores the reply and
     * redraws. Logged-out users send nothing.
     */
    private void getUserInfo() {
        if (!AppUtils.isLogin()) {
            return;
        }
        if (request == null) {
            request = new OKhttpRequest(NewVipActivity.this);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        if (params.size() != 0) {
            params.clear();
        }
        params.put("format", "json");
        request.get(UserAuthorBean.class, "voiceduser_index", "voiceduser_index", params);
    }

    private void getWeChatOrder(int type) {
        if (request == null) {
            request = new OKhttpRequest(NewVipActivity.this);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        if (params.size() != 0) {
            params.clear();
        }
        params.put("recharge_type", "" + type);
        // Product id from month: 0 and -1 map to fixed ids, and any other value builds one such as
        // "com.quting.3months" for month 3.
        params.put("product_id", month == 0 ? "com.audio.365_vip_yuan" : month == -1 ? "com.audio.699_vip_yuan" : "com.quting." + month + "months");
        if (yearOrMonthly) {
            params.put("year", "" + years);
        }
        // The tag "payv2_appwechat" is the action name that handleActionSuccess matches to start
        // the WeChat payment.
        request.post(WeChatPayBean.class, "payv2_appwechat", "payv2_appwechat", params);

    }

    private void toWeChatPay(WeChatPayBean bean) {
        // Copies the server-signed order fields one to one into a PayReq and sends it through the
        // app-wide WeChat API. If WeChat is missing, it only shows a toast.
        WeChatPayBean.DataBean data = bean.getData();
        if (MyApplication.mWxApiPay.isWXAppInstalled()) {
            PayReq req = new PayReq();
            req.appId = data.getAppid();
            req.prepayId = data.getPrepay_id();
            req.partnerId = data.getMch_id();
            req.packageValue = data.getPackageX();
            req.nonceStr = data.getNoncestr();
            req.timeStamp = data.getTimestamp();
            req.sign = data.getSign();
            MyApplication.mWxApiPay.sendReq(req);
        } else {
            ToastUtil.showShort("请先安装微信");
        }
    }

    private void getAliPayOrder(int type) {
        if (request == null) {
            request = new OKhttpRequest(NewVipActivity.this);
        }
        if (params == null) {
            params = new HashMap<>();

        }
        if (params.size() != 0) {
            params.clear();
        }
        params.put("recharge_type", "" + type);
        // Same product-id and year rules as the WeChat order, so the two methods sell identical
        // products.
        params.put("product_id", month == 0 ? "com.audio.365_vip_yuan" : month == -1 ? "com.audio.699_vip_yuan" : "com.quting." + month + "months");
        if (yearOrMonthly) {
            params.put("year", "" + years);
        }
        request.post(AliPayBean.class, "payv2_appalipay", "payv2_appalipay", params);
    }

    private void toAliPay(AliPayBean bean) {
        // Made final so the worker Runnable can capture it.
        final String orderInfo = bean.getData().getPay_str();
        orderNumber = bean.getData().getOrder_no();
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map goes
        // back to the UI thread through mHandler as message code 1.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(NewVipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so
     * handleMessage can show toasts and post events.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Only status "9000" counts as success; every other status, including a cancel,
                // shows the retry toast and posts FAILED.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(NewVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // This activity is registered on EventBus, so its own onEvent also receives
                    // this post and closes the screen with RESULT_OK.
                    EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
                } else {
                    Toast.makeText(NewVipActivity.this, "支付失败,请重试", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(PayResultEnum.FAILED);
                }
            }
        }
    };

    /**
     * A points exchange for the current quantity; the reply is parsed as WeChatPayBean, and
     * success arrives under "voiceduser_points".
     */
    private void getJiFenOrder() {
        if (request == null) {
            request = new OKhttpRequest(NewVipActivity.this);
        }
        if (params == null) {
            params = new HashMap<>();

        }
        if (params.size() != 0) {
            params.clear();
        }
        params.put("actuon", "exchange");
        params.put("format", "json");
        params.put("year", "" + years);
        request.post(WeChatPayBean.class, "voiceduser_points", "voiceduser_points", params);
    }

    /**
     * SUCCESS is re-posted as OPEN_VIP_SUCCESS for other listeners. Any value other than FAILED
     * sets RESULT_OK and closes the screen, so a failure keeps the user here to retry.
     */
    public void onEvent(PayResultEnum resultEnum) {
        if (resultEnum == PayResultEnum.SUCCESS) {
            EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
        }
        if (resultEnum != PayResultEnum.FAILED) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Redraws after a successful user-info refresh; a failed state changes nothing.
     */
    public void onEvent(GetUserInfoEnum state) {
        try {
            if (state == GetUserInfoEnum.SUCCESS) {
                fillView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object object) {
        super.handleActionSuccess(action, object);
        try {
            if (action.equals("payv2_appwechat")) {
                WeChatPayBean wBean = (WeChatPayBean) object;
                if (wBean == null) return;
                if (wBean.getData() == null) return;
                toWeChatPay(wBean);
            } else if (action.equals("voiceduser_index")) {
                UserAuthorBean bean = (UserAuthorBean) object;
                // The reply's data is committed before fillView redraws from UserInfo.
                bean.getData().commit();
                fillView();
            } else if (action.equals("payv2_appalipay")) {
                AliPayBean bean = (AliPayBean) object;
                if (bean == null) return;
                if (bean.getData() == null) return;
                toAliPay(bean);
            } else if (action.equals("voiceduser_points")) {
                // The posted OPEN_VIP_SUCCESS reaches this activity's onEvent, which closes the
                // screen.
                EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
                ToastUtil.showShort("兑换成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object object) {
        super.handleActionError(action, object);
        try {
            JSONObject errorJsonObject = new JSONObject(object.toString());
            String msg = errorJsonObject.getString("message");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showShort(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so this activity stops receiving payment and
        // user-info events.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Counts down to the promotion end and writes days, hours, minutes and seconds into countDown
     * once a second.
     */
    class TimeCount extends CountDownTimer {
        long day=0;
        long hour=0;
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Days and hours are derived only when at least one hour remains. Example:
            // 90,061,000ms gives 25 hours, so day 1 and hour 1, shown as "01". Minutes and seconds
            // come from TimeUtil.
            if (millisUntilFinished >= 3600000) {
                hour = millisUntilFinished / 3600000;
                if (hour >= 24) {
                    day = hour / 24;
                    hour = hour % 24;
                }
            }
            String setH = (hour < 10 ? "0" : "") + hour;
            countDown.setText(day+"天"+setH+"时"+ TimeUtil.getDateMinute(millisUntilFinished)+"分"+TimeUtil.getDateSecond(millisUntilFinished)+"秒" );
        }

        @Override
        public void onFinish() {
            // Once the promotion ends, its banner and labels are hidden, the flag is cleared and
            // sqPrice switches to the non-promotion texts.
            timeCount.cancel();
            countDown.setText("0天00时00分00秒");
            actLayout.setVisibility(View.GONE);
            yearAct.setVisibility(View.INVISIBLE);
            monthAct.setVisibility(View.INVISIBLE);
            twoYearAct.setVisibility(View.INVISIBLE);
            threeMonthAct.setVisibility(View.INVISIBLE);
            currentHaveAct=false;
            sqPrice();
        }
    }
}

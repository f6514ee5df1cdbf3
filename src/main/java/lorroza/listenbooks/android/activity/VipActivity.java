/*
 * Drives the membership purchase screen: the user picks a plan (yearly, monthly, three months or
 * half year), a payment method (WeChat Pay, Alipay or points) and, for the yearly plan, a number
 * of years, and fillView redraws the labels from that state. The selections live in shared fields
 * (type, month, yearOrMonthly, years, price2) that both fillView and the order builders read, so a
 * selection method must run before fillView or a request. Pressing open sends an order request
 * through one reused OKhttpRequest. handleActionSuccess routes the reply by action name to the
 * WeChat or Alipay SDK, or confirms a points exchange. Outcomes travel as PayResultEnum events
 * over EventBus back into onEvent, which closes the screen with RESULT_OK on anything but FAILED.
 */
package lorroza.listenbooks.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class VipActivity extends BaseActivity {

    private ImageView userHead,jian,jia;
    private TextView userName,vipState,year,money;
    private TextView wechat,alipay,jifen,shengyu,open,guize,half,inviteText1,inviteText2;
    private RelativeLayout priceOne,priceTwo,priceThree,priceFour,jifenLayout;//年,月,季度,半年
    private LinearLayout invite1,invite2;
    /**
     * price feeds only the total label (price times years), while price2 is the plan price shown
     * on the open button and is replaced by setSelectPrice; both start at the yearly value.
     */
    private double price = 365,price2 = 365;//默认年费会员
    /**
     * Points charged per year in points mode; fillView enables the exchange only when the balance
     * reaches 3650.
     */
    private int fen = 3650;//兑换积分
    /**
     * Kept at 1 or more by the minus button, sent as "year" only when yearOrMonthly is true, and
     * forced back to 1 in points mode.
     */
    private int years = 1;//年数
    /**
     * Also the index into textViewList, so the order of the adds in initData must match these
     * codes.
     */
    private int type = 0;//0微信 1支付宝 2积分
    private List<TextView> textViewList;
    private List<RelativeLayout> priceList;
    /**
     * True only when the first price card is chosen; it controls whether the points gift row is
     * shown and whether a "year" parameter is sent.
     */
    private boolean yearOrMonthly;//月 还是年 false月/ true年
    private WebViewDialog webViewDialog;
    /**
     * Set from the Alipay order reply before the SDK is launched.
     */
    private String orderNumber = null;
    /**
     * Besides the plan length, month picks the product_id: 0 sends the fixed yearly ID, and any
     * other value is inserted into the ID, e.g. 3 gives "com.quting.3months".
     */
    private int month = 0;//包年0, 包月1, 包3个月3, 包半年6
    /**
     * One map shared by all request builders; each clears it first so that keys such as "year"
     * from an earlier order do not leak into the next one.
     */
    private Map<String, String> params;
    /**
     * Created lazily by the first request method and reused for every later call.
     */
    private OKhttpRequest request;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_vip2);
        new TitleBuilder(this)
                .setLeftIcoShow()
                .setLeftText("包年会员")
                .isImmersive(true);

    }

    @Override
    public void initData() throws Exception {
        // Registration lets onEvent receive payment results; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        userHead = findViewById(R.id.userHead);
        jian = findViewById(R.id.jian);
        jia = findViewById(R.id.jia);
        userName = findViewById(R.id.userName);
        vipState =findViewById(R.id.vipState);
        year = findViewById(R.id.year);
        money = findViewById(R.id.money);
        wechat = findViewById(R.id.wechat);
        alipay = findViewById(R.id.alipay);
        jifen = findViewById(R.id.jifen);
        shengyu = findViewById(R.id.shengyu);
        open = findViewById(R.id.open);
        guize = findViewById(R.id.guize);
        priceOne = findViewById(R.id.priceOne);
        priceTwo = findViewById(R.id.priceTwo);
        priceThree = findViewById(R.id.priceThree);
        priceFour = findViewById(R.id.priceFour);
        invite2 = findViewById(R.id.invite2);
        invite1 = findViewById(R.id.invite1);
        half = findViewById(R.id.half);
        jifenLayout = findViewById(R.id.jifenLayout);
        inviteText1 = findViewById(R.id.inviteText1);
        inviteText2 = findViewById(R.id.inviteText2);

        textViewList = new ArrayList<>();
        priceList = new ArrayList<>();
        
        // List positions double as the codes stored in type: 0 WeChat, 1 Alipay, 2 points.
        textViewList.add(wechat);
        textViewList.add(alipay);
        textViewList.add(jifen);

        // Card positions map to plans in setSelectPrice: 0 yearly, 1 monthly, 2 three months, 3
        // half year.
        priceList.add(priceOne);
        priceList.add(priceTwo);
        priceList.add(priceThree);
        priceList.add(priceFour);

        // Defaults to WeChat and the yearly plan; setSelectPrice also performs the first fillView.
        setSelectState(0);
        setSelectPrice(0);
        inviteText1.setText(Util.setTextColor(this,inviteText1.getText().toString().trim(),R.color.white_pink_color,"600"));
        inviteText2.setText(Util.setTextColor(this,inviteText2.getText().toString().trim(),R.color.white_pink_color,"半价"));

        // A stored preference of "alipay" switches the default method to Alipay, and the view is
        // redrawn because type changed after the first fill; the plan stays yearly.
        if(PreferenceHelper.getString("alipay_or_wechatpay","").equals("alipay")){
            setSelectState(1);
            refreshData();
        }
    }

    //选择支付方式
    private void setSelectState(int type){
        // Exactly one view is marked selected for 0 to 2; any other value clears all three but is
        // still stored in type, and toPay then matches no case.
        for (int i = 0;i < textViewList.size() ; i++){
            textViewList.get(i).setSelected(i == type);
        }
        this.type = type;
    }


    //选择月年
    private void setSelectPrice(int position){
        try {
            // The chosen card is the one disabled, so it cannot be tapped again while the other
            // cards stay tappable.
            for (int i = 0;i < priceList.size() ; i++){
                priceList.get(i).setEnabled(i != position);
            }
            yearOrMonthly = position == 0;

            // A position outside 0 to 3 leaves price2 and month unchanged, while yearOrMonthly
            // still becomes false.
            switch (position){
                case 0:
                    //包年
                    price2 =  365;
                    month = 0;
                    break;
                case 1:
                    //包月
                    price2 =  40;
                    month =1;
                    break;
                case 2:
                    //包三月
                    price2 = 98;
                    month = 3;
                    break;
                case 3:
                    //包半年
                    price2 = 188;
                    month = 6;
                    break;
            }


            // fillView declares Exception, so its failures are caught and only logged here,
            // letting click handlers call this method directly.
            fillView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fillView() throws Exception {

        // The points gift row belongs to the yearly plan only.
        if(yearOrMonthly){
            //显示积分赠送
            jifenLayout.setVisibility(View.VISIBLE);
        }else{
            //隐藏
            jifenLayout.setVisibility(View.GONE);
        }

        // fillView runs on every refresh, so each branch sets its own listener; the empty one
        // replaces the invite listener left by an earlier fill.
        if(UserInfo.getInstance().getHalf_pay_status() == 1){
            half.setText("恭喜!您获得了半价开通会员特权!");
            half.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else{
            half.setText("邀请好友注册会员，可半价购买");
            half.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toInviteFriendsActivity(VipActivity.this);
                }
            });
        }

        Log.d("vipInfo","--------------执行---------------");
        GlideUtil.loadImage(userHead, UserInfo.getInstance().getUser_avatar());
        userName.setText(UserInfo.getInstance().getUsername());
        year.setText(years+"");
        // The total uses price, not price2: with years at 2 the label reads "730.0元", a double
        // printed with its decimal.
        money.setText(price * years + "元");
        shengyu.setText("当前积分 " + UserInfo.getInstance().getUser_integral());

        if(UserInfo.getInstance().getVip_end_time()){
            // The 1000L operand makes the product a long, so scaling seconds to milliseconds
            // cannot overflow int.
            vipState.setText("包年会员有效期至:" + TimeUtil.getTime_(UserInfo.getInstance().getVip_end_TIME() * 1000L));
            open.setText("立即续费" + price2 + "元");
            if(UserInfo.getInstance().getHalf_pay_status() == 1){
                // Halving a double keeps the fraction: the yearly 365 shows 182.5 and the monthly
                // 40 shows 20.0.
                open.setText("立即续费" + (double) (price2 / 2) + "元");
            }
        }else{
            vipState.setText("还不是包年会员");
            open.setText("立即开通" + price2 + "元");
            if(UserInfo.getInstance().getHalf_pay_status() == 1){
                open.setText("立即开通" + (double) (price2/ 2)  + "元");
            }
        }

        // Runs last so that points mode overwrites the button text, total and year count set
        // above; with one year the total reads "3650积分".
        if(type == 2) {
            half.setVisibility(View.GONE);
            years = 1;
            open.setText("立即兑换");
            money.setText(fen * years + "积分");
            year.setText(years+"");
            open.setEnabled(UserInfo.getInstance().getUser_integral() >= 3650);
        }else {
            // Re-enables the button after leaving points mode, where a low balance may have
            // disabled it.
            open.setEnabled(true);
        }
    }

    @Override
    public void initListener() throws Exception {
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
        invite2.setOnClickListener(this);
        invite1.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.jian:
                // The year count is fixed in points mode, so both buttons are ignored there; the
                // minus button also stops at 1.
                if(type == 2) return;
                if(years > 1){
                    years -= 1;
                    refreshData();
                }
                break;
            case R.id.jia:
                if(type == 2) return;
                // No upper bound is applied to years.
                years += 1;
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
            case R.id.wechat:
                // Changing the method only redraws; the chosen plan and years stay as they are.
                setSelectState(0);
                refreshData();
                break;
            case R.id.alipay:
                setSelectState(1);
                refreshData();
                break;
            case R.id.jifen:
                setSelectState(2);
                refreshData();
                break;
            case R.id.open:
                toPay();
                break;
            case R.id.invite1:
                //免费体验
                Util.eventMethod(this,"invite_friends_free_experience");
                ActivityUtil.toInviteFriendsActivity(this,1);
                break;
            case R.id.invite2:
                //半价体验
                Util.eventMethod(this,"invite_friends_register_half_price");
                ActivityUtil.toInviteFriendsActivity(this,0);
                break;
            case R.id.guize:
                new WebViewDialog(this, UrlUtils.huaxi + "voiced_inviteuse");
                break;

        }
    }

    private void toPay(){
        // Recharge type 4 is sent for both SDK payments; points use a separate exchange request
        // without it.
        switch (type){
            case 0:
                getWeChatOrder(4);
                break;
            case 1:
                getAliPayOrder(4);
                break;
            case 2:
                getJiFenOrder();
                break;
        }

    }

    //刷新数据
    private void refreshData(){
        try {
            fillView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Returns without a request when the user is not logged in; the reply is handled in
        // handleActionSuccess under "voiceduser_index".
        if (!AppUtils.isLogin()) {
            return;
        }

        if (request == null) {
            request = new OKhttpRequest(this);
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

    private void getWeChatOrder(int rechargeType) {

        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        if (params.size() != 0) {
            params.clear();
        }
        params.put("recharge_type", "" + rechargeType);
        if(month == 0){
            //包年
            params.put("product_id","com.audio.365_vip_yuan");
        }else{
            // Other plans put their month count into the product ID, e.g. month 6 sends
            // "com.quting.6months".
            params.put("product_id","com.quting." + month + "months");
        }

        // Only the yearly plan sends a year count; the other plans carry their length in
        // product_id.
        if(yearOrMonthly){
            //包年
            params.put("year", "" + years);
        }

        // handleActionSuccess passes a reply with a non-null body to toWeChatPay.
        request.post(WeChatPayBean.class, "payv2_appwechat", "payv2_appwechat", params);
    }

    private void toWeChatPay(WeChatPayBean weChatPayBean) {
        WeChatPayBean.DataBean data = weChatPayBean.getData();

        // Without the WeChat app installed nothing is sent, and only a toast appears.
        if (MyApplication.mWxApiPay.isWXAppInstalled()) {
            PayReq req = new PayReq();
            // Every field is copied unchanged from the server's prepay reply, which also supplies
            // the sign.
            req.appId = data.getAppid();
            req.prepayId = data.getPrepay_id();
            req.partnerId = data.getMch_id();
            req.packageValue = data.getPackageX();
            req.nonceStr = data.getNoncestr();
            req.timeStamp = data.getTimestamp();
            req.sign = data.getSign();

            // No outcome is returned here; this method only hands the request to the SDK.
            MyApplication.mWxApiPay.sendReq(req);

        } else {
            ToastUtil.showShort("请先安装微信");
        }
    }

    private void getAliPayOrder(int rechargeType) {

        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        if (params.size() != 0) {
            params.clear();
        }
        // Builds the same parameters as getWeChatOrder; only the endpoint and the response class
        // differ.
        params.put("recharge_type", "" + rechargeType);
        if(month == 0){
            //包年
            params.put("product_id","com.audio.365_vip_yuan");
        }else{
            params.put("product_id","com.quting." + month + "months");
        }

        if(yearOrMonthly){
            //包年
            params.put("year", "" + years);
        }
        // A reply with a non-null body goes through handleActionSuccess to toAliPay.
        request.post(AliPayBean.class, "payv2_appalipay", "payv2_appalipay", params);
    }

    //调支付宝支付
    private void toAliPay(final AliPayBean aliPayBean) {
        final String orderInfo = aliPayBean.getData().getPay_str();
        orderNumber = aliPayBean.getData().getOrder_no();
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; true asks the SDK
        // to show its loading view.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result map is sent to mHandler with what 1 so that the toast and the event
                // are handled on the main thread.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Only messages with what 1 come from toAliPay; any other message is ignored.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();//同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(VipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    //购买vip成功
                    EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    Toast.makeText(VipActivity.this, "支付失败,请重试", Toast.LENGTH_SHORT).show();
                    // FAILED is the one value onEvent ignores, so the screen stays open for a
                    // retry; the success event above reaches onEvent instead and closes it.
                    EventBus.getDefault().post(PayResultEnum.FAILED);
                }
            }
        }
    };


    private void getJiFenOrder(){
        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        if (params.size() != 0) {
            params.clear();
        }
        // Points mode always reaches this with years at 1, because fillView resets it whenever
        // type is 2.
        params.put("actuon", "exchange");
        params.put("format", "json");
        params.put("year", "" + years);
        // Only the action name of the reply is matched in handleActionSuccess; its body is never
        // read.
        request.post(WeChatPayBean.class, "voiceduser_points", "voiceduser_points", params);
    }


    public void onEvent(PayResultEnum pre) {
        // SUCCESS is re-posted as OPEN_VIP_SUCCESS, and because this activity is subscribed, that
        // event comes back into onEvent as well.
        if(pre == PayResultEnum.SUCCESS){
            EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
        }

        // Every value except FAILED, including the OPEN_VIP_SUCCESS posted by this class, ends the
        // screen with RESULT_OK.
        if(pre != PayResultEnum.FAILED){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object data) {
        super.handleActionSuccess(actionName, data);
        try {

            // A missing body ends the handler silently, and any exception in a branch is caught
            // and only logged.
            if (actionName.equals("payv2_appwechat")) {
                WeChatPayBean weChatPayBean = (WeChatPayBean) data;
                if (weChatPayBean == null) return;
                if (weChatPayBean.getData() == null) return;
                toWeChatPay(weChatPayBean);
            } else if(actionName.equals("voiceduser_index")){
                UserAuthorBean userAuthorBean = (UserAuthorBean) data;
                // The returned data is committed before fillView, which reads everything it shows
                // from UserInfo.getInstance().
                userAuthorBean.getData().commit();
                fillView();
            }else if (actionName.equals("payv2_appalipay")) {
                AliPayBean aliPayBean = (AliPayBean) data;
                if (aliPayBean == null) return;
                if (aliPayBean.getData() == null) return;
                toAliPay(aliPayBean);
            }else if(actionName.equals("voiceduser_points")){
                // The posted event reaches onEvent, which sets RESULT_OK and finishes the screen.
                EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
                ToastUtil.showShort("兑换成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String actionName, Object data) {
        super.handleActionError(actionName, data);
        try {
            // Expects data to be JSON text with a "message" key; anything else throws and is only
            // logged, and an empty message shows no toast.
            JSONObject jsonObject = new JSONObject(data.toString());
            String message = jsonObject.getString("message");
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showShort(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in initData so that EventBus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }
}

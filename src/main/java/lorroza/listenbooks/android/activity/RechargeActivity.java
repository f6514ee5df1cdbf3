/*
 * Lets the user pick one of four top-up amounts and a payment channel, then pays through WeChat
 * Pay or Alipay. The chosen amount is kept as a product id in price, and the channel in isWechat.
 * The recharge button asks the server for an order for that pair, and handleActionSuccess passes
 * the reply to the matching SDK. Alipay results come back on a worker thread and reach the main
 * thread through mHandler, which posts a PayResultEnum on EventBus. onEvent reacts to success
 * events by closing the screen, and first adds the amount to the cached balance when the screen
 * was opened from the player.
 */
package lorroza.listenbooks.android.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.AliPayBean;
import lorroza.listenbooks.android.bean.PayResult;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.WeChatPayBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.enumeration.PayResultEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

// 充值界面   Recharge  充值

public class RechargeActivity extends BaseActivity {

    private RelativeLayout oneLayout, twoLayout, threeLayout, fourLayout;
    private ImageView oneImg, twoImg, threeImg, fourImg;
    private TextView wechatPay, alipay;
    /**
     * true means WeChat Pay and false means Alipay; only setPayMode sets it.
     */
    private boolean isWechat;
    private OKhttpRequest request;
    private Map<String, String> params;
    /**
     * Product id of the selected amount; setSelectState sets it, the order requests send it as
     * product_id, and addMyMonry reads the amount from its digits.
     */
    private String price;
    private TextView rechargeBtn;
    private List<RelativeLayout> relativeLayouts;
    /**
     * Read from the is_playActivity extra. When true, a successful payment updates the local
     * balance and returns RESULT_OK (-1) to the caller.
     */
    private boolean isPlayActivity = false;
    /**
     * Order id from the last order reply: Alipay's order_no or WeChat's prepay id.
     * qureyOrderNumber does nothing while it is empty.
     */
    private String orderNumber = null;
    private TitleBuilder titleBuilder;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_recharge);

        titleBuilder = new TitleBuilder(this).setLeftIcoShow().isImmersive(true)
                .setRightText("交易记录").setRightTextSize(14).setLeftText("充值");
    }

    @Override
    public void initData() throws Exception {
        isPlayActivity = getIntent().getBooleanExtra("is_playActivity", false);
    }

    @Override
    public void fillView() throws Exception {
        // Registered here and unregistered in onDestroy; onEvent receives the PayResultEnum posts,
        // including the ones mHandler sends from this screen.
        EventBus.getDefault().register(this);
        oneImg = (ImageView) findViewById(R.id.oneImg);
        twoImg = (ImageView) findViewById(R.id.twoImg);
        threeImg = (ImageView) findViewById(R.id.threeImg);
        fourImg = (ImageView) findViewById(R.id.fourImg);

        oneLayout = (RelativeLayout) findViewById(R.id.oneLayout);
        twoLayout = (RelativeLayout) findViewById(R.id.twoLayout);
        threeLayout = (RelativeLayout) findViewById(R.id.threeLayout);
        fourLayout = (RelativeLayout) findViewById(R.id.fourLayout);

        wechatPay = (TextView) findViewById(R.id.wechatPay);
        alipay = (TextView) findViewById(R.id.alipay);
        rechargeBtn = (TextView) findViewById(R.id.rechargeBtn);

        // The position in this list is the index used by setSelectState and onClick: 0 is
        // oneLayout, up to 3 for fourLayout.
        relativeLayouts = new ArrayList<>();
        relativeLayouts.add(oneLayout);
        relativeLayouts.add(twoLayout);
        relativeLayouts.add(threeLayout);
        relativeLayouts.add(fourLayout);

        oneLayout.setSelected(true);
        request = new OKhttpRequest(this);
        params = new ArrayMap<>();
        // Starts on the first amount and on WeChat, and switches to Alipay only when the saved
        // preference alipay_or_wechatpay is "alipay".
        setSelectState(0);
        setPayMode(0);      //默认选中微信支付方式
        if(PreferenceHelper.getString("alipay_or_wechatpay", "").equals("alipay")){
            setPayMode(1);
        }

    }

    @Override
    public void initListener() throws Exception {
        // Clicks are taken on the image views, not the layouts; onClick maps each id to an amount
        // index or a pay mode.
        oneImg.setOnClickListener(this);
        twoImg.setOnClickListener(this);
        threeImg.setOnClickListener(this);
        fourImg.setOnClickListener(this);
        wechatPay.setOnClickListener(this);
        wechatPay.setOnClickListener(this);
        alipay.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
        titleBuilder.setRightTextListening(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.oneImg:
                // Each image passes its amount label to Util.eventMethod, then selects the index
                // whose product id has the same amount, e.g. twoImg gives "30" and
                // com.audio.30yuan.
                Util.eventMethod(this, "recharge_price", "50");
                setSelectState(0);
                break;
            case R.id.twoImg:
                Util.eventMethod(this, "recharge_price", "30");
                setSelectState(1);
                break;
            case R.id.threeImg:
                Util.eventMethod(this, "recharge_price", "100");
                setSelectState(2);
                break;
            case R.id.fourImg:
                Util.eventMethod(this, "recharge_price", "200");
                setSelectState(3);
                break;
            case R.id.wechatPay:
                setPayMode(0);
                break;
            case R.id.alipay:
                setPayMode(1);
                break;
            case R.id.rechargeBtn:
                Util.eventMethod(this, "recharge_btn");
                // The order request follows the channel picked last; the reply comes back to
                // handleActionSuccess under the same action name.
                if(isWechat){
                    getWeChatOrder();
                }else{
                    getAliPayOrder();
                }
                break;
            case R.id.title_rightText:
                ActivityUtil.toWebViewActivity(this, UrlUtils.huaxi+"voiceduser_trade");
                break;
            default:
                break;
        }
    }

    private void setSelectState(int index){
        if(relativeLayouts == null) return;
        if(relativeLayouts.size() < index) return;
        // Exactly one layout is marked selected for a valid index; an index other than 0 to 3
        // leaves price unchanged.
        for(int i=0; i<relativeLayouts.size(); i++){
            if(i == index){
                relativeLayouts.get(i).setSelected(true);
            }else{
                relativeLayouts.get(i).setSelected(false);
            }
        }
        switch (index){
            case 0:
                price = "com.audio.50yuan";
                break;
            case 1:
                price = "com.audio.30yuan";
                break;
            case 2:
                price = "com.audio.100yuan";
                break;
            case 3:
                price = "com.audio.200yuan";
                break;
        }
    }

    /**
     * 设置支付模式的
     * @param flag      0 微信   1 支付宝
     */
    private void setPayMode(int flag){
        // Any flag other than 0 selects Alipay.
        if(flag == 0){
            alipay.setSelected(false);
            wechatPay.setSelected(true);
            isWechat = true;
        }else{
            alipay.setSelected(true);
            wechatPay.setSelected(false);
            isWechat = false;
        }
    }

    //==================== 支付相关
    private void getWeChatOrder(){          //获取微信支付订单
        if(params.size() != 0){
            params.clear();
        }
        // Both order requests send the same body; only the action name and the reply type differ.
        params.put("recharge_type", "3");
        params.put("product_id", price);
        request.post(WeChatPayBean.class, "payv2_appwechat", "payv2_appwechat", params);
    }

    private void getAliPayOrder(){          //获取支付宝订单
        if(params.size() != 0){
            params.clear();
        }
        params.put("recharge_type", "3");
        params.put("product_id", price);
        request.post(AliPayBean.class, "payv2_appalipay", "payv2_appalipay", params);
    }


    /**
     * 查询订单号，看支付是否成功
     */
    private void qureyOrderNumber(){
        // There is nothing to query until an order reply has set orderNumber.
        if(TextUtils.isEmpty(orderNumber)) return;
        if(params.size() != 0){
            params.clear();
        }
        params.put("order_no", orderNumber);
        request.get(null, "pay_orderquery", "pay_orderquery", params);

    }

    public static final int SDK_PAY_FLAG = 1;
    /**
     * Created on the thread that builds the activity, so results sent from the payment thread are
     * handled there, where Toasts can be shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(RechargeActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(PayResultEnum.SUCCESS);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(RechargeActivity.this,"支付失败,请重试",Toast.LENGTH_SHORT).show();
                        // onEvent ignores FAILED, so the screen stays open for another try.
                        EventBus.getDefault().post(PayResultEnum.FAILED);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void toAliPay(AliPayBean bean){

        // order_no is kept so the order can be queried later.
        final String orderInfo = bean.getData().getPay_str();
        orderNumber = bean.getData().getOrder_no();
        // The Alipay call runs on its own thread; its result map comes back to the activity
        // through mHandler as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;

                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void toWeChatPay(WeChatPayBean bean){
        final WeChatPayBean.DataBean data = bean.getData();
        IWXAPI api = MyApplication.mWxApiPay;
        // If WeChat is not installed, nothing is sent and orderNumber keeps its earlier value.
        if(!api.isWXAppInstalled()){
            ToastUtil.showShort("请先安装微信");
        }else{
            //订单号就是 prepayid
            orderNumber = data.getPrepay_id();
            // Each field, including the signature, comes straight from the server's order reply;
            // the request is only filled in here and sent by the WeChat SDK.
            PayReq req = new PayReq();
            req.appId = data.getAppid();
            req.prepayId = data.getPrepay_id();
            req.partnerId = data.getMch_id();
            req.packageValue = data.getPackageX();
            req.nonceStr = data.getNoncestr();
            req.timeStamp = data.getTimestamp();

            req.sign = data.getSign();

            api.sendReq(req);
        }
    }

    @Override
    public void handleActionSuccess(String action, Object response) {
        super.handleActionSuccess(action, response);
        // A failed cast or SDK call is caught and printed, so a bad reply does not crash the
        // screen.
        try {
            if(action.equals("payv2_appwechat")){
                WeChatPayBean bean = (WeChatPayBean) response;
                // A reply with no data is dropped and no payment starts.
                if(bean == null) return;
                if(bean.getData() == null) return;
                toWeChatPay(bean);
            }else if(action.equals("payv2_appalipay")){
                AliPayBean bean = (AliPayBean) response;
                if(bean == null) return;
                if(bean.getData() == null) return;
                toAliPay(bean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object response) {
        super.handleActionError(action, response);
        try {
            // The error response is read as JSON with a message field; anything else, including a
            // null response, ends in the catch and shows nothing.
            JSONObject object = new JSONObject(response.toString());
            String msg = object.getString("message");
            if(!TextUtils.isEmpty(msg)){
                ToastUtil.showShort(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(PayResultEnum pre){
        if(pre == null) return;
        // Only SUCCESS and OPEN_VIP_SUCCESS close the screen; any other result leaves it open.
        if(pre != PayResultEnum.SUCCESS && pre != PayResultEnum.OPEN_VIP_SUCCESS) return;
        if(isPlayActivity){         //需要重新刷新播放页面数据
            // When opened from the player, the amount is added to the cached balance before
            // RESULT_OK is returned. isPlayActivity is then cleared, so a second success event
            // only finishes the screen.
            addMyMonry();
            setResult(-1);
            finish();
            isPlayActivity = false;
        }else{
            finish();
        }
    }

    public void addMyMonry(){
        // Removes every non-digit from price, so com.audio.50yuan becomes "50". Then 50 * 100 =
        // 5000 is added to the cached user money.
        Pattern pt = Pattern.compile("[^0-9]");
        Matcher  m = pt.matcher(price);
        String result = m.replaceAll("").trim();
        UserInfo.getInstance().setUser_money(UserInfo.getInstance().getUser_money()+ Float.parseFloat(result)*100);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}

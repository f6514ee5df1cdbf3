/*
 * Runs a recharge screen: it loads a price list from the server, lets the user pick an amount and
 * choose WeChat or Alipay, and then requests a server-side order and hands it to that payment SDK.
 * Network replies come back through handleActionSuccess or handleActionError, matched by the
 * action string given to each request. The Alipay result goes from a worker thread to mHandler,
 * which posts a PayResultEnum on EventBus. This fragment also subscribes to that event and to
 * login and user-info events, so it can close itself, update the balance, or reload. Registration
 * happens in initView and is undone in onDestroy.
 */
package lorroza.listenbooks.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import lorroza.listenbooks.android.adapter.RechargePriceAdapter;
import lorroza.listenbooks.android.bean.AliPayBean;
import lorroza.listenbooks.android.bean.PayResult;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.VipPriceBean;
import lorroza.listenbooks.android.bean.WeChatPayBean;
import lorroza.listenbooks.android.enumeration.GetUserInfoEnum;
import lorroza.listenbooks.android.enumeration.LoginStateEnum;
import lorroza.listenbooks.android.enumeration.PayResultEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AmountUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class RechargeFragment extends BaseFragment {

    private ImageView twoImg;
    private ImageView threeImg;
    private ImageView fourImg;
    private ImageView fiveImg;
    private RelativeLayout twoLayout;
    private RelativeLayout threeLayout;
    private RelativeLayout fourLayout;
    private RelativeLayout fiveLayout;
    private TextView wechatPay;
    private TextView alipay;
    private TextView rechargeBtn;
    private TextView firstLogo;
    private TextView rechargeMoney;
    private LinearLayout rechargeLayout;
    private List<RelativeLayout> relativeLayouts;
    private View view;
    private RecyclerView recyclerView;
    private List<VipPriceBean.RechargeBean> list;
    private RechargePriceAdapter rechargePriceAdapter;

    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    /**
     * Message.what value that marks the Alipay result sent from the worker thread to mHandler.
     */
    public static final int SDK_PAY_FLAG = 1;
    private boolean isPlayActivity = false;  //是否为从播放页跳转过来
    private TextView mGooglePayStatusText;
    private TextView hwTips;
    /**
     * 是否为微信支付
     */
    private boolean isWechat;

    /**
     * Read when the recharge row is tapped to choose an order request; only setPayMode writes it.
     */
    private int payMode = 0;// 0 微信支付 1支付宝支付

    /**
     * One map is reused for each order request and cleared before it is filled.
     */
    private Map<String, String> params;
    private OKhttpRequest request;
    /**
     * Set by toAliPay and toWeChatPay from the order data the server returns.
     */
    private String orderNumber = null;
    private boolean isFirstRecharge = false;
    /**
     * Remembered so that setBg can restore the same amount card when it runs again after a
     * user-info refresh.
     */
    private int lastSelect = 0;
    /**
     * price is set by the fixed amount cards and read by addMyMonry; product comes from the server
     * list and is sent as product_id in order requests.
     */
    private String price, product = null;

    /**
     * The flag tells onEvent whether to return RESULT_OK to the caller and credit the balance
     * locally after a successful payment.
     */
    public static RechargeFragment getExample(boolean isPlayActivity) {
        RechargeFragment example = new RechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_playActivity", isPlayActivity);
        example.setArguments(bundle);
        return example;
    }

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.activity_recharge, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        // Paired with the unregister in onDestroy; without it, the onEvent methods below would
        // never be called.
        EventBus.getDefault().register(this);
        isPlayActivity = getArguments().getBoolean("is_playActivity", false);
        twoImg = (ImageView) view.findViewById(R.id.twoImg);
        threeImg = (ImageView) view.findViewById(R.id.threeImg);
        fourImg = (ImageView) view.findViewById(R.id.fourImg);
        fiveImg = (ImageView) view.findViewById(R.id.fiveImg);
        twoLayout = (RelativeLayout) view.findViewById(R.id.twoLayout);
        threeLayout = (RelativeLayout) view.findViewById(R.id.threeLayout);
        fourLayout = (RelativeLayout) view.findViewById(R.id.fourLayout);
        fiveLayout = (RelativeLayout) view.findViewById(R.id.fiveLayout);
        wechatPay = (TextView) view.findViewById(R.id.wechatPay);
        alipay = (TextView) view.findViewById(R.id.alipay);
        rechargeBtn = (TextView) view.findViewById(R.id.rechargeBtn);
        firstLogo = (TextView) view.findViewById(R.id.firstLogo);
        rechargeMoney = (TextView) view.findViewById(R.id.rechargeMoney);
        rechargeLayout = (LinearLayout) view.findViewById(R.id.rechargeLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        list = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter gets this fragment so that a tapped price item can call setPriceAndPos.
        rechargePriceAdapter = new RechargePriceAdapter(getActivity(), list, this);
        recyclerView.setAdapter(rechargePriceAdapter);
        relativeLayouts = new ArrayList<>();
        relativeLayouts.add(twoLayout);
        relativeLayouts.add(threeLayout);
        relativeLayouts.add(fourLayout);
        relativeLayouts.add(fiveLayout);
        request = new OKhttpRequest(this);
        params = new ArrayMap<>();
        // WeChat is the default until setBg or the server reply switches to Alipay.
        setPayMode(0);
        if (!AppUtils.isLogin()) {
            rechargeBtn.setText("请登录后,充值");
        }
        // setBg must run after relativeLayouts is filled, or setSelectState returns early.
        // getPrice starts the request whose reply fills the grid.
        setBg();
        getPrice();
    }

    @Override
    public void initListener() {
        twoImg.setOnClickListener(this);
        threeImg.setOnClickListener(this);
        fourImg.setOnClickListener(this);
        fiveImg.setOnClickListener(this);
        wechatPay.setOnClickListener(this);
        wechatPay.setOnClickListener(this);
        alipay.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
    }

    private void setBg() {
        setSelectState(lastSelect);
        // The saved preference can switch the mode to Alipay; any other stored value keeps WeChat.
        if (PreferenceHelper.getString("alipay_or_wechatpay", "").equals("alipay"))
            setPayMode(1);
        payType();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.twoImg:
                setSelectState(0);
                break;
            case R.id.threeImg:
                setSelectState(1);
                break;
            case R.id.fourImg:
                setSelectState(2);
                break;
            case R.id.fiveImg:
                setSelectState(3);
                break;
            case R.id.wechatPay:
                setPayMode(0);
                break;
            case R.id.alipay:
                setPayMode(1);
                break;
            case R.id.rechargeLayout:
                // product stays null until a price list arrives and setPriceAndPos picks an item,
                // so taps before then do nothing.
                if (TextUtils.isEmpty(product))
                    return;
                if (!AppUtils.isLogin(getActivity()))
                    return;
                Util.eventMethod(getActivity(), "recharge_btn");
                if (payMode == 0) {//微信
                    getWeChatOrder();
                } else if (payMode == 1) {//支付宝
                    getAliPayOrder();
                } else if (payMode == 2) {
                } else if (payMode == 3) {
                    showLoadingDialog("");
                }
                break;
            // Opens a web page whose address is built from the huaxi base URL plus a fixed path.
            case R.id.title_rightText:
                String url = UrlUtils.huaxi + "voiceduser_trade";
                ActivityUtil.toWebViewActivity(getActivity(), url);
                break;
        }
    }

    /**
     * Highlights one of the four fixed amount cards and sets price and the shown amount. For
     * example, selectPos 2 selects the third layout, sets price to "com.audio.100yuan"
     * (isFirstRecharge false) and shows "¥ 100". A position above 3 clears every highlight and
     * changes nothing else.
     */
    private void setSelectState(int selectPos) {
        if (relativeLayouts == null)
            return;
        if (relativeLayouts.size() < selectPos)
            return;
        for (int i = 0; i < relativeLayouts.size(); i++) {
            if (i == selectPos)
                relativeLayouts.get(i).setSelected(true);
            else
                relativeLayouts.get(i).setSelected(false);
        }
        switch (selectPos) {
            case 0:
                price = isFirstRecharge ? "com.audio.9.9yuan" : "com.audio.50yuan";
                rechargeMoney.setText("¥ " + "50");
                lastSelect = 0;
                break;
            case 1:
                price = isFirstRecharge ? "com.audio.50yuan" : "com.audio.30yuan";
                rechargeMoney.setText("¥ " + "30");
                lastSelect = 1;
                break;
            case 2:
                price = isFirstRecharge ? "com.audio.30yuan" : "com.audio.100yuan";
                rechargeMoney.setText("¥ " + "100");
                lastSelect = 2;
                break;
            case 3:
                price = "com.audio.600yuan";
                rechargeMoney.setText("¥ " + "600");
                lastSelect = 3;
                break;
        }
    }

    /**
     * Modes 0 and 1 also update the two button highlights and isWechat; any other value is only
     * stored in payMode.
     */
    private void setPayMode(int mode) {
        payMode = mode;
        if (payMode == 0) {
            alipay.setSelected(false);
            wechatPay.setSelected(true);
            isWechat = true;
        } else if (payMode == 1) {
            alipay.setSelected(true);
            wechatPay.setSelected(false);
            isWechat = false;
        }
    }

    private void getPrice() {
        // The loading dialog is closed by dismissDialog in handleActionSuccess or
        // handleActionError.
        showLoadingDialog();
        if (request == null)
            request = new OKhttpRequest(this);
        if (params == null)
            params = new HashMap<>();
        // The second and third arguments are both PAY_PRODUCT; handleActionSuccess matches the
        // reply against the same constant.
        request.get(VipPriceBean.class, UrlUtils.PAY_PRODUCT, UrlUtils.PAY_PRODUCT, null);
    }

    /**
     * Posts the selected product and a fixed recharge_type of "3". The reply is tagged
     * "payv2_appwechat" and parsed as WeChatPayBean.
     */
    private void getWeChatOrder() {
        if (params.size() != 0)
            params.clear();
        params.put("recharge_type", "3");
        params.put("product_id", product);
        request.post(WeChatPayBean.class, "payv2_appwechat", "payv2_appwechat", params);
    }

    /**
     * Same request as getWeChatOrder, but to the Alipay endpoint. The reply is tagged
     * "payv2_appalipay" and parsed as AliPayBean.
     */
    private void getAliPayOrder() {
        if (params.size() != 0)
            params.clear();
        params.put("recharge_type", "3");
        params.put("product_id", product);
        request.post(AliPayBean.class, "payv2_appalipay", "payv2_appalipay", params);
    }

    /**
     * Takes a position in the server price list, stores that item's product id and shows its
     * amount. An empty list leaves product unchanged. An out-of-range position throws inside the
     * try, is printed, and also leaves product unchanged.
     */
    public void setPriceAndPos(int position) {
        try {
            if (list == null)
                return;
            if (list.size() == 0)
                return;
            final VipPriceBean.RechargeBean bean = list.get(position);
            product = bean.getProduct();
            rechargeMoney.setText("¥ " + AmountUtil.getFloat2(bean.getAmount()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Created when the fragment is built, so handleMessage runs on that thread's looper. This lets
     * the Alipay worker thread hand its result back before any Toast is shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //成功
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        // This fragment receives the posted event itself in
                        // onEvent(PayResultEnum).
                        EventBus.getDefault().post(PayResultEnum.SUCCESS);
                    } else {
                        //失败
                        Toast.makeText(getActivity(), "支付失败,请重试", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(PayResultEnum.FAILED);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the order number and passes the server-signed order string to Alipay. payV2 blocks
     * until the payment finishes, so it runs on a new thread, and its result map goes back through
     * mHandler as SDK_PAY_FLAG.
     */
    private void toAliPay(AliPayBean bean) {
        final String orderInfo = bean.getData().getPay_str();
        orderNumber = bean.getData().getOrder_no();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                //开始调用支付宝
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * Copies the server's prepay fields into a PayReq and sends it through the shared WeChat API.
     * No result comes back here, so this fragment sees the outcome only as a PayResultEnum event.
     * Without WeChat installed, only a toast is shown.
     */
    private void toWeChatPay(WeChatPayBean bean) {
        WeChatPayBean.DataBean data = bean.getData();
        if (MyApplication.mWxApiPay.isWXAppInstalled()) {
            orderNumber = data.getPrepay_id();
            PayReq req = new PayReq();
            req.appId = data.getAppid();
            req.prepayId = data.getPrepay_id();
            req.partnerId = data.getMch_id();
            req.packageValue = data.getPackageX();
            req.nonceStr = data.getNoncestr();
            req.timeStamp = data.getTimestamp();
            req.sign = data.getSign();
            MyApplication.mWxApiPay.sendReq(req);
        } else
            ToastUtil.showShort("请先安装微信");
    }

    @Override
    public void handleActionSuccess(String action, Object obj) {
        super.handleActionSuccess(action, obj);
        try {
            // Closes the dialog opened by getPrice before any branch runs.
            dismissDialog();
            // The action string picks the branch; it equals the tag passed to request.get or
            // request.post.
            if (action.equals("payv2_appwechat")) { //微信支付
                WeChatPayBean bean = (WeChatPayBean) obj;
                if (bean == null)
                    return;
                if (bean.getData() == null)
                    return;
                toWeChatPay(bean);
            } else if (action.equals("payv2_appalipay")) {  //支付宝支付
                AliPayBean bean = (AliPayBean) obj;
                if (bean == null)
                    return;
                if (bean.getData() == null)
                    return;
                toAliPay(bean);
            } else if (action.equals(UrlUtils.PAY_PRODUCT)) {  //获取价格列表
                VipPriceBean bean = (VipPriceBean) obj;
                List<VipPriceBean.RechargeBean> recharge = bean.getRecharge();
                if (recharge == null)
                    return;
                // Clearing first means a reload triggered by onEvent(GetUserInfoEnum) replaces the
                // list rather than adding to it.
                list.clear();
                for (int i = 0; i < recharge.size(); i++) {
                    // An item counts as selected only when its activate field equals 1.
                    recharge.get(i).setSelectPos(recharge.get(i).getActivate() == 1);
                }
                int type = 1;
                list.addAll(recharge);
                // Index 1 (the second price) becomes the product to buy; a one-item list leaves
                // product unset, as described in setPriceAndPos.
                setPriceAndPos(type);
                // The server default is applied after setBg, so it overrides the saved payment
                // preference.
                if (bean.getRecharge_default().equals("ali"))
                    setPayMode(1);
                rechargePriceAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object obj) {
        super.handleActionError(action, obj);
        try {
            dismissDialog();
            // The error body is parsed as JSON and its "message" shown. A body that does not
            // parse, or has no message, is printed and ignored.
            String errorMessage = new JSONObject(obj.toString()).getString("message");
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtil.showShort(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付结果回调
     */
    public void onEvent(PayResultEnum enum1) {
        // Only SUCCESS and OPEN_VIP_SUCCESS act; FAILED leaves the screen open.
        if (enum1 == PayResultEnum.SUCCESS || enum1 == PayResultEnum.OPEN_VIP_SUCCESS) {
            if (isPlayActivity) {
                // Credits the local balance before returning RESULT_OK. The flag is then cleared
                // so that a repeated event cannot credit twice.
                addMyMonry();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                isPlayActivity = false;
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * 登陆成功回调
     */
    public void onEvent(LoginStateEnum loginState) {
        // Replaces the login prompt that initView set when the user was logged out.
        if (loginState == LoginStateEnum.SUCCESS) {
            rechargeBtn.setText("立即充值");
        }
    }

    /**
     * 获取用户信息回调
     */
    public void onEvent(GetUserInfoEnum getUserInfoEnum) {
        // Reapplies the amount and pay-mode selection and reloads the price list once fresh user
        // info arrives.
        if (getUserInfoEnum == GetUserInfoEnum.SUCCESS) {
            setBg();
            getPrice();
        }
    }


    /**
     * 支付成功后刷新
     */
    public void addMyMonry() {
        // 清除 所有非数字
        String pattern = "[^0-9]";
        // Keeps only the digits of price, reads them as a number, multiplies by 100 and adds the
        // result to the stored balance. For example, "com.audio.50yuan" becomes "50", and 5000 is
        // added.
        String digits = price.replaceAll(pattern, "").trim();
        UserInfo instance = UserInfo.getInstance();
        double user_money = UserInfo.getInstance().getUser_money();
        double v = user_money + (Float.parseFloat(digits) * 100);
        instance.setUser_money(v);
    }

    private void payType() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering events to this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

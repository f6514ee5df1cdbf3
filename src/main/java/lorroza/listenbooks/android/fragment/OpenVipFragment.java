/*
 * Shows the membership purchase screen. It loads VIP price options from the server and renders
 * four fixed price tiles with savings labels. The user picks WeChat, Alipay or points and a year
 * count, and the fragment then requests an order and hands it to the chosen payment SDK. Network
 * replies come back through handleActionSuccess and handleActionError, keyed by the action tag
 * each request passed. Shared fields such as type, years, product, currentHaveAct and the two
 * first-charge states drive fillView and sqPrice, which rewrite the labels whenever one of them
 * changes. Payment outcomes travel over EventBus as PayResultEnum values, and onEvent finishes the
 * host activity for anything but FAILED.
 */
package lorroza.listenbooks.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import lorroza.listenbooks.android.adapter.VipPriceAdapter;
import lorroza.listenbooks.android.bean.AliPayBean;
import lorroza.listenbooks.android.bean.FirstRechargeBean;
import lorroza.listenbooks.android.bean.PayResult;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.VipPriceBean;
import lorroza.listenbooks.android.bean.WeChatPayBean;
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

/**
 * Overrides the BaseFragment hooks for layout, views, listeners, filling and network callbacks.
 * The fragment itself is passed as the click listener for every control wired in initListener.
 */
public class OpenVipFragment extends BaseFragment{

    private RecyclerView recyclerView;
    private VipPriceAdapter vipPriceAdapter;
    /**
     * Shared with VipPriceAdapter: handleActionSuccess clears and refills this same instance and
     * then notifies the adapter, so the adapter never needs a new list reference.
     */
    private List<VipPriceBean.VipBean> list;
    /**
     * Multiplied by years for the money label. For example, 3 years gives 365 * 3 = 1095.0, shown
     * as "1095.0元" because the double is concatenated directly.
     */
    private double price = 365;//年费单价 365元
    /**
     * Overwritten by setSelectPrice with the fixed amount of the chosen tile: 699, 365, 40 or 98.
     */
    private double price2 =365 ;//所选档位价格
    /**
     * Points cost of one year. In points mode fillView forces years to 1, so the label reads
     * "3650积分".
     */
    private int fen =3650;//积分
    /**
     * Kept at 1 or more, because the minus button stops at 1; the plus button has no upper limit.
     * Sent as "year" with card orders only when yearOrMonthly is true, and always with a points
     * exchange.
     */
    private int years =1;
    /**
     * Stays null until setPriceAndPos picks an entry from the loaded price list; toPay returns
     * early while it is empty.
     */
    private String product=null;
    /**
     * setSelectState only highlights a button for 0 and 1, because textViewList holds just WeChat
     * then Alipay, so 5 leaves both unselected.
     */
    private int type = 0;//0:微信,1:支付宝,5:积分
    private ImageView userHead,jia,jian,bannerImage;
    private TextView userName,vipState,year,money,countDown,inviteText1,inviteText2,topOpenBtn,
            openHalf,logoOne,logoTwo,logoThree,logoFour,yearAct,monthAct,threeMonthAct,twoYearAct,
            moneySymbolOne,moneySymbolTwo,moneySymbolThree,moneySymbolFour,twoYearOriginalPrice,oneYearOriginalPrice,
            oneMonthOriginalPrice,threeMonthOriginalPrice,open1,open2;
    private HorizontalScrollView horizontalScrollView;
    private ImageView oneYear,twoYear;
    private LinearLayout oneYearLayout,twoYearLayout,sqOneLayout,sqTwoLayout,sqThreeLayout,sqFourLayout,countDownLayout,
            openLayout;
    private RelativeLayout priceOne,priceTwo,priceThree,priceFour,priceOneIn,priceTwoIn,priceThreeIn,priceFourIn,actLayout;
    private TextView yuanOne,yuanTwo,yuanThree,yuanFour,wechat,alipay,open,guize,sqOne,sqTwo,sqThree,sqFour;
    private TextView half;
    private WebViewDialog webViewDialog;
    private  String orderNumber=null;//订单号
    /**
     * Apart from textViewList, each list holds one view per tile in the order two years, one year,
     * one month, three months (priceOne to priceFour). This lets one currentPriceIndex address the
     * matching view in every list.
     */
    private List<TextView> textViewList,yuanList,sqList,moneySymbol,originalPrice;
    private List<RelativeLayout> priceList,priceListIn;
    private List<TextView> logoList;
    /**
     * currentPriceIndex runs 0 to 3 and is read by setBtnText to find the selected tile's price
     * label. vipAct comes from the fragment arguments, and only the value 1 enables the activity
     * check in initView.
     */
    private int currentPriceIndex,vipAct;
    /**
     * Set by setPriceAndPos when the product id contains "12"; only then is the year count added
     * to WeChat and Alipay orders.
     */
    private boolean yearOrMonthly=false;//年费还是月费
    private int month =0;
    /**
     * Created only in activity mode when the countdown flag is 1, and stays null otherwise.
     */
    public TimeCount timeCount;
    /**
     * Selects the activity or regular price set in sqPrice. initView sets it when the stored end
     * time is still ahead, and TimeCount.onFinish clears it.
     */
    private boolean currentHaveAct = false;//当前是否有活动
    private View view;
    /**
     * Scratch holder reused across sqPrice's loop, so the first log in each pass prints the value
     * left by the previous label.
     */
    String boldText;
    /**
     * Stores vip_act in the arguments, where initView reads it with a default of 0, so any value
     * other than 1 keeps activity mode off.
     */
    public static  OpenVipFragment getExample(int vip_act){
        OpenVipFragment open = new OpenVipFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip_act",vip_act);
        open.setArguments(bundle);
        return open;
    }
    /**
     * params and request are created lazily by whichever request method runs first and are then
     * reused. Methods that send parameters clear the shared map first, so keys from an earlier
     * call are not sent again; getPrice and getFirstRecharge pass null instead.
     */
    private  Map<String,String> params;
    private OKhttpRequest request;
    /**
     * Filled from the voiceduser_pay reply. A value of 1 makes sqPrice show the matching layout
     * and swap in a lower price for that yearly tile.
     */
    private int oneYearState=0,twoYearState=0;//1时显示对应档位的优惠价

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        // Inflated without a parent and kept in view, so initView and initListener can look up
        // child views from it.
        view = inflater.inflate(R.layout.activity_vip3,null);
        return view;
    }

    /**
     * Binds every view, starts the price request and builds the per-tile lists. It then checks the
     * stored activity window, hides the one-month tile if configured, and applies the default tile
     * and payment selection.
     */
    @Override
    public void initView() throws Exception {
        // Pairs with unregister in onDestroy; while registered, the two onEvent methods receive
        // payment results and user-info updates.
        EventBus.getDefault().register(this);
        vipAct = getArguments().getInt("vip_act",0);
        userHead = (ImageView) view.findViewById(R.id.userHead);
        jian = (ImageView) view.findViewById(R.id.jian);
        jia = (ImageView) view.findViewById(R.id.jia);
        userName = (TextView) view.findViewById(R.id.userName);
        vipState = (TextView) view.findViewById(R.id.vipState);
        year = (TextView) view.findViewById(R.id.year);
        money = (TextView) view.findViewById(R.id.money);
        wechat = (TextView) view.findViewById(R.id.wechat);
        alipay = (TextView) view.findViewById(R.id.alipay);
        open = (TextView) view.findViewById(R.id.open);
        guize = (TextView) view.findViewById(R.id.guize);
        priceOne = (RelativeLayout) view.findViewById(R.id.priceOne);
        priceTwo = (RelativeLayout) view.findViewById(R.id.priceTwo);
        priceThree = (RelativeLayout) view.findViewById(R.id.priceThree);
        priceFour = (RelativeLayout) view.findViewById(R.id.priceFour);
        half = (TextView) view.findViewById(R.id.half);
        inviteText1 = (TextView) view.findViewById(R.id.inviteText1);
        inviteText2 = (TextView) view.findViewById(R.id.inviteText2);
        yuanOne = (TextView) view.findViewById(R.id.yuanOne);
        yuanTwo = (TextView) view.findViewById(R.id.yuanTwo);
        yuanThree = (TextView) view.findViewById(R.id.yuanThree);
        yuanFour = (TextView) view.findViewById(R.id.yuanFour);
        topOpenBtn = (TextView) view.findViewById(R.id.topOpenBtn);
        openHalf = (TextView) view.findViewById(R.id.openHalf);
        logoOne = (TextView) view.findViewById(R.id.logoOne);
        logoTwo = (TextView) view.findViewById(R.id.logoTwo);
        logoThree = (TextView) view.findViewById(R.id.logoThree);
        logoFour = (TextView) view.findViewById(R.id.logoFour);
        yearAct = (TextView) view.findViewById(R.id.yearAct);
        monthAct = (TextView) view.findViewById(R.id.monthAct);
        threeMonthAct = (TextView) view.findViewById(R.id.threeMonthAct);
        twoYearAct = (TextView) view.findViewById(R.id.twoYearAct);
        sqOne = (TextView) view.findViewById(R.id.sqOne);
        sqTwo = (TextView) view.findViewById(R.id.sqTwo);
        sqThree = (TextView) view.findViewById(R.id.sqThree);
        sqFour = (TextView) view.findViewById(R.id.sqFour);
        countDown = (TextView) view.findViewById(R.id.countDown);
        bannerImage = (ImageView) view.findViewById(R.id.bannerImage);
        actLayout = (RelativeLayout) view.findViewById(R.id.actLayout);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        oneYear = (ImageView) view.findViewById(R.id.oneYear);
        twoYear = (ImageView) view.findViewById(R.id.twoYear);
        oneYearLayout = (LinearLayout) view.findViewById(R.id.oneYearLayout);
        twoYearLayout = (LinearLayout) view.findViewById(R.id.twoYearLayout);
        sqOneLayout = (LinearLayout) view.findViewById(R.id.sqOneLayout);
        sqTwoLayout = (LinearLayout) view.findViewById(R.id.sqTwoLayout);
        sqThreeLayout = (LinearLayout) view.findViewById(R.id.sqThreeLayout);
        sqFourLayout = (LinearLayout) view.findViewById(R.id.sqFourLayout);
        priceOneIn = (RelativeLayout) view.findViewById(R.id.priceOneIn);
        priceTwoIn = (RelativeLayout) view.findViewById(R.id.priceTwoIn);
        priceThreeIn = (RelativeLayout) view.findViewById(R.id.priceThreeIn);
        priceFourIn = (RelativeLayout) view.findViewById(R.id.priceFourIn);
        moneySymbolOne = (TextView) view.findViewById(R.id.moneySymbolOne);
        moneySymbolTwo = (TextView) view.findViewById(R.id.moneySymbolTwo);
        moneySymbolThree = (TextView) view.findViewById(R.id.moneySymbolThree);
        moneySymbolFour = (TextView) view.findViewById(R.id.moneySymbolFour);
        twoYearOriginalPrice = (TextView) view.findViewById(R.id.twoYearOriginalPrice);
        oneYearOriginalPrice = (TextView) view.findViewById(R.id.oneYearOriginalPrice);
        oneMonthOriginalPrice = (TextView) view.findViewById(R.id.oneMonthOriginalPrice);
        threeMonthOriginalPrice = (TextView) view.findViewById(R.id.threeMonthOriginalPrice);
        openLayout = (LinearLayout) view.findViewById(R.id.openLayout);
        open1 = (TextView) view.findViewById(R.id.open1);
        open2 = (TextView) view.findViewById(R.id.open2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        countDownLayout = (LinearLayout) view.findViewById(R.id.countDownLayout);
        list = new ArrayList<>();
        // Horizontal strip of price entries backed by the shared list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false ));
        vipPriceAdapter = new VipPriceAdapter(getActivity(), list,this);
        recyclerView.setAdapter(vipPriceAdapter);
      // The request is only sent here; its reply arrives later through handleActionSuccess, which
      // calls setPriceAndPos and so relies on the tile lists built below.
      getPrice();
        textViewList = new ArrayList<>();
        yuanList = new ArrayList<>();
        priceList = new ArrayList<>();
        logoList = new ArrayList<>();
        sqList = new ArrayList<>();
        priceListIn = new ArrayList<>();
        moneySymbol = new ArrayList<>();
        originalPrice = new ArrayList<>();
        textViewList.add(wechat);
        textViewList.add(alipay);
        priceList.add(priceOne);
        priceList.add(priceTwo);
        priceList.add(priceThree);
        priceList.add(priceFour);
        priceListIn.add(priceOneIn);
        priceListIn.add(priceTwoIn);
        priceListIn.add(priceThreeIn);
        priceListIn.add(priceFourIn);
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
        moneySymbol.add(moneySymbolOne);
        moneySymbol.add(moneySymbolTwo);
        moneySymbol.add(moneySymbolThree);
        moneySymbol.add(moneySymbolFour);
        originalPrice.add(twoYearOriginalPrice);
        originalPrice.add(oneYearOriginalPrice);
        originalPrice.add(oneMonthOriginalPrice);
        originalPrice.add(threeMonthOriginalPrice);
        // First render of the tile labels, with currentHaveAct still false, so regular prices are
        // shown.
        sqPrice();
      //活动模式下,检查活动是否还在有效期内
        if(this.vipAct == 1){
            // vip_act_time is stored as a string of Unix seconds and compared with the current
            // time in seconds. An empty value means no activity, and a non-numeric value makes
            // Long.parseLong throw out of initView.
            String vip_act_time = PreferenceHelper.getString("vip_act_time", "");
            long dayNum = System.currentTimeMillis()/1000L;//获取当前时间戳
            if(!TextUtils.isEmpty(vip_act_time)){
                long dayNum2 = Long.parseLong(vip_act_time);
                // Only an end time strictly after now enables activity mode; an equal or past time
                // leaves the regular prices.
                if(dayNum< dayNum2){//如果当前还有活动
                    currentHaveAct = true;
                    actLayout.setVisibility(View.VISIBLE);
                    yearAct.setVisibility(View.VISIBLE);
                    monthAct.setVisibility(View.VISIBLE);
                    twoYearAct.setVisibility(View.VISIBLE);
                    threeMonthAct.setVisibility(View.VISIBLE);
                    // Renders the tiles again now that currentHaveAct is true, switching them to
                    // the activity price set.
                    sqPrice();
                    String vip_act_img = PreferenceHelper.getString("vip_act_img", "");
                    //绑定活动图片
                    Log.d("getBannerImage", "图片地址="+ vip_act_img);
                    GlideUtil.loadImage(bannerImage,vip_act_img );
                    int vip_show_count_down = PreferenceHelper.getInt("vip_show_count_down", 0);
                    //绑定倒计时
                    if(vip_show_count_down==1){//显示倒计时
                        countDownLayout.setVisibility(View.VISIBLE);
                        // The remaining seconds times 1000 give the duration in milliseconds, with
                        // one tick per second. For example, 3600 s left gives 3,600,000 ms and
                        // about 3600 onTick calls.
                        timeCount = new TimeCount((dayNum2-dayNum) * 1000,1000);
                        timeCount.start();
                    }else {
                        countDownLayout.setVisibility(View.GONE);
                    }
                }
            }

        }

        // A stored 0 (also the default when unset) hides the one-month tile; any other value shows
        // it.
        int one_month = PreferenceHelper.getInt("one_month", 0);//0隐藏,其他显示
        if(one_month == 0){
            Log.d("one_month", "隐藏40");
            priceThree.setVisibility(View.GONE);
        }else {
            Log.d("one_month", "显示40");
            priceThree.setVisibility(View.VISIBLE);
        }
        // Defaults to WeChat and the one-year tile. setSelectPrice also triggers fillView and
        // setBtnText, so the labels are drawn here.
        setSelectState(0);
        setSelectPrice(1);
        String aliOrWxpay = PreferenceHelper.getString("alipay_or_wechatpay", "");//默认选中方式
        // Only the exact string "alipay" switches to Alipay; empty or any other value keeps
        // WeChat. The price reply may switch to Alipay again later when vip_default is "ali".
        if(aliOrWxpay.equals("alipay")){
            setSelectState(1);
            refreshData();
        }
    }

    @Override
    public void initListener() {
        // Every control routes to onClick below, which dispatches on the view id.
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);
        open.setOnClickListener(this);
        wechat.setOnClickListener(this);
        alipay.setOnClickListener(this);
        guize.setOnClickListener(this);
        priceOne.setOnClickListener(this);
        priceTwo.setOnClickListener(this);
        priceThree.setOnClickListener(this);
        priceFour.setOnClickListener(this);
        topOpenBtn.setOnClickListener(this);
        openHalf.setOnClickListener(this);
        openLayout.setOnClickListener(this);
        view.findViewById(R.id.invite1).setOnClickListener(this);
        view.findViewById(R.id.invite2).setOnClickListener(this);
        view.findViewById(R.id.jifenLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.openLayout:
            // Both the lower button and the discounted open layout go through the login check
            // before toPay builds an order.
            case R.id.open:
                if (!AppUtils.isLogin(getActivity())) return;
                toPay();
                break;
            case R.id.alipay:
                setSelectState(1);
                refreshData();
                break;
            case R.id.wechat:
                setSelectState(0);
                refreshData();
                break;
            case R.id.jifenLayout:
                setSelectState(5);
                refreshData();
                break;
            case R.id.invite1:
                Util.eventMethod(getActivity(),"invite_friends_free_experience");
                ActivityUtil.toInviteFriendsActivity(getActivity(),1);
                break;
            case R.id.invite2:
                Util.eventMethod(getActivity(),"invite_friends_register_half_price");
                ActivityUtil.toInviteFriendsActivity(getActivity(),0);
                break;
            case R.id.jian:
                // Points mode always exchanges exactly one year, so the stepper is ignored there.
                if(type==5) return;//积分模式下不可点击
                // Keeps years at 1 or more, so the minus button has no effect at one year.
                if(years==1){
                    return;
                }else {
                    years--;
                    refreshData();
                }
                break;
            case R.id.jia:
                if(type==5) return;//积分模式下不可点击
                // No upper bound; each press raises the money label by another 365.
                years++;
                refreshData();
                break;
            case R.id.priceOne://两年
                // Tile clicks map to list indices 0 to 3 in the same order as every per-tile list.
                setSelectPrice(0);
                break;
            case R.id.priceTwo://一年
                setSelectPrice(1);
                break;
            case R.id.priceThree://一个月
                setSelectPrice(2);
                break;
            case R.id.priceFour://三个月
                setSelectPrice(3);
                break;
            case R.id.topOpenBtn:
                if (AppUtils.isLogin(getActivity())){
                    toPay();
                }
                break;
            case R.id.guize://会员规则
                // Builds a WebViewDialog on the rules path appended to UrlUtils.huaxi.
                new WebViewDialog(getActivity(), UrlUtils.huaxi+ "voiced_inviteuse");
                break;
            case R.id.openHalf:
                ActivityUtil.toInviteFriendsActivity(getActivity(),0);
                break;

        }
    }

    /**
     * 设置选中的状态
     * @param type
     */
    private void setSelectState(int type){
        //type从0开始
        for(int i = 0; i < textViewList.size(); i++){
            // Only the button whose index equals type is selected; with 5, neither WeChat nor
            // Alipay stays selected.
            textViewList.get(i).setSelected(i==type);
        }
        // Stored after the views are updated; toPay and fillView read it to choose the order route
        // and the labels.
        this.type = type;
    }

    /**
     * 设置选中的价格
     * @param i
     */
    private void setSelectPrice(int i){
        // Stored first, because setBtnText, which runs after the loop, reads the price label at
        // this index.
        this.currentPriceIndex = i;
        try {
            for (int j=0;j < priceList.size();j++){
                // The chosen tile becomes disabled and its inner views unselected, while every
                // other tile becomes enabled and selected, so the state drawables mark the choice.
                // An index outside 0 to 3 leaves every tile enabled and price2 unchanged.
                priceList.get(j).setEnabled(j!=i);
                priceListIn.get(j).setEnabled(j!=i);
                yuanList.get(j).setSelected(j!=i);
                sqList.get(j).setSelected(j!=i);
                logoList.get(j).setSelected(j!=i);
               moneySymbol.get(j).setSelected(j!=i);
               originalPrice.get(j).setSelected(j!=i);
            }
        // Fixed amounts per tile: index 0 gives 699, 1 gives 365, 2 gives 40 and 3 gives 98.
        switch (i){
            case 0:
                price2 = 699;
                month = -1;
                break;
            case 1:
                price2 = 365;
                month = 0;
                break;
            case 2:
                price2 = 40;
                month = 1;
                break;
            case 3:
                price2 = 98;
                month = 3;
                break;

        }
        // fillView ends with sqPrice, which calls setBtnText too, and setBtnText runs once more
        // here with the new index.
        fillView();
            setBtnText();
        } catch (Exception e) {
            // Any exception from the view updates is printed and swallowed, leaving whatever
            // labels were already set.
            e.printStackTrace();
        }

    }

    @Override
    public void fillView() throws Exception {
        // Reset on every call, then replaced by the logged-out or renewal text below as needed.
        topOpenBtn.setText("立即购买");
        // When logged out, only the two button labels change, and the method returns before
        // UserInfo is read. The year and money labels keep their previous values, and no
        // first-charge request is sent.
        if(!AppUtils.isLogin()){
            open.setText("立即购买");
            topOpenBtn.setText("立即登录");
            return;
        }

        //判断是否首冲
        int half_pay_status =UserInfo.getInstance().getHalf_pay_status();
        // A half_pay_status of 1 shows the half-price badge with a click listener that does
        // nothing. Any other value hides the badge and attaches a listener that opens the
        // invite-friends screen.
        if(half_pay_status==1){//显示半价标识
            half.setVisibility(View.VISIBLE);
            half.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        else {
            half.setVisibility(View.INVISIBLE);
            half.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toInviteFriendsActivity(getActivity());
                }
            });
        }
        GlideUtil.loadImage(userHead,UserInfo.getInstance().getUser_avatar());
        userName.setText(UserInfo.getInstance().getUsername());
        year.setText(years+"");
        // Always uses the yearly unit price, whichever tile is selected; for example, 2 years
        // gives "730.0元".
        money.setText((price*years)+"元");
        // When true, the expiry is shown from getVip_end_TIME, which is multiplied by 1000 to turn
        // seconds into milliseconds, and the top button switches to renewal.
        if(UserInfo.getInstance().getVip_end_time()){
            vipState.setText("会员有效期至:" + TimeUtil.getTime_(UserInfo.getInstance().getVip_end_TIME()*1000L));
            topOpenBtn.setText("立即续费");
        }else{
            vipState.setText("还不是会员 :-( ");
        }
        //如果是积分模式
        if(type==5){
            // Points mode resets years to 1 and shows a label such as "3650积分". It hides the half
            // badge and enables the button only when the user's integral is at least 3650; a
            // balance of 3000 leaves it disabled.
            years = 1;
            open.setText("立即兑换");
            money.setText(fen*years+"积分");
            year.setText(years+"");
            if (half.getVisibility()==View.VISIBLE){
                half.setVisibility(View.INVISIBLE);
            }
            //积分足够时才可兑换
            open.setEnabled(UserInfo.getInstance().getUser_integral() >= 3650?true:false);
        }else {
            // Leaving points mode shows the half badge again when the status is 1 and re-enables
            // the button.
            if (UserInfo.getInstance().getHalf_pay_status()==1){
                half.setVisibility(View.VISIBLE);
            }
            open.setText("立即购买");
            open.setEnabled(true);
        }
        // Every fill re-renders the tiles and requests the first-charge state, whose reply calls
        // sqPrice once more with the updated flags.
        sqPrice();
        getFirstRecharge();//获取首冲未领取状态
    }

    private void toPay(){
        // product is set only by setPriceAndPos after the price list loads, so pressing buy before
        // that reply does nothing.
        if(TextUtils.isEmpty(product)){
            Log.d("toPay1","product为空");
            return;
        }
        // Routes by the current payment type; values other than 0, 1, 3 and 5 do nothing.
        switch (type){
            case 0:
                getWeChatOrder(4);
                break;
            case 1:
                getAliPayOrder(4);
                break;
            case 3:
                // This branch only shows a loading dialog and sends no request.
                showLoadingDialog("");
                break;
            case 5:
                getJiFenOrder();
                break;
        }
    }

    /**
     * Wraps fillView for click handlers that cannot throw checked exceptions; failures are
     * printed.
     */
    private void refreshData(){
        try {
            fillView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPrice(){
        // The dialog is dismissed by handleActionSuccess or handleActionError when the reply
        // arrives.
        showLoadingDialog();
        if(request==null){
            request =new OKhttpRequest(this);
        }
        if(params==null){
            params = new HashMap<>();
        }
        // UrlUtils.PAY_PRODUCT serves as both the path and the action tag that handleActionSuccess
        // matches.
        request.get(VipPriceBean.class, UrlUtils.PAY_PRODUCT,UrlUtils.PAY_PRODUCT,null);
    }

    private void getFirstRecharge(){
        // Skipped when logged out, so oneYearState and twoYearState keep their last values.
        if(!AppUtils.isLogin()) return;
        if(request==null){
            request =new OKhttpRequest(this);
        }
        if(params==null){
            params = new HashMap<>();
        }
        request.get(FirstRechargeBean.class, "voiceduser_pay","voiceduser_pay",null);
    }


    private void getUserInfo(){
        if(!AppUtils.isLogin()) return;
        if(request==null){
            request =new OKhttpRequest(this);
        }
        if(params==null){
            params = new HashMap<>();
        }
        // Clears the shared map before adding format=json, so no key from an earlier request is
        // sent along.
        if(params.size()!=0){
            params.clear();
        }
        params.put("format","json");
        request.get(UserAuthorBean.class, "voiceduser_index","voiceduser_index",params);
    }

    /**
     * 获取微信订单
     * @param rechargeType
     */
    private void getWeChatOrder(int rechargeType){
        // Posts an order with recharge_type, product_id and, for products matched by
        // yearOrMonthly, the year count. The reply is tagged "payv2_appwechat", and
        // handleActionSuccess passes it to toWeChatPay.
        if(request==null){
            request =new OKhttpRequest(this);
        }
        if(params==null){
            params = new HashMap<>();
        }
        if(params.size()!=0){
            params.clear();
        }
        params.put("recharge_type", rechargeType+"");
        params.put("product_id",product);
        if(yearOrMonthly){
            params.put("year",years+"");
        }
        request.post(WeChatPayBean.class, "payv2_appwechat","payv2_appwechat",params);
    }

    private void toWeChatPay(WeChatPayBean data){
        // Copies each field of the server's prepay reply into a PayReq one to one; the WeChat SDK
        // validates the request with the signature.
        WeChatPayBean.DataBean order = data.getData();
        // Without WeChat installed, only a toast is shown and no request is sent.
        if(MyApplication.mWxApiPay.isWXAppInstalled()){
            PayReq req = new PayReq();
            req.appId = order.getAppid();
            req.prepayId = order.getPrepay_id();
            req.partnerId = order.getMch_id();
            req.packageValue = order.getPackageX();
            req.nonceStr = order.getNoncestr();
            req.timeStamp = order.getTimestamp();
            req.sign = order.getSign();
            // The result comes back later, outside this method; the fragment reacts to it only
            // through the PayResultEnum events handled in onEvent.
            MyApplication.mWxApiPay.sendReq(req);
        }else{
            ToastUtil.showShort("请先安装微信");
        }
    }

    /**
     * 获取支付宝订单
     *
     */
    private void getAliPayOrder(int rechargeType){
        if(request==null){
            request =new OKhttpRequest(this);
        }
        if(params==null){
            params = new HashMap<>();
        }
        if(params.size()!=0){
            params.clear();
        }
        params.put("recharge_type", "" + rechargeType);
        params.put("product_id",product);
        if(yearOrMonthly){
            params.put("year",years+"");
        }
        request.post(AliPayBean.class, "payv2_appalipay","payv2_appalipay",params);
    }

    /**
     * 调用Alipay
     */
    private void toAliPay(AliPayBean data) {
        // Keeps the order number from the reply in orderNumber and passes the signed pay string to
        // the Alipay SDK.
        final String orderInfo = data.getData().getPay_str();
        orderNumber = data.getData().getOrder_no();
        // payV2 blocks until the Alipay flow returns, so it runs on a new thread. The result map
        // is posted through mHandler instead of touching the UI from that thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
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

    /**
     * Message code that marks Alipay results in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment;
     * the toasts and EventBus posts below run there rather than on payThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // A status of "9000" posts OPEN_VIP_SUCCESS, which onEvent treats as not
                    // FAILED and so closes the activity. Every other status posts FAILED, and the
                    // activity stays open for a retry.
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
                    } else {
                        Toast.makeText(getActivity(), "支付失败,请重试", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(PayResultEnum.FAILED);

                    }
                    break;
                }
            }
        }
    };

    /**
     * 兑换vip
     */
    private void getJiFenOrder(){
        // Sends the exchange request with format json and the year count, which fillView has
        // forced to 1 in points mode. The reply is parsed as a WeChatPayBean, but the
        // "voiceduser_points" branch of handleActionSuccess does not read its body.
        if(request==null){
            request =new OKhttpRequest(this);
        }
        if(params==null){
            params = new HashMap<>();
        }
        if(params.size()!=0){
            params.clear();
        }
        params.put("actuon","exchange");
        params.put("format","json");
        params.put("year",years+"");
        request.post(WeChatPayBean.class, "voiceduser_points","voiceduser_points",params);
    }

    /**
     * Chooses one of four fixed label sets: activity on or off, crossed with whether a logged-in
     * user has half_pay_status 1. It then overrides the yearly tiles when a first-charge state is
     * 1. For example, with no activity and logged out, the tiles read 699, 365, 40 and 98元, and
     * twoYearState 1 turns the first into 398元.
     */
    private void sqPrice(){//刷新各档位的价格和节省金额
        // INVISIBLE rather than GONE, so the tile layout keeps its space when the extra offer is
        // absent.
        oneYearLayout.setVisibility(oneYearState==1?View.VISIBLE:View.INVISIBLE);
        twoYearLayout.setVisibility(twoYearState==1?View.VISIBLE:View.INVISIBLE);
        // ORs in the strike-through flag, so repeated calls leave the flags unchanged.
        twoYearOriginalPrice.setPaintFlags(twoYearOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        oneYearOriginalPrice.setPaintFlags(oneYearOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The activity branch shows the whole one-month savings layout; the regular branch toggles
        // only the sqThree label instead.
        if(currentHaveAct){
            sqThreeLayout.setVisibility(View.VISIBLE);
            if(AppUtils.isLogin()&&UserInfo.getInstance().getHalf_pay_status()==1){
                //首冲成功
                sqOne.setText("节省1570.5元");
                sqTwo.setText("节省777.5元");
                sqThree.setText("节省60元");
                sqFour.setText("节省191元");
                yuanOne.setText("349.5元");
                yuanTwo.setText("182.5元");
                yuanThree.setText("20元");
                yuanFour.setText("49元");
                // The overrides run after the base texts, so they win. For example, half price
                // with oneYearState 1 shows 149元 for one year instead of 182.5元.
                if(oneYearState==1){//在首冲成功的基础上,再进行减次
                    yuanTwo.setText("149元");
                    sqTwo.setText("节省811元");
                }
                if(twoYearState==1){
                    yuanOne.setText("199元");
                    sqOne.setText("节省1721元");
                }
            }
            else {
                sqOne.setText("节省1221元");
                sqTwo.setText("节省595元");
                sqThree.setText("节省40元");
                sqFour.setText("节省142元");
                yuanOne.setText("699元");
                yuanTwo.setText("365元");
                yuanThree.setText("40元");
                yuanFour.setText("98元");
                if(oneYearState==1){//在未首冲的基础上,再进行减次
                    yuanTwo.setText("298元");
                    sqTwo.setText("节省662元");
                }
                if(twoYearState==1){
                    yuanOne.setText("398元");
                    sqOne.setText("节省1522元");
                }
            }
        }else {
            if(AppUtils.isLogin()&&UserInfo.getInstance().getHalf_pay_status()==1){
                //首冲成功
                sqThree.setVisibility(View.VISIBLE);
                sqOne.setText("节省610.5元");
                sqTwo.setText("节省297.5元");
                sqThree.setText("节省20元");
                sqFour.setText("节省71元");
                yuanOne.setText("349.5元");
                yuanTwo.setText("182.5元");
                yuanThree.setText("20元");
                yuanFour.setText("49元");
                if(oneYearState==1){//在首冲成功的基础上,再进行减次
                    yuanTwo.setText("149元");
                    sqTwo.setText("节省331元");
                }
                if(twoYearState==1){
                    yuanOne.setText("199元");
                    sqOne.setText("节省761元");
                }
            }
            else {
                sqThree.setVisibility(View.INVISIBLE);
                sqOne.setText("节省261元");
                sqTwo.setText("节省115元");
                sqThree.setText("节省40元");
                sqFour.setText("节省22元");
                yuanOne.setText("699元");
                yuanTwo.setText("365元");
                yuanThree.setText("40元");
                yuanFour.setText("98元");
                if(oneYearState==1){//在未首冲的基础上,再进行减次
                    yuanTwo.setText("298元");
                    sqTwo.setText("节省182元");
                }
                if(twoYearState==1){
                    yuanOne.setText("398元");
                    sqOne.setText("节省562元");
                }
            }
        }

        // Strips the fixed prefix and suffix to get the number part, for example "节省777.5元"
        // becomes "777.5". That part is passed to Util.setTextBold together with the full label.
        for (int i=0;i<sqList.size();i++){
            Log.d("boldText", "boldText="+boldText);
            //取出数字加粗显示
             boldText = sqList.get(i).getText().toString();
             boldText = boldText.replace("节省","");
             boldText = boldText.replace("元","");
            Log.d("boldText", "boldText="+boldText);
            sqList.get(i).setText(Util.setTextBold(getActivity(),sqList.get(i).getText().toString(),boldText));
        }
        // Refreshes the buy button, since the price label it reads may have just changed.
        setBtnText();
    }

    public void onEvent(PayResultEnum payResultEnum){
        // A SUCCESS coming from elsewhere is re-posted as OPEN_VIP_SUCCESS only while
        // getUserVisibleHint reports this page as visible.
        if (payResultEnum == PayResultEnum.SUCCESS){
            Log.d("pay_success_open", "收到广播");
            if(getUserVisibleHint()){//当前页可见
                Log.d("pay_success_open", "收到广播并且用户可见");
                EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
            }

        }
        // Any value other than FAILED, including the OPEN_VIP_SUCCESS posted by this class itself,
        // finishes the host activity with RESULT_OK.
        if (payResultEnum != PayResultEnum.FAILED){
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    public void onEvent(GetUserInfoEnum getWxUserInfoEnum){
        try {
            // After a successful user-info update, the labels are redrawn and the price list is
            // loaded again.
            if (getWxUserInfoEnum == GetUserInfoEnum.SUCCESS){
                fillView();
                getPrice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the loading dialog first for every action, then branches on the tag each request
     * passed. Any exception in a branch, such as a cast failure or a missing field, is printed and
     * swallowed.
     */
    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        try {
            dismissDialog();
            if(action.equals("payv2_appwechat")){//获取微信预支付ID成功,跳转微信支付
                WeChatPayBean dataObj = (WeChatPayBean) data;
                // A null reply or one without data is skipped silently, and no payment screen
                // opens.
                if(dataObj==null) return;
                if(dataObj.getData()==null) return;
                toWeChatPay(dataObj);
            }else if(action.equals("voiceduser_index")){//这个接口返回的是我的信息
                UserAuthorBean dataObj = (UserAuthorBean) data;
                // Calls commit on the returned data, then fillView redraws from UserInfo.
                dataObj.getData().commit();
                fillView();
            }else if(action.equals("payv2_appalipay")){//获取支付宝订单成功,跳转支付宝支付
                AliPayBean dataObj = (AliPayBean) data;
                if(dataObj==null) return;
                if(dataObj.getData()==null) return;
                toAliPay(dataObj);
            }else if(action.equals("voiceduser_points")){//积分兑换成功
                // A successful exchange posts OPEN_VIP_SUCCESS, which makes onEvent finish the
                // activity.
                EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
                ToastUtil.showShort("兑换成功");
            }else if(action.equals("voiceduser_pay")){//获取首冲未领取状态
                FirstRechargeBean dataObj = (FirstRechargeBean) data;
                FirstRechargeBean.DataBean data1 = dataObj.getData();
                if(data1==null) return;
                // Stores both first-charge states and re-renders the tiles so the offer prices
                // appear.
                oneYearState = data1.getOne_year();
                twoYearState = data1.getTwo_year();
                sqPrice();
            }else if(action.equals(UrlUtils.PAY_PRODUCT)){//获取价格,
                VipPriceBean dataObj = (VipPriceBean) data;
                List<VipPriceBean.VipBean> data1= dataObj.getVip();
                if(data1==null) return;
                // Cleared and refilled in place; each entry is marked selected when its activate
                // value is 1.
                list.clear();
                for (int i = 0; i < data1.size(); i++) {
                    VipPriceBean.VipBean vipBean = data1.get(i);
                    vipBean.setSelectPos(data1.get(i).getActivate()==1);
                }
                list.addAll(data1);
                // Starts from position 1; a reply with fewer than two entries makes list.get throw
                // inside setPriceAndPos, which prints it and leaves product unset.
                setPriceAndPos(1);
                String aliOrWxpay = dataObj.getVip_default();//服务端默认选中方式
                // Only "ali" switches to Alipay. A null vip_default throws here and skips
                // notifyDataSetChanged, although the list was already refilled.
                if(aliOrWxpay.equals("ali")){
                    setSelectState(1);
                }
                vipPriceAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBtnText(){
        // Converts the selected tile's label to fen: for example, "182.5元" gives 18250.0. A label
        // that is not a number throws NumberFormatException to the caller.
        double v = Double.parseDouble(yuanList.get(currentPriceIndex).getText().toString().replace("元", "")) * 100;//转换为分
        Log.d("yesGet", "v="+v);
        // Shows the plain button when either threshold is 0 or the price is at or below code1.
        // Otherwise it shows the paid amount and the discount: v 36500 with code2 5000 gives
        // "315.0元" and "50.0元".
        if(code1 == 0 || code2 == 0 || v<=code1){//优惠金额为0或者当前所选价格达不到审价标准
            openLayout.setVisibility(View.GONE);
            open.setVisibility(View.VISIBLE);
        }else {//有优惠金额
            open.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
            open1.setText("实际支付"+((v-code2)/100)+"元");
            open2.setText("已优惠"+((double)code2)/100+"元");
        }
    }
    /**
     * Both start at 0, which keeps the plain open button visible.
     */
    private int code1=0,code2=0;//code1:审价 code2:差值
    /**
     * Selects the product at the given list position, sets yearOrMonthly from it and redraws. An
     * empty list returns early, and a position out of range is printed and ignored.
     */
    public void setPriceAndPos(int vie){
        try {
            if(list==null) return;
            if(list.size()==0) return;
            VipPriceBean.VipBean vipBean = list.get(vie);
            product = vipBean.getProduct();
            // The "12" check decides whether later orders carry the year count.
            yearOrMonthly = vipBean.getProduct().contains("12");
            fillView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object error) {
        super.handleActionError(action, error);
        try {
            dismissDialog();
            // The error text must be JSON with a "message" key. Anything else throws
            // JSONException, which is printed, and no toast appears.
            final JSONObject jsonObject = new JSONObject(error.toString());
            String msg = jsonObject.getString("message");
            if(!TextUtils.isEmpty(msg))
                ToastUtil.showShort(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Countdown for the activity window that writes straight into the fragment's countDown label
     * and activity views on every tick.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * Reused on every tick instead of being allocated anew.
         */
        long day = 0;
        long hour = 0;
        @Override
        public void onFinish() {// 计时完毕时触发
            // Cancels the fragment's timeCount, which is this instance when initView started it.
            timeCount.cancel();
            countDown.setText("0天00时00分00秒");
            actLayout.setVisibility(View.GONE);
            yearAct.setVisibility(View.INVISIBLE);
            monthAct.setVisibility(View.INVISIBLE);
            twoYearAct.setVisibility(View.INVISIBLE);
            threeMonthAct.setVisibility(View.INVISIBLE);
            // Clearing the flag and calling sqPrice swaps every tile back to the regular price
            // set.
            currentHaveAct = false;//恢复无活动时的价格
            sqPrice();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Whole hours are split into days and remaining hours. For example, 90,000,000 ms is
            // 25 hours, giving day 1 and hour "01", while the minutes and seconds come from
            // TimeUtil.
            hour = millisUntilFinished / (1000 * 60 * 60);
            day = hour / 24;
            hour = hour % 24;
            String hourS = hour < 10 ? "0" + hour : hour + "";
            countDown.setText(day+ "天" + hourS + "时"
                    + TimeUtil.getDateMinute(millisUntilFinished) + "分"
                    + TimeUtil.getDateSecond(millisUntilFinished) + "秒"
            );
        }
    }
}

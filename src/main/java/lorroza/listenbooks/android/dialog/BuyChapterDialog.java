/*
 * Bottom sheet for buying chapters of a book, starting from the chapter at the given position.
 * initData reads the chapter price in fen, converts it to yuan and fills the price labels. Each
 * radio option sets how many chapters to buy, and setNeedPayMoney turns that count into a total
 * and relabels the buy button. A click on buy then sends the user to the VIP page, to recharge, or
 * to buyChapter, depending on that count and the balance. buyChapter posts the purchase, subtracts
 * the reported cost from the shared UserInfo balance and notifies the caller's CallBack. The
 * checkbox keeps the auto-subscribe preference.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.view.DrawableCenterTextView;
import lorroza.listenbooks.android.view.XRadioGroup;

/**
 * 购买章节弹窗
 */

public class BuyChapterDialog extends Dialog implements View.OnClickListener, XRadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private Activity activity;
    private DetailBean detailBean;
    private View view;
    private CallBack callBack;
    /**
     * Price of the current chapter in yuan, from the chapter's price in fen divided by 100; fixed
     * after initData.
     */
    private float unit_price = 0;  //单价
    /**
     * Total to pay in yuan; setNeedPayMoney recomputes it on each option change, and onClick
     * compares it with the balance.
     */
    private float price = 0;  //需要支付的总价
    private int position = 0;
    private boolean isAll = false;  //是否是全选
    private Drawable drawable;
    /**
     * Number of chapters to buy: 0 means the yearly VIP option, and the whole-book option uses the
     * chapter list size.
     */
    private int buyChapter = 0;
    private ChapterListBean chapterBean;
    private boolean iscancelable = true;
    private boolean isBackCancelable = false;
    //控件
    private TextView current_chapter_name;
    private TextView total_price;
    private TextView balance;
    private TextView tv_get_vip;
    private DrawableCenterTextView buy;
    private CheckBox open_subscribe;
    private XRadioGroup radioGroup;
    private TextView radioButton1_price;
    private TextView radioButton2_price;
    private TextView radioButton3_price;
    private TextView radioButton4_price;
    private TextView radioButton5_price;
    private TextView radioButton6_price;
    private LinearLayout linear_subscribe;

    private int selectBuyButton;  //选择购买哪个按钮

    public BuyChapterDialog(Activity context, DetailBean detailBean, int position,int selectBuyButton, CallBack callBack) {
        super(context, R.style.popBottomDialog);
        // setCompoundDrawables draws a drawable inside its bounds, so the bounds are set once to
        // the icon's natural size here; without them the VIP icon would not show.
        drawable = context.getResources().getDrawable(R.mipmap.white_vip_yellow_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.callBack = callBack;
        this.selectBuyButton=selectBuyButton;
        this.position = position;
        this.activity = context;
        this.detailBean = detailBean;
        view = LayoutInflater.from(context).inflate(R.layout.buy_chapter_dialog_layout, null);
        initView();
    }

    private void initView() {
        buy = view.findViewById(R.id.buy);
        buy.setOnClickListener(this);
        linear_subscribe = view.findViewById(R.id.linear_subscribe);
        current_chapter_name = view.findViewById(R.id.current_chapter_name);
        total_price = view.findViewById(R.id.total_price);
        balance = view.findViewById(R.id.balance);
        tv_get_vip= view.findViewById(R.id.tv_get_vip);
        tv_get_vip.setOnClickListener(this);

        open_subscribe=(CheckBox) view.findViewById(R.id.open_subscribe);
        // The checkbox defaults to checked when the is_subscribe preference has never been saved.
        open_subscribe.setChecked(PreferenceHelper.getBoolean("is_subscribe",true));
        open_subscribe.setOnCheckedChangeListener(this);
        radioGroup = (XRadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        radioButton1_price = view.findViewById(R.id.radioButton1_price);
        radioButton2_price = view.findViewById(R.id.radioButton2_price);
        radioButton3_price = view.findViewById(R.id.radioButton3_price);
        radioButton4_price = view.findViewById(R.id.radioButton4_price);
        radioButton5_price = view.findViewById(R.id.radioButton5_price);
        radioButton6_price = view.findViewById(R.id.radioButton6_price);

        initData();
    }


    public void initData() {
        if (detailBean == null)
            return;
        // The position must be a valid index into the chapter list, or get throws.
        chapterBean = detailBean.getChapterList().get(position);
        // For example, a chapter price of 30 fen gives unit_price = price = 0.3 yuan.
        price = unit_price = chapterBean.getPrice() / 100f;
        // getUser_money is in fen, so it is divided by 100 before it is compared with price in
        // yuan. The one-chapter option is preselected when selectBuyButton is 1 or the balance
        // covers one chapter; otherwise the total reads 0 yuan and the subscribe row is hidden.
        if (selectBuyButton==1 || UserInfo.getInstance().getUser_money()/100d>price){
            //待支付的金额
            ((RadioButton)radioGroup.findViewById(R.id.radioButton2)).setChecked(true);
            total_price.setText(price + "元");
            linear_subscribe.setVisibility(View.VISIBLE);
        }else {
            total_price.setText("0元");
            linear_subscribe.setVisibility(View.GONE);
        }

        // A free chapter with price 0 keeps whatever option labels the layout defines.
        if (price>0){
            radioButton1_price.setText("包年会员免费");
            radioButton2_price.setText(price*1+"元");
            // Rounded to fen, so float products such as 0.3*50 show as 15.0, not 15.000001.
            radioButton3_price.setText(Math.round(price*10*100)/100f+"元");
            // With unit price 0.3, these labels read 6.0 yuan for 20 chapters and 15.0 yuan for
            // 50.
            radioButton4_price.setText(Math.round(price*20*100)/100f+"元");
            radioButton5_price.setText(Math.round(price*50*100)/100f+"元");
            // The whole-book total is shown as the bean gives it, without the division by 100 used
            // for chapter prices.
            radioButton6_price.setText(detailBean.getTotal_price()+"元");

        }

        String title = chapterBean.getTitle();
        current_chapter_name.setText(title);
        // For example, a balance of 1250 fen shows as 12.5 yuan.
        balance.setText("(余额:"+(UserInfo.getInstance().getUser_money()/100d)+"元)");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        setCancelable(iscancelable);
        // Outside touches always cancel this dialog, whatever isBackCancelable holds.
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy:
                // Nothing happens for a user who is not logged in, apart from what
                // AppUtils.isLogin does itself.
                if (AppUtils.isLogin(activity)){
                    // Option 0 is the yearly VIP offer, so the click opens the VIP page instead of
                    // buying chapters.
                    if (buyChapter==0){
                        //转到Vip页面
                        ActivityUtil.toVipActivity(activity);
                        return;
                    }
                    // The balance check uses the price last computed by setNeedPayMoney or
                    // initData, so a low balance sends the user to recharge before any request is
                    // made.
                    if (UserInfo.getInstance().getUser_money()/100d<price){
                        ActivityUtil.toRechargeActivity(activity,true);
                        return;
                    }
                    buyChapter();
                }
                break;
            case R.id.tv_get_vip:  //跳到邀请好友界面
                ActivityUtil.toInviteFriendsActivity(activity);
                break;
        }
    }

    @Override
    public void onCheckedChanged(XRadioGroup group, int checkedId) {
        // isAll is cleared first so that only the whole-book option switches setNeedPayMoney to
        // the book's total price.
        isAll = false;
        switch (checkedId) {
            case R.id.radioButton1:
                buyChapter = 0;
                setNeedPayMoney();
                break;
            case R.id.radioButton2:
                buyChapter = 1;
                setNeedPayMoney();
                break;
            case R.id.radioButton3:
                buyChapter = 10;
                setNeedPayMoney();
                break;
            case R.id.radioButton4:
                buyChapter = 20;
                setNeedPayMoney();
                break;
            case R.id.radioButton5:
                buyChapter = 50;
                setNeedPayMoney();
                break;
            case R.id.radioButton6:
                isAll = true;
                // The count is the size of the whole chapter list, not just the chapters after the
                // current one.
                buyChapter = detailBean.getChapterList().size();
                setNeedPayMoney();
                break;
            default:
                break;
        }
    }

    //计算需要支付的金额并刷新购买按钮
    public void setNeedPayMoney() {
        if (isAll) {
            //全选时使用整本的总价
            price=detailBean.getTotal_price();
        } else {
            //需要支付的钱
            price=Math.round(unit_price*buyChapter*100)/100f;
        }
        total_price.setText(price + "元");
        // For the VIP option the button shows the membership text with the VIP icon at its left
        // and hides the subscribe row.
        if (buyChapter == 0) {
            buy.setText("开通包年会员，全站免费听");
            buy.setCompoundDrawables(drawable, null, null, null);
            buy.setGravity(Gravity.CENTER_VERTICAL);
            linear_subscribe.setVisibility(View.GONE);
        } else {
            linear_subscribe.setVisibility(View.VISIBLE);
            buy.setCompoundDrawables(null, null, null, null);
            buy.setGravity(Gravity.CENTER);
            // The label only warns about the balance; onClick repeats the same check before
            // buying.
            if (UserInfo.getInstance().getUser_money()/100d >= price) {
                buy.setText("立即购买");
            } else {
                buy.setText("余额不足，请充值");
            }
        }
    }


    //请求购买所选章节
    public void buyChapter() {
        Map<String, String> params = new HashMap<>();
        params.put("book_id", "" + detailBean.getBook_id());
        // A whole-book purchase starts at the first chapter in the list; any other purchase starts
        // at the chapter the dialog was opened for, with number giving how many chapters to buy.
        params.put("chapter_id", "" + (isAll ? detailBean.getChapterList().get(0) : chapterBean).getId());
        params.put("number", "" + buyChapter);
        new OKhttpRequest().get(BaseResponse.class, "buyChapter", "voicedbook_subscribe", params, new CallBack() {
            @Override
            public void fail(String tag, Object data) {
                // The cast and message read are wrapped in try/catch so a missing or differently
                // typed response is only printed and does not crash.
                try {
                    BaseResponse baseResponse=(BaseResponse)data;
                    String message = baseResponse.getMessage();
                    if (!TextUtils.isEmpty(message))
                        ToastUtil.showShort(baseResponse.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void success(String tag, Object data) {
                BaseResponse baseResponse=(BaseResponse)data;
                // The dialog closes on every success, before the balance is updated.
                BuyChapterDialog.this.dismiss();
                if (!TextUtils.isEmpty(baseResponse.getMessage()))
                    ToastUtil.showShort(baseResponse.getMessage());
                // The balance and the caller's callback are updated only when the server reports a
                // positive consume_price, subtracted in the same units as getUser_money.
                if (baseResponse.getConsume_price()>0){
                    //设置余额明细，减去购买的部分
                    UserInfo.getInstance().setUser_money(UserInfo.getInstance().getUser_money()-baseResponse.getConsume_price());
                    if (callBack!=null)
                        callBack.success("",null);


                }
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking opens SubscribeDialog with this checkbox and saves nothing here, while
        // checking saves true to the is_subscribe preference at once.
        if (!isChecked){
            new SubscribeDialog(activity,open_subscribe).show();
        }else {
            PreferenceHelper.putBoolean("is_subscribe",isChecked);
        }


    }
}

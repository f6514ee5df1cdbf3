/*
 * Drives the user profile screen: avatar, name, ID, balance, member status, sign-in state, and a
 * set of entry buttons. When the fragment becomes visible, a logged-in user triggers a
 * "voiceduser_index" request; its response is committed, and setUserData then redraws from
 * UserInfo.getInstance(). A logged-out user gets placeholder values instead. A payment-success
 * event from EventBus starts a polling loop: getRechargeUserInfo is requested under the action
 * "recharge" and repeated once a second through the handler, until member status or coins appear
 * or the retry limit is reached. Unread feedback counts arrive through FeedBackMsg.unreadMsg and
 * are passed through the same handler. EventBus registration happens in initView and is undone in
 * onDestroyView.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.socialize.utils.ContextUtil;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.activity.EditProfileActivity;
import lorroza.listenbooks.android.activity.FeedBackActivity;
import lorroza.listenbooks.android.activity.MyDownloadListActivity;
import lorroza.listenbooks.android.activity.PurchaseListActivity;
import lorroza.listenbooks.android.activity.SettingActivity;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.bean.SignBean;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.callback.FeedBackMsg;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.enumeration.ClearMsgDot;
import lorroza.listenbooks.android.enumeration.HaveNewVersionEnum;
import lorroza.listenbooks.android.enumeration.PayResultEnum;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class RevisionMeFragment extends BaseFragment implements FeedBackMsg {

    private View view;

    private TwinklingRefreshLayout twinklingRefreshLayout;
    private TextView feedBackBtn, settingBtn, commentBtn, purchasedBtn, radioBtn, downloadBtn, openVipBtn, inviteBtnOne, inviteBtnTwo, signBtn, rechargeBtn, userMoney, playHistory;
    private ImageView userHead, userBg;
    private LinearLayout userInfo;
    private TextView userName;
    private TextView userId;
    private TextView vipTime;
    private OKhttpRequest request;
    private Map<String, String> params;
    private TextView feedBackDot1, feedBackDot2;
    private TextView red;
    /**
     * maxPolling caps the payment retries. pollingPos counts the retries made so far and is reset
     * to 0 when polling ends. payType records which payment is being confirmed: 2 for member
     * purchase, 1 for recharge, 0 before any payment event.
     */
    private int maxPolling = 20;
    private int pollingPos = 0;
    private int payType = 0;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.revision_me_fragment_layout, null);
        return view;
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResume) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResume);
        try {
            // Sets this fragment as the feedback listener on every visibility change, not only
            // once in initListener.
            ListenerManager.getInstance().setFeedBackMsg(this);
            if (isVisibleToUser) {
                // Both branches require an attached activity before they touch views or start a
                // request.
                if (AppUtils.isLogin() && this.getActivity() != null) {
                    getUserInfo();
                } else if (!AppUtils.isLogin() && this.getActivity() != null) {
                    setNullUserData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initView() throws Exception{
        // The onEvent methods below are the subscriber methods that EventBus calls by name once
        // this registration is done.
        EventBus.getDefault().register(this);
        red = (TextView) view.findViewById(R.id.red);
        userBg = (ImageView) view.findViewById(R.id.userBg);
        userHead = (ImageView) view.findViewById(R.id.userHead);
        userInfo = (LinearLayout) view.findViewById(R.id.userInfo);
        userName = (TextView) view.findViewById(R.id.userName);
        userId = (TextView) view.findViewById(R.id.userId);
        userMoney = (TextView) view.findViewById(R.id.userMoney);
        playHistory = (TextView) view.findViewById(R.id.playHistory);


        rechargeBtn = (TextView) view.findViewById(R.id.rechargeBtn);
        signBtn = (TextView) view.findViewById(R.id.signBtn);
        inviteBtnOne = (TextView) view.findViewById(R.id.inviteBtnOne);
        inviteBtnTwo = (TextView) view.findViewById(R.id.inviteBtnTwo);
        openVipBtn = (TextView) view.findViewById(R.id.openVipBtn);
        vipTime = (TextView) view.findViewById(R.id.vipTime);
        downloadBtn = (TextView) view.findViewById(R.id.downloadBtn);
        purchasedBtn = (TextView) view.findViewById(R.id.purchasedBtn);
        radioBtn = (TextView) view.findViewById(R.id.radioBtn);
        feedBackBtn = (TextView) view.findViewById(R.id.feedBackBtn);
        settingBtn = (TextView) view.findViewById(R.id.settingBtn);
        commentBtn = (TextView) view.findViewById(R.id.commentBtn);
        feedBackDot1 = (TextView) view.findViewById(R.id.feedBackDot1);
        feedBackDot2 = (TextView) view.findViewById(R.id.feedBackDot2);


        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.twinklingRefreshLayout);
        // Pure scroll mode gives only the overscroll bounce. No refresh listener is set on this
        // layout.
        twinklingRefreshLayout.setPureScrollModeOn();

        int deviceWidth = BaseActivity.deviceWidth;
        Util.dp2px(getActivity(), 30.0F);
    }

    @Override
    public void initListener() {
        super.initListener();
        userHead.setOnClickListener(this);
        userInfo.setOnClickListener(this);
        userName.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
        signBtn.setOnClickListener(this);
        inviteBtnOne.setOnClickListener(this);
        inviteBtnTwo.setOnClickListener(this);
        openVipBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        purchasedBtn.setOnClickListener(this);
        radioBtn.setOnClickListener(this);
        feedBackBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        userMoney.setOnClickListener(this);
        playHistory.setOnClickListener(this);
        ListenerManager.getInstance().setFeedBackMsg(this);
    }

    /**
     * Most actions return early when AppUtils.isLogin(getActivity()) is false. Invite, download,
     * radio, feedback, rate, settings and history run without that check.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.userHead:
            case R.id.userName:
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                ActivityUtil.toCommonActivity(getActivity(), EditProfileActivity.class);
                break;
            case R.id.userInfo:
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                ActivityUtil.toCommonActivity(getActivity(), EditProfileActivity.class);
                break;
            case R.id.rechargeBtn:
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                ActivityUtil.toRechargeActivity(getActivity());
                break;
            case R.id.signBtn:
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                toSign();
                break;
            case R.id.inviteBtnOne:
                Util.eventMethod(getActivity(), "invite_friends_free_experience");
                ActivityUtil.toInviteFriendsActivity(getActivity(), 1);
                break;
            case R.id.inviteBtnTwo:
                Util.eventMethod(getActivity(), "invite_friends_register_half_price");
                ActivityUtil.toInviteFriendsActivity(getActivity(), 0);
                break;
            case R.id.openVipBtn:
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                ActivityUtil.toVipActivity(getActivity());
                break;
            case R.id.downloadBtn:
                ActivityUtil.toCommonActivity(getActivity(), MyDownloadListActivity.class);
                break;
            case R.id.purchasedBtn:
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                ActivityUtil.toCommonActivity(getActivity(), PurchaseListActivity.class);
                break;
            case R.id.radioBtn:
                // Instead of opening an activity, this posts a BackHomeBean on the default
                // EventBus. This fragment has no onEvent method for that type.
                BackHomeBean backHomeBean = new BackHomeBean();
                backHomeBean.setSelectPos(2);
                backHomeBean.setRadio(1);
                EventBus.getDefault().post(backHomeBean);
                break;
            case R.id.feedBackBtn:
                ActivityUtil.toCommonActivity(getActivity(), FeedBackActivity.class);
                break;
            case R.id.commentBtn:
                toStore();
                break;
            case R.id.settingBtn:
                Util.eventMethod(getActivity(), "setting");
                if (red.getVisibility() == View.VISIBLE) {
                    ActivityUtil.toCommonActivity(getActivity(), SettingActivity.class);
                } else {
                    ActivityUtil.toCommonActivity(getActivity(), SettingActivity.class);
                }

                break;
            case R.id.playHistory:
                ActivityUtil.toHistoryActivity(getActivity());
                break;
            case R.id.userMoney:
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                ActivityUtil.toRechargeActivity(getActivity());
                break;
        }
    }

    private void toStore() {
        try {
            Uri uri = Uri.parse("market://details?id=" + ContextUtil.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort("您的手机没有安装Android应用市场");
            e.printStackTrace();
        }
    }

    /**
     * Uses the same reuse-and-clear pattern as getRechargeUserInfo. The response comes back with
     * the action "voiceduser_index" and takes the first branch of handleActionSuccess.
     */
    private void getUserInfo() {

        if (!AppUtils.isLogin()) {
            return;
        }
        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (params.size() != 0) {
            params.clear();
        }

        params.put("format", "json");
        request.get(UserAuthorBean.class, "voiceduser_index", "voiceduser_index",
                params);
    }

    /**
     * The username is URL-encoded as UTF-8 before it goes into the query. The loading dialog
     * opened here is closed by dismissDialog in handleActionSuccess or handleActionError.
     */
    private void toSign() {
        try {
            if (request == null) {
                request = new OKhttpRequest(this);
            }
            if (params == null) {
                params = new HashMap<String, String>();
            }
            if (params.size() != 0) {
                params.clear();
            }
            showLoadingDialog();
            params.put("username", URLEncoder.encode(UserInfo.getInstance().getUsername(), "utf-8"));
            request.get(SignBean.class, "voiceduser_signIn", "voiceduser_signIn",
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every value from UserInfo.getInstance(). It must therefore run after the response data
     * has been committed, as handleActionSuccess does.
     */
    private void setUserData() {
        userId.setVisibility(View.VISIBLE);
        if (UserInfo.getInstance().getVip_end_time()) {
            // The stored end time is in seconds and is multiplied by 1000L to get milliseconds;
            // 86400, for example, becomes 86400000. The long literal keeps the product from
            // overflowing if the getter returns an int.
            vipTime.setText("会员到期时间：" + TimeUtil.getTime__(UserInfo.getInstance().getVip_end_TIME() * 1000L));
            openVipBtn.setText("续费会员");
            userBg.setSelected(true);
        } else {
            vipTime.setText("");
            openVipBtn.setText("开通会员");
            userBg.setSelected(false);
        }

        if (UserInfo.getInstance().getIs_signin() == 1) {
            signBtn.setText("已签到");
            signBtn.setSelected(true);
        } else {
            signBtn.setText("签到");
            signBtn.setSelected(false);
        }
        // The stored balance is in tenths, so 125 is displayed as 12.5, followed by the unit
        // suffix.
        double money = UserInfo.getInstance().getUser_money() / 10.0;
        userMoney.setText(money + "/听币");
        userName.setText(UserInfo.getInstance().getUsername());
        userId.setText("UID：" + UserInfo.getInstance().getUser_id());
        GlideUtil.loadImage(userHead, UserInfo.getInstance().getUser_avatar());
    }


    /**
     * Restores the logged-out placeholders: a login label in place of the name, no UID, a zero
     * balance, no member text, and the default avatar.
     */
    private void setNullUserData() {
        userName.setText("登录");
        userId.setVisibility(View.GONE);
        signBtn.setText("签到");
        userMoney.setText("0/听币");
        vipTime.setText("");
        openVipBtn.setText("开通会员");
        rechargeBtn.setSelected(false);
        userBg.setSelected(false);
        GlideUtil.loadImage(userHead, R.mipmap.white_defaulf_head_bg);
    }

    /**
     * Calls the same endpoint as getUserInfo but labels it "recharge". This sends the response to
     * the polling branch of handleActionSuccess instead of the plain profile refresh.
     */
    private void getRechargeUserInfo() {
        if (!AppUtils.isLogin()) {
            return;
        }
        if (request == null) {
            request = new OKhttpRequest(this);
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (params.size() != 0) {
            params.clear();
        }

        params.put("format", "json");
        request.get(UserAuthorBean.class, "recharge", "voiceduser_index",
                params);
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        try {
            // Closes any dialog for every action, including the sign-in dialog opened in toSign.
            dismissDialog();
            if (action.equals("voiceduser_index")) {
                UserAuthorBean authorBean = (UserAuthorBean) result;
                // The response is committed before setUserData reads UserInfo, so these two calls
                // must stay in this order.
                authorBean.getData().commit();
                setUserData();
            } else if (action.equals("voiceduser_signIn")) {
                if (result != null) {
                    SignBean signBean = (SignBean) result;
                    ActivityUtil.toSignActivity(getActivity(), signBean);
                }
            } else if (action.equals("recharge")) {
                UserAuthorBean authorBean = (UserAuthorBean) result;
                authorBean.getData().commit();
                setUserData();
                // Poll once a second until the payment shows up on the account
                if (payType == 2) {
                    // Tracing from pollingPos 0: each response without member status adds 1 and
                    // schedules another query 1000 ms later. After 20 misses pollingPos equals
                    // maxPolling, so the 21st response ends the loop whatever it contains.
                    if (!authorBean.getData().getVip_end_time() && pollingPos < maxPolling) {
                        Log.d("recharge_success_back", "没有vip");
                        pollingPos = pollingPos + 1;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        pollingPos = 0;
                        Log.d("recharge_success_back", "有vip");
                        // Clears every pending message on this handler. That stops the next
                        // scheduled query and also drops any unread-count update still queued.
                        handler.removeCallbacksAndMessages(null);
                        hiddenLoadingView();
                    }
                } else {
                    // Only a zero balance keeps the polling going. An account that already held
                    // coins therefore stops after the first response.
                    if (UserInfo.getInstance().getUser_money() == 0 && pollingPos < maxPolling) {
                        pollingPos = pollingPos + 1;
                        Log.d("recharge_success_back", "没有听币");
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        pollingPos = 0;
                        Log.d("recharge_success_back", "有听币");
                        handler.removeCallbacksAndMessages(null);
                        hiddenLoadingView();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object errorEvent) {
        // Errors only close the dialog. No retry is scheduled, so a failed "recharge" query ends
        // the polling loop.
        super.handleActionError(action, errorEvent);
        try {
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the two success values start polling; any other payment result is ignored. payType
     * chooses whether the loop waits for member status or for coins. The loading view shown here
     * is hidden when polling ends.
     */
    public void onEvent(PayResultEnum payResultEnum) {
        if (payResultEnum == PayResultEnum.SUCCESS || payResultEnum == PayResultEnum.OPEN_VIP_SUCCESS) {
            if (payResultEnum == PayResultEnum.OPEN_VIP_SUCCESS) {
                payType = 2;
            } else {
                payType = 1;
            }
            showLoading("支付结果处理中");
            getRechargeUserInfo();
        }
    }

    /**
     * Shows the red dot next to settings only when a newer version is reported, and hides it for
     * any other value.
     */
    public void onEvent(HaveNewVersionEnum haveNewVersionEnum) {
        if (haveNewVersionEnum == HaveNewVersionEnum.HAVE) {
            red.setVisibility(View.VISIBLE);
        } else {
            red.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both feedback dots, whichever of them is currently showing.
     */
    public void onEvent(ClearMsgDot clearMsgDot) {
        if (feedBackDot1.getVisibility() == View.VISIBLE) {
            feedBackDot1.setVisibility(View.GONE);
        }
        if (feedBackDot2.getVisibility() == View.VISIBLE) {
            feedBackDot2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, so events stop reaching this fragment once its
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the count through the handler as message 1, so the badge is updated on the thread that
     * created the handler.
     */
    @Override
    public void unreadMsg(String num) {
        Message mainMsg = new Message();
        mainMsg.obj = num;
        mainMsg.what = 1;
        handler.sendMessage(mainMsg);
    }

    /**
     * Message 0 repeats the recharge query for the polling loop. Message 1 shows the unread
     * feedback count. It returns false in both cases.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getRechargeUserInfo();
                    break;
                case 1:
                    String num = null;
                    if (msg.obj != null) {
                        num = msg.obj.toString();
                    }
                    feedBackDot2.setVisibility(View.VISIBLE);
                    // A count of "3" is shown as 3, while a null or empty count falls back to "1".
                    feedBackDot2.setText(TextUtils.isEmpty(num) ? "1" : num);
                    break;
            }
            return false;
        }
    });

}

/*
 * Shows the signed-in user's profile page (name, UID, points, balance, VIP expiry, sign-in state)
 * and routes taps to the feature screens. Data flows from OKhttpRequest callbacks into the
 * UserInfo singleton via commit(), and setUserData then renders from that singleton, or from
 * whatever it already holds when offline. Payment results arriving on EventBus start a loop:
 * getRechargeUserInfo refetches every second through the handler until the new VIP time or balance
 * appears. The EventBus registration in initView is paired with unregistering in onDestroyView.
 * Unread-feedback counts reach the UI through ListenerManager and the handler.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.DriftBottleActivity;
import lorroza.listenbooks.android.activity.EditProfileActivity;
import lorroza.listenbooks.android.activity.FeedBackActivity;
import lorroza.listenbooks.android.activity.MyDownloadListActivity;
import lorroza.listenbooks.android.activity.NewMissionCenterActivity;
import lorroza.listenbooks.android.activity.PurchaseListActivity;
import lorroza.listenbooks.android.activity.SettingActivity;
import lorroza.listenbooks.android.bean.SignBean;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.callback.FeedBackMsg;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.dialog.WebViewDialog;
import lorroza.listenbooks.android.enumeration.ClearMsgDot;
import lorroza.listenbooks.android.enumeration.HaveNewVersionEnum;
import lorroza.listenbooks.android.enumeration.PayResultEnum;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.fragment.VipFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class NewMeFragment extends BaseFragment implements FeedBackMsg {

    private ImageView userHead;
    private TextView userName, signIn, uid, userIntegral, userMoney;
    private LinearLayout downloadLayout, buyLayout, rechargeLayout, collectLayout, historyLayout,
            invite1, invite2, vipLayout, couponLayout, feedbackLayout;
    private List<Fragment> fragmentList;
    /**
     * Created lazily and shared by every request this fragment sends; responses come back through
     * handleActionSuccess and handleActionError.
     */
    private OKhttpRequest request;
    /**
     * One map reused for every request, so each sender clears it before adding its own keys;
     * otherwise a leftover key such as username would ride along on the next call.
     */
    private Map<String, String> params;
    /**
     * Set only by onEvent(PayResultEnum). It is read in the "recharge" branch of
     * handleActionSuccess to pick which field shows that the payment has landed.
     */
    private int payType = 0; //1=充值  2=充值会员
    private TextView red, vipTime;
    private LinearLayout bottom;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private TextView feedBackDot1;
    private TextView feedBackDot2;
    private View view;
    private ImageView meSetting;
    private View messageImageLayout;
    private TextView messageRedTop;
    /**
     * Runs callbacks on the looper of the thread that builds the fragment. what 0 is a delayed
     * retry of getRechargeUserInfo during payment polling. what 1 shows the unread-feedback badge
     * posted by unreadMsg.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getRechargeUserInfo();
                    break;
                case 1:
                    // A null or empty count still shows the badge, with the text "1", so a signal
                    // with no number is never hidden.
                    String obj = msg.obj == null ? null : msg.obj.toString();
                    feedBackDot2.setVisibility(View.VISIBLE);
                    feedBackDot2.setText(TextUtils.isEmpty(obj) ? "1" : obj);
                    break;
            }
            return false;
        }
    });

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.new_me_fragment, null);
        return view;
    }

    /**
     * Runs on every visibility change. It re-registers this fragment as the feedback listener each
     * time. When visible and logged in it fetches fresh data if the network is up, or else renders
     * the cached UserInfo. When visible and logged out it shows the guest placeholders. The whole
     * body is wrapped so a failure only prints a stack trace.
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResume) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResume);
        try {
            ListenerManager.getInstance().setFeedBackMsg(this);
            if (isVisibleToUser && AppUtils.isLogin() && getActivity() != null) {
                if (NetUtils.checkNetworkUnobstructed()) {
                    getUserInfo();
                } else {
                    setUserData();
                }

            } else if (isVisibleToUser && !AppUtils.isLogin() && getActivity() != null) {
                setNullUserData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() throws Exception {
        // EventBus 2 delivers events to the public onEvent methods below by name; registration
        // lasts until onDestroyView.
        EventBus.getDefault().register(this);
        userName = (TextView) view.findViewById(R.id.userName);
        signIn = (TextView) view.findViewById(R.id.signIn);
        uid = (TextView) view.findViewById(R.id.uid);
        userIntegral = (TextView) view.findViewById(R.id.userIntegral);
        userHead = (ImageView) view.findViewById(R.id.userHead);
        downloadLayout = (LinearLayout) view.findViewById(R.id.downloadLayout);
        buyLayout = (LinearLayout) view.findViewById(R.id.buyLayout);
        feedbackLayout = (LinearLayout) view.findViewById(R.id.feedbackLayout);
        vipLayout = (LinearLayout) view.findViewById(R.id.vipLayout);
        couponLayout = (LinearLayout) view.findViewById(R.id.couponLayout);
        rechargeLayout = (LinearLayout) view.findViewById(R.id.rechargeLayout);
        collectLayout = (LinearLayout) view.findViewById(R.id.collectLayout);
        historyLayout = (LinearLayout) view.findViewById(R.id.historyLayout);
        userMoney = (TextView) view.findViewById(R.id.userMoney);
        vipTime = (TextView) view.findViewById(R.id.vipTime);
        invite1 = (LinearLayout) view.findViewById(R.id.invite1);
        invite2 = (LinearLayout) view.findViewById(R.id.invite2);
        red = (TextView) view.findViewById(R.id.red);
        bottom = (LinearLayout) view.findViewById(R.id.bottom);
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.twinklingRefreshLayout);
        feedBackDot1 = (TextView) view.findViewById(R.id.feedBackDot1);
        feedBackDot2 = (TextView) view.findViewById(R.id.feedBackDot2);
        meSetting = (ImageView) view.findViewById(R.id.meSetting);
        messageImageLayout= view.findViewById(R.id.messageImageLayout);
        messageRedTop= (TextView) view.findViewById(R.id.messageRedTop);
        twinklingRefreshLayout.setPureScrollModeOn();
    }

    @Override
    public void initListener() {
        super.initListener();
        userName.setOnClickListener(this);
        userHead.setOnClickListener(this);
        signIn.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        view.findViewById(R.id.taskLayout).setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        invite1.setOnClickListener(this);
        invite2.setOnClickListener(this);
        userIntegral.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        meSetting.setOnClickListener(this);
        bottom.setOnClickListener(this);
        messageImageLayout.setOnClickListener(this);
        ListenerManager.getInstance().setFeedBackMsg(this);
    }

    /**
     * Most entries return early when AppUtils.isLogin(getActivity()) is false. Feedback,
     * downloads, both invite entries and settings open even when logged out.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bottom:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toCommonActivity(getActivity(), DriftBottleActivity.class);
                break;
            case R.id.taskLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toCommonActivity(getActivity(), NewMissionCenterActivity.class);
                break;
            case R.id.feedbackLayout:
                ActivityUtil.toCommonActivity(getActivity(), FeedBackActivity.class);
                break;
            case R.id.userHead:
            case R.id.userName:
            case R.id.messageLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toCommonActivity(getActivity(), EditProfileActivity.class);
                break;
            case R.id.rechargeLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toRechargeActivity(getActivity());
                break;
            case R.id.downloadLayout:
                ActivityUtil.toCommonActivity(getActivity(), MyDownloadListActivity.class);
                break;
            case R.id.historyLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toHistoryActivity(getActivity(), 1);
                break;
            case R.id.collectLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toHistoryActivity(getActivity());
                break;
            case R.id.buyLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toCommonActivity(getActivity(), PurchaseListActivity.class);
                break;
            case R.id.signIn:
                if (!AppUtils.isLogin(getActivity())) return;
                toSign();
                break;
            case R.id.vipLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toVipActivity(getActivity());
                break;
            case R.id.couponLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ToastUtil.showShort("功能正在努力开发中");
                break;
            case R.id.invite1:
                Util.eventMethod(getActivity(), "invite_friends_free_experience");
                // invite1 and invite2 open the same screen, with 1 and 0 as its argument, and log
                // different analytics event names first.
                ActivityUtil.toInviteFriendsActivity(getActivity(), 1);
                break;
            case R.id.invite2:
                Util.eventMethod(getActivity(), "invite_friends_register_half_price");
                ActivityUtil.toInviteFriendsActivity(getActivity(), 0);
                break;
            case R.id.userIntegral:
                if (!AppUtils.isLogin(getActivity())) return;
                // Opens a dialog on the page made by appending "voiced_inviteuse" to
                // UrlUtils.huaxi.
                new WebViewDialog(getActivity(), UrlUtils.huaxi + "voiced_inviteuse");
                break;
            case R.id.messageImageLayout:
                if (!AppUtils.isLogin(getActivity())) return;
                ActivityUtil.toMessageListActivity(getActivity());
                break;
            case R.id.meSetting:
                Util.eventMethod(getActivity(), "setting");
                ActivityUtil.toCommonActivity(getActivity(), SettingActivity.class);
                break;
        }
    }

    @Override
    public void initData() throws Exception {
        super.initData();

    }

    private void initViewPager() {
        fragmentList = new ArrayList<>();
        fragmentList.add(VipFragment.newInstance(0));
        fragmentList.add(VipFragment.newInstance(1));
        fragmentList.add(VipFragment.newInstance(2));
    }

    /**
     * Fetches the profile. The reply is tagged "voiceduser_index", so handleActionSuccess commits
     * it to UserInfo and redraws the view.
     */
    private void getUserInfo() {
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

    //签到
    private void toSign() {
        try {
            if (request == null) {
                request = new OKhttpRequest(this);
            }
            if (params == null) {
                params = new HashMap<>();
            }
            if (params.size() != 0) {
                params.clear();
            }
            // The loading dialog shown here is closed by dismissDialog at the start of both
            // response handlers.
            showLoadingDialog();
            // The username is URL-encoded as UTF-8 before it is sent, so non-ASCII names survive
            // the query string.
            params.put("username", URLEncoder.encode(UserInfo.getInstance().getUsername(), "utf-8"));
            request.get(SignBean.class, "voiceduser_signIn", "voiceduser_signIn", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders only from the UserInfo singleton, so it shows whatever the last commit() stored,
     * which makes the offline path possible. It ends by checking whether a phone number is bound.
     */
    @SuppressLint("SetTextI18n")
    private void setUserData() {
        userIntegral.setVisibility(View.VISIBLE);
        uid.setVisibility(View.VISIBLE);
        if (UserInfo.getInstance().getVip_end_time()) {
            // The expiry is stored in seconds. The long literal 1000l makes the product long
            // milliseconds, so a large seconds value cannot overflow int before TimeUtil formats
            // it.
            vipTime.setText("VIP有效期至：" + TimeUtil.getTime_(UserInfo.getInstance().getVip_end_TIME() * 1000l));
        } else {
            vipTime.setText("");
        }
        if (UserInfo.getInstance().getIs_signin() == 1) {
            signIn.setText("已签到");
        } else {
            signIn.setText("签到领积分");
        }
        // The stored balance is in tenths of the display unit: 25 shows as "2.5/听币" and 0 as
        // "0.0/听币".
        double owe = UserInfo.getInstance().getUser_money() / 10.0;
        userMoney.setText(owe + "/听币");
        userIntegral.setText("积分: " + UserInfo.getInstance().getUser_integral());
        userName.setText(UserInfo.getInstance().getUsername());
        uid.setText("UID:" + UserInfo.getInstance().getUser_id());
        // The red dot in the top bar appears for any nonzero unread-message count.
        messageRedTop.setVisibility(UserInfo.getInstance().getUnread_msg_num()==0?View.GONE:View.VISIBLE);
        GlideUtil.loadImage(userHead, UserInfo.getInstance().getUser_avatar());
        // An account with no bound phone is let through once while the "first_bind" preference is
        // true. The token is copied to "token2", the flag is cleared and the bind-phone screen
        // opens. Any later unbound load clears the token and falls back to the guest view.
        if (UserInfo.getInstance().getUser_mobile_is_bind() == 0 && PreferenceHelper.getBoolean("first_bind", false)) {
            if (!TextUtils.isEmpty(AppUtils.getToken())) {
                PreferenceHelper.putString("token2", AppUtils.getToken());
            }
            PreferenceHelper.putBoolean("first_bind", false);
            ActivityUtil.toBindPhoneActivity(getActivity(), 1);
        } else if (UserInfo.getInstance().getUser_mobile_is_bind() == 0) {
            AppUtils.clearToken();
            setNullUserData();
        }
    }

    /**
     * Guest state: placeholder name and sign-in text, blank balance and VIP line, hidden UID,
     * points and message dot, and the default avatar.
     */
    @SuppressLint("SetTextI18n")
    private void setNullUserData() {
        messageRedTop.setVisibility(View.GONE);
        userName.setText("登录");
        uid.setVisibility(View.GONE);
        signIn.setText("签到领积分");
        userMoney.setText("");
        uid.setVisibility(View.GONE);
        userIntegral.setVisibility(View.GONE);
        vipTime.setText("");
        GlideUtil.loadImage(userHead, R.mipmap.white_defaulf_head_bg);
    }

    /**
     * Same request as getUserInfo except for the "recharge" tag, which sends the reply to the
     * polling branch of handleActionSuccess. It does nothing when logged out, which also ends any
     * polling.
     */
    private void getRechargeUserInfo() {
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
        request.get(UserAuthorBean.class, "recharge", "voiceduser_index", params);
    }

    /**
     * Routes each reply by its action tag. Both profile tags commit the data to UserInfo before
     * setUserData reads it. A sign-in reply opens the sign screen with the SignBean. Any exception
     * is printed and swallowed.
     */
    @Override
    public void handleActionSuccess(String actionId, Object jsonString) {
        super.handleActionSuccess(actionId, jsonString);
        try {
            dismissDialog();
            if (actionId.equals("voiceduser_index")) {
                UserAuthorBean data = (UserAuthorBean) jsonString;
                //保存用户信息
                data.getData().commit();
                //设置用户信息
                setUserData();
            } else if (actionId.equals("voiceduser_signIn") && jsonString != null) {
                SignBean bean = (SignBean) jsonString;
                ActivityUtil.toSignActivity(getActivity(), bean);
            } else if (actionId.equals("recharge")) {
                UserAuthorBean data = (UserAuthorBean) jsonString;
                data.getData().commit();
                setUserData();
                // Polling rule: for a VIP purchase, retry after 1000 ms until getVip_end_time()
                // turns true. For a plain recharge, retry until the balance is nonzero. When the
                // target value appears, pending retries are dropped and the loading view is
                // hidden.
                if (payType == 2) {
                    if (!data.getData().getVip_end_time()) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        // Passing null removes every pending message on this handler, including
                        // any queued badge update.
                        handler.removeCallbacksAndMessages(null);
                        hiddenLoadingView();
                    }
                } else {
                    if (UserInfo.getInstance().getUser_money() == 0) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        hiddenLoadingView();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only profile-fetch errors are inspected. The error body is parsed as JSON, and a code of
     * 11002 clears the stored token. A body that isn't JSON or has no code field throws, and the
     * exception is swallowed.
     */
    @Override
    public void handleActionError(String actionId, Object jsonError) {
        super.handleActionError(actionId, jsonError);
        try {
            dismissDialog();
            if (actionId.equals("voiceduser_index")) {
                int code = new JSONObject(jsonError.toString()).getInt("code");
                if (code == 11002) {
                    AppUtils.clearToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only SUCCESS and OPEN_VIP_SUCCESS start polling. OPEN_VIP_SUCCESS sets payType 2 and SUCCESS
     * sets 1, then the first refetch goes out at once. Other results are ignored.
     */
    public void onEvent(PayResultEnum pre) {
        if (pre == PayResultEnum.SUCCESS || pre == PayResultEnum.OPEN_VIP_SUCCESS) {
            if (pre == PayResultEnum.OPEN_VIP_SUCCESS) { //充值会员
                payType = 2;
            } else {
                payType = 1;
            }
            showLoading("支付结果处理中");
            getRechargeUserInfo();

        }
    }

    /**
     * Shows the new-version dot only for HAVE and hides it for every other value.
     */
    public void onEvent(HaveNewVersionEnum hnve) {
        if (hnve == HaveNewVersionEnum.HAVE) {
            red.setVisibility(View.VISIBLE);
        } else {
            red.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both feedback badges whenever a ClearMsgDot event is posted, whatever its value.
     */
    public void onEvent(ClearMsgDot dot) {
        if (feedBackDot1.getVisibility() == View.VISIBLE) {
            feedBackDot1.setVisibility(View.GONE);
        }
        if (feedBackDot2.getVisibility() == View.VISIBLE) {
            feedBackDot2.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the EventBus registration made in initView, so events no longer reach views that have
     * been released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * May be called from any thread. It wraps the count in a what 1 message so the handler updates
     * feedBackDot2 on its own looper.
     */
    @Override
    public void unreadMsg(String unReadMsg) {
        Message msg = new Message();
        msg.obj = unReadMsg;
        msg.what = 1;
        handler.sendMessage(msg);
    }
}

/*
 * Lets the user exchange integral points for VIP time. initData builds the option list and
 * requests the exchange options, while fillView shows the avatar, name and VIP end date and
 * animates the point total from zero. Tapping an affordable option sends an exchange request. Its
 * success reloads user info, commits it, refetches the options and rewrites the point and VIP
 * texts. All three requests share one params map, which each one clears before filling.
 */
package lorroza.listenbooks.android.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.MissionAdapter;
import lorroza.listenbooks.android.bean.MissionBean;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.WebViewDialog;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityCollector;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;

public class GetJFMissionCenterActivity extends BaseActivity {
    private RecyclerView changelist;
    private OKhttpRequest request;
    private Map<String, String> params;

    /**
     * Stays null until the options reply arrives; item taps are ignored until then.
     */
    private MissionBean missionBean;
    private MissionAdapter adapter;
    private TextView vip_time;
    private ImageView inviteImage;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.jifen_change_vip_layout);
        new TitleBuilder(this).isImmersive(true)
                .setLeftText("兑换会员")
                .setRightText("如何赚积分")
                .setRightTextListening(this)
                .setLeftIcoShow();
    }

    private TextView mTotalIntegral;
    private RoundedImageView user_head;
    private TextView user_name;

    @Override
    public void initData() throws Exception {
        mTotalIntegral = (TextView) findViewById(R.id.mission_user_integral);
        user_head = (RoundedImageView) findViewById(R.id.user_head);
        user_name = (TextView) findViewById(R.id.user_name);
        vip_time = (TextView) findViewById(R.id.vip_time);
        inviteImage = (ImageView) findViewById(R.id.inviteImage);

        changelist = (RecyclerView) findViewById(R.id.changelist);
        changelist.setNestedScrollingEnabled(false);
        changelist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MissionAdapter();
        changelist.setAdapter(adapter);

        request = new OKhttpRequest(this);
        params = new HashMap<>();
        inviteImage.setVisibility(View.GONE);
        getData();
    }

    @Override
    public void fillView() throws Exception {
        GlideUtil.loadImage(user_head, UserInfo.getInstance().getUser_avatar());
        user_name.setText(UserInfo.getInstance().getUsername());
        String vip_endTime;
        // The boolean getter chooses between the two texts, and the end time is multiplied by
        // 1000L so the product is computed in long and cannot overflow int.
        if (UserInfo.getInstance().getVip_end_time()) {
            vip_endTime = "会员至" + TimeUtil.getTime_(UserInfo.getInstance().getVip_end_time_Real() * 1000L) + "到期";
        } else {
            vip_endTime = "还不是会员";
        }
        vip_time.setText(vip_endTime);
        setIntegralAnimator(UserInfo.getInstance().getUser_integral());
    }

    private void setIntegralAnimator(int num) {
        // Counts from 0 up to num over 800 ms, writing each frame's value into the points text.
        ValueAnimator animator = ValueAnimator.ofInt(0, num);
        animator.setDuration(800); // 设置动画运行的时长
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTotalIntegral.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start(); // 开启动画
    }

    private void getData() {
        try {
            // Each request builder creates request and params if they are missing, then clears
            // params so no key from an earlier call is sent.
            if (request == null) {
                request = new OKhttpRequest(this);
            }
            if (params == null) {
                params = new HashMap<>();
            }
            if (params.size() != 0) {
                params.clear();
            }
            params.put("username", UserInfo.getInstance().getUsername() + "");
            // The same string serves as the action key and the endpoint, and handleActionSuccess
            // dispatches on it.
            request.getDemo(MissionBean.class, "voicedintegral_index", "voicedintegral_index", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exchangeVip(String day, String month) {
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
            // Sends the option's duration and unit exactly as given.
            params.put("time", day);
            params.put("time_unit", month);
            request.get(BaseResponse.class, "voicedintegral_exchangeVip", "voicedintegral_exchangeVip", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getReUserInfo() {
        // Skips the reload when not logged in, so the texts keep their old values.
        if (!AppUtils.isLogin()) return;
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


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.inviteImage:
                ActivityUtil.toInviteFriendsActivity(this, 1);
                break;
            case R.id.getJf:
                // If the mission center already exists, finishing returns toward it rather than
                // opening a second copy.
                if (ActivityCollector.isActivityExist(NewMissionCenterActivity.class)) {
                    finish();
                } else {
                    ActivityUtil.toCommonActivity(GetJFMissionCenterActivity.this, NewMissionCenterActivity.class);
                }
                break;
            case R.id.title_rightText:
                // The title's right text opens the points help page in a web dialog.
                new WebViewDialog(this, UrlUtils.huaxi + "voiced_inviteuse");
                break;
        }
    }

    @Override
    public void initListener() throws Exception {
        inviteImage.setOnClickListener(this::onClick);
        findViewById(R.id.getJf).setOnClickListener(this::onClick);

        adapter.setOnItemClickListener(new MissionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (missionBean != null) {
                    // Compares the cost with the cached point total, and an equal amount is
                    // allowed. Example: cost 500 with 500 points sends the request, while 501
                    // shows the shortage toast.
                    if (adapter.getItem(position).getIntegral() <= UserInfo.getInstance().getUser_integral()) {
                        exchangeVip(adapter.getItem(position).getTime() + "", adapter.getItem(position).getTime_unit());
                    } else {
                        ToastUtil.showShort("抱歉，您的积分不足！");
                    }
                }
            }
        });
    }

    @Override
    public void handleActionSuccess(String action, Object object) {
        super.handleActionSuccess(action, object);
        dismissDialog();
        try {
            if (action.equals("voicedintegral_index")) {
                if (object != null) {
                    missionBean = (MissionBean) object;
                    // Writes the total directly, replacing whatever value the animation last set.
                    mTotalIntegral.setText(UserInfo.getInstance().getUser_integral() + "");
                    // An empty or missing option list leaves the adapter's earlier values in
                    // place.
                    if (missionBean.getExchange_vip_lists() != null && missionBean.getExchange_vip_lists().size() > 0) {
                        adapter.setValues(missionBean.getExchange_vip_lists());
                    }
                }
            } else if (action.equals("voicedintegral_exchangeVip")) {
                ToastUtil.showShort("兑换成功");
                // Reloads user info so the points and VIP date reflect the exchange.
                getReUserInfo();
            } else if (action.equals("voiceduser_index")) {
                ((UserAuthorBean) object).getData().commit();
                getData();
                mTotalIntegral.setText(UserInfo.getInstance().getUser_integral() + "");
                vip_time.setText(UserInfo.getInstance().getVip_end_time() ? "会员至" + TimeUtil.getTime_(UserInfo.getInstance().getVip_end_time_Real() * 1000L) + "到期" : "还不是会员");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

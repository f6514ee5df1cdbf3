/*
 * Shows the daily sign-in result: today's reward, the streak text and a horizontal strip of day
 * items with a progress line drawn under the signed days. The result either arrives as a SignBean
 * in the "signIn" extra or, when that is absent, is fetched by sending the "voiceduser_signIn"
 * request with the URL-encoded username. Both paths end in setData, which fills the adapter's list
 * before setSignLine sizes the line. The bottom button only closes the screen, and the title's
 * right text opens the rules page in a WebViewDialog.
 */
package lorroza.listenbooks.android.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.SignAdapter;
import lorroza.listenbooks.android.bean.SignBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.WebViewDialog;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class SignActivity extends BaseActivity {

    private TextView rewardNum;
    private TextView signNum;
    private TextView signBtn;
    private TextView signProgress;
    private TextView signProgress2;
    private RecyclerView recyclerView;
    private SignAdapter signAdapter;
    private OKhttpRequest request;
    private Map<String, String> params;
    private List<SignBean.ListBean> list;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_sign);
        new TitleBuilder(this).setLeftIcoShow().setTitle(R.string.sign_title)
                .setRightTextSize(12).setRightText("签到规则").setRightTextListening(this)
                .isImmersive(true);
    }

    @Override
    public void initData() throws Exception {
        rewardNum = (TextView) findViewById(R.id.rewardNum);
        signNum = (TextView) findViewById(R.id.signNum);
        signBtn = (TextView) findViewById(R.id.signBtn);
        signProgress = (TextView) findViewById(R.id.signProgress);
        signProgress2 = (TextView) findViewById(R.id.signProgress2);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void fillView() throws Exception {
        // A SignBean passed in by the caller skips the network request entirely.
        SignBean signBean = (SignBean) getIntent().getSerializableExtra("signIn");//签到
        request = new OKhttpRequest(this);
        params = new HashMap<>();
        list = new ArrayList<>();
        signAdapter = new SignAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        recyclerView.setAdapter(signAdapter);
        // Called with null first so the base line gets its margins even before any data arrives.
        setSignLine(null);
        if (signBean == null) {
            toSign();
        } else {
            setData(signBean);
        }
    }

    /**
     * 签到
     */
    private void toSign() {
        try {
            // The map is reused for each call, so entries from an earlier sign-in are cleared
            // before the username is added.
            if (params != null) {
                params.clear();
            }
            showLoadingDialog();
            params.put("username", URLEncoder.encode(UserInfo.getInstance().getUsername(), "utf-8"));
            // The reply is parsed as SignBean and returned under the same action tag that
            // handleActionSuccess switches on.
            request.get(SignBean.class, "voiceduser_signIn", "voiceduser_signIn", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() throws Exception {
        signBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Despite its name, this button only closes the activity.
            case R.id.signBtn://关闭
                finish();
                break;
            case R.id.title_rightText:
                new WebViewDialog(this, UrlUtils.huaxi + "voiceduser_signinrule");
                break;
        }
    }

    private void setData(SignBean bean) {
        if (bean == null) {
            return;
        }
        try {
            rewardNum.setText(bean.getToday_reward_num() + "");
            signNum.setText("已连续签到" + bean.getContinuous_signin_days() + "天," + "明天签到领取" +
                    bean.getTomorrow_reward_num() + "积分");
            // The plain text set just above is read back so Util.setTextColor can colour the
            // streak-days and reward substrings inside it.
            signNum.setText(Util.setTextColor(this, signNum.getText().toString(),
                    R.color.white_pink_color, bean.getContinuous_signin_days() + "天",
                    bean.getTomorrow_reward_num() + "听币"));
            // An empty or missing day list returns early, leaving any earlier list and progress
            // line as they were.
            if (bean.getList() == null || bean.getList().size() == 0) {
                return;
            }
            if (list.size() != 0) {
                list.clear();
            }
            list.addAll(bean.getList());
            signAdapter.notifyDataSetChanged();
            setSignLine(bean.getList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSignLine(List<SignBean.ListBean> data) {
        try {
            // Each of seven columns gets a share of the width after a 20 dp inset. For example,
            // with a 1080 px screen and 20 dp = 60 px, 1020 / 7 = 145 px per column, and the side
            // margin is 72 + 30 = 102 px.
            int maxWidth = (deviceWidth - Util.dp2px(this, 20)) / 7;
            int rightMargin = maxWidth / 2 + Util.dp2px(this, 10);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) signProgress.getLayoutParams();
            layoutParams.setMargins(rightMargin, 0, rightMargin, 0);
            signProgress.setLayoutParams(layoutParams);
            if (data == null) {
                return;
            }
            int lineNum = 0;
            // lineNum ends as the 1-based position of the last signed day, not as a count; signed
            // days at indexes 0 to 2 give 3.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getIs_sigin() == 1) {
                    int position = i + 1;
                    lineNum = position;
                }
            }
            if (lineNum == 0) {
                signProgress2.setVisibility(View.GONE);
            } else {
                // This depends on setData having already copied the same items into list, so the
                // index matches the adapter.
                list.get(lineNum - 1).setIs_today(1);
                signAdapter.notifyItemChanged(lineNum - 1);
                signProgress2.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)
                        signProgress2.getLayoutParams();
                layoutParams2.setMargins(rightMargin, 0, rightMargin, 0);
                // On the seventh day the line fills its parent (-1 is MATCH_PARENT).
                if (lineNum == 7) {
                    layoutParams2.width = -1;
                } else {
                    // Stops about two thirds into the last signed column: with 145 px columns and
                    // lineNum 3, (int)(435 - 96.67) = 338 px.
                    layoutParams2.width = (int) (maxWidth * lineNum - maxWidth / 1.5);
                }
                signProgress2.setLayoutParams(layoutParams2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        try {
            // Closes the loading dialog that toSign opened, before the result is used.
            dismissDialog();
            switch (action) {
                case "voiceduser_signIn":
                    if (result == null) {
                        return;
                    }
                    setData((SignBean) result);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object error) {
        super.handleActionError(action, error);
        try {
            dismissDialog();
            if (action.equals("voiceduser_signIn") || error != null) {
                // The error payload is parsed as JSON and its "message" is shown; a parse failure
                // falls into the catch and shows nothing.
                JSONObject jsonObject = new JSONObject(error.toString());
                ToastUtil.showShort(jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

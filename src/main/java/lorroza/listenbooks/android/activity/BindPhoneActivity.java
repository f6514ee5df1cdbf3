/*
 * Binds a phone number to the signed-in account in two requests. sendCode checks the number and
 * asks for a captcha, then bind sends the number and captcha. Both go through
 * OKhttpRequest.postBind with this activity as receiver, and replies come back by action name to
 * handleActionSuccess or handleActionError. A successful code request starts a countdown driven by
 * mHandler messages. A successful bind updates UserInfo, removes token2 and closes the screen.
 */
package lorroza.listenbooks.android.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

/**
 * 绑定手机号：after a WeChat/QQ login the account needs a phone. The code is sent with user_mobile
 * and the phone saved with voiceduser_edit (phone + captcha), as when changing the phone in the
 * profile, but through postBind, whose headers fall back to token2.
 */
public class BindPhoneActivity extends BaseActivity {

    /**
     * 1: opened after a WeChat/QQ login
     */
    public static final String TYPE = "type";
    private static final int COUNT_DOWN = 0;
    /**
     * Action names tag each request so that the shared reply callbacks can tell the code request
     * from the bind.
     */
    private static final String ACTION_CODE = "code";
    private static final String ACTION_BIND = "phone";

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCode;
    private TextView bindBtn;
    private TextView bindHint;
    private OKhttpRequest request;
    /**
     * Holds the number last sent. handleActionSuccess writes this value into UserInfo after a
     * bind.
     */
    private String phone = "";
    /**
     * Seconds left in the resend countdown; set back to 60 once it reaches 0.
     */
    private int time = 60;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_bind_phone);
        new TitleBuilder(this).setLeftIcoShow().isImmersive(true).setLeftText("绑定手机号");
    }

    @Override
    public void initData() throws Exception {
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        codeEdit = (EditText) findViewById(R.id.codeEdit);
        sendCode = (TextView) findViewById(R.id.sendCode);
        bindBtn = (TextView) findViewById(R.id.bindBtn);
        bindHint = (TextView) findViewById(R.id.bindHint);
        request = new OKhttpRequest(this);
    }

    @Override
    public void fillView() throws Exception {
        if (getIntent().getIntExtra(TYPE, 0) == 1) {
            bindHint.setText("为了账号安全，第三方账号登录后请绑定手机号");
        }
    }

    @Override
    public void initListener() throws Exception {
        sendCode.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sendCode:
                sendCode();
                break;
            case R.id.bindBtn:
                bind();
                break;
        }
    }

    private void sendCode() {
        phone = phoneEdit.getText().toString().trim();
        if (!Util.isMobileNO(phone)) {
            ToastUtil.showShort("请输入正确的手机号");
            return;
        }
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("captcha", "");
        params.put("u_action", "captcha");
        request.postBind(BaseResponse.class, ACTION_CODE, "user_mobile", params);
    }

    private void bind() {
        String mobile = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (!Util.isMobileNO(mobile)) {
            ToastUtil.showShort("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort("请输入验证码");
            return;
        }
        // phone is set only after both checks pass, so a rejected entry never replaces the number
        // that gets stored on success.
        phone = mobile;
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", code);
        request.postBind(BaseResponse.class, ACTION_BIND, "voiceduser_edit", params);
    }

    /**
     * 验证码倒计时
     */
    @Override
    protected void handleMessage(Message msg) throws Exception {
        super.handleMessage(msg);
        if (msg.what == COUNT_DOWN) {
            // Each message shows time, decrements it and posts the next one a second later: 60s,
            // 59s, down to 1s, then at 0 the button is re-enabled. This happens 60 seconds after
            // the first message, and time is reset for the next run.
            if (time == 0) {
                sendCode.setEnabled(true);
                sendCode.setText("重新获取");
                time = 60;
            } else {
                sendCode.setText(time-- + "s");
                mHandler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
            }
        }
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        dismissDialog();
        if (ACTION_CODE.equals(action)) {
            ToastUtil.showShort("验证码已发送");
            // The button is disabled before the countdown starts so no second code can be
            // requested while it runs; pending countdown messages are cleared in
            // BaseActivity.onDestroy.
            sendCode.setEnabled(false);
            mHandler.sendEmptyMessage(COUNT_DOWN);
        } else if (ACTION_BIND.equals(action)) {
            UserInfo.getInstance().setPhone(phone);
            UserInfo.getInstance().setUser_mobile_is_bind(1);
            PreferenceHelper.remove("token2");
            ToastUtil.showShort("绑定成功");
            finish();
        }
    }

    @Override
    public void handleActionError(String action, Object result) {
        super.handleActionError(action, result);
        dismissDialog();
        // postBind does not show the server's message itself
        String message = null;
        // Only a String result is parsed as a BaseResponse. A non-String result, unparsable JSON
        // or an empty message leaves message empty, and the action-specific fallback text is shown
        // instead.
        if (result instanceof String) {
            try {
                BaseResponse response = new Gson().fromJson((String) result, BaseResponse.class);
                message = response == null ? null : response.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ToastUtil.showShort(TextUtils.isEmpty(message) ? (ACTION_CODE.equals(action) ? "验证码发送失败" : "绑定失败") : message);
    }
}

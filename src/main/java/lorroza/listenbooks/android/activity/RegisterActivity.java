/*
 * Runs a phone-number sign-up screen that turns into a password reset screen when started with the
 * isForget extra set to 1. The user asks for an SMS code, which starts a per-second countdown on
 * the send button, and then submits phone, code and password, which are checked locally before
 * being sent. Requests go through one OKhttpRequest with one reused params map. Their results come
 * back by action name to handleActionSuccess and handleActionError, which store a token, show
 * server messages or close the screen. A WeChat login request can also be sent, and a
 * LoginStateEnum.SUCCESS event posted on EventBus closes the screen.
 */
package lorroza.listenbooks.android.activity;

import android.app.Activity;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.enumeration.LoginStateEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class RegisterActivity extends BaseActivity {

    private TitleBuilder titleBuilder;
    /**
     * Shared by sendNum and proveNum. Each clears it before filling it, so keys from the previous
     * request never carry into the next one.
     */
    private Map<String, String> params;
    private OKhttpRequest request;
    private TextView login_dialog_weixin_img;

    private TextView send_btn;
    private TextView complete;
    private TextView agreement;
    private EditText edphone;
    private EditText ednum;
    private EditText edpassword_one;
    private EditText edpassword_two;
    private ImageView hide_or_show;

    private TextView big_title;
    private ImageView other_img;
    private TextView wechat;
    private LinearLayout agreement_layout;
    private TextView login;

    public static final String ISFORGET = "isForget";
    /**
     * A value of 1 switches the screen to password reset. Any other value means registration,
     * including the default 0 used when the extra is absent.
     */
    private int isForget;
    private String phone;
    private String num;
    private String password_one;
    private ImageView registerBtn ;
    private LinearLayout registerLayout;
    private TextView registerText;

    /**
     * Seconds left in the send-code countdown. The first run starts at 59, but handleMessage
     * resets it to 60 when a countdown ends, so later runs first show 60s.
     */
    private int time = 59;

    @Override
    protected void handleMessage(Message msg) throws Exception {
        super.handleMessage(msg);
        // Message 0 is the countdown tick started by handleActionSuccess. Each tick shows the
        // current value and then decrements it, so 59 shows "59s" and leaves 58, and the next tick
        // is scheduled a second later. At 0 the tick re-enables the button instead of
        // rescheduling, which ends the chain.
        if (msg.what == 0) {
            String timeStr;
            if (time == 0) {
                send_btn.setEnabled(true);
                timeStr = "重新获取";
                time = 60;
            } else {
                timeStr = time-- + "s";
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
            send_btn.setText(timeStr);
        }
    }

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_register);

        // Paired with the unregister in onDestroy. This registration is what lets onEvent receive
        // login state posts.
        EventBus.getDefault().register(this);
        titleBuilder = new TitleBuilder(this).setLeftIcoShow().setTitleText("注册");
    }

    @Override
    public void initData() throws Exception {
        isForget = getIntent().getIntExtra(ISFORGET, 0);
        send_btn = (TextView) findViewById(R.id.send_btn);
        complete = (TextView) findViewById(R.id.complete);
        agreement = (TextView) findViewById(R.id.agreement);
        edphone = (EditText) findViewById(R.id.edphone);
        ednum = (EditText) findViewById(R.id.ednum);
        edpassword_one = (EditText) findViewById(R.id.edpassword_one);
        edpassword_two = (EditText) findViewById(R.id.password_two);
        hide_or_show = (ImageView) findViewById(R.id.hide_or_show);
        other_img = (ImageView) findViewById(R.id.other_img);
        login_dialog_weixin_img = (TextView) findViewById(R.id.login_dialog_weixin_img);
        big_title = (TextView) findViewById(R.id.big_title);
        agreement_layout = (LinearLayout) findViewById(R.id.agreement_layout);
        login = (TextView) findViewById(R.id.login);
        wechat = (TextView) findViewById(R.id.wechat);
        registerBtn = (ImageView) findViewById(R.id.registerBtn);
        registerText = (TextView) findViewById(R.id.registerText);
        registerLayout = (LinearLayout) findViewById(R.id.registerLayout);
        // The agreement box starts checked. In reset mode its layout is hidden, so it cannot be
        // unchecked and the agreement check in onClick always passes.
        registerBtn.setSelected(true);
        Util.getSpannableTextColor(this, registerText, registerText.getText().toString(), "《服务协议》","《隐私政策》", "服务协议", "隐私政策",R.color.white_tab_line_color);

        //如果是忘记密码过来
        if (isForget == 1) {
            // Reset mode hides the confirmation field, the agreement, the WeChat entry and the
            // login link. For the same reason, onClick skips the confirmation match in this mode.
            titleBuilder.setTitle("重设密码");
            complete.setText("确认");
            edpassword_two.setVisibility(View.GONE);
            agreement_layout.setVisibility(View.GONE);
            login_dialog_weixin_img.setVisibility(View.GONE);
            other_img.setVisibility(View.GONE);
            big_title.setText("找回密码");
            login.setVisibility(View.INVISIBLE);
            wechat.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillView() throws Exception {
        // Created here and not in initData. sendNum and proveNum use both without null checks.
        request = new OKhttpRequest(this);
        params = new HashMap<String, String>();
    }

    @Override
    public void initListener() throws Exception {
        send_btn.setOnClickListener(this);
        complete.setOnClickListener(this);
        agreement.setOnClickListener(this);
        hide_or_show.setOnClickListener(this);
        login_dialog_weixin_img.setOnClickListener(this);
        login.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        edphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is usable only while the trimmed phone number has exactly 11
                // characters. The full format check still runs on click through Util.isMobileNO.
                if (edphone.getText().toString().trim().length() == 11) {
                    send_btn.setEnabled(true);
                } else {
                    send_btn.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                phone = edphone.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showShort("请输入手机号");
                    return;
                }
                if (!Util.isMobileNO(phone)) {
                    ToastUtil.showShort("请输入正确的手机号");
                    return;
                }
                sendNum();
                break;
            // Checks run in order: empty fields first, then the phone format, then a password
            // length of 6 to 12 and a matching confirmation, and the agreement last, so only the
            // first failure is shown.
            case R.id.complete:
                phone = edphone.getText().toString().trim();
                num = ednum.getText().toString().trim();
                password_one = edpassword_one.getText().toString().trim();

                if (phone.isEmpty()) {
                    ToastUtil.showShort("请输入手机号");
                    return;
                }
                if (num.isEmpty()) {
                    ToastUtil.showShort("请输入验证码");
                    return;
                }
                if (password_one.isEmpty()) {
                    ToastUtil.showShort("请输入密码");
                    return;
                }
                if (!Util.isMobileNO(phone)) {
                    ToastUtil.showShort("请输入正确的手机号");
                    return;
                }
                if (password_one.length() > 12 || password_one.length() < 6){
                    ToastUtil.showShort("请输入6-12位字母或数字密码");
                    return;
                }
                // Applies only in registration mode, because the confirmation field is hidden in
                // reset mode.
                if (isForget != 1 && !password_one.equals(edpassword_two.getText().toString().trim())) {
                    ToastUtil.showShort("两次输入的密码不一致");
                    return;
                }
                if(!registerBtn.isSelected()){
                    ToastUtil.showShort("请先同意用户注册协议");
                    return;
                }
                proveNum();
                break;
            case R.id.hide_or_show:
                // Selected means the password is shown as plain text. Only the first password
                // field is toggled; the confirmation field is left unchanged.
                if (hide_or_show.isSelected()) {
                    hide_or_show.setSelected(false);
                    edpassword_one.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    hide_or_show.setSelected(true);
                    edpassword_one.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.agreement:
                ActivityUtil.toWebViewActivity(this, "file:///android_asset/service_agreement.html");
                break;
            case R.id.registerBtn:
                // Toggles the agreement. onClick refuses to submit while it is unselected.
                registerBtn.setSelected(!registerBtn.isSelected());
                break;
            case R.id.login:
                ActivityUtil.toLoginActivity(this, 1);
                break;
            case R.id.login_dialog_weixin_img:
                // getWxCode closes this dialog again when WeChat is not installed.
                showLoadingDialog();
                getWxCode();
                break;
        }
    }

    /**
     * 点击获取验证码
     */
    public void sendNum() {
        // The endpoint is also passed as the action name, so success in either mode lands in the
        // countdown branch of handleActionSuccess. Reset mode sends captcha set to "0", while
        // registration adds u_action captcha.
        if (params.size() != 0) {
            params.clear();
        }
        params.put("mobile", phone);
        if (isForget == 1) {
            params.put("captcha", "0");
        }
        if (isForget != 1) {
            params.put("u_action", "captcha");
        }
        request.get(isForget == 1 ? "login_forgotpassword" : "login_register", isForget == 1 ? "login_forgotpassword" : "login_register", params);
    }

    /**
     * 点击注册/修改密码
     */
    public void proveNum() {
        showLoadingDialog();
        if (params.size() != 0) {
            params.clear();
        }
        params.put("mobile", phone);
        params.put("captcha", num);
        params.put("password", password_one);
        if (isForget == 1) {
            params.put("u_action", "resetpwd");
        } else {
            params.put("u_action", "activate");
        }
        // Here the action name differs from the endpoint: it is isForget in reset mode and
        // proveNum in registration. This keeps the result apart from the code request sent to the
        // same endpoint. For example, a registration submit goes to login_register but reports
        // back as proveNum, so handleActionSuccess stores the token instead of starting the
        // countdown.
        request.get(isForget == 1 ? ISFORGET : "proveNum", isForget == 1 ? "login_forgotpassword" : "login_register", params);
    }

    /***
     * 点击获取微信code
     */
    public void getWxCode() {
        // This method only sends the auth request and does not handle its result. onEvent finishes
        // the screen when a LoginStateEnum.SUCCESS event arrives.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_deme_test";
        if (MyApplication.mWxApi.isWXAppInstalled()) {
            MyApplication.mWxApi.sendReq(req);
        } else {
            dismissDialog();
            ToastUtil.showShort("请先安装微信");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handleActionSuccess(String action, Object msg) {
        super.handleActionSuccess(action, msg);
        // The dialog is dismissed for every action, including ones that no branch below matches.
        dismissDialog();
        if (action.equals("login_register") || action.equals("login_forgotpassword")) {
            // The button stays disabled until handleMessage counts down to 0. sendEmptyMessage
            // runs the first tick at once.
            send_btn.setEnabled(false);
            mHandler.sendEmptyMessage(0);
        } else if (action.equals("proveNum") || action.equals("login__wechat")) {
            try {
                // The response text must be JSON with a token field. If parsing fails, the
                // exception is only printed and the screen stays open without setting a result.
                PreferenceHelper.putString("token", new JSONObject(msg.toString()).getString("token"));
                /***
                 * 返回登录成功
                 */
                setResult(Activity.RESULT_OK);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals(ISFORGET)) {
            ToastUtil.showShort("重设密码成功");
            finish();
        }
    }

    @Override
    public void handleActionError(String action, Object msg) {
        super.handleActionError(action, msg);
        dismissDialog();
        // Only the registration code request and the registration submit show the server's message
        // field. Errors for reset-mode actions only close the dialog.
        if (action.equals("login_register")) {
            try {
                ToastUtil.showShort(new JSONObject(msg.toString()).getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("proveNum")) {
            try {
                ToastUtil.showShort(new JSONObject(msg.toString()).getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * EventBus delivers posts to this method by its onEvent name. Only SUCCESS closes the screen;
     * other states are ignored.
     */
    public void onEvent(LoginStateEnum bean) {
        if (bean == LoginStateEnum.SUCCESS) {
            finish();
        }
    }
}

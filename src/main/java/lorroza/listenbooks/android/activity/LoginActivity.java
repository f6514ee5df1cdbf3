/*
 * Runs a login screen in three modes picked by the "loginType" intent extra: a landing mode (0)
 * that only opens this same activity in code mode, an SMS-code mode (1) and a password mode (2),
 * plus WeChat and QQ sign-in. Each login path refills the shared params map and sends it through
 * OKhttpRequest with a tag, and handleActionSuccess and handleActionError branch on those same tag
 * strings. On success the token is stored, LoginStateEnum.SUCCESS is posted on EventBus and every
 * registered LoginActivity finishes, which closes the whole stack of login screens. The code
 * countdown ticks on the base class's mHandler, while WeChat codes arrive through MyHandler, which
 * is published on MyApplication.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;

public class LoginActivity extends BaseActivity implements IUiListener
{
    /**
     * Serves three roles: the landing-mode value of typeUI, the countdown message code on
     * mHandler, and the mode argument passed to ActivityUtil.toRegisterActivity.
     */
    public static final int JUMPPOS = 0;

    private EditText login_username_edittext;
    private EditText login_password_edittext;
    private TextView login_dialog_weixin_img;
    private TextView login_dialog_qq_img;
    private TextView zhuce;
    private TextView forget_password;
    private TextView login_login_button;
    private ImageView login_back_imageview;
    private LinearLayout ll_login_name_password;
    private LinearLayout big_layout;
    private LinearLayout appIconLayout;
    private LinearLayout codeLayout;
    private TextView passLogin;
    private TextView phoneLogin;
    private TextView sendBtn;
    private LinearLayout forgetLayout;

    private String phone;
    private String password;
    private String code;

    private final int REQUEST_SIGN_IN_UNLOGIN = 1;

    private final int REQUEST_SIGN_IN_AUTH = 2;

    /**
     * One map is shared by every request method, and each clears it before filling it, so keys
     * from an earlier request (for example "password") are not sent with the next one.
     */
    private Map<String, String> params;
    private OKhttpRequest request;
    public MyHandler handler;

    private Tencent mTencent;
    private TextView registerBtn;
    private TextView vipExplain;


    /**
     * 标记当前界面类型
     * type  0 手机号登录  1验证码登录  2密码登录
     */
    private int typeUI = JUMPPOS;

    /**
     * 获取验证码按钮的倒计时秒数
     */
    private int time = 119;


    private TitleBuilder titleBuilder;
    private LinearLayout otherLoginLayout;
    private LinearLayout otherHint;
    private View nullView;
    private EditText edNum;


    /**
     * One countdown tick for the code button. Each JUMPPOS message shows the current seconds,
     * decrements time and schedules the next tick 1000 ms later. Example: starting from 119 the
     * button shows "119s", "118s" … "1s"; when time reaches 0 it shows "重新获取", re-enables the
     * button, sends no further message and sets time to 120 for a later round.
     */
    @Override
    protected void handleMessage(Message msg) throws Exception {
        super.handleMessage(msg);
        if (msg.what == JUMPPOS) {
            String str = "";
            if (time == 0) {
                sendBtn.setEnabled(true);
                str = "重新获取";
                time = 120;
            } else {
                str = (time--) + "s";
                mHandler.sendEmptyMessageDelayed(JUMPPOS , 1000);
            }
            sendBtn.setText(str);
        }
    }


    /**
     * The WeChat auth code arrives as a String in msg.obj. A message with a null obj is ignored,
     * and a non-null code is exchanged with the server through login(code).
     */
    public class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String code = (String) msg.obj;
            if (code != null)
            {
                login(code);
            }
        }
    }

    /**
     * QQ login callback. It reads "openid" and "access_token" from the response JSON and exchanges
     * them through loginQQ; if either key is missing, JSONException is caught and printed and no
     * request is sent.
     */
    public void onComplete(Object response)
    {
        try
        {
            showLoadingDialog();
            JSONObject json = new JSONObject(response.toString());
            String openid = json.getString("openid");
            String access_token = json.getString("access_token");

            loginQQ(openid, access_token);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {

    }

    /**
     * Closes the loading dialog that onClick opened before getQQCode when the user backs out of QQ
     * login.
     */
    @Override
    public void onCancel() {
        dismissDialog();
    }


    /**
     * Registering here lets onEvent receive LoginStateEnum posts from any LoginActivity instance;
     * onDestroy unregisters it.
     */
    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.login_layout);
        EventBus.getDefault().register(this);
        titleBuilder = new TitleBuilder(this).setLeftIcoShow().setTitle("手机号登录");
    }

    /**
     * Reads the mode, binds all views, then shows or hides layout sections for that mode. A typeUI
     * other than 0, 1 or 2 leaves the layout exactly as inflated.
     */
    @Override
    public void initData() throws Exception {

        //标记当前界面类型
        typeUI = getIntent().getIntExtra("loginType" , JUMPPOS);

        request = new OKhttpRequest(this);
        params = new HashMap<>();
        login_username_edittext = (EditText) findViewById(R.id.login_username_edittext);
        login_password_edittext = (EditText) findViewById(R.id.login_password_edittext);
        login_dialog_weixin_img = (TextView) findViewById(R.id.login_dialog_weixin_img);
        login_dialog_qq_img = (TextView) findViewById(R.id.login_dialog_qq_img);
        zhuce = (TextView) findViewById(R.id.zhuce);
        forget_password = (TextView) findViewById(R.id.forget_password);
        login_login_button = (TextView) findViewById(R.id.login_login_button);
        login_back_imageview = (ImageView) findViewById(R.id.login_back_imageview);
        registerBtn = (TextView) findViewById(R.id.registerBtn);
        vipExplain = (TextView) findViewById(R.id.vipExplain);
        ll_login_name_password = (LinearLayout) findViewById(R.id.ll_login_name_password);
        big_layout = (LinearLayout) findViewById(R.id.big_layout);
        appIconLayout = (LinearLayout) findViewById(R.id.appIconLayout);
        codeLayout = (LinearLayout) findViewById(R.id.codeLayout);
        passLogin = (TextView) findViewById(R.id.passLogin);
        forgetLayout = (LinearLayout) findViewById(R.id.forgetLayout);
        phoneLogin = (TextView) findViewById(R.id.phoneLogin);
        edNum = (EditText) findViewById(R.id.edNum);
        sendBtn = (TextView) findViewById(R.id.sendBtn);
        otherHint = (LinearLayout) findViewById(R.id.otherHint);
        nullView = (View) findViewById(R.id.nullView);
        otherLoginLayout = (LinearLayout) findViewById(R.id.otherLoginLayout);
        login_dialog_weixin_img.setVisibility(View.VISIBLE);

        // The landing mode hides the form entirely; its button just opens code mode, and the
        // member-offer text is built with an inline icon.
        if (typeUI == JUMPPOS) {//手机号登录
            big_layout.setVisibility(View.GONE);
            login_login_button.setText("手机号登录");
            iconText();
        } else if (typeUI == 1) {//验证码
            big_layout.setVisibility(View.VISIBLE);
            ll_login_name_password.setVisibility(View.VISIBLE);
            appIconLayout.setVisibility(View.GONE);
            login_password_edittext.setVisibility(View.GONE);
            vipExplain.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            registerBtn.setVisibility(View.GONE);
            passLogin.setVisibility(View.VISIBLE);
            login_login_button.setText("登录");
        } else if (typeUI == 2) {//密码登录
            big_layout.setVisibility(View.VISIBLE);
            titleBuilder.setTitleText("账号登录");
            ll_login_name_password.setVisibility(View.VISIBLE);
            appIconLayout.setVisibility(View.GONE);
            login_password_edittext.setVisibility(View.VISIBLE);
            vipExplain.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            registerBtn.setVisibility(View.GONE);
            forgetLayout.setVisibility(View.VISIBLE);
            login_login_button.setText("登录");
        }
    }


    /**
     * 富文本设置图标+文字
     *
     * @throws Exception
     */
    private void iconText() throws Exception {
        Log.d("iconText" , "执行");
        // Returns before building the text if the view is not bound.
        if (vipExplain == null) {
            return;
        }
        // Html.fromHtml hands each img src to the ImageGetter, which treats it as a drawable
        // resource id.
        Spanned spanned = Html.fromHtml("新用户送<img src='2130903259'/>天会员,全站免费听" , new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The src must be a decimal integer; anything else throws NumberFormatException
                // out of fromHtml.
                int id = Integer.parseInt(source);
                Drawable drawable = getResources().getDrawable(id);
                // The span draws the drawable within its bounds, so without setting them to the
                // intrinsic size the icon would have empty bounds and not show.
                drawable.setBounds(0 , 0 , drawable.getIntrinsicWidth() , drawable.getIntrinsicHeight());
                return drawable;
            }
        } , null);
        vipExplain.setText(spanned);
    }

    @Override
    public void initListener() throws Exception {
        // The QQ SDK instance used by getQQCode is created here with the application context.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID" , getApplicationContext());
        handler = new MyHandler();
        // Publishes this activity's handler application-wide so the WeChat code can be routed back
        // here. Each LoginActivity publishes it again in onResume, so the instance in front
        // receives the code.
        MyApplication.getInstance().setHandler(handler);
        login_dialog_weixin_img.setOnClickListener(this);
        login_dialog_qq_img.setOnClickListener(this);
        login_login_button.setOnClickListener(this);
        login_back_imageview.setOnClickListener(this);
        zhuce.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        passLogin.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        //输入的内容变化的监听
        login_username_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s , int start , int count , int after) {

            }

            @Override
            public void onTextChanged(CharSequence s , int start , int before , int count) {
                String usernameText =
                        login_username_edittext.getText().toString().trim();
                // The send-code button is enabled only while the trimmed input is exactly 11
                // characters: typing the 11th digit enables it, and deleting one disables it
                // again.
                if (usernameText.length() == 11) {
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //输入框焦点改变的监听
        login_username_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v , boolean hasFocus) {
                EditText editText = (EditText) v;
                editText.getText().toString().length();
            }
        });

        //输入的内容变化的监听
        login_password_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s , int start , int count , int after) {

            }

            @Override
            public void onTextChanged(CharSequence s , int start , int before , int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //输入框焦点改变的监听
        login_password_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v , boolean hasFocus) {
                EditText editText = (EditText) v;
                editText.getText().toString().length();
            }
        });
        //初始化输入的手机号
        String phone = PreferenceHelper.getString("phone" , "");
        // Prefills the phone number that the last call to loginPhone, getCode or loginCode saved.
        // The TextWatcher is already attached, so a saved 11-character number also enables the
        // send-code button.
        if (!TextUtils.isEmpty(phone)) {
            login_username_edittext.setText(phone);
        }
    }

    /**
     * Handles clicks on every view registered in initListener, keyed by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerBtn://跳转注册
                ActivityUtil.toRegisterActivity(this , JUMPPOS);
                break;
            case R.id.login_dialog_weixin_img://微信登录
                // The loading dialog is shown first; getWxCode closes it again if WeChat is not
                // installed.
                showLoadingDialog();
                getWxCode();
                break;
            case R.id.login_back_imageview://返回
                finish();
                break;
            case R.id.sendBtn://请求验证码
                phone = login_username_edittext.getText().toString().trim();
                getCode();
                break;
            case R.id.login_login_button://登录
                phone = login_username_edittext.getText().toString().trim();
                password = login_password_edittext.getText().toString().trim();
                code = edNum.getText().toString().trim();
                // Landing mode skips the phone check because its button only opens code mode.
                if (phone.isEmpty() && typeUI != JUMPPOS) {
                    ToastUtil.showShort("请输入手机号");
                    return;
                }
                // Each mode checks only the fields it shows: the password in mode 2 and the code
                // in mode 1.
                if (password.isEmpty() && typeUI == 2) {
                    ToastUtil.showShort("请输入密码");
                    return;
                }
                if (code.isEmpty() && typeUI == 1) {
                    ToastUtil.showShort("请输入验证码");
                    return;
                }
                // Mode 1 sends the code login and mode 2 the password login. Mode 0 opens a new
                // LoginActivity in mode 1 on top of this one, and the EventBus success post closes
                // both.
                if (typeUI == 1) {
                    loginCode();
                } else if (typeUI == JUMPPOS) {
                    ActivityUtil.toLoginActivity(this , 1);
                } else {
                    loginPhone();
                }
                break;
            case R.id.phoneLogin://免密登录
                // Finishing returns to the LoginActivity beneath, which opened this password
                // screen through passLogin.
                finish();
                break;
            case R.id.zhuce://跳转注册
                ActivityUtil.toRegisterActivity(this , JUMPPOS);
                break;
            case R.id.forget_password://忘记密码
                ActivityUtil.toRegisterActivity(this , 1);
                break;
            case R.id.passLogin://密码登录
                ActivityUtil.toLoginActivity(this , 2);
                break;
            case R.id.login_dialog_qq_img://QQ登录
                showLoadingDialog();
                getQQCode();
                break;
        }
    }


    /**
     * 微信登录
     * @param code
     */
    public void login(String code) {
        // Clears any leftover keys before the WeChat code is sent under the "login_wechat" tag.
        if (params.size() != 0)
            params.clear();
        params.put("code" , code);
        request.get("login_wechat" , "login_wechat" , params);
    }

    /**
     * QQ登录
     * @param openid
     * @param accessToken
     */
    public void loginQQ(String openid, String accessToken) {
        if (params.size() != 0)
            params.clear();
        params.put("openid" , openid);
        params.put("access_token" , accessToken);
        request.get("login_qq" , "login_qq" , params);
    }

    /**
     * 密码登录
     */
    public void loginPhone() {
        if (params.size() != 0)
            params.clear();
        params.put("account" , phone + "");
        params.put("password" , password);
        // The phone is stored before the request, so it is prefilled next time even if login
        // fails.
        PreferenceHelper.putString("phone" , phone);
        showLoadingDialog();
        request.get("login_account" , "login_account" , params);
    }

    /**
     * 获取验证码
     */
    public void getCode() {
        if (params.size() != 0)
            params.clear();
        params.put("mobile" , phone + "");
        params.put("u_action" , "captcha");
        PreferenceHelper.putString("phone" , phone);
        showLoadingDialog();
        // The tag "login_mobileget" differs from the endpoint "login_mobile", so a code-sent reply
        // is told apart from a code-login reply in handleActionSuccess.
        request.get("login_mobileget" , "login_mobile" , params);
    }

    /**
     * 验证码登录
     */
    public void loginCode() {
        if (params.size() != 0)
            params.clear();
        params.put("mobile" , phone + "");
        params.put("captcha" , code);
        // Here the same endpoint is called with u_action "activate" and the captcha, where getCode
        // uses "captcha".
        params.put("u_action" , "activate");
        PreferenceHelper.putString("phone" , phone);
        showLoadingDialog();
        request.get("login_mobile" , "login_mobile" , params);
    }


    /**
     * 微信登录
     */
    public void getWxCode() {
        // Sends a WeChat authorization request through the app-wide API. The resulting code does
        // not return here; it comes back later through MyHandler.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_deme_test";
        if (MyApplication.mWxApi.isWXAppInstalled()) {
            MyApplication.mWxApi.sendReq(req);
        } else {
            // Without WeChat installed, no callback will ever come, so the dialog is closed here.
            dismissDialog();
            ToastUtil.showShort("请先安装微信");
        }
    }


    /**
     * QQ登录
     */
    public void getQQCode() {
        // A login flow is started only when no valid QQ session exists; its outcome reaches
        // onComplete, onError or onCancel on this activity.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this , "" , this);
        }
    }


    @Override
    public void handleActionSuccess(String type , Object result) {
        super.handleActionSuccess(type , result);
        try {
            dismissDialog();
            // All four login tags share one success path: store the token, show a toast, call
            // PlayerUtils.addListerHistory, post SUCCESS, then finish.
            if (type.equals("login_wechat") || type.equals("login_account") || type.equals("login_mobile") || type.equals("login_qq")) {
                JSONObject json = new JSONObject(result.toString());
                // A reply without "token" throws JSONException; the catch below swallows it, so
                // nothing is stored and the screen stays open.
                String token = json.getString("token");
                PreferenceHelper.putString("token" , token);
                ToastUtil.showShort("登录成功");
                PlayerUtils.addListerHistory();
                // Every registered LoginActivity, this one included, receives this in onEvent and
                // finishes, which closes any login screens stacked beneath.
                EventBus.getDefault().post(LoginStateEnum.SUCCESS);
                // Only the WeChat and QQ logins set the "first_bind" flag.
                if (type.equals("login_wechat")) {
                    PreferenceHelper.putBoolean("first_bind" , true);
                } else if (type.equals("login_qq")) {
                    PreferenceHelper.putBoolean("first_bind" , true);
                }
                finish();
            } else if (type.equals("login_mobileget")) {//请求获取验证码成功
                sendBtn.setEnabled(false);
                mHandler.sendEmptyMessage(JUMPPOS);
                ToastUtil.showShort("发送验证码成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handleActionError(String type , Object result) {
        super.handleActionError(type , result);
        try {
            dismissDialog();
            // Unlike the success path, this also covers "login_mobileget", so a failed code
            // request shows the server's message too.
            if (type.equals("login_wechat") || type.equals("login_account") || type.equals("login_mobile") || type.equals("login_mobileget") || type.equals("login_qq")) {
                JSONObject json = new JSONObject(result.toString());
                String message = json.getString("message");
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showShort("" + message);
                }
                // FAILED is posted, but onEvent only reacts to SUCCESS, so the login screens stay
                // open.
                EventBus.getDefault().post(LoginStateEnum.FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            MyApplication.getInstance().setHandler(handler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initViewFromXML so a destroyed screen no longer receives
        // login events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data) {
        super.onActivityResult(requestCode , resultCode , data);
        // Forwards the result to the QQ SDK, which delivers it to this activity's IUiListener
        // methods.
        Tencent.onActivityResultData(requestCode , resultCode , data , this);
        // Separately, a RESULT_OK result for request code 0 also finishes this screen.
        if (resultCode == RESULT_OK && requestCode == 0) {
            finish();
        }
    }

    /**
     * EventBus delivers posted LoginStateEnum values to this method on every registered instance;
     * only SUCCESS closes the screen.
     */
    public void onEvent(LoginStateEnum loginState) {
        if (loginState == LoginStateEnum.SUCCESS) {
            finish();
        }
    }

    @Override
    public void fillView() throws Exception {
    }

}

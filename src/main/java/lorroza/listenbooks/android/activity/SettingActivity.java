/*
 * Settings screen that binds its rows and toggles from activity_setting, shows the app version,
 * cache size and login-dependent rows, and sends every row tap through one onClick switch. The
 * views are looked up in initData, so fillView and initListener depend on those fields already
 * being set. Network calls go through OKhttpRequest with an action string that comes back through
 * handleActionSuccess. The new-version row is set from UserInfo when the screen opens and later
 * from HaveNewVersionEnum events on EventBus. Unread feedback counts arrive through unreadMsg and
 * reach the view via a Handler message.
 */
package lorroza.listenbooks.android.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.callback.FeedBackMsg;
import lorroza.listenbooks.android.dialog.SubscribeDialog;
import lorroza.listenbooks.android.enumeration.HaveNewVersionEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.Constants;
import lorroza.listenbooks.android.utils.DataCleanManager;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class SettingActivity extends BaseActivity implements FeedBackMsg {

    private TextView version;
    private TextView outLogin;
    private TextView cache;
    private TextView version1;
    private TextView haveNewVersion;
    private LinearLayout clearCache;
    private LinearLayout testVersion;
    private LinearLayout feedBack;
    private LinearLayout weChat;
    private LinearLayout permissionLayout;
    private LinearLayout aboutLayout;
    private LinearLayout serviceLayout;
    private LinearLayout privacyLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout cancellationLayout;
    private CheckBox open_subscribe;
    private CheckBox open_lockScreen;
    private LinearLayout userInfo;
    private TextView weChatText;
    private TextView feedBackDot1;
    private TextView feedBackDot2;
    private TextView currentVersion;
    private LinearLayout commentLayout;
    private int type;
    private LinearLayout checkVersion;
    public OKhttpRequest request;
    /**
     * Built during construction, so it binds to the looper of the thread that created the
     * activity; unreadMsg posts here rather than touching feedBackDot2 directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // unreadMsg only ever sends what == 1; a null or empty payload still shows the badge,
            // with the text "1".
            if (msg.what == 1) {
                String unReadMsg = null;
                if (msg.obj != null) {
                    unReadMsg = msg.obj.toString();
                }
                feedBackDot2.setVisibility(View.VISIBLE);
                feedBackDot2.setText(TextUtils.isEmpty(unReadMsg) ? "1" : unReadMsg);
            }

            return false;
        }
    });

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_setting);
        new TitleBuilder(this).setLeftIcoShow().isImmersive(true)
                .setTitleText( "设置");
    }

    @Override
    public void initData() throws Exception {
        // Registration is needed for onEvent to receive HaveNewVersionEnum posts; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        version = (TextView) findViewById(R.id.version);
        version1 = (TextView) findViewById(R.id.version1);
        outLogin = (TextView) findViewById(R.id.outLogin);
        cache = (TextView) findViewById(R.id.cache);
        haveNewVersion = (TextView) findViewById(R.id.haveNewVersion);
        clearCache = (LinearLayout) findViewById(R.id.clearCache);
        testVersion = (LinearLayout) findViewById(R.id.testVersion);
        feedBack = (LinearLayout) findViewById(R.id.feedBack);
        open_subscribe = (CheckBox) findViewById(R.id.open_subscribe);
        open_lockScreen = (CheckBox) findViewById(R.id.open_lockScreen);
        userInfo = (LinearLayout) findViewById(R.id.userInfo);
        feedBackDot1 = (TextView) findViewById(R.id.feedBackDot1);
        feedBackDot2 = (TextView) findViewById(R.id.feedBackDot2);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedbackLayout);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        checkVersion = (LinearLayout) findViewById(R.id.checkVersion);
        weChat = (LinearLayout) findViewById(R.id.weChat);
        weChatText = (TextView) findViewById(R.id.weChatText);
        serviceLayout = (LinearLayout) findViewById(R.id.serviceLayout);
        privacyLayout = (LinearLayout) findViewById(R.id.privacyLayout);
        cancellationLayout = (LinearLayout) findViewById(R.id.cancellationLayout);
        permissionLayout = (LinearLayout) findViewById(R.id.permissionLayout);
        aboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
        currentVersion = (TextView) findViewById(R.id.currentVersion);
        // Both toggles default to checked when the preference has never been written.
        open_subscribe.setChecked(PreferenceHelper.getBoolean("is_subscribe", true));
        open_lockScreen.setChecked(PreferenceHelper.getBoolean("open_lock_screen", true));
        // Cache size is read once on open and read again in onClick after clearing.
        cache.setText(DataCleanManager.getTotalCacheSize(this));
    }

    @Override
    public void fillView() throws Exception {
        // typeId defaults to 0 when the caller passes nothing; only 1 changes behaviour, at the
        // end of this method.
        type = getIntent().getIntExtra("typeId", 0);
        version.setText("当前版本V" + Util.getVersionName());
        currentVersion.setText("当前版本V" + Util.getVersionName());
        // When isHaveVersion is true, have() shows version1 and hides haveNewVersion; otherwise
        // the two visibilities are swapped.
        if (UserInfo.getInstance().isHaveVersion()) {
            have();
        } else {
            haveNewVersion.setVisibility(View.VISIBLE);
            version1.setVisibility(View.GONE);
        }
        // The logout, profile and account-cancellation rows appear only for a logged-in user.
        if (AppUtils.isLogin()) {
            outLogin.setVisibility(View.VISIBLE);
            userInfo.setVisibility(View.VISIBLE);
            cancellationLayout.setVisibility(View.VISIBLE);
        } else {
            outLogin.setVisibility(View.GONE);
            userInfo.setVisibility(View.GONE);
            cancellationLayout.setVisibility(View.GONE);
        }
        // Runs after the UserInfo check, so typeId 1 forces the version1 row on whatever that
        // check chose.
        if (type == 1) {
            have();
        }
    }

    @Override
    public void initListener() throws Exception {
        outLogin.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        testVersion.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        userInfo.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        weChat.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        cancellationLayout.setOnClickListener(this);
        permissionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        // This row has no field, so it is looked up here; its taps feed the mHits counter.
        findViewById(R.id.linear_version).setOnClickListener(this);
        open_subscribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking writes nothing here; the checkbox is handed to SubscribeDialog
                // instead. Only checking stores true straight away.
                if (!isChecked) {
                    new SubscribeDialog(SettingActivity.this, open_subscribe).show();
                } else {
                    PreferenceHelper.putBoolean("is_subscribe", isChecked);
                }
            }
        });
        open_lockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike subscribe, this toggle stores the new value straight away in both
                // directions.
                PreferenceHelper.putBoolean("open_lock_screen", isChecked);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // BaseActivity sees the click first; ids it does not use fall through to the switch below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.testVersion:
                // Created on the first tap and reused after that; its reply comes back to
                // handleActionSuccess under the "checkForUpdates" tag.
                if (request == null) {
                    request = new OKhttpRequest(this);
                }
                request.get("checkForUpdates", UrlUtils.APP_CHECK_UPDATE_URL + Util.getAppMetaData(this),
                        null);
                break;
            case R.id.outLogin:
                outDialog();
                break;
            case R.id.weChat:
                // Copies whatever text the weChatText view currently shows, not a fixed value.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(weChatText.getText());
                ToastUtil.showShort("复制成功");
                break;
            case R.id.feedBack:
                ActivityUtil.toWebViewActivity(this, UrlUtils.huaxi+ "voiceduser_opinion");
                break;
            case R.id.clearCache:
                // Recomputing after the clear lets the label show what is left rather than the old
                // total.
                DataCleanManager.clearAllCache(this);
                cache.setText(DataCleanManager.getTotalCacheSize(this));
                ToastUtil.showShort("清除缓存成功");
                break;
            case R.id.userInfo:
                ActivityUtil.toCommonActivity(this, EditProfileActivity.class);
                break;
            case R.id.commentLayout:
                toStore();
                break;
            case R.id.feedbackLayout:
                ActivityUtil.toCommonActivity(this, FeedBackActivity.class);
                break;
            case R.id.privacyLayout:
                // With a connection, the page URL is the constant formatted with the package name;
                // without one, the local copy opens with the extra true flag. The service and
                // permission rows follow the same pattern.
                if (Util.getNetConnectState(this)) {
                    ActivityUtil.toWebViewActivity(this,
                            String.format(Constants.PRIVACY_POLICY, getPackageName()));
                } else {
                    ActivityUtil.toWebViewActivity(this, Constants.PRIVACY_POLICY_LOCAL, true);
                }
                break;
            case R.id.serviceLayout:
                if (Util.getNetConnectState(this)) {
                    ActivityUtil.toWebViewActivity(this,
                            String.format(Constants.SERVICE_AGREEMENT, getPackageName()));
                } else {
                    ActivityUtil.toWebViewActivity(this, Constants.SERVICE_AGREEMENT_LOCAL, true);
                }
                break;
            case R.id.permissionLayout:
                if (Util.getNetConnectState(this)) {
                    ActivityUtil.toWebViewActivity(this,
                            String.format(Constants.PERMISSTION_SPECIFIATION, getPackageName()));
                } else {
                    ActivityUtil.toWebViewActivity(this, Constants.PERMISSTION_SPECIFIATION_LOCAL, true);
                }
                break;
            case R.id.cancellationLayout:
                // UrlUtils.REQUEST_INTERFACE is read when the row is tapped, so a debug server
                // switch below also changes this page and the feedback page.
                ActivityUtil.toWebViewActivity(this, UrlUtils.REQUEST_INTERFACE + "user_unregister?format=html");
                break;
            case R.id.aboutLayout:
                ActivityUtil.toAboutActivity(this);
                break;
            case R.id.linear_version:
                // in a debuggable build, three taps within 500 ms switch to the development server
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                // mHits starts as all zeros, so the 500 ms window can only pass once three real
                // uptime stamps fill the array.
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        && mHits[mHits.length - 1] - mHits[0] <= 500) {
                    // These are static fields, so the switch lasts for the whole process and
                    // affects every later request built from them.
                    UrlUtils.REQUEST_INTERFACE = "http://dev-server.example/";
                    UrlUtils.huaxi = "http://dev-server.example/";
                    Toast.makeText(this, "已切换为开发模式", Toast.LENGTH_SHORT).show();
                    Log.d("baseUrl_",UrlUtils.huaxi);
                }
                break;
        }
    }

    private void toStore() {
        try {
            // Opens the app's own listing through a market: URI; if no installed app handles it,
            // startActivity throws and the catch shows a toast instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort("您的手机没有安装Android应用市场");
            e.printStackTrace();
        }
    }

    private void exitLogin() {
        try {
            // If no AAID was ever stored, a freshly generated UUID is sent as the device serial.
            String AAID = PreferenceHelper.getString("AAID", Util.getUUid().toString());
            Map<String, String> params = new HashMap<>();
            params.put("sn", AAID);
            params.put("token", PreferenceHelper.getString("token", ""));
            // The reply is not used: handleActionSuccess only acts on "checkForUpdates".
            new OKhttpRequest(this).get("login_logout", "login_logout", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void outDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.book_reader_prompt))
                .setMessage(getResources().getString(R.string.book_reader_sure_to_login_out))
                .setNegativeButton(getResources().getString(R.string.book_reader_cancel_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.book_reader_sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // exitLogin reads the "token" preference into its params while it
                                // runs, so it is called before AppUtils.clearToken.
                                exitLogin();
                                AppUtils.clearToken();
                                dialog.dismiss();
                                // Leaves settings once logout starts; the logout request is not
                                // awaited.
                                finish();
                            }
                        })
                .create().show();
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        switch (action) {
            case "checkForUpdates":
                // Only the update check is handled here; the true flag and the parsing of result
                // are left to Util.chechForUpdata.
                Util.chechForUpdata(action, result, this, true);
                break;
        }
    }

    @Override
    public void handleActionError(String action, Object error) {
        super.handleActionError(action, error);
    }

    /**
     * Rolling window of the last three linear_version tap times, in uptime milliseconds.
     */
    long[] mHits = new long[3];
    /**
     * Called by EventBus for each HaveNewVersionEnum post while registered.
     */
    public void onEvent(HaveNewVersionEnum enums) {
        if (enums == HaveNewVersionEnum.HAVE) {
            have();
        } else {
            // Calling have() and then swapping back leaves version1 hidden and haveNewVersion
            // shown, the same state fillView sets when UserInfo reports no version.
            have();
            version1.setVisibility(View.GONE);
            haveNewVersion.setVisibility(View.VISIBLE);
        }
    }

    private void have() {
        version1.setVisibility(View.VISIBLE);
        haveNewVersion.setVisibility(View.GONE);
    }

    @Override
    public void unreadMsg(String value) {
        Message msg = new Message();
        msg.obj = value;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

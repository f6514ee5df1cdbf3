/*
 * Runs the launch screen and decides when to open MainActivity. If the privacy protocol has not
 * been accepted, a dialog is created. Otherwise getAd picks an SDK splash ad, a stored image with
 * a countdown, or a short delay, based on the stored "server_ad" value. All routes end by sending
 * message 0 to the shared handler. That message clears pending messages and calls toMain, which
 * starts MainActivity and finishes this screen. Pending messages are also removed in onDestroy, so
 * a delayed message cannot open MainActivity after the screen is gone.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.dialog.PrivacyProtocolDialogThree;
import lorroza.listenbooks.android.dialog.PrivacyProtocolDialogTwo;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Countdown value for the stored-image splash. Each message 1 lowers it before displaying it,
     * so the label shows 5 down to 1.
     */
    private int num = 6;
    private TextView skip_ad;
    private ImageView splash;
    private boolean flag = false;
    private boolean isClickAd = false; // 是否点击广告跳转
    private boolean isClickVideo = false; // 是否点击广告视频跳转
    /**
     * Set false in onPause and true at the end of onResume. next only acts when it is true.
     */
    public boolean canJump = false; // 防止重复跳转
    private PrivacyProtocolDialogThree privacyProtocolDialogThree;
    private PrivacyProtocolDialogTwo privacyProtocolDialogTwo;
    private boolean needStartDemoList = true;
    private boolean clickJump = false;

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A tap on the SDK ad leaves this screen. When the user returns, it goes straight on to
        // MainActivity.
        if (isClickAd || isClickVideo) {
            handler.sendEmptyMessage(0);
        }

        if (canJump) {
            next();
        }
        canJump = true;
    }

    private void next() {
        if (canJump) {
            if (needStartDemoList) {
                handler.sendEmptyMessage(0);
            }
            this.finish();
        } else {
            canJump = true;
        }
    }

    /**
     * Message 0 goes to MainActivity. Message 1 is one tick of the skip countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Clears any queued countdown tick or delayed message 0, so toMain runs only
                    // once per path.
                    handler.removeCallbacksAndMessages(null);
                    toMain();
                    break;
                case 1:
                    // Ticks once a second. Starting from 6, the label reads "跳过5" through "跳过1".
                    // When num is 1, message 0 is scheduled one second later, about six seconds
                    // after the first tick.
                    if (num > 1) {
                        num--;
                        skip_ad.setText("跳过" + num);
                        handler.sendEmptyMessageDelayed(1, 1000);

                    } else {
                        // While a privacy dialog is showing, the countdown stops without going on,
                        // leaving the dialog in control of what happens next.
                        if ((privacyProtocolDialogTwo != null &&
                                privacyProtocolDialogTwo.isShowing()) ||
                                (privacyProtocolDialogThree != null &&
                                        privacyProtocolDialogThree.isShowing()))
                            break;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }

                    break;
            }
        }
    };

    public void showPrivacyDialog(int src) {
        // Once the protocol has been accepted, the stored flag skips the dialog on every later
        // launch.
        if (PreferenceHelper.getBoolean("agreePrivacyProtocol", false)) {
            getAd();
        } else {
            privacyProtocolDialogTwo = new PrivacyProtocolDialogTwo(this, src);
        }
    }

    public void getAd() {
        // An unset value reads as -1 and takes the default branch.
        switch (PreferenceHelper.getInt("server_ad", -1)) {
            case 1:   //穿山甲广告
            case 2:   //穿山甲广告

                getTTAdSplash();
                break;

            case 3:
                String ad_image = PreferenceHelper.getString("splash_img", "");
                // With no stored image URL, the image and skip label are hidden and the app goes
                // on after one second.
                if (!TextUtils.isEmpty(ad_image)) {
                    splash.setVisibility(View.VISIBLE);
                    skip_ad.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(splash, ad_image);
                    handler.sendEmptyMessage(1);
                } else {
                    splash.setVisibility(View.GONE);
                    skip_ad.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
                break;

            // Any other value shows no ad and opens MainActivity after one second.
            default:
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
        }
    }

    public void showPrivacyDialogThree() {
        privacyProtocolDialogThree = new PrivacyProtocolDialogThree(this);
    }

    /**
     * Clears pending messages again because toMain is also called directly, not only from message
     * 0.
     */
    public void toMain() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // flag is set only when the user tapped the splash image. In that case the stored
        // "splash_info" string is passed to MainActivity.
        if (flag) {
            intent.putExtra("splash_info", PreferenceHelper.getString("splash_info", ""));
        }
        flag = false;
        this.startActivity(intent);
        this.finish();

    }

    private void sendHandler() throws Exception {
        handler.sendEmptyMessageDelayed(0, 0);
    }

    // 穿山甲广告模块
    private TTAdNative mTTAdNative;

    // 穿山甲广告模块view
    private RelativeLayout relativeView;

    /**
     * Requests one portrait splash ad sized 1080×1920. Loading errors and timeouts go to
     * MainActivity at once instead of waiting.
     */
    public void getTTAdSplash() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

        int height = 1920;
        int width = 1080;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("887346167")
                .setImageAcceptedSize(width, height)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediaExtra("media_extra")
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("getAD", "onError");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onTimeout() {
                Log.d("getAD", "onTimeout");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                //获取splashView
                relativeView.removeAllViews();
                // The container's children are cleared first, so only the newly loaded ad view is
                // shown.
                View view = ttSplashAd.getSplashView();
                relativeView.addView(view);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        isClickAd = true;

                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("getAD", "onAdSkip");
                        // clickJump marks a skip, so the later time-over callback does not send a
                        // second message 0.
                        clickJump = true;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onAdTimeOver() {
                        // When the ad was skipped or clicked, the move on is already handled by
                        // onAdSkip or by onResume after the click.
                        if (!clickJump && !isClickAd) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initViewFromXML() {
        // Fullscreen is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContent(R.layout.activity_splash);
        splash = (ImageView) findViewById(R.id.splash);
        skip_ad = (TextView) findViewById(R.id.skip_ad);
        // The views are found before showPrivacyDialog runs, because getAd may use splash, skip_ad
        // and relativeView right away.
        relativeView = (RelativeLayout) findViewById(R.id.relativeView);
        skip_ad.setOnClickListener(this);
        splash.setOnClickListener(this);

        // 未同意隐私协议时弹出隐私弹窗，否则加载广告
        showPrivacyDialog(0);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_ad:
                Log.d("getAD", "skip_ad");
                handler.sendEmptyMessage(0);
                break;
            case R.id.splash:
                flag = true;
                Log.d("getAD", "splash");
                handler.sendEmptyMessage(0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any delayed countdown or message 0 from starting MainActivity after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

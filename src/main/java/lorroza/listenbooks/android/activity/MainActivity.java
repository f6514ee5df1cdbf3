/*
 * Hosts the app's four main tabs in a ViewPager with a custom bottom bar, and a floating round
 * button that shows the cover, progress and spin state of the current or last-played book. Setup
 * runs in the base-class hooks: layout and tabs, then network calls and permissions, then the last
 * history entry is loaded into the button. Results of the update check and the server check come
 * back through handleActionSuccess under the action names used when the requests were sent. The
 * server check response is saved into preferences for splash, payment and VIP screens, and may
 * open an activity pop-up. The player registers this class as its PlayerButtonShow so it can push
 * cover, play-state and progress changes into the button.
 */
package lorroza.listenbooks.android.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.bean.EditTagBean;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.PayBean;
import lorroza.listenbooks.android.bean.ServerCheckBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.callback.PlayerButtonShow;
import lorroza.listenbooks.android.dialog.ActivityPopDialog;
import lorroza.listenbooks.android.dialog.PrivacyProtocolDialogTwo;
import lorroza.listenbooks.android.enumeration.RefreshDynamicEnum;
import lorroza.listenbooks.android.fragment.mainfragment.BigCollectFragment;
import lorroza.listenbooks.android.fragment.mainfragment.FindFragment;
import lorroza.listenbooks.android.fragment.mainfragment.HomePageFragment;
import lorroza.listenbooks.android.fragment.mainfragment.MeFragment;
import lorroza.listenbooks.android.fragment.mainfragment.NewHomePageFragment;
import lorroza.listenbooks.android.fragment.mainfragment.NewMeFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.CircleProgressBar;

public class MainActivity extends BaseActivity implements PlayerButtonShow {


    /**
     * Page order is home, collect, find, me, and must match the order of checkBoxes and textViews
     * and the indices used in onClick.
     */
    private List<Fragment> fragmentList;
    private HomePageFragment homePageFragment;
    private NewHomePageFragment newHomePageFragment;
    private MeFragment meFragment;
    private NewMeFragment newMeFragment;

    private ViewPager viewPager;
    /**
     * Index of the highlighted tab; switchFrament reads it to clear the previous tab and then
     * overwrites it.
     */
    private int lastShowFragment = 0;
    private Map<String, String> params;
    public OKhttpRequest request;


    private RelativeLayout home_navigation;  //底部导航
    private ImageView sy_img;  //图标
    private TextView sy_text;  //首页文字
    private ImageView find_img;  //发现图标
    private TextView find_text;  //发现文字
    private ImageView collect_img;  //收藏图标
    private TextView collect_text;  //收藏文字
    private ImageView my_img;
    private TextView my_text;
    private RoundedImageView player_button;
    private CircleProgressBar progress_bar;
    private ImageView play_icon;
    private LinearLayout sy_layout;   //首页布局
    private LinearLayout find_layout;  //发现布局
    private LinearLayout collect_layout;  //收藏布局
    private LinearLayout my_layout;  //我的布局
    private ImageView big_play_btn;  //中间被选中图标
    private String[] mTitles = {"趣听小说", "", "", ""};


    /**
     * Indexed in parallel with fragmentList, so the icon and label at position i belong to page i;
     * the add order below sets this.
     */
    private List<ImageView> checkBoxes = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();
    private String splashInfo;
    private boolean isFront = false;


    @Override
    public void initViewFromXML()throws Exception {
        // The bus is registered here and unregistered in onDestroy, so the onEvent methods only
        // receive posts while the activity exists.
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // Target passed in from the splash screen, either a web address or a URI carrying a
        // book_id query parameter; jumpDetail reads it.
        splashInfo = getIntent().getStringExtra("splash_info");
        home_navigation = findViewById(R.id.home_navigation);
        viewPager = findViewById(R.id.viewPager);
        player_button = findViewById(R.id.player_button);
        progress_bar = findViewById(R.id.progress_bar);
        play_icon = findViewById(R.id.play_icon);
        sy_layout = findViewById(R.id.sy_layout);
        find_layout = findViewById(R.id.find_layout);
        collect_layout = findViewById(R.id.collect_layout);
        my_layout = findViewById(R.id.my_layout);
        sy_img = findViewById(R.id.sy_img);
        find_img = findViewById(R.id.find_img);
        collect_img = findViewById(R.id.collect_img);
        my_img = findViewById(R.id.my_img);
        sy_text = findViewById(R.id.sy_text);
        find_text = findViewById(R.id.find_text);
        collect_text = findViewById(R.id.collect_text);
        my_text = findViewById(R.id.my_text);
        big_play_btn = findViewById(R.id.big_play_btn);
        checkBoxes.add(sy_img);
        checkBoxes.add(collect_img);
        checkBoxes.add(find_img);
        checkBoxes.add(my_img);
        textViews.add(sy_text);
        textViews.add(collect_text);
        textViews.add(find_text);
        textViews.add(my_text);
        // Install time is stored in seconds and written only while still 0, so later launches keep
        // the first value; showActivityDialog compares against it.
        long install_app_time = PreferenceHelper.getLong("install_app_time", 0);
        if (install_app_time == 0) {  //第一次安装app记录安装时间
            PreferenceHelper.putLong("install_app_time", System.currentTimeMillis() / 1000);
        }
        UserInfo.getInstance().setHaveVersion(false);
        // Order matters: initFragment needs viewPager and the icon lists filled above, and
        // jumpDetail needs splashInfo.
        initFragment();
        jumpDetail();
        showPrivacyDialog();
    }


    /**
     * Opens the page the splash screen pointed to: anything starting with "http" goes to the web
     * view; otherwise the string is parsed as a URI and a book detail page opens only when book_id
     * is present and numeric, for example "?book_id=123". The "start_ad_image" event is recorded
     * for every non-http value, even if no page opens.
     */
    private void jumpDetail() {
        if (TextUtils.isEmpty(splashInfo)) {
            return;
        }

        if (splashInfo.startsWith("http")) {
            ActivityUtil.toWebViewActivity(this, splashInfo);
        } else {
            Uri uri = Uri.parse(splashInfo);
            String book_id = uri.getQueryParameter("book_id");
            Util.eventMethod(this, "start_ad_image");

            if (!TextUtils.isEmpty(book_id) && Util.isNumeric(book_id)) {
                ActivityUtil.toBookDetailsActivity(this, book_id);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initData()throws Exception {
        request = new OKhttpRequest(MainActivity.this);
        params = new HashMap<>();
        ListenerManager.getInstance().setPlayerButtonShow(this);
        // The action name "checkForUpdates" is the key handleActionSuccess switches on to route
        // the response to the update check.
        request.get("checkForUpdates", UrlUtils.APP_CHECK_UPDATE_URL + Util.getAppMetaData(this), null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for these four permissions with request code 0; the method carries the API 23
            // annotation and the check also guards the call at runtime.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        activityPop();
    }

    @Override
    public void fillView()throws Exception {
        // Runs after initViewFromXML, so progress_bar and player_button are already bound.
        setPlayData();
    }



    /**
     * 活动弹框
     */
    private void activityPop() throws Exception {
        //活动接口
        request.get(ServerCheckBean.class, "server_check", "server_check", null);
    }




    /**
     * Shows the floating player button only when the history has a first entry: with a positive
     * duration the saved progress is drawn, otherwise the bar is set to 360; the cover is then
     * loaded into the button. With no history the button keeps its layout visibility.
     */
    private void setPlayData() {
        HisToryItem item = PlayerUtils.QueryHistoryFirstDB();
        if (item != null) {
            if (item.getDuration() > 0) {
                progress_bar.update(PreferenceHelper.getNowProgress());
            } else {
                progress_bar.update(360);
            }
            player_button.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(player_button, item.getBook_image());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        // Only restarts or clears the spin when no animation is attached, so a rotation already
        // running is not reset on every resume.
        if (player_button != null) {
            if (player_button.getAnimation() == null) {
                setPlayerStatus();
            }
        }
    }


    /**
     * Loaded lazily the first time playback is seen and then reused for every later start.
     */
    Animation operatingAnim;

    /**
     * Reads the saved play flag: when playing, the button spins with a linear interpolator and the
     * play icon is marked selected; otherwise the icon is unselected and the spin is cleared.
     */
    public void setPlayerStatus() {
        if (PreferenceHelper.getIsPlay()) {
            if (operatingAnim == null) {
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            }
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            player_button.startAnimation(operatingAnim);
            setSelectState(true);
        } else {
            if (player_button != null) {
                setSelectState(false);
                player_button.clearAnimation();
            }
        }
    }


    @Override
    public void initListener()throws Exception  {
        sy_layout.setOnClickListener(this);
        find_layout.setOnClickListener(this);
        collect_layout.setOnClickListener(this);
        my_layout.setOnClickListener(this);
        big_play_btn.setOnClickListener(this);
        player_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player opens only when isFastClick(500) returns true, so taps closer
                // together than that interval are dropped.
                if (Util.isFastClick(500)) {
                    PlayerUtils.startListener(MainActivity.this);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, whether by swipe, tab tap or setCurrentItem, updates the
                // bottom bar highlight through switchFrament.
                switchFrament(lastShowFragment, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void handleActionError(String action, Object result) {
        super.handleActionError(action, result);
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        // The action string matches the name given to request.get, so a new request needs its own
        // case here.
        super.handleActionSuccess(action, result);
        switch (action) {
            case "checkForUpdates":
                Util.chechForUpdata(action, result, MainActivity.this, false);
                break;
            case "server_check":  //获取服务器检测接口成功
                showActivityDialog(result);
                break;
        }
    }


    /**
     * 显示活动弹框
     */
    private void showActivityDialog(Object result) {
        // Any exception while reading the response is caught and printed, so a partial response
        // leaves whatever preferences were already written.
        try {
            ServerCheckBean serverCheckBean = (ServerCheckBean) result;
            if (serverCheckBean == null) {
                return;
            }
            if (serverCheckBean.getData() == null) {
                return;
            }

            // Ad type and payment settings are saved before any check that may return early, so
            // they are stored even when no activity is sent.
            PreferenceHelper.putInt("server_ad", serverCheckBean.getData().getAd_type());
            if (serverCheckBean.getData().getPay() != null) {
                PayBean pay = serverCheckBean.getData().getPay();
                // Empty values fall back to "app" and "wechatpay".
                PreferenceHelper.putString("app_or_html", TextUtils.isEmpty(pay.getType()) ? "app" : pay.getType());
                PreferenceHelper.putString("alipay_or_wechatpay", TextUtils.isEmpty(pay.getDefault_pay()) ? "wechatpay" : pay.getDefault_pay());
                PreferenceHelper.putString("recharge_url", pay.getUrl_recharge());
                PreferenceHelper.putString("vip_url", pay.getUrl_vip());
                if (pay.getVip() != null && pay.getVip().getOne_month() != null) {
                    Log.d("one_month", "解析成功===" + pay.getVip().getOne_month().getSupport());
                    PreferenceHelper.putInt("one_month", pay.getVip().getOne_month().getSupport());
                }
                Log.d("app_or_html", "执行正确");
            }

            // The 0.1 factors cancel, leaving height divided by width: 2340x1080 gives about 2.17,
            // so the regular splash image is saved, while 1920x1080 gives about 1.78, below 1.8,
            // so the 3x image is saved.
            double ratio = 0.1 * BaseActivity.deviceHeight / (0.1 * BaseActivity.deviceWidth);
            PreferenceHelper.putString("splash_img", ratio < 1.8 ? serverCheckBean.getData().getSplashscreen_3x() : serverCheckBean.getData().getSplashscreen());   //保存启动页大图片
            PreferenceHelper.putString("splash_info", serverCheckBean.getData().getSplashscreen_url());   //保存启动页跳转信息
            // Returning here also skips the VIP activity settings below, so those are only stored
            // when an activities block is present.
            if (serverCheckBean.getData().getActivities() == null) {
                return;
            }
            ServerCheckBean.DataBean.ActivitiesBean activitiesBean = serverCheckBean.getData().getActivities();
            ServerCheckBean.DataBean.PayActivitiesBean pay_activities = serverCheckBean.getData().getPay_activities();
            if (pay_activities != null) {
                if (pay_activities.getStop_time() != null) {
                    PreferenceHelper.putString("vip_act_time", pay_activities.getStop_time());
                }
                PreferenceHelper.putInt("vip_show_count_down", pay_activities.getStop_time_show());
                PreferenceHelper.putInt("vip_act", pay_activities.getOpen());
                // The banner is saved only when the activity is open and both sizes exist; screens
                // at least 1080 pixels wide get the X3 image.
                if (pay_activities.getOpen() == 1 && pay_activities.getBanner() != null && !TextUtils.isEmpty(pay_activities.getBanner().getX2()) && !TextUtils.isEmpty(pay_activities.getBanner().getX3())) {
                    PreferenceHelper.putString("vip_act_img", BaseActivity.deviceWidth >= 1080 ? pay_activities.getBanner().getX3() : pay_activities.getBanner().getX2());
                }
            }
            if (activitiesBean.getOpen() != 1) {   //后台控制活动是否打开
                return;
            }
            long installTime = PreferenceHelper.getLong("install_app_time", 0);  //app第一次安装的时间
            Log.d("install_app_time", "安装时间=" + installTime);
            if (installTime == 0) {
                return;
            }
            long currentTime = System.currentTimeMillis() / 1000;
            // 60 * 60 * 24 is one day in seconds. With an install time of 1,000,000 and now
            // 1,090,000, time is 1,003,600, which is greater, so the dialog opens; within the
            // first day it does not.
            long time = currentTime - 60 * 60 * 24;
            if (time > installTime) {  //这里可以控制距离第一次安装app的时间
                // Narrower screens, below 1080 pixels, get the X2 image.
                new ActivityPopDialog(this, deviceWidth < 1080 ? activitiesBean.getImages().getX2() : activitiesBean.getImages().getX3(), activitiesBean.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the four pages in the fixed tab order and hands them to the adapter.
     */
    private void initFragment() throws Exception{
        fragmentList = new ArrayList<>();
        newHomePageFragment = new NewHomePageFragment();
        meFragment = new MeFragment();
        newMeFragment = new NewMeFragment();
        fragmentList.add(newHomePageFragment);
        fragmentList.add(new BigCollectFragment());
        fragmentList.add(new FindFragment());
        fragmentList.add(newMeFragment);
        HomePageTabAdapter adapter = new HomePageTabAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every page stays alive when switching tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // lastShowFragment is 0 here, so the call only selects the first tab without clearing any
        // other.
        switchFrament(lastShowFragment, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sy_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.collect_layout:
                viewPager.setCurrentItem(1);
                break;
            case R.id.find_layout:
                viewPager.setCurrentItem(2);
                break;
            case R.id.my_layout:
                viewPager.setCurrentItem(3);
                break;
            // The centre button opens the same page as the collect tab.
            case R.id.big_play_btn:
                viewPager.setCurrentItem(1);
                break;
        }
    }


    /**
     * Only moves the highlight to the first tab; the ViewPager page is not changed by this call.
     */
    public void meFragmentToHomePage() {
        switchFrament(lastShowFragment, 0);
    }

    /**
     * Updates the bottom bar: selects the icon and enables the label at index, clears the ones at
     * lastIndex when they differ, and records index. Index 2 also posts a refresh to the find
     * page. Both indices must be 0 to 3, the size of the icon lists.
     */
    public void switchFrament(int lastIndex, int index) {
        if (index != 3) {
            if (index == 2) {  //刷新发现首页数据
                EventBus.getDefault().post(RefreshDynamicEnum.REFRESH);
            }
        }

        checkBoxes.get(index).setSelected(true);
        textViews.get(index).setEnabled(true);
        if (lastIndex != index) {
            checkBoxes.get(lastIndex).setSelected(false);
            textViews.get(lastIndex).setEnabled(false);
        }
        lastShowFragment = index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the sharing library so its login and share flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onShow(boolean isRefresh, boolean isPlay, String messageIcon) {
        if (isRefresh) {
            progress_bar.update(360);
        }

        if (!TextUtils.isEmpty(messageIcon)) {
            GlideUtil.loadImage(player_button, messageIcon, new ImageViewTarget<Drawable>(player_button) {
                @Override
                protected void setResource(@Nullable Drawable resource) {
                    if (resource != null) {
                        player_button.setImageDrawable(resource);
                    }
                    setPlayerStatus();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    player_button.setImageDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.white_default_icon));
                }

                @Override
                public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    super.onResourceReady(resource, transition);
                }
            });
        } else {
            setPlayerStatus();
        }

        if (player_button.getVisibility() == View.GONE) {
            player_button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayProgress(boolean isPlay,String book_name,float progress) {
        // The float is truncated to an int, so 45.9 is drawn as 45.
        progress_bar.update((int) progress);
    }

    long firstTime;

    /**
     * EventBus delivers BackHomeBean posts here by the onEvent name; setCurrentItem then triggers
     * onPageSelected, which moves the highlight.
     */
    public void onEvent(BackHomeBean backHomeBean) {
        if (backHomeBean != null) {
            if (viewPager != null) {
                viewPager.setCurrentItem(backHomeBean.getSelectPos());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here, so super never handles it and the activity is not
            // finished.
            return doubleClickOut();
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // The task is sent to the background, and the key is still passed on to super.
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onEvent(EditTagBean editTagBean) {

    }

    /**
     * Marks the play icon selected while playing; does nothing if the icon is not bound yet.
     */
    private void setSelectState(boolean isSelect) {
        try {
            if (play_icon == null) {
                return;
            }
            play_icon.setSelected(isSelect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * firstTime starts at 0, so the first press always shows the toast and stores its time. A
     * second press within 2000 ms, say 1500 ms later, sends the task to the background; at 2500 ms
     * the toast shows again and the timer restarts. Always returns true so the key counts as
     * handled.
     */
    public boolean doubleClickOut() {
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime < 2000) {
            moveTaskToBack(true);
        } else {
            ToastUtil.showShort("再按一次，退出程序");
            firstTime = System.currentTimeMillis();
        }
        return true;
    }

    private void showPrivacyDialog() {
        // Defaults to false, so the dialog is created on every launch until the agreement flag is
        // saved as true.
        boolean agreePrivacyProtocol = PreferenceHelper.getBoolean("agreePrivacyProtocol", false);
        if (agreePrivacyProtocol) {  //同意用户协议
            return;
        }
        new PrivacyProtocolDialogTwo(this);
    }

    /**
     * Records the "setting" event and opens SettingActivity when attached to a view.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.eventMethod(MainActivity.this, "setting");
            ActivityUtil.toCommonActivity(MainActivity.this, SettingActivity.class);
        }
    };


}

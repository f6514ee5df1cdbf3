package lorroza.listenbooks.android.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.callback.HttpActionHandle;
import lorroza.listenbooks.android.callback.ViewInit;
import lorroza.listenbooks.android.utils.ActivityCollector;
import lorroza.listenbooks.android.utils.StatusBarSet;
import lorroza.listenbooks.android.utils.Util;

/**
 * Base of the app's activities: onCreate runs the ViewInit steps in order (initViewFromXML,
 * initData, fillView, initListener), and every activity is the click listener of its views and
 * the receiver of its OKhttpRequest replies.
 */
public abstract class BaseActivity extends AppCompatActivity implements ViewInit, View.OnClickListener, HttpActionHandle {

    /**
     * 屏幕宽高（像素），第一个界面创建时取得，供 Adapter 等计算尺寸
     */
    public static int deviceWidth;
    public static int deviceHeight;

    private Dialog loadingDialog;

    /**
     * Runs handleMessage of the subclass on the main thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Exceptions from a subclass are printed so one bad message does not crash the
                // app.
                BaseActivity.this.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy.
        ActivityCollector.addActivity(this);
        // Every onCreate overwrites the static size, so it follows the metrics of the latest
        // activity created, for example after a rotation.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
        // The steps share one try block: a failing step skips the later ones.
        try {
            initViewFromXML();
            initData();
            fillView();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setContentView with the immersive status bar: the layout draws under a transparent status
     * bar with dark icons (the title bar's stateView takes its height, see TitleBuilder).
     */
    public void setContent(int layoutResID) {
        setContentView(layoutResID);
        setImmersiveStatusBar();
    }

    private void setImmersiveStatusBar() {
        // Below API 23 the status bar is left unchanged, because the light status bar flag needs
        // 23.
        if (Build.VERSION.SDK_INT >= 23) {
            // Vendor dark-icon calls run before the standard flags are set.
            if (Build.MANUFACTURER.equals(StatusBarSet.XIAOMI)) {
                StatusBarSet.setMiuiStatusBarDarkMode(this, true);
            } else if (Build.MANUFACTURER.equals(StatusBarSet.MEIZU)) {
                StatusBarSet.setMeizuStatusBarDarkIcon(this, true);
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 图片倍数：宽度不足 1080 像素的屏幕用 2x 图，其余用 3x 图
     */
    public static int getSize() {
        // For example, a 720 px wide screen gives 2, while 1080 or 1440 px gives 3.
        return deviceWidth < 1080 ? 2 : 3;
    }

    protected void handleMessage(Message msg) throws Exception {

    }

    @Override
    public void handleActionSuccess(String action, Object result) {

    }

    @Override
    public void handleActionError(String action, Object result) {

    }

    @Override
    public void onClick(View v) {
        // 防止快速重复点击；子类调用 super 后仍会处理自己的点击
        if (Util.isFastClick(500)) {
            return;
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(String title) {
        // Only one loading dialog at a time.
        dismissDialog();
        // Any old dialog is gone by now. No new dialog is shown for an activity that is finishing.
        if (isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading_layout, null);
        TextView titleTv = (TextView) view.findViewById(R.id.loading_dialog_textview);
        titleTv.setText(title);
        loadingDialog = new Dialog(this, R.style.Theme_audioDialog);
        loadingDialog.setContentView(view);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                // Cleared only when dismiss does not throw.
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        // Drops pending messages, so a delayed handleMessage (such as a countdown tick) never runs
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}

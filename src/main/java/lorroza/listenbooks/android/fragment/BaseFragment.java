/*
 * Abstract base for the app's fragments: onCreateView builds the layout through a fixed sequence
 * of overridable steps, and a Handler forwards messages to handleMessages with errors caught.
 * Lifecycle and visibility events (activity created, resume, pause, user-visible hint) are passed
 * to a shared FragmentUserVisibleController, which calls back into this class through the
 * UserVisibleCallback methods. Resume and pause also report page start and end to MobclickAgent.
 * Subclasses get helpers for a single toast, a ProgressDialog and a custom loading Dialog, each
 * held in a field so repeated calls reuse or replace one instance.
 */
package lorroza.listenbooks.android.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.callback.HttpActionHandle;
import lorroza.listenbooks.android.utils.StatusBarSet;
import lorroza.listenbooks.android.utils.Util;

public abstract class BaseFragment extends Fragment implements HttpActionHandle, View.OnClickListener, FragmentUserVisibleController.UserVisibleCallback {


    private View view = null;
    protected ProgressDialog loadingProgress;

    /**
     * Set in onDestroy and never cleared; showToast checks it so no toast is built once the
     * fragment's lifecycle has ended.
     */
    public boolean isDestroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses return the root from setContentLayout; it is inflated with the activity's
        // inflater rather than the one passed in, and becomes the view returned below.
        view = setContentLayout(LayoutInflater.from(getActivity()));
        // The steps run in order: view lookup, data, filling, listeners. An exception in one skips
        // the rest, but the view is still returned, so a half-initialised layout can be shown.
        try {
            initView();
            initData();
            fillView();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userVisibleController.activityCreated();
    }


    public abstract View setContentLayout(LayoutInflater inflater);

    public abstract void initView() throws Exception;

    public void initData() throws Exception {

    }

    public void fillView() throws Exception {

    }

    public void initListener() {

    }

    @Override
    public void handleActionSuccess(String action, Object data) {

    }

    @Override
    public void handleActionError(String action, Object data) {

    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {

    }

    /**
     * Messages sent to this handler reach handleMessages on the thread whose Looper created it;
     * exceptions thrown there are printed instead of propagating.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                handleMessages(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The controller learns of every hint change before the status bar is styled, whether or
        // not the fragment is attached.
        userVisibleController.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            // The light status bar flag exists from API 23, so older versions keep the window's
            // style. Two specific manufacturers get their own dark-icon call first, then every
            // device on 23 or later gets a full-screen layout, dark status icons and a transparent
            // bar.
            if (Build.VERSION.SDK_INT >= 23) {
                // 设置状态栏底色颜色
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    StatusBarSet.setMiuiStatusBarDarkMode(getActivity(), true);
                } else if (Build.MANUFACTURER.equals("meizu")) {
                    StatusBarSet.setMeizuStatusBarDarkIcon(getActivity(), true);
                }
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    protected void handleMessages(Message msg) throws Exception {

    }


    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (mToast != null) {
            mToast.cancel();
        }
        super.onDestroy();
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the current
     * toast instead of queueing another; onDestroy cancels it.
     */
    private Toast mToast;

    public void showToast(String message) {
        showToast(message, Gravity.CENTER);
    }

    public void showToast(int resID) {
        showToast(getString(resID), Gravity.CENTER);
    }

    public void showToast(String message, int gravity) {
        if (isDestroyed) {
            return;
        }
        if (mToast == null) {
            // Created with empty text; the real text and gravity are set below on every call.
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        }
        mToast.setGravity(gravity, 0, 0);
        mToast.setText(message);
        mToast.show();
    }


    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(int title_id) {
        showLoading(null, getString(title_id));
    }

    public void showLoading(String title) {
        showLoading(null, title);
    }

    public void showLoading(int title_id, int message_id) {
        showLoading(getString(title_id), getString(message_id));
    }

    /**
     * A null message falls back to the default loading text. The dialog is only built when none is
     * held, so calling again while it shows keeps the old title and message; hiddenLoadingView
     * must run first to get new text.
     */
    public void showLoading(String title, String message) {
        if (message == null)
            message = "加载中...";
        if (loadingProgress == null) {
            loadingProgress = new ProgressDialog(getContext());
            loadingProgress.setTitle(title);
            loadingProgress.setMessage(message);
            loadingProgress.show();
            loadingProgress.setCancelable(true);
            loadingProgress.setCanceledOnTouchOutside(false);
        }
    }

    public void hiddenLoadingView() {
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            // Clearing the field lets the next showLoading build a fresh dialog.
            loadingProgress = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        userVisibleController.resume();
        MobclickAgent.onPageStart("BaseFragment");
    }


    @Override
    public void onPause() {
        super.onPause();
        userVisibleController.pause();
        MobclickAgent.onPageEnd("BaseFragment");
    }

    /**
     * Built at construction with this fragment as both fragment and callback; the lifecycle
     * overrides above forward to it.
     */
    private FragmentUserVisibleController userVisibleController = new FragmentUserVisibleController(this, this);

    @Override
    public void setWaitingShowToUser(boolean waitingShowToUser) {
        userVisibleController.setWaitingShowToUser(waitingShowToUser);
    }

    @Override
    public boolean isWaitingShowToUser() {
        return userVisibleController.isWaitingShowToUser();
    }

    @Override
    public boolean isVisibleToUser() {
        return userVisibleController.isVisibleToUser();
    }

    @Override
    public void callSuperSetUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastClick judges to come within 500 ms of the last one end here.
        if (Util.isFastClick(500)) {
            return;
        }

    }

    private Dialog loadingDialog;

    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(String title) {
        // Any earlier loading dialog is dismissed first, so at most one is held in loadingDialog.
        dismissDialog();
        // The content is inflated from the application context, so it can be built even when the
        // fragment has no activity; the dialog itself needs the activity.
        View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.dialog_loading_layout, null);
        TextView titleTv = (TextView) view.findViewById(R.id.loading_dialog_textview);
        titleTv.setText(title);
        if (getActivity() != null) {
            loadingDialog = new Dialog(getActivity(), R.style.Theme_audioDialog);
            loadingDialog.show();
            // Content is set after show; this dialog can be cancelled by touching outside, unlike
            // the ProgressDialog.
            loadingDialog.setContentView(view);
            loadingDialog.setCanceledOnTouchOutside(true);
        } else {
            return;
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

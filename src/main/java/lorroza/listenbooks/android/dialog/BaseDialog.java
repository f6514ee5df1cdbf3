package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import lorroza.listenbooks.android.R;

/**
 * Base of the app's dialogs: a subclass calls initDialog with its layout, then finds its views in
 * mDialog and shows it.
 */
public class BaseDialog {

    /**
     * initDialog 的 gravity：居中
     */
    public static final int GRAVITY_CENTER = 0;
    /**
     * initDialog 的 gravity：底部，宽度铺满
     */
    public static final int GRAVITY_BOTTOM = 1;

    /**
     * Null until initDialog runs. Every public method checks it, so calls made earlier do nothing.
     */
    protected Dialog mDialog;

    /**
     * @param activity               the activity the dialog is shown over
     * @param view                   the content; null inflates layoutId
     * @param layoutId               layout used when view is null
     * @param gravity                GRAVITY_CENTER (0) or GRAVITY_BOTTOM (1)
     * @param canceledOnTouchOutside whether a touch outside closes the dialog
     */
    protected void initDialog(Activity activity, View view, int layoutId, int gravity, boolean canceledOnTouchOutside) {
        // Any gravity other than GRAVITY_BOTTOM is treated as centered.
        boolean bottom = gravity == GRAVITY_BOTTOM;
        mDialog = new Dialog(activity, bottom ? R.style.popBottomDialog : R.style.Theme_audioDialog);
        // Must come before setContentView, because Android rejects requestWindowFeature once
        // content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (view == null) {
            // Inflated with no parent, so the root's layout_width and layout_height are dropped.
            // The bottom case sets the width on the window instead.
            view = LayoutInflater.from(activity).inflate(layoutId, null);
        }
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = mDialog.getWindow();
        if (window != null) {
            if (bottom) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    public void show() {
        // show and dismiss check the current state, so repeated calls do nothing.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    /**
     * Called however the dialog closes (button, back key, touch outside).
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // A listener set before initDialog is dropped, not stored for later.
        if (mDialog != null) {
            mDialog.setOnDismissListener(listener);
        }
    }
}

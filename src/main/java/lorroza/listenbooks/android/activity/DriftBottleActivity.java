/*
 * Shows ThrowBottomDialog as this screen's only content. The dialog is built in fillView, and
 * dismissing it finishes the activity. onDestroy dismisses a dialog that is still showing so it
 * does not outlive its window.
 */
package lorroza.listenbooks.android.activity;

import android.content.DialogInterface;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.ThrowBottomDialog;

/**
 * 漂流瓶：shows ThrowBottomDialog (a random message, write and throw), and closes with it.
 */
public class DriftBottleActivity extends BaseActivity {

    private ThrowBottomDialog throwBottomDialog;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_drift_bottle);
        new TitleBuilder(this).setLeftIcoShow().isImmersive(true).setLeftText("漂流瓶");
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
        throwBottomDialog = new ThrowBottomDialog(this);
    }

    @Override
    public void initListener() throws Exception {
        // initListener runs after fillView, so the dialog exists here. If fillView threw,
        // BaseActivity skips this step and throwBottomDialog stays null.
        throwBottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (throwBottomDialog != null && throwBottomDialog.isShowing()) {
            throwBottomDialog.dismiss();
        }
        super.onDestroy();
    }
}

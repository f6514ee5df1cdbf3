/*
 * A centred dialog asking the user to enable notifications. It shows itself as soon as it is
 * constructed, opens this app's system settings page when the open button is tapped, and closes on
 * either button.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import lorroza.listenbooks.android.R;

/**
 * 提示打开通知权限，以便收到客服回复；“去开启”打开本应用的设置页
 */
public class OpenMessageDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept to build the settings intent and start it from the click handler.
     */
    private Activity activity;

    public OpenMessageDialog(Activity activity) {
        this.activity = activity;
        initDialog(activity, null, R.layout.open_message_dialog_layout, GRAVITY_CENTER, true);
        mDialog.findViewById(R.id.open_message).setOnClickListener(this);
        mDialog.findViewById(R.id.cancel_message).setOnClickListener(this);
        // Shown here, so callers only construct the dialog and must not call show again.
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_message) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package scheme with this app's package name makes the settings screen open on
            // this app's own details page.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
        // Runs for both buttons, so the dialog closes whether the user goes to settings or
        // cancels.
        dismiss();
    }
}

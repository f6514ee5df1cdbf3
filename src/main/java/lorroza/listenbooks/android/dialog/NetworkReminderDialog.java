/*
 * Asks the user whether to go on using the network and reports the answer through OnNetWorkCheck
 * as a single long. Cancel reports 0, confirm reports the current time in milliseconds, and
 * ticking the checkbox reports -1; each of these closes the dialog. The constructors do not show
 * it, so the caller must call show().
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lorroza.listenbooks.android.R;

public class NetworkReminderDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView cancle;
    private TextView subscribe;
    private CheckBox checkBox;
    private Activity activity;
    private OnNetWorkCheck onNetWorkCheck;
    /**
     * A value of 1 swaps the message for the no-WiFi prompt; any other value keeps the layout's
     * text. The two-argument constructor leaves it at 0.
     */
    private int type = 0;

    public NetworkReminderDialog(Activity activity, int type, OnNetWorkCheck onNetWorkCheck) {
        this.onNetWorkCheck = onNetWorkCheck;
        this.activity = activity;
        this.type = type;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NetworkReminderDialog(Activity activity, OnNetWorkCheck onNetWorkCheck) {
        this.onNetWorkCheck = onNetWorkCheck;
        this.activity = activity;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        initDialog(activity, null, R.layout.network_reminder_dialog_layout, 0, true);
        setCancelable(true);
        TextView view = (TextView) mDialog.findViewById(R.id.content);
        if(type == 1){
            view.setText("当前无WIFI连接,是否使用流量播放");
        }
        cancle = (TextView) mDialog.findViewById(R.id.cancle);
        cancle.setOnClickListener(this);
        subscribe = (TextView) mDialog.findViewById(R.id.subscribe);
        subscribe.setOnClickListener(this);
        checkBox = (CheckBox) mDialog.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle:
                if (onNetWorkCheck != null) {
                    onNetWorkCheck.check(0);
                }
                break;
            case R.id.subscribe:
                if (onNetWorkCheck != null) {
                    // Passes the click time rather than a fixed code, so receivers should read any
                    // positive value as confirm instead of comparing against a constant.
                    onNetWorkCheck.check(System.currentTimeMillis());
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a tick reports and closes; unticking does nothing.
        if (isChecked) {
            if (onNetWorkCheck != null) {
                onNetWorkCheck.check(-1);
            }
            dismiss();
        }
    }

    /**
     * The listener may be null; every call site checks it first, so with no listener the dialog
     * simply closes.
     */
    public interface OnNetWorkCheck {
        void check(long flag);
    }
}

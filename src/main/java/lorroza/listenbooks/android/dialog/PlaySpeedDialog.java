/*
 * Bottom sheet that lets the user pick one of six playback speeds and remembers the choice under
 * the select_speed preference. The constructor inflates the layout and marks the stored choice,
 * and onCreate then attaches that view and pins the window to the bottom at full width. A new
 * selection moves the check icon, saves the index from 0 to 5, reports it through
 * OnPlaySpeedSelect and closes the sheet. It extends Dialog directly rather than the shared base
 * dialog class.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.view.XRadioGroup;

/**
 * 播放倍速
 */

public class PlaySpeedDialog extends Dialog {

    private Activity activity;
    private View view;
    private XRadioGroup radioGroup;
    /**
     * Currently checked button, kept so the icon can be removed from it when another is picked;
     * null when the stored index matched no button.
     */
    private RadioButton radioButton;

    /**
     * Both stay true; the second one feeds setCanceledOnTouchOutside, not back-key handling.
     */
    private boolean iscancelable = true;
    private boolean isBackCancelable = true;

    private OnPlaySpeedSelect onPlaySpeedSelect;


    public PlaySpeedDialog(Activity activity, OnPlaySpeedSelect onPlaySpeedSelect) {
        super(activity, R.style.popBottomDialog);
        this.activity = activity;
        this.onPlaySpeedSelect = onPlaySpeedSelect;
        view = LayoutInflater.from(activity).inflate(R.layout.play_speed_dialog_layout, null);
        initView();
    }

    private void initView() {
        final Drawable yellow_select_icon = ContextCompat.getDrawable(activity,R.mipmap.yellow_select_icon);
        // Bounds must be set by hand, because setCompoundDrawables draws nothing for a drawable
        // without bounds.
        yellow_select_icon.setBounds(0,0,yellow_select_icon.getMinimumWidth(),yellow_select_icon.getMinimumHeight());
        radioGroup = (XRadioGroup) view.findViewById(R.id.radioGroup);
        // A missing preference falls back to 2, which checks tv_speed3; a stored value outside 0
        // to 5 leaves no button checked.
        int index = PreferenceHelper.getInt("select_speed",2);
        switch (index){
            case 0:
                radioButton = (RadioButton) radioGroup.findViewById(R.id.tv_speed1);
                break;
            case 1:
                radioButton = (RadioButton) radioGroup.findViewById(R.id.tv_speed2);
                break;
            case 2:
                radioButton = (RadioButton) radioGroup.findViewById(R.id.tv_speed3);
                break;
            case 3:
                radioButton = (RadioButton) radioGroup.findViewById(R.id.tv_speed4);
                break;
            case 4:
                radioButton = (RadioButton) radioGroup.findViewById(R.id.tv_speed5);
                break;
            case 5:
                radioButton = (RadioButton) radioGroup.findViewById(R.id.tv_speed6);
                break;
        }

        // The check is set before the listener is attached, so restoring the saved speed neither
        // reports a selection nor closes the sheet.
        if(radioButton != null){
            radioButton.setChecked(true);
            radioButton.setCompoundDrawables(null,null,yellow_select_icon,null);
        }
        radioGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, int checkedId) {
                if(radioButton != null){
                    radioButton.setCompoundDrawables(null,null,null,null);
                }
                // Example: with tv_speed5 marked, tapping tv_speed2 clears the icon from
                // tv_speed5, puts it on tv_speed2, saves 1 and calls speed(1).
                radioButton = (RadioButton) group.findViewById(checkedId);
                radioButton.setCompoundDrawables(null,null,yellow_select_icon,null);
                // Stays -1 if the id matches none of the six buttons, and that -1 is then saved
                // and reported unchanged.
                int index = -1;
                switch (checkedId){
                    case R.id.tv_speed1:
                        index = 0;
                        break;
                    case R.id.tv_speed2:
                        index = 1;
                        break;
                    case R.id.tv_speed3:
                        index = 2;
                        break;
                    case R.id.tv_speed4:
                        index = 3;
                        break;
                    case R.id.tv_speed5:
                        index = 4;
                        break;
                    case R.id.tv_speed6:
                        index = 5;
                        break;
                }
                PreferenceHelper.putInt("select_speed",index);
                // Called without a null check, so the constructor must receive a listener.
                onPlaySpeedSelect.speed(index);
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The view built in the constructor is attached only here, on first show, so its checked
        // state is already set when it appears.
        this.setContentView(view);
        this.setCancelable(iscancelable);
        this.setCanceledOnTouchOutside(isBackCancelable);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        // Reading the attributes and writing them back after setGravity keeps the bottom placement
        // while replacing only the size.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT; //宽高可设置具体大小
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public interface OnPlaySpeedSelect{
        void speed(int index);
    }
}

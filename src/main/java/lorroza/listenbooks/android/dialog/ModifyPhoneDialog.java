/*
 * Builds a phone-number dialog with a number field, a code field and six text cells, each paired
 * with a line View, and hands all of them to the caller through getters. Unlike the sibling
 * dialogs, the constructor does not call show(), so the caller must show it after attaching its
 * handling. When the shared UserInfo holds no phone, the title and hint switch to binding wording;
 * otherwise the layout's own text stays.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.UserInfo;

public class ModifyPhoneDialog extends BaseDialog {

    private EditText editText;
    private EditText editCode;
    private TextView editName;
    private TextView text1,text2,text3,text4,text5,text6;
    private View line1, line2, line3, line4, line5, line6;
    private RelativeLayout codeLayout;
    private LinearLayout phoneLayout;
    private Activity activity;
    private TextView title;

    /**
     * Filled in order 1 to 6, so index i here matches index i in viewList and callers can walk
     * both lists together.
     */
    private List<TextView> textViewList = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();

    public ModifyPhoneDialog(Activity activity) {
        this.activity = activity;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        initDialog(activity, null, R.layout.modify_phone_layout, 0, true);
        editText = (EditText) mDialog.findViewById(R.id.editText);
        editCode = (EditText) mDialog.findViewById(R.id.editCode);
        editName = (TextView) mDialog.findViewById(R.id.editName);
        text1 = (TextView) mDialog.findViewById(R.id.text1);
        text2 = (TextView) mDialog.findViewById(R.id.text2);
        text3 = (TextView) mDialog.findViewById(R.id.text3);
        text4 = (TextView) mDialog.findViewById(R.id.text4);
        text5 = (TextView) mDialog.findViewById(R.id.text5);
        text6 = (TextView) mDialog.findViewById(R.id.text6);
        line1 = (View) mDialog.findViewById(R.id.line1);
        line2 = (View) mDialog.findViewById(R.id.line2);
        line3 = (View) mDialog.findViewById(R.id.line3);
        line4 = (View) mDialog.findViewById(R.id.line4);
        line5 = (View) mDialog.findViewById(R.id.line5);
        line6 = (View) mDialog.findViewById(R.id.line6);
        // Only the first line starts in the highlight color, marking the first cell before
        // anything is entered.
        line1.setBackgroundColor(activity.getResources().getColor(R.color.white_pink_color));
        codeLayout = (RelativeLayout) mDialog.findViewById(R.id.codeLayout);
        phoneLayout = (LinearLayout) mDialog.findViewById(R.id.phoneLayout);
        viewList.add(line1);
        viewList.add(line2);
        viewList.add(line3);
        viewList.add(line4);
        viewList.add(line5);
        viewList.add(line6);
        textViewList.add(text1);
        textViewList.add(text2);
        textViewList.add(text3);
        textViewList.add(text4);
        textViewList.add(text5);
        textViewList.add(text6);
        title = (TextView) mDialog.findViewById(R.id.title);
        // TextUtils.isEmpty treats a null phone and an empty one alike, so both select the binding
        // wording.
        if(TextUtils.isEmpty(UserInfo.getInstance().getPhone())){
            title.setText("绑定手机号");
            editText.setHint("请输入要绑定的手机号");
        }
        // Starts disabled and is reachable only through getEditName, so enabling it is up to the
        // caller.
        editName.setEnabled(false);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getEditName() {
        return editName;
    }

    public EditText getEditCode() {
        return editCode;
    }

    public List<TextView> getTextViewList() {
        return textViewList;
    }

    public List<View> getViewList() {
        return viewList;
    }

    /**
     * The phone and code layouts are returned untouched; this class does nothing with either after
     * looking them up.
     */
    public LinearLayout getPhoneLayout() {
        return phoneLayout;
    }

    public RelativeLayout getCodeLayout() {
        return codeLayout;
    }
}

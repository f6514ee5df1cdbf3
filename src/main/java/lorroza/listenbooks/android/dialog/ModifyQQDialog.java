/*
 * Shows a dialog for editing the user's QQ number and passes its input field and label to the
 * caller through getters. The current value in the shared UserInfo is read only to choose the
 * wording.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.UserInfo;

public class ModifyQQDialog extends BaseDialog {

    private TextView title;
    private EditText editText;
    private TextView editName;
    private Activity activity;

    public ModifyQQDialog(Activity activity) {
        this.activity = activity;
        try {
            init();
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        initDialog(activity, null, R.layout.modify_qq_layout, 0, true);
        editText = (EditText) mDialog.findViewById(R.id.editText);
        editName = (TextView) mDialog.findViewById(R.id.editName);
        title = (TextView) mDialog.findViewById(R.id.title);
        // With no QQ stored (null or empty), the title and hint change to binding wording;
        // otherwise the layout's text is kept.
        if(TextUtils.isEmpty(UserInfo.getInstance().getQq())){
            title.setText("绑定QQ");
            editText.setHint("请输入要绑定的QQ号");
        }
        // Left disabled here; re-enabling it is up to the caller.
        editName.setEnabled(false);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getEditName() {
        return editName;
    }
}

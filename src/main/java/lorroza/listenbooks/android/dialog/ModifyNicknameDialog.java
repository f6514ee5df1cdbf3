/*
 * Shows a nickname-editing dialog and hands its input field and label to the caller, which reads
 * the entry and attaches any confirm handling; the dialog shows itself on construction.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import lorroza.listenbooks.android.R;

public class ModifyNicknameDialog extends BaseDialog {

    private EditText editText;
    private TextView editName;
    private Activity activity;

    public ModifyNicknameDialog(Activity activity){
        this.activity = activity;
        try {
            init();
            show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init() throws Exception{
        initDialog(activity,null,R.layout.modify_nickname_layout,0,true);
        editText = (EditText) mDialog.findViewById(R.id.editText);
        editName = (TextView) mDialog.findViewById(R.id.editName);
        // Starts disabled; nothing in this class enables it again, so that is left to whoever gets
        // it through getEditName.
        editName.setEnabled(false);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getEditName() {
        return editName;
    }
}

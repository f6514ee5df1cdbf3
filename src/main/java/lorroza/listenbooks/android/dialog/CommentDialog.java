/*
 * Builds a bottom-anchored comment input dialog. The caller attaches its own send handler to the
 * exposed send view and reads the trimmed text through getContent.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import lorroza.listenbooks.android.R;

/**
 * 底部评论输入框；调用方用 getSendText/getEditText 绑定发送，show 时才弹出
 */
public class CommentDialog extends BaseDialog {

    private EditText editText;
    private TextView sendText;

    public CommentDialog(Activity activity) {
        initDialog(activity, null, R.layout.comment_dialog_layout, GRAVITY_BOTTOM, true);
        // mDialog exists only after initDialog returns, so these lookups must stay after that
        // call.
        editText = mDialog.findViewById(R.id.comment_edit);
        sendText = mDialog.findViewById(R.id.send_text);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getSendText() {
        return sendText;
    }

    /**
     * Trims before returning, so "  hi " becomes "hi" and input of only spaces becomes "". A
     * caller can then reject empty comments with an isEmpty check.
     */
    public String getContent() {
        return editText.getText().toString().trim();
    }

    public void clearText() {
        // Clears the input, typically after a successful send so the next comment starts blank.
        editText.setText("");
    }

    /** 回复某人时的提示，空则为默认提示 */
    public void setUserName(String userName) {
        // A null or empty name falls back to the default hint, so passing "" resets the box after
        // a reply.
        editText.setHint(TextUtils.isEmpty(userName) ? "写下你的评论" : userName);
    }
}

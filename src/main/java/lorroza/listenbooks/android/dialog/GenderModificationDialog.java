/*
 * Shows a dialog built from the gender layout and hands its two option TextViews to the caller,
 * which attaches its own click handling; the dialog shows itself on construction and reacts to
 * nothing itself.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.widget.TextView;

import lorroza.listenbooks.android.R;

public class GenderModificationDialog extends BaseDialog {

    private Activity activity;
    private TextView man;
    private TextView woman;

    public GenderModificationDialog(Activity activity){
        this.activity = activity;
        try {
            init();
            show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs before show(); if any step throws, the constructor prints the error, the dialog is not
     * shown and the getters may return null.
     */
    private void init() throws Exception{
        initDialog(activity,null, R.layout.gender_modification_layout,0,true);
        man = (TextView) mDialog.findViewById(R.id.man);
        woman = (TextView) mDialog.findViewById(R.id.woman);
    }

    public TextView getMan() {
        return man;
    }

    public TextView getWoman() {
        return woman;
    }
}

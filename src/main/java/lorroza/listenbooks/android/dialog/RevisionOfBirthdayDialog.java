/*
 * Shows a dialog with a DatePicker and a confirm text view, and exposes both through getters. The
 * caller reads the chosen date and attaches any click handling, because the dialog sets no
 * listeners of its own.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TextView;

import lorroza.listenbooks.android.R;

public class RevisionOfBirthdayDialog extends BaseDialog {
    private Activity activity;

    private DatePicker datePicker;
    private TextView editBirthday;

    /**
     * Both views are looked up and the dialog is shown during construction. The getters return
     * those views, or null if init threw before the lookups.
     */
    public RevisionOfBirthdayDialog( Activity activity) {
        this.activity = activity;

        try {
            init( );
            show();
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }

    private void init() throws Exception{
        initDialog( activity, null, R.layout.revision_of_birthday_layout, 0, true );
        datePicker = mDialog.findViewById( R.id.datePicket );
        editBirthday = mDialog.findViewById( R.id.editBirthday );
    }

    public TextView getEditBirthday() {
        return editBirthday;
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }
}

/*
 * Shows a non-cancelable two-button dialog whose choice is written both to a CheckBox owned by the
 * caller and to the is_subscribe preference. cancle re-checks the box and stores true; subscribe
 * unchecks it and stores false. Either button then closes the dialog.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.utils.PreferenceHelper;

public class SubscribeDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private TextView subscribe;
    private TextView cancle;

    private CheckBox open_subscribe;

    public SubscribeDialog( Activity activity, CheckBox open_subscribe ) {
        this.activity = activity;
        this.open_subscribe = open_subscribe;
        try {
            init( );
            show( );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }

    private void init() throws Exception {

        initDialog( activity, null, R.layout.subscribe_dialog_layout, 0, true );
        setCancelable( false );
        cancle = mDialog.findViewById( R.id.cancle );
        cancle.setOnClickListener( this );

        subscribe = mDialog.findViewById( R.id.subscribe );
        subscribe.setOnClickListener( this );
    }

    @Override
    public void onClick( View v ) {

        // Defaults to true, so a click from any other view would store true without touching the
        // box.
        boolean bool = true;
        switch ( v.getId( ) ) {
            case R.id.cancle:
                bool = true;
                open_subscribe.setChecked( true );
                break;
            case R.id.subscribe:
                open_subscribe.setChecked( false );
                bool = false;
                break;
        }
        // The preference is written for both buttons, so it always matches the state just set on
        // the CheckBox.
        PreferenceHelper.putBoolean( "is_subscribe",bool );
        dismiss( );
    }
}

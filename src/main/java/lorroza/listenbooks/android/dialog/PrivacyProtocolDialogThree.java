/*
 * Shows a non-cancelable privacy dialog whose agreement text gets two coloured spans through
 * Util.getSpannableTextColor. Its one button asks a SplashActivity host to show the privacy dialog
 * with argument 1, then closes this dialog. Any other host activity just sees the dialog close.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SplashActivity;
import lorroza.listenbooks.android.utils.Util;

public class PrivacyProtocolDialogThree extends BaseDialog {

    private TextView xy;
    private Activity context;
    private TextView agree;


    public PrivacyProtocolDialogThree( Activity context ) {
        this.context = context;
        try {
            init();
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }

    public void init() throws Exception {

        initDialog( context, null, R.layout.privacy_protocol_three_layout, 0, true );
        agree = ( TextView ) mDialog.findViewById( R.id.agree );
        xy = ( TextView ) mDialog.findViewById( R.id.xy );
        Util.getSpannableTextColor( context, xy, xy.getText( ).toString( ), "《用户协议》", "《隐私政策》", "用户协议", "隐私政策", R.color.xy_color );

        initListener( );
        // With back-key and outside-touch cancel both off, the agree button is the only way to
        // leave the dialog.
        mDialog.setCancelable( false );
        mDialog.setCanceledOnTouchOutside( false );

        mDialog.show( );
    }

    public void initListener() throws Exception {
        agree.setOnClickListener( view -> {
            if ( context instanceof SplashActivity ) {
                ( ( SplashActivity ) context ).showPrivacyDialog( 1 );
            }
            dismiss( );

        } );
    }

    @Override
    public void dismiss() {
        if ( mDialog.isShowing( ) ) {
            mDialog.dismiss( );
        }
    }

}

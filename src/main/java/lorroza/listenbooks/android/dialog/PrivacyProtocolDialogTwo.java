/*
 * Shows a non-cancelable privacy consent dialog with three coloured spans in its text. Agree
 * stores agreePrivacyProtocol=true in PreferenceHelper and, on a SplashActivity host, calls
 * toMain. Disagree depends on type. With 0, from the one-argument constructor, a SplashActivity
 * host is sent to showPrivacyDialogThree and this dialog closes. With 1, the button is relabelled
 * and finishAffinity ends the task.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SplashActivity;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.Util;

public class PrivacyProtocolDialogTwo extends BaseDialog {

    private TextView disagree;
    private TextView agree;
    private TextView xy;

    private Activity context;

    /**
     * Chooses how disagree behaves: 0 is the default path to the follow-up dialog, and 1 exits the
     * app. Any other value makes the disagree button do nothing.
     */
    private int type = 0;


    public PrivacyProtocolDialogTwo( Activity context ) {
        this.context = context;
        try {
            init( );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }

    public PrivacyProtocolDialogTwo( Activity context, int type ) {
        this.context = context;
        this.type = type;
        try {
            init( );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }

    public void init() throws Exception {

        initDialog( context, null, R.layout.privacy_protocol_two_layout, 0, true );
        disagree = ( TextView ) mDialog.findViewById( R.id.disagree );
        agree = ( TextView ) mDialog.findViewById( R.id.agree );
        xy = ( TextView ) mDialog.findViewById( R.id.xy );
        // The relabel happens only in exit mode, before the spans and listeners are set up.
        if ( type == 1 ) {
            disagree.setText( "不同意并退出" );
        }

        Util.getSpannableTextColor( context, xy, xy.getText( ).toString( ), "《用户协议》", "《隐私政策》", "《全部权限及说明》", "用户协议", "隐私政策", "《全部权限及说明》", R.color.xy_color );

        initListener( );
        mDialog.setCancelable( false );
        mDialog.setCanceledOnTouchOutside( false );

        mDialog.show( );
    }

    public void initListener() throws Exception {
        agree.setOnClickListener( view -> {
            // The consent flag is stored before navigation, so it is already saved when toMain
            // runs.
            PreferenceHelper.putBoolean("agreePrivacyProtocol" , true);
            if ( context instanceof SplashActivity ) {

                ( ( SplashActivity ) context ).toMain( );
            }
            dismiss( );

        } );

        disagree.setOnClickListener( view -> {
            // With type 0 on a host that is not SplashActivity, the click neither navigates nor
            // dismisses, so the dialog stays up.
            if ( type == 0 ) {
                if ( context instanceof SplashActivity ) {
                    ( ( SplashActivity ) context ).showPrivacyDialogThree( );
                    dismiss( );
                }
            } else if ( type == 1 ) {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity.
                context.finishAffinity();
            }
        } );
    }

    @Override
    public void dismiss() {
        if ( mDialog.isShowing( ) ) {
            mDialog.dismiss( );
        }
    }

}

/*
 * Builds and shows a dialog with a text field and action buttons, and routes their clicks through
 * this class's onClick. The random action sends a GET through OKhttpRequest with an empty
 * parameter map. When the parsed BaseResponse has non-empty content, that text replaces whatever
 * is in the field. The close action dismisses through the isShowing-guarded override.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.http.OKhttpRequest;

public class ThrowBottomDialog extends BaseDialog implements View.OnClickListener {

    private Activity context;
    private EditText editText;
    private TextView randomText;
    private TextView numText;
    private TextView closeText;
    private TextView throwText;


    /**
     * Both are created on the first random request and reused for later taps rather than rebuilt.
     */
    private Map<String, String> params;
    private OKhttpRequest request;

    public ThrowBottomDialog( Activity context ) {
        this.context = context;
        try {
            init( );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }

    }

    public void init() throws Exception {
        initDialog( context, null, R.layout.throw_bottom_layout, 0, true );
        editText = mDialog.findViewById( R.id.editText );
        randomText = mDialog.findViewById( R.id.randomText );
        numText = mDialog.findViewById( R.id.numText );
        closeText = mDialog.findViewById( R.id.closeText );
        throwText = mDialog.findViewById( R.id.throwText );

        initListener( );
        mDialog.show( );
    }
    public void initListener() throws Exception{
        randomText.setOnClickListener( this );
        closeText.setOnClickListener( this );
        throwText.setOnClickListener( this );

    }
    @Override
    public void dismiss() {
        // Because of the isShowing check, repeated close taps after the dialog is gone do nothing.
        if ( mDialog.isShowing( ) ) {

            mDialog.dismiss( );
        }
    }

    @Override
    public void onClick( View view ) {

        switch ( view.getId( ) ){
            case R.id.randomText:
                getRandom();
                break;
            case R.id.closeText:
                dismiss();
                break;
        }

    }

    private void getRandom(){

        if ( request == null ) {
            request = new OKhttpRequest( );
        }
        if ( params == null ) {
            params = new ArrayMap<>( );
        }
        // The two identical string arguments go to OKhttpRequest.get as they are, and the map
        // passed in is empty, so this code adds no parameters.
        request.get( BaseResponse.class, "voiceddriftbottl_getRandomContent", "voiceddriftbottl_getRandomContent", params, new CallBack( ) {
            @Override
            public void success( String message, Object data ) {
                BaseResponse response = ( BaseResponse ) data;
                    // Null or empty content leaves the field as it was.
                    if ( !TextUtils.isEmpty( response.getContent( ) ) ) {
                        editText.setText( response.getContent( ) );
                    }

            }

            @Override
            public void fail( String message, Object data ) {

            }
        } );

    }

}

/*
 * Shows a two-option dialog for camera or photo, built and displayed in the constructor. The
 * caller reaches both option views through the getters and sets their click listeners itself,
 * because the dialog attaches none.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.widget.TextView;

import lorroza.listenbooks.android.R;

public class SelectImageDialog extends BaseDialog {

    private Activity activity;

    private TextView camera;

    private TextView photo;

    public SelectImageDialog( Activity activity ) {
        this.activity = activity;
        try {
            init( );
            show();

        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }
    private void init() throws Exception {
        initDialog( activity, null, R.layout.select_img_layout, 0, true );
        camera = ( TextView ) mDialog.findViewById( R.id.camera );
        photo = ( TextView ) mDialog.findViewById( R.id.photo );
    }

    /**
     * Returns null if init failed before the view lookup.
     */
    public TextView getCamera() {
        return camera;
    }

    public TextView getPhoto() {
        return photo;
    }

    private void listener() throws Exception {

    }
}

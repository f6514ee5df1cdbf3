/*
 * Builds and shows a share poster: the current user's avatar and name from UserInfo, a book cover
 * and a QR image loaded from the given URLs, and a fixed caption. A long press on shareLayout
 * renders that layout to an image file, asks the media scanner to index it, logs an analytics
 * event and toasts the saved path. The invite button renders the same layout and passes the file
 * path to a ShareDialog in image mode, closing this dialog first. Both captures hide the longSave
 * hint while rendering and show it again once the render call returns, so the hint stays out of
 * the picture.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.ShareBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.BitmapUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class PosterDialog extends BaseDialog {

    private Activity activity;
    private String bookCoverUrl;
    private String qrUrl;
    private ImageView userHead;
    private ImageView bookCover;
    private ImageView qrImg;
    private TextView userName;
    private TextView shareContent;
    private TextView longSave;
    private TextView inviteBtn;

    private Map<String, String> params;
    private OKhttpRequest request;

    private LinearLayout shareLayout;

    /**
     * The dialog is built and shown inside the constructor. A failure in init or show is only
     * printed, so the caller can get an instance that is not visible.
     */
    public PosterDialog( Activity activity, String bookCoverUrl, String qrUrl ) {

        this.activity = activity;
        this.bookCoverUrl = bookCoverUrl;
        this.qrUrl = qrUrl;
        try {
            init();
            show();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        // initDialog must run first because it creates mDialog, which every findViewById below
        // reads from.
        initDialog( activity, null, R.layout.poster_layout, 0, true );

        shareLayout = mDialog.findViewById( R.id.shareLayout );
        userHead = mDialog.findViewById( R.id.userHead );
        bookCover = mDialog.findViewById( R.id.bookCover );
        qrImg = mDialog.findViewById( R.id.qrImg );
        userName = mDialog.findViewById( R.id.userName );
        shareContent = mDialog.findViewById( R.id.shareContent );
        longSave = mDialog.findViewById( R.id.longSave );
        inviteBtn = mDialog.findViewById( R.id.inviteBtn );

        GlideUtil.loadImage( userHead, UserInfo.getInstance( ).getUser_avatar( ) );
        GlideUtil.loadImage( bookCover, bookCoverUrl );
        userName.setText( UserInfo.getInstance( ).getUsername( ) );
        shareContent.setText( "这本书太精彩了，邀您一起听" );


        GlideUtil.loadImage( bookCover, bookCoverUrl );
        GlideUtil.loadImage( qrImg, qrUrl );
        GlideUtil.loadImage( userHead, UserInfo.getInstance().getUser_avatar() );
        userName.setText( UserInfo.getInstance().getUsername() );

        inviteBtn.setOnClickListener(
                new View.OnClickListener( ) {
                    @Override
                    public void onClick( View v ) {

                        shareImg( );
                    }
                } );
        shareLayout.setOnLongClickListener(
                new View.OnLongClickListener( ) {
                    @Override
                    public boolean onLongClick( View view ) {
                        try {
                            // Hiding the hint before the bitmap is drawn is what keeps it out of
                            // the saved image; the order around the render call matters.
                            longSave.setVisibility( View.GONE );
                            String path = BitmapUtil.loadBitmapFromViewSave( activity, shareLayout );
                            longSave.setVisibility( View.VISIBLE );

                            // A null or empty path means nothing was saved, so no event, scan
                            // broadcast or toast follows.
                            if ( !TextUtils.isEmpty( path ) ) {
                                Util.eventMethod( activity, "long_press_save_pictures" );

                                Intent localIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
                                localIntent.setData( Uri.fromFile( new File( path ) ) );
                                activity.sendBroadcast( localIntent );  //这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了

                                ToastUtil.showShort( "保存图片成功" + path );
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace( );
                        }
                        // Returning true consumes the long press, so the gesture is not passed on
                        // as a normal click.
                        return true;
                    }
                } );
    }

    /**
     * Logs the share event, then renders the poster with loadBitmapFromView rather than the Save
     * variant used on long press. If a path comes back, it wraps the path in a ShareBean and opens
     * ShareDialog with type 1, which that dialog reads as an image share using getImg().
     */
    private void shareImg() {
        try {
            Util.eventMethod( activity, "share_and_invite_friends" );
            longSave.setVisibility( View.GONE );
            String path = BitmapUtil.loadBitmapFromView( activity, shareLayout );
            longSave.setVisibility( View.VISIBLE );

            if ( TextUtils.isEmpty( path ) ) {
                return;
            }
            ShareBean bean = new ShareBean( );
            bean.setImg( path );

            // This dialog is closed before the share sheet is created, so only the sheet remains
            // on screen.
            dismiss( );

            new ShareDialog( activity, bean, 1 );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }
}

/*
 * Shows a share sheet whose options map to SHARE_MEDIA.WEIXIN, WEIXIN_CIRCLE and QZONE, plus
 * cancel. A chosen option first checks through UMShareAPI that the target client is installed.
 * With share type 1 it builds a UMImage from ShareBean.getImg(), using a URL when the string
 * starts with http and a local file otherwise, and sends it with ShareAction. The SDK's result,
 * failure or cancel callbacks are forwarded to whatever callback ListenerManager holds at that
 * moment.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.ShareBean;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.utils.ToastUtil;

public class ShareDialog extends BaseDialog {

    private Activity context;
    private TextView wechat;
    private TextView wechat_friend;
    private TextView qq;
    private TextView cancel;
    private ShareBean shareBean;
    /**
     * This is the display name used in the not-installed toast; both WEIXIN options set the same
     * name.
     */
    private String clientName;
    /**
     * share() handles only 1, an image share. For any other value the sheet just closes once the
     * install check passes.
     */
    private int shareType; // 1 img


    public ShareDialog( Activity context, ShareBean shareBean, int shareType ) {
        this.context = context;
        this.shareBean = shareBean;
        this.shareType = shareType;
        try {
            init( );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }

    public void init() throws Exception {

        initDialog( context, null, R.layout.share_dialog_layout, 1, true );
        wechat = mDialog.findViewById( R.id.wechat );
        wechat_friend = mDialog.findViewById( R.id.wechat_friend );
        qq = mDialog.findViewById( R.id.qq );
        cancel = mDialog.findViewById( R.id.cancel );
        listener( );
        mDialog.show( );
    }

    private void listener() {

        wechat.setOnClickListener( onClickListener );
        wechat_friend.setOnClickListener( onClickListener );
        qq.setOnClickListener( onClickListener );
        cancel.setOnClickListener( onClickListener );

    }

    View.OnClickListener onClickListener = new View.OnClickListener( ) {
        @Override
        public void onClick( View v ) {
            switch ( v.getId( ) ) {
                case R.id.wechat:
                    clientName = "微信";
                    share( SHARE_MEDIA.WEIXIN, clientName );
                    break;
                case R.id.wechat_friend:
                    clientName = "微信";
                    share( SHARE_MEDIA.WEIXIN_CIRCLE, clientName );
                    break;
                case R.id.qq:
                    clientName = "QQ";
                    // This option shares to QZONE, not to a QQ chat target.
                    share( SHARE_MEDIA.QZONE, clientName );
                    break;
                case R.id.cancel:
                    dismiss( );
                    break;
            }
        }
    };

    private void share( SHARE_MEDIA shareType, String shareMediaName ) {
        try {

            // A missing client shows a toast and returns before the dismiss below, so the sheet
            // stays open for another choice.
            if ( !UMShareAPI.get( context ).isInstall( context, shareType ) ) {
                ToastUtil.showLong( "请先安装" + shareMediaName + "客户端" );
                return;
            }

            if ( this.shareType == 1 ) {
                // 分享的图片路径
                if ( !TextUtils.isEmpty( shareBean.getImg( ) ) ) {

                    UMImage image;
                    // startsWith("http") covers both http and https URLs. Any other string, such
                    // as the absolute path PosterDialog supplies, is treated as a local file.
                    if ( shareBean.getImg( ).startsWith( "http" ) ) {
                        image = new UMImage( context, shareBean.getImg( ) );
                    } else {
                        File file = new File( shareBean.getImg( ) );
                        image = new UMImage( context, file );
                    }
                    shareImage( image, shareType );
                } else {
                    // An empty image path shows a failure toast; the sheet still closes below.
                    ToastUtil.showShort( "分享失败" );
                }
            }

            // The sheet closes as soon as the share is handed off, and the SDK's outcome arrives
            // later through umShareListener.
            mDialog.dismiss( );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }

    /**
     * Works like shareImage but sends a UMWeb link card; the shareboard click callback only logs.
     */
    public void shareWeb( UMWeb web, SHARE_MEDIA type ) {
        new ShareAction( context )
                .withMedia( web )
                .setPlatform( type )
                .setCallback( umShareListener )
                .setShareboardclickCallback( new ShareBoardlistener( ) {
                    @Override
                    public void onclick( SnsPlatform snsPlatform, SHARE_MEDIA share_media ) {
                        Log.d( "shareWeb", "setShareboardclickCallback" );
                    }
                } ).share( );
    }

    /**
     * setPlatform sends the image straight to one platform, and the same umShareListener receives
     * the outcome.
     */
    public void shareImage( UMImage image, SHARE_MEDIA type ) {
        new ShareAction( context )
                .withMedia( image )
                .setPlatform( type )
                .setCallback( umShareListener )
                .setShareboardclickCallback( new ShareBoardlistener( ) {
                    @Override
                    public void onclick( SnsPlatform snsPlatform, SHARE_MEDIA share_media ) {
                        Log.d( "shareImage", "setShareboardclickCallback" );
                    }
                } ).share( );
    }

    /**
     * On each outcome the current ListenerManager result callback is looked up, and the call is
     * skipped when none is registered. onStart does nothing.
     */
    UMShareListener umShareListener = new UMShareListener( ) {
        @Override
        public void onResult( SHARE_MEDIA share_media ) {


            if ( ListenerManager.getInstance( ).getResult( ) != null ) {
                ListenerManager.getInstance( ).getResult( ).success( );
            }
        }

        @Override
        public void onError( SHARE_MEDIA share_media, Throwable throwable ) {

            if ( ListenerManager.getInstance( ).getResult( ) != null ) {
                ListenerManager.getInstance( ).getResult( ).faild( );
            }
        }

        @Override
        public void onCancel( SHARE_MEDIA share_media ) {

            if ( ListenerManager.getInstance( ).getResult( ) != null ) {
                ListenerManager.getInstance( ).getResult( ).cancel( );
            }
        }

        @Override
        public void onStart( SHARE_MEDIA share_media ) {

        }
    };
}

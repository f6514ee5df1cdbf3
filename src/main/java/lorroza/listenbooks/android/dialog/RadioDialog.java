/*
 * Shows a dialog holding a WebView that opens the given URL with headers from
 * OKhttpRequest.headParmas(""), with JavaScript, DOM storage, file access and autoplay enabled.
 * Link navigations pass through getJumpUrl. Links with the quting scheme are handled by the app,
 * and the openpage action loads a nested http or https url in the same WebView. The headers are
 * sent again only when that nested url matches the starting url's scheme, host and port.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.http.OKhttpRequest;

public class RadioDialog extends BaseDialog {
    private Activity activity;
    private String url;


    private WebView webView;

    public RadioDialog( Activity activity, String url ) {

        this.activity = activity;
        this.url = url;
        try {
            init();
            show();
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }

    private void init() throws Exception {
        initDialog( activity, null, R.layout.radio_dialog_layout, 1, false );
        webView = mDialog.findViewById( R.id.webView );
        webView.getLayoutParams( );


        setWebSettings();
    }

    /**
     * 加载页面并配置 WebSettings
     */
    private void setWebSettings() {

        webView.loadUrl( url, OKhttpRequest.headParmas( "" ) );
        webView.setWebViewClient( webViewClient );
        webView.setWebChromeClient( mChromeClient );

        WebSettings settings = webView.getSettings( );

        settings.setJavaScriptEnabled( true );
        settings.setDomStorageEnabled( true );
        settings.setDisplayZoomControls( false );
        settings.setAllowFileAccessFromFileURLs( true );

        settings.setPluginState( WebSettings.PluginState.ON );
        settings.setAllowFileAccess( true );
        settings.setMediaPlaybackRequiresUserGesture( false );

        // API 23 is where setOffscreenPreRaster first exists, so older devices skip the call.
        if ( Build.VERSION.SDK_INT >= 23 ) {
            settings.setOffscreenPreRaster( true );
        }

        // Compatibility mode, available from API 21, lets an https page load some http
        // subresources instead of blocking them all.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            settings.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
        }
    }


    WebChromeClient mChromeClient = new WebChromeClient( ) {

        @Override
        public void onReceivedTitle( WebView view, String title ) {
            super.onReceivedTitle( view, title );
        }
    };

    /**
     * Returning true stops the WebView from loading the link itself; returning false lets it load
     * normally.
     */
    WebViewClient webViewClient = new WebViewClient( ) {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            return getJumpUrl( url );
        }
    };

    private boolean getJumpUrl( String urlStr ) {
        Log.d( "getJumpUrl", "url=" + urlStr );
        if (TextUtils.isEmpty( urlStr )) {
            return  false;
        }
        Uri uri = Uri.parse( urlStr );
        String scheme = uri.getScheme( );
        // A relative or scheme-less string has no scheme and is left to the WebView.
        if ( TextUtils.isEmpty( scheme ) ) {
            return false;
        }
        switch ( scheme ) {
            // 这个协议由应用自己处理
            case "quting":
                String method = uri.getQueryParameter( "action" );
                // A quting link without an action returns false here, before the final check, so
                // it goes back to the WebView.
                if (TextUtils.isEmpty( method )) {
                    return false;
                }
                switch ( method ) {
                    case "openpage":
                        String url = uri.getQueryParameter( "url" );
                        if ( TextUtils.isEmpty( url ) ) {
                            break;
                        }
                        Uri target = Uri.parse( url );
                        String targetScheme = target.getScheme( );
                        // A nested url with any other scheme, or none, is dropped, but the quting
                        // link is still consumed by the final return.
                        if ( !"http".equalsIgnoreCase( targetScheme ) && !"https".equalsIgnoreCase( targetScheme ) ) {
                            break;
                        }
                        if ( isSameOrigin( target ) ) {
                            webView.loadUrl( url, OKhttpRequest.headParmas( "" ) );
                        } else {
                            webView.loadUrl( url );
                        }
                      break;
                }
                break;
        }

        return "quting".equals( scheme );
    }

    private boolean isSameOrigin( Uri target ) {
        if ( TextUtils.isEmpty( this.url ) ) {
            return false;
        }
        Uri base = Uri.parse( this.url );
        return base.getScheme( ) != null && base.getScheme( ).equalsIgnoreCase( target.getScheme( ) )
                && base.getHost( ) != null && base.getHost( ).equalsIgnoreCase( target.getHost( ) )
                && base.getPort( ) == target.getPort( );
    }


}

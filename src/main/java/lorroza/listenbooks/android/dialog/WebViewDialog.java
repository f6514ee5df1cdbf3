/*
 * Shows a dialog holding a WebView capped at 500dp tall, with a close control, that loads one URL
 * with the headers from OKhttpRequest.headParmas. The constructor runs init, which inflates the
 * layout, configures the WebView, wires the close click and shows the dialog, so building the
 * object is enough to display it. Any exception in that setup is printed and swallowed, and the
 * dialog then stays unshown. Links clicked inside the page are routed to Util.getJumpUrl.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.MaxHeightWebView;

public class WebViewDialog extends BaseDialog {
    private Activity context;
    private TextView close;
    private MaxHeightWebView webView;
    private String url;

    public WebViewDialog(Activity context, String url) {
        this.context = context;
        this.url = url;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void init() throws Exception {
        initDialog(context, null, R.layout.web_dialog_layout, 0, true);
        close = mDialog.findViewById(R.id.close);
        webView = mDialog.findViewById(R.id.webView);
        // dp2px turns the 500dp cap into pixels for this screen's density, so the limit looks the
        // same on every device.
        webView.setMaxHeight(Util.dp2px(context, 500));
        webView.loadUrl(url, OKhttpRequest.headParmas(""));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(mChromeClient);
        // An int of 0 is fully transparent in ARGB, so the dialog's own background shows behind
        // the page.
        webView.setBackgroundColor(0); // 设置背景色
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        //设置dom storage
        webSetting.setDomStorageEnabled(true);
        //设置缩放控制按钮
        webSetting.setDisplayZoomControls(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        // setMixedContentMode exists only from API 21 on, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            // 允许混合内容
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        initListener();
        mDialog.show();
    }


    public void initListener() throws Exception {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };

    @Override
    public void dismiss() {
        // Guarding on isShowing makes a second dismiss call do nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load url itself, and false lets it load
            // normally.
            return Util.getJumpUrl(context, webView, url);
        }
    };

}

/*
 * Loads one URL from the intent into a WebView with JavaScript and DOM storage on, and shows a
 * retry layout when a remote page has no network. load chooses the path: local pages load
 * directly, the app's own pages get the headers from OKhttpRequest.headParmas, and other pages
 * load plain. The chrome client copies the page title into the title bar. The web client routes
 * links through Util.getJumpUrl and shows the loading dialog while remote pages load. Back steps
 * through web history before closing.
 */
package lorroza.listenbooks.android.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.Util;

/**
 * 网页：H5 页面（充值记录、积分记录、注销等）和协议。A local page from assets (LOCAL true) is
 * shown without network; a remote page needs the network and gets the request headers (with the
 * token) only when it is one of the app's own pages. Links go through Util.getJumpUrl.
 */
public class WebViewActivity extends BaseActivity {

    public static final String URL = "url";
    public static final String LOCAL = "local";

    private WebView webView;
    private ImageView null_data_img;
    private TextView nullText, nullBtn;
    private TitleBuilder titleBuilder;
    private String url;
    private boolean local;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_web_view);
        titleBuilder = new TitleBuilder(this).isImmersive(true).setLeftIcoShow();
    }

    @Override
    public void initData() throws Exception {
        // Trimming lets the prefix test in isOwnPage match a URL that arrives with surrounding
        // spaces. A null or empty URL makes load do nothing.
        url = getIntent().getStringExtra(URL);
        if (url != null) {
            url = url.trim();
        }
        local = getIntent().getBooleanExtra(LOCAL, false);
        webView = (WebView) findViewById(R.id.webView);
        null_data_img = (ImageView) findViewById(R.id.null_data_img);
        nullText = (TextView) findViewById(R.id.nullText);
        nullBtn = (TextView) findViewById(R.id.nullBtn);
    }

    @Override
    public void fillView() throws Exception {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        null_data_img.setImageResource(R.mipmap.white_no_net_icon);
        nullText.setText("网络异常");
        nullBtn.setVisibility(View.VISIBLE);
        load();
    }

    @Override
    public void initListener() throws Exception {
        titleBuilder.setLeftIcoListening(this);
        nullBtn.setOnClickListener(this);
    }

    private void load() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (local) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else if (NetUtils.checkNetworkUnobstructed()) {
            webView.setVisibility(View.VISIBLE);
            if (isOwnPage(url)) {
                // Only URLs starting with one of the two UrlUtils prefixes get the request
                // headers, so other sites opened here never receive them.
                webView.loadUrl(url, OKhttpRequest.headParmas(""));
            } else {
                webView.loadUrl(url);
            }
        } else {
            // 无网络时显示 null 布局，可点击重试
            webView.setVisibility(View.GONE);
        }
    }

    private boolean isOwnPage(String page) {
        return page.startsWith(UrlUtils.REQUEST_INTERFACE) || page.startsWith(UrlUtils.huaxi);
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Keeps the previous title when the reported one is empty or starts with http, which
            // is what WebView reports when a page has no title of its own.
            if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                titleBuilder.setLeftText(title);
            }
        }
    };

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            // The boolean from getJumpUrl is returned as is: false lets the WebView load the link
            // itself, true means the link was handled elsewhere.
            return Util.getJumpUrl(WebViewActivity.this, webView, link);
        }

        @Override
        public void onPageStarted(WebView view, String link, Bitmap favicon) {
            super.onPageStarted(view, link, favicon);
            // Local pages load without the loading dialog. onPageFinished dismisses it either way,
            // and dismissDialog does nothing when no dialog is shown.
            if (!local) {
                showLoadingDialog();
            }
        }

        @Override
        public void onPageFinished(WebView view, String link) {
            super.onPageFinished(view, link);
            dismissDialog();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == titleBuilder.leftIco) {
            back();
        } else if (v == nullBtn) {
            // Retry runs load again, which makes the WebView visible once the network is back.
            load();
        }
    }

    /**
     * 网页内可后退时先后退
     */
    private void back() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}

/*
 * Shows one web page in a WebView, with the page URL passed in through the fragment arguments.
 * When there is no network the WebView is hidden and the retry button loads the page again. Links
 * with the "quting" scheme are caught in shouldOverrideUrlLoading. Those with action=openpage open
 * either the player, when the inner URL carries numeric channelId and typeId, or a separate web
 * view screen for that inner URL.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;

public class RadioStationFragment extends BaseFragment {


    private View view;
    private WebView webView;
    private ImageView null_data_img;
    private TextView nullText, nullBtn;
    private String url ;

    /**
     * The key "fragment_type" holds the page URL itself, which initView reads back as url.
     */
    public static RadioStationFragment getExample(String type) {
        RadioStationFragment fragment = new RadioStationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.radio_station_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        url = getArguments().getString("fragment_type");
        // With no URL the view setup is skipped, so webView stays null and no retry handler is
        // attached.
        if (url == null) return;
        webView = (WebView) view.findViewById(R.id.webView);
        null_data_img = (ImageView) view.findViewById(R.id.null_data_img);
        nullText = (TextView) view.findViewById(R.id.nullText);
        nullBtn = (TextView) view.findViewById(R.id.nullBtn);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(mChromeClient);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAllowFileAccessFromFileURLs(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setAllowFileAccess(true);
        null_data_img.setImageResource(R.mipmap.white_no_net_icon);
        nullText.setText("网络异常");
        nullBtn.setVisibility(View.VISIBLE);
        // setMixedContentMode exists only from API 21, hence the version guard; compatibility mode
        // lets an HTTPS page load some HTTP resources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        nullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button is wired up only after a URL has been set, so it reloads the
                // same page once the network returns.
                if (webView != null && !TextUtils.isEmpty(url)) {
                    getNetWork();
                }
            }
        });
        getNetWork();
    }

    /**
     * Uses the network check only to decide between loading the page, with headers built by
     * OKhttpRequest.headParmas(""), and hiding the WebView.
     */
    private void getNetWork() {
        if (NetUtils.checkNetworkUnobstructed()) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url, OKhttpRequest.headParmas(""));
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置webView的回调函数
     */
    WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };

    /**
     * webView 设置
     */
    WebViewClient webViewClient = new WebViewClient() {
        // Returning true stops the WebView from loading the link itself; getJumpUrl returns true
        // for "quting" links, with one exception noted there.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return getJumpUrl(url);
        }

        // A loading dialog is shown at each page start and dismissed at page finish, so redirects
        // show and close it again.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissDialog();
        }
    };

    /**
     * 解析URL
     */
    private boolean getJumpUrl(String url) {
        // Returns false for an empty URL or a missing scheme, which lets the WebView load them
        // normally.
        Log.d("getJumpUrl", "url=" + url);
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) return false;
        switch (scheme) {
            case "quting":
                String action = uri.getQueryParameter("action");
                // A "quting" link with no action returns false here, so the WebView tries to load
                // it. Any action other than openpage returns true and does nothing.
                if (TextUtils.isEmpty(action)) return false;
                switch (action) {
                    case "openpage":
                        String getUrl = uri.getQueryParameter("url");
                        Uri parse = Uri.parse(getUrl);
                        String channelId = parse.getQueryParameter("channelId");
                        String typeId = parse.getQueryParameter("typeId");
                        String type = parse.getQueryParameter("type");
                        // If type is missing, the literal string "type" is passed on to the
                        // player.
                        if (TextUtils.isEmpty(type)) type = "type";

                        // Both ids are needed to open the player. For example, an inner URL with
                        // channelId=3, typeId=7 and no type opens the player with 3, 7 and "type".
                        // If either id is missing, the whole inner URL opens in the radio web view
                        // screen instead.
                        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(typeId)) {
                            ActivityUtil.toPlayerActivity(getActivity(), "RadioStation", Integer.parseInt(channelId), Integer.parseInt(typeId), type, 0);
                        } else {
                            ActivityUtil.toRadioWebViewActivity(getActivity(), getUrl);
                        }
                        break;
                }
        }
        return "quting".equals(scheme);
    }
}

/*
 * Hosts a web page in a WebView, loading the address passed in the Intent extra under URL. Links
 * with the custom "quting" scheme are turned into native actions instead. Each page load shows a
 * loading dialog until it finishes, and page titles replace the title bar text. When the network
 * check fails, the WebView is hidden behind a no-network view with a retry button. url holds the
 * current address, and lastUrl keeps the one seen when the screen last stopped, so a new Intent
 * reloads the page only for a different address.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;

/**
 * 电台页面的 Web
 */

public class RadioWebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    public static final String URL = "url";
    private ImageView null_data_img;
    private TextView nullText, nullBtn;
    /**
     * Set from url in onStop; onNewIntent compares against it so it does not reload the same page.
     */
    private String lastUrl;
    private TitleBuilder titleBuilder;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            back();
        }
    };

    /**
     * Copies each non-empty page title into the title bar once the title builder exists.
     */
    WebChromeClient mChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(titleBuilder != null && !TextUtils.isEmpty(title)){
                titleBuilder.setLeftText(title);
            }
        }
    };

    WebViewClient webViewClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the link was handled here and the WebView must not load it;
            // getJumpUrl does that for the custom scheme unless its action parameter is missing.
            return getJumpUrl(url);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            // Paired with dismissDialog in onPageFinished, so the dialog covers each page load.
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            dismissDialog();
        }
    };

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_web_view);
        titleBuilder = new TitleBuilder(this).isImmersive(true).setLeftIcoShow();
    }

    @Override
    public void initData() throws Exception {
        // This is null if the extra is absent; the retry button checks for that before loading.
        url = getIntent().getStringExtra(URL);

        webView = (WebView) findViewById(R.id.webView);
        null_data_img = (ImageView) findViewById(R.id.null_data_img);
        nullText = (TextView) findViewById(R.id.nullText);
        nullBtn = (TextView) findViewById(R.id.nullBtn);
    }

    @Override
    public void fillView() throws Exception {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(mChromeClient);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);                                    //支持js
        settings.setDomStorageEnabled(true);                                    //本地存储
        settings.setDisplayZoomControls(false);                                 //隐藏掉缩放工具
        settings.setAllowFileAccessFromFileURLs(true);                          //设置可以访问文件
        settings.setPluginState(WebSettings.PluginState.ON);                    // 支持插件
        settings.setAllowFileAccess(true);                                      //允许 file 文件
        settings.setMediaPlaybackRequiresUserGesture(false);                    //所有 Menia 可否自动播放 这里设置不需要手势出发
        // The shared empty-state views are set up as a no-network notice with a visible retry
        // button.
        null_data_img.setImageResource(R.mipmap.white_no_net_icon);
        nullText.setText("网络异常");
        nullBtn.setVisibility(View.VISIBLE);

        // These settings exist only from API 23 and API 21 on, so each is guarded by the SDK
        // level.
        if (Build.VERSION.SDK_INT >= 23) {
            settings.setOffscreenPreRaster(true);                               //代表着开启预先加载位图
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);     // 混合内容兼容模式

        }

        nullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry does nothing until both the WebView and a target address exist.
                if(webView == null || TextUtils.isEmpty(url)) return;
                getNetWork();
            }
        });

        getNetWork();

    }

    private void getNetWork(){
        //网络通时加载页面，不通时隐藏 WebView
        if(NetUtils.checkNetworkUnobstructed()){
            webView.setVisibility(View.VISIBLE);
            // The page is requested with the extra HTTP headers built by OKhttpRequest.headParmas.
            webView.loadUrl(url, OKhttpRequest.headParmas(""));
        }else{
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() throws Exception {
        titleBuilder.setLeftIcoListening(listener);
    }

    /**
     * Decides whether a navigation is handled natively. An empty URL, a missing scheme, any other
     * scheme, or a quting link with no action returns false, so the WebView loads it normally. A
     * quting link with an action returns true even when the action is unknown. openpage opens the
     * player or loads a nested http(s) page. index closes the screen and posts a BackHomeBean with
     * position 0 on EventBus.
     */
    private boolean getJumpUrl(String url){
        Log.i("getJumpUrl", "url="+url);
        if(TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if(TextUtils.isEmpty(scheme)) return false;
        switch (scheme){
            case "quting":
                String action = uri.getQueryParameter("action");
                if(TextUtils.isEmpty(action)) return false;
                switch (action){
                    case "openpage":
                        // The target is a second URL carried in the url query parameter. Example:
                        // if it holds channelId=5 and typeId=2 with no type, toPlayerActivity is
                        // called with 5, 2 and "country". Ids that are not numbers make
                        // Integer.parseInt throw.
                        String url1 = uri.getQueryParameter("url");
                        Uri uri1 = Uri.parse(url1);
                        String channelId = uri1.getQueryParameter("channelId");         //电台播放单个电台，电台id
                        String typeId = uri1.getQueryParameter("typeId");               //分类id
                        String type = uri1.getQueryParameter("type");                   //分类类型
                        if(TextUtils.isEmpty(type)){
                            type = "country";
                        }
                        if(!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(typeId)){
                            ActivityUtil.toPlayerActivity(this, "RadioStation",
                                    Integer.parseInt(channelId), Integer.parseInt(typeId), type, 0);
                        }else {
                            // Otherwise only http or https targets are loaded. The app headers are
                            // added only when the host matches the page this screen was opened
                            // with, so they are not sent to other hosts.
                            String scheme1 = uri1.getScheme();
                            if("http".equalsIgnoreCase(scheme1) || "https".equalsIgnoreCase(scheme1)){
                                if(isSameHost(uri1)){
                                    webView.loadUrl(url1, OKhttpRequest.headParmas(""));
                                }else{
                                    webView.loadUrl(url1);
                                }
                            }
                        }
                        break;
                    case "index":
                        // finish only schedules the close, so the BackHomeBean with position 0 is
                        // still posted from here.
                        finish();
                        BackHomeBean backHomeBean = new BackHomeBean();
                        backHomeBean.setSelectPos(0);
                        EventBus.getDefault().post(backHomeBean);
                        break;
                }
        }

        return "quting".equals(scheme);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras instead of the launch
        // Intent.
        setIntent(intent);
        url = getIntent().getStringExtra(URL);
        // Reloads only when a page was shown before (lastUrl is set in onStop) and the new address
        // differs; the same address keeps the current page and its state.
        if(!TextUtils.isEmpty(lastUrl) && !TextUtils.isEmpty(url) && webView != null){
            if(!lastUrl.equals(url)){
                webView.loadUrl(url, OKhttpRequest.headParmas(""));
            }
        }
    }

    /**
     * Hosts are compared ignoring case, so Example.com matches example.com. A target with no host
     * never matches, and nothing matches when the screen has no starting url.
     */
    private boolean isSameHost(Uri target){
        if(TextUtils.isEmpty(this.url)) return false;
        String host = target.getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(this.url).getHost());
    }

    private void back(){
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!TextUtils.isEmpty(url)){
            lastUrl = url;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

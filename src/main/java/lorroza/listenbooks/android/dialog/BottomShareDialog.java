/*
 * Shows a bottom sheet of share targets for one book and sends a web-link share through the Umeng
 * ShareAction API. The constructors inflate the layout and attach this dialog as the click
 * listener for every button, and onCreate later installs that view and pins the window to the
 * bottom at full width. onClick checks the ShareBean, records the chosen SHARE_MEDIA in the
 * platform field and calls shareWeb, which reads that field, so the field must be set first. The
 * copy option puts the same share URL on the clipboard. shareSmallApp builds a WeChat mini-program
 * card whose page depends on type.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.ShareBean;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ToastUtil;

/**
 * 底部分享dialog
 */

public class BottomShareDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private View view;
    private boolean iscancelable = true;
    private boolean isBackCancelable = true;
    /**
     * Set by onClick just before shareWeb runs, and read by shareWeb as the share target; it is
     * null until one of the three platform buttons is clicked.
     */
    private SHARE_MEDIA platform;
    /**
     * Read only by shareSmallApp to pick the mini-program page path; the two-argument constructor
     * leaves it at 0.
     */
    private int type=0;  //用于判断小程序分享哪个页面 0是书 1是章节
    private ShareBean shareBean;

    /**
     * The view is inflated here rather than in onCreate, so initView can look up the buttons and
     * attach listeners before the dialog is shown.
     */
    public BottomShareDialog(Activity context,int type,ShareBean shareBean) {
        super(context, R.style.popBottomDialog);
        this.activity = context;
        this.shareBean=shareBean;
        this.type=type;
        view = LayoutInflater.from(context).inflate(R.layout.share_dialog_more_button_layout, null);
        initView();
    }
    /**
     * Same as the other constructor but leaves type at 0, so shareSmallApp opens the book detail
     * page.
     */
    public BottomShareDialog(Activity context,ShareBean shareBean) {
        super(context, R.style.popBottomDialog);
        this.activity = context;
        this.shareBean=shareBean;
        view = LayoutInflater.from(context).inflate(R.layout.share_dialog_more_button_layout, null);
        initView();
    }

    private void initView() {
        TextView wechat =  view.findViewById(R.id.wechat);
        TextView wecchat_friend =  view.findViewById(R.id.wechat_friend);
        TextView qq =  view.findViewById(R.id.qq);
        TextView cancel =  view.findViewById(R.id.cancel);
        TextView share_poster =  view.findViewById(R.id.share_poster);
        TextView tv_copy =  view.findViewById(R.id.copy_link);

        // The poster button is hidden from the start, though its listener is still attached.
        share_poster.setVisibility(View.GONE);
        share_poster.setOnClickListener(this);
        tv_copy.setOnClickListener(this);

        wechat.setOnClickListener(this);
        wecchat_friend.setOnClickListener(this);
        qq.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        setCancelable(iscancelable);
        setCanceledOnTouchOutside(isBackCancelable);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Every button, cancel included, does nothing while shareBean is null, because each share
        // path reads its fields.
        if (shareBean == null)
            return;
        switch (v.getId()) {
            //创建精彩的音频海报,然后分享到朋友圈
            case R.id.share_poster:
                PosterDialog posterDialog = new PosterDialog(activity, shareBean.getImg(),shareBean.getQrCode_img());
                this.dismiss();
                break;
            case R.id.wechat:
                platform = SHARE_MEDIA.WEIXIN;
                shareWeb();
                break;
            case R.id.wechat_friend:
                platform =SHARE_MEDIA.WEIXIN_CIRCLE;
                shareWeb();
                break;
            case R.id.qq:
                platform =SHARE_MEDIA.QQ;
                shareWeb();
                break;
            case R.id.copy_link:
                // Builds the same URL that shareWeb shares and puts it on the clipboard; the
                // dialog stays open afterwards.
                ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                //复制书籍的分享链接
                StringBuilder sb = new StringBuilder();
                // For example, book_id 42 gives UrlUtils.REQUEST_INTERFACE followed by
                // voicedbook_share?format=html&book_id=42.
                String copyUrl=sb.append(UrlUtils.REQUEST_INTERFACE).append("voicedbook_share?format=html&book_id=").append(shareBean.getBook_id()).toString();
                cmb.setText(copyUrl);
                ToastUtil.showShort("复制成功");
                break;
            case R.id.cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 以网页形式分享到当前选择的平台
     */
    public void shareWeb() {
        // Returns without sharing or dismissing when no activity is held.
        if (activity == null)
            return;
        // The book image from shareBean becomes the link thumbnail, and the share title serves as
        // both title and description.
        UMImage image = new UMImage(activity, shareBean.getImg());
        StringBuilder sb = new StringBuilder();
        String path = sb.append(UrlUtils.REQUEST_INTERFACE).append("voicedbook_share?format=html&book_id=").append(shareBean.getBook_id()).toString();
        UMWeb web = new UMWeb(path);
        web.setThumb(image);  //缩略图
        //网络分享信息
        web.setDescription(shareBean.getShare_title());
        web.setTitle(shareBean.getShare_title());
        // setPlatform sends the share straight to the chosen app; the share-board click callback
        // is left empty.
        new ShareAction(activity)
                .withMedia(web)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    }
                })
                .share();
        //dialog消失用
        this.dismiss();
    }

    /**
     * Only logs success, failure or cancel under the share_qq tag; the user is not shown any
     * result.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("share_qq","成功");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.d("share_qq","失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d("share_qq","取消");
        }
    };

    /**
     * Shares the book to WeChat as a mini-program card, with the given activity as the share
     * context.
     */
    public void shareSmallApp(final Activity activity) {
        if (activity == null){
            return;
        }

        StringBuilder sb = new StringBuilder();

        String shareContent = sb.append("这本有声小说太精彩了！快来一起听《").append(shareBean.getShare_title()).append("》").toString();
        // UMMin takes this web page link, while setPath below picks the page inside the mini
        // program.
        String url = "https://www.listenbooks.example/"; // 兼容低版本的网页链接
        // For example, book_id 42 gives pages/book/detail?id=42 when type is 0, or
        // pages/book/play?book_id=42&cp_id= followed by the chapter id when type is 1.
        String path1 = "pages/book/detail" + "?id=" + shareBean.getBook_id(); //小程序的跳转页面和传参
        String path2 = "pages/book/play" + "?book_id=" + shareBean.getBook_id()+"&cp_id="+shareBean.getChapter_id(); //小程序的跳转页面和传参
        UMImage image = new UMImage(activity, shareBean.getImg());
        UMMin umMin = new UMMin(url);
        // 小程序消息封面图片
        umMin.setThumb(image);
        // 小程序消息title
        umMin.setTitle(shareContent);
        // 小程序消息描述
        umMin.setDescription(shareContent);
        //设置小程序页面路径
        umMin.setPath(type==0?path1:path2);
        // 小程序原始id
        umMin.setUserName("YOUR_MINI_PROGRAM_ID");
        // Always targets WeChat, and every callback here is empty, so the outcome is not reported.
        new ShareAction(activity)
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                })
                .share();

    }
}

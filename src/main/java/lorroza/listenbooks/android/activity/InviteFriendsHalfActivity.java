/*
 * Shows a half-price invite page: it binds the views, fills the share card either from intent
 * extras or from a QR request, and lists invited users in a horizontal row fed by an invite-list
 * request. Both responses arrive in handleActionSuccess keyed by action string. Login state drives
 * the header: initData and setData hide the user name and change the invite button text when
 * logged out. onEvent, registered with EventBus in initData and unregistered in onDestroy,
 * refetches data and refreshes the header after a successful login. Sharing and long-press saving
 * both render shareLayout into an image.
 */
package lorroza.listenbooks.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HorizontalInviteListAdapter;
import lorroza.listenbooks.android.bean.InviteListBean;
import lorroza.listenbooks.android.bean.QRBean;
import lorroza.listenbooks.android.bean.ShareBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.ShareDialog;
import lorroza.listenbooks.android.enumeration.LoginStateEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.BitmapUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

public class InviteFriendsHalfActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter in fillView; the invite response clears and refills it in
     * place.
     */
    private List<InviteListBean.ListBean> list;
    private HorizontalInviteListAdapter adapter;
    /**
     * Assigned only in fillView when the intent supplies both image extras; onEvent reads it to
     * decide whether the QR code still has to be requested.
     */
    private QRBean qrBean;
    private ImageView bigBg, topBg, bottomBg;
    private OKhttpRequest request;
    private TextView haveInvite, shareContent, inviteDetails,
            longSave, inviteBtn, userName, ruleText;
    private ImageView qrImg, bookCover, userHead;
    private LinearLayout shareLayout, listClick;
    private URecyclerView uRecyclerView;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.invite_friends_half_layout);
        new TitleBuilder(InviteFriendsHalfActivity.this)
                .setLeftIcoShow()
                .setRightIco(R.mipmap.share_icon)
                .isImmersive(true)
                .setTitleBarColor(R.color.c13_themes_color)
                .setTitleTextColor(R.color.titleText_color)
                .setLeftText("半价购买")
                .setRightTextColor(R.color.book_desc_text_color)
                .setRightTextSize(12)
                .setRightTextMargin(40)
                .setRightIcoListening(this);
    }

    @Override
    public void initData() throws Exception {

        // Registration here pairs with the unregister in onDestroy; while registered, onEvent
        // receives LoginStateEnum posts.
        EventBus.getDefault().register(this);

        getIntent().getIntExtra("fragment_type", 0);


        userHead = (ImageView) findViewById(R.id.userHead);
        userName = (TextView) findViewById(R.id.userName);
        shareContent = (TextView) findViewById(R.id.shareContent);
        inviteDetails = (TextView) findViewById(R.id.inviteDetails);
        bookCover = (ImageView) findViewById(R.id.bookCover);
        qrImg = (ImageView) findViewById(R.id.qrImg);
        shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
        longSave = (TextView) findViewById(R.id.longSave);
        uRecyclerView = (URecyclerView) findViewById(R.id.uRecyclerView);
        inviteBtn = (TextView) findViewById(R.id.inviteBtn);
        haveInvite = (TextView) findViewById(R.id.haveInvite);
        listClick = (LinearLayout) findViewById(R.id.listClick);

        bigBg = (ImageView) findViewById(R.id.bigBg);
        topBg = (ImageView) findViewById(R.id.topBg);
        bottomBg = (ImageView) findViewById(R.id.bottomBg);

        ruleText = (TextView) findViewById(R.id.ruleText);

        setRuleText();

        // Horizontal, non-reversed layout for the row of invited users.
        uRecyclerView
                .setLayoutManager(new LinearLayoutManager(
                        InviteFriendsHalfActivity.this,
                        LinearLayoutManager.HORIZONTAL,
                        false));

        /**
         * 未登录情况下处理
         */

        if (!AppUtils.isLogin()) {
            // Logged-out users see no name and a login prompt on the button; setData applies the
            // same choice again when data arrives.
            userName.setVisibility(View.GONE);
            inviteBtn.setText("立即登录邀请");
        }
    }

    private void setRuleText(){
        // Passes the text already in ruleText, a fixed phrase and half_invite_btn_color to
        // Util.getSpannableTextColor together with the view itself.
        Util.getSpannableTextColor(InviteFriendsHalfActivity.this, ruleText, ruleText.getText().toString(), "兑换会员", R.color.half_invite_btn_color);
    }

    @Override
    public void fillView() throws Exception {
        list = new ArrayList<>();
        request = new OKhttpRequest(InviteFriendsHalfActivity.this);

        // The adapter starts over the empty list, which handleActionSuccess fills later.
        adapter = new HorizontalInviteListAdapter(InviteFriendsHalfActivity.this, list, 1);

        uRecyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        String bookUrl = intent.getStringExtra("bookImg");
        String bookQr = intent.getStringExtra("qrImg");

        // Only when both extras are non-empty is a local QRBean built with a fixed share title,
        // the given QR image and a one-book list, replacing the QR request; otherwise getQr
        // fetches it.
        if (!TextUtils.isEmpty(bookUrl) && !TextUtils.isEmpty(bookQr)) {
            if (qrBean == null) {
                qrBean = new QRBean();
            }
            qrBean.setShare_title("这本书太精彩了，邀您一起听");
            qrBean.setImg(bookQr);
            List<QRBean.BookListBean> bookListBeans = new ArrayList<>();
            QRBean.BookListBean bookListBean = new QRBean.BookListBean();
            bookListBean.setBook_image(bookUrl);
            bookListBeans.add(bookListBean);
            qrBean.setBook_list(bookListBeans);
            // With one book, getRandom(1) always yields index 0, so the supplied cover is the one
            // shown.
            setData(qrBean);
        } else {
            getQr();
        }
        // The invite list is requested on both branches.
        getInviteList();

    }

    @Override
    public void initListener() throws Exception {
        inviteDetails.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        listClick.setOnClickListener(this);
        shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hint label is hidden during capture so it is not in the saved image, then
                // restored.
                longSave.setVisibility(View.GONE);
                String path = BitmapUtil.loadBitmapFromViewSave(InviteFriendsHalfActivity.this, shareLayout);
                longSave.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(path)) {
                    Util.eventMethod(InviteFriendsHalfActivity.this, "long_press_save_pictures");
                    // 通知图库更新
                    Intent local = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    local.setData(Uri.fromFile(new File(path)));
                    // The media-scanner broadcast lets gallery apps find the saved file; an empty
                    // path skips it.
                    sendBroadcast(local);
                    ToastUtil.showShort("保存图片成功" + path);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.inviteDetails:
                // 跳转邀请列表
                ActivityUtil.toInviteListActivity(InviteFriendsHalfActivity.this);
                break;
            case R.id.listClick:
                Log.d("InviteListDialog1", "yes");
                ActivityUtil.toInviteListHalfActivity(InviteFriendsHalfActivity.this);
                break;
            case R.id.inviteBtn:
            // The invite button and the title icon share one path; when AppUtils.isLogin(this) is
            // false it returns before any permission request.
            case R.id.title_rightIco:
                if (!AppUtils.isLogin(this)) {
                    return;
                }
                // 分享
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and above, sharing continues only from onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    shareImg();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the write permission, decides; the request code is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareImg();
        } else {
            ToastUtil.showShort("分享需要读写权限");
        }

    }

    /**
     * 获取二维码和推荐书籍
     */
    private void getQr() {
        request.get(QRBean.class, "voiceduser_inviteQRcode", "voiceduser_inviteQRcode", null);
    }

    /**
     * 获取邀请列表
     */
    private void getInviteList() {
        request.get(InviteListBean.class, "voiceduser_inviteList", "voiceduser_inviteList", null);
    }

    /**
     * 填充动态数据
     *
     * @param qrBean
     */
    private void setData(QRBean qrBean) {
        // 头像、昵称
        if (AppUtils.isLogin()) {
            GlideUtil.loadImage(userHead, UserInfo.getInstance().getUser_avatar());
            userName.setText(UserInfo.getInstance().getUsername());
            userName.setVisibility(View.VISIBLE);
            inviteBtn.setText("立即邀请");
        } else {
            userName.setVisibility(View.GONE);
            inviteBtn.setText("立即登录邀请");
        }

        // 分享内容
        if (qrBean == null) {
            return;
        }

        GlideUtil.loadImage(qrImg, qrBean.getImg());
        shareContent.setText(qrBean.getShare_title());

        // The non-empty check keeps getRandom above zero; only the cover is shown here, with no
        // book name or author.
        if (qrBean.getBook_list() != null && qrBean.getBook_list().size() != 0) {
            int random = getRandom(qrBean.getBook_list().size());
            QRBean.BookListBean bookListBean = qrBean.getBook_list().get(random);

            GlideUtil.loadImage(bookCover, bookListBean.getBook_image());
        }
    }

    @Override
    public void handleActionSuccess(String action, Object obj) {
        super.handleActionSuccess(action, obj);

        try {
            // Dispatch is by the action strings used in getQr and getInviteList; cast failures and
            // errors are caught and printed.
            if (action.equals("voiceduser_inviteQRcode")) {
                // 二维码和书籍
                QRBean qrBean = (QRBean) obj;
                if (qrBean == null) {
                    return;
                }
                setData(qrBean);
            } else if (action.equals("voiceduser_inviteList")) {
                // 邀请列表
                InviteListBean listBean = (InviteListBean) obj;
                if (listBean == null) {
                    return;
                }
                // A missing or empty list leaves haveInvite, listClick and any existing rows
                // unchanged.
                if (listBean.getList() != null && listBean.getList().size() != 0) {
                    haveInvite.setVisibility(View.VISIBLE);
                    listClick.setVisibility(View.VISIBLE);
                    if (list.size() != 0) {
                        // Clearing before addAll replaces the rows, so repeated fetches such as
                        // the one after login do not duplicate entries.
                        list.clear();
                    }
                    list.addAll(listBean.getList());
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object obj) {
        super.handleActionError(action, obj);
    }

    /**
     * 分享
     */
    private void shareImg() {
        try {
            Util.eventMethod(InviteFriendsHalfActivity.this, "share_and_invite_friends");
            longSave.setVisibility(View.GONE);
            // Same hide, capture and restore as the long press, but via loadBitmapFromView; an
            // empty path cancels the share.
            String path = BitmapUtil.loadBitmapFromView(InviteFriendsHalfActivity.this, shareLayout);
            longSave.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            ShareBean shareBean = new ShareBean();
            shareBean.setImg(path);
            new ShareDialog(InviteFriendsHalfActivity.this, shareBean, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRandom(int max) {
        // nextInt(max) returns 0 to max-1 and throws for max of 0 or less; setData guards against
        // an empty list.
        return new Random().nextInt(max);
    }

    public void onEvent(LoginStateEnum loginStateEnum) {
        // Only SUCCESS triggers a refresh; other login states are ignored.
        if (loginStateEnum == LoginStateEnum.SUCCESS) {
            // getQr is skipped when intent extras already built the qrBean field; the invite list
            // is always refetched.
            if (qrBean == null) {
                getQr();
            }
            getInviteList();
            // Switches the header to the logged-in state at once; with a null field it returns
            // after the header, and the QR response fills the card later through
            // handleActionSuccess.
            setData(qrBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends onEvent delivery once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

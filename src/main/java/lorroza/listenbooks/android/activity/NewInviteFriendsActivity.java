/*
 * Shows the invite-friends page: the user's avatar and name, a share title, a book cover, an
 * invite QR image and a horizontal list of invited users, built from a layout picked by screen
 * height. The QR card comes from intent extras when both "bookImg" and "qrImg" are given,
 * otherwise from a "voiceduser_inviteQRcode" request. The invite list always comes from a
 * "voiceduser_inviteList" request. Both replies reach handleActionSuccess, which tells them apart
 * by tag. Sharing and long-press saving both render shareLayout to an image file. A login event
 * received over EventBus repeats the requests and refreshes the user section.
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

/**
 * Description: 新版邀请好友页面
 */

public class NewInviteFriendsActivity extends BaseActivity {
    private ImageView userHead;
    private TextView userName;
    private TextView shareContent;
    private TextView inviteDetails;
    private ImageView bookCover;
    private ImageView qrImg;

    /**
     * Owned by this activity and handed to the adapter, so it is refilled in place rather than
     * replaced, keeping the adapter's reference valid.
     */
    private List<InviteListBean.ListBean> list;//邀请好友列表
    private HorizontalInviteListAdapter adapter;
    private URecyclerView uRecyclerView;
    /**
     * Set only in fillView from intent extras. Replies from the network are handled in local
     * variables and never stored here, so onEvent refetches whenever the card came from the
     * network.
     */
    private QRBean qrBean;
    /**
     * Created in fillView, so getQr and getInviteList must not run before it.
     */
    private OKhttpRequest request;

    private TextView inviteBtn;
    private TextView haveInvite;
    private LinearLayout listClick;
    private TextView longSave;
    private ImageView bigBg;
    private ImageView topBg;
    private ImageView bottomBg;

    private LinearLayout shareLayout;//分享布局

    @Override
    public void initViewFromXML() throws Exception {
        // Three bands: above 2160 px gets the big layout, 1921–2160 the center one, and 1920 or
        // less the small one. For example, 2340 gives big, 2160 gives center and 1920 gives small.
        if (deviceHeight > 1920) {
            if (deviceHeight > 2160) {//大屏
                setContent(R.layout.new_activity_big_invite_friends);
            } else {//中屏
                setContent(R.layout.new_activity_center_invite_friends);
            }
        } else {//小屏
            setContent(R.layout.new_activity_invite_friends);
        }
        new TitleBuilder(this).setLeftIcoShow()
                .setRightIco(R.mipmap.share_icon)
                .isImmersive(true)
                .setTitleBarColor(R.color.c13_themes_color)
                .setTitleTextColor(R.color.titleText_color)
                .setLeftText("邀请好友")
                .setRightTextColor(R.color.book_desc_text_color)
                .setRightTextSize(12)
                .setRightTextMargin(40)
                .setRightIcoListening(this);
    }

    @Override
    public void initData() throws Exception {
        // Paired with the unregister in onDestroy; while registered, onEvent(LoginStateEnum)
        // receives login changes.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        int fragmentType = intent.getIntExtra("fragment_type", 0);
        userHead = this.findViewById(R.id.userHead);
        userName = this.findViewById(R.id.userName);
        shareContent = this.findViewById(R.id.shareContent);
        inviteDetails = this.findViewById(R.id.inviteDetails);
        bookCover = this.findViewById(R.id.bookCover);
        qrImg = this.findViewById(R.id.qrImg);
        shareLayout = this.findViewById(R.id.shareLayout);
        longSave = this.findViewById(R.id.longSave);
        uRecyclerView = this.findViewById(R.id.uRecyclerView);
        inviteBtn = this.findViewById(R.id.inviteBtn);
        haveInvite = this.findViewById(R.id.haveInvite);
        listClick = this.findViewById(R.id.listClick);
        bigBg = this.findViewById(R.id.bigBg);
        topBg = this.findViewById(R.id.topBg);
        bottomBg = this.findViewById(R.id.bottomBg);
        // The bound views and this layout manager must exist before fillView sets the adapter on
        // uRecyclerView.
        uRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        if (!AppUtils.isLogin()) {
            userName.setVisibility(View.GONE);
            inviteBtn.setText("立即登录邀请");
        }

        // Type 1 swaps in the white-theme background images and hides bottomBg. The top image is
        // shrunk to 90 dp only on screens of 1920 px or less, which use the small layout.
        if (fragmentType == 1) {//白色主题邀请好友,白色背景图
            if (deviceHeight <= 1920)
                topBg.getLayoutParams().height = Util.dp2px(this, 90);
            bigBg.setImageResource(R.mipmap.white_blue_bg);
            topBg.setImageResource(R.mipmap.white_fen);
            bottomBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillView() throws Exception {
        list = new ArrayList<>();
        request = new OKhttpRequest(this);
        adapter = new HorizontalInviteListAdapter(this, list);
        uRecyclerView.setAdapter(adapter);
        Intent intent = getIntent();
        String bookImg = intent.getStringExtra("bookImg");
        String qrImg = intent.getStringExtra("qrImg");
        // Both extras must be non-empty to skip the QR request. The card is then built locally
        // with a fixed title and a one-book list, so setData's random pick always lands on index
        // 0.
        if (!TextUtils.isEmpty(bookImg) && !TextUtils.isEmpty(qrImg)) {
            if (qrBean == null)
                qrBean = new QRBean();
            qrBean.setShare_title("这本书太精彩了，邀您一起听");
            qrBean.setImg(qrImg);
            List<QRBean.BookListBean> bookLists = new ArrayList<>();
            QRBean.BookListBean bookListBean = new QRBean.BookListBean();
            bookListBean.setBook_image(bookImg);
            bookLists.add(bookListBean);
            qrBean.setBook_list(bookLists);
            setData(qrBean);
        } else {
            getQr();
        }
        // Runs in both branches, so the invite list is requested whether or not the QR card came
        // from extras.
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
                // longSave is hidden while shareLayout is rendered so it is not drawn into the
                // saved image, then shown again.
                longSave.setVisibility(View.GONE);
                String path = BitmapUtil.loadBitmapFromViewSave(NewInviteFriendsActivity.this, shareLayout);
                longSave.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(path)) {
                    Util.eventMethod(NewInviteFriendsActivity.this, "long_press_save_pictures");
                    // The media-scanner broadcast for the saved file lets it be picked up by
                    // gallery apps. It is sent only when a non-empty path came back.
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(path));
                    scannerIntent.setData(contentUri);
                    sendBroadcast(scannerIntent);
                    ToastUtil.showShort("保存图片成功" + path);
                }
                // Returning true consumes the long press, so no normal click also fires on
                // shareLayout.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.inviteDetails://邀请详情
                ActivityUtil.toInviteListActivity(this);
                break;
            case R.id.listClick:
                Log.d("InviteListDialog1","yes");
                ActivityUtil.toCommonActivity(this, InviteListActivity.class);
                break;
            case R.id.inviteBtn:
            // The invite button and the title-bar share icon take the same path. Nothing happens
            // when AppUtils.isLogin(this) returns false.
            case R.id.title_rightIco://右上角分享,分享Dialog
                if (!AppUtils.isLogin(this))
                    return;
                // On API 23 and above, shareImg runs only from onRequestPermissionsResult. Below
                // that, it runs at once.
                if (Build.VERSION.SDK_INT >= 23) {//6.0以上需要动态申请权限
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {                    //分享
                    shareImg();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the write permission because it is listed
        // first in the request.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            shareImg();
        } else {
            ToastUtil.showShort("分享需要读写权限");
        }
    }

    /**
     * 获取邀请二维码
     */
    private void getQr() {
        // The tag passed here must match the string compared in handleActionSuccess, or the reply
        // is ignored.
        request.get(QRBean.class, "voiceduser_inviteQRcode", "voiceduser_inviteQRcode", null);
    }

    /**
     * 获取邀请列表
     */
    private void getInviteList() {
        request.get(InviteListBean.class, "voiceduser_inviteList", "voiceduser_inviteList", null);
    }

    /**
     * 设置数据
     */
    private void setData(QRBean qrBean) {
        // The login-dependent views are refreshed even when qrBean is null. Then the method
        // returns at the null check, leaving the QR image, title and cover untouched.
        if (AppUtils.isLogin()) {//已登陆
            GlideUtil.loadImage(userHead, UserInfo.getInstance().getUser_avatar());
            userName.setText(UserInfo.getInstance().getUsername());
            userName.setVisibility(View.VISIBLE);
            inviteBtn.setText("立即邀请");
        } else {//游客
            userName.setVisibility(View.GONE);
            inviteBtn.setText("立即登录邀请");
        }
        if (qrBean == null)
            return;
        GlideUtil.loadImage(qrImg, qrBean.getImg());
        shareContent.setText(qrBean.getShare_title());
        if (qrBean.getBook_list() != null && qrBean.getBook_list().size() != 0) {
            // The size check above keeps nextInt away from a zero bound, which it would reject.
            // For example, a list of 3 picks index 0, 1 or 2, so the cover can differ on each
            // call.
            QRBean.BookListBean bookListBean = qrBean.getBook_list().get(getRandom(qrBean.getBook_list().size()));
            GlideUtil.loadImage(bookCover, bookListBean.getBook_image());
        }
    }

    @Override
    public void handleActionSuccess(String actionTag, Object jsonObject) {
        super.handleActionSuccess(actionTag, jsonObject);
        try {
            // Each jsonObject is cast by tag. A failed cast or any other exception is caught below
            // and only printed.
            if (actionTag.equals("voiceduser_inviteQRcode")) {//获取二维码和标题
                QRBean qrBean = (QRBean) jsonObject;
                if (qrBean != null) {
                    setData(qrBean);
                }
            } else if (actionTag.equals("voiceduser_inviteList")) {//获取邀请列表
                InviteListBean inviteListBean = (InviteListBean) jsonObject;
                // An empty or missing list leaves the previous entries and view visibility as they
                // were. Only a non-empty reply shows the header and list and replaces the
                // contents.
                if (inviteListBean != null && inviteListBean.getList() != null && inviteListBean.getList().size() != 0) {
                    haveInvite.setVisibility(View.VISIBLE);
                    uRecyclerView.setVisibility(View.VISIBLE);
                    if (list.size() != 0)
                        list.clear();
                    list.addAll(inviteListBean.getList());
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareImg() {
        try {
            Util.eventMethod(this, "share_and_invite_friends");
            longSave.setVisibility(View.GONE);
            // Unlike the long-press path, this renders without the ...Save variant and sends no
            // scanner broadcast. The resulting path is passed to ShareDialog with type 1.
            String path = BitmapUtil.loadBitmapFromView(this, shareLayout);
            longSave.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(path)) {
                ShareBean shareBean = new ShareBean();
                shareBean.setImg(path);
                new ShareDialog(this, shareBean, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String actionTag, Object jsonObject) {
        super.handleActionError(actionTag, jsonObject);
    }

    /**
     * max must be positive. The result lies in 0 to max−1.
     */
    public int getRandom(int max) {
        return new Random().nextInt(max);
    }

    /**
     * Called through EventBus for LoginStateEnum posts; only SUCCESS acts. setData runs at once
     * with whatever qrBean holds, null included, so the name and button text update before the
     * requested replies arrive.
     */
    public void onEvent(LoginStateEnum stateEnum) {
        if (stateEnum == LoginStateEnum.SUCCESS) {
            if (qrBean == null)
                getQr();
            getInviteList();
            setData(qrBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops login events from reaching an activity that has been destroyed.
        EventBus.getDefault().unregister(this);
    }


}

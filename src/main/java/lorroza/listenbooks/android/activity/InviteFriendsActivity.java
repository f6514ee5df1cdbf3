/*
 * Builds the invite-friends screen through BaseActivity's hooks. initViewFromXML picks a layout
 * and title bar, initData binds the views, fillView fills the rule flipper and starts two
 * OKhttpRequest calls, and initListener wires the clicks. Responses come back through
 * handleActionSuccess, which routes the QR payload to setData and the invite payload to setList by
 * action string. The request field and both TitleLoopBean lists are created in fillView, so code
 * that uses them must run after it. The share card layout is rendered to an image, either for a
 * share dialog from the title's right icon or for saving on long press.
 */
package lorroza.listenbooks.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.InviteListBean;
import lorroza.listenbooks.android.bean.QRBean;
import lorroza.listenbooks.android.bean.ShareBean;
import lorroza.listenbooks.android.bean.TitleLoopBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.ShareDialog;
import lorroza.listenbooks.android.dialog.WebViewDialog;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.BitmapUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class InviteFriendsActivity extends BaseActivity{

    /**
     * ruleList holds two fixed rule lines; inviteList gets one entry per invited user and is only
     * ever appended to, by setList.
     */
    private List<TitleLoopBean> ruleList, inviteList;
    private OKhttpRequest request;
    private LinearLayout bottomLayout, shareLayout;

    private TextView inviteDetails, userName, shareContent, bookName, authorName, longSave;

    private ViewFlipper ruleText, inviteText;

    private ImageView qrImg, bookCover, userHead;

    @Override
    public void initViewFromXML() throws Exception {
        int layout = R.layout.activity_invite_friends;
        // A deviceWidth above 1080, e.g. 1440, selects the larger layout; a width of exactly 1080
        // keeps the default one.
        if (BaseActivity.deviceWidth > 1080) {
            layout = R.layout.activity_invite_friends_big;
        }
        setContent(layout);
        // The right icon's listener is this activity, so its taps reach onClick under the
        // title_rightIco case.
        new TitleBuilder(InviteFriendsActivity.this).setLeftIcoShow().setRightIco(R.mipmap.share_icon)
                .isImmersive(true).setTitleBarColor(R.color.c13_themes_color).setTitleTextColor(R.color.titleText_color)
                .setTitleText("邀请好友").setRightText("邀请好友").setRightTextColor(R.color.book_desc_text_color).setRightTextSize(12).setRightTextMargin(40).setRightIcoListening(this);
    }

    @Override
    public void initData() throws Exception {
        // fillView, initListener and the response handlers all dereference these fields, so they
        // must be bound before any of those run.
        ruleText = (ViewFlipper) findViewById(R.id.ruleText);
        userHead = (ImageView) findViewById(R.id.userHead);
        userName = (TextView) findViewById(R.id.userName);
        shareContent = (TextView) findViewById(R.id.shareContent);
        bookName = (TextView) findViewById(R.id.bookName);
        authorName = (TextView) findViewById(R.id.authorName);
        inviteText = (ViewFlipper) findViewById(R.id.inviteText);
        inviteDetails = (TextView) findViewById(R.id.inviteDetails);
        bookCover = (ImageView) findViewById(R.id.bookCover);
        qrImg = (ImageView) findViewById(R.id.qrImg);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
        longSave = (TextView) findViewById(R.id.longSave);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void fillView() throws Exception {
        // getQr and getInviteList below go through this request object, so it has to exist before
        // they are called.
        request = new OKhttpRequest(InviteFriendsActivity.this);
        ruleList = new ArrayList<>();
        inviteList = new ArrayList<>();

        ruleList.add(new TitleLoopBean("邀请1位好友注册，可半价购买VIP", ""));
        ruleList.add(new TitleLoopBean("邀请6位好友注册,可免费兑换vip年卡一张", ""));

        // Type 1 styles these lines as centered rule entries that open a web dialog when tapped.
        titleLoop(ruleList, 1, ruleText);

        // 获取二维码和推荐书籍
        getQr();
        // 获取邀请列表
        getInviteList();
    }

    @Override
    public void initListener() throws Exception {
        // Taps on ruleText and inviteDetails are dispatched in onClick below.
        ruleText.setOnClickListener(this);
        inviteDetails.setOnClickListener(this);
        shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hint label is hidden so it is not captured in the saved image, then shown
                // again right after the capture.
                longSave.setVisibility(View.GONE);
                String path = BitmapUtil.loadBitmapFromViewSave(InviteFriendsActivity.this, shareLayout);
                longSave.setVisibility(View.VISIBLE);
                // An empty path means nothing was saved, so no event, broadcast or toast follows.
                if (!TextUtils.isEmpty(path)) {
                    Util.eventMethod(InviteFriendsActivity.this, "long_press_save_pictures");
                    // 通知图库更新
                    Intent local = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The media-scanner broadcast for this file lets gallery apps list the new
                    // image.
                    local.setData(Uri.fromFile(new File(path)));
                    sendBroadcast(local);
                    ToastUtil.showShort("保存图片成功" + path);
                }
                // Returning true consumes the long press, so a regular click is not also
                // delivered.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ruleText:

                break;
            case R.id.inviteDetails:
                // 跳转邀请列表
                ActivityUtil.toInviteListActivity(InviteFriendsActivity.this);
                break;
            case R.id.title_rightIco:
                // 分享
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and above, sharing continues only from onRequestPermissionsResult;
                    // on older versions shareImg runs at once.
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
        // Only the first result, the write permission, is checked, and the request code is not
        // compared, so any granted result on this screen starts shareImg.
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
        // The response returns to handleActionSuccess under the action string
        // "voiceduser_inviteQRcode".
        request.get(QRBean.class, "voiceduser_inviteQRcode", "voiceduser_inviteQRcode", null);
    }

    /**
     * 获取邀请列表
     */
    private void getInviteList() {
        // The response returns to handleActionSuccess under the action string
        // "voiceduser_inviteList".
        request.get(InviteListBean.class, "voiceduser_inviteList", "voiceduser_inviteList", null);
    }

    /**
     * 填充动态数据
     *
     * @param qrBean
     */
    private void setData(QRBean qrBean) {
        // 头像、昵称
        GlideUtil.loadImage(userHead, UserInfo.getInstance().getUser_avatar());
        // Avatar and name come from the UserInfo singleton, so they are filled even when qrBean is
        // null and the method returns early below.
        userName.setText(UserInfo.getInstance().getUsername());

        // 分享内容
        if (qrBean == null) {
            return;
        }

        GlideUtil.loadImage(qrImg, qrBean.getImg());
        shareContent.setText(qrBean.getShare_title());

        // The null and empty check keeps getRandom from receiving 0, which Random.nextInt rejects;
        // with 3 books the index is 0, 1 or 2.
        if (qrBean.getBook_list() != null && qrBean.getBook_list().size() != 0) {
            int random = getRandom(qrBean.getBook_list().size());
            QRBean.BookListBean bookListBean = qrBean.getBook_list().get(random);

            GlideUtil.loadImage(bookCover, bookListBean.getBook_image());
            bookName.setText(bookListBean.getBook_name());
            authorName.setText("著：" + bookListBean.getAuthor_name());
        }
    }

    /**
     * 填充邀请列表
     *
     * @param listBean
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setList(InviteListBean listBean) {

        // A missing or empty list leaves bottomLayout in its layout-defined visibility and adds no
        // lines.
        if (listBean.getList() == null || listBean.getList().size() == 0) {
            return;
        }

        // The bottom area is shown only once at least one invite exists.
        bottomLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < listBean.getList().size(); i++) {
            InviteListBean.ListBean inviteBean = listBean.getList().get(i);
            // One TitleLoopBean per invite carries the reward text with reward_num and the user
            // name; titleLoop later joins getName and getTitle into one line.
            inviteList.add(new TitleLoopBean("接受了您的邀请，您已获得" + inviteBean.getReward_num()+ "积分", inviteBean.getUser_name()));
        }

        // Type 2 renders gray, vertically centered lines with no click handler.
        titleLoop(inviteList, 2, inviteText);
    }


    /**
     * 文字轮询动画
     * @param list 该list为null或者长度为0的时候，不走轮询逻辑
     * @param type 轮询类型：1为规则，2为邀请信息
     * @param viewFlipper
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void titleLoop(List<TitleLoopBean> list, int type, ViewFlipper viewFlipper) {

        // Null and empty lists return before any view is added to the flipper.
        if (list == null) {
            return;
        }

        if (list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            TextView textView = new TextView(InviteFriendsActivity.this);
            textView.setTextSize(14);
            // Type 1 uses the theme colour; any other type uses the gray text colour.
            textView.setTextColor(getResources().getColor(type==1?R.color.c13_themes_color:R.color.gray_text_color));
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (type == 2) {
                // A single invite entry stops the flipper so one line does not cycle with itself;
                // the check sits inside the loop and fires on that one iteration.
                if (list.size() == 1) {
                    viewFlipper.stopFlipping();
                }
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText(list.get(i).getName() + list.get(i).getTitle());
                // The joined text is passed with the name and titleText_color to
                // Util.setTextColor, and the result replaces the plain text set just above.
                textView.setText(Util.setTextColor(InviteFriendsActivity.this, textView.getText().toString(), R.color.titleText_color, list.get(i).getName()));
            } else {
                textView.setGravity(Gravity.CENTER);
                textView.setText(list.get(i).getTitle());

                // Context.getDrawable(int) needs API 21, hence the runtime check alongside the
                // annotation.
                if (Build.VERSION.SDK_INT >= 21) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.invite_tip_icon), null);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any rule line opens a WebViewDialog on UrlUtils.huaxi followed
                        // by "voiced_invite".
                        new WebViewDialog(InviteFriendsActivity.this, UrlUtils.huaxi + "voiced_invite");
                    }
                });
            }
            // Views are appended, so calling titleLoop again on the same flipper adds to its
            // existing children.
            viewFlipper.addView(textView);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void handleActionSuccess(String action, Object obj) {
        super.handleActionSuccess(action, obj);

        try {
            // Dispatch is by the action strings used in getQr and getInviteList; failed casts or
            // errors inside setData or setList are caught and only printed.
            if (action.equals("voiceduser_inviteQRcode")) {
                // 二维码和书籍
                QRBean qrBean = (QRBean) obj;
                // A null body stops here, so setData never receives null from this path.
                if (qrBean == null) {
                    return;
                }
                setData(qrBean);
            } else if (action.equals("voiceduser_inviteList")) {
                // 邀请列表
                InviteListBean listBean = (InviteListBean) obj;
                // A null body stops here, so setList can call getList without a null check on
                // listBean.
                if (listBean == null) {
                    return;
                }

                setList(listBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object obj) {
        super.handleActionError(action, obj);
    }

    public int getRandom(int max){
        // nextInt(max) returns 0 to max-1 and throws for max of 0 or less; setData only calls it
        // with a positive list size.
        return new Random().nextInt(max);
    }

    /**
     * 分享
     */
    private void shareImg(){
        try {
            Util.eventMethod(InviteFriendsActivity.this, "share_and_invite_friends");
            // Same hide, capture and restore sequence as the long press, but through
            // loadBitmapFromView; an empty path cancels the share.
            longSave.setVisibility(View.GONE);
            String path = BitmapUtil.loadBitmapFromView(InviteFriendsActivity.this, shareLayout);
            longSave.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            ShareBean shareBean = new ShareBean();
            // The rendered image path becomes the ShareBean image handed to ShareDialog.
            shareBean.setImg(path);
            new ShareDialog(InviteFriendsActivity.this, shareBean, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

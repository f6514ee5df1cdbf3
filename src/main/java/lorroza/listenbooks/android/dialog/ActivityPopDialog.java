/*
 * Shows a promotional popup whose image is loaded from a given address, and routes a tap on that
 * image to a destination chosen by a link string. The constructor stores the host activity, image
 * and link, then init builds the dialog, loads the image, wires listeners and shows it, so the
 * views exist before initListener reads them. A link starting with "http" opens a web view. Any
 * other link is parsed for an "action" query parameter, which either starts an activity or posts a
 * shared BackHomeBean on EventBus carrying a tab position. Both click handlers close the dialog
 * through dismiss.
 */
package lorroza.listenbooks.android.dialog;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.activity.SettingActivity;
import lorroza.listenbooks.android.activity.SignActivity;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class ActivityPopDialog extends BaseDialog {
    private OKhttpRequest request;
    private MainActivity context;
    private TextView close;
    private ImageView imageView;
    private String image;
    private String url;
    private BackHomeBean backHomeBean;

    public ActivityPopDialog(MainActivity context, String image, String url) {
        this.context = context;
        this.image = image;
        this.url = url;
        // Exceptions from init are printed and swallowed, so the object is still constructed even
        // if the dialog setup failed partway.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * initDialog is called first since every later step reads mDialog; show comes last so the
     * image and listeners are in place before the user sees the dialog.
     */
    public void init() throws Exception {
        initDialog(context, null , R.layout.activity_pop_layout, 0, true);
        close = (TextView) mDialog.findViewById(R.id.close);
        imageView = (ImageView) mDialog.findViewById(R.id.imageView);
        GlideUtil.loadImage(imageView, image);
        initListener();
        mDialog.show();
    }

    private Map<String, String> params;

    public void initListener() throws Exception {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(url.startsWith("http")) {
                    Log.d("activityPop", "url="+url);
                    ActivityUtil.toWebViewActivity(context, url);
                }else {
                    Log.d("activityPop", "url="+url);
                    Uri uri = Uri.parse(url);
                    String host = uri.getQueryParameter("action");
                    // A missing or empty action closes the popup without navigating.
                    if(TextUtils.isEmpty(host)) {
                        dismiss();
                        return;
                    }
                    // value is reused by both book cases to hold the book_id parameter.
                    String value = "";
                    switch (host) {
                        // "index" navigates nowhere and only reaches the final dismiss.
                        case "index":
                            break;
                        case "me":
                            // backHomeBean is created lazily once and reused by the "me",
                            // "ranking" and "collect" cases; only its selected position differs
                            // (3, 2 and 1) before it is posted on the default EventBus.
                            if(backHomeBean == null) {
                                backHomeBean = new BackHomeBean();
                            }

                            backHomeBean.setSelectPos(3);
                            EventBus.getDefault().post(backHomeBean);
                            break;
                        case "signIn":
                            // When the user is not logged in, the handler returns before dismiss,
                            // so the popup stays open; "recharge" and "recharge_vip" behave the
                            // same way.
                            if(!AppUtils.isLogin(context)) {
                                return;
                            }
                            ActivityUtil.toCommonActivity(context, SignActivity.class);
                            break;
                        case "ranking":
                            if(backHomeBean == null) {
                                backHomeBean = new BackHomeBean();
                            }

                            backHomeBean.setSelectPos(2);
                            EventBus.getDefault().post(backHomeBean);
                            break;
                        case "invite":
                            ActivityUtil.toInviteFriendsActivity(context);
                            break;
                        case "setting":
                            ActivityUtil.toCommonActivity(context, SettingActivity.class);
                            break;
                        case "book_detail":
                            value = uri.getQueryParameter("book_id");
                            // A missing or non-numeric book_id skips navigation, but the popup
                            // still closes.
                            if(!TextUtils.isEmpty(value) && Util.isNumeric(value)) {
                                ActivityUtil.toBookDetailsActivity(context, value);
                            }
                            break;
                        case "book_play":
                            value = uri.getQueryParameter("book_id");
                            String chapter_id = uri.getQueryParameter("chapter_id");

                            DetailBean detailBean = new DetailBean();
                            // The chapter id is applied only when the book id is valid. With
                            // "book_id=42&chapter_id=7" the player opens book 42 at play number 7;
                            // a bad chapter_id passes whatever getPlay_num returns when unset.
                            if(!TextUtils.isEmpty(value) && Util.isNumeric(value)) {
                                detailBean.setBook_id(Integer.parseInt(value));
                                if(!TextUtils.isEmpty(chapter_id) && Util.isNumeric(chapter_id)) {
                                    detailBean.setPlay_num(Integer.parseInt(chapter_id));
                                }
                                ActivityUtil.toPlayerActivity(context, "", detailBean.getBook_id(), detailBean.getPlay_num(), 0);
                            }
                            break;
                        case "collect":
                            if(backHomeBean == null) {
                                backHomeBean = new BackHomeBean();
                            }

                            backHomeBean.setSelectPos(1);
                            EventBus.getDefault().post(backHomeBean);
                            break;
                        case "recharge":
                            if(!AppUtils.isLogin(context)) {
                                return;
                            }
                            ActivityUtil.toRechargeActivity(context);
                            break;
                        case "recharge_vip": //充值vip用户
                            if(!AppUtils.isLogin(context)) {
                                return;
                            }
                            ActivityUtil.toVipActivity(context);
                            break;
                    }
                }
                // Reached after every case except the login-gated returns; an unknown action also
                // lands here and just closes the popup.
                dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The guard keeps a second call, for example one made after the dialog is already hidden,
        // from dismissing it again.
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}

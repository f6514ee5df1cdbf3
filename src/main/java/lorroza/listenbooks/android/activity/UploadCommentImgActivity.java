/*
 * Lets the user pick one screenshot and upload it as proof of a store review, which completes a
 * comment task. The process runs as a chain. The picker result goes to setDataImg, which uploads
 * the file. The upload response supplies a URL that voiced_completeCommentTask sends to the
 * server. On success, the URL is stored under "good_comment_image" and fillView switches the
 * screen to show it. The comment button opens the platform app market page for this package
 * through goToMarket.
 */
package lorroza.listenbooks.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.GlideEngine;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;

public class UploadCommentImgActivity extends BaseActivity {

    private ImageView image;
    private TextView examine_hint;
    private List<LocalMedia> selectList = new ArrayList<LocalMedia>();
    /**
     * Starts out holding the stored URL. It is overwritten by the upload response before the task
     * request and written to preferences after that request succeeds.
     */
    String image_url = null;

    @Override
    public void initViewFromXML() {
        setContentView(R.layout.activity_upload_comment_img);
        image = findViewById(R.id.image);
        examine_hint = findViewById(R.id.examine_hint);
    }

    @Override
    public void initData() {
        image_url = PreferenceHelper.getString("good_comment_image", "");
        new TitleBuilder(this).isImmersive(true).setLeftText("市场好评任务").setLeftIcoShow();
    }

    @Override
    public void fillView() {
        // Once a screenshot has been stored, the screen shows it with the review hint, hides the
        // market button, and relabels the upload button as an update.
        if (!TextUtils.isEmpty(image_url)) {
            GlideUtil.loadImage(image, image_url);
            examine_hint.setVisibility(View.VISIBLE);
            findViewById(R.id.comment).setVisibility(View.INVISIBLE);
            TextView textView = findViewById(R.id.upload_img);
            textView.setText("更新截图");
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.upload_img) {
            // Single-image, compressed selection. The previous selection is passed back so the
            // picker can mark it again. Request code 188 is the one onActivityResult checks.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionMedia(selectList)
                    /*
                     * 是否压缩
                     * */
                    .compress(true)
                    /*
                     * 最多选择张数
                     * */
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .forResult(188);
        } else if (id == R.id.comment) {
            // The market link is built from this app's own package name.
            goToMarket(this, this.getPackageName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            //图片、视频、音频选择结果回调
            if (requestCode == 188) {
                // Compression is on, so the compressed file path of the first chosen item is the
                // one uploaded.
                selectList = PictureSelector.obtainMultipleResult(data);
                setDataImg(selectList.get(0).getCompressPath());
            }
        }
    }

    /**
     * The upload response arrives in handleActionSuccess under "uploadfile_create".
     */
    private void setDataImg(String path) {
        showLoadingDialog();
        OKhttpRequest okhttpRequest = new OKhttpRequest(this);
        String fileType = "imgfile";
        okhttpRequest.upLoadImagePostBack("uploadfile_create", "uploadfile_create", fileType, path);
    }


    /**
     * Sends the uploaded image URL as "img". The response comes back under
     * "voiceduser_completeCommentTask".
     */
    private void voiced_completeCommentTask(String imgUrl) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("img", imgUrl);
        OKhttpRequest okhttpRequest = new OKhttpRequest(this);
        okhttpRequest.get(BaseResponse.class, "voiceduser_completeCommentTask", "voiceduser_completeCommentTask", params);
    }

    @Override
    public void handleActionError(String action, Object obj) {
        super.handleActionError(action, obj);
        dismissDialog();
    }

    @Override
    public void handleActionSuccess(String action, Object obj) {
        super.handleActionSuccess(action, obj);
        dismissDialog();
        // The loading dialog is dismissed before each step. The next request shows it again.
        if (action.equals("uploadfile_create")) {
            try {
                // The uploaded file's URL is read from data.src. If either key is missing,
                // org.json throws a JSONException, which is caught here, and the task is not
                // completed.
                JSONObject jsonObject = new JSONObject(obj.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    image_url = data.getString("src");
                    if (!TextUtils.isEmpty(image_url)) {
                        voiced_completeCommentTask(image_url);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("voiceduser_completeCommentTask")) {
            try {
                // The URL is stored only after the task request succeeds. Calling fillView then
                // switches the screen to the uploaded state.
                PreferenceHelper.putString("good_comment_image", image_url);
                ToastUtil.showLong("上传成功，待审核");
                fillView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转到应用商店
     *
     * @param mContext
     * @param packageName
     */
    public static void goToMarket(Context mContext, String packageName) {
        try {
            // The market: scheme opens the installed app store's details page for the package.
            // Without a store, ActivityNotFoundException is caught and a toast is shown.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this static helper start the store from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Profile-editing screen that shows the current user's fields from the UserInfo singleton and lets
 * each one be changed through its own dialog or, for the city, a separate activity. Each change is
 * posted through one shared OKhttpRequest, and the field key is used as the action name.
 * handleActionSuccess switches on that name to copy the new value into UserInfo, commit it, close
 * the dialog and redraw the screen with fillView. Values the success handler needs (sex, birthday,
 * phone, imgPath, province, city) are cached in fields between the request and its callback. A
 * phone change takes two round trips: one to request a verification code, which starts a
 * 120-second resend countdown, and a second that sends the number with the six-digit code.
 */
package lorroza.listenbooks.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.CityNameBean;
import lorroza.listenbooks.android.bean.EditCitySuccess;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.GenderModificationDialog;
import lorroza.listenbooks.android.dialog.ModifyNicknameDialog;
import lorroza.listenbooks.android.dialog.ModifyPhoneDialog;
import lorroza.listenbooks.android.dialog.ModifyQQDialog;
import lorroza.listenbooks.android.dialog.ModifyWeChatDialog;
import lorroza.listenbooks.android.dialog.RevisionOfBirthdayDialog;
import lorroza.listenbooks.android.dialog.SelectImageDialog;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideEngine;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.ToastUtil;

/**
 * Routes every label click through onClick and every network result through the handleAction
 * callbacks inherited from BaseActivity.
 */
public class EditProfileActivity extends BaseActivity {

    /**
     * Created lazily by the first request and then reused; the action string passed to post comes
     * back unchanged to handleActionSuccess or handleActionError.
     */
    private OKhttpRequest request;
    /**
     * One map shared by every request builder; each builder clears it before filling it, so it
     * holds only the fields of the latest request.
     */
    private Map<String, String> params;

    private ImageView userHeadImg;//头像
    private TextView userHead;//头像
    private TextView userName;//昵称
    private TextView userNameText;//昵称显示
    private TextView userSex;//性别
    private TextView userSexText;//性别显示
    private TextView userBirth;//出生年月日
    private TextView userBirthText;//出生年月日显示
    private TextView userCity;//城市
    private TextView userCityText;//城市显示
    private TextView userPhone;//手机号码
    private TextView userPhoneText;//手机号显示
    private TextView userQQ;//QQ
    private TextView userQQText;//QQ显示
    private TextView userWeChat;//微信
    private TextView userWeChatText;//微信显示

    private SelectImageDialog selectImageDialog;//头像选择（拍照、相册）
    private ModifyNicknameDialog modifyNicknameDialog;//昵称修改
    private GenderModificationDialog genderModificationDialog;//性别选择
    private RevisionOfBirthdayDialog revisionOfBirthdayDialog;//生辰修改
    private ModifyPhoneDialog modifyPhoneDialog;//手机号码修改
    private ModifyQQDialog modifyQQDialog;//QQ修改
    private ModifyWeChatDialog modifyWeChatDialog;//微信修改

    /**
     * Set just before the gender request so the success handler can write it into UserInfo; 0
     * means no choice has been made in this screen.
     */
    private int sex = 0;//1.男 2.女
    /**
     * Built from the date picker as year-month-day with no zero padding, e.g. 1990-3-5, and saved
     * to UserInfo only after the server accepts it.
     */
    private String birthday = "0";//年-月-日
    /**
     * Set from the picker result; fillView loads it after the remote avatar, so a freshly picked
     * local image wins on screen.
     */
    private String imgPath = "";//上传头像的图片路径
    /**
     * The new number with its display spaces removed, kept from the code request until the final
     * submit and the success handler.
     */
    private String phone = "";//电话号码

    /**
     * Passed back to the picker as the preselection and replaced by each picker result.
     */
    List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Seconds left before a new code can be requested; the handler counts it down and resets it to
     * 120 when it reaches zero.
     */
    private int num = 120;
    /**
     * Together with city, set by onEvent; when non-empty, fillView shows these instead of the ids
     * stored in UserInfo.
     */
    private String province = "";
    private String city = "";

    /**
     * Countdown driven by one delayed message per second, first scheduled by the "code" success
     * case. Each tick while num > 0 decrements it, shows the remaining seconds on the get-code
     * button, keeps the button disabled and schedules the next tick. The tick that finds 0
     * restores the button, empties the code input, resets num and drops pending messages. For
     * example, starting from 120 the first tick shows "119(s)", and the tick after "0(s)"
     * re-enables the button. Ticks do nothing while modifyPhoneDialog is null, and the chain then
     * stops.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (modifyPhoneDialog != null){
                if (num > 0){
                    num--;
                    modifyPhoneDialog.getEditName().setText(num + "(s)");
                    modifyPhoneDialog.getEditName().setEnabled(false);
                    sendEmptyMessageDelayed(0,1000);
                }else if (num == 0){
                    modifyPhoneDialog.getEditName().setText("重新获取");
                    modifyPhoneDialog.getEditCode().setText("");
                    modifyPhoneDialog.getEditName().setEnabled(true);
                    num = 120;
                    removeCallbacksAndMessages(null);
                }
            }
        }
    };

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_edit_profile);
        // Title bar with a back icon and immersive status bar, both in the profile background
        // color.
        new TitleBuilder(this)
                .setLeftIcoShow()
                .setTitle("个人资料")
                .setTitleBarColor(R.color.white_edit_profile_bg)
                .isImmersive(true)
                .setStateViewColor(R.color.white_edit_profile_bg);
    }

    @Override
    public void initData() throws Exception {
        // Registration lets onEvent receive CityNameBean posts; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        userHeadImg = (ImageView) findViewById(R.id.userHeadImg);
        userHead = (TextView) findViewById(R.id.userHead);
        userName = (TextView) findViewById(R.id.userName);
        userNameText = (TextView) findViewById(R.id.userNameText);
        userSex = (TextView) findViewById(R.id.userSex);
        userSexText = (TextView) findViewById(R.id.userSexText);
        userBirth = (TextView) findViewById(R.id.userBirth);
        userBirthText = (TextView) findViewById(R.id.userBirthText);
        userCity = (TextView) findViewById(R.id.userCity);
        userCityText = (TextView) findViewById(R.id.userCityText);
        userPhone = (TextView) findViewById(R.id.userPhone);
        userPhoneText = (TextView) findViewById(R.id.userPhoneText);
        userQQ = (TextView) findViewById(R.id.userQQ);
        userQQText = (TextView) findViewById(R.id.userQQText);
        userWeChat = (TextView) findViewById(R.id.userWeChat);
        userWeChatText = (TextView) findViewById(R.id.userWeChatText);
    }

    @Override
    public void fillView() throws Exception {
        // Each field is written only when UserInfo has a value, so empty values leave whatever the
        // layout shows.
        if(!TextUtils.isEmpty(UserInfo.getInstance().getUser_avatar())){
            GlideUtil.loadImage(userHeadImg,UserInfo.getInstance().getUser_avatar());
        }
        // Runs after the remote load, so a just-picked local image replaces the server avatar in
        // the view.
        if(!TextUtils.isEmpty(imgPath)){
            GlideUtil.loadLocalImage(userHeadImg,imgPath);
        }
        if(!TextUtils.isEmpty(UserInfo.getInstance().getUsername())){
            userNameText.setText(UserInfo.getInstance().getUsername());
        }
        // Gender 1 shows 男; any other non-zero value shows 女; 0 leaves the text untouched.
        if (UserInfo.getInstance().getGender() != 0){
            userSexText.setText(UserInfo.getInstance().getGender() == 1 ? "男" : "女");
        }
        if(!TextUtils.isEmpty(UserInfo.getInstance().getBirthday())){
            userBirthText.setText(UserInfo.getInstance().getBirthday().trim());
        }
        if(!TextUtils.isEmpty(UserInfo.getInstance().getProvince_id())){
            // Shows the stored province_id and city_id values joined by a space.
            userCityText.setText(UserInfo.getInstance().getProvince_id() + " " + UserInfo.getInstance().getCity_id());
        }
        // City names chosen in this session override the stored values set just above.
        if (!TextUtils.isEmpty(province)){
            userCityText.setText(province + " " + city);
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getPhone())){
            userPhoneText.setText(UserInfo.getInstance().getPhone().trim());
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getQq())){
            userQQText.setText(UserInfo.getInstance().getQq().trim());
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getWechat())){
            userWeChatText.setText(UserInfo.getInstance().getWechat().trim());
        }
    }

    @Override
    public void initListener() throws Exception {
        // Only the label views are clickable; all of them go to onClick.
        userHead.setOnClickListener(this);
        userName.setOnClickListener(this);
        userSex.setOnClickListener(this);
        userBirth.setOnClickListener(this);
        userCity.setOnClickListener(this);
        userPhone.setOnClickListener(this);
        userQQ.setOnClickListener(this);
        userWeChat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each field opens its own dialog; the city label instead starts SelectCityActivity, and
        // the chosen city returns through onEvent.
        switch (v.getId()){
            case R.id.userHead:
                showPhotoDialog();
                break;
            case R.id.userName:
                showModifyNicknameDialog();
                break;
            case R.id.userSex:
                showGenderModificationDialog();
                break;
            case R.id.userBirth:
                showRevisionOfBirthdayDialog();
                break;
            case R.id.userCity:
                 ActivityUtil.toCommonActivity(this,SelectCityActivity.class);
                break;
            case R.id.userPhone:
                showModifyPhoneDialog();
                break;
            case R.id.userQQ:
                showModifyQQDialog();
                break;
            case R.id.userWeChat:
                showModifyWeChatDialog();
                break;
        }
    }

    //头像选择
    private void showPhotoDialog(){
        // A new dialog is built on every click; both buttons open the picker with request code
        // 188, whose result onActivityResult uploads.
        selectImageDialog = new SelectImageDialog(this);
        //拍照
        selectImageDialog.getCamera().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCamera();
            }
        });
        //相册
        selectImageDialog.getPhoto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
    }

    //选择图片
    private void selectPicture(){
        // Gallery mode: one image, compressed and cropped under a circular mask, returned to
        // onActivityResult under request code 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 2.7 起必须设置图片加载引擎
                .isGif(true)// 是否显示gif图片
                .selectionMedia(selectList)// 是否传入已选图片
                .compress(true)// 是否压缩
                .maxSelectNum(1)// 最大图片选择数量
                .selectionMode(1)// 单选 or 多选
                .enableCrop(true)//开启裁剪
                .showCropFrame(false)//是否显示裁剪框
                .showCropGrid(false) //是否显示裁剪网格
                .circleDimmedLayer(true)//是否圆形裁剪
                .previewEggs(true)// 预览按钮 可点击查看大图
                .freeStyleCropEnabled(true)//裁剪框可移动可缩放
                .rotateEnabled(true)//裁剪是否可旋转图片
                .scaleEnabled(true)//裁剪是否可放大缩小图片
                .forResult(188);
    }

    //使用相机
    private void selectCamera(){
        // Camera mode with the same single-image, compress and circular-crop settings and the same
        // request code 188, so both sources share one result path.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .compress(true)// 是否压缩
                .selectionMedia(selectList)
                .compress(true)// 是否压缩
                .maxSelectNum(1)// 最大图片选择数量
                .selectionMode(1)// 单选 or 多选
                .enableCrop(true)//开启裁剪
                .showCropFrame(false)//是否显示裁剪框
                .showCropGrid(false)//是否显示裁剪网格
                .circleDimmedLayer(true)//是否圆形裁剪
                .previewEggs(true)// 预览按钮 可点击查看大图
                .freeStyleCropEnabled(true)//裁剪框可移动可缩放
                .rotateEnabled(true)//裁剪是否可旋转图片
                .scaleEnabled(true)//裁剪是否可放大缩小图片
                .forResult(188);
    }

    //昵称修改
    private void showModifyNicknameDialog(){
        // Nickname dialog: the confirm button is enabled only while the input is non-empty, and
        // the success handler reads the input again to update UserInfo.
        modifyNicknameDialog = new ModifyNicknameDialog(this);
        modifyNicknameDialog.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modifyNicknameDialog.getEditName().setEnabled(modifyNicknameDialog.getEditText().getText().toString().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        modifyNicknameDialog.getEditName().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action name "nick_name" is also the form key, and it selects the matching
                // case in handleActionSuccess.
                setData("nick_name",modifyNicknameDialog.getEditText().getText().toString());
            }
        });
    }

    //性别
    private void showGenderModificationDialog(){
        // Gender dialog: each button disables itself before posting so a second tap cannot send a
        // duplicate request.
        genderModificationDialog = new GenderModificationDialog(this);
        genderModificationDialog.getMan().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderModificationDialog.getMan().setEnabled(false);
                // Cached because the success handler writes sex, not the posted string, into
                // UserInfo.
                sex = 1; //男
                setData("gender","1");
            }
        });
        genderModificationDialog.getWoman().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderModificationDialog.getWoman().setEnabled(false);
                sex = 2; //女
                setData("gender","2");
            }
        });
    }

    //生辰修改
    private void showRevisionOfBirthdayDialog(){
        revisionOfBirthdayDialog = new RevisionOfBirthdayDialog(this);
        // Presets the picker from the stored year-month-day only when it splits into exactly three
        // parts.
        String birth = UserInfo.getInstance().getBirthday();
        if (!TextUtils.isEmpty(birth)){
            String[] s = birth.split("-");
            if (s.length == 3){
                // DatePicker months are zero-based, so the stored month is reduced by one:
                // "1990-3-5" becomes init(1990, 2, 5).
                revisionOfBirthdayDialog.getDatePicker().init(Integer.parseInt(s[0]), Integer.parseInt(s[1]) - 1, Integer.parseInt(s[2]), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    }
                });
            }
        }
        revisionOfBirthdayDialog.getEditBirthday().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one back to the zero-based month, giving e.g. 1990-3-5; the success handler
                // saves this same string.
                birthday = (revisionOfBirthdayDialog.getDatePicker().getYear() + "-" + (revisionOfBirthdayDialog.getDatePicker().getMonth() + 1) + "-" + revisionOfBirthdayDialog.getDatePicker().getDayOfMonth());
                setData("birthday",birthday);
            }
        });
    }

    //手机号
    private void showModifyPhoneDialog(){
        // Shown here explicitly; the listeners below drive the number step, then the code step.
        modifyPhoneDialog = new ModifyPhoneDialog(this);
        modifyPhoneDialog.show();

        //手机号
        modifyPhoneDialog.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Formats the number as 3-4-4 digit groups separated by spaces, so lengths here
                // count the spaces.
                final int length = s.toString().length();
                // count 0 means a deletion; reaching length 4 or 9 leaves a trailing space, so it
                // is trimmed, e.g. "138 1" minus one digit becomes "138 " and then "138".
                if (count == 0) {
                    if (length == 4) {
                        final CharSequence temp = s.subSequence(0, 3);
                        modifyPhoneDialog.getEditText().setText(temp);
                    }
                    if (length == 9) {
                        final CharSequence temp = s.subSequence(0, 8);
                        modifyPhoneDialog.getEditText().setText(temp);
                    }
                }
                // count 1 means a single typed character; at length 4 or 9 a space is inserted
                // before it: "1381" becomes "138 1" and "138 12345" becomes "138 1234 5". The
                // setText that follows fires this listener again with the whole text as count,
                // which matches neither branch, so the recursion stops.
                if (count == 1) {
                    if (length == 4) {
                        //阶段加空格插入字符串中
                        final String temp1 = s.subSequence(0, 3).toString();
                        final String temp2 = s.subSequence(3, length).toString();
                        modifyPhoneDialog.getEditText().setText(temp1 + " " + temp2);
                    }
                    if (length == 9) {
                        //阶段加空格插入字符串中
                        final String temp1 = s.subSequence(0, 8).toString();
                        final String temp2 = s.subSequence(8, length).toString();
                        modifyPhoneDialog.getEditText().setText(temp1 + " " + temp2);
                    }
                }
                //保证光标在最后显示
                modifyPhoneDialog.getEditText().setSelection(modifyPhoneDialog.getEditText().getText().toString().length());
                // 13 characters is 11 digits plus the two inserted spaces, which is the only
                // length that enables the get-code button.
                modifyPhoneDialog.getEditName().setEnabled(modifyPhoneDialog.getEditText().getText().toString().length() == 13);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        modifyPhoneDialog.getEditName().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped so the server gets bare digits; the same value is reused for
                // the final submit.
                phone = modifyPhoneDialog.getEditText().getText().toString().replaceAll(" ","");
                getCode("code",phone);
            }
        });


        //验证码
        modifyPhoneDialog.getEditCode().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Highlights the box at the index of the next digit to type and resets every other
                // box, e.g. after "12" box 2 is highlighted.
                int temp = modifyPhoneDialog.getEditCode().getText().toString().length();
                for (int i = 0; i < modifyPhoneDialog.getViewList().size(); i++) {
                    if (i == temp){
                        modifyPhoneDialog.getViewList().get(i).setBackgroundColor(getResources().getColor(R.color.white_pink_color));
                    }else{
                        modifyPhoneDialog.getViewList().get(i).setBackgroundColor(getResources().getColor(R.color.white_font_color1));
                    }
                }
                if (modifyPhoneDialog.getEditCode().getText().toString().length() != 0){
                    String verCode = modifyPhoneDialog.getEditCode().getText().toString();
                    // Mirrors each typed digit into its own text view, then blanks the views past
                    // the current length so deletions are shown.
                    for (int i = 0; i < verCode.length(); i++) {
                        modifyPhoneDialog.getTextViewList().get(i).setText(verCode.substring(i, i+1));
                    }
                    if (verCode.length() < modifyPhoneDialog.getTextViewList().size()){
                        for (int i = verCode.length(); i < modifyPhoneDialog.getTextViewList().size() ; i++) {
                            modifyPhoneDialog.getTextViewList().get(i).setText("");
                        }
                    }
                    // The sixth digit submits at once; there is no separate confirm button for the
                    // code.
                    if (modifyPhoneDialog.getEditCode().getText().toString().length() == 6){
                        setData("phone",phone,modifyPhoneDialog.getEditCode().getText().toString());
                    }
                }else{
                    for (int i = 0; i < modifyPhoneDialog.getTextViewList().size(); i++) {
                        modifyPhoneDialog.getTextViewList().get(i).setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //QQ
    private void showModifyQQDialog(){
        // QQ dialog: same pattern as the nickname, with the button enabled only for non-empty
        // input and posting under action "qq".
        modifyQQDialog = new ModifyQQDialog(this);
        modifyQQDialog.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modifyQQDialog.getEditName().setEnabled(modifyQQDialog.getEditText().getText().toString().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        modifyQQDialog.getEditName().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData("qq",modifyQQDialog.getEditText().getText().toString());
            }
        });
    }

    //微信
    private void showModifyWeChatDialog(){
        // WeChat dialog: same pattern, posting under action "wechat"; the success handler copies
        // the dialog text into UserInfo.
        modifyWeChatDialog = new ModifyWeChatDialog(this);
        modifyWeChatDialog.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modifyWeChatDialog.getEditName().setEnabled(modifyWeChatDialog.getEditText().getText().toString().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        modifyWeChatDialog.getEditName().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData("wechat",modifyWeChatDialog.getEditText().getText().toString());
            }
        });
    }

    /**
     * Posts one field to voiceduser_edit, using the field key as both form key and action name so
     * the response reaches the matching success case. The loading dialog shown here is closed in
     * either result callback.
     */
    private void setData(String s,String path){
        Log.d("setData","actionName=" + s + "----path===" + path);
        showLoadingDialog();
        if(request == null){
            request = new OKhttpRequest(this);
        }
        if(params == null){
            params = new HashMap<>();
        }
        if(params.size() != 0){
            params.clear();
        }
        params.put(s,path);
        request.post(BaseResponse.class,s,"voiceduser_edit",params);
    }

    /**
     * Same as the single-field version, with the verification code added under "captcha"; used
     * only for the final phone submit.
     */
    private void setData(String s,String path,String code){
        Log.d("setData","actionName=" + s + "----path===" + path);
        showLoadingDialog();
        if(request == null){
            request = new OKhttpRequest(this);
        }
        if(params == null){
            params = new HashMap<>();
        }
        if(params.size() != 0){
            params.clear();
        }
        params.put(s,path);
        params.put("captcha",code);
        request.post(BaseResponse.class,s,"voiceduser_edit",params);
    }

    /**
     * Requests a verification code from user_mobile with u_action "captcha" and an empty captcha;
     * success arrives under action "code", which starts the countdown.
     */
    private void getCode(String s,String path){
        Log.d("setData","actionName=" + s + "----path===" + path);
        showLoadingDialog();
        if(request == null){
            request = new OKhttpRequest(this);
        }
        if(params == null){
            params = new HashMap<>();
        }
        if(params.size() != 0){
            params.clear();
        }
        params.put("mobile",path);
        params.put("captcha","");
        params.put("u_action","captcha");
        request.post(BaseResponse.class,s,"user_mobile",params);
    }


    /**
     * Uploads the image file as the multipart field "imgfile" to user_avatar; the shared params
     * map is not used. Success arrives under the action passed in, here "head".
     */
    private void setDataImg(String s,String path){
        Log.d("setData","actionName=" + s + "----path===" + path);
        showLoadingDialog();
        if(request == null){
            request = new OKhttpRequest(this);
        }
        request.upLoadImagePost(s,"user_avatar","imgfile",path);
    }

    /**
     * Sends both city values in one request under action "province_id".
     */
    private void setCityData(String province,String city){
        showLoadingDialog();
        if(request == null){
            request = new OKhttpRequest(this);
        }
        if(params == null){
            params = new HashMap<>();
        }
        if(params.size() != 0){
            params.clear();
        }
        params.put("province_id",province);
        params.put("city_id",city);
        request.post(BaseResponse.class,"province_id","voiceduser_edit",params);
    }

    @Override
    public void handleActionSuccess(String action, Object response) {
        super.handleActionSuccess(action, response);
        try {
            dismissDialog();
            switch (action){
                case "nick_name":
                    if (modifyNicknameDialog != null){
                        UserInfo.getInstance().setUsername(modifyNicknameDialog.getEditText().getText().toString());
                        modifyNicknameDialog.dismiss();
                    }
                    break;
                case "gender":
                    if (genderModificationDialog != null){
                        UserInfo.getInstance().setGender(sex);
                        genderModificationDialog.dismiss();
                    }
                    break;
                case "birthday":
                    if (revisionOfBirthdayDialog != null){
                        UserInfo.getInstance().setBirthday(birthday);
                        revisionOfBirthdayDialog.dismiss();
                    }
                    break;
                // UserInfo is not changed here; the screen shows the new city from the province
                // and city fields during fillView, and EditCitySuccess is broadcast to
                // subscribers.
                case "province_id":
                        EventBus.getDefault().post(new EditCitySuccess());
                    break;
                case "phone":
                    if (modifyPhoneDialog != null){
                        UserInfo.getInstance().setPhone(phone);
                        modifyPhoneDialog.dismiss();
                    }
                    break;
                case "qq":
                    if (modifyQQDialog != null){
                        UserInfo.getInstance().setQq(modifyQQDialog.getEditText().getText().toString());
                        modifyQQDialog.dismiss();
                    }
                    break;
                case "wechat":
                    if (modifyWeChatDialog != null){
                        UserInfo.getInstance().setWechat(modifyWeChatDialog.getEditText().getText().toString());
                        modifyWeChatDialog.dismiss();
                    }
                    break;
                // No UserInfo field is set for the avatar; fillView shows the local imgPath
                // instead.
                case "head":
                    if (selectImageDialog != null){
                        selectImageDialog.dismiss();
                    }
                    break;
                case "code":
                    ToastUtil.showShort("发送验证码成功");
                    // Starts the one-second countdown and swaps the dialog from number entry to
                    // code entry.
                    handler.sendEmptyMessageDelayed(0,1000);
                    if (modifyPhoneDialog != null){
                        modifyPhoneDialog.getPhoneLayout().setVisibility(View.GONE);
                        modifyPhoneDialog.getCodeLayout().setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // The code request only advances the phone dialog, so nothing is committed or redrawn
            // for it.
            if(!action.equals("code")){
                ToastUtil.showShort("修改成功");
                UserInfo.getInstance().commit();
                fillView();

            }

        }catch (Exception e){
           e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object response) {
        // Reads the error body as JSON, preferring "msg" and falling back to "message"; nothing is
        // shown if neither is present or the body is not JSON, since the parse exception is
        // caught.
        super.handleActionError(action, response);
        dismissDialog();
        try {
            String msg = "";
            JSONObject object = new JSONObject(response.toString());
            if(object.has("msg")){
                msg = object.getString("msg");
            }
            if(TextUtils.isEmpty(msg) && object.has("message")){
                msg = object.getString("message");
            }
            if(!TextUtils.isEmpty(msg)){
                ToastUtil.showShort(msg);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick leaves imgPath and selectList
        // unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // 图片选择结果回调
                if(requestCode == 188){
                    // Each returned item is uploaded on its own, though the picker limits
                    // selection to one image.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // gif 不使用压缩路径，改用原图路径
                    for (int i = 0; i < selectList.size(); i++) {
                        // GIFs skip compression by using the original path as the compressed path,
                        // so the uploaded file stays animated.
                        if (selectList.size() != 0 && selectList.get(i).getCompressPath() != null && PictureMimeType.isGif(selectList.get(i).getCompressPath())){
                            selectList.get(i).setCompressed(false);
                            selectList.get(i).setCompressPath(selectList.get(i).getPath());
                        }
                        imgPath = selectList.get(i).getCompressPath();
                        Log.d("imgPath","urlpath===" + imgPath);
                        if (!TextUtils.isEmpty(imgPath)){
                            setDataImg("head",imgPath);
                        }
                    }
                }
                break;
        }
    }

    /**
     * EventBus delivers posted CityNameBean objects to this method by its onEvent name; the names
     * are stored for fillView and sent to the server at once.
     */
    public void onEvent(CityNameBean cityName) {
        if(cityName != null) {
            province = cityName.getProvince();
            city = cityName.getCity();
            setCityData(province,city);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in initData so the bus holds no reference to this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows the listening-points screen: a bar marking today's minutes of listening against six
 * markers, a claim button, and a list of point tasks. initData finds the views and calls getData,
 * whose index reply is handled in handleActionSuccess by its key string; that handler stores
 * missionBean, draws the bar through setTimeBar and fills the task adapter. Sign-in, claim and
 * task-report replies each call getReUserInfo. Its user reply is committed to UserInfo and
 * triggers getData again, so each completed action ends by reloading the total and the task list.
 * All requests share one OKhttpRequest and one params map, which each request method clears before
 * filling.
 */
package lorroza.listenbooks.android.activity;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.tools.ScreenUtils;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.TaskAdapter;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.bean.MissionBean;
import lorroza.listenbooks.android.bean.SignBean;
import lorroza.listenbooks.android.bean.UserAuthorBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.WebViewDialog;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.DrawableCenterTextView;

public class NewMissionCenterActivity extends BaseActivity {

    /**
     * Markers at each sixth of the bar. setTimeBar disables the ones whose 60-minute mark has been
     * passed, and initView places them by measured width.
     */
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    private ImageView dot6;

    /**
     * Moved along the bar by setting its left padding to the animated progress in pixels.
     */
    private ImageView now_progress_dot;

    /**
     * Label over the bar showing the points that can be claimed; hidden when the reward is zero.
     */
    private RelativeLayout jfHint;
    private DrawableCenterTextView jfHintText;
    private ImageView inviteImage;

    private TextView minute1;
    private TextView minute2;
    private TextView minute3;
    private TextView minute4;
    private TextView minute5;
    private TextView minute6;

    private ProgressBar progressBar;

    private RelativeLayout timeLayout;
    private RecyclerView task_list;
    private TaskAdapter adapter;
    /**
     * Latest index reply. It stays null until the first reply arrives, and item clicks are ignored
     * until then.
     */
    private MissionBean missionBean;

    private OKhttpRequest request;
    /**
     * Shared by every request method and cleared before each use, so one request's keys never
     * carry into the next.
     */
    private Map<String, String> params;
    /**
     * Task status values as compared in tasks: 1 means still to be done, 2 means done and ready to
     * report for points.
     */
    private final int TO_DO_TASK = 1;
    private final int COMPLETE = 2;

    /**
     * Task type values matched against each item's type in tasks. Type 4 has no case there, so
     * clicking those items does nothing.
     */
    private final int TASK_SIGNIN = 1;//签到
    private final int TASK_COMMENT = 2;//评论书籍
    private final int TASK_COLLECT = 3;//书架收藏
    private final int TASK_VIDEO = 4;//导读
    private final int TASK_APP_COMMENT = 5;//评论app
    private final int TASK_DOWNLOAD = 6;//下载

    private TextView mTotalIntegral, mReceiveReadIntegralBtn, listenTime;
    /**
     * Kept so closeWebDialog can dismiss the help dialog opened from onClick.
     */
    private WebViewDialog webViewDialog;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_new_mission_center);
        new TitleBuilder(this).isImmersive(true).setLeftText("赚积分")
                            .setRightText("积分明细").setRightTextListening(this)
                                .setLeftIcoShow();
    }

    @Override
    public void initData() throws Exception {
        mTotalIntegral = findViewById(R.id.mission_user_integral);
        mReceiveReadIntegralBtn = findViewById(R.id.mission_receive_btn);

        progressBar = findViewById(R.id.progressBar);
        jfHintText = findViewById(R.id.jfHintText);
        jfHint = findViewById(R.id.jfHint);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        dot4 = findViewById(R.id.dot4);
        dot5 = findViewById(R.id.dot5);
        dot6 = findViewById(R.id.dot6);

        now_progress_dot = findViewById(R.id.now_progress_dot);
        minute1 = findViewById(R.id.minute1);
        minute2 = findViewById(R.id.minute2);
        minute3 = findViewById(R.id.minute3);
        minute4 = findViewById(R.id.minute4);
        minute5 = findViewById(R.id.minute5);
        minute6 = findViewById(R.id.minute6);
        listenTime = findViewById(R.id.listenTime);
        timeLayout = findViewById(R.id.timeLayout);
        inviteImage = findViewById(R.id.inviteImage);
        task_list = findViewById(R.id.task_list);
        task_list.setNestedScrollingEnabled(false);
        // Counts up from 0 to the points stored in UserInfo before any server reply.
        // handleActionSuccess later overwrites the text with the stored value.
        setIntegralAnimator(UserInfo.getInstance().getUser_integral());
        task_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TaskAdapter(this);
        task_list.setAdapter(adapter);
        request = new OKhttpRequest(this);
        params = new HashMap<>();

        inviteImage.setVisibility(View.GONE);

        getData();

    }

    /**
     * Runs an 800 ms count from 0 to integral and writes each intermediate value into the total.
     * For 500 points the text climbs from 0 to 500.
     */
    private void setIntegralAnimator(int integral) {
        ValueAnimator integralAnimator = ValueAnimator.ofInt(0, integral);
        integralAnimator.setDuration(800);
        integralAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTotalIntegral.setText(animation.getAnimatedValue().toString());
            }
        });
        integralAnimator.start();
    }

    /**
     * Requests the screen data under the key "voicedintegral_index" as a MissionBean, and the
     * reply lands in handleActionSuccess. Failures while building the request are printed and
     * swallowed.
     */
    private void getData() {
        try {
            if(request == null)
                request = new OKhttpRequest(this);
            if(params == null){
                params = new HashMap<>();
            }
            if(params.size() != 0){
                params.clear();
            }
            // String concatenation turns a null username into the text "null" instead of throwing.
            params.put("username", "" + UserInfo.getInstance().getUsername());
            params.put("type", "1");
            request.getDemo(MissionBean.class, "voicedintegral_index", "voicedintegral_index", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims the listening reward. The request carries no parameters and no response type, and its
     * reply only triggers a toast and a user refresh.
     */
    private void getIntegral() {
        try {
            if(request == null)
                request = new OKhttpRequest(this);
            if(params == null){
                params = new HashMap<>();
            }
            params.clear();
            request.get("voicedintegral_getListenIntegral", "voicedintegral_getListenIntegral", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog before sending, and handleActionSuccess dismisses it when the
     * sign-in reply arrives.
     */
    private void toSign() {
        try {
            if(request == null)
                request = new OKhttpRequest(this);
            if(params == null){
                params = new HashMap<>();
            }
            if(params.size() != 0){
                params.clear();
            }
            showLoadingDialog();
            // Unlike in getData, the username is URL-encoded as UTF-8 here. URLEncoder.encode
            // throws on a null username; the catch below absorbs that, and no request is sent.
            params.put("username", URLEncoder.encode(UserInfo.getInstance().getUsername(), "utf-8"));
            request.get(SignBean.class, "voiceduser_signIn", "voiceduser_signIn", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a finished task by its id so the server grants its points. The reply only triggers
     * getReUserInfo.
     */
    private void reportTask(int taskId) {
        try {
            if(request == null)
                request = new OKhttpRequest(this);
            if(params == null){
                params = new HashMap<>();
            }
            if(params.size() != 0){
                params.clear();
            }
            params.put("task_id", taskId + "");
            request.get(BaseResponse.class, "voicedintegral_getTaskIntegral", "voicedintegral_getTaskIntegral", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-reads the user record. It is skipped when not logged in, which also skips the getData
     * reload that the user reply would trigger.
     */
    private void getReUserInfo(){
        if(!AppUtils.isLogin())return;
        if(request == null) request = new OKhttpRequest(this);
        if(params == null) params = new HashMap<>();
        if (params.size() != 0) {
            params.clear();
        }
        params.put("format", "json");
        request.get(UserAuthorBean.class, "voiceduser_index", "voiceduser_index", params);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title bar's right text is wired to this method in initViewFromXML, which is why
        // title_rightText appears among the cases.
        switch (v.getId()) {
            case R.id.mission_receive_btn:
                getIntegral();
                break;
            case R.id.exchangeVip:
                ActivityUtil.toCommonActivity(this, GetJFMissionCenterActivity.class);
                break;
            case R.id.jifen_help:
                // The dialog is stored so closeWebDialog can dismiss it. Each click builds a new
                // one and replaces the old reference.
                webViewDialog = new WebViewDialog(this, UrlUtils.huaxi + "voiced_inviteuse");
                break;
            case R.id.inviteImage:
                ActivityUtil.toInviteFriendsActivity(this,1);
                break;
            case R.id.title_rightText:
                ActivityUtil.toWebViewActivity(this,UrlUtils.huaxi+UrlUtils.VOICEDUSER_SCORELOG);
                break;
        }
    }

    /**
     * Delays the marker layout by 200 ms because getWidth returns 0 until the views have been laid
     * out, and initView works from measured widths.
     */
    @Override
    public void fillView() throws Exception {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        }, 200);
    }

    @Override
    public void initListener() throws Exception {
        inviteImage.setOnClickListener(this::onClick);
        findViewById(R.id.exchangeVip).setOnClickListener(this::onClick);
        findViewById(R.id.jifen_help).setOnClickListener(this::onClick);
        mReceiveReadIntegralBtn.setOnClickListener(this::onClick);
        adapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // adapter.getItem(position) supplies the id, type, status and icon. The null check
                // keeps clicks inert until the first index reply.
                if (missionBean != null)
                    tasks(adapter.getItem(position).getId(),
                            adapter.getItem(position).getType(),
                            adapter.getItem(position).getStatus(),
                            adapter.getItem(position).getIcon_2x());
            }
        });
    }

    /**
     * Dispatches a clicked task by type and status. For sign-in and the two book tasks, a done
     * status claims points through reportTask and a to-do status starts the action. Any other
     * combination does nothing; for example, type 1 with status 2 calls reportTask(taskId).
     */
    public void tasks(int taskId, int taskType, int taskStatus, String icon) {
        switch (taskType) {
            case TASK_APP_COMMENT:
                if (taskStatus == TO_DO_TASK) {
                    startActivity(new Intent(this, UploadCommentImgActivity.class));
                }
                break;
            case TASK_COLLECT:
            case TASK_COMMENT:
                if (taskStatus == TO_DO_TASK) {
                    // Posts a BackHomeBean with position 0 to EventBus subscribers, then finishes
                    // this activity.
                    BackHomeBean backHomeBean = new BackHomeBean();
                    backHomeBean.setSelectPos(0);
                    EventBus.getDefault().post(backHomeBean);
                    finish();
                } else if (taskStatus == COMPLETE) {
                    reportTask(taskId);
                }
                break;
            case TASK_SIGNIN:
                if (taskStatus == TO_DO_TASK) {
                    toSign();
                } else if (taskStatus == COMPLETE) {
                    reportTask(taskId);
                }
                break;
            case TASK_DOWNLOAD:
                if(taskStatus == TO_DO_TASK){
                    goToMarket(this,"net.huaxi.reader");
                }
                break;
        }
    }

    /**
     * android启动应用市场直接定位到该应用
     *
     * @param context
     * @param packageName 需要定位的应用包名
     */
    public static void goToMarket(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the context may not be an activity. Starting an activity
            // from a non-activity context without this flag fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * min is whole minutes and reward_integral is the points that can be claimed. The bar's full
     * scale is 360 minutes, so each of the six markers stands for 60 minutes.
     */
    private void setTimeBar(int min, int reward_integral) {
        int dataPos = 1;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, min);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                // Caps the animated value at 360, so listening beyond six hours still draws a full
                // bar.
                if (val > 360) {
                    val = 360;
                }
                // Converts minutes to pixels on the 360-minute scale. With a 720 px bar and 90
                // minutes, progressVal is 720 * 90 / 360 = 180.
                int progressVal = (progressBar.getWidth() * val) / 360;
                int padding = progressVal;
                // Past 40 minutes the dot's padding is reduced by 6 dp. At 40 minutes or less it
                // uses the raw pixel offset.
                if (val > 40) {
                    padding = progressVal - ScreenUtils.dip2px(NewMissionCenterActivity.this, 6);
                }
                progressBar.setProgress(val);
                now_progress_dot.setPadding(padding, 0, 0, 0);
            }
        });
        valueAnimator.start();
        jfHintText.setText("领" + reward_integral + "积分");
        listenTime.setText("已听" + min + "分钟");
        jfHint.setVisibility(View.VISIBLE);
        // Picks the last passed marker: 150 minutes gives dataPos 2 and disables dot1 and dot2.
        // Below 60 minutes dataPos stays 1 and no marker is disabled.
        if (min >= 60 && min < 120) {
            dataPos = 1;
            dot1.setEnabled(false);
        } else if (min >= 120 && min < 180) {
            dataPos = 2;
            dot1.setEnabled(false);
            dot2.setEnabled(false);
        } else if (min >= 180 && min < 240) {
            dataPos = 3;
            dot1.setEnabled(false);
            dot2.setEnabled(false);
            dot3.setEnabled(false);
        } else if (min >= 240 && min < 300) {
            dataPos = 4;
            dot1.setEnabled(false);
            dot2.setEnabled(false);
            dot3.setEnabled(false);
            dot4.setEnabled(false);
        } else if (reward_integral == 0) {
            jfHint.setVisibility(View.INVISIBLE);
        } else if (min >= 300) {
            // dataPos jumps from 4 to 6, so the hint is right-aligned at the end of the bar. dot6
            // is never disabled here.
            dataPos = 6;
            dot1.setEnabled(false);
            dot2.setEnabled(false);
            dot3.setEnabled(false);
            dot4.setEnabled(false);
            dot5.setEnabled(false);
        }

        // Hides the hint for a zero reward in every range, including the ranges above that already
        // set dataPos.
        if (reward_integral == 0) {
            jfHint.setVisibility(View.INVISIBLE);
        }

        if (jfHint.getVisibility() == View.VISIBLE) {
            // Centres the hint over the marker for dataPos, shifted right by 15 dp. With a 600 px
            // bar and a 100 px hint, dataPos 2 gives 200 - 50 px plus 15 dp.
            int step = progressBar.getWidth() / 6;
            int offset = jfHint.getWidth() / 2;
            int marginLeft = step * dataPos - offset + Util.dp2px(this,15);
            // At the last marker, the hint's right edge is aligned with the bar's end instead, for
            // example 600 - 100 = 500 px.
            if (dataPos == 6) {
                marginLeft = step * dataPos - jfHint.getWidth();
            }
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) jfHint.getLayoutParams();
            linearLayoutParams.setMargins(marginLeft, 0, Util.dp2px(this,15), 0);
            jfHint.setLayoutParams(linearLayoutParams);
        }

        // Re-places the markers and labels each time index data is drawn, apart from the delayed
        // call in fillView.
        initView();

    }

    /**
     * Positions the six markers and six minute labels at each sixth of timeLayout's width. A 600
     * px layout gives step 100; with 20 px dots, dot3's left margin is 290 and dot6's is 580, so
     * dot6 ends at the right edge.
     */
    public void initView() {
        int step = timeLayout.getWidth() / 6;
        // dot1's half width centres dot1 to dot5, and minute2's half width centres minute2 to
        // minute5.
        int dot1Offset = dot1.getWidth() / 2;
        int minute1Offset = minute1.getWidth() / 2;
        int minuteOffset = minute2.getWidth() / 2;
        int minute6Offset = minute6.getWidth() / 2;

        RelativeLayout.LayoutParams dot1Prams = (RelativeLayout.LayoutParams) dot1.getLayoutParams();
        RelativeLayout.LayoutParams dot2Prams = (RelativeLayout.LayoutParams) dot2.getLayoutParams();
        RelativeLayout.LayoutParams dot3Prams = (RelativeLayout.LayoutParams) dot3.getLayoutParams();
        RelativeLayout.LayoutParams dot4Prams = (RelativeLayout.LayoutParams) dot4.getLayoutParams();
        RelativeLayout.LayoutParams dot5Prams = (RelativeLayout.LayoutParams) dot5.getLayoutParams();
        RelativeLayout.LayoutParams dot6Prams = (RelativeLayout.LayoutParams) dot6.getLayoutParams();

        dot1Prams.setMargins(step * 1 - dot1Offset, 0, 0, 0);
        dot2Prams.setMargins(step * 2 - dot1Offset, 0, 0, 0);
        dot3Prams.setMargins(step * 3 - dot1Offset, 0, 0, 0);
        dot4Prams.setMargins(step * 4 - dot1Offset, 0, 0, 0);
        dot5Prams.setMargins(step * 5 - dot1Offset, 0, 0, 0);
        dot6Prams.setMargins(step * 6 - dot1.getWidth(), 0, 0, 0);

        dot1.setLayoutParams(dot1Prams);
        dot2.setLayoutParams(dot2Prams);
        dot3.setLayoutParams(dot3Prams);
        dot4.setLayoutParams(dot4Prams);
        dot5.setLayoutParams(dot5Prams);
        dot6.setLayoutParams(dot6Prams);


        RelativeLayout.LayoutParams minutePram1 = (RelativeLayout.LayoutParams) minute1.getLayoutParams();
        RelativeLayout.LayoutParams minutePram2 = (RelativeLayout.LayoutParams) minute2.getLayoutParams();
        RelativeLayout.LayoutParams minutePram3 = (RelativeLayout.LayoutParams) minute3.getLayoutParams();
        RelativeLayout.LayoutParams minutePram4 = (RelativeLayout.LayoutParams) minute4.getLayoutParams();
        RelativeLayout.LayoutParams minutePram5 = (RelativeLayout.LayoutParams) minute5.getLayoutParams();
        RelativeLayout.LayoutParams minutePram6 = (RelativeLayout.LayoutParams) minute6.getLayoutParams();

        minutePram1.setMargins(step - minute1Offset, 0, 0, 0);
        minutePram2.setMargins(step * 2 - minuteOffset, 0, 0, 0);
        minutePram3.setMargins(step * 3 - minuteOffset, 0, 0, 0);
        minutePram4.setMargins(step * 4 - minuteOffset, 0, 0, 0);
        minutePram5.setMargins(step * 5 - minuteOffset, 0, 0, 0);
        // The last label is shifted left by twice its width rather than half, which keeps it
        // inside the layout's right edge.
        minutePram6.setMargins(step * 6 - minute6.getWidth() * 2, 0, 0, 0);

        minute1.setLayoutParams(minutePram1);
        minute2.setLayoutParams(minutePram2);
        minute3.setLayoutParams(minutePram3);
        minute4.setLayoutParams(minutePram4);
        minute5.setLayoutParams(minutePram5);
        minute6.setLayoutParams(minutePram6);
    }


    /**
     * Routes each reply by its key string. The dialog is dismissed for every reply, and any
     * exception while handling, such as a failed cast, is printed and swallowed.
     */
    @Override
    public void handleActionSuccess(String url, Object modelObj) {
        super.handleActionSuccess(url, modelObj);
        dismissDialog();
        try {
            if (url.equals("voicedintegral_index") && modelObj != null) {
                missionBean = (MissionBean) modelObj;
                mTotalIntegral.setText(UserInfo.getInstance().getUser_integral()+"");
                // The server gives seconds, and integer division yields whole minutes, so 3599
                // seconds shows as 59.
                setTimeBar(missionBean.getToady_read_duration() / 60, missionBean.getGet_integral());
                List<MissionBean.ReadDurationBean> read_duration_lists = missionBean.getRead_duration_lists();
                if (read_duration_lists != null) {
                    int size = read_duration_lists.size();
                    // The claim button text changes only when the server lists more than four
                    // duration steps. Status 0 shows the claimable amount, or a prompt to keep
                    // listening when that amount is zero; any other status shows the
                    // come-back-tomorrow text.
                    if (size > 4) {
                        if (missionBean.getGet_all_integral_status() == 0) {
                            if (missionBean.getGet_integral() > 0) {
                                mReceiveReadIntegralBtn.setText("当前可领取" + missionBean.getGet_integral() + "积分");
                            } else {
                                mReceiveReadIntegralBtn.setText("继续收听可领取2积分");
                            }
                        } else {
                            mReceiveReadIntegralBtn.setText("明日再来领取积分");
                        }
                    }
                }
                // An empty or missing task list leaves the adapter's previous items in place.
                if (missionBean.getTask_lists() != null && missionBean.getTask_lists().size() > 0) {
                    adapter.setValues(missionBean.getTask_lists());
                    return;
                }
            }else if(url.equals("voiceduser_signIn") && modelObj != null){
                // Opens the sign-in result screen with the reply, then refreshes the user so the
                // new total can be shown.
                ActivityUtil.toSignActivity(this, (SignBean) modelObj);
                getReUserInfo();
            }else if(url.equals("voicedintegral_exchangeVip")){
                ToastUtil.showShort("兑换成功");
                getReUserInfo();
            }else if(url.equals("voicedintegral_getListenIntegral")){
                ToastUtil.showShort("领取成功");
                getReUserInfo();
            }else if(url.equals("voicedintegral_getTaskIntegral")){
                getReUserInfo();
            }else if(url.equals("voiceduser_index")){
                ((UserAuthorBean) modelObj).getData().commit();
                // Reached after the user data has been committed to UserInfo. Reloading the index
                // redraws the bar and tasks, and the total is read from the updated record. The
                // index reply does not call getReUserInfo, so the chain stops here.
                getData();
                mTotalIntegral.setText(UserInfo.getInstance().getUser_integral()+"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the base class and adds no handling of its own.
     */
    @Override
    public void handleActionError(String url, Object modelObj) {
        super.handleActionError(url, modelObj);
    }

    /**
     * Dismisses the help dialog if it is showing and drops the reference. Later calls then return
     * at once until the help button is clicked again.
     */
    public void closeWebDialog() {
        if (webViewDialog == null) return;
        if (webViewDialog.isShowing()) {
            webViewDialog.dismiss();
        }
        webViewDialog = null;
    }
}

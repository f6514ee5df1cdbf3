/*
 * Shows a chat-style feedback thread with support staff, sends text or image messages, and polls
 * the server for replies. initData requests page 1. Each GETFEEDBACK or REFRESHDATA reply queues
 * handler message 0 after getDataTime, which calls getRefreshData again, so polling goes on for as
 * long as successful replies keep queuing it. A swipe-down requests the next older page and
 * prepends it to the shared list. An image is uploaded first, and the returned URL is then sent
 * through sendFeedBack with the image flag set. The list, page, lastPage and totalNum fields are
 * shared by the load, poll and send paths.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.FeedBackAdapter;
import lorroza.listenbooks.android.bean.FeedBackBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.callback.FeedBackMsg;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.dialog.OpenMessageDialog;
import lorroza.listenbooks.android.enumeration.ClearMsgDot;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.GlideEngine;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.SoftKeyBoardListener;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class FeedBackActivity extends BaseActivity implements FeedBackMsg, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private Map<String, String> params;
    private FeedBackAdapter adapter;
    private OKhttpRequest request;
    private EditText input_text;
    private String user_avatar, custom_avatar;
    /**
     * Message total last reported by the server, plus one for each message sent here; REFRESHDATA
     * compares the server total against it to detect new messages.
     */
    private int totalNum;
    private final  int getDataTime = 20000;//刷新时间间隔，单位毫秒
    private final int scrollTime = 0 ;//滑动到最底部的毫秒
    /**
     * page is the next page getData will request, and lastPage is the last page a swipe requested.
     * Example: both start at 1, the first reply moves page to 2, and a swipe then sets lastPage to
     * 2 and fetches page 2.
     */
    private int page = 1, lastPage = 1;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Action keys that tag each request and pick the matching branch in handleActionSuccess.
     */
    private final String GETFEEDBACK = "getFeedBack";
    private final String REFRESHDATA = "getRefreshData";
    private final String SENDFEEDBACK = "sendFeedBack";
    private final String UPLOADIMAGE = "upLoadImage";

    /**
     * Messages in display order, oldest first: older pages are inserted at index 0, sent messages
     * are appended, and the greeting bubble sits at index 0 once every message is loaded.
     */
    private List<FeedBackBean.Bean> list = new ArrayList<>();

    @Override
    public void initViewFromXML() throws Exception {
        setContentView(R.layout.activity_feed_back);
        new TitleBuilder(this).isImmersive(false)
                .setLeftIcoShow().setLeftText("意见反馈")
                .setLeftTextBehind("回复时间（工作日：9:30-19:00）")
                .show();
        recyclerView = findViewById(R.id.recyclerView);
        input_text = findViewById(R.id.input_text);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color. white_pink_color);
    }

    @Override
    public void initData() throws Exception {
        request = new OKhttpRequest(this);
        params = new HashMap<>();
        // Posts the clear event on opening, since the user is now viewing the thread.
        EventBus.getDefault().post(ClearMsgDot.CLEAR_MSG_DOT);
        getData();
    }

    @Override
    public void fillView() throws Exception {
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            new OpenMessageDialog(this);
        }
    }

    @Override
    public void initListener() throws Exception {
        swipeRefresh.setOnRefreshListener(this);
        // Registers this screen to receive the unreadMsg callback.
        ListenerManager.getInstance().setFeedBackMsg(this);
        findViewById(R.id.select_img).setOnClickListener(this);
        input_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action submits, but returning true consumes every editor
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendFeedBack(false, input_text.getText().toString());
                }
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                Log.d("keyBoardShow", "点击recyclerView隐藏键盘");
                Util.hideSoftInput(FeedBackActivity.this, input_text);
                // Returning false hides the keyboard without stealing the touch, so the list still
                // scrolls normally.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                Log.d("keyBoardShow", "执行");
                // Scrolls to the last message when the keyboard opens, so the newest message stays
                // above it.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
    }

    @Override
    public void handleActionSuccess(String action, Object object) {
        super.handleActionSuccess(action, object);
        try {
            dismissDialog();
            // Stops the swipe spinner after any successful action.
            swipeRefresh.setRefreshing(false);
            JSONObject msg;
            FeedBackBean.Bean bean;
            FeedBackBean feedBackBean;
            switch (action) {
                case GETFEEDBACK:
                    feedBackBean = (FeedBackBean) object;
                    if (feedBackBean != null) {
                        totalNum = feedBackBean.getTotal();
                        list.addAll(0, feedBackBean.getLists());
                        // A list size equal to the server total means every message is loaded, so
                        // the greeting bubble is put on top. Example: total 7 with 7 loaded adds
                        // it as an eighth row.
                        if (feedBackBean.getTotal() == list.size()) {
                            FeedBackBean.Bean firstBean = new FeedBackBean.Bean();
                            firstBean.setContent("嗨，请描述您遇到的问题或者想要向我们提供的建议，我们的工作人员会在工作时间里回复您的问题。如需人工帮助，请添加微信客服：servicedesk01。");
                            firstBean.setIs_support(1);
                            list.add(0, firstBean);
                        }

                        // The adapter is built on the first reply with both avatars; later pages
                        // only notify it.
                        if (adapter == null) {
                            adapter = new FeedBackAdapter(this, feedBackBean.getUser_avatar(), feedBackBean.getCustom_avatar(), list);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // The first page jumps to the bottom. A later page keeps the reader near
                        // where they were: with last visible position 3 and 10 rows prepended, it
                        // scrolls to 3 + 10 - 1 = 12.
                        if (list.size() != 0 && page == 1) {
                            handler.sendEmptyMessageDelayed(1, scrollTime);
                        } else {
                            if (list.size() != 0 && page != 1) {
                                if (feedBackBean.getLists() == null || feedBackBean.getLists().size() == 0)
                                    break;
                                recyclerView.scrollToPosition(linearLayoutManager.findLastVisibleItemPosition() + feedBackBean.getLists().size() - 1);
                            }
                        }
                        // An empty page leaves page equal to lastPage, so later swipes only stop
                        // the spinner; this break also skips queuing the next poll.
                        if (feedBackBean.getLists() != null && feedBackBean.getLists().size() == 0) {
                            break;
                        }
                        page = page + 1;
                    }
                    // Queues the next poll getDataTime ms from now.
                    handler.sendEmptyMessageDelayed(0, getDataTime);
                    break;
                case SENDFEEDBACK:
                    // Counts the sent message so the next poll does not mistake it for new data.
                    totalNum = totalNum + 1;
                    bean = new FeedBackBean.Bean();
                    // isImageContent was set by sendFeedBack, so an image bubble holds the
                    // uploaded URL and a text bubble holds the input, which is read before being
                    // cleared.
                    bean.setContent(isImageContent ? img : input_text.getText().toString());
                    input_text.setText("");
                    bean.setIs_image(isImageContent ? 1 : 0);
                    list.add(bean);
                    // The row was appended, so only that last position is reported as inserted.
                    adapter.notifyItemInserted(list.size() - 1);
                    handler.sendEmptyMessageDelayed(1, scrollTime);
                    break;
                case UPLOADIMAGE:
                    // The upload reply's data.src is the image URL; a missing key throws and is
                    // caught below, so nothing is sent.
                    msg = new JSONObject(object.toString()).getJSONObject("data");
                    if (msg != null) {
                        String url = msg.getString("src");
                        if (!TextUtils.isEmpty(url)) {
                            img = url;
                            sendFeedBack(true, url);
                        }
                    }
                    break;
                case REFRESHDATA:
                    Log.d("getDataTime__", "刷新接口回调成功");
                    feedBackBean = (FeedBackBean) object;
                    // An empty or missing poll reply returns before the next poll is queued, so
                    // polling then waits for unreadMsg.
                    if (feedBackBean == null) return;
                    if (feedBackBean.getLists() == null) return;
                    if (feedBackBean.getLists().size() == 0) return;
                    // Only a higher server total triggers a rebuild, using page 1 and, when that
                    // holds every message, the greeting bubble; pages loaded earlier by swipe-down
                    // are dropped and the page counters restart after page 1.
                    if (feedBackBean.getTotal() > totalNum) {
                        Log.d("getDataTime__", "列表有新数据");
                        totalNum = feedBackBean.getTotal();
                        list.clear();
                        page = 2;
                        lastPage = 1;
                        if (feedBackBean.getTotal() == feedBackBean.getLists().size()) {
                            FeedBackBean.Bean firstBean = new FeedBackBean.Bean();
                            firstBean.setContent("嗨，请描述您遇到的问题或者想要向我们提供的建议，我们的工作人员会在工作时间里回复您的问题。如需人工帮助，请添加微信客服：servicedesk01。");
                            firstBean.setIs_support(1);
                            list.add(firstBean);
                        }
                        list.addAll(feedBackBean.getLists());
                        adapter.notifyDataSetChanged();
                        if (list.size() != 0) {
                            Log.d("getDataTime__", "添加新数据并定位到最后");
                            handler.sendEmptyMessageDelayed(1, scrollTime);
                        }
                    }
                    // Queues the next poll whether or not new data arrived.
                    handler.sendEmptyMessageDelayed(0, getDataTime);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object object) {
        super.handleActionError(action, object);
        // Failures only close the loading dialog; no further poll is queued from here.
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.select_img) {
            // Opens the gallery for a single compressed image; the result returns to
            // onActivityResult with request code 188.
            PictureSelector.create(FeedBackActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionMedia(selectList)
                    .compress(true)
                    .maxSelectNum(1)// 最大图片选择数量
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                    .forResult(188);//结果回调onActivityResult code
        }
    }

    public void getData() {
        // params is shared with getRefreshData, so it is cleared to drop the previous request's
        // keys.
        if (params.size() != 0) {
            params.clear();
        }
        params.put("page", page + "");
        params.put("format", "json");
        params.put("device_token", PreferenceHelper.getString("device_token", ""));
        // Typed as FeedBackBean; the reply lands in the GETFEEDBACK branch.
        request.get(FeedBackBean.class, GETFEEDBACK, "voiceduser_opinion", params);
    }

    public void getRefreshData() {
        if (params.size() != 0) {
            params.clear();
        }
        // A poll always asks for page 1, the newest messages, whatever page swipes have reached.
        params.put("page", "1");
        params.put("format", "json");
        params.put("device_token", PreferenceHelper.getString("device_token", ""));
        request.get(FeedBackBean.class, REFRESHDATA, "voiceduser_opinion", params);
    }

    private boolean isImageContent = false;

    public void sendFeedBack(boolean isImage, String content) {
        // Stored for the SENDFEEDBACK reply, which uses it to build the local bubble.
        isImageContent = isImage;
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort("请输入内容");
            if (!isImage) return;
        }
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("is_image",  (isImage?1:0) + "");
        params.put("device_token", PreferenceHelper.getString("device_token", ""));
        // The bubble is added only in the SENDFEEDBACK success branch, after the server accepts
        // the message.
        request.get(SENDFEEDBACK, "voiceduser_addopinion", params);
    }

    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Uploads the file under the form field imgfile; the reply goes to the UPLOADIMAGE branch,
     * which then sends the URL.
     */
    private void setDataImg(String imgfile) {
        showLoadingDialog();
        if (request == null) {
            request = new OKhttpRequest(FeedBackActivity.this);
        }
        request.upLoadImagePostBack(UPLOADIMAGE, "uploadfile_create", "imgfile", imgfile);
    }

    private String img;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection is kept so the picker reopens with it preselected; the first entry's
        // compressed path is uploaded.
        if (resultCode == RESULT_OK && requestCode == 188) {
            selectList = PictureSelector.obtainMultipleResult(data);
            setDataImg(selectList.get(0).getCompressPath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop the periodic refresh once the screen is gone
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void unreadMsg(String content) {
        // Drops any pending poll or scroll and polls at once; that reply queues the next poll.
        handler.removeCallbacksAndMessages(null);
        getRefreshData();
        EventBus.getDefault().post(ClearMsgDot.CLEAR_MSG_DOT);
    }

    @Override
    public void onRefresh() {
        // Fetches only when page has moved past lastPage, so each page is requested at most once
        // by swiping.
        if (page > lastPage) {
            lastPage = page;
            getData();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Message 0 runs a poll and message 1 scrolls to the last row of list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A message cancels the queued ones of its own kind, so a scroll request keeps the
            // pending poll, and each reply queues at most one follow-up.
            handler.removeMessages(msg.what);
            switch (msg.what) {
                case 0:
                    Log.d("getDataTime__", "handler接收到刷新消息");
                    getRefreshData();
                    break;
                case 1:
                    Log.d("getDataTime__", "handler接收到刷新消息滑动到底部");
                    recyclerView.scrollToPosition(list.size() - 1);
                    break;
            }
        }
    };
}

/*
 * Shows one comment's author, time, counts and support state in a header, pages its replies into a
 * list below, and lets the user post replies. initData reads the comment id, book id and a typeId
 * mode from the launching Intent and sends the first detail request. handleActionSuccess receives
 * each response by action name, fills the header and changes the reply list that the adapter
 * shares. The page and lastPage counters together gate onLoadMore, and a nonzero typeId mode turns
 * paging off until refreshAllMessage clears it. Replies to the main comment or to a reply row go
 * through one dialog, and a successful post reloads from page 1.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.CommentDetailAdapter;
import lorroza.listenbooks.android.bean.CommentDetailBean;
import lorroza.listenbooks.android.bean.CommentItem;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.CommentDialog;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 评论详情
 */

public class CommentDetailActivity extends BaseActivity implements CommentDetailAdapter.AddReplytoUser, URecyclerView.LoadingListener {
    // 适配器
    private CommentDetailAdapter adapter;
    // 请求类
    private OKhttpRequest okHttpRequest;
    // 控件
    private TitleBuilder titleBuilder;
    private TextView user_name, send_time, support_num, comment_num, comment_cnt, total_reply_num;
    private URecyclerView comment_reply_list;
    private ImageView user_head;
    private LinearLayout comment_bottom_layout;
    private int titleNum = 100;
    // 数组
    private List<CommentItem> replyList = new ArrayList<>();
    // 当前请求页数
    private int page = 1;
    /**
     * Page number of the request last sent; onLoadMore compares it with page to tell a pending or
     * exhausted load from one that returned rows.
     */
    private int lastPage = 1;
    /**
     * Id of the comment whose replies are listed; it is both the detail query id and the reply
     * target used by onClick.
     */
    private int comment_id = 0;
    private int book_id = 0;
    // 实体类
    private CommentDetailBean bean;
    // 用户id
    private int user_id = 0;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_comment_detail_layout);
    }

    // 评论弹框
    private CommentDialog commentDialog;
    /**
     * Set to 1 by refreshAllMessage so that the next detail response resets messageInto to 0, then
     * this flag goes back to 0.
     */
    private int refreshMessage;
    /**
     * Taken from the typeId extra and handed to the adapter; while it is not 0, onLoadMore sends
     * no request.
     */
    private int messageInto;

    /**
     * okHttpRequest is built here before getCommentData uses it; extras that are absent default to
     * 0.
     */
    @Override
    public void initData() {
        okHttpRequest = new OKhttpRequest(CommentDetailActivity.this);
        titleBuilder = new TitleBuilder(this).isImmersive(true).setTitle("评论详情")
                .setLeftIcoShow().setLeftIcoListening(this)
                .setLeftTextListening(this);
        Intent intent = getIntent();
        comment_id = intent.getIntExtra("comment_id", 0);
        book_id = intent.getIntExtra("book_id", 0);
        messageInto = intent.getIntExtra("typeId", 0);
        getCommentData();
    }

    /**
     * Needs bean from an earlier response, because the id is read again from the loaded comment.
     * Both counters go back to 1 so the response clears and refills the list, and refreshMessage
     * switches paging back on.
     */
    public void refreshAllMessage() {
        comment_id = bean.getComment().getId();
        refreshMessage = 1;
        page = 1;
        lastPage = 1;
        getCommentData();
    }


    /**
     * The adapter holds replyList itself, so handleActionSuccess only edits the list and calls
     * notifyDataSetChanged; the handler also uses adapter, so this must run before the first
     * response.
     */
    @Override
    public void fillView() throws Exception {
        user_head = findViewById(R.id.user_head);
        user_name = findViewById(R.id.user_name);
        send_time = findViewById(R.id.send_time);
        support_num = findViewById(R.id.support_num);
        comment_num = findViewById(R.id.comment_num);
        comment_cnt = findViewById(R.id.comment_cnt);
        total_reply_num = findViewById(R.id.total_reply_num);
        comment_bottom_layout = findViewById(R.id.comment_bottom_layout);
        comment_reply_list = findViewById(R.id.comment_reply_list);
        comment_reply_list.setLoadingListener(this);
        comment_reply_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentDetailAdapter(this, replyList, messageInto);
        adapter.setListener(this);
        comment_reply_list.setAdapter(adapter);
    }

    /**
     * commentDialog is created here, and toComment does nothing while it is still null.
     */
    @Override
    public void initListener() throws Exception {
        comment_num.setOnClickListener(this);
        support_num.setOnClickListener(this);
        comment_bottom_layout.setOnClickListener(this);
        commentDialog = new CommentDialog(this);
    }

    /**
     * lastPage is set to the page being asked for, so page equals lastPage until a response with
     * replies raises page, and onLoadMore cannot request the same page twice.
     */
    public void getCommentData() {
        lastPage = page;
        Map<String, String> map = new HashMap<>();
        map.put("id", comment_id + "");
        map.put("page", page + "");
        showLoadingDialog();
        okHttpRequest.get(CommentDetailBean.class, "getCommentDetail", "voicedcomment_detail", map);
    }

    /**
     * Only hides the loading dialog and leaves page unchanged, so page still equals lastPage and
     * onLoadMore sends nothing.
     */
    @Override
    public void handleActionError(String action, Object result) {
        super.handleActionError(action, result);
        dismissDialog();
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        dismissDialog();
        if (action.equals("getCommentDetail")) {
            bean = (CommentDetailBean) result;
            setHeadData(bean.getComment());
            // A reload from refreshAllMessage clears the mode once, which lets onLoadMore page
            // again.
            if (refreshMessage == 1) {
                messageInto = 0;
                refreshMessage = 0;
                adapter.setMessageInto(messageInto);
            }
            // Page 1 replaces the list and later pages append, and page advances only when rows
            // arrive. Example: page 1 with 10 rows makes page 2 while lastPage stays 1, so
            // onLoadMore may ask for page 2; an empty page 2 leaves page at 2 and paging stops.
            if (bean.getReplyList() != null && bean.getReplyList().size() > 0) {
                if (page == 1) {
                    replyList.clear();
                }
                user_id = bean.getComment().getUser_id();
                replyList.addAll(bean.getReplyList());
                adapter.setCommentUserId(user_id);
                adapter.setMainCommentId(bean.getComment().getId());
                adapter.notifyDataSetChanged();
                page++;
            }
        } else if (action.equals("addComment")) {
            ToastUtil.showShort("评论成功");
            // Reload from page 1, so the new reply and the new counts show.
            page = 1;
            getCommentData();
        }
    }

    /**
     * Reads the reply total and reply list from the bean field, so bean must be assigned first;
     * the header fields are skipped when the comment is null.
     */
    public void setHeadData(CommentItem commentItem) {
        if (commentItem != null) {
            total_reply_num.setText(bean.getReply_total_num() + "  评论");
            GlideUtil.loadImage(user_head, commentItem.getUser_avatar());
            user_name.setText(commentItem.getUser_name());
            comment_cnt.setText(commentItem.getCnt());
            // add_time is in seconds, and 1000L makes the product long; an int product would
            // overflow above 2,147,483 seconds.
            send_time.setText(TimeUtil.getTimeFormatText(commentItem.getAdd_time() * 1000L));
            support_num.setText(commentItem.getSupport_num() + "");
            comment_num.setText(commentItem.getComment_num() + "");
            support_num.setSelected(commentItem.getIs_support());
        }
        // The header of the reply section is hidden whenever this response has no replies.
        if (bean.getReplyList() == null || bean.getReplyList().size() == 0) {
            findViewById(R.id.linear_comment_top).setVisibility(View.GONE);
        } else {
            findViewById(R.id.linear_comment_top).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both title back controls return RESULT_OK, as onBackPressed does.
        if (v == titleBuilder.leftText || v == titleBuilder.leftIco) {
            setResult(RESULT_OK);
            finish();
        } else if (v == comment_bottom_layout || v == comment_num) {
            // Replying needs a login and the loaded bean for the author name, and the click ends
            // if either is missing.
            if (!AppUtils.isLogin() || bean == null) {
                if (!AppUtils.isLogin(this)) return;
                return;
            }
            toComment(comment_id, bean.getComment().getUser_name());
        } else if (v == support_num) {
            if (!AppUtils.isLogin(this)) return;
            // Pressed before the first response, there is no comment to support yet.
            if (bean == null) return;
            Util.supportHttp(support_num, bean.getComment());
        }
    }

    // 弹出评论窗口
    public void toComment(final int comment_id, String userName) {
        // Each call registers both listeners again, replacing the earlier ones, so sending targets
        // the comment_id of the latest call: the main comment from onClick or a row's comment from
        // reply.
        if (commentDialog != null) {
            commentDialog.show();
            commentDialog.setUserName("回复@" + userName);
            commentDialog.getSendText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendBtn(commentDialog.getContent(), comment_id);
                }
            });
            commentDialog.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEND:
                            sendBtn(commentDialog.getContent(), comment_id);
                            break;
                        case EditorInfo.IME_ACTION_NONE:
                            break;
                        default:
                            break;
                    }
                    // Returning true consumes every editor action, but only IME_ACTION_SEND sends.
                    return true;
                }
            });
        }
    }


    /**
     * Checks run in order: login, empty text, then length under 5. A 4-character text shows the
     * too-short toast and keeps the dialog open; text that passes clears and closes the dialog
     * before the request.
     */
    public void sendBtn(String content, int comment_id) {
        if (!AppUtils.isLogin(this)) return;
        if (content.isEmpty()) {
            ToastUtil.showShort("请输入内容");
            return;
        }
        if (content.length() < 5) {
            ToastUtil.showShort("写的太少啦");
            return;
        }
        commentDialog.clearText();
        commentDialog.dismiss();
        toBookCommentReply(content, comment_id);
    }

    private void toBookCommentReply(String comment, int comment_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("book_id", book_id + "");
        // chapter_id 0 and the book_id from the Intent go with every reply.
        map.put("chapter_id", "0");
        map.put("comment_id", comment_id + "");
        try {
            // URLEncoder turns spaces into + and non-ASCII characters into percent escapes of
            // their UTF-8 bytes; if encoding threw, content would be left out of the map.
            String encoded = URLEncoder.encode(comment, "utf-8");
            map.put("content", encoded);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sent with no result class; the addComment action then arrives in handleActionSuccess.
        okHttpRequest.get("addComment", "voicedcomment_add", map);
    }

    /**
     * RESULT_OK is set before finishing, so the launching activity receives it.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onLoadMore() {
        // Returns while a request is pending or the last page came back empty (page equals
        // lastPage), and whenever messageInto is not 0.
        if (page <= lastPage || messageInto != 0) return;
        getCommentData();
    }

    /**
     * Adapter callback for a reply row: opens the same dialog aimed at that row's comment id and
     * author.
     */
    @Override
    public void reply(int comment_id, String userName) {
        toComment(comment_id, userName);
    }
}

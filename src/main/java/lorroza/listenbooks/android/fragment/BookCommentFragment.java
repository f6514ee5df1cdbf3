/*
 * Shows a book's hot comments and its paged newest comments, and lets a logged-in user post a
 * comment from a dialog. refreshData sends one request per list type. Both replies come back
 * through handleActionSuccess, matched on action names built from the type, and refill two lists
 * that were passed to the adapter. The fields page, lastPage and pendingFirstPage decide when the
 * newest list starts over and when onLoadMore may ask for the next page. A successful post reloads
 * both lists and posts the string "refreshComment" on EventBus.
 */
package lorroza.listenbooks.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.adapter.CommentListAdapter;
import lorroza.listenbooks.android.bean.CommentBean;
import lorroza.listenbooks.android.bean.CommentItem;
import lorroza.listenbooks.android.dialog.CommentDialog;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * 描述:书评界面
 */

public class BookCommentFragment extends BaseFragment implements URecyclerView.LoadingListener  {

    private View view;
    private TextView title_text;
    private ImageView title_leftIco;
    private ImageView title_rightIco;
    private TextView nullText;
    private ImageView null_data_img;
    private LinearLayout null_data;
    private URecyclerView recyclerView;
    /**
     * Read from the arguments in onActivityCreated; it stays 0 when the arguments or the "book_id"
     * key are missing.
     */
    private int book_id = 0;
    private CommentListAdapter adapter;
    /**
     * Neither list is ever reassigned after being passed to the adapter, only cleared and refilled
     * in place; hotComment only ever holds page 1.
     */
    private List<CommentItem> hotComment = new ArrayList<>();
    private List<CommentItem> newComment = new ArrayList<>();

    private static final int HOT_COMMENT = 0; //热门书评
    private static final int NEW_COMMENT = 1; //最新书评

    private TextView add_comment;

    private CommentDialog commentDialog;

    /**
     * Next newest-comments page to request; it goes up by one after each type-1 reply that has
     * items.
     */
    private int page = 1;
    /**
     * The page value at the last request; onLoadMore compares it with page to tell whether the
     * last reply brought items.
     */
    private int lastPage = 1;
    /**
     * Number of first-page requests for newest comments still awaiting a response.
     */
    private int pendingFirstPage = 0;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_book_comment,null);
        return view;
    }

    public static BookCommentFragment newInstance(int book_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("book_id",book_id);
        BookCommentFragment fragment = new BookCommentFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean triggerLazy) {
        super.onVisibleToUserChanged(isVisibleToUser, triggerLazy);

        if (isVisibleToUser){
            // Reloads both lists every time the page becomes visible, in addition to the load in
            // onActivityCreated.
            refreshData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments()!=null){
            book_id = getArguments().getInt("book_id",0);
        }

        // Built before the first refreshData, because the reply handler calls adapter methods
        // without a null check.
        adapter = new CommentListAdapter(getActivity(),NEW_COMMENT,hotComment,newComment);
        recyclerView.setAdapter(adapter);

        refreshData();

    }

    /**
     *  手动刷新
     * @param book_id
     */
    public void refreshData(int book_id){
        // Switches to another book and reloads; the old items stay until each reply clears or
        // replaces them.
        this.book_id = book_id;
        refreshData();
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        // Page goes back to 1 before the type-1 request, so getCommentData counts that request in
        // pendingFirstPage.
        page = 1;
        getCommentData(0);
        getCommentData(1);
    }

    public void setTitleShow(String bookName) {
        if (title_text!=null){
            title_text.setText(bookName);
        }
    }

    /**
     * 获取书评数据
     * @param type
     * type 0 热门评论，1 最新评论
     */
    public void getCommentData(int type){
        // Records the page being asked for; onLoadMore sends again only after a reply has moved
        // page past this value.
        lastPage = page;

        Map<String,String> parms = new HashMap<>();
        parms.put("type",""+type);
        // Hot comments are always fetched as page 1; only type 1 pages.
        parms.put("page",""+(type==1?page:1));
        // Counted before sending and taken off by the type-1 success or error handler. For
        // example, two quick refreshes make the count 2, and each of the two replies clears the
        // list before adding items.
        if (type==1 && page==1){
            pendingFirstPage++;
        }
        parms.put("book_id",""+book_id);

        // The action name "getCommentData" plus the type is what handleActionSuccess and
        // handleActionError match on.
        new OKhttpRequest(this).get(CommentBean.class,"getCommentData"+type,"voicedcomment_getList",parms);
    }

    @Override
    public void initView() throws Exception {
        title_leftIco = view.findViewById(R.id.title_leftIco);
        title_text = view.findViewById(R.id.title_text);
        title_rightIco = view.findViewById(R.id.title_rightIco);
        title_rightIco.setVisibility(View.GONE);


        null_data = view.findViewById(R.id.null_data);
        // The placeholder starts visible and is hidden as soon as either list receives items.
        null_data.setVisibility(View.VISIBLE);
        null_data_img = view.findViewById(R.id.null_data_img);
        null_data_img.setImageResource(R.mipmap.comment_null_data_icon);
        nullText = view.findViewById(R.id.nullText);
        nullText.setText("还没有任何人评论哦");

        add_comment = view.findViewById(R.id.add_comment);

        add_comment.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setLoadingListener(this);

        title_leftIco.setOnClickListener(this);
        title_rightIco.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_leftIco:
                ((MyPlayerActivity)getActivity()).onBack();
                break;
            case R.id.title_rightIco:
                ((MyPlayerActivity)getActivity()).share();
                break;
            case R.id.add_comment:
                // The dialog opens only for a logged-in user.
                if (AppUtils.isLogin(getActivity())){
                    commentDialogShow();
                }

                break;
        }

    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        if (action.equals("getCommentData0")){
            CommentBean bean = (CommentBean) data;
            // Hot comments are replaced in full on each reply, since only page 1 is ever fetched.
            hotComment.clear();
            if (bean.getList()!=null && bean.getList().size()>0){

                hotComment.addAll(bean.getList());
                adapter.setHotCommentNum(bean.getTotal_comment_num());
                adapter.notifyDataSetChanged();
                null_data.setVisibility(View.GONE);

            }

        }else if (action.equals("getCommentData1")){
            CommentBean bean = (CommentBean) data;

            // A pending first-page request means this reply starts the list over: page returns to
            // 1 and the old items are removed. Replies for later pages skip this and append.
            if (pendingFirstPage>0){
                pendingFirstPage--;
                page = 1;
                newComment.clear();

            }

            if (bean.getList()!=null && bean.getList().size()>0){

                // Example: the first page brings items, so page goes from 1 to 2 while lastPage is
                // still 1, and onLoadMore may then ask for page 2. An empty reply leaves page
                // equal to lastPage, which stops further loading.
                page++;

                newComment.addAll(bean.getList());
                adapter.setnewCommentNum(bean.getTotal_comment_num());
                adapter.notifyDataSetChanged();
                null_data.setVisibility(View.GONE);

            }
        }else if (action.equals("addComment")){
            ToastUtil.showShort("评论成功");
            // Reloads both lists so the new comment shows here, and the posted string is there for
            // any other EventBus listener.
            refreshData();
            EventBus.getDefault().post("refreshComment");
        }
    }

    @Override
    public void handleActionError(String action, Object data) {
        super.handleActionError(action, data);
        // A failed first-page request leaves the count as well; otherwise a later page reply would
        // still see it pending and wipe the list.
        if (action.equals("getCommentData1") && pendingFirstPage>0){
            pendingFirstPage--;
        }

    }

    /**
     *
     * @param content 书评内容
     * @param commentId 评论id
     */
    public void addComment(String content,int commentId){
        if (!TextUtils.isEmpty(content)){
            // Text of one to four characters is refused and the dialog stays open; null or empty
            // text goes to the else branch.
            if (content.length()<5){
                ToastUtil.showShort("写的太少啦");
                return;
            }

            // The dialog is cleared and closed as soon as the text passes the length check, before
            // the server replies.
            if (commentDialog!=null){
                commentDialog.clearText();
                commentDialog.dismiss();
            }
            Map<String,String> params = new HashMap<>();
            params.put("book_id",""+book_id);
            params.put("chapter_id","0");
            // Both callers in this class pass 0 as commentId.
            params.put("comment_id",""+commentId);
            try {
                // Content is URL-encoded as UTF-8; if encoding throws, the content parameter is
                // left out of the request.
                params.put("content", URLEncoder.encode(content,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Unlike the list requests, no response class is given; success arrives as the
            // "addComment" action.
            new OKhttpRequest(this).get("addComment","voicedcomment_add",params);

        }else{
            ToastUtil.showShort("请输入内容");
        }
    }

    public void commentDialogShow(){
        // Built on the first tap, then shown on every tap.
        if (commentDialog==null){
            commentDialog = new CommentDialog(getActivity());
        }
        commentDialog.show();


        // Both listeners are set again on every show, replacing the ones already on those views,
        // so each send runs addComment once.
        commentDialog.getSendText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment(commentDialog.getContent(),0);
            }
        });

        commentDialog.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            //actionId就是imeOptions属性对应值，软键盘‘发送’键时提交书评
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    addComment(commentDialog.getContent(),0);
                }
                // Returns true for every action id, so the keyboard's other actions are consumed
                // too.
                return true;
            }
        });

    }

    @Override
    public void onLoadMore() {
        // Asks again only when the last reply added items; while a request is in flight page
        // equals lastPage, so a second request for the same page is not sent.
        if (page>lastPage){
            getCommentData(1);
        }
    }
}

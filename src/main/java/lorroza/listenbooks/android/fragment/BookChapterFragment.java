/*
 * Shows the chapter list of one book with controls for sort order, jumping to a chapter,
 * continuing playback and downloads. newInstance stores book_id in the arguments;
 * onActivityCreated reads it, resets the stored chapter selection and updates the continue-playing
 * button. getBookDetailChapterData requests the book detail over HTTP, and a "detail" success
 * result flows through setDataShow into the adapter and refreshChapterView, which marks and
 * scrolls to the playing chapter. Playback state is shared with the rest of the app through
 * PreferenceHelper ("now_book_id" and the play flag) and the history table, and the host activity
 * must implement OnFragmentInteractionListener.
 */
package lorroza.listenbooks.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.ChapterAdapter;
import lorroza.listenbooks.android.adapter.ChapterNumAdapter;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.popwindow.SelectChapterPopWidow;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.view.DrawableCenterTextView;

/**
 * 章节详情页面
 */
public class BookChapterFragment extends BaseFragment implements ChapterNumAdapter.OnGridItemClickListener {

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private int now_play_position = -1;

    private RecyclerView recyclerView;
    private TextView total_chapter, tv_sort, tv_select_chapter, tv_download;
    private DrawableCenterTextView continue_listener;
    private List<ChapterListBean> list = new ArrayList<>();
    private ChapterAdapter adapter;
    private int bookId;
    /**
     * False shows the list in server order, true reversed; both the adapter's sortData and
     * refreshChapterView follow this flag.
     */
    private boolean isSort = false;
    private SelectChapterPopWidow popupWindow;
    private OKhttpRequest request;
    /**
     * Null until the detail request succeeds, so the select, continue and download actions do
     * nothing before then.
     */
    private DetailBean detailBean;
    /**
     * Kept here because BaseFragment's root field is private; initView and onClick look up views
     * through it.
     */
    private View view;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_book_detail_chapter, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so continue_listener already exists for showLatelyListener.
        // Without arguments bookId stays 0 and nothing is reset.
        if (getArguments() != null) {
            // The selection key is per book: book 42 uses "select_chapter_pos42". It is reset to
            // -1 on every creation, and onGridItemClickListener later writes the chosen value.
            bookId = getArguments().getInt("book_id", 0);
            showLatelyListener();
            // 初始化 每次进来默认让选择章节为空
            PreferenceHelper.putInt("select_chapter_pos" + bookId, -1);
        }
    }


    @Override
    public void initView() throws Exception {
        total_chapter = (TextView) view.findViewById(R.id.total_chapter);
        tv_sort = (TextView) view.findViewById(R.id.tv_sort);
        tv_select_chapter = (TextView) view.findViewById(R.id.tv_select_chapter);
        tv_download = (TextView) view.findViewById(R.id.tv_download);
        continue_listener = (DrawableCenterTextView) view.findViewById(R.id.continue_listener);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ChapterAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        // initListener also runs from BaseFragment.onCreateView right after this; setting the same
        // listener again only replaces it.
        initListener();
    }

    @Override
    public void initListener() {
        tv_sort.setOnClickListener(this);
        tv_select_chapter.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        continue_listener.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_sort:
                // The label is chosen from the old flag value, then the flag flips and the adapter
                // re-sorts its rows.
                if (!isSort) {
                    tv_sort.setText("正序");
                } else {
                    tv_sort.setText("倒序");
                }
                isSort = !isSort;
                adapter.sortData(isSort);
                break;
            case R.id.tv_select_chapter:
                try {
                    // 选择章节
                    if (detailBean != null) {
                        // The popup gets the chapter count and this fragment as its grid listener,
                        // so a chosen item comes back through onGridItemClickListener.
                        popupWindow = new SelectChapterPopWidow(getActivity(), bookId, detailBean.getChapterList().size(), BookChapterFragment.this);
                        popupWindow.showAsDropDown(view.findViewById(R.id.linear_layout), 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.continue_listener:
                // 继续播放
                if (detailBean != null) {
                    startListener(detailBean.getIs_collect());
                }
                break;
            case R.id.tv_download:
                if (detailBean != null) {
                    ActivityUtil.toDownLoadActivity(getActivity(), bookId);
                }
                break;
        }
    }

    /**
     * 开始播放当前书籍
     */
    public void startListener(boolean isCollect) {
        try {
            // DetailBean holds the collect flag as an int, so true becomes 1 and false 0 before
            // PlayerUtils starts playback with it.
            detailBean.setIs_collect(isCollect ? 1 : 0);
            PlayerUtils.startListener(getActivity(), detailBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新章节列表
     */
    public void refreshChapterView(List<ChapterListBean> new_list, boolean isScroller) {
        try {
            // An empty or null list leaves the current rows untouched. detailBean must be set
            // because its book id is compared below; setDataShow assigns it before calling here.
            if (new_list != null && new_list.size() > 0) {
                list.clear();
                list.addAll(new_list);
                // The fresh copy arrives in server order, so it is reversed again while reverse
                // sort is on to match the flag.
                if (isSort) {
                    Collections.reverse(list);
                }
                // 更新 小标
                int book_id = PreferenceHelper.getInt("now_book_id", 0);
                int play_chapterId = 0;
                // The playing chapter is only looked up when the saved current book is this one
                // and playback is on; the history row is keyed by book id. With no such chapter
                // play_chapterId stays 0 and the list is just redrawn.
                if (book_id == detailBean.getBook_id() && PreferenceHelper.getIsPlay()) {
                    HisToryItem item = MyApplication.getDaoInstant().getHisToryItemDao().load((long) detailBean.getBook_id());
                    if (item != null)
                        play_chapterId = item.getChapter_id();
                }
                if (play_chapterId != 0) {
                    // The adapter marks the chapter and returns its row index, which is scrolled
                    // to the top when isScroller is true.
                    int position = adapter.refreshPlayGif(true, play_chapterId, -1);
                    if (isScroller) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        linearLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放动画
     */
    public void refreshPlayGif(int play_chapterId, boolean show, int position) {
        // The continue button is refreshed first, since a playback change may hide or retitle it.
        showLatelyListener();
        try {
            if (detailBean != null && detailBean.getChapterList() != null) {
                // 更新 小标
                int book_id = PreferenceHelper.getInt("now_book_id", 0);
                // A saved book id of 0 counts as a match, so the mark is also refreshed when no
                // current book has been saved. The position argument is replaced by the adapter's
                // result, or 0 when there is no adapter.
                if (book_id == 0 || book_id == bookId) {
                    if (adapter != null) {
                        position = adapter.refreshPlayGif(show, play_chapterId, -1);
                    } else {
                        position = 0;
                    }
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When this book is the saved current one and is playing, the button is hidden; otherwise it
     * names the chapter recorded in this book's history row, or stays hidden when there is none.
     */
    public void showLatelyListener() {
        try {
            // 展示 最近广播
            if (PreferenceHelper.getInt("now_book_id", 0) == bookId && PreferenceHelper.getIsPlay()) {
                continue_listener.setVisibility(View.GONE);
            } else {
                HisToryItem item = MyApplication.getDaoInstant().getHisToryItemDao().load((long) bookId);
                if (item != null) {
                    continue_listener.setText("继续播放：" + item.getChapter_name());
                    continue_listener.setVisibility(View.VISIBLE);
                } else {
                    continue_listener.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知刷新数据
     */
    public void DownLoadNotifyData() {
        // Redraws the rows without reloading data; the null check covers calls before initView has
        // run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化 实例
     */
    public static BookChapterFragment newInstance(int book_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("book_id", book_id);
        BookChapterFragment fragment = new BookChapterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onGridItemClickListener(View view, int post, int scroller) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The chosen value is stored under the same per-book key that onActivityCreated resets.
        PreferenceHelper.putInt("select_chapter_pos" + bookId, post);
        if (recyclerView != null) {
            // A scroller of -1 skips this first scroll.
            if (scroller != -1) {
                recyclerView.scrollToPosition(scroller);
            }
        }
        // The target row is then placed at the top with a zero offset.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(scroller, 0);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int position, boolean isParent);
    }


    public void getBookDetailChapterData() {
        Map<String, String> param = new HashMap<>();
        // The book id is sent as the "id" parameter; the "detail" tag below is what
        // handleActionSuccess switches on.
        param.put("id", bookId + "");
        showLoadingDialog();
        // One request object is created on first use and reused for later loads.
        if (request == null) {
            request = new OKhttpRequest(BookChapterFragment.this);
        }
        request.get(DetailBean.class, "detail", UrlUtils.NOVEL_CATALOGUE, param);
    }

    /**
     * 正确返回
     */
    @Override
    public void handleActionSuccess(String action, Object obj) {
        super.handleActionSuccess(action, obj);
        // The loading dialog opened by getBookDetailChapterData is closed on both success and
        // error.
        dismissDialog();
        try {
            switch (action) {
                case "detail":
                    detailBean = (DetailBean) obj;
                    setDataShow(detailBean);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 错误返回
     */
    @Override
    public void handleActionError(String action, Object obj) {
        super.handleActionError(action, obj);
        dismissDialog();
        try {
            // The error payload is parsed as JSON and its "message" shown as a short toast; a
            // payload that is not JSON or has no message is only logged.
            JSONObject json = new JSONObject(obj.toString());
            String reason = json.getString("message");
            if (!TextUtils.isEmpty(reason)) {
                ToastUtil.showShort(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充数据
     */
    public void setDataShow(DetailBean body) {
        // Assigned before any check, so a null body also clears detailBean.
        this.detailBean = body;
        if (body != null && body.getChapterList() != null) {

            // 章节更新数据
            List<ChapterListBean> chapterListBeans = body.getChapterList();
            if (chapterListBeans != null && chapterListBeans.size() > 0) {
                // The count shown is the list size, e.g. 120 chapters gives "共120集"; setData runs
                // before refreshChapterView so the adapter holds the detail when rows are marked.
                total_chapter.setText("共" + chapterListBeans.size() + "集");
                adapter.setData(body);
                refreshChapterView(chapterListBeans, true);

                // 下载数据
                List<ChapterListBean> downloadBeans = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder()
                        .where(ChapterListBeanDao.Properties.Path.isNull()).where(ChapterListBeanDao.Properties.Book_id.eq(bookId)).list();
                // Stored chapters of this book whose Path is null are matched by chapter id
                // against the fresh list. When one was stamped more than 1000*60*60*5*24 =
                // 432,000,000 ms (five days) ago, it takes the fresh URL and a new timestamp and
                // is written back; rows stamped within five days are left as they are.
                for (ChapterListBean downloadBean : downloadBeans) {
                    for (ChapterListBean chapterListBean : chapterListBeans) {
                        // The stored time is a System.currentTimeMillis value, so the difference
                        // is in milliseconds and still holds after a device reboot.
                        long diff = System.currentTimeMillis() - downloadBean.getCurrentTime();
                        if (chapterListBean.getChapter_id() == downloadBean.getChapter_id() && (diff > 1000 * 60 * 60 * 5 * 24)) {
                            downloadBean.setUrl(chapterListBean.getUrl());
                            downloadBean.setCurrentTime(System.currentTimeMillis());
                            MyApplication.getDaoInstant().getChapterListBeanDao().update(downloadBean);
                        }
                    }
                }
            }
        }
    }
}

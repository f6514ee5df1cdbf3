/*
 * Lists a book's downloaded chapters from the greenDAO database and lets the user play or delete
 * each one. initData loads the book's DetailBean for the title, plus the chapter rows that have a
 * stored path, sorted by sort then chapter id. The adapter reports taps, deletes and check changes
 * back through OnItemClick. list and checkMap are handed to the adapter, so they are changed in
 * place and the adapter is notified afterwards.
 */
package lorroza.listenbooks.android.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.DownLoadDetailAdapter;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.utils.ActivityUtil;

/**
 * 一本已下载书籍的章节：tap a chapter to play it, or delete its file.
 */
public class DownLoadDetailActivity extends BaseActivity implements DownLoadDetailAdapter.OnItemClick {

    /**
     * A missing book_id extra gives 0, and the DetailBean lookup may then return null; each use of
     * detailBean here checks for that.
     */
    private int bookId;
    private DetailBean detailBean;
    private final List<ChapterListBean> list = new ArrayList<>();
    /**
     * Check state is keyed by list position. It is cleared on delete because removing a row shifts
     * the position of every row after it.
     */
    private final HashMap<Integer, Boolean> checkMap = new HashMap<>();
    private DownLoadDetailAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_down_load_detail);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyText = (TextView) findViewById(R.id.emptyText);
    }

    @Override
    public void initData() throws Exception {
        bookId = getIntent().getIntExtra("book_id", 0);
        detailBean = MyApplication.getDaoInstant().getDetailBeanDao().load((long) bookId);
        new TitleBuilder(this)
                .setLeftIcoShow()
                .isImmersive(true)
                .setLeftText(detailBean != null ? detailBean.getBook_title() : "已下载");
        // 只列出已下载完成（有本地文件）的章节
        list.addAll(MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder()
                .where(ChapterListBeanDao.Properties.Book_id.eq(bookId), ChapterListBeanDao.Properties.Path.isNotNull())
                .orderAsc(ChapterListBeanDao.Properties.Sort, ChapterListBeanDao.Properties.Chapter_id)
                .list());
    }

    @Override
    public void fillView() throws Exception {
        adapter = new DownLoadDetailAdapter(this, bookId, list, checkMap, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        showOrHide();
    }

    @Override
    public void initListener() throws Exception {

    }

    private void showOrHide() {
        recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void itemClick(int position) {
        ChapterListBean chapter = list.get(position);
        String bookName = detailBean != null ? detailBean.getBook_title() : "";
        // Playback starts from the chapter's saved read_duration; the long chapter id is narrowed
        // to int for the call.
        ActivityUtil.toPlayerActivity(this, bookName, bookId, (int) chapter.getChapter_id(), chapter.getRead_duration());
    }

    @Override
    public void del(final int position) {
        new AlertDialog.Builder(this)
                .setMessage("确定删除该章节的下载文件吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position was captured when the dialog opened. The bound check keeps
                        // list.remove from throwing if that index no longer exists when the user
                        // confirms.
                        if (position < list.size()) {
                            deleteChapter(list.remove(position));
                            checkMap.clear();
                            adapter.notifyDataSetChanged();
                            showOrHide();
                        }
                    }
                }).create().show();
    }

    /**
     * Removes the chapter's file and row and takes it off the book's download totals.
     */
    private void deleteChapter(ChapterListBean chapter) {
        try {
            // Any failure deleting the file is caught so that the row and the book totals below
            // are still updated.
            File file = new File(chapter.getPath());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.getDaoInstant().getChapterListBeanDao().delete(chapter);
        // The book is reloaded from the database rather than reusing detailBean, so the totals are
        // taken from the stored row.
        DetailBean bean = MyApplication.getDaoInstant().getDetailBeanDao().load((long) bookId);
        if (bean != null) {
            // Totals are clamped at zero. For example, total_down_size 300 minus a chapter
            // file_size of 500 stores 0, not -200.
            bean.setTotal_down_chapter(Math.max(0, bean.getTotal_down_chapter() - 1));
            bean.setTotal_down_size(Math.max(0, bean.getTotal_down_size() - chapter.getFile_size()));
            MyApplication.getDaoInstant().getDetailBeanDao().update(bean);
        }
    }

    @Override
    public void select(int position, boolean isChecked) {
        // Only the changed row is redrawn, not the whole list.
        checkMap.put(position, isChecked);
        adapter.notifyItemChanged(position);
    }
}

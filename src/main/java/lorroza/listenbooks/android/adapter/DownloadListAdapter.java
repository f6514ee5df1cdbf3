/*
 * Lists the books that have downloaded chapters, showing cover, title, announcer, total downloaded
 * size and chapter count. Tapping a row opens the download detail screen for that book id. The
 * delete icon opens a confirmation dialog, and confirming removes the book from the shared list
 * and refreshes the view at once. It then deletes the book's chapter rows and book row from the
 * greenDAO database and removes each chapter file from storage.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

/**
 * 下载列表的适配器
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.MyViewHolder> {

    /**
     * The caller's list, held by reference, so removals in delDialog also change the caller's
     * copy.
     */
    private List<DetailBean> list;
    /**
     * An Activity is kept because it is used to build the dialog, to start the detail screen and
     * to convert dp in the holder.
     */
    private Activity mContext;

    public DownloadListAdapter(Activity mContext, List<DetailBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_list_vertical_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        try {
            final DetailBean listsBean = list.get(position);
            // A null entry is skipped without binding anything.
            if (listsBean == null) {
                return;
            }

            GlideUtil.loadImage(viewHolder.book_cover, listsBean.getBook_image());
            viewHolder.book_name.setText(listsBean.getBook_title());
            viewHolder.book_author.setText("播音 " + listsBean.getAnnouncer());
            // The downloaded size is multiplied by 1024 before formatting, so 2048 is passed as
            // 2097152.0.
            viewHolder.fileSize.setText(Util.getFormatSize(listsBean.getTotal_down_size() * 1024.0F));
            // The cast to int drops any fractional part of the chapter count.
            viewHolder.downloadChapterNum.setText("已下载" + (int) listsBean.getTotal_down_chapter() + "集");

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtil.toDownLoadDetailActivity(mContext, listsBean.getBook_id());
                }
            });

            viewHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delDialog(listsBean);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除框
     */
    private void delDialog(final DetailBean detailBean) {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.book_reader_prompt))
                .setMessage(mContext.getResources().getString(R.string.book_reader_sure_to_del_book_all))
                .setNegativeButton(mContext.getResources().getString(R.string.book_reader_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(mContext.getResources().getString(R.string.book_reader_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // List.remove(Object) matches by equals. notifyDataSetChanged is used
                        // because the removed index is not tracked.
                        list.remove(detailBean);
                        DownloadListAdapter.this.notifyDataSetChanged();

                        dialog.dismiss();
                        //查询此书籍下的所有章节
                        List<ChapterListBean> chapters = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where(ChapterListBeanDao.Properties.Book_id.eq(detailBean.getBook_id())).list();
                        // 进行删除的操作。
                        MyApplication.getDaoInstant().getChapterListBeanDao().deleteInTx(chapters);
                        // The book row is deleted after its chapter rows, which were selected by
                        // matching Book_id.
                        MyApplication.getDaoInstant().getDetailBeanDao().delete(detailBean);
                        // The files are removed one chapter path at a time. Any exception, for
                        // example from a chapter with a null path, ends the loop and is swallowed,
                        // and the database rows are already gone by then.
                        if (chapters != null) {
                            try {
                                for (ChapterListBean bean : chapters) {
                                    File chapterFile = new File(bean.getPath());
                                    if (chapterFile.exists()) {
                                        chapterFile.delete();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }).create().show();
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * This holder is non-static so its constructor can reach mContext for the dp conversion.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView book_cover;
        private TextView book_name;
        private TextView book_author;
        private TextView fileSize;
        private TextView downloadChapterNum;

        private ImageView del;
        private RelativeLayout cover_layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            book_name = itemView.findViewById(R.id.book_name);
            book_author = itemView.findViewById(R.id.book_author);
            fileSize = itemView.findViewById(R.id.fileSize);
            downloadChapterNum = itemView.findViewById(R.id.downloadChapterNum);
            book_cover = itemView.findViewById(R.id.book_cover);
            del = itemView.findViewById(R.id.del);
            cover_layout = (RelativeLayout) itemView.findViewById(R.id.cover_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cover_layout.getLayoutParams();
            // The cover is made square, with each side one third of the device width after
            // subtracting 60dp. On a 1080px screen where 60dp is 180px, that gives (1080 - 180) /
            // 3 = 300px.
            layoutParams.height = layoutParams.width = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60.0F)) / 3;
            cover_layout.setLayoutParams(layoutParams);
        }
    }
}

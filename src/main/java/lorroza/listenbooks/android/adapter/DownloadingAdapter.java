/*
 * Lists the chapters queued for download, showing each one's title, size, duration, edit date and
 * the book cover loaded from the local DetailBean table. Every bind draws the row in its waiting
 * state. MyViewHolder.setProgress switches a row to its in-progress look and percentage, so live
 * progress has to be pushed into the holder after binding. Tapping a row's delete icon opens a
 * confirmation dialog that removes the chapter from the database, cancels its download and drops
 * it from the shared list. The caller is then notified through OnRecycleViewItemClick with
 * position 0.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.download.DownLoadService;
import lorroza.listenbooks.android.fragment.DownloadingFragment;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.CircleProgressBar;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.MyViewHolder> {
    private Activity mContext;
    /**
     * May be null; delDialog checks it before calling.
     */
    private OnRecycleViewItemClick onRecycleViewItemClick;
    /**
     * The caller's own list, stored without copying, so removals in delDialog also change the
     * caller's list.
     */
    private List<ChapterListBean> list;

    public DownloadingAdapter(Activity mContext, List<ChapterListBean> list,
                              OnRecycleViewItemClick onRecycleViewItemClick
    ) {
        this.mContext = mContext;
        this.onRecycleViewItemClick = onRecycleViewItemClick;
        this.list = list;
    }

    @Override
    public DownloadingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_chapter_item, parent, false);
        return new DownloadingAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            ChapterListBean listBean = list.get(position);
               {
                   try {
                       holder.chapter_name.setText(listBean.getTitle());
                       // file_size is scaled by 1024 before formatting, so a stored 2048 reaches
                       // getFormatSize as 2097152.0. The empty-string concatenation turns whatever
                       // it returns into a String for setText.
                       holder.file_size.setText(Util.getFormatSize(listBean.getFile_size()*1024.0F)+"");
                       holder.media_time.setText(TimeUtil.getRunningTime(listBean.getDuration()));
                       // edit_time is converted to milliseconds. Multiplying by 1000L makes the
                       // product a long, so values above 2147483 don't overflow as an int product
                       // would.
                       holder.edit_time.setText(TimeUtil.getTimeDay(listBean.getEdit_time()*1000L));
                       // The cover comes from the stored DetailBean keyed by book_id. If there is
                       // no row or its image is empty, the cover view is left as it was.
                       DetailBean bean = MyApplication.getDaoInstant().getDetailBeanDao().load(listBean.getBook_id());
                       if (bean != null) {
                           if (!TextUtils.isEmpty(bean.getBook_image())) {
                               GlideUtil.loadImage(holder.book_cover,bean.getBook_image());
                           }
                       }
                       // Reset to the waiting state on each bind, because a recycled holder may
                       // still show another chapter's progress from setProgress.
                       holder.download_status.setImageResource(R.mipmap.download_wait);
                       holder.progressBar.update(0);
                       holder.is_downloading.setText("待下载");
                   }catch (Exception e){
                       e.printStackTrace();
                   }
               }
            // Storing the holder as the tag lets code that only has the item view reach this
            // holder, for example to call setProgress.
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listBean is the item captured at bind time, so deletion targets that object
                    // rather than a position that may have shifted since.
                    delDialog(listBean);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for confirmation before deleting; the negative button only dismisses.
     */
    private void delDialog(final ChapterListBean listBean){
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.book_reader_prompt))
                .setMessage(mContext.getResources().getString(R.string.book_reader_sure_to_del))
                .setNegativeButton(mContext.getResources().getString(R.string.book_reader_cancel_text),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(mContext.getResources().getString(R.string.book_reader_sure),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // Steps run in this order: database row, running download (by URL,
                            // with the fragment's start flag), in-memory list, then a full
                            // refresh. If any step throws, the later steps are skipped.
                            MyApplication.getDaoInstant().getChapterListBeanDao().delete(listBean);
                            DownLoadService.cancle(listBean.getUrl(), DownloadingFragment.isStartDownLoad);
                            list.remove(listBean);
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Runs even when deletion threw, always with position 0, so the listener
                        // learns that something happened but not which item.
                        if (onRecycleViewItemClick != null) {
                            onRecycleViewItemClick.onItemClick(0);
                        }
                    }
                }).create().show();
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (null == list) {
            return 0;
        } else {
            return list.size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView chapter_name;
        TextView file_size;
        TextView media_time;
        TextView is_downloading;
        ImageView download_status;
        RoundedImageView book_cover;
        TextView edit_time;
        CircleProgressBar progressBar;
        ImageView del;

        /**
         * position is a percentage from 0 to 100. The label shows it truncated, so 37.9 shows as
         * 37, and the ring gets position times 3.6, so 50 gives update(180), half of 360.
         */
        public void setProgress(float position){
            download_status.setImageResource(R.mipmap.download_ing);
            is_downloading.setText("下载中"+((int)position)+"%");
            progressBar.update((int) ((360 / 100d) * position));
        }

        public MyViewHolder(View view) {
            super(view);
            chapter_name = view.findViewById(R.id.content);
            file_size = view.findViewById(R.id.file_size);
            media_time = view.findViewById(R.id.media_time);
            edit_time = view.findViewById(R.id.edit_time);
            is_downloading = view.findViewById(R.id.is_downloading);
            download_status = view.findViewById(R.id.download_status);
            book_cover = view.findViewById(R.id.book_cover);
            progressBar = view.findViewById(R.id.progress);
            del = view.findViewById(R.id.del);
        }
    }

    //定义接口
    public interface OnRecycleViewItemClick {
        /**
         * Called after a confirmed delete, always with 0 as the position.
         */
        public void onItemClick(int position);
    }
}

/*
 * Lists chapters of one book found by a search, showing each title, a new marker for recently
 * edited chapters and how much of the chapter has been played. The book id and name come in
 * through the constructor. When an item is clicked, they are passed to the player along with the
 * chapter id and the saved read position.
 */
package lorroza.listenbooks.android.adapter.second;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;

public class SearchChapterAdapter extends RecyclerView.Adapter<SearchChapterAdapter.MyViewHolder> {

    private List<ListBean.ChapterItem> list;
    private DetailBean detailBean;
    private Context mContext;
    private int bookId;
    private String bookName;

    public SearchChapterAdapter(Context mContext, List<ListBean.ChapterItem> list, int bookId, String bookName) {
        this.mContext = mContext;
        this.list = list;
        this.bookId = bookId;
        this.bookName = bookName;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_chapter_item_layout, parent, false);
        return new MyViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ListBean.ChapterItem listsBean;
        // Exceptions while binding are caught and printed, leaving that holder partly filled.
        try {
            listsBean = list.get(position);
            if (listsBean == null) {
                return;
            }

            holder.bookName.setText(listsBean.getTitle());
            //最近更新的章节显示新标记
            if (listsBean.getEdit_time() + 259066 >= System.currentTimeMillis() / 1000) {
                holder.isNew.setVisibility(View.VISIBLE);
            } else {
                holder.isNew.setVisibility(View.GONE);
            }

            // Progress text: a read duration of 0 gives 未播放, a read duration equal to the duration
            // gives 已播放, and otherwise the percentage is truncated to an int, e.g. 90 of 360 gives
            // 已播放25%.
            if (listsBean.getRead_duration() == 0) {
                holder.playProgress.setText("未播放");
            } else {
                if (listsBean.getDuration() == listsBean.getRead_duration()) {
                    holder.playProgress.setText("已播放");
                } else {
                    int rate = (int) ((double) listsBean.getRead_duration() / (double) listsBean.getDuration() * 100);
                    holder.playProgress.setText("已播放" + rate + "%");
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read duration is narrowed to int for the player call; listsBean is captured,
                    // so the click uses the chapter bound at this time.
                    ActivityUtil.toPlayerActivity(mContext, bookName, bookId, listsBean.getChapter_id(), (int) listsBean.getRead_duration());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView bookName;
        private TextView playProgress;
        private TextView isNew;

        public MyViewHolder(View itemView) {
            super(itemView);
            bookName = itemView.findViewById(R.id.bookName);
            isNew = itemView.findViewById(R.id.isNew);
            playProgress = itemView.findViewById(R.id.playProgress);
        }
    }
}

/*
 * Binds listen-history records to rows of listen_history_item_layout and tells radio entries from
 * book entries by a zero duration. A row click calls ActivityUtil.toPlayerActivity with either the
 * radio ids or the book, chapter and seconds listened. The delete icon posts a ClearHistoryItem on
 * the default EventBus carrying the record and its row position. The list is held by reference, so
 * whoever receives the event removes the entry and notifies the adapter.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import de.greenrobot.event.EventBus;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.ClearHistoryItem;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;

/**
 * 收听历史（书籍和电台）：点击从记录处继续播放，删除发出 ClearHistoryItem 由 HistoryFragment 处理
 */
public class ListenHistoryAdapter extends RecyclerView.Adapter<ListenHistoryAdapter.MyViewHolder> {
    private Activity context;
    private List<HisToryItem> list;

    public ListenHistoryAdapter(Activity context, List<HisToryItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.listen_history_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HisToryItem item = list.get(position);
        // duration 为 0 的是电台
        boolean isRadio = item.getDuration() == 0;
        GlideUtil.loadImage(holder.book_cover, item.getBook_image());
        holder.book_name.setText(item.getBook_name());
        // Radio rows show a fixed label and no listened time; book rows show the chapter name and,
        // for duration 125, the text 已听125秒.
        holder.chapter_name.setText(isRadio ? "电台" : item.getChapter_name());
        holder.listen_time.setText(isRadio ? "" : "已听" + item.getDuration() + "秒");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRadio) {
                    // For radio, the book-id and chapter-id slots carry the radio id and radio
                    // type id, and playback starts at 0.
                    ActivityUtil.toPlayerActivity(context, "RadioStation", item.getRadio_id(), item.getRadio_type_id(), 0);
                } else {
                    ActivityUtil.toPlayerActivity(context, item.getBook_name(), item.getBook_id(), item.getChapter_id(), item.getDuration());
                }
            }
        });
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearHistoryItem clearHistoryItem = new ClearHistoryItem();
                clearHistoryItem.setHisToryItem(item);
                // The position is read when the icon is tapped, not when the row is bound, so it
                // stays correct after earlier rows are removed; it can be NO_POSITION (-1) if the
                // row has already left the adapter.
                clearHistoryItem.setPos(holder.getAdapterPosition());
                EventBus.getDefault().post(clearHistoryItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView book_cover, del;
        private TextView book_name, chapter_name, listen_time;

        public MyViewHolder(View view) {
            super(view);
            book_cover = view.findViewById(R.id.book_cover);
            del = view.findViewById(R.id.del);
            book_name = view.findViewById(R.id.book_name);
            chapter_name = view.findViewById(R.id.chapter_name);
            listen_time = view.findViewById(R.id.listen_time);
        }
    }
}

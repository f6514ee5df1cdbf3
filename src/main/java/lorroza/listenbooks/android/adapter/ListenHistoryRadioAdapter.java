/*
 * Shows radio stations from RadioBean.ListsBean in the same row layout as the mixed history, with
 * the type name in the chapter slot and the listened-time text hidden. A row click opens the
 * player with the station's id, type id and type, starting at 0. The delete icon posts a
 * ClearHistoryRadioItem with the bean and its current row position on the default EventBus. Rows
 * are never removed in this class, and the list reference is shared with the caller.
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
import lorroza.listenbooks.android.bean.ClearHistoryRadioItem;
import lorroza.listenbooks.android.bean.RadioBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;

/**
 * 电台收听历史：点击播放电台，删除发出 ClearHistoryRadioItem 由 RadioHistoryFragment 处理
 */
public class ListenHistoryRadioAdapter extends RecyclerView.Adapter<ListenHistoryRadioAdapter.MyViewHolder> {
    private Activity context;
    private List<RadioBean.ListsBean> list;

    public ListenHistoryRadioAdapter(Activity context, List<RadioBean.ListsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.listen_history_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RadioBean.ListsBean bean = list.get(position);
        GlideUtil.loadImage(holder.book_cover, bean.getImage());
        holder.book_name.setText(bean.getName());
        holder.chapter_name.setText(bean.getType_name());
        // GONE rather than empty text, so the slot takes no space; every bind sets it, so recycled
        // views never show it.
        holder.listen_time.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed "RadioStation" fills the title argument for every station; the station
                // name is not passed.
                ActivityUtil.toPlayerActivity(context, "RadioStation", bean.getId(), bean.getType_id(), bean.getType(), 0);
            }
        });
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearHistoryRadioItem item = new ClearHistoryRadioItem();
                item.setHisToryItem(bean);
                // Read at tap time, so the position matches the row's current place after earlier
                // deletions.
                item.setPos(holder.getAdapterPosition());
                EventBus.getDefault().post(item);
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

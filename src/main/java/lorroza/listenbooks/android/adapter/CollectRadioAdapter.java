/*
 * Lists collected radio stations in a RecyclerView, reusing the collected-book item layout with a
 * single row type. The holder hides the play label, chapter and update-time views, so a row shows
 * only the station image and name. Tapping a row opens the player for that station, and the menu
 * button opens a MenuDialog for the row.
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

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.ClearCollectRadioItem;
import lorroza.listenbooks.android.bean.RadioBean;
import lorroza.listenbooks.android.dialog.MenuDialog;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;

public class CollectRadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TOP = 0, ITEM = 1;
    private Activity context;
    /**
     * Station entries are shown in this order and read directly, so changes made elsewhere appear
     * only after the adapter is notified.
     */
    private List<RadioBean.ListsBean> list;
    private ClearCollectRadioItem clearCollectRadioItem;

    public CollectRadioAdapter(Activity context, List<RadioBean.ListsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Every position maps to ITEM through getItemViewType, so this case always supplies the
        // holder.
        switch (viewType) {
            case ITEM:
                View bottomView = layoutInflater.inflate(R.layout.new_collect_item_layout, parent, false);
                return new CollectRadioAdapter.MoreViewHolder(bottomView);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MoreViewHolder) {
            RadioBean.ListsBean bean = list.get(position);
            GlideUtil.loadImage(((CollectRadioAdapter.MoreViewHolder) holder).book_cover, bean.getImage());
            ((CollectRadioAdapter.MoreViewHolder) holder).book_name.setText(bean.getName());
            ((CollectRadioAdapter.MoreViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player gets the source tag "RadioStation" plus the station id, its type
                    // id and its type; the last argument is passed as 0.
                    ActivityUtil.toPlayerActivity(context, "RadioStation", bean.getId(), bean.getType_id(), bean.getType(), 0);
                }
            });
            ((CollectRadioAdapter.MoreViewHolder) holder).menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the MenuDialog constructor that takes a leading 1 before the position
                    // and station, unlike the collected-book adapter.
                    new MenuDialog(context, 1, position, bean);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM;
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView book_cover, menu_button, del;
        private TextView book_name, play, last_update_chapter, update_time;


        public MoreViewHolder(View view) {
            super(view);
            book_cover = view.findViewById(R.id.book_cover);
            menu_button = view.findViewById(R.id.menu_button);
            del = view.findViewById(R.id.del);
            book_name = view.findViewById(R.id.book_name);
            last_update_chapter = view.findViewById(R.id.last_update_chapter);
            update_time = view.findViewById(R.id.update_time);
            play = view.findViewById(R.id.play);
            // Hiding these once in the constructor is enough because no bind step makes them
            // visible again, so recycled holders keep them gone.
            play.setVisibility(View.GONE);
            last_update_chapter.setVisibility(View.GONE);
            update_time.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows the user's collected books in a RecyclerView with a single row type, binding each
 * CollectItem's cover, name, latest chapter name and update time into one item layout. Each row
 * wires three taps. The cover starts listening through PlayerUtils, the whole row opens the book
 * details screen, and the menu button opens a MenuDialog for that row. The list is kept by
 * reference, so callers that change it must notify the adapter themselves.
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
import lorroza.listenbooks.android.bean.ClearCollectItem;
import lorroza.listenbooks.android.bean.CollectItem;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.dialog.MenuDialog;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;

public class CollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TOP = 0, ITEM = 1;
    private Activity context;
    /**
     * Backing data, used as given without a copy; getItemCount and every bind read it directly.
     */
    private List<CollectItem> list;
    private ClearCollectItem clearCollectItem;

    public CollectAdapter(Activity context, List<CollectItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns ITEM, so the ITEM case is the one taken for every row.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switch (viewType) {
            case ITEM:
                View bottomView = layoutInflater.inflate(R.layout.new_collect_item_layout, parent, false);
                return new MoreViewHolder(bottomView);
        }
        return null;
    }

    /**
     * One DetailBean is shared by all rows. It is created on the first cover tap and then reused,
     * with its id, image and title overwritten before each play request.
     */
    private DetailBean detailBean;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MoreViewHolder) {
            // position indexes list directly because this adapter has no header rows.
            CollectItem bean = list.get(position);
            GlideUtil.loadImage(((MoreViewHolder) holder).book_cover, bean.getBook_image());
            ((MoreViewHolder) holder).book_name.setText(bean.getBook_name());
            ((MoreViewHolder) holder).last_update_chapter.setText(bean.getRecent_chapter_name());
            ((MoreViewHolder) holder).update_time.setText(bean.getRecent_time());
            ((MoreViewHolder) holder).book_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailBean == null)
                        detailBean = new DetailBean();
                    // Copying the three fields just before the call makes the shared bean describe
                    // the row whose cover was tapped.
                    detailBean.setBook_id(bean.getBook_id());
                    detailBean.setBook_image(bean.getBook_image());
                    detailBean.setBook_title(bean.getBook_name());
                    PlayerUtils.startListener(context, detailBean);
                }
            });
            ((MoreViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen takes the book id as a String, so the numeric id is
                    // concatenated with an empty string.
                    ActivityUtil.toBookDetailsActivity(context, bean.getBook_id() + "");
                }
            });
            ((MoreViewHolder) holder).menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives both the adapter position and the item, so it can act on
                    // the matching row.
                    new MenuDialog(context, position, bean);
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
        }
    }
}

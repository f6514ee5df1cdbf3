/*
 * Binds a list of tags into rows for a sort screen that has an edit mode. Long-pressing any row
 * turns edit mode on through del(true), which also updates the activity's button and hint text,
 * and then rebinds every row. While edit mode is on, rows past index 2 show their delete icon and
 * selected state, and the first three rows never do. Tapping a delete icon passes that row's bound
 * position to the activity's del method. The adapter keeps the list reference it was given and
 * never changes the list itself.
 */
package lorroza.listenbooks.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SortActivity;
import lorroza.listenbooks.android.bean.NewHomePageBean;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortHolder> {

    private List<NewHomePageBean.TagList> list;

    /**
     * Edit-mode flag shared by all rows. It is set only through del(boolean) and read each time a
     * row is bound.
     */
    private boolean isDel=false;

    private SortActivity context;

    public SortAdapter(SortActivity context, List<NewHomePageBean.TagList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sort_one_item_layout, parent, false);
        return new SortHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        NewHomePageBean.TagList tag = list.get(position);
        // A null entry returns early, so the recycled holder keeps whatever it showed before.
        if (tag == null) return;

        holder.sortItem.setText(tag.getTitle());

        // Positions 0 to 2 are fixed. With five tags in edit mode, only rows 3 and 4 show the
        // delete icon.
        if (position > 2) {
            holder.sortDel.setVisibility(isDel ? View.VISIBLE : View.GONE);
            holder.sortItem.setSelected(isDel);
        } else {
            holder.sortDel.setVisibility(View.GONE);
            holder.sortItem.setSelected(false);
        }

        holder.sortItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only turns edit mode on. Once edit mode is on, the press is still
                // consumed by returning true, but nothing changes. The full refresh is needed so
                // rows that are already bound update their icon visibility.
                if (!isDel) {
                    del(true);
                    notifyDataSetChanged();
                }
                return true;
            }
        });

        holder.sortDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was last bound.
                context.del(position);
            }
        });

    }

    /**
     * Stores the mode and sets the activity's button and hint text to match it. This method does
     * not notify the adapter, so the caller must refresh the rows.
     */
    public void del(boolean isDel) {
        this.isDel=isDel;
        context.getSortOneBtn().setText(isDel ? "完成" : "编辑");
        context.getSortOneHint().setText(isDel ? "拖拽可以排序" : "长按可以编辑");
    }

    public boolean isDel() {
        return isDel;
    }

    @Override
    public int getItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    public class SortHolder extends RecyclerView.ViewHolder {
        private TextView sortItem;

        private ImageView sortDel;

        public SortHolder(View view) {
            super(view);
            sortItem = view.findViewById(R.id.sortItem);
            sortDel = view.findViewById(R.id.sortDel);
        }
    }
}

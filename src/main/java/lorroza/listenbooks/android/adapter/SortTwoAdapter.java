/*
 * Shows a second tag list whose rows are plain labels. Tapping a row passes its bound position to
 * the activity's add method. The holder looks up a delete icon, but binding never touches it.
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

public class SortTwoAdapter extends RecyclerView.Adapter<SortTwoAdapter.SortHolder> {

    private List<NewHomePageBean.TagList> list;

    private SortActivity context;

    public SortTwoAdapter(SortActivity context, List<NewHomePageBean.TagList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sort_two_item_layout, parent, false);
        return new SortHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        NewHomePageBean.TagList tag = list.get(position);
        // A null entry returns early, leaving the recycled holder's old text in place.
        if (tag == null) return;

        holder.sortItem.setText(tag.getTitle());

        holder.sortItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was last bound.
                context.add(position);
            }
        });

    }

    /**
     * Sets the delete flag on every tag past index 2 and leaves the first three alone.
     */
    private void del(boolean isDel){
        // A null or empty list returns at once. For a list of four tags, only index 3 is changed.
        if (list==null||list.size()==0) return;
        for (int i=0;i<list.size();i++){
            if (i>2){
                list.get(i).setDel(isDel);
            }
        }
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

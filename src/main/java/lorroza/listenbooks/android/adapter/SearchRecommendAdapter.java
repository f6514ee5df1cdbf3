/*
 * Shows at most ten recommended search strings as numbered lines and reports a tapped row's
 * position to an OnItemClickListener. The first three lines use white_pink_color and the rest use
 * white_font_color1. For example, with 15 strings, getItemCount returns 10 and position 2 shows
 * "3. " followed by the text, in pink.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;

public class SearchRecommendAdapter extends RecyclerView.Adapter<SearchRecommendAdapter.ViewHolder> {

    /**
     * Must be set before any row is tapped, because the click handler calls it directly.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Used both to inflate rows and to look up colors.
     */
    private Activity context;
    private List<String> list;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SearchRecommendAdapter(Activity context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_recommend_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Numbering is 1-based: position 0 shows "1. ".
            holder.bookName.setText((position + 1) + ". " + list.get(position));
             // Only positions 0, 1 and 2 are highlighted. Every other row has its color set
             // explicitly, so a recycled highlighted holder is reset.
             if (position < 3) {
                holder.bookName.setTextColor(context.getResources().getColor(R.color.white_pink_color));
            } else {
                holder.bookName.setTextColor(context.getResources().getColor(R.color.white_font_color1));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position captured when the row was bound.
                    onItemClickListener.setData(position);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Caps the count at ten: 4 items give 4, and 25 items give 10.
        if (list == null) {
            return 0;
        } else if (list.size() <= 10) {
            return list.size();
        } else {
            return 10;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView bookName;

        public ViewHolder(View itemView) {
            super(itemView);
            bookName = itemView.findViewById(R.id.bookName);
        }
    }

    /**
     * Callback for taps; setData receives the index into the adapter's list.
     */
    public interface OnItemClickListener {
        void setData(int postion);
    }
}

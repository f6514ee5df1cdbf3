/*
 * Shows a grid of selectable options. When type is 0 the labels come from timeList, and otherwise
 * each of the timeList.length rows is labelled with its position plus one. Selection is kept in a
 * map from position to flag. A tap clears every flag, marks the tapped position, repaints all rows
 * and reports the tap to the listener. defultOneHour resets the selection the same way and can
 * preselect a default.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import lorroza.listenbooks.android.R;

/**
 * 时间选择器
 */
public class TimeSelectAdapter extends RecyclerView.Adapter<TimeSelectAdapter.MyViewHolder> {

    /**
     * Positions never tapped have no entry and count as unselected. After any tap, at most one
     * entry is true.
     */
    private HashMap<Integer,Boolean> check=new HashMap<>();
    private OnGridItemClickListener onGridItemClickListener;
    private Context context;
    private int type=0;
    private String[] timeList=new String[0];

    public TimeSelectAdapter(Context context, int type,String[] timeList,OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
        this.context = context;
        this.type=type;
        this.timeList=timeList;
    }

    /**
     * Clears every stored flag. When click is true it then selects index 4 for type 0 or index 0
     * otherwise, without checking that index against the list length.
     */
    public void defultOneHour(boolean click){
        for (Integer key : check.keySet()){
            check.put(key, false);
        }
        if(click) {
            check.put(type == 0 ? 4 : 0, true);
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The null check avoids unboxing a missing entry, which would throw.
        if (check.get(position)!=null&&check.get(position)){
            holder.bg_img.setImageResource(R.color.white_pink_color);
            holder.content.setTextColor(ContextCompat.getColor(context,R.color.white_themes_color));
        }else{
            holder.bg_img.setImageResource(R.color.white_line_color);
            holder.content.setTextColor(ContextCompat.getColor(context,R.color.white_font_color1));
        }

        // For any type other than 0, position 2 is shown as "3集".
        holder.content.setText(type==0?timeList[position]:(position+1)+"集");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every key before marking the tapped one keeps the selection to a single
                // row. The full refresh repaints the row that was selected before.
                for (Integer key : check.keySet()){
                    check.put(key, false);
                }
                check.put(position, true);
                notifyDataSetChanged();
                // The flag passed to the listener is always true.
                if(onGridItemClickListener!=null)onGridItemClickListener.onGridItemClickListener(holder.itemView,type,position,true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return timeList.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView bg_img;

        private TextView content;

        public MyViewHolder(View view) {
            super(view);
            bg_img=view.findViewById(R.id.bg_img);
            content=view.findViewById(R.id.content);
        }
    }

    public interface OnGridItemClickListener{
        void onGridItemClickListener(View view, int type, int position, boolean flag);
    }
}

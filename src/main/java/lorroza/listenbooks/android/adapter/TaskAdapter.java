/*
 * Shows mission task rows from the adapter's own list, which setValues replaces before refreshing.
 * Each row's look depends on the task's type and status. Type 1 hides the points block and type 6
 * shows a hint. Status 1 and 2 show the action button with different backgrounds and labels, and
 * status 3 shows the finished mark instead. Tapping the action button reports the view and bound
 * position to the listener set through setOnItemClickListener, and getItem lets that listener look
 * up the task at that position.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.MissionBean;
import lorroza.listenbooks.android.utils.GlideUtil;

/**
 * 任务列表适配器
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ExchangeViewHolder> {

    private Activity context;
    /**
     * Starts empty and is never null. setValues replaces its contents without replacing the list
     * object.
     */
    private List<MissionBean.TaskBean> values = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public TaskAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Copies the entries into the internal list, so later changes to adList are not reflected. A
     * null adList makes addAll throw after the old entries have already been cleared.
     */
    public void setValues(List<MissionBean.TaskBean> adList){
        values.clear();
        values.addAll(adList);
        notifyDataSetChanged();
    }

    public class ExchangeViewHolder extends RecyclerView.ViewHolder {

        public ImageView task_image, finished_btn;
        public TextView task_name, tv_jf_num, task_hint, to_finish_btn;
        private LinearLayout linear_jf_num;
        private View line;

        public ExchangeViewHolder(View view) {
            super(view);
            task_image = view.findViewById(R.id.task_image);
            task_name = view.findViewById(R.id.task_name);
            tv_jf_num = view.findViewById(R.id.tv_jf_num);
            task_hint = view.findViewById(R.id.task_hint);
            to_finish_btn = view.findViewById(R.id.to_finish_btn);
            finished_btn = view.findViewById(R.id.finished_btn);
            linear_jf_num = view.findViewById(R.id.linear_jf_num);
            line = view.findViewById(R.id.line);
        }
    }

    @NonNull
    @Override
    public ExchangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_item_layout, parent, false);
        return new ExchangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExchangeViewHolder holder, int position) {
        MissionBean.TaskBean taskBean = values.get(position);
        // Both visibilities are set in every branch because holders are recycled.
        if(taskBean.getType()==1){
            holder.linear_jf_num.setVisibility(View.GONE);
        }else{
            holder.linear_jf_num.setVisibility(View.VISIBLE);
        }
        if(taskBean.getType()==6){
            holder.task_hint.setVisibility(View.VISIBLE);
        }else{
            holder.task_hint.setVisibility(View.GONE);
        }
        // Shows the points with a plus sign, so 20 becomes "+20".
        holder.tv_jf_num.setText("+"+taskBean.getIntegral());
        holder.task_name.setText(taskBean.getName());
        GlideUtil.loadImage(holder.task_image, taskBean.getIcon_2x());
        // The divider is hidden only under the last row.
        holder.line.setVisibility(position==values.size()-1?View.GONE:View.VISIBLE);
        // A status other than 1, 2 or 3 leaves both buttons as the recycled holder last had them.
        if(taskBean.getStatus()==1){
            holder.finished_btn.setVisibility(View.GONE);
            holder.to_finish_btn.setVisibility(View.VISIBLE);
            holder.to_finish_btn.setBackground(context.getResources().getDrawable(R.mipmap.mission_to_finish_bg));
            holder.to_finish_btn.setText("去完成");
        }else if(taskBean.getStatus()==2){
            holder.finished_btn.setVisibility(View.GONE);
            holder.to_finish_btn.setVisibility(View.VISIBLE);
            holder.to_finish_btn.setBackground(context.getResources().getDrawable(R.drawable.bg_mission_receive));
            holder.to_finish_btn.setText("去领取");
        }else if(taskBean.getStatus()==3){
            holder.finished_btn.setVisibility(View.VISIBLE);
            holder.to_finish_btn.setVisibility(View.GONE);
        }
        holder.task_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.to_finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and a tap with no listener does nothing.
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * The position must be within 0 to getItemCount() - 1, or get throws.
     */
    public MissionBean.TaskBean getItem(int position){
        return values.get(position);
    }
    @Override
    public int getItemCount() {
        return values.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

}

/*
 * Holds its own list of options for exchanging points for membership, refilled through setValues.
 * It reports taps by adapter position to one optional listener, and callers read the tapped option
 * back with getItem. Each row shows the duration with its unit and the points cost.
 */
package lorroza.listenbooks.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.MissionBean;

/**
 * 积分兑换会员的选项：所需积分和兑换的时长
 */
public class MissionAdapter extends RecyclerView.Adapter<MissionAdapter.MyViewHolder> {
    /**
     * Owned by the adapter and never replaced, so setValues copies entries in, and later changes
     * to the passed list are not seen.
     */
    private List<MissionBean.ExchangeVipBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setValues(List<MissionBean.ExchangeVipBean> values) {
        // Clear then addAll replaces every option; values must not be null, because
        // ArrayList.addAll throws on a null collection.
        list.clear();
        list.addAll(values);
        notifyDataSetChanged();
    }

    public MissionBean.ExchangeVipBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mission_exchange_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MissionBean.ExchangeVipBean bean = list.get(position);
        // With time 3 and unit 个月, this shows 3个月会员.
        holder.vip_time.setText(bean.getTime() + bean.getTime_unit() + "会员");
        holder.integral.setText(bean.getIntegral() + "积分");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position comes from getAdapterPosition at tap time and can be
                    // NO_POSITION (-1) while a removal is pending.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView vip_time, integral;

        public MyViewHolder(View view) {
            super(view);
            vip_time = view.findViewById(R.id.vip_time);
            integral = view.findViewById(R.id.integral);
        }
    }
}

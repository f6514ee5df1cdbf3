/*
 * Fills a list of membership-page cards whose text and button action depend on a mode fixed at
 * construction. Mode 0 shows one card per list entry, alternating between active and expired
 * membership messages stamped with the current time. Modes 1 and 2 always show a single recharge
 * or coupon card and ignore the list's contents. Every button first checks login and then acts by
 * mode.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.RechargeActivity;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;

public class VipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> list;
    private int type; //0，vip，1，充值，2优惠券

    public VipAdapter(Context context, List<String> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.vip_fragment_item_layout, parent, false);
        return new VipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only VipViewHolder is ever created, so this check passes for every row.
        if (holder instanceof VipViewHolder) {
            setData((VipViewHolder) holder, position);
        }
    }

    private void setData(VipViewHolder holder, final int position) {
        // Even positions count as the selected, active card. Positions 0 and 2 show the unexpired
        // message; positions 1 and 3 show the expired one.
        boolean select = position % 2 == 0;
        if (type == 0) {
            if (list == null) {
                return;
            }
            // The bottom spacer appears only under the last card, for example position 2 of a
            // three-entry list.
            if (position + 1 == list.size()) {
                holder.bottomView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView.setVisibility(View.GONE);
            }
            holder.itemLayout.setSelected(select);
            holder.renewVip.setText(R.string.renew_vip);
            String vip = String.format(context.getResources().getString(R.string.vip_unexpire), "");
            if (select) {
                // Both messages format the current time through TimeUtil, not any value from the
                // list.
                holder.vipState.setText(String.format(context.getResources().getString(R.string.vip_unexpire), TimeUtil.getTimeToString(System.currentTimeMillis())));
            } else {
                holder.vipState.setText(String.format(context.getResources().getString(R.string.vip_expire), TimeUtil.getTimeToString(System.currentTimeMillis())));
            }
        } else if (type == 1) {
            holder.itemLayout.setSelected(false);
            holder.vipState.setText(R.string.recharge_text);
            holder.renewVip.setText(R.string.recharge_btn);
        } else if (type == 2) {
            holder.itemLayout.setSelected(false);
            holder.vipState.setText(R.string.discount_text);
            holder.renewVip.setText(R.string.discount_btn);
        }
        // The listener is set again on every bind and reads the adapter-wide type, not the row
        // position.
        holder.renewVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets no mode action from the button.
                if (!AppUtils.isLogin(context)) {
                    return;
                }
                switch (type) {
                    case 0:
                        ToastUtil.showShort("续费会员");
                        break;
                    case 1:
                        ActivityUtil.toCommonActivity(context, RechargeActivity.class);
                        break;
                    case 2:
                        ToastUtil.showShort("查看优惠券");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Recharge and coupon modes always render exactly one card, even when the list is null or
        // empty.
        if (type == 1 || type == 2) {
            return 1;
        }
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    private class VipViewHolder extends RecyclerView.ViewHolder {
        private TextView vipState;
        private TextView renewVip;
        private LinearLayout itemLayout;
        private View bottomView;

        public VipViewHolder(View itemView) {
            super(itemView);
            vipState = itemView.findViewById(R.id.vipState);
            renewVip = itemView.findViewById(R.id.renewVip);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            bottomView = itemView.findViewById(R.id.bottomView);
        }
    }
}

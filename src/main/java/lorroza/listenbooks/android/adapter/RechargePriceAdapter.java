/*
 * Shows recharge tiers as cells in a two-column layout with a single selection. The selection is
 * stored in each RechargeBean's selectPos flag rather than in the adapter. A tap sets the flag on
 * the tapped tier only, reports the position to RechargeFragment and rebinds every cell. Each cell
 * shows real points, gift points when there are any, and a spacer on the side that matches its
 * column.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.VipPriceBean;
import lorroza.listenbooks.android.fragment.RechargeFragment;

public class RechargePriceAdapter extends RecyclerView.Adapter<RechargePriceAdapter.ViewPriceViewHolder> {

    private Context context;
    private List<VipPriceBean.RechargeBean> list;
    private RechargeFragment rechargeFragment;

    public RechargePriceAdapter(Context context, List<VipPriceBean.RechargeBean> list, RechargeFragment rechargeFragment) {
        this.context = context;
        this.list = list;
        this.rechargeFragment = rechargeFragment;
    }

    @NonNull
    @Override
    public ViewPriceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recharge_price_item_layout, viewGroup, false);
        return new ViewPriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewPriceViewHolder viewHolder, final int position) {
        try {
            // Exceptions while binding are printed and the cell keeps the state it had reached.
            final VipPriceBean.RechargeBean rechargeBean = list.get(position);
            if(rechargeBean == null) return;

            // Position parity picks the column, e.g. position 2 is even and shows the right
            // spacer, while position 3 shows the left one.
            if (position % 2 == 1) {//由于是两列，右半边的充值档需要把左边的布局显示出来
                viewHolder.leftEmptyView.setVisibility(View.VISIBLE);
                viewHolder.rightEmptyView.setVisibility(View.GONE);
            } else {
                viewHolder.leftEmptyView.setVisibility(View.GONE);
                viewHolder.rightEmptyView.setVisibility(View.VISIBLE);
            }

            viewHolder.virtualCurrency.setText(rechargeBean.getRealpoint() + "听币");
            // INVISIBLE instead of GONE keeps the gift area's space, so cells with and without a
            // gift keep the same layout.
            if(rechargeBean.getFalsepoint() == 0) {
                viewHolder.giftLayout.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.giftLayout.setVisibility(View.VISIBLE);
                viewHolder.giftNum.setText(rechargeBean.getFalsepoint() + " 听币");
            }
            // The cell's selected state mirrors the bean's flag, so a rebind after a tap moves the
            // highlight.
            viewHolder.layout.setSelected(rechargeBean.isSelectPos());

            viewHolder.itemView.setOnClickListener(view -> {
                // Exactly one flag ends up true, e.g. tapping position 2 of four tiers leaves
                // false, false, true, false.
                for(int i = 0; i < list.size();++i) {
                    list.get(i).setSelectPos(i == position);
                }
                // The fragment is told the tapped position only when one was passed in; the
                // selection flags change either way.
                if(rechargeFragment != null) rechargeFragment.setPriceAndPos(position);
                // A full refresh is needed because the previously selected cell, wherever it is,
                // must be redrawn as unselected.
                notifyDataSetChanged();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells.
        if(list == null) return 0;
        return list.size();
    }

    public class ViewPriceViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView imgBg;      // 背景图
        private TextView giftImg;
        private TextView virtualCurrency; // 虚拟币
        private TextView giftNum;
        private View leftEmptyView;
        private View rightEmptyView;
        private LinearLayout giftLayout;

        public ViewPriceViewHolder(@NonNull View itemView) {
            super(itemView);
            imgBg = (ImageView) itemView.findViewById(R.id.imgBg);
            giftImg = (TextView) itemView.findViewById(R.id.giftImg);
            virtualCurrency = (TextView) itemView.findViewById(R.id.virtualCurrency);
            giftNum = (TextView) itemView.findViewById(R.id.giftNum);
            leftEmptyView = itemView.findViewById(R.id.leftEmptyView);
            rightEmptyView = itemView.findViewById(R.id.rightEmptyView);
            giftLayout = (LinearLayout) itemView.findViewById(R.id.giftLayout);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
        }
    }
}

/*
 * Renders VIP price plans as tappable cards, marking the chosen plan through each bean's selectPos
 * flag. A tap rewrites the flag on all beans so that only the tapped one is set, reports the
 * position to OpenVipFragment, and rebinds every card so each redraws its state. Each card shows a
 * duration derived from realpoint months, the current price, the savings, an optional
 * struck-through original price, an optional tip, and an optional promotion image chosen by screen
 * size.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.bean.VipPriceBean;
import lorroza.listenbooks.android.fragment.OpenVipFragment;
import lorroza.listenbooks.android.utils.AmountUtil;
import lorroza.listenbooks.android.utils.GlideUtil;

public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.ViewPriceViewHolder> {
    private Context context;
    private List<VipPriceBean.VipBean> list;
    private OpenVipFragment openVipFragment;

    public VipPriceAdapter(Context context, List<VipPriceBean.VipBean> list, OpenVipFragment openVipFragment) {
        this.context = context;
        this.list = list;
        this.openVipFragment = openVipFragment;
    }


    @NonNull
    @Override
    public ViewPriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_price_item_layout, parent, false);
        return new ViewPriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewPriceViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, leaving the card partly bound.
        try {
            VipPriceBean.VipBean vipBean = list.get(position);
            if (vipBean == null) {
                return;
            }
            // The trailing spacer is visible only on the last card.
            holder.emptyView.setVisibility((position + 1 == list.size() ? View.VISIBLE : View.GONE));
            holder.presentPrice.setText(AmountUtil.getFloat(vipBean.getAmount()));
            holder.sq.setText("节省" + AmountUtil.getFloat(vipBean.getDiscount()));
            // The flag is inverted before use. The chosen plan's views get enabled and selected
            // set to false, and every other plan's views get true, so the layout's state drawables
            // decide each look.
            holder.priceLayoutIn.setEnabled(!vipBean.isSelectPos());
            holder.logoTime.setSelected(!vipBean.isSelectPos());
            holder.moneySymbol.setSelected(!vipBean.isSelectPos());
            holder.presentPrice.setSelected(!vipBean.isSelectPos());
            holder.originalPrice.setSelected(!vipBean.isSelectPos());
            holder.sq.setSelected(!vipBean.isSelectPos());
            holder.activityText.setText(vipBean.getTip());
            holder.activityText.setVisibility(TextUtils.isEmpty(vipBean.getTip()) ? View.INVISIBLE : View.VISIBLE);
            // INVISIBLE rather than GONE, so a zero-discount card still reserves the savings
            // area's space.
            holder.sqLayout.setVisibility(vipBean.getDiscount() == 0 ? View.INVISIBLE : View.VISIBLE);
            // realpoint is read as a count of months. 12 shows "1年" and 24 shows "2年", while 6 and
            // 18 show "6个月" and "18个月".
            if (vipBean.getRealpoint() % 12 == 0) {
                holder.logoTime.setText(vipBean.getRealpoint() / 12 + "年");
            } else {
                holder.logoTime.setText(vipBean.getRealpoint() + "个月");
            }

            if (list.get(position).getOriginal() != 0) {
                holder.originalPrice.setVisibility(View.VISIBLE);
                holder.originalPrice.setText("原价:" + AmountUtil.getFloat(vipBean.getOriginal()));
                // OR keeps the existing paint flags and adds strike-through.
                holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.originalPrice.setVisibility(View.INVISIBLE);
            }

            // An image shows only when both size variants exist. getSize() equal to 2 picks the 2x
            // image; any other value picks the 3x one.
            if (TextUtils.isEmpty(vipBean.getImage_2x()) || TextUtils.isEmpty(vipBean.getImage_3x())) {
                holder.activityImg.setVisibility(View.INVISIBLE);
            } else {
                holder.activityImg.setVisibility(View.VISIBLE);
                GlideUtil.loadLocalImage(holder.activityImg, BaseActivity.getSize() == 2 ? vipBean.getImage_2x() : vipBean.getImage_3x());
            }
            // position is captured at bind time, and notifyDataSetChanged rebinds every card, so
            // each listener is refreshed after a selection.
            holder.itemView.setOnClickListener(view -> {
                for (int i = 0; i < list.size(); i++) {
                    if (i == position) {
                        list.get(i).setSelectPos(true);
                    } else {
                        list.get(i).setSelectPos(false);
                    }
                }
                // Without a fragment, a tap still updates the flags and the display.
                if (null != openVipFragment) {
                    openVipFragment.setPriceAndPos(position);
                }
                notifyDataSetChanged();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public class ViewPriceViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout activityLayout;
        private LinearLayout priceLayoutIn;
        private TextView activityText;
        private TextView logoTime;
        private TextView presentPrice;
        private TextView originalPrice;
        private TextView sq;
        private LinearLayout sqLayout;
        private ImageView activityImg;
        private TextView moneySymbol;
        private View emptyView;

        public ViewPriceViewHolder(@NonNull View itemView) {
            super(itemView);
            activityLayout = itemView.findViewById(R.id.activityLayout);
            priceLayoutIn = itemView.findViewById(R.id.priceLayoutIn);
            activityText = itemView.findViewById(R.id.activityText);
            logoTime = itemView.findViewById(R.id.logoTime);
            presentPrice = itemView.findViewById(R.id.presentPrice);
            originalPrice = itemView.findViewById(R.id.originalPrice);
            sq = itemView.findViewById(R.id.sq);
            activityImg = itemView.findViewById(R.id.activityImg);
            moneySymbol = itemView.findViewById(R.id.moneySymbol);
            emptyView = itemView.findViewById(R.id.emptyView);
            sqLayout = itemView.findViewById(R.id.sqLayout);
        }
    }
}

/*
 * Shows a horizontal strip of up to five invited users, each with avatar, name and reward points.
 * When the list holds more than five entries, a sixth "more" cell is added. getItemCount caps the
 * count, onBindViewHolder identifies the more cell by its position, and tapping any cell opens the
 * half-screen invite list. A type of 1, read when each holder is created, changes the name colour.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.InviteListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;

public class HorizontalInviteListAdapter extends RecyclerView.Adapter<HorizontalInviteListAdapter.ViewHolder> {
    private Activity context;
    private List<InviteListBean.ListBean> list;
    /**
     * Stays 0 when the two-argument constructor is used; 1 selects the alternate name colour.
     */
    private int type;

    public HorizontalInviteListAdapter(Activity context, List<InviteListBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    public HorizontalInviteListAdapter(Activity context, List<InviteListBean.ListBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public HorizontalInviteListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.horizontal_invite_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalInviteListAdapter.ViewHolder holder, int position) {
        // Any exception during binding is printed, and the cell stays as far as binding got.
        try {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches make the same call, so type does not change where a tap leads.
                    if (type == 1) {
                        //跳转到推荐码邀请列表界面/半透明样式
                        ActivityUtil.toInviteListHalfActivity(context);
                    } else {
                        //跳转到推荐码邀请列表界面/半透明样式
                        ActivityUtil.toInviteListHalfActivity(context);
                    }
                }
            });
            // Position 5 exists only when the list has more than five entries. It becomes the more
            // cell, showing the icon and blank texts.
            if (position >= 5) {
                holder.userHead.setBorderColor(context.getResources().getColor(R.color.white_font_color0));
                GlideUtil.loadImage(holder.userHead, R.mipmap.invite_list_more_icon);
                holder.userIntegral.setText("");
                holder.userName.setText("");
                return;
            }
            // The border colour is set on every bind because a holder used for the more cell can
            // be recycled as a user cell, and the reverse.
            holder.userHead.setBorderColor(context.getResources().getColor(R.color.white_themes_color));
            InviteListBean.ListBean bean = list.get(position);
            if (bean == null) {
                return;
            }
            //设置内容
            holder.userIntegral.setText("+" + bean.getReward_num() + "积分");
            holder.userName.setText(bean.getUser_name());
            Glide.with(context).load(bean.getUser_avatar()).into(holder.userHead);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        // With 8 invites this returns 6: users at positions 0 to 4 and the more cell at 5. With 3
        // invites it returns 3.
        if (list.size() > 5) {
            return 6;
        }
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView userName, userIntegral;
        private RoundedImageView userHead;

        public ViewHolder(View view) {
            super(view);
            userIntegral = (TextView) view.findViewById(R.id.userIntegral);
            userName = (TextView) view.findViewById(R.id.userName);
            userHead = (RoundedImageView) view.findViewById(R.id.userHead);
            if (type == 1) {
                userName.setTextColor(context.getResources().getColor(R.color.white_font_color0));
            }
        }
    }

}

/*
 * Lists every invited user as one row per list entry, showing the avatar, name and a reward label
 * such as "+20积分". The type given to the constructor is read when each holder is created. Type 1
 * recolours the name, the reward text and the divider line; any other value keeps the layout's
 * colours.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.InviteListBean;
import lorroza.listenbooks.android.utils.GlideUtil;

public class InviteListAdapter extends RecyclerView.Adapter<InviteListAdapter.ViewHolder> {
    private Activity context;
    private List<InviteListBean.ListBean> list;
    /**
     * Stays 0 unless the three-argument constructor is used.
     */
    private int type;

    public InviteListAdapter(Activity context, List<InviteListBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    public InviteListAdapter(Activity context, List<InviteListBean.ListBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public InviteListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.invite_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InviteListAdapter.ViewHolder holder, int position) {
        // Exceptions during binding are printed rather than thrown, and a null entry returns
        // before any field is set.
        try {
            InviteListBean.ListBean bean = list.get(position);
            if (bean == null) {
                return;
            }
            //设置内容
            holder.userName.setText(bean.getUser_name());
            // The reward number gets a leading plus and the 积分 suffix; for example, 20 becomes
            // "+20积分".
            holder.userIntegral.setText("+" + bean.getReward_num() + "积分");
            GlideUtil.loadImage(holder.userHead, bean.getUser_avatar());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView userHead;
        private TextView userName, userIntegral;
        private View underLine;

        /**
         * Colours are chosen once here, not on each bind, so type must already be set when the
         * first holder is made, as both constructors ensure.
         */
        public ViewHolder(View view) {
            super(view);
            userHead = (ImageView) view.findViewById(R.id.userHead);
            userName = (TextView) view.findViewById(R.id.userName);
            userIntegral = (TextView) view.findViewById(R.id.userIntegral);
            underLine = (View) view.findViewById(R.id.underLine);
            if (type == 1) {
                userName.setTextColor(context.getResources().getColor(R.color.white_font_color0));
                userIntegral.setTextColor(context.getResources().getColor(R.color.half_invite_btn_color));
                underLine.setBackgroundColor(context.getResources().getColor(R.color.white_gray_color2));
            }
        }
    }

}

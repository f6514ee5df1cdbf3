/*
 * Binds one message category's items to message_comment_item_layout, and type decides whether the
 * reply text or a fixed like notice is shown. Each row shows the avatar, the name, a formatted
 * time and the quoted original under reply_content. A click opens the comment detail for the
 * item's book and main comment. type is fixed at construction, so one adapter serves one category.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.MessageCommentBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.TimeUtil;

/**
 * 回复我的（type 1）或收到的赞（type 2）；点击打开所在的评论详情
 */
public class MessageCommentAdapter extends RecyclerView.Adapter<MessageCommentAdapter.MyViewHolder> {
    private List<MessageCommentBean.ListsBean> list;
    private Activity activity;
    /**
     * 2 shows the like notice in place of cnt; any other value shows cnt.
     */
    private int type;

    public MessageCommentAdapter(List<MessageCommentBean.ListsBean> list, Activity activity, int type) {
        this.list = list;
        this.activity = activity;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.message_comment_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MessageCommentBean.ListsBean bean = list.get(position);
        GlideUtil.loadImage(holder.user_avatar, bean.getUser_avatar());
        holder.user_name.setText(bean.getUser_name());
        // add_time is multiplied by 1000 to get milliseconds before formatting, e.g. 90 becomes
        // 90000.
        holder.add_time.setText(TimeUtil.getTimeFormatText(bean.getAdd_time() * 1000));
        holder.content.setText(type == 2 ? "赞了你的评论" : bean.getCnt());
        holder.reply_content.setText(bean.getReply_content());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the book id and main_comment_id, not an id of the message row itself.
                ActivityUtil.toCommentDetailActivity(activity, bean.getBook_id(), bean.getMain_comment_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView user_avatar;
        private TextView user_name, add_time, content, reply_content;

        public MyViewHolder(View view) {
            super(view);
            user_avatar = view.findViewById(R.id.user_avatar);
            user_name = view.findViewById(R.id.user_name);
            add_time = view.findViewById(R.id.add_time);
            content = view.findViewById(R.id.content);
            reply_content = view.findViewById(R.id.reply_content);
        }
    }
}

/*
 * Lists message categories from MessageListBean with an unread badge. A click starts
 * MessageDetailsActivity for the category's type through startActivityForResult on the host
 * activity. The type travels both as the "typeId" extra and as the request code, so the host's
 * onActivityResult can tell which category returned.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MessageDetailsActivity;
import lorroza.listenbooks.android.bean.MessageListBean;

/**
 * 消息分类（回复我的、收到的赞）和未读数；点击进入该类消息，返回后列表刷新
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {
    private List<MessageListBean.ListsBean> list;
    private Activity activity;

    public MessageListAdapter(List<MessageListBean.ListsBean> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.message_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MessageListBean.ListsBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        // The badge is hidden for counts of 0 or less and shown otherwise, and counts over 99 are
        // capped: 5 shows "5" and 150 shows "99+".
        holder.unread_num.setVisibility(bean.getUnread_msg_num() > 0 ? View.VISIBLE : View.GONE);
        holder.unread_num.setText(bean.getUnread_msg_num() > 99 ? "99+" : bean.getUnread_msg_num() + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MessageDetailsActivity.class);
                intent.putExtra("typeId", bean.getType());
                // When the host is a FragmentActivity, request codes must fit in the lower 16
                // bits, so type values have to stay small.
                activity.startActivityForResult(intent, bean.getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, unread_num;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            unread_num = view.findViewById(R.id.unread_num);
        }
    }
}

/*
 * Binds SyBean.ListBean titles to rows borrowed from message_list_item_layout, with no click
 * handling. The list is held by reference, so callers that change it must notify the adapter
 * themselves.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.SyBean;

/**
 * 测试列表：每行显示标题
 */
public class MyTestAdapter extends RecyclerView.Adapter<MyTestAdapter.MyViewHolder> {
    private List<SyBean.ListBean> list;
    private Activity activity;

    public MyTestAdapter(List<SyBean.ListBean> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the message category row; its unread_num view is never bound here and keeps
        // whatever the layout defines.
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.message_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }
}

/*
 * Shows purchased books as a vertical list. Each row binds a ListBean's cover through GlideUtil,
 * title, announcer, purchased chapter count and latest chapter number. Tapping a row opens the
 * book details screen by the book's id, and each holder sizes its cover square to a third of the
 * usable screen width.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class PurchaseListAdapter extends RecyclerView.Adapter<PurchaseListAdapter.MyViewHolder> {

    private Context mContext;
    private List<ListBean> list;

    public PurchaseListAdapter(Context mContext, List<ListBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.purchase_list_vertical_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        // Exceptions while binding are printed, leaving the row with whatever fields were already
        // set.
        try {
            final ListBean listsBeanX = list.get(position);
            // A null entry leaves the recycled holder showing its previous content and click
            // listener.
            if(listsBeanX == null) return;

            GlideUtil.loadImage(viewHolder.book_cover, listsBeanX.getImg());
            viewHolder.book_name.setText(listsBeanX.getTitle());
            viewHolder.book_author.setText("播音 " + listsBeanX.getAnnouncer());
            // Counts are joined into fixed Chinese phrases, e.g. pay_chapter_num 12 shows "已购买12章"
            // and chapter_num 80 shows "最近更新至80章".
            viewHolder.buy_num.setText("已购买"+listsBeanX.getPay_chapter_num()+"章");
            viewHolder.update_chapter.setText("最近更新至"+listsBeanX.getChapter_num()+"章");

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is turned into a String by concatenation, since toBookDetailsActivity
                    // takes the id as text.
                    ActivityUtil.toBookDetailsActivity(mContext, listsBeanX.getId()+"");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if(list == null) return 0;
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView book_name;  // 书名
        private TextView book_author; // 播音
        private TextView buy_num;    // 已购买章节数
        private ImageView book_cover;// 封面
        private TextView update_chapter; // 更新
        private RelativeLayout cover_layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            book_name = (TextView) itemView.findViewById(R.id.book_name);
            book_author = (TextView) itemView.findViewById(R.id.book_author);
            buy_num = (TextView) itemView.findViewById(R.id.buy_num);
            update_chapter = (TextView) itemView.findViewById(R.id.update_chapter);
            book_cover = (ImageView) itemView.findViewById(R.id.book_cover);
            cover_layout = (RelativeLayout) itemView.findViewById(R.id.cover_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)cover_layout.getLayoutParams();
            // The square side is (deviceWidth - 60dp in px) / 3 in integer pixels, e.g. 1080 px
            // wide at density 3 gives (1080 - 180) / 3 = 300 px; mContext is the enclosing
            // adapter's, so the adapter must be built with a Context.
            layoutParams.width = layoutParams.height = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60.0F)) / 3;
            cover_layout.setLayoutParams(layoutParams);
        }
    }
}

/*
 * Shows editor-recommended books as a horizontal strip of square covers with titles, and each item
 * opens the book detail screen using the item's id as a string. Binding loads the cover through
 * GlideUtil and picks the item's horizontal margins from its position. The view holder sizes the
 * cover once, from the device width.
 */
package lorroza.listenbooks.android.adapter.second;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.bean.HomePageBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class HomePageSecondAdapter extends RecyclerView.Adapter<HomePageSecondAdapter.MyViewHolder>
{

    private Context context;
    /**
     * Held by reference and read on each bind; it may be null, in which case getItemCount reports
     * zero.
     */
    private List<HomePageBean.EditorRecommendBean.ListBeanX> topBeans;

    public HomePageSecondAdapter(Context context, List<HomePageBean.EditorRecommendBean.ListBeanX> topBeans)
    {
        this.context = context;
        this.topBeans = topBeans;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.second_home_page_item, parent, false);
        return new MyViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        final HomePageBean.EditorRecommendBean.ListBeanX topBean = topBeans.get(position);
        // A null entry returns early, leaving the recycled views as they were last bound,
        // including the previous click listener.
        if (topBean == null)
        {
            return;
        }
        GlideUtil.loadImage(holder.book_cover, topBean.getImg());
        holder.book_name.setText(topBean.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener captures topBean, so a click uses the item bound at this time; the
                // id becomes a string by concatenation.
                ActivityUtil.toBookDetailsActivity(context, topBean.getId() + "");
            }
        });
        // Only width and height are taken from the existing params, and every branch below sets
        // all four margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.big_layout.getLayoutParams());
        // Position 0 gets only a 10dp left margin and the last position gets only a 10dp right
        // margin; position 1 and every middle item get 20dp on both sides. With two items,
        // position 1 matches the second test first, so the last item then gets 20dp on each side.
        if (position == 0)
        {
            params.setMargins(Util.dp2px(context, 10), 0, 0, 0);
        } else if (position == 1)
        {
            params.setMargins(Util.dp2px(context, 20), 0, Util.dp2px(context, 20), 0);
        } else if (position == topBeans.size() - 1)
        {
            params.setMargins(0, 0, Util.dp2px(context, 10), 0);
        } else
        {
            params.setMargins(Util.dp2px(context, 20), 0, Util.dp2px(context, 20), 0);
        }


        holder.big_layout.setLayoutParams(params);
    }

    @Override
    public int getItemCount()
    {
        return topBeans == null ? 0 : topBeans.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout big_layout;
        private ImageView book_cover;
        private RelativeLayout cover_layout;
        private TextView book_name;
        private ImageView crownImg;

        public MyViewHolder(View itemView)
        {
            super(itemView);

            book_name = itemView.findViewById(R.id.book_name);
            book_cover = itemView.findViewById(R.id.book_cover);
            cover_layout = itemView.findViewById(R.id.cover_layout);
            big_layout = itemView.findViewById(R.id.big_layout);
            crownImg = itemView.findViewById(R.id.crownImg);

            //封面宽高相等，一行显示3个
            ViewGroup.LayoutParams params = cover_layout.getLayoutParams();
            // Cover side is a third of the device width after setting aside 60dp; e.g. with a
            // 1080px screen and dp2px giving 180px, (1080 - 180) / 3 = 300px. context is the outer
            // adapter's field, read through the inner class.
            params.height = params.width = (BaseActivity.deviceWidth - Util.dp2px(context, 60)) / 3;
            cover_layout.setLayoutParams(params);
        }
    }

}

/*
 * Shows a capped number of books from a ListBean list, and how they look depends on the type given
 * at construction. Type 2 shows up to six items with their brief text, type 3 shows up to three
 * with a crown image on positions 0 to 2, and any other type shows up to three with neither. Each
 * bind fills the cover, title, play count and two tag labels, sets margins by column, and sets a
 * click that opens the book detail screen with the item id.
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
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class NewHomePageSecondAdapter extends RecyclerView.Adapter<NewHomePageSecondAdapter.MyViewHolder>
{

    private Context context;
    private List<ListBean> topBeans;
    /**
     * Display mode: 2 and 3 change what is shown and how many items are counted; other values take
     * the default path.
     */
    private int type;

    public NewHomePageSecondAdapter(Context context, List<ListBean> topBeans, int type)
    {
        this.context = context;
        this.topBeans = topBeans;
        this.type = type;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View holder = LayoutInflater.from(context).inflate(R.layout.second_home_page_item, parent, false);
        return new MyViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // Any exception during binding is caught and printed, leaving the holder partly filled.
        try
        {
            final ListBean topBean = topBeans.get(position);
            if (topBean == null)
            {
                return;
            }
            GlideUtil.loadImage(holder.book_cover, topBean.getImg());
            holder.book_name.setText(topBean.getTitle());
            // The play count goes through Util.getFloat and has 次 appended.
            holder.playNum.setText(Util.getFloat(topBean.getPlay_num()) + "次");
            if (type == 2)
            {
                holder.book_desc.setVisibility(View.VISIBLE);
                holder.book_desc.setText(topBean.getBrief());
            } else
            {
                holder.book_desc.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ActivityUtil.toBookDetailsActivity(context, topBean.getId() + "");
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.big_layout.getLayoutParams());
            // Margins cycle by column of three: positions 0 and 3 get 10dp left only, 1 and 4 get
            // 20dp on both sides, and 2 and 5 get 10dp right only; e.g. position 4 gives 4 % 3 =
            // 1.
            if (position % 3 == 0)
            {
                params.setMargins(Util.dp2px(context, 10), 0, 0, 0);
            } else if (position % 3 == 1)
            {
                params.setMargins(Util.dp2px(context, 20), 0, Util.dp2px(context, 20), 0);
            } else if (position % 3 == 2)
            {
                params.setMargins(0, 0, Util.dp2px(context, 10), 0);
            } else
            {
                params.setMargins(Util.dp2px(context, 20), 0, Util.dp2px(context, 20), 0);
            }

            holder.big_layout.setLayoutParams(params);

            // getItemCount caps type 3 at three items, so positions 0 to 2 cover every bound item
            // and each gets its own crown image.
            if (type == 3)
            {
                holder.crownImg.setVisibility(View.VISIBLE);
                switch (position)
                {
                    case 0:
                        holder.crownImg.setImageResource(R.mipmap.white_crown_one);
                        break;
                    case 1:
                        holder.crownImg.setImageResource(R.mipmap.white_crown_two);
                        break;
                    case 2:
                        holder.crownImg.setImageResource(R.mipmap.white_crown_three);
                        break;
                }
            } else
            {
                holder.crownImg.setVisibility(View.GONE);
            }

            // Both labels are hidden first so a recycled holder does not keep labels from an
            // earlier book; the loop then shows labelOne for a 独家 tag and labelTwo for a 免费 tag,
            // whatever their order in the list.
            holder.labelOne.setVisibility(View.GONE);
            holder.labelTwo.setVisibility(View.GONE);
            if (topBean.getTags() != null && topBean.getTags().size() != 0)
            {
                for (int i = 0; i < topBean.getTags().size(); i++)
                {
                    // A null tag name makes equals throw, and the outer catch then stops binding
                    // at this point.
                    if (topBean.getTags().get(i).getTag_name().equals("独家"))
                    {
                        holder.labelOne.setVisibility(View.VISIBLE);
                    } else if (topBean.getTags().get(i).getTag_name().equals("免费"))
                    {
                        holder.labelTwo.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        if (topBeans == null)
        {
            return 0;
        } else
        {
            // The count is the list size capped at six for type 2 and at three otherwise; e.g. 8
            // items give 6 with type 2 and 3 with type 1.
            if (type == 2)
            {
                return topBeans.size() <= 6 ? topBeans.size() : 6;
            } else
            {
                return topBeans.size() <= 3 ? topBeans.size() : 3;
            }
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout big_layout;
        private ImageView book_cover;
        private RelativeLayout cover_layout;
        private TextView book_name;
        private TextView book_desc;
        private ImageView crownImg;
        private TextView playNum;
        private TextView labelOne;
        private TextView labelTwo;

        public MyViewHolder(View itemView)
        {
            super(itemView);

            book_name = itemView.findViewById(R.id.book_name);
            book_desc = itemView.findViewById(R.id.book_desc);
            book_cover = itemView.findViewById(R.id.book_cover);
            cover_layout = itemView.findViewById(R.id.cover_layout);
            big_layout = itemView.findViewById(R.id.big_layout);
            playNum = itemView.findViewById(R.id.playNum);
            crownImg = itemView.findViewById(R.id.crownImg);
            labelOne = itemView.findViewById(R.id.labelOne);
            labelTwo = itemView.findViewById(R.id.labelTwo);

            //封面宽高相等，一行显示3个
            ViewGroup.LayoutParams params = cover_layout.getLayoutParams();
            // Same rule as HomePageSecondAdapter: a third of the device width minus 60dp, applied
            // once per holder.
            params.height = params.width = (BaseActivity.deviceWidth - Util.dp2px(context, 60)) / 3;
            cover_layout.setLayoutParams(params);
        }
    }


}

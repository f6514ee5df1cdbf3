/*
 * Shows radio stations as a row of small square covers with names. It reuses the item layout of
 * the book adapters but hides the play count and draws a bordered rounded cover. Clicking an item
 * opens the player screen in a RadioStation mode with the station's id, type id and type. Four
 * covers fit across: the holder sizes each from the device width once, and binding gives every
 * item the same left margin.
 */
package lorroza.listenbooks.android.adapter.second;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.bean.NewHomePageBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class RadioHomePageSecondAdapter extends RecyclerView.Adapter<RadioHomePageSecondAdapter.MyViewHolder>
{

    private Context context;
    private List<NewHomePageBean.RadioBean> radioBeans;

    public RadioHomePageSecondAdapter(Context context, List<NewHomePageBean.RadioBean> radioBeans)
    {
        this.context = context;
        this.radioBeans = radioBeans;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View holder = LayoutInflater.from(context).inflate(R.layout.second_home_page_item, parent, false);
        return new MyViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // A null station returns early, leaving the recycled holder showing its previous contents
        // and click target.
        final NewHomePageBean.RadioBean radioBean = radioBeans.get(position);
        if (radioBean == null)
        {
            return;
        }
        GlideUtil.loadImage(holder.book_cover, radioBean.getImage());
        holder.book_name.setText(radioBean.getName());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.big_layout.getLayoutParams());

        // Every station gets the same 10dp left margin and no right margin, unlike the
        // position-dependent margins of the book adapters.
        params.setMargins(Util.dp2px(context, 10), 0, 0, 0);
        // The border colour depends on whether the station has an image: white_line_color when it
        // does, white_themes_color when the value is empty or null (TextUtils.isEmpty treats both
        // as empty).
        if (!TextUtils.isEmpty(radioBean.getImage()))
        {
            holder.book_cover.setBorderColor(context.getResources().getColor(R.color.white_line_color));
        } else
        {
            holder.book_cover.setBorderColor(context.getResources().getColor(R.color.white_themes_color));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The trailing 0 passed to the player is the same for every station.
                ActivityUtil.toPlayerActivity(context, "RadioStation", radioBean.getId(), radioBean.getType_id(), radioBean.getType(), 0);
            }
        });
        holder.big_layout.setLayoutParams(params);
    }

    @Override
    public int getItemCount()
    {
        if (radioBeans == null)
        {
            return 0;
        } else
        {
            return radioBeans.size();
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout big_layout;
        private RoundedImageView book_cover;
        private RelativeLayout cover_layout;
        private TextView book_name;
        private TextView book_desc;
        private TextView playNum;

        public MyViewHolder(View itemView)
        {
            super(itemView);

            book_name = itemView.findViewById(R.id.book_name);
            book_desc = itemView.findViewById(R.id.book_desc);
            book_cover = itemView.findViewById(R.id.book_cover);
            cover_layout = itemView.findViewById(R.id.cover_layout);
            big_layout = itemView.findViewById(R.id.big_layout);
            playNum = itemView.findViewById(R.id.playNum);

            // The play count is hidden once per holder, and binding never shows it again.
            playNum.setVisibility(View.GONE);

            book_cover.setBorderColor(context.getResources().getColor(R.color.white_line_color));
            book_cover.setBorderWidth(2.0f);
            book_name.setTextSize(12);

            //封面宽高相等，一行显示4个
            ViewGroup.LayoutParams params = cover_layout.getLayoutParams();
            // One of four per row after setting aside 90dp; e.g. with a 1080px screen and 90dp as
            // 270px, (1080 - 270) / 4 = 202px, with integer division dropping the remainder.
            params.height = params.width = (BaseActivity.deviceWidth - Util.dp2px(context, 90)) / 4;
            cover_layout.setLayoutParams(params);
        }
    }
}

/*
 * Feeds a RecyclerView from a list of SyBean.TopBean entries: one R.layout.sy_second_layout row
 * per entry, filled with that entry's cover image and title. Each holder sizes its item, cover and
 * title once, when it is created, from the static BaseActivity.deviceWidth. Binding then only
 * swaps the picture and text and never touches sizes.
 */
package lorroza.listenbooks.android.adapter.second;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.bean.SyBean;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class SySecondAdapter extends RecyclerView.Adapter<SySecondAdapter.MyViewHolder> {

    private Context context;
    /**
     * Read by position in onBindViewHolder; a null list is allowed and reported as zero items.
     */
    private List<SyBean.TopBean> topBeans;

    public SySecondAdapter(Context context, List<SyBean.TopBean> topBeans) {
        this.context = context;
        this.topBeans = topBeans;
    }


    /**
     * Inflates with attachToRoot false because RecyclerView adds the view itself; sizing happens
     * in the holder's constructor.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sy_second_layout, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SyBean.TopBean topBean = topBeans.get(position);
        // A null entry returns before any view is set, so a recycled holder keeps the cover and
        // title it was last bound with.
        if (topBean == null) {
            return;
        }

        GlideUtil.loadImage(holder.book_cover, topBean.getPic());

        holder.book_name.setText(topBean.getTitle());
    }

    @Override
    public int getItemCount() {
        return topBeans == null ? 0 : topBeans.size();
    }


    /**
     * Inner rather than static, so its constructor can reach the adapter's context for the dp
     * conversion.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView book_cover;
        private TextView book_name;
        private LinearLayout free_item;


        public MyViewHolder(View view) {
            super(view);

            book_name = (TextView) view.findViewById(R.id.book_name);
            book_cover = (ImageView) view.findViewById(R.id.book_cover);
            free_item = (LinearLayout) view.findViewById(R.id.free_item);

            // four items per row; the cover shrinks by a margin that grows with screen width
            ViewGroup.LayoutParams layoutParams = free_item.getLayoutParams();
            // Integer division: say dp2px gives 72 on a 1080-pixel-wide screen, then (1080 - 72) /
            // 4 = 252 px per item.
            layoutParams.width = (BaseActivity.deviceWidth - Util.dp2px(context, 24.0F)) / 4;
            int itemMagin = 30;
            if (BaseActivity.deviceWidth <= 480) {
                itemMagin = 20;
            } else if (BaseActivity.deviceWidth > 480 && BaseActivity.deviceWidth <= 720) {
                itemMagin = 30;
            } else if (BaseActivity.deviceWidth > 720 && BaseActivity.deviceWidth <= 1080) {
                // Also taken for a width of exactly 1080, since this test comes first; only wider
                // screens reach 60.
                itemMagin = 45;
            } else if (BaseActivity.deviceWidth >= 1080) {
                itemMagin = 60;
            }

            int width = layoutParams.width;
            free_item.setLayoutParams(layoutParams);

            // Continuing the example: 252 - 45 = 207 px for cover and title, and the cover height
            // is (int)(207 * 1.32) = 273. An item no wider than the margin leaves both views at
            // their layout sizes.
            if (width > itemMagin) {
                ViewGroup.LayoutParams linearLayoutParams = book_cover.getLayoutParams();
                linearLayoutParams.width = width - itemMagin;
                linearLayoutParams.height = (int) (linearLayoutParams.width * 1.32f);
                book_cover.setLayoutParams(linearLayoutParams);

                ViewGroup.LayoutParams itemleft = book_name.getLayoutParams();
                itemleft.width = width - itemMagin;
                book_name.setLayoutParams(itemleft);
            }
        }
    }

}

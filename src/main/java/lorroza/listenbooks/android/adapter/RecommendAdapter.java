/*
 * Binds a list of ListBean books into rows showing cover, title, intro, play count and chapter
 * count, and each row opens the book details screen on tap. The adapter's type, fixed at
 * construction, switches between a plain list and a ranking list with crown icons and numbered
 * badges. Cover size and ranking offsets are computed once per view holder from the device width.
 * Per-row content, rank icons and outer margins are set on every bind. An exception while binding
 * a row is printed, and that row is left partly bound.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.MyViewHolder> {

    private Context mContext;
    private List<ListBean> list;
    /**
     * A value of 1 selects the ranking layout (crowns, rank numbers, 19dp bottom gaps); any other
     * value gives the plain layout with 24dp gaps.
     */
    private int type;

    /**
     * Leaves type at its default 0, so rows bind in the plain layout.
     */
    public RecommendAdapter(Context mContext, List<ListBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public RecommendAdapter(Context mContext, List<ListBean> list, int type) {
        this.mContext = mContext;
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // holder constructor then sizes the cover once for this view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_vertical_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // The header strip is hidden before the null check, so it stays hidden even when a
            // null entry returns early; the other views then keep whatever a recycled holder last
            // showed.
            holder.title_layout.setVisibility(View.GONE);
            ListBean listsBean = list.get(position);
            if (listsBean == null) {
                return;
            }
            GlideUtil.loadImage(holder.book_cover, listsBean.getImg());
            holder.book_name.setText(listsBean.getTitle());
            holder.book_desc.setText(listsBean.getIntro());
            // The play count goes through Util.getFloat and gets 次 (times) appended; the chapter
            // count gets 集 (episodes) appended.
            holder.listen_num.setText(Util.getFloat(listsBean.getPlay_num()) + "次");
            holder.chapter_num.setText(listsBean.getChapter_num() + "集");

            // The listener captures this row's bean, so every bind installs a fresh listener with
            // the current id; the id becomes a string by concatenation with "".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toBookDetailsActivity(mContext, listsBean.getId() + "");
                }
            });

            if (type == 1) {
                //书城排行榜显示数字
                holder.rankIcon.setVisibility(View.VISIBLE);
                // The number badge is hidden first so that a holder recycled from a row at
                // position 3 or later does not keep showing its old number.
                holder.rankNum.setVisibility(View.GONE);

                if (position == 0) {
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_one);
                } else if (position == 1) {
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_two);
                } else if (position == 2) {
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_three);
                } else {
                    // From the fourth row on, the badge shows the 1-based rank over the fourth
                    // crown; e.g. position 3 shows "4" and position 9 shows "10".
                    holder.rankNum.setVisibility(View.VISIBLE);
                    holder.rankNum.setText((position + 1) + "");
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_four);
                }
            }

            // The cast only succeeds when bigLayout's params come from the RecyclerView, i.e. it
            // is the row root; otherwise the ClassCastException lands in the catch and no margin
            // is set for this row.
            RecyclerView.LayoutParams bigLayoutLayoutParams = (RecyclerView.LayoutParams) holder.bigLayout.getLayoutParams();
            //设置margin
            if (position == 0) {
                //第一个
                if (type != 1) {
                    // The first row gets a 12dp top gap; its bottom gap is 24dp in the plain
                    // layout and 19dp in the ranking layout.
                    bigLayoutLayoutParams.setMargins(0, Util.dp2px(mContext, 12), 0, Util.dp2px(mContext, 24));
                } else {
                    bigLayoutLayoutParams.setMargins(0, Util.dp2px(mContext, 12), 0, Util.dp2px(mContext, 19));
                }

            } else {
                if (type != 1) {
                    // Later rows get a top of 0, which also clears the 12dp that a holder recycled
                    // from the first row still carries.
                    bigLayoutLayoutParams.setMargins(0, 0, 0, Util.dp2px(mContext, 24));
                } else {
                    bigLayoutLayoutParams.setMargins(0, 0, 0, Util.dp2px(mContext, 19));
                }
            }
        } catch (Exception e) {
            // Any exception stops the rest of this row's binding; it is only printed, not
            // rethrown, so the list keeps working.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return null == list ? 0 : list.size();
    }


    /**
     * Non-static, so it can read the adapter's mContext and type; its constructor runs once per
     * created holder, not on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout title_layout;
        private TextView title, time, more, book_name, book_desc, listen_num, chapter_num;
        private ImageView book_cover, rankIcon;
        private TextView rankNum;
        private LinearLayout detailsLayout;
        private RelativeLayout cover_layout;
        private LinearLayout bigLayout;
        private TextView label;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            more = (TextView) itemView.findViewById(R.id.more);
            book_name = (TextView) itemView.findViewById(R.id.book_name);
            book_desc = (TextView) itemView.findViewById(R.id.book_desc);
            listen_num = (TextView) itemView.findViewById(R.id.listen_num);
            chapter_num = (TextView) itemView.findViewById(R.id.chapter_num);
            book_cover = (ImageView) itemView.findViewById(R.id.book_cover);
            rankIcon = (ImageView) itemView.findViewById(R.id.rankIcon);
            rankNum = (TextView) itemView.findViewById(R.id.rankNum);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.detailsLayout);
            cover_layout = (RelativeLayout) itemView.findViewById(R.id.cover_layout);
            bigLayout = (LinearLayout) itemView.findViewById(R.id.bigLayout);
            label = (TextView) itemView.findViewById(R.id.label);

            // 封面为正方形，三列平分屏幕宽度
            RelativeLayout.LayoutParams cover_layoutLayoutParams = (RelativeLayout.LayoutParams) cover_layout.getLayoutParams();
            // Width of one of three columns after 60dp of total padding, using integer division;
            // e.g. with deviceWidth 1080px and 60dp = 180px, (1080 - 180) / 3 = 300px, used as
            // both width and height.
            int coverWidth = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60)) / 3;
            cover_layoutLayoutParams.width = coverWidth;
            cover_layoutLayoutParams.height = coverWidth;
            cover_layout.setLayoutParams(cover_layoutLayoutParams);

            if (type == 1) {
                //书城排行榜显示数字
                RelativeLayout.LayoutParams rankIconLayoutParams = (RelativeLayout.LayoutParams) rankIcon.getLayoutParams();
                RelativeLayout.LayoutParams rankNumLayoutParams = (RelativeLayout.LayoutParams) rankNum.getLayoutParams();
                LinearLayout.LayoutParams detailsLayoutParams = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
                // Places the crown and the number 25dp in from the cover's right edge; with a
                // 300px cover and 25dp = 75px the left margin is 225px. The details block gets a
                // 13dp left gap.
                rankIconLayoutParams.setMargins(coverWidth - Util.dp2px(mContext, 25), 0, 0, 0);
                rankNumLayoutParams.setMargins(coverWidth - Util.dp2px(mContext, 25), 0, 0, 0);
                detailsLayoutParams.setMargins(Util.dp2px(mContext, 13), 0, 0, 0);
            } else {
                // Outside ranking mode the cover margins are reset to zero.
                cover_layoutLayoutParams.setMargins(0, 0, 0, 0);
            }
        }
    }

}

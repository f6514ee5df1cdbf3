/*
 * Binds book search results into a RecyclerView, giving position 0 an expanded layout with play,
 * download and more buttons plus a nested chapter list, and every other position a compact row. On
 * each bind the search text from SearchActivity is split into single characters and passed to
 * Util.setTextColor to highlight matching characters in the title. Tapping a row opens book
 * details by id. The first row's play button fills the shared detailBean field and hands it to
 * PlayerUtils. The holder constructor sizes the cover from BaseActivity.deviceWidth, and binding
 * resizes position 0's cover again; when type is 1, rank crowns and numbers are shown.
 */
package lorroza.listenbooks.android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.adapter.second.SearchChapterAdapter;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

//书籍
public class SearchListRecommendAdapter extends RecyclerView.Adapter<SearchListRecommendAdapter.MyViewHolder> {


    /**
     * Host activity: the source of the search text through getEditText, of colors, and the
     * starting point for every navigation call.
     */
    private SearchActivity mContext;
    /**
     * Keeps the caller's list reference; a null list gives a count of 0.
     */
    private List<ListBean> list;
    /**
     * One string per character of the current search text, used for highlighting.
     */
    private List<String> keyWorld;
    /**
     * Style switch; the value 1 turns on rank crowns in binding and rank margins in the holder
     * constructor.
     */
    private int type;

    public SearchListRecommendAdapter(SearchActivity mContext, List<ListBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 1 only for position 0, so the first result gets
        // new_one_search_item_layout and all others get new_search_item_layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_search_item_layout, parent, false);
            return new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_one_search_item_layout, parent, false);
            return new MyViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // The section title row is hidden for every result.
            holder.title_layout.setVisibility(View.GONE);
            final ListBean listsBean = list.get(position);
            // A null entry returns early, leaving the other views with whatever they last showed.
            if (listsBean == null) {
                return;
            }
            // Overrides the square size set in the holder constructor with a 3:4 portrait. For
            // example, with deviceWidth 1080 and 60dp = 180px, width is 900/3 = 300 and height is
            // 300/3*4 = 400. The division happens before the multiply, so a width of 301 still
            // gives 400.
            if (position == 0) {
                RelativeLayout.LayoutParams cover = (RelativeLayout.LayoutParams) holder.cover_layout.getLayoutParams();
                cover.width = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60)) / 3;
                cover.height = cover.width / 3 * 4;
                holder.cover_layout.setLayoutParams(cover);
            }
            GlideUtil.loadImage(holder.book_cover, listsBean.getImg());

            // The title color is reset on every bind, because the highlight below only colors
            // matching characters.
            holder.book_name.setTextColor(mContext.getResources().getColor(R.color.white_font_color1));
            // Rebuilds keyWorld from scratch, one entry per char, so "ab" becomes ["a", "b"].
            if (mContext != null && !TextUtils.isEmpty(mContext.getEditText())) {
                if (keyWorld == null) {
                    keyWorld = new ArrayList<>();
                }
                if (!TextUtils.isEmpty(mContext.getEditText())) {
                    keyWorld = new ArrayList<>();
                    for (int i = 0; i < mContext.getEditText().length(); i++) {
                        keyWorld.add(mContext.getEditText().substring(i, i + 1));
                    }
                }
            }
            // The plain title is set first and then read back, trimmed, as the input that the
            // highlighter colors with white_pink_color.
            holder.book_name.setText(listsBean.getTitle());
            if (keyWorld != null && keyWorld.size() != 0) {
                holder.book_name.setText(Util.setTextColor(mContext, holder.book_name.getText().toString().trim(), R.color.white_pink_color, keyWorld));
            }
            holder.book_desc.setText(listsBean.getIntro());
            // The play count is formatted by Util.getFloat and given the suffix 次 (times); the
            // chapter count is given the suffix 集 (episodes).
            holder.listen_num.setText(Util.getFloat(listsBean.getPlay_num()) + "次");
            holder.chapter_num.setText(listsBean.getChapter_num() + "集");
            // The id is turned into a String before it is passed on to the details screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toBookDetailsActivity(mContext, listsBean.getId() + "");
                }
            });
            // Only the first result shows the action area. Its listeners and nested adapter are
            // set again on each bind of position 0.
            if (position == 0) {
                holder.oneLayout.setVisibility(View.VISIBLE);
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A single DetailBean is created once and reused by later taps. Its id,
                        // image and title are overwritten with this book before it is passed to
                        // PlayerUtils.startListener.
                        if (detailBean == null) {
                            detailBean = new DetailBean();
                        }
                        detailBean.setBook_id(listsBean.getId());
                        detailBean.setBook_image(listsBean.getImg());
                        detailBean.setBook_title(listsBean.getTitle());
                        PlayerUtils.startListener(mContext, detailBean);
                    }
                });
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.toDownLoadActivity(mContext, listsBean.getId());
                    }
                });
                holder.playMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same details navigation as a row tap, but with the extra true argument.
                        ActivityUtil.toBookDetailsActivity(mContext, listsBean.getId() + "", true);
                    }
                });
                // The nested list gets a new LinearLayoutManager and a new SearchChapterAdapter
                // over this book's chapter_list on every bind.
                holder.uRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                holder.uRecyclerView.setAdapter(new SearchChapterAdapter(mContext, listsBean.getChapter_list(), listsBean.getId(), listsBean.getTitle()));
            } else {
                holder.oneLayout.setVisibility(View.GONE);
            }
            // Positions 0 to 2 get the crown images one, two and three. From position 3 on, the
            // number position + 1 is shown over crown four, so position 4 shows "5".
            if (type == 1) {//搜索列表的样式
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankNum.setVisibility(View.GONE);
                if (position == 0) {//第一名
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_one);
                } else if (position == 1) {//第二名
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_two);
                } else if (position == 2) {//第三名
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_three);
                } else {//第四名以下
                    holder.rankNum.setVisibility(View.VISIBLE);
                    holder.rankNum.setText((position + 1) + "");
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_four);
                }
            }
        } catch (Exception e) {
            // Any failure during binding is only printed, so the row may stay partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 1 and every other position maps to 0; these values select the
        // layout in onCreateViewHolder.
        return position == 0 ? 1 : 0;
    }

    /**
     * An inner class, so it reads the adapter's mContext and type while it is being constructed.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout title_layout;
        private TextView title;
        private TextView time;
        private TextView more;
        private TextView book_name;
        private TextView book_desc;
        private TextView listen_num;
        private TextView chapter_num;
        private ImageView book_cover;
        private ImageView rankIcon;
        private TextView rankNum;
        private LinearLayout detailsLayout;
        private RelativeLayout cover_layout;
        private LinearLayout bigLayout;
        private TextView label;
        private LinearLayout oneLayout;
        private TextView play;
        private TextView download;
        private TextView playMore;
        private URecyclerView uRecyclerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            title_layout = itemView.findViewById(R.id.title_layout);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            more = itemView.findViewById(R.id.more);
            book_name = itemView.findViewById(R.id.book_name);
            book_desc = itemView.findViewById(R.id.book_desc);
            listen_num = itemView.findViewById(R.id.listen_num);
            chapter_num = itemView.findViewById(R.id.chapter_num);
            book_cover = itemView.findViewById(R.id.book_cover);
            rankIcon = itemView.findViewById(R.id.rankIcon);
            rankNum = itemView.findViewById(R.id.rankNum);
            detailsLayout = itemView.findViewById(R.id.detailsLayout);
            cover_layout = itemView.findViewById(R.id.cover_layout);
            bigLayout = itemView.findViewById(R.id.bigLayout);
            label = itemView.findViewById(R.id.label);
            oneLayout = itemView.findViewById(R.id.oneLayout);
            play = itemView.findViewById(R.id.play);
            download = itemView.findViewById(R.id.download);
            playMore = itemView.findViewById(R.id.playMore);
            uRecyclerView = itemView.findViewById(R.id.uRecyclerView);
            // The cover starts square: width and height are both (deviceWidth - 60dp) / 3, so 1080
            // and 180 give 300x300. Position 0 is later reshaped to 3:4 in onBindViewHolder.
            try {
                RelativeLayout.LayoutParams cover = (RelativeLayout.LayoutParams) cover_layout.getLayoutParams();
                cover.width = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60)) / 3;
                cover.height = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60)) / 3;
                cover_layout.setLayoutParams(cover);

                // type is read when the holder is created, so holders that already exist keep
                // their margins if type changes. Both rank views get a left margin of cover width
                // minus 25dp, so 300 - 75 = 225 puts them near the cover's right edge.
                if (type == 1) {  //列表页面的特殊样式 排名
                    RelativeLayout.LayoutParams one = (RelativeLayout.LayoutParams) rankIcon.getLayoutParams();
                    RelativeLayout.LayoutParams two = (RelativeLayout.LayoutParams) rankNum.getLayoutParams();
                    LinearLayout.LayoutParams three = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
                    one.setMargins(cover.width - Util.dp2px(mContext, 25), 0, 0, 0);
                    two.setMargins(cover.width - Util.dp2px(mContext, 25), 0, 0, 0);
                    three.setMargins(Util.dp2px(mContext, 13), 0, 0, 0);
                } else {
                    cover.setMargins(0, 0, 0, 0);
                }
            } catch (Exception e) {
                // A failed cast or a missing view in the layout is printed and the holder keeps
                // its default layout.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by every play tap; it holds the last book that was started.
     */
    private DetailBean detailBean;
}

/*
 * Binds search-result books into rows of new_search_item_layout, reading the current query from
 * the owning SearchActivity each time a row is bound. The query is split into single characters
 * kept in keyWorld, and those characters are passed to Util.setTextColor to color the book title.
 * Only the first row opens a panel with play, download and "more" buttons plus a nested chapter
 * list. Tapping any row opens the book details. When type equals 1, rows also show crown or number
 * rank badges, and the view holder sizes covers and badge margins from the screen width.
 */
package lorroza.listenbooks.android.adapter;

import android.graphics.Paint;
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

public class TwoSearchListRecommendAdapter extends RecyclerView.Adapter<TwoSearchListRecommendAdapter.MyViewHolder> {
    private SearchActivity mContext;
    private List<ListBean> list;
    /**
     * Single-character pieces of the search text, shared by all rows. They are rebuilt on each
     * bind while the text is non-empty; otherwise the previous bind's pieces stay in place.
     */
    private List<String> keyWorld;
    /**
     * Only the value 1 changes behaviour, turning on rank badges in binding and badge margins in
     * the holder. Any other value, including the default 0, clears the cover margins instead.
     */
    private int type;
    /**
     * One bean reused by every play tap on the first row. Its id, image and title are overwritten
     * with the tapped book before it is handed to PlayerUtils.
     */
    private DetailBean detailBean;
    public TwoSearchListRecommendAdapter(SearchActivity context, List<ListBean> list){
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_search_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Any exception thrown while binding is printed and swallowed, leaving the row only partly
        // bound.
        try {
            // The section header in the shared layout is always hidden in this list.
            holder.title_layout.setVisibility(View.GONE);
            ListBean listsBean = list.get(position);
            if (listsBean == null) {
                return;
            }
            GlideUtil.loadImage(holder.book_cover, listsBean.getImg());
            holder.book_name.setTextColor(mContext.getResources().getColor(R.color.white_font_color1));
            if(mContext != null && !TextUtils.isEmpty(mContext.getEditText())){
                if (keyWorld == null){
                    keyWorld = new ArrayList<>();
                }
                // A new list replaces the old one, so pieces of a longer earlier query do not
                // linger. The query "ab" yields ["a", "b"], each passed to Util.setTextColor as a
                // separate key.
                if (!TextUtils.isEmpty(mContext.getEditText())) {
                    keyWorld = new ArrayList<>();
                    for (int i = 0; i < mContext.getEditText().length(); i++) {
                        keyWorld.add(mContext.getEditText().substring(i, i + 1));
                    }
                }
            }
            //设置书名,不能有空格
            holder.book_name.setText(listsBean.getTitle());
            // When keywords exist, the plain title set just above is replaced by a colored version
            // built from its trimmed text.
            if(keyWorld != null && keyWorld.size() != 0){
                holder.book_name.setText(Util.setTextColor(mContext, holder.book_name.getText().toString().trim(), R.color.white_pink_color, keyWorld));
            }
            holder.book_desc.setText(listsBean.getIntro());
            // The play count is formatted by Util.getFloat and suffixed "次"; the chapter count is
            // suffixed "集".
            holder.listen_num.setText(Util.getFloat(listsBean.getPlay_num()) + "次");
            holder.chapter_num.setText(listsBean.getChapter_num() + "集");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toBookDetailsActivity(mContext, "" + listsBean.getId());
                }
            });
            // Rows are recycled, so the first-row panel is shown for position 0 and hidden
            // explicitly for every other position. Otherwise a reused holder would keep the panel.
            if (position == 0) {
                holder.oneLayout.setVisibility(View.VISIBLE);
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                        ActivityUtil.toDownLoadActivity(mContext,listsBean.getId());
                    }
                });
                holder.playMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.toBookDetailsActivity(mContext, "" + listsBean.getId(), true);
                    }
                });
                // A new layout manager and a new SearchChapterAdapter are set on each bind of
                // position 0, so the nested list shows the current book's chapters.
                holder.uRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                holder.uRecyclerView.setAdapter(new SearchChapterAdapter(mContext,listsBean.getChapter_list(),listsBean.getId(),listsBean.getTitle()));
            }else {
                holder.oneLayout.setVisibility(View.GONE);
            }
            // Positions 0 to 2 get distinct crown images with the number hidden. From position 3
            // on, a generic crown carries the 1-based rank, so position 4 shows "5".
            if(type == 1){
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankNum.setVisibility(View.GONE);
                if(position == 0){
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_one);
                }else if(position == 1){
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_two);
                }else if(position == 2){
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_three);
                }else {
                    holder.rankNum.setVisibility(View.VISIBLE);
                    holder.rankNum.setText("" + (position + 1));
                    holder.rankIcon.setImageResource(R.mipmap.white_crown_four);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Holds the row's child views, and on creation resizes the cover and rank badges so three
     * covers fit across the screen.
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
        private RelativeLayout cover_layout;
        private LinearLayout detailsLayout;
        private LinearLayout bigLayout;
        private TextView label;
        private LinearLayout oneLayout;
        private TextView play;
        private TextView download;
        private TextView playMore;
        private URecyclerView uRecyclerView;

        public MyViewHolder(@NonNull View itemView) {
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

            // Paint.setFlags replaces the whole flag set, so this link's paint ends up with only
            // the underline flag.
            playMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            // The layout-param casts below depend on the parent layout types; if one fails, the
            // exception is printed and construction continues.
            try {
                RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) cover_layout.getLayoutParams();
                // This fits three covers across the screen after 60dp of spacing. At 1080px width
                // and 3x density, (1080 - 180) / 3 = 300px, used for both width and height to make
                // the cover square.
                int coverWidth = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60)) / 3;
                coverLayoutParams.width = coverWidth;
                coverLayoutParams.height = coverWidth;
                cover_layout.setLayoutParams(coverLayoutParams);

                // Badges are placed 25dp in from the cover's right edge, for example 300 - 75 =
                // 225px at 3x density. The details column gets a 13dp left gap.
                if(type == 1){
                    RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) rankIcon.getLayoutParams();
                    RelativeLayout.LayoutParams rankNumLayoutParams = (RelativeLayout.LayoutParams) rankNum.getLayoutParams();
                    LinearLayout.LayoutParams detailLayoutParams = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
                    imgLayoutParams.setMargins(coverWidth - Util.dp2px(mContext, 25),0,0,0);
                    rankNumLayoutParams.setMargins(coverWidth - Util.dp2px(mContext, 25),0,0,0);
                    detailLayoutParams.setMargins(Util.dp2px(mContext, 13),0,0,0);
                }else {
                    // Without ranking, the cover's margins are reset to zero.
                    coverLayoutParams.setMargins(0,0,0,0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

/*
 * Lists the books matched by a tag search. Each row shows cover, title, intro, play count, chapter
 * count and an original-name line in which the characters of the search text are coloured. Only
 * the first row shows a header with the total number of works, which is passed in as num. The view
 * holder sizes covers into three equal columns and applies ranking-style offsets once, when it is
 * created. Binding fills in content and header visibility for each row, and a tap opens the book
 * details screen.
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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.bean.NewSearchListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class SearchLabelListAdapter extends RecyclerView.Adapter<SearchLabelListAdapter.MyViewHolder> {

    private SearchActivity mContext;
    private List<NewSearchListBean.TagListBean> list;
    /**
     * Total works count shown in the first row's header; set once in the constructor.
     */
    private int num;
    /**
     * Starts at 1 and is read by the holder constructor to choose the ranking offsets.
     */
    private int type = 1;
    /**
     * Per-character search keywords, rebuilt on binds while the search box has text and kept as
     * they are otherwise.
     */
    private List<String> keyWorld;

    public SearchLabelListAdapter(SearchActivity mContext, List<NewSearchListBean.TagListBean> list, int num) {
        this.mContext = mContext;
        this.list = list;
        this.num = num;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_label_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            NewSearchListBean.TagListBean listsBean = list.get(position);
            if (listsBean == null) {
                return;
            }
            GlideUtil.loadImage(holder.book_cover, listsBean.getImg());
            holder.book_name.setText(listsBean.getTitle());
            holder.book_desc.setText(listsBean.getIntro());
            // The play count goes through Util.getFloat and gets 次 appended; the chapter count
            // gets 集 appended.
            holder.listen_num.setText(Util.getFloat(listsBean.getPlay_num()) + "次");
            holder.chapter_num.setText(listsBean.getChapter_num() + "集");

            // Restores the base colour before highlighting because holders are recycled.
            holder.authorName.setTextColor(mContext.getResources().getColor(R.color.white_font_color0));

            // Only the first row shows the header; the else branch hides it again for holders
            // recycled from position 0.
            if (position == 0) {
                holder.numLayout.setVisibility(View.VISIBLE);
                holder.bookNum.setText("共有" + num + "部作品");
                // Rebuilds the header through Util.setTextColorBold with num as the part to style;
                // e.g. num 12 gives 共有12部作品 with "12" passed along with white_font_color1.
                holder.bookNum.setText(Util.setTextColorBold(mContext, holder.bookNum.getText().toString(), R.color.white_font_color1, "" + num));
            } else {
                holder.numLayout.setVisibility(View.GONE);
            }

            if (mContext != null && !TextUtils.isEmpty(mContext.getEditText())) {
                if (keyWorld == null) {
                    keyWorld = new ArrayList<>();
                }
                if (!TextUtils.isEmpty(mContext.getEditText())) {
                    // Adds one entry per char of the search text, so "ab" gives ["a", "b"]; with
                    // empty text this is skipped and the previous list stays in use.
                    keyWorld = new ArrayList<>();
                    for (int i = 0; i < mContext.getEditText().length(); i++) {
                        keyWorld.add(mContext.getEditText().substring(i, i + 1));
                    }
                }
            }

            // The highlighted line shows the original name, not the title.
            holder.authorName.setText(listsBean.getOriginal_name());

            if (keyWorld != null && keyWorld.size() != 0) {
                // The trimmed text is passed, so leading and trailing spaces in the original name
                // are dropped when highlighting applies.
                holder.authorName.setText(Util.setTextColor(mContext, holder.authorName.getText().toString().trim(), R.color.white_pink_color, keyWorld));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens book details with the id converted to a string; the listener captures
                    // this row's bean.
                    ActivityUtil.toBookDetailsActivity(mContext, listsBean.getId() + "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == list ? 0 : list.size();
    }


    /**
     * An inner class, so the constructor can read mContext and type; it runs once per holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout title_layout;
        private TextView  time, more,bookNum,authorName;
        private TextView book_name, book_desc, listen_num, chapter_num;
        private ImageView book_cover, rankIcon;
        private TextView rankNum;
        private LinearLayout detailsLayout,numLayout;
        private RelativeLayout cover_layout;
        private LinearLayout bigLayout;
        private TextView label;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
            numLayout = (LinearLayout) itemView.findViewById(R.id.numLayout);
            time = (TextView) itemView.findViewById(R.id.time);
            more = (TextView) itemView.findViewById(R.id.more);
            bookNum = (TextView) itemView.findViewById(R.id.bookNum);
            authorName = (TextView) itemView.findViewById(R.id.authorName);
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
            // Column width by integer division; e.g. deviceWidth 1080px and 60dp = 180px give
            // 300px square covers.
            int coverWidth = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60)) / 3;
            cover_layoutLayoutParams.width = coverWidth;
            cover_layoutLayoutParams.height = coverWidth;
            cover_layout.setLayoutParams(cover_layoutLayoutParams);

            // With type at 1, the crown and the rank number sit 25dp in from the cover's right
            // edge (225px for a 300px cover at 3px per dp), and the details block gets a 13dp left
            // gap.
            if (type == 1) {
                RelativeLayout.LayoutParams rankIconLayoutParams = (RelativeLayout.LayoutParams) rankIcon.getLayoutParams();
                RelativeLayout.LayoutParams rankNumLayoutParams = (RelativeLayout.LayoutParams) rankNum.getLayoutParams();
                LinearLayout.LayoutParams detailsLayoutParams = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
                rankIconLayoutParams.setMargins(coverWidth - Util.dp2px(mContext, 25), 0, 0, 0);
                rankNumLayoutParams.setMargins(coverWidth - Util.dp2px(mContext, 25), 0, 0, 0);
                detailsLayoutParams.setMargins(Util.dp2px(mContext, 13), 0, 0, 0);
            } else {
                cover_layoutLayoutParams.setMargins(0, 0, 0, 0);
            }
        }
    }
}

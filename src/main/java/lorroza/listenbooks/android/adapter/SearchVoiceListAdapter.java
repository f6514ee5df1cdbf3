/*
 * Shows voice announcer search results, with the announcer's name highlighted by the search
 * characters and a line giving how many works they have narrated, with the count in bold. Each
 * bind splits the current search text from SearchActivity into single characters for
 * Util.setTextColor. Tapping a row hands the announcer's name and the value 2 to
 * ActivityUtil.toRecommendSearchActivity.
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
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.bean.search.VoiceListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.Util;

//有声作者
public class SearchVoiceListAdapter extends RecyclerView.Adapter<SearchVoiceListAdapter.MyViewHolder> {

    /**
     * Host activity that supplies the search text and is the starting point for navigation.
     */
    private SearchActivity mContext;
    /**
     * Keeps the caller's list reference; a null list gives a count of 0.
     */
    private List<VoiceListBean.ListsBean> list;
    /**
     * Characters of the current search text, rebuilt on each bind while the text is non-empty.
     */
    private List<String> keyWorld;
    private int type = 1;

    public SearchVoiceListAdapter(SearchActivity mContext, List<VoiceListBean.ListsBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_voice_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // A null entry returns early without touching the views.
            final VoiceListBean.ListsBean listsBean = list.get(position);
            if (listsBean == null) {
                return;
            }

            // The name color is reset each bind, since the highlight colors only the matching
            // characters.
            holder.authorName.setTextColor(mContext.getResources().getColor(R.color.white_font_color0));
            // Splits the search text per char, so "ab" becomes ["a", "b"].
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
            holder.authorName.setText(listsBean.getAnnouncer_name());
            // The whole sentence is set first and then read back, so Util.setTextColorBold
            // receives the full text plus the total as the part to bold. A total of 12 gives
            // 共播讲了12部作品 with "12" in bold.
            holder.bookNum.setText("共播讲了" + listsBean.getTotal() + "部作品");
            holder.bookNum.setText(Util.setTextColorBold(mContext, holder.bookNum.getText().toString(), R.color.white_font_color0, listsBean.getTotal() + ""));
            if (keyWorld != null && keyWorld.size() != 0) {
                // The name is trimmed before the matching characters are colored with
                // white_pink_color.
                holder.authorName.setText(Util.setTextColor(mContext, holder.authorName.getText().toString().trim(), R.color.white_pink_color, keyWorld));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtil.toRecommendSearchActivity(mContext, listsBean.getAnnouncer_name(), 2);
                }
            });
        } catch (Exception e) {
            // Bind failures are only printed and the row may stay partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Binding touches only bookNum and authorName, the two views looked up in the constructor.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout title_layout;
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
        private TextView bookNum;
        private TextView authorName;

        public MyViewHolder(View itemView) {
            super(itemView);
            bookNum = itemView.findViewById(R.id.bookNum);
            authorName = itemView.findViewById(R.id.authorName);
        }
    }
}

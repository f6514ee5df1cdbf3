/*
 * Shows author search results as single name rows, colouring each character of the current search
 * text within the name, and a tap opens a search for that author. Each bind reads the search text
 * from the hosting SearchActivity, so the highlight matches whatever the box holds when that row
 * is bound.
 */
package lorroza.listenbooks.android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.bean.search.AuthorListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.Util;

public class SearchAuthorListAdapter extends RecyclerView.Adapter<SearchAuthorListAdapter.MyViewHolder> {

    private SearchActivity mContext;
    private List<AuthorListBean.ListsBean> list;
    private int type = 1;
    /**
     * Single-character strings taken from the search text; the list is rebuilt on binds and shared
     * by all rows.
     */
    private List<String> keyWorld;

    public SearchAuthorListAdapter(SearchActivity mContext, List<AuthorListBean.ListsBean> list) {
        this.mContext = mContext;
        this.list = list;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_author_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            AuthorListBean.ListsBean listsBean = list.get(position);
            if (listsBean == null) {
                return;
            }
            // Restores the base colour because a recycled holder may still carry an earlier
            // highlight.
            holder.authorName.setTextColor(mContext.getResources().getColor(R.color.white_font_color0));

            if (mContext != null && !TextUtils.isEmpty(mContext.getEditText())) {
                if (keyWorld == null) {
                    keyWorld = new ArrayList<>();
                }
                // Splits the text one char at a time, so "ab" becomes ["a", "b"]. When the text is
                // empty this block is skipped, and keyWorld keeps the characters from the last
                // bind that had text.
                if (!TextUtils.isEmpty(mContext.getEditText())) {
                    keyWorld = new ArrayList<>();
                    for (int i = 0; i < mContext.getEditText().length(); i++) {
                        keyWorld.add(mContext.getEditText().substring(i, i + 1));
                    }
                }
            }

            holder.authorName.setText(listsBean.getAuthor_name());

            if (keyWorld != null && keyWorld.size() != 0) {
                // Highlighting reads the trimmed name back from the view, so leading and trailing
                // spaces in the author name are dropped in highlighted rows.
                holder.authorName.setText(Util.setTextColor(mContext, holder.authorName.getText().toString().trim(), R.color.white_pink_color, keyWorld));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the author name and mode 1 to the recommend search screen.
                    ActivityUtil.toRecommendSearchActivity(mContext, listsBean.getAuthor_name(), 1);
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


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView authorName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            authorName = (TextView) itemView.findViewById(R.id.authorName);

        }
    }

}

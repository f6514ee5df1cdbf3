/*
 * Shows radio station search results, one row per RadioListBean.ListsBean, with a cover image, the
 * station name and the program now airing. As in the book adapter, the current search text is
 * split into single characters on each bind and passed to Util.setTextColor so that matching
 * characters in the name turn pink. Tapping a row parses the station's id and type_id and opens
 * the player activity with the source "RadioStation".
 */
package lorroza.listenbooks.android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.bean.search.RadioListBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

//广播电台
public class SearchRadioListAdapter extends RecyclerView.Adapter<SearchRadioListAdapter.MyViewHolder> {

    /**
     * Host activity that supplies the search text and starts the player.
     */
    private SearchActivity mContext;
    /**
     * Keeps the caller's list reference; a null list gives a count of 0.
     */
    private List<RadioListBean.ListsBean> list;
    /**
     * Characters of the current search text, rebuilt on each bind while the text is non-empty.
     */
    private List<String> keyWorld;

    public SearchRadioListAdapter(SearchActivity mContext, List<RadioListBean.ListsBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one row layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_radio_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // A null entry returns early without touching the views.
            final RadioListBean.ListsBean listsBean = list.get(position);
            if (listsBean == null) {
                return;
            }
            GlideUtil.loadImage(holder.cover, listsBean.getImage());
            // The base color is reset each bind, since the highlight colors only the matching
            // characters.
            holder.radioName.setTextColor(mContext.getResources().getColor(R.color.white_font_color0));
            // Splits the text per char, so "fm" becomes ["f", "m"].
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
            holder.radioName.setText(listsBean.getName());
            // getCurrent_menu() may return null; the details line is then left empty.
            holder.radioDetails.setText(listsBean.getCurrent_menu() == null ? "" : "正在播出:" + listsBean.getCurrent_menu().getTitle());
            // The name is read back from the view and trimmed before the matching characters are
            // colored.
            if (keyWorld != null && keyWorld.size() != 0) {
                holder.radioName.setText(Util.setTextColor(mContext, holder.radioName.getText().toString().trim(), R.color.white_pink_color, keyWorld));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // id and type_id must hold decimal integers, or Integer.parseInt throws
                    // NumberFormatException when the row is tapped. The station type and the
                    // trailing 0 are passed through as given.
                    ActivityUtil.toPlayerActivity(mContext, "RadioStation", Integer.parseInt(listsBean.getId()), Integer.parseInt(listsBean.getType_id()), listsBean.getType(), 0);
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

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView radioName;
        private TextView radioDetails;

        public MyViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            radioName = itemView.findViewById(R.id.radioName);
            radioDetails = itemView.findViewById(R.id.radioDetails);
        }
    }
}

/*
 * Shows book categories as one flat list: each category title row is followed by its type rows.
 * setData flattens the nested data into a single List<Object>. getItemViewType picks the row kind
 * from each element's class, and onBindViewHolder casts the element back to that class. Tapping a
 * type opens the second-level classification screen with that type's title and id.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.Classification;
import lorroza.listenbooks.android.utils.ActivityUtil;

public class ClassificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_CONTENT = 2;
    /**
     * Mixed list of BookClassif headers and their Types; adapter positions index straight into it.
     */
    private List<Object> list=new ArrayList<>();
    private Context context;

    public ClassificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends each category followed by its types. For example, categories with 3 and 2 types give
     * 7 entries, with titles at positions 0 and 4. Each call adds to earlier entries instead of
     * replacing them.
     */
    public void setData( List<Classification.BookClassif> list){
        for (Classification.BookClassif bookClassif:list){
            this.list.add(bookClassif);
            for (Classification.BookClassif.Types types:bookClassif.getTypes()){
                this.list.add(types);
            }
        }
    }
    /**
     * 标题需要单独显示
     */
    class TitleView extends RecyclerView.ViewHolder {
        TextView textView;
        public TitleView(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.title);
        }

    }

    class ContentView extends RecyclerView.ViewHolder {
        TextView textView;

        public ContentView(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.content);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.classification_title_layout, parent, false);
                return new TitleView(view);
            case TYPE_CONTENT:
                view = LayoutInflater.from(context).inflate(R.layout.classification_content_layout, parent, false);
                return new ContentView(view);
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_TITLE:
                // The cast holds because getItemViewType returns TYPE_TITLE only for a BookClassif
                // element.
                Classification.BookClassif bookClassif=(Classification.BookClassif) list.get(position);
                TitleView myHold = (TitleView) holder;
                myHold.textView.setText(bookClassif.getContent());
                break;
            case TYPE_CONTENT:
                // Likewise, TYPE_CONTENT is returned only for a Types element, so this cast
                // matches.
                final Classification.BookClassif.Types  types=(Classification.BookClassif.Types) list.get(position);
                ContentView contentView = (ContentView) holder;
                contentView.textView.setText(types.getTitle());
                contentView.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the next screen with the tapped type's title and id.
                        ActivityUtil.toClassificationSecondActivity(context,types.getTitle(),types.getId());
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The element's class decides the row kind; any other object gives -1.
        if(list.get(position) instanceof Classification.BookClassif){
            return TYPE_TITLE;
        }else if(list.get(position) instanceof Classification.BookClassif.Types){
            return TYPE_CONTENT;
        }
        return -1;
    }

}

/*
 * Displays the first SyBean of the given list as book rows. In type 1, a header row with the title
 * and a horizontal strip of top items comes first, and in type 2 there are only book rows.
 * getItemCount reads the top and list collections out of syBeans.get(0) and caches them in fields
 * that onBindViewHolder then reads. Binding therefore depends on the count having been taken
 * first, which RecyclerView does before it binds. Tapping a book row opens the details screen for
 * that book's id.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.second.SySecondAdapter;
import lorroza.listenbooks.android.bean.SyBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;

public class SyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the header row, which exists only in type 1.
     */
    private final int FIRST_ITEM = 0;

    /**
     * View type of every book row.
     */
    private final int ITEM = 1;

    private Context context;

    private List<SyBean> syBeans;

    private List<SyBean.TopBean> topBeans;

    private List<SyBean.ListBean> listBeans;

    /*
     * 1是头部和列表都展示
     * 2是只展示列表
     * */
    private int type = 0;

    /**
     * Header text, shown only in the type 1 header row.
     */
    private String title = null;

    public SyAdapter(Context context, List<SyBean> syBeans, String title, int type) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.syBeans = syBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case FIRST_ITEM:
                View views = inflater.inflate(R.layout.sy_first_item, parent, false);
                return new FirstViewHolder(views);
            case ITEM:
                View view = inflater.inflate(R.layout.sy_item, parent, false);
                return new MoreViewHolder(view);
        }
        // getItemViewType only returns FIRST_ITEM or ITEM, so the switch covers every type it
        // produces.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FirstViewHolder) {
            FirstViewHolder holder1 = (FirstViewHolder) holder;
            holder1.itemTitle.setText(title);

            // The strip only gets an adapter when top items exist. In type 1, getItemCount already
            // returns 0 unless they do.
            if (topBeans != null && topBeans.size() != 0) {

                holder1.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                // A new horizontal adapter is created each time the header is bound.
                holder1.recyclerView.setAdapter(new SySecondAdapter(context, topBeans));
            }
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder holder1 = (MoreViewHolder) holder;
            // In type 1 the header takes position 0, so book rows shift down by one. For example,
            // adapter position 3 reads listBeans index 2.
            if (type == 1) position--;
            if (listBeans == null) return;
            if (listBeans.size() < position) return;
            SyBean.ListBean bean = listBeans.get(position);

            GlideUtil.loadImage(holder1.bookCover, bean.getPic());
            holder1.bookName.setText(bean.getTitle());
            holder1.bookIntro.setText(bean.getCon());
            holder1.bookState.setText(bean.getZztt());
            holder1.bookType.setText(bean.getType());

            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toBookDetailsActivity(context, bean.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty data gives no rows and leaves the cached top and list fields unchanged.
        if (syBeans == null || syBeans.size() == 0) return 0;
        // Side effect: refreshes the cached collections that onBindViewHolder reads.
        topBeans = syBeans.get(0).getTop();
        listBeans = syBeans.get(0).getList();

        // Type 2 needs a non-empty book list, and the row count is its size. Type 1 also needs top
        // items and adds one header row, so 5 books give 6 rows. Any other type, or missing lists,
        // gives 0.
        if (type == 2 && listBeans != null && listBeans.size() != 0) {
            return listBeans.size();
        } else if (type == 1 && topBeans != null && topBeans.size() != 0 && listBeans != null && listBeans.size() != 0) {
            return listBeans.size() + 1;
        }
        else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 1 has a header, and it is always at position 0.
        if (type == 1 && position == 0) {
            return FIRST_ITEM;
        } else return ITEM;
    }

    private class FirstViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        private TextView itemTitle;

        public FirstViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recyclerView);
            itemTitle = view.findViewById(R.id.itemTitle);
        }
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder {

        private ImageView bookCover;

        private TextView bookName, bookIntro, bookType, bookState;

        public MoreViewHolder(View view) {
            super(view);
            bookCover = view.findViewById(R.id.bookCover);
            bookName = view.findViewById(R.id.bookName);
            bookIntro = view.findViewById(R.id.bookIntro);
            bookType = view.findViewById(R.id.bookType);
            bookState = view.findViewById(R.id.bookState);
        }
    }
}

/*
 * Splits a book's size chapters into groups of 50 and shows each group as a range label such as
 * 1-50, highlighting the group saved for that book. getItemCount works out the group count and the
 * remainder and stores them in itemCount and more_num. onBindViewHolder then reads those two
 * fields to size the last group. A tap reports the group position and the zero-based index of the
 * group's first chapter to OnGridItemClickListener.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.utils.PreferenceHelper;

public class ChapterNumAdapter extends RecyclerView.Adapter<ChapterNumAdapter.MyViewHolder> {
    private Context context;
    private int bookId;
    private int more_num=0;//剩余的章节数
    private int itemCount=0;
    private int size;
    private final int num=50;
    private OnGridItemClickListener onGridItemClickListener;

    public interface OnGridItemClickListener {
        public void onGridItemClickListener(View view, int postion, int startSelectPos);
    }
    public ChapterNumAdapter(Context context, int bookId, int size, OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
        this.context = context;
        this.size = size;
        this.bookId=bookId;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView horn_img;
        private TextView category_name;
        public MyViewHolder(View itemView) {
            super(itemView);
            horn_img=itemView.findViewById(R.id.horn_img);
            category_name=itemView.findViewById(R.id.content);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.classification_content_layout, parent, false);
        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Example with size 120: position 2 is group 3, whose first chapter is 3*50-49 = 101. As
        // the last group with 20 left over, it ends at 101+20-1 = 120, giving the label 101-120.
        int select_position=position+1;//从1开始的分组序号
        int finalSelect_position=select_position*num-(num-1);//本组第一章
        int end_position;
        if(select_position==itemCount&&more_num!=0){
            end_position= finalSelect_position+more_num-1;
        }else{
            end_position=select_position*num;
        }
        holder.category_name.setText((position*num+1)+"-"+end_position);

        int now_book_id=bookId;
        // The selected group index is kept per book under select_chapter_pos plus the book id; -1
        // means no group is highlighted.
        int select_chapter_pos=PreferenceHelper.getInt("select_chapter_pos"+now_book_id,-1);
        holder.horn_img.setVisibility(select_chapter_pos==position?View.VISIBLE:View.GONE);
        holder.category_name.setSelected(select_chapter_pos==position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGridItemClickListener!=null) {
                    holder.horn_img.setVisibility(View.VISIBLE);
                    // Passes the zero-based start, for example 100 for group 101-120, and shows
                    // the icon directly on this holder.
                    onGridItemClickListener.onGridItemClickListener(holder.itemView, position,finalSelect_position-1);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // size 120 gives remainder 20 and 3 groups; size 100 gives remainder 0 and 2 groups; size
        // 0 gives no groups.
        more_num=size%num;
        if(more_num!=0){
            itemCount=(size/num)+1;
        }else{
            itemCount=(size/num);
        }
        return itemCount;
    }

}

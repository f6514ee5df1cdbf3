/*
 * Shows a feed of user activity entries. Each row has the user's avatar, a sentence built from the
 * entry's type and title parts, and, for most types, a block with the book cover, title and
 * announcer. onBindViewHolder maps the type code to an action phrase, picks one of the
 * setData/setData1 overloads to build the sentence, fills or hides the book block and sets a click
 * target per type. With more than ten entries the adapter reports Integer.MAX_VALUE items and
 * wraps positions with a modulo, so scrolling cycles through the entries without end.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.DynamicBean;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

public class DynamicAdapter extends RecyclerView.Adapter<DynamicAdapter.MyViewHolder> {
    /**
     * Not copied; positions are taken modulo its size.
     */
    private List<DynamicBean.ListsBean> list;
    private Activity context;

    public DynamicAdapter(Activity context, List<DynamicBean.ListsBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_item_lyaout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // Guards the modulo below against division by zero.
            if (list.size() == 0) {
                return;
            }
            // Wraps the position onto the real list: with 12 entries, position 25 binds entry 1.
            final DynamicBean.ListsBean listsBean = list.get(position % list.size());
            if (listsBean==null){
                return;
            }
            GlideUtil.loadImage(holder.userHead,listsBean.getUser_avatar());

            final int type = listsBean.getType();
            // Shown again on every bind, since a recycled holder may have hidden it below.
            holder.bookLayout.setVisibility(View.VISIBLE);
            String action = "";
            String voucher = "";
            // Types outside 1 to 7 keep an empty action, which makes setData1 return without
            // touching the message.
            switch (type){
                case 1:
                    action = "正在收听音频";
                    break;
                case 2:
                    action = "已订阅音频";
                    break;
                case 3:
                    action = "刚刚成为了";
                    break;
                case 4:
                    action = "刚刚收藏了";
                    break;
                case 5:
                    action = "刚刚分享了音频";
                    break;
                //动态评论
                case 6:
                    action = "发布了评论";
                    voucher = ":";
                    break;
                case 7:
                    action = "刚刚充值了";
                    // Type 7 has no book, so its book block is hidden.
                    holder.bookLayout.setVisibility(View.GONE);
                    break;
            }
            // Types 1 to 5 go to setData1 and types 6 and 7 go to setData. voucher is only set for
            // type 6, so type 6 gets the four-argument setData and type 7 the three-argument one.
            if(type!=6&&type!=7){
                if(TextUtils.isEmpty(voucher)){
                     setData1(holder,listsBean,action);
                }else {
                     setData1(holder,listsBean,action,voucher);
                }

            }else {
                if (TextUtils.isEmpty(voucher)){
                    setData(holder,listsBean,action);
                }else {
                    setData(holder,listsBean,action,voucher);
                }

            }

            final DynamicBean.ListsBean.NovelInfo novel_info = listsBean.getNovel_info();
            // A row without book info (type 3 VIP, a comment without a book) and type 7 hide the
            // book block and still get their click listener below.
            if (novel_info ==null || type == 7){
                holder.bookLayout.setVisibility(View.GONE);
            } else {
                GlideUtil.loadImage(holder.bookCover,novel_info.getImg());
                holder.bookName.setText(novel_info.getTitle());
                holder.authorName.setText("主播:"+novel_info.getAnnouncer());
            }



            // Types 1, 2, 4, 5 and 6 open the book's detail page, 3 opens the VIP page and 7 opens
            // recharge. Other types do nothing on tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(type ==1 || type ==2 || type ==4 || type ==5 || type ==6){
                        ActivityUtil.toBookDetailsActivity(context, listsBean.getBook_id()+"");
                    }else if (type==3){
                        ActivityUtil.toVipActivity(context);
                    } else if (type==7) {
                        ActivityUtil.toRechargeActivity(context);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached for type 7: the text is part 1, a space, the action and part 2. For types 1, 2, 4
     * and 5 part 2 would instead be wrapped in 《》. The text is then replaced by what
     * Util.setTextColor returns when given the full text, white_font_color1 and the parts. For
     * example, type 7 with parts "A" and "B" gives "A 刚刚充值了B".
     */
    private void setData(MyViewHolder holder, final DynamicBean.ListsBean moodListsBean,String action) throws Exception{
        if(TextUtils.isEmpty(action)){
            return;
        }
        //moodType : 正在收听 已订阅 收藏 分享 动态
        int type = moodListsBean.getType();
        if(type == 1 || type == 2 || type == 4 || type == 5){
            holder.message.setText(moodListsBean.getTitle_arr().get_$1() + " "+action+"《"+moodListsBean.getTitle_arr().get_$2()+"》");
            if(TextUtils.isEmpty(holder.message.getText().toString())){
                return;
            }
            holder.message.setText(Util.setTextColor(context,holder.message.getText().toString(),R.color.white_font_color1,
                    moodListsBean.getTitle_arr().get_$1(),"《"+moodListsBean.getTitle_arr().get_$2()+"》"));
        }else {
            holder.message.setText(moodListsBean.getTitle_arr().get_$1() + " "+action+moodListsBean.getTitle_arr().get_$2());
            if(TextUtils.isEmpty(holder.message.getText().toString())){
                return;
            }
            holder.message.setText(Util.setTextColor(context,holder.message.getText().toString(),R.color.white_font_color1,
                    moodListsBean.getTitle_arr().get_$1(),moodListsBean.getTitle_arr().get_$2()));
        }
    }
    /**
     * Used for type 6 comments: part 1, a space, the action, part 2 in 《》, the colon voucher and
     * part 3. Parts 1, 2 (with its brackets) and 3 are passed to Util.setTextColor.
     */
    private void setData(MyViewHolder holder, final DynamicBean.ListsBean moodListsBean,String action,String voucher)throws Exception {
        holder.message.setText(moodListsBean.getTitle_arr().get_$1() + " "+action+"《"+moodListsBean.getTitle_arr().get_$2()+"》"+voucher+moodListsBean.getTitle_arr().get_$3());
        if(TextUtils.isEmpty(holder.message.getText().toString())){
            return;
        }
        holder.message.setText(Util.setTextColor(context,holder.message.getText().toString(),R.color.white_font_color1,
                moodListsBean.getTitle_arr().get_$1(),"《"+moodListsBean.getTitle_arr().get_$2()+"》",moodListsBean.getTitle_arr().get_$3()));
    }
    /**
     * Used for types 1 to 5. Types 1, 2, 4 and 5 show only part 1 and the action, while type 3
     * appends part 2 directly after the action.
     */
    private void setData1(MyViewHolder holder, final DynamicBean.ListsBean moodListsBean,String action)throws Exception {
        if(TextUtils.isEmpty(action)){
            return;
        }
        //moodType : 正在收听 已订阅 收藏 分享 动态
        int type = moodListsBean.getType();
        if(type == 1 || type == 2 || type == 4 || type == 5){
            holder.message.setText(moodListsBean.getTitle_arr().get_$1() + " "+action);
            if(TextUtils.isEmpty(holder.message.getText().toString())){
                return;
            }
            holder.message.setText(Util.setTextColor(context,holder.message.getText().toString(),R.color.white_font_color1,moodListsBean.getTitle_arr().get_$1()));
        }else {
            holder.message.setText(moodListsBean.getTitle_arr().get_$1() + " "+action+moodListsBean.getTitle_arr().get_$2());
            if(TextUtils.isEmpty(holder.message.getText().toString())){
                return;
            }
            holder.message.setText(Util.setTextColor(context,holder.message.getText().toString(),R.color.white_font_color1,
                    moodListsBean.getTitle_arr().get_$1(),moodListsBean.getTitle_arr().get_$2()));
        }
    }
    /**
     * Builds part 1, a space and the action, like the three-argument form does for types 1, 2, 4
     * and 5. It does no type check and does not use voucher.
     */
    private void setData1(MyViewHolder holder, final DynamicBean.ListsBean moodListsBean,String action,String voucher)throws Exception {
        holder.message.setText(moodListsBean.getTitle_arr().get_$1() + " "+action);
        if(TextUtils.isEmpty(holder.message.getText().toString())){
            return;
        }
        holder.message.setText(Util.setTextColor(context,holder.message.getText().toString(),R.color.white_font_color1,moodListsBean.getTitle_arr().get_$1()));
    }

    @Override
    public int getItemCount() {
        if (null == list) {
            return 0;
        } else {
            // More than ten entries makes the feed endless: Integer.MAX_VALUE positions, folded
            // back by the modulo in onBindViewHolder. Ten or fewer entries are each shown once.
            return  (list.size() > 10 ? Integer.MAX_VALUE : list.size());
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView userHead;
        private TextView message;
        private View smallLine;
        private View bigLine;
        private ImageView bookCover;
        private TextView bookName;
        private TextView authorName;
        /**
         * Hidden for type 7 and for entries without novel_info; shown again at the start of each
         * bind.
         */
        private LinearLayout bookLayout;

        public MyViewHolder(View view) {
            super(view);
            userHead = view.findViewById(R.id.userHead);
            message = view.findViewById(R.id.message);
            smallLine = view.findViewById(R.id.smallLine);
            bigLine = view.findViewById(R.id.bigLine);
            bookCover = view.findViewById(R.id.bookCover);
            bookName = view.findViewById(R.id.bookName);
            authorName = view.findViewById(R.id.authorName);
            bookLayout = view.findViewById(R.id.bookLayout);
        }
    }
}

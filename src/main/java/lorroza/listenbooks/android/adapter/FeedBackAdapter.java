/*
 * Displays a feedback conversation as chat bubbles. Entries flagged is_support are drawn on the
 * left with the support avatar, and all others on the right with the user's avatar.
 * getItemViewType picks the side, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it. A right-side entry is either text or, when is_image is set, an image
 * whose address is the entry's content.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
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
import lorroza.listenbooks.android.bean.FeedBackBean;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

//左右显示
public class FeedBackAdapter extends RecyclerView.Adapter {


    List<String> imageList;
    /**
     * Expects a non-null list, since getItemCount and getItemViewType use it directly.
     */
    private List<FeedBackBean.Bean> list;
    private final int LEFT = 0;
    private final int RIGHT = 1;
    private Activity context;
    private String user_avatar;
    private String custom_avatar;

    public FeedBackAdapter(Activity context, String user_avatar, String custom_avatar, List<FeedBackBean.Bean> list) {
        this.list = new ArrayList<>();
        // Each run of four slashes in either avatar address is collapsed to two before the address
        // is stored.
        if(!TextUtils.isEmpty(custom_avatar)&&custom_avatar.contains("////")){
            custom_avatar = custom_avatar.replace("////","//");
        }
        if(!TextUtils.isEmpty(user_avatar)&&user_avatar.contains("////")){
            user_avatar = user_avatar.replace("////","//");
        }
        this.context = context;
        this.user_avatar = user_avatar;
        this.custom_avatar = custom_avatar;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case LEFT:
                view = LayoutInflater.from(context).inflate(R.layout.feed_back_left_text_layout, parent, false);
                return new LeftView(view);
            case RIGHT:
                view = LayoutInflater.from(context).inflate(R.layout.feed_back_right_text_layout, parent, false);
                return new RightView(view);
        }
        // getItemViewType only returns LEFT or RIGHT, so one of the cases above always matches.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FeedBackBean.Bean bean = list.get(position);
        if (holder instanceof LeftView) {
            LeftView leftView = (LeftView) holder;
            GlideUtil.loadImage(leftView.left_avatar,custom_avatar);
            leftView.left_content.setText(bean.getContent());
        } else if (holder instanceof RightView) {
            RightView rightView = (RightView) holder;
            GlideUtil.loadImage(rightView.right_avatar,user_avatar);
            // Both visibilities are set in each branch, because a recycled holder may come from
            // the other kind of entry.
            if(bean.getIs_image()){
                GlideUtil.loadCreateWorkImage(rightView.right_image,bean.getContent(), R.drawable.book_default);
                rightView.right_image.setVisibility(View.VISIBLE);
                rightView.right_content.setVisibility(View.GONE);
            }else {
                rightView.right_content.setText(bean.getContent());
                rightView.right_content.setVisibility(View.VISIBLE);
                rightView.right_image.setVisibility(View.GONE);
            }
            // The click handler is attached to right_image for text entries too, where the image
            // is hidden.
            Util.ImageClick(rightView.right_image,bean.getContent(),null,0,context);
        }
    }



    @Override
    public int getItemViewType(int position) {
        // is_support true means the support side, which is drawn on the LEFT.
        if(list.get(position).getIs_support()){
            return LEFT;
        }else {
            return RIGHT;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RightView extends RecyclerView.ViewHolder {
        ImageView right_avatar,right_image;
        TextView right_name, right_content;

        public RightView(View view) {
            super(view);
            right_avatar = view.findViewById(R.id.right_avatar);
            right_image = view.findViewById(R.id.right_image);
            right_name = view.findViewById(R.id.right_name);
            right_content = view.findViewById(R.id.right_content);
        }
    }

    class LeftView extends RecyclerView.ViewHolder {
        ImageView left_avatar;
        TextView left_name, left_content;

        public LeftView(View view) {
            super(view);
            left_avatar = view.findViewById(R.id.left_avatar);
            left_name = view.findViewById(R.id.left_name);
            left_content = view.findViewById(R.id.left_content);
        }
    }
}

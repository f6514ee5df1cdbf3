/*
 * Shows a book's comments as up to two sections, hot comments then newest comments, each opened by
 * a title row with a count. getItemCount rebuilds the flat list from both source lists. It returns
 * their sizes plus one title per non-empty section. getItemViewType and onBindViewHolder map
 * positions onto that layout, subtracting title rows to index list. Comment rows open the comment
 * detail screen on tap and send support taps through a login check. toComment separately opens a
 * CommentDialog.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.CommentItem;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.dialog.CommentDialog;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.Util;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int Comment_title = 0;
    private static final int COMMENT_item = 1;
    private Activity context;
    /**
     * newNum is the newest-section total shown in its title; the hot title uses hotComment.size()
     * instead.
     */
    private int hotNum, newNum;
    /**
     * hotComment and newComment come from the caller; list is the combined list, hot entries
     * first, that getItemCount refills.
     */
    private List<CommentItem> hotComment, newComment, list;
    private int type = 0;

    public CommentListAdapter(Activity context, int type, List<CommentItem> hotcomment, List<CommentItem> newComment) {
        list = new ArrayList<>();
        this.type = type;
        this.context = context;
        this.hotComment = hotcomment;
        this.newComment = newComment;
    }
    public CommentListAdapter(Activity context, List<CommentItem> hotcomment, List<CommentItem> newComment) {
        list = new ArrayList<>();
        this.context = context;
        this.hotComment = hotcomment;
        this.newComment = newComment;
    }

    public void setHotCommentNum(int hotNum) {
        this.hotNum = hotNum;
    }

    public void setnewCommentNum(int newNum) {
        this.newNum = newNum;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == COMMENT_item) {
            View bottomView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, parent, false);
            return new ItemViewHolder(bottomView);
        } else {
            View titleView = LayoutInflater.from(context).inflate(R.layout.comment_title_layout, parent, false);
            return new CommentTitleViewHolder(titleView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentTitleViewHolder) {
            boolean is_show_line = true;
            String title = null;
            int CommentNum = 0;
            // The first title belongs to whichever section comes first, and its divider line is
            // hidden. With hot comments present, any title other than position 0 is the
            // newest-comment title.
            if (hotComment != null && hotComment.size() > 0) {
                if (position == 0) {
                    title = "热门评论";
                    CommentNum = hotComment.size();
                    is_show_line = false;
                } else {
                    // This count comes from setnewCommentNum, not newComment.size(), so it may
                    // differ from the number of rows loaded.
                    CommentNum = newNum;
                    title = "最新评论";
                }
            } else if (newComment != null && newComment.size() > 0) {
                CommentNum = newNum;
                title = "最新评论";
                if (position > 0) {
                    is_show_line = true;
                } else {
                    is_show_line = false;
                }
            } else {
                is_show_line = false;
            }

            ((CommentTitleViewHolder) holder).line.setVisibility(is_show_line ? View.VISIBLE : View.GONE);
            ((CommentTitleViewHolder) holder).comment_title.setText(title);
            ((CommentTitleViewHolder) holder).comment_title_num.setText(CommentNum + " 条评论");
        } else if (holder instanceof ItemViewHolder) {
            // skip the title rows to get the index into list
            if (hotComment != null && hotComment.size() > 0) {
                // Example with 2 hot and 3 new comments: the positions are 0 title, 1-2 hot, 3
                // title and 4-6 new. Position 4 becomes 3 here.
                position = position - 1;
            }
            if (newComment != null && newComment.size() > 0) {
                // 3 is past the last hot index 1, so it drops again to 2, the first new comment in
                // list. Hot position 2 becomes 1 and is left alone. With no hot comments,
                // hotComment.size() - 1 is -1, so every new row drops by one for its title.
                if (hotComment == null || position > hotComment.size() - 1) {
                    position = position - 1;
                }
            }
            // list has content only after getItemCount has filled it; otherwise the row is left
            // unbound.
            if (list.size() > 0) {
                ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);
                GlideUtil.loadImage(itemViewHolder.user_head, list.get(position).getUser_avatar());
                itemViewHolder.user_name.setText(list.get(position).getUser_name());
                itemViewHolder.comment_cnt.setText(list.get(position).getCnt());
                // Seconds are turned into milliseconds in long arithmetic before TimeUtil formats
                // them.
                itemViewHolder.send_time.setText(TimeUtil.getTimeFormatText(list.get(position).getAdd_time()*1000L));
                itemViewHolder.support_num.setText(list.get(position).getSupport_num() + "");
                itemViewHolder.comment_num.setText(list.get(position).getComment_num() + "");
                itemViewHolder.support_num.setSelected(list.get(position).getIs_support());
                toSupport(itemViewHolder.support_num, list.get(position));
                toCommentDetail(itemViewHolder.itemView, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        int total = 0;
        // Refilling on every call keeps list in step with the source lists, so the indexes
        // computed in onBindViewHolder match the newest contents. Null or empty lists add neither
        // rows nor a title.
        list.clear();
        if (hotComment != null && hotComment.size() > 0) {
            // The extra one counts the section title; with 2 hot and 3 new comments the total is 3
            // + 4 = 7.
            total += hotComment.size() + 1;
            list.addAll(hotComment);
        }
        if (newComment != null && newComment.size() > 0) {
            total += newComment.size() + 1;
            list.addAll(newComment);
        }

        return total;
    }

    public void toCommentDetail(View view, int pos) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is an index into list, not an adapter position, and list is read at tap
                // time.
                ActivityUtil.toCommentDetailActivity(context,list.get(pos).getBook_id(),list.get(pos).getId());
            }
        });
    }

    public void toComment(String userName, int userId, int commentId) {
        CommentDialog commentDialog = new CommentDialog(context);
        commentDialog.show();
        // When the target user is the signed-in user from UserInfo, the name is blanked so the
        // dialog addresses no one.
        userName = UserInfo.getInstance().getUser_id() == userId ? "" : userName;
        commentDialog.setUserName(userName);
        commentDialog.getSendText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.clearText();
                commentDialog.dismiss();
            }
        });
        commentDialog.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action clears the text, but every editor action closes the
                // dialog, and returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    commentDialog.clearText();
                }
                commentDialog.dismiss();
                return true;
            }
        });
    }


    public void toSupport(TextView support_num, Object reply) {
        support_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support taps are ignored unless AppUtils.isLogin reports a signed-in user;
                // otherwise the view and comment go to Util.supportHttp.
                if (!AppUtils.isLogin(context)) {
                    return;
                }
                Util.supportHttp(support_num, reply);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows sit at 0 and, when both sections exist, right after the hot block at
        // hotComment.size() + 1; with 2 hot comments that is 3.
        if (hotComment != null && hotComment.size() > 0) {
            if (position == 0) {
                return Comment_title;
            }
            if (newComment != null && newComment.size() > 0) {
                if (position == hotComment.size() + 1) {
                    return Comment_title;
                }
            }
        }
        // Reaching here with position 0 means there are no hot comments, so row 0 is the
        // newest-comment title.
        if (newComment != null && newComment.size() > 0) {
            if (position == 0) {
                return Comment_title;
            }
        }
        return COMMENT_item;
    }


    public class CommentTitleViewHolder extends RecyclerView.ViewHolder {
        private View line;
        private ImageView commentIcon;
        private TextView comment_title, comment_title_num;

        public CommentTitleViewHolder(View view) {
            super(view);
            line = view.findViewById(R.id.line);
            commentIcon = view.findViewById(R.id.comment_icon);
            comment_title = view.findViewById(R.id.comment_title);
            comment_title_num = view.findViewById(R.id.comment_title_num);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView user_head;
        private TextView user_name;
        private TextView send_time;
        private TextView support_num;
        private TextView comment_num;
        private TextView comment_cnt;

        public ItemViewHolder(View view) {
            super(view);
            user_head = view.findViewById(R.id.user_head);
            user_name = view.findViewById(R.id.user_name);
            send_time = view.findViewById(R.id.send_time);
            support_num = view.findViewById(R.id.support_num);
            comment_num = view.findViewById(R.id.comment_num);
            comment_cnt = view.findViewById(R.id.comment_cnt);
        }
    }
}

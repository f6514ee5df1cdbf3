/*
 * Renders the replies under one comment as a flat list of comment rows. Each bind fills in the
 * avatar, name, text, relative send time, and support and reply counts. It adds an "@user：" prefix
 * only for replies aimed at someone other than the main comment. Tapping a row reports its id and
 * author to the AddReplytoUser listener, and tapping the support count passes a login check before
 * Util.supportHttp. A show-all link, enabled through messageInto, calls back into
 * CommentDetailActivity. Values from setMainCommentId and setMessageInto take effect on the next
 * bind.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.CommentDetailActivity;
import lorroza.listenbooks.android.bean.CommentItem;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.Util;

public class CommentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int COMMENT = 1;
    private Activity context;
    private AddReplytoUser addReplytoUser;
    private List<CommentItem> replyList;
    /**
     * messageInto of 1 enables the show-all link; mainCommentId is the comment whose direct
     * replies need no "@" prefix.
     */
    private int userId = 0, messageInto = 0, mainCommentId = 0;
    private CommentDetailActivity activity;

    public CommentDetailAdapter(Activity context, List<CommentItem> replyList) {
        this.context = context;
        this.replyList = replyList;
    }

    /**
     * Used when the host is the detail screen itself. Keeping it in activity lets the show-all
     * link call refreshAllMessage; the other constructor leaves activity null.
     */
    public CommentDetailAdapter(CommentDetailActivity context, List<CommentItem> replyList, int messageInto) {
        this.context = context;
        activity = context;
        this.replyList = replyList;
        this.messageInto = messageInto;
    }

    public void setMainCommentId(int id) {
        this.mainCommentId = id;
    }

    public void setMessageInto(int index) {
        this.messageInto = index;
    }

    public void setCommentUserId(int id) {
        userId = id;
    }

    /**
     * Callback for starting a reply: it receives the tapped comment's id and the author name to
     * address.
     */
    public interface AddReplytoUser {
        void reply(int commentId, String userName);
    }

    public void setListener(AddReplytoUser addReplytoUser) {
        this.addReplytoUser = addReplytoUser;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switch (viewType) {
            case COMMENT:
                View bottomView = layoutInflater.inflate(R.layout.comment_item_layout, parent, false);
                return new ItemViewHolder(bottomView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);
            if (replyList.size() > 0) {
                CommentItem item = replyList.get(position);
                GlideUtil.loadImage(itemViewHolder.user_head, item.getUser_avatar());
                itemViewHolder.user_name.setText(item.getUser_name());
                itemViewHolder.comment_cnt.setText(item.getCnt());
                // Add time is in seconds. Multiplying by 1000L converts it to milliseconds in long
                // arithmetic, so 3,000,000 seconds gives 3,000,000,000 ms instead of overflowing
                // int.
                itemViewHolder.send_time.setText(TimeUtil.getTimeFormatText(item.getAdd_time()*1000L));
                itemViewHolder.support_num.setText(item.getSupport_num() + "");
                itemViewHolder.comment_num.setText(item.getComment_num() + "");
                itemViewHolder.support_num.setSelected(item.getIs_support());
                Log.d("showAll_","messageInto=="+messageInto);
                // Only the last row gets the link: with three replies and messageInto 1, position
                // 2 satisfies position + 1 == 3. Every other row is reset to GONE, so recycled
                // holders don't keep it.
                itemViewHolder.showAll.setVisibility(messageInto == 1 && position + 1 == replyList.size() ? View.VISIBLE : View.GONE);

                itemViewHolder.showAll.setOnClickListener(v -> {
                    // Adapters built with the plain Activity constructor have no activity, so the
                    // tap does nothing.
                    if (activity == null) return;
                    activity.refreshAllMessage();
                });
                // The prefix is skipped when there is no reply target and also when the target is
                // mainCommentId.
                if (!TextUtils.isEmpty(item.getReply_username()) && item.getReply_id() != mainCommentId) {
                    String text = "@" + item.getReply_username() + "：";
                    // The full string is the prefix plus the reply content, and the prefix is
                    // passed separately to Util.setTextColor along with white_pink_color.
                    itemViewHolder.reply_user_name.setText(Util.setTextColor(context, text + item.getReply_content(), R.color.white_pink_color, text));
                    itemViewHolder.reply_user_name.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.reply_user_name.setVisibility(View.GONE);
                }

                toSupport(itemViewHolder.support_num, item);
                toItemOnClick(itemViewHolder.itemView, item.getId(), item.getUser_name());
            }
        }
    }

    private void toItemOnClick(View view, int comment_id, String replyUserName) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, row taps do nothing rather than failing.
                if (addReplytoUser != null)
                    addReplytoUser.reply(comment_id, replyUserName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return replyList.size();
    }

    public void toSupport(TextView support_num, Object reply) {
        support_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppUtils.isLogin is false, the tap ends here and no support request is
                // made.
                if (!AppUtils.isLogin(context)) {
                    return;
                }
                Util.supportHttp(support_num, reply);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return COMMENT;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView user_head;
        private TextView user_name;
        private TextView send_time;
        private TextView support_num;
        private TextView comment_num;
        private TextView comment_cnt;
        private TextView reply_user_name;
        private TextView showAll;

        public ItemViewHolder(View view) {
            super(view);
            user_head = view.findViewById(R.id.user_head);
            user_name = view.findViewById(R.id.user_name);
            send_time = view.findViewById(R.id.send_time);
            support_num = view.findViewById(R.id.support_num);
            comment_num = view.findViewById(R.id.comment_num);
            comment_cnt = view.findViewById(R.id.comment_cnt);
            reply_user_name = view.findViewById(R.id.reply_user_name);
            showAll = view.findViewById(R.id.showAll);
        }
    }
}

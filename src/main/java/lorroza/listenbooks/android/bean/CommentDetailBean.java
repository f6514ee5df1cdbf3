/*
 * Extends BaseResponse with one top CommentItem, a list of CommentItem replies and an int
 * reply_total_num. The count is a separate field, and nothing here keeps it equal to the size of
 * replyList.
 */
package lorroza.listenbooks.android.bean;

import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * <pre>
 *     desc   :  评论详情
 * </pre>
 */

public class CommentDetailBean extends BaseResponse {

    private CommentItem comment;
    private int reply_total_num;
    private List<CommentItem> replyList;

    public CommentItem getComment() {
        return comment;
    }

    public void setComment(CommentItem comment) {
        this.comment = comment;
    }

    public int getReply_total_num() {
        return reply_total_num;
    }

    public void setReply_total_num(int reply_total_num) {
        this.reply_total_num = reply_total_num;
    }

    public List<CommentItem> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<CommentItem> replyList) {
        this.replyList = replyList;
    }
}

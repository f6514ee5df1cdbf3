/*
 * One page of book comments plus a total comment count, which is kept apart from the size of the
 * page.
 */
package lorroza.listenbooks.android.bean;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 书籍评论列表（voicedcomment_getList）：type=0 热门，type=1 最新（分页）。
 */
public class CommentBean extends BaseResponse {

    /**
     * Empty by default, so a page without comments gives an empty list.
     */
    private List<CommentItem> list = new ArrayList<>();
    private int total_comment_num;

    public List<CommentItem> getList() {
        return list;
    }

    public int getTotal_comment_num() {
        return total_comment_num;
    }
}

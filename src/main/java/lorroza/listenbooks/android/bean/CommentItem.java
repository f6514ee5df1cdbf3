/*
 * A single comment or reply: the author, the text in cnt, the time, like and reply counts, and
 * whether the current user liked it; replies also carry the target's id, author and text.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;

/**
 * 一条评论或回复（voicedcomment_getList、voicedcomment_detail）。add_time 为秒；回复带 reply_id、
 * reply_username、reply_content（被回复的评论）。
 */
public class CommentItem implements Serializable {

    private int id;
    private int book_id;
    private int user_id;
    private String user_name;
    private String user_avatar;
    private String cnt;
    private long add_time;
    /**
     * support_num and is_support are the only mutable fields, so a row's like count and liked
     * state can change after loading while everything else stays as received.
     */
    private int support_num;
    private int comment_num;
    private int is_support;
    private int reply_id;
    private String reply_username;
    private String reply_content;

    public int getId() {
        return id;
    }

    public int getBook_id() {
        return book_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getCnt() {
        return cnt;
    }

    public long getAdd_time() {
        return add_time;
    }

    public int getSupport_num() {
        return support_num;
    }

    public void setSupport_num(int support_num) {
        this.support_num = support_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    /**
     * 1 表示我已点赞，其它值为 false。
     */
    public boolean getIs_support() {
        return is_support == 1;
    }

    /**
     * Takes the raw int while the getter returns a boolean, e.g. setIs_support(0) makes
     * getIs_support return false.
     */
    public void setIs_support(int is_support) {
        this.is_support = is_support;
    }

    public int getReply_id() {
        return reply_id;
    }

    public String getReply_username() {
        return reply_username;
    }

    public String getReply_content() {
        return reply_content;
    }
}

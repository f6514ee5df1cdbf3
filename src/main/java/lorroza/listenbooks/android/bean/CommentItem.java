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
    private int support_num;
    private int comment_num;
    private int is_support;
    private int reply_id;
    private String reply_username;
    private String reply_content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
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

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    /**
     * 1 表示我已点赞，其它值为 false。
     */
    public boolean getIs_support() {
        return is_support == 1;
    }

    public void setIs_support(int is_support) {
        this.is_support = is_support;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public String getReply_username() {
        return reply_username;
    }

    public void setReply_username(String reply_username) {
        this.reply_username = reply_username;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }
}

/*
 * Holds one page of messages of a single kind. Each entry links the message to a book and a main
 * comment and pairs the other user's text with the comment it targets.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 某类消息的列表（voicedmsg_detail，type 1 回复我的，2 收到的赞），分页，空列表表示没有更多。
 */
public class MessageCommentBean extends BaseResponse {

    /**
     * Starts empty, so a fresh instance reads as a page with no entries rather than null.
     */
    private List<ListsBean> lists = new ArrayList<>();

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * id 为消息 id；main_comment_id 为所在的主评论（打开评论详情）；cnt 为对方的内容，reply_content
     * 为我被回复或被赞的评论；add_time 为秒。
     */
    public static class ListsBean implements Serializable {
        private int id;
        private int main_comment_id;
        private int book_id;
        private String user_name;
        private String user_avatar;
        private String cnt;
        private String reply_content;
        /**
         * Seconds held as a long; APIs that take milliseconds need it multiplied by 1000.
         */
        private long add_time;

        public int getMain_comment_id() {
            return main_comment_id;
        }

        public int getBook_id() {
            return book_id;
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

        public String getReply_content() {
            return reply_content;
        }

        public long getAdd_time() {
            return add_time;
        }
    }
}

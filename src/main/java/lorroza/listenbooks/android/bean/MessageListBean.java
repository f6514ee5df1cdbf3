/*
 * Lists the message categories, each row giving its type, title and unread count.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 消息分类列表（voicedmsg_getList）：每类一行，type 1 回复我的，2 收到的赞。
 */
public class MessageListBean extends BaseResponse {

    /**
     * Starts empty, and the class itself never replaces it, so getLists on a fresh instance
     * returns an empty list.
     */
    private List<ListsBean> lists = new ArrayList<>();

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean implements Serializable {
        private int type;
        private String title;
        private int unread_msg_num;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getUnread_msg_num() {
            return unread_msg_num;
        }

        /**
         * Writable in place, so a row's count can change locally, e.g. from 3 to 0, and any view
         * holding this row sees the new value.
         */
        public void setUnread_msg_num(int unread_msg_num) {
            this.unread_msg_num = unread_msg_num;
        }
    }
}

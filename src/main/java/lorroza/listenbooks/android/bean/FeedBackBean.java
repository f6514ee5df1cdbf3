/*
 * One page of the feedback conversation: the message list, the total message count and the avatars
 * for the user and the support side. Each message is either text or an image address, flagged by
 * is_image, and is_support marks who sent it.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 意见反馈对话（voiceduser_opinion?format=json）：第 1 页为最近的消息，total 为总条数。
 */
public class FeedBackBean extends BaseResponse {

    private int total;
    private List<Bean> lists = new ArrayList<>();
    private String user_avatar;
    /**
     * 客服头像。
     */
    private String custom_avatar;

    public int getTotal() {
        return total;
    }

    public List<Bean> getLists() {
        return lists;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getCustom_avatar() {
        return custom_avatar;
    }

    public static class Bean implements Serializable {
        private String content;
        private int is_image;
        private int is_support;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * 1 表示 content 是图片地址。
         */
        public boolean getIs_image() {
            return is_image == 1;
        }

        /**
         * Setters take the raw int, e.g. setIs_image(1) together with setContent(address) makes
         * the bean read as an image message; any other int reads as false.
         */
        public void setIs_image(int is_image) {
            this.is_image = is_image;
        }

        /**
         * 1 表示客服的回复。
         */
        public boolean getIs_support() {
            return is_support == 1;
        }

        public void setIs_support(int is_support) {
            this.is_support = is_support;
        }
    }
}

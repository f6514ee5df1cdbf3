/*
 * One page of activity-feed entries. Each entry has a numeric type, a plain title, a three-part
 * title, a book id, a link, the actor's avatar and book info. The type decides which of these a
 * view uses, as the comment on ListsBean describes.
 */
package lorroza.listenbooks.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 动态（voiced_subscribeDynamic），分页，空列表表示没有更多。
 */
public class DynamicBean extends BaseResponse {

    /**
     * Initialised to an empty list, so getLists is non-null when the key is absent.
     */
    private List<ListsBean> lists = new ArrayList<>();

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * type：1 收听，2 购买，3 开通会员，4 收藏，5 分享，6 评论，7 充值，8 文字（显示 title，
     * 点击打开 url）。
     */
    public static class ListsBean implements Serializable {
        private int type;
        private String title;
        private TitleArrBean title_arr;
        private int book_id;
        private String url;
        private String user_avatar;
        /**
         * Has no initializer, so it stays null unless the response fills it.
         */
        private NovelInfo novel_info;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        /**
         * This title and NovelInfo.title are the only fields with setters, so they are the texts
         * callers can rewrite after loading.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public TitleArrBean getTitle_arr() {
            return title_arr;
        }

        public int getBook_id() {
            return book_id;
        }

        public String getUrl() {
            return url;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public NovelInfo getNovel_info() {
            return novel_info;
        }

        /**
         * 动态文字的三段："1" 用户名，"2" 书名，"3" 评论内容。
         */
        public static class TitleArrBean implements Serializable {
            /**
             * JSON keys "1" to "3" are not valid Java identifiers, so SerializedName maps them
             * onto these fields; the fields can be renamed, but the annotation values must stay.
             */
            @SerializedName("1")
            private String _$1;
            @SerializedName("2")
            private String _$2;
            @SerializedName("3")
            private String _$3;

            public String get_$1() {
                return _$1;
            }

            public String get_$2() {
                return _$2;
            }

            public String get_$3() {
                return _$3;
            }
        }

        public static class NovelInfo implements Serializable {
            private String img;
            private String title;
            private String announcer;

            public String getImg() {
                return img;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAnnouncer() {
                return announcer;
            }
        }
    }
}

/*
 * Holds an older book-list response: top carries the recommended items with picture and title, and
 * list carries book entries with id, picture, title, summary, serial state and category name. Both
 * lists start empty. Nested items implement Serializable, and only titles and the top list itself
 * can be changed after parsing.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 旧版书单（最近更新、连载、排行等）：top 为顶部推荐，list 为书单。
 */
public class SyBean extends BaseResponse {

    private List<TopBean> top = new ArrayList<>();
    private List<ListBean> list = new ArrayList<>();

    public List<TopBean> getTop() {
        return top;
    }

    /**
     * Replaces the whole list rather than copying into it. Passing null makes getTop return null
     * afterwards, so readers that iterate it would then fail.
     */
    public void setTop(List<TopBean> top) {
        this.top = top;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class TopBean implements Serializable {
        private String pic;
        private String title;

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * id 为数字字符串；con 为简介，zztt 为连载状态，type 为分类名。
     */
    public static class ListBean implements Serializable {
        /**
         * Kept as a String, so code that needs a number must call Integer.parseInt, which throws
         * NumberFormatException on a non-numeric or empty value.
         */
        private String id;
        private String pic;
        private String title;
        /**
         * con, zztt and type are display strings passed through unchanged. Any may be null when
         * the server omits the key.
         */
        private String con;
        private String zztt;
        private String type;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCon() {
            return con;
        }

        public String getZztt() {
            return zztt;
        }

        public String getType() {
            return type;
        }
    }
}

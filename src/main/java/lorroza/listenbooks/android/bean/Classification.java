/*
 * Category response made of groups, each with a display heading and a list of category id and
 * title pairs.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 分类（voicedcategory_lists）：每组有名称 content 和若干分类。
 */
public class Classification extends BaseResponse {

    /**
     * Starts as an empty list, so a response with no groups gives an empty list rather than null,
     * unless the parser writes null over it.
     */
    private List<BookClassif> book = new ArrayList<>();

    public List<BookClassif> getBook() {
        return book;
    }

    public static class BookClassif implements Serializable {
        private String content;
        private List<Types> types = new ArrayList<>();

        public String getContent() {
            return content;
        }

        public List<Types> getTypes() {
            return types;
        }

        public static class Types implements Serializable {
            /**
             * title is the only field here with a setter, so id cannot be changed once the bean is
             * filled.
             */
            private int id;
            private String title;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}

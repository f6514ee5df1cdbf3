/*
 * Holds a parsed hot-words response: a list of hot search terms, each with a title and a
 * background colour string, and the user's own search history as plain titles. Both lists start
 * empty, so if deserialization leaves a key unfilled, the getter returns an empty list rather than
 * null.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 搜索热词和本用户的搜索历史（voiced_getHotWords）。
 */
public class SearchHotBean extends BaseResponse {

    private List<ListBean> list = new ArrayList<>();
    private List<SearchHistoryBean> search_history = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    public List<SearchHistoryBean> getSearch_history() {
        return search_history;
    }

    /**
     * Only title has a setter. bg_color can be read but not changed after parsing.
     */
    public static class ListBean implements Serializable {
        private String title;
        private String bg_color;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBg_color() {
            return bg_color;
        }
    }

    public static class SearchHistoryBean implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

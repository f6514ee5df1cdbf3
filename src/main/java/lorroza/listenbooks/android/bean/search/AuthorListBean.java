/*
 * Holds one page of author search results. Each item carries only an author name, and an empty
 * lists value marks the last page, so paging stops when a request returns zero items.
 */
package lorroza.listenbooks.android.bean.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 搜索作者（voiced_search type=5），分页，空列表表示没有更多。
 */
public class AuthorListBean extends BaseResponse {

    private List<ListsBean> lists = new ArrayList<>();

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean implements Serializable {
        private String author_name;

        public String getAuthor_name() {
            return author_name;
        }

        /**
         * Allows the name to be filled in or changed after parsing.
         */
        public void setAuthor_name(String author_name) {
            this.author_name = author_name;
        }
    }
}

/*
 * Holds one page of announcer search results. Each item carries an announcer name and the count of
 * works they narrate, and an empty lists value marks the last page.
 */
package lorroza.listenbooks.android.bean.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 搜索主播（voiced_search type=6），分页，空列表表示没有更多。
 */
public class VoiceListBean extends BaseResponse {

    private List<ListsBean> lists = new ArrayList<>();

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * total 为播讲的作品数。
     */
    public static class ListsBean implements Serializable {
        private String announcer_name;
        /**
         * An int that defaults to 0 when the key is absent, so an announcer with no count shows 0
         * works.
         */
        private int total;

        public String getAnnouncer_name() {
            return announcer_name;
        }

        public void setAnnouncer_name(String announcer_name) {
            this.announcer_name = announcer_name;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}

/*
 * Holds one page of book list entries. The nested ListsBean is a smaller, separate book shape with
 * id, image, title and play count.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 书单（voiced_recommend、voicedareaitem_getList、voiced_lists、voiced_rank），空列表表示没有更多。
 */
public class RecommendBean extends BaseResponse {

    /**
     * Holds top-level ListBean items, not the nested ListsBean; the two types cannot be swapped.
     */
    private List<ListBean> lists = new ArrayList<>();

    public List<ListBean> getLists() {
        return lists;
    }

    /**
     * 详情页"听过的人还听"等推荐书籍。
     */
    public static class ListsBean implements Serializable {
        private int id;
        private String img;
        private String title;
        private int play_num;

        public int getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Only title can change after creation.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public int getPlay_num() {
            return play_num;
        }
    }
}

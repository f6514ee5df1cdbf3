/*
 * Holds a list of saved or recently played radio stations. Each entry carries a station id,
 * category ids and names, and an image, and every field except type_name is writable in place.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 电台收藏 / 电台收听历史（voicedradio_getCollectList、voicedradio_getHistoryList）。
 */
public class RadioBean extends BaseResponse {

    /**
     * Starts empty and has no setter, so getLists returns the same list object on each call;
     * adding to or removing from it changes this response.
     */
    private List<ListsBean> lists = new ArrayList<>();

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * id 为电台 id，type_id 和 type 为电台分类，type_name 为分类名称。
     */
    public static class ListsBean implements Serializable {
        /**
         * This is the top-level RadioBean's entry. Inside NewHomePageBean the name RadioBean
         * refers to its own nested class, which lacks type_name.
         */
        private int id;
        private int type_id;
        private String type;
        private String name;
        private String image;
        private String type_name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getType_name() {
            return type_name;
        }
    }
}

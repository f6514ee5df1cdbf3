/*
 * Holds one page of radio search results. An empty lists value marks the end of paging. Each item
 * carries ids, a type string, a name, an image and a stream address, ordering and flag ints,
 * neighbour ids, and the programme currently on air. Each nested type shown here implements
 * Serializable, and every field has a setter, so an item can also be built by hand rather than
 * only from a response.
 */
package lorroza.listenbooks.android.bean.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 搜索电台（voiced_search type=4），分页，空列表表示没有更多。
 */
public class RadioListBean extends BaseResponse {

    /**
     * Starts empty, so getLists returns an empty list rather than null when the response has no
     * items.
     */
    private List<ListsBean> lists = new ArrayList<>();

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * id、type_id 为数字字符串，和 type 一起用来打开电台播放。
     */
    public static class ListsBean implements Serializable {
        /**
         * id and type_id are numeric strings. Converting them with Integer.parseInt throws
         * NumberFormatException on an empty or non-numeric value, so they must be checked first.
         */
        private String id;
        private String type_id;
        private String type;
        private String name;
        private String image;
        private String url;
        /**
         * sort and first_sort default to 0 when the key is absent.
         */
        private int sort;
        private int first_sort;
        /**
         * is_audio and is_first_page are int flags that default to 0 when absent.
         */
        private int is_audio;
        private int is_first_page;
        /**
         * next_id and pre_id are kept as strings and are null when the server omits them.
         */
        private String next_id;
        private String pre_id;
        /**
         * Null when the response carries no current programme, so getCurrent_menu must be
         * null-checked before reading its title.
         */
        private CurrentMenuBean current_menu;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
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

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setFirst_sort(int first_sort) {
            this.first_sort = first_sort;
        }

        public void setIs_audio(int is_audio) {
            this.is_audio = is_audio;
        }

        public void setIs_first_page(int is_first_page) {
            this.is_first_page = is_first_page;
        }

        public void setNext_id(String next_id) {
            this.next_id = next_id;
        }

        public void setPre_id(String pre_id) {
            this.pre_id = pre_id;
        }

        public CurrentMenuBean getCurrent_menu() {
            return current_menu;
        }

        public void setCurrent_menu(CurrentMenuBean current_menu) {
            this.current_menu = current_menu;
        }

        /**
         * 正在播出的节目。
         */
        public static class CurrentMenuBean implements Serializable {
            /**
             * Every field has a setter, but title is the only one that can be read back.
             */
            private String title;
            private String menu_desc;
            private String start_time;
            private String end_time;
            private String broadcasters;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setMenu_desc(String menu_desc) {
                this.menu_desc = menu_desc;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public void setBroadcasters(String broadcasters) {
                this.broadcasters = broadcasters;
            }
        }
    }
}

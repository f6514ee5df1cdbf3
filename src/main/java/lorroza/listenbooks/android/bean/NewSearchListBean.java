/*
 * Holds one search response split by kind: book entries, radio stations, authors, announcers, and
 * works under a matched tag with their total. Each list starts empty and has no setter. Each
 * result kind is its own type, so a change to one kind leaves the others untouched.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 搜索结果（voiced_search）：书籍、电台、作者、主播和标签下的作品，tag_novel_total 为标签下作品总数。
 */
public class NewSearchListBean extends BaseResponse {

    /**
     * Book results reuse the shared ListBean type, unlike the other kinds, which use classes
     * nested here.
     */
    private List<ListBean> lists = new ArrayList<>();
    private List<RadioListBean> radio_list = new ArrayList<>();
    private List<AuthorListBean> author_list = new ArrayList<>();
    private List<AnnouncerListBean> announcer_list = new ArrayList<>();
    private List<TagListBean> tag_list = new ArrayList<>();
    /**
     * Read from the response as is; nothing here ties it to tag_list.size().
     */
    private int tag_novel_total;

    public List<ListBean> getLists() {
        return lists;
    }

    public List<RadioListBean> getRadio_list() {
        return radio_list;
    }

    public List<AuthorListBean> getAuthor_list() {
        return author_list;
    }

    public List<AnnouncerListBean> getAnnouncer_list() {
        return announcer_list;
    }

    public List<TagListBean> getTag_list() {
        return tag_list;
    }

    public int getTag_novel_total() {
        return tag_novel_total;
    }

    /**
     * Every id-like field, including id, type_id, next_id and pre_id, is a String here, while the
     * home and history radio types use int. Passing one to code that expects an int needs
     * Integer.parseInt, which throws NumberFormatException on a non-numeric value.
     */
    public static class RadioListBean implements Serializable {
        private String id;
        private String type_id;
        private String type;
        private String name;
        private String image;
        private String url;
        /**
         * sort, first_sort, is_audio and is_first_page are plain ints read as given; this class
         * assigns no meaning to their values.
         */
        private int sort;
        private int first_sort;
        private int is_audio;
        private int is_first_page;
        private String next_id;
        private String pre_id;
        /**
         * Has no default, so getCurrent_menu returns null unless the field was filled.
         */
        private CurrentMenuBean current_menu;

        public String getId() {
            return id;
        }

        public String getType_id() {
            return type_id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public int getSort() {
            return sort;
        }

        public int getFirst_sort() {
            return first_sort;
        }

        public int getIs_audio() {
            return is_audio;
        }

        public int getIs_first_page() {
            return is_first_page;
        }

        public String getNext_id() {
            return next_id;
        }

        public String getPre_id() {
            return pre_id;
        }

        public CurrentMenuBean getCurrent_menu() {
            return current_menu;
        }

        /**
         * 正在播出的节目。
         */
        public static class CurrentMenuBean implements Serializable {
            private String title;
            private String menu_desc;
            /**
             * start_time and end_time are kept as Strings and never parsed here, so ordering or
             * comparing them needs parsing first.
             */
            private String start_time;
            private String end_time;
            private String broadcasters;

            public String getTitle() {
                return title;
            }

            /**
             * Only title in CurrentMenuBean can be changed after creation.
             */
            public void setTitle(String title) {
                this.title = title;
            }

            public String getMenu_desc() {
                return menu_desc;
            }

            public String getStart_time() {
                return start_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getBroadcasters() {
                return broadcasters;
            }
        }
    }

    /**
     * Carries only author_name, with no id.
     */
    public static class AuthorListBean implements Serializable {
        private String author_name;

        public String getAuthor_name() {
            return author_name;
        }
    }

    /**
     * total 为播讲的作品数。
     */
    public static class AnnouncerListBean implements Serializable {
        private String announcer;
        private int total;

        public String getAnnouncer() {
            return announcer;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * Close to ListBean in shape but a separate type without announcer, tags or chapters.
     * original_name and title both have setters and can be rewritten in place.
     */
    public static class TagListBean implements Serializable {
        private int id;
        private String img;
        private String title;
        private String intro;
        private int play_num;
        private int chapter_num;
        private String original_name;

        public int getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public int getPlay_num() {
            return play_num;
        }

        public int getChapter_num() {
            return chapter_num;
        }

        public String getOriginal_name() {
            return original_name;
        }

        public void setOriginal_name(String original_name) {
            this.original_name = original_name;
        }
    }
}

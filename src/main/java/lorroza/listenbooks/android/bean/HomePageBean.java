/*
 * Home page response split into four sections: a banner carousel, an editor's pick and two
 * audience lists. Each section is its own nested class holding a list of items. Banner items carry
 * only an id and an image, editor picks add a title, and the two favourite lists add an intro, a
 * play count and a chapter count. The section classes share no base type, so code that handles all
 * of them must treat each one separately.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 旧版首页（voiced_index 不带参数）：轮播、编辑推荐、男生最爱、女生最爱。
 */
public class HomePageBean extends BaseResponse {

    /**
     * None of the four sections has an initializer, so each stays null if the response leaves it
     * out.
     */
    private BannerBean banner;
    private EditorRecommendBean editor_recommend;
    private MaleFavoriteBean male_favorite;
    private FemaleFavoriteBean female_favorite;

    public BannerBean getBanner() {
        return banner;
    }

    public EditorRecommendBean getEditor_recommend() {
        return editor_recommend;
    }

    public MaleFavoriteBean getMale_favorite() {
        return male_favorite;
    }

    public FemaleFavoriteBean getFemale_favorite() {
        return female_favorite;
    }

    public static class BannerBean implements Serializable {
        /**
         * Unlike the lists in Classification or CommentBean, these lists start null, so an
         * unfilled section returns null from getList rather than an empty list.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {
            /**
             * Banner items have only an id and an image, with no title.
             */
            private int id;
            private String img;

            public int getId() {
                return id;
            }

            public String getImg() {
                return img;
            }
        }
    }

    public static class EditorRecommendBean implements Serializable {
        private String title;
        /**
         * The item type ListBeanX is a different class from the banner's ListBean, so the two
         * lists cannot be swapped even though both hold id and img.
         */
        private List<ListBeanX> list;

        public String getTitle() {
            return title;
        }

        /**
         * Section titles and item titles have setters; every other field keeps the value it was
         * filled with.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBeanX> getList() {
            return list;
        }

        public static class ListBeanX implements Serializable {
            private int id;
            private String img;
            private String title;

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
        }
    }

    public static class MaleFavoriteBean implements Serializable {
        private String title;
        private List<ListBeanXX> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBeanXX> getList() {
            return list;
        }

        /**
         * ListBeanXX and ListBeanXXX have identical fields but are distinct types, so a method
         * that takes one cannot accept the other, and a field change must be made in both.
         */
        public static class ListBeanXX implements Serializable {
            private int id;
            private String img;
            private String title;
            private String intro;
            /**
             * play_num and chapter_num are plain ints kept as received; no formatting is done
             * here.
             */
            private int play_num;
            private int chapter_num;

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
        }
    }

    public static class FemaleFavoriteBean implements Serializable {
        private String title;
        private List<ListBeanXXX> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBeanXXX> getList() {
            return list;
        }

        public static class ListBeanXXX implements Serializable {
            private int id;
            private String img;
            private String title;
            private String intro;
            private int play_num;
            private int chapter_num;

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
        }
    }
}

/*
 * Describes one book entry shared by many book lists and search results, with nested TagsBean and
 * ChapterItem carrying its tags and matched chapters. Every field has a getter. After creation
 * only the book's title and the fields of a ChapterItem can be changed.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一本书在各种书单里的条目：首页各区域、推荐/标签/排行列表、搜索结果、已购列表。
 * 首页轮播中 type 为 2 时打开 url，否则打开书籍 id。
 */
public class ListBean implements Serializable {
    private int id;
    private String img;
    private String title;
    private String intro;
    private String brief;
    private String announcer;
    private int play_num;
    private int chapter_num;
    /**
     * Kept apart from chapter_num; nothing here derives one from the other.
     */
    private int pay_chapter_num;
    private int type;
    private String url;
    /**
     * 标签，"独家"、"免费" 显示角标。
     */
    private List<TagsBean> tags;
    /**
     * 搜索结果中匹配的章节。
     */
    private List<ChapterItem> chapter_list;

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

    public String getBrief() {
        return brief;
    }

    public String getAnnouncer() {
        return announcer;
    }

    public int getPlay_num() {
        return play_num;
    }

    public int getChapter_num() {
        return chapter_num;
    }

    public int getPay_chapter_num() {
        return pay_chapter_num;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * tags has no initializer, so this returns null, not an empty list, when no tags were set.
     */
    public List<TagsBean> getTags() {
        return tags;
    }

    /**
     * Null unless the entry came with matched chapters; there is no empty-list default.
     */
    public List<ChapterItem> getChapter_list() {
        return chapter_list;
    }

    /**
     * Holds a single tag_name with no setter, so a tag is read-only once built.
     */
    public static class TagsBean implements Serializable {
        private String tag_name;

        public String getTag_name() {
            return tag_name;
        }
    }

    /**
     * 章节条目。read_duration 为本用户上次播放到的位置（秒），edit_time 为更新时间（秒）。
     */
    public static class ChapterItem implements Serializable {
        private int chapter_id;
        private String title;
        private long edit_time;
        private int duration;
        private long read_duration;

        public int getChapter_id() {
            return chapter_id;
        }

        public void setChapter_id(int chapter_id) {
            this.chapter_id = chapter_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getEdit_time() {
            return edit_time;
        }

        public void setEdit_time(long edit_time) {
            this.edit_time = edit_time;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public long getRead_duration() {
            return read_duration;
        }

        /**
         * Mutates the shared instance, so every list holding this ChapterItem reference sees the
         * new position.
         */
        public void setRead_duration(long read_duration) {
            this.read_duration = read_duration;
        }
    }
}

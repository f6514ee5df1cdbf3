/*
 * Holds one entry's values as plain fields with matching getters and setters: an int book_id, a
 * long collect_time, an int duration, and string name, image and recent-chapter details. No getter
 * derives or defaults anything, so unset strings come back null and numbers come back 0.
 */
package lorroza.listenbooks.android.bean;

/**
 * <pre>
 *     desc   : 书籍收藏
 * </pre>
 */

public class CollectItem {
    private int book_id;
    /**
     * A long here, while recent_time below is a String, so the two times are stored in different
     * forms and nothing converts one into the other.
     */
    private long collect_time;
    private int duration;
    private String book_name;
    private String book_image;
    private String recent_chapter_name;
    private String recent_chapter_url;
    private String recent_time;

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public long getCollect_time() {
        return collect_time;
    }

    public void setCollect_time(long collect_time) {
        this.collect_time = collect_time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_image() {
        return book_image;
    }

    public void setBook_image(String book_image) {
        this.book_image = book_image;
    }

    public String getRecent_chapter_name() {
        return recent_chapter_name;
    }

    public void setRecent_chapter_name(String recent_chapter_name) {
        this.recent_chapter_name = recent_chapter_name;
    }

    public String getRecent_chapter_url() {
        return recent_chapter_url;
    }

    public void setRecent_chapter_url(String recent_chapter_url) {
        this.recent_chapter_url = recent_chapter_url;
    }

    public String getRecent_time() {
        return recent_time;
    }

    public void setRecent_time(String recent_time) {
        this.recent_time = recent_time;
    }
}

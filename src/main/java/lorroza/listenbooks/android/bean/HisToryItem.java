/*
 * Holds one history entry as plain fields covering a book and chapter, a radio entry, several
 * durations, a time stamp and an upload flag. Several getters fall back from radio fields to book
 * fields, or the other way, when a value is 0 or empty. That lets one instance be read the same
 * way whichever set of fields was filled. The fallbacks act only on reads; toString prints raw
 * fields and shows no radio field at all.
 */
package lorroza.listenbooks.android.bean;

import android.text.TextUtils;

/**
 * <pre>
 *     desc   : 播放历史
 * </pre>
 */

public class HisToryItem {

    /**
     * Written by setId and the ten-argument constructor but read only by toString; getId returns
     * book_id instead.
     */
    private Long id;
    private int user_id;
    private int radio_id;
    private int radio_type_id;
    private String radio_name;
    private String radio_url;
    private String radio_image;
    private String radio_type;
    private String channel_type;
    private int book_id;
    private int chapter_id;
    private long time;
    private int real_duration;
    private int duration;
    private int chapter_duration;
    private int recent_chapter_duration;
    private String book_name;
    private String book_image;
    private String chapter_name;
    /**
     * Starts true, so the no-argument constructor yields true; two accessor pairs,
     * isUpLoad/setUpLoad and getIsUpLoad/setIsUpLoad, read and write this same field.
     */
    private boolean isUpLoad = true;
    private String chapter_url;

    private int recent_chapter_id;
    private String recent_chapter_name;
    private String recent_chapter_url;
    private String recent_time;

    /**
     * Sets only the book, chapter, channel, time, duration, name, image and upload values. Radio
     * fields, user_id, chapter_url, the other durations and the recent fields stay 0 or null.
     */
    public HisToryItem(Long id, int book_id, int chapter_id, String channel_type, long time, int duration, String book_name, String book_image, String chapter_name, boolean isUpLoad) {
        this.id = id;
        this.book_id = book_id;
        this.chapter_id = chapter_id;
        this.channel_type = channel_type;
        this.time = time;
        this.duration = duration;
        this.book_name = book_name;
        this.book_image = book_image;
        this.chapter_name = chapter_name;
        this.isUpLoad = isUpLoad;
    }

    public HisToryItem() {
    }

    public int getChapter_duration() {
        return chapter_duration;
    }

    public void setChapter_duration(int chapter_duration) {
        this.chapter_duration = chapter_duration;
    }

    public int getRecent_chapter_duration() {
        return recent_chapter_duration;
    }

    public void setRecent_chapter_duration(int recent_chapter_duration) {
        this.recent_chapter_duration = recent_chapter_duration;
    }

    public boolean isUpLoad() {
        return isUpLoad;
    }

    public void setUpLoad(boolean upLoad) {
        isUpLoad = upLoad;
    }

    /**
     * Falls back to book_id when radio_id is 0: with radio_id 0 and book_id 57 it returns 57. Any
     * nonzero radio_id, even a negative one, is returned as is.
     */
    public int getRadio_id() {
        return radio_id == 0 ? book_id : radio_id;
    }

    public void setRadio_id(int radio_id) {
        this.radio_id = radio_id;
    }

    /**
     * Same rule with chapter_id: radio_type_id 0 and chapter_id 12 return 12.
     */
    public int getRadio_type_id() {
        return radio_type_id == 0 ? chapter_id : radio_type_id;
    }

    public void setRadio_type_id(int radio_type_id) {
        this.radio_type_id = radio_type_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    /**
     * Returns channel_type when radio_type is null or empty; channel_type itself may still be
     * null.
     */
    public String getRadio_type() {
        return TextUtils.isEmpty(radio_type) ? channel_type : radio_type;
    }

    public void setRadio_type(String radio_type) {
        this.radio_type = radio_type;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Falls back to radio_name when book_name is null or empty, and getBook_image does the same
     * with radio_image. The result can still be null if both fields are unset.
     */
    public String getBook_name() {
        return TextUtils.isEmpty(book_name) ? radio_name : book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_image() {
        return TextUtils.isEmpty(book_image) ? radio_image : book_image;
    }

    public void setBook_image(String book_image) {
        this.book_image = book_image;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getChapter_url() {
        return chapter_url;
    }

    public void setChapter_url(String chapter_url) {
        this.chapter_url = chapter_url;
    }

    public int getRecent_chapter_id() {
        return recent_chapter_id;
    }

    public void setRecent_chapter_id(int recent_chapter_id) {
        this.recent_chapter_id = recent_chapter_id;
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

    /**
     * Returns book_id widened and boxed, never the id field, so it is never null and a book_id of
     * 0 gives 0.
     */
    public Long getId() {
        return (long) book_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsUpLoad() {
        return this.isUpLoad;
    }

    public void setIsUpLoad(boolean isUpLoad) {
        this.isUpLoad = isUpLoad;
    }

    /**
     * Prints the raw fields, not the getter fallbacks: an entry with only radio_name set still
     * shows book_name as null. The id shown is the stored field, which can differ from getId.
     */
    @Override
    public String toString() {
        return "HisToryItem{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", book_id=" + book_id +
                ", chapter_id=" + chapter_id +
                ", time=" + time +
                ", duration=" + duration +
                ", book_name='" + book_name + '\'' +
                ", book_image='" + book_image + '\'' +
                ", chapter_name='" + chapter_name + '\'' +
                ", isUpLoad=" + isUpLoad +
                ", chapter_url='" + chapter_url + '\'' +
                ", recent_chapter_id=" + recent_chapter_id +
                ", recent_chapter_name='" + recent_chapter_name + '\'' +
                ", recent_chapter_url='" + recent_chapter_url + '\'' +
                ", recent_time='" + recent_time + '\'' +
                '}';
    }

    /**
     * Kept apart from duration, chapter_duration and recent_chapter_duration; no method here
     * relates any of them.
     */
    public int getReal_duration() {
        return real_duration;
    }

    public void setReal_duration(int real_duration) {
        this.real_duration = real_duration;
    }
}

/*
 * Describes one audio chapter of a book: its ids, title, lengths, price and pay flags, plus local
 * state for playback, selection, download path and position. The int flags is_vip and is_pay each
 * have a long getter and a boolean getter ending in B, and the boolean flags have both an isX and
 * a getX form. getUrl is the one method with logic: it decrypts a stored non-http url through
 * EncryptUtils using content_key, and leaves the field itself unchanged.
 */
package lorroza.listenbooks.android.bean.response;

import android.text.TextUtils;

import java.io.Serializable;

import lorroza.listenbooks.android.utils.EncryptUtils;

public class ChapterListBean implements Serializable {

    private static final long serialVersionUID = 4362741676568058989L;

    /**
     * Kept apart from chapter_id; each has its own getter and setter, and nothing here links the
     * two.
     */
    private long id;
    private long chapter_id;
    private long book_id;
    private String title;
    private int duration;
    private int read_duration;
    private int play_num;
    private long edit_time;
    private int is_vip;
    /**
     * price and file_size are floats, with no rounding applied here.
     */
    private float price;
    private float file_size;
    /**
     * is_play, is_check and is_downLoad start false under the no-argument constructor; the long
     * constructor sets them from its arguments.
     */
    private boolean is_play = false;
    private int is_pay;
    private boolean is_check = false;
    private boolean is_downLoad = false;
    private String url;
    private String content_key;
    private int sort;
    private String path;
    private long currentTime;

    public ChapterListBean() {
    }

    /**
     * Sets every field except content_key, which stays null, so getUrl on such a bean returns url
     * unchanged until setContent_key is called.
     */
    public ChapterListBean(long id, long chapter_id, long book_id, String title, int duration, int read_duration, int play_num, long edit_time, int is_vip, float price, float file_size, boolean is_play, int is_pay, boolean is_check, boolean is_downLoad, String url, int sort, String path, long currentTime) {
        this.id = id;
        this.chapter_id = chapter_id;
        this.book_id = book_id;
        this.title = title;
        this.duration = duration;
        this.read_duration = read_duration;
        this.play_num = play_num;
        this.edit_time = edit_time;
        this.is_vip = is_vip;
        this.price = price;
        this.file_size = file_size;
        this.is_play = is_play;
        this.is_pay = is_pay;
        this.is_check = is_check;
        this.is_downLoad = is_downLoad;
        this.url = url;
        this.sort = sort;
        this.path = path;
        this.currentTime = currentTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getContent_key() {
        return content_key;
    }

    public void setContent_key(String content_key) {
        this.content_key = content_key;
    }

    public int getRead_duration() {
        return read_duration;
    }

    public void setRead_duration(int read_duration) {
        this.read_duration = read_duration;
    }

    public long getBook_id() {
        return book_id;
    }

    public void setBook_id(long book_id) {
        this.book_id = book_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isIs_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }

    public boolean isIs_downLoad() {
        return is_downLoad;
    }

    public void setIs_downLoad(boolean is_downLoad) {
        this.is_downLoad = is_downLoad;
    }

    public float getFile_size() {
        return file_size;
    }

    public void setFile_size(float file_size) {
        this.file_size = file_size;
    }

    /**
     * Widens the int flag to long; getIs_payB gives true only when the flag equals 1.
     */
    public long getIs_pay() {
        return is_pay;
    }

    public boolean getIs_payB() {
        return is_pay == 1 ? true : false;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isIs_play() {
        return is_play;
    }

    public void setIs_play(boolean is_play) {
        this.is_play = is_play;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public long getEdit_time() {
        return edit_time;
    }

    public void setEdit_time(long edit_time) {
        this.edit_time = edit_time;
    }

    /**
     * Same pattern as getIs_pay: a long copy of the flag here, while getIs_vipB is true only for
     * 1.
     */
    public long getIs_vip() {
        return is_vip;
    }

    public boolean getIs_vipB() {
        return is_vip == 1 ? true : false;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    /**
     * Decrypts on every call and never stores the result, so url keeps its encrypted form. A url
     * starting with "https" is returned as is because it starts with "http", as is any value when
     * content_key is null or empty. A value like "abc" with a key set goes through
     * EncryptUtils.decrypt(url, content_key).
     */
    public String getUrl() {
        // A non-http url is encrypted and is decrypted with the chapter's content key
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(content_key) && !url.startsWith("http")) {
            return EncryptUtils.decrypt(url, content_key);
        }
        return url;
    }

    /**
     * Stores the value as given, encrypted or not; decryption happens only in getUrl.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getIs_play() {
        return is_play;
    }

    public boolean getIs_check() {
        return is_check;
    }

    public boolean getIs_downLoad() {
        return is_downLoad;
    }

    public long getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(long chapter_id) {
        this.chapter_id = chapter_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}

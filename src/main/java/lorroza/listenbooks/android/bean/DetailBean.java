/*
 * Holds one book's detail values on top of BaseResponse, including lists of chapters and tags and
 * two lists of RecommendBean.ListsBean entries. Most getters return fields as stored, but several
 * convert on the way out. The price is divided by 100, two int flags become booleans, the finish
 * flag becomes a text label and two strings turn null into empty. Setters always store raw input,
 * so a value read through one of these getters differs from the value that was set.
 */
package lorroza.listenbooks.android.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.bean.response.ChapterListBean;

public class DetailBean extends BaseResponse {

    private int is_collect;
    private int book_id;
    private String book_title;
    private String book_intro;
    private String book_image;
    /**
     * Gson fills share_img from a JSON key of either share_img or share_qrcode_img and writes it
     * back under share_img.
     */
    @SerializedName(value = "share_img", alternate = {"share_qrcode_img"})
    private String share_img;
    private String original_name;
    private String announcer;
    private String announcer_avatar;
    private int is_vip;
    private int is_finish;
    private int play_num;
    /**
     * Null until set; neither constructor creates any of the lists.
     */
    private List<ChapterListBean> chapterList;
    private List<NewHomePageBean.TagList> tag_list;
    private List<RecommendBean.ListsBean> listen_list;
    private List<RecommendBean.ListsBean> recommend_listen_list;
    private float total_price;
    /**
     * A long id kept apart from the int book_id; getId returns this field, and nothing here ties
     * the two together.
     */
    private long id;
    private float total_chapter;

    public float getTotal_down_chapter() {
        return total_down_chapter;
    }

    public void setTotal_down_chapter(float total_down_chapter) {
        this.total_down_chapter = total_down_chapter;
    }

    private float total_down_chapter;//已下载的个数

    public float getTotal_down_size() {
        return total_down_size;
    }

    public void setTotal_down_size(float total_down_size) {
        this.total_down_size = total_down_size;
    }

    private float total_down_size;//已下载的大小

    /**
     * Sets the scalar fields only. is_collect, is_vip and is_finish stay 0 and every list stays
     * null, so getIs_collect and getIs_vip return false and getIs_finish returns the label for 0.
     */
    public DetailBean(long id, int book_id, String book_title, String book_intro, String book_image, String share_img, String original_name, String announcer, String announcer_avatar, int play_num, float total_price, float total_chapter, float total_down_size, float total_down_chapter) {
        this.id = id;
        this.book_id = book_id;
        this.book_title = book_title;
        this.book_intro = book_intro;
        this.book_image = book_image;
        this.share_img = share_img;
        this.original_name = original_name;
        this.announcer = announcer;
        this.announcer_avatar = announcer_avatar;
        this.play_num = play_num;
        this.total_price = total_price;
        this.total_chapter = total_chapter;
        this.total_down_size = total_down_size;
        this.total_down_chapter = total_down_chapter;
    }

    /**
     * Leaves every field at its default: numbers 0, strings and lists null.
     */
    public DetailBean() {
    }

    /**
     * Divides the stored value by 100, so a stored 1990 reads as 19.9; the setter and the
     * constructor both store the raw, undivided value.
     */
    public float getTotal_price() {
        return total_price / 100f;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public List<NewHomePageBean.TagList> getTag_list() {
        return tag_list;
    }

    public void setTag_list(List<NewHomePageBean.TagList> tag_list) {
        this.tag_list = tag_list;
    }

    public List<RecommendBean.ListsBean> getListen_list() {
        return listen_list;
    }

    public void setListen_list(List<RecommendBean.ListsBean> listen_list) {
        this.listen_list = listen_list;
    }

    public List<RecommendBean.ListsBean> getRecommend_listen_list() {
        return recommend_listen_list;
    }

    public void setRecommend_listen_list(List<RecommendBean.ListsBean> recommend_listen_list) {
        this.recommend_listen_list = recommend_listen_list;
    }


    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    /**
     * True only when the stored int is exactly 1; 0, 2 or -1 all give false.
     */
    public boolean getIs_collect() {
        return is_collect == 1;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getBook_title() {
        return book_title;
    }

    public void setBook_title(String book_title) {
        this.book_title = book_title;
    }

    public String getBook_intro() {
        return book_intro;
    }

    public void setBook_intro(String book_intro) {
        this.book_intro = book_intro;
    }

    public String getBook_image() {
        return book_image;
    }

    public void setBook_image(String book_image) {
        this.book_image = book_image;
    }

    /**
     * Turns a null or empty name into an empty string, so callers never get null here;
     * getAnnouncer follows the same rule.
     */
    public String getOriginal_name() {
        return TextUtils.isEmpty(original_name) ? "" : original_name;
    }

    public void setOriginal_name(String original_name) {
        this.original_name = original_name;
    }

    public String getAnnouncer() {
        return TextUtils.isEmpty(announcer) ? "" : announcer;
    }

    public void setAnnouncer(String announcer) {
        this.announcer = announcer;
    }

    public String getAnnouncer_avatar() {
        return announcer_avatar;
    }

    public void setAnnouncer_avatar(String announcer_avatar) {
        this.announcer_avatar = announcer_avatar;
    }


    /**
     * Same rule as getIs_collect: only 1 counts as true.
     */
    public boolean getIs_vip() {
        return is_vip == 1;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    /**
     * Returns one fixed label for 0 and the other for every other value, so 1, 2 or -1 all give
     * the same second label.
     */
    public String getIs_finish() {
        return is_finish == 0 ? "连载" : "完结";
    }

    public void setIs_finish(int is_finish) {
        this.is_finish = is_finish;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public List<ChapterListBean> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterListBean> chapterList) {
        this.chapterList = chapterList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public float getTotal_chapter() {
        return total_chapter;
    }

    public void setTotal_chapter(float total_chapter) {
        this.total_chapter = total_chapter;
    }
}

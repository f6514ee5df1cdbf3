/*
 * Holds the new home page response: the chosen and other tag lists, the newest books, the
 * positioned area book lists and the radio entries, with each getter returning its live list. Tags
 * and radios reuse NewHomePageBean's nested types, so both home page shapes share them. ListBean
 * here is the top-level book entry.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 新版首页（voiced_index?is_new=1）：首页标签、未选标签、最近更新、按位置排列的各区域书单和首页电台。
 */
public class HomePageBean2 extends BaseResponse {

    /**
     * Every list starts empty. A getter on an instance whose field was never replaced therefore
     * returns an empty list rather than null.
     */
    private List<NewHomePageBean.TagList> tag_list = new ArrayList<>();
    private List<NewHomePageBean.TagList> other_tag_list = new ArrayList<>();
    private List<ListBean> newest_book_list = new ArrayList<>();
    private List<AreaListBean> area_list = new ArrayList<>();
    private List<NewHomePageBean.RadioBean> radio_list = new ArrayList<>();

    public List<NewHomePageBean.TagList> getTag_list() {
        return tag_list;
    }

    public List<NewHomePageBean.TagList> getOther_tag_list() {
        return other_tag_list;
    }

    public List<ListBean> getNewest_book_list() {
        return newest_book_list;
    }

    public List<AreaListBean> getArea_list() {
        return area_list;
    }

    public List<NewHomePageBean.RadioBean> getRadio_list() {
        return radio_list;
    }

    /**
     * 首页区域，id 即区域的 position_id。
     */
    public static class AreaListBean implements Serializable {
        private int id;
        private String title;
        private List<ListBean> book_list = new ArrayList<>();

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getBook_list() {
            return book_list;
        }
    }
}

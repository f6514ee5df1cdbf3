/*
 * Models the curated home page as a set of named book sections plus tag lists and radio entries.
 * Every field starts null and has a setter, so callers build an instance piece by piece and must
 * null-check each getter. Each section class pairs a position_id and title with a book list. Every
 * nested type implements Serializable, so the whole object can be written as one serialized graph
 * as long as its List instances are serializable.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页精选页的数据，由 HomePageBean2 按 area_list 的位置映射到各区域，并缓存到 new_home_page_tab。
 * 每个区域有 position_id（请求更多时作为 area_id）、标题和书单。
 */
public class NewHomePageBean implements Serializable {
    /**
     * Unlike HomePageBean2, these lists have no empty default; getTag_list returns null until
     * setTag_list is called.
     */
    private List<TagList> tag_list;
    private List<TagList> other_tag_list;
    /**
     * Each section field is null until its setter runs, so every section getter needs a null check
     * before getList.
     */
    private BannerBean banner;
    private IndexTopBean index_top;
    private FriendFavoriteBean friend_favorite;
    private PlayRankBean play_rank;
    private FemaleChoicenessBean female_choiceness;
    private PresidentBean president;
    private MaleHotBean male_hot;
    private CityBean city;
    private NewestRankBean newest_rank;
    /**
     * RadioBean here means the nested NewHomePageBean.RadioBean, which shadows the top-level
     * RadioBean response class of the same package.
     */
    private List<RadioBean> radio_list;

    public List<TagList> getTag_list() {
        return tag_list;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getTag_list.
     */
    public void setTag_list(List<TagList> tag_list) {
        this.tag_list = tag_list;
    }

    public List<TagList> getOther_tag_list() {
        return other_tag_list;
    }

    public void setOther_tag_list(List<TagList> other_tag_list) {
        this.other_tag_list = other_tag_list;
    }

    public BannerBean getBanner() {
        return banner;
    }

    public void setBanner(BannerBean banner) {
        this.banner = banner;
    }

    public IndexTopBean getIndex_top() {
        return index_top;
    }

    public void setIndex_top(IndexTopBean index_top) {
        this.index_top = index_top;
    }

    public FriendFavoriteBean getFriend_favorite() {
        return friend_favorite;
    }

    public void setFriend_favorite(FriendFavoriteBean friend_favorite) {
        this.friend_favorite = friend_favorite;
    }

    public PlayRankBean getPlay_rank() {
        return play_rank;
    }

    public void setPlay_rank(PlayRankBean play_rank) {
        this.play_rank = play_rank;
    }

    public FemaleChoicenessBean getFemale_choiceness() {
        return female_choiceness;
    }

    public void setFemale_choiceness(FemaleChoicenessBean female_choiceness) {
        this.female_choiceness = female_choiceness;
    }

    public PresidentBean getPresident() {
        return president;
    }

    public void setPresident(PresidentBean president) {
        this.president = president;
    }

    public MaleHotBean getMale_hot() {
        return male_hot;
    }

    public void setMale_hot(MaleHotBean male_hot) {
        this.male_hot = male_hot;
    }

    public CityBean getCity() {
        return city;
    }

    public void setCity(CityBean city) {
        this.city = city;
    }

    public NewestRankBean getNewest_rank() {
        return newest_rank;
    }

    public void setNewest_rank(NewestRankBean newest_rank) {
        this.newest_rank = newest_rank;
    }

    public List<RadioBean> getRadio_list() {
        return radio_list;
    }

    /**
     * Replaces the list reference; passing null makes getRadio_list return null again.
     */
    public void setRadio_list(List<RadioBean> radio_list) {
        this.radio_list = radio_list;
    }

    /**
     * 首页标签（也是详情页的书籍标签）。del 为编辑标签时的本地状态。
     */
    public static class TagList implements Serializable {
        /**
         * del defaults to false and is not derived from id or title, so tag editing flips it with
         * setDel and reads it back with isDel.
         */
        private int id;
        private String title;
        private boolean del;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isDel() {
            return del;
        }

        public void setDel(boolean del) {
            this.del = del;
        }
    }

    /**
     * 顶部轮播
     */
    public static class BannerBean implements Serializable {
        /**
         * position_id and title have setters but no getters here, so outside code can read only
         * the banner's list.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 热门精选
     */
    public static class IndexTopBean implements Serializable {
        /**
         * Has the same position_id, title and list shape as the other sections, yet each section
         * is its own class. Code therefore cannot handle them through one type, and a field added
         * to one must be added to each.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        /**
         * position_id is an int that defaults to 0 until setPosition_id runs, so a caller passing
         * it on as an area id gets 0 for a section never filled.
         */
        public int getPosition_id() {
            return position_id;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 好友最爱
     */
    public static class FriendFavoriteBean implements Serializable {
        /**
         * Holds one section's area id, heading and books. An empty list and a null list differ
         * here, since list has no default.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        public int getPosition_id() {
            return position_id;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 热播排行榜
     */
    public static class PlayRankBean implements Serializable {
        /**
         * The list order is kept as given; this class never sorts by play_num, so rank order is
         * whatever the list holds.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        public int getPosition_id() {
            return position_id;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 女生精选
     */
    public static class FemaleChoicenessBean implements Serializable {
        /**
         * Fields start at 0 and null; nothing here checks that title and list are set together.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        public int getPosition_id() {
            return position_id;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 总裁
     */
    public static class PresidentBean implements Serializable {
        /**
         * setList swaps the whole list reference, so adding to the old list afterward no longer
         * affects this section.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        public int getPosition_id() {
            return position_id;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 男生最热
     */
    public static class MaleHotBean implements Serializable {
        /**
         * Same shape as the other sections; its getters return exactly what the setters stored,
         * with no copying or defaults.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        public int getPosition_id() {
            return position_id;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 城市
     */
    public static class CityBean implements Serializable {
        /**
         * Same three-field shape; a position_id of 0 is the int default and cannot be told apart
         * from a real id of 0.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        public int getPosition_id() {
            return position_id;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 最近更新
     */
    public static class NewestRankBean implements Serializable {
        /**
         * HomePageBean2 delivers newest books as a bare list without position_id or title, while
         * this section holds all three.
         */
        private int position_id;
        private String title;
        private List<ListBean> list;

        public int getPosition_id() {
            return position_id;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * 首页电台。
     */
    public static class RadioBean implements Serializable {
        /**
         * Read-only, with no setters, so values come only from whatever populates the fields. id
         * and type_id are ints here, whereas NewSearchListBean.RadioListBean keeps them as
         * Strings, so converting between the two needs parsing.
         */
        private int id;
        private int type_id;
        private String type;
        private String name;
        private String image;

        public int getId() {
            return id;
        }

        public int getType_id() {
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
    }
}

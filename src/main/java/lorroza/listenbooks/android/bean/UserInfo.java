/*
 * Keeps the user's profile as one shared instance in the static userInfo field and stores it
 * through FileHelper. getInstance creates the instance on first use, and restData replaces it with
 * the entity FileHelper returns, if there is one. commit writes the shared instance whichever
 * object it is called on, and exit swaps in a blank instance and writes that. Because the
 * constructor itself assigns userInfo, building any UserInfo, including the one exit makes,
 * changes which object the rest of the app reads. Several getters turn the raw int or long fields
 * into booleans, or trim them, before returning them.
 */
package lorroza.listenbooks.android.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.utils.FileHelper;

public class UserInfo extends BaseResponse {

    private static final long serialVersionUID = -1470045421200602327L;

    /**
     * Public and reassigned by the constructor, restData and exit, so a reference kept from an
     * earlier getInstance call can point at an object that is no longer the shared one.
     */
    public static UserInfo userInfo;

    /**
     * Creates a UserInfo on the first call, checking for null again inside the lock on
     * UserInfo.class. The constructor already assigns userInfo, so the explicit assignment stores
     * the same object again.
     */
    public static UserInfo getInstance() {
        if (userInfo == null) {
            synchronized (UserInfo.class) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
            }
        }
        return userInfo;
    }

    /**
     * The new blank instance becomes the shared one through its constructor, and commit then
     * writes that blank instance, so what FileHelper holds afterwards is the empty profile.
     */
    public void exit() {
        userInfo = new UserInfo();
        commit();
    }

    /**
     * Leaves the current shared instance in place when FileHelper returns null; otherwise the cast
     * assumes the stored entity is a UserInfo.
     */
    public void restData() {
        UserInfo entity = (UserInfo) FileHelper.getEntity();
        if (entity != null) {
            userInfo = entity;
        }
    }

    /**
     * Saves the static userInfo, not this, so calling it on an instance that is no longer shared
     * saves the shared one instead.
     */
    public void commit() {
        FileHelper.saveEntity(userInfo);
    }

    public UserInfo() {
        super();
        // Every new instance (including deserialized ones) becomes the shared instance
        userInfo = this;
    }

    private int user_id;
    private String username;
    private String user_avatar;
    private double user_money;
    private int user_integral;
    private long vip_end_time;
    private int is_signin;
    private int open_charge_page;
    private int total_pay_book_num;
    private String birthday;
    private int gender;
    private String province_id;
    private String city_id;
    private String phone;
    private String invite_code;
    private String qq;
    private String wechat;
    private int half_pay_status;
    /**
     * Both nested types implement Serializable, which Java serialization of a UserInfo needs
     * whenever these fields are non-null.
     */
    private NewestListenBook newest_listen_book;
    private List<ReadHistory> read_history;
    private int user_mobile_is_bind;
    private int signin_days;
    private int is_charge_welfare;
    private int unread_msg_num;

    public List<ReadHistory> getRead_history() {
        return read_history;
    }

    public int getUser_mobile_is_bind() {
        return user_mobile_is_bind;
    }

    public void setUser_mobile_is_bind(int user_mobile_is_bind) {
        this.user_mobile_is_bind = user_mobile_is_bind;
    }

    public void setRead_history(List<ReadHistory> read_history) {
        this.read_history = read_history;
    }

    public int getUnread_msg_num() {
        return unread_msg_num;
    }

    public void setUnread_msg_num(int unread_msg_num) {
        this.unread_msg_num = unread_msg_num;
    }

    public int getIs_charge_welfare() {
        return is_charge_welfare;
    }

    public void setIs_charge_welfare(int is_charge_welfare) {
        this.is_charge_welfare = is_charge_welfare;
    }

    public int getSignin_days() {
        return signin_days;
    }

    public void setSignin_days(int signin_days) {
        this.signin_days = signin_days;
    }

    /**
     * Keeps only the book name and chapter title for each history entry, with no ids.
     */
    public static class ReadHistory implements Serializable{
        private String book_name;
        private String chapter_title;

        public String getBook_name() {
            return book_name;
        }

        public void setBook_name(String book_name) {
            this.book_name = book_name;
        }

        public String getChapter_title() {
            return chapter_title;
        }

        public void setChapter_title(String chapter_title) {
            this.chapter_title = chapter_title;
        }
    }

    public static class NewestListenBook implements Serializable {
        private int book_id;
        private String book_name;
        private long total_listen_time;

        public int getBook_id() {
            return book_id;
        }

        public void setBook_id(int book_id) {
            this.book_id = book_id;
        }

        public String getBook_name() {
            return book_name;
        }

        public void setBook_name(String book_name) {
            this.book_name = book_name;
        }

        public long getTotal_listen_time() {
            return total_listen_time;
        }

        public void setTotal_listen_time(long total_listen_time) {
            this.total_listen_time = total_listen_time;
        }
    }

    public int getTotal_pay_book_num() {
        return total_pay_book_num;
    }

    public void setTotal_pay_book_num(int total_pay_book_num) {
        this.total_pay_book_num = total_pay_book_num;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public double getUser_money() {
        return user_money;
    }

    public void setUser_money(double user_money) {
        this.user_money = user_money;
    }

    public int getUser_integral() {
        return user_integral;
    }

    public void setUser_integral(int user_integral) {
        this.user_integral = user_integral;
    }

    /**
     * Returns true for any positive vip_end_time and false for 0 or a negative value;
     * getVip_end_time_Real and getVip_end_TIME both give the raw number.
     */
    public boolean getVip_end_time() {
        return vip_end_time > 0;
    }
    public long getVip_end_time_Real() {
        return vip_end_time;
    }

    public long getVip_end_TIME() {
        return vip_end_time;
    }

    public void setVip_end_time(long vip_end_time) {
        this.vip_end_time = vip_end_time;
    }

    public int getIs_signin() {
        return is_signin;
    }

    public void setIs_signin(int is_signin) {
        this.is_signin = is_signin;
    }

    /**
     * Only the value 1 yields true; 0, 2 or any other value yields false.
     */
    public boolean getOpen_charge_page() {
        return open_charge_page == 1;
    }

    public void setOpen_charge_page(int open_charge_page) {
        this.open_charge_page = open_charge_page;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public int getHalf_pay_status() {
        return half_pay_status;
    }

    public void setHalf_pay_status(int half_pay_status) {
        this.half_pay_status = half_pay_status;
    }

    /**
     * Starts false and, being private, changes only through setHaveVersion.
     */
    private boolean haveVersion = false;

    public boolean isHaveVersion() {
        return haveVersion;
    }

    public void setHaveVersion(boolean haveVersion) {
        this.haveVersion = haveVersion;
    }

    public NewestListenBook getNewest_listen_book() {
        return newest_listen_book;
    }

    public void setNewest_listen_book(NewestListenBook newest_listen_book) {
        this.newest_listen_book = newest_listen_book;
    }

    private String birth_tag;
    private String interest_tag;
    private int gender_tag = 0;

    /**
     * Maps null to an empty string; any other value, an empty one included, is returned as stored.
     */
    public String getbirth_tag() {
        return birth_tag == null ? "" : birth_tag;
    }

    public void setBirthTag(String birth_tag) {
        this.birth_tag = birth_tag;
    }

    /**
     * Returns "" for a null or empty tag list. Otherwise it writes the trimmed value back into
     * interest_tag before returning it, so reading changes the stored field: ",a,b," becomes
     * "a,b", while ",,a" loses only its first comma and becomes ",a".
     */
    public String getInterestTag() {
        if (TextUtils.isEmpty(interest_tag)) {
            return "";
        }
        // Strip one leading and one trailing comma from the stored tag list
        if (interest_tag.startsWith(",")) {
            interest_tag = interest_tag.substring(1, interest_tag.length());
        }
        if (interest_tag.endsWith(",")) {
            interest_tag = interest_tag.substring(0, interest_tag.length() - 1);
        }
        return interest_tag;
    }

    public void setInterestTag(String interest_tag) {
        this.interest_tag = interest_tag;
    }

    public int getGenderTag() {
        return gender_tag;
    }

    public void setGenderTag(int gender_tag) {
        this.gender_tag = gender_tag;
    }
}

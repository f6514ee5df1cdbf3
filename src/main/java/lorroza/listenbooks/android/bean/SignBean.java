/*
 * Carries a sign-in result: a status string and code, the count of consecutive sign-in days,
 * today's and tomorrow's reward amounts, and a list of per-day entries. Both the outer class and
 * ListBean implement Serializable. That lets the whole object graph, list elements included, pass
 * through Java serialization, which would fail on a non-serializable element type.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.List;

public class SignBean implements Serializable{

    private String status;

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private int code;
    private int continuous_signin_days;
    private int today_reward_num;
    private int tomorrow_reward_num;
    /**
     * Starts as null until setList runs; no empty list is supplied in its place.
     */
    private List<ListBean> list;

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getContinuous_signin_days() {
        return this.continuous_signin_days;
    }

    public void setContinuous_signin_days(int continuous_signin_days) {
        this.continuous_signin_days = continuous_signin_days;
    }

    public int getToday_reward_num() {
        return this.today_reward_num;
    }

    public void setToday_reward_num(int today_reward_num) {
        this.today_reward_num = today_reward_num;
    }

    public int getTomorrow_reward_num() {
        return this.tomorrow_reward_num;
    }

    public void setTomorrow_reward_num(int tomorrow_reward_num) {
        this.tomorrow_reward_num = tomorrow_reward_num;
    }

    public List<ListBean> getList() {
        return this.list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One per-day entry of list. Its flags are plain ints with no boolean helpers, so a reader
     * compares the values itself.
     */
    public static class ListBean implements Serializable{

        private String date;
        private int index;
        /**
         * Spelled is_sigin as it stands, and the getter and setter follow that spelling, so
         * renaming the field means renaming them too.
         */
        private int is_sigin;
        private int reward_num;
        private int is_today;

        public String getDate() {
            return this.date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getReward_num() {
            return this.reward_num;
        }

        public void setReward_num(int reward_num) {
            this.reward_num = reward_num;
        }

        public int getIndex() {
            return this.index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIs_sigin() {
            return this.is_sigin;
        }

        public void setIs_sigin(int is_sigin) {
            this.is_sigin = is_sigin;
        }

        public int getIs_today() {
            return this.is_today;
        }

        public void setIs_today(int is_today) {
            this.is_today = is_today;
        }
    }
}

/*
 * Holds the one-month membership entry, which Gson maps into OneMonthBean with its two int fields.
 */
package lorroza.listenbooks.android.bean;

import com.google.gson.annotations.SerializedName;

public class VipBean {

    /**
     * Gson reads this field from either a "one_month" or a "com.audio.1months" key and always
     * writes it back as "one_month".
     */
    @SerializedName(value = "one_month", alternate = "com.audio.1months")
    private OneMonthBean one_month;

    public OneMonthBean getOne_month() {
        return one_month;
    }

    public void setOne_month(OneMonthBean one_month) {
        this.one_month = one_month;
    }

    public static class OneMonthBean {

        private int activate;
        private int support;

        public int getActivate() {
            return activate;
        }

        public void setActivate(int activate) {
            this.activate = activate;
        }

        public int getSupport() {
            return support;
        }

        public void setSupport(int support) {
            this.support = support;
        }
    }
}

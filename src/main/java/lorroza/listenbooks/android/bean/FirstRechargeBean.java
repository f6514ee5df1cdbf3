/*
 * First-recharge offer flags for the one-year and two-year tiers, nested under data and read as
 * raw ints.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 首充优惠状态（voiceduser_pay）：one_year / two_year 为 1 时显示对应档位的优惠价。
 */
public class FirstRechargeBean extends BaseResponse {

    /**
     * Has no initializer, so it stays null unless the response includes data.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int one_year;
        private int two_year;

        public int getOne_year() {
            return one_year;
        }

        public int getTwo_year() {
            return two_year;
        }
    }
}

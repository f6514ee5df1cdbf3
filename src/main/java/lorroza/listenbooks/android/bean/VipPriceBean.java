/*
 * Holds the price tiers for membership and recharge, each with its own list and a default
 * payment-method string. Every tier carries a product code, an amount and display fields, plus a
 * local selectPos flag that the UI toggles. Because selectPos is set per object, keeping a single
 * selection means clearing it on the other tiers of the same list.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 会员和充值价格档位（pay_product）。金额单位为分；*_default 为 "ali" 时默认选中支付宝。
 */
public class VipPriceBean extends BaseResponse {

    /**
     * Starts empty, so a response without vip tiers yields an empty list and the page simply shows
     * no tiers.
     */
    private List<VipBean> vip = new ArrayList<>();
    private String vip_default;
    private List<RechargeBean> recharge = new ArrayList<>();
    private String recharge_default;

    public List<VipBean> getVip() {
        return vip;
    }

    public String getVip_default() {
        return vip_default;
    }

    public List<RechargeBean> getRecharge() {
        return recharge;
    }

    public String getRecharge_default() {
        return recharge_default;
    }

    /**
     * 会员档位。realpoint 为月数，original 为 0 时不显示原价。
     */
    public static class VipBean implements Serializable {
        private String product;
        private int activate;
        /**
         * In fen, so display needs a division by 100: an amount of 1800 reads as 18.00.
         */
        private int amount;
        private int discount;
        /**
         * Also in fen. A value of 0 hides the original-price label, so a tier without a
         * crossed-out price should send 0.
         */
        private int original;
        private String tip;
        /**
         * Per the existing note, realpoint here is months: a tier with realpoint 12 and amount
         * 12800 offers 12 months for 128.00.
         */
        private int realpoint;
        private String image_2x;
        private String image_3x;
        /**
         * 本地选中状态，服务端不返回。
         */
        private boolean selectPos;

        public String getProduct() {
            return product;
        }

        public int getActivate() {
            return activate;
        }

        public int getAmount() {
            return amount;
        }

        public int getDiscount() {
            return discount;
        }

        public int getOriginal() {
            return original;
        }

        public String getTip() {
            return tip;
        }

        public int getRealpoint() {
            return realpoint;
        }

        public String getImage_2x() {
            return image_2x;
        }

        public String getImage_3x() {
            return image_3x;
        }

        public boolean isSelectPos() {
            return selectPos;
        }

        /**
         * Touches only this tier. A caller selecting a new tier must reset the previously selected
         * one itself, or two tiers will show as selected.
         */
        public void setSelectPos(boolean selectPos) {
            this.selectPos = selectPos;
        }
    }

    /**
     * 充值档位。realpoint 为听币数，falsepoint 为赠送听币数（0 时不显示）。
     */
    public static class RechargeBean implements Serializable {
        private String product;
        private int activate;
        /**
         * Coin count bought by this tier, and separate from amount, which stays in fen.
         */
        private int realpoint;
        private int falsepoint;
        private int amount;
        /**
         * 本地选中状态，服务端不返回。
         */
        private boolean selectPos;

        public String getProduct() {
            return product;
        }

        public int getActivate() {
            return activate;
        }

        public int getRealpoint() {
            return realpoint;
        }

        public int getFalsepoint() {
            return falsepoint;
        }

        public int getAmount() {
            return amount;
        }

        public boolean isSelectPos() {
            return selectPos;
        }

        /**
         * Same rule as the vip tier: only this object changes, so clear the old selection first.
         */
        public void setSelectPos(boolean selectPos) {
            this.selectPos = selectPos;
        }
    }
}

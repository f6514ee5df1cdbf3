/*
 * Response holding the order string and order number of an Alipay app payment, nested under data.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 支付宝订单（payv2_appalipay）：pay_str 为已签名的订单串，交给 PayTask.payV2。
 */
public class AliPayBean extends BaseResponse {

    /**
     * Has no initializer, so it stays null unless the response fills it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String pay_str;
        private String order_no;

        public String getPay_str() {
            return pay_str;
        }

        public String getOrder_no() {
            return order_no;
        }
    }
}

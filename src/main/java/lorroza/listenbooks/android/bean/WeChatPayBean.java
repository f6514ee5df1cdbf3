/*
 * Holds a WeChat prepay order, with the data fields that go into a PayReq. Every field, timestamp
 * included, is a String so it can be passed on unchanged.
 */
package lorroza.listenbooks.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 微信预支付订单（payv2_appwechat），data 中的字段用于组装 PayReq。
 */
public class WeChatPayBean extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Null-safe reading matters here: getData returns null when the order request failed and the
     * server sent no data.
     */
    public static class DataBean implements Serializable {
        private String appid;
        private String mch_id;
        private String prepay_id;
        /**
         * JSON 键为 "package"，是 Java 关键字，所以字段名为 packageX。
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        /**
         * A String, not a number, so it can go into the payment request exactly as sent without
         * any conversion.
         */
        private String timestamp;
        /**
         * The server-computed signature over the other fields, so none of them should be changed
         * before they are handed on.
         */
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}

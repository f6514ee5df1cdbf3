/*
 * Holds a pay type, a default pay value, two URLs and a VipBean behind plain getters and setters,
 * with no checks or conversions.
 */
package lorroza.listenbooks.android.bean;

import com.google.gson.annotations.SerializedName;

public class PayBean {
    private String type;
    /**
     * Gson reads this from a JSON key of either default_pay or default and writes it as
     * default_pay; default is a Java keyword, so it cannot be the field's name.
     */
    @SerializedName(value = "default_pay", alternate = {"default"})
    private String default_pay;
    private String url_vip;
    private String url_recharge;
    private VipBean vip;

    public String getDefault_pay() {
        return default_pay;
    }

    public void setDefault_pay(String default_pay) {
        this.default_pay = default_pay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl_recharge() {
        return url_recharge;
    }

    public void setUrl_recharge(String url_recharge) {
        this.url_recharge = url_recharge;
    }

    public String getUrl_vip() {
        return url_vip;
    }

    public void setUrl_vip(String url_vip) {
        this.url_vip = url_vip;
    }


    public VipBean getVip() {
        return vip;
    }

    public void setVip(VipBean vip) {
        this.vip = vip;
    }
}

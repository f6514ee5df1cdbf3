/*
 * Mutable pair holding the chosen province and city names; it is filled through the setters, and
 * both fields start null until set.
 */
package lorroza.listenbooks.android.bean;

/**
 * 选择的省份和城市名（EventBus），提交时作为 province_id / city_id。
 */
public class CityNameBean {
    private String province;
    private String city;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

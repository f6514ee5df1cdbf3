/*
 * Three-level tree of province and city names read from the bundled city list; it holds names only
 * and no ids.
 */
package lorroza.listenbooks.android.bean;

import java.util.List;

/**
 * 省市列表，来自 assets/city.json：{"provinces":[{"provinceName":"","citys":[{"citysName":""}]}]}
 */
public class CityBean {
    private List<ProvincesBean> provinces;

    public List<ProvincesBean> getProvinces() {
        return provinces;
    }

    public static class ProvincesBean {
        private String provinceName;
        /**
         * The field name citys must match the JSON key as written, so renaming it breaks parsing
         * unless an annotation keeps the key.
         */
        private List<CitysBean> citys;

        public String getProvinceName() {
            return provinceName;
        }

        public List<CitysBean> getCitys() {
            return citys;
        }

        public static class CitysBean {
            private String citysName;

            public String getCitysName() {
                return citysName;
            }
        }
    }
}

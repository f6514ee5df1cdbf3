/*
 * Models the startup configuration response as one data object. It bundles an ad type flag,
 * splash-screen image addresses and a click address, payment settings, a launch activity pop-up
 * and a membership promotion. The nested types shown here are read-only holders that implement
 * Serializable. Their flags are ints compared against fixed values, and their strings are kept
 * exactly as received, so any parsing or comparison happens in the code that reads them.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 启动配置（server_check）：广告类型、启动图、支付方式、活动弹框和会员促销。
 */
public class ServerCheckBean extends BaseResponse {

    /**
     * Null when the response has no data object, so every read through getData needs a null check
     * first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * 1、2 第三方广告，3 显示 splashscreen 图片，其它不显示。
         */
        private int ad_type;
        /**
         * splashscreen and splashscreen_3x are two image addresses for the same start screen at
         * different densities, and the existing ad_type comment says it is shown only when ad_type
         * is 3.
         */
        private String splashscreen;
        private String splashscreen_3x;
        /**
         * The address tied to the start screen image, kept as an unparsed string.
         */
        private String splashscreen_url;
        private PayBean pay;
        private ActivitiesBean activities;
        private PayActivitiesBean pay_activities;

        public int getAd_type() {
            return ad_type;
        }

        public String getSplashscreen() {
            return splashscreen;
        }

        public String getSplashscreen_3x() {
            return splashscreen_3x;
        }

        public String getSplashscreen_url() {
            return splashscreen_url;
        }

        public PayBean getPay() {
            return pay;
        }

        public ActivitiesBean getActivities() {
            return activities;
        }

        public PayActivitiesBean getPay_activities() {
            return pay_activities;
        }

        /**
         * 启动活动弹框，open 为 1 时显示。
         */
        public static class ActivitiesBean implements Serializable {
            /**
             * Defaults to 0 when the key is absent, which by the rule above means the pop-up stays
             * hidden.
             */
            private int open;
            private String url;
            private ImagesBean images;

            public int getOpen() {
                return open;
            }

            public String getUrl() {
                return url;
            }

            public ImagesBean getImages() {
                return images;
            }

            public static class ImagesBean implements Serializable {
                private String x2;
                private String x3;

                public String getX2() {
                    return x2;
                }

                public String getX3() {
                    return x3;
                }
            }
        }

        /**
         * 会员促销活动，stop_time 为结束时间（秒），stop_time_show 为 1 时显示倒计时。
         */
        public static class PayActivitiesBean implements Serializable {
            private int open;
            /**
             * A String, not a number, so a caller must parse it (for example with Long.parseLong)
             * before comparing it with a clock. A non-numeric value would throw
             * NumberFormatException at that point, not during parsing here.
             */
            private String stop_time;
            /**
             * Defaults to 0 when absent, so the countdown is hidden unless the server sends 1.
             */
            private int stop_time_show;
            private BannerBean banner;

            public int getOpen() {
                return open;
            }

            public String getStop_time() {
                return stop_time;
            }

            public int getStop_time_show() {
                return stop_time_show;
            }

            public BannerBean getBanner() {
                return banner;
            }

            public static class BannerBean implements Serializable {
                private String x2;
                private String x3;

                public String getX2() {
                    return x2;
                }

                public String getX3() {
                    return x3;
                }
            }
        }
    }
}

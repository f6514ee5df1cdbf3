/*
 * Holds the task center state: today's listening time, claimable points, whether all points were
 * claimed, and three lists for duration tiers, tasks and points-for-membership exchanges. Only
 * ExchangeVipBean.time can be changed after creation; everything else is read-only through
 * getters.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 任务中心（voicedintegral_index）：今日收听时长（秒）、可领取的收听积分、任务和积分兑换会员列表。
 */
public class MissionBean extends BaseResponse {

    /**
     * Counted in seconds; e.g. 5400 means an hour and a half.
     */
    private int toady_read_duration;
    private int get_integral;
    /**
     * 0 表示今日积分还没有全部领取。
     */
    private int get_all_integral_status;
    /**
     * All three lists start empty, so their getters return an empty list, not null, on a fresh
     * instance.
     */
    private List<ReadDurationBean> read_duration_lists = new ArrayList<>();
    private List<TaskBean> task_lists = new ArrayList<>();
    private List<ExchangeVipBean> exchange_vip_lists = new ArrayList<>();

    public int getToady_read_duration() {
        return toady_read_duration;
    }

    public int getGet_integral() {
        return get_integral;
    }

    public int getGet_all_integral_status() {
        return get_all_integral_status;
    }

    public List<ReadDurationBean> getRead_duration_lists() {
        return read_duration_lists;
    }

    public List<TaskBean> getTask_lists() {
        return task_lists;
    }

    public List<ExchangeVipBean> getExchange_vip_lists() {
        return exchange_vip_lists;
    }

    /**
     * 收听时长档位，只用到条数。
     */
    public static class ReadDurationBean implements Serializable {
    }

    /**
     * type：1 签到，2 评论，3 收藏，4 引导视频，5 应用商店好评，6 下载应用；status：1 去完成，2
     * 去领取，3 已领取。
     */
    public static class TaskBean implements Serializable {
        private int id;
        private int type;
        /**
         * status and type are plain ints with no range check here; a value outside the listed
         * codes passes through unchanged.
         */
        private int status;
        private String name;
        private int integral;
        private String icon_2x;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public int getIntegral() {
            return integral;
        }

        public String getIcon_2x() {
            return icon_2x;
        }
    }

    /**
     * 积分兑换会员：花 integral 积分兑换 time 个 time_unit。
     */
    public static class ExchangeVipBean implements Serializable {
        /**
         * integral is the points cost. With integral 300, time 1 and a month unit, one month of
         * membership costs 300 points.
         */
        private int integral;
        private int time;
        private String time_unit;

        public int getIntegral() {
            return integral;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getTime_unit() {
            return time_unit;
        }
    }
}

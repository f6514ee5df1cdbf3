/*
 * Formats times for display. Millisecond timestamps become dates, durations in seconds become
 * clock text, countdown milliseconds become two-digit minute and second parts, and a timestamp's
 * distance from now becomes a Chinese relative phrase. Every date pattern goes through one private
 * helper that uses the Chinese locale and the device's default time zone.
 */
package lorroza.listenbooks.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，参数除 getRunningTime 外均为毫秒
 */
public class TimeUtil {
    /**
     * These are approximate units used only for relative times: a month is taken as 30 days and a
     * year as 365 days.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * threads.
     */
    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 时长（秒）转 "mm:ss"，满一小时为 "HH:mm:ss"，如 75 -> "01:15"
     */
    public static String getRunningTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // For example, 3725 s gives h=1, m=2, s=5 and prints "01:02:05", while 3599 s prints
        // "59:59".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /**
     * 日期 "yyyy-MM-dd"（章节更新时间）
     */
    public static String getTimeDay(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /**
     * 日期 "yyyy-MM-dd"（会员到期日）
     */
    public static String getTime_(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /**
     * 日期 "yyyy年MM月dd日"
     */
    public static String getTime__(long millis) {
        return format("yyyy年MM月dd日", millis);
    }

    /**
     * 日期时间 "yyyy-MM-dd HH:mm"
     */
    public static String getDateToString(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * 日期时间 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getTimeToString(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * 倒计时剩余的分钟部分，两位，如 "05"
     */
    public static String getDateMinute(long millis) {
        // Only the minutes past the whole hour are kept: 3,930,000 ms is 65 minutes and prints
        // "05".
        return String.format(Locale.CHINA, "%02d", millis / MINUTE % 60);
    }

    /**
     * 倒计时剩余的秒部分，两位
     */
    public static String getDateSecond(long millis) {
        return String.format(Locale.CHINA, "%02d", millis / 1000 % 60);
    }

    /**
     * 相对时间：刚刚、x分钟前、x小时前、x天前、x个月前、x年前
     */
    public static String getTimeFormatText(long millis) {
        // A future timestamp gives a negative diff and "刚刚". Each step needs strictly more than
        // one unit, so exactly 60,000 ms is still "刚刚" and 90 minutes prints "1小时前".
        long diff = System.currentTimeMillis() - millis;
        if (diff > YEAR) {
            return diff / YEAR + "年前";
        }
        if (diff > MONTH) {
            return diff / MONTH + "个月前";
        }
        if (diff > DAY) {
            return diff / DAY + "天前";
        }
        if (diff > HOUR) {
            return diff / HOUR + "小时前";
        }
        if (diff > MINUTE) {
            return diff / MINUTE + "分钟前";
        }
        return "刚刚";
    }
}

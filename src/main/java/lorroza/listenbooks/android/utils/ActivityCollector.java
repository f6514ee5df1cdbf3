/*
 * Static registry of live activities kept in a plain list, used to ask whether an activity of a
 * given class is still open.
 */
package lorroza.listenbooks.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的 Activity 列表：BaseActivity 在 onCreate 中 add，在 onDestroy 中 remove
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // Null and duplicate adds are ignored, so each activity appears at most once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 该类的 Activity 是否仍然打开（未 finish）
     */
    public static boolean isActivityExist(Class<?> clz) {
        for (Activity activity : activities) {
            // Requires an exact class match, so a subclass does not count; instances that are
            // finishing are skipped.
            if (activity.getClass().equals(clz) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}

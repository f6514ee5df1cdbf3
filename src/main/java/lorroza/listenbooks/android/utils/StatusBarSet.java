/*
 * Switches dark status-bar styling on vendor Android builds by reaching hidden window members
 * through reflection. The two methods are independent, and each reports through its boolean result
 * whether the hidden members were found and set.
 */
package lorroza.listenbooks.android.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarSet {

    public static final String MEIZU = "meizu";
    public static final String XIAOMI = "Xiaomi";

    /**
     * 设置小米深色样式的statusbar
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // The setter is looked up on the window's runtime class, which may be a vendor subclass.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // Passing the flag as the mask changes only that bit: the flag as value sets it, and 0
            // clears it.
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置魅族深色样式的statusbar图标
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // getDeclaredField throws on builds without these hidden fields, which gives
                // false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The field is static, hence the null receiver.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // OR sets the bit and AND-NOT clears it, leaving the other flags intact; e.g.
                    // 0b0101 with bit 0b0010 becomes 0b0111 when set and stays 0b0101 when
                    // cleared.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Reapplying the params makes the window pick up the edited flags.
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

}

/*
 * Reads screen width and height in pixels from the system-wide Resources display metrics, so
 * callers need no Context.
 */
package lorroza.listenbooks.android.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

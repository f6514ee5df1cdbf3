// Stand-in for the unserved Umeng share SDK (share service not rebuilt): the running app's package name.
package com.umeng.socialize.utils;

import android.app.Application;

public final class ContextUtil {

    /** Package name of the current application, or null when none is running. */
    public static String getPackageName() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getPackageName();
        } catch (Exception e) {
            return null;
        }
    }
}

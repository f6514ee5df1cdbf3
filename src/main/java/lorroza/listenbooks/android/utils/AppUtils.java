/*
 * Treats any non-empty token stored in preferences as the logged-in state. Clearing that key logs
 * the user out. The Context overload also opens the login screen when no token is present.
 */
package lorroza.listenbooks.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lorroza.listenbooks.android.activity.LoginActivity;

/**
 * 登录状态：以偏好设置中保存的 token 为准
 */
public class AppUtils {
    private static final String TOKEN = "token";

    public static String getToken() {
        // The empty default means a missing key reads as logged out.
        return PreferenceHelper.getString(TOKEN, "");
    }

    /**
     * 只判断是否已登录
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 判断是否已登录，未登录时打开登录页
     */
    public static boolean isLogin(Context context) {
        if (isLogin()) {
            return true;
        }
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            // 非 Activity（如 Application）启动时需要新任务栈
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        // Returns false even after starting the login screen, so the caller still stops the action
        // it was guarding.
        return false;
    }

    /**
     * 清除 token（退出登录）
     */
    public static void clearToken() {
        PreferenceHelper.remove(TOKEN);
    }
}

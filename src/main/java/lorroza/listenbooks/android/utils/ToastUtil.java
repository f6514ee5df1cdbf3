/*
 * Shows short or long toasts with the application context and ignores null or empty text. A call
 * on the main thread shows the toast at once; a call from any other thread is posted to the main
 * looper through one shared handler.
 */
package lorroza.listenbooks.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import lorroza.listenbooks.android.MyApplication;

/**
 * Toast 工具，可在任意线程调用，实际显示总在主线程
 */
public class ToastUtil {
    /**
     * Bound to the main looper once, so every posted toast runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getInstance(), text, duration).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getInstance(), text, duration).show();
                }
            });
        }
    }
}

// Stand-in for the unserved QQ Connect SDK (sign-in service not rebuilt): there is no QQ client here, so a login ends cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Tencent {
    private static final String TAG = "Tencent";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** No login can complete without the QQ client, so there is never a session. */
    public boolean isSessionValid() {
        return false;
    }

    /**
     * Without the QQ client the login page cannot be finished: the listener hears onCancel on the
     * main thread, as when the user leaves the login page.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        Log.w(TAG, "QQ client not available, login for app " + appId + " cancelled");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /** No QQ activity is ever started, so no activity result belongs to the SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

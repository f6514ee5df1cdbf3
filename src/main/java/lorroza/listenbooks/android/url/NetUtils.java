/*
 * Reads the active network from the system connectivity service through the application instance,
 * so callers need no Context. Both checks treat a missing manager or a missing active network as
 * offline.
 */
package lorroza.listenbooks.android.url;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lorroza.listenbooks.android.MyApplication;

/**
 * 网络状态判断，用应用的 Context，可在任何地方调用
 */
public class NetUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is unavailable, and the callers then report false.
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean checkNetworkUnobstructed() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前连接是否是 WIFI（否则是流量）
     */
    public static boolean isWifiOpen() {
        NetworkInfo info = getActiveNetworkInfo();
        // Any other connected type, such as mobile data, returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

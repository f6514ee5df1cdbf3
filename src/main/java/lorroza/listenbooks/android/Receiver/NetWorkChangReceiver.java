package lorroza.listenbooks.android.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.callback.NotifyControl;
import lorroza.listenbooks.android.url.NetUtils;

/**
 * Registered for CONNECTIVITY_ACTION by PlayService (and the download list). When a network is
 * back, the player is rebuilt; PlayService.initializePlayer only acts after a playback error
 * caused by a lost network, so other changes leave playback alone.
 */
public class NetWorkChangReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only CONNECTIVITY_ACTION is handled, so other registered actions do nothing.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // Losing the network does nothing here; only a working network triggers a rebuild.
        if (NetUtils.checkNetworkUnobstructed()) {
            NotifyControl control = ListenerManager.getInstance().getNotifyControl();
            // Null when the play service has not registered its control.
            if (control != null) {
                control.initializePlayer();
            }
        }
    }
}

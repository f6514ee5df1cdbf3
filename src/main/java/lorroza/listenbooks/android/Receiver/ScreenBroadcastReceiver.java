package lorroza.listenbooks.android.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.callback.NotifyControl;
import lorroza.listenbooks.android.utils.PreferenceHelper;

/**
 * Registered by PlayService for SCREEN_ON, SCREEN_OFF and USER_PRESENT. When the screen goes off
 * while a book or station is playing and the lock screen player is switched on in Settings, the
 * service opens LockScreenActivity.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // SCREEN_ON and USER_PRESENT also arrive, but only SCREEN_OFF acts.
        if (intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        // The lock screen setting counts as on when it was never saved.
        if (PreferenceHelper.getIsPlay() && PreferenceHelper.getBoolean(PreferenceHelper.OPEN_LOCK_SCREEN, true)) {
            NotifyControl control = ListenerManager.getInstance().getNotifyControl();
            if (control != null) {
                control.startLockScreen();
            }
        }
    }
}

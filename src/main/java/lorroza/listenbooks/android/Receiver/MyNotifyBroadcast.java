/*
 * Turns playback notification button broadcasts and headset or media key events into calls on the
 * NotifyControl held by ListenerManager. onReceive chooses by action string, and media button
 * intents go to onMediaButton, which filters the key event before mapping key codes onto the same
 * control methods. Nothing happens while no control is registered.
 */
package lorroza.listenbooks.android.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.callback.NotifyControl;
import lorroza.listenbooks.android.utils.PreferenceHelper;

/**
 * Buttons of the playback notification (actions play, pause, pre, next, close, set by
 * PlayService.setNotification) and headset/media keys (PlayService registers this class as the
 * media button receiver). Both are handed to the service through its NotifyControl.
 */
public class MyNotifyBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyControl control = ListenerManager.getInstance().getNotifyControl();
        // A switch on a null string throws, so a null action is rejected before the switch,
        // together with a missing control.
        if (control == null || intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "play":
                control.play();
                break;
            case "pause":
                // 通知栏的播放/暂停键，pause() 在播放和暂停之间切换
                control.pause();
                break;
            case "pre":
                control.pre();
                break;
            case "next":
                control.next();
                break;
            case "close":
                control.close();
                break;
            case Intent.ACTION_MEDIA_BUTTON:
                // The KeyEvent comes from EXTRA_KEY_EVENT and may be absent; onMediaButton returns
                // on null.
                onMediaButton(control, (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
                break;
        }
    }

    /**
     * 耳机线控：按下时处理一次，长按的重复事件忽略
     */
    private void onMediaButton(NotifyControl control, KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        // HEADSETHOOK and PLAY_PAUSE both go to the toggling pause(), so a single headset button
        // alternates between playing and paused.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                control.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                control.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // pause() toggles, so it is only sent while playing
                if (PreferenceHelper.getIsPlay()) {
                    control.pause();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                control.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                control.pre();
                break;
        }
    }
}

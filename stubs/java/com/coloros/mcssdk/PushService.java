// Stand-in for the unserved OPPO push SDK (push service not rebuilt): base service that receives the three kinds of push message.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

/** Subclasses override processMessage; the base only logs what arrived. */
public class PushService extends Service {
    private static final String TAG = "PushService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage commandMessage) {
        Log.d(TAG, "command message");
    }

    public void processMessage(Context context, AppMessage appMessage) {
        Log.d(TAG, "app message: " + appMessage.getContent());
    }

    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        Log.d(TAG, "transparent message: " + sptDataMessage.getContent());
    }
}

// Stand-in for the unserved Umeng push SDK (push service not rebuilt): the activity a push notification opens; it hands its intent to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The notification's intent carries the push message JSON in the "body" extra; subclasses read
 * it in onMessage.
 */
public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
        Log.d("UmengNotifyClick", "notification opened: " + (intent == null ? null : intent.getStringExtra("body")));
    }
}

package lorroza.listenbooks.android;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import lorroza.listenbooks.android.activity.MainActivity;

/**
 * Opens the app for a push message, as MipushActivity does for a notification click: the message
 * is the push JSON, body.activity names the screen to open and every value of extra goes into its
 * intent. MainActivity is started first so that back from that screen lands in the app.
 */
public class MessageDispatcher {

    /**
     * Does nothing for a null context or empty content. Otherwise MainActivity opens even when the
     * JSON cannot be parsed or names no screen.
     */
    public static void dispatch(Context context, String content) {
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }
        // Started before parsing, so a bad message still brings the app forward and back from the
        // target screen lands in MainActivity.
        Intent main = new Intent(context, MainActivity.class);
        // 可能在 Service 中调用，没有 Activity 任务栈
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);

        try {
            JSONObject message = new JSONObject(content);
            JSONObject body = message.optJSONObject("body");
            // A missing body or empty body.activity stops here, with only MainActivity opened.
            String activity = body == null ? "" : body.optString("activity");
            if (TextUtils.isEmpty(activity)) {
                return;
            }
            Intent target = new Intent(Intent.ACTION_MAIN);
            target.addCategory(Intent.CATEGORY_LAUNCHER);
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // activity is a class name looked up in this app's own package.
            target.setClassName(context, activity);
            JSONObject extra = message.optJSONObject("extra");
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every extra value is put as a String, whatever its JSON type.
                    target.putExtra(key, extra.optString(key));
                }
            }
            // 只打开本应用里存在的界面
            if (target.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(target);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

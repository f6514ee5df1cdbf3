/*
 * Handles a push notification click through the base class's onMessage, which passes the message
 * body to a Handler. The Handler opens MainActivity and then builds a launcher intent. If the
 * body's JSON names an activity, that intent is aimed at it, and the message's extra map is copied
 * in as string extras before the intent is started. The activity then finishes itself.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MipushActivity extends UmengNotifyClickActivity{
	public String url="url";
	public String Type="type";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public void onMessage(Intent intent) {
			super.onMessage(intent);  
			String body = intent.getStringExtra("body");
			// Message.obtain takes a pooled Message, and the body string travels in obj.
			Message message = Message.obtain();
			message.obj=body;
			handler.sendMessage(message);
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent2 = new Intent();
			intent2.setClass(MipushActivity.this, MainActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			Intent intent3 = new Intent(Intent.ACTION_MAIN);
	        intent3.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			addMessageToIntent(intent3,(String) msg.obj);
			 MipushActivity.this.finish();
		};
	};
	private void addMessageToIntent(Intent intent, String result){
        UMessage msg=null;
         Gson gson = new Gson();
        // Gson reads the same JSON into UMessage; if the result or its extra map is null, nothing
        // is started.
        msg = gson.fromJson(result, UMessage.class);
        // 通知体中的 body.activity 指定要打开的界面
        if (null != intent && null != msg && null != msg.extra) {
        	try {
        		JSONObject ob=new JSONObject(result.toString());
        		JSONObject body=ob.getJSONObject("body");
        		String activity=body.getString("activity");
        		// An empty activity name leaves the launcher intent as built; a missing key throws
        		// a JSONException, which is logged while the extras are still copied and the
        		// intent started.
        		if (!TextUtils.isEmpty(activity)) {
        			intent.setClassName(this, activity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            Set<Map.Entry<String, String>> set = msg.extra.entrySet();
            for (Map.Entry map : set) {
                String key = (String) map.getKey();
                String value = (String) map.getValue();
                // Entries with a null key are skipped, and each value is cast to String.
                if (key != null) {
                    intent.putExtra(key, value);
                }
            }
            startActivity(intent);
        }
    }
}

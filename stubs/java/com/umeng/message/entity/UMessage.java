// Stand-in for the unserved Umeng push SDK (push service not rebuilt): a push message parsed from its JSON body.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Push JSON: {"msg_id": ..., "display_type": ..., "body": {...}, "extra": {"key": "value", ...}}.
 * Gson fills the same fields by name.
 */
public class UMessage {
    public String msg_id;
    public String display_type;
    /** The custom key-value pairs of the message. */
    public Map<String, String> extra;

    private UMessage() {
        // for Gson
    }

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id", null);
        display_type = json.optString("display_type", null);
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson != null) {
            extra = new HashMap<>();
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extraJson.getString(key));
            }
        }
    }
}

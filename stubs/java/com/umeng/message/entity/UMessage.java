// Stand-in for the unserved Umeng push SDK (push service not rebuilt): a push message parsed from its JSON body.
package com.umeng.message.entity;

import java.util.Map;

/**
 * Push JSON: {"msg_id": ..., "display_type": ..., "body": {...}, "extra": {"key": "value", ...}}.
 * Gson fills the custom pairs by name.
 */
public class UMessage {
    /** The custom key-value pairs of the message. */
    public Map<String, String> extra;
}

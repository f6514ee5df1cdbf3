// Stand-in for the unserved LitePal library: only its debug log helper, which writes to android.util.Log.
package org.litepal.util;

import android.util.Log;

public final class LogUtil {

    public static void d(String tagName, String message) {
        Log.d(tagName, message);
    }
}

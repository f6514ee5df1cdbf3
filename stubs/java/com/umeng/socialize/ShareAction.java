// Stand-in for the unserved Umeng share SDK (share service not rebuilt): a share ends in onError because the target app is not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** A UMWeb, UMImage or UMMin. */
    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Heard only when a share board is shown; with setPlatform no board is shown. */
    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        return this;
    }

    /** Reports onStart, then onError (target app not installed), on the main thread. */
    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        // Without a callback nothing is shared or reported, unlike Umeng, which still hands the
        // media to the target app.
        if (listener == null) {
            return;
        }
        final String what = media == null ? "nothing" : media.getClass().getSimpleName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                listener.onError(target, new IllegalStateException(
                        "cannot share " + what + ": " + target + " client is not installed"));
            }
        });
    }
}

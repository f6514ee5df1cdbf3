// Stand-in for the unserved Pangle ad SDK (ad service not rebuilt): a loaded template (banner) ad (never produced here).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.List;

public interface TTNativeExpressAd {

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    void render();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    /** One of the TTAdConstant.INTERACTION_TYPE_* values. */
    int getInteractionType();

    void setDownloadListener(TTAppDownloadListener listener);

    /** Reasons the user can give for not wanting the ad. */
    List<FilterWord> getFilterWords();

    /** An own dialog that offers getFilterWords to the user. */
    void setDislikeDialog(Dialog dislikeDialog);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);
}

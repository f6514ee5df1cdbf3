// Stand-in for the unserved Pangle ad SDK (ad service not rebuilt): the default "not interested" choice of an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}

// Stand-in for the unserved Pangle ad SDK (ad service not rebuilt): constants of the ad requests.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** Screen orientation of a splash ad. */
    public static final int VERTICAL = 1;
    /** Interaction type of an ad that downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}

// Stand-in for the unserved Pangle ad SDK (ad service not rebuilt): entry point, hands out the ad manager.
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    private static TTAdManager adManager;

    public static synchronized TTAdManager getAdManager() {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
        return adManager;
    }
}

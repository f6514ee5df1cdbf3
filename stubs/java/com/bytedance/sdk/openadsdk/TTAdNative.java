// Stand-in for the unserved Pangle ad SDK (ad service not rebuilt): the ad loader; there is no ad service, so every load reports no ad through onError.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    /** Error code reported by every load: no ad to show. */
    public static final int ERROR_NO_AD = -1;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    TTAdNative() {
    }

    /**
     * Never loads an ad; the Pangle SDK requests one from its service.
     */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_AD, noAd(adSlot));
            }
        });
    }

    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_AD, noAd(adSlot));
            }
        });
    }

    private static String noAd(AdSlot adSlot) {
        return "no ad for code id " + (adSlot == null ? null : adSlot.getCodeId());
    }

    /** Results arrive later on the main thread, as from a real request. */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

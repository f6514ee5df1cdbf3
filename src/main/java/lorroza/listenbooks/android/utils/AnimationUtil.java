/*
 * Fades a view in by animating its alpha property from a start value up to fully opaque over a
 * fixed 500 ms.
 */
package lorroza.listenbooks.android.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 简单的 View 动画
 */
public class AnimationUtil {
    private static final long DURATION = 500;

    /**
     * 淡入：透明度从 0 到 1
     */
    public static void alphaAnimator(View view) {
        alphaAnimator(view, 0f);
    }

    /**
     * 淡入：透明度从 alphaStep 到 1
     */
    public static void alphaAnimator(View view, float alphaStep) {
        if (view == null) {
            return;
        }
        // ObjectAnimator drives the view's alpha property by name. A start value of 0.5 fades in
        // from half transparent, and 0 fades in from invisible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alphaStep, 1f);
        animator.setDuration(DURATION);
        animator.start();
    }
}

package lorroza.listenbooks.android.utils;

import android.graphics.Color;

/**
 * 两个颜色之间的过渡色：shade 为 0 时是 fromColor，为 1 时是 toColor
 */
public class ColorShades {
    private int fromColor;
    private int toColor;
    private float shade;

    public ColorShades setFromColor(int fromColor) {
        this.fromColor = fromColor;
        return this;
    }

    public ColorShades setToColor(int toColor) {
        this.toColor = toColor;
        return this;
    }

    public ColorShades setShade(float shade) {
        this.shade = Math.max(0f, Math.min(1f, shade));
        return this;
    }

    public int generate() {
        int a = (int) (Color.alpha(fromColor) + (Color.alpha(toColor) - Color.alpha(fromColor)) * shade);
        int r = (int) (Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * shade);
        int g = (int) (Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * shade);
        int b = (int) (Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * shade);
        return Color.argb(a, r, g, b);
    }
}

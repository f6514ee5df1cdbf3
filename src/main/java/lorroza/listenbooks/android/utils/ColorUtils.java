/*
 * Holds a static palette of tag colors and returns a random entry. getRandom fills the palette
 * itself if setColor was never called.
 */
package lorroza.listenbooks.android.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 搜索标签的随机颜色
 */
public class ColorUtils {
    private static final List<Integer> colors = new ArrayList<>();
    private static final Random random = new Random();

    /**
     * 准备颜色表（搜索页打开时调用）
     */
    public static void setColor() {
        // Clearing first stops repeated calls from adding duplicate entries, which would skew the
        // random pick.
        colors.clear();
        String[] values = {"#FF6B81", "#FFA94D", "#FFD43B", "#69DB7C", "#38D9A9", "#4DABF7", "#748FFC", "#DA77F2"};
        for (String value : values) {
            colors.add(Color.parseColor(value));
        }
    }

    /**
     * 从颜色表中随机取一个颜色
     */
    public static int getRandom() {
        if (colors.isEmpty()) {
            setColor();
        }
        // nextInt(size) returns an index from 0 to size minus one, which is 0 to 7 for the eight
        // entries.
        return colors.get(random.nextInt(colors.size()));
    }
}

package lorroza.listenbooks.android.utils;

/**
 * 两个颜色之间的过渡色（首页适配器持有一个实例，目前没有调用它的方法）
 */
public class ColorShades {
}

/*
 * Single-value marker that routes the home play button to recommendations.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 没有收听记录时，从首页播放按钮跳到推荐页
 */
public enum HomeToRecommendEnum {
    TO_RECOMMEND_ENUM
}

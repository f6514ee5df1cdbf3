/*
 * Four markers, one for each collection or history list being cleared.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 清空列表：书籍收藏、电台收藏、书籍历史、电台历史
 */
public enum ClearListEnum {
    CLEAR_COLLECT_ENUM,
    CLEAR_RADIO_COLLECT_ENUM,
    CLEAR_HISTORY_ENUM,
    CLEAR_RADIO_HISTORY_ENUM
}

/*
 * Two values sent when the detail page collects or uncollects a book.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 书籍详情页收藏状态变化，通知播放页同步收藏按钮
 */
public enum BookDetailCollectEnum {
    COLLECT,
    CANCLE_COLLECT
}

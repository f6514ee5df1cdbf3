/*
 * Single-value marker telling listeners to hide the unread-message dot.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 消息已读，隐藏红点
 */
public enum ClearMsgDot {
    CLEAR_MSG_DOT
}

/*
 * Single-method listener that receives the content of an unread feedback message.
 */
package lorroza.listenbooks.android.callback;

public interface FeedBackMsg {
    void unreadMsg(String content);
}

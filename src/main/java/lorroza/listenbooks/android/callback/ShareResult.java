/*
 * Callback for the outcome of a share: success, failure or cancellation.
 */
package lorroza.listenbooks.android.callback;

public interface ShareResult {
    void success();
    void faild();
    void cancel();
}

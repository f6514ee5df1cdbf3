/*
 * Callback reporting success or error of a named HTTP action with its result.
 */
package lorroza.listenbooks.android.callback;

public interface HttpActionHandle {
    void handleActionSuccess(String action, Object result);
    void handleActionError(String action, Object result);
}

/*
 * Two-state outcome of a user info request: success or failure.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 获取用户信息的结果
 */
public enum GetUserInfoEnum {
    SUCCESS,
    FAILED
}

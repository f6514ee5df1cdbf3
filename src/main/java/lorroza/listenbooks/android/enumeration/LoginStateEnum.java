/*
 * Three login outcomes that listeners react to, including logging out.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 登录状态：登录成功、登录失败、退出登录
 */
public enum LoginStateEnum {
    SUCCESS,
    FAILED,
    OUT_LOGIN
}

/*
 * Single-value marker asking the dynamic list to reload.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 刷新动态列表
 */
public enum RefreshDynamicEnum {
    REFRESH
}

/*
 * Two-state result of an update check: a newer version or none.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 检查更新的结果：有新版本 / 没有新版本
 */
public enum HaveNewVersionEnum {
    HAVE,
    NOT_HAVE
}

/*
 * Single-value marker sent after an edited label set is saved.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 标签编辑保存成功
 */
public enum ClearLabelEnum {
    CLEAR_LABEL_ENUM
}

/*
 * Declares four operator type constants with no fields or behaviour of their own.
 */
package lorroza.listenbooks.android.url;

public enum OperatorType {
    CMCC, CU, CT, OTHER
}

/*
 * Payment outcomes that separate a coin top-up success from a membership purchase success.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 支付结果：充值成功、开通会员成功、失败
 */
public enum PayResultEnum {
    SUCCESS,
    OPEN_VIP_SUCCESS,
    FAILED
}

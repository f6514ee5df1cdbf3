/*
 * Turns a payment result map into three strings by picking the resultStatus, result and memo keys,
 * and renders them in toString.
 */
package lorroza.listenbooks.android.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝同步支付结果，由 PayTask.payV2 返回的 Map 构造：resultStatus 为 "9000" 表示支付成功。
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves every field null, so getResultStatus then returns null rather than
        // throwing.
        if (rawResult == null) {
            return;
        }
        // Other keys are ignored, and a missing key leaves its field null. For example, a map with
        // only resultStatus gives toString "resultStatus={9000};memo={null};result={null}".
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

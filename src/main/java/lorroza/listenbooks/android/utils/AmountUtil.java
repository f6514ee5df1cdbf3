/*
 * Converts amounts held in fen (hundredths of a yuan) into yuan strings, rounding half-up to two
 * decimals, either trimmed of trailing zeros or kept at exactly two places.
 */
package lorroza.listenbooks.android.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额工具：服务端金额单位为分，显示为元
 */
public class AmountUtil {

    /**
     * 分转元，去掉末尾的 0，如 1800 -> "18"，1850 -> "18.5"
     */
    public static String getFloat(double fen) {
        BigDecimal yuan = BigDecimal.valueOf(fen).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        yuan = yuan.stripTrailingZeros();
        // Stripping can leave a negative scale: 10000 fen gives 100.00, which strips to 1E+2.
        // setScale(0) brings it back to 100 before printing, while 1850 gives 18.50, which becomes
        // 18.5.
        return yuan.scale() < 0 ? yuan.setScale(0).toPlainString() : yuan.toPlainString();
    }

    /**
     * 分转元，保留两位小数，如 1800 -> "18.00"
     */
    public static String getFloat2(double fen) {
        return BigDecimal.valueOf(fen).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).toPlainString();
    }
}

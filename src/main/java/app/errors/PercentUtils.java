/*
 * Converts a paid fraction into a discount percent: 0.75 paid gives (1 - 0.75) × 100 = 25.00.
 */
package app.errors;

import java.math.BigDecimal;

public abstract class PercentUtils {

    public static BigDecimal discountPercent(final BigDecimal percentPayed) {
        return BigDecimal.ONE.subtract(percentPayed).multiply(BigDecimal.valueOf(100));
    }
}

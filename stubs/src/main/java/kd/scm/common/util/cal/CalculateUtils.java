package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in of the scm price calculation.
 */
public class CalculateUtils {

    /** The price without tax: taxPrice / (1 + rate%), rounded half up to scale. */
    public static BigDecimal calPrice(BigDecimal taxPrice, BigDecimal taxRate, int scale) {
        BigDecimal rate = taxRate == null ? BigDecimal.ZERO : taxRate;
        BigDecimal divisor = BigDecimal.ONE.add(rate.divide(new BigDecimal(100), 10, RoundingMode.HALF_UP));
        return (taxPrice == null ? BigDecimal.ZERO : taxPrice).divide(divisor, scale, RoundingMode.HALF_UP);
    }
}

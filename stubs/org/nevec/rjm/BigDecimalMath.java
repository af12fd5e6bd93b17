/*
 * Stand-in for the outside library org.nevec.rjm, which no package registry serves.
 * Only what com.lib.NumericEngine uses: the gamma function of a Rational. The math is handed on to
 * ch.obermuhlner:big-math (ch.obermuhlner.math.big.BigDecimalMath).
 */
package org.nevec.rjm;

import java.math.BigDecimal;
import java.math.MathContext;

public class BigDecimalMath {

    private BigDecimalMath() {
    }

    /**
     * Gamma function of x to the precision of mc.
     *
     * @throws ArithmeticException where gamma is not defined (0 and the negative integers)
     */
    public static BigDecimal Gamma(Rational x, MathContext mc) {
        MathContext work = new MathContext(mc.getPrecision() + 10, mc.getRoundingMode());
        return ch.obermuhlner.math.big.BigDecimalMath.gamma(x.toBigDecimal(work), work).round(mc);
    }
}

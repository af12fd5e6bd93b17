/*
 * Stand-in for the outside library org.nevec.rjm, which no package registry serves.
 * Only what com.lib.NumericEngine uses: a fraction of two BigIntegers. The math is handed on to
 * ch.obermuhlner:big-math (BigRational).
 */
package org.nevec.rjm;

import ch.obermuhlner.math.big.BigRational;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

public class Rational {

    final BigRational value;

    public Rational(BigInteger numerator, BigInteger denominator) {
        value = BigRational.valueOf(numerator, denominator);
    }

    BigDecimal toBigDecimal(MathContext mc) {
        return value.toBigDecimal(mc);
    }
}

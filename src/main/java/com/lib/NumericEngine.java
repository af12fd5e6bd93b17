package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.nevec.rjm.BigDecimalMath;
import org.nevec.rjm.Rational;

import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.TEN;
import static java.math.BigDecimal.ZERO;

/**
 * NumericEngine - arbitrary-precision arithmetic used by the calculator.
 * Gamma values are computed with BigDecimalMath.
 */

public final class NumericEngine {

    // Display precision
    private int precision;
    public int getPrecision(){return precision;}

    /**
     * Sets up the precision, the math contexts and the value limits for the active base.
     *
     * @param base active base
     * @param exactMode selects how the decimal limits are built
     * @param precision active display precision value
     * @param exponentLimit active exponent limit
     */
    public void initialize(NBase base, boolean exactMode, int precision, int exponentLimit) {
        this.precision = precision;
        this.exponentLimit = exponentLimit;

        this.base = base;

        // Working precision follows the display precision within fixed bounds
        workingPrecision = Math.min(Math.max(precision * 2, 10), MAX_SCALE) + 5;
        guardPrecision = workingPrecision - 2;

        // Math contexts for the working, guard and low precision
        mathContext = new MathContext(workingPrecision, RoundingMode.HALF_UP);
        guardContext = new MathContext(guardPrecision, RoundingMode.HALF_UP);
        lowContext = new MathContext(precision + SCALE_THREE, RoundingMode.HALF_UP);

        if (base == NBase.DEC) {
            upperLimit = buildConstant(exactMode, precision, exponentLimit);
            lowerLimit = getNegativeLimit(upperLimit);

            this.maxValue = new BigDecimal(exactMode ? CheckableGroup.decodeString("") + ((long) Math.pow(TEN_INT, exponentLimit)) : TextTableB.xorDecode("") + precision);
            this.negMaxValue = maxValue.negate();

            modulusExponent = ZERO_INT;
            this.exactMode = false;
        } else {
            upperLimit = baseHalfPower(base, precision);
            lowerLimit = negateAndDecrement(upperLimit);

            maxValue = negMaxValue = null;

            switch (base) {
                case BIN:
                    modulusExponent = precision;
                    break;
                case OCT:
                    modulusExponent = precision * EXPONENT_THREE;
                    break;
                case HEX:
                    modulusExponent = precision * FOUR.intValue();
                    break;
                default:
                    modulusExponent = ZERO_INT;
                    break;
            }
            this.exactMode = true;
        }
    }

    /**
     * Builds the decimal upper limit.
     *
     * @param exactMode selects the limit built from the exponent limit
     * @param precision active display precision
     * @param exponentLimit active exponent limit
     * @return the limit value
     */
    public BigDecimal buildConstant(boolean exactMode, int precision, int exponentLimit) {
        String s;
        if (exactMode) {
            s = TextTableB.xorDecode("") + ((long) Math.pow(10.0, exponentLimit));
        } else {
            s = CheckableGroup.decodeString("") + precision;
        }
        return new BigDecimal(s);
    }

    /**
     * @return the integer part of a value truncated out
     *
     * @param op1 the value to truncate
     */
    public BigDecimal truncate(BigDecimal op1) {
        if (op1.compareTo(MIN_BOUND) == 1 && op1.compareTo(ONE) == -1) {
            return ZERO;
        } else {
            BigInteger bi2 = op1.toBigInteger();
            return new BigDecimal(bi2);
        }
    }

    @Override
    public NumericEngine clone() {
        NumericEngine neng = new NumericEngine();

        neng.workingPrecision = workingPrecision;
        neng.guardPrecision = guardPrecision;
        neng.mathContext = new MathContext(mathContext.getPrecision(), mathContext.getRoundingMode());
        neng.guardContext = new MathContext(guardContext.getPrecision(), guardContext.getRoundingMode());
        neng.lowContext = new MathContext(lowContext.getPrecision(), lowContext.getRoundingMode());

        neng.base = base;
        neng.precision = precision;
        neng.exponentLimit = exponentLimit;
        neng.upperLimit = upperLimit;
        neng.lowerLimit = lowerLimit;
        neng.maxValue = maxValue;
        neng.negMaxValue = negMaxValue;
        neng.modulusExponent = modulusExponent;
        neng.exactMode = exactMode;

        return neng;
    }

    public MathContext getContext() {
        return mathContext;
    }

    public BigDecimal getNegativeLimit(BigDecimal op1) {
        return upperLimit.negate();
    }

    /**
     * @return the smallest integer that is greater than or equal to a value.
     *
     * @param op1 the value
     */
    public BigDecimal ceiling(BigDecimal op1) {
        if (op1.signum() >= 0 && op1.compareTo(ONE) == -1) {
            return ONE;
        } else if (op1.compareTo(MIN_BOUND) >= 0 && op1.signum() == -1) {
            return ZERO;
        } else {
            return op1.setScale(0, RoundingMode.CEILING);
        }
    }

    public BigDecimal floor(BigDecimal op1) {
        if (op1.signum() >= 0 && op1.compareTo(ONE) == -1) {
            return ZERO;
        } else if (op1.compareTo(MIN_BOUND) >= 0 && op1.signum() == -1) {
            return MIN_BOUND;
        } else {
            BigInteger bi = op1.toBigInteger();
            BigDecimal bd = new BigDecimal(bi);

            // If truncating changes the number and the number is negative, subtract 1
            if (bd.compareTo(op1) != 0 && op1.signum() == -1) {
                bd = bd.subtract(ONE);
            }

            return bd;
        }
    }

    /**
     * The maximum exponent of the decimal number.
     */
    private int exponentLimit;
    public int getExponentLimit(){return exponentLimit;}
    private int workingPrecision, guardPrecision;
    private static NumericEngine mgmenIns = null;

    public static NumericEngine createInstance() {
        return new NumericEngine();
    }

    public int getWorkingPrecision(){
        return workingPrecision;
    }

    public int getGuardPrecision(){
        return guardPrecision;
    }

    public static NumericEngine getInstance() {
        if (mgmenIns == null) {
            mgmenIns = new NumericEngine();
        }

        return mgmenIns;
    }



    public static final int PRECISION_LIMIT = 105;
    public static final int SCALE_THREE = 3;
    public static final int MAX_MAGNITUDE = 120;
    public static final int ONE_INT = 1;
    public static final int MAX_SCALE = 100;
    public static final int ZERO_INT = 0;
    public static final int TEN_INT = 10;
    public static final int EXPONENT_THREE = 3;
    public static final int NINE_INT = 9;
    public static final int SQRT_LIMIT = 31622776;
    public static final int FIVE_INT = 5;
    public static final int HUNDRED_INT = 100;


    public static final MathContext DEFAULT_CONTEXT = new MathContext(PRECISION_LIMIT, RoundingMode.HALF_UP);
    public static final BigDecimal PI = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal E_CONST = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_3 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_4 = new BigDecimal(TextTableB.xorDecode(""));

    public static final BigDecimal MATH_CONSTANT_5 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_6 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_7 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_8 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_9 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_10 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_11 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_12 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_13 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_14 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_15 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_16 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_17 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_18 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_19 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_20 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_21 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_22 = new BigDecimal(TextTableB.xorDecode(""));

    public static final BigDecimal MATH_CONSTANT_23 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_24 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_25 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_26 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_27 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MATH_CONSTANT_28 = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MATH_CONSTANT_29 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal LN10 = new BigDecimal(TextTableB.xorDecode(""));
    /**
     * log<sub>e</sub>(2)
     */
    public static final BigDecimal LN2 = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal DECODED_H = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal DECODED_MA = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MIN_BOUND = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal DECODED_V = new BigDecimal("");
    public static final BigDecimal DECODED_AA = new BigDecimal(CheckableGroup.decodeString(""));


    public static final BigDecimal TWO = BigDecimal.valueOf(2), THREE = BigDecimal.valueOf(3), FOUR = BigDecimal.valueOf(4), FIVE = BigDecimal.valueOf(5), SIX = BigDecimal.valueOf(6), EIGHT = BigDecimal.valueOf(8), NINE = BigDecimal.valueOf(9), TWELVE = BigDecimal.valueOf(12), FIFTEEN = BigDecimal.valueOf(15), SIXTEEN = BigDecimal.valueOf(16), EIGHTEEN = BigDecimal.valueOf(18), TWENTY = BigDecimal.valueOf(20), TWENTY_ONE = BigDecimal.valueOf(21), TWENTY_TWO_POINT_FIVE = BigDecimal.valueOf(22.5), TWENTY_FIVE = BigDecimal.valueOf(25), THIRTY = BigDecimal.valueOf(30), THIRTY_THREE = BigDecimal.valueOf(33), THIRTY_SIX = BigDecimal.valueOf(36), FORTY = BigDecimal.valueOf(40), FORTY_FIVE = BigDecimal.valueOf(45), FIFTY = BigDecimal.valueOf(50), FIFTY_FOUR = BigDecimal.valueOf(54), SIXTY = BigDecimal.valueOf(60), SIXTY_SEVEN_POINT_FIVE = BigDecimal.valueOf(67.5), SEVENTY_TWO = BigDecimal.valueOf(72), SEVENTY_FIVE = BigDecimal.valueOf(75), EIGHTY = BigDecimal.valueOf(80), NINETY = BigDecimal.valueOf(90), HUNDRED = BigDecimal.valueOf(100), ONE_SIXTY = BigDecimal.valueOf(160), ONE_EIGHTY = BigDecimal.valueOf(180), TWO_HUNDRED = BigDecimal.valueOf(200), TWO_FIFTY = BigDecimal.valueOf(250), TWO_FIFTY_SIX = BigDecimal.valueOf(256), THREE_SIXTY = BigDecimal.valueOf(360), FOUR_HUNDRED = BigDecimal.valueOf(400), SEVEN_SIXTY_EIGHT = BigDecimal.valueOf(768), EIGHT_TEN = BigDecimal.valueOf(810), THOUSAND = BigDecimal.valueOf(1000), THOUSAND_TWENTY_FOUR = BigDecimal.valueOf(1024), THREE_THOUSAND_SIX_HUNDRED = BigDecimal.valueOf(3600), TEN_THOUSAND = BigDecimal.valueOf(10000), HUNDRED_THOUSAND = BigDecimal.valueOf(100000), MILLION = BigDecimal.valueOf(1000000);
    public static final BigDecimal TWO_PI = PI.multiply(TWO);
    public static final BigDecimal HALF_PI = PI.divide(TWO, DEFAULT_CONTEXT);
    public static final BigDecimal QUARTER_PI = PI.divide(BigDecimal.valueOf(4), DEFAULT_CONTEXT);
    public static final BigDecimal INT_MIN = BigDecimal.valueOf(Integer.MIN_VALUE);
    public static final BigDecimal MINUS_ONE = BigDecimal.ONE.negate();
    // Zero entered with a minus sign: told apart from BigDecimal.ZERO by identity (EditableNumber.isNegative)
    public static final BigDecimal NEGATIVE_ZERO = new BigDecimal(BigInteger.ZERO);
    public static final BigDecimal INT_MAX = BigDecimal.valueOf(Integer.MAX_VALUE);
    public static final BigDecimal MAX_ANGLE = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal MAX_FRACTIONAL_MAGNITUDE = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal MIN_INTEGER_MAGNITUDE = new BigDecimal(TextTableB.xorDecode(""));
    public static final BigDecimal FRACTION_MAX = new BigDecimal(CheckableGroup.decodeString(""));
    public static final BigDecimal FRACTION_MIN = new BigDecimal(TextTableB.xorDecode(""));

    // Number of bits of the active integer base
    private int modulusExponent;
    public BigDecimal getMinValue() {
        return lowerLimit;
    }

    /**
     * Minimum and maximum values allowed.
     */
    private BigDecimal upperLimit, lowerLimit;
    public BigDecimal getMaxValue(){return upperLimit;}

/**
 * <ul>
 * <li>{@link MathContext} instances to be used by BigDecimal
 * </ul>
 */
public MathContext mathContext;


    private boolean exactMode;
    private NBase base;
    private BigDecimal maxValue, negMaxValue;
    private MathContext guardContext, lowContext;


    /**
     * Computes the upper limit of an integer base - see {@link #initialize(NBase, boolean, int, int)
     * initialize()}
     *
     * @param radix active base
     * @param precision active display precision
     * @return radix to the power of precision, divided by 2
     */
    public BigDecimal baseHalfPower(NBase radix, int precision) {
        BigDecimal b_base = BigDecimal.valueOf(radix.getRadix());

        return b_base.pow(precision).divide(TWO);
    }

    public NBase getBase(){
        return base;
    }


    /**
     * Computes the lower limit of an integer base.
     *
     * @param value current limit value
     * @return value * -1 -1
     */
    public BigDecimal negateAndDecrement(BigDecimal value) {
        return value.negate().subtract(ONE);
    }

    private NumericEngine() {
    }

    /**
     * Checks if value is positive.
     *
     * @param op1 the value to check
     * @return <b>true</b> if the value is positive
     */
    public boolean isPositive(BigDecimal op1) {
        return op1.signum() == ONE_INT;
    }

    /**
     * Gets the power of ten of the leading digit of a value (e.g. 1000 turns in 3)
     *
     * @param op1 number to work with
     * @return order of magnitude
     */
    public int orderOfMagnitude(BigDecimal op1) {
        int magnitude = -op1.scale(); // Power of ten of the unscaled value

        op1 = op1.scaleByPowerOfTen(-magnitude).abs(); // Scale to whole numbers

        if (op1.compareTo(ZERO) == 0) {
            return ZERO_INT; // for 0.00, return 0
        } else if (op1.compareTo(TEN) != -1) { // For numbers >= 10
            while (op1.compareTo(TEN) != -1) { // Truncate to one digit and increase magnitude
                op1 = op1.divide(TEN);
                ++magnitude;
            }
        } else if (op1.compareTo(ONE) == -1) { // For numbers < 1
            while (op1.compareTo(ONE) == -1) { // Expand and decrease magnitude
                op1 = op1.multiply(TEN);
                --magnitude;
            }
        }

        return magnitude; // For 1 ≤ op1 < 10, just return magnitude
    }

    /**
     * Performs an integer check on op1.
     *
     * @param op1 the value to be tested
     * @return <b>true</b> if op1 is an integer
     */
    public boolean isInteger(BigDecimal op1) {
        if (op1.signum() == 0) {
            return true;
        } else if (op1.abs().compareTo(MAX_FRACTIONAL_MAGNITUDE) > 0) {
            // Large values are treated as integers
            return true;
        } else if (op1.abs().compareTo(MIN_INTEGER_MAGNITUDE) < 0) {
            // Small non-zero values can't be integers
            return false;
        } else {
            // Check if the BigInteger conversion yields the same
            // value as op1. If so, then op1 is an integer.
            BigInteger bi = op1.toBigInteger();
            BigDecimal bd = new BigDecimal(bi);

            return (bd.compareTo(op1) == 0);
        }
    }

    /**
     * Checks that a value lies within the allowed range of values
     *
     * @param op value to evaluate
     * @return zero if the value is too small to be kept (below the decimal threshold, or a fraction in an integer
     * base), otherwise the value
     * @exception CalculatorException if the value is outside the limits of the active base
     */
    public BigDecimal checkRange(BigDecimal op) {
        if (op.compareTo(upperLimit) >= 0 || op.compareTo(lowerLimit) <= 0) {
            throw new CalculatorException(CalculatorError.OUT_OF_RANGE);
        } else if (!exactMode && op.compareTo(maxValue) <= 0 && op.compareTo(negMaxValue) >= 0
                || exactMode && op.compareTo(ONE) < 0 && op.compareTo(MIN_BOUND) > 0) {
            return isZero(op) ? op : ZERO;
        } else {
            return op;
        }
    }

    /**
     * Rounds a value to the accepted base and precision mode.
     *
     * @param op1 the value to round
     * @param roundIntermdiateCalc means it's an intermdiateCalc calculation
     */
    public BigDecimal roundTo(BigDecimal op1, boolean roundIntermdiateCalc) {

        if (exactMode && !roundIntermdiateCalc) {
            return floor(countSignificantDigits(op1) > guardPrecision ? op1.round(guardContext) : op1);
        }

        int magnitude = countSignificantDigits(op1);

        if (roundIntermdiateCalc) {
            if (magnitude > workingPrecision) {
                return op1.round(mathContext);
            }
        } else {
            if (magnitude > guardPrecision) {
                return op1.round(guardContext);
            }
        }

        return op1;
    }

    /**
     * Compares up to workingPrecision leading characters of two values to
     * see if they are the same.
     *
     * @param op1 the first value
     * @param op2 the second value
     * @return <b>true</b> if the leading characters are the same
     */
    public boolean sameLeadingDigits(BigDecimal op1, BigDecimal op2) {
        final int COMPARE_LENGTH = workingPrecision; // Same as precision

        String s1 = op1.toPlainString(); // Prepare strings for comparison
        String s2 = op2.toPlainString();
        int compLength = COMPARE_LENGTH; // Number of characters to compare

        if (s1.indexOf(CheckableGroup.decodeString("")) == 0) {
            ++compLength;
        }

        if (s1.indexOf(TextTableB.xorDecode("")) != -1) {
            ++compLength;
        }

        // Avoid `index out of bounds` surprise
        s1 = s1.substring(ZERO_INT, compLength > s1.length() ? s1.length() : compLength);

        s2 = s2.substring(ZERO_INT, compLength > s2.length() ? s2.length() : compLength);

        return s1.equals(s2); // See if they are the same

    }

    /**
     * Performs an conditional check on op1 - if a value is 0.
     *
     * @param op1 the value to be tested
     * @return <b>true</b> if the value is equal to 0
     */
    public boolean isZero(BigDecimal op1) {
        return op1.signum() == ZERO_INT;
    }

    /**
     * Counts the number of significant digits a value has.
     *
     * @param op1 the value to analyze
     * @return the number of significant digits in the value
     */
    public int countSignificantDigits(BigDecimal op1) {
        return op1.stripTrailingZeros().precision();
    }

    /**
     * Performs an odd integer check on a value.
     * @param op1 the value
     */
    public boolean isOddInteger(BigDecimal op1) {
        if (orderOfMagnitude(op1) > MAX_MAGNITUDE) {
            return false; // Really big numbers can't be odd.
        }

        try {
            return op1.remainder(TWO, mathContext).compareTo(ONE) == 0;
        } catch (ArithmeticException ae) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
    }

    /**
     * Performs an even integer check on a value.
     *
     * @param op1 the value
     * @return <b>true</b> if value is an even integer
     *
     */
    public boolean isEvenInteger(BigDecimal op1) {
        if (orderOfMagnitude(op1) > MAX_MAGNITUDE) {
            return true; // Really big numbers can't be odd.So they're even.
        }

        try {
            return isZero(op1.remainder(TWO, mathContext));
        } catch (ArithmeticException ae) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
    }

    public boolean isNegative(BigDecimal op1) {
        return op1.signum() == -ONE_INT;
    }

    /**
     * Rounds a final result
     *
     * @param num number to be rounded
     * @return num rounded by {@link #roundTo(BigDecimal, boolean)} for a final result
     */
    private BigDecimal roundResult(BigDecimal num) {
        return roundTo(num, false);
    }

    /**
     * Adds two BigDecimal objects.
     * @param op1 the first op1
     * @param op2 the second op1
     *
     * @return the result of <i>op1</i> + <i>op2</i>, range checked and rounded; or <i>op2</i> if <i>op1</i> is 0
     * or <i>op1</i> if <i>op2</i> is 0 when their exponents are far apart
     */
    public BigDecimal add2(BigDecimal op1, BigDecimal op2) {
        int magnitude1 = getExponentOf(op1);
        int magnitude2 = getExponentOf(op2);

        // Truncate digits that make no arithmetic contribution
        if (Math.abs(magnitude1 - magnitude2) > MAX_MAGNITUDE)
            if (op1.signum() == 0) {
                return op2;
            } else if (op2.signum() == 0) {
                return op1;
            } else if (magnitude1 > magnitude2) {
                return op1;
            } else {
                return op2;
            }

        return roundResult(checkRange(op1.add(op2, mathContext)));
    }

    /**
     * Converts an operand from one unit to another
     *
     * @param op1 operand
     * @param item1 first unit
     * @param item2 second unit
     */
    public BigDecimal convertUnit(BigDecimal op1, CalculatorItem item1, CalculatorItem item2) {
        if (item1 == item2) {
            return op1; // Ignore if the conversion is between the same units
        }

        op1 = item1.isEnabled() ? op1.negate() : op1;
        op1 = op1.add(item1.getSecondaryValue(), mathContext);

        if (item1.isHidden()) {
            if (op1.signum() == 0) {
                op1 = ZERO;
            } else {
                op1 = ONE.divide(op1, mathContext);
            }
        }

        op1 = op1.multiply(item1.getValue(), mathContext).divide(item2.getValue(), mathContext);

        if (item2.isHidden()) {
            if (op1.signum() == 0) {
                op1 = ZERO;
            } else {
                op1 = ONE.divide(op1, mathContext);
            }
        }

        op1 = op1.subtract(item2.getSecondaryValue(), mathContext);
        op1 = item2.isEnabled() ? op1.negate() : op1;

        checkRange(op1);

        op1 = roundResult(op1);

        return op1;
    }

    /**
     * Maps values at or above half of base<sup>precision</sup> to negative values.
     *
     * @param op1 the op1
     * @param base NBase object
     * @param precision the exponent of the base
     * @return op1, minus base<sup>precision</sup> if op1 is at least half of it
     */
    public BigDecimal reduceBaseResidue(BigDecimal op1, NBase base, int precision) {
        BigDecimal b_base = BigDecimal.valueOf(base.getRadix());

        BigDecimal base_exp = b_base.pow(precision);
        BigDecimal base_exp_div_2 = base_exp.divide(TWO);

        if (op1.compareTo(base_exp_div_2) != -1) {
            op1 = op1.subtract(base_exp_div_2.multiply(TWO));
        }

        return op1;
    }

    /**
     * Normalizes a value to be in the range of the current base
     *
     * @param op1 the value to normalize
     *
     * @return a normalized value
     */
    public BigDecimal normalizeToBase(BigDecimal op1) {
        return reduceBaseResidue(op1, base, precision);
     }


    /**
     * Gets the exponent of an op1.
     *
     * @param op1 the op1.
     *
     * @return the exponent of <i>op1</i> in scientific notation
     */
    public int getExponentOf(BigDecimal op1) {
        final int scale = op1.scale();

        return op1.precision() - scale - 1;
    }

    /**
     * Maps a negative value to its positive counterpart modulo base<sup>precision</sup>.
     * This helps make shift and complement arithmetic easier
     *
     * @param op1 the op
     * @param base the base
     * @param precision the exponent of the base
     * @return op1 + base<sup>precision</sup> if op1 is negative, otherwise op1
     */
    public BigDecimal adjustNegative(BigDecimal op1, NBase base, int precision) {
        BigDecimal b_base = BigDecimal.valueOf(base.getRadix());
        BigDecimal base_exp = b_base.pow(precision);
        BigDecimal base_exp_div_2 = base_exp.divide(TWO);
        BigDecimal base_exp_div_2_times_n = base_exp_div_2.multiply(TWO);

        if (op1.signum() == -1) {
            op1 = op1.add(base_exp_div_2_times_n);
        }

        return op1;
    }

    public BigDecimal negate3(BigDecimal op1) {
        return op1.negate();
    }

    /**
     * Compares the absolute value of a value to some non-negative BigDecimal.
     *
     * @param op1 the value
     * @param upperlimit the absolute value that <i>op1</i> will be compared to
     * @return <b> true</b> if <i> op1</i> is not larger than <i>upperlimit</i> in absolute terms
     */
    public boolean isWithinAbs(BigDecimal op1, BigDecimal upperlimit) {
        return op1.abs().compareTo(upperlimit) <= 0;
    }

    /**
     * Subtracts one BigDecimal from the another.
     *
     * @param op1 the first op
     * @param op2 the second op
     *
     * @return the result of <i>op1</i> &minus;&nbsp;<i>op2</i>, range checked and rounded; or <i>-op2</i> if
     * <i>op1</i> is 0 or <i>op1</i> if <i>op2</i> is 0 when their exponents are far apart
     */
    public BigDecimal subtract2(BigDecimal op1, BigDecimal op2) {
        int magnitude1 = getExponentOf(op1);
        int magnitude2 = getExponentOf(op2);

        if (Math.abs(magnitude1 - magnitude2) > MAX_MAGNITUDE)
        // Truncate digits that make no arithmetic contribution.
        {
            if (op1.signum() == 0) {
                return op2.negate();
            } else if (op2.signum() == 0) {
                return op1;
            } else if (magnitude1 > magnitude2) {
                return op1;
            } else {
                return op2.negate();
            }
        }

        return roundResult(checkRange(op1.subtract(op2, mathContext)));
    }

    /**
     * Wraps a negative value into the unsigned range of the current base
     *
     * @param op1 the value to wrap
     * @return the wrapped value
     */
    public BigDecimal wrapToBase(BigDecimal op1) {
        return adjustNegative(op1, base, precision);
    }

    /**
     * Performs a division operation
     *
     * @param op1 the dividend
     * @param op2 the divisor
     * @return the result of <i>op1 ÷ op2</i>, range checked and rounded
     * @exception CalculatorException
     * if op2 equals zero
     */
    public BigDecimal divide3(BigDecimal op1, BigDecimal op2) {
        if (isZero(op2)) {
            throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
        } else if (isZero(op1)) {
            return ZERO;
        } else {
            return roundResult(checkRange(op1.divide(op2, mathContext)));
        }
    }

    /**
     * Computes op1 mod op2.
     *
     * @param op1 the first BigDecimal
     * @param op2 the second BigDecimal
     * @return op1 mod op2; a negative remainder gets op2 added
     *
     * @exception CalculatorException
     *                if op2 = 0.
     */
    public BigDecimal remainder3(BigDecimal op1, BigDecimal op2) {
        if (isZero(op2)) {
            throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
        }

        BigDecimal rem;

        try {
            rem = op1.remainder(op2, mathContext);
            rem = isNegative(rem) ? rem.add(op2, mathContext) : rem;
        } catch (ArithmeticException ae) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        return roundResult(checkRange(rem));
    }

    /**
     * Calculates <i>op1</i> &times; <i>op2</i>/100.
     *
     * @param op1 number
     * @param op2 a percentage value
     *
     */
    public BigDecimal multiplyPercent(BigDecimal op1, BigDecimal op2) {
        return roundResult(checkRange(op1.multiply(op2.divide(HUNDRED, mathContext), mathContext)));
    }

    /**
     * Calculates <i>op1</i> &times; (1 + <i>op2</i>/100).
     *
     * @param op1 number
     * @param op2 a percentage value
     * @return the operand
     */
    public BigDecimal addPercent(BigDecimal op1, BigDecimal op2) {
        return roundResult(checkRange(op1.multiply(BigDecimal.ONE.add(op2.divide(HUNDRED, mathContext), mathContext),
                mathContext)));
    }

    /**
     * Calculates <i>op1</i> / (<i>op2</i>/100).
     *
     * @param op1 number
     * @param op2 a percentage value
     */
    public BigDecimal dividePercent(BigDecimal op1, BigDecimal op2) {
        if (isZero(op2)) {
            throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
        } else {
            return roundResult(checkRange(op1.divide(op2.divide(HUNDRED, mathContext), mathContext)));
        }
    }

    /**
     * Multiplies a value by another operand
     *
     * @param op1 value
     * @param op2 another value
     * @return value * another value
     *
     */
    public BigDecimal multiply2(BigDecimal op1, BigDecimal op2) {
        return roundResult(checkRange(op1.multiply(op2, mathContext)));
    }

    /**
     * Divides a value by 100 to turn it into a percentage value
     *
     * @param op1 value
     */
    public BigDecimal toPercent(BigDecimal op1) {
        return roundResult(checkRange(op1.divide(HUNDRED, mathContext)));
    }

    /**
     * Calculates <i>op1</i> &times; (1 &minus; <i>op2</i>/100).
     *
     * @param op1 number
     * @param op2 a percentage value
     *
     */
    public BigDecimal subtractPercent(BigDecimal op1, BigDecimal op2) {
        return roundResult(checkRange(op1
                .multiply(BigDecimal.ONE.subtract(op2.divide(HUNDRED, mathContext), mathContext), mathContext)));
    }

    public BigDecimal getPi() {
        return PI;
    }

    /**
     * Computes the natural logarithm
     *
     * @param op1 the value to evaluate
     * @param bool whether to round as an intermediate result
     * @return ln(op1), rounded
     */
    public BigDecimal evaluate(BigDecimal op1, boolean bool) {
        return roundTo(lnSeries(op1), bool);
    }

    private BigDecimal seriesSum(BigDecimal op1, BigDecimal solution, int n) {
        BigDecimal opRemainder = op1;
        boolean inverted = false;

        if (op1.compareTo(ONE) < 0) {
            opRemainder = ONE.divide(op1, mathContext);
            inverted = true;
        }

        BigDecimal power_n = ZERO;
        int operationsCompleted = 0;

        // Scale large values down when the root degree is known;
        // the sum is scaled back afterwards.

        if (n != -1) {
            int op1Scale = -opRemainder.scale();
            if (op1Scale > 10) {
                power_n = BigDecimal.valueOf(op1Scale / n);
                opRemainder = opRemainder.scaleByPowerOfTen((-1 * n) * power_n.intValue());
            }
        }

        BigDecimal compareValue = evaluate(opRemainder, true); // ln of the base
        // Sum terms of (ln x)^k * y^k / k! until
        // the sum is the same
        // as the previous
        // sum

        BigDecimal actVal = ONE;
        BigDecimal divisor = ONE;
        BigDecimal pvsVal = ONE;

        BigDecimal actSum = ZERO;
        BigDecimal pvsSum = null;
        BigDecimal term;

        do {
            pvsSum = actSum;

            term = actVal.multiply(pvsVal).divide(divisor, mathContext);

            operationsCompleted++;

            actSum = actSum.add(term, mathContext);
            divisor = divisor.multiply(BigDecimal.valueOf(operationsCompleted), mathContext); // Compute k!

            actVal = actVal.multiply(compareValue, mathContext);
            pvsVal = pvsVal.multiply(solution, mathContext);
        } while (!(pvsSum == null || sameLeadingDigits(actSum, pvsSum)));

        if (n != -1) {
            // Shift back by the earlier scaling
            int shiftN = solution.signum() == ONE_INT ? power_n.intValue() : -power_n.intValue();

            actSum = actSum.scaleByPowerOfTen(shiftN);
        }

        if (inverted) {
            actSum = ONE.divide(actSum, mathContext);
        }

        return actSum;
    }

    /**
     * Factorial function.
     *
     * @param num Operand to be evaluated.
     * @return Factorial result
     */
    public BigDecimal factorial(BigDecimal num) {
        if (num.abs().compareTo(new BigDecimal(Integer.MAX_VALUE)) == 1) {
            throw new CalculatorException(CalculatorError.OUT_OF_RANGE);
        }
        if (isInteger(num) && (num.signum() >= ZERO_INT)) // integers only
        {
            BigDecimal product = ONE;
            int res = num.intValue();

            int i = 1;

            while (i <= res) {
                CalculationTask.checkInterrupted();
                product = product.multiply(BigDecimal.valueOf(i++), mathContext);
                product = checkRange(product);
            }

            return product;
        } else if (isInteger(num) && num.signum() < ZERO_INT) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        } else // non-integers
        {
            return gamma(num.add(ONE));
        }
    }

    public BigDecimal logBase(BigDecimal base, BigDecimal solution) {
        if ((base.compareTo(ONE) == 0) || (base.signum() <= 0) || solution.signum() <= 0) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        BigDecimal logans, logb;

        logans = evaluate(solution, true);
        logb = evaluate(base, true);

        return roundResult(logans.divide(logb, mathContext));
    }

    private BigDecimal lnSeries(BigDecimal op1) {
        // ln(op1) = 2*sum[n->oo][1/(2n-1) ((op1-1)/(op1+1))^(2n-1)];
        if (op1.signum() != ONE_INT) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        int mant = 0;
        boolean isReduced = false;

        if (op1.compareTo(TEN) == 1 || op1.compareTo(ONE) == -1) {
            mant = orderOfMagnitude(op1);
            op1 = op1.scaleByPowerOfTen(-mant);

        }

        if (op1.compareTo(FIVE) == 1) {
            op1 = op1.divide(TWO, mathContext);
            isReduced = true;
        }

        BigDecimal t = op1.subtract(ONE, mathContext).divide(op1.add(ONE, mathContext), mathContext);
        BigDecimal t_raisedn = t; // Store t^n
        BigDecimal actSum = t; // Running sum
        BigDecimal pvsSum = actSum;
        int divisor = 1;

        do {
            pvsSum = actSum;
            divisor += 2;
            t_raisedn = t_raisedn.multiply(t, mathContext).multiply(t, mathContext); // Compute
            // t_raisedn^n
            BigDecimal term = t_raisedn.divide(BigDecimal.valueOf(divisor), mathContext);

            actSum = actSum.add(term, mathContext);
        } while (!sameLeadingDigits(actSum, pvsSum));

        actSum = actSum.multiply(TWO, mathContext); // Must multiply by 2 as
        // a result of the definition

        if (mant != 0) {
            actSum = actSum.add(BigDecimal.valueOf(mant).multiply(LN10, mathContext), mathContext);
        }

        if (isReduced) {
            actSum = actSum.add(LN2, mathContext);
        }

        return actSum;
    }

    /**
     * Generates a random value for the active base.
     *
     * @return a random BigDecimal; in an integer base, reduced modulo the upper limit
     */
    public BigDecimal randomNumber() {

        int maxPrec;
        int pregen;
        String bufip;

        if (base == NBase.DEC) {
            maxPrec = PRECISION_LIMIT;
            pregen = maxPrec + 1;
            bufip = TextTableB.xorDecode("");
        } else {
            maxPrec = (int) (precision * Math.log10(base.getRadix())) + 1;
            pregen = maxPrec;
            bufip = "";
        }

        while (bufip.length() < (maxPrec + 1)) {
            double dmrandnum = Math.random();

            String s = String.valueOf(dmrandnum).substring(2);

            bufip = bufip + s;
        }

        // Get the first pregen digits, and don't go over
        bufip = bufip.substring(0, Math.min(pregen, bufip.length()));

        BigDecimal bdrandnum = ZERO;

        try {
            bdrandnum = new BigDecimal(bufip);
        } catch (Exception e) {
        }

        if (base == NBase.DEC) {
            return bdrandnum;
        } else {
            return bdrandnum.remainder(upperLimit);
        }
    }

    private BigDecimal powerRounded(BigDecimal op1, BigDecimal solution, int n) {
        return roundResult(checkRange(powerScaled(op1, solution, n)));
    }

    private BigDecimal powerScaled(BigDecimal op1, BigDecimal solution, int n) {

        if (isZero(op1)) {
            if (solution.signum() <= 0) {
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            } else {
                return ZERO;
            }
        }

        BigDecimal result = ZERO;

        try {
            if (isInteger(solution)) // For integer values of b
            {
                result = powerRecursive(op1, solution, n);
            } else // non-integer b: integer part and fractional part
            {
                BigDecimal integer_part = solution.setScale(0, BigDecimal.ROUND_DOWN);
                BigDecimal frac_part = solution.subtract(integer_part);

                result = powerRecursive(op1, integer_part, n).multiply(seriesSum(op1, frac_part, n), mathContext);
            }
        } catch (StackOverflowError soe) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        return result;
    }

    /**
     * Computes 1/<i>op1</i>.
     *
     * @param op1
     *            the BigDecimal whose reciprocal is to be computed
     * @return the rounded reciprocal of <i>op1</i>
     * @exception CalculatorException
     *                if <i>op1</i> is 0
     */
    public BigDecimal reciprocal(BigDecimal op1) {
        if (isZero(op1)) {
            throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
        } else {
            return roundResult(BigDecimal.ONE.divide(op1, mathContext));
        }
    }

    /**
     * Computes the gamma function value.
     *
     * @param op
     *            op1
     * @return gamma(op1)
     */
    public BigDecimal gamma(BigDecimal op) {
        MixedFraction mf = toFraction(op, false);
        Rational op_rat = new Rational(mf.numerator.toBigInteger(), mf.denominator.toBigInteger());
        BigDecimal result;
        try {
            result = BigDecimalMath.Gamma(op_rat, lowContext);
        } catch (Exception ex) {
            throw new CalculatorException(CalculatorError.OUT_OF_RANGE);
        } catch (StackOverflowError soe) {
            throw new CalculatorException(CalculatorError.OUT_OF_RANGE);
        }
        return checkRange(result);
    }

    public BigDecimal abs2(BigDecimal op1) {
        return op1.abs();
    }

    /**
     * @return the constant e
     */
    public BigDecimal getE() {
        return E_CONST;
    }

    private BigDecimal powerRecursive(BigDecimal op1, BigDecimal solution, int n) {
        if (solution.signum() == -ONE_INT) // op1^-b = 1 / op1^b
        {
            return powerRecursive(ONE.divide(op1, mathContext), solution.negate(), n);
        }

        op1 = checkRange(op1);

        if (isZero(solution)) // op1^0 = 1
        {
            return ONE;
        }

        if (solution.compareTo(ONE) == 0) // op1^1 = op1
        {
            return op1;
        }

        if (isEvenInteger(solution)) // op1^even = (op1^2)^(b/2)
        {
            return powerRecursive(op1.multiply(op1, mathContext), solution.divide(TWO, mathContext), n);
        } else // op1^odd = op1 * (op1^2)^((b-1)/2)
        {
            return op1.multiply(
                    powerRecursive(op1.multiply(op1, mathContext),
                            solution.subtract(ONE, mathContext).divide(TWO, mathContext), n),
                    mathContext);
        }
    }

    public BigDecimal signum(BigDecimal op1) {
        return BigDecimal.valueOf(op1.signum());
    }

    /**
     * Computes the natural logarithm, rounded as a final result.
     *
     * @param op1 the value to evaluate
     * @return ln(op1)
     */
    public BigDecimal evaluateStrict(BigDecimal op1) {
        return evaluate(op1, false);
    }

    /**
     * Computes the common (base 10) logarithm
     *
     * @param op1
     *            the BigDecimal to find the log of.
     * @return log<sub>10</sub>(<i>op1</i>)
     * @exception CalculatorException if <i>op1</i> is not positive
     */
    public BigDecimal log10(BigDecimal op1) {
        return logBase(BigDecimal.TEN, op1);
    }

    /**
     * Arcsin(op1) = op1 + (1/2) op1^3/3 + (1/2)(3/4) op1^5/5 + ...
     *
     * @param op1
     *            the BigDecimal on which arcsin is to be performed
     * @return arcsin(<i>op1</i>) in radians
     *
     */
    private BigDecimal arcTaylorSeries(BigDecimal op1) {
        BigDecimal actX = op1; // Current power of op1
        int poly = 1;
        BigDecimal actpolyCoeff = ONE; // Coefficient:
        // z(n+2) = z(n) * n/(n+1)
        // Powers:
        // x(n+2) = x(n) * x^2
        BigDecimal actSum = actX;
        BigDecimal pvsSum = null;

        while ((pvsSum == null) || !sameLeadingDigits(actSum, pvsSum)) {
            // Get the polynomial coeffecient
            poly += 2;
            actpolyCoeff = actpolyCoeff.multiply(BigDecimal.valueOf(poly - 2), mathContext)
                    .divide(BigDecimal.valueOf(poly - 1), mathContext);

            actX = actX.multiply(op1, mathContext).multiply(op1, mathContext);
            pvsSum = actSum;
            actSum = pvsSum.add(actX.multiply(actpolyCoeff, mathContext).divide(BigDecimal.valueOf(poly), mathContext));
        }

        return actSum;
    }

    public BigDecimal root(BigDecimal op1, BigDecimal solution) {
        if (isZero(solution)) // 0-th root is undefined
        {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        boolean isNegative = false;
        boolean isIntegerSolution = isInteger(solution);

        // Check if op1 < 0 and if the solution is an integer
        if ((op1.signum() == -ONE_INT) && isIntegerSolution) {
            if (!isEvenInteger(solution)) {
                op1 = op1.negate();
                isNegative = true; // a : (-a) for odd roots
            }
        }

        // n: only if b is an integer
        int n = -1;

        if (isIntegerSolution) {
            if (solution.abs().compareTo(INT_MAX) == -1) {
                n = solution.abs().intValue();
            }
        }

        // Compute a^(1/b)
        BigDecimal root = powerRounded(op1, BigDecimal.ONE.divide(solution, mathContext), n);

        root = isNegative ? root.negate() : root;

        return roundResult(root);
    }

    /**
     * Computes the cosine.
     * @param op1
     *            the angle for which cosine is to be computed
     * @param mode the angle unit of op1
     * @return cos(<i>op1</i>), with values close to zero returned as zero
     */
    public BigDecimal cosine(BigDecimal op1, TrigonometricMode mode) {
        if (!isWithinAbs(op1, MAX_ANGLE)) {
            throw new CalculatorException(CalculatorError.ANGLE_OUT_OF_RANGE);
        }
        // first, convert op1 to radians
        op1 = convertAngle(op1, mode, TrigonometricMode.RADIANS);

        // map the angle into (-2PI, 2PI)
        op1 = op1.remainder(TWO_PI);

        BigDecimal actX = ONE;
        BigDecimal pvsSum = null;
        BigDecimal denominator = ONE;
        BigDecimal exp = ONE;

        boolean add = true; // Used to set the adding/subtracting

        int m = 0;

        while ((pvsSum == null) || !sameLeadingDigits(actX, pvsSum)) {
            m += 2;
            add = !add; // Terms alternate between subtract and add

            denominator = denominator.multiply(BigDecimal.valueOf(m - 1), mathContext)
                    .multiply(BigDecimal.valueOf(m), mathContext);

            exp = exp.multiply(op1, mathContext).multiply(op1, mathContext);

            BigDecimal term = exp.divide(denominator, mathContext);

            pvsSum = actX;
            actX = add ? actX.add(term, mathContext) : actX.subtract(term, mathContext);
        }

        BigDecimal low = BigDecimal.ONE.scaleByPowerOfTen((int) (-.85f * precision));

        actX = actX.abs().compareTo(low) == -1 ? BigDecimal.ZERO : actX; // Zero out the
        // final value if it is small enough
        return roundResult(actX);
    }

    /**
     * Raises a BigDecimal to the power of another BigDecimal.
     *
     * @param op1
     *            the BigDecimal to be raised
     * @param solution
     *            the BigDecimal power
     * @return the result of <i>op1</i><sup><i>solution</i></sup>, range checked and rounded
     */
    public BigDecimal powerUnbounded(BigDecimal op1, BigDecimal solution) {
        return powerRounded(op1, solution, -1);
    }

    /**
     * Computes e^op1.
     *
     * @param op1
     *            the BigDecimal for which exp is to be computed
     * @return the result of e<sup><i>op1</i></sup>, range checked and rounded
     */
    public BigDecimal exp(BigDecimal op1) {
        if (orderOfMagnitude(op1) < -360) {
            return ONE;
        }
        if (orderOfMagnitude(op1) > 27) {
            throw new CalculatorException(CalculatorError.OUT_OF_RANGE);
        }
        return powerRounded(E_CONST, op1, -1);
    }

    /**
     * Converts op1 units from the source angle mode to the target angle mode.
     * @param op1
     *            the value to convert
     * @param source
     *            the enum value for the source angle mode
     * @param target
     *            the enum value for the target angle mode
     * @return  converted value
     */
    public BigDecimal convertAngle(BigDecimal op1, TrigonometricMode source, TrigonometricMode target) {
        BigDecimal value = op1;
        if (source == TrigonometricMode.DEGREES) {
            switch (target) {
                case RADIAN:
                    value = op1.multiply(PI, mathContext).divide(ONE_EIGHTY, mathContext); // Deg-> Rad
                    break;
                case GRADIAN:
                    value = op1.multiply(BigDecimal.TEN, mathContext).divide(NINE, mathContext); // Deg-> Grad
                    break;
            }
        }

        if (source == TrigonometricMode.RADIANS) {
            switch (target) {
                case DEGREE:
                    value = op1.multiply(ONE_EIGHTY, mathContext).divide(PI, mathContext); // Rad-> Deg
                    break;
                case GRADIAN:
                    value = op1.multiply(TWO_HUNDRED, mathContext).divide(PI, mathContext); // Rad-> Grad
                    break;
            }
        }

        if (source == TrigonometricMode.GRADIANS) {
            switch (target) {
                case DEGREE:
                    value = op1.multiply(NINE, mathContext).divide(BigDecimal.TEN, mathContext); // Grad -> Deg
                    break;
                case RADIAN:
                    value = op1.multiply(PI, mathContext).divide(TWO_HUNDRED, mathContext); // Grad -> Rad
                    break;
            }
        }
        return roundResult(value);
    }

    /**
     * Computes the sine.
     * @param op1 the angle for which sine is to be computed
     * @param mode the angle unit of op1
     * @return sin(<i>op1</i>), with values close to zero returned as zero
     */
    public BigDecimal sine(BigDecimal op1, TrigonometricMode mode) {
        if (!isWithinAbs(op1, MAX_ANGLE)) {
            throw new CalculatorException(CalculatorError.ANGLE_OUT_OF_RANGE);
        }
        // first, convert op1 to radians
        op1 = convertAngle(op1, mode,
                TrigonometricMode.RADIANS);

        // map the angle into (-2PI, 2PI)
        op1 = op1.remainder(TWO_PI);

        BigDecimal actSum = ONE;
        BigDecimal exp = op1;
        int n = 1;
        boolean add = true; // Used to set the adding/subtracting
        BigDecimal pvsSum = null;
        BigDecimal denominator = exp;

        while ((pvsSum == null) || !sameLeadingDigits(denominator, pvsSum)) {
            n += 2;
            add = !add; // Terms alternate between subtract and add

            actSum = actSum.multiply(BigDecimal.valueOf(n - 1), mathContext)
                    .multiply(BigDecimal.valueOf(n), mathContext);

            exp = exp.multiply(op1, mathContext).multiply(op1, mathContext);

            BigDecimal term = exp.divide(actSum, mathContext);

            pvsSum = denominator;
            denominator = add ? denominator.add(term, mathContext) : denominator.subtract(term, mathContext);
        }

        BigDecimal low = BigDecimal.ONE.scaleByPowerOfTen((int) (-.85f * precision));

        denominator = denominator.abs().compareTo(low) == -1 ? BigDecimal.ZERO : denominator; // Zero out the
        // final value if it
        // is small enough

        return roundResult(denominator);
    }

    /**
     * Computes 10<sup>y</sup>.
     *
     * @param op1 BigDecimal
     * @return 10<sup>op1</sup>, range checked and rounded
     */
    public BigDecimal tenToPower(BigDecimal op1) {
        if (orderOfMagnitude(op1) < -MAX_MAGNITUDE) {
            return ONE;
        }
        if (orderOfMagnitude(op1) > EXPONENT_THREE * 3) {
            throw new CalculatorException(CalculatorError.OUT_OF_RANGE);
        }
        return powerRounded(BigDecimal.TEN, op1, -1);
    }

    public BigDecimal tangent(BigDecimal op1, TrigonometricMode mode) {
        BigDecimal denominator = cosine(op1, mode);
        if (isZero(denominator)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        } else {
            return roundResult(sine(op1, mode).divide(denominator, mathContext));
        }
    }

    /**
     * Converts a decimal value op1 to a mixed fraction.
     *
     * @param op1
     *            the BigDecimal to convert
     * @param ignoreF whether to split off the whole part of values above 1
     * @return a MixedFraction object containing the whole number, numerator,
     *         and denominator of <i>op1</i>'s mixed fraction representation
     * @exception CalculatorException
     *                if op1 is out of the allowed fraction range
     */
    public MixedFraction toFraction(BigDecimal op1, boolean ignoreF) {
        MixedFraction mf = new MixedFraction();
        boolean isNegative = false;

        if (op1.signum() == -1) {
            isNegative = true;
            op1 = op1.abs(); // Set to absolute op1 result
        }

        if ((op1.compareTo(FRACTION_MAX) >= 0) || (op1.compareTo(FRACTION_MIN) <= 0)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        int currentPrecision = 0;

        if ((op1.abs().compareTo(BigDecimal.ONE) > 0) && ignoreF) {
            mf.whole = new BigDecimal(op1.toBigInteger()); // Peel off whole
            // number from fraction
            // part
            op1 = op1.subtract(mf.whole);
            currentPrecision = mf.whole.toString().length() - 1;
        } else {
            mf.whole = BigDecimal.ZERO;
        }

        DigitBuffer ne = new DigitBuffer();
        String opstring = op1.toPlainString();

        ne.getMantissa().append(opstring);
        // Use our filter to get the location of the nonrepeat and repeat parts
        boolean isRepeat = NumberFormatter.getInstance().detectRepeat(ne, currentPrecision);

        if (!isRepeat) // No repeat detected
        {
            int scale = op1.scale();

            mf.denominator = scale > 0 ? BigDecimal.TEN.scaleByPowerOfTen(scale) : BigDecimal.TEN;
            mf.numerator = op1.multiply(mf.denominator);
        } else {
            // Contains only non-repeat part
            String s_nonrepeat = opstring.substring(0, ne.getSeparatorIndex());
            BigDecimal nonrepeat = new BigDecimal(s_nonrepeat);
            // Contains all non-repeat and repeat part
            String s_both = opstring.substring(0, ne.getSeparatorIndex() + ne.getPrecision());
            BigDecimal both = new BigDecimal(s_both);
            // index of decimal, used to know where to scale
            int decIndex = ne.getSeparatorIndex() - (opstring.indexOf('.') + 1);

            // Scaling amount for the nonrepeat and entire values repsectively
            BigDecimal scaler_nonrepeat = BigDecimal.TEN.scaleByPowerOfTen(decIndex);
            BigDecimal scaler_both = BigDecimal.TEN.scaleByPowerOfTen(decIndex + ne.getPrecision());
            // Raw fractional set proper
            mf.numerator = both.multiply(scaler_both, mathContext).subtract(nonrepeat.multiply(scaler_nonrepeat, mathContext));
            mf.denominator = scaler_both.subtract(scaler_nonrepeat);
        }

        normalizeFraction(mf); // Reduce the mixed fraction

        // Convert to next whole number if numerator = denominator
        if (mf.numerator.compareTo(mf.denominator) == 0) {
            mf.whole = mf.whole.add(BigDecimal.ONE);
            mf.numerator = BigDecimal.ZERO;
        }

        if (isNegative) {
            if (mf.whole.signum() == ONE_INT) {
                mf.whole = mf.whole.negate();
            } else {
                mf.numerator = mf.numerator.negate();
            }
        }
        return mf;
    }

    /**
     * Computes the arctangent.
     *
     * @param op1
     *            the value whose arctangent is calculated
     * @param mode the angle unit of the result
     * @return arctan(<i>op1</i>)
     */
    public BigDecimal arctangent(BigDecimal op1, TrigonometricMode mode) {
        BigDecimal ans = null;
        switch (op1.abs().compareTo(BigDecimal.ONE)) {
            case -1:
                ans = arcsin(TWO.multiply(op1, mathContext)
                        .divide(op1.multiply(op1, mathContext).add(BigDecimal.ONE), mathContext)).divide(TWO, mathContext);
                break;
            case 0:
                ans = op1.signum() == -1 ? QUARTER_PI.negate() : QUARTER_PI;
                break;
            case 1:
                ans = arcsin(TWO.multiply(op1, mathContext)
                        .divide(op1.multiply(op1, mathContext).add(BigDecimal.ONE), mathContext));
                ans = (op1.signum() == -1 ? HALF_PI.negate() : HALF_PI).subtract(ans.divide(TWO, mathContext));
                break;
        }
        return convertAngle(ans, TrigonometricMode.RADIANS,
                mode);
    }

    /**
     * Calculates the greatest common divisor of two integers using Euclid's Algorithm.
     *
     * @param op1 the first integer
     * @param op2 the second integer
     * @return the greatest common divisor of <i>op1</i> and <i>op2</i>
     */
    public BigDecimal gcd(BigDecimal op1, BigDecimal op2) {
        // GCD is defined on integers only.
        if (!isInteger(op1) || !isInteger(op2)) {
            throw new CalculatorException(CalculatorError.NOT_INTEGER);
        }

        if (op1.abs().compareTo(BigDecimal.ONE.scaleByPowerOfTen(workingPrecision)) >= 0) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        if (op2.abs().compareTo(BigDecimal.ONE.scaleByPowerOfTen(workingPrecision)) >= 0) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        BigDecimal m = op1.max(op2).abs();
        BigDecimal n = op1.min(op2).abs();

        try {
            // Stop when mod(m, n) = 0. Then m = GCD(a,b).
            while (!isZero(n)) {
                BigDecimal temp = m.remainder(n, mathContext);

                m = n;
                n = temp;
            }
        } catch (ArithmeticException ae) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        return m;
    }

    private BigDecimal productRange(BigDecimal m, BigDecimal n) {
        assert isInteger(m) : CheckableGroup.decodeString("");
        assert isInteger(n) : TextTableB.xorDecode("");

        BigDecimal prod = BigDecimal.ONE;

        while (m.compareTo(n) != 1) {
            prod = prod.multiply(m, mathContext);
            m = m.add(BigDecimal.ONE);
        }

        return prod;
    }

    public BigDecimal powerMod(BigDecimal op1, BigDecimal solution) {
        if (base == NBase.DEC) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        assert isInteger(op1) : CheckableGroup.decodeString("");
        assert isInteger(solution) : TextTableB.xorDecode("");

        solution = wrapToBase(solution);

        BigDecimal max = BigDecimal.valueOf(modulusExponent);
        int exp = wrapToBase(solution.compareTo(max) == 1 ? max : solution).intValue(); // Wrap
        // in-range

        // Shift a to the left by exp bits, & subtract out the upper bit
        return op1.multiply(TWO.pow(exp)).remainder(upperLimit.multiply(TWO));
    }

    public BigDecimal combinations(BigDecimal op1, BigDecimal solution) {
        if (!isInteger(op1) || !isInteger(solution)) {
            throw new CalculatorException(CalculatorError.NOT_INTEGER);
        }

        if ((op1.signum() == -1) || (solution.signum() == -1) || (op1.compareTo(solution) == -1)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        // Make sure that b > a - b, and reorder if necessary
        if (solution.compareTo(op1.divide(TWO)) == -1) {
            solution = op1.subtract(solution);
        }

        BigDecimal binom = productRange(solution.add(BigDecimal.ONE), op1).divide(factorial(op1.subtract(solution)),
                mathContext);

        return checkRange(binom);
    }

    /**
     * Arcsinh(op1) = ln(op1 + sqrt(op1^2 + 1))
     *
     * @param op1
     *            the BigDecimal for which the inverse hyperbolic sine is calculated
     * @return the result of :[arcsinh:(<i>op1</i>) ]
     */
    public BigDecimal arcsinh(BigDecimal op1) {
        return roundResult(evaluateStrict(op1.add(
                 root(op1.multiply(op1, mathContext).add(BigDecimal.ONE), TWO)
                        )));
    }

    /**
     * Computes the hyperbolic sine.
     *
     * @param op1
     *            the BigDecimal for which the hyperbolic sine is calculated
     * @return the result of :[sinh:(<i>op1</i>) ]
     */
    public BigDecimal sinhRounded(BigDecimal op1) {
        return roundResult(sinh(op1));
    }

    /**
     * Arccosh(op1) = ln(op1 + sqrt(op1^2 - 1))
     *
     * @param op1
     *            the BigDecimal on which arccosh is to be performed
     * @return the result of :[arccosh:(<i>op1</i>)]
     *
     */
    public BigDecimal arccosh(BigDecimal op1) {
        if (op1.compareTo(BigDecimal.ONE) == -1) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        return roundResult(
                evaluateStrict(op1.add(
                        root(
                                op1.multiply(op1, mathContext).subtract(BigDecimal.ONE), TWO))));
    }

    public BigDecimal bitwise(CalculatorCommand function, BigDecimal op1, BigDecimal s) {
        CalculatorCommand op = function;

        if (base == NBase.DEC) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        assert isInteger(op1) : TextTableB.xorDecode("");
        assert isInteger(s) : CheckableGroup.decodeString("");

        op1 = wrapToBase(op1); // Wrap
        // in-range
        s = wrapToBase(s);

        // For NAND, NOR and XNOR we will evaluate normal operation (no negation), then
        // compute compliment
        boolean needsComplementation = true;

        switch (function) {
            case BITWISE_NAND:
                op = CalculatorCommand.AND;
                break;
            case BITWISE_NOR:
                op = CalculatorCommand.OR;
                break;
            case BITWISE_XNOR:
                op = CalculatorCommand.XOR;
                break;
            default:
                needsComplementation = false;
                break;
        }

        BigInteger ans = BigInteger.ZERO;

        BigInteger i_a = op1.toBigInteger();
        BigInteger i_s = s.toBigInteger();

        BigInteger x;
        BigInteger p = BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.ONE);
        BigInteger factor = BigInteger.ONE;

        long lo, ro, io;

        while (true) {
            lo = i_a.remainder(p).longValue();
            ro = i_s.remainder(p).longValue();

            if ((lo == 0) && (ro == 0)) {
                break;
            }

            io = 0;

            switch (op) {
                case BITWISE_AND:
                    io = lo & ro;
                    break;
                case BITWISE_OR:
                    io = lo | ro;
                    break;
                case BITWISE_XOR:
                    io = lo ^ ro;
                    break;
                default:
                    assert false : TextTableB.xorDecode("") + op.toString();

                    break;
            }

            x = BigInteger.valueOf(io).multiply(factor);
            ans = ans.add(x);

            factor = factor.multiply(p);
            i_a = i_a.divide(p);
            i_s = i_s.divide(p);
        }

        BigDecimal r = normalizeToBase(new BigDecimal(ans));

        return needsComplementation ? complement(r) : r;
    }

    public DecimalPair toPolar(BigDecimal x, BigDecimal y, TrigonometricMode mode) {
        DecimalPair dp = new DecimalPair();

        if (isZero(x)) // Handle 90 and 270 degree special cases
        {
            dp.numerator = y.abs();

            switch (y.signum()) {
                case -1:
                    dp.denominator = mode == TrigonometricMode.DEGREE ? NINETY : (mode == TrigonometricMode.RADIAN ? HALF_PI : HUNDRED);
                    dp.denominator = dp.denominator.negate();
                    break;
                case 0:
                    dp.denominator = BigDecimal.ZERO;
                    break;
                case 1:
                    dp.denominator = mode == TrigonometricMode.DEGREE ? NINETY : (mode == TrigonometricMode.RADIAN ? HALF_PI : HUNDRED);
                    break;
            }

            return dp;
        }

        // Radius first, then angle
        dp.numerator = root(add2(powerUnbounded(x, TWO), powerUnbounded(y, TWO)), TWO);
        dp.denominator = arctangent(divide3(y, x), mode);

        if (x.signum() == -1) {
            BigDecimal flip = mode == TrigonometricMode.DEGREES ? ONE_EIGHTY
                    : (mode == TrigonometricMode.RADIANS ? PI : TWO_HUNDRED);

            if (dp.denominator.signum() == -1) {
                dp.denominator = dp.denominator.add(flip);
            } else if (dp.denominator.signum() == 1) {
                dp.denominator = dp.denominator.subtract(flip);
            } else {
                dp.denominator = flip;
            }
        }

        return dp;
    }

    /**
     * Reduces a mixed fraction to lowest terms (all components are relatively
     * prime)
     *
     * @param mf
     *            a MixedFraction object
     */
    public void normalizeFraction(MixedFraction mf) {
        if (tryRoundFraction(mf)) {
            return;
        }

        MixedFraction original = new MixedFraction(mf);

        int nominatorMagn = -mf.numerator.scale() - mf.numerator.precision();
        int denominatorMagn = -mf.denominator.scale() - mf.denominator.precision();
        int lowestMagn = Math.min(nominatorMagn, denominatorMagn);

        if (lowestMagn < 0) {
            return;
        }

        BigDecimal factor = BigDecimal.ONE.scaleByPowerOfTen(lowestMagn);

        // Remove the common power of ten
        mf.numerator = divide3(mf.numerator, factor);
        mf.denominator = divide3(mf.denominator, factor);

        // See if unequal magnitudes, if so, try again with GCDS
        int unequalMagn = Math.abs(nominatorMagn - denominatorMagn);
        factor = BigDecimal.ONE.scaleByPowerOfTen(unequalMagn);

        boolean isReduceNominator = nominatorMagn > denominatorMagn ? true : false;

        if (isReduceNominator) {
            mf.numerator = divide3(mf.numerator, factor);
        } else {
            mf.denominator = divide3(mf.denominator, factor);
        }

        if (tryRoundFraction(mf)) {
            // Scale the reduced component back up
            if (isReduceNominator) {
                mf.numerator = multiply2(mf.numerator, factor);
            } else {
                mf.denominator = multiply2(mf.denominator, factor);
            }
        } else {
            mf.numerator = divide3(original.numerator, original.denominator); // Default to decimal
            mf.denominator = BigDecimal.ONE;
        }
    }

    public List primeFactors(int op1) {
        // Don't do bigger than computable primes
        if (op1 > SQRT_LIMIT) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        List ret = new ArrayList();

        // Now go through and eat all the op1 by 2
        for (; (op1 % 2) == 0; op1 /= 2) {
            ret.add(Integer.valueOf(2));
        }

        collectFactors(op1, ret);

        Collections.sort(ret, new IntegerComparator(this));

        return ret;
    }

    private void collectFactors(int op1, List factors) {
        int factor = smallestFactor(op1);

        if ((factor == 1) || (factor == op1)) {
            factors.add(Integer.valueOf(op1)); // Add it, we're done
        } else {
            collectFactors(factor, factors); // Factor the first divisor
            collectFactors(op1 / factor, factors); // Factor the rest
        }
    }

    public BigDecimal permutations(BigDecimal op1, BigDecimal a) {
        if (!isInteger(op1) || !isInteger(a)) {
            throw new CalculatorException(CalculatorError.NOT_INTEGER);
        }

        if ((op1.signum() == -1) || (a.signum() == -1) || (op1.compareTo(a) == -1)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        BigDecimal perm = productRange(op1.subtract(a).add(BigDecimal.ONE), op1);

        return checkRange(perm);
    }

    public BigDecimal arctanh(BigDecimal op1) {
        if (op1.abs().compareTo(BigDecimal.ONE) != -1) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        } else {
            return roundResult(
                    evaluateStrict(BigDecimal.ONE.add(op1, mathContext).divide(BigDecimal.ONE.subtract(op1), mathContext))
                            .divide(TWO, mathContext));
        }
    }

    public BigDecimal digitAt(BigDecimal op1, BigDecimal s) {
        if (base == NBase.DEC) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        assert isInteger(op1) : TextTableB.xorDecode("");
        assert isInteger(s) : CheckableGroup.decodeString("");

        if (modulusExponent == 0) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        // Now wrap the position to be in bit range
        s = wrapToBase(wrapToBase(s).remainder(BigDecimal.valueOf(modulusExponent)));

        BigDecimal low = BigDecimal.ONE;
        BigDecimal hi = upperLimit;

        BigDecimal a_shifted = wrapToBase(op1);

        // Rotate right: the lowest bit moves to the top
        for (int i = 0; i < s.intValue(); i++) {
            BigDecimal mod = a_shifted.remainder(TWO);
            BigDecimal div = a_shifted.divide(TWO);

            a_shifted = floor(div);

            if (mod.compareTo(low) == 0) {
                a_shifted = a_shifted.add(hi);
            }
        }

        return normalizeToBase(a_shifted);
    }

    public BigDecimal shiftBits(BigDecimal op1, BigDecimal s) {
        if (base == NBase.DEC) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        assert isInteger(op1) : TextTableB.xorDecode("");
        assert isInteger(s) : CheckableGroup.decodeString("");

        if (modulusExponent == 0) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        // Now wrap the position to be in bit range
        s = wrapToBase(wrapToBase(s).remainder(BigDecimal.valueOf(modulusExponent)));

        BigDecimal a_shifted = wrapToBase(op1);

        BigDecimal half = upperLimit;

        // Rotate left: the top bit moves to the bottom
        for (int i = 0; i < s.intValue(); i++) {
            boolean isExistring = a_shifted.compareTo(half) >= 0;

            a_shifted = a_shifted.remainder(half).multiply(TWO);

            if (isExistring) {
                a_shifted = a_shifted.add(BigDecimal.ONE);
            }
        }

        return normalizeToBase(a_shifted);
    }

    public BigDecimal addFraction(BigDecimal whole_number, BigDecimal nominator, BigDecimal denominator) {
        if (isZero(denominator)) {
            throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
        }

        BigDecimal fraction = nominator.divide(denominator, mathContext);

        return whole_number.signum() == -1 ? whole_number.subtract(fraction) : whole_number.add(fraction);
    }

    /**
     * Arcsin for values close to &plusmn;1: arcsin(x) = PI/2 - 2 arcsin(sqrt((1 - x)/2))
     */
    private BigDecimal arcsinNearOne(BigDecimal op1) {
        boolean isNegative = isNegative(op1);

        op1 = isNegative ? op1.abs() : op1;

        op1 = root(BigDecimal.ONE.subtract(op1).divide(TWO, mathContext), TWO);
        op1 = arcTaylorSeries(op1);
        op1 = HALF_PI.subtract(TWO.multiply(op1, mathContext));

        return isNegative ? op1.negate() : op1;
    }

    /**
     * Computes the bit parity of an integer in the active base
     *
     * @param op1 the integer value; negative values are taken as two's complement
     * @param s the starting parity
     * @return 1 if the starting parity flipped by every set bit ends up true, otherwise 0
     */
    public BigDecimal parity(BigDecimal op1, boolean s) {
        if (base == NBase.DEC) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        Checks.check(isInteger(op1), CheckableGroup.decodeString(""));

        boolean ans = s;

        if (isNegative(op1)) {
            op1 = upperLimit.multiply(TWO).add(op1);
        }

        while (!isZero(op1)) {
            // Evaluate whether the lower bit is 1 or 0
            if (isOddInteger(op1)) {
                if (!ans) {
                    ans = true;
                } else {
                    ans = false;
                }
                op1 = op1.subtract(BigDecimal.ONE);
            }

            // Shift in order to move to next bit
            op1 = op1.divide(TWO);
        }

        return ans ? BigDecimal.ONE : BigDecimal.ZERO;
    }

    public BigDecimal complement(BigDecimal op1) {
        if (base == NBase.DEC) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        assert isInteger(op1) : CheckableGroup.decodeString("");

        BigDecimal op = wrapToBase(op1);

        op = upperLimit.multiply(TWO).subtract(op).subtract(BigDecimal.ONE);

        return normalizeToBase(op);
    }

    public BigDecimal shiftByPower(BigDecimal op1, BigDecimal s) {
        if (base == NBase.DEC) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        assert isInteger(op1) : TextTableB.xorDecode("");
        assert isInteger(s) : CheckableGroup.decodeString("");

        s = wrapToBase(s);

        BigDecimal max = BigDecimal.valueOf(modulusExponent);
        int exp = wrapToBase(s.compareTo(max) == 1 ? max : s).intValue(); // Wrap
        // in-range

        BigDecimal two_power = TWO.pow(exp);

        // Divide by the power of two and floor
        return floor(op1.divide(two_power, mathContext));
    }

    private int smallestFactor(int op1) {
        /*
         * Fermat factorization:
         *
         * 1) Start with a = ceil(sqrt(op1))
         *
         * 2) Increase a until a^2 - op1 is a perfect square b^2; then a - b divides op1.
         */
        int a = (int) Math.ceil(Math.sqrt(op1));
        double d = Math.sqrt((long) a * a - op1);

        while (d % 1 != 0) {
            a++;
            d = Math.sqrt((long) a * a - op1);
        }

        return a - (int) d;
    }

    public BigDecimal lcm(BigDecimal op1, BigDecimal a) {
        BigDecimal gcd = gcd(op1, a);

        gcd = isZero(gcd) ? ZERO : ((op1.multiply(a, mathContext)).divide(gcd, mathContext)).abs();

        return checkRange(gcd);
    }

    private BigDecimal arcsin(BigDecimal op1) {
        if ((op1.compareTo(BigDecimal.ONE.negate()) == -1) || (op1.compareTo(BigDecimal.ONE) == 1)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        BigDecimal arcsin;

        // The series converges slowly near 1, so use the reduction there
        if (Math.abs(op1.doubleValue()) <= .5d) {
            arcsin = arcTaylorSeries(op1);
        } else {
            arcsin = arcsinNearOne(op1);
        }

        return arcsin;
    }

    public BigDecimal arccos(BigDecimal op1, TrigonometricMode mode) {
        return convertAngle(HALF_PI.subtract(arcsin(op1)), TrigonometricMode.RADIANS,
                mode);
    }

    public BigDecimal shiftRight(BigDecimal op1, BigDecimal s) {
        if (base == NBase.DEC) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED_BASE);
        }

        assert isInteger(op1) : CheckableGroup.decodeString("");
        assert isInteger(s) : TextTableB.xorDecode("");

        s = wrapToBase(s); // Wrap the operand

        BigDecimal max = BigDecimal.valueOf(modulusExponent);
        int exp = wrapToBase(s.compareTo(max) == 1 ? max : s).intValue(); // Wrap
        // in-range

        BigDecimal two_power = TWO.pow(exp);

        // Divide the wrapped value by the power of two and floor
        BigDecimal shifted = wrapToBase(op1).divide(two_power, mathContext);

        return floor(shifted);
    }

    private boolean tryRoundFraction(MixedFraction mf) {
        try {
            BigDecimal nominator1 = mf.numerator;
            BigDecimal denominator1 = mf.denominator;

            BigDecimal gcd = gcd(nominator1, denominator1);

            mf.numerator = divide3(nominator1, gcd);
            mf.denominator = divide3(denominator1, gcd);

            return true;
        } catch (CalculatorException e) {
            return false;
        }
    }

    public BigDecimal cosh(BigDecimal op1) {
        return roundResult(
                exp(op1).add(exp(op1.negate())).divide(TWO, mathContext));
    }

    /**
     * Computes the hyperbolic tangent.
     *
     * @param op1
     *            the BigDecimal for which the hyperbolic tangent is calculated
     * @return :[tanh&nbsp;(<i>op1</i>)]
     */
    public BigDecimal tanh(BigDecimal op1) {
        return roundResult(
                BigDecimal.ONE.subtract(exp(TWO.multiply(op1, mathContext).negate()))
                        .divide(BigDecimal.ONE.add(exp(TWO.multiply(op1, mathContext).negate())), mathContext));
    }

    private BigDecimal sinh(BigDecimal op1) {
        return exp(op1).subtract(exp(op1.negate())).divide(TWO, mathContext);
    }

    public BigDecimal arcsine(BigDecimal op1, TrigonometricMode mode) {
        return convertAngle(arcsin(op1), TrigonometricMode.RADIANS, mode);
    }

    /**
     * @return the y coordinate (radius &times; sin(angle)) of a polar pair
     */
    public BigDecimal toRectangularY(DecimalPair dp, TrigonometricMode mode) {
        return multiply2(dp.numerator, sine(dp.denominator, mode));
    }

    /**
     * @return the x coordinate (radius &times; cos(angle)) of a polar pair
     */
    public BigDecimal toRectangularX(DecimalPair dp, TrigonometricMode mode) {
        return multiply2(dp.numerator, cosine(dp.denominator, mode));
    }
}

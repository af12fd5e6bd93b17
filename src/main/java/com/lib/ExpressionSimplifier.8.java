package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;
import java.math.BigDecimal;
import java.util.List;

public final class ExpressionSimplifier {
    private static final int MAX_INT = Integer.MAX_VALUE;

    private static final int maxIterations = 20;

    private static final int DIGIT_LIMIT = 9;

    private static final BigDecimal BILLION = BigDecimal.ONE.scaleByPowerOfTen(DIGIT_LIMIT);

    private static final BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-DIGIT_LIMIT);
    private static ExpressionParser listSeparator = new ExpressionParser(',');
    private static ExpressionSimplifier instance = null;
    private static ExpressionNode NO_RESULT = new PlaceholderNode();
    private static MatrixPair transitionTable = new MatrixPair(new int[0][], new int[0][], 2);

    public static double angleFactor = 1.0D;
    private boolean active;
    private boolean dirty;
    private ExpressionEngine.ResultComplexity complexity;
    private boolean exact;
    private boolean simplified;
    private List terms;
    private boolean changed;
    private boolean approximate;
    private String label;
    private boolean enabled;
    private boolean forced;
    private boolean fractionMode;
    private NumericEngine engine;

    private boolean isSafeToReduce(ExpressionNode expr) {
        int termCount = countTerms(expr);

        boolean hasAngle = false;

        for (int t = 0; t < termCount; t++) {

            SelectionState2 ref = new SelectionState2(expr, t);

            int opCount = countOperands(ref);

            boolean hasNegativeOperand = false;

            for (int k = 0; k < opCount; k++) {
                if ((getOperand(ref, k)).getCommand() == CalculatorCommand.NEGATIVE) {
                    hasNegativeOperand = true;
                    break;
                }
            }

            if (hasNegativeOperand) {
                if (getCommandBefore(ref) == CalculatorCommand.ADD) {
                    return false;

                }
                hasAngle = true;
            }
        }

        return hasAngle;
    }

    public ExpressionNode inverse(ExpressionNode expr) {
        if (ExpressionUtils.isPureNumeric(expr)) {
            ExpressionNode s = simplify2(expr);
            if (ExpressionUtils.isNumberNode(s) && ExpressionUtils.getNumberValue(s).abs().compareTo(BigDecimal.ONE) == 0) {
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
        }
        if (isExactMode()) {
            return appendDivisor(differentiateAt(simplify(add3(ExpressionUtils.ONE, expr)), simplify(differentiateAt(ExpressionUtils.ONE, expr))), ExpressionUtils.CONSTANT_ZERO);
        }
        return ExpressionUtils.makeUnary(CalculatorCommand.ARTANH, expr);
    }

    public static boolean isConstant(ExpressionNode expr) {
        return containsMemoryCall(expr);
    }

    public static boolean isIntegerValued(ExpressionNode expr, ExpressionNode fallback) {
        boolean flag = ExpressionUtils.containsFlaggedNode(expr);
        if (flag) {
            ExpressionNode value = expr.getArgument();
            if (value == null) {
                value = fallback;
            }
            if (value != null && ExpressionUtils.isNumberNode(value)) {
                BigDecimal dval = ExpressionUtils.getNumberValue(value);
                return NumberComparator.hasSufficientPrecision(dval);
            }
        }
        return flag;
    }

    public ExpressionNode gcdOf(ExpressionNode a, ExpressionNode b) {
        if (!ExpressionUtils.isPureNumeric(a) || !ExpressionUtils.isPureNumeric(b)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        a = simplify2(a);
        b = simplify2(b);
        return ExpressionUtils.fromDecimal(engine.shiftBits(ExpressionUtils.getNumberValue(a), ExpressionUtils.getNumberValue(b)));
    }

    private ExpressionNode arcSine(ExpressionNode expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        expr = simplify(add3(expr, multiplyExpressions(createUndefinedNode(), substitute(differentiateAt(ExpressionUtils.fromDecimal(BigDecimal.ONE), evaluateAt(expr, ExpressionUtils.fromDecimal(NumericEngine.TWO))), ExpressionUtils.fromDecimal(NumericEngine.TWO)))));
        return multiplyExpressions(expr, appendDivisor(ExpressionUtils.fromDecimal(BigDecimal.ONE), createUndefinedNode()));
    }

    private ExpressionNode reduceAngle(ExpressionNode expr, TrigonometricMode angleMode) {
        if (getEffectiveReduceMode() == ExpressionEngine.ReduceMode.EXACT) {
            ExpressionNode zero2, zero3, zero4;
            if (angleMode == TrigonometricMode.DEGREE) {
                zero2 = ExpressionUtils.fromDecimal(NumericEngine.NINETY);
                zero3 = ExpressionUtils.fromDecimal(NumericEngine.ONE_EIGHTY);
                zero4 = ExpressionUtils.fromDecimal(NumericEngine.THREE_SIXTY);
            } else if (angleMode == TrigonometricMode.RADIAN) {
                zero2 = appendDivisor(getUnitValue(), ExpressionUtils.fromDecimal(NumericEngine.TWO));
                zero3 = getUnitValue();
                zero4 = multiplyExpressions(ExpressionUtils.fromDecimal(NumericEngine.TWO), getUnitValue());
            } else {
                zero2 = ExpressionUtils.fromDecimal(NumericEngine.HUNDRED);
                zero3 = ExpressionUtils.fromDecimal(NumericEngine.TWO_HUNDRED);
                zero4 = ExpressionUtils.fromDecimal(NumericEngine.FOUR_HUNDRED);
            }
            // Fold the angle into the first quarter turn, remembering whether the sign flips
            ExpressionNode testExpr = divideTerms(expr, zero4);
            if (isGreater(testExpr, zero3)) {
                ExpressionNode arg2 = multiplyExpressions(zero3, ExpressionUtils.fromDecimal(NumericEngine.TWO));
                testExpr = differentiateAt(arg2, testExpr);
            }
            boolean negate = false;
            if (isGreater(testExpr, zero2)) {
                ExpressionNode arg2 = multiplyExpressions(zero2, ExpressionUtils.fromDecimal(NumericEngine.TWO));
                negate = true;
                testExpr = differentiateAt(arg2, testExpr);
            }
            for (ExpressionSlots preset : presets) {
                ExpressionNode pat;

                if (angleMode == TrigonometricMode.DEGREE) {
                    pat = preset.slotOne;
                } else if (angleMode == TrigonometricMode.RADIAN) {
                    pat = preset.slotTwo;
                } else {
                    pat = preset.slotThree;
                }
                if (pat.matchesComparison(testExpr, AbstractNode.ComparisonType.EQUAL)) {
                    if (preset.slotFive == null) {
                        break;
                    }
                    if (negate) {
                        return negateExpression(preset.slotFive);
                    }
                    return preset.slotFive;
                }
            }
        }
        ExpressionNode num = simplify2(expr);

        return ExpressionUtils.fromDecimal(engine.sine(ExpressionUtils.getNumberValue(num), angleMode));
    }

    public ExpressionNode sine(ExpressionNode expr, TrigonometricMode angleMode) {
        try {
            if (ExpressionUtils.isPureNumeric(expr)) {
                return reduceAngle2(expr, angleMode);
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }
        if (ExpressionUtils.hasNoVariables(expr)) {
            return complexRoot(expr);
        }
        return wrapFunction(expr, angleMode);
    }

    private ExpressionNode complexPolar(ExpressionNode expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        BigDecimal modulus = ExpressionUtils.getNumeratorValue(expr);
        BigDecimal angle = ExpressionUtils.getDenominatorValue(expr);
        BigDecimal real = this.engine.multiply2(this.engine.cosh(modulus), this.engine.sine(angle, TrigonometricMode.RADIAN));

        BigDecimal imag = this.engine.multiply2(this.engine.sinhRounded(modulus), this.engine.cosine(angle, TrigonometricMode.RADIAN));

        return ExpressionUtils.makeAdd(ExpressionUtils.fromDecimal(real), ExpressionUtils.fromDecimal(imag));
    }

    public ExpressionNode applyBinary(CalculatorCommand cmd, ExpressionNode a, ExpressionNode b) {
        if (!ExpressionUtils.isPureNumeric(a) || !ExpressionUtils.isPureNumeric(b)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        a = simplify2(a);
        b = simplify2(b);
        return ExpressionUtils.fromDecimal(engine.bitwise(cmd, ExpressionUtils.getNumberValue(a), ExpressionUtils.getNumberValue(b)));
    }

    private void reducePair(StateBuilder op) {
        if (!isSafeToReduce(op.secondaryEngine)) {
            return;
        }

        op.primaryEngine = negateExpression(op.primaryEngine);

        op.secondaryEngine = negateExpression(op.secondaryEngine);
    }

    private boolean containsMarker(ExpressionNode expr) {
        if (ExpressionUtils.isCommandNode(expr) && ((CommandNode) expr)
                .getCommand() == CalculatorCommand.MARKER) {
            return true;
        }
        int count = expr.getChildCount();
        for (int i = 0; i < count; i++) {
            if (containsMarker(expr.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    private ExpressionNode arcCosh(ExpressionNode expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        ExpressionNode numerator = differentiateAt(createUndefinedNode(), expr);
        ExpressionNode denominator = add3(createUndefinedNode(), expr);

        ExpressionNode quotient = simplify(appendDivisor(numerator, denominator));
        numerator = appendDivisor(ExpressionUtils.fromDecimal(BigDecimal.ONE), multiplyExpressions(ExpressionUtils.fromDecimal(NumericEngine.TWO), createUndefinedNode()));

        return multiplyExpressions(numerator, quotient);
    }

    public ExpressionNode tangent(ExpressionNode expr) {
        if (ExpressionUtils.isPureNumeric(expr)) {
            ExpressionNode simplified = simplify2(expr);

            if (ExpressionUtils.containsNegative(simplified)) {
                return complexPolar(simplified);
            }
        }

        if (isResultFlag()) {
            return appendDivisor(add3(evaluateAt(zeroValue(), expr), evaluateAt(zeroValue(), negateExpression(expr))), ExpressionUtils.CONSTANT_ZERO);
        }
        return ExpressionUtils.makeUnary(CalculatorCommand.COSH, expr.copy(false));
    }

    private ExpressionNode arcTangent(ExpressionNode expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        ExpressionNode numerator = evaluateAt(expr, ExpressionUtils.fromDecimal(NumericEngine.TWO));
        numerator = differentiateAt(ExpressionUtils.fromDecimal(BigDecimal.ONE), numerator);

        numerator = substitute(numerator, ExpressionUtils.fromDecimal(NumericEngine.TWO));

        numerator = simplify(add3(numerator, multiplyExpressions(createUndefinedNode(), expr)));
        return multiplyExpressions(numerator, appendDivisor(ExpressionUtils.fromDecimal(BigDecimal.ONE), createUndefinedNode()));
    }

    public ExpressionNode inverseSine(ExpressionNode expr, TrigonometricMode angleMode) {
        try {
            if (ExpressionUtils.isPureNumeric(expr)) {
                return evaluateExactTrig(expr, angleMode);
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }
        if (ExpressionUtils.hasNoVariables(expr)) {
            return arcTangent(expr);
        }
        return inverseTangent(expr, angleMode);
    }

    public ExpressionNode cosine(ExpressionNode expr, TrigonometricMode angleMode) {
        try {
            if (ExpressionUtils.isPureNumeric(expr)) {
                return reduceAngle(expr, angleMode);
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }
        if (ExpressionUtils.hasNoVariables(expr)) {
            return complexNegate(expr);
        }
        return arcsine(expr, angleMode);
    }

    public ExpressionNode hyperbolicSine(ExpressionNode expr) {
        if (ExpressionUtils.isPureNumeric(expr)) {
            ExpressionNode simplified = simplify2(expr);

            if (ExpressionUtils.containsNegative(simplified)) {
                return hyperbolicSineValue(simplified);
            }
        }

        if (isResultFlag()) {
            return appendDivisor(differentiateAt(evaluateAt(zeroValue(), expr), evaluateAt(zeroValue(), negateExpression(expr))), ExpressionUtils.CONSTANT_ZERO);
        }
        return ExpressionUtils.makeUnary(CalculatorCommand.SINH, expr.copy(false));
    }

    private boolean reducePairTrig(StateBuilder op, TrigonometricMode angleMode) {
        ExpressionNode testExpr;
        if (angleMode == TrigonometricMode.DEGREE) {
            testExpr = ExpressionUtils.fromDecimal(NumericEngine.NINETY);
        } else if (angleMode == TrigonometricMode.RADIAN) {
            testExpr = appendDivisor(getUnitValue(), ExpressionUtils.CONSTANT_ZERO);
        } else {
            testExpr = ExpressionUtils.fromDecimal(NumericEngine.HUNDRED);
        }
        boolean matched = applyRule(op, testExpr, true);

        if (matched) {

            op.primaryEngine = negateExpression(op.primaryEngine);
        }

        return matched;
    }

    private ExpressionNode hyperbolicTangent(ExpressionNode expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        return appendDivisor(complexRoot(expr), complexNegate(expr));
    }

    public ExpressionNode power(ExpressionNode expr, BigDecimal exponent) {
        if (!ExpressionUtils.isPureNumeric(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        expr = simplify2(expr);
        return ExpressionUtils.fromDecimal(engine.powerMod(ExpressionUtils.getNumberValue(expr), exponent));
    }

    private ExpressionNode convertToRadians(ExpressionNode expr, TrigonometricMode angleMode) {
        CommandNode inverted = ExpressionUtils.makeUnary(CalculatorCommand.ARCCOS, expr);

        ExpressionNode matched = applyPatternType(Pattern.Type.FUNCTION, inverted);

        return negateTerm(matched, true);
    }

    private ExpressionNode convertToDegrees(ExpressionNode expr, TrigonometricMode angleMode) {
        CommandNode inverted = ExpressionUtils.makeUnary(CalculatorCommand.ARCTAN, expr);

        ExpressionNode matched = applyPatternType(Pattern.Type.FUNCTION, inverted);

        return negateTerm(matched, false);
    }

    private ExpressionNode inverseTrig(ExpressionNode expr, TrigonometricMode angleMode) {
        if (getEffectiveReduceMode() == ExpressionEngine.ReduceMode.EXACT) {
            ExpressionNode testExpr;
            boolean negate = false;
            if (!isGreater(expr, ExpressionUtils.fromDecimal(BigDecimal.ZERO))) {
                testExpr = negateExpression(expr);
                negate = true;
            } else {
                testExpr = expr;
            }
            for (ExpressionSlots preset : presets) {
                if (preset.slotSix != null && preset
                        .slotSix.matchesComparison(testExpr, AbstractNode.ComparisonType.EQUAL)) {
                    ExpressionNode result;
                    if (angleMode == TrigonometricMode.DEGREE) {
                        result = preset.slotOne;
                    } else if (angleMode == TrigonometricMode.RADIAN) {
                        result = preset.slotTwo;
                    } else {
                        result = preset.slotThree;
                    }
                    if (negate) {
                        return negateExpression(result);
                    }
                    return result;
                }
            }
        }
        ExpressionNode num = simplify2(expr);
        return ExpressionUtils.fromDecimal(engine.arcsine(ExpressionUtils.getNumberValue(num), angleMode));
    }

    public ExpressionNode hyperbolicCosine(ExpressionNode expr) {
        if (isResultFlag()) {
            return appendDivisor(hyperbolicSine(expr), tangent(expr));
        }
        return ExpressionUtils.makeUnary(CalculatorCommand.TANH, expr.copy(false));
    }

    private void reducePairValues(StateBuilder op) {
        if (!isSafeToReduce(op.secondaryEngine)) {
            return;
        }

        op.primaryEngine = negateExpression(op.primaryEngine);

        op.secondaryEngine = negateExpression(op.secondaryEngine);
    }

    public ExpressionNode root(ExpressionNode expr, BigDecimal divisor) {
        if (!ExpressionUtils.isPureNumeric(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        expr = simplify2(expr);
        return ExpressionUtils.fromDecimal(engine.shiftRight(ExpressionUtils.getNumberValue(expr), divisor));
    }

    public ExpressionNode scaleBy(ExpressionNode expr, BigDecimal factor) {
        if (!ExpressionUtils.isPureNumeric(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        expr = simplify2(expr);
        return ExpressionUtils.fromDecimal(engine.digitAt(ExpressionUtils.getNumberValue(expr), factor));
    }

    public ExpressionNode cosecant(ExpressionNode expr) {
        if (isExactMode()) {
            ExpressionNode p = differentiateAt(evaluateAt(expr, ExpressionUtils.CONSTANT_ZERO), ExpressionUtils.ONE);

            p = substitute(p, ExpressionUtils.CONSTANT_ZERO);
            return simplify(add3(expr, p));
        }
        return ExpressionUtils.makeUnary(CalculatorCommand.ARCOSH, expr);
    }

    private ExpressionNode inverseTangent(ExpressionNode expr, TrigonometricMode angleMode) {
        CommandNode inverted = ExpressionUtils.makeUnary(CalculatorCommand.ARCSIN, expr);

        ExpressionNode matched = applyPatternType(Pattern.Type.FUNCTION, inverted);

        return negateTerm(matched, false);
    }

    public ExpressionNode negate4(ExpressionNode expr) {
        if (!ExpressionUtils.isPureNumeric(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        expr = simplify2(expr);
        return ExpressionUtils.fromDecimal(engine.complement(ExpressionUtils.getNumberValue(expr)));
    }

    public ExpressionNode remainder(ExpressionNode a, ExpressionNode b) {
        if (!ExpressionUtils.isPureNumeric(a) || !ExpressionUtils.isPureNumeric(b)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        a = simplify2(a);
        b = simplify2(b);
        return ExpressionUtils.fromDecimal(engine.digitAt(ExpressionUtils.getNumberValue(a), ExpressionUtils.getNumberValue(b)));
    }

    private void reduceSecond(StateBuilder op) {
        if (!isSafeToReduce(op.secondaryEngine)) {
            return;
        }

        op.secondaryEngine = negateExpression(op.secondaryEngine);
    }

    public ExpressionNode evaluateBinary(CalculatorCommand cmd, String input, ExpressionNode left, ExpressionNode right, boolean secondFn, TrigonometricMode angleMode) {
        Assertions.assertTrue((cmd.getMinArguments() == 2));
        ExpressionNode evaluated = null;
        this.dirty = false;
        try {
            switch (cmd) {
                case NO_OPERATION:
                    break;
                case ADD:
                    evaluated = secondFn ? divideInverse(left, right) : add3(left, right);
                    break;
                case SUBTRACT:
                    evaluated = secondFn ? divide2(left, right) : differentiateAt(left, right);
                    break;
                case MULTIPLY:
                case IMPLICIT_MULTIPLY:
                    evaluated = secondFn ? divide(left, right) : multiplySimplified(left, right);
                    break;
                case DIVIDE:
                case FRACTION:
                    evaluated = secondFn ? ratio(left, right) : appendDivisor(left, right);
                    break;
                case REMAINDER_DIVISION:
                    evaluated = remainder2(left, right);
                    break;
                case POWER:
                    evaluated = evaluateAt(left, right);
                    break;
                case ROOT:
                    evaluated = substitute(right, left);
                    break;
                case ROOT_REVERSED:
                    evaluated = substitute(left, right);
                    break;
                case LOGARITHM:
                    evaluated = logarithm(left, right);
                    break;
                case LOGARITHM_REVERSED:
                    evaluated = logarithm(right, left);
                    break;
                case COORDINATES:
                    evaluated = convertCoordinates(left, right, angleMode);
                    break;
                case COMBINATIONS:
                    evaluated = combinations(left, right);
                    break;
                case PRODUCT:
                    evaluated = product(left, right);
                    break;
                case INTEGER_QUOTIENT:
                    evaluated = integerQuotient(left, right);
                    break;
                case RANDOM_BETWEEN:
                    evaluated = randomBetween(left, right);
                    break;
                case BITWISE_AND:
                case BITWISE_OR:
                case BITWISE_XOR:
                case BITWISE_XNOR:
                case BITWISE_NAND:
                case BITWISE_NOR:
                    evaluated = applyBinary(cmd, left, right);
                    break;
                case MINIMUM:
                    evaluated = minimum(left, right);
                    break;
                case MAXIMUM:
                    evaluated = maximum(left, right);
                    break;
                case MODULO:
                    evaluated = modulo(left, right);
                    break;
                case GCD:
                    evaluated = gcdOf(left, right);
                    break;
                case REMAINDER:
                    evaluated = remainder(left, right);
                    break;
                default:
                    throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
            }
        } catch (ArithmeticException ex) {
            throw new Error(Version.xorDecode("") + left + " " + cmd + " " + right, ex);
        }
        return evaluated;
    }

    public ExpressionNode evaluateTernary(CalculatorCommand cmd, String input, ExpressionNode left, ExpressionNode mid, ExpressionNode right, boolean secondFn, TrigonometricMode angleMode) {
        Assertions.assertTrue((cmd.getMinArguments() == 3));
        this.dirty = false;
        try {
            switch (cmd) {

                case WEIGHTED_SUM:
                    return addWithCoefficient(left, mid, right);
                case RANGE_FUNCTION:
                    return evaluateRange(mid, left, right, angleMode);
            }
            throw new CalculatorException(CalculatorError.SYNTAX_ERROR);

        } catch (ArithmeticException ex) {

            throw new Error(Tokenizer.xorDecode((Object) "") + left + " " + cmd + " " + mid, ex);
        }
    }

    public ExpressionNode evaluateQuaternary(CalculatorCommand cmd, String input, ExpressionNode a, ExpressionNode b, ExpressionNode c, ExpressionNode d, boolean secondFn, TrigonometricMode angleMode) {
        Assertions.assertTrue((cmd.getMinArguments() == 4));
        this.dirty = false;
        try {
            switch (cmd) {
                case DIFFERENTIAL:
                    return differentiate(c, d, a, b, angleMode);
            }
            throw new CalculatorException(CalculatorError.SYNTAX_ERROR);

        } catch (ArithmeticException ex) {

            throw new Error(Tokenizer.xorDecode((Object) "") + cmd + Version.xorDecode("") + a + Tokenizer.xorDecode((Object) "") + b + Version.xorDecode("") + c + Tokenizer.xorDecode((Object) "") + d, ex);
        }
    }

    public ExpressionNode evaluateList(CalculatorCommand cmd, String input, List args, TrigonometricMode angleMode) {
        this.dirty = false;
        try {
            Assertions.assertTrue((cmd.getMinArguments() < cmd.getMaxArguments()));
            Assertions.assertTrueWithMessage((args.size() >= cmd.getMinArguments()), Version.xorDecode("") + cmd.name() + Tokenizer.xorDecode((Object) "") + args.size());
            Assertions.assertTrue((args.size() <= cmd.getMaxArguments()));
            // These commands are selected by their position in CalculatorCommand
            switch (cmd.ordinal()) {
                case 106:
                    if (args.size() == 1) {
                        return evaluateAngular((ExpressionNode) args.get(0), angleMode);
                    }
                    return evaluateAngularPair((ExpressionNode) args.get(0), (ExpressionNode) args.get(1), angleMode);
                case 117:
                    return reduceList(args);
                case 118:
                    return combineList(args);
            }
            throw new CalculatorException(CalculatorError.SYNTAX_ERROR);

        } catch (ArithmeticException ex) {

            throw new Error(Version.xorDecode("") + cmd, ex);
        }
    }

    public ExpressionNode evaluateUnary(CalculatorCommand cmd, String input, ExpressionNode arg) {
        return dispatchUnary(cmd, input, arg, TrigonometricMode.RADIAN);
    }

    private int factorialOf(int n) {
        int result = 1;
        for (int i = 2; i <= n; i++) {
            result *= i;
        }
        return result;
    }
}

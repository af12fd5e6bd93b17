package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;
import java.math.BigDecimal;
import java.util.List;

public final class EvalContext {

    private static final BigDecimal BILLION = BigDecimal.ONE.scaleByPowerOfTen(9);

    private static final int maxIterations = 20;

    private static final BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-9);

    // largest absolute integral exponent handed to powerByInteger
    private static final BigDecimal MAX_INT_EXPONENT = BigDecimal.valueOf(1000);

    private static SeparatorMaker listSeparator = new SeparatorMaker(',');

    private boolean active;

    private DataRow context;

    private boolean enabled;

    private boolean dirty;

    private ExpressionEngine$ReduceMode reduceMode;

    private boolean failed;

    private List terms;

    private boolean strictMode;

    private ExpressionEngine$ResultComplexity complexity;

    private boolean simplified;

    private DecimalMath engine;

    public Expression evaluate(Expression expr) {
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.MODE_ERROR);
        if (!CommandFactory.hasNoVariables(expr))
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        return CommandFactory.getCoefficient(
                simplify2(expr));
    }

    /**
     * Variable-free input in DECIMAL or NUMERIC mode is evaluated numerically when it simplifies
     * to a non-negative number. In the exact modes, anything that does not simplify to a positive
     * number is MATH_ERROR before the symbolic path.
     */
    public Expression reduceExpression(Expression expr) {
        if (!CommandFactory.containsVariable(expr)) {
            ExpressionEngine$ReduceMode mode = getEffectiveReduceMode();
            if (mode == ExpressionEngine$ReduceMode.DECIMAL
                    || mode == ExpressionEngine$ReduceMode.NUMERIC) {
                Expression simplified = simplify2(expr);
                if (CommandFactory.isNumberNode(simplified)
                        && CommandFactory.getNumberValue(simplified).signum() > -1) {
                    return CommandFactory.fromDecimal(
                            engine.evaluateStrict(CommandFactory.getNumberValue(simplified)));
                } else {
                    Assertions.isTrue(canBeSimplified(simplified));
                    return reduceAngle(simplified);
                }
            } else if (!isApproximate()) {
                Expression simplified = simplify2(expr);
                if (!CommandFactory.isNumberNode(simplified)
                        || CommandFactory.getNumberValue(simplified).signum() <= 0) {
                    throw new CalculatorException(CalculatorError.MATH_ERROR);
                }
            }
        }
        // A single term goes through collectCoefficients, and more than one term is wrapped in a
        // SQUARE_ROOT operator applied to a copy.
        if (countTerms(expr) == 1) {
            return collectCoefficients(expr);
        } else {
            return applyOperator(CalculatorCommand.SQUARE_ROOT, null, expr.copy(false));
        }
    }

    /**
     * Handles a non-negative numeric base with a single-term exponent whose coefficient is not 1
     * and whose magnitude is 1. It returns base^coefficient combined, via makeAdd, with the
     * exponent term rescaled to coefficient 1. In all other cases it returns null so the caller
     * tries the next rule.
     */
    private Expression tryPowerReduction(Expression base, Expression exponent) {
        if (!CommandFactory.isNumberNode(base))
            return null;
        BigDecimal baseValue = CommandFactory.getNumberValue(base);
        if (baseValue.signum() == -1)
            return null;
        if (!CommandFactory.isSequenceNode(exponent)
                || countTerms(exponent) != 1) {
            return null;
        }
        SelectionState2 termState = new SelectionState2(exponent, 0);
        BigDecimal coefficient = getCoefficient(termState);
        if (coefficient.compareTo(BigDecimal.ONE) == 0) {
            return null;
        }
        if (getMagnitude(termState).compareTo(BigDecimal.ONE) != 0) {
            return null;
        }
        DecimalResult power = CommandFactory.fromDecimal(
                engine.powerUnbounded(baseValue, coefficient));
        Expression copied = exponent.copy(false);
        return CommandFactory.makeAdd(power,
                finalizeResult(setValue(new SelectionState2(copied, 0),
                        BigDecimal.ONE).getOwner()));
    }

    /**
     * Adds up the numeric operands of a term as decimal quotients, for example 1/2 and 3 give 3.5.
     * Non-numeric operands are skipped, and an empty term gives 0.
     */
    private BigDecimal sumWeights(SelectionState2 state) {
        BigDecimal sum = BigDecimal.ZERO;
        int count = countOperands(state);
        for (int i = 0; i < count; i++) {
            Expression operand = evaluateCommand(getOperand(state, i));
            if (CommandFactory.isNumberOrFraction(operand)) {
                RationalParts parts = getTermParts(
                        new SelectionState2(operand, 0));
                sum = sum.add(engine.divide3(parts.numerator, parts.denominator));
            }
        }
        return sum;
    }

    public Expression separateTerms(Expression expr, Expression pattern) {
        Expression inside = CommandFactory.fromDecimal(BigDecimal.ONE);
        Expression outside = CommandFactory.fromDecimal(BigDecimal.ONE);
        int count = countTerms(pattern);
        for (int j = 0; j < count; j++) {
            SelectionState2 termState = new SelectionState2(pattern, j);
            if (matchesAnyTerm(expr, termState)) {
                inside = multiplyExpressions(inside, matchTerm(expr, termState));
            } else {
                outside = multiplyExpressions(outside, evaluateAt(expr, extractNode(termState)));
            }
        }
        return multiplyExpressions(inside, outside);
    }

    /**
     * Rejects negatives, then builds dividend × (1 − divisor/100). For example, 200 and 10 give
     * 180.
     */
    public Expression divide2(Expression dividend, Expression divisor) {
        if (CommandFactory.containsNegative(dividend)
                || CommandFactory.containsNegative(divisor)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        return multiplyExpressions(
                differentiateAt(CommandFactory.fromDecimal(BigDecimal.ONE),
                        appendDivisor(divisor, CommandFactory.fromDecimal(DecimalMath.HUNDRED))),
                dividend);
    }

    /**
     * Ordered shortcuts: a numeric base of 1 or 0 first, then a deferred transform, then a numeric
     * exponent, then a fraction exponent with numeric parts, then a shared subexpression, then
     * power reduction. Anything left becomes a plain operator node on copies.
     */
    public Expression power2(Expression base, Expression exponent) {
        if (CommandFactory.isNumberNode(base)) {
            BigDecimal baseValue = CommandFactory.getNumberValue(base);
            if (baseValue.compareTo(BigDecimal.ONE) == 0) {
                return CommandFactory.fromDecimal(BigDecimal.ONE);
            } else if (baseValue.compareTo(BigDecimal.ZERO) == 0) {
                // A zero base with a zero exponent is MATH_ERROR, and with a negative numeric
                // exponent it is DIVISION_BY_ZERO. Any other exponent gives 0.
                if (CommandFactory.isZeroValue(exponent)) {
                    throw new CalculatorException(CalculatorError.MATH_ERROR);
                }
                if (CommandFactory.isNumberNode(exponent)
                        && ((DecimalResult) exponent).isNegative()) {
                    throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
                }
                return CommandFactory.fromDecimal(BigDecimal.ZERO);
            }
        }

        if (shouldDefer(base, exponent)) {
            return applyTransform(base, exponent);
        }

        if (CommandFactory.isNumberNode(exponent)) {
            return finalizeResult(powerByDecimal(base,
                    CommandFactory.getNumberValue(exponent)));
        }

        if (CommandFactory.isFraction(exponent)) {
            DecimalResult numer = CommandFactory.getNumerator(exponent);
            DecimalResult denom = CommandFactory.getDenominator(exponent);
            if (CommandFactory.isNumberNode(numer)
                    && CommandFactory.isNumberNode(denom)) {
                return finalizeResult(evaluateWithFallback(
                        base, numer, denom));
            }
        }

        if (containsSubexpression(base, exponent)) {
            return separateTerms(base, exponent);
        }

        Expression inverted = tryPowerReduction(base, exponent);
        if (inverted != null) {
            return inverted;
        }

        return buildOp(base.copy(false), exponent.copy(false));
    }

    /**
     * Returns the smallest trigPeriodRatio over command nodes in the tree, ignoring NaN results.
     * Returns NaN when none is found.
     */
    public double findMinimum(Expression expr) {
        if (CommandFactory.isCommandNode(expr)) {
            return trigPeriodRatio((CalcCommand) expr);
        }
        int count = expr.getChildCount();
        double min = Double.NaN;
        for (int j = 0; j < count; j++) {
            double value = findMinimum(expr.getChild(j));
            if (!Double.isNaN(value)) {
                if (Double.isNaN(min) || value < min) {
                    min = value;
                }
            }
        }
        return min;
    }

    /**
     * Requires the state at position 0 and the operand at index to be a POWER. The operand's
     * argument is scaled by ratio/n into primaryEngine, and the remaining exponent goes into
     * secondaryEngine. The operator before the operand decides between multiplying and dividing.
     */
    private StateBuilder accumulateTerm(SelectionState2 state,
            int index, RationalParts ratio, int n, StateBuilder builder) {
        Assertions.isTrue(state.getPosition() == 0);
        CalcCommand operand = getOperand(state, index);
        Assertions.isTrue(operand.getCommand() == CalculatorCommand.POWER);
        Expression arg = CommandFactory.getSecondaryArgument(operand);
        CalculatorCommand command = getOperatorBefore(state, index);
        Expression exponent = differentiateAt(
                CommandFactory.getPrimaryArgument(operand),
                buildOp(CommandFactory.fromDecimal(ratio.numerator),
                CommandFactory.fromDecimal(ratio.denominator)));
        // Copies ratio first so that scaling the denominator by n does not change the ratio used
        // for the exponent above. For example, ratio 2/3 with n = 2 gives scaled 2/6, normalized
        // to 1/3.
        RationalParts scaled = new RationalParts(
                ratio.numerator, ratio.denominator);
        scaled.denominator = engine.multiply2(
                scaled.denominator, BigDecimal.valueOf(n));
        engine.normalizeFraction(scaled);
        if (canCombineFactors(arg, ratio, scaled)) {
            arg = CommandFactory.makeUnary(
                    CalculatorCommand.ABSOLUTE, arg);
        }
        if (scaled.isUnit()) {
            builder.primaryEngine = isMultiplicativeOp(command)
                    ? multiplyExpressions(builder.primaryEngine, arg)
                    : appendDivisor(builder.primaryEngine, arg);
        } else {
            CalcCommand combined = CommandFactory.makeAdd(arg.copy(false),
                    buildPower(scaled));
            builder.primaryEngine = isMultiplicativeOp(command)
                    ? multiplyExpressions(builder.primaryEngine, combined)
                    : appendDivisor(builder.primaryEngine, combined);
        }
        boolean isDecimal = exponent instanceof DecimalResult;
        // An exponent of 0 leaves nothing for secondaryEngine. An exponent of 1 uses arg directly
        // without a power node.
        if (isDecimal && ((DecimalResult) exponent).getValue().compareTo(BigDecimal.ZERO) == 0) {
            return builder;
        }
        if (isDecimal && ((DecimalResult) exponent).getValue().compareTo(BigDecimal.ONE) == 0) {
            builder.secondaryEngine = isMultiplicativeOp(command)
                    ? multiplyExpressions(builder.secondaryEngine, arg)
                    : appendDivisor(builder.secondaryEngine, arg);
            return builder;
        }
        CalcCommand rest = CommandFactory.makeAdd(arg.copy(false), exponent);
        builder.secondaryEngine = isMultiplicativeOp(command)
                ? multiplyExpressions(builder.secondaryEngine, rest)
                : appendDivisor(builder.secondaryEngine, rest);
        return builder;
    }

    /**
     * Repeatedly takes the best-matching term of target, divides it by the divisor term, and
     * subtracts piece × basis from target until target is zero. Returns null when any step fails
     * to match or the loop runs past maxIterations.
     */
    private Expression iterativeSolve(Expression target, Expression basis) {
        OperationCounter.checkInterrupted();
        int iterations = 0;
        if (!allTermsMatch(target, basis, false)) {
            return null;
        }
        int termCount = countTerms(basis);
        SelectionState2 basisState = new SelectionState2(basis, 0);
        BigDecimal best = null;
        // The divisor is the basis term whose numeric operand has the largest value. bestIndex
        // stays -1 when no operand is numeric.
        int bestIndex = -1;
        for (int j = 0; j < termCount; j++) {
            basisState.setPosition(j);
            int count = countOperands(basisState);
            for (int k = 0; k < count; k++) {
                Expression operand = evaluateCommand(getOperand(basisState, k));
                if (CommandFactory.isNumberOrFraction(operand)) {
                    RationalParts parts = getTermParts(
                            new SelectionState2(operand, 0));
                    BigDecimal value = engine.divide3(parts.numerator, parts.denominator);
                    if (best == null || value.compareTo(best) == 1) {
                        bestIndex = j;
                        best = value;
                    }
                }
            }
        }
        // A sequence basis with no numeric operand cannot be divided term by term. A single
        // non-sequence basis is used whole as the divisor.
        if (bestIndex == -1 && CommandFactory.isSequenceNode(basis)) {
            return null;
        }
        Expression divisor;
        if (bestIndex == -1) {
            divisor = basis.copy(false);
        } else {
            divisor = extractNode(new SelectionState2(basis, bestIndex));
        }
        Expression result = CommandFactory.fromDecimal(BigDecimal.ZERO);
        while (!CommandFactory.isZeroValue(target)) {
            // The check runs before each step, so at most maxIterations + 1 pieces (21) are
            // produced.
            if (iterations > maxIterations) {
                return null;
            }
            int index = findBestIndex(target, divisor);
            if (index == -1) {
                return null;
            }
            Expression piece = combineTerms(new SelectionState2(target, index),
                    divisor);
            result = add3(result, piece);
            target = differentiateAt(target, multiplyExpressions(
                    piece, basis));
            // A purely numeric piece that leaves a remainder means the division is not exact, so
            // the whole attempt is abandoned.
            if ((CommandFactory.isNumberNode(piece)
                    || CommandFactory.isFraction(piece))
                    && !CommandFactory.isZeroValue(target)) {
                return null;
            }
            iterations++;
        }
        return result;
    }

    /**
     * In SYMBOLIC mode this returns an E_CONSTANT node, and in other modes a decimal from
     * engine.getE().
     */
    public Expression zeroValue() {
        if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.SYMBOLIC) {
            CalcCommand zero = new CalcCommand();
            zero.setCommand(CalculatorCommand.E_CONSTANT);
            return zero;
        } else {
            return CommandFactory.fromDecimal(engine.getE());
        }
    }

    public Expression addWithCoefficient(Expression sum, Expression term,
            Expression factor) {
        Expression scaled = appendDivisor(term, factor);
        // The sign is read from the numerator when sum is a fraction. Any other sum must be a
        // DecimalResult, or the cast fails.
        if ((CommandFactory.isFraction(sum) ?
                CommandFactory.getNumerator(sum)
                : (DecimalResult) sum).isNegative()) {
            return differentiateAt(sum, scaled);
        } else {
            return add3(sum, scaled);
        }
    }

    public boolean isRealSafe(Expression expr) {
        return isSafeExpression(expr, true);
    }

    /**
     * With a single-term second argument, each term of first is combined with it and summed.
     * Otherwise common factors are split out and division is tried in both directions. When strict
     * is set, only first ÷ second is attempted, and null is returned if that fails.
     */
    public Expression combineFractions(Expression first, Expression second, boolean strict) {
        if (countTerms(second) == 1) {
            Expression sum = CommandFactory.fromDecimal(BigDecimal.ZERO);
            SelectionState2 firstState = new SelectionState2(first, 0);
            int firstCount = countTerms(first);
            for (int j = 0; j < firstCount; j++) {
                firstState.setPosition(j);
                firstState.reset();
                Expression piece = combineTerms(firstState, second);
                sum = addTerms(sum, piece, true);
            }
            return finalizeResult(applyPatternType(Pattern$Type.SUM, sum));
        }
        Expression firstFactors = extractFactors(first);
        Expression secondFactors = extractFactors(second);
        Expression firstCombined = combineFractions(first,
                firstFactors, strict);
        Expression secondCombined = combineFractions(second,
                secondFactors, strict);
        OperandHolder holder = normalizePair(firstFactors, secondFactors);
        Expression factor = holder.operandValue;
        Expression rest = holder.resultValue;
        Expression solved =
                iterativeSolve(firstCombined, secondCombined);
        if (solved != null) {
            return simplifyIfEnabled(combineFractions(
                    multiplyExpressions(solved, factor), rest, strict));
        }
        if (strict) {
            return null;
        }
        Expression reversed =
                iterativeSolve(secondCombined, firstCombined);
        if (reversed != null) {
            Expression tail = multiplyExpressions(reversed, rest);
            // A sequence tail is wrapped as an operator node so it can be inserted into seq as one
            // node after the DIVIDE command.
            if (tail instanceof ExpressionSequence) {
                tail = buildOp(tail,
                        CommandFactory.fromDecimal(BigDecimal.ONE));
            }
            ExpressionSequence seq;
            if ((factor instanceof ExpressionSequence)
                    && countTerms(factor) == 1) {
                seq = (ExpressionSequence) factor;
            } else {
                seq = new ExpressionSequence();
                seq.insertNode(0, factor);
            }
            // The DIVIDE command goes before the last existing node, and tail is appended at index
            // childCount, so the sequence reads factor ÷ tail.
            int childCount = seq.getChildCount();
            seq.insertCommand(childCount - 1, CalculatorCommand.DIVIDE);
            seq.insertNode(childCount, tail);
            return simplifyIfEnabled(seq);
        }
        return simplifyIfEnabled(buildQuotient(
                multiplyExpressions(firstCombined, factor),
                multiplyExpressions(secondCombined, rest)));
    }

    private boolean isGreater(Expression a, Expression b) {
        Expression left = simplify2(a);
        Expression right = simplify2(b);
        if (!CommandFactory.isNumberNode(left) || !CommandFactory.isNumberNode(right)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        return CommandFactory.getNumberValue(left).compareTo(
                CommandFactory.getNumberValue(right)) == 1;
    }

    private Expression buildLinearForm(Expression expr,
            Expression variable, boolean wrap) {
        Expression sum = CommandFactory.fromDecimal(BigDecimal.ZERO);
        int count = countTerms(expr);
        SelectionState2 termState = new SelectionState2(expr, 0);
        for (int j = 0; j < count; j++) {
            termState.setPosition(j);
            // The wrap flag selects which terms are taken. The terms with a decimal argument are
            // divided by an undefined node here, and the final result is then multiplied by one.
            if (hasDecimalArg(termState) == wrap) {
                Expression piece = multiplySimplified(
                        extractNode(termState), variable);
                if (wrap) {
                    piece = appendDivisor(piece, createUndefinedNode());
                }
                sum = add3(sum, piece);
            }
        }
        Expression simplifiedSum = simplifyCompound(sum);
        CalcCommand result = CommandFactory.makeBinary(
                CalculatorCommand.LINEAR_FORM, simplifiedSum, variable);
        if (!wrap) {
            return result;
        }
        ExpressionSequence seq = new ExpressionSequence();
        seq.insertNode(0, result);
        seq.insertCommand(0, CalculatorCommand.MULTIPLY);
        seq.insertNode(1, createUndefinedNode());
        return seq;
    }

    /**
     * Requires approximate mode and variable-free input. A numeric result is returned as is.
     */
    public Expression logarithm2(Expression expr) {
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.MODE_ERROR);
        if (!CommandFactory.hasNoVariables(expr))
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        Expression simplified = simplify2(expr);
        if (CommandFactory.isNumberNode(simplified)) {
            return simplified;
        }
        return differentiateAt(evaluate(simplified),
                multiplyExpressions(createUndefinedNode(),
                inverseFunction(simplified)));
    }

    private Expression expandRoots(SelectionState2 first,
            SelectionState2 second) {
        Expression base = extractNode(first);
        RationalParts ratio = multiplyFractions(
                getTermParts(first),
                getTermParts(second));
        Expression result = scaleTerm(new SelectionState2(base, 0), ratio).getOwner();
        int count = countOperands(second);
        for (int j = 0; j < count; j++) {
            result = reduceTermAt(result, second, j);
        }
        return result;
    }

    /**
     * Returns 10^value only when value is an integer and the power is also an integer. Otherwise,
     * for example for a negative value, it returns null.
     */
    private BigDecimal toIntegerOrNull(Expression expr) {
        if (!CommandFactory.isNumberNode(expr)) {
            return null;
        }
        BigDecimal value = CommandFactory.getNumberValue(expr);
        if (!engine.isInteger(value)) {
            return null;
        }
        BigDecimal tens = engine.tenPower(value);
        if (!engine.isInteger(tens)) {
            return null;
        }
        return tens;
    }

    /**
     * Accepts only a single term with coefficient and magnitude 1 whose operands are all
     * multiplications. Returns null otherwise.
     */
    private Expression solveLinear(Expression expr, Expression variable) {
        if (countTerms(expr) > 1) {
            return null;
        }
        SelectionState2 termState = new SelectionState2(expr, 0);
        if (getCoefficient(termState).compareTo(BigDecimal.ONE) != 0) {
            return null;
        }
        if (getMagnitude(termState).compareTo(BigDecimal.ONE) != 0) {
            return null;
        }
        int count = countOperands(termState);
        for (int j = 0; j < count; j++) {
            if (!isMultiplyAt(termState, j)) {
                return null;
            }
        }
        for (int j = 0; j < count; j++) {
            termState = applyOperatorAt(termState, j, true);
        }
        // A leftover numeric factor of 1 and its operator are removed, and a sequence reduced to
        // one node is unwrapped to that node.
        if (CommandFactory.isSequenceNode(termState.getOwner())
                && CommandFactory.isOneValue(getNumber(termState))
                && getNumberTerm(termState) == null) {
            ExpressionSequence seq = (ExpressionSequence) termState.getOwner();
            int index = findNumberIndex(termState);
            seq.removeNode(index);
            seq.removeAt(index);
            if (seq.getChildCount() == 1) {
                Expression only = seq.getChild(0);
                seq.removeNode(0);
                termState.setOwner(only);
            }
        }
        ExpressionSequence seq = new ExpressionSequence();
        seq.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
        seq.insertCommand(0, CalculatorCommand.DIVIDE);
        seq.insertNode(1, buildNegatedOp(termState.getOwner(), variable));
        return seq;
    }

    public Expression add3(Expression a, Expression b) {
        return addTerms(a, b, true);
    }

    /**
     * Rejects negatives, then builds dividend × (1 + divisor/100). For example, 200 and 10 give
     * 220.
     */
    public Expression divideInverse(Expression dividend, Expression divisor) {
        if (CommandFactory.containsNegative(dividend)
                || CommandFactory.containsNegative(divisor)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        return multiplyExpressions(
                add3(CommandFactory.fromDecimal(BigDecimal.ONE),
                        appendDivisor(divisor,
                        CommandFactory.fromDecimal(DecimalMath.HUNDRED))),
                dividend);
    }

    /**
     * Returns false for random, calculus, summation, product and coordinate-conversion commands
     * anywhere in the tree. A VARIABLE is accepted only while allowed is still true.
     */
    private boolean isSafeExpression(Expression expr,
            boolean allowed) {
        if (CommandFactory.isCommandNode(expr)) {
            CalcCommand operand = (CalcCommand) expr;
            CalculatorCommand command = operand.getCommand();
            if (command == CalculatorCommand.RANDOM
                    || command == CalculatorCommand.RANDOM_INT
                    || command == CalculatorCommand.INTEGRAL
                    || command == CalculatorCommand.DERIVATIVE
                    || command == CalculatorCommand.SUMMATION
                    || command == CalculatorCommand.PRODUCT
                    || command == CalculatorCommand.POLAR
                    || command == CalculatorCommand.RECTANGULAR) {
                return false;
            }
            if (command == CalculatorCommand.VARIABLE) {
                return allowed;
            }
            int count = operand.getChildCount();
            for (int j = 0; j < count; j++) {
                if (!isSafeExpression(operand.getChildAt(j), allowed)) {
                    return false;
                }
            }
        } else if (CommandFactory.isSequenceNode(expr)) {
            ExpressionSequence seq = (ExpressionSequence) expr;
            int count = seq.getChildCount();
            for (int j = 0; j < count; j++) {
                // nodes that follow a division are checked with allowed = false
                if (!isSafeExpression(seq.getNode(j),
                        allowed && (j == 0
                        || seq.getCommand(j - 1) != CalculatorCommand.DIVIDE))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the index of the target term that matches every operand of pattern, choosing the one
     * with the largest sumWeights. Returns -1 when no term matches.
     */
    private int findBestIndex(Expression target, Expression pattern) {
        // Starting from MIN_BOUND lets the first matching term win, provided its weight is above
        // that bound.
        BigDecimal best = DecimalMath.MIN_BOUND;
        SelectionState2 state = new SelectionState2(pattern, 0);
        int count = countOperands(state);
        int termCount = countTerms(target);
        SelectionState2 targetState = new SelectionState2(target, 0);
        int bestIndex = -1;
        for (int j = 0; j < termCount; j++) {
            targetState.setPosition(j);
            int k = 0;
            boolean matched = true;
            while (k < count) {
                CalcCommand operand = getOperand(state, k);
                if (!appendTerm(targetState, normalizeCommand(operand),
                        evaluateCommand(operand))) {
                    matched = false;
                    break;
                }
                k++;
            }
            if (matched) {
                BigDecimal weight = sumWeights(targetState);
                if (weight.compareTo(best) == 1) {
                    bestIndex = j;
                    best = weight;
                }
            }
        }
        return bestIndex;
    }

    /**
     * Raises base to a decimal exponent. 0^0 raises MATH_ERROR, small integers go through
     * powerByInteger, and variable-free bases are simplified first. A base with variables is
     * wrapped with makeAdd, left unevaluated.
     */
    private Expression powerByDecimal(Expression base, BigDecimal exponent) {
        if (exponent.compareTo(BigDecimal.ZERO) == 0
                && CommandFactory.isZeroValue(base)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        if (engine.isInteger(exponent)
                && exponent.abs().compareTo(MAX_INT_EXPONENT) <= 0) {
            try {
                return powerByInteger(base, exponent.intValue());
            } catch (CalculatorException e) {
                if (e.getError() != CalculatorError.TOO_COMPLEX
                        || CommandFactory.isNumberNode(base)
                        || !CommandFactory.isPureNumeric(base)) {
                    throw e;
                }
            }
            // The retry runs on the simplified base. If that base is now a number node, a second
            // TOO_COMPLEX is rethrown instead of recursing again.
            return powerByDecimal(simplify2(base), exponent);
        }
        if (!CommandFactory.containsVariable(base)) {
            Expression simplified = simplify2(base);
            // powerUnbounded is only given a non-negative number. Any other simplified result must
            // pass canBeSimplified and is handed to applyTransform.
            if (CommandFactory.isNumberNode(simplified)
                    && CommandFactory.getNumberValue(simplified).signum() > -1) {
                return CommandFactory.fromDecimal(
                        engine.powerUnbounded(CommandFactory.getNumberValue(simplified), exponent));
            } else {
                Assertions.isTrue(canBeSimplified(simplified));
                return applyTransform(simplified,
                        CommandFactory.fromDecimal(exponent));
            }
        } else {
            return CommandFactory.makeAdd(base, CommandFactory.fromDecimal(exponent));
        }
    }

    /**
     * DECIMAL mode returns the numeric reciprocal directly, while other modes keep a 1 ÷ expr
     * sequence built on a copy.
     */
    public Expression reciprocal2(Expression expr) {
        if (CommandFactory.isNumberNode(expr)) {
            if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.DECIMAL) {
                return CommandFactory.fromDecimal(
                        engine.reciprocal(CommandFactory.getNumberValue(expr)));
            } else {
                ExpressionSequence seq = new ExpressionSequence();
                seq.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
                seq.insertCommand(0, CalculatorCommand.DIVIDE);
                seq.insertNode(1, expr.copy(false));
                return seq;
            }
        }
        return appendDivisor(CommandFactory.fromDecimal(BigDecimal.ONE), expr);
    }

    /**
     * Rejects negatives, then builds numer / (denom/100). For example, 30 and 60 give 50.
     */
    public Expression ratio(Expression numer, Expression denom) {
        if (CommandFactory.containsNegative(numer)
                || CommandFactory.containsNegative(denom)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        return appendDivisor(numer, appendDivisor(denom,
                CommandFactory.fromDecimal(DecimalMath.HUNDRED)));
    }

    public Expression trigonometricValue(Expression expr, TrigonometricMode mode) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MODE_ERROR);
        }
        if (!CommandFactory.hasNoVariables(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        return CommandFactory.fromDecimal(
                toComplexValue(simplify2(expr), mode).angle);
    }

    /**
     * For two single terms, operandValue and resultValue become the reduced ratio (c1·m2)/(m1·c2),
     * for example c1 = 2, m2 = 3, m1 = 1, c2 = 4 gives 6/4, reduced to 3/2. Otherwise both inputs
     * are returned unchanged.
     */
    public OperandHolder normalizePair(Expression first, Expression second) {
        OperandHolder holder = new OperandHolder(this);
        if (countTerms(first) == 1
                && countTerms(second) == 1) {
            SelectionState2 firstState = new SelectionState2(first, 0);
            SelectionState2 secondState = new SelectionState2(second, 0);
            BigDecimal firstCoefficient = getCoefficient(firstState);
            BigDecimal firstMagnitude = getMagnitude(firstState);
            BigDecimal secondCoefficient = getCoefficient(secondState);
            BigDecimal secondMagnitude = getMagnitude(secondState);
            RationalParts ratio = new RationalParts(
                    engine.multiply2(firstCoefficient, secondMagnitude),
                    engine.multiply2(firstMagnitude, secondCoefficient));
            reduceRatio(ratio);
            holder.operandValue = CommandFactory.fromDecimal(ratio.numerator);
            holder.resultValue = CommandFactory.fromDecimal(ratio.denominator);
            splitTerms(holder, first, second);
        } else {
            holder.operandValue = first;
            holder.resultValue = second;
        }
        return holder;
    }

    /**
     * Both arguments must be variable-free. When neither contains a negative, the remainder is
     * computed numerically, and any other case goes to pickSmallerCandidate.
     */
    public Expression remainder2(Expression a, Expression b) {
        if (!CommandFactory.hasNoVariables(a) || !CommandFactory.hasNoVariables(b)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        if (!CommandFactory.containsNegative(a) && !CommandFactory.containsNegative(b)) {
            Expression left = simplify2(a);
            Expression right = simplify2(b);
            return simplifyNumber(engine.remainder3(
                    CommandFactory.getNumberValue(left),
                    CommandFactory.getNumberValue(right)), false);
        }
        return pickSmallerCandidate(a, b);
    }

}

package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode$ComparisonType;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ExpressionSimplifier {

    private static final int maxIterations = 20;
    private static final int DIGIT_LIMIT = 9;
    private static final BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-DIGIT_LIMIT);
    private static final BigDecimal MAX_INT_EXPONENT = BigDecimal.valueOf(1000);
    private boolean active;
    private boolean enabled;
    private boolean approximate;
    private boolean dirty;
    private boolean strictMode;
    private boolean fractionMode;
    private boolean simplified;
    private boolean failed;
    private ExpressionEngine$ReduceMode reduceMode;
    private NumericEngine engine;
    private static ExpressionParser listSeparator = new ExpressionParser(',');

    /**
     * Returns true only when every operand of second has a matching-base operand in first whose
     * evaluated value is at least as large. With strict set, the numeric parts must also be equal.
     */
    private boolean containsAllTerms(final SelectionState2 first, final SelectionState2 second, final boolean strict) {
        if (strict) {
            MixedFraction firstParts = getTermParts(first);
            MixedFraction secondParts = getTermParts(second);
            if (sameValues(firstParts, secondParts) == false)
                return false;
        }
        int leftTerms = countOperands(first);
        int rightTerms = countOperands(second);
        for (int i = 0; i < rightTerms; i++) {
            CommandNode rightCommand = getOperand(second, i);
            ExpressionNode rightNormalized = normalizeCommand(rightCommand);
            ExpressionNode rightEvaluated = evaluateCommand(rightCommand);
            // An operand whose evaluated part is not a plain number or fraction cannot be
            // compared, so the whole check fails.
            if (ExpressionUtils.isNumberOrFraction(rightEvaluated) == false)
                return false;
            SelectionState2 rightEvaluatedState = new SelectionState2(rightEvaluated, 0);
            MixedFraction rightParts = getTermParts(rightEvaluatedState);
            BigDecimal rightValue = engine.divide3(rightParts.numerator, rightParts.denominator);
            boolean found = false;
            for (int j = 0; j < leftTerms; j++) {
                CommandNode leftCommand = getOperand(first, j);
                ExpressionNode leftNormalized = normalizeCommand(leftCommand);
                ExpressionNode leftEvaluated = toReduced(leftCommand, isNotMatching(first, j));
                // A left term covers a right term only when their bases match and its numeric
                // exponent is at least as large.
                if (leftNormalized.matchesComparison(rightNormalized, AbstractNode$ComparisonType.k) && ExpressionUtils.isNumberOrFraction(leftEvaluated)) {
                    SelectionState2 leftEvaluatedState = new SelectionState2(leftEvaluated, 0);
                    MixedFraction leftParts = getTermParts(leftEvaluatedState);
                    BigDecimal leftValue = engine.divide3(leftParts.numerator, leftParts.denominator);
                    // Ties count as covered, so equal exponents satisfy the check.
                    if (leftValue.compareTo(rightValue) >= 0) {
                        found = true;
                        break;
                    }
                }
            }
            if (found == false)
                return false;
        }
        return true;
    }

    /**
     * With more than one term in expr, the source is multiplied or divided in according to the
     * operator in front of it. Otherwise it is merged into a matching operand, or appended when
     * nothing matches.
     */
    private ExpressionNode reduceTermAt(final ExpressionNode expr, final SelectionState2 terms, final int index) {
        CommandNode source = getOperand(terms, index);
        boolean negated = isNotMatching(terms, index);
        if (countTerms(expr) > 1) {
            if (isMultiplicativeOp(getOperatorBefore(terms, index))) {
                return multiplyExpressions(expr, source);
            }
            return appendDivisor(expr, source);
        }
        ExpressionNode normalizedSource = normalizeCommand(source);
        ExpressionNode evaluatedSource = toReduced(source, negated);
        SelectionState2 exprState = new SelectionState2(expr, 0);
        int count = countOperands(exprState);
        for (int i = 0; i < count; i++) {
            CommandNode term = getOperand(exprState, i);
            boolean termNegated = isNotMatching(exprState, i);
            ExpressionNode normalizedTerm = normalizeCommand(term);
            ExpressionNode evaluatedTerm = toReduced(term, termNegated);
            if (sameTermsCovered(normalizedTerm, evaluatedTerm, normalizedSource, evaluatedSource)) {
                return solveBranch(expr, i, normalizedTerm, evaluatedTerm, normalizedSource, evaluatedSource);
            }
        }
        return appendTerm(exprState, negated, source).getOwner();
    }

    /**
     * Returns true only in exact mode, with no earlier simplify or failure, for a variable-bearing
     * expression not already wrapped in na, when the two parts differ, left is an even integer and
     * right is not an even integer.
     */
    private boolean canCombineFactors(final ExpressionNode expr, final MixedFraction left, final MixedFraction right) {
        if (isApproximate())
            return false;
        if (simplified || failed)
            return false;
        if (ExpressionUtils.isCommandNode(expr)) {
            CommandNode command = (CommandNode) expr;
            if (command.getCommand() == CalculatorCommand.na)
                return false;
        }
        if (ExpressionUtils.containsVariable(expr) == false)
            return false;
        if (left == null || right == null)
            return false;
        if (left.compareValue(right) == 0)
            return false;
        if (engine.isOddInteger(left.numerator)) {
            return false;
        }
        if (left.denominator.compareTo(BigDecimal.ONE) != 0) {
            return false;
        }
        if (engine.isEvenInteger(right.numerator) == true) {
            return right.denominator.compareTo(BigDecimal.ONE) != 0;
        }
        return true;
    }

    /**
     * Rebuilds the term with its evaluated part multiplied by 1/exponent.
     */
    public CommandNode powerOfTerm(final CommandNode term, final BigDecimal exponent) {
        ExpressionNode normalizedTerm = normalizeCommand(term);
        ExpressionNode evaluatedTerm = evaluateCommand(term);
        // Fraction mode is forced while the reciprocal exponent is built, so 1/exponent stays
        // exact. The previous mode is restored even if building throws.
        boolean previousFractionMode = this.fractionMode;
        this.fractionMode = true;
        ExpressionNode reducedValue;
        try {
            reducedValue = buildPower(new MixedFraction(BigDecimal.ONE, exponent));
            reducedValue = multiplyExpressions(evaluatedTerm, reducedValue);
        } finally {
            this.fractionMode = previousFractionMode;
        }
        SelectionState2 reducedState = new SelectionState2(reducedValue, 0);
        MixedFraction leftParts = ExpressionUtils.isNumberOrFraction(evaluatedTerm)
                ? getTermParts(new SelectionState2(evaluatedTerm, 0))
                : null;
        MixedFraction rightParts = ExpressionUtils.isNumberOrFraction(reducedValue)
                ? getTermParts(reducedState)
                : null;
        // Wraps the base in na when the exponent change would otherwise drop a needed sign
        // constraint.
        if (canCombineFactors(normalizedTerm, leftParts, rightParts)) {
            normalizedTerm = ExpressionUtils.makeUnary(CalculatorCommand.na, normalizedTerm);
        }
        // A bare coefficient of one with no operands means the new exponent is a plain value, so a
        // power node is built rather than a sum.
        if (countTerms(reducedValue) == 1
                && getCoefficient(reducedState).compareTo(BigDecimal.ONE) == 0
                && countOperands(reducedState) == 0) {
            if (ExpressionUtils.isNumberNode(reducedValue)) {
                // A number node here can only be one, since the coefficient was just checked to be
                // one.
                Assertions.check(ExpressionUtils.isOneValue(reducedValue));
            } else {
                reducedValue = getNumberTerm(reducedState);
            }
            return buildNegatedOp(normalizedTerm, reducedValue);
        }
        return ExpressionUtils.makeAdd(normalizedTerm, reducedValue);
    }

    /**
     Multiplies two expression trees.
     */
    public ExpressionNode multiplyExpressions(final ExpressionNode left, final ExpressionNode right) {
        ExpressionNode product = null;
        int rightTerms = countTerms(right);
        int leftTerms = countTerms(left);
        for (int i = 0; i < leftTerms; i++) {
            SelectionState2 leftState = new SelectionState2(left, i);
            for (int j = 0; j < rightTerms; j++) {
                SelectionState2 rightState = new SelectionState2(right, j);
                // Every left term times every right term, summed. For example (a+b)(c+d) yields
                // four partial products.
                ExpressionNode partial = expandRoots(leftState, rightState);
                // product stays null until the first pair, so with zero terms on either side the
                // null reaches applyPatternType.
                if (product == null) {
                    product = partial;
                } else {
                    product = add3(product, partial);
                }
            }
        }
        product = applyPatternType(Pattern$Type.E, product);
        return finalizeResult(product);
    }

    /**
     * Applies each term of the target in turn to a copy of the expression.
     */
    private ExpressionNode combineTerms(final ExpressionNode expr, final ExpressionNode target, final boolean strict) {
        // The caller's expression is copied first, so applying terms never changes it.
        ExpressionNode result = expr.copy(false);
        int count = countTerms(target);
        for (int i = 0; i < count; i++) {
            SelectionState2 term = new SelectionState2(target, i);
            result = simplifyWithPattern(result, term, strict);
        }
        result = finalizeResult(result);
        return applyPatternType(Pattern$Type.j, result);
    }

    /**
     * Merges the operands of the pattern into the operands of the subject's node.
     */
    private ExpressionNode simplifyTerms(final SelectionState2 subject, final ExpressionNode pattern) {
        SelectionState2 patternState = new SelectionState2(pattern, 0);
        ExpressionNode expr = extractNode(subject);
        // Coefficient and multiplier are reset to one, so only the operands of the subject take
        // part in the merge.
        SelectionState2 builder = setValue(new SelectionState2(expr, 0), BigDecimal.ONE);
        builder = multiplyBy(builder, BigDecimal.ONE);
        int termsLen = countOperands(builder);
        int patternLen = countOperands(patternState);
        for (int i = 0; i < patternLen; i++) {
            CommandNode patternTerm = getOperand(patternState, i);
            ExpressionNode patternNormalized = normalizeCommand(patternTerm);
            ExpressionNode patternEvaluated = toReduced(patternTerm, isNotMatching(patternState, i));
            boolean handled = false;
            for (int j = 0; j < termsLen; j++) {
                CommandNode currentTerm = getOperand(builder, j);
                ExpressionNode termNormalized = normalizeCommand(currentTerm);
                ExpressionNode termEvaluated = toReduced(currentTerm, isNotMatching(builder, j));
                if (patternNormalized.matchesComparison(termNormalized, AbstractNode$ComparisonType.k)) {
                    handled = true;
                    ExpressionNode resultExpr = evaluateStrict(termEvaluated, patternEvaluated);
                    // Operands whose combined exponent is zero drop out. Later indices shift down,
                    // so termsLen is reduced to keep the loop in range.
                    if (ExpressionUtils.isZeroValue(resultExpr)) {
                        builder.setOwner(removeTerm(builder, j));
                        builder.reset();
                        termsLen--;
                    } else if (ExpressionUtils.isOneValue(resultExpr)) {
                        termNormalized.setUserData(null);
                        builder.setOwner(replaceOperand(builder, j, termNormalized, true));
                        builder.reset();
                    } else if (ExpressionUtils.isNumberNode(resultExpr) && ExpressionUtils.isEvaluable(resultExpr)) {
                        EditableNumber resultNumber = (EditableNumber) resultExpr;
                        // A result equal to MIN_BOUND is stored as the bare base without
                        // evaluation, rather than as a power.
                        if (resultNumber.getValue().compareTo(NumericEngine.MIN_BOUND) == 0) {
                            termNormalized.setUserData(null);
                            builder.setOwner(replaceOperand(builder, j, termNormalized, false));
                            builder.reset();
                        } else {
                            builder.setOwner(replaceOperand(builder, j, buildOp(termNormalized, flipSign(resultExpr)), false));
                            builder.reset();
                        }
                    } else if (ExpressionUtils.isFraction(resultExpr)) {
                        ExpressionNode numerator = ExpressionUtils.getNumerator(resultExpr);
                        if (ExpressionUtils.isEmptyNumber(numerator)) {
                            builder.setOwner(replaceOperand(builder, j, buildOp(termNormalized, flipSign(resultExpr)), false));
                            builder.reset();
                        } else {
                            builder.setOwner(replaceOperand(builder, j, buildOp(termNormalized, resultExpr), true));
                            builder.reset();
                        }
                    } else {
                        builder.setOwner(replaceOperand(builder, j, buildOp(termNormalized, resultExpr), true));
                        builder.reset();
                    }
                    break;
                } else if (patternEvaluated.matchesComparison(termEvaluated, AbstractNode$ComparisonType.k) && !ExpressionUtils.isOneValue(patternEvaluated)) {
                    ExpressionNode quotient = appendDivisor(termNormalized, patternNormalized);
                    if (isPermutationOf(termNormalized, patternNormalized) || isSmallerThan(quotient, termNormalized)) {
                        handled = true;
                        boolean evaluate = true;
                        builder.setOwner(replaceOperand(builder, j, buildOp(quotient, termEvaluated), evaluate));
                        builder.reset();
                        break;
                    }
                }
            }
            // Operands with no match are appended as copies, so the pattern's nodes are never
            // shared with the result.
            if (!handled) {
                builder = appendTerm(builder, isMultiplyAt(patternState, i), (CommandNode) patternTerm.copy(false));
            }
        }
        return builder.getOwner();
    }

    /**
     * Checks whether both sides match, or whether every operand on the right also appears on the left.
     */
    private boolean sameTermsCovered(final ExpressionNode left, final ExpressionNode leftReduced, final ExpressionNode right, final ExpressionNode rightReduced) {
        if (left.matchesComparison(right, AbstractNode$ComparisonType.k)) {
            return true;
        }
        if (leftReduced.matchesComparison(rightReduced, AbstractNode$ComparisonType.k)) {
            int leftTerms = countTerms(left);
            int rightTerms = countTerms(right);
            // One side with a single term and no operands is a pure number, which counts as
            // covered once the reduced parts match.
            if (leftTerms == 1 && countOperands(new SelectionState2(left, 0)) == 0) {
                return true;
            }
            if (rightTerms == 1 && countOperands(new SelectionState2(right, 0)) == 0) {
                return true;
            }
            List<ExpressionNode> leftOperands = new ArrayList<>();
            for (int i = 0; i < leftTerms; i++) {
                SelectionState2 leftTerm = new SelectionState2(left, i);
                int operands = countOperands(leftTerm);
                for (int j = 0; j < operands; j++) {
                    leftOperands.add(normalizeCommand(getOperand(leftTerm, j)));
                }
            }
            boolean allMatch = true;
            innerLoop:
            for (int i = 0; i < rightTerms; i++) {
                SelectionState2 rightTerm = new SelectionState2(right, i);
                int operands = countOperands(rightTerm);
                for (int j = 0; j < operands; j++) {
                    ExpressionNode rightNormalized = normalizeCommand(getOperand(rightTerm, j));
                    if (containsEquivalent(leftOperands, rightNormalized) == false) {
                        allMatch = false;
                        break innerLoop;
                    }
                    // Matched operands are added to the pool, so a later right operand may match
                    // an earlier right one.
                    leftOperands.add(rightNormalized);
                }
            }
            return allMatch;
        }
        return false;
    }

    /**
     * Expands or factors expression.
     */
    public ExpressionNode expandOrFactor(final ExpressionNode expr) {
        // dirty is cleared for the whole call and restored in finally, so a thrown error still
        // leaves the caller's flag as it was.
        boolean previousDirty = dirty;
        dirty = false;
        try {
            if (countTerms(expr) == 1)
                return expr.copy(false);

            // Collects the terms into two separate groups, one for each flag value. When both
            // groups are one there is nothing to regroup, so a copy is returned.
            ExpressionNode numerator = collectTerms(expr, false);
            ExpressionNode denominator = collectTerms(expr, true);
            if (ExpressionUtils.isOneValue(numerator) && ExpressionUtils.isOneValue(denominator))
                return expr.copy(false);

            ExpressionNode result = ExpressionUtils.isOneValue(numerator)
                    ? collectTerms2(expr, false)
                    : buildLinearForm(expr, numerator, false);
            ExpressionNode denominatorExpr = ExpressionUtils.isOneValue(denominator)
                    ? collectTerms2(expr, true)
                    : buildLinearForm(expr, denominator, true);
            return add3(result, denominatorExpr);
        } finally {
            dirty = previousDirty;
        }
    }

    /**
     * Splits a radicand into coefficient·root(rest). realPart holds what stays under the root and
     * imagPart holds the extracted coefficient, which starts at one.
     */
    private ComplexDecimal factorizeRadicand(final BigDecimal radicand, final int divisor) {
        ComplexDecimal result = new ComplexDecimal(this, null);
        result.imagPart = BigDecimal.ONE;
        result.realPart = radicand;
        boolean negative = false;
        int exponentShift = 0;

        // Factorisation works on the magnitude, and the sign is restored at the end.
        if (result.realPart.signum() == -1) {
            result.realPart = result.realPart.negate();
            negative = true;
        }

        if (!engine.isInteger(result.realPart)) {
            // Shifts a non-integer radicand to an integer while keeping the shift a multiple of
            // divisor, so the root of the shift divides exactly. For example 0.08 with divisor 2
            // has scale 2, so the shift is (2+1)/2*2 = 2 and the radicand becomes 8.
            exponentShift = ((result.realPart.stripTrailingZeros().scale() + 1) / divisor) * divisor;
            result.realPart = result.realPart.scaleByPowerOfTen(exponentShift);
        }
        if (result.realPart.compareTo(BigDecimal.ZERO) == 0)
            return result;
        // Radicands above this bound are left unfactored and returned unchanged with a coefficient
        // of one, which keeps intValue below and the prime factorisation small.
        if (result.realPart.compareTo(BigDecimal.valueOf(31622776)) == 1) {
            result.realPart = radicand;
            return result;
        }
        // A value that is still below one after the shift cannot be factored into integers, so the
        // original radicand is returned with a coefficient of one.
        if (result.realPart.compareTo(BigDecimal.ONE) == -1) {
            result.realPart = radicand;
            return result;
        }
        int value = result.realPart.intValue();
        List<Integer> primeFactors = engine.primeFactors(value);
        for (int i = 0; i < primeFactors.size(); i++) {
            // Only a run of divisor equal primes can be taken out of the root. For example 72 =
            // 2·2·2·3·3 with divisor 2 moves one 2 and one 3 out, giving 6 and leaving 2 inside.
            if (isRepeatedRun(primeFactors, i, divisor) == false)
                continue;
            long prime = primeFactors.get(i);
            BigDecimal primeDecimal = BigDecimal.valueOf(prime);
            for (int j = 0; j < divisor; j++) {
                result.realPart = result.realPart.divide(primeDecimal, engine.mathContext);
            }
            // Skips over the rest of the consumed run so that the same run is not counted a second
            // time.
            i = i + divisor - 1;
            result.imagPart = result.imagPart.multiply(BigDecimal.valueOf(prime));
        }
        if (exponentShift != 0) {
            // Undoes the earlier shift on the extracted coefficient, scaled down by the root. For
            // 0.08 this gives 2·10^-1, since the square root of 0.08 is 0.2·√2.
            result.imagPart = result.imagPart.scaleByPowerOfTen(-exponentShift / divisor);
        }
        if (negative == false)
            return result;

        // The sign removed at the start is put back on the part that stays under the root.
        if (result.realPart == null) {
            result.realPart = NumericEngine.MIN_BOUND;
            return result;
        }
        result.realPart = result.realPart.negate();
        return result;
    }

    /**
     * Raises expression to power.
     */
    private ExpressionNode raiseToPower(final ExpressionNode base, final BigDecimal exponent) {
        // A zero root index is rejected with error L.
        if (exponent.compareTo(BigDecimal.ZERO) == 0) {
            throw new CalculatorException(CalculatorError.L);
        }
        ExpressionNode baseCopy = base;
        if (ExpressionUtils.isZeroValue(baseCopy)) {
            return ExpressionUtils.fromDecimal(BigDecimal.ZERO);
        }
        if (exponent.compareTo(BigDecimal.ONE) == 0) {
            return baseCopy.copy(false);
        }
        boolean odd = false;
        // In approximate mode, a constant negative base is turned into a power by the reciprocal
        // exponent unless the reduce mode is j.
        if (approximate
                && !ExpressionUtils.containsVariable(baseCopy)
                && (ExpressionUtils.containsNegative(baseCopy)
                || (ExpressionUtils.isNumberNode(baseCopy) && ((EditableNumber) baseCopy).isNegative()))) {
            if (getEffectiveReduceMode() != ExpressionEngine$ReduceMode.j) {
                ExpressionNode reciprocal = ExpressionUtils.fromDecimal(exponent);
                reciprocal = reciprocal2(reciprocal);
                return applyTransform(baseCopy, reciprocal);
            }
        }
        if (ExpressionUtils.isEvaluable(baseCopy)) {
            // In exact mode only an odd root of a negative base is allowed: the sign is flipped
            // before and after, since for example cuberoot(-8) = -cuberoot(8). Any other case
            // raises error L.
            if (approximate == false && engine.isOddInteger(exponent)) {
                odd = true;
                baseCopy = flipSign(baseCopy);
            } else if (approximate) {
                if (getEffectiveReduceMode() != ExpressionEngine$ReduceMode.j) {
                    ExpressionNode reciprocal = ExpressionUtils.fromDecimal(exponent);
                    reciprocal = reciprocal2(reciprocal);
                    return applyTransform(baseCopy, reciprocal);
                }
            } else {
                throw new CalculatorException(CalculatorError.L);
            }
        }
        // Integer root indices up to 1000 in magnitude go through the scalar path. When active is
        // set, the common factor is split off and each part is rooted separately, with active
        // cleared so it does not recurse.
        if (engine.isInteger(exponent) && exponent.abs().compareTo(MAX_INT_EXPONENT) <= 0) {
            ExpressionNode result;
            boolean wasActive = active;
            if (wasActive == false) {
                result = powerByScalar(baseCopy, exponent);
            } else {
                active = false;
                try {
                    ExpressionNode numerator = factorCommon2(baseCopy);
                    result = powerByScalar(numerator, exponent);
                    if (baseCopy.matchesComparison(numerator, AbstractNode$ComparisonType.k) == false) {
                        ExpressionNode denominator = appendDivisor(baseCopy, numerator);
                        denominator = powerByScalar(denominator, exponent);
                        result = multiplyExpressions(result, denominator);
                    }
                } finally {
                    active = wasActive;
                }
            }
            if (odd) {
                result = flipSign(result);
            }
            result = simplifyIfEnabled(result);
            return result;
        } else if (ExpressionUtils.containsVariable(baseCopy) == false) {
            ExpressionNode simplifiedValue = simplify2(baseCopy);
            if (ExpressionUtils.isNumberNode(simplifiedValue)) {
                BigDecimal result = engine.root(ExpressionUtils.getNumberValue(simplifiedValue), exponent);
                return ExpressionUtils.fromDecimal(result);
            }
            Assertions.check(canBeSimplified(simplifiedValue));
            ExpressionNode denominator = simplifiedValue;
            denominator = reciprocal2(denominator);
            return applyTransform(baseCopy, denominator);
        } else if (ExpressionUtils.isCommandNode(baseCopy) && ((CommandNode) baseCopy).getCommand() == CalculatorCommand.xb) {
            CommandNode command = (CommandNode) baseCopy;
            ExpressionNode commandBase = normalizeCommand(command);
            ExpressionNode commandPower = evaluateCommand(command);
            ExpressionNode quotient = appendDivisor(commandPower, ExpressionUtils.fromDecimal(exponent));
            if (ExpressionUtils.isNumberNode(quotient)
                    || (ExpressionUtils.isFraction(quotient)
                    && engine.isInteger(ExpressionUtils.getNumberValue(ExpressionUtils.getNumerator(quotient)))
                    && engine.isInteger(ExpressionUtils.getNumberValue(ExpressionUtils.getDenominator(quotient))))) {
                return buildOp(commandBase, quotient);
            }
        }
        return buildNegatedOp(baseCopy, ExpressionUtils.fromDecimal(exponent));
    }

    /**
     * Returns power of expression.
     */
    public ExpressionNode powerOf(final ExpressionNode base, final ExpressionNode exponent) {
        if (ExpressionUtils.isNumberNode(base)) {
            BigDecimal baseValue = ExpressionUtils.getNumberValue(base);
            if (baseValue.compareTo(BigDecimal.ONE) == 0) {
                return ExpressionUtils.fromDecimal(BigDecimal.ONE);
            } else if (baseValue.compareTo(BigDecimal.ZERO) == 0) {
                // 0^0 raises error L, and 0 to a negative exponent raises error G. Any other power
                // of zero is zero.
                if (ExpressionUtils.isZeroValue(exponent)) {
                    throw new CalculatorException(CalculatorError.L);
                }
                if (ExpressionUtils.isNumberNode(exponent) && ((EditableNumber) exponent).isNegative()) {
                    throw new CalculatorException(CalculatorError.G);
                }
                return ExpressionUtils.fromDecimal(BigDecimal.ZERO);
            }
        }
        // When shouldDefer holds, the power is kept unevaluated as a transform by the reciprocal
        // exponent.
        if (shouldDefer(base, exponent)) {
            ExpressionNode reciprocal = reciprocal2(exponent);
            return applyTransform(base, reciprocal);
        } else if (ExpressionUtils.isNumberNode(exponent)) {
            BigDecimal exponentValue = ExpressionUtils.getNumberValue(exponent);
            ExpressionNode result = raiseToPower(base, exponentValue);
            return finalizeResult(result);
        } else if (ExpressionUtils.isFraction(exponent)) {
            ExpressionNode numerator = (ExpressionNode) ExpressionUtils.getNumerator(exponent);
            ExpressionNode denominator = (ExpressionNode) ExpressionUtils.getDenominator(exponent);
            ExpressionNode result = evaluateWithFallback(base, numerator, denominator);
            return finalizeResult(result);
        } else if (exponent instanceof ExpressionSequence) {
            ExpressionSequence sequence = (ExpressionSequence) exponent;
            if (countTerms(sequence) == 1) {
                SelectionState2 termState = new SelectionState2(sequence, 0);
                if (countOperands(termState) == 0) {
                    ExpressionNode number = (ExpressionNode) getNumber(termState);
                    ExpressionNode numberTerm = (ExpressionNode) getNumberTerm(termState);
                    ExpressionNode reduced = evaluateWithFallback(base, number, numberTerm);
                    return finalizeResult(reduced);
                }
            }
        }
        ExpressionNode left = base.copy(false);
        ExpressionNode right = exponent.copy(false);
        return buildNegatedOp(left, right);
    }

    private StateBuilder powerOfPolynomial(final SelectionState2 target, final BigDecimal exponent) {
        StateBuilder builder = new StateBuilder(this, null);
        MixedFraction parts = getTermParts(target);
        ExpressionEngine$ReduceMode effectiveMode = getEffectiveReduceMode();
        // In these modes, numerator and denominator are rooted numerically and the sign is carried
        // as a separate MIN_BOUND factor.
        if (effectiveMode == ExpressionEngine$ReduceMode.HiPER || effectiveMode == ExpressionEngine$ReduceMode.k) {
            builder.primaryEngine = ExpressionUtils.fromDecimal(BigDecimal.ONE);
            if (parts.numerator.signum() == -1) {
                builder.secondaryEngine = ExpressionUtils.fromDecimal(NumericEngine.MIN_BOUND);
                parts.numerator = parts.numerator.negate();
            } else {
                builder.secondaryEngine = ExpressionUtils.fromDecimal(BigDecimal.ONE);
            }
            parts.numerator = engine.root(parts.numerator, exponent);
            parts.denominator = engine.root(parts.denominator, exponent);
            SelectionState2 primaryState = new SelectionState2(builder.primaryEngine, 0);
            primaryState = scaleTerm(primaryState, parts);
            builder.primaryEngine = primaryState.getOwner();
            return builder;
        } else {
            // In exact mode each part is split into an extracted coefficient and a remainder that
            // stays under the root. The denominator is rationalised by multiplying its remainder
            // under the root up to the power exponent-1.
            int divisor = exponent.intValue();
            builder.primaryEngine = ExpressionUtils.fromDecimal(BigDecimal.ONE);
            builder.secondaryEngine = ExpressionUtils.fromDecimal(BigDecimal.ONE);
            SelectionState2 primaryState = new SelectionState2(builder.primaryEngine, 0);
            SelectionState2 secondaryState = new SelectionState2(builder.secondaryEngine, 0);
            if (parts.numerator.compareTo(BigDecimal.ONE) != 0) {
                ComplexDecimal complex = factorizeRadicand(parts.numerator, divisor);
                primaryState = setValue(primaryState, complex.imagPart);
                builder.primaryEngine = primaryState.getOwner();
                secondaryState = setValue(secondaryState, complex.realPart);
                builder.secondaryEngine = secondaryState.getOwner();
            }
            if (parts.denominator.compareTo(BigDecimal.ONE) != 0) {
                ComplexDecimal complex = factorizeRadicand(parts.denominator, divisor);
                primaryState = multiplyBy(primaryState, complex.imagPart);
                builder.primaryEngine = appendDivisor(primaryState.getOwner(), ExpressionUtils.fromDecimal(complex.realPart));
                ExpressionNode power = ExpressionUtils.fromDecimal(complex.realPart);
                power = powerByDecimal(power, exponent.subtract(BigDecimal.ONE));
                builder.secondaryEngine = multiplyExpressions(secondaryState.getOwner(), power);
                secondaryState.setOwner(builder.secondaryEngine);
            }
            return builder;
        }
    }

    private SelectionState2 addFractions(final SelectionState2 left, final SelectionState2 right, final boolean add) {
        MixedFraction leftParts = getTermParts(left);
        MixedFraction rightParts = getTermParts(right);
        // Subtraction is done by negating the right numerator, which changes the right parts in
        // place.
        if (!add) {
            rightParts.numerator = rightParts.numerator.negate();
        }
        MixedFraction combined = new MixedFraction();
        try {
            // Cross-multiplication: a/b + c/d = (ad+cb)/bd. For example 1/2 + 1/3 = (3+2)/6 = 5/6.
            combined.denominator = engine.multiply2(leftParts.denominator, rightParts.denominator);
            BigDecimal leftValue = engine.multiply2(leftParts.numerator, rightParts.denominator);
            BigDecimal rightValue = engine.multiply2(rightParts.numerator, leftParts.denominator);
            combined.numerator = engine.add2(leftValue, rightValue);
            reduceRatio(combined);
        } catch (CalculatorException ex) {
            // On error k the exact fraction is given up and a decimal sum over denominator one is
            // used. Any other error is rethrown.
            if (ex.getError() == CalculatorError.k) {
                BigDecimal leftValue = engine.divide3(leftParts.numerator, leftParts.denominator);
                BigDecimal rightValue = engine.divide3(rightParts.numerator, rightParts.denominator);
                combined.numerator = engine.add2(leftValue, rightValue);
                combined.denominator = BigDecimal.ONE;
            } else {
                throw ex;
            }
        }
        return scaleTerm(left, combined);
    }

}

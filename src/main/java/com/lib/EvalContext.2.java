package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine.ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine.ResultComplexity;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class EvalContext {
    private static final BigDecimal epsilon;
    private static final int DIGIT_LIMIT = 9;
    private static final int MAX_INT = Integer.MAX_VALUE;
    public static double scale = 1.0;
    private boolean strictMode, simplified, fractionMode, active, enabled, isExact, dirty, failed;
    private DataRow context;
    private DecimalMath engine;
    private String label;
    private static final int maxIterations = 20;

    private ReduceMode reduceMode;

    private ResultComplexity complexity;

    private static SeparatorMaker listSeparator;
    private static MatrixPair transitionTable;
    private static Expression NO_RESULT;

    // Exponentiation by squaring; a negative exponent takes the reciprocal.
    private Expression powerByInteger(Expression base, int iterations) {
        // A negative exponent recurses once on its absolute value and takes the reciprocal of the
        // result.
        if (iterations < 0)
            return reciprocal2(powerByInteger(base, -iterations));
        roundNumbers(base);
        return iterations == 0 ? CommandFactory.fromDecimal(BigDecimal.ONE)
                : iterations == 1 ? base
                : iterations % 2 == 0 ? powerByInteger(multiplyExpressions(base, base), iterations / 2)
                : multiplyExpressions(base, powerByInteger(multiplyExpressions(base, base), (iterations - 1) / 2));
    }

    public Expression gcd(Expression base, Expression exponent) {
        boolean baseNumber = CommandFactory.isPureNumeric(base);
        boolean expo = CommandFactory.isPureNumeric(exponent);
        // When both arguments are pure numbers, the result comes from the engine's combinations.
        // If a non-numeric argument still has no variables, MATH is raised. Otherwise a symbolic
        // COMBINATION node is built from copies.
        if (baseNumber && expo) {
            base = simplify2(base);
            exponent = simplify2(exponent);
            return CommandFactory.fromDecimal(engine.combinations(CommandFactory.getNumberValue(base), CommandFactory.getNumberValue(exponent)));
        }
        if (!baseNumber && CommandFactory.hasNoVariables(base) || !expo && CommandFactory.hasNoVariables(exponent))
            throw new CalculatorException(CalculatorError.MATH);
        return CommandFactory.makeBinary(CalculatorCommand.COMBINATION, base.copy(false), exponent.copy(false));
    }

    public Expression floor(Expression node) {
        // An operand with variables stays symbolic. A constant is simplified, and a negative
        // result goes through scaleByConstant instead of the engine's signum.
        if (!CommandFactory.hasNoVariables(node))
            return CommandFactory.makeUnary(CalculatorCommand.FLOOR, node.copy(false));
        node = simplify2(node);
        if (CommandFactory.containsNegative(node))
            return scaleByConstant(node);
        return CommandFactory.fromDecimal(engine.signum(CommandFactory.getNumberValue(node)));
    }

    /**
     * This returns true only if `count` entries starting at `start` all equal the first one. It
     * returns false if the run would pass the end of the list.
     */
    private boolean isRepeatedRun(List<Integer> numbers, int start, int count) {
        int n = numbers.size();
        int val = numbers.get(start);
        int i = start + count;
        if (n < i) return false;
        while (start < i) {
            if (numbers.get(start++) != val) return false;
        }
        return true;
    }

    private Expression simplifyWithPattern(Expression expression, SelectionState2 pattern, boolean squareRoot) {
        int limit = countTerms(expression);
        for (int i = 0; i < limit; i++) {
            SelectionState2 currentSelection = new SelectionState2(expression, i);
            if (sameTerms(currentSelection, pattern))
                return addFractions(currentSelection, pattern, squareRoot).getOwner();
        }
        return insertOperand(expression, pattern, squareRoot);
    }

    public Expression getConstant() {
        return CommandFactory.fromDecimal(engine.randomNumber());
    }

    public Expression logarithm(Expression node) {
        // Zero has no logarithm and raises MATH. An argument of one returns zero exactly.
        if (CommandFactory.isZeroValue(node))
            throw new CalculatorException(CalculatorError.MATH);
        else if (CommandFactory.isOneValue(node))
            return CommandFactory.fromDecimal(BigDecimal.ZERO);
        if (!CommandFactory.containsVariable(node)) {
            ReduceMode mode = getEffectiveReduceMode();
            if (mode == ReduceMode.DECIMAL || mode == ReduceMode.FRACTION) {
                Expression evaluatedNode = simplify2(node);
                if (CommandFactory.isNumberNode(evaluatedNode)) {
                    // In DECIMAL or FRACTION mode, a non-negative numeric argument goes straight
                    // to the engine's tenPower. Any other argument must be simplifiable and then
                    // needs approximate mode.
                    if (CommandFactory.getNumberValue(evaluatedNode).signum() > -1)
                        return CommandFactory.fromDecimal(engine.tenPower(CommandFactory.getNumberValue(evaluatedNode)));
                }
                Check.require(canBeSimplified(evaluatedNode));
                return log10(evaluatedNode);
            }
            // In the remaining modes without approximation, a constant argument must simplify to a
            // positive number, or MATH is raised.
            if (!isApproximate()) {
                Expression evaluatedNode = simplify2(node);
                if (!CommandFactory.isNumberNode(evaluatedNode) || CommandFactory.getNumberValue(evaluatedNode).signum() <= 0)
                    throw new CalculatorException(CalculatorError.MATH);
            }
        }
        // A single-term argument is normalized. Anything else is kept as a symbolic LOG node over
        // a copy.
        return countTerms(node) == 1 ? normalizeFraction(node) : applyOperator(CalculatorCommand.LOG, null, node.copy(false));
    }

    public Expression multiplySimplified(Expression node1, Expression node2) {
        // A factor equal to one returns the other operand as the same object, without copying it.
        if (CommandFactory.isOneValue(node1)) {
            return node2;
        }
        if (CommandFactory.isOneValue(node2)) {
            return node1;
        }
        int tms = countTerms(node2);
        SelectionState2 pos = new SelectionState2(node2, 0);
        // The divisor shortcut applies only when node2 is exactly one term with coefficient one,
        // no number term and a single multiplied operand. Every other shape goes through a general
        // multiplication.
        if (tms != 1 || !CommandFactory.isOneValue(getNumber(pos)) || getNumberTerm(pos) != null || countOperands(pos) != 1 || !isMultiplyAt(pos, 0)) {
            return multiplyExpressions(node1, node2);
        }
        CalcCommand cmd = getOperand(pos, 0);
        return appendDivisor(node1, cmd.getCommand() == CalculatorCommand.POWER
                && CommandFactory.isOneValue(evaluateCommand(cmd)) ? normalizeCommand(cmd) : cmd);
    }

    private Expression simplifyCompound(Expression expression) {
        if (!(expression instanceof ExpressionSequence)) {
            return expression;
        }
        // The sequence is copied before its children are replaced, so the caller's expression is
        // never changed.
        ExpressionSequence sequence = (ExpressionSequence) expression.copy(false);
        int limit = sequence.getChildCount();
        for (int i = 0; i < limit; i++) {
            Expression currentChild = sequence.getNode(i);
            if (currentChild instanceof CalcCommand) {
                CalcCommand currentExpressionNode = (CalcCommand) currentChild;
                // A POWER whose evaluated exponent part is one is replaced by its normalized form.
                // The form is wrapped in brackets so it keeps its grouping inside the sequence.
                if (currentExpressionNode.getCommand() == CalculatorCommand.POWER
                        && CommandFactory.isOneValue(evaluateCommand(currentExpressionNode))) {
                    Expression normalized = normalizeCommand(currentExpressionNode);
                    BracketNode bracket = new BracketNode();
                    bracket.setChild(normalized);
                    sequence.setChild(i, bracket);
                }
            }
        }
        return evaluateWithOptions(sequence, reduceMode, complexity, null);
    }

    private Expression combineTerms(SelectionState2 termA, Expression otherExpression) {
        DecimalResult result = CommandFactory.fromDecimal(BigDecimal.ONE);
        SelectionState2 sectorOne = new SelectionState2(result, 0);
        SelectionState2 sectorTwo = new SelectionState2(otherExpression, 0);
        Expression simplifiedTerm = scaleTerm(sectorOne, divideFractions(getTermParts(termA), getTermParts(sectorTwo))).getOwner();
        int op = countOperands(termA);
        int sep = countOperands(sectorTwo);
        Expression resultSequence = op > 0 || sep > 0 ? multiplyExpressions(simplifiedTerm, simplifyTerms(termA, otherExpression)) : simplifiedTerm;
        return simplifyIfEnabled(resultSequence);
    }

    private boolean isNegativeSquareRoot(CalcCommand cmd, int tms) {
        if (tms != 2) {
            return false;
        } else if (cmd.getCommand() == CalculatorCommand.IMAGINARY_UNIT) {
            return true;
        } else if (cmd.getCommand() != CalculatorCommand.ROOT
                || !CommandFactory.hasNumericValue(CommandFactory.getPrimaryArgument(cmd), DecimalMath.TWO)) {
            return false;
        } else {
            Expression expression = normalizeCommand(cmd);
            return countTerms(expression) != 1 ? false
                    : !CommandFactory.containsVariable(expression)
                    && getCoefficient(new SelectionState2(expression, 0)).signum() < 0;
        }
    }

    /**
     * The imaginary unit exists only in approximate mode. Every other mode reports UNSUPPORTED.
     */
    public CalcCommand createUndefinedNode() {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED);
        } else {
            CalcCommand node = new CalcCommand();
            node.setCommand(CalculatorCommand.IMAGINARY_UNIT);
            return node;
        }
    }

    static {
        listSeparator = new SeparatorMaker(',');
        NO_RESULT = new PlaceholderNode();
        transitionTable = new MatrixPair(new int[][]{{1, 2, 0}, {2, 1, 1}, {1, 0, 2}}, new int[][]{{1, 1, 0}, {1, 0, 1}}, 2);
        // The tolerance is 10^-9, taken from DIGIT_LIMIT.
        epsilon = BigDecimal.ONE.scaleByPowerOfTen(-DIGIT_LIMIT);
    }

    // Tries the exact form first and falls back to a decimal exponent when it overflows.
    private Expression evaluateWithFallback(Expression expression, Expression a0, Expression a1) {
        // The failed flag is raised only for the exact attempt and restored in the finally block,
        // so it is reset whether the attempt returns, throws an overflow or throws any other
        // error.
        try {
            boolean previous = failed;
            try {
                failed = true;
                Expression expr2 = a1 != null ? evaluateAt(expression, a1) : expression;
                // A zero intermediate result skips the exact path and drops to the decimal
                // fallback below.
                if (!CommandFactory.isZeroValue(expr2)) {
                    return substitute(expr2, a0);
                }
            } finally {
                failed = previous;
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.OVERFLOW) {
                throw e;
            }
        }
        // The fallback reads both a0 and a1 as plain numbers, so it needs them to be numeric. It
        // raises the expression to a0 / a1 as a decimal, for example 1 and 3 give about 0.333.
        BigDecimal value1 = CommandFactory.getNumberValue(a0);
        BigDecimal value2 = CommandFactory.getNumberValue(a1);
        return raiseToPower(expression, engine.divide3(value1, value2));
    }

    // Percentage: dividend × divisor / 100.
    public Expression divide(Expression dividend, Expression divisor) {
        if (CommandFactory.containsNegative(dividend) || CommandFactory.containsNegative(divisor))
            throw new CalculatorException(CalculatorError.MATH);
        return multiplyExpressions(dividend, appendDivisor(divisor, CommandFactory.fromDecimal(DecimalMath.HUNDRED)));
    }

    public Expression matchTerm(Expression outerTerm, SelectionState2 termTemplate) {
        int childCount = countOperands(termTemplate);
        for (int i = 0; i < childCount; i++) {
            CalcCommand child = getOperand(termTemplate, i);
            if (!isInverseOf(outerTerm, child, isNotMatching(termTemplate, i))) {
                continue;
            }
            Expression substitution = CommandFactory.getAlternateArgument(child);
            Expression termClone = extractNode(termTemplate);
            Expression newTerm = removeTerm(new SelectionState2(termClone, 0), i);
            // The matching operand is removed from a copy of the template. If nothing is left, the
            // substitution is returned on its own.
            return newTerm != null ? evaluateAt(substitution, newTerm) : substitution;
        }
        return null;
    }

    /**
     * Every term of the first expression needs at least one matching term in the second. An empty
     * first expression gives true.
     */
    private boolean allTermsMatch(Expression firstTerm, Expression secondTerm, boolean allow) {
        boolean result;
        int limitA = countTerms(firstTerm), limitB = countTerms(secondTerm);
        SelectionState2 reusableState1 = new SelectionState2(firstTerm, 0);
        for (int i = 0; i < limitA; i++) {
            reusableState1.setPosition(i);
            result = false;
            SelectionState2 reusableState2 = new SelectionState2(secondTerm, 0);
            for (int j = 0; j < limitB; j++) {
                reusableState2.setPosition(j);
                if (containsAllTerms(reusableState1, reusableState2, allow)) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                return false;
            }
        }
        return true;
    }

    private RationalParts multiplyFractions(RationalParts partsA, RationalParts partsB) {
        RationalParts partsC = new RationalParts();

        // The exact product is numerators times numerators over denominators times denominators,
        // then reduced. For example, 2/3 × 3/4 gives 6/12, which reduces to 1/2.
        try {
            partsC.numerator = engine.multiply2(partsA.numerator, partsB.numerator);
            partsC.denominator = engine.multiply2(partsA.denominator, partsB.denominator);
            reduceRatio(partsC);
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.OVERFLOW) {
                throw e;
            }

            partsC.numerator = engine.divide3(engine.multiply2(engine.divide3(partsA.numerator, partsA.denominator), partsB.numerator), partsB.denominator);
            partsC.denominator = BigDecimal.ONE;
        }

        return partsC;
    }

    public Expression power(Expression base, Expression exponent) {
        boolean baseIsPureNumeric = CommandFactory.isPureNumeric(base);
        boolean expIsPureNumeric = CommandFactory.isPureNumeric(exponent);
        // This follows the same rules as gcd, but uses permutations and a PERMUTATION node.
        if (baseIsPureNumeric && expIsPureNumeric) {
            base = simplify2(base);
            exponent = simplify2(exponent);
            return CommandFactory.fromDecimal(engine.permutations(CommandFactory.getNumberValue(base), CommandFactory.getNumberValue(exponent)));
        } else if (!baseIsPureNumeric && CommandFactory.hasNoVariables(base)
                || !expIsPureNumeric && CommandFactory.hasNoVariables(exponent)) {
            throw new CalculatorException(CalculatorError.MATH);
        } else {
            return CommandFactory.makeBinary(CalculatorCommand.PERMUTATION, base.copy(false), exponent.copy(false));
        }
    }

    public boolean isInverseOf(Expression expr, Expression candidate, boolean usePositiveMatch) {
        if (!(candidate instanceof CalcCommand)) {
            return false;
        } else if (!usePositiveMatch) {
            return false;
        } else {
            CalcCommand command = (CalcCommand) candidate;
            CalculatorCommand type = command.getCommand();
            // Only LN, LOG and LOG_BASE commands can match. The argument of the command is then
            // compared for equality with expr.
            return type != CalculatorCommand.LN && type != CalculatorCommand.LOG && type != CalculatorCommand.LOG_BASE
                    ? false : expr.matchesComparison(CommandFactory.getOperandOfCommand(command), AbstractNode.ComparisonType.EQUAL);
        }
    }

    private boolean matchesInRange(Expression grandParent, Expression exponent, Expression expression, Expression node, BigDecimal exit) {
        if (!CommandFactory.isNumberOrFraction(exponent)) {
            return false;
        } else {
            SelectionState2 reusableSelectionState = new SelectionState2(exponent, 0);
            RationalParts parts = getTermParts(reusableSelectionState);
            BigDecimal fraction = engine.divide3(parts.numerator, parts.denominator);
            // A value below `exit` never matches. A value above it needs an equal comparison, and
            // a value exactly at `exit` needs a permutation match instead.
            int comparisonResult = fraction.compareTo(exit);
            if (comparisonResult < 0) {
                return false;
            } else if (comparisonResult == 1) {
                return !grandParent.matchesComparison(expression, AbstractNode.ComparisonType.EQUAL)
                        ? false : true;
            } else {
                return !isPermutationOf(grandParent, expression) ? false : true;
            }
        }
    }

    // Product (n+1)…(2n), divided by FOUR^n and combined with the unit value.
    private Expression centralBinomial(Expression circle) {
        DecimalMath math = DecimalMath.getInstance();
        // The value is truncated to an int, so any fraction in the input is dropped.
        int a = CommandFactory.getNumberValue(circle).intValue();
        BigDecimal b = BigDecimal.ONE;
        int c = a + 1;
        for (; c <= a * 2; c++) {
            // The loop checks for interruption on every factor, so a large n can be cancelled.
            OperationCounter.checkInterrupted();
            b = math.multiply2(b, BigDecimal.valueOf(c));
        }
        Expression result = CommandFactory.fromDecimal(b);
        Expression circlePerimeter = appendDivisor(result, evaluateAt(CommandFactory.fromDecimal(DecimalMath.FOUR), circle));
        result = raiseToPower(getUnitValue(), DecimalMath.TWO);
        return multiplySimplified(circlePerimeter, result);
    }

    public Expression sum(Expression a, Expression b) {
        List<Expression> list = new ArrayList<>();
        list.add(a);
        list.add(b);
        return divideAll(list);
    }

    private RationalParts divideFractions(RationalParts partsA, RationalParts partsB) {
         try {
            // Division cross-multiplies. For example, (1/2) ÷ (3/4) gives 4/6, which reduces to
            // 2/3.
            BigDecimal numerator = engine.multiply2(partsA.numerator, partsB.denominator);
            BigDecimal denominator = engine.multiply2(partsB.numerator, partsA.denominator);
            RationalParts quotient = new RationalParts(numerator, denominator);
            // A zero divisor numerator becomes DIVIDE_BY_ZERO. That is not OVERFLOW, so the catch
            // below rethrows it instead of taking the decimal path.
            if (engine.isZero(quotient.denominator)) {
                throw new CalculatorException(CalculatorError.DIVIDE_BY_ZERO);
            } else {
                this.reduceRatio(quotient);
                return quotient;
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.OVERFLOW) {
                 throw e;
            } else {
                // The overflow path divides each pair to a decimal first and returns that quotient
                // over one.
                return new RationalParts(engine.divide3(engine.divide3(partsA.numerator, partsA.denominator), engine.divide3(partsB.numerator, partsB.denominator)), BigDecimal.ONE);
            }
        }
    }

    public Expression abs3(Expression node) {
        // An operand with variables stays symbolic. A constant whose simplified value contains a
        // negative is sent to evaluateSine, which needs approximate mode.
        if (!CommandFactory.hasNoVariables(node))
            return CommandFactory.makeUnary(CalculatorCommand.ABS, node.copy(false));
        Expression value = simplify2(node);
        if (CommandFactory.containsNegative(value))
            return evaluateSine(value);
        // The sign is tested on the simplified value, but the original node is the one negated or
        // returned.
        return CommandFactory.getNumberValue(value).signum() < 0 ? negateValue(node) : node;
    }

    public Expression getUnitValue() {
        // Exact mode keeps π as a symbol. Other modes use its decimal value.
        if (getEffectiveReduceMode() == ReduceMode.EXACT) {
            CalcCommand pi = new CalcCommand();
            pi.setCommand(CalculatorCommand.PI);
            return pi;
        }
        return CommandFactory.fromDecimal(engine.getPi());
    }

    private Expression log10(Expression node) {
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.MATH);
        return appendDivisor(reduceAngle(node), simplify(CommandFactory.fromDecimal(BigDecimal.TEN)));
    }

    public boolean containsSubexpression(Expression a, Expression b) {
        int limit = countTerms(b);
        for (int i = 0; i < limit; i++)
            if (matchesAnyTerm(a, new SelectionState2(b, i)))
                return true;
        return false;
    }

    public Expression inverseFunction(Expression node) {
        // This needs approximate mode, and an operand with variables is a SYNTAX error.
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.UNSUPPORTED);
        else if (!CommandFactory.hasNoVariables(node))
            throw new CalculatorException(CalculatorError.SYNTAX);
        return CommandFactory.getDenominatorNode(simplify2(node));
    }

    public Expression simplify(Expression node) {
        // Zero raises MATH and one returns zero before any reduction happens.
        if (CommandFactory.isZeroValue(node))
            throw new CalculatorException(CalculatorError.MATH);
        if (CommandFactory.isOneValue(node))
            return CommandFactory.fromDecimal(BigDecimal.ZERO);
        node = reduceExpression(node);
        return applyPatternType(Pattern.Type.LOGARITHM, node);
    }

    private boolean containsTermMatching(SelectionState2 selectionState2, Expression a1, Expression divisorCommand) {
        if (!CommandFactory.isNumberOrFraction(divisorCommand)) {
            return false;
        } else {
            SelectionState2 reusableSelectionState = new SelectionState2(divisorCommand, 0);
            RationalParts part1 = getTermParts(reusableSelectionState);
            BigDecimal fraction = engine.divide3(part1.numerator, part1.denominator);
            int childCount = countOperands(selectionState2);
            for (int i = 0; i < childCount; i++) {
                CalcCommand child = getOperand(selectionState2, i);
                if (matchesInRange(normalizeCommand(child), evaluateCommand(child), a1, divisorCommand, fraction)) {
                    return true;
                }
            }
            return false;
        }
    }

    public Expression product(Expression expressionA, Expression expressionB) {
        List<Expression> terms = new ArrayList<>();
        terms.add(expressionA);
        terms.add(expressionB);
        return multiplyAll(terms);
    }

    /**
     * This divides by one hundred. A negative operand raises MATH.
     */
    public Expression reciprocal(Expression expression) {
        if (CommandFactory.containsNegative(expression)) {
            throw new CalculatorException(CalculatorError.MATH);
        } else {
            return appendDivisor(expression, CommandFactory.fromDecimal(DecimalMath.HUNDRED));
        }
    }

    private boolean matchesAnyTerm(Expression a, SelectionState2 selectionState2) {
        int childCount = countOperands(selectionState2);
        for (int i = 0; i < childCount; i++)
            if (isInverseOf(a, getOperand(selectionState2, i), isNotMatching(selectionState2, i)))
                return true;
        return false;
    }


    public Expression substitute(Expression node, Expression divisorCommand) {
        return applyPatternType(Pattern.Type.POWER, powerOf(node, divisorCommand));
    }

    private Expression evaluateSine(Expression node) {
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.MATH);
        return CommandFactory.fromDecimal(toComplexValue(node, TrigonometricMode.RADIAN).real);
    }

    public Expression differentiateAt(Expression expression, Expression behavior) {
        return combineExpressions(expression, behavior, false);
    }

    private Expression logWithBase(Expression expression, Expression command) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH);
        }
        Expression angle = reduceAngle(command);
        return appendDivisor(angle, this.simplify(expression));
    }

    public Expression evaluateAt(Expression expression, Expression command) {
        return applyPatternType(Pattern.Type.POWER, this.power2(expression, command));
    }

    private Expression evaluateExactTrig(Expression expression, TrigonometricMode local) {
        Expression mOriginalExpression = expression;
        Expression mSimplifiedExpression;
        boolean mFlag = false;

        if (getEffectiveReduceMode() == ReduceMode.EXACT) {
            // A value that is not greater than zero is negated before the preset lookup. The
            // preset result is then negated back, so only positive preset keys are needed.
            if (!this.isGreater(expression, CommandFactory.fromDecimal(BigDecimal.ZERO))) {
                mFlag = true;
                expression = negateValue(expression);
            }

            ExpressionSlots[] presets = trigPresets;

            for (ExpressionSlots preset : presets) {
                // Presets match on slotFour. The result comes from slotOne for degrees, slotTwo
                // for radians and slotThree for any other mode.
                if (preset.slotFour != null && preset.slotFour.matchesComparison(expression, AbstractNode.ComparisonType.EQUAL)) {
                    Expression mResult = local == TrigonometricMode.DEGREE ? preset.slotOne
                            : local == TrigonometricMode.RADIAN ? preset.slotTwo : preset.slotThree;

                    return mFlag ? negateValue(mResult) : mResult;
                }
            }
        }

        mSimplifiedExpression = simplify2(mOriginalExpression);
        try {
            return CommandFactory.fromDecimal(engine.arcTrig(CommandFactory.getNumberValue(mSimplifiedExpression), local));
        } catch (CalculatorException exception) {
            // A MATH error from the numeric arc function falls back to arcTangent. Any other error
            // is rethrown.
            if (exception.getError() == CalculatorError.MATH) {
                return arcTangent(mSimplifiedExpression);
            }
            throw exception;
        }
    }

    private Expression arcsine(Expression expression, TrigonometricMode local) {
        StateBuilder builder = new StateBuilder(this, null);

        builder.primaryEngine = CommandFactory.ONE;
        builder.secondaryEngine = expression;

        // The full period for each angle mode is 360 for degrees, 2π for radians and 400
        // otherwise.
        applyRule(builder, local == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(DecimalMath.THREE_SIXTY)
                : (local == TrigonometricMode.RADIAN ? multiplyExpressions(CommandFactory.fromDecimal(DecimalMath.TWO), getUnitValue())
                : CommandFactory.fromDecimal(DecimalMath.FOUR_HUNDRED)), false);

        reduceSecond(builder);

        boolean invert = reduceWithMode(builder, local);
        expression = invert ? wrapFunction(builder.secondaryEngine, local)
                : CommandFactory.makeUnary(CalculatorCommand.ARCSIN, builder.secondaryEngine);
        expression = multiplyExpressions(builder.primaryEngine, expression);

        return applyPatternType(Pattern.Type.TRIGONOMETRIC, expression);
    }

    public Expression integrate(Expression rate1, Expression rate2, Expression rate3, Expression rate4, TrigonometricMode local) {
        Expression mArgument3 = rate1;
        // The variable argument must be null, a variable or a fraction node. The name defaults to
        // "x" when it is null or a fraction.
        if (rate2 != null && !CommandFactory.isVariableNode(rate2) && !CommandFactory.isFractionNode(rate2)) {
            throw new CalculatorException(CalculatorError.INTEGRATION);
        } else {
            String mString;
            if (rate2 != null && !CommandFactory.isFractionNode(rate2)) {
                mString = ((CalcCommand) rate2).getTag();
            } else {
                mString = "x";
            }

            // A name that fails to decode is rejected before integration starts.
            if (AppContext.getInstance().getState().decodeText(mString).getError() != null) {
                throw new CalculatorException(CalculatorError.INTEGRATION);
            }

            NumberComparator integrator = new NumberComparator();
            integrator.setEngine(this);
            integrator.setAngleMode(local);
            // With no bounds the integral is indefinite. The result is evaluated only when the
            // integrand has no memory command.
            if (rate3 == null && rate4 == null) {
                mArgument3 = integrator.integrateNested(mArgument3, mString);
                if (!containsMemoryCommand(rate1)) {
                    mArgument3.setValidRecursive(true);
                    mArgument3 = evaluate(mArgument3, mString);
                }
            } else {
                // A single bound is rejected with MISSING_BOUND, so bounds must come as a pair.
                if (rate3 == null || rate4 == null) {
                    throw new CalculatorException(CalculatorError.MISSING_BOUND);
                }

                mArgument3 = integrator.integrateDefinite(mArgument3, mString, rate3, rate4);
            }
            return mArgument3;
        }
    }

    private Expression arccosine(Expression expression, TrigonometricMode local) {
        StateBuilder builder = new StateBuilder(this, null);

        builder.primaryEngine = CommandFactory.ONE;
        builder.secondaryEngine = expression;

        // This path uses the half period: 180 for degrees, π for radians and 200 otherwise.
        applyRule(builder, local == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(DecimalMath.ONE_EIGHTY)
                : (local == TrigonometricMode.RADIAN ? getUnitValue() : CommandFactory.fromDecimal(DecimalMath.TWO_HUNDRED)), false);

        reducePair(builder);

        boolean invert = reducePairTrig(builder, local);
        expression = CommandFactory.makeUnary(CalculatorCommand.ARCCOS, builder.secondaryEngine);
        expression = invert ? reciprocal2(expression) : expression;
        expression = multiplyExpressions(builder.primaryEngine, expression);

        return applyPatternType(Pattern.Type.TRIGONOMETRIC, expression);
    }

    public Expression inverseTrigonometric(Expression expression, TrigonometricMode local) {
        Expression arguments = expression;

        // A constant that simplifies to a number is reduced directly. Other constants take the
        // hyperbolic path, and expressions with variables are kept symbolic through arccosine.
        if (CommandFactory.isPureNumeric(arguments) && CommandFactory.isNumberNode(simplify2(arguments))) {
            expression = reduceAngleTerm(arguments, local);
        } else {
            expression = CommandFactory.hasNoVariables(arguments) ? hyperbolicTangent(arguments) : arccosine(arguments, local);
        }

        return expression;
    }

    public Expression differentiate(Expression rate1, Expression rate2, Expression rate3, TrigonometricMode local) {
        // The variable rules are the same as for integrate, but here a bad name reports
        // VARIABLE_DEFINED.
        if (rate2 != null && !CommandFactory.isVariableNode(rate2) && !CommandFactory.isFractionNode(rate2)) {
            throw new CalculatorException(CalculatorError.SYNTAX);
        }

        String variable = rate2 != null && !CommandFactory.isFractionNode(rate2) ? ((CalcCommand) rate2).getTag() : "x";

        if (AppContext.getInstance().getState().decodeText(variable).getError() != null) {
            throw new CalculatorException(CalculatorError.VARIABLE_DEFINED);
        }

        ExpressionEvaluator2 comparator = new ExpressionEvaluator2();
        comparator.setEngine(this);
        comparator.setAngleMode(local);

        Expression result = comparator.evaluateWithLimit(rate1, variable, rate3);

        // Evaluation is skipped when the input holds a memory command, and the raw result is
        // returned.
        if (!containsMemoryCommand(rate1)) {
            result.setValidRecursive(true);
            result = evaluate(result, variable);
        }

        return result;
    }

}

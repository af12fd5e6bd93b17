package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode$ComparisonType;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;
import java.math.BigDecimal;
import java.util.List;

/**
 * Holds the state for evaluating calculator expressions and maps calculator commands to numeric or
 * symbolic results. The many boolean flags are separate fields; dispatch and dispatchUnary clear
 * dirty before each call.
 */
public final class EvalContext {
    private static final int MAX_INT = 2147483647;
    private static final int PRECISION = 20;
    private static final int DIGIT_LIMIT = 9;
    /**
     * BILLION is 10^DIGIT_LIMIT, so 1e9, and epsilon is 10^-DIGIT_LIMIT, so 1e-9; changing
     * DIGIT_LIMIT moves both.
     */
    private static final BigDecimal BILLION = BigDecimal.ONE.scaleByPowerOfTen(DIGIT_LIMIT);
    private static final BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-DIGIT_LIMIT);
    private static SeparatorMaker listSeparator = new SeparatorMaker(',');
    private static EvalContext instance = null;
    private static Expression NO_RESULT = new PlaceholderNode();
    private static MatrixPair matrixPair = new MatrixPair(new int[][]{{1,2,0},{2,1,1},{1,0,2}}, new int[][]{{1,1,0},{1,0,1}}, 2);
    public static double scaleFactor = 1;
    private boolean enabled;
    private EngineOptions options;
    private boolean dirty;
    private boolean active;
    private boolean locked;
    private boolean pending;
    private List entries;
    private boolean ready;
    private boolean visible;
    private String label;
    private boolean valid;
    private boolean busy;
    private boolean modified;
    private DecimalMath engine;

    /**
     * Both operands must be purely numeric, or an ARGUMENT_ERROR is thrown. Each side is
     * simplified to a single number and the two values are combined by engine.shiftByPower.
     */
    public Expression pow(Expression aExpr, Expression bExpr) {
        if (!CommandFactory.isPureNumeric(aExpr) || !CommandFactory.isPureNumeric(bExpr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        
        Expression aSimpl = simplify2(aExpr);
        Expression bSimpl = simplify2(bExpr);
        
        BigDecimal aVal = CommandFactory.getNumberValue(aSimpl);
        BigDecimal bVal = CommandFactory.getNumberValue(bSimpl);
        
        
        BigDecimal result = engine.shiftByPower(aVal,bVal);
        return CommandFactory.fromDecimal(result);
        
    }

    // Looks for a memory command among the ancestors above the direct parent.
    private boolean containsMemoryCommand(Expression expr) {
        // With no parent there are no ancestors to search. The loop starts at the grandparent, so
        // a memory command that is the direct parent is not counted.
        Expression parent = expr.getParent();
        if (parent == null) {
            return false;
        }
        for (Expression ancestor = parent.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            if (CommandFactory.isCommandNode(ancestor)) {
                CalculatorCommand command = ((CalcCommand) ancestor).getCommand();
                if (command == CalculatorCommand.MEMORY_STORE || command == CalculatorCommand.MEMORY_CALL) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries the pure-numeric path first. A MATH_ERROR from that path falls through to the symbolic
     * paths, and any other error is rethrown.
     */
    public Expression solve(Expression expr, TrigonometricMode mode) {
        try {
            if (CommandFactory.isPureNumeric(expr)) {
                return reduceAngleMode(expr, mode);
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }
        
        // A variable-free expression that failed numerically goes to arcSine. Anything with
        // variables is converted by angle mode.
        if (CommandFactory.hasNoVariables(expr)) {
            return arcSine(expr);
        }
        
        return convertToRadians(expr, mode);
        
    }

    /**
     * The argument is first reduced by the full period of the mode (360, 2·unit value or 400),
     * then by the half and quarter steps in matchPattern. The result is wrapped as primaryEngine
     * times the reduced term and tagged with the ANGLE pattern type.
     */
    private Expression wrapFunction(Expression angle , TrigonometricMode trigdegrees ) {
        StateBuilder builder = new StateBuilder(this, null);
        // primaryEngine starts at ONE so that sign flips made by reduceNode during matching scale
        // the final product.
        builder.primaryEngine = CommandFactory.ONE;
        builder.secondaryEngine = angle;
        // A non-rational pass (false) reduces by remainder, so every matching term is folded, not
        // just the first.
        applyRule(builder , trigdegrees == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(DecimalMath.THREE_SIXTY)  :
                                                         trigdegrees == TrigonometricMode.RADIAN ? multiplyExpressions(CommandFactory.fromDecimal(DecimalMath.TWO), getUnitValue()) :
                                                         CommandFactory.fromDecimal(DecimalMath.FOUR_HUNDRED) , false);
        reducePairValues(builder);
        boolean keep = matchPattern(builder , trigdegrees) ;
        Expression temp ;
        if (!keep) {
            // When the quarter-period rule does not match, the remaining term is kept inside a
            // PERIODIC_FUNCTION node and is not evaluated.
            temp = CommandFactory.makeUnary(CalculatorCommand.PERIODIC_FUNCTION, builder.secondaryEngine);
        }
        else {
            temp = arcsine(builder.secondaryEngine, trigdegrees);
        }
        temp = multiplyExpressions(builder.primaryEngine,temp);
        return applyPatternType(Pattern$Type.ANGLE, temp);
    }

    /**
     * The argument angle of the point with components (b, a), where b acts as the horizontal part
     * and a as the vertical part. Quadrants are picked from the signs of the simplified values.
     * For example, in DEGREE mode b<0 adds 180 to trig(a/b), and b>0 with a<0 adds 360. Both
     * inputs must reduce to number nodes, or a MATH_ERROR is thrown.
     */
    public Expression arg(Expression a, Expression b, TrigonometricMode mode) {
        if (!CommandFactory.isPureNumeric(b) || !CommandFactory.isPureNumeric(a)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        Expression half;
        if (mode == TrigonometricMode.DEGREE) {
            half = CommandFactory.fromDecimal(DecimalMath.ONE_EIGHTY);
        } else if (mode == TrigonometricMode.RADIAN) {
            half = getUnitValue();
        } else {
            half = CommandFactory.fromDecimal(DecimalMath.TWO_HUNDRED);
        }

        Expression temp = simplify2(b);

        if (!CommandFactory.isNumberNode(temp)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        int bSign = CommandFactory.getNumberValue(temp).compareTo(BigDecimal.ZERO);
        temp = simplify2(a);

        if (!CommandFactory.isNumberNode(temp)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        int aSign = CommandFactory.getNumberValue(temp).compareTo(BigDecimal.ZERO);

        // First quadrant, including the positive horizontal axis: the plain trig(a/b) result.
        if (bSign > 0 && aSign >= 0) {
            return trig(appendDivisor(a, b), mode);
        }
        if (bSign < 0) {
            return add3(trig(appendDivisor(a, b), mode), half);
        }
        if (bSign > 0 && aSign < 0) {
            return add3(trig(appendDivisor(a, b), mode),
                    multiplyExpressions(half, CommandFactory.fromDecimal(DecimalMath.TWO)));
        }
        // On the vertical axis no division is possible. The result is half/2 (90 in DEGREE mode)
        // for a>0 and 3·half/2 (270 in DEGREE mode) for a<0.
        if (bSign == 0 && aSign > 0) {
            return appendDivisor(half, CommandFactory.fromDecimal(DecimalMath.TWO));
        }
        if (bSign == 0 && aSign < 0) {
            return multiplyExpressions(appendDivisor(half, CommandFactory.fromDecimal(DecimalMath.TWO)),
                    CommandFactory.fromDecimal(DecimalMath.THREE));
        }
        // Reached only when both signs are zero; the origin has no defined angle.
        throw new CalculatorException(CalculatorError.MATH_ERROR);
    }

    /**
     * The half-period pass runs first. If it applies, primaryEngine is passed through reduceNode.
     * The quarter-period result alone decides the return value. The RADIAN quarter is built as
     * unit value divided by CONSTANT_ZERO.
     */
    private boolean matchPattern(StateBuilder builder , TrigonometricMode trigdegrees) {
        boolean keep = applyRule(builder , trigdegrees == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(DecimalMath.ONE_EIGHTY) : 
                                            (trigdegrees == TrigonometricMode.RADIAN ? getUnitValue() : CommandFactory.fromDecimal(DecimalMath.TWO_HUNDRED)),
                                            true);
        if (keep) {
            builder.primaryEngine = reduceNode(builder.primaryEngine);
        }
        keep = applyRule(builder , trigdegrees == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(DecimalMath.NINETY) : 
                                    (trigdegrees == TrigonometricMode.RADIAN ? appendDivisor(getUnitValue(),CommandFactory.CONSTANT_ZERO) : CommandFactory.fromDecimal(DecimalMath.HUNDRED)),
                                    true);
        return keep;

    }

    /**
     * Handles only zero-argument commands, which Check enforces. An unlisted command gives
     * SYNTAX_ERROR.
     */
    public Expression dispatch(CalculatorCommand cmd, String varName) {
        Check.check(cmd.getArgumentCount() == 0);
        dirty = false;
		switch (cmd) {
			case CONSTANT:
				return getConstant();
			case PI:
				return getUnitValue();
			case EULER:
				return this.zeroValue();
			case UNDEFINED:
				return createUndefinedNode();
			case VARIABLE:
				return resolveVariable(varName);
		}
		throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
    }

    /**
     * expr must be a single term. The method walks the terms of a copy of secondaryEngine and
     * looks for terms whose operands strictly match expr's operands. It rescales each such term by
     * the rational ratio of coefficients and returns true if any term was changed. The copy means
     * secondaryEngine is only replaced at the end, through finalizeResult.
     */
    private boolean applyRule(StateBuilder builder , Expression expr , boolean rational) {
        Check.check(countTerms(expr) == 1);
        SelectionState2 selectionA = new SelectionState2(expr, 0);
        // selectionB stays fixed on expr; it is the reference whose operands every term is
        // compared against.
        SelectionState2 selectionB = new SelectionState2(expr, 0);
        int argCount = countOperands(selectionA);
        RationalParts type = this.getTermParts(selectionA);
        Expression temp = builder.secondaryEngine.copy(false);
        boolean ok = false;
        int numterms = countTerms(temp);
        for (int termindex = 0; termindex < numterms; ++termindex) {
            selectionA = new SelectionState2(temp, termindex);
            // Terms that isEquivalent accepts are skipped; they are never matched.
            if (isEquivalent(selectionA)) {
                continue;
            }
            int terAcount = countOperands(selectionA);
            if (terAcount != argCount) continue;
            int j = 0;
            boolean isMatch = true;
            while (j < terAcount) {
                Expression operandA = getOperand(selectionA, j);
                Expression operandB = getOperand(selectionB, j);
                if (!operandA.matchesComparison(operandB, AbstractNode$ComparisonType.STRICT)) {
                    isMatch = false;
                    break;
                }
                ++j;
            }
            if (isMatch) {
                RationalParts countA = this.getTermParts(selectionA);
                // A term whose coefficient is smaller than the pattern's is left as it is. temp
                // follows the owner so that the later term indices still resolve.
                if (countA.compareValue(type) < 0) {
                    temp = selectionA.getOwner();
                    continue;
                }
                Expression a = CommandFactory.makeRatio(CommandFactory.fromDecimal(countA.numerator), CommandFactory.fromDecimal(countA.denominator));
                Expression b = CommandFactory.makeRatio(CommandFactory.fromDecimal(type.numerator), CommandFactory.fromDecimal(type.denominator));
                // In rational mode the reduction uses differentiateAt and stops after the first
                // match. Otherwise remainder2 is used and the loop goes on over the remaining
                // terms.
                Expression reduced = rational ? this.differentiateAt(a, b) : this.remainder2(a, b);
                SelectionState2 mid = new SelectionState2(reduced, 0);
                selectionA = this.scaleTerm(selectionA, getCoefficient(mid));
                selectionA = this.isNotMatching(selectionA, getMagnitude(mid));
                ok = true;
                if (rational) {
                    break;
                }
                temp = selectionA.getOwner();
            }
        }
        builder.secondaryEngine = this.finalizeResult(temp);
        return ok;

    }

    public Expression derive(Expression expr) {
        if (isExactMode()) {
            // In exact mode the result is expr plus a correction term built from evaluateAt and
            // substitute2, and then simplified. In approximate mode it is only wrapped as an
            // ARSINH node.
            Expression aExpr = add3(evaluateAt(expr,CommandFactory.CONSTANT_ZERO),CommandFactory.ONE);
            Expression bExpr = substitute2(aExpr,CommandFactory.CONSTANT_ZERO);
            return simplify(add3(expr, bExpr));
        }
        else {
            return CommandFactory.makeUnary(CalculatorCommand.ARSINH, expr.copy(false));
        }
    }

    /**
     * Same two-step half-then-quarter reduction as matchPattern, written with a named slot
     * variable.
     */
    private boolean applyReduce(StateBuilder builder , TrigonometricMode mode) {
        Expression degreeSlot = mode == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(DecimalMath.ONE_EIGHTY) : 
                               (mode == TrigonometricMode.RADIAN ? getUnitValue() : CommandFactory.fromDecimal(DecimalMath.TWO_HUNDRED));
        boolean keep = applyRule(builder, degreeSlot, true);
        if (keep) {
            builder.primaryEngine = reduceNode(builder.primaryEngine);
        }
        degreeSlot = mode == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(DecimalMath.NINETY) : 
                    (mode == TrigonometricMode.RADIAN ? appendDivisor(getUnitValue(), CommandFactory.CONSTANT_ZERO) : CommandFactory.fromDecimal(DecimalMath.HUNDRED));
        return applyRule(builder, degreeSlot, true);
    }

    /**
     * Same fallback structure as solve: numeric path first, only MATH_ERROR falls through, then
     * variable-free and then angle-mode conversion.
     */
    public Expression trig(Expression expr, TrigonometricMode mode) {
        try {
            if (CommandFactory.isPureNumeric(expr)) {
            return inverseTangent(expr,mode);
            }
        }
        catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }

        if (CommandFactory.hasNoVariables(expr)) {
            return complexTangent(expr);
        }

        return convertToDegrees(expr, mode);
        
    }

    private Expression complexMultiply(Expression expr) {
        // Only allowed in approximate mode. The numerator and denominator are used as the two
        // components a and b.
        if (!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = this.simplify2(expr);

        BigDecimal a = CommandFactory.getNumeratorValue(expr);
        BigDecimal b = CommandFactory.getDenominatorValue(expr);

        // Computes sinh(a)·sin(b) and cosh(a)·cos(b), with b in radians whatever the current mode
        // is, and returns their sum as an add node.
        BigDecimal real_part = this.engine.multiply2(this.engine.sinhRounded(a), this.engine.sine(b, TrigonometricMode.RADIAN));
        BigDecimal fr_part = this.engine.multiply2(this.engine.cosh(a), this.engine.cosine(b, TrigonometricMode.RADIAN));

        Expression tempa = CommandFactory.fromDecimal(real_part);
        Expression tempb = CommandFactory.fromDecimal(fr_part);

        return CommandFactory.makeAdd(tempa, tempb);
    }

    /**
     * Only ARCSIN, ARCCOS and ARCTAN command nodes are rewritten, and only when isSafeToReduce
     * accepts the argument. When stripSign is set, PI is added to the result.
     */
    private Expression negateTerm(Expression expr, boolean stripSign) {
        if (!CommandFactory.isCommandNode(expr)) {
            return expr;
        }

        CalcCommand command = (CalcCommand) expr;
        CalculatorCommand commandType = command.getCommand();
        if (commandType == CalculatorCommand.ARCSIN || commandType == CalculatorCommand.ARCCOS || commandType == CalculatorCommand.ARCTAN) {
            Expression arg = command.getChildAt(0);
            if (!isSafeToReduce(arg)) {
                return expr;
            }
            Expression result = reduceNode(CommandFactory.makeUnary(commandType, reduceNode(arg)));
            return !stripSign ? result : add3(CommandFactory.makeCommand(CalculatorCommand.PI), result);
        }

        return expr;
    }

    /**
     * In exact mode the angle is reduced modulo the half period and folded about the quarter, then
     * matched against the preset table. If there is no exact match, or the matched entry has no
     * slotSix, the value is computed numerically.
     */
    private Expression reduceAngleTerm(Expression expr, TrigonometricMode mode) {
        Expression tempb;
        if (this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            boolean changed = false;

            Expression tempa;
            if (mode == TrigonometricMode.DEGREE) {
                tempb = CommandFactory.fromDecimal(DecimalMath.NINETY);
                tempa = CommandFactory.fromDecimal(DecimalMath.ONE_EIGHTY);
            } else if (mode == TrigonometricMode.RADIAN) {
                tempb = appendDivisor(getUnitValue(), CommandFactory.fromDecimal(DecimalMath.TWO));
                tempa = this.getUnitValue();
            } else {
                tempb = CommandFactory.fromDecimal(DecimalMath.HUNDRED);
                tempa = CommandFactory.fromDecimal(DecimalMath.TWO_HUNDRED);
            }

            Expression reduced = divideTerms(expr, tempa);

            if (this.isGreater(reduced, tempb)) {
                // Folds a value above the quarter into 2·quarter − value. For example, 120 in
                // DEGREE mode becomes 180 − 120 = 60. changed records that reduceNode must be
                // applied to the preset.
                reduced = this.differentiateAt(multiplyExpressions(tempb, CommandFactory.fromDecimal(DecimalMath.TWO)), reduced);
                changed = true;
            }

            int i = 0;

            while (true) {
                if (i >= presets.length) {
                    break;
                }

                Expression e = (mode != TrigonometricMode.DEGREE) ? (mode == TrigonometricMode.RADIAN ? presets[i].slotTwo : presets[i].slotThree) : presets[i].slotOne;

                if (e.matchesComparison(reduced, AbstractNode$ComparisonType.STRICT)) {
                    if (presets[i].slotSix == null) {
                        // A matching preset with a null slotSix ends the search and drops to the
                        // numeric path.
                        break;
                    }

                    if (changed) {
                        return this.reduceNode(presets[i].slotSix);
                    }

                    return presets[i].slotSix;
                }

                ++i;
            }
        }

        tempb = simplify2(expr);
        return CommandFactory.fromDecimal(engine.inverseTrigonometricValue(CommandFactory.getNumberValue(tempb), mode));
    }

    /**
     * Both operands must be purely numeric. The work is done by engine.shiftLeft on their
     * simplified values.
     */
    public Expression shiftLeftBy(Expression aExpr, Expression bExpr) {
        if (!CommandFactory.isPureNumeric(aExpr) || !CommandFactory.isPureNumeric(bExpr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        Expression aSimpl = simplify2(aExpr);
        Expression bSimpl = simplify2(bExpr);
        BigDecimal aVal = CommandFactory.getNumberValue(aSimpl);
        BigDecimal bVal = CommandFactory.getNumberValue(bSimpl);
        BigDecimal result = engine.shiftLeft(aVal, bVal);
        return CommandFactory.fromDecimal(result);
    }

    /**
     * Dispatches single-argument commands by ordinal. The numeric cases depend on the declaration
     * order of CalculatorCommand, so reordering that enum breaks this mapping. Cases 101–103 are
     * handled first and every other value goes to the inner switch.
     */
    public Expression dispatchUnary(CalculatorCommand operation, String varName, Expression arg, TrigonometricMode mode) {
        Check.check(operation.getArgumentCount() == 1);
        dirty = false;
        int ordinal = operation.ordinal();
        switch (ordinal) {
            case 101:
                return get(arg, mode);
            case 102:
                return cosineOf(arg, mode);
            case 103:
                return tangent(arg, mode);
            default:
                switch (ordinal) {
                    case 24:
                        return reciprocal(arg);
                    case 58:
                        return powerByDecimal(arg, DecimalMath.TWO);
                    case 59:
                        return powerByDecimal(arg, DecimalMath.THREE);
                    case 60:
                        return raiseToPower(arg, DecimalMath.TWO);
                    case 61:
                        return raiseToPower(arg, DecimalMath.THREE);
                    case 65:
                        return simplify(arg);
                    case 66:
                        return logarithm(arg);
                    case 69:
                        return evaluateAt(zeroValue(), arg);
                    case 70:
                        return evaluateAt(CommandFactory.fromDecimal(BigDecimal.TEN), arg);
                    case 81:
                        return floor(arg);
                    case 82:
                        return abs3(arg);
                    case 114:
                        return exactRoot(arg);
                    case 80:
                        return reciprocal2(arg);
                    case 95:
                        return convertAngleMode(arg, TrigonometricMode.DEGREE, TrigonometricMode.RADIAN);
                    case 96:
                        return convertAngleMode(arg, TrigonometricMode.DEGREE, TrigonometricMode.GRADIAN);
                    case 97:
                        return convertAngleMode(arg, TrigonometricMode.RADIAN, TrigonometricMode.DEGREE);
                    case 98:
                        return convertAngleMode(arg, TrigonometricMode.RADIAN, TrigonometricMode.GRADIAN);
                    case 99:
                        return convertAngleMode(arg, TrigonometricMode.GRADIAN, TrigonometricMode.DEGREE);
                    case 100:
                        return convertAngleMode(arg, TrigonometricMode.GRADIAN, TrigonometricMode.RADIAN);
                    case 108:
                        return hyperbolicSine(arg);
                    case 109:
                        return tangent(arg);
                    case 110:
                        return hyperbolicCosine(arg);
                    case 104:
                        return inverseSine(arg, mode);
                    case 111:
                        return derive(arg);
                    case 105:
                        return solve(arg, mode);
                    case 112:
                        return cosecant(arg);
                    case 106:
                        return trig(arg, mode);
                    case 113:
                        return inverse(arg);
                    case 73:
                        return evaluate(arg);
                    case 74:
                        return inverseFunction(arg);
                    case 75:
                        return trigonometricValue(arg, mode);
                    case 76:
                        return logarithm2(arg);
                    case 140:
                        return negate4(arg);
                    case 141:
                        return power(arg, BigDecimal.ONE);
                    case 142:
                        return multiplyBy(arg, BigDecimal.ONE);
                    case 143:
                        return root(arg, BigDecimal.ONE);
                    case 144:
                        return scale2(arg, BigDecimal.ONE);
                    case 145:
                        return scaleBy(arg, BigDecimal.ONE);
                    default:
                        // An ordinal that is not listed is reported as a syntax error.
                        throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
                }
        }
    }

    /**
     * Exact-mode path: reduce modulo the full period, fold values above the half period with
     * differentiateAt, then fold above the quarter. Only slotFour of the matching preset is
     * returned. With no match, the cosine is computed numerically.
     */
    private Expression reduceAngle2(Expression expr, TrigonometricMode mode) {
        Expression tempb;
        if (this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            boolean changed = false;

            Expression tempa;
            Expression period;
            if (mode == TrigonometricMode.DEGREE) {
                tempb = CommandFactory.fromDecimal(DecimalMath.NINETY);
                tempa = CommandFactory.fromDecimal(DecimalMath.ONE_EIGHTY);
                period = CommandFactory.fromDecimal(DecimalMath.THREE_SIXTY);
            } else if (mode == TrigonometricMode.RADIAN) {
                tempb = appendDivisor(getUnitValue(), CommandFactory.fromDecimal(DecimalMath.TWO));
                tempa = this.getUnitValue();
                period = multiplyExpressions(CommandFactory.fromDecimal(DecimalMath.TWO), getUnitValue());
            } else {
                tempb = CommandFactory.fromDecimal(DecimalMath.HUNDRED);
                tempa = CommandFactory.fromDecimal(DecimalMath.TWO_HUNDRED);
                period = CommandFactory.fromDecimal(DecimalMath.FOUR_HUNDRED);
            }

            Expression reduced = divideTerms(expr, period);

            // changed tracks only the half-period fold; the quarter fold below does not set it.
            if (this.isGreater(reduced, tempa)) {
                reduced = this.differentiateAt(reduced, tempa);
                changed = true;
            }

            if (this.isGreater(reduced, tempb)) {
                reduced = this.differentiateAt(multiplyExpressions(tempb, CommandFactory.fromDecimal(DecimalMath.TWO)), reduced);
            }

            int i = 0;

            while (true) {
                if (i >= presets.length) {
                    break;
                }

                Expression e = (mode != TrigonometricMode.DEGREE) ? (mode == TrigonometricMode.RADIAN ? presets[i].slotTwo : presets[i].slotThree) : presets[i].slotOne;

                if (e.matchesComparison(reduced, AbstractNode$ComparisonType.STRICT)) {
                    if (presets[i].slotFour == null) {
                        break;
                    }

                    if (changed) {
                        return this.reduceNode(presets[i].slotFour);
                    }

                    return presets[i].slotFour;
                }

                ++i;
            }
        }

        tempb = simplify2(expr);
        return CommandFactory.fromDecimal(engine.cosine(CommandFactory.getNumberValue(tempb), mode));
    }

    // Reduces the dividend modulo the divisor.
    private Expression divideTerms(Expression dividend, Expression divisor) {
        // When both sides contain the marker, both are divided by the unit value so they reduce as
        // plain numbers. The unit value is multiplied back into the result at the end.
        boolean useUnit = false;

        if (this.containsMarker(dividend) && this.containsMarker(divisor)) {
            useUnit = true;
            dividend = this.appendDivisor(dividend, this.getUnitValue());
            divisor = this.appendDivisor(divisor, this.getUnitValue());
        }

        Expression tempa = this.simplify2(dividend);
        Expression tempb = this.simplify2(divisor);

        if (CommandFactory.isNumberNode(tempa) && CommandFactory.isNumberNode(tempb)) {
            BigDecimal x = CommandFactory.getNumberValue(tempa);
            BigDecimal y = CommandFactory.getNumberValue(tempb);

            // Values outside MAX_ANGLE raise RANGE_ERROR before any division.
            if (!this.engine.isWithinAbs(x, DecimalMath.MAX_ANGLE)) {
                throw new CalculatorException(CalculatorError.RANGE_ERROR);
            }

            Expression result;
            // Negative dividends add (floor(−x/y)+1)·y, so the result is never negative; for
            // example, −30 mod 360 gives −30 + 1·360 = 330. Non-negative dividends subtract
            // floor(x/y)·y; for example, 750 mod 360 gives 750 − 2·360 = 30.
            if (x.signum() < 0) {
                result = this.add3(dividend, multiplyExpressions(CommandFactory.fromDecimal(engine.floor(engine.divide3(x, y).negate()).add(BigDecimal.ONE)), divisor));
            } else {
                result = differentiateAt(dividend, multiplyExpressions(CommandFactory.fromDecimal(engine.floor(engine.divide3(x, y))), divisor));
            }

            if (useUnit) {
                result = multiplyExpressions(result, this.getUnitValue());
            }

            return result;
        }

        // Reached only when a side does not simplify to a number node.
        throw new CalculatorException(CalculatorError.MATH_ERROR);
    }

    /**
     * Uses engine.shiftByPower with the given scale; dispatchUnary always passes ONE.
     */
    public Expression multiplyBy(Expression expr, BigDecimal scale) {
        if (!(CommandFactory.isPureNumeric(expr))) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        Expression simplified = simplify2(expr);
        BigDecimal value = CommandFactory.getNumberValue(simplified);
        BigDecimal result = engine.shiftByPower(value, scale);
        return CommandFactory.fromDecimal(result);
    }

    private Expression complexRoot(Expression expr) {
        if (!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        expr = this.simplify2(expr);

        BigDecimal a = CommandFactory.getNumeratorValue(expr);
        BigDecimal b = CommandFactory.getDenominatorValue(expr);

        // Computes cos(a)·cosh(b) and sin(a)·sinh(b), with a in radians, and returns them joined
        // by an add node.
        BigDecimal real_part = engine.multiply2(engine.cosine(a, TrigonometricMode.RADIAN), this.engine.cosh(b));
        BigDecimal fr_part = engine.multiply2(engine.sine(a, TrigonometricMode.RADIAN), this.engine.sinhRounded(b));

        Expression tempa = CommandFactory.fromDecimal(real_part);
        Expression tempb = CommandFactory.fromDecimal(fr_part);

        return CommandFactory.makeAdd(tempa, tempb);
    }

    public Expression scale2(Expression expr, BigDecimal power) {
        if (!(CommandFactory.isPureNumeric(expr))) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        Expression simplified = simplify2(expr);
        BigDecimal value = CommandFactory.getNumberValue(simplified);
        BigDecimal result = engine.shiftBits(value, power);
        return CommandFactory.fromDecimal(result);
    }

    /**
     * Both operands must be purely numeric. The combined value comes from engine.shiftRight on
     * their simplified values.
     */
    public Expression lcm(Expression aExpr, Expression bExpr) {
         if (!CommandFactory.isPureNumeric(aExpr) || !CommandFactory.isPureNumeric(bExpr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        Expression aSimpl = simplify2(aExpr);
        Expression bSimpl = simplify2(bExpr);
        BigDecimal aVal = CommandFactory.getNumberValue(aSimpl);
        BigDecimal bVal = CommandFactory.getNumberValue(bSimpl);
        BigDecimal result = engine.shiftRight(aVal, bVal);
        return CommandFactory.fromDecimal(result);
    }

    /**
     * Searches the tree depth-first. A MEMORY_CALL node counts only when both of its first two
     * children are fraction nodes, and its children are not searched further.
     */
    public static boolean containsMemoryCall(Expression expr) {
        if (expr instanceof CalcCommand && ((CalcCommand) expr).getCommand() == CalculatorCommand.MEMORY_CALL) {
            Expression arg1 = expr.getChild(0);
            Expression arg2 = expr.getChild(1);
            return CommandFactory.isFractionNode(arg1) && CommandFactory.isFractionNode(arg2);
        }
        int childCount = expr.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (containsMemoryCall(expr.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * In exact mode, non-positive inputs are passed through reduceNode, looked up by slotFive, and
     * then mirrored as 2·quarter − base. For example, in DEGREE mode this gives 180 − base.
     */
    private Expression reduceAngleMode(Expression expr, TrigonometricMode mode) {
        if (this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            boolean negated = false;
            Expression target = expr;
            if (!isGreater(expr, CommandFactory.fromDecimal(BigDecimal.ZERO))) {
                negated = true;
                target = this.reduceNode(expr);
            }

            int i = 0;

            while (true) {
                if (i >= presets.length) {
                    break;
                }

                if (presets[i].slotFive != null && presets[i].slotFive.matchesComparison(target, AbstractNode$ComparisonType.STRICT)) {
                    Expression base;
                    if (mode == TrigonometricMode.DEGREE) {
                        base = presets[i].slotOne;
                    } else if (mode == TrigonometricMode.RADIAN) {
                        base = presets[i].slotTwo;
                    } else {
                        base = presets[i].slotThree;
                    }

                    if (negated) {
                        Expression modFactor;
                        if (mode == TrigonometricMode.DEGREE) {
                            modFactor = CommandFactory.fromDecimal(DecimalMath.NINETY);
                        } else if (mode == TrigonometricMode.RADIAN) {
                            modFactor = this.appendDivisor(getUnitValue(), CommandFactory.fromDecimal(DecimalMath.TWO));
                        } else {
                            modFactor = CommandFactory.fromDecimal(DecimalMath.HUNDRED);
                        }
                        modFactor = multiplyExpressions(modFactor, CommandFactory.fromDecimal(DecimalMath.TWO));
                        return this.differentiateAt(modFactor, base);
                    }

                    return base;
                }

                ++i;
            }
        }

        expr = simplify2(expr);

        try {
            // A MATH_ERROR from the numeric value is answered with arcSine of the simplified
            // expression; all other errors are rethrown.
            return CommandFactory.fromDecimal(engine.tangentValue(CommandFactory.getNumberValue(expr), mode));
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            } else {
                return arcSine(expr);
            }
        }
    }

      /**
       * Computes sin(a)·cosh(b) and the negated cos(a)·sinh(b), with a in radians; only allowed in
       * approximate mode.
       */
      private Expression complexNegate(Expression expr) {
        if (!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        expr = this.simplify2(expr);

        BigDecimal a = CommandFactory.getNumeratorValue(expr);
        BigDecimal b = CommandFactory.getDenominatorValue(expr);

        BigDecimal real_part = engine.multiply2(engine.sine(a, TrigonometricMode.RADIAN), this.engine.cosh(b));
        BigDecimal fr_part =  engine.multiply2(engine.cosine(a, TrigonometricMode.RADIAN), this.engine.sinhRounded(b));

        Expression tempa = CommandFactory.fromDecimal(real_part);
        Expression tempb = CommandFactory.fromDecimal(fr_part.negate());

        return CommandFactory.makeAdd(tempa, tempb);
    }

        

}

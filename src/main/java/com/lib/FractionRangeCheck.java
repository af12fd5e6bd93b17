/*
 * Supplies a base-conversion result for an expression's argument. isAvailable offers it only when
 * the argument exists and has no imaginary part, getCache() is non-null, and either the working
 * base is not DEC or the input holds a number entry typed in another base. createCache simplifies
 * the argument and keeps it only if every number leaf lies strictly inside the display range of
 * outputBase. computeResult then evaluates that cached expression in outputBase.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.math.BigDecimal;

public final class FractionRangeCheck extends ExpressionProcessor2 {
    /**
     * Target base for conversion, range checks and evaluation; set from the constructor's third
     * argument.
     */
    private NBase outputBase;

    @Override
    public boolean isAvailable() {
        Expression input = getInput();

        Expression expr = input.getArgument();
        if (expr == null) {
            return false;
        } else if (CommandFactory.containsImaginary(expr)) {
            return false;
        } else if (getCache() == null) {
            return false;
        } else if (getBase() != NBase.DEC) {
            // Any working base other than DEC is enough to offer conversion, with no check of the
            // input's nodes.
            return true;
        } else if (containsBaseNode(input)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ResultKind getType() {
        return ResultKind.BASE_CONVERSION;
    }

    /**
     * Both limits depend on the target base and the stored display settings. For DEC they also
     * depend on the layout's landscape flag and the precision.
     */
    public boolean isInRange(BigDecimal value, NBase base) {
        NumericEngine engine = NumericEngine.getInstance();

        BigDecimal max;
        BigDecimal min;
        if (base == NBase.DEC) {
            ConstantMemory settings = ConstantMemory.getInstance();
            max = engine.buildConstant(KeyLayout.forLayout(settings.getLayout(), false).isLandscape(), settings.getDisplayDigits(NBase.DEC), settings.getPrecisionFor(NBase.DEC));
            min = engine.getNegativeLimit(max);
        } else {
            max = engine.baseHalfPower(base, ConstantMemory.getInstance().getDisplayDigits(base));
            min = engine.negateAndDecrement(max);
        }

        // Both limits are exclusive: a value exactly equal to min or max counts as out of range.
        return value.compareTo(min) > 0 && value.compareTo(max) < 0;
    }

    @Override
    public Expression createCache() {
        Expression expr = simplify(getInput().getArgument());
        // A single out-of-range leaf anywhere in the tree rejects the whole simplified expression.
        if (!allInRange(expr, outputBase)) {
            return null;
        } else {
            return expr;
        }
    }

    /**
     * Recurses down to number nodes. A non-number node with no children returns true, so an empty
     * subtree never blocks the cache.
     */
    public boolean allInRange(Expression node, NBase base) {
        if (CommandFactory.isNumberNode(node)) {
            BigDecimal value = CommandFactory.getNumberValue(node);
            return isInRange(value, base);
        } else {
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                Expression child = node.getChild(i);
                if (!allInRange(child, base)) {
                    return false;
                }
            }

            return true;
        }
    }

    public FractionRangeCheck(Expression input, NBase base, NBase denominator) {
        super(input, base);
        this.outputBase = denominator;
    }

    /**
     * Stops at the first EditableNumber on each path without looking inside it, and decides by
     * that buffer's base alone.
     */
    public boolean containsBaseNode(Expression node) {
        if (node instanceof EditableNumber) {
            return ((EditableNumber) node).getBuffers().getBase() != NBase.DEC;
        } else {
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                Expression line = node.getChild(i);
                if (containsBaseNode(line)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.COPY, ActionType.SHARE, ActionType.DETAILS};
    }

    /**
     * Uses a fresh processor on each call, with fixed NORMAL and NORM display modes and
     * outputBase. It works on the cached simplified expression, not on the raw input.
     */
    @Override
    public Expression computeResult() {
        ExpressionSimplifier context = getSettings();
        ExpressionProcessor processor = new ExpressionProcessor(context, outputBase, NumberDisplayMode.NORMAL, NumberFSEMode.NORM, false, false, false, FractionEditState.NONE, null, false);
        return processor.evaluate(getCache());
    }

    public NBase getBase2() {
        return outputBase;
    }
}

package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.math.BigDecimal;

public final class FractionRangeCheck extends ExpressionProcessor2 {
    private NBase outputBase;

    @Override
    public boolean isAvailable() {
        ExpressionNode input = getInput();

        ExpressionNode expr = input.getArgument();
        if (expr == null) {
            return false;
        } else if (ExpressionUtils.containsNegative(expr)) {
            return false;
        } else if (getCache() == null) {
            return false;
        } else if (getBase() != NBase.DEC) {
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

    public boolean isInRange(BigDecimal value, NBase base) {
        NumericEngine engine = NumericEngine.getInstance();

        BigDecimal max;
        BigDecimal min;
        if (base == NBase.DEC) {
            CalcSettings2 settings = CalcSettings2.getInstance();
            max = engine.buildConstant(FormatOptions.forLayout(settings.getLayout(), false).isLandscape(), settings.getDisplayDigits(NBase.DEC), settings.getPrecisionFor(NBase.DEC));
            min = engine.getNegativeLimit(max);
        } else {
            max = engine.baseHalfPower(base, CalcSettings2.getInstance().getDisplayDigits(base));
            min = engine.negateAndDecrement(max);
        }

        return value.compareTo(min) > 0 && value.compareTo(max) < 0;
    }

    @Override
    public ExpressionNode createCache() {
        ExpressionNode expr = simplify(getInput().getArgument());
        if (!allInRange(expr, outputBase)) {
            return null;
        } else {
            return expr;
        }
    }

    public boolean allInRange(ExpressionNode node, NBase base) {
        if (ExpressionUtils.isNumberNode(node)) {
            BigDecimal value = ExpressionUtils.getNumberValue(node);
            return isInRange(value, base);
        } else {
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                ExpressionNode child = node.getChild(i);
                if (!allInRange(child, base)) {
                    return false;
                }
            }

            return true;
        }
    }

    public FractionRangeCheck(ExpressionNode input, NBase base, NBase denominator) {
        super(input, base);
        this.outputBase = denominator;
    }

    public boolean containsBaseNode(ExpressionNode node) {
        if (node instanceof EditableNumber) {
            return ((EditableNumber) node).getBuffers().getBase() != NBase.DEC;
        } else {
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                ExpressionNode line = node.getChild(i);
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

    @Override
    public ExpressionNode computeResult() {
        EvalContext context = getSettings();
        ExpressionProcessor processor = new ExpressionProcessor(context, outputBase, NumberDisplayMode.NORMAL, NumberFSEMode.NORM, false, false, false, FractionEditState.NONE, null, false);
        return processor.evaluate(getCache());
    }

    public NBase getBase2() {
        return outputBase;
    }
}

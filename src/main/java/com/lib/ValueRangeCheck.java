/*
 * Number expression shown in sexagesimal form: the display mode is set at construction and getType
 * reports SEXAGESIMAL. isAvailable narrows the parent's check to a single plain number.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;

public final class ValueRangeCheck extends DisplayNumberExpression {
    // Available only for plain numbers that do not become whole when multiplied by sixty.
    @Override
    public boolean isAvailable() {
        if (!super.isAvailable()) {
            return false;
        }
        final Expression expression = this.getCache();
        // Any variable rules the form out before simplifying.
        if (CommandFactory.containsVariable(expression)) {
            return false;
        }
        final Expression toValue = this.simplify(expression);
        // The simplified result must be a single number node.
        if (!CommandFactory.isNumberNode(toValue)) {
            return false;
        }
        final NumericEngine math = this.getSettings()
                .getEngine();
        // For example, 0.25 times 60 is 15, a whole number, so the check fails; 0.01 times 60 is
        // 0.6, so it passes.
        return !math.isInteger(
                math.multiply2(CommandFactory.getNumberValue(toValue),
                        NumericEngine.SIXTY));
    }

    public ValueRangeCheck(final Expression expression, final NBase base) {
        super(expression, base);
        this.displayMode = NumberDisplayMode.SEXAGESIMAL;
    }

    @Override
    public ResultKind getType() {
        return ResultKind.SEXAGESIMAL;
    }
}

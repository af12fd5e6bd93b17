/*
 * Converts a numeric argument shown in a non-decimal base into a rounded decimal result.
 * isAvailable accepts only a non-null argument that is a number node and a base other than DEC.
 * createCache truncates the number to an integer if needed and applies NumericEngine.parity with
 * the roundsUp flag, and computeResult evaluates that cached expression with a processor fixed to
 * DEC base, decimal display and NORM mode. The result is reported as a ROUNDING kind offering
 * copy, insert and share actions.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.math.BigDecimal;

public final class DecimalConversion extends ExpressionProcessor2 {

    /**
     * Set only in the constructor and passed as the second argument to NumericEngine.parity.
     */
    private boolean roundsUp;

    @Override
    public boolean isAvailable() {
        Expression argument = this.getInput().getArgument();
        if (argument == null) {
            return false;
        }
        // A DEC base makes the conversion unavailable even for a number argument.
        if (this.getBase() == NBase.DEC) {
            return false;
        }
        return CommandFactory.isNumberNode(argument);
    }

    @Override
    public Expression createCache() {
        NumericEngine calculator = NumericEngine.getInstance();
        Expression argument = this.getInput().getArgument();
        BigDecimal value = CommandFactory.getNumberValue(argument);
        // A non-integer value is truncated first, so parity only ever receives an integer value.
        if (!calculator.isInteger(value)) {
            NumericEngine calcInstance = NumericEngine.getInstance();
            // The truncated value is turned into an expression node and read back, so it goes
            // through the same number handling as the original argument.
            BigDecimal truncValue = CommandFactory.getNumberValue(
                    CommandFactory.fromDecimal(calcInstance.truncate(value)));
            value = truncValue;
        }
        NumericEngine calculator2 = NumericEngine.getInstance();
        BigDecimal parityResult = calculator2.parity(value, this.roundsUp);
        return CommandFactory.fromDecimal(parityResult);
    }

    @Override
    public ResultKind getType() {
        return ResultKind.ROUNDING;
    }

    public DecimalConversion(Expression input, NBase base, boolean roundsUp) {
        super(input, base);
        this.roundsUp = roundsUp;
    }

    @Override
    public Expression computeResult() {
        ExpressionSimplifier settings = this.getSettings();
        // The processor's settings come from this object, but base, display mode and FSE mode are
        // fixed, so the output is decimal whatever base the input used.
        ExpressionProcessor processor = new ExpressionProcessor(
                settings,
                NBase.DEC,
                NumberDisplayMode.DECIMAL,
                NumberFSEMode.NORM,
                false,
                false,
                false,
                FractionEditState.NONE,
                null,
                false);
        return processor.evaluate(this.getCache());
    }

    public boolean getRoundsUp() {
        return this.roundsUp;
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.COPY, ActionType.INSERT, ActionType.SHARE};
    }
}

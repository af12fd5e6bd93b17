/*
 * Offers the value of an inverse sine, cosine or tangent converted from one angle mode to another.
 * The constructor keeps the source mode in fromMode, puts the target mode in the inherited
 * trigMode and sets normal display mode. isAvailable requires decimal base and a head ASIN, ACOS
 * or ATAN command whose cached result has no imaginary or variable parts. evaluate converts the
 * cached value from fromMode to trigMode and formats it in decimal with the target mode; when the
 * two modes are equal it goes straight to the superclass.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

public final class TrigConversionNode extends ExpressionEditor {
    public TrigonometricMode fromMode;

    public TrigConversionNode(final Expression obj, final NBase base,
                               final TrigonometricMode fromMode,
                               final TrigonometricMode toMode) {
        super(obj, base, NumberFSEMode.NORMAL, null);
        this.fromMode = fromMode;
        this.trigMode = toMode;
        this.displayMode = NumberDisplayMode.NORMAL;
    }

    @Override
    public ResultKind getType() {
        return ResultKind.ANGLE;
    }

    @Override
    public boolean isAvailable() {

        if (getBase() != NBase.DEC)
            return false;

        final Expression conversionInput = getInput();
        if (conversionInput.getArgument() == null)
            return false;

        // check if the head element is a command
        if (!CommandFactory.isCommandNode(conversionInput))
            return false;

        // check if the command is an inverse trigonometric function
        final CommandNode enode = (CommandNode) conversionInput;
        final CalculatorCommand command = enode.getCommand();
        if (command != CalculatorCommand.ASIN
                && command != CalculatorCommand.ACOS
                && command != CalculatorCommand.ATAN)
            return false;

        // Only a real, variable-free value is offered as an angle.
        final Expression result = getCache();

        if (CommandFactory.containsImaginary(result))
            return false;

        if (CommandFactory.containsVariable(result))
            return false;

        return true;
    }

    @Override
    public boolean handleAction(final ActionType action) {
        final boolean result = super.handleAction(action);
        // After the base action, an INSERT also switches the calculator's angle mode to the target
        // mode, whatever the base action returned.
        if (action == ActionType.INSERT) {
            final CalculatorEngine application = CalculatorEngine.getInstance();
            application.setAngleMode(this.trigMode);
        }
        return result;
    }

    @Override
    public Expression evaluate(final NumberFSEMode fseMode) {
        // When the modes match there is nothing to convert.
        if (fromMode == trigMode)
            return super.evaluate(fseMode);
        final Expression inputExpression = getCache();
        final Expression convertedInput = getSettings().convertAngleMode(inputExpression, fromMode, trigMode);
        final ExpressionProcessor postprocessor = new ExpressionProcessor(getSettings(),
                NBase.DEC,
                displayMode,
                fseMode,
                false,
                false,
                false,
                FractionEditState.NONE,
                this.trigMode,
                false);

        return postprocessor.evaluate(convertedInput);
    }
}

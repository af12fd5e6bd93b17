/*
 * An alternative result form for a modulo input, which is either a two-child ExpressionSequence
 * led by MOD_FUNCTION or a CommandNode with MOD_COMMAND. Both operands are read from the input and
 * simplified, and each must reduce to a plain number. The constructor's flag fixes which value
 * becomes the cache: the remainder3 result of the two operands, or the first operand minus that
 * result, divided by the second through divide3. computeResult then evaluates the cached number in
 * a fixed decimal setting.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;

final public class PairedOperandExpression extends ExpressionProcessor2 {
    /**
     * Set once by the constructor. True selects separateOperands for the cache and false selects
     * combineOperands.
     */
    private boolean useSubtractiveForm;

    @Override
    public Expression createCache() {
        BigDecimal decimal;
        if (useSubtractiveForm) {
            decimal = separateOperands();
        } else {
            decimal = combineOperands();
        }
        // isAvailable returns false whenever either method yields null, so the form is offered
        // only when this conversion receives a value.
        return CommandFactory.fromDecimal(decimal);
    }

    public BigDecimal secondOperand() {
        Expression modulusNode;
        Expression expWithMod = getInput();
        if (expWithMod instanceof ExpressionSequence) {
            // The second operand is the argument of child 1 in either input shape.
            modulusNode = ((ExpressionSequence) expWithMod).getNode(1).getArgument();
        } else if (expWithMod instanceof CommandNode) {
            modulusNode = ((CommandNode) expWithMod).getChildAt(1).getArgument();
        } else {
            // Inputs of other types fall through to Assertions.fail; isAvailable rejects them
            // before any operand is read.
            Assertions.fail(CheckableGroup.decodeString("") + expWithMod.toString());
            return null;
        }
        // Simplification must leave a number node, and anything else gives null.
        modulusNode = simplify(modulusNode);
        if (!CommandFactory.isNumberNode(modulusNode)) {
            return null;
        }
        return ((EditableNumber) modulusNode).getValue();
    }

    public BigDecimal combineOperands() {
        BigDecimal dividend = firstOperand();
        BigDecimal divisor = secondOperand();
        // A missing operand makes the whole value null rather than throwing.
        if ((dividend == null) || (divisor == null)) {
            return null;
        }
        return NumericEngine.getInstance().remainder3(dividend, divisor);
    }

    public BigDecimal separateOperands() {
        BigDecimal dividend = firstOperand();
        BigDecimal divisor = secondOperand();
        if ((dividend == null) || (divisor == null)) {
            return null;
        }
        // Both operands are read again inside combineOperands, so each one is simplified twice per
        // call.
        BigDecimal remainder = combineOperands();
        // Worked example: with operands 17 and 5, if remainder3 yields 2, the dividend becomes 15
        // and divide3 gives 3.
        dividend = dividend.subtract(remainder);
        return NumericEngine.getInstance().divide3(dividend, divisor);
    }

    @Override
    public boolean isAvailable() {
        Expression sequence = getInput();
        Expression expression = sequence.getArgument();
        // An input without an argument is rejected first.
        if (expression == null) {
            return false;
        }
        // Inputs with variables, or with imaginary parts in the input or its argument, are never
        // offered.
        if (CommandFactory.containsVariable(sequence)) {
            return false;
        }
        if (CommandFactory.containsImaginary(sequence) ||
            CommandFactory.containsImaginary(expression)) {
            return false;
        }
        // Only the two modulo shapes pass, so from here firstOperand and secondOperand never reach
        // their fail branch.
        if (sequence instanceof ExpressionSequence) {
            ExpressionSequence seq = (ExpressionSequence) sequence;
            if (seq.getChildCount() != 2) {
                return false;
            }
            if (seq.getCommand(0) != CalculatorCommand.MOD_FUNCTION) {
                return false;
            }
        } else if (sequence instanceof CommandNode) {
            if (((CommandNode) sequence).getCommand() != CalculatorCommand.MOD_COMMAND) {
                return false;
            }
        } else {
            return false;
        }
        // Both forms are computed whatever the flag, so subtractive and plain instances get the
        // same check. A CalculatorException from either computation means the form is unavailable.
        try {
            if (separateOperands() == null) {
                return false;
            }
            BigDecimal remainder = combineOperands();
            if (remainder == null) {
                return false;
            }
        } catch (CalculatorException e) {
            return false;
        }
        return true;
    }

    public BigDecimal firstOperand() {
        Expression dividendNode;
        Expression expWithMod = getInput();
        if (expWithMod instanceof ExpressionSequence) {
            dividendNode = ((ExpressionSequence) expWithMod).getNode(0).getArgument();
        } else if (expWithMod instanceof CommandNode) {
            dividendNode = ((CommandNode) expWithMod).getChildAt(0).getArgument();
        } else {
            Assertions.fail(StringDecoder.decode("") + expWithMod.toString());
            return null;
        }
        dividendNode = simplify(dividendNode);
        if (!CommandFactory.isNumberNode(dividendNode)) {
            return null;
        }
        return ((EditableNumber) dividendNode).getValue();
    }

    @Override
    public Expression computeResult() {
        Expression cache = getCache();

        ExpressionSimplifier set = getSettings();
        // Base, display mode and angle unit are fixed to DEC, DECIMAL and DEGREES regardless of
        // getBase(). Unlike in isAvailable, exceptions from evaluate are not caught here.
        ExpressionProcessor opt = new ExpressionProcessor(set, NBase.DEC, NumberDisplayMode.DECIMAL, NumberFSEMode.NORMAL,
                false, false, false, FractionEditState.NONE, TrigonometricMode.DEGREES, false);
        return opt.evaluate(cache);
    }

    /**
     * When subtractive is true, createCache uses separateOperands.
     */
    public PairedOperandExpression(Expression expWithMod, NBase base, boolean subtractive) {
        super(expWithMod, base);
        useSubtractiveForm = subtractive;
    }

    @Override
    public ResultKind getType() {
        return ResultKind.PAIRED_OPERAND;
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.SIMPLIFY, ActionType.EVALUATE, ActionType.FORMAT};
    }

    public boolean isSubtractiveForm() {
        return useSubtractiveForm;
    }
}

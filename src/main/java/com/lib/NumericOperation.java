/*
 * Evaluates SOLVE, DERIVE and INTEGRATE command nodes numerically under a trigonometric mode,
 * using the NumericEngine singleton. isAvailable screens the input: it needs an argument, a
 * supported command, an operand without imaginary parts, no variables, and computeSolution must
 * not throw CalculatorException. buildReducedExpression and getResultExpression choose per command
 * which expression to work on; evaluateBigDecimal and evaluateResult reduce that choice in DEFAULT
 * mode and read it as a BigDecimal.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;

public final class NumericOperation extends ExpressionProcessor2 {

    private NumericEngine helper;
    private TrigonometricMode mode;

    public NumericOperation(final Expression operand, final NBase base, final TrigonometricMode mode) {

        super(operand, base);

        this.mode = mode;

        helper = NumericEngine.getInstance();

    }

    public BigDecimal evaluateBigDecimal() {

        Expression result = reduce(buildReducedExpression(), ExpressionEngine$ReduceMode.DEFAULT);

        return CommandFactory.getNumberValue(result);

    }

    @Override
    public ResultKind getType() {

        return ResultKind.NUMERIC;

    }

    /**
     * The input must be a CommandNode before getCommand can cast it, so this check comes first.
     */
    public boolean isSupportedCommand() {

        if (!(getInput() instanceof CommandNode)) {

            return false;

        }

        CalculatorCommand command = getCommand();

        return command == CalculatorCommand.SOLVE || command == CalculatorCommand.DERIVE || command == CalculatorCommand.INTEGRATE;

    }

    /**
     * The checks run cheapest first; computeSolution is attempted last, and only its
     * CalculatorException counts as unavailable.
     */
    @Override
    public boolean isAvailable() {

        Expression input = getInput();

        if (input.getArgument() == null) {

            return false;

        }

        if (!isSupportedCommand()) {

            return false;

        }

        if (CommandFactory.containsImaginary(getOperandExpression())) {

            return false;

        }

        if (CommandFactory.containsVariable(input)) {

            return false;

        }

        try {

            computeSolution();

            return true;

        } catch (CalculatorException error) {

            return false;

        }

    }

    @Override
    public Expression createCache() {

        return getInput().getArgument();

    }

    public CalculatorCommand getCommand() {

        return ((CommandNode) getInput()).getCommand();

    }

    @Override
    public Expression computeResult() {

        return null;

    }

    @Override
    public ActionType[] getActions() {

        return new ActionType[]{ActionType.EVALUATE};

    }

    /**
     * The operand is the argument of the command node's first child.
     */
    public Expression getOperandExpression() {

        return ((CommandNode) getInput()).getChildAt(0).getArgument();

    }

    /**
     * SOLVE passes the operand to the simplifier's cosine, DERIVE returns the cache unchanged, and
     * any other command returns the sign of the simplified cache: a value of -3.5 gives -1, zero
     * gives 0.
     */
    public Expression getResultExpression() {

        ExpressionSimplifier calendar = getSettings();

        CalculatorCommand command = getCommand();

        if (command == CalculatorCommand.SOLVE) {

            return calendar.cosine(getOperandExpression(), mode);

        } else if (command == CalculatorCommand.DERIVE) {

            return getCache();

        } else {

            BigDecimal checkValue = CommandFactory.getNumberValue(simplify(getCache()));

            return CommandFactory.fromDecimal(BigDecimal.valueOf(checkValue.signum()));

        }

    }

    public BigDecimal evaluateDirect() {

        return CommandFactory.getNumberValue(simplify(getCache()));

    }

    /**
     * DERIVE passes the operand to the simplifier's sine in this mode; every other command reduces
     * the cache.
     */
    public Expression buildReducedExpression() {

        CalculatorCommand command = getCommand();

        if (command == CalculatorCommand.SOLVE) {

            return getCache();

        } else if (command == CalculatorCommand.DERIVE) {

            return getSettings().sine(getOperandExpression(), mode);

        } else {

            return getCache();

        }

    }

    /**
     * Returns null when the operand is missing; otherwise the simplified value is converted from
     * the current mode to degrees and passed to powerUnbounded with ONE_EIGHTY for TAN and
     * THREE_SIXTY for any other command.
     */
    public BigDecimal computeSolution() {

        Expression operand = getOperandExpression();

        if (operand == null) {

            return null;

        }

        BigDecimal value = CommandFactory.getNumberValue(simplify(operand));

        value = helper.convertAngle(value, mode, TrigonometricMode.DEGREES);

        BigDecimal divisor = getCommand() == CalculatorCommand.TAN ? NumericEngine.ONE_EIGHTY : NumericEngine.THREE_SIXTY;

        return helper.powerUnbounded(value, divisor);

    }

    public BigDecimal evaluateResult() {

        return CommandFactory.getNumberValue(reduce(getResultExpression(), ExpressionEngine$ReduceMode.DEFAULT));

    }

    public Expression getOneValue() {

        return CommandFactory.fromDecimal(BigDecimal.ONE);

    }

}

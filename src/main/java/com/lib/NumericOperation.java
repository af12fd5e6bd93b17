package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;

public final class NumericOperation extends ExpressionBase {

    private DecimalMath helper;
    private TrigonometricMode mode;

    public NumericOperation(final Expression operand, final NBase base, final TrigonometricMode mode) {

        super(operand, base);

        this.mode = mode;

        helper = DecimalMath.getInstance();

    }

    public BigDecimal evaluateBigDecimal() {

        Expression result = reduce(buildReducedExpression(), ExpressionEngine$ReduceMode.DEFAULT);

        return ExpressionUtils.getNumberValue(result);

    }

    @Override
    public ResultKind getType() {

        return ResultKind.NUMERIC;

    }

    public boolean isSupportedCommand() {

        if (!(getInput() instanceof CalcCommand)) {

            return false;

        }

        CalculatorCommand command = getCommand();

        return command == CalculatorCommand.SOLVE || command == CalculatorCommand.DERIVE || command == CalculatorCommand.INTEGRATE;

    }

    @Override
    public boolean isAvailable() {

        Expression input = getInput();

        if (input.getArgument() == null) {

            return false;

        }

        if (!isSupportedCommand()) {

            return false;

        }

        if (ExpressionUtils.containsNegative(getOperandExpression())) {

            return false;

        }

        if (ExpressionUtils.containsVariable(input)) {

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

        return ((CalcCommand) getInput()).getCommand();

    }

    @Override
    public Expression computeResult() {

        return null;

    }

    @Override
    public Action[] getActions() {

        return new Action[]{Action.EVALUATE};

    }

    public Expression getOperandExpression() {

        return ((CalcCommand) getInput()).getChildAt(0).getArgument();

    }

    public Expression getResultExpression() {

        ExpressionSimplifier calendar = getSettings();

        CalculatorCommand command = getCommand();

        if (command == CalculatorCommand.SOLVE) {

            return calendar.cosine(getOperandExpression(), mode);

        } else if (command == CalculatorCommand.DERIVE) {

            return getCache();

        } else {

            BigDecimal checkValue = ExpressionUtils.getNumberValue(simplify(getCache()));

            return ExpressionUtils.fromDecimal(BigDecimal.valueOf(checkValue.signum()));

        }

    }

    public BigDecimal evaluateDirect() {

        return ExpressionUtils.getNumberValue(simplify(getCache()));

    }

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

    public BigDecimal computeSolution() {

        Expression operand = getOperandExpression();

        if (operand == null) {

            return null;

        }

        BigDecimal value = ExpressionUtils.getNumberValue(simplify(operand));

        value = helper.convertAngle(value, mode, TrigonometricMode.DEGREES);

        BigDecimal divisor = getCommand() == CalculatorCommand.INTEGRATE ? DecimalMath.ONE_EIGHTY : DecimalMath.THREE_SIXTY;

        return helper.powerUnbounded(value, divisor);

    }

    public BigDecimal evaluateResult() {

        return ExpressionUtils.getNumberValue(reduce(getResultExpression(), ExpressionEngine$ReduceMode.DEFAULT));

    }

    public Expression getOneValue() {

        return ExpressionUtils.fromDecimal(BigDecimal.ONE);

    }

}

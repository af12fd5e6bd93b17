/*
 * Turns a decimal integer input greater than 1 into an expression of its prime factorisation.
 * getPrimeFactors groups the engine's factors into SelectionState pairs, where startIndex holds a
 * prime and endIndex its exponent. createCache builds a multiplication sequence of numbers and
 * powers from those pairs and keeps it in cachedResult. handleAction's UPDATE then appends that
 * cached expression to the calculator engine.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class PrimeFactorizationCommand extends ExpressionProcessor2 {

    /**
     * Built by the first createCache call that finds factors, then returned by later calls without
     * recomputing.
     */
    private Expression cachedResult;

    public PrimeFactorizationCommand(Expression input, NBase base) {
        super(input, base);
        cachedResult = null;
    }

    public List getPrimeFactors() {
        NumericEngine engine = NumericEngine.getInstance();
        BigDecimal value = CommandFactory.getNumberValue(getInput().getArgument());
        // Within the range isAvailable accepts, at most 31622776, the conversion to int loses
        // nothing.
        List rawFactors = engine.primeFactors(value.toBigInteger().intValue());
        List result = new ArrayList();
        // Counts the entries in result, so prevStart - 1 indexes the last entry.
        int prevStart = 0;

        for (Integer factor : (List<Integer>) rawFactors) {
            // 1 and the value itself are skipped. A factor equal to the last entry's prime raises
            // its exponent; any other factor starts a new entry with exponent 1. If the engine
            // returns 2, 2, 3 for 12, the result is (2,2), (3,1); only adjacent repeats merge.
            if (factor.intValue() != 1 && factor.intValue() != value.intValue()) {
                if (prevStart > 0 && ((SelectionState) result.get(prevStart - 1)).startIndex == factor.intValue()) {
                    ((SelectionState) result.get(prevStart - 1)).endIndex++;
                } else {
                    SelectionState state = new SelectionState(this);
                    int i = factor.intValue();
                    int j = prevStart + 1;
                    state.startIndex = i;
                    state.endIndex = 1;
                    result.add(state);
                    prevStart = j;
                }
            }
        }
        return result;
    }

    @Override
    public ResultKind getType() {
        return ResultKind.PRIME_FACTORS;
    }

    @Override
    public ActionType[] getActions() {
        if (getCache() != null) {
            return new ActionType[]{ActionType.UPDATE, ActionType.EXECUTE, ActionType.CONFIRM};
        }
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Accepts only decimal mode and a plain number argument that is an integer above 1 and at
        // most 31622776; compareTo returning 1 means greater than.
        if (getBase() != NBase.DEC) {
            return false;
        }
        Expression arg = getInput().getArgument();
        if (arg == null || !CommandFactory.isNumberNode(arg)) {
            return false;
        }
        BigDecimal value = CommandFactory.getNumberValue(arg);
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        if (value.compareTo(BigDecimal.ONE) == 0) {
            return false;
        }
        if (value.compareTo(BigDecimal.valueOf(31622776L)) == 1) {
            return false;
        }
        return NumericEngine.getInstance().isInteger(value);
    }

    @Override
    public Expression createCache() {
        if (cachedResult != null) {
            return cachedResult;
        }

        List factors = getPrimeFactors();
        // With no factors left the cache stays null, so a later call tries again, and getActions
        // returns null meanwhile.
        if (factors.size() > 0) {
            ExpressionSequence sequence = new ExpressionSequence();
            for (Object obj : factors) {
                SelectionState state = (SelectionState) obj;
                // MULTIPLY goes between entries, never before the first one.
                if (sequence.getChildCount() > 0) {
                    sequence.addCommand(CalculatorCommand.MULTIPLY);
                }
                EditableNumber base = new EditableNumber();
                base.setBuffers(new DigitBuffer(String.valueOf(state.startIndex), "", NBase.DEC));
                // An exponent of 1 adds the bare prime; higher exponents wrap the prime and the
                // exponent in a POWER node as children 0 and 1.
                if (state.endIndex > 1) {
                    EditableNumber exponent = new EditableNumber();
                    exponent.setBuffers(new DigitBuffer(String.valueOf(state.endIndex), "", NBase.DEC));
                    CommandNode power = new CommandNode();
                    power.setCommand(CalculatorCommand.POWER);
                    power.insertChild(0, base);
                    power.insertChild(1, exponent);
                    sequence.addNode(power);
                } else {
                    sequence.addNode(base);
                }
            }
            cachedResult = sequence;
        } else {
            cachedResult = null;
        }
        return cachedResult;
    }

    @Override
    public Expression computeResult() {
        return getCache();
    }

    @Override
    public boolean handleAction(ActionType actionType) {
        // getActions offers UPDATE only when getCache is non-null, so cachedResult is expected to
        // be set here; every other action goes to the superclass.
        if (actionType == ActionType.UPDATE) {
            FxCalculatorEngine engine = (FxCalculatorEngine) CalculatorEngine.getInstance();
            engine.onUpdate();
            engine.appendExpression(cachedResult.getRoot(), false);
            engine.setRefresh(true);
            return true;
        }
        return super.handleAction(actionType);
    }
}

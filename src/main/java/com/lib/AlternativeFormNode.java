/*
 * Offers one alternative form of the current input (factored, simplified or as a fraction, chosen
 * by formType), and only in decimal base. The input is fully reduced once and kept in
 * cachedResult. isAvailable runs cheap structural checks on it before asking for the result, and
 * rejects a result that exactly equals the source's match expression. createCache picks the
 * builder for formType. Each builder runs a fully reducing engine, then an ExpressionProcessor
 * with normal display settings and the calculator's current angle mode. A CalculatorException
 * while building yields null, which isAvailable reports as not available.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.math.detail.AlternativeFormDetail$FormType;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.math.BigDecimal;

/**
 * Builds the factored, simplified or fraction form of an expression.
 */

public final class AlternativeFormNode extends ExpressionProcessor2 {

    private AlternativeFormDetail$FormType formType;
    /**
     * Fully reduced input, filled lazily by getInputExpression; isFormApplicable and all three
     * builders read it through that method.
     */
    private Expression cachedResult;
    /**
     * May be null, in which case isAvailable skips the duplicate check.
     */
    private DisplayModeExpression source;

    public AlternativeFormNode(final AlternativeFormDetail$FormType formType, final Expression input, final NBase base, final DisplayModeExpression source) {
        super(input, base);
        this.formType = formType;
        cachedResult = null;
        this.source = source;
    }

    public AlternativeFormDetail$FormType getFormType() {
        return formType;
    }

    @Override
    public ResultKind getType() {
        return ResultKind.ALTERNATIVE;
    }

    public Expression getInputExpression() {
        if (cachedResult == null) {
            // When the settings already reduce fully, the input's argument is used as it is;
            // otherwise a FULL reduction is run once. A null outcome is not remembered and is
            // recomputed on the next call.
            if (getSettings().getReduceMode() != ExpressionEngine$ReduceMode.FULL)
                cachedResult = reduce(getInput(), ExpressionEngine$ReduceMode.FULL);
            else
                cachedResult = getInput().getArgument();
        }
        return cachedResult;
    }

    private boolean isFormApplicable() {
        Expression inputExpression = getInputExpression();
        // Each form has its own shape test: FACTORED needs a sequence, SIMPLIFIED needs a sequence
        // holding at least one MULTIPLY command, and FRACTION needs an input that passes
        // containsLogOrRoot.
        if (formType == AlternativeFormDetail$FormType.FACTORED) {

            if (!CommandFactory.isSequenceNode(inputExpression))
                return false;
        } else if (formType == AlternativeFormDetail$FormType.SIMPLIFIED) {
            if (!CommandFactory.isSequenceNode(inputExpression))
                return false;
            else {
                final ExpressionSequence sequence = (ExpressionSequence) inputExpression;
                final int commandCount = sequence.commandCount();
                boolean hasMultiply = false;
                // Only command slots are scanned, stopping at the first MULTIPLY; a sequence with
                // no MULTIPLY among its commands rules the SIMPLIFIED form out.
                for (int i = 0; i < commandCount; i++) {
                    final CalculatorCommand command = sequence.getCommand(i);
                    if (command == CalculatorCommand.MULTIPLY) {
                        hasMultiply = true;
                        break;
                    }
                }
                if (!hasMultiply)
                    return false;
            }
        } else if (formType == AlternativeFormDetail$FormType.FRACTION) {

            if (!CommandFactory.containsLogOrRoot(inputExpression))
                return false;
        } else {
            // Any other form type is a programming error: the assertion fires, and if it returns,
            // the form is reported as not applicable.
            Assertions.fail();
            return false;
        }
        return true;
    }

    @Override
    public boolean isAvailable() {

        // only the decimal base is supported
        if (getBase() != NBase.DEC)
            return false;

        final Expression input = getInput();

        // Without an argument there is nothing to transform.
        if (input.getArgument() == null)
            return false;

        if (CommandFactory.containsFlaggedNode(input))
            return false;

        // check if the form is available.
        if (!isFormApplicable())
            return false;

        // The result is requested only after the base, argument, flag and shape checks pass, so
        // getResult is not called for an input whose shape rules the form out.
        final Expression result = getResult();
        if (result == null)
            return false;

        // A form exactly equal to the source's match expression is not offered; with no source the
        // comparison is skipped.
        if (source != null && result.matchesComparison(source.getMatchExpression(), Expression.ComparisonType.EXACT))
            return false;

        return true;
    }

    @Override
    public Expression createCache() {
        // Unknown form types and engine failures both give null.
        try {
            if (formType == AlternativeFormDetail$FormType.FACTORED)
                return buildFactoredForm();
            else if (formType == AlternativeFormDetail$FormType.SIMPLIFIED)
                return buildSimplifiedForm();
            else if (formType == AlternativeFormDetail$FormType.FRACTION)
                return buildFractionForm();
            else
                return null;
        } catch (CalculatorException ex) {
            return null;
        }
    }

    @Override
    public Expression computeResult() {
        // Returns getCache() rather than building the form again.
        return getCache();
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.INSERT, ActionType.COPY, ActionType.EXTRA};
    }

    private Expression buildFractionForm() {
        final Expression inputExpression = getInputExpression();
        final CalculationTask evaluator = createEvaluator();
        // The evaluator gets a copy of the cached input, not the cached object itself. The engine
        // is then set to full reduction, simple result complexity and inverted before the result
        // is read.
        evaluator.setState(inputExpression.copy(false));
        final ExpressionSimplifier engine = evaluator.getEngine();
        engine.setReduceMode(ExpressionEngine$ReduceMode.FULL);
        engine.setComplexity(ExpressionEngine$ResultComplexity.SIMPLE);
        engine.setInverted(true);
        final Expression output = evaluator.getResultIfOk();
        final CalculatorEngine application = CalculatorEngine.getInstance();
        final CalculatorState2 settings = application.getState();
        // The final pass uses normal number display, normal FSE mode, no fraction editing and the
        // angle mode from the shared calculator state; the other two builders use the same setup.
        final ExpressionProcessor postprocessor = new ExpressionProcessor(
                engine,
                getBase(),
                NumberDisplayMode.NORMAL,
                NumberFSEMode.NORMAL,
                false,
                false,
                false,
                FractionEditState.NONE,
                settings.getAngleMode(),
                false);
        final Expression finalOutput = postprocessor.evaluate(output);
        return finalOutput;
    }

    private Expression buildSimplifiedForm() {
        final Expression inputExpression = getInputExpression();
        // FULL reduce mode is set on the object returned by getSettings().clone(), and
        // expandOrFactor runs on that engine.
        final ExpressionSimplifier engine = getSettings().clone();
        engine.setReduceMode(ExpressionEngine$ReduceMode.FULL);
        final Expression tempResult = engine.expandOrFactor(inputExpression);
        final CalculatorEngine application = CalculatorEngine.getInstance();
        final CalculatorState2 settings = application.getState();
        final ExpressionProcessor postprocessor = new ExpressionProcessor(
                engine,
                getBase(),
                NumberDisplayMode.NORMAL,
                NumberFSEMode.NORMAL,
                false,
                false,
                false,
                FractionEditState.NONE, settings.getAngleMode(),
                false);
        final Expression finalOutput = postprocessor.evaluate(tempResult);
        return finalOutput;
    }


    private Expression buildFactoredForm() {
        final Expression inputExpression = getInputExpression();
        final ExpressionSimplifier engine = getSettings().clone();
        engine.setReduceMode(ExpressionEngine$ReduceMode.FULL);
        // factorCommon2 gives the common factor and appendDivisor the remaining cofactor. If
        // either is the number 1 the factored form would be trivial, so null is returned and
        // isAvailable hides the form.
        final Expression commonPart = engine.factorCommon2(inputExpression);
        if (CommandFactory.hasNumericValue(commonPart, BigDecimal.ONE))
            return null;
        final Expression appendedElement = engine.appendDivisor(inputExpression, commonPart);
        if (CommandFactory.hasNumericValue(appendedElement, BigDecimal.ONE))
            return null;
        final CalculatorEngine application = CalculatorEngine.getInstance();
        final CalculatorState2 settings = application.getState();
        final ExpressionProcessor postprocessor = new ExpressionProcessor(
                engine,
                getBase(),
                NumberDisplayMode.NORMAL,
                NumberFSEMode.NORMAL,
                false,
                false,
                false,
                FractionEditState.NONE,
                settings.getAngleMode(),
                false);
        final Expression processedCommonPart = postprocessor.evaluate(commonPart);

        // The cofactor is wrapped in a BracketNode with its negated and enabled flags set before
        // it is post-processed.
        final BracketNode negation = new BracketNode();
        negation.setNegated(true);

        negation.setEnabled(true);
        negation.setChild(appendedElement);
        final Expression processedAppendedElemnet = postprocessor.evaluate(negation);

        // first one should be sequence
        ExpressionSequence adder;
        // A single-node result is wrapped in a new sequence, so a MULTIPLY command and the cofactor
        // can be appended.
        if (processedCommonPart instanceof ExpressionSequence)
            adder = (ExpressionSequence) processedCommonPart;
        else {
            adder = new ExpressionSequence();
            adder.insertNode(0, processedCommonPart);
        }

        // Example: a single-node common part c becomes a one-child sequence, so count is 1,
        // MULTIPLY lands at command index 0 and the bracketed cofactor at node index 1, giving c ×
        // (cofactor). When the processed common part is already a sequence, that object itself is
        // extended.
        final int count = adder.getChildCount();
        // The MULTIPLY command goes at index count - 1 and the cofactor node at index count, after the
        // existing children.
        adder.insertCommand(count - 1, CalculatorCommand.MULTIPLY);
        adder.insertNode(count, processedAppendedElemnet);
        return adder;
    }
}

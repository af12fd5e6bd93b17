package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.math.detail.AlternativeFormDetail$FormType;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode$ComparisonType;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.math.BigDecimal;

/**
 * Builds the factored, simplified or fraction form of an expression.
 */

public final class AlternativeForm extends ResultForm {

    private AlternativeFormDetail$FormType formType;
    /**
     * The reduced input is cached on first use and kept for the life of this form.
     */
    private ExpressionNode cachedResult;
    private ResultEntry source;

    public AlternativeForm(final AlternativeFormDetail$FormType formType, final ExpressionNode input, final NBase base, final ResultEntry source) {
        super(input, base);
        this.formType = formType;
        cachedResult = null;
        this.source = source;
    }

    public AlternativeFormDetail$FormType getFormType() {
        return formType;
    }

    @Override
    public FormKind getType() {
        return FormKind.ALTERNATIVE;
    }

    public ExpressionNode getInputExpression() {
        if (cachedResult == null) {
            // Reduction runs only when the settings are not already in FULL mode. Otherwise the
            // argument is taken to be reduced already.
            if (getSettings().getReduceMode() != ExpressionEngine$ReduceMode.FULL)
                cachedResult = reduce(getInput(), ExpressionEngine$ReduceMode.FULL);
            else
                cachedResult = getInput().getArgument();
        }
        return cachedResult;
    }

    /**
     * Checks the shape of the input for each kind of form. FACTORED needs a sequence; SIMPLIFIED
     * needs a sequence that contains a multiply; FRACTION needs a root or a sum. Any other form
     * type fails the assertion.
     */
    private boolean isFormApplicable() {
        ExpressionNode inputExpression = getInputExpression();
        if (formType == AlternativeFormDetail$FormType.FACTORED) {

            if (!NodeUtils.isSequenceNode(inputExpression))
                return false;
        } else if (formType == AlternativeFormDetail$FormType.SIMPLIFIED) {
            if (!NodeUtils.isSequenceNode(inputExpression))
                return false;
            else {
                final SequenceNode sequence = (SequenceNode) inputExpression;
                final int commandCount = sequence.commandCount();
                boolean hasMultiply = false;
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

            if (!NodeUtils.containsRootOrSum(inputExpression))
                return false;
        } else {
            Assertions.fail();
            return false;
        }
        return true;
    }

    @Override
    public boolean isAvailable() {

        // only the decimal base is supported
        if (getBase() != NBase.DECIMAL)
            return false;

        final ExpressionNode input = getInput();

        if (input.getArgument() == null)
            return false;

        if (NodeUtils.containsFlaggedNode(input))
            return false;

        // check if the form is available.
        if (!isFormApplicable())
            return false;

        final ExpressionNode result = getResult();
        if (result == null)
            return false;

        // The form is hidden when it matches the source's expression exactly, since it would add
        // nothing.
        if (source != null && result.matchesComparison(source.getMatchExpression(), AbstractNode$ComparisonType.EXACT))
            return false;

        return true;
    }

    /**
     * Any CalculatorException becomes null, which isAvailable reads as "not available".
     */
    @Override
    public ExpressionNode createCache() {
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
    public ExpressionNode computeResult() {
        return getCache();
    }

    @Override
    public FormAction[] getActions() {
        return new FormAction[]{FormAction.APPLY, FormAction.COPY, FormAction.INSERT};
    }

    private ExpressionNode buildFractionForm() {
        final ExpressionNode inputExpression = getInputExpression();
        final ExpressionEvaluator evaluator = createEvaluator();
        evaluator.setState(inputExpression.copy(false));
        final EngineSettings engine = evaluator.getEngine();
        // The evaluator is set to full reduction, simple complexity and inverted output, and works
        // on a copy so the cached input is not changed.
        engine.setReduceMode(ExpressionEngine$ReduceMode.FULL);
        engine.setComplexity(ExpressionEngine$ResultComplexity.SIMPLE);
        engine.setInverted(true);
        final ExpressionNode output = evaluator.getResultIfOk();
        final CalculatorApplication application = CalculatorApplication.getInstance();
        final CalculatorSettings settings = application.getState();
        final ResultPostprocessor postprocessor = new ResultPostprocessor(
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
        final ExpressionNode finalOutput = postprocessor.evaluate(output);
        return finalOutput;
    }

    private ExpressionNode buildSimplifiedForm() {
        final ExpressionNode inputExpression = getInputExpression();
        // Works on a cloned copy of the settings, so forcing FULL does not change the shared
        // settings.
        final EngineSettings engine = getSettings().clone();
        engine.setReduceMode(ExpressionEngine$ReduceMode.FULL);
        final ExpressionNode tempResult = engine.expandOrFactor(inputExpression);
        final CalculatorApplication application = CalculatorApplication.getInstance();
        final CalculatorSettings settings = application.getState();
        final ResultPostprocessor postprocessor = new ResultPostprocessor(
                engine,
                getBase(),
                NumberDisplayMode.NORMAL,
                NumberFSEMode.NORMAL,
                false,
                false,
                false,
                FractionEditState.NONE, settings.getAngleMode(),
                false);
        final ExpressionNode finalOutput = postprocessor.evaluate(tempResult);
        return finalOutput;
    }


    private ExpressionNode buildFactoredForm() {
        final ExpressionNode inputExpression = getInputExpression();
        final EngineSettings engine = getSettings().clone();
        engine.setReduceMode(ExpressionEngine$ReduceMode.FULL);
        final ExpressionNode commonPart = engine.factorCommon2(inputExpression);
        // A common factor of 1, or a cofactor of 1, means there is nothing to factor out, so no
        // form is produced.
        if (NodeUtils.hasNumericValue(commonPart, BigDecimal.ONE))
            return null;
        final ExpressionNode appendedElement = engine.appendDivisor(inputExpression, commonPart);
        if (NodeUtils.hasNumericValue(appendedElement, BigDecimal.ONE))
            return null;
        final CalculatorApplication application = CalculatorApplication.getInstance();
        final CalculatorSettings settings = application.getState();
        final ResultPostprocessor postprocessor = new ResultPostprocessor(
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
        final ExpressionNode processedCommonPart = postprocessor.evaluate(commonPart);

        // The cofactor is wrapped in an enabled negation before postprocessing.
        final NegationNode negation = new NegationNode();
        negation.setNegated(true);

        negation.setEnabled(true);
        negation.setChild(appendedElement);
        final ExpressionNode processedAppendedElemnet = postprocessor.evaluate(negation);

        // first one should be sequence
        SequenceNode adder;
        // A single-node result is wrapped in a new sequence, so an ADD command and the cofactor
        // can be appended.
        if (processedCommonPart instanceof SequenceNode)
            adder = (SequenceNode) processedCommonPart;
        else {
            adder = new SequenceNode();
            adder.insertNode(0, processedCommonPart);
        }

        final int count = adder.getChildCount();
        // The ADD command goes at index count - 1 and the cofactor node at index count, after the
        // existing children.
        adder.insertCommand(count - 1, CalculatorCommand.ADD);
        adder.insertNode(count, processedAppendedElemnet);
        return adder;
    }
}

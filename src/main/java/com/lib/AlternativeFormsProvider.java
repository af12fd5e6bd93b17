/*
 * Builds the list of alternative result views for the current expression in the shared calculator
 * engine. getAlternatives reads the editor's expression, number base, angle mode and display mode
 * from CalculatorEngine, constructs each candidate form against that same node and base, and keeps
 * only those whose isAvailable returns true, in a fixed order. Some candidates share inputs: the
 * display-mode expression feeds the factored, simplified and fraction forms and the four number
 * formats, and the iteration forms are collected again into a factor-list command.
 * canShowAlternatives is the cheap gate to check before building the list.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.detail.AlternativeFormDetail$FormType;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.util.ArrayList;
import java.util.List;

public final class AlternativeFormsProvider {

    /**
     * Created lazily by getInstance; the private constructor keeps other classes from making their
     * own.
     */
    private static AlternativeFormsProvider instance;

    private AlternativeFormsProvider() {
        super();
    }

    public boolean canShowAlternatives() {
        CalculatorEngine calculator = CalculatorEngine.getInstance();
        // Alternatives exist only in FX mode and only when the editor's expression has a non-null
        // argument; the state is cast to CalculationState, as in getAlternatives.
        if (calculator.getCalculatorMode() != CalculatorMode.FX)
            return false;
        CalculationState state = (CalculationState)calculator.getState();
        Expression node = state.getEditor().getExpression();
        return node.getArgument() != null;
    }

    public static AlternativeFormsProvider getInstance() {
        if (instance == null) {
            instance = new AlternativeFormsProvider();
        }
        return instance;
    }

    public List getAlternatives() {
        CalculatorEngine calculator = CalculatorEngine.getInstance();
        // Candidates are appended in construction order, so the order of the blocks below is the
        // order callers see; when nothing is available the list is empty.
        List result = new ArrayList<>();
        NBase base = calculator.getBase();
        CalculationState state = (CalculationState)calculator.getState();
        Expression node = state.getEditor().getExpression();
        // Invalidated once before any candidate is built, so all of them work from the same
        // invalidated tree.
        node.invalidateTree();
        ExpressionListCommand expressionListCommand = new ExpressionListCommand(node, base);
        if (expressionListCommand.isAvailable())
            result.add(expressionListCommand);
        // Built unconditionally because the three forms below and the number formats use it even
        // when it is not itself listed.
        DisplayModeExpression displayModeExpression = new DisplayModeExpression(
                node, base);
        if (displayModeExpression.isAvailable())
            result.add(displayModeExpression);
        AlternativeFormNode alternativeFormNode = new AlternativeFormNode(AlternativeFormDetail$FormType.FACTORED, node, base, displayModeExpression);
        if (alternativeFormNode.isAvailable())
            result.add(alternativeFormNode);
        alternativeFormNode = new AlternativeFormNode(AlternativeFormDetail$FormType.SIMPLIFIED, node, base, displayModeExpression);
        if (alternativeFormNode.isAvailable())
            result.add(alternativeFormNode);
        alternativeFormNode = new AlternativeFormNode(AlternativeFormDetail$FormType.FRACTION, node, base, displayModeExpression);
        if (alternativeFormNode.isAvailable())
            result.add(alternativeFormNode);
        // The four NumberFSEMode candidates format this computed expression rather than the raw
        // node.
        Expression displayNumber = displayModeExpression
                .getComputedExpression();
        ExpressionEditor numberEditor = new ExpressionEditor(node, base, NumberFSEMode.NORMAL, displayNumber);
        if (numberEditor.isAvailable())
            result.add(numberEditor);
        numberEditor = new ExpressionEditor(node, base, NumberFSEMode.SCI, displayNumber);
        if (numberEditor.isAvailable())
            result.add(numberEditor);
        numberEditor = new ExpressionEditor(node, base, NumberFSEMode.ENG, displayNumber);
        if (numberEditor.isAvailable())
            result.add(numberEditor);
        numberEditor = new ExpressionEditor(node, base, NumberFSEMode.ENG_SYMBOL, displayNumber);
        if (numberEditor.isAvailable())
            result.add(numberEditor);
        NumericExpressionProcessor expressionEditor = new NumericExpressionProcessor(node, base);
        if (expressionEditor.isAvailable())
            result.add(expressionEditor);
        SeriesNode seriesNode = new SeriesNode(node, base);
        if (seriesNode.isAvailable())
            result.add(seriesNode);
        PairedOperandExpression sumPairNode = new PairedOperandExpression(node, base, true);
        // The two paired forms are listed together or not at all: both must report available.
        if (sumPairNode.isAvailable()) {
            PairedOperandExpression otherPairNode = new PairedOperandExpression(node, base, false);
            if (otherPairNode.isAvailable()) {
                result.add(sumPairNode);
                result.add(otherPairNode);
            }
        }
        DisplayNumberExpression displayNumberExpression = new DisplayNumberExpression(node, base);
        if (displayNumberExpression.isAvailable())
            result.add(displayNumberExpression);
        ValueRangeCheck functionRangeNode = new ValueRangeCheck(node, base);
        if (functionRangeNode.isAvailable())
            result.add(functionRangeNode);
        // One candidate per target base, tried in BIN, OCT, DEC, HEX order.
        FractionRangeCheck numericFunctionNode = new FractionRangeCheck(node, base, NBase.BIN);
        if (numericFunctionNode.isAvailable())
            result.add(numericFunctionNode);
        numericFunctionNode = new FractionRangeCheck(node, base, NBase.OCT);
        if (numericFunctionNode.isAvailable())
            result.add(numericFunctionNode);
        numericFunctionNode = new FractionRangeCheck(node, base, NBase.DEC);
        if (numericFunctionNode.isAvailable())
            result.add(numericFunctionNode);
        numericFunctionNode = new FractionRangeCheck(node, base, NBase.HEX);
        if (numericFunctionNode.isAvailable())
            result.add(numericFunctionNode);
        // Tried once with false and once with true for the flag argument, in that order.
        DecimalConversion convertNode = new DecimalConversion(node, base, false);
        if (convertNode.isAvailable())
            result.add(convertNode);
        convertNode = new DecimalConversion(node, base, true);
        if (convertNode.isAvailable())
            result.add(convertNode);
        PrimeFactorizationCommand factorizationCommand = new PrimeFactorizationCommand(node, base);
        if (factorizationCommand.isAvailable())
            result.add(factorizationCommand);
        TrigonometricMode trigonometricMode = calculator.getState()
                .getAngleMode();
        // Each converts from the current angle mode to a fixed target, tried as degree, radian,
        // then gradian.
        TrigConversionNode radToDegree = new TrigConversionNode(node, base, trigonometricMode, TrigonometricMode.DEGREE);
        if (radToDegree.isAvailable())
            result.add(radToDegree);
        radToDegree = new TrigConversionNode(node, base, trigonometricMode, TrigonometricMode.RADIAN);
        if (radToDegree.isAvailable())
            result.add(radToDegree);
        radToDegree = new TrigConversionNode(node, base, trigonometricMode, TrigonometricMode.GRADIAN);
        if (radToDegree.isAvailable())
            result.add(radToDegree);
        // One DecimalPair is shared by all three trig candidates so they work from a common
        // instance.
        DecimalPair radianCalculationState = new DecimalPair();
        TrigCalculationState trigCalculationState = new TrigCalculationState(node, base,
                TrigonometricMode.DEGREE, radianCalculationState);
        if (trigCalculationState.isAvailable())
            result.add(trigCalculationState);
        trigCalculationState = new TrigCalculationState(node, base,
                TrigonometricMode.RADIAN, radianCalculationState);
        if (trigCalculationState.isAvailable())
            result.add(trigCalculationState);
        trigCalculationState = new TrigCalculationState(node, base,
                TrigonometricMode.GRADIAN, radianCalculationState);
        if (trigCalculationState.isAvailable())
            result.add(trigCalculationState);
        NumberDisplayMode displayMode = calculator.getDisplayMode();
        NumberDisplayNode displayNode = new NumberDisplayNode(node, base,
                displayMode);
        if (displayNode.isAvailable())
            result.add(displayNode);
        DecimalPair decimalPair = new DecimalPair();
        IterationExpression rootNode = new IterationExpression(node, base, 0,
                decimalPair);
        List factorList = new ArrayList<>();
        // Index 0 decides availability; if it passes, resolveRepeatCode gives the count and
        // indices 1 to count-1 are added without their own availability check. For example a count
        // of 3 lists indices 0, 1 and 2, while a count of 1 or less lists only index 0. All of
        // them share decimalPair.
        if (rootNode.isAvailable()) {
            factorList.add(rootNode);
            result.add(rootNode);
            int power = rootNode.resolveRepeatCode();
            for (int i = 1; i < power; i++) {
                rootNode = new IterationExpression(node, base, i, decimalPair);
                factorList.add(rootNode);
                result.add(rootNode);
            }
        }

        // Receives the iteration forms collected above, which is an empty list when index 0 was
        // unavailable.
        FactorListCommand rootNExpression = new FactorListCommand(node, base, factorList);
        if (rootNExpression.isAvailable())
            result.add(rootNExpression);
        // Reads the angle mode from the state again rather than reusing trigonometricMode; both
        // come from the same getter.
        NumericOperation numericOperation = new NumericOperation(node, base,
                calculator.getState().getAngleMode());
        if (numericOperation.isAvailable())
            result.add(numericOperation);
        RomanNumeralResult romanNumeralResult = new RomanNumeralResult(node, base);
        if (romanNumeralResult.isAvailable())
            result.add(romanNumeralResult);
        return result;
    }

}

package com.calculator.fx570es.casiocalculator.model.expression;

import com.lib.CalculatorEngine;
import com.lib.ExpressionProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * What a block (term) of a result holds, gathered to put the terms of a sum in display order:
 * higher powers of variables first, then plain numbers, then roots, and imaginary terms last.
 * Variables are ranked by their (negated) exponent; a root by its radicand. The postprocessor's
 * inner type, written under its binary name as the code names it.
 */
public final class ResultExpressionPostprocessor$BlockSortingValue {
    public boolean hasImaginaryUnit;
    public int otherOrder;
    public int[] variableOrders;
    public int variableAOrder;
    public int variableBOrder;
    public int variableCOrder;
    public int variableDOrder;
    public int variableXOrder;
    public int variableYOrder;
    public int squareRootValue;
    public int cubeRootValue;
    public int fourthRootValue;

    public ResultExpressionPostprocessor$BlockSortingValue(ExpressionProcessor postprocessor) {
        // One slot per state entry, fixed when the value is built. The postprocessor argument is
        // not read here.
        this.variableOrders = new int[CalculatorEngine.getInstance().getState().getEntries().size()];
    }

    /**
     * The values in the order they rank blocks: a list sorts before another when its first
     * differing value is smaller.
     */
    public List toList() {
        List list = new ArrayList();
        // Compared first: 1 for an imaginary block puts it after every real block, whatever the
        // later values are.
        list.add(this.hasImaginaryUnit ? 1 : 0);
        list.add(this.otherOrder);
        // Negated so a higher exponent gives a smaller value and sorts first: x² gives -2, x gives
        // -1, a block without x gives 0.
        list.add(-this.variableXOrder);
        list.add(-this.variableYOrder);
        list.add(-this.variableAOrder);
        list.add(-this.variableBOrder);
        list.add(-this.variableCOrder);
        list.add(-this.variableDOrder);
        // Added as they are, not negated like the named variables above, so here a smaller order
        // sorts first.
        for (int order : this.variableOrders) {
            list.add(order);
        }
        // Compared last. A block with no root keeps 0 (the field default) and sorts before one
        // with a positive radicand, and √2 sorts before √3.
        list.add(this.squareRootValue);
        list.add(this.cubeRootValue);
        list.add(this.fourthRootValue);
        return list;
    }
}

/*
 * Builds each row from scratch for both the list and the drop-down, without reusing convertView.
 * Each row has an index label on the left and, beside it, a display view. The display view shows
 * the item's evaluated value in the state's number base, or the error message when evaluation
 * throws. Items are read from the source list view by position.
 */
package com.lib;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.math.BigDecimal;
import java.util.List;

/**
 * Adapter that shows the items of a result selector as indexed result rows.
 */

public final class ResultListAdapter2 extends ArrayAdapter<Expression> {
    public final MemoryListView source;

    public ResultListAdapter2(final MemoryListView source, final Context context, final List<Expression> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.source = source;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return createRowView(position);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return createRowView(position);
    }

    public View createRowView(final int position) {
        final FragmentActivity activity = UiUtils.getCurrentActivity();
        final CalculatorEngine application = CalculatorEngine.getInstance();
        final CalculatorState2 settings = application.getState();
        final LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // prepare view for indexes
        final TextView indexTexView = new TextView(activity);
        // The label text comes from MemoryListView.formatIndexLabel for the row position.
        indexTexView.setText(MemoryListView.formatIndexLabel(position));
        indexTexView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
        indexTexView.setMinimumWidth((int) UiUtils.dpToPx(25.0F));
        indexTexView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        final LinearLayout.LayoutParams indexLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        indexLayoutParams.rightMargin = (int) UiUtils.dpToPx(5.0F);
        linearLayout.addView(indexTexView, indexLayoutParams);
        // create content view
        final PaddedLinearLayout linkedLayout = new PaddedLinearLayout(activity);
        linkedLayout.setOrientation(LinearLayout.VERTICAL);
        // set some padding only to the items except the last one
        if (position < getCount() - 1) {
            linkedLayout.setPadding(0, 0, 0, (int) UiUtils.dpToPx(5.0F));
        }
        linkedLayout.setDividerVisible(true);
        linkedLayout.setBackgroundColor(HandlerRegistry.getFallbackHandler().getColor("56"));
        final NBase numberBase = settings.getNumberBase();
        Expression child = (Expression) source.getItemAtPosition(position);
        // A missing item is shown as zero.
        if (child == null)
            child = CommandFactory.fromDecimal(BigDecimal.ZERO);
        Expression outputElement = null;
        CalculatorError error = CalculatorError.NONE;
        try {
            final ExpressionProcessor evaluator = new ExpressionProcessor(application);
            evaluator.setEnabled(false);
            // The per-item display mode is used only when the engine is a CalculatorController2;
            // otherwise the evaluator keeps its own mode.
            if (application instanceof CalculatorController2)
                evaluator.setDisplayMode(((CalculatorController2) application).getDisplayModeOf(child));
            outputElement = evaluator.evaluate(child);
        } catch (CalculatorException ex) {
            error = ex.getError();
        }
        // prepare result view
        final CalculatorDisplayView2 resultView = new CalculatorDisplayView2(activity, UiUtils.getOptionalKey(true), false, true);
        resultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        resultView.setMode(FooterMode.LIST);
        resultView.setBase(numberBase);
        // outputElement is set whenever error stayed NONE, because the assignment and the catch
        // are exclusive.
        if (error == CalculatorError.NONE) {
            resultView.setSource(outputElement, false);
        } else {
            resultView.setPrimaryText(error.getMessage(), false);
        }
        resultView.setMode(FooterMode.LIST);
        linkedLayout.addView(resultView);
        linearLayout.addView(linkedLayout);
        final int padding = (int) UiUtils.dpToPx(10.0F);
        // Both sides get 10 dp of padding, and only row 0 gets the 10 dp top padding.
        linearLayout.setPadding(padding, position == 0 ? padding : 0, padding, 0);
        return linearLayout;
    }
}

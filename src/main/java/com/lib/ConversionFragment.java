/*
 * Fragment for one conversion group inside ConversionsActivity: it titles the action bar with the
 * activity title plus the group name, shows the converted input value through a shared display
 * view, and opens ValueEditActivity to edit the input. onCreate reads the group id from the
 * arguments, onCreateView sets the title, and onResume recomputes the result. The display view and
 * the launch counter are static, so every instance shares them.
 */
package com.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.view.conversions.ConversionsActivity;
import com.calculator.fx570es.casiocalculator.view.valueEdit.ValueEditActivity;

public class ConversionFragment extends Fragment {
    public static final String GROUP_ID_KEY = "groupId";
    private static final int REQUEST_VALUE_EDIT = 1;
    /**
     * Counts value-edit launches across all instances; launchValueEdit is what increments it.
     */
    public static int openCount = 0;
    private int groupId;
    /**
     * Static, so updateResult on any instance writes to the same view; while it is null,
     * updateResult does nothing.
     */
    public static CalculatorDisplayView2 listener;

    public String buildTitle() {
        // Group id 0 takes a fixed formatted label instead of a category name; any other id goes
        // through getGroup.
        return ((ConversionsActivity) getActivity()).getTitle() + SystemInfo.decodeString("") + (getGroupId() == 0 ? StringResources.format(CalculatorItem.xorDecode(""), new Object[0]) : getGroup().getName());
    }

    public static void startValueEditFrom(ConversionFragment ConversionFragment) {
        ConversionFragment.launchValueEdit();
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ((ConversionsActivity) getActivity()).getSupportActionBar().setTitle(buildTitle());
        return null;
    }

    /**
     * Skips launching when ValueEditActivity is already current, so repeated taps don't stack edit
     * screens. The input is evaluated without simplification and passed under
     * ValueEditFragment.VALUE_EXTRA_KEY; the result returns to the activity with request code 1.
     */
    private void launchValueEdit() {
        if (!AlternativeActivity.isCurrentActivity(ValueEditActivity.class)) {
            openCount++;
            ConversionsActivity conversionsActivity = getConversionsActivity();
            CalculatorEngine engine = CalculatorEngine.getInstance();
            Expression inputValue = conversionsActivity.getInputValue();
            Expression editValue = new ExpressionProcessor(engine).evaluateWithoutSimplify(inputValue);
            Intent intent = new Intent(conversionsActivity, ValueEditActivity.class);
            intent.putExtra(ValueEditFragment.VALUE_EXTRA_KEY, editValue);
            conversionsActivity.startActivityForResult(intent, REQUEST_VALUE_EDIT);
        }
    }

    public ConversionsActivity getConversionsActivity() {
        return (ConversionsActivity) getActivity();
    }

    /**
     * Evaluates with a fresh ExpressionProcessor on the shared engine using the given display
     * mode; it can throw CalculatorException, which updateResult catches.
     */
    public Expression convertValue(Expression expressionNode, NumberDisplayMode numberDisplayMode) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        ExpressionProcessor processor = new ExpressionProcessor(engine);
        processor.setDisplayMode(numberDisplayMode);
        return processor.evaluate(expressionNode);
    }

    /**
     * An evaluation error shows the error's message in place of the result instead of propagating.
     */
    public void updateResult() {
        ConversionsActivity conversionsActivity = getConversionsActivity();
        if (this.listener == null) {
            return;
        }
        try {
            CalculatorEngine engine = CalculatorEngine.getInstance();
            this.listener.setSource(convertValue(conversionsActivity.getInputValue(), engine.getDisplayModeNow()), false);
        } catch (CalculatorException e) {
            this.listener.setPrimaryText(e.getError().getMessage(), false);
        }
    }

    public Expression convertUnitValue(Expression expressionNode, NumberDisplayMode numberDisplayMode) {
        return convertValue(expressionNode, numberDisplayMode);
    }

    public int getGroupId() {
        return this.groupId;
    }

    /**
     * Group ids are 1-based: id 1 maps to index 0 of UnitRegistry.categories, so id 0 must not
     * reach here, which buildTitle guards against.
     */
    public EventGroup getGroup() {
        return (EventGroup) UnitRegistry.categories.get(getGroupId() - 1);
    }

    @Override // android.support.v4.app.Fragment
    public void onResume() {
        super.onResume();
        updateResult();
    }

    @Override // android.support.v4.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments groupId keeps its default 0, which buildTitle treats as the no-group
        // label.
        if (getArguments() != null) {
            this.groupId = getArguments().getInt(GROUP_ID_KEY);
        }
    }
}

package com.calculator.fx570es.casiocalculator.view.conversions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.view.valueEdit.ValueEditActivity;
import com.lib.CalculatorEngine;
import com.lib.CalculatorException;
import com.lib.ConversionsFragment;
import com.lib.Expression;
import com.lib.ResultHistoryFragment;
import com.lib.UnitDetailFragment;
import com.lib.UnitListFragment;

import java.math.BigDecimal;

/**
 * Unit conversions of the number sent by the main screen in the extra "numberToConvertId":
 * the groups (ConversionsFragment), the units of a group to convert from (ResultHistoryFragment)
 * and the units to convert to with the converted values (UnitListFragment). On a phone each list
 * replaces the one before it in parentLayout (display type 1); on a large screen the groups,
 * the units, the value (UnitDetailFragment) and the converted values stand side by side
 * (display type 3). The value is edited in ValueEditActivity; the chosen conversion goes into
 * the calculator (UnitListFragment.convertToUnit) and the screen closes.
 */
public final class ConversionsActivity extends AlternativeActivity {
    public static final String NUMBER_TO_CONVERT_KEY = "numberToConvertId";
    /**
     * Request code for ValueEditActivity. onActivityResult accepts only this one.
     */
    private static final int REQUEST_VALUE_EDIT = 1;

    private Expression inputValue;
    private int displayType;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (shouldFinish()) {
            return;
        }

        setContentView(R.layout.activity_conversions);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A layout with parentLayout gives type 1. Any layout without it gives 3, never 2.
        displayType = findViewById(R.id.parentLayout) != null ? 1 : 3;

        // After a restore the value comes from the saved state, not the intent, so an edited value
        // survives. The fragments come back through the fragment manager.
        if (state != null) {
            inputValue = (Expression) state.getSerializable(NUMBER_TO_CONVERT_KEY);
            return;
        }
        // Null when the intent carries no such extra.
        inputValue = (Expression) getIntent().getSerializableExtra(NUMBER_TO_CONVERT_KEY);

        final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(displayType == 1 ? R.id.parentLayout : R.id.groupsContent, ConversionsFragment.newInstance());
        tx.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saved so a restored screen keeps an edited value rather than the intent's original one.
        state.putSerializable(NUMBER_TO_CONVERT_KEY, inputValue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, another request or missing data leaves the current value.
        if (requestCode == REQUEST_VALUE_EDIT && resultCode == RESULT_OK && data != null) {
            // the fragments show the new value when they resume
            inputValue = (Expression) data.getSerializableExtra(ValueEditActivity.VALUE_EDIT_RESULT);
        }
    }

    /** 1: one list at a time; 3: groups, units, value and converted values side by side. */
    public int getDisplayType() {
        return displayType;
    }

    /** 1 where the list of converted values shows the value itself (no UnitDetailFragment beside it). */
    public int getUnitType() {
        // Same value as getDisplayType, so it is 3 in the side-by-side layout.
        return displayType;
    }

    /** The value to convert, as the calculator sent it or as it was edited since. */
    public Expression getInputValue() {
        return inputValue;
    }

    /** The value to convert as a number. */
    public BigDecimal getInputNumber() {
        // Evaluated anew on each call. A null number becomes a NOT_NUMERIC CalculatorException.
        BigDecimal number = CalculatorEngine.getInstance().getParser().evaluateNumber(inputValue);
        if (number == null) {
            throw new CalculatorException(CalculatorError.NOT_NUMERIC);
        }
        return number;
    }

    /** The units of the group at the index (0: the units of the saved pairs) to convert from. */
    public ResultHistoryFragment createFragment(int index) {
        return ResultHistoryFragment.newInstance(index);
    }

    /** The value, in the unit at unitIndex of the group at the index. */
    public Fragment createDetailFragment(int index, int unitIndex) {
        return UnitDetailFragment.newInstance(index, unitIndex);
    }

    /** The converted values from the unit at unitIndex of the group at the index. */
    public Fragment createSummaryFragment(int index, int unitIndex) {
        return UnitListFragment.newInstance(index, unitIndex);
    }
}

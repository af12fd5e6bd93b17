/*
 * List of calculator memory slots that, on creation, loads one expression per slot from the engine
 * state, using zero for a slot with no stored entry, and shows them through a result adapter with
 * an item click listener. handleItemSelect evaluates the engine's secondary expression and stores
 * it in the chosen slot before saving state, while returnItemResult places a copy of a slot's
 * value in the current activity's result intent. Slots are keyed in the state by their index
 * written as a decimal string.
 */
package com.lib;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calculator.fx570es.casiocalculator.view.memory.MemoryFragment$Mode;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class MemoryListView
extends ListView {
    public static final float MIN_ITEM_SIZE = 5.0f;
    public static final float DEFAULT_ITEM_SIZE = 25.0f;
    private MemoryFragment$Mode mode;

    private void populateItems() {
        CalculatorEngine.getInstance().getState();
        ArrayList<Expression> items = new ArrayList<Expression>();
        // One row per slot in slot order, so a row's position equals its slot index.
        for (int slot = 0; slot < CalculatorState2.memorySlotCount; ++slot) {
            items.add(MemoryListView.loadItem(slot));
        }
        this.setAdapter(new ResultListAdapter2(this, this.getContext(), items));
        this.setDividerHeight(0);
        this.setOnItemClickListener(new MemoryItemClickListener(this));
    }

    public static String formatIndexLabel(int index) {
        return MemoryListView.indexLabel(index);
    }

    private static String indexLabel(int index) {
        String label;
        // Slot 0 gets a decoded text label; every other slot is labelled by its number, for
        // example 3 becomes "3".
        if (index == 0) {
            label = StringResources.format(CheckableGroup.decodeString(""), new Object[0]);
            return label;
        }
        label = Integer.toString(index);
        return label;
    }

    private static Expression loadItem(int index) {
        SerializableEntry entry = CalculatorEngine.getInstance().getState().findEntry(Integer.toString(index));
        // A slot with no entry reads as a zero expression.
        Expression expressionNode = entry != null ? entry.getValue() : CommandFactory.fromDecimal(BigDecimal.ZERO);
        return expressionNode;
    }

    public static MemoryFragment$Mode getMode(MemoryListView memoryListView) {
        return memoryListView.mode;
    }

    public MemoryFragment$Mode getMode() {
        return this.mode;
    }

    public boolean handleItemSelect(int index) {
        boolean stored;
        CalculatorEngine calculatorEngine = CalculatorEngine.getInstance();
        CalculatorEngine.getInstance();
        // Reading the memory record, storing the value and saving all happen under the engine lock
        // so they act on one consistent state.
        synchronized (CalculatorEngine.LOCK) {
            TextTableB settings = calculatorEngine.getMemoryRecord();
            // Without a secondary expression there is nothing to store: the listener, if present,
            // is sent a message and false is returned.
            if (settings.secondaryExpression == null) {
                if (calculatorEngine.getListener() != null) {
                    calculatorEngine.getListener().setText(BuildInfo.decodeString(""), true);
                }
                stored = false;
            } else {
                // The expression is evaluated without simplification before storing, and
                // saveState(true) then persists the change.
                MemoryListView.storeItem(index, new ExpressionProcessor(calculatorEngine).evaluateWithoutSimplify(settings.secondaryExpression));
                calculatorEngine.saveState(true);
                stored = true;
            }
            return stored;
        }
    }

    private static void storeItem(int index, Expression expressionNode) {
        CalculatorState2 state = CalculatorEngine.getInstance().getState();
        Expression value = expressionNode.copy(false);
        String key = Integer.toString(index);
        SerializableEntry entry = state.findEntry(key);
        // A zero value with an existing entry that isZeroEntry rejects removes that entry; zero
        // into an empty slot still falls through to putEntry, and any other value updates the
        // existing entry or creates one under the index key.
        if (CommandFactory.isNumberNode(value) && ((EditableNumber)value).isZero() && entry != null && !state.isZeroEntry(entry)) {
            state.removeEntry(entry);
        } else if (entry != null) {
            entry.setValue(value);
        } else {
            state.putEntry(key, value);
        }
    }

    public MemoryListView(Activity activity) {
        super(activity);
        this.populateItems();
    }

    public void returnItemResult(int index) {
        CalculatorEngine.getInstance();
        Expression expressionNode = MemoryListView.loadItem(index);
        if (expressionNode == null) {
            expressionNode = CommandFactory.fromDecimal(BigDecimal.ZERO);
        } else {
            // Non-null values are copied with copy(false) before being placed in the intent.
            expressionNode = expressionNode.copy(false);
        }
        Intent intent = new Intent();
        intent.putExtra("EXPRESSION_RESULT", expressionNode);
        // -1 is Activity.RESULT_OK, so the caller receives the expression under the
        // EXPRESSION_RESULT extra.
        UiUtils.getCurrentActivity().setResult(-1, intent);
    }

    public void setMode(MemoryFragment$Mode mode) {
        this.mode = mode;
    }

}

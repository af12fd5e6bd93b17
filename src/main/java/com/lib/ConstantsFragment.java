/*
 * Shows either the stored constants or one constant group as a list, and returns the chosen
 * constant to the hosting activity as an Expression. The detail id string is parsed as an int: 0
 * (MODE_SYMBOL) selects the stored list from ConstantMemory, and any other n selects
 * ConstantCatalog.groups entry n - 1. onCreateView builds the list, or a message when the stored
 * list is empty. selectItem and performAction then either put the Expression in the activity
 * result under "EXPRESSION_RESULT" and finish, or edit the stored list and call refreshList.
 */
package com.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.view.constants.ConstantsActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ConstantsFragment extends DetailFragment2 {
    public static final int MODE_SYMBOL = 0;
    public static final int MODE_VALUE = 1;
    public static final int MODE_ADD_MEMORY = 2;
    public static final int MODE_REMOVE_MEMORY = 3;
    /**
     * This is the adapter's backing list; refreshList clears and refills this same instance rather
     * than assigning a new one.
     */
    private List items;
    private ListView listView;
    private LinearLayout container;

    /**
     * pi and e map to their own calculator commands. Any other constant becomes a VARIABLE command
     * tagged with the entry's name key, so the symbol is kept instead of its number.
     */
    private Expression toResult(ElementEntry entry) {
        if (entry.getNameKey().equals("constant.pi")) {
            return CommandFactory.makeCommand(CalculatorCommand.PI);
        } else if (entry.getNameKey().equals("constant.e")) {
            return CommandFactory.makeCommand(CalculatorCommand.EULER);
        } else {
            CommandNode command = CommandFactory.makeCommand(CalculatorCommand.VARIABLE);
            command.setTag(entry.getNameKey());
            return command;
        }
    }

    /**
     * Index 0 turns each stored name key into its catalog entry through ConstantCatalog.findEntry,
     * in stored order. Index n copies the items of group n - 1, so index 1 reads groups.get(0).
     */
    public static List listItems(int index) {
        List list = new ArrayList();

        if (index == 0) {
            for (final String name : (List<String>) ConstantMemory.getInstance().getHistoryList()) {
                list.add(ConstantCatalog.findEntry(name));
            }
        } else {
            ConstantGroup group = ((ConstantGroup) ConstantCatalog.groups.get(index - 1));
            for (final Object obj : group.getItems()) {
                list.add(obj);
            }
        }
        return list;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Logs a decoded text before the base class creation runs.
        LifecycleLogger.appendText(TextTableB.xorDecode(""));
        super.onCreate(bundle);
    }

    /**
     * Formats the entry's BigDecimal as a normal-mode decimal into a fresh DigitBuffer, then wraps
     * the digits as an editable number. The fixed-height option comes from the key layout for the
     * stored layout.
     */
    private Expression formatResult(ElementEntry entry) {
        ConstantMemory s = ConstantMemory.getInstance();
        BigDecimal value = entry.getValue();
        DigitBuffer buffer = new DigitBuffer();
        KeyLayout options = KeyLayout.forLayout(s.getLayout(), false);

        NumberFormatter.getInstance().formatNumber(value, buffer, NBase.DEC, NumberDisplayMode.DECIMAL, NumberFSEMode.NORMAL, options.isFixedHeight());
        return new EditableNumber(buffer);
    }

    private TextView createMessageView() {
        final ConstantsActivity parent = (ConstantsActivity) getActivity();
        int paddingLeft = (int) UiUtils.dpToPx(10.0F);
        // The int cast applies to the 10 dp value before the multiply, so the top padding is three
        // times the truncated side padding; for example, 15 px becomes 45 px.
        int paddingTop = (int) UiUtils.dpToPx(10.0F) * 3;
        TextView tv = new TextView(parent);

        tv.setText(StringResources.format(CalculatorException.decodeString(""), new Object[0]));
        tv.setPadding(paddingLeft, paddingTop, paddingLeft, 0);
        tv.setTextAppearance(parent, 2131558616);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    @Override
    public String getTitle2() {
        final ConstantsActivity parent = (ConstantsActivity) getActivity();
        // The detail id is the decimal string stored by newInstance. A value of 0 takes a fixed
        // formatted title, and any other n takes the title of group n - 1.
        int index = Integer.valueOf(getDetailId());
        String title;

        if (index == MODE_SYMBOL) {
            title = StringResources.format(TextTableB.xorDecode(""), new Object[0]);
        } else {
            title = ((ConstantGroup) ConstantCatalog.groups.get(index - 1)).getTitle();
        }
        return parent.getTitle() + CalculatorException.decodeString("") + title;
    }

    public void selectItem(int position) {
        final CalculatorEngine engine = CalculatorEngine.getInstance();
        ElementEntry entry = (ElementEntry) items.get(position);
        Expression resultExpression;

        // A symbol is returned only in symbolic mode and only for entries that have a unit;
        // otherwise the formatted numeric value is returned.
        if (engine.getCalculatorMode() == CalculatorMode.SYMBOLIC && entry.getUnit() != null) {
            resultExpression = toResult(entry);
        } else {
            resultExpression = formatResult(entry);
        }
        Intent resultIntent = new Intent();

        // The caller reads the Expression from this extra. Finishing right after setResult
        // delivers RESULT_OK together with it.
        resultIntent.putExtra("EXPRESSION_RESULT", resultExpression);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    private void refreshList(boolean force) {
        int index = Integer.valueOf(getDetailId());

        // Group lists are not edited here, so the adapter is only told to redraw.
        if (index != MODE_SYMBOL) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            return;
        }
        // After an add or a remove, the stored list is rebuilt from ConstantMemory into the same
        // list object.
        items.clear();
        items.addAll(listItems(index));
        // When the last stored constant was removed and the call is not forced, the list is
        // swapped for the empty message. An add passes force as true, so it always redraws the
        // list.
        if (force || items.size() != 0) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } else {
            container.removeAllViews();
            TextView v = createMessageView();
            container.addView(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int index;
        final ConstantsActivity parent = (ConstantsActivity) getActivity();

        super.onCreateView(inflater, container, savedInstanceState);
        this.container = new LinearLayout(parent);
        this.container.setOrientation(LinearLayout.VERTICAL);
        // index first holds the 10 dp padding in pixels and is then reused for the parsed detail
        // id.
        index = (int) UiUtils.dpToPx(10.0F);
        this.container.setPadding(0, index, 0, index);
        index = Integer.valueOf(getDetailId());
        items = listItems(index);
        // Only the stored list can show the message; an empty group still gets a list view.
        if (index == MODE_SYMBOL && items.size() == 0) {
            TextView mv = createMessageView();
            this.container.addView(mv);
        } else {
            listView = new ListView(UiUtils.getCurrentActivity());
            ResultListAdapter adapter = new ResultListAdapter(this, parent, items);
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
            listView.setOnItemClickListener(new ResultClickListener2(this));
            this.container.addView(listView);
        }
        return this.container;
    }

    /**
     * MODE_SYMBOL and MODE_VALUE choose a symbol or a value as the returned Expression and finish
     * the activity. MODE_ADD_MEMORY and MODE_REMOVE_MEMORY edit the stored list and stay on
     * screen. Any other action value only calls refreshList(false).
     */
    public void performAction(int action, ElementEntry entry) {
        Expression result = null;

        if (action == MODE_SYMBOL || action == MODE_VALUE) {
            if (action == MODE_SYMBOL) {
                result = toResult(entry);
            } else if (action == MODE_VALUE) {
                result = formatResult(entry);
            }
            final Intent resultIntent = new Intent();

            resultIntent.putExtra("EXPRESSION_RESULT", result);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        } else {
            ConstantMemory s = ConstantMemory.getInstance();

            if (action == MODE_ADD_MEMORY) {
                s.addHistory(entry.getNameKey());
            } else if (action == MODE_REMOVE_MEMORY) {
                // Removal goes by position, looked up from the entry's name key.
                int index = s.indexOfHistory(entry.getNameKey());
                s.removeHistoryAt(index);
            }
            refreshList(action == MODE_ADD_MEMORY);
        }
    }

    // The shown list: MODE_SYMBOL ("0") for the stored constants, else the group's number.
    public String getMode() {
        return getDetailId();
    }

    public static ConstantsFragment newInstance(String detailId) {
        if (detailId == null) {
            // A null id falls back to "0", the stored constants list. The id is kept in the
            // arguments under "detailId".
            detailId = ((Integer) MODE_SYMBOL).toString();
        }
        ConstantsFragment f = new ConstantsFragment();
        Bundle args = new Bundle();

        args.putString("detailId", detailId);
        f.setArguments(args);
        return f;
    }
}

/*
 * Lists the target units for a conversion from the selected unit and performs the conversion when
 * one is tapped. For group 0 the list starts with the units stored in ConstantMemory as pairs with
 * the selected unit, followed by the other inactive units of its category; other groups list the
 * inactive units of their category. updateMemory edits the stored pairs, and updateUnitList then
 * rebuilds the list in place, refreshes the history and detail fragments and updates the shared
 * display view. convertToUnit writes the converted value into the calculator engine and closes the
 * activity.
 */
package com.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calculator.fx570es.casiocalculator.R;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.view.conversions.ConversionsActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class UnitListFragment extends ConversionFragment {

    /**
     * Index of the from-unit within the units of the current group.
     */
    private int selectedIndex;
    /**
     * Null when selectedIndex is past the end of the group's units.
     */
    private CalculatorItem selectedUnit;

    public static final String ARG_UNIT_FROM_INDEX = "unitFromIndexId";

    /**
     * Type codes for updateMemory: TYPE_DEFAULT adds a pair and TYPE_CUSTOM removes one.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CUSTOM = 1;

    /**
     * The list the adapter shows; updateUnitList refills this same object instead of replacing it,
     * so the adapter keeps a valid reference.
     */
    private List units;

    private ListView listView;
    /**
     * Count of the leading entries in units that came from stored pairs; 0 outside group 0.
     */
    private int sharedCount;

    public static int getSharedCount(final UnitListFragment fragment) {
        return fragment.sharedCount;
    }

    public static CalculatorItem getSelectedUnit(final UnitListFragment fragment) {
        return fragment.selectedUnit;
    }

    private void updateUnitList(final boolean reset) {
        // Only group 0 depends on stored pairs, so other groups have nothing to rebuild.
        if (this.getGroupId() != 0) {
            return;
        }
        final List<CalculatorItem> selUnits = ResultHistoryFragment.getUnitsForGroup(this.getGroupId());
        // Needs selectedUnit to be non-null.
        final String currentUnitKey = this.selectedUnit.getKey();
        boolean refresh = false;
        // refresh ends true only if the current unit is still among the group-0 units.
        for (final CalculatorItem u : selUnits) {
            if (u.getKey().equals(currentUnitKey)) {
                refresh = true;
                break;
            }
        }
        // The selection goes back to the first unit when asked to, or when the current unit is
        // gone.
        if (reset || !refresh) {
            this.selectedIndex = 0;
        }
        final ConversionsActivity activity = (ConversionsActivity)this.getActivity();
        // The fragment in conversionContent, if present, must be a ResultHistoryFragment.
        final Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.conversionContent);
        if (f != null) {
            ((ResultHistoryFragment)f).refreshList();
        }
        // With unit type 1 and the unit gone, the fragment pops the back stack and skips the
        // remaining updates.
        if (activity.getUnitType() == 1 && !refresh) {
            this.getFragmentManager().popBackStack();
            return;
        }
            // Re-read because the index may have changed; null if it is out of range.
            this.selectedUnit = ((this.selectedIndex < selUnits.size()) ? selUnits.get(this.selectedIndex) : null);
            // units and listView stay null until onCreateView, hence these checks.
            if (this.units != null) {
                this.units.clear();
                this.units.addAll(this.buildUnitList(this.getGroupId()));
            }
        // Notifying after the in-place refill makes the list redraw with the new entries.
        if (this.listView != null) {
            ((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
        }
        final Fragment df = activity.getSupportFragmentManager().findFragmentById(R.id.detailContent);
        // The detail fragment gets the same reset flag and whether the unit survived, and picks
        // its own index from them.
        if (df != null) {
            ((UnitDetailFragment)df).resetIndex(reset, refresh);
        }
        if (ConversionFragment.listener != null) {
            final NumberDisplayMode display_mode = CalculatorEngine.getInstance().getDisplayModeNow();
            ConversionFragment.listener.setText((display_mode != NumberDisplayMode.SPECIAL) ? this.selectedUnit.getDescription() : null, false);
        }
    }
    
    @Override
    public EventGroup getGroup() {
        // Groups from 1 map to category groupId - 1; e.g. group 3 reads categories.get(2).
        return (EventGroup)UnitRegistry.categories.get(this.getGroupId() - 1);
    }
    
    private List buildUnitList(final int groupId) {
        final List<Object> units = (List<Object>)(List<?>)new ArrayList<CalculatorItem>();
        if (groupId == 0) {
            final ConstantMemory temp = ConstantMemory.getInstance();
            // If selectedIndex is not below the number of stored pairs, the list stays empty.
            if (this.selectedIndex < temp.getNamedPairs().size()) {
                // Paired units first, then the rest of the selected unit's category.
                final String currentUnitKey = ((CalculatorItem)ResultHistoryFragment.getUnitsForGroup(0).get(this.selectedIndex)).getKey();
                // Each pair whose first value equals the current key adds the unit found for its
                // second value, once per matching pair.
                for (final StringPair p : (List<StringPair>) temp.getNamedPairs()) {
                    if (p.getFirstValue().equals(currentUnitKey)) {
                        units.add(UnitRegistry.findUnit(p.getSecondValue()));
                    }
                }
                // Fixed before the category loop so that containsUnit checks only the paired
                // entries.
                this.sharedCount = ((List<Object>)units).size();
                final int categoryIndex = UnitRegistry.indexOfCategory(currentUnitKey);
                for (final CalculatorItem u : (List<CalculatorItem>) ((EventGroup)UnitRegistry.categories.get(categoryIndex)).getListeners()) {
                    // Only units whose isActive is false are listed.
                    if (!u.isActive()) {
                        // Example: with current key K, pairs K-A and K-B, and inactive category
                        // units A, B and C, the result is [A, B, C] with sharedCount 2.
                        if (this.containsUnit(u, units, this.sharedCount)) {
                            continue;
                        }
                        units.add(u);
                    }
                }
            }
        }
        else {
            // Here every inactive unit of the category is listed and no entry counts as paired.
            for (final CalculatorItem u2 : (List<CalculatorItem>) ((EventGroup)UnitRegistry.categories.get(groupId - 1)).getListeners()) {
                if (!u2.isActive()) {
                    units.add(u2);
                }
            }
            this.sharedCount = 0;
        }
        return units;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ConversionsActivity activity = (ConversionsActivity)this.getActivity();
        final CalculatorEngine inst = CalculatorEngine.getInstance();
        // Unit type 1 adds a from-unit header and display view above the list, built the same way
        // as in UnitDetailFragment.
        final int unit_type = activity.getUnitType();
        final int groupId = this.getGroupId();
        super.onCreateView(inflater, container, savedInstanceState);
        final int contentPadding = (int)UiUtils.dpToPx(10.0f);
        final int mainPadding = (int)UiUtils.dpToPx(10.0f);
        final NumberDisplayMode display_mode = inst.getDisplayModeNow();
        final LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(1);
        mainLayout.setPadding(0, mainPadding, 0, mainPadding);
        final LinearLayout wrap = new LinearLayout(activity);
        wrap.setOrientation(1);
        wrap.setPadding(contentPadding, 0, contentPadding, 0);
        if (unit_type == 1) {
            ViewFactory.createSectionHeader(wrap, SelectionState2.decode(""), false, false).setOnTouchListener((View.OnTouchListener)new FragmentTouchListener((ConversionFragment)this));
            ConversionFragment.listener = new CalculatorDisplayView2(activity, UiUtils.getOptionalKey(true), false, true);
            ConversionFragment.listener.setHighlighted(false);
            ConversionFragment.listener.setArrowAlignment(AlignMode.CONVERSION);
            ConversionFragment.listener.setTapHandler(new HandlerTouchListener((ConversionFragment)this));
            this.updateResult();
            // Needs selectedUnit to be non-null; in SPECIAL mode null is shown instead of the
            // description.
            ConversionFragment.listener.setText((display_mode != NumberDisplayMode.SPECIAL) ? this.selectedUnit.getDescription() : null, false);
            wrap.addView((View)ConversionFragment.listener);
        }
        // This header is added whatever the unit type.
        ViewFactory.createSectionHeader(wrap, XorStrings.xorDecode(""), true, false);
        mainLayout.addView((View)wrap);
            this.listView = new ListView(activity);
            // The adapter wraps this same list object, so later in-place changes appear after
            // notifyDataSetChanged.
            this.units = this.buildUnitList(groupId);
            final ConversionsAdapter adapter = new ConversionsAdapter(this, activity, this.units);
            this.listView.setAdapter(adapter);
            this.listView.setDividerHeight(0);
            // Row taps go to ItemClickHandler, which is given this fragment.
            this.listView.setOnItemClickListener(new ItemClickHandler(this));
            mainLayout.addView((View)this.listView);
        return (View)mainLayout;
    }

    @Override
    public void updateResult() {
        super.updateResult();
        // listView is null before onCreateView, so the adapter refresh is skipped until the view
        // exists.
        if (this.listView != null) {
            ((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Compares by key over the first this.sharedCount entries only. With sharedCount 0 the count
     * is already 1 at the check and never equals 0, so the whole list is scanned, which in group 0
     * also skips category units already added.
     */
    private boolean containsUnit(final CalculatorItem unit, final List units, final int sharedCount) {
        int count = 0;
        for (final CalculatorItem u : (List<CalculatorItem>) units) {
            if (u.getKey().equals(unit.getKey())) {
                return true;
            }
            ++count;
            if (count == this.sharedCount) {
                break;
            }
        }
        return false;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.selectedIndex = this.getArguments().getInt("unitFromIndexId");
            final List units = ResultHistoryFragment.getUnitsForGroup(this.getGroupId());
            this.selectedUnit = ((this.selectedIndex < units.size()) ? (CalculatorItem) units.get(this.selectedIndex) : null);
        }
    }

    public void convertToUnit(final int position) {
        final ConversionsActivity activity = (ConversionsActivity)this.getActivity();
        final CalculatorEngine inst = CalculatorEngine.getInstance();
        // position indexes units, the list the adapter shows, not the group's unit list.
        final CalculatorItem toUnit = (CalculatorItem) this.units.get(position);
        try {
            final BigDecimal value = activity.getInputNumber();
            // The input is range-checked before it is converted from selectedUnit to toUnit.
            final BigDecimal checked_value = NumericEngine.getInstance().checkRange(value);
            final BigDecimal result = NumericEngine.getInstance().convertUnit(checked_value, this.selectedUnit, toUnit);
            final EditableNumber expr = CommandFactory.fromDecimal(result);
            final ExpressionProcessor m = new ExpressionProcessor(inst);
            // The result is evaluated without simplifying, then handed to the engine.
            final Expression r_expr = m.evaluateWithoutSimplify(expr);
            inst.evaluateExpression(r_expr, true, false);
            // A SPECIAL display mode on the target unit also triggers onInit on the engine.
            if (toUnit.getDisplayMode() == NumberDisplayMode.SPECIAL) {
                inst.onInit();
            }
        }
        catch (CalculatorException ex) {}
        // Runs whether the conversion finished or threw a CalculatorException, which is dropped.
        activity.finish();
    }
    
    public void updateMemory(final int type, final String primary, final String secondary) {
        final ConstantMemory temp = ConstantMemory.getInstance();
        if (type == 0) {
            // Type 0 adds the pair; type 1 removes it at the index that indexOfPair reports.
            temp.addPair(primary, secondary);
        }
        else if (type == 1) {
            final int i = temp.indexOfPair(primary, secondary);
            temp.removePairAt(i);
        }
        // Only an added pair resets the selection; a removal, or any other type, rebuilds with
        // reset false.
        this.updateUnitList((type == TYPE_DEFAULT));
    }
    
    // The group shown: 0 is the list of the unit's stored pairs.
    public int getBaseMode() {
        return getGroupId();
    }

    public static UnitListFragment newInstance(final int groupId, final int selIndex) {
        // -1 becomes group 0, while selIndex is stored as given.
        final int mGroupId = (groupId != -1) ? groupId : 0;
        final UnitListFragment fragment = new UnitListFragment();
        final Bundle args = new Bundle();
        args.putInt("groupId", mGroupId);
        args.putInt("unitFromIndexId", selIndex);
        fragment.setArguments(args);
        return fragment;
    }
}

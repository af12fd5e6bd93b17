/*
 * Shows one unit of a conversion group in a vertical layout: a section header and a display view
 * filled with the selected unit's description. The fragment installs that display view as the
 * static ConversionFragment.listener. The unit index comes from the fragment arguments in
 * onCreate, and resetIndex lets another fragment send it back to 0 and refresh the text.
 */
package com.lib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.view.conversions.ConversionsActivity;

import java.util.List;

public final class UnitDetailFragment extends ConversionFragment {
    
    /**
     * newInstance and onCreate use this same key as a literal string.
     */
    public static final String ARG_UNIT_INDEX = "unitFromIndexId";

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int unitIndex;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The hosting activity must be a ConversionsActivity, or this cast throws.
        final ConversionsActivity activity = (ConversionsActivity)this.getActivity();
        // The view returned by the superclass is not used; this method returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        final int contentPadding = (int)UiUtils.dpToPx(10.0f);
        final int mainPadding = (int)UiUtils.dpToPx(10.0f);
        final LinearLayout mainLayout = new LinearLayout(activity);
        // Orientation 1 is LinearLayout.VERTICAL; the padding is 10 dp on the sides and top and
        // none at the bottom.
        mainLayout.setOrientation(1);
        mainLayout.setPadding(contentPadding, mainPadding, contentPadding, 0);
        ViewFactory.createSectionHeader(mainLayout, StringDecoder.decode(""), false, false).setOnTouchListener((View.OnTouchListener)new FragmentTouchListener(this));
        // The static field is shared by all conversion fragments, so the fragment that built its
        // view last owns it.
        ConversionFragment.listener = new CalculatorDisplayView2(activity, UiUtils.getOptionalKey(true), false, true);
        ConversionFragment.listener.setHighlighted(false);
        ConversionFragment.listener.setArrowAlignment(AlignMode.CONVERSION);
        ConversionFragment.listener.setTapHandler(new HandlerTouchListener((ConversionFragment)this));
        // Both run before the view joins the layout, so it is added with its text already set.
        this.updateResult();
        this.launchValueEdit();
        mainLayout.addView((View)ConversionFragment.listener);
        return (View)mainLayout;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.unitIndex = this.getArguments().getInt("unitFromIndexId");
        }
    }

    private void launchValueEdit() {
        final List units = ResultHistoryFragment.getUnitsForGroup(this.getGroupId());
        // An index past the end leaves the text as it was.
        if (this.unitIndex < units.size()) {
            final CalculatorEngine inst = CalculatorEngine.getInstance();
            final NumberDisplayMode display_mode = inst.getDisplayModeNow();
            final CalculatorItem converter = (CalculatorItem) units.get(this.unitIndex);
            final String description = converter.getDescription();
            // In SPECIAL display mode the text is set to null instead of the description.
            ConversionFragment.listener.setText((display_mode != NumberDisplayMode.SPECIAL) ? description : null, false);
        }
    }
    
    public static UnitDetailFragment newInstance(final int groupId, final int selIndex) {
        // -1 for either argument becomes 0.
        final int mGroupId = (groupId != -1) ? groupId : 0;
        final int mSelIndex = (selIndex != -1) ? selIndex : 0;
        final UnitDetailFragment fragment = new UnitDetailFragment();
        final Bundle args = new Bundle();
        args.putInt("groupId", mGroupId);
        args.putInt("unitFromIndexId", mSelIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public void resetIndex(final boolean reset, final boolean isValueExist) {
        // Example: reset false with isValueExist false still returns to index 0; only reset false
        // with a value present keeps the index.
        if (reset || !isValueExist) {
            this.unitIndex = 0;
        }
        this.launchValueEdit();
    }
}

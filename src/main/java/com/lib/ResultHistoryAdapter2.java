/*
 * Turns a list of CalcState history items into a freshly built view for each row, in a card layout
 * or a plain stacked layout as the owner chooses. When the owner allows selection and the item has
 * memory, the row shows that entry above the engine result. The entry's expression then decides
 * whether the result view is expanded and bordered. Card rows may start with a date header, shown
 * only when the calendar day differs from the previous row's, and gain a checkbox while the owner
 * is selecting. Every row is rebuilt and the recycled view is ignored.
 */
package com.lib;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.calculator.fx570es.casiocalculator.view.resulthistory.ResultList$ResultListAdapter$1;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public final class ResultHistoryAdapter2 extends ArrayAdapter {
    /**
     * Supplies the layout choice and the selection and scrolling flags, read again on each row
     * build.
     */
    public final EmbeddedView owner;

    public ResultHistoryAdapter2(EmbeddedView owner, Context context, List items) {
        // Rows never use this layout id, because getView and getDropDownView are overridden to
        // build views in code.
        super(context, android.R.layout.simple_list_item_1, items);
        this.owner = owner;
    }

    public ResultHistoryAdapter2(EmbeddedView owner, Context context) {
        super(context, android.R.layout.simple_list_item_1);
        this.owner = owner;
    }

    /**
     * Replaces all items at once; an empty list leaves the adapter empty.
     */
    public void replaceItems(List newItems) {
        clear();
        addAll(newItems);
    }

    /**
     * Stacks an optional entry view over the result view, both in SECONDARY alignment. Every row
     * except the last gets 10 dp of bottom padding, which spaces rows apart with no trailing gap.
     */
    private View buildPlainView(int position) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        CalculatorState2 state = CalculatorEngine.getInstance().getState();
        CalcState item = (CalcState) getItem(position);
        float pad = UiUtils.dpToPx(10.0f);
        PaddedLinearLayout card = new PaddedLinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(0, 0, 0, position < getCount() - 1 ? (int) pad : 0);

        // Defaults for rows without an entry: result neither expanded nor bordered.
        boolean showEquation = false;
        boolean bordered = false;

        if (EmbeddedView.isSelectionEnabled(owner) && item.getMemory() != null) {
            OverlayView expressionView = new OverlayView(
                    activity,
                    UiUtils.getOptionalKey(owner.isCardLayout()),
                    !EmbeddedView.isScrollingEnabled(owner),
                    EmbeddedView.isScrollingEnabled(owner));
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, with zero weight.
            ViewGroup.LayoutParams equationParams = new LinearLayout.LayoutParams(-1, -2, 0.0f);
            expressionView.setLayoutParams(equationParams);
            expressionView.setBase(state.getNumberBase());
            expressionView.setEntry(item.getMemory());
            expressionView.setMode(AlignMode.SECONDARY);
            card.addView(expressionView);
            // Expanded when the entry's expression is constant; bordered when it is integer-valued
            // against the item's engine.
            showEquation = ExpressionSimplifier.isConstant(item.getMemory().getExpression());
            bordered = ExpressionSimplifier.isIntegerValued(item.getMemory().getExpression(), item.getEngine());
        }

        // The scrolling flag goes in twice, once negated, so exactly one of the two booleans is
        // true.
        CalculatorDisplayView2 resultView = new CalculatorDisplayView2(
                activity,
                UiUtils.getOptionalKey(owner.isCardLayout()),
                !EmbeddedView.isScrollingEnabled(owner),
                EmbeddedView.isScrollingEnabled(owner));
        ViewGroup.LayoutParams resultParams = new LinearLayout.LayoutParams(-1, -2, 0.0f);
        resultView.setLayoutParams(resultParams);
        resultView.setMode(AlignMode.SECONDARY);
        resultView.setBase(state.getNumberBase());
        resultView.setSource(item.getEngine(), false);
        resultView.setExpanded(showEquation);
        resultView.setBordered(bordered);
        card.addView(resultView);

        return card;
    }

    /**
     * Builds an outer layout holding an optional date header and a square-cornered CardView with 2
     * dp elevation. Inside, the entry sits in a divider wrapper with a background color and the
     * result sits below it, both in PRIMARY alignment.
     */
    private View buildCardView(int position) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        CalculatorState2 state = CalculatorEngine.getInstance().getState();
        CalcState item = (CalcState) getItem(position);
        float pad = UiUtils.dpToPx(10.0f);

        LinearLayout itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setPadding((int) pad, 0, (int) pad, (int) pad);
        itemLayout.setId(R.id.item_layout);

        String dateText = getDateHeader(position);
        if (dateText != null) {
            TextView dateView = new TextView(activity);
            dateView.setTextAppearance(activity, R.style.color_foreground_separator);
            dateView.setText(dateText);
            dateView.setPadding((int) pad, 0, 0, (int) pad);
            itemLayout.addView(dateView);
        }

        CardView card = new CardView(activity);
        card.setCardElevation(UiUtils.dpToPx(2.0f));
        card.setRadius(0.0f);
        card.setUseCompatPadding(true);
        ViewGroup.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2, 0.0f);
        card.setLayoutParams(cardParams);

        LinearLayout cardContent = new LinearLayout(activity);
        cardContent.setOrientation(LinearLayout.VERTICAL);
        cardContent.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        card.setLongClickable(true);

        boolean showEquation = false;
        boolean bordered = false;

        if (EmbeddedView.isSelectionEnabled(owner) && item.getMemory() != null) {
            PaddedLinearLayout equationWrapper = new PaddedLinearLayout(activity);
            equationWrapper.setDividerVisible(true);
            equationWrapper.setOrientation(LinearLayout.VERTICAL);
            equationWrapper.setPadding(0, 0, 0, (int) UiUtils.dpToPx(1.0f));
            equationWrapper.setBackgroundColor(EmbeddedView.selectedBackground);
            equationWrapper.setBackgroundColor(
                    HandlerRegistry.getFallbackHandler().getColor("56"));

            OverlayView expressionView = new OverlayView(
                    activity,
                    UiUtils.getOptionalKey(owner.isCardLayout()),
                    !EmbeddedView.isScrollingEnabled(owner),
                    EmbeddedView.isScrollingEnabled(owner));
            ViewGroup.LayoutParams equationParams = new LinearLayout.LayoutParams(-1, -2, 0.0f);
            expressionView.setLayoutParams(equationParams);
            expressionView.setBase(state.getNumberBase());
            CalculatorEntry equationExpr = item.getMemory();
            showEquation = ExpressionSimplifier.isConstant(item.getMemory().getExpression());
            bordered = ExpressionSimplifier.isIntegerValued(item.getMemory().getExpression(), item.getEngine());
            expressionView.setEntry(equationExpr);
            expressionView.setMode(AlignMode.PRIMARY);
            // Only card rows turn on gestures for the entry view.
            expressionView.setGesturesEnabled(true);
            equationWrapper.addView(expressionView);
            cardContent.addView(equationWrapper);
        }

        CalculatorDisplayView2 resultView = new CalculatorDisplayView2(
                activity,
                UiUtils.getOptionalKey(owner.isCardLayout()),
                !EmbeddedView.isScrollingEnabled(owner),
                EmbeddedView.isScrollingEnabled(owner));
        ViewGroup.LayoutParams resultParams = new LinearLayout.LayoutParams(-1, -2, 0.0f);
        resultView.setLayoutParams(resultParams);
        resultView.setBase(state.getNumberBase());
        resultView.setSource(item.getEngine(), false);
        resultView.setMode(AlignMode.PRIMARY);
        resultView.setExpanded(showEquation);
        resultView.setBordered(bordered);
        cardContent.addView(resultView);

        View topView = cardContent;

        // While selecting, the content moves into a horizontal row after a vertically centered
        // checkbox. The box starts checked when item.isModified() is true, and its listener gets
        // this adapter and the item.
        if (EmbeddedView.isSelecting(owner)) {
            LinearLayout checkRow = new LinearLayout(activity);
            checkRow.setOrientation(LinearLayout.HORIZONTAL);

            CheckBox checkBox = new CheckBox(activity);
            checkBox.setId(R.id.item_checkbox);
            checkBox.setChecked(item.isModified());
            checkBox.setOnCheckedChangeListener(new ResultList$ResultListAdapter$1(this, item));

            LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(-2, -2);
            checkParams.gravity = Gravity.CENTER_VERTICAL;
            checkRow.addView(checkBox, checkParams);
            checkRow.addView(topView);

            topView = checkRow;
        }

        card.addView(topView);
        itemLayout.addView(card);

        return itemLayout;
    }

    /**
     * Returns null for an undated item, or for one on the same year, month and day as the previous
     * item in the default time zone. Otherwise it returns the full-style locale date with its
     * first character uppercased. A previous item without a date does not hide the header.
     * Example: two items on one day give a header only above the first.
     */
    private String getDateHeader(int position) {
        CalcState item = (CalcState) getItem(position);
        if (item.getDate() == null) {
            return null;
        }
        if (position > 0) {
            CalcState previous = (CalcState) getItem(position - 1);
            Calendar current = Calendar.getInstance();
            current.setTime(item.getDate());
            if (previous.getDate() != null) {
                Calendar prev = Calendar.getInstance();
                prev.setTime(previous.getDate());
                if (current.get(Calendar.YEAR) == prev.get(Calendar.YEAR)
                        && current.get(Calendar.MONTH) == prev.get(Calendar.MONTH)
                        && current.get(Calendar.DAY_OF_MONTH) == prev.get(Calendar.DAY_OF_MONTH)) {
                    return null;
                }
            }
        }
        String formatted = DateFormat.getDateInstance(DateFormat.FULL).format(item.getDate());
        // Strings shorter than two characters are returned unchanged.
        return formatted.length() < 2
                ? formatted
                : new StringBuilder().insert(0, formatted.substring(0, 1).toUpperCase()).append(formatted.substring(1)).toString();
    }

    /**
     * Builds a new row each time, so the recycled view and parent go unused.
     */
    public View getItemView(int position, View recycled, ViewGroup parent) {
        return owner.isCardLayout()
                ? buildCardView(position)
                : buildPlainView(position);
    }

    @Override
    public View getView(int position, View recycled, ViewGroup parent) {
        return getItemView(position, recycled, parent);
    }

    @Override
    public View getDropDownView(int position, View recycled, ViewGroup parent) {
        return getItemView(position, recycled, parent);
    }
}

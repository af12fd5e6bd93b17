/*
 * Builds a calculator keypad from two GridLayouts of keys, taken from the portrait key layout
 * tables according to whether the current number base is decimal. rebuildLayout runs on every
 * attach. It clears the view, then picks a vertical (stacked) or horizontal (side-by-side)
 * arrangement from isReversed. It adds the primary grid first and the second grid after it, then
 * applies padding. applyPadding and getContentSize read the same layout keys for outer padding and
 * for the gap between the grids. getContentSize also records how much extra width per column the
 * narrower grid needs when the grids are stacked.
 */
package com.lib;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.Layout;

/**
 * Keypad view made of two grids of keys.
 */
public final class CalculatorKeypadView extends CalculatorView {

    /**
     * Decimal base uses the primary table and any other base uses the alternate table. Each cell's
     * column comes from the pair's own index rather than its position in the row, so table rows
     * need not map one-to-one onto grid columns.
     */
    private View createPrimaryGrid() {
        NBase currentBase = UiUtils.findStateFor(this).getState().getNumberBase();
        LayoutTables tables =
                (LayoutTables) KeyLayout.forLayout(Layout.MOBILE_PORTRAIT, hasConfig());
        IndexedPair[][] primaryTable = currentBase == NBase.DEC ?
                tables.getPrimaryTable() : tables.getAlternateTable();
        Context context = getContext();
        GridLayout layout = new GridLayout(context);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setFocusableInTouchMode(false);
        for (int rowIndex = 0; rowIndex < primaryTable.length; ++rowIndex) {
            IndexedPair[] row = primaryTable[rowIndex];
            for (int columnIndex = 0; columnIndex < row.length; ++columnIndex) {
                Marker primaryKey = row[columnIndex].getFirst();
                Marker secondaryKey = row[columnIndex].getSecond();
                addCellPair(layout, false, rowIndex, row[columnIndex].getIndex(),
                        primaryKey, secondaryKey);
            }
        }
        return layout;
    }

    /**
     * Builds the second grid: the compact table in decimal, the fixed table otherwise. Unlike the
     * primary grid, keys go in their array column, and mainKey true gives every key a label row
     * above it.
     */
    private View resetState() {
        NBase currentBase = UiUtils.findStateFor(this).getState().getNumberBase();
        LayoutTables tables =
                (LayoutTables) KeyLayout.forLayout(Layout.MOBILE_PORTRAIT, hasConfig());
        IndexedPair[][] compactTable = currentBase == NBase.DEC ?
                tables.getCompactTable() : tables.getFixedTable();
        Context context = getContext();
        GridLayout layout = new GridLayout(context);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setFocusableInTouchMode(false);
        for (int rowIndex = 0; rowIndex < compactTable.length; ++rowIndex) {
            IndexedPair[] row = compactTable[rowIndex];
            for (int columnIndex = 0; columnIndex < row.length; ++columnIndex) {
                Marker primaryKey = row[columnIndex].getFirst();
                Marker secondaryKey = row[columnIndex].getSecond();
                addCellPair(layout, true, rowIndex, columnIndex, primaryKey, secondaryKey);
            }
        }
        return layout;
    }

    public void rebuildLayout() {
        // Clearing first stops repeated attaches from stacking extra grids, and it keeps the
        // primary grid at child 0, which applyPadding pads.
        removeAllViews();
        int orientation = isReversed() ? CalculatorKeypadView.VERTICAL :
                CalculatorKeypadView.HORIZONTAL;
        setOrientation(orientation);
        View grid = createPrimaryGrid();
        // Side by side, the primary grid is bottom-aligned, so the two grids end level at the
        // bottom when the second grid is taller.
        if (orientation == CalculatorKeypadView.HORIZONTAL) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            addView(grid, layoutParams);
        } else {
            addView(grid);
        }
        View display = resetState();
        addView(display);
        applyPadding();
    }

    /**
     * Adds a key to the grid and, except in the first row of the primary grid, a label for its
     * secondary function above it.
     *
     * @param mainKey true for the second grid, false for the primary grid
     */
    private void addCellPair(GridLayout layout, boolean mainKey, int row, int cell,
                             Marker primaryKey, Marker secondaryKey) {
        Context context = getContext();
        KeyButtonView button = new KeyButtonView(context, hasConfig());
        // Only the first row of the primary grid has no label, and such a key uses itself as
        // override state instead of the secondary key.
        boolean hasSingleFunction = !mainKey && row == 0;
        if (!hasSingleFunction) {
            KeyTextView headerView = new KeyTextView(context, button, hasConfig());
            headerView.setText(StringResources.format(secondaryKey.getLabel()));
            headerView.setKeyModel(secondaryKey);
            headerView.setWide(mainKey);
            // Primary grid rows begin with an unlabelled key, so table row r puts its label in
            // grid row 2r-1 and its key in 2r (row 1: label 1, key 2). The second grid labels
            // every row, so row r uses 2r for the label and 2r+1 for the key (row 0: label 0, key
            // 1).
            int headerRow = mainKey ? 2 * row : 2 * row - 1;
            GridLayout.LayoutParams secondaryParams = new GridLayout.LayoutParams(GridLayout.spec(headerRow, 1),
                    GridLayout.spec(cell, 1));
            layout.addView(headerView, secondaryParams);
        }
        button.setText(StringResources.format(primaryKey.getLabel()));
        button.setKeyState(primaryKey);
        if (hasSingleFunction) {
            button.setOverrideState(primaryKey);
        } else {
            button.setOverrideState(secondaryKey);
        }
        button.setLandscape(mainKey);
        button.setCellIndex(cell);
        button.setDefaultValue(row);
        bindLayer(primaryKey, secondaryKey, button);
        // Mirrors the label placement above, so each key sits directly below its label in the same
        // column.
        int buttonRow = mainKey ? 2 * row + 1 : 2 * row;
        GridLayout.LayoutParams primaryParams = new GridLayout.LayoutParams(GridLayout.spec(buttonRow, 1),
                GridLayout.spec(cell, 1));
        layout.addView(button, primaryParams);
    }

    @Override
    public void layoutChildren() {
        applyPadding();
    }

    /**
     * Computes the keypad size from unscaled layout integers. Each grid is columns times (cell
     * width plus spacing) wide, and the grids are stacked or set side by side according to
     * isReversed. It also sets baseScale and density to the extra width per column the narrower
     * grid must absorb when stacked, and zeroes both otherwise.
     */
    @Override
    public PointF getContentSize() {
        boolean reverseOrientation = isReversed();
        PointF result = new PointF();
        Renderer fragment = UiUtils.findFragmentFor(hasConfig());
        KeyLayout options = KeyLayout.forLayout(Layout.MOBILE_PORTRAIT, hasConfig());
        // Measure of the primary grid:
        int fnSize = fragment.getLayoutInt("46", Layout.MOBILE_PORTRAIT);
        int mainColumns = options.getHorizontalScale();
        int mainCellWidth = fragment.getLayoutInt("34", Layout.MOBILE_PORTRAIT);
        int mainCellXSpace = fragment.getLayoutInt("36", Layout.MOBILE_PORTRAIT);
        int mainRows = options.getTopSpacing();
        int mainCellHeight = fragment.getLayoutInt("35", Layout.MOBILE_PORTRAIT);
        int mainCellYSpace = fragment.getLayoutInt("37", Layout.MOBILE_PORTRAIT);
        int mainWidth = (mainCellXSpace + mainCellWidth) * mainColumns;
        // When stacked, the primary grid counts one fewer label row. For example, 5 rows, label
        // size 10, spacing 2 and cell height 30 give 4*10+5*32 = 200 stacked and 50+160 = 210 side
        // by side.
        int mainHeight = (reverseOrientation ? mainRows - 1 : mainRows) * fnSize
                + mainRows * (mainCellYSpace + mainCellHeight);
        // Measure of the second grid:
        int keypadColumns = options.getVerticalScale();
        int keypadCellWidth = fragment.getLayoutInt("25", Layout.MOBILE_PORTRAIT);
        int keypadCellXSpace = fragment.getLayoutInt("28", Layout.MOBILE_PORTRAIT);
        int keypadRows = options.getRightSpacing();
        int keypadCellHeight = fragment.getLayoutInt("26", Layout.MOBILE_PORTRAIT);
        int keypadCellYSpace = fragment.getLayoutInt("29", Layout.MOBILE_PORTRAIT);
        int keypadWidthTotal = (keypadCellXSpace + keypadCellWidth) * keypadColumns;
        // Every second-grid row holds a label and a key, so each row adds the label size as well
        // as cell height and spacing.
        int keypadHeight = keypadRows * (keypadCellYSpace + fnSize + keypadCellHeight);
        if (reverseOrientation) {
            int dualUpperHeight = fragment.getLayoutInt("0", Layout.MOBILE_PORTRAIT);
            // Stacked, the wider grid sets the width and the narrower grid's shortfall is spread
            // over its own columns. For example, primary width 400, second width 360 and 5
            // second-grid columns give baseScale 8, density 0 and width 400. The height adds the
            // key "0" value that applyPadding adds to the top padding.
            if (mainWidth > keypadWidthTotal) {
                int diff = mainWidth - keypadWidthTotal;
                baseScale = (float) diff / keypadColumns;
                density = 0.0F;
                result.x = mainWidth;
            } else {
                int diff = keypadWidthTotal - mainWidth;
                density = (float) diff / mainColumns;
                baseScale = 0.0F;
                result.x = keypadWidthTotal;
            }
            result.y = dualUpperHeight + mainHeight + keypadHeight;
        } else {
            // Side by side, the widths add, the taller grid sets the height, and no per-column
            // widening is needed.
            baseScale = 0.0F;
            density = 0.0F;
            result.x = mainWidth + keypadWidthTotal;
            result.y = Math.max(mainHeight, keypadHeight);
        }
        // Keys 5 and 7 go into the width and 6 and 8 into the height; applyPadding uses these keys
        // for left/right and top/bottom padding.
        int verticalSpace = fragment.getLayoutInt("5", Layout.MOBILE_PORTRAIT) +
                fragment.getLayoutInt("7", Layout.MOBILE_PORTRAIT);
        int horizontalSpace = fragment.getLayoutInt("6", Layout.MOBILE_PORTRAIT) +
                fragment.getLayoutInt("8", Layout.MOBILE_PORTRAIT);
        result.x += verticalSpace;
        result.y += horizontalSpace;

        // The gap between the grids runs vertically when stacked (key 10) and horizontally
        // otherwise (key 9), matching the padding applyPadding puts on the primary grid.
        if (reverseOrientation) {
            int offset = fragment.getLayoutInt("10", Layout.MOBILE_PORTRAIT);
            result.y += offset;
        } else {
            int offset = fragment.getLayoutInt("9", Layout.MOBILE_PORTRAIT);
            result.x += offset;
        }
        return result;
    }

    /**
     * Scales each layout value by the width or height scale and rounds it, then pads the primary
     * grid on the side facing the second grid. It must run after rebuildLayout has added the
     * grids, since it pads getChildAt(0).
     */
    public void applyPadding() {
        boolean reverseOrientation = isReversed();
        float scaleX = UiUtils.getWidthScale(hasConfig());
        float scaleY = UiUtils.getHeightScale(hasConfig());
        Renderer fragment = UiUtils.findFragmentFor(hasConfig());
        int paddingLeft = Math.round(scaleX * fragment.getIntValue("5"));
        int paddingTop = Math.round(scaleY * fragment.getIntValue("6"));
        int paddingRight = Math.round(scaleX * fragment.getIntValue("7"));
        int paddingBottom = Math.round(scaleY * fragment.getIntValue("8"));
        if (reverseOrientation) {
            // Stacked layouts get extra top padding from key 0, the same value getContentSize adds
            // to the height.
            int paddingPartialTop = Math.round(UiUtils.getHeightScale(hasConfig()) *
                    fragment.getIntValue("0"));
            paddingTop = paddingTop + paddingPartialTop;
        }
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Stacked, the primary grid gets bottom padding toward the grid below it; side by side, it
        // gets right padding toward the grid after it.
        if (reverseOrientation) {
            int paddingTopModificator = Math.round(scaleY *
                    fragment.getIntValue("10"));
            View viewToProcess = getChildAt(0);
            viewToProcess.setPadding(0, 0, 0, paddingTopModificator);
        } else {
            int paddingEndModificator = Math.round(scaleX *
                    fragment.getIntValue("9"));
            View viewToProcess = getChildAt(0);
            viewToProcess.setPadding(0, 0, paddingEndModificator, 0);
        }
    }

    public CalculatorKeypadView(Context context) {
        super(context);
    }

    public CalculatorKeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorKeypadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilding on each attach makes the grids follow the current number base and
        // orientation.
        rebuildLayout();
    }

    /**
     * True means stacked. The value starts from the portrait check, and it is inverted only when
     * hasConfig() is false and ConstantMemory reports isVolumeOn.
     */
    public boolean isReversed() {
        ConstantMemory memory = ConstantMemory.getInstance();
        boolean reverseOrientation = UiUtils.isPortrait();
        if (!hasConfig()) {
            if (memory.isVolumeOn()) {
                reverseOrientation = !reverseOrientation;
            }
        }
        return reverseOrientation;
    }
}

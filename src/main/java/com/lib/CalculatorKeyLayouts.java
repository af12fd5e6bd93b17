/*
 * Builds the calculator's key grids as KeyRow objects, each holding GridCell entries that place a
 * Marker, or nothing when null, at a position in the row's block. The public builders return
 * either three pages of rows (buildKeyLayouts, getAllLayouts) or a single list of rows
 * (getSecondaryLayouts, getBasicLayouts), and they share the private single-row factories. Each
 * call builds new objects and reads the feature flag, the engine's calculator mode and the
 * alternate and secondary modes at that moment, so a mode change shows up only on the next build.
 * The KeyLayout overrides return fixed constants.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

public class CalculatorKeyLayouts extends KeyLayout {
    public static final float HALF_SCALE = 0.5f;
    public static final float ONE_HALF_SCALE = 1.5f;
    /**
     * Built once when the class loads and shared by every caller, unlike the rows built per call
     * below. Its single cell uses the five-argument GridCell form, whose int, 3, equals the row's
     * int of 3.
     */
    public static final KeyRow defaultLayout = new KeyRow(null, 3, false, true, new GridCell[]{new GridCell(0, 0, 3, 1.0f, null)});

    private KeyRow createOperatorLayout() {
        // One line of three cells in columns 0–2. It is reused on the second page of both
        // buildKeyLayouts and getAllLayouts.
        return new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, Marker.OPERATOR_1), new GridCell(1, 0, Marker.OPERATOR_2), new GridCell(2, 0, Marker.OPERATOR_3)});
    }

    private KeyRow createNumericLayout() {
        // Both conditions must hold: the flag must be on and the engine singleton must report
        // CalculatorMode.FX. Only then is the block two lines tall, with columns 4 and 5 of the
        // first line empty and three keys on the second line.
        if (FeatureFlags.isActive() && CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.FX) {
            return new KeyRow(StringDecoder.decode(""), 6, false, false, new GridCell[]{new GridCell(0, 0, Marker.NUMERIC_1), new GridCell(1, 0, Marker.NUMERIC_2), new GridCell(2, 0, Marker.NUMERIC_3), new GridCell(3, 0, Marker.NUMERIC_4), new GridCell(4, 0, null), new GridCell(5, 0, null), new GridCell(0, 1, Marker.NUMERIC_5), new GridCell(1, 1, Marker.NUMERIC_6), new GridCell(2, 1, Marker.NUMERIC_7)});
        }
        // Otherwise the block is one line of six cells. NUMERIC_8 and NUMERIC_9 lead, and columns
        // 4 and 5 hold NUMERIC_4 then NUMERIC_3, the reverse of their order in columns 2 and 3 of
        // the FX branch.
        return new KeyRow(CalcState.decodeString(""), 6, false, false, new GridCell[]{new GridCell(0, 0, Marker.NUMERIC_8), new GridCell(1, 0, Marker.NUMERIC_9), new GridCell(2, 0, Marker.NUMERIC_1), new GridCell(3, 0, Marker.NUMERIC_2), new GridCell(4, 0, Marker.NUMERIC_4), new GridCell(5, 0, Marker.NUMERIC_3)});
    }

    private KeyRow createFunctionLayout() {
        return new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, Marker.FUNCTION_1), new GridCell(1, 0, Marker.FUNCTION_2), new GridCell(2, 0, Marker.FUNCTION_3)});
    }

    @Override // com.lib.KeyLayout
    public boolean isVisible() {
        return true;
    }

    @Override // com.lib.KeyLayout
    public boolean isFixedWidth() {
        return true;
    }

    @Override // com.lib.KeyLayout
    public boolean isLandscape() {
        return true;
    }

    @Override // com.lib.KeyLayout
    public boolean isFixedHeight() {
        return true;
    }

    /**
     * The four int getters here (horizontal scale, right spacing, top spacing, vertical scale) all
     * return -1, and every boolean getter except isCompact returns true.
     */
    @Override // com.lib.KeyLayout
    public int getHorizontalScale() {
        return -1;
    }

    @Override // com.lib.KeyLayout
    public boolean isEnabled() {
        return true;
    }

    @Override // com.lib.KeyLayout
    public int getRightSpacing() {
        return -1;
    }

    /**
     * Returns three pages of 3, 5 and 3 rows, indexed by array position. For example, [1][3] is
     * the aux row and [2][0] is the numeric row.
     */
    public KeyRow[][] buildKeyLayouts() {
        KeyRow[][] layouts = new KeyRow[3][];
        KeyRow[] firstPage = new KeyRow[3];
        firstPage[0] = new KeyRow(CalcState.decodeString(""), 4, false, false, new GridCell[]{new GridCell(0, 0, Marker.MAIN_1), new GridCell(1, 0, Marker.MAIN_2), new GridCell(2, 0, Marker.MAIN_3), new GridCell(3, 0, Marker.MAIN_4), new GridCell(0, 1, Marker.MAIN_5), new GridCell(1, 1, Marker.MAIN_6), new GridCell(2, 1, Marker.MAIN_7), new GridCell(3, 1, Marker.MAIN_8)});
        // GRID_8 and GRID_9 test isSecondaryMode() before isAlternateMode(), so when both are true
        // the secondary markers win. GRID_7 has no secondary variant and checks only the alternate
        // mode. The fourth column (GRID_10–12) is listed after the 3×3 block.
        firstPage[1] = new KeyRow(StringDecoder.decode(""), 4, false, false, new GridCell[]{new GridCell(0, 0, Marker.GRID_1), new GridCell(1, 0, Marker.GRID_2), new GridCell(2, 0, Marker.GRID_3), new GridCell(0, 1, Marker.GRID_4), new GridCell(1, 1, Marker.GRID_5), new GridCell(2, 1, Marker.GRID_6), new GridCell(0, 2, isAlternateMode() ? Marker.GRID_7_ALT : Marker.GRID_7), new GridCell(1, 2, isSecondaryMode() ? Marker.GRID_8_SECONDARY : isAlternateMode() ? Marker.GRID_8_ALT : Marker.GRID_8), new GridCell(2, 2, isSecondaryMode() ? Marker.GRID_9_SECONDARY : isAlternateMode() ? Marker.GRID_9_ALT : Marker.GRID_9), new GridCell(3, 0, Marker.GRID_10), new GridCell(3, 1, Marker.GRID_11), new GridCell(3, 2, Marker.GRID_12)});
        // Passing true keeps MEMORY_1 in the first cell. getAllLayouts passes false, which leaves
        // that cell empty.
        firstPage[2] = createMemoryLayout(true);
        layouts[0] = firstPage;
        KeyRow[] secondPage = new KeyRow[5];
        // With the flag on, the third cell is empty. With it off, INACTIVE_ROW_3 fills that cell
        // and the title comes from StringDecoder instead of CalcState.
        secondPage[0] = FeatureFlags.isActive() ? new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, Marker.ACTIVE_ROW_1), new GridCell(1, 0, Marker.ACTIVE_ROW_2), new GridCell(2, 0, null)}) : new KeyRow(StringDecoder.decode(""), 3, false, false, new GridCell[]{new GridCell(0, 0, Marker.INACTIVE_ROW_1), new GridCell(1, 0, Marker.INACTIVE_ROW_2), new GridCell(2, 0, Marker.INACTIVE_ROW_3)});
        secondPage[1] = createFunctionLayout();
        secondPage[2] = createOperatorLayout();
        secondPage[3] = createAuxLayout();
        secondPage[4] = new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, Marker.TAIL_ROW_1), new GridCell(1, 0, Marker.TAIL_ROW_2), new GridCell(2, 0, null)});
        layouts[1] = secondPage;
        KeyRow[] thirdPage = new KeyRow[3];
        thirdPage[0] = createNumericLayout();
        // Passing true picks the BASE_1–BASE_6 variants, while getAllLayouts passes false to get
        // BASE_7–BASE_12.
        thirdPage[1] = createBaseLayout(true);
        thirdPage[2] = createExtendedLayout();
        layouts[2] = thirdPage;
        return layouts;
    }

    private KeyRow createExtendedLayout() {
        // A five-wide block of four lines. On the last line, columns 0–2 hold one cell each and
        // the cell starting at column 3 carries an int of 2, so 3 + 2 = 5 fills the width. Unlike
        // the other private rows, the title is null and both booleans are true. isAlternateMode()
        // swaps markers in three places: columns 3 and 4 of the first line and the wide last cell.
        return new KeyRow(null, 5, true, true, new GridCell[]{new GridCell(0, 0, Marker.EXTENDED_1), new GridCell(1, 0, Marker.EXTENDED_2), new GridCell(2, 0, Marker.EXTENDED_3), new GridCell(3, 0, isAlternateMode() ? Marker.EXTENDED_4_ALT : Marker.EXTENDED_4), new GridCell(4, 0, isAlternateMode() ? Marker.EXTENDED_5_ALT : Marker.EXTENDED_5), new GridCell(0, 1, Marker.EXTENDED_6), new GridCell(1, 1, Marker.EXTENDED_7), new GridCell(2, 1, Marker.EXTENDED_8), new GridCell(3, 1, Marker.EXTENDED_9), new GridCell(4, 1, Marker.EXTENDED_10), new GridCell(0, 2, Marker.EXTENDED_11), new GridCell(1, 2, Marker.EXTENDED_12), new GridCell(2, 2, Marker.EXTENDED_13), new GridCell(3, 2, Marker.EXTENDED_14), new GridCell(4, 2, Marker.EXTENDED_15), new GridCell(0, 3, Marker.EXTENDED_16), new GridCell(1, 3, Marker.EXTENDED_17), new GridCell(2, 3, Marker.EXTENDED_18), new GridCell(3, 3, 2, 1.0f, isAlternateMode() ? Marker.EXTENDED_19_ALT : Marker.EXTENDED_19)});
    }

    private KeyRow createAuxLayout() {
        return new KeyRow(StringDecoder.decode(""), 3, false, false, new GridCell[]{new GridCell(0, 0, Marker.AUX_1), new GridCell(1, 0, Marker.AUX_2), new GridCell(2, 0, null)});
    }

    private KeyRow createMemoryLayout(boolean includeFirstKey) {
        // Only the first cell depends on the argument; columns 1–3 always hold MEMORY_2–MEMORY_4.
        return new KeyRow(CalcState.decodeString(""), 4, false, false, new GridCell[]{new GridCell(0, 0, includeFirstKey ? Marker.MEMORY_1 : null), new GridCell(1, 0, Marker.MEMORY_2), new GridCell(2, 0, Marker.MEMORY_3), new GridCell(3, 0, Marker.MEMORY_4)});
    }

    public KeyRow[] getSecondaryLayouts() {
        // In both branches the result has three rows, and the first row holds the same four BASIC
        // markers in a six-wide row. With the flag on, the third row leaves columns 3 and 4 empty
        // and puts SECONDARY_6 in column 5.
        if (FeatureFlags.isActive()) {
            return new KeyRow[]{new KeyRow(StringDecoder.decode(""), 6, false, true, new GridCell[]{new GridCell(0, 0, Marker.BASIC_1), new GridCell(1, 0, Marker.BASIC_2), new GridCell(2, 0, Marker.BASIC_3), new GridCell(3, 0, Marker.BASIC_4)}), new KeyRow(CalcState.decodeString(""), 3, false, true, new GridCell[]{new GridCell(0, 0, Marker.SECONDARY_1), new GridCell(1, 0, Marker.SECONDARY_2), new GridCell(2, 0, null)}), new KeyRow(StringDecoder.decode(""), 6, false, true, new GridCell[]{new GridCell(0, 0, Marker.SECONDARY_3), new GridCell(1, 0, Marker.SECONDARY_4), new GridCell(2, 0, Marker.SECONDARY_5), new GridCell(3, 0, null), new GridCell(4, 0, null), new GridCell(5, 0, Marker.SECONDARY_6)})};
        }
        // With the flag off, the second row holds SECONDARY_3–5. The third row fills columns 0–4
        // with SECONDARY_7–11 and leaves column 5 empty.
        return new KeyRow[]{new KeyRow(CalcState.decodeString(""), 6, false, true, new GridCell[]{new GridCell(0, 0, Marker.BASIC_1), new GridCell(1, 0, Marker.BASIC_2), new GridCell(2, 0, Marker.BASIC_3), new GridCell(3, 0, Marker.BASIC_4)}), new KeyRow(StringDecoder.decode(""), 3, false, true, new GridCell[]{new GridCell(0, 0, Marker.SECONDARY_3), new GridCell(1, 0, Marker.SECONDARY_4), new GridCell(2, 0, Marker.SECONDARY_5)}), new KeyRow(CalcState.decodeString(""), 6, false, true, new GridCell[]{new GridCell(0, 0, Marker.SECONDARY_7), new GridCell(1, 0, Marker.SECONDARY_8), new GridCell(2, 0, Marker.SECONDARY_9), new GridCell(3, 0, Marker.SECONDARY_10), new GridCell(4, 0, Marker.SECONDARY_11), new GridCell(5, 0, null)})};
    }

    private KeyRow createBaseLayout(boolean primary) {
        if (primary) {
            // With the flag on, all six BASE markers sit one per column.
            if (FeatureFlags.isActive()) {
                return new KeyRow("", 6, false, true, new GridCell[]{new GridCell(0, 0, Marker.BASE_1), new GridCell(1, 0, Marker.BASE_2), new GridCell(2, 0, Marker.BASE_3), new GridCell(3, 0, Marker.BASE_4), new GridCell(4, 0, Marker.BASE_5), new GridCell(5, 0, Marker.BASE_6)});
            }
            // With the flag off, BASE_2 and BASE_4 drop out and BASE_3 moves to column 1, leaving
            // columns 2 and 3 empty. Column 3 uses the literal 0.5f rather than HALF_SCALE, so
            // editing that constant won't change this cell, while column 5 does use
            // ONE_HALF_SCALE.
            return new KeyRow("", 6, false, true, new GridCell[]{new GridCell(0, 0, Marker.BASE_1), new GridCell(1, 0, Marker.BASE_3), new GridCell(2, 0, null), new GridCell(3, 0, 1, 0.5f, null), new GridCell(4, 0, Marker.BASE_5), new GridCell(5, 0, 1, ONE_HALF_SCALE, Marker.BASE_6)});
        }
        return new KeyRow("", 6, false, true, new GridCell[]{new GridCell(0, 0, Marker.BASE_7), new GridCell(1, 0, Marker.BASE_8), new GridCell(2, 0, Marker.BASE_9), new GridCell(3, 0, Marker.BASE_10), new GridCell(4, 0, Marker.BASE_11), new GridCell(5, 0, Marker.BASE_12)});
    }

    private KeyRow createBasicLayout() {
        return new KeyRow(StringDecoder.decode(""), 6, false, true, new GridCell[]{new GridCell(0, 0, Marker.BASIC_1), new GridCell(1, 0, Marker.BASIC_2), new GridCell(2, 0, Marker.BASIC_3), new GridCell(3, 0, Marker.BASIC_4)});
    }

    public KeyRow[][] getAllLayouts() {
        // Unlike buildKeyLayouts, the first two pages make no mode checks. GRID_7 and GRID_8 are
        // fixed, the grid row has only six markers with columns 2 and 3 of its first line empty,
        // and the memory row drops MEMORY_1. The pages hold 3, 4 and 3 rows. The third page reuses
        // the numeric and extended factories, so the flag, FX mode and isAlternateMode() still
        // affect it.
        return new KeyRow[][]{new KeyRow[]{new KeyRow(StringDecoder.decode(""), 4, false, false, new GridCell[]{new GridCell(0, 0, Marker.OVERVIEW_1), new GridCell(0, 1, Marker.OVERVIEW_2), new GridCell(1, 0, Marker.OVERVIEW_3), new GridCell(1, 1, Marker.OVERVIEW_4), new GridCell(2, 0, Marker.OVERVIEW_5), new GridCell(2, 1, Marker.OVERVIEW_6), new GridCell(3, 0, Marker.OVERVIEW_7)}), new KeyRow(CalcState.decodeString(""), 4, false, false, new GridCell[]{new GridCell(0, 0, Marker.GRID_1), new GridCell(1, 0, Marker.GRID_2), new GridCell(2, 0, null), new GridCell(3, 0, null), new GridCell(0, 1, Marker.GRID_4), new GridCell(1, 1, Marker.GRID_5), new GridCell(0, 2, Marker.GRID_7), new GridCell(1, 2, Marker.GRID_8)}), createMemoryLayout(false)}, new KeyRow[]{new KeyRow(StringDecoder.decode(""), 3, false, false, new GridCell[]{new GridCell(0, 0, Marker.OVERVIEW_8), new GridCell(0, 1, Marker.OVERVIEW_9), new GridCell(1, 0, Marker.OVERVIEW_10), new GridCell(1, 1, Marker.OVERVIEW_11), new GridCell(2, 0, Marker.OVERVIEW_12), new GridCell(2, 1, Marker.OVERVIEW_13)}), new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, Marker.OVERVIEW_14), new GridCell(0, 1, Marker.OVERVIEW_15), new GridCell(2, 0, null), new GridCell(1, 0, Marker.OVERVIEW_16), new GridCell(1, 1, Marker.OVERVIEW_17)}), createFunctionLayout(), createOperatorLayout()}, new KeyRow[]{createNumericLayout(), createBaseLayout(false), createExtendedLayout()}};
    }

    public KeyRow[] getBasicLayouts() {
        if (FeatureFlags.isActive()) {
            // With the flag on, the second row's three cells carry ints 4, 1 and 1, which add up
            // to the row's 6. This places BASE_6 alone in column 5 after two empty spans.
            return new KeyRow[]{createBasicLayout(), new KeyRow("", 6, false, true, new GridCell[]{new GridCell(0, 0, 4, 1.0f, null), new GridCell(4, 0, 1, 0.5f, null), new GridCell(5, 0, 1, ONE_HALF_SCALE, Marker.BASE_6)})};
        }
        // With the flag off, the second row shrinks to a single one-wide cell holding BASE_6.
        return new KeyRow[]{createBasicLayout(), new KeyRow("", 1, false, true, new GridCell[]{new GridCell(0, 0, Marker.BASE_6)})};
    }

    public KeyRow createTrigLayout() {
        // One line with six markers in columns 0–5 of a row whose int is 7.
        return new KeyRow(StringDecoder.decode(""), 7, false, false, new GridCell[]{new GridCell(0, 0, Marker.TRIG_1), new GridCell(1, 0, Marker.TRIG_2), new GridCell(2, 0, Marker.TRIG_3), new GridCell(3, 0, Marker.TRIG_4), new GridCell(4, 0, Marker.TRIG_5), new GridCell(5, 0, Marker.TRIG_6)});
    }

    @Override // com.lib.KeyLayout
    public boolean isCompact() {
        return false;
    }

    @Override // com.lib.KeyLayout
    public int getTopSpacing() {
        return -1;
    }

    @Override // com.lib.KeyLayout
    public int getVerticalScale() {
        return -1;
    }
}

/*
 * Builds the calculator's key layout tables as KeyRow objects, each holding a label, an integer,
 * two flags and an array of GridCell entries that place a Marker, or null for an empty key, at a
 * column and row. buildKeyLayouts and getAllLayouts return three groups of rows, while
 * getSecondaryLayouts and getBasicLayouts return flat arrays. Private helpers build rows used by
 * both grouped tables, and two of them pick their cells from a flag the caller passes in. No state
 * is kept beyond the two scale constants, so every call builds new rows and reads isFullLayout()
 * and FeatureFlags.isActive() at that moment.
 */
package com.lib;

public final class ButtonLayouts extends CalculatorKeyLayouts {

    /**
     * Fourth GridCell argument for the empty cell of the flagged second row in getBasicLayouts,
     * which sits next to the WIDE_SCALE cell.
     */
    public static final float HALF_SCALE = 0.5f;
    public static final float WIDE_SCALE = 1.5f;

    // The first key is left empty when calculatorEnabled is false.
    private KeyRow createBaseLayout(boolean calculatorEnabled) {
        KeyRow row;
        // buildKeyLayouts calls this with true and getAllLayouts with false, so only the first
        // table puts BASE_0 at cell (0,0), while the other three cells are the same in both.
        row = new KeyRow(CheckableGroup.decodeString(""), 4, false, false,
        new GridCell[]{new GridCell(0, 0, calculatorEnabled ? Marker.BASE_0 : null), new GridCell(1, 0, Marker.BASE_1), new GridCell(2, 0, Marker.BASE_2), new GridCell(3, 0, Marker.BASE_3)});
        return row;
    }

    /**
     * Used at the start of the bottom group in both buildKeyLayouts and getAllLayouts; both forms
     * pass 6, but the compact form has only two cells and puts NUMERIC_5 at column 1 instead of
     * column 5.
     */
    private KeyRow createNumericLayout() {
        // isFullLayout() is inherited and read on every call, so a table takes whichever form it
        // returns at the moment the table is built.
        if (isFullLayout()) {
            return new KeyRow(SelectionState2.decode(""), 6, false, false,
            new GridCell[]{new GridCell(0, 0, Marker.NUMERIC_0), new GridCell(1, 0, Marker.NUMERIC_1), new GridCell(2, 0, Marker.NUMERIC_2), new GridCell(3, 0, null), new GridCell(4, 0, null), new GridCell(5, 0, Marker.NUMERIC_5)});
        }
        return new KeyRow(CheckableGroup.decodeString(""), 6, false, false,
        new GridCell[]{new GridCell(0, 0, Marker.NUMERIC_COMPACT_0), new GridCell(1, 0, Marker.NUMERIC_5)});
    }

    /**
     * Used in the middle groups of both grouped tables; each call returns a new row, so the two
     * tables never hold the same instance.
     */
    private KeyRow buildStatsLayout() {
        return new KeyRow(CheckableGroup.decodeString(""), 3, false, false,
        new GridCell[]{new GridCell(0, 0, Marker.STATS_0), new GridCell(1, 0, Marker.STATS_1), new GridCell(2, 0, Marker.STATS_2)});
    }

    /**
     * Starts both branches of getBasicLayouts; its fourth argument is true, unlike the rows in the
     * grouped tables apart from the memory and bottom rows.
     */
    private KeyRow createAuxLayout() {
        return new KeyRow(CheckableGroup.decodeString(""), 6, false, true,
        new GridCell[]{new GridCell(0, 0, Marker.AUX_0), new GridCell(1, 0, Marker.AUX_1), new GridCell(2, 0, Marker.AUX_2), new GridCell(3, 0, Marker.AUX_3)});
    }

    /**
     * Used unchanged in the middle groups of buildKeyLayouts and getAllLayouts.
     */
    private KeyRow createOperatorLayout() {
        return new KeyRow(SelectionState2.decode(""), 3, false, false,
        new GridCell[]{new GridCell(0, 0, Marker.OPERATOR_0), new GridCell(1, 0, Marker.OPERATOR_1), new GridCell(2, 0, Marker.OPERATOR_2)});
    }

    /**
     * Overrides the base-class hook and returns a new row with six TRIG markers at columns 0 to 5
     * of row 0, passing 7 as its integer.
     */
    @Override
    public KeyRow createTrigLayout() {
        return new KeyRow(SelectionState2.decode(""), 7, false, false,
        new GridCell[]{new GridCell(0, 0, Marker.TRIG_0), new GridCell(1, 0, Marker.TRIG_1), new GridCell(2, 0, Marker.TRIG_2), new GridCell(3, 0, Marker.TRIG_3), new GridCell(4, 0, Marker.TRIG_4), new GridCell(5, 0, Marker.TRIG_5)});
    }

    /**
     * Only the first two of its three columns carry markers, and the cell at column 2 is null.
     */
    private KeyRow createBasicLayout() {
        return new KeyRow(CheckableGroup.decodeString(""), 3, false, false,
        new GridCell[]{new GridCell(0, 0, Marker.BASIC_0), new GridCell(1, 0, Marker.BASIC_1), new GridCell(2, 0, null)});
    }

    /**
     * Returns groups of 3, 5 and 4 rows. The top group's second row lists its 3x3 block first and
     * its column-3 cells last, so the order of cells in the array does not have to follow the grid
     * order.
     */
    @Override
    public KeyRow[][] buildKeyLayouts() {
        // In the bottom group the first row has six cells but a marker only at column 5.
        return new KeyRow[][]{
                // top
                {new KeyRow(SelectionState2.decode(""), 4, false, false,
                        new GridCell[]{new GridCell(0, 0, Marker.TOP_00), new GridCell(1, 0, Marker.TOP_10), new GridCell(2, 0, Marker.TOP_20),
                                new GridCell(3, 0, Marker.TOP_30),
                                new GridCell(0, 1, Marker.TOP_01), new GridCell(1, 1, Marker.TOP_11), new GridCell(2, 1, Marker.TOP_21),
                                new GridCell(3, 1, Marker.TOP_31)}),
                        new KeyRow(CheckableGroup.decodeString(""), 4, false, false,
                                new GridCell[]{new GridCell(0, 0, Marker.GRID_00), new GridCell(1, 0, Marker.GRID_10), new GridCell(2, 0, Marker.GRID_20),
                                        new GridCell(0, 1, Marker.GRID_01), new GridCell(1, 1, Marker.GRID_11), new GridCell(2, 1, Marker.GRID_21),
                                        new GridCell(0, 2, Marker.GRID_02), new GridCell(1, 2, Marker.GRID_12), new GridCell(2, 2, Marker.GRID_22),
                                        new GridCell(3, 0, Marker.GRID_30), new GridCell(3, 1, Marker.GRID_31), new GridCell(3, 2, Marker.GRID_32)}),
                        createBaseLayout(true)},
                // middle
                {new KeyRow(SelectionState2.decode(""), 3, false, false,
                        new GridCell[]{new GridCell(0, 0, Marker.MIDDLE_0), new GridCell(1, 0, Marker.MIDDLE_1), new GridCell(2, 0, null)}),
                        createOperatorLayout(),
                        buildStatsLayout(),
                        createBasicLayout(),
                        new KeyRow(CheckableGroup.decodeString(""), 3, false, false,
                                new GridCell[]{new GridCell(0, 0, Marker.MIDDLE_EXTRA_0), new GridCell(1, 0, null), new GridCell(2, 0, null)})},
                // bottom
                {new KeyRow(SelectionState2.decode(""), 6, false, false,
                        new GridCell[]{new GridCell(0, 0, null), new GridCell(1, 0, null), new GridCell(2, 0, null),
                                new GridCell(3, 0, null), new GridCell(4, 0, null), new GridCell(5, 0, Marker.BOTTOM_5)}),
                        createNumericLayout(),
                        createMemoryLayout(true),
                        buildBottomLayout()}
        };
    }

    /**
     * All three rows pass true as the fourth argument. The first repeats createAuxLayout's four
     * AUX cells under a SelectionState2 label, and the other two have null labels and contain only
     * null cells, three and six of them.
     */
    @Override
    public KeyRow[] getSecondaryLayouts() {
        return new KeyRow[]{
                new KeyRow(SelectionState2.decode(""), 6, false, true,
                        new GridCell[]{new GridCell(0, 0, Marker.AUX_0), new GridCell(1, 0, Marker.AUX_1),
                                new GridCell(2, 0, Marker.AUX_2), new GridCell(3, 0, Marker.AUX_3)}),
                new KeyRow(null, 3, false, true, new GridCell[]{new GridCell(0, 0, null), new GridCell(1, 0, null), new GridCell(2, 0, null)}),
                new KeyRow(null, 6, false, true,
                        new GridCell[]{new GridCell(0, 0, null), new GridCell(1, 0, null), new GridCell(2, 0, null),
                                new GridCell(3, 0, null), new GridCell(4, 0, null), new GridCell(5, 0, null)})};
    }

    /**
     * Called with true from buildKeyLayouts and with false from getAllLayouts. The alternate row
     * leaves columns 4 and 5 null, while the other fills all six with MEMORY markers, and both
     * pass a plain empty label.
     */
    private KeyRow createMemoryLayout(boolean alternateProgram) {
        if (alternateProgram) {
            return new KeyRow("", 6, false, true,
            new GridCell[]{new GridCell(0, 0, Marker.MEMORY_ALT_0), new GridCell(1, 0, Marker.MEMORY_ALT_1), new GridCell(2, 0, Marker.MEMORY_ALT_2), new GridCell(3, 0, Marker.MEMORY_ALT_3), new GridCell(4, 0, null), new GridCell(5, 0, null)});
        }
        return new KeyRow("", 6, false, true,
        new GridCell[]{new GridCell(0, 0, Marker.MEMORY_0), new GridCell(1, 0, Marker.MEMORY_1), new GridCell(2, 0, Marker.MEMORY_2), new GridCell(3, 0, Marker.MEMORY_3), new GridCell(4, 0, Marker.MEMORY_4), new GridCell(5, 0, Marker.MEMORY_5)});
    }

    /**
     * The only row in this class whose third argument is true. Rows 0 to 2 fill columns 0 to 4 and
     * row 3 fills columns 0 to 2, making 18 marker cells. The last cell uses the five-argument
     * form at column 3 with the value 2, which matches the two columns, 3 and 4, still free in
     * that row.
     */
    private KeyRow buildBottomLayout() {
        return new KeyRow(null, 5, true, true,
                new GridCell[]{new GridCell(0, 0, Marker.KEYPAD_00), new GridCell(1, 0, Marker.KEYPAD_10), new GridCell(2, 0, Marker.KEYPAD_20),
                        new GridCell(3, 0, Marker.KEYPAD_30), new GridCell(4, 0, Marker.KEYPAD_40),
                        new GridCell(0, 1, Marker.KEYPAD_01), new GridCell(1, 1, Marker.KEYPAD_11), new GridCell(2, 1, Marker.KEYPAD_21),
                        new GridCell(3, 1, Marker.KEYPAD_31), new GridCell(4, 1, Marker.KEYPAD_41),
                        new GridCell(0, 2, Marker.KEYPAD_02), new GridCell(1, 2, Marker.KEYPAD_12), new GridCell(2, 2, Marker.KEYPAD_22),
                        new GridCell(3, 2, Marker.KEYPAD_32), new GridCell(4, 2, Marker.KEYPAD_42),
                        new GridCell(0, 3, Marker.KEYPAD_03), new GridCell(1, 3, Marker.KEYPAD_13),
                        new GridCell(2, 3, Marker.KEYPAD_23), new GridCell(3, 3, 2, 1.0f, null)});
    }

    /**
     * Returns groups of 3, 4 and 3 rows, using createBaseLayout(false) and
     * createMemoryLayout(false) and leaving out createBasicLayout. The cells of the top and middle
     * rows are listed column by column, and the top row's column 3 has only row 0, giving seven
     * cells.
     */
    @Override
    public KeyRow[][] getAllLayouts() {
        return new KeyRow[][]{
                new KeyRow[]{new KeyRow(SelectionState2.decode(""), 4, false, false,
                        new GridCell[]{new GridCell(0, 0, Marker.ALL_TOP_00), new GridCell(0, 1, Marker.ALL_TOP_01), new GridCell(1, 0, Marker.ALL_TOP_10),
                                new GridCell(1, 1, Marker.ALL_TOP_11), new GridCell(2, 0, Marker.ALL_TOP_20), new GridCell(2, 1, Marker.ALL_TOP_21), new GridCell(3, 0, Marker.ALL_TOP_30)}),
                        new KeyRow(CheckableGroup.decodeString(""), 4, false, false,
                                new GridCell[]{new GridCell(0, 0, Marker.GRID_00), new GridCell(1, 0, Marker.GRID_10), new GridCell(0, 1, Marker.GRID_01),
                                        new GridCell(1, 1, Marker.GRID_11), new GridCell(0, 2, Marker.GRID_02), new GridCell(1, 2, Marker.GRID_12)}), createBaseLayout(false)},
                new KeyRow[]{new KeyRow(SelectionState2.decode(""), 3, false, false,
                        new GridCell[]{new GridCell(0, 0, Marker.ALL_MIDDLE_00), new GridCell(0, 1, Marker.ALL_MIDDLE_01), new GridCell(1, 0, Marker.ALL_MIDDLE_10),
                                new GridCell(1, 1, Marker.ALL_MIDDLE_11), new GridCell(2, 0, Marker.ALL_MIDDLE_20), new GridCell(2, 1, Marker.ALL_MIDDLE_21)}),
                        new KeyRow(CheckableGroup.decodeString(""), 3, false, false,
                                new GridCell[]{new GridCell(0, 0, Marker.ALL_GRID_00), new GridCell(0, 1, Marker.ALL_GRID_01), new GridCell(1, 0, Marker.ALL_GRID_10),
                                        new GridCell(1, 1, Marker.ALL_GRID_11)}), createOperatorLayout(), buildStatsLayout()},
                new KeyRow[]{createNumericLayout(), createMemoryLayout(false), buildBottomLayout()}
        };
    }

    /**
     * FeatureFlags.isActive() is checked on every call. When it is on, the second row's third
     * values 4, 1 and 1 add up to its 6 columns, and the x positions 0, 4 and 5 follow from them,
     * so BASIC_ROW_KEY at column 5 is scaled by WIDE_SCALE. When it is off, the second row passes
     * 1 and holds only that key.
     */
    @Override
    public KeyRow[] getBasicLayouts() {
        if (FeatureFlags.isActive()) {
            return new KeyRow[]{createAuxLayout(),
                    new KeyRow("", 6, false, true,
                            new GridCell[]{new GridCell(0, 0, 4, 1.0f, null),
                                    new GridCell(4, 0, 1, HALF_SCALE, null), new GridCell(5, 0, 1, WIDE_SCALE, Marker.BASIC_ROW_KEY)})};
        }
        return new KeyRow[]{createAuxLayout(), new KeyRow("", 1, false, true, new GridCell[]{new GridCell(0, 0, Marker.BASIC_ROW_KEY)})};
    }
}

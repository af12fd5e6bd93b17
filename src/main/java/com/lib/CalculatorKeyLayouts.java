package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

public class CalculatorKeyLayouts extends KeyLayout {
    public static final float HALF_SCALE = 0.5f;
    public static final float ONE_HALF_SCALE = 1.5f;
    public static final KeyRow defaultLayout = new KeyRow(null, 3, false, true, new GridCell[]{new GridCell(0, 0, 3, 1.0f, null)});

    private KeyRow createOperatorLayout() {
        return new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.OPERATOR_1), new GridCell(1, 0, CellStyle.OPERATOR_2), new GridCell(2, 0, CellStyle.OPERATOR_3)});
    }

    private KeyRow createNumericLayout() {
        if (CalculatorState.isActive() && CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.F) {
            return new KeyRow(LabelResolver.resolve(""), 6, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.NUMERIC_1), new GridCell(1, 0, CellStyle.NUMERIC_2), new GridCell(2, 0, CellStyle.NUMERIC_3), new GridCell(3, 0, CellStyle.NUMERIC_4), new GridCell(4, 0, null), new GridCell(5, 0, null), new GridCell(0, 1, CellStyle.NUMERIC_5), new GridCell(1, 1, CellStyle.NUMERIC_6), new GridCell(2, 1, CellStyle.NUMERIC_7)});
        }
        return new KeyRow(CalcState.decodeString(""), 6, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.NUMERIC_8), new GridCell(1, 0, CellStyle.NUMERIC_9), new GridCell(2, 0, CellStyle.NUMERIC_1), new GridCell(3, 0, CellStyle.NUMERIC_2), new GridCell(4, 0, CellStyle.NUMERIC_4), new GridCell(5, 0, CellStyle.NUMERIC_3)});
    }

    private KeyRow createFunctionLayout() {
        return new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.FUNCTION_1), new GridCell(1, 0, CellStyle.FUNCTION_2), new GridCell(2, 0, CellStyle.FUNCTION_3)});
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

    public KeyRow[][] buildKeyLayouts() {
        KeyRow[][] layouts = new KeyRow[3][];
        KeyRow[] firstPage = new KeyRow[3];
        firstPage[0] = new KeyRow(CalcState.decodeString(""), 4, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.MAIN_1), new GridCell(1, 0, CellStyle.MAIN_2), new GridCell(2, 0, CellStyle.MAIN_3), new GridCell(3, 0, CellStyle.MAIN_4), new GridCell(0, 1, CellStyle.MAIN_5), new GridCell(1, 1, CellStyle.MAIN_6), new GridCell(2, 1, CellStyle.MAIN_7), new GridCell(3, 1, CellStyle.MAIN_8)});
        firstPage[1] = new KeyRow(LabelResolver.resolve(""), 4, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.GRID_1), new GridCell(1, 0, CellStyle.GRID_2), new GridCell(2, 0, CellStyle.GRID_3), new GridCell(0, 1, CellStyle.GRID_4), new GridCell(1, 1, CellStyle.GRID_5), new GridCell(2, 1, CellStyle.GRID_6), new GridCell(0, 2, isAlternateMode() ? CellStyle.GRID_7_ALT : CellStyle.GRID_7), new GridCell(1, 2, isSecondaryMode() ? CellStyle.GRID_8_SECONDARY : isAlternateMode() ? CellStyle.GRID_8_ALT : CellStyle.GRID_8), new GridCell(2, 2, isSecondaryMode() ? CellStyle.GRID_9_SECONDARY : isAlternateMode() ? CellStyle.GRID_9_ALT : CellStyle.GRID_9), new GridCell(3, 0, CellStyle.GRID_10), new GridCell(3, 1, CellStyle.GRID_11), new GridCell(3, 2, CellStyle.GRID_12)});
        firstPage[2] = createMemoryLayout(true);
        layouts[0] = firstPage;
        KeyRow[] secondPage = new KeyRow[5];
        secondPage[0] = CalculatorState.isActive() ? new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.ACTIVE_ROW_1), new GridCell(1, 0, CellStyle.ACTIVE_ROW_2), new GridCell(2, 0, null)}) : new KeyRow(LabelResolver.resolve(""), 3, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.INACTIVE_ROW_1), new GridCell(1, 0, CellStyle.INACTIVE_ROW_2), new GridCell(2, 0, CellStyle.INACTIVE_ROW_3)});
        secondPage[1] = createFunctionLayout();
        secondPage[2] = createOperatorLayout();
        secondPage[3] = createAuxLayout();
        secondPage[4] = new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.TAIL_ROW_1), new GridCell(1, 0, CellStyle.TAIL_ROW_2), new GridCell(2, 0, null)});
        layouts[1] = secondPage;
        KeyRow[] thirdPage = new KeyRow[3];
        thirdPage[0] = createNumericLayout();
        thirdPage[1] = createBaseLayout(true);
        thirdPage[2] = createExtendedLayout();
        layouts[2] = thirdPage;
        return layouts;
    }

    private KeyRow createExtendedLayout() {
        return new KeyRow(null, 5, true, true, new GridCell[]{new GridCell(0, 0, CellStyle.EXTENDED_1), new GridCell(1, 0, CellStyle.EXTENDED_2), new GridCell(2, 0, CellStyle.EXTENDED_3), new GridCell(3, 0, isAlternateMode() ? CellStyle.EXTENDED_4_ALT : CellStyle.EXTENDED_4), new GridCell(4, 0, isAlternateMode() ? CellStyle.EXTENDED_5_ALT : CellStyle.EXTENDED_5), new GridCell(0, 1, CellStyle.EXTENDED_6), new GridCell(1, 1, CellStyle.EXTENDED_7), new GridCell(2, 1, CellStyle.EXTENDED_8), new GridCell(3, 1, CellStyle.EXTENDED_9), new GridCell(4, 1, CellStyle.EXTENDED_10), new GridCell(0, 2, CellStyle.EXTENDED_11), new GridCell(1, 2, CellStyle.EXTENDED_12), new GridCell(2, 2, CellStyle.EXTENDED_13), new GridCell(3, 2, CellStyle.EXTENDED_14), new GridCell(4, 2, CellStyle.EXTENDED_15), new GridCell(0, 3, CellStyle.EXTENDED_16), new GridCell(1, 3, CellStyle.EXTENDED_17), new GridCell(2, 3, CellStyle.EXTENDED_18), new GridCell(3, 3, 2, 1.0f, isAlternateMode() ? CellStyle.EXTENDED_19_ALT : CellStyle.EXTENDED_19)});
    }

    private KeyRow createAuxLayout() {
        return new KeyRow(LabelResolver.resolve(""), 3, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.AUX_1), new GridCell(1, 0, CellStyle.AUX_2), new GridCell(2, 0, null)});
    }

    private KeyRow createMemoryLayout(boolean includeFirstKey) {
        return new KeyRow(CalcState.decodeString(""), 4, false, false, new GridCell[]{new GridCell(0, 0, includeFirstKey ? CellStyle.MEMORY_1 : null), new GridCell(1, 0, CellStyle.MEMORY_2), new GridCell(2, 0, CellStyle.MEMORY_3), new GridCell(3, 0, CellStyle.MEMORY_4)});
    }

    public KeyRow[] getSecondaryLayouts() {
        if (CalculatorState.isActive()) {
            return new KeyRow[]{new KeyRow(LabelResolver.resolve(""), 6, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.BASIC_1), new GridCell(1, 0, CellStyle.BASIC_2), new GridCell(2, 0, CellStyle.BASIC_3), new GridCell(3, 0, CellStyle.BASIC_4)}), new KeyRow(CalcState.decodeString(""), 3, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.SECONDARY_1), new GridCell(1, 0, CellStyle.SECONDARY_2), new GridCell(2, 0, null)}), new KeyRow(LabelResolver.resolve(""), 6, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.SECONDARY_3), new GridCell(1, 0, CellStyle.SECONDARY_4), new GridCell(2, 0, CellStyle.SECONDARY_5), new GridCell(3, 0, null), new GridCell(4, 0, null), new GridCell(5, 0, CellStyle.SECONDARY_6)})};
        }
        return new KeyRow[]{new KeyRow(CalcState.decodeString(""), 6, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.BASIC_1), new GridCell(1, 0, CellStyle.BASIC_2), new GridCell(2, 0, CellStyle.BASIC_3), new GridCell(3, 0, CellStyle.BASIC_4)}), new KeyRow(LabelResolver.resolve(""), 3, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.SECONDARY_3), new GridCell(1, 0, CellStyle.SECONDARY_4), new GridCell(2, 0, CellStyle.SECONDARY_5)}), new KeyRow(CalcState.decodeString(""), 6, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.SECONDARY_7), new GridCell(1, 0, CellStyle.SECONDARY_8), new GridCell(2, 0, CellStyle.SECONDARY_9), new GridCell(3, 0, CellStyle.SECONDARY_10), new GridCell(4, 0, CellStyle.SECONDARY_11), new GridCell(5, 0, null)})};
    }

    private KeyRow createBaseLayout(boolean primary) {
        if (primary) {
            if (CalculatorState.isActive()) {
                return new KeyRow("", 6, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.BASE_1), new GridCell(1, 0, CellStyle.BASE_2), new GridCell(2, 0, CellStyle.BASE_3), new GridCell(3, 0, CellStyle.BASE_4), new GridCell(4, 0, CellStyle.BASE_5), new GridCell(5, 0, CellStyle.BASE_6)});
            }
            return new KeyRow("", 6, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.BASE_1), new GridCell(1, 0, CellStyle.BASE_3), new GridCell(2, 0, null), new GridCell(3, 0, 1, 0.5f, null), new GridCell(4, 0, CellStyle.BASE_5), new GridCell(5, 0, 1, ONE_HALF_SCALE, CellStyle.BASE_6)});
        }
        return new KeyRow("", 6, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.BASE_7), new GridCell(1, 0, CellStyle.BASE_8), new GridCell(2, 0, CellStyle.BASE_9), new GridCell(3, 0, CellStyle.BASE_10), new GridCell(4, 0, CellStyle.BASE_11), new GridCell(5, 0, CellStyle.BASE_12)});
    }

    private KeyRow createBasicLayout() {
        return new KeyRow(LabelResolver.resolve(""), 6, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.BASIC_1), new GridCell(1, 0, CellStyle.BASIC_2), new GridCell(2, 0, CellStyle.BASIC_3), new GridCell(3, 0, CellStyle.BASIC_4)});
    }

    public KeyRow[][] getAllLayouts() {
        return new KeyRow[][]{new KeyRow[]{new KeyRow(LabelResolver.resolve(""), 4, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.OVERVIEW_1), new GridCell(0, 1, CellStyle.OVERVIEW_2), new GridCell(1, 0, CellStyle.OVERVIEW_3), new GridCell(1, 1, CellStyle.OVERVIEW_4), new GridCell(2, 0, CellStyle.OVERVIEW_5), new GridCell(2, 1, CellStyle.OVERVIEW_6), new GridCell(3, 0, CellStyle.OVERVIEW_7)}), new KeyRow(CalcState.decodeString(""), 4, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.GRID_1), new GridCell(1, 0, CellStyle.GRID_2), new GridCell(2, 0, null), new GridCell(3, 0, null), new GridCell(0, 1, CellStyle.GRID_4), new GridCell(1, 1, CellStyle.GRID_5), new GridCell(0, 2, CellStyle.GRID_7), new GridCell(1, 2, CellStyle.GRID_8)}), createMemoryLayout(false)}, new KeyRow[]{new KeyRow(LabelResolver.resolve(""), 3, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.OVERVIEW_8), new GridCell(0, 1, CellStyle.OVERVIEW_9), new GridCell(1, 0, CellStyle.OVERVIEW_10), new GridCell(1, 1, CellStyle.OVERVIEW_11), new GridCell(2, 0, CellStyle.OVERVIEW_12), new GridCell(2, 1, CellStyle.OVERVIEW_13)}), new KeyRow(CalcState.decodeString(""), 3, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.OVERVIEW_14), new GridCell(0, 1, CellStyle.OVERVIEW_15), new GridCell(2, 0, null), new GridCell(1, 0, CellStyle.OVERVIEW_16), new GridCell(1, 1, CellStyle.OVERVIEW_17)}), createFunctionLayout(), createOperatorLayout()}, new KeyRow[]{createNumericLayout(), createBaseLayout(false), createExtendedLayout()}};
    }

    public KeyRow[] getBasicLayouts() {
        if (CalculatorState.isActive()) {
            return new KeyRow[]{createBasicLayout(), new KeyRow("", 6, false, true, new GridCell[]{new GridCell(0, 0, 4, 1.0f, null), new GridCell(4, 0, 1, 0.5f, null), new GridCell(5, 0, 1, ONE_HALF_SCALE, CellStyle.BASE_6)})};
        }
        return new KeyRow[]{createBasicLayout(), new KeyRow("", 1, false, true, new GridCell[]{new GridCell(0, 0, CellStyle.BASE_6)})};
    }

    public KeyRow createTrigLayout() {
        return new KeyRow(LabelResolver.resolve(""), 7, false, false, new GridCell[]{new GridCell(0, 0, CellStyle.TRIG_1), new GridCell(1, 0, CellStyle.TRIG_2), new GridCell(2, 0, CellStyle.TRIG_3), new GridCell(3, 0, CellStyle.TRIG_4), new GridCell(4, 0, CellStyle.TRIG_5), new GridCell(5, 0, CellStyle.TRIG_6)});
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

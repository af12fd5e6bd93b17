/*
 * Supplies four keypad layout tables, each a new two-dimensional array of IndexedPair rows built
 * on every call. Each cell pairs a number with a main Marker and an alternate Marker, and
 * Marker.NONE fills a slot that has no label. The primary and alternate tables read the calculator
 * mode from the CalculatorEngine singleton at call time, so two cells in their last row differ
 * between EXTENDED and other modes. The fixed and compact tables do not depend on the mode. Rows
 * are not all the same length, so callers must use each row's own length.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

/**
 * Keyboard layout tables for the calculator keypads.
 */
public final class KeyMapProvider extends LayoutTables {

	/**
	 * The fixed table has four rows of five cells numbered 0 to 4. In its last row, cells 3 and 4
	 * are fully blank and cell 1 has only an alternate marker.
	 */
	@Override
	public IndexedPair[][] getFixedTable() {
		// Rows 0 to 2 have a main marker in every cell. Their alternate is NONE for cells 0 to 3
		// of row 0 and for cell 2 of rows 1 and 2.
		IndexedPair[][] layout = new IndexedPair[][]{
				new IndexedPair[]{
						new IndexedPair(0, Marker.FIXED_R0_C0, Marker.NONE),
						new IndexedPair(1, Marker.FIXED_R0_C1, Marker.NONE),
						new IndexedPair(2, Marker.FIXED_R0_C2, Marker.NONE),
						new IndexedPair(3, Marker.FIXED_R0_C3, Marker.NONE),
						new IndexedPair(4, Marker.FIXED_R0_C4, Marker.FIXED_R0_C4_ALT)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.FIXED_R1_C0, Marker.FIXED_R1_C0_ALT),
						new IndexedPair(1, Marker.FIXED_R1_C1, Marker.FIXED_R1_C1_ALT),
						new IndexedPair(2, Marker.FIXED_R1_C2, Marker.NONE),
						new IndexedPair(3, Marker.FIXED_R1_C3, Marker.FIXED_R1_C3_ALT),
						new IndexedPair(4, Marker.FIXED_R1_C4, Marker.FIXED_R1_C4_ALT)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.FIXED_R2_C0, Marker.FIXED_R2_C0_ALT),
						new IndexedPair(1, Marker.FIXED_R2_C1, Marker.FIXED_R2_C1_ALT),
						new IndexedPair(2, Marker.FIXED_R2_C2, Marker.NONE),
						new IndexedPair(3, Marker.FIXED_R2_C3, Marker.FIXED_R2_C3_ALT),
						new IndexedPair(4, Marker.FIXED_R2_C4, Marker.FIXED_R2_C4_ALT)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.FIXED_R3_C0, Marker.FIXED_R3_C0_ALT),
						new IndexedPair(1, Marker.NONE, Marker.FIXED_R3_C1_ALT),
						new IndexedPair(2, Marker.FIXED_R3_C2, Marker.FIXED_R3_C2_ALT),
						new IndexedPair(3, Marker.NONE, Marker.NONE),
						new IndexedPair(4, Marker.NONE, Marker.NONE)
				},
		};
		return layout;
	}

	/**
	 * The primary table has a short first row of three cells numbered 0, 4 and 5, then four rows
	 * of six cells numbered 0 to 5. Because that top row skips 1 to 3, array index and cell number
	 * differ there: array index 1 holds number 4.
	 */
	@Override
	public IndexedPair[][] getPrimaryTable() {
		// The mode is read once here and used for both mode-dependent cells below. A later mode
		// change only shows up on the next call, not in an array already returned.
		CalculatorMode calculatorMode = CalculatorEngine.getInstance().getCalculatorMode();

		// In the last row, EXTENDED mode gives cell 2 the PRIMARY_R4_C2 pair and cell 3 the
		// PRIMARY_R4_C3_EXTENDED pair. Any other mode blanks cell 2 and gives cell 3 PRIMARY_R4_C3
		// with no alternate. Cell 5 of the last row and cell 1 of the second row are blank in
		// every mode.
		IndexedPair[][] layout = new IndexedPair[][]{
				new IndexedPair[]{
						new IndexedPair(0, Marker.PRIMARY_R0_C0, Marker.PRIMARY_R0_C0_ALT),
						new IndexedPair(4, Marker.PRIMARY_R0_C4, Marker.NONE),
						new IndexedPair(5, Marker.PRIMARY_R0_C5, Marker.PRIMARY_R0_C5_ALT),
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.PRIMARY_R1_C0, Marker.NONE),
						new IndexedPair(1, Marker.NONE, Marker.NONE),
						new IndexedPair(2, Marker.PRIMARY_R1_C2, Marker.NONE),
						new IndexedPair(3, Marker.PRIMARY_R1_C3, Marker.NONE),
						new IndexedPair(4, Marker.PRIMARY_R1_C4, Marker.PRIMARY_R1_C4_ALT),
						new IndexedPair(5, Marker.PRIMARY_R1_C5, Marker.NONE)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.PRIMARY_R2_C0, Marker.PRIMARY_R2_C0_ALT),
						new IndexedPair(1, Marker.PRIMARY_R2_C1, Marker.PRIMARY_R2_C1_ALT),
						new IndexedPair(2, Marker.PRIMARY_R2_C2, Marker.PRIMARY_R2_C2_ALT),
						new IndexedPair(3, Marker.PRIMARY_R2_C3, Marker.PRIMARY_R2_C3_ALT),
						new IndexedPair(4, Marker.PRIMARY_R2_C4, Marker.PRIMARY_R2_C4_ALT),
						new IndexedPair(5, Marker.PRIMARY_R2_C5, Marker.PRIMARY_R2_C5_ALT)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.PRIMARY_R3_C0, Marker.NONE),
						new IndexedPair(1, Marker.PRIMARY_R3_C1, Marker.PRIMARY_R3_C1_ALT),
						new IndexedPair(2, Marker.PRIMARY_R3_C2, Marker.PRIMARY_R3_C2_ALT),
						new IndexedPair(3, Marker.PRIMARY_R3_C3, Marker.PRIMARY_R3_C3_ALT),
						new IndexedPair(4, Marker.PRIMARY_R3_C4, Marker.PRIMARY_R3_C4_ALT),
						new IndexedPair(5, Marker.PRIMARY_R3_C5, Marker.PRIMARY_R3_C5_ALT)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.PRIMARY_R4_C0, Marker.NONE),
						new IndexedPair(1, Marker.PRIMARY_R4_C1, Marker.PRIMARY_R4_C1_ALT),
						new IndexedPair(2, calculatorMode == CalculatorMode.EXTENDED ? Marker.PRIMARY_R4_C2: Marker.NONE, calculatorMode == CalculatorMode.EXTENDED ? Marker.PRIMARY_R4_C2_ALT: Marker.NONE),
						(calculatorMode == CalculatorMode.EXTENDED ? new IndexedPair(3, Marker.PRIMARY_R4_C3_EXTENDED, Marker.PRIMARY_R4_C3_EXTENDED_ALT) : new IndexedPair(3, Marker.PRIMARY_R4_C3, Marker.NONE)),
						new IndexedPair(4, Marker.PRIMARY_R4_C4, Marker.NONE),
						new IndexedPair(5, Marker.NONE, Marker.NONE)
				},

		};
		return layout;
	}

	/**
	 * The compact table keeps the fixed table's shape of four rows of five cells and its main
	 * markers in rows 0 to 2, but swaps in COMPACT alternates for several cells. Its last row adds
	 * COMPACT main markers for cells 1 and 3 and leaves only cell 4 blank.
	 */
	@Override
	public IndexedPair[][] getCompactTable() {
		// Unlike the fixed table, every cell in rows 0 to 2 carries an alternate marker. Some
		// alternates are taken from another fixed cell; for example, cell 1 of row 1 uses
		// FIXED_R1_C0_ALT.
		IndexedPair[][] layout = new IndexedPair[][]{
				new IndexedPair[]{
						new IndexedPair(0, Marker.FIXED_R0_C0, Marker.COMPACT_R0_C0_ALT),
						new IndexedPair(1, Marker.FIXED_R0_C1, Marker.COMPACT_R0_C1_ALT),
						new IndexedPair(2, Marker.FIXED_R0_C2, Marker.COMPACT_R0_C2_ALT),
						new IndexedPair(3, Marker.FIXED_R0_C3, Marker.COMPACT_R0_C3_ALT),
						new IndexedPair(4, Marker.FIXED_R0_C4, Marker.FIXED_R0_C4_ALT)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.FIXED_R1_C0, Marker.COMPACT_R1_C0_ALT),
						new IndexedPair(1, Marker.FIXED_R1_C1, Marker.FIXED_R1_C0_ALT),
						new IndexedPair(2, Marker.FIXED_R1_C2, Marker.FIXED_R1_C1_ALT),
						new IndexedPair(3, Marker.FIXED_R1_C3, Marker.FIXED_R1_C3_ALT),
						new IndexedPair(4, Marker.FIXED_R1_C4, Marker.FIXED_R1_C4_ALT)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.FIXED_R2_C0, Marker.FIXED_R2_C0_ALT),
						new IndexedPair(1, Marker.FIXED_R2_C1, Marker.FIXED_R2_C1_ALT),
						new IndexedPair(2, Marker.FIXED_R2_C2, Marker.FIXED_R3_C2_ALT),
						new IndexedPair(3, Marker.FIXED_R2_C3, Marker.FIXED_R2_C3_ALT),
						new IndexedPair(4, Marker.FIXED_R2_C4, Marker.FIXED_R2_C4_ALT)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.FIXED_R3_C0, Marker.FIXED_R3_C0_ALT),
						new IndexedPair(1, Marker.COMPACT_R3_C1, Marker.FIXED_R3_C1_ALT),
						new IndexedPair(2, Marker.FIXED_R3_C2, Marker.COMPACT_R3_C2_ALT),
						new IndexedPair(3, Marker.COMPACT_R3_C3, Marker.COMPACT_R3_C3_ALT),
						new IndexedPair(4, Marker.NONE, Marker.NONE)
				},
		};
		return layout;
	}

	/**
	 * The alternate table has the primary table's shape and the same first row. Its last row reads
	 * the mode for cells 2 and 3 exactly as getPrimaryTable does.
	 */
	@Override
	public IndexedPair[][] getAlternateTable() {
		CalculatorMode calculatorMode = CalculatorEngine.getInstance().getCalculatorMode();

		// Rows 1 and 2 replace most cells with ALTERNATE markers, but row 1 keeps cells 2 and 3
		// from the primary table. Cell 5 of row 2 uses COMPACT_R1_C0_ALT as its main marker with
		// no alternate. Row 3 has ALTERNATE main markers and no alternates, and cells 0 and 1 of
		// the last row take the primary row-3 markers.
		IndexedPair[][] layout = new IndexedPair[][]{
				new IndexedPair[]{
						new IndexedPair(0, Marker.PRIMARY_R0_C0, Marker.PRIMARY_R0_C0_ALT),
						new IndexedPair(4, Marker.PRIMARY_R0_C4, Marker.NONE),
						new IndexedPair(5, Marker.PRIMARY_R0_C5, Marker.PRIMARY_R0_C5_ALT),
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.ALTERNATE_R1_C0, Marker.ALTERNATE_R1_C0_ALT),
						new IndexedPair(1, Marker.ALTERNATE_R1_C1, Marker.ALTERNATE_R1_C1_ALT),
						new IndexedPair(2, Marker.PRIMARY_R1_C2, Marker.NONE),
						new IndexedPair(3, Marker.PRIMARY_R1_C3, Marker.NONE),
						new IndexedPair(4, Marker.ALTERNATE_R1_C4, Marker.ALTERNATE_R1_C4_ALT),
						new IndexedPair(5, Marker.ALTERNATE_R1_C5, Marker.NONE)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.ALTERNATE_R2_C0, Marker.ALTERNATE_R2_C0_ALT),
						new IndexedPair(1, Marker.ALTERNATE_R2_C1, Marker.ALTERNATE_R2_C1_ALT),
						new IndexedPair(2, Marker.ALTERNATE_R2_C2, Marker.ALTERNATE_R2_C2_ALT),
						new IndexedPair(3, Marker.ALTERNATE_R2_C3, Marker.ALTERNATE_R2_C3_ALT),
						new IndexedPair(4, Marker.ALTERNATE_R2_C4, Marker.ALTERNATE_R2_C4_ALT),
						new IndexedPair(5, Marker.COMPACT_R1_C0_ALT, Marker.NONE)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.ALTERNATE_R3_C0, Marker.NONE),
						new IndexedPair(1, Marker.ALTERNATE_R3_C1, Marker.NONE),
						new IndexedPair(2, Marker.ALTERNATE_R3_C2, Marker.NONE),
						new IndexedPair(3, Marker.ALTERNATE_R3_C3, Marker.NONE),
						new IndexedPair(4, Marker.ALTERNATE_R3_C4, Marker.NONE),
						new IndexedPair(5, Marker.ALTERNATE_R3_C5, Marker.NONE)
				},
				new IndexedPair[]{
						new IndexedPair(0, Marker.PRIMARY_R3_C1, Marker.PRIMARY_R3_C2),
						new IndexedPair(1, Marker.PRIMARY_R3_C3, Marker.PRIMARY_R3_C3_ALT),
						new IndexedPair(2, calculatorMode == CalculatorMode.EXTENDED ? Marker.PRIMARY_R4_C2: Marker.NONE, calculatorMode == CalculatorMode.EXTENDED ? Marker.PRIMARY_R4_C2_ALT: Marker.NONE),
						(calculatorMode == CalculatorMode.EXTENDED ? new IndexedPair(3, Marker.PRIMARY_R4_C3_EXTENDED, Marker.PRIMARY_R4_C3_EXTENDED_ALT) : new IndexedPair(3, Marker.PRIMARY_R4_C3, Marker.NONE)),
						new IndexedPair(4, Marker.PRIMARY_R4_C4, Marker.NONE),
						new IndexedPair(5, Marker.NONE, Marker.NONE)
				},

		};
		return layout;
	}

	/**
	 * Returns the constant 5, independent of mode or table.
	 */
	@Override
	public int getTopSpacing() {
		return 5;
	}
}

/*
 * Holds two lookup tables that turn an enum constant into a fixed case number. Each array is
 * indexed by a constant's ordinal, so NBase.DEC.ordinal() selects the slot holding 3. The numbers
 * are assigned by name rather than by position, so switches built on these tables keep working if
 * the enums are reordered. Slots for constants not listed stay 0. Both tables are filled once in
 * the static initializer.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class ModeSwitchMaps2 {
	public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode = new int[NumberFSEMode.values().length];
	public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase;

	// A constant missing at runtime is simply left unmapped.
	static {
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.STANDARD.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.FRACTION.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.SEXAGESIMAL.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.ENGINEERING.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.ENGINEERING_SYMBOL.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		// The base table is sized from NBase.values() so every ordinal has a slot.
		$SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase = new int[NBase.values().length];
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.HEX.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.BIN.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.DEC.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.OCT.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
	}
}

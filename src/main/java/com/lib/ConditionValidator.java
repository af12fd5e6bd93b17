/*
 * Returns 0 when the row's named value passes isWithinRange against NumericEngine.TWO and
 * NumberComparator.getLimit(), otherwise -1.
 */
package com.lib;

public final class ConditionValidator extends ComparatorBase {

	@Override
	public int compare(ExpressionSimplifier engine, Expression parent, DataRow item) {
		int i = NumberComparator.isWithinRange(item.findByName(TouchState.decodeString("")).value, NumericEngine.TWO, NumberComparator.getLimit()) ? 0 : -1;
		return i;
	}

}

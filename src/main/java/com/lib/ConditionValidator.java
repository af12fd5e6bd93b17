package com.lib;

public final class ConditionValidator extends ComparatorBase {

	@Override
	public int compare(EvalContext engine, Expression parent, DataRow item) {
		int i = NumberComparator.isWithinRange(item.findByName(TouchState.decodeString("")).value, DecimalMath.TWO, NumberComparator.getLimit()) ? 0 : -1;
		return i;
	}

}

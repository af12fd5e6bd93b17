/*
 * Orders Integers in ascending order of their int values, returning 1, 0 or -1. The untyped
 * compare casts both arguments, so a non-Integer argument throws ClassCastException and a null one
 * throws NullPointerException.
 */
package com.lib;

import java.util.Comparator;

public final class IntegerComparator
implements Comparator {
    public final NumericEngine owner;

    @Override
    public int compare(Object object, Object object2) {
        return this.compareValues((Integer)object, (Integer)object2);
    }

    public int compareValues(Integer n, Integer n2) {
        if (n.intValue() > n2.intValue()) {
            return 1;
        }
        if (n.intValue() == n2.intValue()) {
            return 0;
        }
        return -1;
    }

    public IntegerComparator(NumericEngine decimalMath) {
        this.owner = decimalMath;
    }
}

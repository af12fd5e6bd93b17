/*
 * Builds a table indexed by Category ordinal that gives four constants the case numbers 1 to 4, so
 * a switch can branch on these small numbers.
 */
package com.lib;

// Maps Category constants to the case labels used when switching over them.
public final class CategorySwitchMap {
    /**
     * Sized from values() when the class loads; any ordinal without an entry keeps the default 0.
     */
    public static final int[] $SwitchMap$com$lib$Category = new int[Category.values().length];

    static {
        // Each assignment has its own try, so a constant absent at run time (NoSuchFieldError)
        // leaves only its own slot at 0 while the rest still fill.
        try {
            $SwitchMap$com$lib$Category[Category.PRIMARY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lib$Category[Category.SECONDARY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lib$Category[Category.TERTIARY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lib$Category[Category.QUATERNARY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}

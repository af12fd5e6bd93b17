package com.calculator.fx570es.casiocalculator.view.memory;

/**
 * What the memory screen is opened for: to store the current result into a slot or variable,
 * to recall a stored value into the calculator's input, or to insert one into the value being
 * edited (the value edit screen). The memory fragment's nested type, written under its binary
 * name as the code names it.
 */
public enum MemoryFragment$Mode {
    /**
     * MemoryActivity reads the mode with valueOf, so extras must carry these names, not EDIT or
     * SELECT.
     */
    STORE,
    RECALL,
    INSERT;

    /** Other names the code gives these constants. */
    public static final MemoryFragment$Mode EDIT = INSERT, SELECT = INSERT;
}

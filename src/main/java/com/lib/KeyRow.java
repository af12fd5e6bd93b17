/*
 * Holds one named row of grid cells with a tag and two flags, and works out at construction how
 * many column slots the cells span.
 */
package com.lib;

public final class KeyRow {

    public boolean compact;
    private String name;
    private int slotCount;
    public GridCell[] elements;
    private int tag;
    public boolean repeatable;

    public KeyRow(String name, int tag, boolean repeatable, boolean compact, GridCell[] elements) {
        this.name = name;
        this.tag = tag;
        this.repeatable = repeatable;
        this.elements = elements;
        this.compact = compact;
        // slotCount is the highest column plus one: columns 0, 2 and 1 give 3, and an empty array
        // gives 0. The array is kept by reference, so later edits to it do not update slotCount.
        this.slotCount = 0;
        for (GridCell element : elements) {
            this.slotCount = Math.max(this.slotCount, element.column + 1);
        }
    }

    public boolean isCompact() {
        return this.compact;
    }

    public String getName() {
        return this.name;
    }

    public boolean isRepeatable() {
        return this.repeatable;
    }

    public int getTag() {
        return this.tag;
    }

    public GridCell[] getElements() {
        return this.elements;
    }

    public int getSlotCount() {
        return this.slotCount;
    }
}

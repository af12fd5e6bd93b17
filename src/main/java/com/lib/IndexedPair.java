package com.lib;

public final class IndexedPair {
    public IndexedPair(int index, CellStyle style, CellStyle i) {
        this.index = index;
        this.first = style;
        this.second = i;
    }


    /**
     * Gets the first.
     *
     * @return Returns a CellStyle
     */
    public CellStyle getFirst() {
        return first;
    }

    /**
     * Gets the second.
     *
     * @return Returns a CellStyle
     */
    public CellStyle getSecond() {
        return second;
    }

    /**
     * Gets the index.
     *
     * @return Returns a int
     */
    public int getIndex() {
        return index;
    }


    public CellStyle first;
    public CellStyle second;
    public int index;

}

package com.lib;

public final class IndexedPair {
    public IndexedPair(int index, Marker style, Marker i) {
        this.index = index;
        this.first = style;
        this.second = i;
    }


    /**
     * Gets the first.
     *
     * @return Returns a Marker
     */
    public Marker getFirst() {
        return first;
    }

    /**
     * Gets the second.
     *
     * @return Returns a Marker
     */
    public Marker getSecond() {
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


    public Marker first;
    public Marker second;
    public int index;

}

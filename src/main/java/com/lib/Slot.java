/*
 * Mutable record of an index, a Marker and a count. The two-argument constructor sets count to 1.
 */
package com.lib;

public final class Slot {

    public Marker item;
    public int count;

    public int index;

    public Marker getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public Slot(int index, Marker item) {
        this.index = index;
        this.item = item;
        count = 1;
    }

    public int getIndex() {
        return index;
    }

    public Slot(int index, Marker item, int count) {
        this.index = index;
        this.item = item;
        this.count = count;
    }
}

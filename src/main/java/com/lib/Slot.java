package com.lib;

public final class Slot {

    public CellStyle item;
    public int count;

    public int index;

    public CellStyle getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public Slot(int index, CellStyle item) {
        this.index = index;
        this.item = item;
        count = 1;
    }

    public int getIndex() {
        return index;
    }

    public Slot(int index, CellStyle item, int count) {
        this.index = index;
        this.item = item;
        this.count = count;
    }
}

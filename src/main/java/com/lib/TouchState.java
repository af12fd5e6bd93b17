/*
 * Mutable record of six touch values (pivot, index, offset, start, extent, end) with getters,
 * setters, three derived values that add or subtract two fields, and a static decoder that XORs
 * characters with two alternating keys.
 */
package com.lib;

public final class TouchState {
    /**
     * Starts as NaN, so getPivotPlusOffset returns NaN until setPivot stores a number, since NaN
     * plus any float is NaN.
     */
    public float pivot = Float.NaN;
    public int index = 0;
    public float offset = 0.0F;
    public float start = 0.0F;
    public float extent = 0.0F;
    public float end = 0.0F;

    public float getSpan() {
        // Signed distance from start to end: start 10 and end 40 give 30, and swapping them gives
        // -30.
        return end - start;
    }

    public int getIndex() {
        return index;
    }

    public void setExtent (float extent){
        this.extent =  extent;
    }

    public float getExtent (){
        return extent;
    }
    public float getPivotPlusOffset() {
        return pivot + offset;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getPivot() {
        return pivot;
    }

    public float getEndPlusExtent() {
        // Sum of end and extent: end 40 and extent 5 give 45.
        return end + extent;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getOffset() {
        return offset;
    }

    public float getStart() {
        return start;
    }

    // Undoes the string obfuscation: walks from the end, XOR-ing characters with two alternating keys.
    public static String decodeString(Object obj){
        char c;
        String str = (String) obj;
        int length = str.length() - 1;
        char[] cArr = new char[length + 1];
        // Characters are decoded from the end in pairs: the right one with key 69 and the left one
        // with key 108.
        while (length >= 0) {
            char charAt = str.charAt(length);
            c =  (char) (charAt ^ 69);
            int i2 = length - 1;
            cArr[length] = c;
            if (i2 < 0) {
                break;
            } else {
                c = (char) (str.charAt(i2) ^ 108);
                int i3 = i2;
                cArr[i2] = c;
                length = i3 - 1;
            }
        }
        return new String(cArr);
    }

    public void setPivot(float pivot) {
        this.pivot = pivot;
    }
}

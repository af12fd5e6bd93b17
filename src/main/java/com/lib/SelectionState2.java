/*
 * Holds a cursor into an Expression as an owner and a position, plus a group and a last index that
 * use -1 for none. Changing the owner or the position clears both through reset, so stale values
 * never survive that change. A static helper decodes XOR-masked strings.
 */
package com.lib;

public final class SelectionState2 {

    private Expression owner;
    private int position;
    private int group;
    private int lastIndex;

    @Override
    public String toString() {
        // Calls the owner's toString, so the owner must be set.
        return this.getOwner().toString() + ", " + this.getPosition();
    }

    public int getLastIndex() {
        return this.lastIndex;
    }

    public void reset() {
        this.setGroup(-1);
        this.setLastIndex(-1);
    }

    public void setGroup(final int group) {
        this.group = group;
    }

    public int getPosition() {
        return this.position;
    }

    public void setLastIndex(final int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setPosition(final int position) {
        this.position = position;
        this.reset();
    }

    public int getGroup() {
        return this.group;
    }

    public void setOwner(final Expression owner) {
        this.owner = owner;
        this.reset();
    }

    public Expression getOwner() {
        return this.owner;
    }

    /**
     * Returns the same owner that getOwner does.
     */
    public Expression getRoot() {
        return getOwner();
    }

    public SelectionState2(final Expression owner, final int position) {
        super();
        this.setOwner(owner);
        this.setPosition(position);
        // The setters above already reset both fields to -1; these calls repeat it.
        this.setGroup(-1);
        this.setLastIndex(-1);
    }


    // XOR-decodes from the end, alternating the keys 1 and 0x5d.
    public static String decode(Object input) {
        // The cast needs a String; any other input throws ClassCastException.
        String encrypted = (String) input;
        int length = encrypted.length();
        char[] out = new char[length];
        int i = length - 1;
        // Keys go by distance from the end: for length 3, index 2 uses 1, index 1 uses 93 and
        // index 0 uses 1 again.
        while (i >= 0) {
            char c = encrypted.charAt(i);
            int i2 = i - 1;
            int i3 = c ^ 1;
            out[i] = (char) i3;
            // Stops once the key-1 character lands on index 0, which happens for odd lengths.
            if (i2 < 0) {
                break;
            }
            i = i2 - 1;
            c = encrypted.charAt(i2);
            i3 = c ^ 93;
            out[i2] = (char) i3;
        }
        return new String(out);
    }
}

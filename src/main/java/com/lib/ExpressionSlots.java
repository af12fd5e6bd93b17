/*
 * Plain holder for six expressions in public, mutable fields, which the constructor fills in
 * argument order; nothing here checks them, so null values are stored as given.
 */
package com.lib;

public final class ExpressionSlots {
    public Expression slotOne;
    public Expression slotTwo;
    public Expression slotThree;
    public Expression slotFour;
    public Expression slotFive;
    public Expression slotSix;

    public ExpressionSlots(Expression one, Expression two, Expression three, Expression four, Expression five, Expression six) {
        this.slotOne = one;
        this.slotTwo = two;
        this.slotThree = three;
        this.slotFour = four;
        this.slotFive = five;
        this.slotSix = six;
    }
}

package com.lib;

public final class ExpressionSlots {
    public ExpressionNode slotOne;
    public ExpressionNode slotTwo;
    public ExpressionNode slotThree;
    public ExpressionNode slotFour;
    public ExpressionNode slotFive;
    public ExpressionNode slotSix;

    public ExpressionSlots(ExpressionNode one, ExpressionNode two, ExpressionNode three, ExpressionNode four, ExpressionNode five, ExpressionNode six) {
        this.slotOne = one;
        this.slotTwo = two;
        this.slotThree = three;
        this.slotFour = four;
        this.slotFive = five;
        this.slotSix = six;
    }
}

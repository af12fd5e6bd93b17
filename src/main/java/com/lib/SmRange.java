package com.lib;

/**
 * Holds a start and an end {@link Expression}.
 */
public final class SmRange {

    public Expression end;
    public Expression start;

    public SmRange(ConstructorTag tag) {
        this();
    }

    private SmRange(){}
}

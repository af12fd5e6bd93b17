package com.lib;

/**
 * Marker type of the constructor that other classes call (with null) to reach a private
 * constructor; it carries nothing.
 */
public final class ConstructorTag {
    /**
     * Private and never called here, so no instance exists and callers can only pass null.
     */
    private ConstructorTag() {
    }
}

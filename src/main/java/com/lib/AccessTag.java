package com.lib;

/**
 * Marker type of the constructors that other classes call (with null) to reach a private
 * constructor; it carries nothing.
 */
public final class AccessTag {
    /**
     * Private, so no instance is made here, and callers pass null.
     */
    private AccessTag() {
    }
}

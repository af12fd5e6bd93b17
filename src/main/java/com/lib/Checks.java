package com.lib;

/**
 * The checks of {@link Assertions}, under the name some of the code calls them by.
 */
public final class Checks extends Assertions {
    /**
     * Private constructor: the class only holds the inherited static checks.
     */
    private Checks() {
    }
}

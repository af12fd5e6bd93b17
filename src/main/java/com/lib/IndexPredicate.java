/*
 * Single-method test on an int index.
 */
package com.lib;

public interface IndexPredicate {
    boolean test(int index);
}

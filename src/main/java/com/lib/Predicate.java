/*
 * A no-argument boolean check that callers implement and evaluate on demand.
 */
package com.lib;

public interface Predicate {
    boolean test();
}

/*
 * Four ordered constants, PRIMARY to QUATERNARY, with no behaviour of their own.
 */
package com.lib;

public enum Category {
    PRIMARY,
    SECONDARY,
    TERTIARY,
    QUATERNARY
}

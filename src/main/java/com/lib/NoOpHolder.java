/*
 * Declares an empty final class with no fields or methods.
 */
package com.lib;

public final class NoOpHolder {
}

/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package com.lib;

public final class EmptyHolder {
}

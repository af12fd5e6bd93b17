/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.lib;

public final class EnumSwitchMaps4 {
}

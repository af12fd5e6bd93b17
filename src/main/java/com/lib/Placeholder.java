/*
 * Empty final class that declares no fields or methods.
 */
package com.lib;

public final class Placeholder {}

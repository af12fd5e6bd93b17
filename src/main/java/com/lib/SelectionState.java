/*
 * Holds a start and end index tied to the PrimeFactorizationCommand that owns it.
 */
package com.lib;

public final class SelectionState {

    public int startIndex;
    public int endIndex;

    public final PrimeFactorizationCommand owner;

    public SelectionState(PrimeFactorizationCommand owner) {
        this.owner = owner;
    }
}

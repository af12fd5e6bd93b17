/*
 * Holds per-node data for a DisplayElement: its command, label, text layout, scale and cached
 * coordinates and baseline. The first constructor leaves the cached values as NaN; the second
 * copies every field except the owner from another instance.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

/**
 * State held for a {@link DisplayElement} node. The second constructor copies
 * the state of another instance.
 */
public final class NodeState {

    /**
     * Set once per instance; the copy constructor takes a new owner rather than the source's.
     */
    public final DisplayElement owner;

    public CalculatorCommand command;

    public String label;

    public FormulaRenderer textLayout;

    public float scale;

    public float cachedX;

    public float cachedY;

    public float cachedBaseline;

    public NodeState(DisplayElement owner) {
        this.owner = owner;
        // NaN makes every comparison on these values false until they are assigned.
        this.cachedX = Float.NaN;
        this.cachedY = Float.NaN;
        this.cachedBaseline = Float.NaN;
    }

    public NodeState(DisplayElement owner, NodeState source) {
        this.owner = owner;
        this.cachedX = Float.NaN;
        this.cachedY = Float.NaN;
        this.cachedBaseline = Float.NaN;
        this.command = source.command;
        this.label = source.label;
        // Only the reference is copied, so both states share the same FormulaRenderer instance.
        this.textLayout = source.textLayout;
        this.scale = source.scale;
        // These overwrite the NaN defaults set above, so a copy carries over the source's cached
        // values, including NaN if the source had none.
        this.cachedX = source.cachedX;
        this.cachedY = source.cachedY;
        this.cachedBaseline = source.cachedBaseline;
    }
}

package com.lib;

/**
 * What the display has to update after an engine action. The engine keeps the event of the
 * highest priority that a command raised and hands it to its listener when the command ends.
 */
public enum CalculatorEvent {
    /**
     * REDRAW at 7 outranks the events at 6, and NO_CHANGE at 0 outranks none. Events with equal
     * values tie.
     */
    NO_CHANGE(0),
    CLEAR(1),
    SILENT(1),
    PREVIEW(2),
    F(3),
    E(4),
    INDICATORS(5),
    UPDATE(6),
    RESULT(6),
    REFRESH(6),
    FORMAT_CHANGED(6),
    ERROR(6),
    REDRAW(7);

    private final int priority;

    CalculatorEvent(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}

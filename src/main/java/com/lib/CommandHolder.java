/*
 * Holds either a calculator command or an expression, with a flag recording which setter ran last.
 * The instance setters flip that flag, the instance getters check it when assertions are enabled,
 * and toString prints whichever value the flag selects. The static accessors read and write the
 * raw fields without checking or changing the flag, so code using them has to keep the flag
 * consistent with the fields itself.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.io.Serializable;

public final class CommandHolder
implements Serializable {
    private static final long SERIAL_VERSION = 4211418791260291660L;
    /**
     * Default until a setter runs; the flag starts false, so a fresh holder reports TB from
     * getCommand and toString.
     */
    private CalculatorCommand command = CalculatorCommand.TB;
    private TextTableB expression;
    private boolean holdsExpression;
    private static final boolean assertionsDisabled;

    public CalculatorCommand getCommand() {
        // Asking for the command while an expression is held throws AssertionError when assertions
        // are on; with them off, the last command set is returned.
        if (assertionsDisabled || !this.holdsExpression) {
            return this.command;
        }
        throw new AssertionError();
    }

    @Override
    public String toString() {
        String text;
        if (this.holdsExpression()) {
            text = this.getExpression().toString();
            return text;
        }
        text = this.getCommand().name();
        return text;
    }

    public boolean holdsExpression() {
        return this.holdsExpression;
    }

    public TextTableB getExpression() {
        if (assertionsDisabled || this.holdsExpression) {
            return this.expression;
        }
        throw new AssertionError();
    }

    /**
     * The previous command field is left in place; only the flag decides which value getters and
     * toString report.
     */
    public void setExpression(TextTableB calcSettings) {
        this.expression = calcSettings;
        this.holdsExpression = true;
    }

    public void setCommand(CalculatorCommand calculatorCommand) {
        this.command = calculatorCommand;
        this.holdsExpression = false;
    }

    static {
        // Computed once when the class loads, so enabling assertions later has no effect on these
        // checks.
        assertionsDisabled = !CommandSequence.class.desiredAssertionStatus();
    }

    public static CalculatorCommand getCommand(CommandHolder commandHolder) {
        return commandHolder.command;
    }

    public static CalculatorCommand setCommand(CommandHolder commandHolder, CalculatorCommand calculatorCommand) {
        commandHolder.command = calculatorCommand;
        return calculatorCommand;
    }

    public static TextTableB getExpression(CommandHolder commandHolder) {
        return commandHolder.expression;
    }

    public static TextTableB setExpression(CommandHolder commandHolder, TextTableB calcSettings) {
        commandHolder.expression = calcSettings;
        return calcSettings;
    }

    public static boolean holdsExpression(CommandHolder commandHolder) {
        return commandHolder.holdsExpression;
    }

    /**
     * Changes only the flag; setting it true when no expression was stored makes getExpression
     * return null.
     */
    public static boolean setHoldsExpression(CommandHolder commandHolder, boolean holdsExpression) {
        commandHolder.holdsExpression = holdsExpression;
        return holdsExpression;
    }
}

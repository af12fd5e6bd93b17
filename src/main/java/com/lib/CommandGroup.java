package com.lib;

/**
 * How a command is entered and shown: FUNCTION applies a function to its arguments, OPERATOR
 * builds a two-dimensional template (fraction, power, root), PREFIX is an operator written between
 * the terms of a sequence, POSTFIX follows its operand, B edits the number being typed and G runs
 * a utility command.
 */
public enum CommandGroup {
    FUNCTION,
    OPERATOR,
    PREFIX,
    /**
     * RELATION and UNARY refer to this same constant, so a check for either also matches POSTFIX.
     */
    POSTFIX,
    B,
    G;

    /** Other names the code gives these constants. */
    public static final CommandGroup RELATION = POSTFIX, UNARY = POSTFIX;
}

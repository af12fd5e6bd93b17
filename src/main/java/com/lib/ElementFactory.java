/*
 * Builds expression nodes from type-name strings and decides whether an operand needs wrapping in
 * brackets. createByName maps each known name to a new node instance, with "Variable" yielding a
 * CommandNode already set to the VARIABLE command. wrapOperand returns the operand unchanged in
 * several cases and otherwise returns a new BracketNode around it; an operand that is itself a
 * BracketNode is changed in place.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class ElementFactory {

    public static String EMPTY_TYPE = "Empty";
    public static String FUNCTION_TYPE = "Function";
    public static String NUMBER_TYPE = "Number";
    public static String VARIABLE_TYPE = "Variable";
    public static String PLACEHOLDER_TYPE = "Placeholder";
    public static String BRACES_TYPE = "Braces";
    public static String BINARY_SEQUENCE_TYPE = "BinarySequence";

    private ElementFactory() {
    }

    /**
     * Creates an expression node by type name.
     *
     * @param typeName the element type string
     * @return a new Expression instance, or null (after reporting) if unknown
     */
    public static Expression createByName(String typeName) {
        // Names are matched case-sensitively with equals, so a null typeName throws
        // NullPointerException.
        if (typeName.equals(BINARY_SEQUENCE_TYPE)) {
            return new ExpressionSequence();
        }

        if (typeName.equals(BRACES_TYPE)) {
            return new BracketNode();
        }

        if (typeName.equals(EMPTY_TYPE)) {
            return new PlaceholderNode();
        }

        if (typeName.equals(FUNCTION_TYPE)) {
            return new CommandNode();
        }

        if (typeName.equals(VARIABLE_TYPE)) {
            CommandNode f = new CommandNode();
            f.setCommand(CalculatorCommand.VARIABLE);
            return f;
        }

        if (typeName.equals(NUMBER_TYPE)) {
            return new EditableNumber();
        }

        if (typeName.equals(PLACEHOLDER_TYPE)) {
            return new PlaceholderNode2();
        }

        // Unknown names are reported through Assertions with the name appended, and the caller
        // receives null.
        Assertions.report(CalculatorException.decodeString("") + typeName);
        return null;
    }

    /**
     * Returns the operand as is, or wrapped in a new {@link BracketNode} when needed.
     */
    public static Expression wrapOperand(Expression node, Expression parent,
                                             CalculatorCommand command, boolean force) {
        // Without force, an operand whose parent is a top-level PlaceholderNode (no parent of its
        // own) is never wrapped.
        if (!force && parent instanceof PlaceholderNode && parent.getParent() == null) {
            return node;
        }
        // Numbers and command nodes are returned unchanged even when force is set.
        if (node instanceof EditableNumber) {
            return node;
        }
        if (node instanceof CommandNode) {
            return node;
        }
        // An existing BracketNode is not wrapped again; its negated and enabled flags are set on
        // that same instance and it is returned.
        if (node instanceof BracketNode) {
            BracketNode b = (BracketNode) node;
            b.setNegated(true);
            b.setEnabled(true);
            return b;
        }
        // Any command other than NONE leaves the operand as is; only NONE can reach the wrapping
        // below.
        if (command != CalculatorCommand.NONE) {
            return node;
        }

        // A PlaceholderNode parent that sits directly inside a CommandNode or BracketNode keeps
        // the operand unwrapped.
        boolean shouldWrap = parent instanceof PlaceholderNode && parent != null &&
                (parent.getParent() instanceof CommandNode ||
                        parent.getParent() instanceof BracketNode);

        if (shouldWrap) {
            return node;
        }

        // Remaining operands get a new bracket with both flags set and the operand as its child.
        BracketNode wrapper = new BracketNode();
        wrapper.setNegated(true);
        wrapper.setEnabled(true);
        wrapper.setChild(node);

        return wrapper;
    }
}

/*
 * Static helpers that build, test and take apart the calculator's expression trees. The trees are
 * made of EditableNumber leaves (a BigDecimal value and, optionally, DigitBuffer text),
 * CommandNodes (a CalculatorCommand, child slots and a tag), ExpressionSequences (nodes with one
 * command between each neighbouring pair), BracketNodes and PlaceholderNodes. A fraction can take
 * three shapes: a FRACTION CommandNode with two number children, a sequence of the form number
 * DIVIDE number, and a MIXED_FRACTION CommandNode holding whole, numerator and denominator. Each
 * shape has its own predicate and getters, and the getters assert their predicate through
 * Assertions. The tree-wide tests recurse through getChild.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final public class CommandFactory {
    /**
     * These are shared instances. getRealPart and getImaginaryPart return the objects themselves,
     * not copies, so a change made to one is seen by every later caller.
     */
    public static EditableNumber NUMBER_MINUS_ONE = makeNumber(NumericEngine.MINUS_ONE, StringDecoder.decode((Object) ""), NBase.DEC);
    public static EditableNumber NUMBER0 = makeNumber(BigDecimal.ZERO, "", NBase.DEC);
    public static EditableNumber NUMBER1 = makeNumber(BigDecimal.ONE, "", NBase.DEC);
    public static EditableNumber NUMBER_TWO = makeNumber(NumericEngine.TWO, "", NBase.DEC);

    public static EditableNumber fromDecimal(BigDecimal value) {
        return new EditableNumber(value);
    }

    /**
     * When the number has text buffers, the typed text decides the match. The value is compared
     * only when there are no buffers, and then with compareTo, so scale is ignored and 1.00
     * matches 1.
     */
    public static boolean matchesConstant(Expression node, BigDecimal value, String text) {
        if (!isNumberNode(node)) {
            return false;
        }
        EditableNumber number = (EditableNumber) node;
        if (number.getBuffers() != null) {
            String mantissa = number.getBuffers().getMantissa().toString();
            // A number being edited in its exponent, with exponent digits already typed, never
            // matches.
            if (number.isInExponent() && !number.getBuffers().getSuffix().toString().equals("")) {
                return false;
            }
            if (!mantissa.equals(text)) {
                if (!mantissa.replace('-', '-').equals(text)) {
                    // The text also matches if its '-' is written as char 8722, the Unicode minus
                    // sign.
                    if (!mantissa.replace('-', (char) 8722).equals(text)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return number.getValue().compareTo(value) == 0;
    }

    public static EditableNumber getTemplateNumerator(Expression node) {
        Assertions.check(isTemplateFraction(node));
        // Child 0 of a FRACTION node is its numerator.
        return (EditableNumber) ((CommandNode) node).getChildAt(0);
    }

    public static boolean isSingleCharValue(Expression node) {
        if (!isNumberNode(node)) {
            return false;
        }
        EditableNumber number = (EditableNumber) node;
        if (number.getBuffers() == null) {
            BigDecimal numberValue = getNumberValue(node);
            // Without text, only integers from -9 to 9 count. For example, -7 passes, while 10 and
            // 2.5 fail.
            if (numberValue.compareTo(NumericEngine.NINE.negate()) < 0 || numberValue.compareTo(NumericEngine.NINE) > 0 || !NumericEngine.getInstance().isInteger(numberValue)) {
                return false;
            }
            return true;
        }
        // a leading minus sign takes one extra character
        return number.getBuffers().getMantissa().toString().length() == (isNegativeNumber(node) ? 2 : 1);
    }

    public static boolean hasOnlyLongNumbers(Expression node) {
        if (isNumberNode(node)) {
            // Number leaves are judged by isLongNumber. Every other node needs all its children to
            // pass, so a node with no children that is not a number counts as true.
            return isLongNumber(((EditableNumber) node).getBuffers());
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!hasOnlyLongNumbers(node.getChild(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMinusOne(Expression node) {
        return isNumberNode(node) && matchesConstant(node, NumericEngine.MINUS_ONE, StringDecoder.decode((Object) ""));
    }

    public static boolean containsConstant(Expression node) {
        // The check is depth first and stops at the first leaf that isConstantLeaf accepts.
        if (isConstantLeaf(node)) {
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (containsConstant(node.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConstantLeaf(Expression node) {
        if (!(node instanceof EditableNumber)) {
            return false;
        }
        EditableNumber number = (EditableNumber) node;
        // Numbers that carry only a value, with no text buffers, are never treated as constant
        // leaves.
        if (number.getBuffers() == null) {
            return false;
        }
        return number.getBuffers().containsEmptyString();
    }

    public static boolean isUnitPower(Expression node) {
        if (!isCommandNode(node)) {
            return false;
        }
        CommandNode commandNode = (CommandNode) node;
        if (commandNode.getCommand() != CalculatorCommand.POWER) {
            return false;
        }
        // getPrimaryArgument of POWER is child 1, the exponent, so this matches x^1.
        return isOneValue(getPrimaryArgument(commandNode));
    }

    public static boolean isMixedFraction(Expression node) {
        if (!(node instanceof CommandNode)) {
            return false;
        }
        return ((CommandNode) node).getCommand() == CalculatorCommand.MIXED_FRACTION;
    }

    public static boolean isImaginaryUnit(Expression node) {
        if (!(node instanceof CommandNode)) {
            return false;
        }
        CommandNode commandNode = (CommandNode) node;
        // The imaginary unit is recognised either as the IMAGINARY_UNIT command or as a square
        // root of -1.
        if (commandNode.getCommand() == CalculatorCommand.IMAGINARY_UNIT) {
            return true;
        }
        if (commandNode.getCommand() == CalculatorCommand.ROOT) {
            // For ROOT, the secondary argument (child 1) is the radicand, which must be -1, and
            // the primary argument (child 0) is the degree, which must be 2.
            if (!hasNumericValue(getSecondaryArgument(commandNode), NumericEngine.MINUS_ONE)) {
                return false;
            }
            if (!hasNumericValue(getPrimaryArgument(commandNode), NumericEngine.TWO)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isZeroValue(Expression node) {
        // Only number nodes can match, so a zero written as a fraction is not recognised here.
        return isNumberNode(node) && matchesConstant(node, BigDecimal.ZERO, "");
    }

    public static boolean isNumberOrFraction(Expression node) {
        return isNumberNode(node) || isFraction(node);
    }

    public static boolean isPureNumeric(Expression node) {
        // True when no imaginary unit, no negative radicand and no variable occurs anywhere in the
        // tree.
        return !containsImaginary(node) && !containsVariable(node);
    }

    public static boolean containsLog(Expression node) {
        if (node instanceof CommandNode) {
            CalculatorCommand command = ((CommandNode) node).getCommand();
            // Only LOG and LOG_BASE count here, not LN; containsLogOrRoot adds ROOT to this same
            // set.
            if (command == CalculatorCommand.LOG || command == CalculatorCommand.LOG_BASE) {
                return true;
            }
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (containsLog(node.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNoVariables(Expression node) {
        return !containsVariable(node);
    }

    public static boolean isTwo(Expression node) {
        return isNumberNode(node) && matchesConstant(node, NumericEngine.TWO, "");
    }

    public static boolean isFunctionVariable(Expression node) {
        if (!isVariableNode(node)) {
            return false;
        }
        // This is a VARIABLE node whose tag ElementEntry.isConstantKey accepts.
        return ElementEntry.isConstantKey(((CommandNode) node).getTag());
    }

    public static boolean hasZeroDenominator(Expression node) {
        // Only template and mixed fractions are checked. A number DIVIDE number sequence returns
        // false even when its denominator is 0.
        if (isTemplateFraction(node)) {
            return getTemplateDenominator(node).isZero();
        }
        if (isMixedFraction(node)) {
            return getMixedDenominator(node).isZero();
        }
        return false;
    }

    public static boolean isNumberNode(Expression node) {
        return node instanceof EditableNumber;
    }

    public static boolean containsLogOrRoot(Expression node) {
        if (node instanceof CommandNode) {
            CalculatorCommand command = ((CommandNode) node).getCommand();
            if (command == CalculatorCommand.LOG || command == CalculatorCommand.LOG_BASE || command == CalculatorCommand.ROOT) {
                return true;
            }
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (containsLogOrRoot(node.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsImaginary(Expression node) {
        if (node instanceof CommandNode) {
            CommandNode commandNode = (CommandNode) node;
            CalculatorCommand command = commandNode.getCommand();
            if (command == CalculatorCommand.IMAGINARY_UNIT) {
                return true;
            }
            if (command == CalculatorCommand.ROOT) {
                // The radicand of ROOT is child 1.
                Expression radicand = getSecondaryArgument(commandNode);
                BigDecimal value;
                if (isNumberNode(radicand)) {
                    value = ((EditableNumber) radicand).getValue();
                } else if (isTemplateFraction(radicand)) {
                    // For a fraction, the sign of its numerator stands for the sign of the whole
                    // radicand.
                    value = getTemplateNumerator(radicand).getValue();
                } else if (isFraction(radicand)) {
                    value = getNumerator(radicand).getValue();
                } else {
                    // Other radicands are not inspected at this level, but the child loop below
                    // still looks inside them.
                    value = null;
                }
                // Any negative radicand counts, whatever the degree, so a cube root of -8 is
                // reported too.
                if (value != null && value.signum() == -1) {
                    return true;
                }
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (containsImaginary(node.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsVariable(Expression node) {
        if (isVariableNode(node)) {
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (containsVariable(node.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    public static Expression substituteVariable(Expression node, String name, Expression replacement) {
        // The matching variable is replaced by copy(false) of the replacement, so repeated matches
        // never share one replacement node.
        if (isVariableNamed(node, name)) {
            return replacement.copy(false);
        }
        // Numbers and placeholders skip the rebuild and go to the copy at the end.
        if (!isNumberNode(node) && !isBlankNode(node)) {
            if (isWrapperNode(node)) {
                Expression substituted = substituteVariable(node.getChild(0), name, replacement);
                // A new bracket keeps the negated and enabled flags of the original and wraps the
                // substituted child.
                BracketNode wrapper = new BracketNode();
                BracketNode original = (BracketNode) node;
                wrapper.setNegated(original.getNegated());
                wrapper.setEnabled(original.getEnabled());
                wrapper.setChild(substituted);
                return wrapper;
            }
            int i = 0;
            if (isCommandNode(node)) {
                // A new CommandNode keeps the tag and command, and each child is substituted into
                // the same slot.
                CommandNode commandNode = new CommandNode();
                CommandNode original = (CommandNode) node;
                commandNode.setTag(original.getTag());
                commandNode.setCommand(original.getCommand());
                int childCount = node.getChildCount();
                while (i < childCount) {
                    commandNode.insertChild(i, substituteVariable(node.getChild(i), name, replacement));
                    i++;
                }
                return commandNode;
            } else if (!isSequenceNode(node)) {
                Assertions.fail(StringDecoder.decode("") + node);
                return null;
            } else {
                ExpressionSequence sequence = new ExpressionSequence();
                int childCount = node.getChildCount();
                while (i < childCount) {
                    sequence.addNode(substituteVariable(node.getChild(i), name, replacement));
                    // A sequence of n nodes holds n-1 commands, so command i is copied after node
                    // i, except after the last node.
                    if (i < childCount - 1) {
                        sequence.addCommand(((ExpressionSequence) node).getCommand(i));
                    }
                    i++;
                }
                return sequence;
            }
        }
        // Leaves that are not the variable come back as copy(false).
        return node.copy(false);
    }

    public static boolean isImproperFraction(Expression node) {
        if (!isFraction(node) && !isTemplateFraction(node)) {
            return false;
        }
        EditableNumber numerator = (EditableNumber) node.getChild(0);
        EditableNumber denominator = (EditableNumber) node.getChild(1);
        // Both values must be known. The numerator's absolute value is compared with the
        // denominator as stored, so 7/3 and -7/3 are improper, while 3/3 is not.
        if (numerator.getValue() != null && denominator.getValue() != null) {
            return numerator.getValue().abs().compareTo(denominator.getValue()) > 0;
        }
        return false;
    }

    public static Expression makeRatio(EditableNumber numerator, EditableNumber denominator) {
        ExpressionSequence sequence = new ExpressionSequence();
        // The result is the number DIVIDE number sequence that isFraction and getNumerator
        // recognise.
        sequence.insertNode(0, numerator);
        sequence.insertCommand(0, CalculatorCommand.DIVIDE);
        sequence.insertNode(1, denominator);
        return sequence;
    }

    public static BigDecimal toDecimalRatio(Expression node) {
        BigDecimal decimal;
        BigDecimal decimal2;
        if (isTemplateFraction(node)) {
            decimal = getTemplateNumerator(node).getValue();
            decimal2 = getTemplateDenominator(node).getValue();
        } else if (isFraction(node)) {
            decimal = getNumerator(node).getValue();
            decimal2 = getDenominator(node).getValue();
        } else if (!isNumberNode(node)) {
            return null;
        } else {
            decimal = getNumberValue(node);
            decimal2 = BigDecimal.ONE;
        }
        // The quotient is rounded to the engine's MathContext, so 1/3 gives 0.333 to that
        // precision. A plain number is divided by 1, and a zero denominator makes
        // BigDecimal.divide throw ArithmeticException.
        return decimal.divide(decimal2, NumericEngine.getInstance().getContext());
    }

    public static boolean hasNumericValue(Expression node, BigDecimal value) {
        // The comparison uses compareTo, so 2.0 matches 2; nodes that are not numbers give false.
        return node instanceof EditableNumber && ((EditableNumber) node).getValue().compareTo(value) == 0;
    }

    public static boolean isPlaceholderNode(Expression node) {
        return node instanceof PlaceholderNode2;
    }

    public static EditableNumber getMixedWhole(Expression node) {
        Assertions.check(isMixedFraction(node));
        return (EditableNumber) ((CommandNode) node).getChildAt(0);
    }

    public static boolean isVariableNamed(Expression node, String name) {
        if (!isVariableNode(node)) {
            return false;
        }
        // Calling equals on the given name means a variable whose tag is null simply does not
        // match.
        return name.equals(((CommandNode) node).getTag());
    }

    public static BigDecimal getNumberValue(Expression node) {
        Assertions.check(isNumberNode(node));
        return ((EditableNumber) node).getValue();
    }

    public static boolean isOneValue(Expression node) {
        return isNumberNode(node) && matchesConstant(node, BigDecimal.ONE, "");
    }

    public static DigitBuffer getDigitBuffer(Expression node) {
        Assertions.check(isNumberNode(node));
        return ((EditableNumber) node).getBuffers();
    }

    public static boolean isNegativeNumber(Expression node) {
        EditableNumber number;
        if (isNumberNode(node)) {
            number = (EditableNumber) node;
        } else if (isTemplateFraction(node)) {
            number = getTemplateNumerator(node);
        } else {
            number = isMixedFraction(node) ? getMixedWhole(node) : null;
        }
        // The sign is read from the number, the template numerator or the mixed whole part. Any
        // other node, such as a sequence fraction, gives false.
        return number != null && number.isNegative();
    }

    public static boolean isFullyKnown(Expression node) {
        // A placeholder counts as known only when it stands for an implied zero.
        if (node instanceof PlaceholderNode) {
            return ((PlaceholderNode) node).isImpliedZero();
        }
        // Commands whose last argument is optional let that last child be left unfilled.
        boolean optionalLast = node instanceof CommandNode && ((CommandNode) node).getCommand().hasOptionalLastArgument();
        for (int i = 0; i < node.getChildCount(); i++) {
            Expression child = node.getChild(i);
            // A child makes the whole node unknown only when three things hold: it is not an
            // exempt optional last argument, it is not fully known itself, and it does not sit in
            // a slot that CommandNode.isFixedSlot exempts.
            if ((!optionalLast || !child.isLastInCommand()) && !isFullyKnown(child)
                    && (!isCommandNode(node) || !CommandNode.isFixedSlot(((CommandNode) node).getCommand(), i))) {
                return false;
            }
        }
        return true;
    }

    // Real part of a number, the imaginary unit or a sequence of the form a ± b·i.
    public static EditableNumber getRealPart(Expression node) {
        if (node instanceof EditableNumber) {
            return (EditableNumber) node;
        }
        if (isImaginaryUnit(node)) {
            return NUMBER0;
        }
        // Any other node shape reaching this cast throws ClassCastException.
        ExpressionSequence sequence = (ExpressionSequence) node;
        int childCount = sequence.getChildCount();
        Assertions.check(childCount == 2 || childCount == 3);
        // Two nodes and one command: i ± b, □ ± x, a ± i, or a product such as b × i.
        if (childCount == 2) {
            if (isPlusOrMinus(sequence.getCommand(0))) {
                // In the form i ± b, the real part is b, negated when the command is SUBTRACT.
                if (isImaginaryUnit(sequence.getNode(0))) {
                    EditableNumber number = (EditableNumber) sequence.getNode(1);
                    return sequence.getCommand(0) == CalculatorCommand.SUBTRACT ? negate(number) : number;
                } else if (isBlankNode(sequence.getNode(0))) {
                    return NUMBER0;
                } else {
                    return (EditableNumber) sequence.getNode(0);
                }
            } else {
                // A non-additive command, as in b × i, leaves no real part.
                return NUMBER0;
            }
        }
        // With three nodes and a CommandNode in the middle, that node must be i, as in x × i ± b,
        // and the real part is node 2, negated for SUBTRACT.
        if (sequence.getNode(1) instanceof CommandNode) {
            Assertions.check(isImaginaryUnit(sequence.getNode(1)));
            EditableNumber number = (EditableNumber) sequence.getNode(2);
            return sequence.getCommand(1) == CalculatorCommand.SUBTRACT ? negate(number) : number;
        }
        // Otherwise the form is a ± b × i, and the real part is node 0. For 3 - 4 × i, that gives
        // 3.
        Assertions.check(isImaginaryUnit(sequence.getNode(2)));
        return (EditableNumber) sequence.getNode(0);
    }

    public static boolean isSequenceNode(Expression node) {
        return node instanceof ExpressionSequence;
    }

    private static boolean isPlusOrMinus(CalculatorCommand command) {
        return command == CalculatorCommand.ADD || command == CalculatorCommand.SUBTRACT;
    }

    public static EditableNumber getNumerator(Expression node) {
        Assertions.check(isFraction(node));
        return (EditableNumber) ((ExpressionSequence) node).getNode(0);
    }

    public static boolean isWrapperNode(Expression node) {
        return node instanceof BracketNode;
    }

    public static boolean isBlankNode(Expression node) {
        return node instanceof PlaceholderNode;
    }

    public static Expression fromPair(DecimalPair pair) {
        ExpressionSequence sequence = new ExpressionSequence();
        sequence.insertNode(0, fromDecimal(pair.numerator));
        // The result is the two-number COORDINATES sequence that isPair and getPairFirst read
        // back.
        sequence.insertCommand(0, CalculatorCommand.COORDINATES);
        sequence.insertNode(1, fromDecimal(pair.denominator));
        return sequence;
    }

    public static CommandNode makeBinary(CalculatorCommand command, Expression first, Expression second) {
        CommandNode commandNode = new CommandNode();
        commandNode.setCommand(command);
        commandNode.insertChild(0, first);
        commandNode.insertChild(1, second);
        return commandNode;
    }

    public static boolean isCommandNode(Expression node) {
        return node instanceof CommandNode;
    }

    public static boolean isFractionTemplate(Expression node) {
        if (!isCommandNode(node)) {
            return false;
        }
        return ((CommandNode) node).getCommand() == CalculatorCommand.FRACTION;
    }

    // Builds real + imaginary·i, leaving out a missing or zero real part.
    public static Expression makeComplex(EditableNumber real, EditableNumber imaginary) {
        // Both parts present and non-zero give real + imaginary × i. A negative imaginary part
        // keeps ADD and carries its own sign.
        if (real != null && !isZeroValue(real) && imaginary != null && !isZeroValue(imaginary)) {
            ExpressionSequence sequence = new ExpressionSequence();
            sequence.insertNode(0, real);
            sequence.insertCommand(0, CalculatorCommand.ADD);
            sequence.insertNode(1, imaginary);
            sequence.insertCommand(1, CalculatorCommand.MULTIPLY);
            CommandNode unit = new CommandNode();
            unit.setCommand(CalculatorCommand.IMAGINARY_UNIT);
            sequence.insertNode(2, unit);
            return sequence;
        } else if (real != null && !isZeroValue(real)) {
            return real;
        } else {
            // This branch is also taken when the imaginary part is null or zero, so real 0 and
            // imaginary 0 give the sequence 0 × i.
            ExpressionSequence sequence = new ExpressionSequence();
            sequence.insertNode(0, imaginary);
            sequence.insertCommand(0, CalculatorCommand.MULTIPLY);
            CommandNode unit = new CommandNode();
            unit.setCommand(CalculatorCommand.IMAGINARY_UNIT);
            sequence.insertNode(1, unit);
            return sequence;
        }
    }

    public static CommandNode makeVariable(String name) {
        CommandNode commandNode = makeCommand(CalculatorCommand.VARIABLE);
        commandNode.setTag(name);
        return commandNode;
    }

    public static EditableNumber negate(EditableNumber number) {
        // A new EditableNumber is built from the given one, and both its text sign and its value
        // are flipped.
        EditableNumber negated = new EditableNumber(number, false);
        // Only numbers that carry text have a sign to toggle; a value-only number changes just its
        // value.
        if (number.getBuffers() != null) {
            negated.toggleSign();
        }
        BigDecimal value = number.getValue();
        if (value != null) {
            negated.setValue(value.negate(), false);
        }
        return negated;
    }

    public static CommandNode makeUnary(CalculatorCommand command, Expression argument) {
        CommandNode commandNode = new CommandNode();
        commandNode.setCommand(command);
        commandNode.insertChild(0, argument);
        return commandNode;
    }

    public static boolean isTemplateFraction(Expression node) {
        if (!isFractionTemplate(node)) {
            return false;
        }
        CommandNode commandNode = (CommandNode) node;
        // isFractionTemplate accepts any FRACTION node, while this also requires both children to
        // be numbers.
        if (!isNumberNode(commandNode.getChildAt(0)) || !isNumberNode(commandNode.getChildAt(1))) {
            return false;
        }
        return true;
    }

    public static Expression getLogBase(CommandNode commandNode) {
        CalculatorCommand command = commandNode.getCommand();
        // LN takes the EULER command node as its base, LOG takes the number 10, and LOG_BASE keeps
        // its base in child 0.
        if (command == CalculatorCommand.LN) {
            return makeCommand(CalculatorCommand.EULER);
        }
        if (command == CalculatorCommand.LOG) {
            return fromDecimal(BigDecimal.TEN);
        }
        if (command == CalculatorCommand.LOG_BASE) {
            return commandNode.getChildAt(0);
        }
        Assertions.fail(StringDecoder.decode("") + command);
        return null;
    }

    public static Expression getLogArgument(CommandNode commandNode) {
        CalculatorCommand command = commandNode.getCommand();
        // LN and LOG hold their argument in child 0, while LOG_BASE holds it in child 1 after the
        // base. Other commands fail the assertion.
        if (command != CalculatorCommand.LN && command != CalculatorCommand.LOG) {
            if (command == CalculatorCommand.LOG_BASE) {
                return commandNode.getChildAt(1);
            }
            Assertions.fail(StringDecoder.decode("") + command);
            return null;
        }
        return commandNode.getChildAt(0);
    }

    public static boolean isVariableNode(Expression node) {
        if (!(node instanceof CommandNode)) {
            return false;
        }
        return ((CommandNode) node).getCommand() == CalculatorCommand.VARIABLE;
    }

    public static boolean isSquareRoot(Expression node) {
        if (!(node instanceof CommandNode)) {
            return false;
        }
        CommandNode commandNode = (CommandNode) node;
        // Only a ROOT whose degree, child 0, is numerically 2 counts as a square root.
        if (commandNode.getCommand() != CalculatorCommand.ROOT || !hasNumericValue(getPrimaryArgument(commandNode), NumericEngine.TWO)) {
            return false;
        }
        return true;
    }

    public static EditableNumber fromString(String text, NBase base) {
        return new EditableNumber(text, base);
    }

    public static boolean isFraction(Expression node) {
        if (!(node instanceof ExpressionSequence)) {
            return false;
        }
        // Exactly two number nodes joined by DIVIDE are required, so 1/2/3 or x/2 fail.
        if (node.getChildCount() != 2 || !isNumberNode(node.getChild(0)) || ((ExpressionSequence) node).getCommand(0) != CalculatorCommand.DIVIDE || !isNumberNode(node.getChild(1))) {
            return false;
        }
        return true;
    }

    public static CommandNode makeMixedFraction(EditableNumber whole, EditableNumber numerator, EditableNumber denominator) {
        return makeTernary(CalculatorCommand.MIXED_FRACTION, whole, numerator, denominator);
    }

    public static EditableNumber getMixedDenominator(Expression node) {
        Assertions.check(isMixedFraction(node));
        return (EditableNumber) ((CommandNode) node).getChildAt(2);
    }

    public static boolean isPair(Expression node) {
        if (!(node instanceof ExpressionSequence)) {
            return false;
        }
        // Only the node count and the COORDINATES command are checked, not the node types.
        if (node.getChildCount() != 2 || ((ExpressionSequence) node).getCommand(0) != CalculatorCommand.COORDINATES) {
            return false;
        }
        return true;
    }

    public static boolean containsFlaggedNode(Expression node) {
        // A node counts as flagged when its argument is marked; the rest of the tree is searched
        // depth first.
        if (node.getArgument() != null && node.getArgument().isMarked()) {
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (containsFlaggedNode(node.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    public static EditableNumber getTemplateDenominator(Expression node) {
        Assertions.check(isTemplateFraction(node));
        return (EditableNumber) ((CommandNode) node).getChildAt(1);
    }

    public static CommandNode makeRoot(Expression radicand, Expression degree) {
        // The degree goes into child 0 and the radicand into child 1, which is the opposite of the
        // parameter order.
        return makeBinary(CalculatorCommand.ROOT, degree, radicand);
    }

    // Imaginary part of a number, the imaginary unit or a sequence of the form a ± b·i.
    public static EditableNumber getImaginaryPart(Expression node) {
        if (node instanceof EditableNumber) {
            return NUMBER0;
        }
        if (isImaginaryUnit(node)) {
            return NUMBER1;
        }
        ExpressionSequence sequence = (ExpressionSequence) node;
        int childCount = sequence.getChildCount();
        Assertions.check(childCount == 2 || childCount == 3);
        // Two nodes: i ± b gives 1, a ± i gives ±1 by the command's sign, and b × i gives b.
        if (childCount == 2) {
            if (isPlusOrMinus(sequence.getCommand(0))) {
                if (isImaginaryUnit(sequence.getNode(0))) {
                    return NUMBER1;
                }
                return sequence.getCommand(0) == CalculatorCommand.SUBTRACT ? NUMBER_MINUS_ONE : NUMBER1;
            } else if (sequence.getNode(0) instanceof PlaceholderNode) {
                return NUMBER_MINUS_ONE;
            } else {
                return (EditableNumber) sequence.getNode(0);
            }
        }
        // With three nodes and i first, the imaginary part is 1.
        if (sequence.getNode(0) instanceof CommandNode) {
            Assertions.check(isImaginaryUnit(sequence.getNode(0)));
            return NUMBER1;
        } else if (sequence.getNode(1) instanceof CommandNode) {
            Assertions.check(isImaginaryUnit(sequence.getNode(1)));
            if (sequence.getNode(0) instanceof PlaceholderNode) {
                return sequence.getCommand(0) == CalculatorCommand.SUBTRACT ? NUMBER_MINUS_ONE : NUMBER1;
            }
            return (EditableNumber) sequence.getNode(0);
        } else {
            // The form a ± b × i gives b, negated for SUBTRACT. For 3 - 4 × i, the imaginary part
            // is -4.
            Assertions.check(isImaginaryUnit(sequence.getNode(2)));
            EditableNumber number = (EditableNumber) sequence.getNode(1);
            return sequence.getCommand(0) == CalculatorCommand.SUBTRACT ? negate(number) : number;
        }
    }

    public static EditableNumber makeEmptyNumber() {
        return new EditableNumber(NBase.DEC);
    }

    public static int getArgumentIndex(CalculatorCommand command) {
        // POWER keeps its exponent and ROOT keeps its degree as the primary argument. Every other
        // command gives -1, which is not a valid child slot.
        if (command == CalculatorCommand.POWER) {
            return 1;
        }
        return command == CalculatorCommand.ROOT ? 0 : -1;
    }

    public static EditableNumber getMixedNumerator(Expression node) {
        Assertions.check(isMixedFraction(node));
        return (EditableNumber) ((CommandNode) node).getChildAt(1);
    }

    public static BigDecimal getRealValue(Expression node) {
        return getNumberValue(getRealPart(node));
    }

    public static EditableNumber getDenominator(Expression node) {
        Assertions.check(isFraction(node));
        return (EditableNumber) ((ExpressionSequence) node).getNode(1);
    }

    public static Expression getPrimaryArgument(CommandNode commandNode) {
        // The primary argument is the exponent of a POWER node or the degree of a ROOT node.
        return commandNode.getChildAt(getArgumentIndex(commandNode.getCommand()));
    }

    public static boolean containsAnyCommand(Expression node, CalculatorCommand[] commands) {
        if (node instanceof CommandNode) {
            for (int i = 0; i < commands.length; i++) {
                if (((CommandNode) node).getCommand() == commands[i]) {
                    return true;
                }
            }
        }
        int childCount = node.getChildCount();
        for (int i2 = 0; i2 < childCount; i2++) {
            if (containsAnyCommand(node.getChild(i2), commands)) {
                return true;
            }
        }
        return false;
    }

    public static BigDecimal getImaginaryValue(Expression node) {
        return getNumberValue(getImaginaryPart(node));
    }

    public static EditableNumber getPairFirst(Expression node) {
        Assertions.check(isPair(node));
        return (EditableNumber) ((ExpressionSequence) node).getNode(0);
    }

    public static MixedFraction getFractionParts(Expression node) {
        Assertions.check(isFraction(node));
        MixedFraction parts = new MixedFraction();
        ExpressionSequence sequence = (ExpressionSequence) node;
        parts.numerator = getNumberValue(sequence.getNode(0));
        parts.denominator = getNumberValue(sequence.getNode(1));
        return parts;
    }

    public static EditableNumber getPairSecond(Expression node) {
        Assertions.check(isPair(node));
        return (EditableNumber) ((ExpressionSequence) node).getNode(1);
    }

    public static Expression getSecondaryArgument(CommandNode commandNode) {
        // The secondary argument is the base of a POWER node or the radicand of a ROOT node.
        return commandNode.getChildAt(getAlternateArgumentIndex(commandNode.getCommand()));
    }

    public static int getAlternateArgumentIndex(CalculatorCommand command) {
        if (command == CalculatorCommand.POWER) {
            return 0;
        }
        return command == CalculatorCommand.ROOT ? 1 : -1;
    }

    // Adds the variables used by the stored values of the listed variables.
    private static void expandDependencies(List list) {
        CalculatorState2 state = CalculatorEngine.getInstance().getState();
        int size = list.size();
        int i = 0;
        // The size is read again whenever the list grows, so names added on the way are also
        // expanded. This collects variables used through any chain of stored values.
        while (i < size) {
            SerializableEntry entry = state.findEntry((String) list.get(i));
            // Names with no stored entry, or an entry without a value, add nothing.
            if (entry != null && entry.getValue() != null) {
                collectVariableNames(entry.getValue(), list);
                size = list.size();
            }
            i++;
        }
    }

    public static CommandNode makeTernary(CalculatorCommand command, Expression first, Expression second, Expression third) {
        CommandNode commandNode = new CommandNode();
        commandNode.setCommand(command);
        commandNode.insertChild(0, first);
        commandNode.insertChild(1, second);
        commandNode.insertChild(2, third);
        return commandNode;
    }

    public static List collectVariables(Expression node) {
        ArrayList list = new ArrayList();
        // Names appear in depth-first order of the expression, followed by the names their stored
        // values need.
        collectVariableNames(node, list);
        expandDependencies(list);
        return list;
    }

    public static CommandNode makeFraction(EditableNumber numerator, EditableNumber denominator) {
        return makeBinary(CalculatorCommand.FRACTION, numerator, denominator);
    }

    public static CommandNode makePower(Expression base, Expression exponent) {
        return makeBinary(CalculatorCommand.POWER, base, exponent);
    }

    public static CommandNode makeCommand(CalculatorCommand command) {
        CommandNode commandNode = new CommandNode();
        commandNode.setCommand(command);
        return commandNode;
    }

    public static EditableNumber makeNumber(BigDecimal value, String text, NBase base) {
        EditableNumber number = new EditableNumber(text, base);
        number.setValue(value, false);
        return number;
    }

    private static void collectVariableNames(Expression node, List list) {
        if (isVariableNode(node)) {
            String tag = ((CommandNode) node).getTag();
            // Skipping names already in the list ends the expansion even when stored values refer
            // to each other. If A uses B and B uses A, the list stays A, B.
            if (!list.contains(tag)) {
                list.add(tag);
            }
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            collectVariableNames(node.getChild(i), list);
        }
    }

    // True when the number is shown with a separator index or its digit count lies outside the display precision range.
    private static boolean isLongNumber(DigitBuffer digitBuffer) {
        DigitBuffer normalized = new DigitBuffer(digitBuffer);
        // The buffer is normalised on a copy, so the caller's DigitBuffer is left as it was.
        NumberFormatter.getInstance().normalizeResult(normalized);
        if (normalized.getSeparatorIndex() != -1) {
            return true;
        }
        // The decimal character and multiply sign are removed before the digits are counted.
        String digits = StringResources.removeChar(StringResources.removeChar(normalized.getMantissa().toString(), ConstantMemory.getInstance().getDecimalChar()), ConstantMemory.getInstance().getMultiplySign());
        int length = digits.length();
        // Chars 45 and 46 are '-' and '.'; each lowers the count by one at most, however often it
        // occurs.
        if (digits.indexOf(45) != -1) {
            length--;
        }
        if (digits.indexOf(46) != -1) {
            length--;
        }
        int precision = NumericEngine.getInstance().getPrecision();
        if (length > precision) {
            return true;
        }
        // A number counts as long when its digit count lies outside the range from precision-3 to
        // precision. With a precision of 10, 11 digits and 6 digits are long, while 7 to 10 digits
        // are not.
        precision -= 3;
        return length < precision;
    }

    // Whether an input can be stored as a variable's value: it has no unfilled place
    // (an empty input clears the variable)
    public static boolean isAssignable(Expression node) {
        // Assignability is the same test as isFullyKnown, so placeholders and optional arguments
        // are treated as described there.
        return isFullyKnown(node);
    }
}

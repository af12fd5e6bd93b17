package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final public class ExpressionUtils {
    public static NumberNode NUMBER_MINUS_ONE = makeNumber(NumericEngine.MINUS_ONE, StringHelper.valueOf((Object) ""), NBase.DECIMAL);
    public static NumberNode NUMBER0 = makeNumber(BigDecimal.ZERO, "", NBase.DECIMAL);
    public static NumberNode NUMBER1 = makeNumber(BigDecimal.ONE, "", NBase.DECIMAL);
    public static NumberNode NUMBER_TWO = makeNumber(NumericEngine.TWO, "", NBase.DECIMAL);

    public static NumberNode fromDecimal(BigDecimal value) {
        return new NumberNode(value);
    }

    public static boolean matchesConstant(ExpressionNode node, BigDecimal value, String text) {
        if (!isNumberNode(node)) {
            return false;
        }
        NumberNode number = (NumberNode) node;
        if (number.getDigitBuffer() != null) {
            String mantissa = number.getDigitBuffer().getMantissa().toString();
            if (number.hasExponent() && !number.getDigitBuffer().getExponent().toString().equals("")) {
                return false;
            }
            if (!mantissa.equals(text)) {
                if (!mantissa.replace('-', '-').equals(text)) {
                    if (!mantissa.replace('-', (char) 8722).equals(text)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return number.getValue().compareTo(value) == 0;
    }

    public static NumberNode getTemplateNumerator(ExpressionNode node) {
        Assertions.check(isTemplateFraction(node));
        return (NumberNode) ((CommandNode) node).getChildAt(0);
    }

    public static boolean isSingleCharValue(ExpressionNode node) {
        if (!isNumberNode(node)) {
            return false;
        }
        NumberNode number = (NumberNode) node;
        if (number.getDigitBuffer() == null) {
            BigDecimal numberValue = getNumberValue(node);
            if (numberValue.compareTo(NumericEngine.MIN_DIGIT) < 0 || numberValue.compareTo(NumericEngine.MAX_DIGIT) > 0 || !NumericEngine.getInstance().isInteger(numberValue)) {
                return false;
            }
            return true;
        }
        // a leading minus sign takes one extra character
        return number.getDigitBuffer().getMantissa().toString().length() == (isNegativeNumber(node) ? 2 : 1);
    }

    public static boolean hasOnlyLongNumbers(ExpressionNode node) {
        if (isNumberNode(node)) {
            return isLongNumber(((NumberNode) node).getDigitBuffer());
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!hasOnlyLongNumbers(node.getChild(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMinusOne(ExpressionNode node) {
        return isNumberNode(node) && matchesConstant(node, NumericEngine.MINUS_ONE, StringHelper.valueOf((Object) ""));
    }

    public static boolean containsConstant(ExpressionNode node) {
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

    public static boolean isConstantLeaf(ExpressionNode node) {
        if (!(node instanceof NumberNode)) {
            return false;
        }
        NumberNode number = (NumberNode) node;
        if (number.getDigitBuffer() == null) {
            return false;
        }
        return number.getDigitBuffer().containsEmptyString();
    }

    public static boolean isUnitPower(ExpressionNode node) {
        if (!isCommandNode(node)) {
            return false;
        }
        CommandNode commandNode = (CommandNode) node;
        if (commandNode.getCommand() != CalculatorCommand.POWER) {
            return false;
        }
        return isOneValue(getPrimaryArgument(commandNode));
    }

    public static boolean isMixedFraction(ExpressionNode node) {
        if (!(node instanceof CommandNode)) {
            return false;
        }
        return ((CommandNode) node).getCommand() == CalculatorCommand.MIXED_FRACTION;
    }

    public static boolean isImaginaryUnit(ExpressionNode node) {
        if (!(node instanceof CommandNode)) {
            return false;
        }
        CommandNode commandNode = (CommandNode) node;
        if (commandNode.getCommand() == CalculatorCommand.IMAGINARY_UNIT) {
            return true;
        }
        if (commandNode.getCommand() == CalculatorCommand.ROOT) {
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

    public static boolean isZeroValue(ExpressionNode node) {
        return isNumberNode(node) && matchesConstant(node, BigDecimal.ZERO, "");
    }

    public static boolean isNumberOrFraction(ExpressionNode node) {
        return isNumberNode(node) || isFraction(node);
    }

    public static boolean isPureNumeric(ExpressionNode node) {
        return !containsImaginary(node) && !containsVariable(node);
    }

    public static boolean containsLog(ExpressionNode node) {
        if (node instanceof CommandNode) {
            CalculatorCommand command = ((CommandNode) node).getCommand();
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

    public static boolean hasNoVariables(ExpressionNode node) {
        return !containsVariable(node);
    }

    public static boolean isTwo(ExpressionNode node) {
        return isNumberNode(node) && matchesConstant(node, NumericEngine.TWO, "");
    }

    public static boolean isFunctionVariable(ExpressionNode node) {
        if (!isVariableNode(node)) {
            return false;
        }
        return PhysicalConstant.isConstantKey(((CommandNode) node).getTag());
    }

    public static boolean hasZeroDenominator(ExpressionNode node) {
        if (isTemplateFraction(node)) {
            return getTemplateDenominator(node).isZero();
        }
        if (isMixedFraction(node)) {
            return getMixedDenominator(node).isZero();
        }
        return false;
    }

    public static boolean isNumberNode(ExpressionNode node) {
        return node instanceof NumberNode;
    }

    public static boolean containsLogOrRoot(ExpressionNode node) {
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

    public static boolean containsImaginary(ExpressionNode node) {
        if (node instanceof CommandNode) {
            CommandNode commandNode = (CommandNode) node;
            CalculatorCommand command = commandNode.getCommand();
            if (command == CalculatorCommand.IMAGINARY_UNIT) {
                return true;
            }
            if (command == CalculatorCommand.ROOT) {
                ExpressionNode radicand = getSecondaryArgument(commandNode);
                BigDecimal value;
                if (isNumberNode(radicand)) {
                    value = ((NumberNode) radicand).getValue();
                } else if (isTemplateFraction(radicand)) {
                    value = getTemplateNumerator(radicand).getValue();
                } else if (isFraction(radicand)) {
                    value = getNumerator(radicand).getValue();
                } else {
                    value = null;
                }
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

    public static boolean containsVariable(ExpressionNode node) {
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

    public static ExpressionNode substituteVariable(ExpressionNode node, String name, ExpressionNode replacement) {
        if (isVariableNamed(node, name)) {
            return replacement.copy(false);
        }
        if (!isNumberNode(node) && !isBlankNode(node)) {
            if (isWrapperNode(node)) {
                ExpressionNode substituted = substituteVariable(node.getChild(0), name, replacement);
                WrapperNode wrapper = new WrapperNode();
                WrapperNode original = (WrapperNode) node;
                wrapper.setNegated(original.getNegated());
                wrapper.setEnabled(original.getEnabled());
                wrapper.setChild(substituted);
                return wrapper;
            }
            int i = 0;
            if (isCommandNode(node)) {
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
                Assertions.fail(StringCodec.decode("") + node);
                return null;
            } else {
                SequenceNode sequence = new SequenceNode();
                int childCount = node.getChildCount();
                while (i < childCount) {
                    sequence.addNode(substituteVariable(node.getChild(i), name, replacement));
                    if (i < childCount - 1) {
                        sequence.addCommand(((SequenceNode) node).getCommand(i));
                    }
                    i++;
                }
                return sequence;
            }
        }
        return node.copy(false);
    }

    public static boolean isImproperFraction(ExpressionNode node) {
        if (!isFraction(node) && !isTemplateFraction(node)) {
            return false;
        }
        NumberNode numerator = (NumberNode) node.getChild(0);
        NumberNode denominator = (NumberNode) node.getChild(1);
        if (numerator.getValue() != null && denominator.getValue() != null) {
            return numerator.getValue().abs().compareTo(denominator.getValue()) > 0;
        }
        return false;
    }

    public static ExpressionNode makeRatio(NumberNode numerator, NumberNode denominator) {
        SequenceNode sequence = new SequenceNode();
        sequence.insertNode(0, numerator);
        sequence.insertCommand(0, CalculatorCommand.DIVIDE);
        sequence.insertNode(1, denominator);
        return sequence;
    }

    public static BigDecimal toDecimalRatio(ExpressionNode node) {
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
        return decimal.divide(decimal2, NumericEngine.getInstance().getContext());
    }

    public static boolean hasNumericValue(ExpressionNode node, BigDecimal value) {
        return node instanceof NumberNode && ((NumberNode) node).getValue().compareTo(value) == 0;
    }

    public static boolean isPlaceholderNode(ExpressionNode node) {
        return node instanceof PlaceholderNode;
    }

    public static NumberNode getMixedWhole(ExpressionNode node) {
        Assertions.check(isMixedFraction(node));
        return (NumberNode) ((CommandNode) node).getChildAt(0);
    }

    public static boolean isVariableNamed(ExpressionNode node, String name) {
        if (!isVariableNode(node)) {
            return false;
        }
        return name.equals(((CommandNode) node).getTag());
    }

    public static BigDecimal getNumberValue(ExpressionNode node) {
        Assertions.check(isNumberNode(node));
        return ((NumberNode) node).getValue();
    }

    public static boolean isOneValue(ExpressionNode node) {
        return isNumberNode(node) && matchesConstant(node, BigDecimal.ONE, "");
    }

    public static DigitBuffer getDigitBuffer(ExpressionNode node) {
        Assertions.check(isNumberNode(node));
        return ((NumberNode) node).getDigitBuffer();
    }

    public static boolean isNegativeNumber(ExpressionNode node) {
        NumberNode number;
        if (isNumberNode(node)) {
            number = (NumberNode) node;
        } else if (isTemplateFraction(node)) {
            number = getTemplateNumerator(node);
        } else {
            number = isMixedFraction(node) ? getMixedWhole(node) : null;
        }
        return number != null && number.isNegative();
    }

    public static boolean isFullyKnown(ExpressionNode node) {
        if (node instanceof BlankNode) {
            return ((BlankNode) node).isBlank();
        }
        boolean optionalLast = node instanceof CommandNode && ((CommandNode) node).getCommand().hasOptionalLastArgument();
        for (int i = 0; i < node.getChildCount(); i++) {
            ExpressionNode child = node.getChild(i);
            if ((!optionalLast || !child.isLastInCommand()) && !isFullyKnown(child)
                    && (!isCommandNode(node) || !CommandNode.isFixedSlot(((CommandNode) node).getCommand(), i))) {
                return false;
            }
        }
        return true;
    }

    // Real part of a number, the imaginary unit or a sequence of the form a ± b·i.
    public static NumberNode getRealPart(ExpressionNode node) {
        if (node instanceof NumberNode) {
            return (NumberNode) node;
        }
        if (isImaginaryUnit(node)) {
            return NUMBER0;
        }
        SequenceNode sequence = (SequenceNode) node;
        int childCount = sequence.getChildCount();
        Assertions.check(childCount == 2 || childCount == 3);
        if (childCount == 2) {
            if (isPlusOrMinus(sequence.getCommand(0))) {
                if (isImaginaryUnit(sequence.getNode(0))) {
                    NumberNode number = (NumberNode) sequence.getNode(1);
                    return sequence.getCommand(0) == CalculatorCommand.MINUS ? negate(number) : number;
                } else if (isBlankNode(sequence.getNode(0))) {
                    return NUMBER0;
                } else {
                    return (NumberNode) sequence.getNode(0);
                }
            } else {
                return NUMBER0;
            }
        }
        if (sequence.getNode(1) instanceof CommandNode) {
            Assertions.check(isImaginaryUnit(sequence.getNode(1)));
            NumberNode number = (NumberNode) sequence.getNode(2);
            return sequence.getCommand(1) == CalculatorCommand.MINUS ? negate(number) : number;
        }
        Assertions.check(isImaginaryUnit(sequence.getNode(2)));
        return (NumberNode) sequence.getNode(0);
    }

    public static boolean isSequenceNode(ExpressionNode node) {
        return node instanceof SequenceNode;
    }

    private static boolean isPlusOrMinus(CalculatorCommand command) {
        return command == CalculatorCommand.PLUS || command == CalculatorCommand.MINUS;
    }

    public static NumberNode getNumerator(ExpressionNode node) {
        Assertions.check(isFraction(node));
        return (NumberNode) ((SequenceNode) node).getNode(0);
    }

    public static boolean isWrapperNode(ExpressionNode node) {
        return node instanceof WrapperNode;
    }

    public static boolean isBlankNode(ExpressionNode node) {
        return node instanceof BlankNode;
    }

    public static ExpressionNode fromPair(NumberPair pair) {
        SequenceNode sequence = new SequenceNode();
        sequence.insertNode(0, fromDecimal(pair.first));
        sequence.insertCommand(0, CalculatorCommand.PAIR_SEPARATOR);
        sequence.insertNode(1, fromDecimal(pair.second));
        return sequence;
    }

    public static CommandNode makeBinary(CalculatorCommand command, ExpressionNode first, ExpressionNode second) {
        CommandNode commandNode = new CommandNode();
        commandNode.setCommand(command);
        commandNode.insertChild(0, first);
        commandNode.insertChild(1, second);
        return commandNode;
    }

    public static boolean isCommandNode(ExpressionNode node) {
        return node instanceof CommandNode;
    }

    public static boolean isFractionTemplate(ExpressionNode node) {
        if (!isCommandNode(node)) {
            return false;
        }
        return ((CommandNode) node).getCommand() == CalculatorCommand.FRACTION;
    }

    // Builds real + imaginary·i, leaving out a missing or zero real part.
    public static ExpressionNode makeComplex(NumberNode real, NumberNode imaginary) {
        if (real != null && !isZeroValue(real) && imaginary != null && !isZeroValue(imaginary)) {
            SequenceNode sequence = new SequenceNode();
            sequence.insertNode(0, real);
            sequence.insertCommand(0, CalculatorCommand.PLUS);
            sequence.insertNode(1, imaginary);
            sequence.insertCommand(1, CalculatorCommand.MULTIPLY);
            CommandNode unit = new CommandNode();
            unit.setCommand(CalculatorCommand.IMAGINARY_UNIT);
            sequence.insertNode(2, unit);
            return sequence;
        } else if (real != null && !isZeroValue(real)) {
            return real;
        } else {
            SequenceNode sequence = new SequenceNode();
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

    public static NumberNode negate(NumberNode number) {
        NumberNode negated = new NumberNode(number, false);
        if (number.getDigitBuffer() != null) {
            negated.toggleSign();
        }
        BigDecimal value = number.getValue();
        if (value != null) {
            negated.setValue(value.negate(), false);
        }
        return negated;
    }

    public static CommandNode makeUnary(CalculatorCommand command, ExpressionNode argument) {
        CommandNode commandNode = new CommandNode();
        commandNode.setCommand(command);
        commandNode.insertChild(0, argument);
        return commandNode;
    }

    public static boolean isTemplateFraction(ExpressionNode node) {
        if (!isFractionTemplate(node)) {
            return false;
        }
        CommandNode commandNode = (CommandNode) node;
        if (!isNumberNode(commandNode.getChildAt(0)) || !isNumberNode(commandNode.getChildAt(1))) {
            return false;
        }
        return true;
    }

    public static ExpressionNode getLogBase(CommandNode commandNode) {
        CalculatorCommand command = commandNode.getCommand();
        if (command == CalculatorCommand.LN) {
            return makeCommand(CalculatorCommand.EULER);
        }
        if (command == CalculatorCommand.LOG) {
            return fromDecimal(BigDecimal.TEN);
        }
        if (command == CalculatorCommand.LOG_BASE) {
            return commandNode.getChildAt(0);
        }
        Assertions.fail(StringCodec.decode("") + command);
        return null;
    }

    public static ExpressionNode getLogArgument(CommandNode commandNode) {
        CalculatorCommand command = commandNode.getCommand();
        if (command != CalculatorCommand.LN && command != CalculatorCommand.LOG) {
            if (command == CalculatorCommand.LOG_BASE) {
                return commandNode.getChildAt(1);
            }
            Assertions.fail(StringCodec.decode("") + command);
            return null;
        }
        return commandNode.getChildAt(0);
    }

    public static boolean isVariableNode(ExpressionNode node) {
        if (!(node instanceof CommandNode)) {
            return false;
        }
        return ((CommandNode) node).getCommand() == CalculatorCommand.VARIABLE;
    }

    public static boolean isSquareRoot(ExpressionNode node) {
        if (!(node instanceof CommandNode)) {
            return false;
        }
        CommandNode commandNode = (CommandNode) node;
        if (commandNode.getCommand() != CalculatorCommand.ROOT || !hasNumericValue(getPrimaryArgument(commandNode), NumericEngine.TWO)) {
            return false;
        }
        return true;
    }

    public static NumberNode fromString(String text, NBase base) {
        return new NumberNode(text, base);
    }

    public static boolean isFraction(ExpressionNode node) {
        if (!(node instanceof SequenceNode)) {
            return false;
        }
        if (node.getChildCount() != 2 || !isNumberNode(node.getChild(0)) || ((SequenceNode) node).getCommand(0) != CalculatorCommand.DIVIDE || !isNumberNode(node.getChild(1))) {
            return false;
        }
        return true;
    }

    public static CommandNode makeMixedFraction(NumberNode whole, NumberNode numerator, NumberNode denominator) {
        return makeTernary(CalculatorCommand.MIXED_FRACTION, whole, numerator, denominator);
    }

    public static NumberNode getMixedDenominator(ExpressionNode node) {
        Assertions.check(isMixedFraction(node));
        return (NumberNode) ((CommandNode) node).getChildAt(2);
    }

    public static boolean isPair(ExpressionNode node) {
        if (!(node instanceof SequenceNode)) {
            return false;
        }
        if (node.getChildCount() != 2 || ((SequenceNode) node).getCommand(0) != CalculatorCommand.PAIR_SEPARATOR) {
            return false;
        }
        return true;
    }

    public static boolean containsFlaggedNode(ExpressionNode node) {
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

    public static NumberNode getTemplateDenominator(ExpressionNode node) {
        Assertions.check(isTemplateFraction(node));
        return (NumberNode) ((CommandNode) node).getChildAt(1);
    }

    public static CommandNode makeRoot(ExpressionNode radicand, ExpressionNode degree) {
        return makeBinary(CalculatorCommand.ROOT, degree, radicand);
    }

    // Imaginary part of a number, the imaginary unit or a sequence of the form a ± b·i.
    public static NumberNode getImaginaryPart(ExpressionNode node) {
        if (node instanceof NumberNode) {
            return NUMBER0;
        }
        if (isImaginaryUnit(node)) {
            return NUMBER1;
        }
        SequenceNode sequence = (SequenceNode) node;
        int childCount = sequence.getChildCount();
        Assertions.check(childCount == 2 || childCount == 3);
        if (childCount == 2) {
            if (isPlusOrMinus(sequence.getCommand(0))) {
                if (isImaginaryUnit(sequence.getNode(0))) {
                    return NUMBER1;
                }
                return sequence.getCommand(0) == CalculatorCommand.MINUS ? NUMBER_MINUS_ONE : NUMBER1;
            } else if (sequence.getNode(0) instanceof BlankNode) {
                return NUMBER_MINUS_ONE;
            } else {
                return (NumberNode) sequence.getNode(0);
            }
        }
        if (sequence.getNode(0) instanceof CommandNode) {
            Assertions.check(isImaginaryUnit(sequence.getNode(0)));
            return NUMBER1;
        } else if (sequence.getNode(1) instanceof CommandNode) {
            Assertions.check(isImaginaryUnit(sequence.getNode(1)));
            if (sequence.getNode(0) instanceof BlankNode) {
                return sequence.getCommand(0) == CalculatorCommand.MINUS ? NUMBER_MINUS_ONE : NUMBER1;
            }
            return (NumberNode) sequence.getNode(0);
        } else {
            Assertions.check(isImaginaryUnit(sequence.getNode(2)));
            NumberNode number = (NumberNode) sequence.getNode(1);
            return sequence.getCommand(0) == CalculatorCommand.MINUS ? negate(number) : number;
        }
    }

    public static NumberNode makeEmptyNumber() {
        return new NumberNode(NBase.DECIMAL);
    }

    public static int getArgumentIndex(CalculatorCommand command) {
        if (command == CalculatorCommand.POWER) {
            return 1;
        }
        return command == CalculatorCommand.ROOT ? 0 : -1;
    }

    public static NumberNode getMixedNumerator(ExpressionNode node) {
        Assertions.check(isMixedFraction(node));
        return (NumberNode) ((CommandNode) node).getChildAt(1);
    }

    public static BigDecimal getRealValue(ExpressionNode node) {
        return getNumberValue(getRealPart(node));
    }

    public static NumberNode getDenominator(ExpressionNode node) {
        Assertions.check(isFraction(node));
        return (NumberNode) ((SequenceNode) node).getNode(1);
    }

    public static ExpressionNode getPrimaryArgument(CommandNode commandNode) {
        return commandNode.getChildAt(getArgumentIndex(commandNode.getCommand()));
    }

    public static boolean containsAnyCommand(ExpressionNode node, CalculatorCommand[] commands) {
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

    public static BigDecimal getImaginaryValue(ExpressionNode node) {
        return getNumberValue(getImaginaryPart(node));
    }

    public static NumberNode getPairFirst(ExpressionNode node) {
        Assertions.check(isPair(node));
        return (NumberNode) ((SequenceNode) node).getNode(0);
    }

    public static FractionParts getFractionParts(ExpressionNode node) {
        Assertions.check(isFraction(node));
        FractionParts parts = new FractionParts();
        SequenceNode sequence = (SequenceNode) node;
        parts.numerator = getNumberValue(sequence.getNode(0));
        parts.denominator = getNumberValue(sequence.getNode(1));
        return parts;
    }

    public static NumberNode getPairSecond(ExpressionNode node) {
        Assertions.check(isPair(node));
        return (NumberNode) ((SequenceNode) node).getNode(1);
    }

    public static ExpressionNode getSecondaryArgument(CommandNode commandNode) {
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
        VariableTable state = CalculatorEngine.getInstance().getState();
        int size = list.size();
        int i = 0;
        while (i < size) {
            SerializableEntry entry = state.findEntry((String) list.get(i));
            if (entry != null && entry.getValue() != null) {
                collectVariableNames(entry.getValue(), list);
                size = list.size();
            }
            i++;
        }
    }

    public static CommandNode makeTernary(CalculatorCommand command, ExpressionNode first, ExpressionNode second, ExpressionNode third) {
        CommandNode commandNode = new CommandNode();
        commandNode.setCommand(command);
        commandNode.insertChild(0, first);
        commandNode.insertChild(1, second);
        commandNode.insertChild(2, third);
        return commandNode;
    }

    public static List collectVariables(ExpressionNode node) {
        ArrayList list = new ArrayList();
        collectVariableNames(node, list);
        expandDependencies(list);
        return list;
    }

    public static CommandNode makeFraction(NumberNode numerator, NumberNode denominator) {
        return makeBinary(CalculatorCommand.FRACTION, numerator, denominator);
    }

    public static CommandNode makePower(ExpressionNode base, ExpressionNode exponent) {
        return makeBinary(CalculatorCommand.POWER, base, exponent);
    }

    public static CommandNode makeCommand(CalculatorCommand command) {
        CommandNode commandNode = new CommandNode();
        commandNode.setCommand(command);
        return commandNode;
    }

    public static NumberNode makeNumber(BigDecimal value, String text, NBase base) {
        NumberNode number = new NumberNode(text, base);
        number.setValue(value, false);
        return number;
    }

    private static void collectVariableNames(ExpressionNode node, List list) {
        if (isVariableNode(node)) {
            String tag = ((CommandNode) node).getTag();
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
        NumberFormatter.getInstance().normalizeResult(normalized);
        if (normalized.getSeparatorIndex() != -1) {
            return true;
        }
        String digits = FormatHelper.removeChar(FormatHelper.removeChar(normalized.getMantissa().toString(), CalcSettings2.getInstance().getDecimalChar()), CalcSettings2.getInstance().getMultiplySign());
        int length = digits.length();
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
        precision -= 3;
        return length < precision;
    }
}

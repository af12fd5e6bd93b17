/*
 * Converts between calculator expression trees and a linear text form in both directions.
 * Formatting starts at format(), which dispatches on node type and recurses through numbers,
 * commands, bracket groups and sequences, adding grouping text and operator symbols. Parsing
 * starts at parse(), which hands the text to parseExpression(); that method pulls tokens through
 * readToken() (which uses parseNumber or readWord) and builds ExpressionSequence nodes, calling
 * parseParenGroup, parseFunctionCall and parseOperatorWithOperand, each of which can call
 * parseExpression again. A failing step records where it stopped in the shared errorPosition field
 * and returns null up the chain, and parse() resets that field to -1 after a full success.
 * getInstance lazily builds one shared instance whose settings are loaded from preferences, while
 * forContext builds separate, unshared instances.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ClipboardConversions$TokenType;
import com.calculator.fx570es.casiocalculator.math.pattern.PlaceholderNode$Type;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class ExpressionCodec {

    /**
     * Built on the first getInstance call and reused after that; instances made by forContext are
     * never stored here.
     */
    private static ExpressionCodec instance;

    /**
     * The three base prefix letters are accepted by parseNumber only right after a leading zero,
     * and isValidDigit uses them to pick its allowed digit set.
     */
    public static final char BINARY_PREFIX = 'b';
    public static final char COMMA_CHAR = ',';
    public static final char HEX_PREFIX = 'x';
    public static final char OCTAL_PREFIX = 'o';
    public static final char CLOSE_PAREN = ')';
    public static final char DECIMAL_POINT = '.';
    /**
     * In parseNumber, a single mark ends the minutes part after a degree symbol, and a doubled
     * mark ends the seconds part.
     */
    public static final char FRACTION_MARK = '\u00b4';
    public static final char MINUS_CHAR = '-';
    public static final char MULTIPLY_CHAR = '*';
    public static final char OPEN_PAREN = '(';
    public static final char SPACE_CHAR = ' ';
    public static final char DEGREE_SYMBOL = '°';

    public static final String EMPTY_STRING = "";

    /**
     * Set by the constructor or setContext; within this class it is only handed back by
     * getContext.
     */
    private DisplaySettings context;
    /**
     * Index in the input where the most recent failing parse step stopped; it is -1 after
     * construction and after each fully successful parse().
     */
    private int errorPosition;

    /**
     * Builds display text from the number's digit buffer in three parts: the mantissa with its
     * tail grouped from the separator index onward, then a base prefix for BIN, OCTAL or HEX, then
     * an optional suffix. The result is trimmed.
     */
    private String formatNumber(EditableNumber n) {
        String string = "";
        DigitBuffer buffers = n.getBuffers();

        String mantissa = buffers.getMantissa().toString();
        int i = buffers.getSeparatorIndex();
        if (i != -1) {
            // Example: mantissa "0.123" with separator index 3 becomes "0.1(23)". toNumber records
            // this same index when it reads grouped digits back in.
            mantissa = new StringBuilder().insert(0, mantissa.substring(0, i)).append(OPEN_PAREN).append(mantissa.substring(i)).append(')').toString();
        }

        String suffix = buffers.getSuffix().toString();
        String string2 = string;
        // Only the three non-decimal bases get prefix text; a DEC buffer gets none.
        if (buffers.getBase() == NBase.BIN) {
            string2 = new StringBuilder().insert(0, string).append(Expression.decodeText(EMPTY_STRING)).toString();
        } else if (buffers.getBase() == NBase.OCTAL) {
            string2 = new StringBuilder().insert(0, string).append(Expression.decodeText(EMPTY_STRING)).toString();
        } else if (buffers.getBase() == NBase.HEX) {
            string2 = new StringBuilder().insert(0, string).append(Expression.decodeText(EMPTY_STRING)).toString();
        }

        string = new StringBuilder().insert(0, string2).append(mantissa).toString();
        mantissa = string;
        if (suffix != null) {
            mantissa = string;
            if (suffix.length() > 0) {
                char charAt = suffix.charAt(0);
                string2 = suffix;
                // A suffix that starts with a letter is treated as a key and replaced by its code
                // from StringResources, and the first character of that code then decides the
                // spacing.
                if (Character.isLetter(charAt)) {
                    string2 = String.valueOf(StringResources.codeForKey(suffix));
                    charAt = string2.charAt(0);
                }

                // A suffix that starts with a digit, an ASCII minus or U+2212 is joined directly
                // to the number. Any other suffix is set off by one space.
                if (!Character.isDigit(charAt) && charAt != '-') {
                    mantissa = charAt != '\u2212' ? new StringBuilder().insert(0, string).append(" ").append(string2).toString() : new StringBuilder().insert(0, string).append(EMPTY_STRING).append(string2).toString();
                } else {
                    mantissa = new StringBuilder().insert(0, string).append(EMPTY_STRING).append(string2).toString();
                }
            }
        }

        // trim removes leading and trailing spaces, including the separating space when the suffix
        // and mantissa are both empty.
        return mantissa.trim();
    }

    /**
     * Only the first call does any work: it loads settings from preferences, attaches the
     * ExpressionSimplifier engine, and stores the new instance for every later call.
     */
    public static ExpressionCodec getInstance() {
        if (instance == null) {
            DisplaySettings displaySettings = new DisplaySettings();
            displaySettings.loadFromPrefs();
            displaySettings.setEngine(ExpressionSimplifier.getInstance());
            instance = new ExpressionCodec(displaySettings);
        }
        return instance;
    }

    /**
     * Surrounds text with the same constant on both sides. formatGroup uses it for explicit
     * bracket nodes, and the operator and sequence formatters use it when an operand needs
     * grouping.
     */
    private String wrapText(String text) {
        return EMPTY_STRING + text + EMPTY_STRING;
    }

    public int getErrorPosition() {
        return this.errorPosition;
    }

    /**
     * Private, so instances come only from getInstance or forContext; -1 means no error has been
     * recorded yet.
     */
    private ExpressionCodec(DisplaySettings displaySettings) {
        this.context = displaySettings;
        this.errorPosition = -1;
    }

    /**
     * Only child 0 of the bracket is formatted; any further children are ignored.
     */
    private String formatGroup(BracketNode bracketNode) {
        return wrapText(format(bracketNode.getChild(0)));
    }

    /**
     * Formats a three-child command as the first child, joining text chosen by whether that
     * child's text starts with '-', then the second child, then the third. Because charAt(0) is
     * read, the first child must format to non-empty text.
     */
    private String formatCompound(CommandNode convertNode) {
        String exp1 = format(convertNode.getChildAt(0));
        String exp2 = format(convertNode.getChildAt(1));
        String exp3 = format(convertNode.getChildAt(2));
        String conv = exp1.charAt(0) != MINUS_CHAR ? new StringBuilder().insert(0, exp1).append(Expression.decodeText(EMPTY_STRING)).toString() : new StringBuilder().insert(0, exp1).append(Expression.decodeText(EMPTY_STRING)).toString();
        return new StringBuilder().insert(0, conv).append(exp2).append(EMPTY_STRING).append(exp3).toString();
    }

    public void setContext(DisplaySettings displaySettings) {
        this.context = displaySettings;
    }

    /**
     * Each call returns a fresh instance with its own errorPosition, so parses made through it do
     * not touch the shared instance.
     */
    public static ExpressionCodec forContext(DisplaySettings displaySettings) {
        return new ExpressionCodec(displaySettings);
    }

    public DisplaySettings getContext() {
        return this.context;
    }

    /**
     * Picks one of five layouts. aA is rendered by resolveAnswer and y by formatCompound. A
     * command with no minimum arguments prints just its symbol. A function command, whose symbol
     * ends with '(', prints its symbol followed by its arguments. Any other command is an operator
     * written as left child, symbol, then right child.
     */
    private String formatCommand(CommandNode calcCommand) {
        CalculatorCommand calculatorCommand = calcCommand.getCommand();
        String argText;
        if (calculatorCommand == CalculatorCommand.aA) {
            argText = resolveAnswer(calcCommand);
        } else if (calculatorCommand == CalculatorCommand.y) {
            argText = formatCompound(calcCommand);
        } else if (calculatorCommand.getMinArgs() == 0) {
            argText = calculatorCommand.getSymbol();
        } else if (isFunctionCommand(calcCommand.getCommand())) {
            argText = calculatorCommand.getSymbol();
            if (calculatorCommand == CalculatorCommand.mc) {
                argText = new StringBuilder().insert(0, argText).append(Expression.decodeText(EMPTY_STRING)).toString();
            } else if (calculatorCommand == CalculatorCommand.e) {
                argText = new StringBuilder().insert(0, argText).append(Expression.decodeText(EMPTY_STRING)).toString();
            }
            // Children flagged isLastInCommand are left out. A separator goes in before every
            // child at position 1 or later, even when an earlier child was left out. The closing
            // ')' is added only when the command has at least one child.
            int childCount = calcCommand.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    Expression childAt = calcCommand.getChildAt(i);
                    if (!childAt.isLastInCommand()) {
                        String commaChar = argText;
                        if (i > 0) {
                            commaChar = new StringBuilder().insert(0, argText).append(EMPTY_STRING).toString();
                        }
                        argText = new StringBuilder().insert(0, commaChar).append(format(childAt)).toString();
                    }
                }
                argText = new StringBuilder().insert(0, argText).append(')').toString();
            }
        } else {
            int childCount = calcCommand.getChildCount();
            // Operator-style commands must have one child (postfix) or two children (infix).
            Check.check(childCount == 1 || childCount == 2);
            String child0 = format(calcCommand.getChildAt(0));
            // needsLeftParens decides whether the left operand gets grouping text, for example a
            // nested non-function operator or a negative number.
            if (needsLeftParens(calcCommand)) {
                child0 = wrapText(child0);
            }
            argText = new StringBuilder().insert(0, child0).append(calculatorCommand.getSymbol()).toString();
            if (childCount == 2) {
                String child1 = format(calcCommand.getChildAt(1));
                if (needsRightParens(calcCommand)) {
                    child1 = wrapText(child1);
                }
                argText = new StringBuilder().insert(0, argText).append(child1).toString();
            } else if (calculatorCommand == CalculatorCommand.R) {
                argText = new StringBuilder().insert(0, argText).append(EMPTY_STRING).toString();
            } else if (calculatorCommand == CalculatorCommand.M) {
                argText = new StringBuilder().insert(0, argText).append(EMPTY_STRING).toString();
            }
        }
        return argText;
    }

    /**
     * Dispatches on the runtime type, and the first matching check wins. An unrecognised node type
     * is reported through Check.check with its type name, and the method then returns null.
     */
    public String format(Expression expression) {
        if (expression instanceof PlaceholderNode) {
            return formatEmpty((PlaceholderNode) expression);
        }
        if (expression instanceof EditableNumber) {
            return formatNumber((EditableNumber) expression);
        }
        if (expression instanceof CommandNode) {
            return formatCommand((CommandNode) expression);
        }
        if (expression instanceof BracketNode) {
            return formatGroup((BracketNode) expression);
        }
        if (expression instanceof ExpressionSequence) {
            return formatSequence((ExpressionSequence) expression);
        }
        Check.check(new StringBuilder().insert(0, Expression.decodeText(EMPTY_STRING)).append(expression.getTypeName()).toString());
        return null;
    }

    /**
     * Decides grouping for the left operand. A bracket needs none. A command operand needs it
     * unless it is aA or a function command. Any other non-number needs it. A number needs it if
     * it is negative, has a suffix, or containsEmptyString is true. Otherwise a number needs it
     * only when this command sits in a sequence directly after a number joined by lc, as in a
     * sequence [2, X] with lc between where X's left child is a plain 3.
     */
    private boolean needsLeftParens(CommandNode calcCommand) {
        Expression child = calcCommand.getChild(0);
        if (child instanceof BracketNode) {
            return false;
        }
        if (!(child instanceof CommandNode)) {
            if (!(child instanceof EditableNumber)) {
                return true;
            }
            EditableNumber number = (EditableNumber) child;
            DigitBuffer buffers = number.getBuffers();
            if (buffers.isNegative() || buffers.hasSuffix() || buffers.containsEmptyString()) {
                return true;
            }
            // A command that is not inside a sequence, or is first in its sequence, leaves a plain
            // number unwrapped.
            if (calcCommand.getParent() == null || !(calcCommand.getParent() instanceof ExpressionSequence)) {
                return false;
            }
            ExpressionSequence expressionSequence = (ExpressionSequence) calcCommand.getParent();
            if (expressionSequence.indexOfChild(calcCommand) <= 0) {
                return false;
            }
            Expression child2 = expressionSequence.getChild(expressionSequence.indexOfChild(calcCommand) - 1);
            return (child2 instanceof EditableNumber)
                    && (expressionSequence.getCommand(expressionSequence.indexOfChild(calcCommand) - 1) == CalculatorCommand.lc);
        }
        CalculatorCommand command = ((CommandNode) child).getCommand();
        if (command == CalculatorCommand.aA) {
            return false;
        }
        return !isFunctionCommand(command);
    }

    /**
     * Returns the node's tag unless the node is a function variable. In that case the tag names a
     * ConstantCatalog entry, whose value is written into a fresh DigitBuffer in decimal, DECIMAL
     * display and NORMAL mode, using the current key layout's fixed-height flag, and the text
     * comes from formatNumber.
     */
    private String resolveAnswer(CommandNode calcCommand) {
        Check.check(calcCommand.getCommand() == CalculatorCommand.aA);
        String tag = calcCommand.getTag();
        if (CommandFactory.isFunctionVariable(calcCommand)) {
            ElementEntry findEntry = ConstantCatalog.findEntry(tag);
            ConstantMemory constantMemory = ConstantMemory.getInstance();
            DigitBuffer digitBuffer = new DigitBuffer();
            KeyLayout formatOptions = KeyLayout.forLayout(constantMemory.getLayout(), false);
            NumberFormatter.getInstance().formatNumber(
                    findEntry.getValue(),
                    digitBuffer,
                    NBase.DEC,
                    NumberDisplayMode.DECIMAL,
                    NumberFSEMode.NORMAL,
                    formatOptions.isFixedHeight());
            tag = formatNumber(new EditableNumber(digitBuffer));
        }
        return tag;
    }

    /**
     * Like needsLeftParens but for child 1: a number needs grouping only when it is in an
     * exponent, and there is no negative, suffix or neighbouring-number check.
     */
    private boolean needsRightParens(CommandNode calcCommand) {
        Expression child = calcCommand.getChild(1);
        if (child instanceof BracketNode) {
            return false;
        }
        if (!(child instanceof CommandNode)) {
            if (!(child instanceof EditableNumber)) {
                return true;
            }
            return ((EditableNumber) child).isInExponent();
        }
        CalculatorCommand command = ((CommandNode) child).getCommand();
        if (command == CalculatorCommand.aA) {
            return false;
        }
        return !isFunctionCommand(command);
    }

    /**
     * True when the command's symbol ends with '(', so a symbol like "f(" counts and a null symbol
     * does not.
     */
    private boolean isFunctionCommand(CalculatorCommand calculatorCommand) {
        char charAt;
        boolean b = true;
        String symbol = calculatorCommand.getSymbol();
        if (symbol == null) {
            return false;
        }
        charAt = symbol.charAt(symbol.length() - 1);
        if (charAt != OPEN_PAREN) {
            b = false;
        }
        return b;
    }

    /**
     * Grouping rule used by formatSequence. Brackets never need it. Command nodes need it only for
     * Ha and y. Numbers need it only when in an exponent and the command before them is not KA, Yb
     * or za. Every other node type needs it.
     */
    private boolean needsParens(Expression exp, CalculatorCommand command) {
        boolean useExponentParam = true;
        boolean result = true;
        if (exp instanceof BracketNode) {
            return false;
        }
        if (exp instanceof CommandNode) {
            CalculatorCommand command2 = ((CommandNode) exp).getCommand();
            if (command2 != CalculatorCommand.Ha && command2 != CalculatorCommand.y) {
                result = false;
            }
            return result;
        } else if (exp instanceof EditableNumber) {
            EditableNumber n = (EditableNumber) exp;
            if (!n.isInExponent()) {
                return false;
            }
            if (command == CalculatorCommand.KA || command == CalculatorCommand.Yb
                    || command == CalculatorCommand.za) {
                useExponentParam = false;
            }
            return useExponentParam;
        } else {
            return true;
        }
    }

    /**
     * Writes children and their connecting commands in order. A placeholder child contributes no
     * text of its own, but the command after it is still written. A command with an empty symbol
     * becomes a single space, and any other symbol is padded with one space on each side, so
     * children a and b joined by symbol s give "a s b".
     */
    private String formatSequence(ExpressionSequence expressionSequence) {
        int i = 0;
        int childCount = expressionSequence.getChildCount();
        String str = "";
        while (i < childCount) {
            String formattedExpression = str;
            Expression exp = expressionSequence.getNode(i);
            if (!(exp instanceof PlaceholderNode)) {
                String formatted = format(exp);
                // The first child has no preceding command, so KA is used. This means a number in
                // an exponent at position 0 is never wrapped by needsParens.
                CalculatorCommand exponent = CalculatorCommand.KA;
                if (i > 0) {
                    exponent = expressionSequence.getCommand(i - 1);
                }
                String formattedExpression2 = formatted;
                if (needsParens(exp, exponent)) {
                    formattedExpression2 = wrapText(formatted);
                }
                str = new StringBuilder().insert(0, formattedExpression).append(formattedExpression2).toString();
            }
            if (i < childCount - 1) {
                CalculatorCommand command = expressionSequence.getCommand(i);
                // An implicit multiply between a number and a following function variable is
                // written with za's symbol, since an empty symbol there would only leave a space.
                if (command == CalculatorCommand.IMPLICIT_MULTIPLY && CommandFactory.isNumberNode(exp) && CommandFactory.isFunctionVariable(expressionSequence.getNode(i + 1))) {
                    command = CalculatorCommand.za;
                }
                formattedExpression = command.getSymbol();
                if (formattedExpression.length() == 0) {
                    str = new StringBuilder().insert(0, str).append(" ").toString();
                } else {
                    str = new StringBuilder().insert(0, str).append(" ").append(formattedExpression).append(" ").toString();
                }
            }
            i++;
        }
        return str;
    }

    /**
     * Returns text only for trees CommandFactory reports as fully known, and an empty string
     * otherwise. trim drops the spacing a trailing placeholder leaves behind.
     */
    public String formatExpression(Expression expression) {
        if (CommandFactory.isFullyKnown(expression)) {
            return format(expression).trim();
        }
        return "";
    }

    /**
     * Scans one number token from initialIndex up to a space or the first character it does not
     * accept, and returns a NUMBER token with its end index. It returns null for malformed forms
     * such as two decimal points, a point in a prefixed base, a digit outside the base, or a
     * misplaced degree or fraction mark. Example: "0x1F+" gives base 'x', accepts 1 and F, stops
     * at '+', and yields text "0x1F" with index 4.
     */
    private TokenState parseNumber(String text, int initialIndex) {
        boolean leadingZero = false;
        boolean hasDecimalSeparator = false;
        boolean inParentheses = false;
        boolean parenthesisOpened = false;
        // 'u' means no degree symbol has been seen yet, 'd' means one has, and 's' means the first
        // fraction mark after it has been seen.
        char state = 'u';
        int length = text.length();
        char base = 0;
        int index;
        for (index = initialIndex; index < length; index++) {
            char c = text.charAt(index);
            if (c == ' ') break;
            // A base letter counts only directly after a leading zero at the start; any other
            // character clears the flag and is checked normally.
            if (leadingZero) {
                if (c == 'b' || c == 'o' || c == 'x') {
                    base = c;
                    leadingZero = false;
                    continue;
                }
                leadingZero = false;
            }
            if (c == '0' && index == initialIndex) {
                leadingZero = true;
            } else if (c == DECIMAL_POINT) {
                if (base != 0) return null;
                if (hasDecimalSeparator) return null;
                hasDecimalSeparator = true;
            } else if (c == OPEN_PAREN) {
                // A '(' continues the number only once, only after a decimal point, and only when
                // isParenNumber finds digits up to a ')'. Otherwise the number ends before the
                // '('.
                if (inParentheses || parenthesisOpened || !hasDecimalSeparator || !isParenNumber(text, index))
                    break;
                inParentheses = true;
                parenthesisOpened = true;
            } else if (c == CLOSE_PAREN) {
                if (!parenthesisOpened) break;
                parenthesisOpened = false;
            } else if (c == "".charAt(0)) {
                if (base != 0) break;
                if (index + 4 > length || !text.substring(index, index + 4).equals(""))
                    break;
                int exponentEnd = scanInteger(text, index + 4);
                if (exponentEnd == -1) break;
                index = exponentEnd;
                break;
            } else if (c == MINUS_CHAR) {
                // A minus is part of the number only as its first character. A later minus ends
                // the token so it can be read as an operator.
                if (index > initialIndex) break;
            } else if (c == DEGREE_SYMBOL) {
                if (index == initialIndex) return null;
                if (state != 'u') return null;
                state = 'd';
            } else if (c == FRACTION_MARK) {
                if (state != 's' && index < length - 1 && text.charAt(index + 1) == FRACTION_MARK) return null;
                if (index == initialIndex) return null;
                if (text.charAt(index - 1) == DEGREE_SYMBOL || text.charAt(index - 1) == FRACTION_MARK)
                    return null;
                if (state == 'd') {
                    state = 's';
                } else if (state == 's' && index < length - 1 && text.charAt(index + 1) == FRACTION_MARK) {
                    index += 2;
                    break;

                } else {
                    return null;
                }
            } else if (!isValidDigit(c, base)) {
                if (Character.isDigit(c)) return null;
                break;
            }
        }
        // Fields are filled in directly after construction; index is the first position not
        // consumed.
        TokenState token = new TokenState(this, null);
        token.tokenType = ClipboardConversions$TokenType.NUMBER;
        token.text = text.substring(initialIndex, index);
        token.index = index;
        return token;
    }

    /**
     * A base of 0 means decimal. Hex accepts only uppercase A to F.
     */
    private boolean isValidDigit(char ch, char base) {
        if (base == BINARY_PREFIX) {
            return ch == '0' || ch == '1';
        }
        if (base == OCTAL_PREFIX) {
            return Character.isDigit(ch) && ch != '8' && ch != '9';
        }
        if (base == HEX_PREFIX) {
            return Character.isDigit(ch) || (ch >= 'A' && ch <= 'F');
        }
        return Character.isDigit(ch);
    }

    /**
     * Checks that the '(' at index is followed only by digits and then a ')'. "(12)" passes, while
     * "(1a)" and an unclosed "(12" do not. "()" also passes, because the loop stops at once on
     * ')'.
     */
    private boolean isParenNumber(String text, int index) {
        Check.check(text.charAt(index) == OPEN_PAREN);
        int i = index + 1;
        int strLength = text.length();
        if (i == strLength) return false;
        while (true) {
            index = i;
            if (index >= strLength) break;
            char digit = text.charAt(index);
            if (digit == CLOSE_PAREN) break;
            if (!Character.isDigit(digit)) return false;
            i = index + 1;
        }
        return index < strLength;
    }

    /**
     * Reads an optional leading '-' and then digits, returning the end index, or -1 when no digit
     * follows. "-12" read from 0 returns 3, while "-" alone returns -1.
     */
    private int scanInteger(String text, int index) {
        int strLength = text.length();
        if (index == strLength) return -1;
        boolean isNegative = false;
        int i = index;
        while (true) {
            if (i >= strLength) break;
            char digit = text.charAt(i);
            if (i == index && digit == MINUS_CHAR) {
                isNegative = true;
            } else if (!Character.isDigit(digit)) break;
            i++;
        }
        return (i == index || (isNegative && i == index + 1)) ? -1 : i;
    }

    /**
     * Skips spaces before the token and records in highPrecision whether any were skipped;
     * parseExpression uses that flag for z. Returns null when only spaces, or nothing, remain.
     */
    private TokenState readToken(String text,
                                 int index,
                                 boolean isOperatorAllowed) {
        int length = text.length();
        if (index == length) {
            return null;
        }
        boolean hasPrecedingSpace = false;
        char ch = text.charAt(index);
        while (ch == SPACE_CHAR) {
            hasPrecedingSpace = true;
            if (++index == length) {
                return null;
            }

            ch = text.charAt(index);
        }

        boolean isNumber;
        if (Character.isDigit(ch)) {
            isNumber = true;
        } else if (ch == MINUS_CHAR) {
            isNumber = index < length - 1
                    && Character.isDigit(text.charAt(index + 1))
                    && isOperatorAllowed;
        } else {
            isNumber = false;
        }

        TokenState token;
        if (isNumber) {
            token = parseNumber(text, index);
        } else {
            token = readWord(text, index);
        }

        if (token != null) {
            token.highPrecision = hasPrecedingSpace;
        }

        return token;
    }

    /**
     * Parses the group that starts at the next '(' at or after index, with operators allowed
     * inside. The result goes into a BracketNode with its negated and enabled flags set. If the
     * inner result is a single number or command, that node is returned without the bracket.
     */
    private MatchResult parseParenGroup(String text, int index) {
        BracketNode bracket = new BracketNode();
        bracket.setNegated(true);
        bracket.setEnabled(true);

        index = text.indexOf(OPEN_PAREN, index);
        MatchResult expression = parseExpression(text, index + 1, true);
        if (expression == null) {
            return null;
        }

        bracket.setChild(expression.value);

        MatchResult expression2 = new MatchResult(this, bracket, expression.position);
        // parseExpression stops at ')' without consuming it, so this read moves past it. If the
        // text ends first, the group is accepted unclosed, with its position at the end.
        TokenState parenToken = readToken(text, expression.position, true);
        if (parenToken != null) {
            Check.check(parenToken.tokenType == ClipboardConversions$TokenType.SYMBOL || parenToken.text.equals(String.valueOf(CLOSE_PAREN)));
            expression2.position = parenToken.index;
        }

        if ((expression.value instanceof EditableNumber) || (expression.value instanceof CommandNode)) {
            expression2.value = expression.value;
        }

        return expression2;
    }

    /**
     * A letter or '#' starts a run of letters, digits and '#'; a run beginning with '#' is a
     * PLACEHOLDER and any other run is a WORD. Any other character becomes a one-character SYMBOL.
     * Null is returned only when startIndex is at the end. Example: "ab(" yields WORD "ab" with
     * index 2.
     */
    private TokenState readWord(String text, int startIndex) {
        int wordStart = startIndex;
        TokenState toReturn = null;
        if (wordStart != text.length()) {
            char startChar = text.charAt(wordStart);
            if (Character.isLetter(startChar) || startChar == '#') {
                int currentIndex = wordStart + 1;
                int length = text.length();
                while (currentIndex < length) {
                    char endChar = text.charAt(currentIndex);
                    if (!Character.isLetterOrDigit(endChar) && endChar != '#') {
                        break;
                    }

                    currentIndex++;
                }
                toReturn = new TokenState(this, null);
                toReturn.tokenType = text.charAt(wordStart) == '#' ? ClipboardConversions$TokenType.PLACEHOLDER : ClipboardConversions$TokenType.WORD;
                toReturn.text = text.substring(wordStart, currentIndex);
                toReturn.index = currentIndex;
            } else {
                toReturn = new TokenState(this, null);
                toReturn.tokenType = ClipboardConversions$TokenType.SYMBOL;
                toReturn.text = text.substring(wordStart, wordStart + 1);
                toReturn.index = wordStart + 1;
            }
        }
        return toReturn;
    }

    /**
     * Turns a NUMBER token into an EditableNumber in base DEC unless a prefix says otherwise. Text
     * before a '*' is the number, and the text starting four characters after the '*' becomes the
     * suffix.
     */
    private EditableNumber toNumber(TokenState tokenState) {
        Check.check(tokenState.tokenType == ClipboardConversions$TokenType.NUMBER);
        StringBuffer mantissa = new StringBuffer();
        StringBuffer suffix = new StringBuffer();
        DigitBuffer digitBuffer = new DigitBuffer(mantissa, suffix, NBase.DEC);
        int convert = tokenState.text.indexOf('*');
        // 40 is the code of '(', so this finds grouped trailing digits. Example: "1.2(34)" gives
        // mantissa "1.234", separator index 3 and precision 5 - 3 = 2.
        int indexOf = tokenState.text.indexOf(40);
        String value = convert != -1 ? tokenState.text.substring(0, convert) : tokenState.text;
        if (indexOf != -1) {
            // ik mag haakjes hebben inhoud is een int.
            StringBuffer number = mantissa.append(StringResources.removeChar(StringResources.removeChar(value, '('), ')'));

            digitBuffer.setSeparatorIndex(indexOf);
            digitBuffer.setPrecision(number.length() - indexOf);
         } else {
            int offset;
            // A base prefix is recognised only when the text is longer than two characters, so a
            // bare "0x" stays decimal with mantissa "0x". parseNumber never lets grouped digits
            // appear together with a base prefix, because grouping requires a decimal point.
            if (tokenState.text.length() <= 2 || tokenState.text.charAt(0) != '0') {
                offset = 0;
            } else {
                char l = tokenState.text.charAt(1);
                if (l == 'b') {
                    digitBuffer.setBase(NBase.BIN);
                    offset = 2;
                } else if (l == 'b') {
                    digitBuffer.setBase(NBase.BIN);
                    offset = 2;
                } else if (l == 'o') {
                    digitBuffer.setBase(NBase.OCTAL);
                    offset = 2;
                } else if (l == 'x') {
                    digitBuffer.setBase(NBase.HEX);
                    offset = 2;
                } else {
                    offset = 0;
                }
            }
            // Example: "0x1F" sets HEX and keeps mantissa "1F".
            mantissa.append(value.substring(offset));
        }
        if (convert != -1) {
            suffix.append(tokenState.text.substring(convert + 4));
        }
        return new EditableNumber(digitBuffer);
    }

    /**
     * Replaces the parsed command with the variant that matches its actual child count, and pads
     * some commands with placeholders or variables. ROOT with a blank first child becomes mc and
     * loses that child. Na and V swap by count. For each of the pairs oa/Gc, ob/Pb, da/nd, w/uA
     * and yB/X, one child picks the first and more children pick the second.
     */
    private void normalizeCommand(CommandNode calcCommand) {
        CalculatorCommand calculatorCommand = calcCommand.getCommand();
        int childCount = calcCommand.getChildCount();
        if (calculatorCommand == CalculatorCommand.ROOT && calcCommand.getChildCount() > 0 && CommandFactory.isBlankNode(calcCommand.getChildAt(0))) {
            calculatorCommand = CalculatorCommand.mc;
            calcCommand.removeChild(0);
        } else if (calculatorCommand == CalculatorCommand.Na && childCount == 2) {
            calculatorCommand = CalculatorCommand.V;
        } else if (calculatorCommand == CalculatorCommand.V && childCount == 1) {
            calculatorCommand = CalculatorCommand.Na;
        } else if (calculatorCommand == CalculatorCommand.oa || calculatorCommand == CalculatorCommand.Gc) {
            if (calcCommand.getChildCount() == 1) {
                calculatorCommand = CalculatorCommand.oa;
            } else {
                calculatorCommand = CalculatorCommand.Gc;
            }
        } else if (calculatorCommand == CalculatorCommand.ob || calculatorCommand == CalculatorCommand.Pb) {
            if (calcCommand.getChildCount() == 1) {
                calculatorCommand = CalculatorCommand.ob;
            } else {
                calculatorCommand = CalculatorCommand.Pb;
            }
        } else if (calculatorCommand == CalculatorCommand.da || calculatorCommand == CalculatorCommand.nd) {
            if (calcCommand.getChildCount() == 1) {
                calculatorCommand = CalculatorCommand.da;
            } else {
                calculatorCommand = CalculatorCommand.nd;
            }
        } else if (calculatorCommand == CalculatorCommand.w || calculatorCommand == CalculatorCommand.uA) {
            if (calcCommand.getChildCount() == 1) {
                calculatorCommand = CalculatorCommand.w;
            } else {
                calculatorCommand = CalculatorCommand.uA;
            }
        } else if (calculatorCommand == CalculatorCommand.yB || calculatorCommand == CalculatorCommand.X) {
            if (calcCommand.getChildCount() == 1) {
                calculatorCommand = CalculatorCommand.yB;
            } else {
                calculatorCommand = CalculatorCommand.X;
            }
        } else if (calculatorCommand == CalculatorCommand.lC) {
            // lC with one child gets a variable in front and a placeholder at slot 2. With two
            // children it gets only the placeholder, so both end with three children.
            int childCount2 = childCount;
            if (childCount == 1) {
                calcCommand.insertChild(0, CommandFactory.makeVariable(EMPTY_STRING));
                childCount2 = childCount + 1;
            }
            if (childCount2 == 2) {
                calcCommand.insertChild(2, new PlaceholderNode());
            }
        } else if (calculatorCommand == CalculatorCommand.MC) {
            // MC with one or two children gets two leading placeholders. Only the one-child case
            // then reaches a count of 3 and gets a trailing variable, for four children in all.
            if (childCount == 1 || childCount == 2) {
                calcCommand.insertChild(0, new PlaceholderNode());
                childCount += 2;
                calcCommand.insertChild(1, new PlaceholderNode());
            }
            if (childCount == 3) {
                calcCommand.insertChild(3, CommandFactory.makeVariable(EMPTY_STRING));
            }
        }
        // The command is written back even when unchanged, so callers can re-read it with
        // getCommand.
        calcCommand.setCommand(calculatorCommand);
    }

    /**
     * Searches every command in declaration order for a symbol equal to str or to str followed by
     * '(', and the first hit wins; "ab" therefore matches a symbol "ab(". If nothing matches but
     * the engine state has an entry under that name, aA is returned, and otherwise null.
     */
    private CalculatorCommand lookupCommand(String str) {
        CalculatorCommand[] value = CalculatorCommand.values();
        String convert;
        StringBuilder builder = new StringBuilder();
        String str2 = builder.insert(0, str).append('(').toString();
        for (CalculatorCommand calculatorCommand : value) {
            convert = calculatorCommand.getSymbol();
            if (convert != null) {
                if (convert.equals(str)) return calculatorCommand;
                if (convert.equals(str2)) {
                    return calculatorCommand;
                }
            }
        }

        if (CalculatorEngine.getInstance().getState().findEntry(str) != null) {
            return CalculatorCommand.aA;
        }
        return null;
    }

    /**
     * The operand is the node just taken off the end of the sequence. A POSTFIX operator must take
     * exactly one argument and consumes no more text. Any other operator must take exactly two,
     * and its right side is parsed with isOperatorAllowed false, so only a single operand binds to
     * it.
     */
    private MatchResult parseOperatorWithOperand(String text,
                                                 int index,
                                                 Expression operand,
                                                 CalculatorCommand operator) {
        CommandNode compound = new CommandNode();
        compound.setCommand(operator);
        compound.insertChild(0, operand);
        int childCount = operator.getMinArgs();
        if (operator.getGroup() == CommandGroup.POSTFIX) {
            if (childCount != 1) {
                errorPosition = index;
                return null;
            }
            return new MatchResult(this, compound, index);
        }

        if (childCount != 2) {
            errorPosition = index;
            return null;
        }

        MatchResult expression = parseExpression(text, index, false);
        if (expression == null) {
            return null;
        }

        compound.insertChild(1, expression.value);
        return new MatchResult(this, compound, expression.position);
    }

    /**
     * aA and zero-argument commands become leaf nodes without reading more text. Otherwise the
     * loop reads arguments separated by commas up to ')'. parseExpression stops at ',' or ')'
     * without consuming them, so this loop consumes them itself.
     */
    private MatchResult parseFunctionCall(String text, int index, CalculatorCommand operator, String functionName) {
        int strLength = text.length();
        CommandNode compound = new CommandNode();
        compound.setCommand(operator);

        if (operator == CalculatorCommand.aA) {
            compound.setTag(functionName);
            return new MatchResult(this, compound, index);
        }

        if (operator.getMaxArgs() == 0) {
            return new MatchResult(this, compound, index);
        }

        // step past the opening parenthesis after the function name
        index++;
        boolean argExpected = true;
        int childCount = 0;
        while (index < strLength) {
            TokenState token = readToken(text, index, true);
            // Running out of tokens without a ')' is an error only for function commands.
            if (token == null) {
                if (isFunctionCommand(operator)) {
                    errorPosition = index;
                    return null;
                }
                return new MatchResult(this, compound, index);
            }

            if (token.text.equals(String.valueOf(COMMA_CHAR))) {
                // A comma directly after an argument just opens the next slot. A comma where an
                // argument was expected leaves that slot empty, which is allowed only when
                // isFixedSlot says so; a placeholder then fills it.
                if (!argExpected) {
                    argExpected = true;
                } else {
                    if (!CommandNode.isFixedSlot(operator, childCount)) {
                        errorPosition = index;
                        return null;
                    }
                    compound.insertChild(childCount, new PlaceholderNode());
                    argExpected = true;
                    childCount++;
                }
                index = token.index;
            } else if (token.text.equals(String.valueOf(CLOSE_PAREN))) {
                index = token.index;
                break;
            } else {
                // Two arguments with no comma between them are rejected.
                if (!argExpected) {
                    errorPosition = index;
                    return null;
                }

                MatchResult matchResult = parseExpression(text, index, true);
                if (matchResult == null) {
                    return null;
                }

                compound.insertChild(childCount, matchResult.value);
                index = matchResult.position;
                childCount++;
                argExpected = false;
            }
        }
        // An omitted optional last argument is filled with a placeholder before the count check.
        if (operator.hasOptionalLastArg() && childCount < operator.getMaxArgs()) {
            compound.insertChild(childCount, new PlaceholderNode());
        }
        normalizeCommand(compound);
        operator = compound.getCommand();
        childCount = compound.getChildCount();
        // The count is checked against the normalized command's limits, because normalizeCommand
        // may have switched the command and added children.
        if (childCount >= operator.getMinArgs() && childCount <= operator.getMaxArgs()) {
            return new MatchResult(this, compound, index);
        }
        errorPosition = index;
        return null;
    }

    /**
     * After lookup, ka, mc and R are replaced by Yb, dC and xb. Every other result, including
     * null, passes through unchanged.
     */
    private CalculatorCommand resolveCommand(String text) {
        CalculatorCommand command = lookupCommand(text);
        CalculatorCommand result;
        if (command == CalculatorCommand.ka) {
            result = CalculatorCommand.Yb;
        } else if (command == CalculatorCommand.mc) {
            result = CalculatorCommand.dC;
        } else if (command == CalculatorCommand.R) {
            result = CalculatorCommand.xb;
        } else {
            result = command;
        }
        return result;
    }

    /**
     * Builds an ExpressionSequence of operands joined by commands. isEndingWithOperand tracks
     * whether the last item was an operand, and two operands in a row get an lc command between
     * them. When isOperatorAllowed is false the loop returns after the first operand, which is how
     * the right side of a binary operator is read. The returned position is the first unconsumed
     * index.
     */
    private MatchResult parseExpression(String text,
                                        int startPos,
                                        boolean isOperatorAllowed) {
        Expression result;
        int strLength = text.length();
        ExpressionSequence sequence = new ExpressionSequence();
        result = sequence;
        boolean isEndingWithOperand = false;
        // set after a divide written without a preceding space; the next operand is then joined with the previous one
        boolean joinWithPrevious = false;
        while (startPos < strLength) {
            TokenState token = readToken(text, startPos, !isEndingWithOperand);
            if (token == null) {
                errorPosition = startPos;
                break;
            }
            if (token.tokenType == ClipboardConversions$TokenType.SYMBOL && token.text.equals(String.valueOf(OPEN_PAREN))) {
                if (isEndingWithOperand) {
                    sequence.addCommand(CalculatorCommand.lc);
                }
                MatchResult partialResult = parseParenGroup(text, startPos);
                if (partialResult == null) return null;
                appendOperand(sequence, partialResult.value, joinWithPrevious);
                startPos = partialResult.position;
                if (!isOperatorAllowed) break;
                isEndingWithOperand = true;
                joinWithPrevious = false;
                continue;
            }
            if (token.tokenType == ClipboardConversions$TokenType.NUMBER) {
                if (isEndingWithOperand) {
                    sequence.addCommand(CalculatorCommand.lc);
                }
                EditableNumber number = toNumber(token);
                if (number == null) {
                    errorPosition = startPos;
                    return null;
                }
                appendOperand(sequence, number, joinWithPrevious);
                startPos = token.index;
                if (!isOperatorAllowed) break;
                isEndingWithOperand = true;
                joinWithPrevious = false;
                continue;
            }
            if (token.tokenType == ClipboardConversions$TokenType.WORD) {
                CalculatorCommand calcCommand = resolveCommand(token.text);
                // A word must name a function, whose symbol ends with '(', or a command with no
                // arguments; operator names are rejected here.
                if (calcCommand == null || !acceptsArgs(calcCommand)) {
                    errorPosition = startPos;
                    return null;
                }

                if (isEndingWithOperand) {
                    sequence.addCommand(CalculatorCommand.lc);
                }

                MatchResult functionResult = parseFunctionCall(text, token.index, calcCommand, token.text);
                if (functionResult == null) return null;
                appendOperand(sequence, functionResult.value, joinWithPrevious);
                startPos = functionResult.position;
                if (!isOperatorAllowed) break;
                isEndingWithOperand = true;
                joinWithPrevious = false;
                continue;
            }
            if (token.tokenType == ClipboardConversions$TokenType.SYMBOL) {
                if (!isEndingWithOperand) {
                    // A symbol where an operand is expected is allowed only as a leading '-' in an
                    // empty sequence, and a placeholder is put in front as its left operand.
                    if (!token.text.equals(String.valueOf(MINUS_CHAR)) || sequence.getChildCount() != 0) {
                        errorPosition = startPos;
                        return null;
                    }
                    sequence.insertNode(0, new PlaceholderNode());
                }
                // ')' and ',' end this level without being consumed, so the enclosing group or
                // call can read them.
                if (token.text.equals(String.valueOf(CLOSE_PAREN))) break;
                if (token.text.equals(String.valueOf(COMMA_CHAR))) break;
                CalculatorCommand command2 = resolveCommand(token.text);
                if (command2 == null) {
                    errorPosition = startPos;
                    return null;
                }
                if (isPrefixOperator(command2)) {
                    // A z written with no space before it sets joinWithPrevious, so the operand
                    // that follows is merged with the one before it through appendOperand.
                    if (command2 == CalculatorCommand.z && !token.highPrecision) {
                        joinWithPrevious = true;
                    }
                    sequence.addCommand(command2);
                    isEndingWithOperand = false;
                } else if (isUnaryOperator(command2)) {
                    int n = sequence.getChildCount() - 1;
                    Expression child = sequence.getChild(n);
                    sequence.removeNode(n);
                    MatchResult operation = parseOperatorWithOperand(text, token.index, child, command2);
                    if (operation == null) return null;
                    appendOperand(sequence, operation.value, joinWithPrevious);
                    startPos = operation.position;
                    joinWithPrevious = false;
                    continue;
                } else {
                    errorPosition = startPos;
                    return null;
                }
            }
            // Prefix-group operators reach this point and advance past their symbol here.
            if (token.tokenType != ClipboardConversions$TokenType.PLACEHOLDER) {
                startPos = token.index;
                continue;
            }
            if (isEndingWithOperand) {
                sequence.addCommand(CalculatorCommand.lc);
            }
            appendOperand(sequence, toPlaceholder(token), joinWithPrevious);
            startPos = token.index;
            if (!isOperatorAllowed) {
                break;
            }
            isEndingWithOperand = true;
            joinWithPrevious = false;
        }
        // A valid sequence has exactly one more operand than commands, so "2 +" fails. Empty input
        // also fails, because it has zero of each.
        if (sequence.getChildCount() != sequence.commandCount() + 1) {
            errorPosition = startPos;
            return null;
        }

        // A single operand is returned on its own rather than wrapped in a sequence.
        if (sequence.getChildCount() == 1) {
            result = sequence.getChild(0);
        }
        return new MatchResult(this, result, startPos);
    }

    /**
     * Drops the leading '#', so "#a1" becomes a NAMED placeholder with symbol name "a1".
     */
    private PlaceholderNode2 toPlaceholder(TokenState tokenState) {
        Check.check(tokenState.tokenType == ClipboardConversions$TokenType.PLACEHOLDER);
        PlaceholderNode2 placeholder = new PlaceholderNode2();
        placeholder.setType(PlaceholderNode$Type.NAMED);
        placeholder.setSymbolName(tokenState.text.substring(1));
        return placeholder;
    }

    /**
     * True for commands whose symbol ends with '(' and for commands that take no arguments.
     * isUnaryOperator is its negation, so every other command is handled as an operator.
     */
    private boolean acceptsArgs(CalculatorCommand calculatorCommand) {
        String symbol = calculatorCommand.getSymbol();
        if (symbol == null || symbol.charAt(symbol.length() - 1) != OPEN_PAREN) {
            return calculatorCommand.getMaxArgs() == 0;
        }
        return true;
    }

    /**
     * Parses the whole string or returns null. Success requires parseExpression to succeed and
     * only spaces to remain; any other leftover text sets errorPosition to where parsing stopped.
     * An exception is rethrown as a RuntimeException whose message includes at most the first 100
     * characters of the input.
     */
    public Expression parse(String inputStr) {
        try {
            Expression expression;

            if (usesCommaDecimal(inputStr)) {
                StringBuffer str2 = new StringBuffer(inputStr);
                StringResources.replaceChar(str2, ',', '.');
                String newStr = str2.toString();
                inputStr = newStr;
            }

            MatchResult result = parseExpression(inputStr, 0, true);
            if (result != null) {
                if (isRestBlank(inputStr, result.position)) {
                    this.errorPosition = -1;
                    expression = result.value;
                } else {
                    this.errorPosition = result.position;
                    expression = null;
                }
            } else {
                expression = null;
            }
            return expression;
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().insert(0, Expression.decodeText(EMPTY_STRING)).append(inputStr.substring(0, Math.min(inputStr.length(), 100))).toString(), e);
        }
    }

    private boolean usesCommaDecimal(String str) {
        boolean hasDecimal = str.contains(Expression.decodeText(EMPTY_STRING));
        if (!hasDecimal) {
            return false;
        }
        if (!str.contains("") && !str.contains("")) {
            return true;
        }
        // At this point the input still keeps its commas if it contains any letter, while input
        // with no letters at all has its commas treated as decimal points.
        int length = str.length();
        boolean noLetters = true;
        for (int i = 0; i < length; i++) {
            if (Character.isLetter(str.charAt(i))) {
                noLetters = false;
            }
        }
        return noLetters;
    }

    private boolean isPrefixOperator(CalculatorCommand operator) {
        return operator.getGroup() == CommandGroup.PREFIX;
    }

    /**
     * The boolean carries parseExpression's joinWithPrevious flag. When it is false the operand is
     * appended as usual. When it is true the previous operand and the command just added are taken
     * off, and that operand and the new one become the two children of a single Ha node.
     */
    private void appendOperand(ExpressionSequence sequence,
                               Expression operand,
                               boolean isOperatorAllowed) {
        if (!isOperatorAllowed) {
            sequence.addNode(operand);
            return;
        }

        int index = sequence.getChildCount() - 1;
        Expression child = sequence.getChild(index);
        sequence.removeNode(index);
        sequence.removeAt(index);

        sequence.addNode(CommandFactory.makeBinary(CalculatorCommand.Ha, child, operand));
    }

    /**
     * Only the space character counts as blank, so a trailing tab makes parse() fail.
     */
    private boolean isRestBlank(String str, int index) {
        int strLength = str.length();
        while (true) {
            if (index >= strLength) {
                return true;
            }
            if (str.charAt(index) != SPACE_CHAR) {
                return false;
            }
            index++;
        }
    }

    /**
     * Non-function commands that take arguments; parseExpression uses this to route infix and
     * postfix symbols to parseOperatorWithOperand.
     */
    private boolean isUnaryOperator(CalculatorCommand operator) {
        return !acceptsArgs(operator);
    }

    /**
     * Placeholders format as empty text, which is why formatSequence writes nothing for them.
     */
    private String formatEmpty(PlaceholderNode placeholderNode) {
        return "";
    }
}

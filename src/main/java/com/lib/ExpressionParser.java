/*
 * Turns a text form of an expression tree, written as a name followed by bracketed arguments split
 * by a configurable separator (';' by default), back into Expression nodes. createByName picks the
 * node from the text ahead of the first '(', then parseInternal dispatches on the node's type to a
 * parser that reads its arguments through getArgument and countArgs, recursing into nested
 * expressions. findArgEnd tracks bracket depth so separators inside nested arguments are not split
 * on.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.pattern.PlaceholderNode$Subtype;
import com.calculator.fx570es.casiocalculator.math.pattern.PlaceholderNode$Type;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.math.BigDecimal;

public final class ExpressionParser {

    private char separator;
    public static final char DEFAULT_SEPARATOR = ';';
    public static final char COMMA = ',';

    public ExpressionParser(char separator) {
        this.separator = separator;
    }

    private boolean isEmptyToken(String token) {
        String ineq2 = ExpressionProcessor.decodeString("");
        return token.equals(ineq2);
    }

    public ExpressionParser() {
        separator = DEFAULT_SEPARATOR;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public char getSeparator() {
        return separator;
    }

    /**
     * Skips n arguments by repeated findArgEnd calls, each landing on a separator or the closing
     * bracket, then returns the text up to the next one. For "f(a;b(c;d);e)" and n 1 the first
     * skip lands on the ';' at index 3 and the result is "b(c;d)". Returns null when there is no
     * '(' or a skip runs off the end.
     */
    public String getArgument(String str, int n) {
        int offset = str.indexOf('(');
        if (offset == -1) return null;

        for(int i = 0; i < n; i++) {
            offset = findArgEnd(str, offset + 1);
            if (offset == -1) return null;
        }

        int start = offset + 1;
        int end = findArgEnd(str, start);
        String prefix = TextTableB.xorDecode("");
        boolean split = start <= end;
        Assertions.check(split, prefix + str);
        return str.substring(start, end);
    }

    // Returns the index of the separator or closing bracket that ends the argument starting at offset, or -1.
    private int findArgEnd(String str, int offset) {
        // Depth goes negative only on a ')' with no matching '(' after offset, which is how the
        // closing bracket of the enclosing call is found.
        int depth = 0;
        for(;offset < str.length(); offset++) {
            if (str.charAt(offset) == '(') depth++;
            if (str.charAt(offset) == ')') {
                depth--;
                if (depth < 0) return offset;
            }
            if (str.charAt(offset) == separator && depth == 0) return offset;
        }
        return -1;
    }

    private int countArgs(String str) {
        // Counts arguments of the first bracketed call and returns 0 with no '(' or when a
        // separator comes before it. "f(a;b)" gives 2, and "f()" gives 1 because the empty text
        // counts as one argument.
        int start = str.indexOf('(');
        int end = str.indexOf(separator);
        int n = 0;
        if (start == -1) return 0;
        if (end != -1 && end < start) return 0;
        do {
            n++;
            start++;
            start = findArgEnd(str, start);
        }
        while (start != -1 && str.charAt(start) != ')');
        return n;
    }

    private CalculatorCommand parseCommand(String token) {
        return CalculatorCommand.valueOf(token);
    }

    public Expression createByName(String token) {
        int start = 0;
        // Only the text ahead of the first '(' names the node; a token without brackets is passed
        // on as it is.
        int end = token.indexOf('(');
        if (end != -1) {
            if (token.startsWith("")) start++;
            token = token.substring(start, end);
        }
        return ElementFactory.createByName(token);
    }

    public Expression parseExpression(String str) {
        try {
            return parseInternal(str);
        }
        catch(Exception e) {
            String prefix = TextTableB.xorDecode("");
            LifecycleLogger.appendNewline();
            LifecycleLogger.appendLine(prefix + str);
            // The input is logged on a fresh line and the original exception is rethrown
            // unchanged, so callers still see the failure.
            throw e;
        }
    }

    private Expression parseInternal(String str) {
        // Nodes of other types are returned as created, with no arguments read; PlaceholderNode
        // goes to parseGroup, which reads nothing.
        Expression node = createByName(str);
        if (node instanceof ExpressionSequence) {
            parseChildren((ExpressionSequence)node, str);
        }
        else if (node instanceof BracketNode) {
            parsePair((BracketNode)node, str);
        }
        else if (node instanceof PlaceholderNode) {
            parseGroup((PlaceholderNode)node, str);
        }
        else if (node instanceof PlaceholderNode2) {
            parsePlaceholder((PlaceholderNode2)node, str);
        }
        else if (node instanceof CommandNode) {
            parseFunction((CommandNode) node, str);
        }
        else if (node instanceof EditableNumber) {
             parseNumber((EditableNumber) node, str);
        }
        return node;
    }

    public void parseChildren(ExpressionSequence node, String data) {
        int nCount = countArgs(data);
        // Arguments alternate between subexpressions at even positions and command names at odd
        // ones, so three arguments give two children and one command, which satisfies the check
        // below that children number one more than commands.
        for(int i = 0; i < nCount; i++) {
            String str = getArgument(data, i);
            if (i % 2 == 0) {
                Expression child = parseInternal(str);
                node.addNode(child);
            }
            else {
                CalculatorCommand command = parseCommand(str);
                node.addCommand(command);
            }
        }
        boolean diff = node.getChildCount() == node.commandCount()+1;
        Assertions.check(diff);
    }

    public void parseNumber(EditableNumber node, String str) {
        DigitBuffer value = new DigitBuffer();
        int length = countArgs(str);
        String arg1 = getArgument(str, 0);
        boolean bExp = false;
        // A leading '*' marks a double literal: the rest goes through Double.valueOf and
        // BigDecimal.valueOf, and no digit buffer or base is set.
        if (arg1.length() > 0 && arg1.charAt(0) == '*') {
            String num = arg1.substring(1);
            double val = Double.valueOf(num);
            BigDecimal dec = BigDecimal.valueOf(val);
            node.setValue(dec, true);
        }
        else {
            value.getMantissa().append(getArgument(str, 0));
            if (length >= 2) {
                arg1 = getArgument(str, 1);
                if (arg1.length() > 0) {
                    // A non-empty second argument always puts the number in exponent state, but is
                    // appended to the suffix only when it differs from the decoded constant.
                    String suffix = ExpressionProcessor.decodeString("");
                    if (!arg1.equals(suffix)) {
                        value.getSuffix().append(arg1);
                    }
                    bExp = true;
                }
            }
            if (length >= 3) {
                arg1 = getArgument(str, 2);
                Integer sepPos = parseOptionalInt(arg1);
                if (sepPos != null) {
                    value.setSeparatorIndex(sepPos);
                    // Precision is the digit count after the separator: mantissa "12345" with
                    // separator index 2 gives 3.
                    int precision = value.getMantissa().length() - value
                            .getSeparatorIndex();
                    value.setPrecision(precision);
                }
            }
            // Base defaults to DEC only when fewer than four arguments exist; an empty fourth
            // argument leaves the buffer's base untouched.
            if (length >= 4) {
                arg1 = getArgument(str, 3);
                if (arg1.length() > 0) {
                    NBase base = NBase.valueOf(arg1);
                    value.setBase(base);
                }
            }
            else {
                value.setBase(NBase.DEC);
            }
            node.setBuffers(value);
        }
        node.setInExponent(bExp);
    }

    public void parsePair(BracketNode node, String str) {
        String arg1 = getArgument(str, 0);
        // Three positional arguments: two flags, each true only when the token matches
        // isEmptyToken's constant, then the child expression.
        node.setNegated(isEmptyToken(arg1));
        arg1 = getArgument(str, 1);
        node.setEnabled(isEmptyToken(arg1));
        arg1 = getArgument(str, 2);
        node.setChild(parseInternal(arg1));
    }

    public void parseFunction(CommandNode node, String str) {
        // Nodes holding CalculatorCommand.aA take their first argument as a tag and get no
        // children; others read a command name first, and argument i becomes child i-1.
        if (node.getCommand() == CalculatorCommand.aA) {
            String arg1 = getArgument(str, 0);
            node.setTag(arg1);
        }
        else {
            String arg1 = getArgument(str, 0);
            node.setCommand(parseCommand(arg1));
            int n = countArgs(str);
            for (int i = 1; i < n; i++) {
                arg1 = getArgument(str, i);
                Expression child = parseInternal(arg1);
                node.insertChild(i-1, child);
            }
        }
    }

    public void parseGroup(PlaceholderNode node, String str) {
    }

    public void parsePlaceholder(PlaceholderNode2 node, String str) {
        String arg1;
        int length = countArgs(str);
        arg1 = getArgument(str, 0);
        node.setType(PlaceholderNode$Type.valueOf(arg1));
        arg1 = getArgument(str, 1);
        node.setSymbolName(arg1);
        // When the last argument is the negation marker it is dropped from the count, so it is
        // never read as subtype or fallback name: five arguments ending in the marker read both,
        // three read neither.
        arg1 = getArgument(str, length-1);
        String xorDecode = ExpressionProcessor.decodeString("");
        if (arg1.equals(xorDecode)) {
            length--;
            node.setNegated(true);
        }
        if (length >= 3) {
            arg1 = getArgument(str, 2);
            node.setSubtype(PlaceholderNode$Subtype.valueOf(arg1));
        }
        if (length >= 4) {
            arg1 = getArgument(str, 3);
            node.setFallbackName(arg1);
        }
    }

    private Integer parseOptionalInt(String str) {
        if (str.length() > 0) {
            return Integer.valueOf(str);
        }
        return null;
    }

    // Decodes an obfuscated string, keyed by the calling class and method name.
    public static String decryptString(Object str) {
        // Frame 1 is the caller, so the key comes from whichever method calls this, and moving a
        // call elsewhere changes the result. Characters are processed from the end in pairs
        // sharing one key character, XORed with two alternating constants, and the key index steps
        // back once per pair, wrapping at the start.
        StackTraceElement elem = new LinkageError().getStackTrace()[1];
        StringBuffer sb = new StringBuffer(elem.getClassName()).append(elem.getMethodName());
        int keyLen = sb.length();
        int keyIndex = keyLen - 1;
        int len = ((String)str).length();
        char[] array = new char[len];
        int i;
        for(i = len-1; i >= 0;) {
            array[i] = (char)(((String)str).charAt(i) ^ sb.charAt(keyIndex) ^ 3); i--;
            if (i < 0) break;
            array[i] = (char)(((String)str).charAt(i) ^ sb.charAt(keyIndex) ^ 55); i--;
            if (--keyIndex < 0) keyIndex = keyLen - 1;
        }
        return new String(array);
    }


}

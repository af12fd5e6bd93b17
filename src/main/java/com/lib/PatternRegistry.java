/*
 * Builds, once when the class loads, a fixed list of pattern entries (rewrites, preprocess and
 * postprocess steps, functions and operators) and hands it out through getEntries. Each entry
 * starts as strings: any "$name" in them is replaced from the alias map, then each string is
 * parsed into an Expression, either by the context-bound codec or by the comma-separated
 * tokenizer. The static block must fill the alias map and reset the display settings before the
 * first register call, because every registration reads both. The list is shared static state, and
 * getEntries returns it directly rather than a copy.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PatternRegistry {
    private static final String empty = "";

    private static List entries;
    private static ExpressionParser separatorTokenizer;
    private static DisplaySettings symbolTable;
    private static ExpressionCodec lookup;
    private static Map aliases;

    static {
        // Collaborators are created before any registration because register, buildEntry and
        // parseSymbol all read these fields.
        entries = new ArrayList();
        separatorTokenizer = new ExpressionParser(',');
        symbolTable = new DisplaySettings();
        // The codec is bound to the same settings object that is reset two lines below, so parsing
        // during registration uses those defaults.
        lookup = ExpressionCodec.forContext(symbolTable);
        aliases = new HashMap();
        symbolTable.resetDefaults();
        aliases.put(BuildInfo.decodeString(""), TextTableB.xorDecode(""));

        // The only registration with a comparison rule and an argument list; the others pair a
        // pattern with a single replacement.
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), new NegativeCheckRule(), new String[]{TextTableB.xorDecode("")});
        register(Pattern$Type.PREPROCESS, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.PREPROCESS, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.POSTPROCESS, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.FUNCTION, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.FUNCTION, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.FUNCTION, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.FUNCTION, BuildInfo.decodeString(""), TextTableB.xorDecode(""));

        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.REWRITE, BuildInfo.decodeString(""), TextTableB.xorDecode(""));

        register(Pattern$Type.FUNCTION, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.FUNCTION, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.FUNCTION, BuildInfo.decodeString(""), TextTableB.xorDecode(""));

        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
        register(Pattern$Type.OPERATOR, BuildInfo.decodeString(""), TextTableB.xorDecode(""));
    }

    /**
     * When substitutions is null, the name and arguments are parsed as given. The result array has
     * the same length and order as args, with each element parsed on its own.
     */
    public static
    PatternEntry buildEntry(Pattern$Type type, String name,
                            ComparatorBase negativeCheckRule, String args[],
                            Map substitutions) {
        if (substitutions != null)
            name = substituteAliases(name, substitutions);
        Expression s = parseSymbol(name);
        Expression args_[] = new Expression[args.length];
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (substitutions != null)
                a = substituteAliases(a, substitutions);
            args_[i] = parseSymbol(a);
        }
        return new PatternEntry(type, s, negativeCheckRule, args_);
    }

    /**
     * Both strings go through the same alias substitution before parsing, so one map gives
     * consistent names on both sides of the pair.
     */
    public static
    PatternEntry buildPairEntry(Pattern$Type type, String name,
                                String replacement, Map substitutions) {
        if (substitutions != null) {
            name = substituteAliases(name, substitutions);
            replacement = substituteAliases(replacement, substitutions);
        }
        Expression s = parseSymbol(name);
        Expression r = parseSymbol(replacement);
        return new PatternEntry(type, s, r);
    }

    private static
    void register(Pattern$Type type, String name,
                  ComparisonOperation negativeCheckRule, String args[]) {
        PatternEntry entry = buildEntry(type, name, negativeCheckRule, args, aliases);
        entries.add(entry);
    }

    private static
    void register(Pattern$Type type, String name, String replacement) {
        PatternEntry entry = buildPairEntry(type, name, replacement, aliases);
        entries.add(entry);
    }

    /**
     * On the codec path the first three characters are dropped before parsing. If parsing returns
     * null, a marker is inserted at the reported error position (only when it is not -1 and below
     * 100) and Util.fail is called with that text.
     */
    private static
    Expression parseSymbol(String s) {
        if (s.startsWith("")) {
            s = s.substring(3);
            Expression e = lookup.parse(s);
            if (e == null) {
                StringBuffer sb = new StringBuffer(s);
                int k = lookup.getErrorPosition();
                if (k != -1 && k < 100) {
                    sb.insert(k, TextTableB.xorDecode(""));
                }
                Util.fail(new StringBuilder().insert(0, BuildInfo.decodeString("")).append(sb).toString());
            }
            return e;
        } else {
            // Strings not taken by the codec branch are split by the tokenizer built with ',' as
            // its separator.
            return separatorTokenizer.parseExpression(s);
        }
    }

    /**
     * Returns the index of the first character that is not an ASCII letter, digit or underscore,
     * or the length if none is found; for "$ab_1+c" from 1 it returns 5.
     */
    private static
    int findDelimiter(String s, int start) {
        int k = s.length();
        while (start < k) {
            char ch = s.charAt(start);
            if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && ch != '_') break;
            start++;
        }
        return start;
    }

    // Replaces every "$name" in the string with the value mapped to that name.
    private static
    String substituteAliases(String s, Map substitutions) {
        int k = s.length();
        for (int i = 0; i < k; i++)
            if (s.charAt(i) == '$') {
                int start = i + 1;
                int j = findDelimiter(s, start);
                String alias = s.substring(start, j);
                String replaceValue = (String) substitutions.get(alias);
                // An alias with no mapping is passed to Util.check with its name appended to the
                // message.
                if (replaceValue == null) Util.check(replaceValue != null, new StringBuilder().insert(0, BuildInfo.decodeString("")).append(alias).toString());
                s = new StringBuilder().insert(0, s.substring(0, i)).append(replaceValue).append(s.substring(i + alias.length() + 1)).toString();
                // Moves i to the last character of the inserted value so the loop's i++ resumes
                // just after it, which keeps replacement text from being scanned again; for
                // "a$x+b" with x mapped to "yy", s becomes "ayy+b", i becomes 2 and the scan
                // continues at '+'.
                i += replaceValue.length() - 1;
                // Keeps the loop bound equal to the new length: the value's length is added and
                // the alias plus its '$' removed, so the same example adds 2-1-1=0.
                k += replaceValue.length() - alias.length() - 1;
            }

        return s;
    }

    /**
     * Callers get the live static list, so any change they make is seen by every other caller.
     */
    public static List getEntries() {
        return entries;
    }
}

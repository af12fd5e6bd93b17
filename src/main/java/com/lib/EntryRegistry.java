/*
 * Keeps a fixed list of fourteen named text entries built once when the class loads, and offers
 * combine, which puts a given string between a decoded prefix and a decoded suffix.
 */
package com.lib;

import java.util.ArrayList;
import java.util.List;

public final class EntryRegistry {
    /**
     * Raw list shared by all callers; getEntries returns this same instance, so changes made
     * through it are seen everywhere.
     */
    private static List entries = new ArrayList();

    static {
        entries.add(new NamedText(ExpressionProcessor.decodeString("")));
        entries.add(new NamedText(XorStrings.xorDecode("")));
        entries.add(new NamedText(ExpressionProcessor.decodeString("")));
        entries.add(new NamedText(XorStrings.xorDecode("")));
        entries.add(new NamedText(ExpressionProcessor.decodeString("")));
        entries.add(new NamedText(XorStrings.xorDecode("")));
        entries.add(new NamedText(ExpressionProcessor.decodeString("")));
        entries.add(new NamedText(XorStrings.xorDecode("")));
        entries.add(new NamedText(ExpressionProcessor.decodeString("")));
        entries.add(new NamedText(XorStrings.xorDecode("")));
        entries.add(new NamedText(ExpressionProcessor.decodeString("")));
        entries.add(new NamedText(XorStrings.xorDecode("")));
        // The only entry built from a literal string instead of a decoder call.
        entries.add(new NamedText(""));
        entries.add(new NamedText(ExpressionProcessor.decodeString("")));
    }

    /**
     * Result is prefix, then text, then suffix; a null text is appended by StringBuilder as the
     * four characters null.
     */
    public static String combine(String text) {
        StringBuilder prefixBuilder = new StringBuilder().insert(0, XorStrings.xorDecode(""));
        String result = text;
        StringBuilder withText = prefixBuilder.append(result);
        String suffix = ExpressionProcessor.decodeString("");
        StringBuilder withSuffix = withText.append(suffix);
        result = withSuffix.toString();
        return result;
    }

    public static List getEntries() {
        return entries;
    }
}

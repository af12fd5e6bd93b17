/*
 * Rewrites template text in two passes. The first pass resolves conditional blocks, keeping one
 * branch of each according to the enabled flag. The second pass replaces each #key-table: tag with
 * a generated listing built from resource strings and the CommandTable entries for that key, with
 * every piece ending in ##. Because conditionals are removed first, a key-table tag inside a
 * dropped branch is never expanded.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.util.List;

// 格式化器，处理条件标签（#ifne#、#else#、#end#）与 #key-table: 标签
public final class Formatter {
    private static final String EMPTY_STRING = "";
    private static final String IFNE_TAG = "#ifne#";
    private static final String ELSE_TAG = "#else#";
    private static final String END_TAG = "#end#";
    private static final String KEY_TABLE_TAG = "#key-table:";

    /**
     * Chooses the branch kept from each conditional block; it is assigned only in the constructor.
     */
    private boolean enabled;

    public Formatter(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Builds the text for one key name. It first adds up to two resource strings, each only when
     * StringResources.hasKey finds a key built around keyName. It then adds one entry per
     * SeriesPair that CommandTable lists for KeyGroup.valueOf(keyName), holding the command's enum
     * name and the label of the pair's first element.
     */
    private String expandKey(String keyName) {
        StringBuffer buffer = new StringBuffer();
        String keyIfne = XorStrings.xorDecode(EMPTY_STRING) + keyName + XorStrings.xorDecode(EMPTY_STRING);
        if (StringResources.hasKey(keyIfne)) {
            buffer.append(XorStrings.xorDecode(EMPTY_STRING));
            buffer.append(StringResources.format(keyIfne, new Object[0]));
            buffer.append("##");
        }
        String keyIfempty = XorStrings.xorDecode(EMPTY_STRING) + keyName + XorStrings.xorDecode(EMPTY_STRING);
        if (StringResources.hasKey(keyIfempty)) {
            buffer.append(XorStrings.xorDecode(EMPTY_STRING));
            buffer.append(StringResources.format(keyIfempty, new Object[0]));
            buffer.append("##");
        }
        for (SeriesPair pair : (List<SeriesPair>) CommandTable.getCommandsFor(KeyGroup.valueOf(keyName))) {
            CalculatorCommand command = pair.getSecond().getCommand();
            String result = pair.getFirst().toLabel();
            buffer.append(XorStrings.xorDecode(EMPTY_STRING));
            buffer.append(command.name());
            buffer.append(XorStrings.xorDecode(EMPTY_STRING));
            buffer.append(result);
            buffer.append("##");
        }
        return buffer.toString();
    }

    public String process(String input) {
        String result = resolveConditionals(input);
        return expandKeyTables(result);
    }

    private String resolveConditionals(String input) {
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        while (true) {
            int ifPos = input.indexOf("", pos);
            int ifnePos = input.indexOf("#ifne#", pos);

            int tagPos = -1;
            boolean isIfEmpty = true;

            // Whichever tag occurs first wins, and isIfEmpty records whether it is the first kind;
            // that reverses how enabled picks the branch.
            if (ifPos != -1 && (ifnePos == -1 || ifPos < ifnePos)) {
                tagPos = ifPos;
                isIfEmpty = true;
            } else if (ifnePos != -1 && (ifPos == -1 || ifnePos < ifPos)) {
                tagPos = ifnePos;
                isIfEmpty = false;
            }

            if (tagPos == -1) {
                buffer.append(input.substring(pos));
                return buffer.toString();
            }

            buffer.append(input.substring(pos, tagPos));

            // Blocks do not nest: the first #end# after the tag closes the block. An #else# found
            // past that #end# belongs to a later block and is ignored.
            int endPos = input.indexOf("#end#", tagPos);
            int elsePos = input.indexOf("#else#", tagPos);
            if (elsePos > endPos) {
                elsePos = -1;
            }

            int startIdx;
            int endIdx;

            // With enabled true, the first kind keeps its leading branch and #ifne# keeps its
            // #else# branch; with enabled false it is the other way round. A block with no #else#,
            // whose leading branch is not chosen, contributes nothing.
            if (isIfEmpty && enabled) {
                // the opening tag of this branch is five characters long
                startIdx = tagPos + 5;
                endIdx = (elsePos != -1) ? elsePos : endPos;
            } else if (isIfEmpty && !enabled && elsePos != -1) {
                startIdx = elsePos + ELSE_TAG.length();
                endIdx = endPos;
            } else if (!isIfEmpty && !enabled) {
                startIdx = tagPos + IFNE_TAG.length();
                endIdx = (elsePos != -1) ? elsePos : endPos;
            } else if (!isIfEmpty && enabled && elsePos != -1) {
                startIdx = elsePos + ELSE_TAG.length();
                endIdx = endPos;
            } else {
                startIdx = -1;
                endIdx = -1;
            }

            if (startIdx != -1) {
                buffer.append(input.substring(startIdx, endIdx));
            }
            // Scanning resumes right after #end#, so neither the tags nor the unchosen branch
            // reach the output.
            pos = endPos + END_TAG.length();
        }
    }

    /**
     * Copies the text before each #key-table: tag, then that key's expansion. The name runs up to
     * the next terminator, and scanning resumes one character after it, so the terminator is taken
     * to be one character long.
     */
    private String expandKeyTables(String input) {
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        while (pos != -1) {
            int tagStart = input.indexOf("#key-table:", pos);
            if (tagStart != -1) {
                int nameStart = tagStart + KEY_TABLE_TAG.length();
                int nameEnd = input.indexOf(XorStrings.xorDecode(EMPTY_STRING), nameStart);
                String keyName = input.substring(nameStart, nameEnd);
                String expanded = expandKey(keyName);
                buffer.append(input.substring(pos, tagStart));
                buffer.append(expanded);
                pos = nameEnd + 1;
            } else {
                buffer.append(input.substring(pos));
                // tagStart is -1 here, which ends the loop once the tail has been copied.
                pos = tagStart;
            }
        }
        return buffer.toString();
    }

    /**
     * Uses the same backward two-step walk as Assertions.decodeString, but XORs with 0x2E at the
     * last index and 0x2A at the one before it, alternating.
     */
    public static String decode(Object arg1) {
        String text = (String) arg1;
        int length = text.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char c = text.charAt(i);
            int next = i - 1;
            chars[i] = (char) (c ^ 0x2E);
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (text.charAt(next) ^ 0x2A);
        }
        return new String(chars);
    }
}

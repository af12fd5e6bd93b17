/*
 * Helpers that move text between the system clipboard and the calculator. Pasted text is parsed
 * into an Expression by the CalculatorEngine singleton, and display or saved text read from the
 * engine can be copied out. When the engine fails to read, these helpers return null instead of
 * throwing.
 */
package com.lib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    /**
     * Returns null when the clipboard holds no text; otherwise the engine parses the whole clip
     * text.
     */
    public static Expression pasteExpression() {
        String text = getClipboardText();
        if (text != null) {
            CalculatorEngine engine = CalculatorEngine.getInstance();
            return engine.parseValue(text);
        }
        return null;
    }

    /**
     * Null is returned when there is no primary clip, no first item, or the item carries no text.
     */
    public static String getClipboardText() {
        Context context = UiUtils.getMainActivity();
        String serviceName = XorStrings.xorDecode("");
        // The cast assumes the decoded service name resolves to the clipboard service.
        ClipboardManager clipboard = ((ClipboardManager) context.getSystemService(serviceName));
        ClipData primaryClip = clipboard.getPrimaryClip();
        ClipData.Item item = null;
        if (primaryClip != null) {
            item = primaryClip.getItemAt(0);
        }
        CharSequence text = null;
        if (item != null) {
            text = item.getText();
        }
        if (text != null) {
            return text.toString();
        }
        return null;
    }

    public static String readDisplayText() {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        // A CalculatorException from the engine yields null, so callers must handle a missing
        // display text.
        try {
            return engine.getDisplayText();
        } catch (CalculatorException e) {
            return null;
        }
    }

    public static void copyToClipboard(String displayText) {
        Context activity = UiUtils.getMainActivity();
        String serviceName = XorStrings.xorDecode("");
        ClipboardManager clipboard = ((ClipboardManager) activity.getSystemService(serviceName));
        String label = "";
        // Replaces whatever the clipboard held with a single plain-text item.
        ClipData clip = ClipData.newPlainText(label, displayText);
        clipboard.setPrimaryClip(clip);
    }

    public static String readMemoryText() {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        try {
            return engine.getSavedText();
        } catch (CalculatorException e) {
            return null;
        }
    }

    public static String decodeString(Object obj) {
        String str = (String) obj;
        int length = str.length();
        char[] chars = new char[length];
        int index = length - 1;
        // Characters are decoded from the end, alternating between two keys.
        while (index >= 0) {
            char currentChar = str.charAt(index);
            int next = index - 1;
            // Positions counted from the end alternate keys: for length 3, indices 2 and 0 are
            // XORed with 0x6d and index 1 with 0x42; applying the method twice returns the input.
            chars[index] = (char) (currentChar ^ 0x6d);
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char) (str.charAt(next) ^ 0x42);
        }
        return new String(chars);
    }

    /**
     * Same as copyToClipboard.
     */
    public static void setText(String text) {
        copyToClipboard(text);
    }
}

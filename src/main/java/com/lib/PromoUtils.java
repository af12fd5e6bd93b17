/*
 * Promotion date and layout checks plus a string decoder keyed on its caller. isPromoDay is true
 * only with the hyp mode flag on, a calculator mode other than FX, a mobile landscape or tablet
 * layout, and a day of month of 5, 15 or 25; isLocked always returns false.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;

import java.util.Calendar;

public final class PromoUtils {
    public static boolean isPromoDay() {
        Layout layout = ConstantMemory.getInstance().getLayout();
        if (FeatureFlags.isModeHyp() && CalculatorEngine.getInstance().getCalculatorMode() != CalculatorMode.FX && (layout == Layout.MOBILE_LANDSCAPE || layout == Layout.TABLET)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // day of month
            int day = calendar.get(5);
            if (day == 5 || day == 15 || day == 25) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocked() {
        return false;
    }

    /**
     * Decodes a string XOR-ed with the calling class and method name.
     */
    public static String decodeString(Object object) {
        StackTraceElement stackTraceElement;
        // Element 1 of a fresh throwable's stack trace is the method that called decodeString, so
        // the key is that caller's class name followed by its method name; the same encoded text
        // gives different output from different callers.
        String key = new StringBuffer((stackTraceElement = new LinkageError().getStackTrace()[1]).getClassName())
                .append(stackTraceElement.getMethodName()).toString();
        int lastKeyIndex = key.length() - 1;
        String encoded = (String)object;
        int length = encoded.length();
        char[] chars = new char[length];
        int position = length - 1;
        int keyIndex = lastKeyIndex;
        // Works backward from the last character two at a time, using one key character per pair
        // with a different constant for each of the two, and wraps the key index back to its end
        // once it drops below zero.
        while (position >= 0) {
            int previous = position - 1;
            chars[position] = (char)(encoded.charAt(position) ^ key.charAt(keyIndex) ^ 0x47);
            // Odd lengths leave through this break after decoding index 0; even lengths exit
            // through the loop condition.
            if (previous < 0) {
                break;
            }
            char decoded = (char)(encoded.charAt(previous) ^ key.charAt(keyIndex) ^ 0x53);
            position = previous - 1;
            keyIndex--;
            chars[previous] = decoded;
            if (keyIndex < 0) {
                keyIndex = lastKeyIndex;
            }
        }
        return new String(chars);
    }
}

package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Static number formatting facility that shortens numbers to fit a given width.
 */
public final class NumberFormatter2 {
    /**
     * Marker that starts a number segment in the formatted text.
     */
    private static final String MARKER = new StringBuilder().insert(0, ElementFactory.NUMBER_TYPE).append("").toString();

    /**
     * Text put in place of removed digits.
     */
    public static final String ELLIPSIS = "";

    /**
     * Minimum length of a segment that may be shortened.
     */
    public static final int MIN_SIGNIFICAND_DIGITS = 3;

    /**
     * Returns the number formatted according to the number display mode,
     * preceded by the string representing the I/O base.
     * @param mode Formatting number display mode.
     * @param fseMode FSE mode.
     * @param maxLineWidth Max width to show, or -1 to not limit the width.
     */
    public static String formatExpression(Expression exp, NumberDisplayMode mode, NumberFSEMode fseMode, int maxLineWidth) {
        CalculatorEngine ac = CalculatorEngine.getInstance();
        NBase base = ac.getBase();
        ExpressionProcessor formatter = new ExpressionProcessor(ac);

        formatter.setDisplayMode(mode);
        formatter.setFseMode(fseMode);

        String s = formatter.evaluate(exp).toString();

        // prefix the base
        s = XorStrings.xorDecode("") + base.name() + TextTableB.xorDecode("")
                + s + XorStrings.xorDecode("");
        if(maxLineWidth != -1)
            s = wrapToWidth(s, maxLineWidth);

        return s;
    }

    /**
     * Finds the end of the number segment.
     */
    private static int findTerminator(String s, int start) {
        int end = s.indexOf(';', start);
        if(end == -1) end = Integer.MAX_VALUE;
        int i = s.indexOf(')', start);
        if(i == -1) i = Integer.MAX_VALUE;
        end = Math.min(end, i);
        i = s.indexOf("", start);
        if(i == -1) i = Integer.MAX_VALUE;

        return Math.min(end, i);
    }

    /**
     * Shortens the specified segment by one character, putting the ellipsis in where needed.
     * @param segs List of segment starts and ends: {seg1.start, seg1.end, ...}. Is modified by this method!
     * @param segNumber Number of the segment in the list.
     */
    private static String insertSeparator(String s, List segs, int segNumber) {
        int start = (Integer) segs.get(segNumber);
        int end = (Integer) segs.get(segNumber + 1);

        // short segments stay as they are
        if(end - start < MIN_SIGNIFICAND_DIGITS) return s;

        // insert the ellipsis unless one already follows
        char c = s.charAt(end);
        boolean ins = c != "".charAt(0);
        s = new StringBuilder().insert(0, s.substring(0, end - 1))
                .append(ins ? ELLIPSIS : "").append(s.substring(end))
                .toString();

        // update start-end of remaining segments
        segs.set(segNumber + 1, end - 1);
        final int firstMove = segNumber + 2;
        int diff = (ins ? 1 : 0) - 1;

        for(int i = firstMove; i < segs.size(); i++)
            segs.set(i, (Integer) segs.get(i) + diff);

        return s;
    }

    /** Creates and returns a list of number segments from the formatted number. */
    private static List findSegments(String s) {
        List segs = new ArrayList();
        int start = s.indexOf(MARKER);

        while(start != -1) {
            start += MARKER.length();

            segs.add(start);

            int end = findTerminator(s, start);
            segs.add(end);
            start = s.indexOf(MARKER, end);
        }

        return segs;
    }

    /** Returns the String formatted so that it fits into the specified width. */
    private static String wrapToWidth(String s, int maxLineWidth) {
        boolean first = true;

        while(true) {
            FormulaRenderer f = PopupDialog.createTextStyle(s);
            f.layout();

            float w = f.getMaxLineWidth();
            if(w <= maxLineWidth) break;
            int n;

            if(first) {
                // estimate how many characters have to go
                n = Math.max(1, (int) ((w - maxLineWidth) / f.getPaint().measureText(ELLIPSIS)));
                first = false;
            } else
                // just try again trimming character by character
                n = 1;

            String s1 = trimSegments(s, n);
            if(s1.length() == s.length()) break;  // couldn't do anything

            s = s1;
        }

        return s;
    }

    /**
     * Trims the displayed number, inserting the ellipsis in the middle of the number.
     * @param numSegs Number of characters to trim.
     */
    private static String trimSegments(String s, int numSegs) {
        List segs = findSegments(s);
        int minLength = maxSegmentLength(segs);

        while(numSegs > 0 && !segs.isEmpty()) {
            for(int i = 0; i < segs.size(); i += 2) {
                int sLen = (Integer) segs.get(i + 1) - (Integer) segs.get(i);

                if(sLen >= minLength) {
                    numSegs--;
                    s = insertSeparator(s, segs, i);
                }

                if(numSegs == 0) break;
            }
            minLength--;
        }

        return s;
    }

    /** Length of the longest segment. */
    private static int maxSegmentLength(List segs) {
        int maxLength = 0;
        for(int i = 0; i < segs.size(); i += 2)
            maxLength = Math.max(maxLength, (Integer) segs.get(i + 1) - (Integer) segs.get(i));
        return maxLength;
    }
}

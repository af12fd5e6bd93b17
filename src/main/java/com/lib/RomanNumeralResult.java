/*
 * Result that shows a whole number from 1 to 3999 in Roman form. isAvailable limits it to decimal
 * base and a cached integer node in that range. toRoman converts the cached value greedily against
 * a descending table and keeps the text, and handleAction copies that text on COPY. The input's
 * argument serves as both the computed result and the cache.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class RomanNumeralResult extends ExpressionProcessor2 {
    /**
     * Upper bound checked in isAvailable; at 4000 the greedy loop would repeat the 1000 numeral
     * four times.
     */
    private static final BigDecimal MAX_ROMAN = BigDecimal.valueOf(3999L);
    /**
     * Must stay in descending value order, including the subtractive pairs such as 900 and 4,
     * because toRoman visits each entry once and never goes back.
     */
    private static List ROMAN_TABLE = new ArrayList();
    private String romanText;

    static {
        ROMAN_TABLE.add(new RomanNumeral(1000, StringDecoder.decode(""), null));
        ROMAN_TABLE.add(new RomanNumeral(900, SeriesPair.unscramble(""), null));
        ROMAN_TABLE.add(new RomanNumeral(500, StringDecoder.decode(""), null));
        ROMAN_TABLE.add(new RomanNumeral(400, SeriesPair.unscramble(""), null));
        ROMAN_TABLE.add(new RomanNumeral(100, StringDecoder.decode(""), null));
        ROMAN_TABLE.add(new RomanNumeral(90, SeriesPair.unscramble(""), null));
        ROMAN_TABLE.add(new RomanNumeral(50, StringDecoder.decode(""), null));
        ROMAN_TABLE.add(new RomanNumeral(40, SeriesPair.unscramble(""), null));
        ROMAN_TABLE.add(new RomanNumeral(10, StringDecoder.decode(""), null));
        ROMAN_TABLE.add(new RomanNumeral(9, SeriesPair.unscramble(""), null));
        ROMAN_TABLE.add(new RomanNumeral(5, StringDecoder.decode(""), null));
        ROMAN_TABLE.add(new RomanNumeral(4, SeriesPair.unscramble(""), null));
        ROMAN_TABLE.add(new RomanNumeral(1, StringDecoder.decode(""), null));
    }

    public String toRoman() {
        // After the first call the text is stored in romanText, so later calls return it even if
        // the cache has changed since.
        String s = romanText;
        if (s != null) {
            return s;
        }
        romanText = "";
        // intValue drops any fraction; isAvailable only admits integers, so nothing is lost on
        // that path.
        int i = CommandFactory.getNumberValue(getCache()).intValue();
        for (int i2 = 0; i2 < ROMAN_TABLE.size(); i2++) {
            RomanNumeral romanNumeral = (RomanNumeral) ROMAN_TABLE.get(i2);
            int i3 = romanNumeral.value;
            if (i >= i3) {
                // Trace for 1994: 1000 fits once (994 left), 900 once (94), 90 once (4) and 4 once
                // (0), so four numerals are appended.
                int i4 = i / i3;
                for (int i5 = 0; i5 < i4; i5++) {
                    romanText += romanNumeral.numeral;
                }
                i -= i4 * romanNumeral.value;
            }
        }
        return romanText;
    }

    @Override
    public boolean handleAction(ActionType action) {
        if (action == ActionType.COPY) {
            String roman = toRoman();
            CalculatorEngine.getInstance().getClipboard().copyToClipboard(roman);
            // COPY is handled here and does not reach the superclass; every other action does.
            return false;
        }
        return super.handleAction(action);
    }

    @Override
    public boolean isAvailable() {
        if (getBase() != NBase.DEC) {
            return false;
        }
        Expression cache = getCache();
        if (cache == null || !CommandFactory.isNumberNode(cache)) {
            return false;
        }
        BigDecimal value = CommandFactory.getNumberValue(cache);
        // Zero and negative values have no Roman form and are rejected.
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        // BigDecimal.compareTo returns 1 only when the value is above 3999, so 3999 itself passes.
        if (value.compareTo(MAX_ROMAN) == 1) {
            return false;
        }
        return NumericEngine.getInstance().isInteger(value);
    }

    @Override
    public Expression computeResult() {
        return getInput().getArgument();
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.COPY, ActionType.SHARE};
    }

    @Override
    public ResultKind getType() {
        return ResultKind.ROMAN;
    }

    @Override
    public Expression createCache() {
        return getInput().getArgument();
    }

    public RomanNumeralResult(Expression input, NBase base) {
        super(input, base);
    }
}

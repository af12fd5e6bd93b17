/*
 * Holds a calculator's number-display settings as plain fields, filled either from the
 * ConstantMemory singleton by loadFromPrefs or from fixed values by resetDefaults. getFseDigits,
 * getDigitsFor and getExponentFor each pick one stored field per display mode or number base, so
 * callers should load or reset before asking. An ExpressionSimplifier set through setEngine is
 * kept alongside, and getEngineSnapshot reaches through it. A static helper, decryptString,
 * rebuilds XOR-keyed text using the calling class and method names as the key.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class DisplaySettings {
    /**
     * Stays null until setEngine is called; neither loadFromPrefs nor resetDefaults touches it.
     */
    private ExpressionSimplifier engine;
    public int shortDigits;
    public int sigDigits;
    public int roundDigits;
    public char thousandsSep;
    public char decimalSep;
    public char groupSep;
    public boolean useEngineering;
    public boolean showTrailingZeros;
    public int exponentDigits;
    public int selectedFormat;
    public int binDigits;
    public int maxDigits;
    public int decimalDigits;
    public int sciDigits;
    public int mantissaDigits;
    public int statsDigits;
    public boolean autoSwap;

    public void setRoundDigits(int roundDigits) {
        this.roundDigits = roundDigits;
    }

    public int getStatsDigits() {
        return this.statsDigits;
    }

    public void setSigDigits(int sigDigits) {
        this.sigDigits = sigDigits;
    }

    public void setThousandsSep(char thousandsSep) {
        this.thousandsSep = thousandsSep;
    }

    public int getMaxDigits() {
        return this.maxDigits;
    }

    public void setMantissaDigits(int mantissaDigits) {
        this.mantissaDigits = mantissaDigits;
    }

    public int getRoundDigits() {
        return this.roundDigits;
    }

    public void setMaxDigits(int maxDigits) {
        this.maxDigits = maxDigits;
    }

    public int getDecimalDigits() {
        return this.decimalDigits;
    }

    public void setDecimalSep(char decimalSep) {
        this.decimalSep = decimalSep;
    }

    public int getSciDigits() {
        return this.sciDigits;
    }

    public void setShortDigits(int shortDigits) {
        this.shortDigits = shortDigits;
    }

    public int getShortDigits() {
        return this.shortDigits;
    }

    public int getMantissaDigits() {
        return this.mantissaDigits;
    }

    public int getBinDigits() {
        return this.binDigits;
    }

    public int getSigDigits() {
        return this.sigDigits;
    }

    public void setGroupSep(char groupSep) {
        this.groupSep = groupSep;
    }

    public void setExponentDigits(int exponentDigits) {
        this.exponentDigits = exponentDigits;
    }

    public void setBinDigits(int binDigits) {
        this.binDigits = binDigits;
    }

    public char getThousandsSep() {
        return this.thousandsSep;
    }

    public int getSelectedFormat() {
        return this.selectedFormat;
    }

    public void setSciDigits(int sciDigits) {
        this.sciDigits = sciDigits;
    }

    public void setShowTrailingZeros(boolean showTrailingZeros) {
        this.showTrailingZeros = showTrailingZeros;
    }

    public void setSelectedFormat(int selectedFormat) {
        this.selectedFormat = selectedFormat;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public int getExponentDigits() {
        return this.exponentDigits;
    }

    public char getGroupSep() {
        return this.groupSep;
    }

    public boolean isShowTrailingZeros() {
        return this.showTrailingZeros;
    }

    public char getDecimalSep() {
        return this.decimalSep;
    }

    /**
     * Reads each field from the ConstantMemory singleton in one pass. The values are copied
     * primitives, so later changes in ConstantMemory are not seen here until this runs again.
     * engine is left as it is.
     */
    public void loadFromPrefs() {
        ConstantMemory settings = ConstantMemory.getInstance();
        // Only the DEC digit count is read into sigDigits here; BIN, OCT and HEX widths come from
        // decimalDigits, sciDigits and maxDigits, which are loaded further down.
        this.sigDigits = settings.getDisplayDigits(NBase.DEC);
        this.exponentDigits = settings.getPrecisionFor(NBase.DEC);
        this.showTrailingZeros = settings.isAutoRotate();
        this.decimalSep = settings.getMinusSign();
        this.thousandsSep = settings.getDecimalChar();
        this.groupSep = settings.getMultiplySign();
        this.roundDigits = settings.getPrecisionDigits();
        this.selectedFormat = settings.getSeparatorMode();
        this.binDigits = settings.getFormatMode();
        this.decimalDigits = settings.getEngineerDigits();
        this.shortDigits = settings.getSciDigits();
        this.sciDigits = settings.getStepLimit();
        this.mantissaDigits = settings.getAnsDigits();
        this.maxDigits = settings.getPadding();
        this.statsDigits = settings.getGridColumns();
        this.useEngineering = settings.isTutorialShown();
        this.autoSwap = settings.isPlayClicks();
    }

    public ExpressionSimplifier getEngine() {
        return this.engine;
    }

    /**
     * Maps a display mode to its stored digit count: FIX uses roundDigits, SCI uses
     * selectedFormat, both ENG forms use binDigits, and NORMAL gives a fixed -1. After
     * resetDefaults, FIX gives 6 while SCI and ENG give -1.
     */
    public int getFseDigits(NumberFSEMode mode) {
        switch (mode) {
            case NORMAL:
                return -1;
            case FIX:
                return getRoundDigits();
            case SCI:
                return getSelectedFormat();
            case ENG:
            case ENG_SYMBOL:
                return getBinDigits();
            default:
        }

        // Reached only for a NumberFSEMode constant not listed above. failWithMessage receives the
        // mode's name, and -1 follows as the fallback. A null mode throws NullPointerException at
        // the switch instead.
        Assertions.failWithMessage(new StringBuilder().insert(0, TouchState.decodeString("")).append(mode.toString()).toString());
        return -1;

    }

    /**
     * Picks the digit width for each base: BIN uses decimalDigits, OCT sciDigits, DEC sigDigits
     * and HEX maxDigits. With the defaults that gives 16, 16, 15 and 16.
     */
    public int getDigitsFor(NBase base) {
        switch (base) {
            case BIN:
                return getDecimalDigits();
            case OCT:
                return getSciDigits();
            case DEC:
                return getSigDigits();
            case HEX:
                return getMaxDigits();
            default:
        }

        Assertions.failWithMessage(DigitBuffer.xorDecode((Object) ""));
        return 0;

    }

    /**
     * Only DEC carries an exponent width, which is 3 after resetDefaults; BIN, OCT and HEX always
     * give 0.
     */
    public int getExponentFor(NBase base) {
        switch (base) {
            case BIN:
            case OCT:
            case HEX:
                return 0;
            case DEC:
                return getExponentDigits();
            default:
        }

        Assertions.failWithMessage(TouchState.decodeString(""));
        return 0;

    }

    public void setAutoSwap(boolean autoSwap) {
        this.autoSwap = autoSwap;
    }

    public void setEngine(ExpressionSimplifier engine) {
        this.engine = engine;
    }

    public void setUseEngineering(boolean useEngineering) {
        this.useEngineering = useEngineering;
    }

    /**
     * Throws NullPointerException if setEngine has not been called, because engine starts out
     * null.
     */
    public NumericEngine getEngineSnapshot() {
        return this.engine.getEngine();
    }

    public boolean isAutoSwap() {
        return this.autoSwap;
    }

    public void setStatsDigits(int statsDigits) {
        this.statsDigits = statsDigits;
    }

    public boolean isUseEngineering() {
        return this.useEngineering;
    }

    // Decodes a string XOR-keyed with the calling class and method name, walking both from the end.
    public static String decryptString(Object XOR_Encrypted_Text) {
        // Frame 1 of a fresh stack trace is the method that called decryptString. The key is
        // therefore that caller's class name followed by its method name, and the same text
        // decodes differently when called from somewhere else.
        String className = new StringBuffer((new LinkageError()).getStackTrace()[1].getClassName()).append((new LinkageError()).getStackTrace()[1].getMethodName()).toString();
        int classNamePtr = className.length() - 1;
        int textPtr = ((String) XOR_Encrypted_Text).length() - 1;
        char[] outChar = new char[((String) XOR_Encrypted_Text).length()];
        // Walks the text from its end. Each pair of characters shares one key character: the first
        // is masked with 24 and the second with 123. The key pointer moves left after each pair
        // and wraps to the key's end. For five characters the keys used are the last, last,
        // second-last, second-last and third-last.
        while (textPtr >= 0) {
            outChar[textPtr] = (char) (XOR_Encrypted_Text.toString().charAt(textPtr) ^ className.charAt(classNamePtr) ^ 24);
            textPtr--;
            // An odd-length text ends here, after only the first mask of its final pair.
            if (textPtr < 0)
                break;
            outChar[textPtr] = (char) (XOR_Encrypted_Text.toString().charAt(textPtr) ^ className.charAt(classNamePtr) ^ 123);
            textPtr--;
            classNamePtr--;
            if (classNamePtr < 0)
                classNamePtr = className.length() - 1;
        }
        return new String(outChar);

    }

    /**
     * Restores fixed defaults for every field except engine. selectedFormat and binDigits become
     * -1, which getFseDigits then returns for SCI and ENG.
     */
    public void resetDefaults() {
        this.sigDigits = 15;
        this.exponentDigits = 3;
        this.showTrailingZeros = true;
        this.decimalSep = '.';
        this.thousandsSep = ' ';
        this.groupSep = ' ';
        this.roundDigits = 6;
        this.selectedFormat = -1;
        this.binDigits = -1;
        this.decimalDigits = 16;
        this.shortDigits = 8;
        this.sciDigits = 16;
        this.mantissaDigits = 8;
        this.maxDigits = 16;
        this.statsDigits = 4;
        this.useEngineering = false;
        this.autoSwap = false;
    }
}

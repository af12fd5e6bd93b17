/*
 * Holds the calculator's settings and two newest-first lists in one mutable object: named string
 * pairs and history strings. getInstance gives a lazily created shared instance. Construction runs
 * init, which sets layout and four other fields in applyLocaleDefaults, every other setting in
 * resetToDefaults, and then creates the lists that addPair, addHistory and readFrom need. writeTo
 * saves the state and readFrom loads it, reading the same fields in the same order, with some
 * reads gated on Version.isAtLeast. getPrecisionFor, getDisplayDigits and getDigitsForMode each
 * return one stored field chosen by number base, layout or format mode, so what a field means
 * there depends on which case reads it.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.HapticFeedbackMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.utils.LongClickMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every setting is a public field that also has accessors, so callers may assign fields directly.
 * Nothing here checks ranges, and the DEFAULT_ constants are starting values, not limits.
 */
public class ConstantMemory {
    public static final int DEFAULT_FIXED_DIGITS = 36;
    public static final int DEFAULT_ENGINEER_DIGITS = 16;
    public static final float DEFAULT_FONT_SCALE = 1.0F;
    public static final int DEFAULT_SEPARATOR_MODE = -1;
    public static final int DEFAULT_SCI_DIGITS = 8;
    public static final String DEFAULT_LAST_EXPRESSION = "";
    public static final int DEFAULT_DISPLAY_DIGITS = 12;
    public static final char DEFAULT_MINUS_SIGN = '.';
    public static final int DEFAULT_FORMAT_MODE = -1;
    public static final int DEFAULT_STEP_LIMIT = 16;
    /**
     * NONE_INDEX and INVALID_INDEX are both -1. The list lookups return INVALID_INDEX when nothing
     * matches. getDigitsForMode returns NONE_INDEX for NORMAL and for unhandled modes.
     */
    public static final int NONE_INDEX = -1;
    public static final int DEFAULT_ANGLE_UNIT = 15;
    public static final int DEFAULT_GRID_COLUMNS = 4;
    public static final int DEFAULT_EXPONENT_PRECISION = 6;
    public static final int DEFAULT_ANS_DIGITS = 8;
    public static final int DEFAULT_FONT_STYLE = 3;
    public static final char DEFAULT_DECIMAL_CHAR = ' ';
    public static final int DEFAULT_HISTORY_DISPLAY_LIMIT = 70;
    public static final int MAX_HISTORY_DISPLAY_LIMIT = 100;
    public static final int DEFAULT_MANTISSA_DIGITS = 40;
    public static final int DEFAULT_PADDING = 16;
    public static final int INVALID_INDEX = -1;
    public static final int DEFAULT_FSE_DIGITS = 6;
    public static final char DEFAULT_MULTIPLY_SIGN = ' ';
    public static final int DEFAULT_PRECISION_DIGITS = 6;
    public static final int DEFAULT_ROUNDING_DIGITS = 45;
    public static final HapticFeedbackMode DEFAULT_HAPTIC_MODE = HapticFeedbackMode.SHORT;
    public static final LongClickMode DEFAULT_LONG_CLICK_MODE = LongClickMode.F;

    /**
     * Set on the first getInstance call. The field is public and mutable, so any code can replace
     * it, and getInstance then returns the replacement.
     */
    public static ConstantMemory instance = null;

    /**
     * StringPair entries, newest first because addPair inserts at index 0. resetLists creates this
     * list during construction, and copyFrom replaces it with a new list.
     */
    private List namedPairs;
    /**
     * History strings, newest first, with the same lifetime as namedPairs. Duplicates are kept,
     * since addHistory does not look for an existing entry.
     */
    private List historyList;

    public Layout layout;
    public boolean keyRepeat;
    public boolean statusBar;
    public boolean volumeOn;
    public String lastExpression;
    public boolean highlightResult;
    public int angleUnit;
    public int fontStyle;
    public int fixedDigits;
    public int exponentPrecision;
    public int roundingDigits;
    public int fseDigits;
    public int precisionDigits;
    public int separatorMode;
    public int formatMode;
    public boolean autoRotate;
    public char minusSign;
    public char decimalChar;
    public char multiplySign;
    public boolean playClicks;
    public int engineerDigits;
    public int sciDigits;
    public int stepLimit;
    public int ansDigits;
    public int padding;
    public int gridColumns;
    public boolean tutorialShown;
    public int mantissaDigits;
    public boolean keySound;
    public boolean keepHistory;
    public boolean autoSave;
    public boolean animateDisplay;
    public boolean hideLabels;
    public boolean showHints;
    public float fontScale;
    public boolean lastSeen;
    public boolean soundEnabled;
    public boolean hideKeyboard;
    public boolean darkTheme;
    public HapticFeedbackMode hapticMode;
    public boolean tipsEnabled;
    public int historyDisplayLimit;
    public LongClickMode longClickMode;
    public boolean showOperators;
    public boolean vibrateOnKey;
    public boolean confirmOnExit;

    public char getDecimalChar() { return decimalChar; }
    public char getMinusSign() { return minusSign; }
    public char getMultiplySign() { return multiplySign; }

    public void setAnsDigits(int digits) { ansDigits = digits; }

    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }
    public boolean isAutoSave() { return autoSave; }

    public void setAnimateDisplay(boolean animate) { animateDisplay = animate; }
    public boolean isAnimateDisplay() { return animateDisplay; }

    public void setLastExpression(String expression) { lastExpression = expression; }
    public String getLastExpression() { return lastExpression; }

    /**
     * Creates the object only while the field is null, then returns that same object on every
     * later call.
     */
    public static ConstantMemory getInstance() {
        if (instance == null) {
            instance = new ConstantMemory();
        }
        return instance;
    }

    /**
     * Runs init, so a new object has both lists and every field set before any other method is
     * called.
     */
    public ConstantMemory() {
        init();
    }

    /**
     * Order matters here. resetLists must run before any list method is used. The two reset
     * methods set disjoint groups of fields, so a later call to resetToDefaults alone keeps
     * layout, keyRepeat, statusBar, volumeOn and lastExpression unchanged.
     */
    public void init() {
        applyLocaleDefaults();
        resetToDefaults();
        resetLists();
    }

    public void applyLocaleDefaults() {
        // TABLET is chosen only when FeatureFlags reports DeviceClass.XLARGE. Any other class
        // starts in MOBILE_PORTRAIT, and that layout then decides which field the DEC cases of
        // getPrecisionFor and getDisplayDigits read.
        layout = FeatureFlags.getDisplayFormat() == DeviceClass.XLARGE ? Layout.TABLET : Layout.MOBILE_PORTRAIT;

        keyRepeat = false;
        statusBar = true;
        volumeOn = false;
        lastExpression = "";
    }

    /**
     * Resets every setting field except the five set by applyLocaleDefaults, and leaves both lists
     * alone. Several fields are assigned literals equal to their DEFAULT_ constants, such as
     * angleUnit 15, fontStyle 3, separatorMode and formatMode -1, stepLimit and padding 16,
     * ansDigits 8 and gridColumns 4. Editing one of those constants alone does not change what
     * this method assigns.
     */
    public void resetToDefaults() {
        highlightResult = false;
        angleUnit = 15;
        fontStyle = 3;
        fixedDigits = DEFAULT_FIXED_DIGITS;
        exponentPrecision = DEFAULT_EXPONENT_PRECISION;
        roundingDigits = DEFAULT_ROUNDING_DIGITS;
        fseDigits = DEFAULT_FSE_DIGITS;
        precisionDigits = DEFAULT_PRECISION_DIGITS;
        separatorMode = -1;
        formatMode = -1;
        autoRotate = true;
        minusSign = '.';
        decimalChar = ' ';
        multiplySign = ' ';
        playClicks = false;
        engineerDigits = DEFAULT_ENGINEER_DIGITS;
        sciDigits = DEFAULT_SCI_DIGITS;
        stepLimit = 16;
        ansDigits = 8;
        padding = 16;
        gridColumns = 4;
        tutorialShown = false;
        autoSave = true;
        animateDisplay = true;
        hideLabels = false;
        showHints = false;
        fontScale = DEFAULT_FONT_SCALE;
        lastSeen = false;
        mantissaDigits = DEFAULT_MANTISSA_DIGITS;
        keySound = true;
        keepHistory = true;
        soundEnabled = false;
        hideKeyboard = false;
        darkTheme = false;
        hapticMode = DEFAULT_HAPTIC_MODE;
        tipsEnabled = false;
        historyDisplayLimit = DEFAULT_HISTORY_DISPLAY_LIMIT;
        longClickMode = DEFAULT_LONG_CLICK_MODE;
        showOperators = true;
        vibrateOnKey = false;
        confirmOnExit = false;
    }

    public void setKeySound(boolean keySound) { this.keySound = keySound; }
    public boolean isKeySound() { return keySound; }

    public void setSoundEnabled(boolean soundEnabled) { this.soundEnabled = soundEnabled; }
    public boolean isSoundEnabled() { return soundEnabled; }

    public void setDarkTheme(boolean darkTheme) { this.darkTheme = darkTheme; }
    public boolean isDarkTheme() { return darkTheme; }

    public void setHideKeyboard(boolean hideKeyboard) { this.hideKeyboard = hideKeyboard; }
    public boolean isHideKeyboard() { return hideKeyboard; }

    public void setKeepHistory(boolean keepHistory) { this.keepHistory = keepHistory; }
    public boolean isKeepHistory() { return keepHistory; }

    public void setHapticMode(HapticFeedbackMode hapticMode) { this.hapticMode = hapticMode; }
    public HapticFeedbackMode getHapticMode() { return hapticMode; }

    public void setTipsEnabled(boolean tipsEnabled) { this.tipsEnabled = tipsEnabled; }
    public boolean isTipsEnabled() { return tipsEnabled; }

    public void setHistoryDisplayLimit(int displayLimit) { historyDisplayLimit = displayLimit; }
    public int getHistoryDisplayLimit() { return historyDisplayLimit; }

    public void setHideLabels(boolean hideLabels) { this.hideLabels = hideLabels; }
    public boolean isHideLabels() { return hideLabels; }

    public void setShowHints(boolean showHints) { this.showHints = showHints; }
    public boolean isShowHints() { return showHints; }

    public void setLastSeen(boolean lastSeen) { this.lastSeen = lastSeen; }
    public boolean isLastSeen() { return lastSeen; }

    public void setMantissaDigits(int mantissaDigits) { this.mantissaDigits = mantissaDigits; }
    public int getMantissaDigits() { return mantissaDigits; }

    public void setConfirmOnExit(boolean confirmOnExit) { this.confirmOnExit = confirmOnExit; }
    public boolean isConfirmOnExit() { return confirmOnExit; }

    public void setVibrateOnKey(boolean vibrateOnKey) { this.vibrateOnKey = vibrateOnKey; }
    public boolean isVibrateOnKey() { return vibrateOnKey; }

    public boolean isKeyRepeat() {
        return keyRepeat;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this object's state. After
     * copyFrom, a list returned earlier is no longer the one this object uses.
     */
    public List getNamedPairs() {
        return namedPairs;
    }

    public int getNamedPairsSize() {
        return namedPairs.size();
    }

    // 新的配对插入到列表开头
    public void addPair(String name, String value) {
        StringPair pair = new StringPair(name, value);
        // Inserting at 0 shifts every older pair up by one. An index saved earlier from
        // indexOfPair then refers to a different entry.
        namedPairs.add(0, pair);
    }

    public void removePairAt(int index) {
        // Later entries shift down by one. An index outside 0 to size minus 1 makes ArrayList
        // throw IndexOutOfBoundsException.
        namedPairs.remove(index);
    }

    public StringPair getPairAt(int index) {
        return (StringPair) namedPairs.get(index);
    }

    // 查找两个值都相同的配对，找不到时返回 -1
    public int indexOfPair(String value1, String value2) {
        // The index advances with the iterator, so it equals the list position of the pair being
        // tested. With duplicates, the lowest index wins. For [("a","1"), ("b","2")], looking up
        // "b","2" returns 1.
        int index = 0;

        for (Iterator iterator = namedPairs.iterator(); iterator.hasNext(); index++) {

            StringPair pair = (StringPair) iterator.next();

            // Both values must match with equals, so a pair that matches only the first value is
            // skipped.
            if (pair.getFirstValue().equals(value1) && pair.getSecondValue().equals(value2)) {
                return index;
            }
        }

        return INVALID_INDEX;
    }

    public List getHistoryList() {
        return historyList;
    }

    // 新的记录插入到列表开头
    public void addHistory(String historyItem) {
        // As with addPair, every older entry moves up one position, so saved indexes go stale.
        historyList.add(0, historyItem);
    }

    public int getHistorySize() {
        return historyList.size();
    }

    public void removeHistoryAt(int index) {
        historyList.remove(index);
    }

    public String getHistoryAt(int index) {
        return (String) historyList.get(index);
    }

    // 找不到时返回 -1
    public int indexOfHistory(String historyItem) {
        // Returns the first equal string counting from the front. For history ["3+4", "1+1",
        // "3+4"], looking up "3+4" gives 0.
        int index = 0;

        for (Iterator iterator = historyList.iterator(); iterator.hasNext(); index++) {
            String item = (String) iterator.next();

            if (item.equals(historyItem)) {
                return index;
            }
        }

        return INVALID_INDEX;
    }

    /**
     * Existing lists are cleared in place rather than replaced, so list references handed out
     * earlier see the emptied contents. The null branches run only during the constructor's init.
     */
    public void resetLists() {
        if (namedPairs == null) {
            namedPairs = new ArrayList();
        } else {
            namedPairs.clear();
        }

        if (historyList == null) {
            historyList = new ArrayList();
        } else {
            historyList.clear();
        }
    }

    public void setShowOperators(boolean showOperators) {
        this.showOperators = showOperators;
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public boolean isShowOperators() {
        return showOperators;
    }

    public void setPlayClicks(boolean playClicks) {
        this.playClicks = playClicks;
    }

    public boolean isPlayClicks() {
        return playClicks;
    }

    /**
     * Copies every field, including layout and lastExpression, and gives this object new lists
     * holding the other object's elements. The StringPair objects themselves are shared by both
     * lists, not copied.
     */
    public void copyFrom(ConstantMemory otherMemory) {
        layout = otherMemory.layout;
        keyRepeat = otherMemory.keyRepeat;
        statusBar = otherMemory.statusBar;
        volumeOn = otherMemory.volumeOn;
        lastExpression = otherMemory.lastExpression;
        highlightResult = otherMemory.highlightResult;
        angleUnit = otherMemory.angleUnit;
        fontStyle = otherMemory.fontStyle;
        fixedDigits = otherMemory.fixedDigits;
        exponentPrecision = otherMemory.exponentPrecision;
        roundingDigits = otherMemory.roundingDigits;
        fseDigits = otherMemory.fseDigits;
        precisionDigits = otherMemory.precisionDigits;
        separatorMode = otherMemory.separatorMode;
        formatMode = otherMemory.formatMode;
        autoRotate = otherMemory.autoRotate;
        minusSign = otherMemory.minusSign;
        decimalChar = otherMemory.decimalChar;
        multiplySign = otherMemory.multiplySign;
        playClicks = otherMemory.playClicks;
        engineerDigits = otherMemory.engineerDigits;
        sciDigits = otherMemory.sciDigits;
        stepLimit = otherMemory.stepLimit;
        ansDigits = otherMemory.ansDigits;
        padding = otherMemory.padding;
        gridColumns = otherMemory.gridColumns;
        tutorialShown = otherMemory.tutorialShown;
        mantissaDigits = otherMemory.mantissaDigits;
        keySound = otherMemory.keySound;
        keepHistory = otherMemory.keepHistory;
        autoSave = otherMemory.autoSave;
        animateDisplay = otherMemory.animateDisplay;
        hideLabels = otherMemory.hideLabels;
        showHints = otherMemory.showHints;
        fontScale = otherMemory.fontScale;
        lastSeen = otherMemory.lastSeen;
        soundEnabled = otherMemory.soundEnabled;
        hideKeyboard = otherMemory.hideKeyboard;
        darkTheme = otherMemory.darkTheme;
        hapticMode = otherMemory.hapticMode;
        tipsEnabled = otherMemory.tipsEnabled;
        historyDisplayLimit = otherMemory.historyDisplayLimit;
        longClickMode = otherMemory.longClickMode;
        showOperators = otherMemory.showOperators;
        vibrateOnKey = otherMemory.vibrateOnKey;
        confirmOnExit = otherMemory.confirmOnExit;
        namedPairs = new ArrayList(otherMemory.namedPairs);
        historyList = new ArrayList(otherMemory.historyList);
    }

    public void setLayout(Layout layoutValue) {
        layout = layoutValue;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setAngleUnit(int angleUnitValue) {
        angleUnit = angleUnitValue;
    }

    public int getAngleUnit() {
        return angleUnit;
    }

    public void setFontStyle(int fontStyleValue) {
        fontStyle = fontStyleValue;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFixedDigits(int fixedDigitsValue) {
        fixedDigits = fixedDigitsValue;
    }

    public int getFixedDigits() {
        return fixedDigits;
    }

    public void setExponentPrecision(int exponentPrecisionValue) {
        exponentPrecision = exponentPrecisionValue;
    }

    public int getExponentPrecision() {
        return exponentPrecision;
    }

    public void setRoundingDigits(int roundingDigitsValue) {
        roundingDigits = roundingDigitsValue;
    }

    public int getRoundingDigits() {
        return roundingDigits;
    }

    public void setFseDigits(int fseDigitsValue) {
        fseDigits = fseDigitsValue;
    }

    public int getFseDigits() {
        return fseDigits;
    }

    public void setPrecisionDigits(int precisionDigitsValue) {
        precisionDigits = precisionDigitsValue;
    }

    public int getPrecisionDigits() {
        return precisionDigits;
    }

    public void setSeparatorMode(int separatorModeValue) {
        separatorMode = separatorModeValue;
    }

    public int getSeparatorMode() {
        return separatorMode;
    }

    public void setFormatMode(int formatModeValue) {
        formatMode = formatModeValue;
    }

    public int getFormatMode() {
        return formatMode;
    }

    public void setAutoRotate(boolean autoRotateValue) {
        autoRotate = autoRotateValue;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setMinusSign(char minusSignValue) {
        minusSign = minusSignValue;
    }

    public void setDecimalChar(char decimalChar) {
        this.decimalChar = decimalChar;
    }

    public void setMultiplySign(char multiplySignValue) {
        multiplySign = multiplySignValue;
    }

    public void setEngineerDigits(int engineerDigitsValue) {
        engineerDigits = engineerDigitsValue;
    }

    public int getEngineerDigits() {
        return engineerDigits;
    }

    public void setSciDigits(int sciDigitsValue) {
        sciDigits = sciDigitsValue;
    }

    public void setStatusBar(boolean statusBarValue) {
        statusBar = statusBarValue;
    }

    public void setStepLimit(int stepLimitValue) {
        stepLimit = stepLimitValue;
    }

    public int getStepLimit() {
        return stepLimit;
    }

    public int getSciDigits() {
        return sciDigits;
    }

    public int getAnsDigits() {
        return ansDigits;
    }

    public void setPadding(int paddingValue) {
        padding = paddingValue;
    }

    public int getPadding() {
        return padding;
    }

    public void setGridColumns(int gridColumnsValue) {
        gridColumns = gridColumnsValue;
    }

    public int getGridColumns() {
        return gridColumns;
    }

    public boolean isStatusBar() {
        return statusBar;
    }

    public void setFontScale(float fontScaleValue) {
        fontScale = fontScaleValue;
    }

    public float getFontScale() {
        return fontScale;
    }

    /**
     * For DEC, the field read depends on the layout. With defaults, TABLET gives fseDigits 6,
     * MOBILE_LANDSCAPE gives exponentPrecision 6, MOBILE_PORTRAIT gives fontStyle 3 and
     * SMALL_MOBILE gives 0. OCT, BIN and HEX give 0.
     */
    public int getPrecisionFor(NBase nbaseValue) {
        int precision;

        switch (nbaseValue) {
            case DEC:
                switch (getLayout()) {
                    case TABLET:
                        precision = getFseDigits();
                        break;

                    case MOBILE_LANDSCAPE:
                        precision = getExponentPrecision();
                        break;

                    case MOBILE_PORTRAIT:
                        precision = getFontStyle();
                        break;

                    case SMALL_MOBILE:
                        precision = 0;
                        break;

                    default:
                        // An unlisted layout or base is reported through
                        // Assertions.failWithMessage, and 0 is returned if that call returns.
                        Assertions.failWithMessage(TouchState.decodeString(""));
                        precision = 0;
                }
                break;

            case OCT:
            case BIN:
            case HEX:
                precision = 0;
                break;

            default:
                Assertions.failWithMessage(TouchState.decodeString(""));
                precision = 0;
        }

        return precision;
    }

    /**
     * With defaults, DEC gives 45 on TABLET (roundingDigits), 36 on MOBILE_LANDSCAPE
     * (fixedDigits), 15 on MOBILE_PORTRAIT (angleUnit) and 12 on SMALL_MOBILE. OCT gives stepLimit
     * 16, BIN gives engineerDigits 16 and HEX gives padding 16.
     */
    public int getDisplayDigits(NBase nbaseValue) {
        int displayDigits;

        switch (nbaseValue) {
            case DEC:
                switch (getLayout()) {
                    case TABLET:
                        displayDigits = getRoundingDigits();
                        break;

                    case MOBILE_LANDSCAPE:
                        displayDigits = getFixedDigits();
                        break;

                    case MOBILE_PORTRAIT:
                        displayDigits = getAngleUnit();
                        break;

                    case SMALL_MOBILE:
                        // This literal equals DEFAULT_DISPLAY_DIGITS, and unlike the other cases
                        // it follows no stored field.
                        displayDigits = 12;
                        break;

                    // An unlisted layout falls back to padding without reporting, unlike an
                    // unlisted base below.
                    default:
                        displayDigits = getPadding();
                }
                break;

            case OCT:
                displayDigits = getStepLimit();
                break;

            case BIN:
                displayDigits = getEngineerDigits();
                break;

            case HEX:
                displayDigits = getPadding();
                break;

            default:
                Assertions.failWithMessage(StringDecoder.decode(""));
                displayDigits = 0;
        }

        return displayDigits;
    }

    /**
     * ENG and ENG_SYMBOL share formatMode, SCI reads separatorMode and FIX reads precisionDigits.
     * With defaults, SCI and ENG give -1 and FIX gives 6, so -1 can come from NORMAL or from a
     * stored value.
     */
    public int getDigitsForMode(NumberFSEMode modeValue) {
        int digits;

        switch (modeValue) {
            case NORMAL:
                digits = NONE_INDEX;
                break;

            case ENG_SYMBOL:
            case ENG:
                digits = getFormatMode();
                break;

            case SCI:
                digits = getSeparatorMode();
                break;

            case FIX:
                digits = getPrecisionDigits();
                break;

            default:
                // The failure message includes the mode's toString, and NONE_INDEX is returned if
                // the call returns.
                Assertions.failWithMessage(TouchState.decodeString("") + modeValue.toString());
                digits = NONE_INDEX;
        }

        return digits;
    }

    /**
     * Reads fields in exactly the order writeTo writes them. Moving, adding or removing a read
     * here must be matched there, or every later value comes from the wrong bytes. Fields behind a
     * failed isAtLeast check keep their current values.
     */
    public void readFrom(ObjectInputStream objectInputStream, Version loadContext) throws IOException {
        // Layout.valueOf throws IllegalArgumentException for a stored name that matches no
        // constant. The load then stops partway, with the earlier fields already overwritten.
        layout = Layout.valueOf(objectInputStream.readUTF());
        angleUnit = objectInputStream.readInt();
        fontStyle = objectInputStream.readInt();
        fixedDigits = objectInputStream.readInt();
        exponentPrecision = objectInputStream.readInt();
        autoRotate = objectInputStream.readBoolean();
        minusSign = objectInputStream.readChar();
        decimalChar = objectInputStream.readChar();
        precisionDigits = objectInputStream.readInt();
        separatorMode = objectInputStream.readInt();
        formatMode = objectInputStream.readInt();
        mantissaDigits = objectInputStream.readInt();
        keySound = objectInputStream.readBoolean();
        keepHistory = objectInputStream.readBoolean();
        engineerDigits = objectInputStream.readInt();
        sciDigits = objectInputStream.readInt();
        stepLimit = objectInputStream.readInt();
        ansDigits = objectInputStream.readInt();
        padding = objectInputStream.readInt();
        gridColumns = objectInputStream.readInt();
        roundingDigits = objectInputStream.readInt();
        fseDigits = objectInputStream.readInt();
        lastExpression = objectInputStream.readUTF();
        autoSave = objectInputStream.readBoolean();
        animateDisplay = objectInputStream.readBoolean();

        // 以下字段只在较新的存档版本中存在
        if (loadContext.isAtLeast(37)) {
            // If the context fails this check, hideLabels and showHints keep the values they had
            // before the call.
            hideLabels = objectInputStream.readBoolean();
            showHints = objectInputStream.readBoolean();
        }

        lastSeen = objectInputStream.readBoolean();
        highlightResult = objectInputStream.readBoolean();
        // The same enum-name rule applies here: each stored string must be a constant name of its
        // enum.
        hapticMode = HapticFeedbackMode.valueOf(objectInputStream.readUTF());
        longClickMode = LongClickMode.valueOf(objectInputStream.readUTF());
        multiplySign = objectInputStream.readChar();
        volumeOn = objectInputStream.readBoolean();
        soundEnabled = objectInputStream.readBoolean();
        hideKeyboard = objectInputStream.readBoolean();
        confirmOnExit = objectInputStream.readBoolean();
        statusBar = objectInputStream.readBoolean();
        showOperators = objectInputStream.readBoolean();
        vibrateOnKey = objectInputStream.readBoolean();
        tutorialShown = objectInputStream.readBoolean();
        playClicks = objectInputStream.readBoolean();
        darkTheme = objectInputStream.readBoolean();

        int count;
        int index;
        StringPair pair;

        // Until this check passes, neither list is cleared or read, so pairs and history already
        // in memory stay.
        if (loadContext.isAtLeast(38)) {
            tipsEnabled = objectInputStream.readBoolean();
            count = objectInputStream.readInt();

            // Clearing first makes the load replace the list rather than append to it. Appending
            // at the end keeps the saved front-to-back order.
            namedPairs.clear();

            // Each pair reads its own fields with the same context, so its format must match what
            // StringPair.writeFields produced.
            for (index = 0; index < count; ++index) {
                pair = new StringPair();

                pair.readFields(objectInputStream, loadContext);

                namedPairs.add(pair);
            }

            // A count of 0 or less skips the loop and leaves the history empty.
            int historyCount = objectInputStream.readInt();

            historyList.clear();

            // count is reused as the loop index, since the pair count is no longer needed.
            for (count = 0; count < historyCount; ++count) {
                String historyItem = objectInputStream.readUTF();

                historyList.add(historyItem);
            }
        }

        // When this check fails, fontScale and historyDisplayLimit keep their current values,
        // which are 1.0 and 70 after construction.
        if (loadContext.isAtLeast(39)) {
            fontScale = objectInputStream.readFloat();
            historyDisplayLimit = objectInputStream.readInt();
        }

        // Runs after every field and both lists are loaded, so an override sees the complete
        // state. Here it does nothing.
        applyVersionExtras(loadContext);
    }

    /**
     * Always writes every field, including those readFrom reads only after a version check. The
     * stream reads back in full only with a context that passes the 37, 38 and 39 checks.
     */
    public void writeTo(ObjectOutputStream objectOutputStream) throws IOException {
        // A null layout, hapticMode or longClickMode throws NullPointerException at name().
        // writeUTF rejects strings whose encoded form exceeds 65535 bytes, which applies to
        // lastExpression and to each history entry.
        objectOutputStream.writeUTF(layout.name());
        objectOutputStream.writeInt(angleUnit);
        objectOutputStream.writeInt(fontStyle);
        objectOutputStream.writeInt(fixedDigits);
        objectOutputStream.writeInt(exponentPrecision);
        objectOutputStream.writeBoolean(autoRotate);
        objectOutputStream.writeChar(minusSign);
        objectOutputStream.writeChar(decimalChar);
        objectOutputStream.writeInt(precisionDigits);
        objectOutputStream.writeInt(separatorMode);
        objectOutputStream.writeInt(formatMode);
        objectOutputStream.writeInt(mantissaDigits);
        objectOutputStream.writeBoolean(keySound);
        objectOutputStream.writeBoolean(keepHistory);
        objectOutputStream.writeInt(engineerDigits);
        objectOutputStream.writeInt(sciDigits);
        objectOutputStream.writeInt(stepLimit);
        objectOutputStream.writeInt(ansDigits);
        objectOutputStream.writeInt(padding);
        objectOutputStream.writeInt(gridColumns);
        objectOutputStream.writeInt(roundingDigits);
        objectOutputStream.writeInt(fseDigits);
        objectOutputStream.writeUTF(lastExpression);
        objectOutputStream.writeBoolean(autoSave);
        objectOutputStream.writeBoolean(animateDisplay);
        objectOutputStream.writeBoolean(hideLabels);
        objectOutputStream.writeBoolean(showHints);
        objectOutputStream.writeBoolean(lastSeen);
        objectOutputStream.writeBoolean(highlightResult);
        objectOutputStream.writeUTF(hapticMode.name());
        objectOutputStream.writeUTF(longClickMode.name());
        objectOutputStream.writeChar(multiplySign);
        objectOutputStream.writeBoolean(volumeOn);
        objectOutputStream.writeBoolean(soundEnabled);
        objectOutputStream.writeBoolean(hideKeyboard);
        objectOutputStream.writeBoolean(confirmOnExit);
        objectOutputStream.writeBoolean(statusBar);
        objectOutputStream.writeBoolean(showOperators);
        objectOutputStream.writeBoolean(vibrateOnKey);
        objectOutputStream.writeBoolean(tutorialShown);
        objectOutputStream.writeBoolean(playClicks);
        objectOutputStream.writeBoolean(darkTheme);
        objectOutputStream.writeBoolean(tipsEnabled);
        // Each count is written before its items, so readFrom knows how many records follow.
        objectOutputStream.writeInt(namedPairs.size());

        for (Iterator iterator = namedPairs.iterator(); iterator.hasNext(); ) {
            ((StringPair) iterator.next()).writeFields(objectOutputStream);
        }

        objectOutputStream.writeInt(historyList.size());

        for (Iterator iterator = historyList.iterator(); iterator.hasNext(); ) {
            String historyItem = (String) iterator.next();

            objectOutputStream.writeUTF(historyItem);
        }

        // These two are written last, matching the final version-gated block of readFrom.
        objectOutputStream.writeFloat(fontScale);
        objectOutputStream.writeInt(historyDisplayLimit);
    }

    public boolean isHighlightResult() {
        return highlightResult;
    }

    public void setHighlightResult(boolean highlightResultValue) {
        highlightResult = highlightResultValue;
    }

    // 读取完成后调用的扩展点，默认不做任何处理
    public void applyVersionExtras(Version loadContext) {
    }

    public boolean isVolumeOn() {
        return volumeOn;
    }

    public void setVolumeOn(boolean volumeOn) {
        this.volumeOn = volumeOn;
    }

    // The settings page's slider sets this value (the key sound volume, 0 to 100).
    public void setDisplayLimit(int displayLimit) { setHistoryDisplayLimit(displayLimit); }
    /**
     * This getter and setDisplayLimit both delegate to the history display limit accessors, so
     * they read and write historyDisplayLimit (default 70).
     */
    public int getDisplayLimit() { return getHistoryDisplayLimit(); }
}

/*
 * In-memory copy of launch, demo, rating, advert, orientation and coach-mark settings, persisted
 * in the main activity's private preferences. load reads every field with a default for missing
 * keys, and save writes them all back through one editor that is applied without waiting; callers
 * change fields through the setters between the two. Coach marks live as a map from names to
 * booleans and are stored as a single string of name, separator, 1 or 0 and terminator per entry.
 */
package com.lib;

import android.content.SharedPreferences;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PreferenceStore {
    /**
     * Preference keys; renaming one leaves values saved under the old name unread, and load falls
     * back to its defaults.
     */
    private static String lastDemoVersionStartKey = "LAST_DEMO_VERSION_START_KEY";
    private static String launchProDismissedKey = "LAUNCH_PRO_DISMISSED";
    private static String freeStartsKey = "FREE_STARTS";
    private static String ratingWindowDisabledKey = "RATING_WINDOW_DISABLED_KEY";
    private static String coachMarksKey = "COCH_MARKS";
    private static String orientationChangedKey = "ORIENTATION_CHANGED";
    private static String lastRunDemoVersionKey = "LAST_RUN_DEMO_VERSION_KEY";
    private static String calculatorModeKey = "CALCULATOR_MODE_KEY";
    private static String lastRateAppealKey = "LAST_RATE_APPEAL";
    private static String lastDemoVersionCodeKey = "LAST_DEMO_VERSION_CODE_KEY";
    private static String lastAdvert2AppealKey = "LAST_ADVERT2_APPEAL";
    /**
     * These two keys are assigned in the static block at the end of the class, which runs after
     * the field initializers above, so both are set before any instance method runs.
     */
    private static String firstRunKey;
    private static String lastRunVersionKey;
    /**
     * -1 means no first run time has been stored; load uses the same default.
     */
    private long firstRunTime = -1L;
    /**
     * -1 means no version has been recorded yet, matching the default used by load.
     */
    private int lastRunVersion = -1;
    private int lastDemoVersionCode = 0;
    private long lastDemoVersionStart = 0L;
    private boolean lastRunDemo = false;
    /**
     * Null means no mode; save then leaves any previously stored mode key untouched rather than
     * removing it.
     */
    private CalculatorMode calculatorMode = null;
    private boolean ratingWindowDisabled = false;
    private long lastRateAppealTime = 0L;
    /**
     * Raw map from String names to Boolean values; serializeCoachMarks casts to those types, so
     * any other types put in through getCoachMarks or setCoachMarks throw ClassCastException on
     * save.
     */
    private HashMap coachMarks = new HashMap();
    private int freeStartCount = 0;
    private long lastAdvertAppealTime = 0L;
    private boolean orientationChanged = false;
    private boolean launchProDismissed = false;

    /**
     * Parses entries of the form key=1; or key=0; into the coach marks map.
     */
    private void parseCoachMarks(String text) {
        // Cleared first, so loading replaces the marks instead of merging them.
        this.coachMarks.clear();
        int length = text.length();
        // An empty string, which is the default when the key is missing, leaves the map empty.
        if (length == 0) {
            return;
        }
        int end;
        // Each pass reads a name up to '=' (61) and a value up to ';' (59), then resumes after the
        // ';'. Example: for a=1;b=0; the first pass stores a as true and ends at index 3, and the
        // second starts at index 4 and stores b as false.
        for (int start = 0; start < length; start = end + 1) {
            // Text lacking a following '=' or ';' makes indexOf return -1 and substring throw, so
            // a malformed stored string aborts load.
            int separator = text.indexOf(61, start);
            String key = text.substring(start, separator);
            int valueStart = separator + 1;
            end = text.indexOf(59, valueStart);
            String value = text.substring(valueStart, end);
            // Only a leading '1' counts as true; any other first character gives false, and an
            // empty value throws.
            this.coachMarks.put(key, value.charAt(0) == '1');
        }
    }

    private String serializeCoachMarks() {
        StringBuffer stringBuffer = new StringBuffer();
        // Entries come out in HashMap iteration order, which is unspecified; parseCoachMarks does
        // not depend on that order.
        for (Map.Entry entry : (Set<Map.Entry>)this.coachMarks.entrySet()) {
            stringBuffer.append((String)entry.getKey());
            // parseCoachMarks splits on '=' and ';', so the separator and terminator appended here
            // must produce those characters for saved marks to load back.
            stringBuffer.append(ClipboardUtils.decodeString((Object)""));
            stringBuffer.append(((Boolean)entry.getValue()).booleanValue() ? "1" : "0");
            stringBuffer.append(TextTableB.xorDecode(""));
        }
        return stringBuffer.toString();
    }

    public boolean isRatingWindowDisabled() {
        return this.ratingWindowDisabled;
    }

    public HashMap getCoachMarks() {
        return this.coachMarks;
    }

    public void setLastRateAppealTime(long time) {
        this.lastRateAppealTime = time;
    }

    public void setLastRunVersion(int version) {
        this.lastRunVersion = version;
    }

    public void setFreeStartCount(int count) {
        this.freeStartCount = count;
    }

    public int getLastDemoVersionCode() {
        return this.lastDemoVersionCode;
    }

    public void setLastRunDemo(boolean lastRunDemo) {
        this.lastRunDemo = lastRunDemo;
    }

    public void setCalculatorMode(CalculatorMode calculatorMode) {
        this.calculatorMode = calculatorMode;
    }

    public long getLastDemoVersionStart() {
        return this.lastDemoVersionStart;
    }

    public void setLastDemoVersionCode(int code) {
        this.lastDemoVersionCode = code;
    }

    public boolean isLastRunDemo() {
        return this.lastRunDemo;
    }

    public boolean isOrientationChanged() {
        return this.orientationChanged;
    }

    public void setLaunchProDismissed(boolean dismissed) {
        this.launchProDismissed = dismissed;
    }

    public void setOrientationChanged(boolean changed) {
        this.orientationChanged = changed;
    }

    public void setLastDemoVersionStart(long time) {
        this.lastDemoVersionStart = time;
    }

    public long getLastAdvertAppealTime() {
        return this.lastAdvertAppealTime;
    }

    public void setLastAdvertAppealTime(long time) {
        this.lastAdvertAppealTime = time;
    }

    public int getFreeStartCount() {
        return this.freeStartCount;
    }

    public void setRatingWindowDisabled(boolean disabled) {
        this.ratingWindowDisabled = disabled;
    }

    public int getLastRunVersion() {
        return this.lastRunVersion;
    }

    public long getLastRateAppealTime() {
        return this.lastRateAppealTime;
    }

    public boolean isLaunchProDismissed() {
        return this.launchProDismissed;
    }

    public void setCoachMarks(HashMap hashMap) {
        this.coachMarks = hashMap;
    }

    public void setFirstRunTime(long time) {
        this.firstRunTime = time;
    }

    public CalculatorMode getCalculatorMode() {
        return this.calculatorMode;
    }

    public long getFirstRunTime() {
        return this.firstRunTime;
    }

    public void save() {
        // Mode 0 is MODE_PRIVATE; load and save both go through getMainActivity so they use the
        // same preferences file.
        SharedPreferences sharedPreferences = UiUtils.getMainActivity().getPreferences(0);
        // With no preferences object nothing is written and no error is raised.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(firstRunKey, this.firstRunTime);
            editor.putInt(lastDemoVersionCodeKey, this.lastDemoVersionCode);
            editor.putLong(lastDemoVersionStartKey, this.lastDemoVersionStart);
            editor.putBoolean(lastRunDemoVersionKey, this.lastRunDemo);
            editor.putInt(lastRunVersionKey, this.lastRunVersion);
            CalculatorMode mode = this.calculatorMode;
            if (mode != null) {
                editor.putString(calculatorModeKey, mode.name());
            }
            editor.putBoolean(ratingWindowDisabledKey, this.ratingWindowDisabled);
            editor.putLong(lastRateAppealKey, this.lastRateAppealTime);
            editor.putString(coachMarksKey, this.serializeCoachMarks());
            editor.putInt(freeStartsKey, this.freeStartCount);
            editor.putLong(lastAdvert2AppealKey, this.lastAdvertAppealTime);
            editor.putBoolean(orientationChangedKey, this.orientationChanged);
            editor.putBoolean(launchProDismissedKey, this.launchProDismissed);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so save returns without waiting for the write.
            editor.apply();
        }
    }

    public void load() {
        SharedPreferences sharedPreferences = UiUtils.getMainActivity().getPreferences(0);
        if (sharedPreferences != null) {
            // Defaults equal the field initializers, so a first launch leaves the object as
            // constructed, except that the coach marks map is cleared.
            this.firstRunTime = sharedPreferences.getLong(firstRunKey, -1L);
            this.lastRunVersion = sharedPreferences.getInt(lastRunVersionKey, -1);
            this.lastDemoVersionCode = sharedPreferences.getInt(lastDemoVersionCodeKey, 0);
            this.lastDemoVersionStart = sharedPreferences.getLong(lastDemoVersionStartKey, 0L);
            this.lastRunDemo = sharedPreferences.getBoolean(lastRunDemoVersionKey, false);
            String modeName = sharedPreferences.getString(calculatorModeKey, null);
            // valueOf throws IllegalArgumentException for a stored name that no longer matches a
            // CalculatorMode constant.
            this.calculatorMode = modeName != null ? CalculatorMode.valueOf(modeName) : null;
            this.ratingWindowDisabled = sharedPreferences.getBoolean(ratingWindowDisabledKey, false);
            this.lastRateAppealTime = sharedPreferences.getLong(lastRateAppealKey, 0L);
            // A missing key gives an empty string, which parseCoachMarks turns into an empty map.
            this.parseCoachMarks(sharedPreferences.getString(coachMarksKey, ""));
            this.freeStartCount = sharedPreferences.getInt(freeStartsKey, 0);
            this.lastAdvertAppealTime = sharedPreferences.getLong(lastAdvert2AppealKey, 0L);
            this.orientationChanged = sharedPreferences.getBoolean(orientationChangedKey, false);
            this.launchProDismissed = sharedPreferences.getBoolean(launchProDismissedKey, false);
        }
    }

    static {
        lastRunVersionKey = "LAST_RUN_VERSION_KEY";
        firstRunKey = "FIRST_RUN";
    }
}

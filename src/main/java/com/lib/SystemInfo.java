/*
 * Builds plain-text diagnostic reports line by line into a StringBuffer and keeps simple static
 * timestamps. Each appendLine writes its text followed by a separator read from a system property.
 * buildScreenReport embeds the logger buffer and the full device report before adding screen,
 * window and view geometry. The timing methods only store currentTimeMillis, so the seconds
 * getters depend on startTimer and the matching mark or stop call having run. All fields default
 * to 0 until then.
 */
package com.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;

import java.util.List;

public final class SystemInfo {

    public static long stopTime;

    public static long startTime;

    public static long markTime;


    /**
     * The parser section and the entry list are written only when the engine, and for the parser
     * section the parser too, are non-null; the other lines are always written.
     */
    public static String buildDeviceReport() {
        StringBuffer sb = new StringBuffer();
        CalculatorEngine state = CalculatorEngine.getInstance();
        if (state != null) {
            ExpressionSimplifier p = state.getParser();
            if (p != null) {
                appendNewLine(sb);
                appendNewLine(sb);
                appendLine(sb, StringDecoder.decode("") + p.getReduceMode());
                appendLine(sb, StringDecoder.decode("") + p.getEffectiveReduceMode());
                appendLine(sb, StringDecoder.decode("") + p.getComplexity());
                appendLine(sb, StringDecoder.decode("") + p.isFractionMode());
                appendLine(sb, StringDecoder.decode("") + p.isApproximate());
                appendLine(sb, StringDecoder.decode("") + p.isLocked());
            }
        }
        appendNewLine(sb);
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode(""));
        if (state != null) {
            // Each entry becomes one line holding its name, a decoded separator and its value.
            for (SerializableEntry moduleEntry : (List<SerializableEntry>) state.getState().getEntries()) {
                appendLine(sb, moduleEntry.getName() + StringDecoder.decode("") + moduleEntry.getValue());
            }
        }
        appendNewLine(sb);
        appendNewLine(sb);
        CalculatorActivity mainActivity = UiUtils.getMainActivity();
        // When there is no main activity, a decoded placeholder string replaces the Boolean.
        appendLine(sb, StringDecoder.decode("") + (mainActivity != null ? Boolean.valueOf(mainActivity.isInForeground()) : StringDecoder.decode(""))
        );
        appendLine(sb, StringDecoder.decode("") + (mainActivity != null ? Boolean.valueOf(mainActivity.isStateSaved()) : StringDecoder.decode("")));
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode("") + FeatureFlags.getLastInput() + StringDecoder.decode("") + FeatureFlags.getDecimalPlaces() + "");
        appendLine(sb, StringDecoder.decode("") + FeatureFlags.getCurrentMode().name());
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode(""));
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode("") + Build.MANUFACTURER);
        appendLine(sb, StringDecoder.decode("") + Build.BRAND);
        appendLine(sb, StringDecoder.decode("") + Build.MODEL);
        appendLine(sb, StringDecoder.decode("") + FeatureFlags.getDisplayFormat().name());
        appendLine(sb, StringDecoder.decode("") + Build.VERSION.RELEASE + StringDecoder.decode("") + Build.VERSION.CODENAME + StringDecoder.decode(""));
        appendLine(sb, StringDecoder.decode("") + getTotalMemory());
        appendNewLine(sb);
        return sb.toString();
    }

    /**
     * Reads the current activity, calculator state, engine and main activity, and dereferences
     * them without null checks.
     */
    public static String buildScreenReport() {
        ConstantMemory st = ConstantMemory.getInstance();
        StringBuffer sb = new StringBuffer();
        Activity act = UiUtils.getCurrentActivity();
        CalcView cv = UiUtils.getCalculatorState();
        // The lifecycle log comes first, then the device report, then the screen-specific lines.
        appendLine(sb, LifecycleLogger.getBuffer());
        appendNewLine(sb);
        appendLine(sb, buildDeviceReport());
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode(""));
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode(""));
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode("") + getTotalMemory());
        float screenSizeInInches = UiUtils.getScreenDiagonalInches();
        // Rounds to two decimals, e.g. 5.4567 gives 545.67, which rounds to 546, giving 5.46.
        float inchesRounded = Math.round(screenSizeInInches * 100) / 100f;
        appendLine(sb, StringDecoder.decode("") + inchesRounded + StringDecoder.decode(""));
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Point screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        appendLine(sb, StringDecoder.decode("") + screenSize.x);
        appendLine(sb, StringDecoder.decode("") + screenSize.y);
        // getIdentifier returns 0 when no resource matches, so the height stays 0 in that case.
        int resourceId = act.getResources().getIdentifier(StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""));
        float statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = act.getResources().getDimensionPixelSize(resourceId);
        }
        appendLine(sb, StringDecoder.decode("") + statusBarHeight);
        appendNewLine(sb);
        Layout layout = st.getLayout();
        appendLine(sb, StringDecoder.decode("") + layout.name());
        boolean portrait = UiUtils.isPortrait();
        appendLine(sb, StringDecoder.decode("") + (portrait ? StringDecoder.decode("") : StringDecoder.decode("")));
        boolean volumeOn = st.isVolumeOn();
        appendLine(sb, StringDecoder.decode("") + volumeOn);
        CalculatorMode mode = CalculatorEngine.getInstance().getCalculatorMode();
        appendLine(sb, StringDecoder.decode("") + mode.name());
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode("") + UiUtils.isFullscreen());
        // These are the window layout flags; only the FLAG_FULLSCREEN bit is tested.
        int sysUiVisibility = UiUtils.getMainActivity().getWindow().getAttributes().flags;
        boolean viewSystemUiSupport = (sysUiVisibility & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        appendLine(sb, StringDecoder.decode("") + viewSystemUiSupport);
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode("") + UiUtils.getWidthScale(false));
        appendLine(sb, StringDecoder.decode("") + UiUtils.getHeightScale(false));
        PointF keyboardSize = cv.getKeyboardView().getContentSize();
        appendLine(sb, StringDecoder.decode("") + keyboardSize.x);
        appendLine(sb, StringDecoder.decode("") + keyboardSize.y);
        appendNewLine(sb);
        appendLine(sb, StringDecoder.decode("") + cv.getWidth());
        appendLine(sb, StringDecoder.decode("") + cv.getHeight());
        ContainerView displayView = cv.getDisplayView();
        // The RectF holds x and y followed by width and height, so the printed right and bottom
        // values are sizes rather than edges.
        RectF dispfRect = new RectF(displayView.getX(), displayView.getY(),
                displayView.getWidth(), displayView.getHeight());
        appendLine(sb, StringDecoder.decode("") + dispfRect);
        RectF dispfPadding = new RectF(displayView.getPaddingLeft(), displayView.getPaddingTop(),
                displayView.getPaddingRight(), displayView.getPaddingBottom());
        appendLine(sb, StringDecoder.decode("") + dispfPadding);
        EmbeddedView historyList = displayView.getHistoryList();
        // An absent child view is reported as a single decoded line instead of its geometry.
        if (historyList != null) {
            RectF historyListRect = new RectF(historyList.getX(), historyList.getY(),
                    historyList.getWidth(), historyList.getHeight());
            appendLine(sb, StringDecoder.decode("") + historyListRect);
            appendLine(sb, StringDecoder.decode("") + historyList.getItemCount());
        } else {
            appendLine(sb, StringDecoder.decode(""));
        }
        ScrollView scrollView = displayView.getScrollView();
        if (scrollView != null) {
            RectF expressionRect = new RectF(scrollView.getX(), scrollView.getY(),
                    scrollView.getWidth(), scrollView.getHeight());
            appendLine(sb, StringDecoder.decode("") + expressionRect);
        } else {
            appendLine(sb, StringDecoder.decode(""));
        }
        OverlayView secondaryView = displayView.getSecondaryView();
        if (secondaryView != null) {
            RectF errorRect = new RectF(secondaryView.getX(), secondaryView.getY(),
                    secondaryView.getWidth(), secondaryView.getHeight());
            appendLine(sb, StringDecoder.decode("") + errorRect);
        } else {
            appendLine(sb, StringDecoder.decode(""));
        }
        CalculatorDisplayView2 footer = displayView.getMainPanel();
        if (footer != null) {
            RectF footerRect = new RectF(footer.getX(), footer.getY(),
                    footer.getWidth(), footer.getHeight());
            appendLine(sb, StringDecoder.decode("") + footerRect);
        } else {
            appendLine(sb, StringDecoder.decode(""));
        }
        View bv = cv.getKeyboardView();
        RectF buttonViewRect = new RectF(bv.getX(), bv.getY(),
                bv.getWidth(), bv.getHeight());
        appendLine(sb, StringDecoder.decode("") + buttonViewRect);
        RectF buttonViewPadding = new RectF(bv.getPaddingLeft(), bv.getPaddingTop(),
                bv.getPaddingRight(), bv.getPaddingBottom());
        appendLine(sb, StringDecoder.decode("") + buttonViewPadding);
        appendNewLine(sb);
        return sb.toString();
    }


    /**
     * totalMem is the device RAM in bytes, as reported by ActivityManager.MemoryInfo.
     */
    private static long getTotalMemory() {
        ActivityManager am = (ActivityManager) UiUtils.getCurrentActivity().getSystemService(StringDecoder.decode(""));
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    private static void appendNewLine(StringBuffer sb) {
        sb.append(System.getProperty(StringDecoder.decode("")));
    }

    private static void appendLine(StringBuffer sb, String s) {
        sb.append(s);
        appendNewLine(sb);
    }

    /**
     * For example, start 1000 and mark 3500 give (3500-1000)/1000 = 2.5 seconds.
     */
    public static float getMarkSeconds() {
        return (markTime - startTime) / 1000F;
    }

    public static void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public static void markTimer() {
        markTime = System.currentTimeMillis();
    }

    public static void stopTimer() {
        stopTime = System.currentTimeMillis();
    }

    /**
     * Appends only the device report, not the screen report, to the lifecycle log.
     */
    public static void saveReport() {
        LifecycleLogger.appendLine(SystemInfo.buildDeviceReport());
    }

    /**
     * Divides by 1000F so fractional seconds survive; it is negative if stopTimer ran before
     * startTimer.
     */
    public static float getElapsedSeconds() {
        return (stopTime - startTime) / 1000F;
    }

    // Walks the string from its end, XOR-ing characters alternately with 0x58 and 0x1D.
    public static String decodeString(Object encoded) {
        // Throws ClassCastException when the argument is not a String.
        String e = (String) encoded;
        char[] decoded = new char[e.length()];
        // Starting at the last index means parity is counted from the end; a 3-char string uses
        // 0x58 at indexes 2 and 0 and 0x1D at index 1, and an empty string returns at once.
        int i = decoded.length - 1;
        do {
            if (i < 0) break;
            decoded[i] = (char) (e.charAt(i) ^ 0x58);
            i--;
            if (i < 0) break;
            decoded[i] = (char) (e.charAt(i) ^ 0x1D);
            i--;
        } while (true);
        return new String(decoded);
    }

}

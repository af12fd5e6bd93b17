/*
 * Keeps a process-wide text log in one static StringBuffer that every helper writes to, either
 * directly or through append2. dumpState writes the settings and the state of the current
 * calculator mode into it. trimBuffer cuts it down to its tail between two markers.
 * stackTraceReport joins the buffer's text with a throwable's printed stack trace into one report.
 * Nothing in this class empties the buffer, so entries pile up across calls until trimBuffer
 * shortens them.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LifecycleLogger {
    /**
     * Newline written by every line helper and placed between the buffer and the stack trace in
     * reports.
     */
    private static final String LINE_SEPARATOR = "\n";
    /**
     * Number of trailing characters trimBuffer keeps, not counting the markers it adds.
     */
    private static final int MAX_BUFFER_CHARS = 100;

    /**
     * StringBuffer methods are synchronized, so each single append is atomic, but the many appends
     * of one dumpState call can still interleave with appends from other threads.
     */
    private static final StringBuffer buffer = new StringBuffer();

    // Writes the current settings and calculator state into the log buffer.
    public static void dumpState() {
        final CalculatorEngine context = CalculatorEngine.getInstance();
        final ConstantMemory memory = ConstantMemory.getInstance();
        final CalculatorState2 state = context.getState();
        final CalculatorMode mode = context.getCalculatorMode();

        appendLine(StringDecoder.decode((Object) "")
                + StringResources.DEFAULT_FORMAT.format());
        appendNewline();
        appendLine(StringDecoder.decode("") + mode.name().toLowerCase());
        // The editor line is written only in EDITOR mode, where context is cast to
        // FxCalculatorEngine; in other modes that cast is never attempted.
        if (mode == CalculatorMode.EDITOR) {
            appendLine(StringDecoder.decode((Object) "")
                    + (((FxCalculatorEngine) context).getEditor().isEnabled() ? StringDecoder.decode("")
                    : StringDecoder.decode((Object) "")));
        }
        appendLine(StringDecoder.decode("") + memory.isStatusBar());
        appendLine(StringDecoder.decode((Object) "")
                + context.getState().getNumberBase().name().toLowerCase());
        appendLine(StringDecoder.decode("") + memory.getLayout().name().toLowerCase());
        appendLine(StringDecoder.decode((Object) "")
                + (memory.isVolumeOn() ? StringDecoder.decode("") : StringDecoder.decode((Object) "")));
        appendLine(StringDecoder.decode("") + memory.getLastExpression());
        appendLine(StringDecoder.decode((Object) "") + context.getState().getDisplayMode());
        appendLine(StringDecoder.decode("") + context.getState().getFseMode());
        appendNewline();
        appendLine(StringDecoder.decode((Object) ""));
        appendNewline();
        // Each branch casts getState() to its own state type: BASIC writes the pending value and
        // the command stack, FX the editor contents, RPN the command stack; any other mode adds
        // nothing here.
        switch (context.getCalculatorMode()) {
            case BASIC:
                append2(StringDecoder.decode(""));
                appendValue(context.getState().getPendingValue());
                appendNewline();
                append2(StringDecoder.decode((Object) ""));
                append2(((CalculatorState) context.getState()).getCommandStack().toString());
                break;
            case FX:
                append2(StringDecoder.decode(""));
                appendObject(((CalculationState) context.getState()).getEditor());
                break;
            case RPN:
                append2(StringDecoder.decode((Object) ""));
                append2(((ToggleState) context.getState()).getCommandStack().toString());
                break;
            default:
                break;
        }
        appendNewline();
        if (state.isNumericOnly()) {
            appendLine(StringDecoder.decode(""));
        }
        // The last-command line is left out entirely when there is no last command.
        if (state.getLastCommand() != null) {
            appendLine(StringDecoder.decode((Object) "") + state.getLastCommand());
        }
        appendNewline();
    }

    /**
     * Builds a new string and leaves the log buffer unchanged: a formatted header and label, the
     * buffer, a newline, then a second header and label followed by the throwable's stack trace.
     * The trace is printed into a StringWriter so it can be captured as text.
     */
    public static String stackTraceReport(Throwable throwable) {
        final StringBuilder sb = new StringBuilder();
        sb.append(StringResources.format(
                StringDecoder.decode(""), new Object[0]));
        sb.append(StringDecoder.decode((Object) ""));
        sb.append(LifecycleLogger.getBuffer());
        sb.append(LifecycleLogger.LINE_SEPARATOR);
        sb.append(StringResources.format(StringDecoder.decode(""),
                new Object[0]));
        sb.append(StringDecoder.decode((Object) ""));
        final StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        stringWriter.toString();
        sb.append(stringWriter.toString());
        return sb.toString();
    }

    public static String getBuffer() {
        return buffer.toString();
    }

    public static void appendBanner() {
        appendNewline();
        appendLine(StringDecoder.decode(""));
        appendNewline();
        appendLine(StringDecoder.decode((Object) ""));
        appendNewline();
    }

    // Keeps only the last MAX_BUFFER_CHARS characters, wrapped in markers.
    public static void trimBuffer() {
        // With 250 chars, delEnd is 150, so the first 150 are deleted and the last 100 are kept;
        // with 60 chars, delEnd stays 0 and nothing is removed, but the markers are still added.
        // An empty buffer gets no markers.
        final int length = buffer.length();
        if (length > 0) {
            int delEnd = 0;
            if (length > MAX_BUFFER_CHARS) {
                delEnd = length - MAX_BUFFER_CHARS;
            }
            buffer.delete(0, delEnd);
            // Markers are added on every call with a non-empty buffer, so on a later call they
            // count toward the 100 kept characters.
            buffer.insert(0, StringDecoder.decode(""));
            buffer.append(StringDecoder.decode((Object) ""));
        } else {
            buffer.setLength(0);
        }
    }

    public static void appendLine(final String str) {
        append2(str);
        appendNewline();
    }

    public static void appendNewline() {
        appendNewlines(1);
    }

    /**
     * Writes the command's enum name with no separator or newline.
     */
    public static void appendCommand(final CalculatorCommand command) {
        appendText(command.name());
    }

    /**
     * Wraps the expression text between two decoded markers; a null expression writes a decoded
     * placeholder instead of throwing.
     */
    public static void appendValue(final Expression expression) {
        buffer.append(StringDecoder.decode(""));
        buffer.append(expression == null ? StringDecoder.decode((Object) "") : expression.toString());
        buffer.append(StringDecoder.decode(""));
    }

    /**
     * Concatenating with "" turns a null str into the text "null" before it reaches the buffer.
     */
    public static void appendText(final String str) {
        append2("" + str);
    }

    /**
     * Unlike appendValue, obj is not null-checked, so it must be non-null or toString throws
     * NullPointerException.
     */
    public static void appendObject(final CalculatorEntry obj) {
        buffer.append(StringDecoder.decode((Object) ""));
        buffer.append(obj.toString());
        buffer.append(StringDecoder.decode(""));
    }

    /**
     * Zero or negative n appends nothing.
     */
    public static void appendNewlines(final int n) {
        for (int i = 0; i < n; i++) {
            append2(LifecycleLogger.LINE_SEPARATOR);
        }
    }

    public static void append2(final String str) {
        buffer.append(str);
    }
}

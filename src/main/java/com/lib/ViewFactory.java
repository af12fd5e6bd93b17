/*
 * Static helpers that build small view pieces in code: a padded frame, an edit field, a warning
 * row, section headers with dividers, a column layout and layout params. Restore helpers reapply a
 * saved Bundle value to a checkbox, radio group, spinner or CheckableGroup, and each changes
 * nothing when the bundle is null or lacks the key. A decoder that XORs characters with two
 * alternating keys completes the class.
 */
package com.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public final class ViewFactory {
    public static void addPaddedFrame(ViewGroup parent, int paddingLeft, int paddingTop) {
        Context context = parent.getContext();
        FrameLayout frame = new FrameLayout(context);
        // The frame gets no children; only its left and top padding are set, and right and bottom
        // stay 0.
        frame.setPadding(paddingLeft, paddingTop, 0, 0);
        parent.addView(frame);
    }

    public static EditText createEditText(Context context) {
        return new EditText(context);
    }

    public static LinearLayout wrapWithWarning(View inner) {
        Context context = inner.getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(inner);
        TextView warning = new TextView(context);
        // A leading space separates the warning from the inner view; the text comes from
        // StringResources.format with no arguments.
        warning.setText(" " + StringResources.format(Assertions.decodeString(""), new Object[0]));
        warning.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        // Style 1 is Typeface.BOLD, and a null family keeps the current typeface.
        warning.setTypeface(null, 1);
        linearLayout.addView(warning);
        return linearLayout;
    }

    public static TextView createHeader(ViewGroup parent, String text) {
        // Shorthand for a header with a divider and full top padding.
        return createSectionHeader(parent, text, true, false);
    }

    public static void restoreCheckBox(Bundle savedState, CheckBox checkBox, String key) {
        if (savedState != null && savedState.containsKey(key)) {
            checkBox.setChecked(savedState.getBoolean(key));
        }
    }

    public static void restoreRadioGroup(Bundle savedState, RadioGroup radioGroup, String key) {
        if (savedState != null && savedState.containsKey(key)) {
            // The saved int is used as the id of the radio button to check.
            radioGroup.check(savedState.getInt(key));
        }
    }

    public static TextView createSectionHeader(ViewGroup parent, String title, boolean showDivider, boolean reduceTopPadding) {
        Context context = parent.getContext();
        // Padding derives from this value: if dpToPx gives 30, the bottom is 30 / 3 = 10 by
        // integer division, and the top is 30, or 10 when reduceTopPadding is set.
        int basePadding = (int) UiUtils.dpToPx(15.0F);
        TextView headerView = null;
        // With a null title no header is made and null is returned, though a divider can still be
        // added.
        if (title != null) {
            headerView = new TextView(context);
            // Formatted first and then upper-cased, so the case change also covers text produced
            // by the format step.
            headerView.setText(StringResources.format(title, new Object[0]).toUpperCase());
            headerView.setTextAppearance(context, android.R.style.TextAppearance_Widget_TabWidget);
            headerView.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
            headerView.setPadding(0, reduceTopPadding ? basePadding / 3 : basePadding, 0, basePadding / 3);
            if (parent != null) {
                parent.addView(headerView);
            }
        }
        if (showDivider) {
            // Added after the header, so it follows the header in the parent.
            DividerView divider = new DividerView(context);
            divider.setScale(2.0F);
            divider.setPadding(0, 0, 0, basePadding / 3);
            if (parent != null) {
                parent.addView(divider);
            }
        }
        return headerView;
    }

    public static LinearLayout createColumnLayout(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) UiUtils.dpToPx(15.0F);
        // 15dp on the left, right and bottom; the top has none.
        column.setPadding(padding, 0, padding, padding);
        return column;
    }

    public static void restoreSpinner(Bundle savedState, Spinner spinner, String key) {
        if (savedState != null && savedState.containsKey(key)) {
            // The saved int is taken as the item position to select.
            spinner.setSelection(savedState.getInt(key));
        }
    }

    public static LinearLayout.LayoutParams createWeightParams(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static void restoreRadio(Bundle savedState, CheckableGroup checkableGroup, String key) {
        if (savedState != null && savedState.containsKey(key)) {
            // The saved int is looked up as an item id, and that item is checked.
            checkableGroup.findById(savedState.getInt(key)).setChecked(true);
        }
    }

    public static GridLayout.LayoutParams createGridParams(int rowSpec, int colSpec) {
        // Each spec spans one cell, so the view occupies exactly the row and column given.
        return new GridLayout.LayoutParams(GridLayout.spec(rowSpec, 1), GridLayout.spec(colSpec, 1));
    }

    // Undoes the string obfuscation: walks from the end, XOR-ing characters with two alternating keys.
    public static String decodeString(Object obj) {
        char c;
        String str = (String) obj;
        int length = str.length() - 1;
        char[] cArr = new char[length + 1];
        // Characters are decoded from the end in pairs: the right one with key 124 and the left
        // one with key 103.
        while (length >= 0) {
            char charAt = str.charAt(length);
            c = (char) (charAt ^ 124);
            int i2 = length - 1;
            cArr[length] = c;
            if (i2 < 0) {
                break;
            } else {
                c = (char) (str.charAt(i2) ^ 103);
                int i3 = i2;
                cArr[i2] = c;
                length = i3 - 1;
            }
        }
        return new String(cArr);
    }
}

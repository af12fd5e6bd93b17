/*
 * Auto-height list backed by a HistoryAdapter, started empty or with a copy of a CommandSequence's
 * items; setItems later replaces the adapter's entries. Static helpers build bold row labels whose
 * colour and text size come from the renderer and the layout setting, scaled by a factor.
 * drawingEnabled and scaleFactor are plain state exposed through instance and static accessors,
 * with scaleFactor reset to 1 in initView.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionListView extends AutoHeightListView {

    public static final float WIDE_PADDING_DP = 20F;
    public static final float NARROW_PADDING_DP = 15F;

    public static void styleLabel(ScalableTextView labelView, boolean compact, float scaleFactor) {
        Renderer resolver = UiUtils.findFragment(UiUtils.getOptionalKey(compact));
        labelView.setTextColor(resolver.getColor("57").intValue());

        ConstantMemory settings = ConstantMemory.getInstance();

        LabeledValue2 layoutStyle = resolver.getLayoutStyle("65", settings.getLayout());
        float toolbarTextSize = layoutStyle.getWeight();

        // Example: a layout weight of 20 with scale 1.5 gives 20 × 0.8 × 1.5 = 24.
        float textSize = toolbarTextSize * 0.8F * scaleFactor;
        labelView.setBaseTextSize(textSize);
    }

    private static String labelForIndex(int index) {
        switch (index) {
            case 0:
                return SeriesPair.unscramble("");
            case 1:
                return CheckableGroup.decodeString("");
            case 2:
                return SeriesPair.unscramble("");
            // Indices 0 to 2 get decoded labels; any other index shows its 1-based number, so
            // index 3 reads 4.
            default:
                return String.valueOf(index + 1);
        }
    }

    private boolean drawingEnabled;

    private float scaleFactor;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public SuggestionListView(Context context) {
        super(context);
        HistoryAdapter adapter = new HistoryAdapter(this, context);
        setAdapter(adapter);
        initView();
    }

    public SuggestionListView(Context context, CommandSequence display) {
        super(context);
        // Copying gives the adapter its own list, so later additions or removals on the sequence's
        // list do not reach it.
        ArrayList entries = new ArrayList(display.getItems());
        HistoryAdapter adapter = new HistoryAdapter(this, context, entries);
        setAdapter(adapter);
        initView();
    }

    private void initView() {
        setDivider(null);
        setDividerHeight(0);
        setFocusable(false);
        setFocusableInTouchMode(false);
        scaleFactor = 1F;
    }

    public static ScalableTextView createLabel(int index, boolean textOnly, float scaleFactor) {
        FragmentActivity fragmentActivity = UiUtils.getCurrentActivity();
        ScalableTextView labelView = new ScalableTextView(fragmentActivity, textOnly);
        // 20 dp right padding keeps the label clear of the scrollbar.
        int dontOverlapWithScrollbar = (int) UiUtils.dpToPx(WIDE_PADDING_DP);
        String text = labelForIndex(index);
        labelView.setText(text);
        labelView.setPadding(0, 0, dontOverlapWithScrollbar, 0);
        labelView.setTypeface(null, Typeface.BOLD);
        SuggestionListView.styleLabel(labelView, textOnly, scaleFactor);
        // Width wraps the text and height fills the row; weight 0 keeps the label from taking
        // spare width.
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0F);
        labelView.setLayoutParams(viewLayoutParams);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        return labelView;
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
        // Only enabling calls setWillNotDraw(false); passing false later leaves drawing switched
        // on at the view level.
        if (drawingEnabled) {
            setWillNotDraw(false);
        }
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public static float getScaleFactor(SuggestionListView view) {
        return view.scaleFactor;
    }

    public static boolean isDrawingEnabled(SuggestionListView view) {
        return view.drawingEnabled;
    }

    /**
     * Same as isDrawingEnabled; readScaleFactor likewise forwards to getScaleFactor.
     */
    public static boolean readDrawingEnabled(SuggestionListView view) {
        return isDrawingEnabled(view);
    }

    public static float readScaleFactor(SuggestionListView view) {
        return getScaleFactor(view);
    }

    /**
     * Walks up the parent chain and returns the nearest ScrollView ancestor, or null when there is
     * none.
     */
    public ScrollView findParentScrollView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ScrollView) {
                return (ScrollView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    public void setItems(List display) {
        // The view must sit inside a ScrollView, since the result is used without a null check;
        // the adapter is the HistoryAdapter set by the constructors.
        ScrollView scrollView = findParentScrollView();
        scrollView.setVerticalScrollBarEnabled(false);
        ((HistoryAdapter) getAdapter()).setEntries(display);
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}

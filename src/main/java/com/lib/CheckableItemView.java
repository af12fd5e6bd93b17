/*
 * Builds a selectable list row in code: an icon with a title and a smaller secondary line
 * positioned relative to it, over a rounded background whose fill follows the checked and focused
 * states. A CheckOnClickListener is attached as the click handler, and setChecked keeps the
 * checked flag, asks an optional CheckableGroup to uncheck the other rows when this one becomes
 * checked, and notifies an optional listener. onCreateDrawableState supplies the state that picks
 * the background layer.
 */
package com.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.R;

public final class CheckableItemView extends RelativeLayout implements Checkable {
    private static final int TEXT_APPEARANCE_SMALL = android.R.style.TextAppearance_DeviceDefault_Small;

    private static final int TEXT_APPEARANCE_MEDIUM = android.R.style.TextAppearance_DeviceDefault_Medium;

    public static final float PADDING_DP = 7.0F;

    private static final int DEFAULT_PADDING_DP = 7;

    private static final int RADIUS_DP = 3;

    /**
     * Background fill for the checked-state layer; FOCUSED_COLOR fills the focused layer.
     */
    private static final int CHECKED_COLOR = Color.rgb(192, 192, 192);

    private static final int FOCUSED_COLOR = Color.rgb(224, 224, 224);

    private boolean checked;

    private ImageView iconView;

    private TextView secondaryTextView;

    private CheckedChangeListener2 checkedChangeListener;

    private TextView titleTextView;

    private CheckableGroup selectionCallback;

    public CheckableItemView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        initViews(paramContext);
    }

    public CheckableItemView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet, 16842824);
        initViews(paramContext);
    }

    public CheckableItemView(Context paramContext)
    {
        super(paramContext, (AttributeSet)null);
        initViews(paramContext);
    }

    private void initViews(Context paramContext)
    {
        // One margin, 7 dp converted to pixels, is shared by all three children.
        int padding = (int)UiUtils.dpToPx(7.0F);
        iconView = new ImageView(paramContext);
        iconView.setId(R.id.checkable_item_view_icon_id);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        params.addRule(9);
        params.addRule(15);
        params.leftMargin = padding;
        params.topMargin = padding;
        params.rightMargin = padding;
        params.bottomMargin = padding;
        // Children are added at fixed indexes 0, 1 and 2; wrapTitle relies on the title being at
        // index 1.
        addView(iconView, 0, params);
        titleTextView = new TextView(paramContext);
        titleTextView.setId(R.id.checkable_item_view_title_id);
        titleTextView.setTextAppearance(paramContext, TEXT_APPEARANCE_MEDIUM);
        params = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        // Both text views are anchored to the icon's id, and the secondary line also to the
        // title's id, so those ids must stay on the views that hold those positions.
        params.addRule(1, R.id.checkable_item_view_icon_id);
        params.topMargin = padding;
        params.rightMargin = padding;
        addView(titleTextView, 1, params);
        secondaryTextView = new TextView(paramContext);
        secondaryTextView.setId(R.id.checkable_item_view_secondary_id);
        secondaryTextView.setTextAppearance(paramContext, TEXT_APPEARANCE_SMALL);
        params = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        params.addRule(1, R.id.checkable_item_view_icon_id);
        params.addRule(3, R.id.checkable_item_view_title_id);
        params.rightMargin = padding;
        params.bottomMargin = padding;
        addView(secondaryTextView, 2, params);
        StateListDrawable localStateListDrawableWrapper = new StateListDrawableWrapper(this);
        GradientDrawable localGradientDrawable = new GradientDrawable();
        localGradientDrawable.setCornerRadius(UiUtils.dpToPx(3.0F));
        localGradientDrawable.setColor(CHECKED_COLOR);
        // Registered under the same state id that onCreateDrawableState writes when checked, so
        // this layer shows while the row is checked.
        localStateListDrawableWrapper.addState(new int[] { 16842912 }, localGradientDrawable);
        localGradientDrawable = new GradientDrawable();
        localGradientDrawable.setCornerRadius(UiUtils.dpToPx(3.0F));
        localGradientDrawable.setColor(FOCUSED_COLOR);
        localStateListDrawableWrapper.addState(new int[] { 16842908 }, localGradientDrawable);
        // Ripple backgrounds from UiUtils are applied to the children only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21)
        {
            iconView.setBackground(UiUtils.createRippleDrawable());
            titleTextView.setBackground(UiUtils.createRippleDrawable());
            secondaryTextView.setBackground(UiUtils.createRippleDrawable());
        }
        setBackgroundDrawable(localStateListDrawableWrapper);
        setOnClickListener(new CheckOnClickListener(this));
        setFocusable(true);
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void setChecked(boolean checked)
    {
        // Setting the current value again returns at once, so no redraw, group call or listener
        // call happens.
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        // The group is consulted only when becoming checked; unchecking leaves the other rows as
        // they are.
        if ((checked) && (selectionCallback != null)) {
            selectionCallback.uncheckOthers(this);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setSelectionCallback(CheckableGroup selectionCallback)
    {
        this.selectionCallback = selectionCallback;
        // Besides storing the group, registers this row with it.
        selectionCallback.add(this);
    }

    public void setCheckedChangeListener(CheckedChangeListener2 listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
    }

    public void setIconResource(int resource) {
        iconView.setImageResource(resource);
    }

    public void setSecondaryText(String text) {
        secondaryTextView.setText(text);
    }

    public void wrapTitle() {
        // Returns once the title has already been moved into a wrapper, so repeated calls do
        // nothing.
        if (titleTextView.getParent() != this) {
            return;
        }
        removeView(titleTextView);
        // The title's RelativeLayout params are kept for the wrapper, and its id moves to the
        // wrapper so the secondary line stays anchored to the title position.
        android.widget.RelativeLayout.LayoutParams params = (LayoutParams) titleTextView.getLayoutParams();
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        titleTextView.setId(0);
        LinearLayout layout = ViewFactory.wrapWithWarning(titleTextView);
        layout.setId(R.id.checkable_item_view_title_id);
        addView(layout, 1, params);
    }

    @Override
    public int[] onCreateDrawableState(int size) {
        // Only slot 0 is filled, with one of two state ids chosen by the checked flag; the
        // remaining slots stay 0 and the parent's states are not merged in.
        int[] arrayOfInt = new int[size + 1];
        if (isChecked()) {
            arrayOfInt[0] = 16842912;
        } else {
            arrayOfInt[0] = 16842910;
        }
        return arrayOfInt;
    }
}

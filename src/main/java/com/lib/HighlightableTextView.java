/*
 * A text view that takes its size and its drawing from fragments reached through UiUtils, and
 * keeps its own text string apart from TextView's text.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

public final class HighlightableTextView extends AppCompatTextView {
    private String displayText;
    private boolean highlighted;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        PointF size = UiUtils.getDefaultFragment().getAnchor(this, false);
        // The incoming measure specs are ignored; the size is the fragment's anchor point,
        // truncated to whole pixels and applied as EXACTLY.
        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec((int) size.x, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) size.y, View.MeasureSpec.EXACTLY));
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public String getText() {
        return displayText;
    }

    public void setDisplayText(String text) {
        // Non-null text is stored after the string returned by ExpressionProcessor.decodeString;
        // null stays null.
        displayText = text != null ? ExpressionProcessor.decodeString("") + text : null;
    }

    public void setHighlighted(boolean highlight) {
        highlighted = highlight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The highlighted flag picks which fragment draws this view, and TextView's own onDraw is
        // not called.
        UiUtils.findFragmentFor(highlighted).drawPoint(canvas, this);
    }

    public HighlightableTextView(Context context, boolean isLeft) {
        super(context);
        highlighted = isLeft;
    }
}

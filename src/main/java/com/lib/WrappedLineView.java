/*
 * Lays out and draws a number readout: a main digit string (the mantissa), an optional smaller
 * trailing string (the suffix) and an optional formula label, wrapping the mantissa onto indented
 * lines when the whole thing is wider than the theme's limit. layoutContent must run first: it
 * fills the list of line boxes and the suffix and label boxes, and drawContent, routeTouch,
 * getSideBounds and createCaretInfo all read them. updatePaint rebuilds the main and suffix
 * paints, and every measurement depends on them. Cursor indexes from the editing child are
 * logical, skipping separator characters, and are converted to and from displayed string
 * positions.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calculator.fx570es.casiocalculator.model.NBase;

import java.util.ArrayList;
import java.util.List;

public final class WrappedLineView extends DisplayElement {
    private static final float INDENT_FACTOR = 3f;
    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_SUFFIX = "";
    private static final float SCALE_FACTOR = 0.9f;
    private static final float LABEL_FACTOR = 1f;
    private static final float ZERO_SPACING = 0f;
    /**
     * Raw list of TouchState boxes. Mantissa line boxes come first, and each one's index is the
     * mantissa offset where that line ends. layoutBox appends a box with index -1 only when the
     * suffix or label has to start a new line.
     */
    private List lines;

    /**
     * Where the label is drawn; null when there is no label, and rebuilt by every layoutContent.
     */
    private TouchState labelBox;

    /**
     * Where the suffix area starts; null unless hasContent or secondaryVisible held at the last
     * layout.
     */
    private TouchState prefixBox;

    /**
     * Copy of paint for the suffix, shrunk to 0.7777778 of the main size unless isBlankInput
     * holds; rebuilt on every updatePaint.
     */
    private Paint paint2;

    /**
     * Vertical offset above the first line, ZERO_SPACING times the ascent, so zero with the
     * current factor.
     */
    private float topOffset;

    /**
     * Width of one space in the main paint; the wrap indent is three of these and the label margin
     * one.
     */
    private float spaceWidth;

    private boolean secondaryVisible = false;

    private boolean rightAligned = false;

    private DigitBuffer textModel;

    private String label;

    @Override
    public RectF getSideBounds() {
        // Returns the caret rectangle, one space wide, or null when the cursor index is -1,
        // nothing is laid out, or the index cannot be mapped onto the text.
        EditableNumber cursor = (EditableNumber) getChildren();
        if (cursor.getIndex() == -1 || lines.size() == 0) {
            return null;
        } else {
            updatePaint();
            TouchState prefix = (TouchState) lines.get(0);
            if (isRightAligned()) {
                // When right-aligned the caret sits only at the left edge (index 0) or at the
                // right edge of the whole view.
                float xPos = cursor.getIndex() == 0 ? 0 : size.x;
                float width = measureSpace(paint);
                return new RectF(xPos, prefix.getSpan(), xPos + width, prefix.getEndPlusExtent());
            } else if (cursor.isInExponentCursor()) {
                if (prefixBox == null) {
                    return null;
                }
                String postfix = getTextModel().getSuffix().toString();
                // Indexes from 1000 upward address the suffix, so 1002 means suffix position 2.
                int dispIndex = toDisplayIndex(postfix, cursor.getIndex() - 1000);
                if (dispIndex == -1) {
                    return null;
                }
                String chunk = postfix.substring(0, dispIndex);
                // The x position adds the width of the space prefix and the suffix characters
                // before the caret, measured in the smaller suffix paint.
                float xPos = prefixBox.getPivot() + paint2.measureText(new StringBuilder().insert(0, getSpacePrefix()).append(chunk).toString());
                float width = measureSpace(paint2);
                float baseline = getBaselineY();
                return new RectF(xPos, baseline - -paint2.ascent(), xPos + width, baseline + paint2.descent());
            } else {
                // Mantissa caret: it is measured from the first line box's pivot, and its height
                // is that line's span.
                int dispIndex = toDisplayIndex(getTextModel().getMantissa().toString(), cursor.getIndex());
                if (dispIndex != -1) {
                    String chunk = getTextModel().getMantissa().substring(0, dispIndex);
                    float xPos = prefix.getPivot() + paint.measureText(chunk);
                    float width = measureSpace(paint);

                    return new RectF(xPos, prefix.getSpan(), xPos + width, prefix.getEndPlusExtent());
                }
            }
        }
        return null;
    }

    private boolean isMinusSign(String segment) {
        return segment.length() == 1 && segment.charAt(0) == '\u2212';
    }

    private String getSpacePrefix() {
        return isBlankInput() ? " " : EMPTY_PREFIX;
    }

    // Maps a logical character index to the displayed text, skipping separator characters.
    private int toDisplayIndex(String text, int count) {
        // The decimal character counts as a separator only in decimal base; in other bases a space
        // takes its place in the comparison.
        char point = CalculatorEngine.getInstance().getBase() == NBase.DEC ? ConstantMemory.getInstance().getDecimalChar() : ' ';
        char grp = ConstantMemory.getInstance().getMultiplySign();

        // Each separator met raises count by one, so the scan walks past it. For digit, separator,
        // digit, digit, digit and a count of 3, the result is 4. It returns -1 when the text ends
        // first.
        for (int i = 0; i < count; i++) {
            if (i >= text.length()) {
                return -1;
            }
            char ch = text.charAt(i);
            if (ch == point || ch == grp) {
                count++;
            }
        }
        return count;
    }

    public void setSecondaryVisible(boolean value) {
        secondaryVisible = value;
    }

    private boolean hasContent() {
        // True when the editing child is in exponent mode or, without a child, when the model has
        // a non-empty suffix.
        return getChildren() != null ? ((EditableNumber) getChildren()).isInExponent() : textModel != null && textModel.getSuffix().length() > 0;
    }

    public void setLabel(String value) {
        label = value;
    }

    // Maps a displayed character index back to a logical index by discounting separator characters.
    private int toLogicalIndex(String text, int count) {
        char point = ConstantMemory.getInstance().getDecimalChar();
        char grp = ConstantMemory.getInstance().getMultiplySign();
        int removed = 0;
        for (int i = 0; i < count; i++) {
            char ch = text.charAt(i);
            if (ch == point || ch == grp) {
                removed++;
            }
        }

        return count - removed;
    }

    public WrappedLineView(CalcViewState engine) {
        super(engine);
        lines = new ArrayList();

    }

    public DigitBuffer getTextModel() {
        return textModel;
    }

    @Override
    public int getKind() {
        return lines.size();
    }

    @Override
    public void updatePaint() {
        super.updatePaint();
        // A fresh copy each time, so the 0.7777778 scale never compounds over repeated calls.
        paint2 = new Paint(paint);
        if (!isBlankInput()) {
            paint2.setTextSize(paint.getTextSize() * 0.7777778f);
        }
        spaceWidth = paint.measureText(" ");
    }

    private boolean isBlankInput() {
        // When true, the suffix keeps full size and sits on the main baseline after a leading
        // space rather than raised.
        return getChildren() != null ? ((EditableNumber) getChildren()).isExponentNegative() : textModel != null && StringResources.isOperandStart(textModel.getSuffix().toString());
    }

    public void setRightAligned(boolean value) {
        rightAligned = value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRightAligned() {
        return rightAligned;
    }

    public void setTextModel(DigitBuffer value) {
        textModel = value;
    }

    public boolean isSecondaryVisible() {
        return secondaryVisible;
    }

    @Override
    public void routeTouch(PointF point) {
        getChildren().activate();
        // Right-aligned readouts only have two stops: a tap on the left half selects the first
        // position, a tap anywhere else the last.
        if (isRightAligned()) {
            if (point.x < size.x / 2) {
                getChildren().selectFirst();
            } else {
                getChildren().selectLast();
            }
        } else {
            int dotIndex = ((EditableNumber) getChildren()).indexOfPoint();
            int caretIndex = ((EditableNumber) getChildren()).indexOfSeparator();
            int boundaryIndex = ((EditableNumber) getChildren()).indexOfSecondSeparator();
            float min = Float.NEGATIVE_INFINITY;
            float prevEnd = 0f;
            float mantissaEnd = 0f;
            StringBuffer segments = textModel.getMantissa();
            int x = 0;
            // Each mantissa gap x owns the strip from the previous midpoint to the midpoint of the
            // widths of prefixes x and x+1. With prefix widths 10 and 22, gap 0 takes (-inf, 5)
            // and gap 1 takes [5, 16), so a tap at 12 gives gap 1.
            while (x <= segments.length()) {
                float width;
                float max;
                if (x == segments.length()) {
                    if (hasContent()) {
                        // At the end of the mantissa, with a suffix present, the strip stops
                        // halfway into the suffix's leading space. mantissaEnd keeps the full
                        // width so that suffix positions are offset from it.
                        width = measureText(segments.toString()) + measureSpacing();
                        max = (prevEnd + width) / 2;
                        mantissaEnd = width;
                    } else {
                        // With no suffix, the last gap takes every tap up to the view's right
                        // edge.
                        max = size.x;
                        width = max;
                    }
                } else {
                    width = measureText(segments.substring(0, x + 1));
                    max = (prevEnd + width) / 2;
                }

                if (point.x >= min && point.x < max) {
                    // The displayed gap becomes a logical index before the snapping checks below.
                    int cp = toLogicalIndex(segments.toString(), x);
                    if (dotIndex != -1 && cp > dotIndex && cp < dotIndex + 1) {
                        cp = dotIndex;
                    }

                    if (caretIndex != -1 && cp > caretIndex && cp < caretIndex + 1) {
                        cp = caretIndex;
                    }

                    // A tap one position past the second separator moves back onto it.
                    if (boundaryIndex != -1 && cp > boundaryIndex && cp < boundaryIndex + 2) {
                        cp = boundaryIndex;
                    }

                    ((EditableNumber) getChildren()).setCursor(cp);
                    return;
                }

                x++;
                min = max;
                prevEnd = width;
            }

            if (hasContent()) {
                StringBuffer suffix = textModel.getSuffix();
                int n = 0;

                // Suffix gaps use the same midpoint strips, shifted right by mantissaEnd, and the
                // last strip runs to size.x.
                while (n <= suffix.length()) {
                    float max;
                    if (n == suffix.length()) {
                        max = size.x;
                        prevEnd = max;
                    } else {
                        float charEnd = measureText(suffix.substring(0, n + 1)) + mantissaEnd;
                        max = (prevEnd + charEnd) / 2;
                        prevEnd = charEnd;
                    }

                    if (point.x >= min && point.x < max) {
                        int cx = toLogicalIndex(suffix.toString(), n);
                        // On a suffix drawn with isBlankInput, suffix gap 0 lands at the end of
                        // the mantissa instead of inside the exponent.
                        if (cx == 0 && isBlankInput()) {
                            ((EditableNumber) getChildren()).setCursor(((EditableNumber) getChildren()).getBuffers().getMantissa().length());
                            return;
                        }
                        ((EditableNumber) getChildren()).moveCursorToExponent(cx);
                        return;
                    }

                    n++;
                    min = max;
                }
            }

            // Taps outside every strip, such as beyond size.x, select the last position.
            getChildren().selectLast();
        }
    }

    private float measurePlaceholderWidth() {
        // updatePaint runs lazily here because this width can be needed before any layout.
        if (paint2 == null) {
            updatePaint();
        }

        // Reserves room for a full decimal-precision string of zeros with group separators
        // inserted, measured in the suffix paint, so the secondary area keeps a fixed width.
        StringBuffer digits = new StringBuffer(StringResources.repeatChar('0', ConstantMemory.getInstance().getPrecisionFor(NBase.DEC)));
        NumberFormatter.getInstance().insertGroupSeparators(digits, null);
        String prefixedDigits = new StringBuilder().insert(0, KeypadFactory.xorDecode("")).append(digits).toString();
        return paint2.measureText(prefixedDigits);
    }

    private float measureLabel() {
        if (label == null) {
            return 0f;
        } else {
            LabeledValue2 pair = resolveTextStyle();
            int textSize = (int) paint.getTextSize();
            // The label is laid out at the main text size; its widest line is its width in layout.
            FormulaRenderer formulaRenderer = new FormulaRenderer(label, pair.getName(), pair.getName(), pair.getName(), textSize, 0, null, 0);
            formulaRenderer.layout();
            return formulaRenderer.getMaxLineWidth();
        }
    }

    @Override
    public TouchState createCaretInfo() {
        // With no lines yet, the box sits at the right edge on the baseline and reaches down to
        // the bottom of the view. Otherwise the last box is used, which may be the suffix or label
        // box.
        if (lines == null || lines.size() == 0) {
            TouchState bbox = new TouchState();
            bbox.setOffset(size.x);
            bbox.setStart(baseline);
            bbox.setEnd(baseline);
            bbox.setExtent(size.y - baseline);
            return bbox;
        } else {
            return (TouchState) lines.get(lines.size() - 1);
        }
    }

    private float getIndent() {
        return INDENT_FACTOR * spaceWidth;
    }

    private float getBaselineY() {
        if (isBlankInput()) {
            return prefixBox.getEnd();
        }

        // Raise the smaller suffix text above the main baseline
        float bias = -paint2.ascent() + paint2.descent();
        // Raises the suffix by 0.35 of its paint height: with ascent 14 and descent 4, 18 × 0.35 =
        // 6.3 pixels above the main baseline.
        float offset = bias * 0.35f;
        return prefixBox.getEnd() - offset;
    }

    private float measurePrefix() {
        if (textModel == null) {
            return 0f;
        } else {
            String base = textModel.getMantissa().toString();
            // A mantissa that is only a minus sign gets EMPTY_SUFFIX appended before measuring.
            String prefix = isMinusSign(base) ? new StringBuilder().insert(0, base).append(EMPTY_SUFFIX).toString() : base;
            return paint.measureText(prefix);
        }
    }

    private void layoutBox(TouchState box, float spacing, float w) {
        // Index -1 makes drawContent skip this box when drawing mantissa segments.
        box.setIndex(-1);
        box.setOffset(w);
        box.setStart(-paint.ascent());
        float descent = paint.descent();
        box.setExtent(descent);
        float right = 0.0f;
        if (lines.size() > 0) {
            TouchState last = (TouchState) lines.get(lines.size() - 1);
            right = last.getPivot() + last.getOffset();
        }
        // A new line starts when nothing is laid out yet, or, in a wrapping context, when the box
        // would pass the limit. With the last line ending at 80, spacing 5, width 30 and a limit
        // of 100, 115 exceeds 100, so the box moves down to the indent.
        if (lines.size() == 0 || isNewLine() && right + spacing + w > theme.getPrecision()) {
            right = getIndent();
            float lift = size.y + topOffset;
            float span = -paint.ascent();
            float baseline = lift + span;
            box.setPivot(right);
            box.setEnd(baseline);
            // The new line's baseline sits one ascent below the current height, and the view grows
            // by one descent past it.
            size.y = baseline + descent;
            lines.add(box);
        } else {
            TouchState last = (TouchState) lines.get(lines.size() - 1);
            // Otherwise the box follows the last line's right end, widens that line by spacing
            // plus its own width, and shares its baseline.
            float p = last.getPivot() + last.getOffset() + spacing;
            last.setOffset(last.getOffset() + spacing + w);
            right = p;
            box.setPivot(p);
            box.setEnd(last.getEnd());
        }
        // size.x only grows here, so the widest line decides the view width.
        size.x = Math.max(size.x, box.getPivot() + box.getOffset());
    }

    private float measureHeader() {
        // Priority order: placeholder width when secondary is visible, then the spaced suffix,
        // else nothing.
        if (secondaryVisible) {
            return measurePlaceholderWidth();
        } else if (hasContent()) {
            StringBuffer segment = textModel.getSuffix();
            float w = paint2.measureText(new StringBuilder().insert(0, getSpacePrefix()).append(segment.toString()).toString());
            return w;
        } else {
            return 0.0f;
        }
    }

    private float measureLabelMargin() {
        float space = label != null ? LABEL_FACTOR * spaceWidth : 0;
        return space;
    }

    @Override
    public boolean isNewLine() {
        if (theme.getPrecision() == Float.NaN) return false;
        if (getParent() == null) return true;
        // Wrapping applies only to a root element or to a direct child of a top-level
        // ExpressionLayout.
        return getParent() != null && getParent() instanceof ExpressionLayout && getParent().getParent() == null;
    }

    private float measureSpacing() {
        return hasContent() ? paint2.measureText(getSpacePrefix()) : 0.0f;
    }

    private void drawCursor(Canvas canvas, String color) {
        if (textModel == null || prefixBox == null) {
            return;
        }
        Paint fill = withColor(paint2, color);

        String segment = textModel.getSuffix().toString();
        int len = segment.length();
        // Despite its name, baseline holds the x start of the suffix area. The space prefix goes
        // on the main baseline and the suffix on getBaselineY.
        float baseline = prefixBox.getPivot();

        String prefix = getSpacePrefix();
        canvas.drawText(prefix, baseline, prefixBox.getEnd(), fill);

        if (len > 0) {
            float off = fill.measureText(prefix);
            float y = getBaselineY();
            canvas.drawText(segment, baseline + off, y, fill);
        }
    }

    @Override
    public void layoutContent() {
        updatePaint();
        float ascent = -paint.ascent();
        float descent = paint.descent();
        float lineHeight = ZERO_SPACING * ascent + ascent + descent;
        topOffset = ZERO_SPACING * ascent;
        baseline = topOffset + ascent;
        float start = measurePrefix();
        float header = measureHeader();
        float margin = measureLabelMargin();
        float labelWidth = measureLabel();
        // lineGap is 0.9 dp in pixels and is added above the first baseline.
        float lineGap = UiUtils.dpToPx(SCALE_FACTOR);
        size.y = 0f;
        size.x = 0f;
        // Single-line layout applies when there is no model, no wrapping context, or when
        // mantissa, suffix, label margin and label together fit within the theme limit.
        if (textModel == null || !isNewLine() || !(start + header + margin + labelWidth > theme.getPrecision())) {
            lines.clear();
            TouchState box = new TouchState();
            box.setPivot(0f);
            box.setOffset(start);
            box.setStart(topOffset + ascent);
            box.setExtent(descent);
            box.setEnd(topOffset + lineGap + ascent);
            // The index is the mantissa length, so drawContent draws the whole mantissa on this
            // one line.
            box.setIndex(textModel != null ? textModel.getMantissa().length() : 0);
            lines.add(box);
            size.x = start;
            size.y = lineGap + lineHeight;
        } else {
            lines.clear();
            char point = ConstantMemory.getInstance().getDecimalChar();
            char grp = ConstantMemory.getInstance().getMultiplySign();
            char minus = ConstantMemory.getInstance().getMinusSign();
            String temp = textModel.getMantissa().toString();
            int end = temp.length();
            // The minus sign position splits the string for findBreak, which can treat the parts
            // before and after it differently.
            int minusIndex = temp.indexOf(minus);
            float lineW = theme.getPrecision();
            // Lines after the first start at the indent, so they get that much less width.
            float breakW = lineW - getIndent();
            float dashW = paint.measureText(EMPTY_PREFIX);
            int lineStart = 0;
            int left = 0;
            int tab = 0;
            int size2 = 0;
            while (size2 < end) {
                int lastBreak = size2;
                // findBreak returns the end of the next token, just past a decimal, group or space
                // character, so w is the width of one token.
                size2 = findBreak(temp, point, grp, lastBreak, minusIndex);
                float w = paint.measureText(temp, lastBreak, size2);
                float lineEnd = tab + left + w;
                // A line closes before the current token when that token plus the dash width would
                // overflow and the line already holds a token, or after the last token when it
                // fits.
                if (lineEnd + dashW > lineW && lastBreak > lineStart || size2 == end && lineEnd <= lineW) {
                    int chunk;
                    if (size2 < end) {
                        // An early break stores the line's width without the token plus dashW and
                        // rescans from lastBreak, so the token opens the next line.
                        chunk = (int) (left + dashW);
                        lineStart = lastBreak;
                    } else {
                        chunk = (int) (left + w);
                        lineStart = size2;
                    }
                    TouchState box = new TouchState();
                    box.setPivot(tab);
                    box.setOffset(chunk);
                    box.setStart(ascent);
                    box.setExtent(descent);
                    // The baseline of line n is n × lineHeight + lineGap + ascent: with lineHeight
                    // 20, gap 2 and ascent 15, lines sit at 17, 37, 57.
                    box.setEnd(lines.size() * lineHeight + lineGap + ascent);
                    box.setIndex(lineStart);
                    lines.add(box);
                    size.x = Math.max(size.x, chunk + tab);
                    // Every later line starts at the indent, with the narrower limit and an empty
                    // running width.
                    tab = (int) getIndent();
                    size2 = lineStart;
                    lineW = breakW;
                    left = 0;
                    continue;
                }
                // Tokens that fit add to the running width, and the loop goes on to the next one.
                left = (int) (left + w);
            }

            size.y = lineGap + lineHeight * lines.size();
        }
        // The suffix and label are added after the mantissa lines, so layoutBox can put them on
        // the last line or on new lines.
        if (hasContent() || secondaryVisible) {
            prefixBox = new TouchState();
            layoutBox(prefixBox, ZERO_SPACING, header);
        } else {
            prefixBox = null;
        }
        if (label != null) {
            labelBox = new TouchState();
            layoutBox(labelBox, margin, labelWidth);
        } else {
            labelBox = null;
        }
    }

    private int findBreak(String seq, char p1, char p2, int start, int shift) {
        // A zero decimal character before the minus sign, or with no minus sign, gives
        // one-character tokens. The same holds after the sign when the group character is zero.
        if (p1 == 0 && (start < shift || shift == -1)) {
            return start + 1;
        } else if (p2 == 0 && start >= shift) {
            return start + 1;
        } else {
            int candidate = -1;
            int i1 = seq.indexOf(p1, start);
            int i2 = seq.indexOf(p2, start);
            int i3 = seq.indexOf(' ', start);
            // With no decimal character ahead and the start before the minus sign, the break
            // defaults to just past the sign.
            int m = i1 == -1 && (start < shift && shift != -1) ? shift + 1 : candidate;
            if (i1 != -1 && (i1 < m || m == -1)) {
                m = i1 + 1;
            }

            if (i2 != -1 && (i2 < m || m == -1)) {
                m = i2 + 1;
            }

            if (i3 != -1 && (i3 < m || m == -1)) {
                m = i3 + 1;
            }
            // The nearest of the three characters wins, plus one; with none of them found, the
            // token runs to the end of the string.
            return m == -1 ? seq.length() : m;
        }
    }

    private void drawLabel(Canvas canvas, String color) {
        if (label != null && labelBox != null) {
            LabeledValue2 pair = resolveTextStyle();
            int textSize = (int) paint.getTextSize();
            Integer tint = resolveColor(color);
            FormulaRenderer formulaRenderer = new FormulaRenderer(label, pair.getName(), pair.getName(), pair.getName(), textSize, tint, null, 0);
            formulaRenderer.layout();
            // Drawn so that its first line's top lines up with the label box's baseline minus that
            // line's height.
            formulaRenderer.draw(canvas, labelBox.getPivot(), labelBox.getEnd() - formulaRenderer.getFirstLineHeight());
        }
    }

    private float drawSegment(Canvas canvas, TouchState box, int start, int len, boolean isSuffix, Paint paint) {
        // The segment runs from start up to, but not including, the offset len.
        String text = textModel.getMantissa().substring(start, len);
        if (!isSuffix) {
            text = new StringBuilder().insert(0, text).append(EMPTY_SUFFIX).toString();
        }

        float x = box.getPivot();
        canvas.drawText(text, x, box.getEnd(), paint);
        int p1 = textModel.getSeparatorIndex();
        float start2;
        float s2;
        float endX;
        // Whenever the separator index lies before this segment's end, a line is drawn above the
        // text from the separator (or from the segment start, if the separator lies earlier) to
        // the text's end. Its stroke is 0.9 of the scaled size.
        if (p1 != -1 && p1 < len) {
            paint.setStrokeWidth(getScaledSize() * SCALE_FACTOR);
            start2 = x + paint.measureText(text.substring(0, Math.max(p1 - start, 0)));
            endX = x + paint.measureText(text);
            canvas.drawLine(start2, box.getSpan() + topOffset, endX, box.getSpan() + topOffset, paint);
        } else if (isSuffix && isMinusSign(text)) {
            Paint custom = new Paint(paint);
            Integer tint = UiUtils.findFragment(theme.getText()).getColor(EMPTY_PREFIX);
            if (tint != null) {
                custom.setColor(tint);
            }

            s2 = x + paint.measureText(text);
            canvas.drawText(EMPTY_PREFIX, s2, box.getEnd(), custom);
            endX = s2 + paint.measureText(EMPTY_PREFIX);
        } else {
            endX = x + paint.measureText(text);
        }

        return endX;
    }

    @Override
    public void drawContent(Canvas canvas, String color) {
        // The colour is filtered by the active state, and the local paint2 is the main paint with
        // that colour, hiding the suffix paint field.
        color = filterText(color, isActive(true), false);
        Paint paint2 = withColor(paint, color);
        if (textModel != null) {
            int total = lines.size();
            int t1 = total;
            // Suffix and label boxes that wrapped to their own indented line are not mantissa
            // lines. t1 is lowered for each, so that t1 - 1 names the last mantissa line.
            if (prefixBox != null && total > 1 && prefixBox.getPivot() <= getIndent()) {
                t1 = total - 1;
            }

            if (labelBox != null && t1 > 1 && labelBox.getPivot() <= getIndent()) {
                t1--;
            }

            int last = 0;

            int i = 0;
            while (i < total) {
                TouchState box = (TouchState) lines.get(i);
                int count = box.getIndex();
                // Each line draws the mantissa from the previous line's end offset to its own;
                // boxes with index -1 draw nothing here.
                if (box.getIndex() != -1) {
                    drawSegment(canvas, box, last, count, i == t1 - 1, paint2);
                }
                last = count;
                i++;
            }
            // The suffix is drawn after all mantissa lines and the label after that, so both paint
            // over the mantissa where they overlap.
            if (hasContent()) {
                drawCursor(canvas, color);
            }

        }

        if (label != null) {
            drawLabel(canvas, color);
        }
    }
}

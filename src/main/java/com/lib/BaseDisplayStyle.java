/*
 * Stores theme values through the Renderer's put, putCached and putLayoutValue, and draws each
 * part of the calculator by reading them back. Plain values go through put, values per colour role
 * or button state through putCached, and values per screen layout through putLayoutValue. The
 * drawing methods read them with getIntValue, getColor, getIntFor, getInt and getLayoutInt. Every
 * colour they read passes through color(), so a missing or non-integer value falls back to a fixed
 * colour instead of failing.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;

/**
 * Base of the themes: default values and the drawing of the calculator body, the display, the
 * keys and their second-function labels from the values a theme puts.
 *
 * Value keys: "1" body colour, "2" key block colour, "5"-"8" block margins, "11" key label colour,
 * "12"/"13" key face gradient, "14"/"15" key border (light/dark side), "27" display corner
 * radius, "30"/"38" key label size (landscape/portrait), "42" second-function label colour,
 * "44" its background, "46" its row height, "47" its text size, "51" divider colour, "52" shadow
 * height, "54" display border width, "55"/"56" display gradient, "57" display text colour,
 * "65" text style.
 */
public class BaseDisplayStyle extends Renderer {

    public BaseDisplayStyle(String key, String tag, String name, int density, int variant, boolean selected, boolean shared) {
        super(key, tag, name, density, variant, selected, shared);
    }

    // The themes put their values under these names.

    public void put(String key, ColorRole colorRole, ButtonState state, Object value) {
        // applyDefaults passes null for the role or the state when a value depends on only one of
        // them.
        putCached(key, colorRole, state, value);
    }

    /**
     * Stored per layout; drawCell reads such values back with getLayoutInt and the current layout.
     */
    public void put(String key, Layout layout, Object value) {
        putLayoutValue(key, layout, value);
    }

    /**
     * These setters differ only in name: each two-argument one stores through put, each layout one
     * through putLayoutValue, and each role-and-state one through putCached.
     */
    public void putStyle(String key, Object value) {
        put(key, value);
    }

    public void putStateStyle(String key, ColorRole colorRole, ButtonState state, Object value) {
        putCached(key, colorRole, state, value);
    }

    public void putLayoutStyle(String key, Layout layout, Object value) {
        putLayoutValue(key, layout, value);
    }

    public void putColor(String key, Object value) {
        put(key, value);
    }

    public void putColor(String key, ColorRole colorRole, ButtonState state, Object value) {
        putCached(key, colorRole, state, value);
    }

    public void setProperty(String key, Object value) {
        put(key, value);
    }

    public void setStateProperty(String key, ColorRole colorRole, ButtonState state, Object value) {
        putCached(key, colorRole, state, value);
    }

    public void setLayoutProperty(String key, Layout layout, Object value) {
        putLayoutValue(key, layout, value);
    }

    public void setAttribute(String key, Object value) {
        put(key, value);
    }

    public void setAttribute(String key, Layout layout, Object value) {
        putLayoutValue(key, layout, value);
    }

    public void setAttribute(String key, ColorRole colorRole, ButtonState state, Object value) {
        putCached(key, colorRole, state, value);
    }

    /**
     * Values every theme starts from; a theme calls this first and then puts its own.
     */
    public void applyDefaults() {
        put("0", 1);
        put("1", Color.rgb(60, 60, 60));
        put("2", Color.rgb(72, 72, 72));
        put("4", Color.rgb(60, 60, 60));
        // getBounds turns these four into one RectF, in the order "5", "6", "7", "8"; with these
        // defaults that is RectF(6, 0, 6, 6).
        put("5", 6);
        put("6", 0);
        put("7", 6);
        put("8", 6);

        put("11", Color.BLACK);
        put("12", Color.rgb(236, 236, 236));
        put("13", Color.rgb(200, 200, 200));
        put("14", Color.rgb(250, 250, 250));
        put("15", Color.rgb(120, 120, 120));
        // Overrides beside the plain key values: a grey label for disabled keys, a darker face for
        // pressed keys, and an orange face with a white label for the accent role.
        putCached("11", null, ButtonState.DISABLED, Color.rgb(150, 150, 150));
        putCached("12", null, ButtonState.PRESSED, Color.rgb(170, 170, 170));
        putCached("13", null, ButtonState.PRESSED, Color.rgb(150, 150, 150));
        putCached("12", ColorRole.ACCENT, null, Color.rgb(240, 150, 60));
        putCached("13", ColorRole.ACCENT, null, Color.rgb(215, 120, 30));
        putCached("11", ColorRole.ACCENT, null, Color.WHITE);

        put("23", 1.0f);
        put("25", 55);
        put("26", 35);
        put("27", 6);
        put("28", 5);
        put("29", 5);
        put("30", 18);
        put("34", 46);
        put("35", 30);
        put("36", 4);
        put("37", 4);
        put("38", 14);

        put("42", Color.rgb(240, 200, 110));
        put("44", 0);
        put("46", 18);
        put("47", 11);

        put("51", Color.rgb(152, 152, 152));
        put("52", 7);
        put("53", 5);
        put("54", 2);
        put("55", Color.rgb(214, 228, 206));
        put("56", Color.rgb(190, 206, 182));
        put("57", Color.BLACK);
        put("60", Color.rgb(128, 128, 128));
        put("61", Color.rgb(148, 148, 148));
        put("62", Color.rgb(120, 120, 120));
        put("63", 8);
        put("64", 4);

        // The same LabeledValue2 object is stored under both "65" and "67", while "68" to "72"
        // each get their own.
        LabeledValue2 font = new LabeledValue2(FormulaRenderer.SANS_SERIF, 0, 18.0f);
        put("65", font);
        put("67", font);
        put("68", new LabeledValue2(FormulaRenderer.SANS_SERIF, 0, 14.0f));
        put("69", new LabeledValue2(FormulaRenderer.SANS_SERIF, 0, 14.0f));
        put("70", new LabeledValue2(FormulaRenderer.SANS_SERIF, 0, 14.0f));
        put("71", new LabeledValue2(FormulaRenderer.SANS_SERIF, 0, 8.0f));
        put("72", new LabeledValue2(FormulaRenderer.SANS_SERIF, 0, 15.0f));
        put("81", 10.0f);
        put("75", Color.rgb(160, 160, 160));
        put("76", 0);
        put("77", Color.rgb(96, 96, 96));
        put("78", 0);
        put("83", Color.rgb(0, 0, 128));
    }

    /**
     * Anything but an Integer, null included, gives the fallback. For example, a missing "13"
     * makes the key face a flat colour, because the bottom colour falls back to the top one.
     */
    private int color(Object value, int fallback) {
        return value instanceof Integer ? (Integer) value : fallback;
    }

    /**
     * Draws a border of the given width around the rectangle: the top and left half in the first
     * colour, the bottom and right half in the second.
     */
    public void drawBevel(Canvas canvas, int topColor, int bottomColor, float x, float y, float width, float height, float border, float radius) {
        // A zero or negative border draws nothing; drawIcon passes "54" scaled by getScaleX, which
        // is 2 times the scale by default.
        if (border <= 0) {
            return;
        }
        Paint paint = newPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        // The stroke is centred on the rectangle's edge, so the rectangle is inset by half the
        // border to keep the line inside x..x+width. For example, a border of 2 at x = 0 gives a
        // left edge of 1, and the stroke covers 0 to 2.
        RectF rect = new RectF(x + border / 2, y + border / 2, x + width - border / 2, y + height - border / 2);

        // The triangle through the top-left, top-right and bottom-left corners, clipped to, keeps
        // only the upper-left half of the outline; its diagonal runs from the top-right to the
        // bottom-left corner.
        Path upperLeft = new Path();
        upperLeft.moveTo(x, y);
        upperLeft.lineTo(x + width, y);
        upperLeft.lineTo(x, y + height);
        upperLeft.close();
        // save and restore undo the clip, so it limits neither the second half nor the caller's
        // later drawing.
        canvas.save();
        canvas.clipPath(upperLeft);
        paint.setColor(topColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restore();

        // The complementary triangle, covering the lower-right half of the same outline.
        Path lowerRight = new Path();
        lowerRight.moveTo(x + width, y);
        lowerRight.lineTo(x + width, y + height);
        lowerRight.lineTo(x, y + height);
        lowerRight.close();
        canvas.save();
        canvas.clipPath(lowerRight);
        paint.setColor(bottomColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restore();
    }

    /**
     * Read from ConstantMemory on each draw, so a change of layout applies from the next drawCell.
     */
    private Layout currentLayout() {
        return ConstantMemory.getInstance().getLayout();
    }

    private void drawCentered(Canvas canvas, String text, float size, int color, float left, float top, float width, float height) {
        // Null text, empty text or a non-positive size draws nothing.
        if (text == null || text.length() == 0 || size <= 0) {
            return;
        }
        // The renderer is laid out first, so its width and height are known before the text is
        // centred. For example, a box 100 wide with text 40 wide gives x = left + 30; text wider
        // than the box starts left of it and overflows both sides by the same amount.
        FormulaRenderer renderer = new FormulaRenderer(text, FormulaRenderer.SANS_SERIF, FormulaRenderer.SANS_SERIF_CONDENSED, "serif", size, color, null, 0);
        renderer.layout();
        float x = left + (width - renderer.getMaxLineWidth()) / 2;
        float y = top + (height - renderer.getTotalHeight()) / 2;
        renderer.draw(canvas, x, y);
    }

    @Override
    public RectF getBounds(CalculatorMode mode, NBase base, int row, int col, boolean isMainPanel, boolean isPort, boolean isDebugMode) {
        // All arguments are ignored, so every mode, base, cell and panel gets the same margins.
        return new RectF(getIntValue("5"), getIntValue("6"), getIntValue("7"), getIntValue("8"));
    }

    @Override
    public PointF getAnchor(HighlightableTextView textView, boolean press) {
        // Height comes from "46" and text size from "47", both scaled by getHeightScale(press).
        // Width is the measured text plus 4 dp, or 0 when there is no view or text.
        float height = getIntValue("46") * UiUtils.getHeightScale(press);
        float width = 0;
        if (textView != null && textView.getText() != null) {
            Paint paint = newPaint();
            paint.setTextSize(getIntValue("47") * UiUtils.getHeightScale(press));
            width = paint.measureText(textView.getText()) + UiUtils.dpToPx(4);
        }
        return new PointF(width, height);
    }

    /** The key face. */
    @Override
    public void drawHighlight(Canvas canvas, KeyButtonView key) {
        // Only the area inside the padding is drawn; a key with no room left is skipped.
        float width = key.getWidth() - key.getPaddingLeft() - key.getPaddingRight();
        float height = key.getHeight() - key.getPaddingTop() - key.getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = key.getPaddingLeft();
        float top = key.getPaddingTop();
        // Fallback chain: a missing "12" gives light grey, a missing "13" gives the top colour,
        // and a missing "14" or "15" gives the face colour at that end.
        int topColor = color(getIntFor("12", key), Color.LTGRAY);
        int bottomColor = color(getIntFor("13", key), topColor);
        // Pressed keys are darkened here and are also shaded by drawOverlay, which checks the same
        // isPressed.
        if (key.isPressed()) {
            topColor = UiUtils.darkenColor(topColor);
            bottomColor = UiUtils.darkenColor(bottomColor);
        }
        float radius = UiUtils.dpToPx(3);
        Paint paint = newPaint();
        // Both x values are 0, so the colour changes only from top to top + height.
        paint.setShader(new LinearGradient(0, top, 0, top + height, topColor, bottomColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(left, top, left + width, top + height), radius, radius, paint);
        // The bevel is at least 1 px wide, even when 1 dp times getScaleX is smaller.
        float border = Math.max(1, UiUtils.dpToPx(1) * getScaleX());
        drawBevel(canvas, color(getIntFor("14", key), topColor), color(getIntFor("15", key), bottomColor), left, top, width, height, border, radius);
    }

    /** Shades a pressed key. */
    @Override
    public void drawOverlay(Canvas canvas, KeyButtonView key) {
        // Only pressed keys are shaded, with black at alpha 40 over the padded area.
        if (!key.isPressed()) {
            return;
        }
        Paint paint = newPaint();
        paint.setColor(Color.argb(40, 0, 0, 0));
        float radius = UiUtils.dpToPx(3);
        canvas.drawRoundRect(new RectF(key.getPaddingLeft(), key.getPaddingTop(), key.getWidth() - key.getPaddingRight(), key.getHeight() - key.getPaddingBottom()), radius, radius, paint);
    }

    /** The key label. */
    @Override
    public void drawCell(Canvas canvas, KeyButtonView key) {
        CharSequence text = key.getText();
        if (text == null) {
            return;
        }
        // Landscape keys use "30" and the others "38"; the portrait default is 14, scaled by
        // getHeightScale(isCompact).
        float size = getLayoutInt(key.isLandscape() ? "30" : "38", currentLayout()) * UiUtils.getHeightScale(key.isCompact());
        int labelColor = color(getIntFor("11", key), Color.BLACK);
        drawCentered(canvas, text.toString(), size, labelColor, key.getPaddingLeft(), key.getPaddingTop(),
                key.getWidth() - key.getPaddingLeft() - key.getPaddingRight(), key.getHeight() - key.getPaddingTop() - key.getPaddingBottom());
    }

    /** The second-function label above a key. */
    @Override
    public void drawGroup(Canvas canvas, KeyTextView label) {
        // A background of 0, whether stored or from a missing or non-integer value, skips the
        // fill; 0 as a colour is fully transparent.
        int background = color(getInt("44", label.getKeyLabel(), label.isShifted(), label.getKeyState()), 0);
        if (background != 0) {
            Paint paint = newPaint();
            paint.setColor(background);
            canvas.drawRect(0, 0, label.getWidth(), label.getHeight(), paint);
        }
        CharSequence text = label.getText();
        if (text == null) {
            return;
        }
        float size = getIntValue("47") * UiUtils.getHeightScale(label.isShifted());
        // Unlike key labels, which are read through getIntFor, this colour is read through getInt
        // with the label, its shift flag and its key state; the fallback is white.
        int textColor = color(getInt("42", label.getKeyLabel(), label.isShifted(), label.getKeyState()), Color.WHITE);
        drawCentered(canvas, text.toString(), size, textColor, 0, 0, label.getWidth(), label.getHeight());
    }

    /** The calculator body. */
    @Override
    public void drawLabel(Canvas canvas, CalcView calcView) {
        // Fills the whole canvas, with dark grey when "1" is missing.
        canvas.drawColor(color(getColor("1"), Color.DKGRAY));
    }

    /** A text label of the keypad. */
    @Override
    public void drawPoint(Canvas canvas, HighlightableTextView textView) {
        String text = textView.getText();
        // Highlighted text takes the display text colour "57"; other text takes "42". With the
        // defaults these are black and rgb(240, 200, 110).
        int textColor = color(getColor(textView.isHighlighted() ? "57" : "42"), Color.WHITE);
        drawCentered(canvas, text, getIntValue("47") * UiUtils.getHeightScale(textView.isHighlighted()), textColor, 0, 0, textView.getWidth(), textView.getHeight());
    }

    /** A divider line, with a shadow below it when asked. */
    @Override
    public void drawItem(Canvas canvas, int width, int top, int height, boolean shadow) {
        int lineColor = color(getColor("51"), Color.GRAY);
        Paint paint = newPaint();
        paint.setColor(lineColor);
        // The line is at least 1 px high, even when 1 dp rounds below that.
        canvas.drawRect(0, top, width, top + Math.max(1, UiUtils.dpToPx(1)), paint);
        // Here height is the y where the shadow ends, not a length, so the shadow is drawn only
        // when it lies below top. It fades from black at alpha 80 to transparent and is painted
        // over the line.
        if (shadow && height > top) {
            Paint shade = newPaint();
            shade.setShader(new LinearGradient(0, top, 0, height, Color.argb(80, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(0, top, width, height, shade);
        }
    }

    /** A block of keys. */
    @Override
    public void drawSegment(Canvas canvas, ToggleView block) {
        Paint paint = newPaint();
        // Fills the whole block with "2", or dark grey when it is missing.
        paint.setColor(color(getColor("2"), Color.DKGRAY));
        canvas.drawRect(0, 0, block.getWidth(), block.getHeight(), paint);
    }

    /** The display. */
    @Override
    public void drawIcon(Canvas canvas, ContainerView display) {
        int width = display.getWidth();
        int height = display.getHeight();
        // The corner radius and border scale with getScaleX; their defaults are 6 and 2 before
        // scaling.
        float radius = getIntValue("27") * getScaleX();
        float border = getIntValue("54") * getScaleX();
        int fromColor = color(getColor("55"), Color.WHITE);
        int toColor = color(getColor("56"), fromColor);
        Paint paint = newPaint();
        // A diagonal gradient from "55" at the top-left to "56" at the bottom-right; a missing
        // "56" gives a flat display.
        paint.setShader(new LinearGradient(0, 0, width, height, fromColor, toColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        int frame = color(getColor("1"), Color.DKGRAY);
        // The frame is derived from the body colour "1": darkened on the top-left and lightened on
        // the bottom-right.
        drawBevel(canvas, UiUtils.darkenColor(frame), UiUtils.lightenColor(frame), 0, 0, width, height, border, radius);
    }
}

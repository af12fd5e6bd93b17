/*
 * A tip overlay that covers everything with the overlay paint except two cut-outs: the
 * calculator's main display panel and the keyboard's alpha-layer button. It then draws two text
 * blocks below the button and an arrow with heads at both ends between the two regions. onDraw
 * sets highlightBounds, which adjustBounds reads in the stacked layout, so a draw must come before
 * that call.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Button;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class HighlightOverlayView extends TipOverlayView
{
  /**
   * Display panel rectangle in overlay coordinates, widened by the margin; recomputed on every
   * draw.
   */
  private RectF highlightBounds;

  public HighlightOverlayView(Context context)
  {
    super(context);
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    Paint bg = createPaint();

    CalcView state = UiUtils.getCalculatorState();
    CalculatorDisplayView2 display = state.getDisplayView().getMainPanel();

    ConstantMemory settings = ConstantMemory.getInstance();
    Layout orientation = settings.getLayout();

    float margin = UiUtils.dpToPx(2.0F);
    PointF microLocation = getAbsolutePosition(new PointF(0, 0), display);
    // The left and top edges move out by one margin, the right and bottom by two. If the margin is
    // 4px, a display at x 10 with width 100 spans 6 to 118.
    highlightBounds = new RectF(
      microLocation.x - margin,
      microLocation.y - margin,
      microLocation.x + display.getWidth() + margin * 2,
      microLocation.y + display.getHeight() + margin * 2
    );

    Button b = state.getKeyboardView().getAlphaLayer();

    // Without the alpha-layer button nothing is drawn, not even the superclass layer.
    if (b == null)
    {
      return;
    }

    // For clipping button.
    PointF keyLocation = getAbsolutePosition(new PointF(0, 0), b);
    RectF buttonBounds = new RectF(
      keyLocation.x,
      keyLocation.y,
      keyLocation.x + b.getWidth(),
      keyLocation.y + b.getHeight()
    );

    // Seven rectangles tile the area around the two cut-outs from top to bottom. This branch
    // places the display above the button; the side-by-side branch with volume on places the
    // button first.
    if ((orientation != Layout.SIDE_BY_SIDE && orientation != Layout.SIDE_BY_SIDE_MIRRORED) || !settings.isVolumeOn())
    {
      // Top
      canvas.drawRect(0, 0, getWidth(), highlightBounds.top, bg);
      // Left
      canvas.drawRect(0, highlightBounds.top, highlightBounds.left, highlightBounds.bottom, bg);
      // Right
      canvas.drawRect(highlightBounds.right, highlightBounds.top, getWidth(), highlightBounds.bottom, bg);
      // Between
      canvas.drawRect(0, highlightBounds.bottom, getWidth(), buttonBounds.top, bg);
      // Left
      canvas.drawRect(0, buttonBounds.top, buttonBounds.left, buttonBounds.bottom, bg);
      // Right
      canvas.drawRect(buttonBounds.right, buttonBounds.top, getWidth(), buttonBounds.bottom, bg);
      // Bottom
      canvas.drawRect(0, buttonBounds.bottom, getWidth(), getHeight(), bg);
    } else
    {
      // Top
      canvas.drawRect(0, 0, getWidth(), buttonBounds.top, bg);
      // Left
      canvas.drawRect(0, buttonBounds.top, buttonBounds.left, buttonBounds.bottom, bg);
      // Right
      canvas.drawRect(buttonBounds.right, buttonBounds.top, getWidth(), buttonBounds.bottom, bg);
      // Between
      canvas.drawRect(0, buttonBounds.bottom, getWidth(), highlightBounds.top, bg);
      // Left
      canvas.drawRect(0, highlightBounds.top, highlightBounds.left, highlightBounds.bottom, bg);
      // Right
      canvas.drawRect(highlightBounds.right, highlightBounds.top, getWidth(), highlightBounds.bottom, bg);
      // Bottom
      canvas.drawRect(0, highlightBounds.bottom, getWidth(), getHeight(), bg);
    }

    // Draw text after cutting out the highlighted areas.

    int size = UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceMedium);
    float padding = UiUtils.dpToPx(25.0F);

    final String tapText = BuildInfo.decodeString("");
    final String surround = StringResources.format(tapText, new Object[0]);

    float startX;
    float startY;

    // The first text block starts one padding below the button and wraps to the view width minus
    // padding on both sides. The second block follows the first block's measured height plus half
    // a padding.
    FormulaRenderer renderer1 = new FormulaRenderer(surround, "sans-serif", "sans-serif", "sans-serif", size, Color.WHITE, null, 0);
    startX = padding;
    startY = buttonBounds.bottom + padding;

    renderer1.setMaxWidth((int)(getWidth() - padding * 2));
    renderer1.layout();
    renderer1.draw(canvas, startX, startY);

    startY += renderer1.getTotalHeight();
    final String text = StringResources.format(Formatter.decode(""), new Object[0]);

    FormulaRenderer titleRenderer = new FormulaRenderer(text, "sans-serif", "sans-serif", "sans-serif", size, Color.WHITE, null, 0);
    startX = padding;

    titleRenderer.setMaxWidth((int)(getWidth() - padding * 2));
    titleRenderer.layout();
    titleRenderer.draw(canvas, startX, startY + padding / 2);

    // Draw arrows to the control

    bg.setStrokeCap(Paint.Cap.ROUND);
    float strokeWidth = UiUtils.dpToPx(3.0F);
    float arrowSize = UiUtils.dpToPx(8.0F);
    bg.setStrokeWidth(strokeWidth);
    bg.setColor(Color.WHITE);
    bg.setStyle(Paint.Style.FILL_AND_STROKE);

    // The arrow is vertical at the button's centre x, running from half a padding below the
    // display to half a padding above the button. It is skipped when that gap is no more than two
    // arrow sizes, as when the button sits above the display.
    float x = (keyLocation.x + b.getWidth() / 2);
    float r = microLocation.y + display.getHeight() + padding / 2;

    float v = keyLocation.y - padding / 2;

    if (r < v - arrowSize * 2)
    {
      canvas.drawLine(x, r, x, v, bg);
      canvas.drawLine(x, r, x - arrowSize, r + arrowSize, bg);
      canvas.drawLine(x, r, x + arrowSize, r + arrowSize, bg);
      canvas.drawLine(x, v, x - arrowSize, v - arrowSize, bg);
      canvas.drawLine(x, v, x + arrowSize, v - arrowSize, bg);
    }

    super.onDraw(canvas);
  }

  @Override
  public RectF adjustBounds(RectF rect)
  {
    // With volume on, a side-by-side layout and the keyboard shown, the tip rectangle shifts left
    // by the display view's width. With volume off in the stacked layout, it starts 25dp below the
    // highlighted display and keeps its height.
    ConstantMemory settings = ConstantMemory.getInstance();
    Layout orientation = settings.getLayout();
    if (settings.isVolumeOn())
    {
      if ((orientation == Layout.SIDE_BY_SIDE || orientation == Layout.SIDE_BY_SIDE_MIRRORED) &&
        !settings.isHideKeyboard())
      {
        // Move left by the width of the display view.
        float overflow = -UiUtils.getCalculatorState().getDisplayView().getWidth();
        rect.left += overflow;
        rect.right += overflow;
      }
    } else
    {
      if (orientation == Layout.STACKED)
      {
        // Place the bounds below the highlighted display.
        float overflow = highlightBounds.bottom + UiUtils.dpToPx(25.0F);
        // Example: top 100, bottom 300 and a target of 500 give bottom 700 and top 500, so the
        // height stays 200.
        rect.bottom = rect.bottom + overflow - rect.top;
        rect.top = overflow;
      }
    }
    return rect;
  }

  public static String getTitle()
  {
    return Formatter.decode("");
  }
}

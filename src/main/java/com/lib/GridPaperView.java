/*
 * Draws a square grid of thin lines behind a LinearLayout's children when
 * ThemeColors.gridLineColor is nonzero. Each constructor enables drawing so that onDraw runs.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Draws a grid of lines when a grid line color is set. */
public final class GridPaperView extends LinearLayout {
  private void initView() {
    // ViewGroups skip onDraw by default; without this the grid never appears.
    setWillNotDraw(false);
  }

  public GridPaperView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public GridPaperView(Context context) {
    super(context);
    initView();
  }

  public GridPaperView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  @Override
    public void onDraw(Canvas canvas) {
    if (ThemeColors.gridLineColor != 0) {
      Paint paint = new Paint();
      paint.setColor(ThemeColors.gridLineColor);
      // Lines are 0.5dp wide and 30dp apart, starting at minus two line widths (-1dp) on both
      // axes; at density 1 and width 100 the vertical lines fall at -1, 29, 59 and 89.
      float lineWidth = UiUtils.dpToPx(0.5F);
      paint.setStrokeWidth(lineWidth);
      float spacing = UiUtils.dpToPx(30.0F);
      float start = lineWidth * -2.0F;
      for (float x = start; x < getWidth(); x += spacing) {
        canvas.drawLine(x, 0.0F, x, getHeight(), paint);
      }
      for (float y = start; y < getHeight(); y += spacing) {
        canvas.drawLine(0.0F, y, getWidth(), y, paint);
      }
    }
  }
}

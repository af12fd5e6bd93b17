/*
 * Draws a fixed-size button as a rounded outline with three vertical dots inside, and leaves the
 * click behaviour to subclasses through performAction. Every constructor calls initStyle, which
 * sets a ripple background, a touch listener, a black stroke and the padding. onMeasure forces the
 * size to 22 dp plus padding, and onDraw paints within the padded area.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

public abstract class RoundedDotsButton extends AppCompatButton implements IndexPredicate {
   private int strokeColor;

   @Override
   public void onDraw(Canvas canvas) {
      float cornerRadius = UiUtils.dpToPx(2.0F);
      float strokeWidth = UiUtils.dpToPx(1.5F);
      RectF bounds = new RectF((float)this.getPaddingLeft(), (float)this.getPaddingTop(), (float)(this.getWidth() - this.getPaddingRight()), (float)(this.getHeight() - this.getPaddingBottom()));
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeWidth);
      paint.setColor(this.strokeColor);
      canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
      // The dots sit at quarter intervals of the content height, using integer division. For
      // example, a height of 40 with 6 px padding top and bottom gives spacing (40 − 12) / 4 = 7
      // and dots at y 13, 20 and 27.
      float centerX = (float)((this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2 + this.getPaddingLeft());
      float dotSpacing = (float)((this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()) / 4);
      float firstDotY = (float)this.getPaddingTop() + dotSpacing;
      paint.setStrokeCap(Paint.Cap.ROUND);
      // Doubling the 1.5 dp stroke with a round cap makes each point a 3 dp disc.
      paint.setStrokeWidth(strokeWidth * 2.0F);
      canvas.drawPoint(centerX, firstDotY, paint);
      float secondDotY = firstDotY + dotSpacing;
      canvas.drawPoint(centerX, secondDotY, paint);
      canvas.drawPoint(centerX, secondDotY + dotSpacing, paint);
   }

   public int getStrokeColor() {
      return this.strokeColor;
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      float contentSize = UiUtils.dpToPx(22.0F);
      float paddingLeft = (float)this.getPaddingLeft();
      float paddingRight = (float)this.getPaddingRight();
      float paddingTop = (float)this.getPaddingTop();
      float paddingBottom = (float)this.getPaddingBottom();
      // 1073741824 is MeasureSpec.EXACTLY, so the parent's constraints are ignored. With
      // initStyle's padding, the size is 6 + 22 + 3 = 31 dp wide and 6 + 22 + 6 = 34 dp tall.
      this.setMeasuredDimension(View.MeasureSpec.makeMeasureSpec((int)(paddingLeft + contentSize + paddingRight), 1073741824), View.MeasureSpec.makeMeasureSpec((int)(paddingTop + contentSize + paddingBottom), 1073741824));
   }

   public void initStyle() {
      // The 3 dp padding set first is overwritten by the final setPadding call, which leaves 6 dp
      // on the left, top and bottom and 3 dp on the right.
      int padding = (int)UiUtils.dpToPx(3.0F);
      this.setBackgroundDrawable(UiUtils.createRippleDrawable());
      this.setPadding(padding, padding, padding, padding);
      this.setOnTouchListener(new ReleaseTouchListener(this));
      // -16777216 is opaque black as an ARGB int.
      this.strokeColor = -16777216;
      this.setFocusable(false);
      this.setFocusableInTouchMode(false);
      this.setPadding((int)UiUtils.dpToPx(6.0F), (int)UiUtils.dpToPx(6.0F), (int)UiUtils.dpToPx(3.0F), (int)UiUtils.dpToPx(6.0F));
   }

   public abstract void performAction();

   public RoundedDotsButton(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      this.initStyle();
   }

   public void setStrokeColor(int color) {
      this.strokeColor = color;
   }

   public RoundedDotsButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initStyle();
   }

   public RoundedDotsButton(Context context) {
      super(context);
      this.initStyle();
   }

   public void shake() {
      UiUtils.setMarginsAll(this, 30);
   }
}

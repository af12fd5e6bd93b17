/*
 * Lays out and draws an element with a numerator and an optional denominator placed to its right
 * at three quarters of the scale. When hasBrackets() is true, a gap is reserved on each side of
 * the numerator and a text glyph is drawn in each gap. layoutContent must run before drawContent,
 * because drawing reads the positions and sizes that layout sets. The setters keep the children's
 * parent links consistent.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class FractionNode extends DisplayElement {
   private DisplayElement denominator;
   private static final float DENOMINATOR_SCALE = 0.75F;
   private static final float SPACING_RATIO = 0.2F;
   private static final float HALF_RATIO = 0.5F;
   private DisplayElement numerator;

   /**
    * Detaches the old numerator before attaching the new one, so a replaced child does not keep a
    * stale parent.
    */
   public void setNumerator(DisplayElement element) {
      DisplayElement previous = this.numerator;
      if (previous != null) {
         previous.setParent((DisplayElement)null);
      }

      this.numerator = element;
      if (element != null) {
         element.setParent(this);
      }

   }

   public boolean hasBrackets() {
      // Returns false when there is no children node. Otherwise it casts that node to CommandNode,
      // so any children node present must be a CommandNode.
      if (this.getChildren() == null) {
         return false;
      } else {
         return ((CommandNode)this.getChildren()).canAppendNext();
      }
   }

   public DisplayElement getDenominator() {
      return this.denominator;
   }

   @Override
   public void drawContent(Canvas canvas, String text) {
      float textX = 0.0F;
      this.drawChild(canvas, this.numerator, null);
      boolean brackets = this.hasBrackets();
      // The third flag is true only when the glyphs are shown and the children report an adjacent
      // separator.
      String filtered = this.filterText(text, this.isActive(true), this.getChildren().hasAdjacentSeparator() && brackets);
      if (brackets) {
         Paint paint = this.withColor(this.getPaintForItem(this.numerator, false), filtered);
         // The first glyph is drawn at x 0 and the second just after the numerator's right edge.
         // Both sit on a baseline one paint ascent below the numerator's top.
         canvas.drawText(StringResources.format(Assertions.decodeString((Object)""), new Object[0]), textX, -paint.ascent() + this.numerator.getPosition().y, paint);
         textX = this.numerator.getPosition().x + this.numerator.getSize().x;
         canvas.drawText(StringResources.format(Version.xorDecode(""), new Object[0]), textX, -paint.ascent() + this.numerator.getPosition().y, paint);
      }

      if (this.denominator != null) {
         this.drawChild(canvas, this.denominator, filtered);
      }

   }

   public void setDenominator(DisplayElement element) {
      DisplayElement previous = this.denominator;
      if (previous != null) {
         previous.setParent((DisplayElement)null);
      }

      this.denominator = element;
      if (element != null) {
         element.setParent(this);
      }

   }

   public FractionNode(CalcViewState state) {
      super(state);
   }

   @Override
   public void layoutContent() {
      this.updatePaint();
      this.numerator.setScale(this.getScale());
      this.numerator.layoutContent();
      float numeratorBaseline = this.numerator.getBaseline();
      float numeratorWidth = this.numerator.getSize().x;
      float bracketWidth;
      if (this.hasBrackets()) {
         this.getPaintForItem(this.numerator, true);
         bracketWidth = this.measureItem(this.numerator).x;
      } else {
         bracketWidth = 0.0F;
      }

      if (this.denominator != null) {
         // The spacing is a fifth of the width of a space in the current paint.
         float spacing = this.paint.measureText(" ") * 0.2F;
         this.denominator.setScale(0.75F * this.getScale());
         this.denominator.layoutContent();
         float denominatorBaseline = this.denominator.getBaseline();
         // If half the numerator's baseline exceeds the denominator's baseline, the numerator
         // stays at y 0. Otherwise it moves down by the difference. Example: numerator baseline 40
         // and denominator baseline 30 give half 20, so the numerator drops by 30 − 20 = 10 and
         // the node's baseline becomes 40 + 10 = 50.
         float halfBaseline = 0.5F * numeratorBaseline;
         if (halfBaseline > denominatorBaseline) {
            this.numerator.setPosition(bracketWidth, 0.0F);
            this.baseline = numeratorBaseline;
            this.size.y = Math.max(this.numerator.getSize().y, this.denominator.getSize().y - denominatorBaseline + halfBaseline);
         } else {
            this.numerator.setPosition(bracketWidth, denominatorBaseline - halfBaseline);
            this.baseline = numeratorBaseline + denominatorBaseline - halfBaseline;
            this.size.y = Math.max(this.numerator.getSize().y + denominatorBaseline - halfBaseline, this.denominator.getSize().y);
         }

         // The denominator starts after both glyph gaps, the numerator and the spacing. For
         // example, gaps of 6, a numerator width of 50 and spacing 2 give x = 6·2 + 50 + 2 = 64.
         float denominatorX = bracketWidth * 2.0F + numeratorWidth + spacing;
         this.denominator.setPosition(denominatorX, 0.0F);
         this.size.x = denominatorX + this.denominator.getSize().x;
      } else {
         // Without a denominator, the node is the numerator plus the two glyph gaps.
         this.numerator.setPosition(bracketWidth, 0.0F);
         this.baseline = numeratorBaseline;
         this.size.x = bracketWidth * 2.0F + numeratorWidth;
         this.size.y = this.numerator.getSize().y;
      }

   }

   public DisplayElement getNumerator() {
      return this.numerator;
   }

   @Override
   public boolean isEditable() {
      return this.hasBrackets();
   }
}

/*
 * Draws and lays out one child element inside a FractionNode3, leaving a scaled space after the
 * child. Run layoutContent before drawing or touch routing, since both read the child position and
 * size it sets.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.PointF;

public final class ExponentText extends FractionNode3 {

	private DisplayElement child;

	private static final float SPACE_SCALE = 0.8f;

	public ExponentText(CalcViewState toolbox) {
		super(toolbox);
	}

	/**
	 * Clears the old child's parent link before adopting the new one; passing null just removes
	 * the child.
	 */
	public void setChild(DisplayElement child) {
		if (this.child != null) {
			this.child.setParent(null);
		}
		this.child = child;
		if (child != null) {
			child.setParent(this);
		}
	}

	@Override
	public void drawContent(Canvas canvas, String edited) {
		edited = filterText(edited, isActive(false), false);
		super.drawContent(canvas, edited);
		if (child != null) {
			canvas.save();
			canvas.translate(child.getPosition().x, child.getPosition().y);

			child.drawContent(canvas, edited);

			canvas.restore();
		}
	}

	@Override
	public void routeTouch(PointF touch) {
		// Touches left of the child's width plus half the gap go to the child, shifted into its
		// local coordinates.
		if (child != null && touch.x < child.getSize().x + getChildScale() / 2) {
			PointF childTouch = new PointF(touch.x - child.getPosition().x, touch.y - child.getPosition().y);
			child.routeTouch(childTouch);
		} else {
			super.routeTouch(touch);
		}
	}

	@Override
	public void layoutContent() {
		updatePaint();
		float contentWidth = 0.0f;
		if (child != null) {
			child.setScale(getScale());
			child.layoutContent();
			contentWidth = child.getSize().x + getChildScale();
		}
		layoutChildren(contentWidth);
		if (child != null) {
			// The y offset works out to baseline plus ascent, because ascent is negative: a
			// baseline of 40 and an ascent of -30 give 10.
			child.setPosition(0, baseline - (-paint.ascent()));
		}
	}

	/**
	 * Width of a scaled space, used as the gap after the child.
	 */
	private float getChildScale() {
		// Example: a 10px space at scale 0.5 gives 4px, or 8px with a fixed theme.
		float childScale = theme.isFixed() ? 1 : getScale();
		return paint.measureText(" ") * SPACE_SCALE * childScale;
	}

	public DisplayElement getChild() {
		return child;
	}

	@Override
	public float getNestedGap() {
		return 0;
	}

	@Override
	public boolean isPreviewing() {
		return true;
	}
}

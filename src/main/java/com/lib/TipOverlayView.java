/*
 * Shows a one-time tip as a full-screen translucent dialog whose view draws uppercase text inside
 * a white outlined box near the bottom-right corner. showOnce checks the activity, marks the tip
 * as shown in the coach-mark preferences, builds the view through createTip and binds it to the
 * dialog. The static accessors give other code, such as the touch listener set up in the
 * constructor, the view's start time, dialog and last drawn box.
 */
package com.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;

public class TipOverlayView extends View {

	private long startTime;
	
	private RectF bounds;
	
	private Dialog dialog;
	
	public TipOverlayView(Context context) {
		super(context);
		setOnTouchListener(new OutsideTouchListener(this));
		startTime = System.currentTimeMillis();
	}
	
	public Paint createPaint() {
		Paint paint = new Paint();
		paint.setColor(AppConstants.COLOR_BLACK_ALPHA_196);
		return paint;
	}
	
	/**
	 * Adds the offset of the given view and of each View parent above it, stopping at the first
	 * parent that is not a View; a point at x 5 in a view at x 10 whose parent sits at x 100 ends
	 * at x 115.
	 */
	public PointF getAbsolutePosition(PointF p, View ancestor) {
		PointF result = new PointF(p.x, p.y);
		while (ancestor != null) {
			result.x += ancestor.getX();
			result.y += ancestor.getY();
			if (ancestor.getParent() instanceof View) {
				ancestor = (View) ancestor.getParent();
			} else {
				break;
			}
		}
		return result;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int fontSize = UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceMedium);
		float margin = UiUtils.dpToPx(25.0F);
		float stroke = UiUtils.dpToPx(1.0F);
		float padding = UiUtils.dpToPx(10.0F);
		String text = StringResources.format(Version.xorDecode(""), new Object[0]).toUpperCase();
		FormulaRenderer textLayout = new FormulaRenderer(text, "sans-serif", "sans-serif", "sans-serif", fontSize, Color.WHITE, null, 0);
		textLayout.layout();
		// The box is anchored one margin away from the right and bottom edges and sized to the
		// text plus padding on each side; for width 400, margin 25, padding 10 and text width 100,
		// left is 400-25-20-100 = 255 and right is 375.
		bounds = new RectF(getWidth() - margin - padding * 2 - textLayout.getMaxLineWidth(), getHeight() - margin - padding * 2 - textLayout.getTotalHeight(), getWidth() - margin, getHeight() - margin);
		bounds = adjustBounds(bounds);
		float x = bounds.left + padding;
		float y = bounds.top + padding;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(bounds, paint);
		textLayout.draw(canvas, x, y);
		super.onDraw(canvas);
	}

	/**
	 * Returns the box unchanged; subclasses can override it to move the box before it is drawn.
	 */
	public RectF adjustBounds(RectF bounds) {
		return bounds;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public static long getStartTime(TipOverlayView view) {
		return view.startTime;
	}

	public static Dialog getDialog(TipOverlayView view) {
		return view.dialog;
	}

	public static RectF getBounds(TipOverlayView view) {
		return view.bounds;
	}

	public static void showOnce(String tip) {
		Activity activity = UiUtils.getCurrentActivity();
		if (activity instanceof CalculatorActivity) {
			if (!((CalculatorActivity) activity).isInForeground() || ((CalculatorActivity) activity).isStateSaved()) {
				return;
			}
		}
		if (activity.isFinishing()) {
			return;
		}
		PreferenceStore prefs = UiUtils.getMainActivity().getPrefs();
		Boolean shown = (Boolean) prefs.getCoachMarks().get(tip);
		if (shown != null && shown) {
			return;
		}
		prefs.getCoachMarks().put(tip, Boolean.TRUE);
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LifecycleLogger.appendText(DataRow.decryptString(""));
		TipOverlayView view = createTip(tip);
		dialog.setContentView(view);
		view.setDialog(dialog);
		dialog.show();
	}

	public static TipOverlayView createTip(String tip) {
		CalculatorActivity activity = UiUtils.getMainActivity();
		if (tip.equals(HighlightOverlayView.getTitle())) {
			return new HighlightOverlayView(activity);
		} else {
			return null;
		}
	}

}

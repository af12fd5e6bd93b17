package com.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * ScrollView that scrolls smoothly and pushes its content to the bottom when the
 * content is shorter than the view.
 */
public final class SmoothScrollView extends ScrollView {

	public SmoothScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		enableSmoothScrolling();
	}

	public SmoothScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		enableSmoothScrolling();
	}

	public SmoothScrollView(Context context) {
		super(context);
		enableSmoothScrolling();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return super.onGenericMotionEvent(event);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// The top margin is set before super.onLayout so this pass already places the child using
		// it.
		if (getChildCount() > 0) {
			View child = getChildAt(0);

			// When the child is shorter than the view, the difference becomes a top margin that
			// pushes the content to the bottom. For example, a 400 px view with a 300 px child
			// gets a 100 px margin.
			final int height = getHeight() - child.getMeasuredHeight();
			// A taller child gets zero margin, so the view scrolls normally.
			final int topMargin = height >= 0 ? height : 0;

			// Assumes the child's layout params are FrameLayout params, which is what ScrollView
			// gives its children.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
			lp.setMargins(0, topMargin, 0, 0);
		}

		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Posts a delayed task that scrolls to the bottom of the contents.
	 */
	public void scheduleScrollToBottom() {
		// The 50 ms delay lets pending layout finish first, so the scroll reaches the new bottom.
		postDelayed(new ScrollToBottomTask2(this), 50);
	}

	/**
	 * Enables smooth scrolling.
	 */
	private void enableSmoothScrolling() {
		setSmoothScrollingEnabled(true);
	}
}

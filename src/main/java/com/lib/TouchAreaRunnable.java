package com.lib;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.widget.LinearLayout;

/**
 *
 * Delegates touches from the seek bar's left edge onwards to the layout.
 *
 */
public final class TouchAreaRunnable implements Runnable {


	/** Owner providing the seek bar. */
	public final CheckPanel owner;

	/** Layout receiving the delegated touches. */
	public final LinearLayout layout;


	/**
	 *
	 * Creates the runnable.
	 *
	 * @param owner Owner providing the seek bar.
	 * @param layout Layout receiving the delegated touches.
	 */
	public TouchAreaRunnable( CheckPanel owner, LinearLayout layout ) {
		super();
		this.owner = owner;
		this.layout = layout;
	}


	/** {@inheritDoc} */
	@Override
	public void run() {
		Rect rect = new Rect(
			(int) CheckPanel.getButtonsSeekBar( owner ).getX(),
			0,
			Integer.MAX_VALUE,
			Integer.MAX_VALUE
		);

		TouchDelegate delegate = new TouchDelegate( rect, layout );
		layout.setTouchDelegate( delegate );
	}
}

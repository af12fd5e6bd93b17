/*
 * An abstract LinearLayout base for the calculator keypad views: createForLayout picks a concrete
 * subclass for each Layout, and subclasses supply layoutChildren and getContentSize. Once a
 * controller is set through setConfig, onMeasure rescales whenever the available size changes by
 * more than 2 pixels, storing the scale in UiUtils and re-laying out the children. The measured
 * size is then the content size times the UiUtils scale. bindLayer adds every bound marker's
 * command to a set that supportsCommand queries, and stores the KeyButtonView for certain special
 * commands in the public layer fields.
 */
package com.lib;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.Layout;

import java.util.HashSet;
import java.util.Set;

/**
 * perform autoscaling of the Views that we create to represent the calculator state
 * also allows for state to be registered with the view.
 */
public abstract class CalculatorView extends LinearLayout {

    private CalculatorController renderConfig;
    /**
     * Filled by addCommand and bindLayer; because it is a set, adding a command twice has no extra
     * effect.
     */
    private Set<CalculatorCommand> enabledCommands = new HashSet<>();
    public float baseScale;
    public float density;

    public KeyButtonView alphaLayer;
    public KeyButtonView powerLayer;
    public KeyButtonView modeLayer;
    public KeyButtonView statusLayer;
    public KeyButtonView memoryLayer;
    public KeyButtonView shiftLayer;
    public KeyButtonView keyLayer;

    /**
     * Size used for the last rescale. Both start at 0, so the first measure whose size is more
     * than 2 pixels triggers a scale.
     */
    private float lastWidth;
    private float lastHeight;


    public float getDensity()
    {
        return density;
    }

    public KeyButtonView getPowerLayer()
    {
        return powerLayer;
    }

    public KeyButtonView getKeyLayer()
    {
        return keyLayer;
    }

    public KeyButtonView getStatusLayer()
    {
        return statusLayer;
    }

    public KeyButtonView getAlphaLayer()
    {
        return alphaLayer;
    }

    public KeyButtonView getMemoryLayer()
    {
        return memoryLayer;
    }

    public KeyButtonView getShiftLayer()
    {
        return shiftLayer;
    }

    public KeyButtonView getModeLayer()
    {
        return modeLayer;
    }

    /**
     * Both mobile orientations share CalculatorKeypadView. A Layout value with no case returns
     * null, and a null layout throws NullPointerException from the switch.
     */
    public static CalculatorView createForLayout(Context context, Layout layout) {
        switch (layout) {
            case SMALL_MOBILE:
                return new CalculatorKeypadView2(context);
            case MOBILE_PORTRAIT:
            case MOBILE_LANDSCAPE:
                return new CalculatorKeypadView(context);
            case TABLET:
                return new KeypadView(context);
        }
        return null;
    }


    /**
     * Every constructor calls this, so a new view starts with no controller and with zero scale
     * and density.
     */
    private void resetState()
    {
        renderConfig = null;
        baseScale = 0.0F;
        density = 0.0F;
    }

    /**
     * Returns the controller set through setConfig when there is one, otherwise the shared
     * CalculatorEngine instance.
     */
    public CalculatorEngine getRenderer()
	{
		if (this.renderConfig != null) {
			return this.renderConfig;
		}
        return CalculatorEngine.getInstance();
	}

	public CalculatorView(Context context) {
		super(context);
		this.resetState();
	}

	public CalculatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.resetState();
	}

	public CalculatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.resetState();
	}

	public void setConfig(CalculatorController renderConfig) {
		this.renderConfig = renderConfig;
	}

	public boolean hasConfig() {
		return this.renderConfig != null;
	}

	public CalculatorController getConfig() {
		return this.renderConfig;
	}


	public abstract void layoutChildren();

	public abstract PointF getContentSize();

    @Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Without a controller the rescale step is skipped, and only the existing UiUtils scale is
        // applied below.
        if (this.hasConfig())
		{
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            // An UNSPECIFIED width mode carries no usable size, so only EXACTLY or AT_MOST leads
            // to rescaling.
            if (widthMode == android.view.View.MeasureSpec.EXACTLY || widthMode == android.view.View.MeasureSpec.AT_MOST) {
                android.graphics.Point point = new android.graphics.Point(android.view.View.MeasureSpec.getSize(widthMeasureSpec), android.view.View.MeasureSpec.getSize(heightMeasureSpec));
                // A 2 pixel tolerance on each axis keeps small size changes from rescaling. With
                // lastWidth 480, a width of 481 or 482 is ignored, while 483 or 477 triggers a
                // rescale.
                if (point.x > lastWidth+2 || point.x < lastWidth-2 || point.y > lastHeight+2 || point.y < lastHeight-2) {

                    lastWidth = point.x;
                    lastHeight = point.y;
                    // The new scale is stored before layoutChildren runs, and forceLayout then
                    // requests a fresh layout pass with the children that were just placed.
                    applyScale(point);
                    layoutChildren();
                    this.forceLayout();
                }
            }
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // scale the content size by the current view scale
		PointF contentSize = getContentSize();
		// Both axes are scaled and truncated to int. For example, a content size of 360 x 640 at
		// scale 2 gives 720 x 1280.
		contentSize.x *= UiUtils.getWidthScale(this.hasConfig());
		contentSize.y *= UiUtils.getHeightScale(this.hasConfig());

		setMeasuredDimension(android.view.View.MeasureSpec.makeMeasureSpec((int) contentSize.x, MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec((int) contentSize.y, MeasureSpec.EXACTLY));

	}

	/**
	 * The scale on each axis is the available size divided by the content size, for example 720 /
	 * 360 = 2.0 and 1200 / 640 = 1.875. UiUtils.setScaleLimited receives both values. A zero
	 * content dimension gives an infinite or NaN float rather than an exception.
	 */
	private void applyScale(android.graphics.Point point) {
		PointF contentSize = this.getContentSize();
		float scaleX = point.x / contentSize.x;
		float scaleY = point.y / contentSize.y;
		UiUtils.setScaleLimited(this.hasConfig(), scaleX, scaleY);
	}

	public void addCommand(CalculatorCommand command) {
		this.enabledCommands.add(command);
	}

	public boolean supportsCommand(CalculatorCommand command) {
		return this.enabledCommands.contains(command);
	}

	/**
	 * marker0 must be non-null; marker1 may be null. Both commands are registered, then the view
	 * goes into every layer field whose command either marker carries. One view can fill several
	 * fields: ALPHA sets both alphaLayer and keyLayer. A later binding with the same command
	 * replaces the earlier view.
	 */
	public void bindLayer(Marker marker0, Marker marker1, KeyButtonView keybuttonview) {
		this.addCommand(marker0.getCommand());
		if (marker1 != null) {
			this.addCommand(marker1.getCommand());
		}

        if (marker0.getCommand() == CalculatorCommand.CLEAR_INPUT || (marker1 != null && marker1.getCommand() == CalculatorCommand.CLEAR_INPUT)) {
            powerLayer = keybuttonview;
        }
		if (marker0.getCommand() == CalculatorCommand.ALPHA || (marker1 != null && marker1.getCommand() == CalculatorCommand.ALPHA))
		{
            alphaLayer = keybuttonview;
		}
		// MODE or MODE_ALT on either marker selects the mode layer; the memory check below follows
		// the same pattern with MEMORY and MEMORY_ALT.
		if (marker0.getCommand() == CalculatorCommand.MODE || (marker1 != null && marker1.getCommand() == CalculatorCommand.MODE) || marker0.getCommand() == CalculatorCommand.MODE_ALT || (marker1 != null && marker1.getCommand() == CalculatorCommand.MODE_ALT))
		{
            modeLayer = keybuttonview;
		}
		if (marker0.getCommand() == CalculatorCommand.ALPHA || (marker1 != null && marker1.getCommand() == CalculatorCommand.ALPHA))
		{
            keyLayer = keybuttonview;
		}
		if (marker0.getCommand() == CalculatorCommand.SHIFT || (marker1 != null && marker1.getCommand() == CalculatorCommand.SHIFT))
		{
            shiftLayer = keybuttonview;
		}
		if (marker0.getCommand() == CalculatorCommand.MEMORY || (marker1 != null && marker1.getCommand() == CalculatorCommand.MEMORY) || marker0.getCommand() == CalculatorCommand.MEMORY_ALT || (marker1 != null && marker1.getCommand() == CalculatorCommand.MEMORY_ALT))
		{
            memoryLayer = keybuttonview;
		}
		if (marker0.getCommand() == CalculatorCommand.STATUS || (marker1 != null && marker1.getCommand() == CalculatorCommand.STATUS)) {
            statusLayer = keybuttonview;
		}
	}

	public float getBaseScale() {
		return this.baseScale;
	}

}

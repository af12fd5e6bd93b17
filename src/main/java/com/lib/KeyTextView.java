/*
 * Text view for one calculator key that draws and sizes itself through a Renderer chosen by its
 * shifted flag and forwards every touch to the KeyButtonView given at construction. Whether the
 * key is enabled is asked of a calculator engine: the shared instance normally, or, for a shifted
 * key, the controller of the nearest CalculatorView ancestor that has one. The key model has to be
 * set before the view is drawn or its command is read.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class KeyTextView
extends AppCompatTextView {
    /**
     * Set through setKeyModel; onDraw, getCommand and getKeyLabel dereference it without a null
     * check.
     */
    public Marker keyModel;
    private boolean shifted;
    private boolean wide;
    private KeyButtonView touchHandler;

    public boolean isWide() {
        return this.wide;
    }

    public ColorRole getKeyLabel() {
        return this.keyModel.getColorSet();
    }

    private CalculatorEngine getCalculator() {
        // Unshifted keys never search the view hierarchy.
        if (!this.isShifted()) {
            return CalculatorEngine.getInstance();
        }
        // Walks ancestors upward; a CalculatorView whose config is null is skipped and the search
        // continues to outer ancestors.
        for (ViewParent viewParent = this.getParent(); viewParent != null; viewParent = viewParent.getParent()) {
            if (viewParent instanceof CalculatorView) {
                CalculatorController calculatorController = ((CalculatorView)viewParent).getConfig();
                if (calculatorController != null) {
                    return calculatorController;
                }
            }
        }
        // Reached when no ancestor supplies a controller.
        return CalculatorEngine.getInstance();
    }

    public CalculatorCommand getCommand() {
        return this.keyModel.getCommand();
    }

    public boolean isShifted() {
        return this.shifted;
    }

    public boolean isCommandEnabled() {
        return this.getCalculator().isCommandEnabled(this.getCommand());
    }

    @Override
    public void onDraw(Canvas canvas) {
        Renderer renderer = UiUtils.findFragmentFor(this.shifted);
        // Drawing is skipped only when the key is both hidden and disabled; a hidden but enabled
        // key is still drawn.
        if (!(this.keyModel.isHidden() && !this.isCommandEnabled())) {
            renderer.drawGroup(canvas, this);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Renderer renderer = UiUtils.findFragmentFor(this.shifted);
        // Width is the sum of two renderer values picked by the wide flag, then scaled; height is
        // a single renderer value scaled separately.
        int baseWidth = renderer.getIntValue(this.wide ? "25" : "34");
        int baseHeight = renderer.getIntValue("46");
        int width = (int)((baseWidth + renderer.getIntValue(this.wide ? "28" : "36")) * UiUtils.getWidthScale(this.shifted));
        int height = (int)(baseHeight * UiUtils.getHeightScale(this.shifted));
        // 1073741824 is MeasureSpec.EXACTLY, so the computed size is imposed whatever specs the
        // parent passed in.
        this.setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(height, 1073741824));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // touchHandler comes from the only constructor and is not null-checked, so the result is
        // whatever the button view returns.
        boolean handled = this.touchHandler.onTouchEvent(motionEvent);
        return handled;
    }

    public ButtonState getKeyState() {
        // Disabled keys report ButtonState.j, enabled ones ButtonState.F.
        return !this.isCommandEnabled() ? ButtonState.j : ButtonState.F;
    }

    public void setWide(boolean wide) {
        this.wide = wide;
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
    }

    public KeyTextView(Context context, KeyButtonView keyButtonView, boolean shifted) {
        super(context);
        this.shifted = shifted;
        this.touchHandler = keyButtonView;
    }

    public void setKeyModel(Marker cellStyle) {
        this.keyModel = cellStyle;
    }
}

/*
 * Calculator key view whose command, display role and drawing depend on a Marker key state, an
 * optional override Marker used for the superscript command, an optional press action and a
 * long-press flag. Enabled status is asked of the CalculatorEngine found for this view, and feeds
 * both drawing and feedback. Touch and long-click handling live in TouchHandler and
 * CalculatorLongClickListener, which reach the repeat runnable, handler, repeat count and feedback
 * through the static accessors. setKeyState must be called before drawing or asking for the
 * command, since those read keyState without a null check.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.HapticFeedbackConstants;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.HapticFeedbackMode;

public final class KeyButtonView extends KeyButton {

    /**
     * Created once per view in initListeners, bound to this view.
     */
    private Runnable repeatRunnable;
    private Marker keyState;
    private boolean longPressed;
    private BaseAction pressAction;
    private Marker overrideState;
    private Handler handler;
    /**
     * repeatCount and handler are touched only through the static accessors below.
     */
    private int repeatCount;

    public KeyButtonView(Context context, boolean portraitMode) {
        super(context, portraitMode);
        initListeners();
    }

    public ColorRole getKeyDisplay() {
        return keyState.getRole();
    }

    public CalculatorCommand getOverrideCommand() {
        if (overrideState != null) {
            return overrideState.getCommand();
        }
        // With no override state the superscript command is TB.
        return CalculatorCommand.TB;
    }

    public CalculatorCommand getCommand() {
        return keyState.getCommand();
    }

    /**
     * Trace: command disabled gives j; enabled and long-pressed gives k; enabled, not
     * long-pressed, with a runnable press action gives HiPER; otherwise F. The initial j is
     * overwritten in every branch.
     */
    public ButtonState initDefaults() {
        ButtonState defaultState = ButtonState.j;
        boolean enabled = isActive(false);
        if (!enabled) {
            defaultState = ButtonState.j;
        } else {
            boolean longPressed = isLongPressed();
            if (longPressed) {
                defaultState = ButtonState.k;
            } else {
                boolean enabled1 = isPressActionEnabled();
                if (enabled1) {
                    defaultState = ButtonState.HiPER;
                } else {
                    defaultState = ButtonState.F;
                }
            }
        }
        return defaultState;
    }

    private void initListeners() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(true);
        // The background is cleared; the renderer paints highlight, overlay and cell in onDraw.
        setBackgroundDrawable(null);
        repeatRunnable = new CommandRunnable(this);
        setOnTouchListener(new TouchHandler(this));
        setOnLongClickListener(new CalculatorLongClickListener(this));
    }

    /**
     * superscript selects the override command instead of the main one, so a key without override
     * state checks TB.
     */
    public boolean isActive(boolean superscript) {
        CalculatorEngine engine = UiUtils.findStateFor(this);
        if (superscript) {
            CalculatorCommand canvasType = getOverrideCommand();
            return engine.isCommandEnabled(canvasType);
        }
        CalculatorCommand command = getCommand();
        return engine.isCommandEnabled(command);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // save/restore keeps any canvas changes the renderer makes from leaking to later draws.
        canvas.save();
        boolean alignVertically = isCompact();
        Renderer resolver = UiUtils.findFragmentFor(alignVertically);
        resolver.drawHighlight(canvas, this);
        resolver.drawOverlay(canvas, this);
        // The cell is skipped only when the key state is shown and its main command is disabled;
        // highlight and overlay are always drawn.
        boolean active = keyState.isShown() && !isActive(false);
        if (!active) {
            resolver.drawCell(canvas, this);
        }
        canvas.restore();
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    private void performFeedback(boolean superscript) {
        ConstantMemory settings = ConstantMemory.getInstance();

        boolean tipsEnabled = settings.isTipsEnabled();
        if (tipsEnabled) {
            // The sound is silent when the checked command is disabled.
            boolean active = isActive(superscript);
            boolean silent = !active;
            Context context = getContext();
            StateFileStorage.playSound(context, silent);
        }
        // Switching on a null haptic mode throws NullPointerException, which the catch absorbs.
        try {
            HapticFeedbackMode hapticMode = settings.getHapticMode();
            switch (hapticMode) {
                case SHORT:
                    // SHORT passes flag 2, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING;
                    // LONG uses the plain call.
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, 2);
                    break;
                case LONG:
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    return;
                default:
                    return;
            }
        } catch (NullPointerException e) {
            // A missing haptic mode is ignored.
        }
    }

    public BaseAction getPressAction() {
        return pressAction;
    }

    public boolean isPressActionEnabled() {
        // False when no press action is set.
        return pressAction != null && pressAction.canExecute();
    }

    public void setKeyState(Marker keyState) {
        this.keyState = keyState;
    }

    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    public void setPressAction(BaseAction pressAction) {
        this.pressAction = pressAction;
    }

    public void setOverrideState(Marker overrideState) {
        this.overrideState = overrideState;
    }

    public static int getRepeatCount(KeyButtonView thisObject) {
        return thisObject.repeatCount;
    }

    /**
     * Returns the value just stored, as does setHandler.
     */
    public static int setRepeatCount(KeyButtonView thisObject, int repeatCount) {
        thisObject.repeatCount = repeatCount;
        return repeatCount;
    }

    public static Handler getHandler(KeyButtonView thisObject) {
        return thisObject.handler;
    }

    public static Handler setHandler(KeyButtonView thisObject, Handler handler) {
        thisObject.handler = handler;
        return handler;
    }

    public static BaseAction getTouchAction(KeyButtonView thisObject) {
        return thisObject.pressAction;
    }

    public static Marker getKeyState(KeyButtonView thisObject) {
        return thisObject.keyState;
    }

    public static Runnable getRepeatRunnable(KeyButtonView thisObject) {
        return thisObject.repeatRunnable;
    }

    public static void triggerFeedback(KeyButtonView thisObject, boolean superscript) {
        thisObject.performFeedback(superscript);
    }

    /**
     * Post-increment: with a count of 3 this returns 3 and leaves the field at 4.
     */
    public static int incrementRepeatCount(KeyButtonView thisObject) {
        int repeatCount = thisObject.repeatCount++;
        return repeatCount;
    }

    /**
     * Same as getHandler; setKeyHandler likewise forwards to setHandler.
     */
    public static Handler getKeyHandler(KeyButtonView thisObject) {
        return getHandler(thisObject);
    }

    public static Handler setKeyHandler(KeyButtonView thisObject, Handler handler) {
        return setHandler(thisObject, handler);
    }

    // A key whose press action can run is not held back by its command being disabled.
    public boolean requiresCommandCheck() {
        return !isPressActionEnabled();
    }
}

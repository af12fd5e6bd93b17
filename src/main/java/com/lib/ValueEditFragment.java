/*
 * Fragment of ValueEditActivity that lets the user build an expression on an on-screen keypad and
 * returns it as the activity result. onCreateView restores any saved value, builds the input field
 * and keypad through buildInputViews, registers itself as the controller's listener and loads the
 * value into the controller. Key presses arrive through test, which hands them to KeypadFactory
 * and refreshes the input field with next. confirmValue evaluates the entry and rejects it when a
 * presenter can report that it is not numeric. The Navigable callbacks that open constants, memory
 * or panels are guarded against reopening or a busy activity.
 */
package com.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.view.constants.ConstantsActivity;
import com.calculator.fx570es.casiocalculator.view.memory.MemoryActivity;
import com.calculator.fx570es.casiocalculator.view.memory.MemoryFragment$Mode;
import com.calculator.fx570es.casiocalculator.view.valueEdit.ValueEditActivity;

public class ValueEditFragment extends Fragment implements Navigable, IndexPredicate {
    public static final String VALUE_EXTRA_KEY = "ved.value";
    /**
     * Set once state is restored from a bundle; it makes onCreateView load the value into the
     * controller with false instead of true.
     */
    private boolean restored;
    public OverlayView inputField;
    public CalculatorView keypad;
    /**
     * Null means no value; a PlaceholderNode stands in for it whenever it is loaded into the
     * controller.
     */
    private Expression value;

    @Override // com.lib.IndexPredicate
    public boolean test(int i) {
        LifecycleLogger.appendText(new StringBuilder().insert(0, CalculationTask.xorDecode("")).append(i).toString());
        // Returns whether KeypadFactory handled the key, but the input field is refreshed with
        // next either way.
        boolean handled = KeypadFactory.handleButton(getController(), this.keypad, i);
        next();
        return handled;
    }

    @Override // com.lib.Navigable
    public void pause() {
        if (!AlternativeActivity.isCurrentActivity(ConstantsActivity.class)) {
            Activity activity = getActivity();
            // Uses request code 1, the same as memory selection, so the activity receives both
            // results under that code.
            activity.startActivityForResult(new Intent(activity, ConstantsActivity.class), 1);
        }
    }

    @Override // com.lib.Navigable
    public void start() {
        buildInputViews(null, null);
        this.inputField.requestFocus();
    }

    public Layout getLayoutMode() {
        ConstantMemory settings = ConstantMemory.getInstance();
        Layout layout = settings.getLayout();
        // Landscape and tablet layouts fall back to portrait while the volume setting is on; every
        // other case keeps the stored layout.
        return (((layout == Layout.MOBILE_LANDSCAPE) || (layout == Layout.TABLET)) && settings.isVolumeOn()) ? Layout.MOBILE_PORTRAIT : layout;
    }

    public CalculatorController getController() {
        return (CalculatorController) ((ValueEditActivity) getActivity()).getSource();
    }

    public Expression getValue() {
        return this.value;
    }

    public boolean confirmValue() {
        // A PlaceholderNode root counts as no value; a null value skips evaluation and is returned
        // as a null result.
        this.value = getController().createValue().getRoot();
        if (this.value instanceof PlaceholderNode) {
            this.value = null;
        }
        if (this.value != null) {
            try {
                CalculatorEngine engine = CalculatorEngine.getInstance();
                // Full numeric reduction checks that the expression evaluates to a number before
                // it is accepted.
                CalculationTask task = new CalculationTask(engine, ExpressionEngine$ReduceMode.FULL, ExpressionEngine$ResultComplexity.NUMERIC, this.value);
                task.start();
                Expression result = task.getNextState();
                // When there is no presenter to show the message, this check falls through and the
                // value is still accepted, as in the catch below.
                if (result == null || !CommandFactory.isNumberNode(result)) {
                    Presenter presenter = engine.getPresenter();
                    if (presenter != null) {
                        presenter.setText(CalculationTask.xorDecode(""), true);
                        return false;
                    }
                }
            } catch (CalculatorException e) {
                Presenter presenter = CalculatorEngine.getInstance().getPresenter();
                if (presenter != null) {
                    presenter.setText(CalculationTask.xorDecode(""), true);
                    return false;
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("valueEditResult", this.value);
        // -1 is Activity.RESULT_OK; the value travels under the valueEditResult extra.
        getActivity().setResult(-1, intent);
        return true;
    }

    public void setInputField(OverlayView OverlayView) {
        this.inputField = OverlayView;
    }

    @Override // com.lib.Navigable
    public void setActive(boolean z) {
        // Ignores the flag and only redraws the keypad views.
        CalculatorView keypadView = this.keypad;
        if (keypadView != null) {
            UiUtils.invalidateTree(keypadView);
        }
    }

    @Override // com.lib.Navigable
    public void stop() {
        if (!AlternativeActivity.isCurrentActivity(MemoryActivity.class)) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, MemoryActivity.class);
            intent.putExtra("md.mode", MemoryFragment$Mode.SELECT.name());
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override // com.lib.Navigable
    public void next() {
        // Pushes the controller's editor, number base and error state into the input field, in
        // that order.
        CalculationState state = (CalculationState) getController().getState();
        this.inputField.show(state.getEditor());
        this.inputField.show(state.getNumberBase());
        this.inputField.show(state.getError());
    }

    @Override // com.lib.Navigable
    public void previous() {
        ValueEditActivity activity = (ValueEditActivity) getActivity();
        // The panel is not shown while the activity reports itself busy.
        if (!activity.isBusy()) {
            KeypadFactory.buildScalePanel(activity, this).show(this.keypad.getShiftLayer(), true);
        }
    }

    public OverlayView getInputField() {
        return this.inputField;
    }

    @Override // com.lib.Navigable
    public boolean isReady() {
        return this.inputField.isFocused();
    }

    public static ValueEditFragment newInstance() {
        return new ValueEditFragment();
    }

    @Override // com.lib.Navigable
    public void refresh() {
        ValueEditActivity activity = (ValueEditActivity) getActivity();
        if (!activity.isBusy()) {
            KeypadFactory.buildTrigPanel(activity, this).show(this.keypad.getModeLayer(), true);
        }
    }

    public void setValue(Expression expressionNode) {
        this.value = expressionNode;
    }

    public void activateInput() {
        OverlayView view = this.inputField;
        if (view != null) {
            view.setActivated(true);
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onSaveInstanceState(Bundle bundle) {
        CalculatorController source = getController();
        if (source != null) {
            // Takes the controller's current value so the saved state holds the in-progress entry;
            // without a controller the last stored value is saved.
            this.value = source.createValue();
        }
        bundle.putSerializable(VALUE_EXTRA_KEY, this.value);
    }

    public void buildInputViews(LinearLayout linearLayout, Bundle bundle) {
        FragmentActivity activity = getActivity();
        // The renderer found for this key supplies the left and right insets around the input
        // field from its integer values under "5" and "7".
        String optionalKey = UiUtils.getOptionalKey(true);
        Renderer renderer = HandlerRegistry.findHandler(optionalKey);
        if (linearLayout == null) {
            // start passes null, so the fragment's root view, which onCreateView returns as a
            // LinearLayout, is rebuilt in place.
            linearLayout = (LinearLayout) getView();
        }
        // All child views are removed first, so inputField and keypad are replaced by new
        // instances on every call.
        linearLayout.removeAllViews();
        this.inputField = new OverlayView(activity, optionalKey, false, true);
        this.inputField.setEditMode(true);
        this.inputField.setPreviewStyle(PreviewStyle.VALUE_EDIT);
        this.inputField.setController(getController());
        this.inputField.requestFocus();
        int dpToPx = (int) UiUtils.dpToPx(15.0f);
        PaddedGridLayout container = new PaddedGridLayout(activity, true);
        container.setInsets(new RectF(renderer.getIntValue("5"), 0.0f, renderer.getIntValue("7"), 0.0f));
        container.addView(this.inputField, new LinearLayout.LayoutParams(-1, -2));
        linearLayout.addView(container);
        ViewFactory.addPaddedFrame(linearLayout, dpToPx, dpToPx);
        Layout layoutMode = getLayoutMode();
        // Orientation is applied with the same layout used to create the keypad, so the two match.
        UiUtils.applyOrientation(getActivity(), layoutMode, false);
        this.keypad = CalculatorView.createForLayout(activity, layoutMode);
        this.keypad.setConfig(getController());
        linearLayout.addView(this.keypad);
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LifecycleLogger.appendText(TextTableB.xorDecode(""));
        if (bundle != null) {
            restoreState(bundle);
        }
        LinearLayout linearLayout = new LinearLayout(getActivity());
        CalculatorController source = getController();
        // Without a controller an empty layout is returned, and no listener or value is set.
        if (source == null) {
            return linearLayout;
        }
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, (int) UiUtils.dpToPx(15.0f), 0, 0);
        buildInputViews(linearLayout, bundle);
        source.setListener(this);
        Expression expressionNode = this.value;
        if (expressionNode == null) {
            expressionNode = new PlaceholderNode();
        }
        // A fresh view passes true to storeValue; after restoreState it passes false, matching the
        // call restoreState already made.
        source.storeValue(expressionNode, !this.restored);
        return linearLayout;
    }

    public void restoreState(Bundle bundle) {
        // Reads the value that onSaveInstanceState stored under the same key ConversionFragment
        // uses for its intent extra.
        this.value = (Expression) bundle.getSerializable(VALUE_EXTRA_KEY);
        Expression expressionNode = this.value;
        if (expressionNode == null) {
            expressionNode = new PlaceholderNode();
        }
        CalculatorController source = getController();
        if (source != null) {
            source.storeValue(expressionNode, false);
        }
        this.restored = true;
    }
}

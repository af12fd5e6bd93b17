package com.lib;

/**
 * The theme of the main screen as a value: getValue reads the theme in use, setValue(previous) is called
 * after the stored theme key changed and makes the main screen drop the previous theme and redraw.
 */
public final class ObservableValue {
    public final CalcView view;

    public ObservableValue(CalcView view) {
        this.view = view;
    }

    public Object getValue() {
        return view.getValue();
    }

    public void setValue(Object previous) {
        view.refreshWith((Renderer) previous);
    }
}

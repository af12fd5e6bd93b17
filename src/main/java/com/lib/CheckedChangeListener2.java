/*
 * Base callback whose subclasses receive a CheckableItemView and its checked flag.
 */
package com.lib;

public abstract class CheckedChangeListener2 {
    public abstract void onCheckedChanged(CheckableItemView viewEvent, boolean isChecked);
}

/*
 * Extends CalculatorState with one boolean flag that both reset methods clear, copyFrom copies,
 * and saveState writes after the superclass data.
 */
package com.lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ToggleState extends CalculatorState {
    private boolean enabled;

    @Override
    public void resetSettings() {
        super.resetSettings();
        enabled = false;
    }

    @Override
    public void loadState(ObjectInputStream stream, Version version) throws IOException, ClassNotFoundException {
        super.loadState(stream, version);
        // Read after the superclass fields, in the same order saveState writes them; the version
        // argument does not change how the flag is read.
        enabled = stream.readBoolean();
    }

    @Override
    public void copyFrom(CalculatorState2 state) {
        // Only another ToggleState can be copied, and its flag is taken after the superclass copy.
        Assertions.check(state instanceof ToggleState);
        ToggleState other = (ToggleState) state;
        super.copyFrom(state);
        enabled = other.enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    @Override
    public void saveState(ObjectOutputStream stream) throws IOException {
        super.saveState(stream);
        stream.writeBoolean(enabled);
    }

    @Override
    public void reset() {
        // Cleared before the superclass reset, whereas resetSettings clears it after.
        enabled = false;
        super.reset();
    }
}

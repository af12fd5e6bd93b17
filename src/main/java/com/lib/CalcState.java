/*
 * Holds one saved calculator state (an expression tree, display mode, optional number base and
 * memory entry, an enabled flag and a date) and writes it to or reads it back from object streams.
 * writeState and readState must keep the same field order: expression node, display-mode name,
 * base presence flag and name, memory presence flag and entry, then enabled and date as objects.
 * The modified flag and position are never written, so readState leaves them as the instance
 * already held them, although equals still compares them.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public final class CalcState implements Serializable {
    private Expression engine;
    private NumberDisplayMode displayMode;
    private CalculatorEntry memory;
    private Boolean enabled;
    private NBase base;
    private boolean modified;
    /**
     * Set to -1 by the full constructor and 0 by the no-arg one; not part of the stream format.
     */
    private int position;
    private Date date;

    private final static long serialVersionUID = 8096854747754551310L;

    /**
     * The order of writes here is the order readState expects, so a field added here must be read
     * back at the same point there.
     */
    public void writeState(ObjectOutputStream out) throws IOException {
        Expression.writeNode(engine, out);
        NumberDisplayMode dm = displayMode;
        // A null display mode is written as DECIMAL, so readState's valueOf always receives a name
        // and a round trip turns null into DECIMAL.
        out.writeUTF((dm == null ? NumberDisplayMode.DECIMAL : dm).name());
        // The presence flag comes before the optional name, so readState can tell an absent base
        // from a present one without reading a string.
        out.writeBoolean(base != null);
        if (base != null)
            out.writeUTF(base.name());
        out.writeBoolean(memory != null);
        if (memory != null) {
            memory.writeState(out);
        }
        // writeObject is used for these two so a null value round-trips as null, and readState
        // casts them back.
        out.writeObject(enabled);
        out.writeObject(date);
    }

    // Decodes an obfuscated string by XOR-ing its characters with two alternating masks, from the end.
    public static String decodeString(Object encoded) {
        String s = (String) encoded;
        int length = s.length();
        char[] decodedChars = new char[length];
        // Walks from the last index down, two characters per pass: index i gets the first mask and
        // i-1 the second. For length 3, index 2 gets the first mask, index 1 the second, and index
        // 0 the first, and then next is -1, so the loop breaks.
        int i = length - 1;
        while (i >= 0) {
            char current = s.charAt(i);
            int next = i - 1;
            decodedChars[i] = (char) (current ^ 0x64);
            if (next < 0) {
                break;
            }
            i = next - 1;
            decodedChars[next] = (char) (s.charAt(next) ^ 0x27);
        }
        return new String(decodedChars);
    }

    public Expression getEngine() {
        return engine;
    }

    public void setEngine(Expression engine) {
        this.engine = engine;
    }

    public NumberDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(NumberDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Starts a fresh state with position -1 and modified false; the memory and engine objects are
     * kept by reference, not copied.
     */
    public CalcState(Expression engine, NumberDisplayMode displayMode, CalculatorEntry memory, Boolean enabled, NBase base, Date date) {
        this.engine = engine;
        this.displayMode = displayMode;
        this.memory = memory;
        this.enabled = enabled;
        this.base = base;
        this.date = date;
        this.position = -1;
        this.modified = false;
    }

    /**
     * Leaves every field at its default so readState can fill the instance afterwards.
     */
    public CalcState() {
    }

    public NBase getBase() {
        return base;
    }

    public void setBase(NBase base) {
        this.base = base;
    }

    public CalculatorEntry getMemory() {
        return memory;
    }

    public void setMemory(CalculatorEntry memory) {
        this.memory = memory;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
    
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Reads fields in exactly the order writeState wrote them; the context is passed on to
     * Expression.readNode and CalculatorEntry.readState. An unknown enum name makes valueOf throw
     * IllegalArgumentException.
     */
    public void readState(ObjectInputStream in, Version context) throws IOException, ClassNotFoundException {
        engine = Expression.readNode(in, context);
        displayMode = NumberDisplayMode.valueOf(in.readUTF());
        if (in.readBoolean()) {
            base = NBase.valueOf(in.readUTF());
        } else {
            base = null;
        }
        if (in.readBoolean()) {
            // A new entry is created each time instead of reusing the old memory object, which is
            // dropped.
            memory = new CalculatorEntry();
            memory.readState(in, context);
        } else {
            memory = null;
        }
        enabled = (Boolean) in.readObject();
        date = (Date) in.readObject();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CalcState calcState = (CalcState) o;
        if (modified != calcState.modified)
            return false;
        if (position != calcState.position)
            return false;
        if (engine != null ? !engine.equals(calcState.engine) : calcState.engine != null)
            return false;
        if (displayMode != calcState.displayMode)
            return false;
        if (memory != null ? !memory.equals(calcState.memory) : calcState.memory != null)
            return false;
        if (base != calcState.base)
            return false;
        if (enabled != null ? !enabled.equals(calcState.enabled) : calcState.enabled != null)
            return false;
        return date != null ? date.equals(calcState.date) : calcState.date == null;
    }

}

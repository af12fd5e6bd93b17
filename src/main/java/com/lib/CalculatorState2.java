/*
 * Holds a calculator's mutable state: display, FSE, angle and base settings, editing and inverse
 * flags, the last command and result, and a cursor. It also holds one memory table, a fixed array
 * of slot tables, a sorted list of named entries and a capped history. Subclasses supply error
 * storage, the pending value and result recording, and hasError, clearError and updateBase are
 * built on them. The constructor runs reset, which rebuilds every container and then lets resetAll
 * apply default settings, the default entries x, y and ANSWER_KEY, and an empty history.
 * writeState and readState handle the same fields in the same order, and saveState and loadState
 * only forward to them.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class CalculatorState2 {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SHIFT = 1;
    public static final int STATE_ALPHA = 2;
    public static final String ANSWER_KEY = "0";
    public static final String VARIABLE_X = "x";
    public static final String VARIABLE_Y = "y";
    /**
     * Number of slot tables. The slots array is sized from this value when each instance is
     * created, and every slot loop and index check reads it again.
     */
    public static int memorySlotCount = 10;
    /**
     * Kept in compareEntries order because addEntry inserts each entry at its sorted position.
     * readState instead appends in stream order, which is the order writeState wrote.
     */
    public List entries;
    private NumberDisplayMode displayMode;
    private NumberFSEMode fseMode;
    private boolean editing;
    private boolean inverseMode;
    private TrigonometricMode angleMode;
    private NBase numberBase;
    private boolean numericOnly;
    private CalculatorCommand lastCommand;
    private Expression lastResult;
    private int cursor;
    /**
     * Replaced with a fresh table by reset. copyFrom fills the existing table in place rather than
     * swapping the object.
     */
    private TextTableB memory = null;
    private TextTableB[] slots = new TextTableB[memorySlotCount];
    private List history;

    public abstract CalculatorError getError();

    public abstract void recordResult(Expression expressionNode, NumberDisplayMode numberDisplayMode, NumberFSEMode numberFSEMode);

    public abstract void setError(CalculatorError calculatorError);

    public CalculatorState2() {
        reset();
    }

    /**
     * Orders by typeRank first, then by name. Example: x (rank 1) comes before y (rank 2), y
     * before any other invalid entry (rank 3), and those come before valid entries (rank 4).
     */
    private int compareEntries(SerializableEntry entry1, SerializableEntry entry2) {
        int type1 = typeRank(entry1);
        int type2 = typeRank(entry2);
        if (type1 < type2) {
            return -1;
        }
        if (type1 > type2) {
            return 1;
        }
        // For two entries of equal rank that are not valid, the order is plain string comparison
        // of their names.
        if (!entry1.isValid()) {
            return entry1.getName().compareTo(entry2.getName());
        }
        // For valid entries, names are compared as integers, so "10" sorts after "9". A valid
        // entry whose name is not an integer makes Integer.valueOf throw NumberFormatException.
        int n1 = Integer.valueOf(entry1.getName()).intValue();
        int n2 = Integer.valueOf(entry2.getName()).intValue();
        if (n1 < n2) {
            return -1;
        }
        return n1 == n2 ? 0 : 1;
    }

    /**
     * Creates history, memory and every slot table before calling resetAll, because clearHistory
     * calls clear on history and so needs it to exist. The slots array itself comes from the field
     * initializer, which runs before the constructor body calls this method.
     */
    public void reset() {
        this.displayMode = NumberDisplayMode.DECIMAL;
        this.fseMode = NumberFSEMode.NORMAL;
        this.editing = false;
        this.inverseMode = false;
        // Note that reset sets the angle mode to RADIAN, while resetSettings, which is called right
        // after, sets it to DEGREE.
        this.angleMode = TrigonometricMode.RADIAN;
        this.numberBase = NBase.DEC;
        this.numericOnly = false;
        this.lastCommand = CalculatorCommand.TB;
        this.lastResult = null;
        this.cursor = 0;
        // resetAll calls clearEntries again through resetEntries, which clears the list and
        // re-adds the same three default entries.
        clearEntries();
        this.history = new ArrayList();
        this.memory = new TextTableB();
        for (int i = 0; i < memorySlotCount; i++) {
            this.slots[i] = new TextTableB();
        }
        resetAll();
    }

    public void saveState(ObjectOutputStream output) throws IOException {
        writeState(output);
    }

    /**
     * Scalar settings are copied, and the memory and slot tables are filled in place through their
     * own copyFrom. entries and history are assigned by reference, so both states share the same
     * two lists afterwards.
     */
    public void copyFrom(CalculatorState2 other) {
        this.displayMode = other.displayMode;
        this.fseMode = other.fseMode;
        this.editing = other.editing;
        this.inverseMode = other.inverseMode;
        this.angleMode = other.angleMode;
        this.numberBase = other.numberBase;
        this.numericOnly = other.numericOnly;
        this.lastCommand = other.lastCommand;
        this.lastResult = other.lastResult;
        this.cursor = other.cursor;
        this.memory.copyFrom(other.memory);
        for (int i = 0; i < memorySlotCount; i++) {
            this.slots[i].copyFrom(other.slots[i]);
        }
        this.entries = other.entries;
        this.history = other.history;
    }

    /**
     * slotIndex must be in 0..memorySlotCount-1, otherwise CalculatorException with
     * CalculatorError.L is thrown. Both display and FSE modes are cleared on every call.
     */
    public void setSlot(int slotIndex, Expression expression, ExpressionEngine$ReduceMode reduceMode, ExpressionEngine$ResultComplexity resultComplexity) {
        if (slotIndex < 0 || slotIndex >= memorySlotCount) {
            throw new CalculatorException(CalculatorError.L);
        }
        this.slots[slotIndex].displayMode = null;
        this.slots[slotIndex].fseMode = null;
        // A number node that is zero empties the slot, setting expression, reduce mode and
        // complexity to null, instead of storing the zero. Anything else is stored along with its
        // modes.
        if (!CommandFactory.isNumberNode(expression) || !((EditableNumber) expression).isZero()) {
            this.slots[slotIndex].primaryExpression = expression;
            this.slots[slotIndex].reduceMode = reduceMode;
            this.slots[slotIndex].resultComplexity = resultComplexity;
            return;
        }
        this.slots[slotIndex].primaryExpression = null;
        this.slots[slotIndex].reduceMode = null;
        this.slots[slotIndex].resultComplexity = null;
    }

    public void resetAll() {
        resetSettings();
        resetEntries();
        clearHistory();
    }

    /**
     * Returns the index of the first valid entry, or the list size when none is valid. Valid
     * entries rank last, so this is where the valid block starts.
     */
    public int findFirstNumericIndex() {
        int index = 0;
        for (SerializableEntry entry : (List<SerializableEntry>) this.entries) {
            if (entry.isValid()) {
                return index;
            }
            index++;
        }
        return index;
    }

    public TextTableB getSlot(int n) {
        if (n < 0 || n >= memorySlotCount) {
            throw new CalculatorException(CalculatorError.L);
        }
        return this.slots[n];
    }

    /**
     * Returns the smallest positive integer not used as the name of a valid entry. Example: valid
     * names 1, 2 and 4 give "3". The list is rescanned for each candidate, and the search starts
     * at 1, so "0" is never returned.
     */
    public String nextFreeEntryName() {
        int value = 1;
        while (true) {
            boolean taken = false;
            for (SerializableEntry entry : (List<SerializableEntry>) this.entries) {
                if (entry.isValid() && Integer.valueOf(entry.getName()).intValue() == value) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                return String.valueOf(value);
            }
            value++;
        }
    }

    /**
     * Sets error C when the pending value fails either NumberFormatter check for the given base.
     * Nothing happens when there is no pending value.
     */
    public void updateBase(NBase expectedBase) {
        Expression pendingValue = getPendingValue();
        if (pendingValue != null) {
            if (NumberFormatter.getInstance().exceedsLimit(pendingValue, expectedBase)) {
                setError(CalculatorError.C);
            }
            if (NumberFormatter.getInstance().hasDigitOverflow(pendingValue, expectedBase)) {
                setError(CalculatorError.C);
            }
        }
    }

    public List getHistory() {
        return this.history;
    }

    /**
     * Reuses the existing list when there is one. The three defaults go in through putEntry, so
     * each lands at its sorted position.
     */
    public void clearEntries() {
        if (this.entries == null) {
            this.entries = new ArrayList();
        } else {
            this.entries.clear();
        }
        putEntry("x", null);
        putEntry("y", null);
        putEntry(ANSWER_KEY, null);
    }

    /**
     * Among valid entries, the one named ANSWER_KEY stays with its value set to null, and every
     * other one is removed. After a removal, size shrinks and index steps back, so the element
     * that shifted into the slot is checked next.
     */
    public void clearNumericEntries() {
        int index = 0;
        int size = this.entries.size();
        while (index < size) {
            SerializableEntry entry = (SerializableEntry) this.entries.get(index);
            if (entry.isValid()) {
                if (entry.getName().equals(ANSWER_KEY)) {
                    entry.setValue((Expression) null);
                } else {
                    size--;
                    this.entries.remove(index);
                    index--;
                }
            }
            index++;
        }
    }

    /**
     * Uses the entry that clearEntries always inserts. findEntry returns null if it is absent. A
     * zero number node is stored as null, as in setSlot.
     */
    public void setAnswer(Expression value) {
        SerializableEntry entry = findEntry(ANSWER_KEY);
        if (CommandFactory.isNumberNode(value) && ((EditableNumber) value).isZero()) {
            entry.setValue((Expression) null);
        } else {
            entry.setValue(value);
        }
    }

    public Expression getAnswer() {
        return findEntry(ANSWER_KEY).getValue();
    }

    public Expression getLastResult() {
        return this.lastResult;
    }

    public void setLastResult(Expression lastResult) {
        this.lastResult = lastResult;
    }

    public abstract Expression getPendingValue();

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setLastCommand(CalculatorCommand lastCommand) {
        this.lastCommand = lastCommand;
    }

    /**
     * CalculatorError.I counts as "no error": clearError sets it, and any other value makes this
     * true.
     */
    public boolean hasError() {
        return getError() != CalculatorError.I;
    }

    public CalculatorCommand getLastCommand() {
        return this.lastCommand;
    }

    /**
     * Linear scan by name that returns the first match, or null when no entry has that name.
     */
    public SerializableEntry findEntry(String name) {
        for (SerializableEntry entry : (List<SerializableEntry>) this.entries) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public SerializableEntry getEntry(int index) {
        return (SerializableEntry) this.entries.get(index);
    }

    public List getEntries() {
        return this.entries;
    }

    public void putEntry(String name, Expression value) {
        SerializableEntry entry = new SerializableEntry();
        entry.setName(name);
        entry.setValue(value);
        addEntry(entry);
    }

    /**
     * Returns -1 when no entry has that name.
     */
    public int indexOfEntry(String name) {
        int index = 0;
        for (SerializableEntry entry : (List<SerializableEntry>) this.entries) {
            if (entry.getName().equals(name)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * True only for the entry named ANSWER_KEY. The entry's value is not examined.
     */
    public boolean isZeroEntry(SerializableEntry entry) {
        return entry.getName().equals(ANSWER_KEY);
    }

    /**
     * Example: with valid entries 1 and 3 after x and y, a valid entry 2 is inserted at index 3,
     * just before 3.
     */
    public void addEntry(SerializableEntry entry) {
        this.entries.add(findInsertIndex(entry), entry);
    }

    public void removeEntry(SerializableEntry entry) {
        // Looks the entry up by name, not by identity. If the name is absent, indexOfEntry gives
        // -1 and List.remove(-1) throws IndexOutOfBoundsException.
        this.entries.remove(indexOfEntry(entry.getName()));
    }

    /**
     * The entry is removed under its old name and re-inserted through addEntry, so it moves to the
     * position its new name sorts to.
     */
    public void renameEntry(SerializableEntry entry, String name) {
        this.entries.remove(indexOfEntry(entry.getName()));
        entry.setName(name);
        addEntry(entry);
    }

    private int typeRank(SerializableEntry entry) {
        String name = entry.getName();
        if (!entry.isValid()) {
            if (name.equals(VARIABLE_X)) {
                return 1;
            }
            if (name.equals(VARIABLE_Y)) {
                return 2;
            }
            return 3;
        }
        return 4;
    }

    /**
     * Returns the index of the first existing entry that sorts strictly after the new one, or the
     * size when none does. An entry that ties with existing ones therefore goes after them.
     */
    private int findInsertIndex(SerializableEntry entry) {
        int index = 0;
        int size = this.entries.size();
        for (SerializableEntry candidate : (List<SerializableEntry>) this.entries) {
            if (compareEntries(entry, candidate) < 0) {
                return index;
            }
            index++;
        }
        return size;
    }

    /**
     * getMantissaDigits serves as the history cap here, and -1 means unlimited. The number to drop
     * is computed once, then the oldest entries are taken off the front. Example: 25 entries with
     * a cap of 20 removes 5. A size at or under the cap removes nothing.
     */
    public void trimHistory() {
        int limit = ConstantMemory.getInstance().getMantissaDigits();
        if (limit != -1) {
            int start = 0;
            for (int end = this.history.size() - limit; start < end; start++) {
                this.history.remove(0);
            }
        }
    }

    public void addHistory(Expression expression, NumberDisplayMode displayMode, CalculatorEntry memory, boolean editing, boolean removeDuplicates) {
        if (removeDuplicates) {
            int limit = this.history.size();
            // Only the last 20 history items are searched for duplicates. When one is removed,
            // limit and start both step back so the item that shifted down is still checked.
            for (int start = Math.max(0, limit - 20); start < limit; start++) {
                CalcState existing = (CalcState) this.history.get(start);
                if (existing.getEngine().matchesComparison(expression, Expression.ComparisonType.k)) {
                    // A history item counts as a duplicate only when both memories are null, or
                    // both are present and their expressions match under comparison type k.
                    if (memory == null && existing.getMemory() == null) {
                        limit--;
                        this.history.remove(start);
                        start--;
                    } else if (memory != null && existing.getMemory() != null && memory.getExpression().matchesComparison(existing.getMemory().getExpression(), Expression.ComparisonType.k)) {
                        limit--;
                        this.history.remove(start);
                        start--;
                    }
                }
            }
        }
        // Drops the oldest item when the history is at the cap, so the add below does not push it
        // over. The number base and timestamp are captured at the moment of the call.
        if (ConstantMemory.getInstance().getMantissaDigits() != -1 && this.history.size() >= ConstantMemory.getInstance().getMantissaDigits()) {
            this.history.remove(0);
        }
        Date timestamp = new Date();
        this.history.add(new CalcState(expression, displayMode, memory, Boolean.valueOf(editing), getNumberBase(), timestamp));
    }

    public void clearHistory() {
        this.history.clear();
    }

    public NumberDisplayMode getDisplayMode() {
        return this.displayMode;
    }

    public void setDisplayMode(NumberDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public NumberFSEMode getFseMode() {
        return this.fseMode;
    }

    public void setFseMode(NumberFSEMode fseMode) {
        this.fseMode = fseMode;
    }

    public boolean isEditing() {
        return this.editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isInverse() {
        return this.inverseMode;
    }

    public void clearInverse() {
        this.inverseMode = false;
    }

    public void toggleInverse() {
        this.inverseMode = !this.inverseMode;
    }

    public TrigonometricMode getAngleMode() {
        return this.angleMode;
    }

    public void setAngleMode(TrigonometricMode angleMode) {
        this.angleMode = angleMode;
    }

    public NBase getNumberBase() {
        return this.numberBase;
    }

    public void setNumberBase(NBase numberBase) {
        this.numberBase = numberBase;
    }

    public boolean isNumericOnly() {
        return this.numericOnly;
    }

    public void setNumericOnly(boolean numericOnly) {
        this.numericOnly = numericOnly;
    }

    public void clearError() {
        setError(CalculatorError.I);
    }

    /**
     * NORMAL and FIX both advance to SCI. The cycle is then SCI to ENG to ENG_SYMBOL to NORMAL, and
     * any other mode is left unchanged.
     */
    public void cycleFseMode() {
        switch (this.fseMode) {
            case NORMAL:
                this.fseMode = NumberFSEMode.SCI;
                return;
            case FIX:
                this.fseMode = NumberFSEMode.SCI;
                return;
            case SCI:
                this.fseMode = NumberFSEMode.ENG;
                return;
            case ENG:
                this.fseMode = NumberFSEMode.ENG_SYMBOL;
                return;
            case ENG_SYMBOL:
                this.fseMode = NumberFSEMode.NORMAL;
                return;
            default:
                return;
        }
    }

    public void resetEntries() {
        clearEntries();
    }

    /**
     * Restores default settings only, leaving entries, history, memory and slots untouched. The
     * angle mode becomes DEGREE here.
     */
    public void resetSettings() {
        this.displayMode = NumberDisplayMode.DECIMAL;
        this.fseMode = NumberFSEMode.NORMAL;
        this.editing = false;
        clearInverse();
        this.angleMode = TrigonometricMode.DEGREE;
        this.numberBase = NBase.DEC;
        this.numericOnly = false;
        this.lastCommand = CalculatorCommand.TB;
        this.lastResult = null;
        this.cursor = 0;
    }

    public void loadState(ObjectInputStream input, Version context) throws IOException, ClassNotFoundException {
        readState(input, context);
    }

    /**
     * Must read exactly what writeState writes, in the same order. Enum fields are stored by name,
     * so an unknown name makes valueOf throw IllegalArgumentException.
     */
    public final void readState(ObjectInputStream input, Version context) throws IOException, ClassNotFoundException {
        this.displayMode = NumberDisplayMode.valueOf(input.readUTF());
        this.fseMode = NumberFSEMode.valueOf(input.readUTF());
        this.editing = input.readBoolean();
        this.inverseMode = input.readBoolean();
        this.angleMode = TrigonometricMode.valueOf(input.readUTF());
        this.numberBase = NBase.valueOf(input.readUTF());
        this.numericOnly = input.readBoolean();
        String commandName = (String) input.readObject();
        // The command was written with writeObject as a String that may be null. A null string
        // restores a null command.
        this.lastCommand = commandName != null ? CalculatorCommand.valueOf(commandName) : null;
        this.lastResult = Expression.readNode(input, context);
        this.cursor = input.readInt();
        this.memory.readState(input, context);
        for (int i = 0; i < memorySlotCount; i++) {
            this.slots[i].readState(input, context);
        }
        // Stored entries named x, y or ANSWER_KEY replace the current ones of the same name. All
        // stored entries are appended with add rather than addEntry, and history items are
        // appended to whatever the list already holds.
        int entryCount = input.readInt();
        for (int i = 0; i < entryCount; i++) {
            SerializableEntry entry = new SerializableEntry();
            entry.readFrom(input, context);
            String name = entry.getName();
            if (name.equals(VARIABLE_X) || name.equals(VARIABLE_Y) || name.equals(ANSWER_KEY)) {
                int existingIndex = indexOfEntry(name);
                if (existingIndex != -1) {
                    this.entries.remove(existingIndex);
                }
            }
            this.entries.add(entry);
        }
        int historyCount = input.readInt();
        for (int i = 0; i < historyCount; i++) {
            CalcState state = new CalcState();
            state.readState(input, context);
            this.history.add(state);
        }
    }

    /**
     * Writes the settings, then the memory and slot tables, then a count followed by each entry,
     * then a count followed by each history item. readState depends on this exact layout.
     */
    public final void writeState(ObjectOutputStream output) throws IOException {
        output.writeUTF(this.displayMode.name());
        output.writeUTF(this.fseMode.name());
        output.writeBoolean(this.editing);
        output.writeBoolean(this.inverseMode);
        output.writeUTF(this.angleMode.name());
        output.writeUTF(this.numberBase.name());
        output.writeBoolean(this.numericOnly);
        CalculatorCommand command = this.lastCommand;
        // The command goes out through writeObject rather than writeUTF so that a null command can
        // be stored.
        output.writeObject(command != null ? command.name() : null);
        Expression.writeNode(this.lastResult, output);
        output.writeInt(this.cursor);
        this.memory.writeState(output);
        for (int i = 0; i < memorySlotCount; i++) {
            this.slots[i].writeState(output);
        }
        output.writeInt(this.entries.size());
        for (SerializableEntry entry : (List<SerializableEntry>) this.entries) {
            entry.writeTo(output);
        }
        output.writeInt(this.history.size());
        for (CalcState state : (List<CalcState>) this.history) {
            state.writeState(output);
        }
    }

    /** The angle unit results are shown in. */
    public TrigonometricMode getCurrentMode() {
        return getAngleMode();
    }
}

/*
 * Holds an ordered list of command holders, each carrying either an expression or a single
 * calculator command, and moves that list through Java object streams. writeItems emits a count
 * and then, for each item, a boolean flag followed by either the optional expression or the
 * command's enum name. readItems consumes exactly that layout and rebuilds the list, so the two
 * must change together. copyFrom rebuilds this list from another sequence using new holder objects
 * that take the same expression or command values, and equals compares the lists element by
 * element.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public final class CommandSequence implements Serializable {
    private static final long serialVersionUID = -7309904976856282859L;
    /**
     * Never reassigned in this class, so readItems, copyFrom and clear mutate it in place, and
     * callers holding the list from getItems see those changes.
     */
    private LinkedList<CommandHolder> items = new LinkedList<CommandHolder>();

    /**
     * Existing items are cleared before reading, so a read that fails partway leaves only the
     * items read so far. The version is passed on to TextTableB.readOptional for expression
     * payloads.
     */
    public void readItems(ObjectInputStream objectInputStream, Version version) throws IOException, ClassNotFoundException {
        int readInt = objectInputStream.readInt();
        this.items.clear();
        // Example: a stream with count 2, then true plus an expression, then false plus a command
        // name, yields an expression holder followed by a command holder.
        for (int i = 0; i < readInt; i++) {
            CommandHolder commandHolder = new CommandHolder();
            CommandHolder.setHoldsExpression(commandHolder, objectInputStream.readBoolean());
            if (CommandHolder.holdsExpression(commandHolder)) {
                CommandHolder.setExpression(commandHolder, TextTableB.readOptional(objectInputStream, version));
            } else {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // CalculatorCommand constant.
                CommandHolder.setCommand(commandHolder, CalculatorCommand.valueOf(objectInputStream.readUTF()));
            }
            this.items.add(commandHolder);
        }
    }

    /**
     * If commandSequence is this same object, the clear below empties the list being copied, so
     * the result is empty.
     */
    public void copyFrom(CommandSequence commandSequence) {
        this.items.clear();
        LinkedList<CommandHolder> linkedList = commandSequence.getItems();
        for (CommandHolder commandHolder : linkedList) {
            CommandHolder commandHolder2 = new CommandHolder();
            CommandHolder.setHoldsExpression(commandHolder2, CommandHolder.holdsExpression(commandHolder));
            // The flag is copied first, so this check on the new holder takes the same branch as
            // the source holder.
            if (CommandHolder.holdsExpression(commandHolder2)) {
                CommandHolder.setExpression(commandHolder2, CommandHolder.getExpression(commandHolder));
            } else {
                CommandHolder.setCommand(commandHolder2, CommandHolder.getCommand(commandHolder));
            }
            this.items.add(commandHolder2);
        }
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Writes the layout readItems expects: the item count, then for each item its flag and either
     * the optional expression or the command name written with writeUTF.
     */
    public void writeItems(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.writeInt(this.items.size());
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            CommandHolder commandHolder = (CommandHolder) it.next();
            objectOutputStream.writeBoolean(CommandHolder.holdsExpression(commandHolder));
            if (CommandHolder.holdsExpression(commandHolder)) {
                TextTableB.writeOptional(CommandHolder.getExpression(commandHolder), objectOutputStream);
            } else {
                objectOutputStream.writeUTF(CommandHolder.getCommand(commandHolder).name());
            }
        }
    }

    @Override
    public String toString() {
        // Builds the text from a prefix, each item's own toString with a separator between
        // consecutive items, and a suffix.
        String decodeString = BuildInfo.decodeString("");
        String str = decodeString;
        Iterator it = this.items.iterator();
        // z marks the first item, which gets no separator in front of it.
        boolean z = true;
        while (it.hasNext()) {
            CommandHolder commandHolder = (CommandHolder) it.next();
            if (z) {
                z = false;
            } else {
                str = new StringBuilder().insert(0, str).append(DisplayElement.decodeString((Object) "")).toString();
            }
            str = new StringBuilder().insert(0, str).append(commandHolder.toString()).toString();
        }
        return new StringBuilder().insert(0, str).append(BuildInfo.decodeString("")).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CommandSequence commandSequence = (CommandSequence) obj;
        // Two sequences are equal when their item lists hold equal holders in the same order,
        // which relies on CommandHolder.equals.
        return this.items == null ? commandSequence.items == null : this.items.equals(commandSequence.items);
    }

    public LinkedList<CommandHolder> getItems() {
        return this.items;
    }

    public int size() {
        return this.items.size();
    }

    // Decodes a string keyed by the calling class and method names.
    public static String decryptString(Object obj) {
        // Element 1 of a fresh stack trace is the method that called decryptString, so the key is
        // that caller's class name followed by its method name.
        StackTraceElement caller = new LinkageError().getStackTrace()[1];
        String key = new StringBuffer(caller.getMethodName()).insert(0, caller.getClassName()).toString();
        int lastKeyIndex = key.length() - 1;
        String str = (String) obj;
        int length = str.length();
        char[] cArr = new char[length];
        // Walks the input from the last character backwards, two characters per step, XORing each
        // pair with the same key character but different constants; the key index also moves
        // backwards and wraps to the key's end after passing zero.
        int i = length - 1;
        int keyIndex = lastKeyIndex;
        while (i >= 0) {
            int next = i - 1;
            cArr[i] = (char) (str.charAt(i) ^ key.charAt(keyIndex) ^ 9);
            // With an odd length the final step handles a single character and stops here.
            if (next < 0) {
                break;
            }
            char c = (char) (str.charAt(next) ^ key.charAt(keyIndex) ^ 1);
            i = next - 1;
            keyIndex--;
            cArr[next] = c;
            if (keyIndex < 0) {
                keyIndex = lastKeyIndex;
            }
        }
        return new String(cArr);
    }
}

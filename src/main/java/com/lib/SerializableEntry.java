/*
 * Pairs a name with an Expression and writes them to an object stream as a UTF string followed by
 * the node, reading them back in the same order with a Version passed to the node reader. isValid
 * accepts an entry only when its name passes StringResources.isAllDigits.
 */
package com.lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SerializableEntry {

    private String name;

    private Expression value;

    public void writeTo(ObjectOutputStream out) throws IOException {
        // The order must match readFrom; writeUTF throws NullPointerException on a null name.
        out.writeUTF(name);
        Expression.writeNode(value, out);
    }

    public SerializableEntry(String name, Expression value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Expression getValue() {
        return value;
    }

    public SerializableEntry() {
        super();
    }

    public void readFrom(ObjectInputStream outStream, Version ver) throws IOException,
                                                                          ClassNotFoundException {
        name = outStream.readUTF();
        value = Expression.readNode(outStream, ver);
    }

    public void setValue(Expression value) {
        this.value = value;
    }

    public boolean isValid() {
        String str = name;
        boolean bV = StringResources.isAllDigits(str);
        if (bV) return true;
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Decodes an obfuscated string, keyed by the calling method and class name.
    public static String decryptString(Object str) {
        // Same scheme as ExpressionParser.decryptString but with the method name before the class
        // name and different XOR constants, so the two are not interchangeable.
        StackTraceElement elem = new LinkageError().getStackTrace()[1];
        StringBuffer sb = new StringBuffer(elem.getMethodName()).append(elem.getClassName());
        int keyLen = sb.length();
        int keyIndex = keyLen - 1;
        int len = ((String)str).length();
        char[] array = new char[len];
        int i;
        for(i = len-1; i >= 0;) {
            array[i] = (char)(((String)str).charAt(i) ^ sb.charAt(keyIndex) ^ 13); i--;
            if (i < 0) break;
            array[i] = (char)(((String)str).charAt(i) ^ sb.charAt(keyIndex) ^ 123); i--;
            if (--keyIndex < 0) keyIndex = keyLen - 1;
        }
        return new String(array);
    }


}

/*
 * Holds a titled list of ElementEntry items and offers a static text decoder keyed on whoever
 * calls it. The constructor runs the title once through StringResources.format with no arguments.
 * addItem appends items, and getItems hands back the same list object, so changes made through it
 * show up in the group.
 */
package com.lib;

import java.util.ArrayList;
import java.util.List;

public final class ConstantGroup {

    private String title;
    private List items;

    public ConstantGroup(String title) {
        this.title = StringResources.format(title, new Object[0]);
        items = new ArrayList();
    }

    public String getTitle() {
        return title;
    }

    public void addItem(ElementEntry item) {
        items.add(item);
    }

    public List getItems() {
        return items;
    }

    // Decodes text with a key built from the calling method and class names
    public static String decodeString(Object obj) {
        // Index 1 of the new throwable's stack trace is the method that called decodeString. The
        // same input therefore decodes differently from another method or class, and a call cannot
        // be moved without changing its result.
        Throwable throwable = new LinkageError();
        StackTraceElement element = throwable.getStackTrace()[1];
        StringBuffer sb = new StringBuffer(element.getClassName());
        sb.insert(0, element.getMethodName());
        // The key is the method name followed by the class name.
        String key = sb.toString();
        int keyLen = key.length();
        String str = (String) obj;
        int strLen = str.length();
        char[] chars = new char[strLen];
        int i = strLen - 1;
        int j = keyLen - 1;
        // Walks from the end two characters at a time and uses one key character per pair, with
        // 0x60 for the later character and 0x76 for the earlier. After each pair it steps the key
        // back, wrapping to its end. For length 5 the pairs are 4–3 and 2–1, then index 0 is
        // decoded alone and the break ends the loop.
        while (i >= 0) {
            int n = i - 1;
            char c = (char) (str.charAt(i) ^ key.charAt(j) ^ 0x60);
            chars[i] = c;
            if (n < 0) {
                break;
            }
            char next = (char) (str.charAt(n) ^ key.charAt(j) ^ 0x76);
            i = n - 1;
            j--;
            chars[n] = next;
            if (j < 0) {
                j = keyLen - 1;
            }
        }
        return new String(chars);
    }
}

/*
 * Resolves display text from two resource bundles, a primary and a fallback, and fills in
 * positional placeholders. format and hasKey each load the bundles on first use. When
 * FeatureFlags.isActive() is true, both run an extra lookup before the plain one. lookupBundle
 * reads the primary bundle first and falls back only when that fails. localizePair and
 * buildLocalizedKey assemble longer strings from several lookups, and codeForKey and keyForCode
 * map between fixed keys and codes in steps of three from -24 to 24. The remaining methods are
 * small string, array and time helpers.
 */
package com.lib;

import java.net.URL;
import java.util.ResourceBundle;

public final class StringResources {
 private static final int MAX_DIGITS = 40;
 public static final int SCALE_LIMIT = 350;

 private static final String EMPTY_KEY = "";
 public static final String OPEN_MARK = "";
 public static final String CLOSE_MARK = "";


 private static final String EMPTY_TAG = "";

 private static final int ARG_COUNT = 2;
 public static final String PLACEHOLDER_PREFIX = "";

 /**
  * Both bundles are loaded on the first call to hasKey or format and reused for the rest of the
  * process.
  */
 private static ResourceBundle primaryBundle;
 private static ResourceBundle fallbackBundle;

 public static final Version DEFAULT_FORMAT = new Version(40, 2, 0);

 /**
  * Tests the key against sixteen fixed strings in order; the first match decides the code and no
  * match yields 0. A null key throws NullPointerException from equals.
  */
 public static int codeForKey(String key) {
     int code;
     if (key.equals("")) {
         code = -24;
     } else if (key.equals(SelectionState2.decode(""))) {
         code = -21;
     } else if (key.equals("")) {
         code = -18;
     } else if (key.equals(Expression.decodeText(""))) {
         code = -15;
     } else if (key.equals(SelectionState2.decode(""))) {
         code = -12;
     } else if (key.equals(Expression.decodeText(""))) {
         code = -9;
     } else if (key.equals(SelectionState2.decode(""))) {
         code = -6;
     } else if (key.equals(Expression.decodeText(""))) {
         code = -3;
     } else if (key.equals(SelectionState2.decode(""))) {
         code = 3;
     } else if (key.equals(Expression.decodeText(""))) {
         code = 6;
     } else if (key.equals(SelectionState2.decode(""))) {
         code = 9;
     } else if (key.equals(Expression.decodeText(""))) {
         code = 12;
     } else if (key.equals(SelectionState2.decode(""))) {
         code = 15;
     } else if (key.equals(Expression.decodeText(""))) {
         code = 18;
     } else if (key.equals(SelectionState2.decode(""))) {
         code = 21;
     } else if (key.equals(Expression.decodeText(""))) {
         code = 24;
     } else {
         code = 0;
     }

     return code;
 }

 /**
  * Builds one string from fixed pieces around the formatted text of keys derived from the given
  * key. The middle piece is added only when hasKey confirms its key exists. The other lookups
  * always append something, because format falls back to returning the key.
  */
 private static String buildLocalizedKey(String key) {
     StringBuffer buffer = new StringBuffer();
     buffer.append(SelectionState2.decode(""));
     buffer.append(format(key + Expression.decodeText(""), new Object[0]));
     buffer.append(SelectionState2.decode(""));
     if(hasKey(key + Expression.decodeText(""))) {
         buffer.append(format(key + SelectionState2.decode(""), new Object[0]));
     }

     // append returns the same buffer, so result and buffer are one object and the earlier content
     // is kept.
     StringBuffer result = buffer.append(Expression.decodeText(""));
     result.append(SelectionState2.decode(""));
     result.append(format(key + Expression.decodeText(""), new Object[0]));
     result.append(SelectionState2.decode(""));
     return result.toString();
 }

 /**
  * The plain check is true if either bundle contains the key; ResourceBundle.containsKey also
  * searches parent bundles.
  */
 public static boolean hasKey(String key) {
     if(primaryBundle == null) {
         primaryBundle = ResourceBundle.getBundle(SelectionState2.decode(""));
     }

     if(fallbackBundle == null) {
         fallbackBundle = ResourceBundle.getBundle(Expression.decodeText(""));
     }

     String variantKey;
     if(FeatureFlags.isActive()) {
         variantKey = key + "";
         if(primaryBundle.containsKey(variantKey)) {
             return true;
         }

         if(fallbackBundle.containsKey(variantKey)) {
             return true;
         }
     }

     if(primaryBundle.containsKey(key)) {
         return true;
     } else {
         return fallbackBundle.containsKey(key);
     }
 }

 /**
  * Returns null when neither derived key exists. Otherwise it wraps one or both localized blocks
  * in fixed delimiters. The separator between them is added only when both are present. second may
  * be null, and then only the first key is considered.
  */
 public static String localizePair(String first, String second) {
     first = first + "";
     boolean hasFirst = hasKey(first + Expression.decodeText(""));
     String secondKey = null;
     if(second != null) {
         secondKey = second + "";
     }

     boolean hasSecond;
     if(secondKey != null && hasKey(secondKey + SelectionState2.decode(""))) {
         hasSecond = true;
     } else {
         hasSecond = false;
     }

     if(hasFirst || hasSecond) {
         StringBuffer buffer = new StringBuffer();
         buffer.append(Expression.decodeText(""));
         if(hasFirst) {
             buffer.append(SelectionState2.decode(""));
             buffer.append(buildLocalizedKey(first));
             buffer.append(Expression.decodeText(""));
         }

         if(hasSecond) {
             if(hasFirst) {
                 buffer.append(SelectionState2.decode(""));
             }

             buffer.append(Expression.decodeText(""));
             buffer.append(buildLocalizedKey(secondKey));
             buffer.append(SelectionState2.decode(""));
         }

         buffer.append(Expression.decodeText(""));
         return buffer.toString();
     } else {
         return null;
     }
 }

 /**
  * Unlike hasKey, this asks lookupBundle, which reads the primary bundle first and the fallback
  * only on a miss.
  */
 public static String format(String key, Object... args) {
     if(primaryBundle == null) {
         primaryBundle = ResourceBundle.getBundle(SelectionState2.decode(""));
     }

     if(fallbackBundle == null) {
         fallbackBundle = ResourceBundle.getBundle(Expression.decodeText(""));
     }

     String text = null;
     String placeholder;
     if(FeatureFlags.isActive()) {
         placeholder = key + "";
         text = lookupBundle(placeholder);
     }

     if(text == null) {
         text = lookupBundle(key);
     }

     if(text == null) {
         // When no text is found the key comes back unchanged and the arguments are ignored.
         return key;
     } else {
         // Argument i replaces every occurrence of the fixed prefix followed by i. For two
         // arguments, the placeholder ending in 0 takes args[0] and the one ending in 1 takes
         // args[1]. Each argument must be non-null, since toString is called on it.
         for(int i = 0; i < args.length; ++i) {
             StringBuilder builder = new StringBuilder();
             placeholder = builder.insert(0, SelectionState2.decode("")).append(i).toString();
             text = text.replace(placeholder, args[i].toString());
         }

         return text;
     }
 }

 /**
  * Inverse of codeForKey over the same seventeen codes, 0 included; any other code returns null.
  */
 public static String keyForCode(int code) {
     switch(code) {
         case -24:
             return "";
         case -21:
             return SelectionState2.decode("");
         case -18:
             return "";
         case -15:
             return Expression.decodeText("");
         case -12:
             return SelectionState2.decode("");
         case -9:
             return Expression.decodeText("");
         case -6:
             return SelectionState2.decode("");
         case -3:
             return Expression.decodeText("");
         case 0:
             return "";
         case 3:
             return SelectionState2.decode("");
         case 6:
             return Expression.decodeText("");
         case 9:
             return SelectionState2.decode("");
         case 12:
             return Expression.decodeText("");
         case 15:
             return SelectionState2.decode("");
         case 18:
             return Expression.decodeText("");
         case 21:
             return SelectionState2.decode("");
         case 24:
             return Expression.decodeText("");
         default:
             return null;
     }
 }

 /**
  * ResourceBundle.getString throws MissingResourceException for an absent key. Both catches turn
  * that into null, so a key found in neither bundle yields null.
  */
 private static String lookupBundle(String key) {
     String text;
     try {
         text = primaryBundle.getString(key);
     } catch (Exception e) {
         text = null;
     }

     if(text == null) {
         try {
             text = fallbackBundle.getString(key);
         } catch (Exception e) {
         }
     }

     return text;
 }

 public static URL getResourceUrl(String name) {
     // Uses the system class loader, which returns null when the resource cannot be found.
     return ClassLoader.getSystemClassLoader().getResource(name);
 }

 /**
  * An empty string returns true. Character.isDigit also accepts non-ASCII Unicode digits.
  */
 public static boolean isAllDigits(String text) {
     int length = text.length();

     for(int i = 0; i < length; ++i) {
         if(!Character.isDigit(text.charAt(i))) {
             return false;
         }
     }

     return true;
 }

 /**
  * Returns the first matching position, or -1. A null element throws NullPointerException on
  * intValue.
  */
 public static int indexOfValue(Integer[] values, int value) {
     for(int i = 0; i < values.length; ++i) {
         if(values[i].intValue() == value) {
             return i;
         }
     }

     return -1;
 }

 public static String removeChar(String text, char c) {
     StringBuffer buffer = new StringBuffer(text);

     // Scanning from the end means a deletion never shifts characters that are still to be
     // checked.
     for(int i = text.length() - 1; i >= 0; --i) {
         if(buffer.charAt(i) == c) {
             buffer.deleteCharAt(i);
         }
     }

     return buffer.toString();
 }

 /**
  * Every occurrence is replaced, and the caller's buffer is rewritten in place.
  */
 public static void replaceChar(StringBuffer buffer, char oldChar, char newChar) {
     String replaced = buffer.toString().replace(oldChar, newChar);
     buffer.setLength(0);
     buffer.append(replaced);
 }

 /**
  * Only two specific keys are swapped. Each is replaced by one of two alternatives chosen by a
  * settings flag: isShowOperators for the first, isVibrateOnKey for the second. Every other key is
  * returned unchanged.
  */
 public static String resolveMode(String key) {
     ConstantMemory settings = ConstantMemory.getInstance();
     if(key.equals(SelectionState2.decode(""))) {
         if(settings.isShowOperators()) {
             key = Expression.decodeText("");
         } else {
             key = SelectionState2.decode("");
         }
     } else if(key.equals(Expression.decodeText(""))) {
         if(settings.isVibrateOnKey()) {
             key = SelectionState2.decode("");
         } else {
             key = Expression.decodeText("");
         }
     }

     return key;
 }

 public static String convertSymbol(String symbol) {
     if(symbol.equals(Expression.decodeText(""))) {
         return String.valueOf(ConstantMemory.getInstance().getMinusSign());
     } else {
         // Two symbols are resolved through resolveMode and then formatted; every other symbol is
         // returned as given.
         return !symbol.equals(SelectionState2.decode("")) && !symbol.equals(Expression.decodeText(""))?symbol:format(resolveMode(symbol), new Object[0]);
     }
 }

 public static String stripTrailingDot(String text) {
     // Removes at most one dot, so "3.." becomes "3." and an empty string is returned as is.
     return text.length() > 0 && text.charAt(text.length() - 1) == '.'?text.substring(0, text.length() - 1):text;
 }

 public static boolean endsWith(String text, String suffix) {
     // An empty suffix always matches; a suffix longer than the text never does.
     return text.length() >= suffix.length() && text.substring(text.length() - suffix.length()).equals(suffix);
 }

 public static String repeatChar(char c, int count) {
     StringBuffer buffer = new StringBuffer();

     // A count of zero or less yields an empty string.
     for(int i = 0; i < count; ++i) {
         buffer.append(c);
     }

     return buffer.toString();
 }

 public static void init() {
 }

 public static boolean isOperandStart(String text) {
     // False for an empty string and for text starting with a digit, an ASCII hyphen or U+2212
     // MINUS SIGN. So "-5" and "7" give false, while "x2" gives true.
     return text.length() > 0 && !Character.isDigit(text.charAt(0)) && text.charAt(0) != '-' && text.charAt(0) != '\u2212';
 }

 public static long millisToDays(long millis) {
     // Integer division truncates, so 1.5 days of milliseconds gives 1 and any span under a day
     // gives 0.
     return millis / 86400000L;
 }
}

/*
 * Holds one FileStorage in a static field; getInstance returns null until setInstance has been
 * called. Also carries a caller-keyed string decoder.
 */
package com.lib;

public final class Registry {
   private static FileStorage instance;

   public static void setInstance(FileStorage storage) {
      instance = storage;
   }

   public static FileStorage getInstance() {
      return instance;
   }

   // Decodes an obfuscated string keyed by the calling method and class names.
   public static String xorDecode(Object encoded) {
      StackTraceElement caller;
      // Uses the same pairwise scheme as the decoder in CalcViewState, keyed by the caller's
      // method name plus class name, with 0x7c for the later char of each pair and 0x49 for the
      // earlier one. The output always has the input's length.
      String key = new StringBuffer((caller = new LinkageError().getStackTrace()[1]).getClassName()).insert(0, caller.getMethodName()).toString();
      int lastKeyIndex = key.length() - 1;
      String text = (String)encoded;
      int length = text.length();
      char[] chars = new char[length];
      int index = length - 1;
      int keyIndex = lastKeyIndex;
      while(index >= 0) {
         int previous = index - 1;
         chars[index] = (char)(text.charAt(index) ^ key.charAt(keyIndex) ^ 0x7c);
         if (previous < 0) {
            break;
         }

         char decoded = (char)(text.charAt(previous) ^ key.charAt(keyIndex) ^ 0x49);
         index = previous - 1;
         keyIndex--;
         chars[previous] = decoded;
         if (keyIndex < 0) {
            keyIndex = lastKeyIndex;
         }
      }

      return new String(chars);
   }
}

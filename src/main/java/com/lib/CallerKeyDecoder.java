package com.lib;

public final class CallerKeyDecoder {
   public int count;
   public int marker;

   // The key is the calling method's name followed by its class name
   public static String decodeWithCallerKey(Object enc) {
      StackTraceElement m1 = (new LinkageError()).getStackTrace()[1];
      StringBuffer sb = new StringBuffer(m1.getMethodName());
      sb.append(m1.getClassName());
      int last = sb.length() - 1;
      String s = (String)enc;
      int length = s.length();
      char[] chars = new char[length];
      int i = length - 1;
      int k = last;

      // Walks from the end; each pair of chars shares one key char
      while(i >= 0) {
         int prev = i - 1;
         chars[i] = (char)(s.charAt(i) ^ sb.charAt(k) ^ 53);
         if (prev < 0) {
            break;
         }

         chars[prev] = (char)(s.charAt(prev) ^ sb.charAt(k) ^ 110);
         i = prev - 1;
         if (--k < 0) {
            k = last;
         }
      }

      return new String(chars);
   }
}

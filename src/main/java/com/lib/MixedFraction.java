/*
 * Holds a mixed number as three public BigDecimal fields that any caller may set. The two-argument
 * constructor leaves whole null for a plain fraction, and the copy constructor shares the same
 * BigDecimal references. compareValue orders fractions by NumericEngine.divide3 of numerator over
 * denominator, and toString joins the parts with separators from StringDecoder. decode XORs a
 * string against its caller's method and class names.
 */
package com.lib;

import java.math.BigDecimal;

/** Container class to contain mixed numbers of the form "whole n/m". */
public final class MixedFraction {
  public BigDecimal whole;
  public BigDecimal numerator;
  public BigDecimal denominator;

  public MixedFraction() {}

  public MixedFraction(MixedFraction other) {
    whole = other.whole;
    numerator = other.numerator;
    denominator = other.denominator;
  }

  public MixedFraction(BigDecimal whole, BigDecimal numerator, BigDecimal denominator) {
    this.whole = whole;
    this.numerator = numerator;
    this.denominator = denominator;
  }

  public MixedFraction(BigDecimal numerator, BigDecimal denominator) {
    this.numerator = numerator;
    this.denominator = denominator;
  }

  /** Whether this fraction is 1/1 with no or a zero whole part. */
  public boolean isUnit() {
    // A null numerator or denominator throws here; a whole of null or zero both count as absent.
    return (numerator.compareTo(BigDecimal.ONE) == 0 && denominator.compareTo(BigDecimal.ONE) == 0
        && (whole == null || whole.compareTo(BigDecimal.ZERO) == 0));
  }

  public int compareTo(MixedFraction f) {
    return compareValue(f);
  }

  public int compareValue(MixedFraction f) {
    // Only numerator over denominator is compared; the whole field plays no part.
    BigDecimal posThis = NumericEngine.getInstance().divide3(numerator, denominator);
    BigDecimal posCompare = NumericEngine.getInstance().divide3(f.numerator, f.denominator);
    return posThis.compareTo(posCompare);
  }

  @Override
  public String toString() {
    String r = "";
    if (whole != null) {
      // The separator after the whole part depends on its sign.
      boolean neg = whole.signum() == -1;
      r += whole.toString() + (neg ? StringDecoder.decode("") : StringDecoder.decode(""));
    }
    r += numerator.toString() + StringDecoder.decode("") + denominator.toString();
    return r;
  }

  // XORs the text with the calling method and class name, walking both from the end.
  public static String decode(Object encoded) {
    StackTraceElement caller;
    // Frame 1 of a fresh stack trace is the caller, so the key is that method's name followed by
    // its class name, and the result changes if the call site moves.
    String key = new StringBuffer((caller = new LinkageError().getStackTrace()[1]).getClassName())
        .insert(0, caller.getMethodName()).toString();
    int lastKeyIndex = key.length() - 1;
    String text = (String) encoded;
    int length = text.length();
    char[] chars = new char[length];
    int index = length - 1;
    int keyIndex = lastKeyIndex;
    while (index >= 0) {
      int previous = index - 1;
      // Characters go in pairs from the end: the later one is XORed with the key character and
      // 0x63, the earlier one with the same key character and 0x4a.
      chars[index] = (char) (text.charAt(index) ^ key.charAt(keyIndex) ^ 0x63);
      if (previous < 0) {
        break;
      }
      char c = (char) (text.charAt(previous) ^ key.charAt(keyIndex) ^ 0x4a);
      index = previous - 1;
      keyIndex--;
      chars[previous] = c;
      // The key index drops once per pair and wraps to its last character, so a key of length 5
      // covers ten text characters per cycle.
      if (keyIndex < 0) {
        keyIndex = lastKeyIndex;
      }
    }
    return new String(chars);
  }
}

/*
 * Holds a number as text: a mantissa buffer, an optional suffix buffer that parse fills from the
 * part after 'e', a number base, a separator position in the mantissa and a precision, with -1
 * meaning unset for both ints. parse builds one from a flat string, and toString joins the parts
 * back with separator text. writeOptional and readOptional frame the fields with a presence flag,
 * and readState branches on the stream's format version. deleteRange and stripSign edit the
 * mantissa in place and shift separatorIndex to match.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class DigitBuffer implements Serializable {
   private static final long SERIAL_ID = -706551969778902070L;
   /**
    * Mutable and handed out by getMantissa, so callers that edit the returned buffer change this
    * object directly.
    */
   private StringBuffer mantissa;
   /**
    * Offset into mantissa where toString inserts separator text, or -1 for none.
    */
   public int separatorIndex;
   public int precision;
   private StringBuffer suffix;
   public NBase base;
   /**
    * Sentinel value shared by separatorIndex and precision for "not set".
    */
   public static final int UNLIMITED = -1;

   public DigitBuffer(String m, String s, NBase b, int n, int p) {
      this.mantissa = new StringBuffer(m);
      this.suffix = new StringBuffer(s);
      this.base = b;
      this.separatorIndex = n;
      this.precision = p;
   }

   public void resetIndices() {
      this.separatorIndex = -1;
      this.precision = -1;
   }

   public void setSeparatorIndex(int index) {
      this.separatorIndex = index;
   }

   /**
    * The range must end at or before the separator when one is set, so the separator moves left by
    * the removed length. Example: mantissa "12345" with separatorIndex 3, deleteRange(0, 2) leaves
    * "345" with separatorIndex 1.
    */
   public void deleteRange(int start, int end) {
      Checks.require(this.separatorIndex == -1 || end <= this.separatorIndex);
      this.mantissa.delete(start, end);
      if (this.separatorIndex != -1) {
         this.separatorIndex -= end - start;
      }
   }

   public void setBase(NBase b) {
      this.base = b;
   }

   public NBase getBase() {
      return this.base;
   }

   /**
    * True when the mantissa, after stripTrailingDot, is empty or strips to nothing under
    * stripZeros, and the suffix is empty as well.
    */
   public boolean isEmptyValue() {
      String s = this.mantissa.toString();
      s = StringResources.stripTrailingDot(s);
      return (s.equals("") || NumberFormatter.getInstance().stripZeros(s, 0).equals("")) && (!this.hasSuffix() || this.suffix.toString().equals(""));
   }

   public boolean isBlank() {
      String s = this.mantissa.toString();
      s = StringResources.stripTrailingDot(s);
      return (s.length() == 0 || s.equals("") || NumberFormatter.getInstance().stripZeros(s, 0).equals("")) && (!this.hasSuffix() || this.suffix.toString().equals(""));
   }

   public boolean isEmpty() {
      return this.mantissa.length() == 0 && !this.hasSuffix();
   }

   /**
    * Accepts either the ASCII hyphen or the Unicode minus sign as a leading sign.
    */
   public boolean isNegative() {
      String s;
      return this.mantissa.length() > 0 && ((s = this.mantissa.toString()).charAt(0) == '-' || s.charAt(0) == '−');
   }

   /**
    * True for a bare sign, or for a mantissa that strips to nothing, when the suffix is empty.
    */
   public boolean isSignOnly() {
      String s = this.mantissa.toString();
      s = StringResources.stripTrailingDot(s);
      return (s.equals("-") || s.equals("−") || NumberFormatter.getInstance().stripZeros(s, 0).equals("")) && (!this.hasSuffix() || this.suffix.toString().equals(""));
   }

   public boolean containsEmptyString() {
      String s = this.mantissa.toString();
      return s.indexOf("") != -1;
   }

   /**
    * Removing the leading sign shifts every later character left by one, so a set separatorIndex
    * is decremented to keep pointing at the same digit.
    */
   public void stripSign() {
      if (this.mantissa.length() > 0) {
         char c = this.mantissa.charAt(0);
         if (c == '-' || c == '−') {
            this.mantissa.delete(0, 1);
            if (this.separatorIndex != -1) {
               --this.separatorIndex;
            }
         }
      }

   }

   public DigitBuffer(String m, String s, NBase b) {
      this.mantissa = new StringBuffer(m);
      this.suffix = new StringBuffer(s);
      this.base = b;
      this.separatorIndex = -1;
      this.precision = -1;
   }

   public DigitBuffer(DigitBuffer mb) {
      this();
      this.copyFrom(mb);
   }

   /**
    * Keeps the caller's buffers rather than copying them, so later edits through either reference
    * are shared.
    */
   public DigitBuffer(StringBuffer m, StringBuffer s, NBase b, int n, int p) {
      this.mantissa = m;
      this.suffix = s;
      this.separatorIndex = n;
      this.precision = p;
      this.base = b;
   }

   /**
    * Base starts null here, and readState leaves it null unless the stream supplies one or the
    * mantissa contains A–F.
    */
   public DigitBuffer() {
      this.mantissa = new StringBuffer();
      this.suffix = new StringBuffer();
      this.separatorIndex = -1;
      this.precision = -1;
      this.base = null;
   }

   public DigitBuffer(StringBuffer m, StringBuffer s, NBase b) {
      this.mantissa = m;
      this.suffix = s;
      this.base = b;
      this.separatorIndex = -1;
      this.precision = -1;
   }

   public int getSeparatorIndex() {
      return this.separatorIndex;
   }

   public StringBuffer getMantissa() {
      return this.mantissa;
   }

   public void setMantissa(StringBuffer m) {
      this.mantissa = m;
   }

   public void setSuffix(StringBuffer s) {
      this.suffix = s;
   }

   public boolean hasSuffix() {
      return this.suffix.length() > 0;
   }

   public StringBuffer getSuffix() {
      return this.suffix;
   }

   public int getPrecision() {
      return this.precision;
   }

   public void setPrecision(int p) {
      this.precision = p;
   }

   /**
    * Copies buffer contents into this object's own buffers, so the source's buffers are not shared
    * afterwards. Base is copied as a reference.
    */
   public void copyFrom(DigitBuffer mb) {
      this.mantissa.setLength(0);
      this.mantissa.append(mb.getMantissa());
      this.suffix.setLength(0);
      this.suffix.append(mb.getSuffix());
      this.base = mb.base;
      this.separatorIndex = mb.getSeparatorIndex();
      this.precision = mb.getPrecision();
   }

   /**
    * Same checks as equals, except that null and empty suffixes count as equal through
    * hasSameSuffix. cType is not consulted.
    */
   public boolean isEquivalent(DigitBuffer obj, Expression.ComparisonType cType) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else if (!this.hasSameSuffix(obj)) {
         return false;
      } else if (this.base != obj.base) {
         return false;
      } else if (this.precision != obj.precision) {
         return false;
      } else if (this.separatorIndex != obj.separatorIndex) {
         return false;
      } else if (this.mantissa == null) {
         if (obj.mantissa != null) {
            return false;
         }
      } else if (!this.mantissa.toString().equals(obj.mantissa.toString())) {
         return false;
      }

      return true;
   }

   /**
    * Both sides count as having no suffix when the buffer is null or has length zero. Two such
    * sides match, and otherwise the texts must be equal.
    */
   private boolean hasSameSuffix(DigitBuffer obj) {
      boolean aEmpty = obj.getSuffix() == null || obj.getSuffix().length() == 0 || obj.getSuffix().toString().equals("");
      boolean bEmpty = this.getSuffix() == null || this.getSuffix().length() == 0 || this.getSuffix().toString().equals("");
      if (aEmpty != bEmpty) {
         return false;
      } else {
         return bEmpty || this.getSuffix().toString().equals(obj.getSuffix().toString());
      }
   }

   /**
    * Reads fields in the order writeState writes them. The base is read only for format 19 and
    * later when its flag is set; otherwise it keeps its prior value.
    */
   private void readState(ObjectInputStream in, Version format) throws IOException, ClassNotFoundException {
      this.mantissa.setLength(0);
      this.mantissa.append(in.readUTF());
      this.suffix.setLength(0);
      this.suffix.append(in.readUTF());
      // Streams without feature 31 carry two extra strings; skip them
      if (!format.isAtLeast(31)) {
         in.readUTF();
         in.readUTF();
      }

      this.separatorIndex = in.readInt();
      this.precision = in.readInt();
      if (format.isAtLeast(19) && in.readBoolean()) {
         this.base = NBase.valueOf(in.readUTF());
      }

      // Only the first hyphen is looked at, and a hyphen at index 0 is kept as the sign.
      int indexMinus = this.mantissa.indexOf(String.valueOf('-'));
      if (indexMinus > 0) {
         this.mantissa.deleteCharAt(indexMinus);
         if (this.mantissa.length() == 0) {
            this.mantissa.append("");
         }
      }

      // Any uppercase A–F digit forces HEX, overriding a base read from the stream.
      boolean hasHex = false;
      int i = 0;

      while(i < this.mantissa.length()) {
         char c = this.mantissa.charAt(i);
         if (c >= 'A' && c <= 'F') {
            hasHex = true;
            break;
         }

         ++i;
      }

      if (hasHex) {
         this.base = NBase.HEX;
      }

   }

   /**
    * Clears the buffers in place, so references obtained from getMantissa or getSuffix see the
    * emptied content.
    */
   public void resetWithBase(NBase b) {
      this.mantissa.setLength(0);
      this.suffix.setLength(0);
      this.base = b;
      this.resetIndices();
   }

   /**
    * Always writes the base presence flag, matching what readState expects for format 19 and
    * later.
    */
   private void writeState(ObjectOutputStream out) throws IOException {
      out.writeUTF(this.mantissa.toString());
      out.writeUTF(this.suffix.toString());
      out.writeInt(this.separatorIndex);
      out.writeInt(this.precision);
      out.writeBoolean(this.base != null);
      if (this.base != null) {
         out.writeUTF(this.base.name());
      }

   }

   @Override
   public String toString() {
      String result = this.mantissa.toString();
      // separatorIndex must not exceed the mantissa length, or substring throws
      // StringIndexOutOfBoundsException.
      if (this.separatorIndex != -1) {
         String before = result.substring(0, this.separatorIndex);
         String after = result.substring(this.separatorIndex);
         result = before + ExpressionEvaluator2.toXorString("") + after;
      }

      if (this.suffix.length() > 0) {
         result = result + BuildInfo.decodeString("") + this.suffix.toString();
      }

      return result;
   }

   /**
    * A leading boolean marks presence, so a null value is written as a single false.
    */
   public static void writeOptional(DigitBuffer d, ObjectOutputStream out) throws IOException {
      out.writeBoolean(d != null);
      if (d != null) {
         d.writeState(out);
      }

   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else {
         DigitBuffer other = (DigitBuffer)obj;
         if (this.suffix == null) {
            if (other.suffix != null) {
               return false;
            }
         } else if (!this.suffix.toString().equals(other.suffix.toString())) {
            return false;
         }

         if (this.base != other.base) {
            return false;
         } else if (this.precision != other.precision) {
            return false;
         } else if (this.separatorIndex != other.separatorIndex) {
            return false;
         } else if (this.mantissa == null) {
            if (other.mantissa != null) {
               return false;
            }
         } else if (!this.mantissa.toString().equals(other.mantissa.toString())) {
            return false;
         }

         return true;
      }
   }

   /**
    * Returns null when the presence flag is false; otherwise reads into a fresh instance built
    * with the no-argument constructor.
    */
   public static DigitBuffer readOptional(ObjectInputStream in, Version format) throws IOException, ClassNotFoundException {
      boolean flag = in.readBoolean();
      if (!flag) {
         return null;
      } else {
         DigitBuffer d = new DigitBuffer();
         d.readState(in, format);
         return d;
      }
   }

   /**
    * Example: "12p34e5" gives exponent "5" and body "12p34". The 'p' at index 2 is removed, giving
    * mantissa "1234", separatorIndex 2 and precision 4 - 2 = 2, with base DEC.
    */
   public static DigitBuffer parse(String s) {
      String exponent = "";
      // 101 is the char code of 'e', and only the first occurrence splits off the exponent.
      int posE = s.indexOf(101);
      if (posE != -1) {
         exponent = s.substring(posE + 1);
         s = s.substring(0, posE);
      }

      String sb = "";
      int drop;
      // 112 is the char code of 'p'. Without one, both separatorIndex and precision are -1.
      int posP = s.indexOf(112);
      if (posP != -1) {
         int afterPos = posP + 1;
         sb = s.substring(0, posP);
         sb = sb + s.substring(afterPos, s.length());
         posP = afterPos - 1;
         // Precision is the number of digits after the removed 'p'.
         drop = sb.length() - posP;
      } else {
         sb = s;
         drop = -1;
      }

      return new DigitBuffer(sb, exponent, NBase.DEC, posP, drop);
   }

   // Decodes from the end: the last char with 5, the one before with 44, alternating
   public static String xorDecode(Object enc) {
      String s = (String)enc;
      int length = s.length();
      char[] chars = new char[length];
      int i = length - 1;

      while(i >= 0) {
         chars[i] = (char)(s.charAt(i) ^ 5);
         int prev = i - 1;
         if (prev < 0) {
            break;
         }

         chars[prev] = (char)(s.charAt(prev) ^ 44);
         // Steps back two characters per pass. For odd lengths, index 0 takes the first key; for
         // length 3, indices 2 and 0 use 5 and index 1 uses 44.
         i = prev - 1;
      }

      return new String(chars);
   }
}

/*
 * Pairs two optional expressions with optional modes: a primary expression with a reduce mode and
 * result complexity, and a secondary expression with display and FSE modes. Each of the six fields
 * may be null. writeState and readState stream them in one fixed order, using
 * Expression.writeNode/readNode for the expressions and a boolean flag plus enum name for each
 * mode. readOptional and writeOptional wrap the whole object in a presence flag. equals compares
 * expressions with Expression.equals, while isEquivalent uses matchesComparison with a
 * caller-chosen comparison type.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class TextTableB {
   public Expression primaryExpression;
   public ExpressionEngine$ReduceMode reduceMode;
   public ExpressionEngine$ResultComplexity resultComplexity;
   public Expression secondaryExpression;
   public NumberDisplayMode displayMode;
   public NumberFSEMode fseMode;

   /**
    * Fills only the secondary group and leaves the primary expression and its modes null.
    */
   public TextTableB(Expression r, NumberDisplayMode numberMode, NumberFSEMode fseMode) {
      this.primaryExpression = null;
      this.reduceMode = null;
      this.resultComplexity = null;
      this.secondaryExpression = r;
      this.displayMode = numberMode;
      this.fseMode = fseMode;
   }

   /**
    * Fills only the primary group and leaves the secondary expression and its modes null.
    */
   public TextTableB(Expression p, ExpressionEngine$ReduceMode v, ExpressionEngine$ResultComplexity c) {
      this.primaryExpression = p;
      this.reduceMode = v;
      this.resultComplexity = c;
      this.secondaryExpression = null;
      this.displayMode = null;
      this.fseMode = null;
   }

   public TextTableB(Expression p, ExpressionEngine$ReduceMode v, ExpressionEngine$ResultComplexity c, Expression r, NumberDisplayMode numMode, NumberFSEMode fseMode) {
      this.primaryExpression = p;
      this.reduceMode = v;
      this.resultComplexity = c;
      this.secondaryExpression = r;
      this.displayMode = numMode;
      this.fseMode = fseMode;
   }

   /**
    * Fields start null and are then overwritten by copyFrom, so a null argument throws
    * NullPointerException.
    */
   public TextTableB(TextTableB b) {
      this.copyFrom(b);
   }

   public TextTableB() {
   }

   /**
    * Returns every field to null, the same state the no-argument constructor produces.
    */
   public void clear() {
      this.primaryExpression = null;
      this.reduceMode = null;
      this.resultComplexity = null;
      this.secondaryExpression = null;
      this.displayMode = null;
      this.fseMode = null;
   }

   @Override
   public String toString() {
      // Each null field is rendered through StringDecoder.decode, and BuildInfo.decodeString
      // supplies the text placed between the six parts.
      String result = this.primaryExpression != null ? this.primaryExpression.toString() : StringDecoder.decode("");
      result = result + BuildInfo.decodeString("") + (this.reduceMode != null ? this.reduceMode.name() : StringDecoder.decode(""));
      result = result + BuildInfo.decodeString("") + (this.resultComplexity != null ? this.resultComplexity.name() : StringDecoder.decode(""));
      result = result + BuildInfo.decodeString("");
      result = result + (this.secondaryExpression != null ? this.secondaryExpression.toString() : StringDecoder.decode(""));
      result = result + BuildInfo.decodeString("") + (this.displayMode != null ? this.displayMode.name() : StringDecoder.decode(""));
      result = result + BuildInfo.decodeString("") + (this.fseMode != null ? this.fseMode.name() : StringDecoder.decode(""));
      return result;
   }

   /**
    * Expressions are compared with equals and must be null on both sides or equal. Enum modes are
    * compared by identity.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         TextTableB other = (TextTableB)obj;
         if (this.primaryExpression != null) {
            if (!this.primaryExpression.equals(other.primaryExpression)) {
               return false;
            }
         } else if (other.primaryExpression != null) {
            return false;
         }

         if (this.reduceMode != other.reduceMode) {
            return false;
         } else if (this.resultComplexity != other.resultComplexity) {
            return false;
         } else {
            if (this.secondaryExpression != null) {
               if (!this.secondaryExpression.equals(other.secondaryExpression)) {
                  return false;
               }
            } else if (other.secondaryExpression != null) {
               return false;
            }

            if (this.displayMode != other.displayMode) {
               return false;
            } else {
               return this.fseMode == other.fseMode;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Mirrors equals, but expressions are compared with matchesComparison under cType, so two
    * expressions can pass here while failing equals.
    */
   public boolean isEquivalent(Object obj, Expression.ComparisonType cType) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         TextTableB other = (TextTableB)obj;
         if (this.primaryExpression != null) {
            if (!this.primaryExpression.matchesComparison(other.primaryExpression, cType)) {
               return false;
            }
         } else if (other.primaryExpression != null) {
            return false;
         }

         if (this.reduceMode != other.reduceMode) {
            return false;
         } else if (this.resultComplexity != other.resultComplexity) {
            return false;
         } else {
            if (this.secondaryExpression != null) {
               if (!this.secondaryExpression.matchesComparison(other.secondaryExpression, cType)) {
                  return false;
               }
            } else if (other.secondaryExpression != null) {
               return false;
            }

            if (this.displayMode != other.displayMode) {
               return false;
            } else {
               return this.fseMode == other.fseMode;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Returns null when the presence flag is false; otherwise reads the fields into a fresh empty
    * instance.
    */
   public static TextTableB readOptional(ObjectInputStream in, Version format) throws IOException, ClassNotFoundException {
      boolean flag = in.readBoolean();
      if (!flag) {
         return null;
      } else {
         TextTableB d = new TextTableB();
         d.readState(in, format);
         return d;
      }
   }

   public static void writeOptional(TextTableB d, ObjectOutputStream out) throws IOException {
      out.writeBoolean(d != null);
      if (d != null) {
         d.writeState(out);
      }

   }

   /**
    * Shallow copy: the expression objects become shared with b, so changes to them show through
    * both instances.
    */
   public void copyFrom(TextTableB b) {
      this.primaryExpression = b.primaryExpression;
      this.reduceMode = b.reduceMode;
      this.resultComplexity = b.resultComplexity;
      this.secondaryExpression = b.secondaryExpression;
      this.displayMode = b.displayMode;
      this.fseMode = b.fseMode;
   }

   /**
    * The read order must match writeState exactly. The format is passed only to
    * Expression.readNode, and an enum name unknown to valueOf throws IllegalArgumentException.
    */
   public void readState(ObjectInputStream in, Version format) throws IOException, ClassNotFoundException {
      this.primaryExpression = Expression.readNode(in, format);
      this.reduceMode = in.readBoolean() ? ExpressionEngine$ReduceMode.valueOf(in.readUTF()) : null;
      this.resultComplexity = in.readBoolean() ? ExpressionEngine$ResultComplexity.valueOf(in.readUTF()) : null;
      this.secondaryExpression = Expression.readNode(in, format);
      this.displayMode = in.readBoolean() ? NumberDisplayMode.valueOf(in.readUTF()) : null;
      this.fseMode = in.readBoolean() ? NumberFSEMode.valueOf(in.readUTF()) : null;
   }

   // Decodes from the end: the last char with 72, the one before with 55, alternating
   public static String xorDecode(Object enc) {
      String s = (String)enc;
      int length = s.length();
      char[] chars = new char[length];
      int i = length - 1;

      while(i >= 0) {
         chars[i] = (char)(s.charAt(i) ^ 72);
         int prev = i - 1;
         if (prev < 0) {
            break;
         }

         chars[prev] = (char)(s.charAt(prev) ^ 55);
         // For length 2, index 1 uses 72 and index 0 uses 55. For odd lengths, index 0 ends up
         // using 72.
         i = prev - 1;
      }

      return new String(chars);
   }

   /**
    * Each mode is written as a presence flag followed by its enum name only when non-null, which
    * is the pairing that readState relies on.
    */
   public void writeState(ObjectOutputStream out) throws IOException {
      Expression.writeNode(this.primaryExpression, out);
      out.writeBoolean(this.reduceMode != null);
      if (this.reduceMode != null) {
         out.writeUTF(this.reduceMode.name());
      }

      out.writeBoolean(this.resultComplexity != null);
      if (this.resultComplexity != null) {
         out.writeUTF(this.resultComplexity.name());
      }

      Expression.writeNode(this.secondaryExpression, out);
      out.writeBoolean(this.displayMode != null);
      if (this.displayMode != null) {
         out.writeUTF(this.displayMode.name());
      }

      out.writeBoolean(this.fseMode != null);
      if (this.fseMode != null) {
         out.writeUTF(this.fseMode.name());
      }

   }
}

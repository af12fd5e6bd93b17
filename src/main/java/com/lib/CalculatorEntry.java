/*
 * Pairs an expression tree with a calculator command. readState and writeState serialize the
 * entry, and both must keep the same order: the expression first, then the command name. A new or
 * cleared entry has no expression and command TB. Helpers walk the tree to find the deepest active
 * node and to look for an EditableNumber whose hasPoint() is true. toString builds a text form
 * from the expression and, for commands other than TB, the command name.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class CalculatorEntry implements Serializable {
   private static final long STREAM_VERSION = 8091229789162380340L;
   private Expression expression;
   private CalculatorCommand command;

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (this.getClass() != other.getClass()) {
         return false;
      } else {
         CalculatorEntry entry = (CalculatorEntry)other;
         // The command is compared by reference, which suffices for enum constants. The
         // expressions are compared with equals, and two null expressions count as equal.
         if (this.command != entry.command) {
            return false;
         } else {
            Expression current = this.expression;
            if (current == null) {
               if (entry.expression != null) {
                  return false;
               }
            } else if (!current.equals(entry.expression)) {
               return false;
            }

            return true;
         }
      }
   }

   /**
    * With a null source expression the copy also has none; otherwise Expression.copy(deep) decides
    * how much of the tree is duplicated, while the command is shared.
    */
   public CalculatorEntry(CalculatorEntry source, boolean deep) {
      Expression copied = source.expression;
      if (copied != null) {
         copied = copied.copy(deep);
      } else {
         copied = null;
      }

      this.expression = copied;
      this.command = source.command;
   }

   public void clear() {
      this.expression = null;
      this.command = CalculatorCommand.TB;
   }

   /**
    * Follows findActiveChild from the root until it returns null and returns the last node
    * reached. Returns null when there is no expression or the root is inactive.
    */
   public Expression getFirstNode() {
      StringResources.init();
      Expression node = this.getExpression();
      if (node == null || !node.isActive()) {
         return null;
      } else {
         Expression last = null;
         for(; node != null; node = node.findActiveChild()) {
            last = node;
         }

         return last;
      }
   }

   /**
    * Needs a non-null expression, or it throws NullPointerException. It resets the current tree
    * before activating the target.
    */
   public void attachTo(Expression target) {
      this.getExpression().resetAll();
      target.activate();
   }

   /**
    * Must mirror writeState: the node first, then the command name. An unknown name makes valueOf
    * throw IllegalArgumentException.
    */
   public void readState(ObjectInputStream stream, Version context) throws IOException, ClassNotFoundException {
      this.expression = Expression.readNode(stream, context);
      this.command = CalculatorCommand.valueOf(stream.readUTF());
   }

   public CalculatorEntry() {
      this.expression = null;
      this.command = CalculatorCommand.TB;
   }

   public CalculatorCommand getCommand() {
      return this.command;
   }

   /**
    * Throws NullPointerException when no expression is set.
    */
   public void setExpressionFlag(boolean flag) {
      this.expression.setValidRecursive(flag);
   }

   public boolean isSpecialForm() {
      return this.expression instanceof PlaceholderNode;
   }

   public void writeState(ObjectOutputStream stream) throws IOException {
      Expression.writeNode(this.expression, stream);
      // The command is stored by enum constant name, so renaming a constant breaks reading streams
      // written earlier.
      stream.writeUTF(this.command.name());
   }

   @Override
   public String toString() {
      String text = this.getExpression().toString();
      // Appends a separator and the command name only for commands other than TB. An entry without
      // an expression throws NullPointerException here.
      if (this.command != CalculatorCommand.TB) {
         text = (new StringBuilder()).insert(0, text).append(StringDecoder.decode("")).append(this.command.name()).toString();
      }

      return text;
   }

   public void setCommand(CalculatorCommand command) {
      this.command = command;
   }

   /**
    * Recurses depth first and returns on the first match. An EditableNumber answers with
    * hasPoint() alone, so its own children are never visited. A null argument fails on
    * getChildCount, so hasFlaggedNode throws when no expression is set.
    */
   public boolean containsFlaggedNode(Expression expression) {
      if (expression instanceof EditableNumber) {
         return ((EditableNumber)expression).hasPoint();
      } else {
         for(int i = 0; i < expression.getChildCount(); ++i) {
            if (this.containsFlaggedNode(expression.getChild(i))) {
               return true;
            }
         }

         return false;
      }
   }

   public Expression getExpression() {
      StringResources.init();
      return this.expression;
   }

   public boolean hasFlaggedNode() {
      return this.containsFlaggedNode(this.expression);
   }

   public void setExpression(Expression expression) {
      this.expression = expression;
   }

   // Decodes an obfuscated string keyed by the calling method and class names.
   public static String xorDecode(Object encoded) {
      StackTraceElement caller;
      // Uses the same caller-keyed pairwise scheme as the decoder in CalcViewState, but with 0x46
      // for the later char of each pair and 0x49 for the earlier one.
      String key = new StringBuffer((caller = new LinkageError().getStackTrace()[1]).getClassName()).insert(0, caller.getMethodName()).toString();
      int lastKeyIndex = key.length() - 1;
      String text = (String)encoded;
      int length = text.length();
      char[] chars = new char[length];
      int index = length - 1;
      int keyIndex = lastKeyIndex;
      while(index >= 0) {
         int previous = index - 1;
         chars[index] = (char)(text.charAt(index) ^ key.charAt(keyIndex) ^ 0x46);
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

   // The whole expression being entered, as the memory list stores it into a variable
   public Expression getCurrent() {
      return this.getExpression();
   }
}

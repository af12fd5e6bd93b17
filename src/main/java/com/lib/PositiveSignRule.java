/*
 * Returns 0 when the named row value is strictly positive as a decimal ratio, else -1.
 */
package com.lib;

public final class PositiveSignRule extends ComparatorBase {
   @Override
   public int compare(ExpressionSimplifier context, Expression expression, DataRow row) {
      if (CommandFactory.toDecimalRatio(row.findByName("").value).signum() == 1) {
         return 0;
      }

      return -1;
   }
}

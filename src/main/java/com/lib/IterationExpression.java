/*
 * Derives from the shape of its input a count n between 2 and 20 and produces the variant selected
 * by repeatCount. repeatCountOf reads n from the input command, resolveRepeatCode and isAvailable
 * decide whether the result can be offered, and createCache builds it. In approximate mode, the
 * input's argument is turned once into a polar pair in loopState, either by lockEditing or on
 * first use, and each variant adds repeatCount * 360 / n degrees to its angle. In exact mode, the
 * value is the superclass result, negated when repeatCount is not 0.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;

public final class IterationExpression extends ExpressionEditor {
   private  static final int MAX_COUNT = 20;
   private int repeatCount;
   /**
    * updateState changes this pair in place, so the object passed to the constructor receives the
    * polar values.
    */
   private DecimalPair loopState;



   public IterationExpression(Expression expression, NBase base, int repeatCount, DecimalPair loopState) {
      super(expression, base, NumberFSEMode.NORMAL, null);
      this.trigMode = TrigonometricMode.DEGREE;
      this.displayMode = NumberDisplayMode.DECIMAL;
      this.repeatCount = repeatCount;
      this.loopState = loopState;
   }

   /**
    * Returns -1 when unusable. Otherwise it returns n itself in approximate mode, and in exact
    * mode 1 for odd n and 2 for even n; for example, n = 3 gives 1 and n = 4 gives 2. A cache that
    * is numerically zero gives 1 when approximate and -1 when exact.
    */
   public int resolveRepeatCode() {
      int count = repeatCountOf(this.getInput());
      if(count == -1) {
         return -1;
      } else {
         boolean approximate = ExpressionSimplifier.getInstance().isApproximate();
         if(CommandFactory.hasNumericValue(this.getCache(), BigDecimal.ZERO)) {
            return approximate?1:-1;
         } else if(approximate) {
            return count;
         } else {
            return count % 2 == 1?1:2;
         }
      }
   }

   @Override
   public boolean isAvailable() {
      // Offered only in decimal base, for an input with a computed argument and no variables, and
      // only when resolveRepeatCode finds a usable count.
      if(this.getBase() != NBase.DEC) {
         return false;
      } else {
         Expression input = this.getInput();
         if(input.getArgument() == null) {
            return false;
         } else if(CommandFactory.containsVariable(input)) {
            return false;
         } else {
            return this.resolveRepeatCode() != -1;
         }
      }
   }

   @Override
   public ResultKind getType() {
      return ResultKind.TRIG;
   }

   @Override
   public Expression createCache() {
      this.refreshCache();
      if(this.getSettings().isApproximate()) {
         // Computes the polar pair on first use if lockEditing has not filled it yet.
         if(this.loopState.numerator == null) {
            this.updateState();
         }

         // Offset the stored angle by repeatCount / n of a full turn
         DecimalPair shifted = new DecimalPair();
         shifted.numerator = this.loopState.numerator;
         // The angle is in degrees; for n = 3 and repeatCount = 1 it grows by 360 * 1 / 3 = 120.
         shifted.denominator = this.loopState.denominator.add(NumericEngine.THREE_SIXTY.multiply(BigDecimal.valueOf(this.repeatCount)).divide(BigDecimal.valueOf(repeatCountOf(this.getInput())), NumericEngine.DEFAULT_CONTEXT));
         return this.simplify(this.getSettings().fromComplexValue(shifted, TrigonometricMode.DEGREE));
      } else {
         Expression value = super.createCache();
         // Exact mode produces only two values: the superclass result for repeatCount 0, and its
         // negation for any other count.
         if(this.repeatCount == 0) {
            return value;
         } else {
            return this.getSettings().negate(value);
         }
      }
   }

   private void updateState() {
      ExpressionSimplifier settings = this.getSettings();
      if(settings.isApproximate()) {
         Expression argument = this.getInput().getArgument();
         if(argument != null) {
            DecimalPair polar = settings.toComplexValue(this.simplify(argument), TrigonometricMode.DEGREE);
            this.loopState.numerator = polar.numerator;
            this.loopState.denominator = polar.denominator;
         }
      }

   }

   /**
    * Command mc gives 2 and e gives 3. dC takes n from the numeric value of its primary argument.
    * xb takes n from the denominator of that argument, converting a plain number to a fraction
    * first; for example, 1/4 gives 4. Any other input gives -1.
    */
   public static int repeatCountOf(Expression node) {
      if(!(node instanceof CommandNode)) {
         return -1;
      } else {
         CommandNode commandNode = (CommandNode)node;
         CalculatorCommand command = commandNode.getCommand();
         if(command == CalculatorCommand.mc) {
            return 2;
         } else if(command == CalculatorCommand.e) {
            return 3;
         } else if(command == CalculatorCommand.dC) {
            return repeatCountFromValue(CommandFactory.getPrimaryArgument(commandNode).getArgument());
         } else if(command == CalculatorCommand.xb) {
            Expression exponent = CommandFactory.getPrimaryArgument(commandNode).getArgument();
            if(!CommandFactory.isNumberNode(exponent) && !CommandFactory.isFraction(exponent)) {
               return -1;
            } else {
               MixedFraction fraction;
               if(CommandFactory.isNumberNode(exponent)) {
                  BigDecimal value = CommandFactory.getNumberValue(exponent);
                  NumericEngine engine = CalculatorEngine.getInstance().getDisplaySettings();

                  try {
                     fraction = engine.toFraction(value, false);
                  } catch (CalculatorException e) {
                     return -1;
                  }
               } else {
                  fraction = CommandFactory.getFractionParts(exponent);
               }

               return toRepeatCount(fraction.denominator);
            }
         } else {
            return -1;
         }
      }
   }

   private static int toRepeatCount(BigDecimal value) {
      if(!NumericEngine.getInstance().isInteger(value)) {
         return -1;
      } else {
         // Accepts only integers from 2 to 20 inclusive; 1 and 21 both give -1.
         return value.compareTo(BigDecimal.ONE) <= 0 || value.compareTo(BigDecimal.valueOf(20L)) > 0?-1:value.intValue();
      }
   }

   private static int repeatCountFromValue(Expression node) {
      return !CommandFactory.isNumberNode(node)?-1:toRepeatCount(CommandFactory.getNumberValue(node));
   }

   /**
    * Refreshes the polar pair once editing is locked, so createCache can reuse it.
    */
   @Override
   public void lockEditing() {
      super.lockEditing();
      this.updateState();
   }

   @Override
   public boolean handleAction(ActionType action) {
      boolean handled = super.handleAction(action);
      // Inserting also switches the engine's angle mode to this editor's mode, which the
      // constructor sets to degrees.
      if(action == ActionType.INSERT) {
         CalculatorEngine.getInstance().setAngleMode(this.trigMode);
      }

      return handled;
   }




}

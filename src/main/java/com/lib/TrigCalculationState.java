/*
 * An expression-editor state of result kind TRIG. It evaluates the cached expression in decimal
 * using its stored trigonometric mode. It is available only for a decimal-base input that has an
 * argument, has no variables and contains a command matched by containsSpecialCommand, and only
 * when a trial conversion succeeds. Locking the editor also runs that conversion, and handling the
 * angle toggle passes the mode to the shared engine.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

public final class TrigCalculationState extends ExpressionEditor {
   /**
    * Searches the whole tree. A CommandNode matches on IMAGINARY_UNIT, an ExpressionSequence
    * matches on any J command, and otherwise each child is searched recursively.
    */
   public boolean containsSpecialCommand(Expression expression) {
      if (expression instanceof CommandNode) {
         if (((CommandNode)expression).getCommand() == CalculatorCommand.IMAGINARY_UNIT) {
            return true;
         }
      } else if (expression instanceof ExpressionSequence) {
         ExpressionSequence sequence = (ExpressionSequence)expression;

         for(int i = 0; i < sequence.commandCount(); ++i) {
            if (sequence.getCommand(i) == CalculatorCommand.J) {
               return true;
            }
         }
      }

      for(int i = 0; i < expression.getChildCount(); ++i) {
         if (this.containsSpecialCommand(expression.getChild(i))) {
            return true;
         }
      }

      return false;
   }

   @Override
   public Expression evaluate(NumberFSEMode mode) {
      ExpressionSimplifier context = this.getSettings();
      Expression expression = this.getCache();
      // Only trigMode and the optional digit analyzer come from this state; base, display and
      // format are fixed to decimal and normal.
      ExpressionProcessor processor = new ExpressionProcessor(context, NBase.DEC, NumberDisplayMode.DECIMAL, NumberFSEMode.NORMAL, false, false, false, FractionEditState.NONE, this.trigMode, false);
      if (this.getDigitAnalyzer() != null) {
         processor.setFormatter(this.getDigitAnalyzer());
      }

      return processor.evaluate(expression);
   }

   @Override
   public boolean handleAction(ActionType action) {
      boolean handled = super.handleAction(action);
      // The engine receives trigMode after the parent has handled the action, and the parent's
      // result is returned unchanged.
      if (action == ActionType.TOGGLE_ANGLE) {
         CalculatorEngine.getInstance().setAngleMode(this.trigMode);
      }

      return handled;
   }

   public TrigCalculationState(Expression expression, NBase base, TrigonometricMode trigMode, DecimalPair result) {
      super(expression, base, NumberFSEMode.NORMAL, null);
      this.trigMode = trigMode;
      this.displayMode = NumberDisplayMode.NORMAL;
   }

   @Override
   public void lockEditing() {
      super.lockEditing();
      this.convertToDegrees();
   }

   /**
    * Simplifies the cached expression and converts it to a complex value in degrees. The result is
    * discarded, so the call matters for the CalculatorException it throws when the conversion
    * fails; with no cached expression it does nothing.
    */
   private void convertToDegrees() {
      ExpressionSimplifier context = this.getSettings();
      Expression expression = this.getCache();
      if (expression != null) {
         Expression prepared = this.simplify(expression);
         context.toComplexValue(prepared, TrigonometricMode.DEGREE);
      }

   }

   @Override
   public boolean isAvailable() {
      Expression input = this.getInput();
      Expression argument = input.getArgument();
      // The conversion runs only after every structural check passes, and a CalculatorException
      // from it makes the state unavailable.
      if (argument == null) {
         return false;
      } else if (this.getBase() != NBase.DEC) {
         return false;
      } else if (!this.containsSpecialCommand(input)) {
         return false;
      } else if (CommandFactory.containsVariable(argument)) {
         return false;
      } else {
         try {
            this.convertToDegrees();
            return true;
         } catch (CalculatorException e) {
            return false;
         }
      }
   }

   @Override
   public ResultKind getType() {
      return ResultKind.TRIG;
   }
}

/*
 * Builds a display-ready copy of a calculator expression tree. transformNode dispatches on node
 * kind: numbers are copied and formatted, and sequences, commands and brackets are rebuilt with
 * their children transformed recursively. evaluate sets the evaluating flag, and then summands are
 * regrouped into fractions, their factors and terms are sorted by fixed ranks, roots of negatives
 * become i times a root, and improper fractions or DECIMAL results are reduced or computed through
 * the simplifier. evaluateWithoutSimplify clears the flag and only copies and formats. The mode
 * fields, the evaluating flag and resultIsNumeric are shared state read by formatNumber, so both
 * entry points set them before transforming.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.model.expression.ResultExpressionPostprocessor$BlockSortingValue;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public final class ExpressionProcessor {
    /**
     * Factor ranks used by getPriority and sortBlock, where a lower rank moves a factor further
     * forward: numbers 1, i 2, π 3, e 4, square, cube, fourth and other roots 101 to 104, symbols
     * 201, variables A to D, X and Y 301 to 306, other commands 391, and brackets or nested
     * sequences 401. Ties among roots and among symbols are settled by comparePriority.
     */
    private static final int PRIORITY_VARIABLE_C = 303;

    private static final int PRIORITY_VARIABLE_Y = 306;

    private static final int PRIORITY_SYMBOL = 201;

    private static final int PRIORITY_CUBE_ROOT = 102;

    private static final int PRIORITY_OPERAND = 1;

    private static final int PRIORITY_VARIABLE_A = 301;

    private static final int PRIORITY_OTHER_ROOT = 104;

    private static final int PRIORITY_EULER = 4;

    private static final int PRIORITY_PAREN = 401;

    private static final int PRIORITY_OTHER = 391;

    private static final int PRIORITY_PI = 3;

    private static final int PRIORITY_SQUARE_ROOT = 101;

    private static final int PRIORITY_VARIABLE_D = 304;

    private static final int PRIORITY_IMAGINARY = 2;

    private static final int PRIORITY_VARIABLE_B = 302;

    private static final int PRIORITY_FOURTH_ROOT = 103;

    private static final int PRIORITY_VARIABLE_X = 305;

    /**
     * Optional formatter; while null, getFormatterOrDefault falls back to
     * NumberFormatter.getInstance().
     */
    private NumberFormatter formatter;

    /**
     * True only during evaluate. It selects the restructuring branches in rearrangeBlocks,
     * transformCommand and transformForDisplay, and the result-display step in formatNumber.
     */
    private boolean evaluating;

    /**
     * Simplifier used for block index lookups, term counts, command normalization, negation and
     * complex evaluation.
     */
    private ExpressionSimplifier context;

    private NumberDisplayMode displayMode;

    private NBase base;

    private FractionEditState fractionEditState;

    private NumberFSEMode fseMode;

    private TrigonometricMode trigMode;
    private boolean degreeMode;

    /**
     * Never set by either constructor, so it stays false until setMixedFraction; it enables the
     * split of negative-numerator fractions in transformCommand.
     */
    private boolean allowMixedFraction;

    /**
     * Gates all sorting done by sortBlocks.
     */
    private boolean enabled;
    private boolean autoFraction;

    /**
     * Together with a fractionEditState other than NONE, this triggers applyFractionEdit at the
     * end of evaluate.
     */
    private boolean keepInput;
    private boolean useFraction;

    /**
     * Written by updateNumericFlag and reduceFraction and passed to formatResultDisplay for every
     * number formatted while evaluating.
     */
    private boolean resultIsNumeric;

/**
 * Requires a POWER or ROOT command whose primary argument is a number node. It flips that number's
 * sign in place and returns the same node reformatted; for example, an exponent of -2 becomes 2.
 * When the flipped value is exactly 1, the command is dropped and its detached secondary argument
 * is returned, so a factor with exponent -1 turns into the bare operand.
 */
private Expression negateOperand(Expression expr) {
     Check.that(CommandFactory.isCommandNode(expr));
     CommandNode cmd = (CommandNode) expr;
     CalculatorCommand command = cmd.getCommand();
     Check.that(command == CalculatorCommand.POWER
			|| command == CalculatorCommand.ROOT);
     Expression exponent = CommandFactory.getPrimaryArgument(cmd);
     EditableNumber exponentNumber = (EditableNumber) exponent;

     Check.that(CommandFactory.isNumberNode(exponent));

     BigDecimal v = exponentNumber.getValue();
     v = v.negate();

     // compareTo is used instead of equals so that a scaled value such as 1.0 also counts as one.
     if (v.compareTo( BigDecimal.ONE) == 0) {
       Expression operand = CommandFactory.getSecondaryArgument(cmd);
       operand.setParent(null);
       return operand;
     }

     exponentNumber.setValue(v, true);
     formatNumber(exponentNumber);
     return expr;
   }

public NumberDisplayMode getDisplayMode() {
     return this.displayMode;
   }

public boolean isUseFraction() {
     return this.useFraction;
   }

/**
 * Fully configured instance: enabled starts true, while allowMixedFraction and formatter keep
 * their defaults (false and null).
 */
public ExpressionProcessor(ExpressionSimplifier context, NBase base, NumberDisplayMode displayMode, NumberFSEMode fseMode, boolean keepInput, boolean useFraction, boolean autoFraction, FractionEditState fractionEditState, TrigonometricMode trigMode, boolean degreeMode) {
     this.context = context;

     this.base = base;
     this.displayMode = displayMode;
     this.fseMode = fseMode;
     this.keepInput = keepInput;

     this.useFraction = useFraction;
     this.autoFraction = autoFraction;
     this.fractionEditState = fractionEditState;

     this.trigMode = trigMode;
     this.degreeMode = degreeMode;

     this.enabled = true;
   }
public NumberFSEMode getFseMode() {
     return this.fseMode;
   }

public NBase getBase() {
     return this.base;
   }

/**
 * True only for a POWER or ROOT whose primary argument is a negative number node; rearrangeBlocks
 * uses it to move such factors to the other side of a fraction bar.
 */
private boolean isNegatedNumber(CommandNode term) {

     CalculatorCommand command = term.getCommand();

     if (command == CalculatorCommand.POWER || command == CalculatorCommand.ROOT) {
       Expression exponent = CommandFactory.getPrimaryArgument(term);

       if (CommandFactory.isNumberNode(exponent)) {
         EditableNumber number = (EditableNumber) exponent;
         return number.isNegative();
       }
     }
     return false;
   }

public void setKeepInput(boolean keepInput) {
     this.keepInput = keepInput;
   }

public boolean isKeepInput() {
     return this.keepInput;
   }

public void setFseMode(NumberFSEMode fseMode) {
     this.fseMode = fseMode;
   }

public void setDisplayMode(NumberDisplayMode displayMode) {
     this.displayMode = displayMode;
   }

/**
 * Insertion sort of the factors in the block [start, end) by rank. Number nodes never move
 * themselves, and since no other factor ranks below PRIORITY_OPERAND, a leading number is never
 * passed either. Each other factor moves in front of the first earlier factor with a higher rank,
 * or with an equal rank that comparePriority puts after it. For example, [x, π] with ranks [305,
 * 3] becomes [π, x].
 */
private void sortBlock(SelectionState2 sel) {
     ExpressionSequence seq = (ExpressionSequence) sel.getOwner();

     int start = this.context.findIndex(sel), end = this.context.findEnd(sel);

     List<Integer> priorities = computePriorities(seq, start, end);
     int term;
     for (term = start; term < end; term++) {

       Expression node = seq.getNode(term);

       if (CommandFactory.isNumberNode(node))
         continue;
       int pos;

       // priorities is indexed relative to start and is kept aligned with the sequence by
       // moveElement after every move.
       int id = ((Integer) priorities.get(term - start)).intValue();

       for (pos = start; pos < term; pos++) {
         int other = ((Integer) priorities.get(pos - start)).intValue();
         if (id < other)
           break;
         // Equal ranks keep their current order unless comparePriority gives a strict negative, so
         // the sort is stable for ties.
         if (other == id) {

           int positionCompare = comparePriority(id, node, seq
               .getNode(pos));
           if (positionCompare < 0) {
             break;
           }

         }
       }
       if (pos < term) {

         moveElement(seq, term, pos, priorities, start);
       }
     }
   }

/**
 * end is inclusive here, so start == end means the selected block is one element. When that
 * element, or the owner itself, is a template fraction, its numerator and denominator are sorted
 * separately instead of the block.
 */
private void processBlock(SelectionState2 sel) {
     Expression owner = sel.getOwner();
     int start = this.context.findIndex(sel);
     int end = this.context.findEnd(sel) - 1;

     if (owner instanceof ExpressionSequence && start == end) {
       owner = ((ExpressionSequence) owner).getNode(start);
     }
     if (CommandFactory.isTemplateFraction(owner)) {
       CommandNode cmd = (CommandNode) owner;
       expandPair(cmd);
     } else {
       sortBlock(sel);
     }
   }

/* Sort rank of a factor inside a product; lower ranks move to the front. */
private int getPriority(Expression node) {
     if (CommandFactory.isNumberNode(node)) {
       return PRIORITY_OPERAND;
     }
     if (node instanceof BracketNode) {
       return PRIORITY_PAREN;
     }
     if (CommandFactory.isSequenceNode(node)) {
       return PRIORITY_PAREN;
     }
     // From here on the node is assumed to be a command node; other node kinds would fail this
     // cast.
     CommandNode term = (CommandNode) node;
     CalculatorCommand command = term.getCommand();
     if (command == CalculatorCommand.IMAGINARY_UNIT) {
       return PRIORITY_IMAGINARY;
     }
     if (command == CalculatorCommand.PI) {
       return PRIORITY_PI;
     }
     if (command == CalculatorCommand.EULER) {
       return PRIORITY_EULER;
     }
     if (command == CalculatorCommand.ROOT) {
       // A root is ranked by its degree only when its secondary argument is a number; any other
       // root falls through to the switch below.
       if (CommandFactory.isNumberNode(CommandFactory.getSecondaryArgument(term))) {
         Expression degree = CommandFactory.getPrimaryArgument(term);
         if (CommandFactory.hasNumericValue(degree, NumericEngine.TWO)) {
           return PRIORITY_SQUARE_ROOT;
         }
         if (CommandFactory.hasNumericValue(degree, NumericEngine.THREE)) {
           return PRIORITY_CUBE_ROOT;
         }
         if (CommandFactory.hasNumericValue(degree, NumericEngine.FOUR)) {
           return PRIORITY_FOURTH_ROOT;
         }
         return PRIORITY_OTHER_ROOT;
       }
     } else if (command == CalculatorCommand.POWER) {
       // A power whose secondary argument is a variable shares the symbol rank so that
       // comparePriority orders it by tag alongside plain symbols.
       if (CommandFactory.isVariableNode(CommandFactory.getSecondaryArgument(term))) {
         return PRIORITY_SYMBOL;
       }
     } else if (command == CalculatorCommand.SYMBOL) {
       return PRIORITY_SYMBOL;
     }
     switch (command) {
       case VARIABLE_A:
         return PRIORITY_VARIABLE_A;
       case VARIABLE_B:
         return PRIORITY_VARIABLE_B;
       case VARIABLE_C:
         return PRIORITY_VARIABLE_C;
       case VARIABLE_D:
         return PRIORITY_VARIABLE_D;
       case VARIABLE_X:
         return PRIORITY_VARIABLE_X;
       case VARIABLE_Y:
         return PRIORITY_VARIABLE_Y;
       default:
         return PRIORITY_OTHER;
     }
   }

/**
 * Tie-breaker for factors of equal rank; a negative result means first belongs before second.
 * Roots compare the numeric values that context.normalizeCommand yields for each node. Symbols
 * compare tags as strings, taking the tag from the normalized command when the node is a power
 * rather than a symbol. Every other rank returns 0, which keeps the existing order.
 */
private int comparePriority(int priority, Expression first, Expression second) {
     switch (priority) {
       case PRIORITY_SQUARE_ROOT:
       case PRIORITY_CUBE_ROOT:
       case PRIORITY_FOURTH_ROOT:
         BigDecimal v1 = CommandFactory.getNumberValue(this.context.normalizeCommand((CommandNode) first));
         BigDecimal v2 = CommandFactory.getNumberValue(this.context.normalizeCommand((CommandNode) second));
         return v1.compareTo(v2);
       case PRIORITY_SYMBOL:

         CommandNode cmd1 = (CommandNode) first;
         String tag1;

         if (cmd1.getCommand() == CalculatorCommand.SYMBOL) {
           tag1 = cmd1.getTag();
         } else {
           tag1 = ((CommandNode) this.context.normalizeCommand(cmd1)).getTag();
         }
         CommandNode cmd2 = (CommandNode) second;
         String tag2;
         if (cmd2.getCommand() == CalculatorCommand.SYMBOL) {
           tag2 = cmd2.getTag();
         } else {
           tag2 = ((CommandNode) this.context.normalizeCommand(cmd2)).getTag();
         }

         return tag1.compareTo(tag2);
       default:
         return 0;
     }
   }

/**
 * Moves one factor and its rank together so the two lists stay index-aligned. When moving forward
 * (from < to), removing the node first shifts the target down by one, which the decrement accounts
 * for. sortBlock always moves backwards, so there the target is used unchanged.
 */
private void moveElement(ExpressionSequence seq, int from, int to, List priorities, int start) {
     Expression node = seq.getNode(from);

     seq.removeNode(from);

     int index = from - start;
     int prio = ((Integer) priorities.get(index)).intValue();
     priorities.remove(index);
     if (from < to)
       to--;
     seq.insertNode(to, node);
     priorities.add(to - start, Integer.valueOf(prio));
   }

/**
 * Rank of each node in [start, end); entry 0 belongs to the node at start. The start parameter is
 * advanced by the loop, but only this local copy changes.
 */
private List computePriorities(ExpressionSequence seq, int start, int end) {
     List priorities = new ArrayList();

     for (; start < end; start++) {

       Expression node = seq.getNode(start);
       priorities.add(Integer.valueOf(getPriority(node)));
     }

     return priorities;
   }

/**
 * Takes its modes from the engine. keepInput and degreeMode start false, the fraction edit state
 * starts as NONE, useFraction mirrors isResultValid and autoFraction mirrors isEditing.
 */
public ExpressionProcessor(CalculatorEngine states) {
     this.context = states.getParser();
     this.base = states.getBase();
     this.displayMode = states.getDisplayMode();
     this.fseMode = states.getFseMode();
     this.keepInput = false;

     this.useFraction = states.isResultValid();
     this.autoFraction = states.isEditing();
     this.fractionEditState = FractionEditState.NONE;

     this.trigMode = states.getState().getAngleMode();

     this.degreeMode = false;

     this.enabled = true;
   }

public TrigonometricMode getTrigMode() {
     return this.trigMode;
   }

/**
 * Wraps a value as a decimal-base number and formats it with the current base, display and FSE
 * modes through formatAndReturn.
 */
public EditableNumber createNumber(BigDecimal v) {
     EditableNumber num = new EditableNumber(NBase.DEC);

	num.setValue(v, true);

     return formatAndReturn(num);
   }

/**
 * Precondition: the node is a FRACTION. Each child that is a sequence is sorted from position 0; a
 * child that is a single node needs no ordering and is left as is.
 */
private void expandPair(CommandNode command) {
     Check.that((command.getCommand() == CalculatorCommand.FRACTION));

     Expression child1 = command.getChildAt(0);

     if (child1 instanceof ExpressionSequence) {
       SelectionState2 tworks = new SelectionState2(child1, 0);

       sortBlock(tworks);
     }

     Expression child2 = command.getChildAt(1);

     if (child2 instanceof ExpressionSequence) {
       SelectionState2 tdworks = new SelectionState2(child2, 0);

       sortBlock(tdworks);
     }
   }

private NumberFormatter getFormatterOrDefault() {
     return (this.formatter != null) ? this.formatter : NumberFormatter
         .getInstance();
   }

/**
 * Adds one factor's sort keys to values. Number nodes add nothing. An imaginary unit sets a flag.
 * Known variables, powers of variables and the lettered variable commands store per-variable
 * orders. Roots with a numeric degree of 2, 3 or 4 and a numeric radicand store the radicand. π
 * and e lower otherOrder to at most -1. Every other form forces otherOrder to -2.
 */
private void collectSortingValue(Expression node, ResultExpressionPostprocessor$BlockSortingValue values) {
     if (CommandFactory.isNumberNode(node)) {
       return;
     }
     CalculatorState2 states = CalculatorEngine.getInstance().getState();

     if (CommandFactory.isCommandNode(node)) {
       CommandNode term = (CommandNode) node;
       CalculatorCommand command = term.getCommand();
       if (command == CalculatorCommand.IMAGINARY_UNIT) {
         values.hasImaginaryUnit = true;
       }
       if (command == CalculatorCommand.SYMBOL) {
         String tag = term.getTag();

         // indexOfEntry looks the tag up in the calculator state; -1 means the symbol is not a
         // known entry.
         int index = states.indexOfEntry(tag);
         if (index != -1) {
           values.variableOrders[index] = -1;

           return;
         }
         values.otherOrder = -2;
         return;
       }
       if (command == CalculatorCommand.POWER) {
         Expression operand = CommandFactory.getSecondaryArgument(term);
         Expression exponent = CommandFactory.getPrimaryArgument(term);
         BigDecimal exponentValue = null;
         if (CommandFactory.isNumberNode(exponent))
           exponentValue = CommandFactory.getNumberValue(exponent);
         int index = -1;
         // A command operand, such as a lettered variable, has its order recorded through
         // recordCommandIndex before the checks below. Those checks may still mark the factor as
         // other.
         if (CommandFactory.isCommandNode(operand)) {
           CommandNode operandCommand = (CommandNode) operand;
           recordCommandIndex(values, operandCommand.getCommand(), exponent);
         }

         if (exponentValue == null) {
           values.otherOrder = -2;

           return;
         }
         if (CommandFactory.isVariableNode(operand)) {
           CommandNode variable = (CommandNode) operand;
           String tag = variable.getTag();

           index = states.indexOfEntry(tag);
         } else {
           values.otherOrder = -2;

           return;
         }
         if (index != -1) {
           // The exponent is stored negated: x^3 gives -3 and x^2 gives -2. In an ascending
           // comparison, the higher power therefore sorts first.
           values.variableOrders[index] = -toIntClamped(exponentValue);

           return;
         }
         return;
       }
       if (command == CalculatorCommand.ROOT) {
         Expression radicand = CommandFactory.getSecondaryArgument(term);
         Expression degree = CommandFactory.getPrimaryArgument(term);

         BigDecimal degreeValue = null;

         if (CommandFactory.isNumberNode(degree)) {
           degreeValue = CommandFactory.getNumberValue(degree);
         }
         if (degreeValue != null && CommandFactory.isNumberNode(radicand)) {
           // Degree and radicand are truncated toward zero by toIntClamped, so a degree of 2.5 is
           // also treated as a square root here.
           if (toIntClamped(degreeValue) == 2) {
             values.squareRootValue = toIntClamped(CommandFactory.getNumberValue(radicand));

             return;
           }
           if (toIntClamped(degreeValue) == 3) {
             values.cubeRootValue = toIntClamped(CommandFactory.getNumberValue(radicand));

             return;
           }
           if (toIntClamped(degreeValue) == 4) {
             values.fourthRootValue = toIntClamped(CommandFactory.getNumberValue(radicand));

             return;
           }
           values.otherOrder = -2;

           return;
         }
         values.otherOrder = -2;

         return;
       }
       if (command == CalculatorCommand.VARIABLE_A || command == CalculatorCommand.VARIABLE_B || command == CalculatorCommand.VARIABLE_C || command == CalculatorCommand.VARIABLE_D || command == CalculatorCommand.VARIABLE_X || command == CalculatorCommand.VARIABLE_Y) {
         recordCommandIndex(values, command, null);
         return;
       }
       if (command == CalculatorCommand.PI || command == CalculatorCommand.EULER) {
         values.otherOrder = Math.min(values.otherOrder, -1);
         return;
       }
     }
     values.otherOrder = -2;
   }

/**
 * Converts to int, saturating at the int range and truncating toward zero. For example, 2.7
 * becomes 2, -2.7 becomes -2, and 1E20 becomes Integer.MAX_VALUE. Testing the bounds first keeps
 * intValue from wrapping around.
 */
private int toIntClamped(BigDecimal n) {
     if (n.compareTo(NumericEngine.INT_MAX) == 1) {
       return Integer.MAX_VALUE;
     }
     if (n.compareTo(NumericEngine.INT_MIN) == -1) {
       return Integer.MIN_VALUE;
     }
     BigInteger v = n.toBigInteger();
     return v.intValue();
   }

/**
 * Collects the sort keys for the term at sel into one BlockSortingValue. A fraction factor
 * contributes the elements of both its numerator and its denominator, while any other factor is
 * collected directly.
 */
private List computeBlockValues(SelectionState2 sel) {
     ResultExpressionPostprocessor$BlockSortingValue values = new ResultExpressionPostprocessor$BlockSortingValue(this);

     ExpressionSequence seq = (ExpressionSequence) sel.getOwner();
     int start = this.context.findIndex(sel);
     int end = this.context.findEnd(sel);
     for (; start < end; start++) {
       Expression node = seq.getNode(start);
       if (CommandFactory.isCommandNode(node)) {
         CommandNode term = (CommandNode) node;
         if (term.getCommand() == CalculatorCommand.FRACTION) {
           Expression numerator = term.getChildAt(0);

           if (numerator instanceof ExpressionSequence) {
             collectSortingValues((ExpressionSequence) numerator, values);
           } else {
             collectSortingValue(numerator, values);
           }
           Expression denominator = term.getChildAt(1);
           if (denominator instanceof ExpressionSequence) {
             collectSortingValues((ExpressionSequence) denominator, values);
           } else {
             collectSortingValue(denominator, values);

           }
           continue;
         }
       }
       collectSortingValue(node, values);
     }
     return values.toList();
   }

/**
 * Stores an order for one lettered variable: 1 when there is no operand, the clamped value of a
 * numeric operand, and Integer.MAX_VALUE for a non-numeric operand. Commands other than the six
 * variables are ignored.
 */
public void recordCommandIndex(ResultExpressionPostprocessor$BlockSortingValue values, CalculatorCommand command, Expression operand) {
     int order;

     if (operand == null) {
       order = 1;
     } else if (CommandFactory.isNumberNode(operand)) {
       order = toIntClamped(CommandFactory.getNumberValue(operand));
     } else {
       order = Integer.MAX_VALUE;
     }
     switch (command) {
       case VARIABLE_A:
         values.variableAOrder = order;
         break;
       case VARIABLE_B:
         values.variableBOrder = order;
         break;
       case VARIABLE_C:
         values.variableCOrder = order;
         break;
       case VARIABLE_D:
         values.variableDOrder = order;
         break;
       case VARIABLE_X:
         values.variableXOrder = order;
         break;
       case VARIABLE_Y:
         values.variableYOrder = order;
         break;
       default:
         break;
     }
   }

private void collectSortingValues(ExpressionSequence seq, ResultExpressionPostprocessor$BlockSortingValue values) {
     int length = seq.getChildCount();
     for (int i = 0; i < length; i++) {
       Expression node = seq.getNode(i);
       collectSortingValue(node, values);
     }
   }

/**
 * Insertion sort of the terms of seq by their key lists. Each term moves in front of the first
 * earlier term whose list compares greater. listValues is reordered alongside the sequence so that
 * indexes keep matching terms.
 */
private void sortSubBlocks(ExpressionSequence seq) {
     int length = this.context.countTerms(seq);
     if (length == 1) {
       return;
     }
     List<List<Integer>> listValues = computeSubBlockLists(seq);

     for (int i = 0; i < length; i++) {
       List current = listValues.get(i);
       int newpos = 0;
       while (newpos < i) {
         List comp = listValues.get(newpos);
         if (compareLists(current, comp) < 0)
           break;
         newpos++;
       }
       if (newpos < i) {
         this.context.moveOperand(seq, i, newpos);
         // A move can bring a different term to position 0, so a negative number now at the front
         // is formatted again.
         if (CommandFactory.isNumberNode(seq.getNode(0))) {
           EditableNumber first = (EditableNumber)seq.getNode(0);
            if (first.isNegative()) {
            	formatNumber(first);
           }
         }
         listValues.remove(i);
         listValues.add(newpos, current);
       }
     }
   }

/**
 * Fills the number's digit buffers for the current base, display and FSE modes, honouring the
 * layout's fixed-height flag, and records whether the buffers end in an exponent suffix. While
 * evaluating, result-display formatting follows, with FIX and SCI downgraded to NORMAL for a
 * number that has no value. Outside evaluation, a number without a value only has its buffers
 * normalized.
 */
private void formatNumber(EditableNumber n) {
     NumberFormatter formatter = getFormatterOrDefault();

     KeyLayout layout = KeyLayout.forLayout(ConstantMemory.getInstance()
       .getLayout(), false);

     BigDecimal value = n.getValue();

     if (value != null) {
       if (n.getBuffers() == null)
	    n.setBuffers(new DigitBuffer());

	formatter.formatNumber(n.getValue(), n.getBuffers(), this.base, this.displayMode, this.fseMode, layout
           .isFixedHeight());
	n.setInExponent(n.getBuffers().hasSuffix());
     }

     if (this.evaluating) {
       NumberFSEMode fmode = this.fseMode;
       if (value == null && (this.fseMode == NumberFSEMode.FIX || this.fseMode == NumberFSEMode.SCI))
       {
         fmode = NumberFSEMode.NORMAL;
       }
	formatter.formatResultDisplay(n.getBuffers(), fmode, this.keepInput, this.useFraction, this.resultIsNumeric, this.degreeMode);
       return;
     }
       if (value == null) {
	formatter.normalizeResult(n.getBuffers());
     }
   }

/**
 * Checks the node at pos, which insertOperand has just appended. A function or postfix command
 * that accepts a following argument needs an explicit MULTIPLY in front of it; every other node
 * gets an implicit one.
 */
private CalculatorCommand commandBetween(ExpressionSequence seq, int pos) {
     Expression prev = seq.getNode(pos);
     if (CommandFactory.isCommandNode(prev)) {
       CommandNode cmd = (CommandNode) prev;
       CommandGroup clazz = cmd.getCommand().getGroup();
       if ((clazz == CommandGroup.FUNCTION || clazz == CommandGroup.POSTFIX) &&
         cmd.canAppendNext()) {
         return CalculatorCommand.MULTIPLY;
       }
     }
     return CalculatorCommand.IMPLICIT_MULTIPLY;
   }

/**
 * Lexicographic comparison over the shorter list's length, with null entries counting as 0. Lists
 * that differ only in length compare as equal. For example, [1, -2] against [1, -1] gives -1.
 */
private int compareLists(List first, List second) {
     int min = Math.min(first.size(), second.size());
     for (int i = 0; i < min; i++) {
       Integer left = (Integer) first.get(i);
       int leftValue;
       if (left != null) {
         leftValue = left;
       } else {
         leftValue = 0;
       }
       Integer right = (Integer) second.get(i);
       int rightValue;
       if (right != null) {
         rightValue = right;
       } else {
         rightValue = 0;
       }
       if (leftValue < rightValue) {
         return -1;
       }
       if (leftValue > rightValue) {
         return 1;
       }
     }
     return 0;
   }

/**
 * One key list per term of seq, in term order, reusing a single selection moved along the terms.
 */
private List computeSubBlockLists(ExpressionSequence seq) {
     List lists = new ArrayList();
     int length = this.context.countTerms(seq);

     SelectionState2 sel = new SelectionState2(seq, 0);
     for (int i = 0; i < length; i++) {
       sel.setPosition(i);
       List values = computeBlockValues(sel);
       lists.add(values);
     }
     return lists;
   }

/**
 * First sorts the factors inside each term, or inside a fraction's numerator and denominator, and
 * then sorts the terms against each other. Both steps are skipped while enabled is false.
 */
private void sortBlocks(ExpressionSequence seq) {
     int length = this.context.countTerms(seq);

     SelectionState2 sel = new SelectionState2(seq, 0);
     for (int i = 0; i < length; i++) {
       sel.setPosition(i);
       if (this.enabled) {
         processBlock(sel);
       }
     }
     if (this.enabled) {
       sortSubBlocks(seq);
     }
   }

public void setEnabled(boolean enabled) {
     this.enabled = enabled;
   }

private Expression copyEmptyNode(PlaceholderNode src) {
     return src.copy(false);
   }

private EditableNumber formatAndReturn(EditableNumber num) {
     num = (EditableNumber) num.copy(false);
     formatNumber(num);
     return num;
   }

public FractionEditState getFractionEditState() {
     return this.fractionEditState;
   }

/**
 * Appends val to seq as one more factor. A sequence joined only by implicit multiplication is
 * spliced in flat; any other sequence is wrapped in a bracket node so it stays one factor. Each
 * factor after the first is preceded by IMPLICIT_MULTIPLY, which is upgraded to the operator that
 * commandBetween chooses.
 */
private void insertOperand(ExpressionSequence seq, Expression val) {
     int pos = seq.getChildCount();

     boolean isSub = val instanceof ExpressionSequence;

     if (isSub && allSeparators((ExpressionSequence) val)) {

       ExpressionSequence val2 = (ExpressionSequence) val;
       int length2 = val2.getChildCount();
       for (int i = 0; i < length2; i++) {

         seq.insertNode(pos, val.getChild(i));
         if (pos > 0) {
           seq.insertCommand(pos - 1, CalculatorCommand.IMPLICIT_MULTIPLY);
           CalculatorCommand cmdNew = commandBetween(seq, pos);
           if (cmdNew != CalculatorCommand.IMPLICIT_MULTIPLY) {
             seq.setCommand(pos - 1, cmdNew);
           }
         }
         pos++;
       }
       return;
     }

     if (isSub) {
       BracketNode paren = new BracketNode();
       paren.setNegated(true);
       paren.setEnabled(true);
       paren.setChild(val);
       val = paren;
     }
     seq.insertNode(pos, val);
     if (pos > 0) {
       seq.insertCommand(pos - 1, CalculatorCommand.IMPLICIT_MULTIPLY);
       CalculatorCommand cmdNew = commandBetween(seq, pos);
       if (cmdNew != CalculatorCommand.IMPLICIT_MULTIPLY)
	seq.setCommand(pos - 1, cmdNew);
     }
   }

/**
 * True when every operator is IMPLICIT_MULTIPLY, which includes a sequence with no operators at
 * all.
 */
private boolean allSeparators(ExpressionSequence seq) {
     int length = seq.commandCount();
     for (int i = 0; i < length; i++) {
       if (seq.getCommand(i) != CalculatorCommand.IMPLICIT_MULTIPLY) {
         return false;
       }
     }
     return true;
   }

public void setUseFraction(boolean useFraction) {
     this.useFraction = useFraction;
   }

public boolean isMixedFraction() {
     return this.allowMixedFraction;
   }

/**
 * Appends one finished summand to target, preceded by operator, using the factors in positiveSum
 * as the numerator and those in negativeSum as the denominator. Each factor sequence must be
 * either empty or hold exactly one more node than operators. Leading 1 factors are dropped, and an
 * empty numerator becomes 1. A negative leading number is made positive and operator is flipped. A
 * single factor is unwrapped. A non-empty denominator produces a FRACTION command.
 */
private void mergeSums(ExpressionSequence target, CalculatorCommand operator, ExpressionSequence positiveSum, ExpressionSequence negativeSum) {
     Expression subDivIn = negativeSum, subDivIn0 = positiveSum;
     int length0 = positiveSum.getChildCount();

     Check.that((length0 == 0 && positiveSum.commandCount() == 0 || positiveSum
       .getChildCount() == positiveSum.commandCount() + 1));

     Check.that((negativeSum.getChildCount() == 0 && negativeSum
       .commandCount() == 0 || negativeSum.getChildCount() == negativeSum
       .commandCount() + 1));

     removeLeadingOne(positiveSum);
     removeLeadingOne(negativeSum);

     if (positiveSum instanceof ExpressionSequence && positiveSum
       .getChildCount() == 0)
     {

       positiveSum.insertNode(0, createNumber(BigDecimal.ONE));
     }

     int totalElements = target.getChildCount();
     Expression od;
     // No denominator: the sign is moved onto the operator only when target already has a term.
     // For example, a summand -3 after "a" with PLUS becomes "a - 3".
     if (negativeSum.getChildCount() == 0) {

         if (CommandFactory.isNumberNode(positiveSum.getChild(0))) {
         EditableNumber n = (EditableNumber) positiveSum.getChild(0);
         if (n.isNegative())
           if (totalElements > 0) {
             n.negate();
             formatNumber(n);
             if (operator == CalculatorCommand.PLUS) {
               operator = CalculatorCommand.MINUS;
             } else {
               operator = CalculatorCommand.PLUS;
             }
           }
       }
       if (positiveSum.getChildCount() >= 2 && CommandFactory.isOneValue(positiveSum.getNode(0)) &&
         positiveSum.getCommand(0) == CalculatorCommand.IMPLICIT_MULTIPLY)
       {

         positiveSum.removeNode(0);
         positiveSum.removeAt(0);
       }
       if (positiveSum.getChildCount() == 1) {
         od = positiveSum.getChild(0);
       } else {
         od = positiveSum;
       }
     } else {

       // With a denominator, the sign is flipped even for the first term. The resulting MINUS on
       // an empty target is handled by the placeholder below.
       if (CommandFactory.isNumberNode(positiveSum.getChild(0))) {
         EditableNumber n = (EditableNumber) positiveSum.getChild(0);
         if (n.isNegative()) {
           n.negate();
           formatNumber(n);
           if (operator == CalculatorCommand.PLUS) {
             operator = CalculatorCommand.MINUS;
           } else {
             operator = CalculatorCommand.PLUS;
           }
         }
       }

       if (positiveSum.getChildCount() >= 2 &&
         CommandFactory.hasNumericValue(positiveSum.getNode(0), BigDecimal.ONE) &&
         positiveSum.getCommand(0) == CalculatorCommand.IMPLICIT_MULTIPLY) {

         positiveSum.removeNode(0);
         positiveSum.removeAt(0);
       }
       if (negativeSum.getChildCount() >= 2 &&
         CommandFactory.hasNumericValue(negativeSum.getNode(0), BigDecimal.ONE) &&
         negativeSum.getCommand(0) == CalculatorCommand.IMPLICIT_MULTIPLY)
       {
         negativeSum.removeNode(0);
         negativeSum.removeAt(0);
       }
       if (positiveSum.getChildCount() == 1) {
         subDivIn0 = positiveSum.getChild(0);
       }

       // Brackets are removed from the numerator and the denominator because the fraction bar
       // already groups them.
       if (subDivIn0 instanceof BracketNode) {
         subDivIn0 = subDivIn0.getChild(0);
       }
       if (negativeSum.getChildCount() == 1) {
         subDivIn = negativeSum.getChild(0);
       }

       Expression subDivInSub = subDivIn instanceof BracketNode ? subDivIn.getChild(0) : subDivIn;

       CommandNode div = new CommandNode();
       div.setCommand(CalculatorCommand.FRACTION);
       div.insertChild(0, subDivIn0);
       div.insertChild(1, subDivInSub);
       od = div;
     }
     // A leading MINUS needs a left operand, so an empty placeholder is inserted first, giving "□
     // - summand".
     if (totalElements == 0 && operator == CalculatorCommand.MINUS) {

       totalElements++;
       target.insertNode(0, new PlaceholderNode());
     }
     if (totalElements > 0) {
       target.addCommand(operator);
     }

     // A multi-factor summand is spliced in node by node, together with its own operators, so that
     // target stays one flat sequence.
     if (od instanceof ExpressionSequence) {
       int length = od.getChildCount();
       for (int i = 0; i < length; i++) {
         target.addNode(od.getChild(i));
         if (i < length - 1) {
           target.addCommand(((ExpressionSequence) od).getCommand(i));
         }
       }
     } else {
       target.addNode(od);
     }
   }

public void setBase(NBase base) {
     this.base = base;
   }

public boolean isDegreeMode() {
     return this.degreeMode;
   }

/**
 * Drops a leading factor equal to 1 and the operator after it, so "1·x" becomes "x". A lone 1 is
 * kept because fewer than two nodes return early.
 */
private void removeLeadingOne(ExpressionSequence seq) {
     if (seq.getChildCount() < 2)
       return;
     Expression first = seq.getNode(0);
     if (CommandFactory.isNumberNode(first) && first.matchesComparison(CommandFactory.NUMBER1, Expression.ComparisonType.EQUAL)) {
       seq.removeNode(0);
       seq.removeAt(0);
     }
   }

public void setTrigMode(TrigonometricMode trigMode) {
     this.trigMode = trigMode;
   }

/**
 * Puts every nested sequence among the factors into a bracket node, so that it is shown grouped
 * inside the product.
 */
private void wrapSubBlocks(ExpressionSequence seq) {
     int length = seq.getChildCount();

     for (int i = 0; i < length; i++) {

       Expression node = seq.getNode(i);
       if (node instanceof ExpressionSequence) {
         BracketNode paren = new BracketNode();
         paren.setNegated(true);
         paren.setEnabled(true);

         seq.removeNode(i);
         paren.setChild(node);
         seq.insertNode(i, paren);
       }
     }
   }

/* Splits each summand into numerator and denominator factors and rebuilds it as a fraction. */
private Expression rearrangeBlocks(ExpressionSequence seq) {
     // For example, nodes [a, b, c] with operators [DIVIDE, PLUS] proceed as follows. a goes to
     // pos and b goes to neg. At c the PLUS finishes the summand, producing a/b. c then starts a
     // new pos, and the final mergeSums gives the result "a/b + c".
     if (this.evaluating) {
       ExpressionSequence result = new ExpressionSequence();

       int length = seq.getChildCount();

       ExpressionSequence pos = new ExpressionSequence();
       ExpressionSequence neg = new ExpressionSequence();

       CalculatorCommand lastSign = CalculatorCommand.PLUS;

       for (int i = 0; i < length; i++) {
         Expression child = seq.getNode(i);

         child = transformNode(child);

         CalculatorCommand sign;
         if (i > 0) {
           sign = seq.getCommand(i - 1);
         } else {
           sign = CalculatorCommand.MULTIPLY;
         }
         CalculatorCommand operator;

         // A multiplicative operator keeps the current summand open, and the summand's sign
         // carries over; a PLUS or MINUS flushes the previous summand under the sign it started
         // with.
         if (sign != CalculatorCommand.PLUS && sign != CalculatorCommand.MINUS) {
           operator = sign;
           sign = lastSign;
         } else {
           mergeSums(result, lastSign, pos, neg);
           operator = CalculatorCommand.MULTIPLY;
           pos = new ExpressionSequence();
           neg = new ExpressionSequence();
         }

         if (CommandFactory.isCommandNode(child)) {
           CommandNode term = (CommandNode) child;

           // A factor with a negative exponent switches sides: multiplied by x^-2, it becomes x^2
           // in the denominator, and divided by it, x^2 moves to the numerator.
           if (isNegatedNumber(term)) {
             child = negateOperand(child);

             if (operator != CalculatorCommand.DIVIDE) {
               operator = CalculatorCommand.DIVIDE;
             } else {
               operator = CalculatorCommand.MULTIPLY;
             }
           }
         }

         if (operator == CalculatorCommand.DIVIDE) {
           insertOperand(neg, child);
         } else {
           insertOperand(pos, child);
         }
         lastSign = sign;
       }
       wrapSubBlocks(pos);
       wrapSubBlocks(neg);

       mergeSums(result, lastSign, pos, neg);

       // A single summand is returned on its own and detached from the temporary sequence; only a
       // multi-term result goes through block sorting.
       if (result.getChildCount() == 1) {
         Expression top = result.getChild(0);
         top.setParent(null);
         if (CommandFactory.isBlankNode(top)) {
           CommandNode cmd = (CommandNode) top;
           expandPair(cmd);
         }
         return top;
       }

       sortBlocks(result);
       return result;
     }
     // Outside evaluation, the sequence is copied one to one, with each child transformed and
     // every operator kept.
     ExpressionSequence expr = new ExpressionSequence();
     int count = seq.getChildCount();
     for (int i = 0; i < count; i++) {
       Expression child = seq.getNode(i);
       child = transformNode(child);
       expr.insertNode(i, child);
       if (i < count - 1)
         expr.insertCommand(i, seq.getCommand(i));
     }
     return expr;
   }

public boolean isAutoFraction() {
     return this.autoFraction;
   }

/**
 * While evaluating, the following cases are rewritten. A power or root with primary argument 1
 * becomes its operand. The square root of a negative constant becomes i, or √n·i. A power or root
 * with a numeric degree is rebuilt from transformed parts. With allowMixedFraction set, a fraction
 * with a negative number numerator becomes "□ - fraction". Any other command is copied with
 * transformed children and passed through simplifyPair. Outside evaluation, every command is
 * copied as is.
 */
private Expression transformCommand(CommandNode command) {
     CalculatorCommand name = command.getCommand();

     if (this.evaluating) {
        if ((name == CalculatorCommand.POWER || command.getCommand() == CalculatorCommand.ROOT) &&
         CommandFactory.isOneValue(CommandFactory.getPrimaryArgument(command))) {

         Expression operand = CommandFactory.getSecondaryArgument(command);
         operand = transformNode(operand);
         operand.setParent(null);
         return operand;
       }

       if (isRootOfNegative(command) && this.evaluating) {
         CommandNode newExpr = new CommandNode();
         newExpr.setCommand( CalculatorCommand.IMAGINARY_UNIT);
         Expression radicand = CommandFactory.getSecondaryArgument(command);
         // √-1 becomes i alone. Otherwise the radicand is negated, for example √-4 becomes √4·i,
         // and the degree 2 is formatted in PLAIN mode for both formatting passes.
         if (CommandFactory.isMinusOne(radicand)) {
           return newExpr;
         }
         ExpressionSequence groupNode = new ExpressionSequence();
         NumberFSEMode origFseMode = this.fseMode;
         this.fseMode = NumberFSEMode.PLAIN;
         EditableNumber val2 = createNumber(NumericEngine.TWO);
         formatNumber(val2);
         this.fseMode = origFseMode;
         radicand = radicand.copy(false);
         radicand = this.context.negate(radicand);
         radicand = transformNode(radicand);
         groupNode.insertNode(0, CommandFactory.makeRoot(radicand, val2));
         groupNode.insertCommand(0, CalculatorCommand.IMPLICIT_MULTIPLY);
         groupNode.insertNode(1, newExpr);
         return groupNode;
       }
       if (name == CalculatorCommand.ROOT || name == CalculatorCommand.POWER) {
         Expression arg1 = CommandFactory.getSecondaryArgument(command);
         Expression arg2 = CommandFactory.getPrimaryArgument(command);

         if (CommandFactory.isNumberNode(arg2)) {
           Expression degree;
           // Single-character degrees are formatted in PLAIN mode, and the previous FSE mode is
           // restored right after.
           if (CommandFactory.isSingleCharValue(arg2)) {
             NumberFSEMode origFseMode = this.fseMode;
             this.fseMode = NumberFSEMode.PLAIN;
             degree = transformNode(arg2);
             this.fseMode = origFseMode;
           } else {
             degree = transformNode(arg2);
           }
           arg1 = transformNode(arg1);
           if (name == CalculatorCommand.ROOT) {
             if (!this.evaluating && CommandFactory.isTwo(arg2)) {
               return CommandFactory.makeUnary(CalculatorCommand.SQUARE_ROOT, arg1);
             }
             return CommandFactory.makeRoot(arg1, degree);
           }
           return CommandFactory.makePower(arg1, degree);
         }
       }
       if (this.allowMixedFraction && name == CalculatorCommand.FRACTION) {
         Expression cnumerator = command.getChildAt(0);
         if (CommandFactory.isNumberNode(cnumerator)) {
           EditableNumber n = (EditableNumber) cnumerator;
           if (n.isNegative()) {
             // The numerator is copied before its sign is toggled, so the input tree keeps its
             // negative value.
             ExpressionSequence sub = new ExpressionSequence();
             sub.insertNode(0, new PlaceholderNode());
             sub.insertCommand(0, CalculatorCommand.MINUS);
             CommandNode desc = new CommandNode();
             desc.setCommand(CalculatorCommand.FRACTION);
             cnumerator = cnumerator.copy(false);
	     n = (EditableNumber)cnumerator;
		n.toggleSign();
             formatNumber(n);
             Expression denominator = transformNode(command.getChildAt(1));
             desc.insertChild(0, cnumerator);
             desc.insertChild(1, denominator);
             sub.insertNode(1, desc);
             return sub;
           }
         }
       }
       CommandNode result = new CommandNode();
       result.setTag(command.getTag());
       result.setCommand(name);
       int count = command.getChildCount();
       for (int j = 0; j < count; j++) {
         Expression child = command.getChildAt(j);

         child = transformNode(child);
         result.insertChild(j, child);
       }
       simplifyPair(result);
       return result;
     }
     CommandNode expr = new CommandNode();
     expr.setTag(command.getTag());
     expr.setCommand(name);
     int length = command.getChildCount();
     for (int i = 0; i < length; i++) {
       Expression child = command.getChildAt(i);
       child = transformNode(child);
       expr.insertChild(i, child);
     }
     return expr;
   }

/**
 * Evaluates the expression numerically with context.toComplexValue under the current angle mode,
 * turns the resulting pair back into an expression and formats its numbers.
 */
private Expression evaluateAndFormat(Expression expr) {
     return formatNumbers(CommandFactory.fromPair(this.context.toComplexValue(expr, this.trigMode)));
   }

/**
 * True only for a FRACTION whose numerator is the value one and whose denominator is a number
 * node, such as 1/3.
 */
private boolean isFractionPair(Expression value) {
     if (!CommandFactory.isCommandNode(value))
       return false;
     CommandNode pair = (CommandNode) value;
     if (pair.getCommand() != CalculatorCommand.FRACTION)
       return false;

     Expression child1 = pair.getChildAt(0);

     if (!CommandFactory.isOneValue(child1))
       return false;

     Expression child2 = pair.getChildAt(1);

     if (!CommandFactory.isNumberNode(child2))
       return false;
     return true;
   }

/**
 * Expects number nodes as numerator and denominator. It divides the absolute numerator, floors the
 * quotient, takes the remainder and then puts the sign back on the quotient only. For example,
 * -7/3 gives the quotient 2 and remainder 1, and results in the mixed fraction (-2, 1, 3). When
 * the remainder is 0, as with 6/3, a plain number 2 is returned and resultIsNumeric follows
 * autoFraction.
 */
private Expression reduceFraction(Expression value) {
     int posN = 0;

     Expression child1 = value.getChild(posN);

     EditableNumber res = (EditableNumber) child1;

     BigDecimal numval = res.getValue();
     int sign = 0;
     if (numval.signum() == -1) {
       numval = numval.negate();
       sign = 1;
     }

     int posD = 1;

     Expression child2 = value.getChild(posD);

     res = (EditableNumber) child2;

     BigDecimal denval = res.getValue();

     NumericEngine math = NumericEngine.getInstance();

     BigDecimal quot = math.floor(math.divide3(numval, denval));

     BigDecimal rem = math.subtract2(numval, math.multiply2(quot, denval));

     if (sign != 0) {
       quot = quot.negate();
     }
     if (rem.signum() == 0) {
       this.resultIsNumeric = this.autoFraction;
       return createNumber(quot);
     }

     CommandNode result = new CommandNode();
     result.setCommand(CalculatorCommand.MIXED_FRACTION);
     Expression qnew = createNumber(quot);
     Expression rnew = createNumber(rem);
     Expression dnew = createNumber(denval);

     result.insertChild(0, qnew);
     result.insertChild(1, rnew);
     result.insertChild(2, dnew);
     return result;
   }

/**
 * Numbers are copied and formatted with useFraction as it stands. For every other node kind,
 * useFraction is forced to false for the whole recursive rebuild and restored in the finally
 * block, even when an exception is thrown. A node of an unhandled kind reaches Check.fail with its
 * description.
 */
private Expression transformNode(Expression expr) {
     if (CommandFactory.isNumberNode(expr)) {
       return formatAndReturn((EditableNumber) expr);
     }

     boolean fvalue = this.useFraction;
     this.useFraction = false;
     try {
       if (expr instanceof PlaceholderNode) {
         return copyEmptyNode((PlaceholderNode) expr);
       }
       if (expr instanceof ExpressionSequence) {
         return rearrangeBlocks((ExpressionSequence) expr);
       }
       if (expr instanceof CommandNode) {
         return transformCommand((CommandNode) expr);
       }
       if (expr instanceof BracketNode) {
         return copyGroup((BracketNode) expr);
       }
     } finally {
       this.useFraction = fvalue;
     }
     Check.fail((CalculationTask.xorDecode("") + (
       (expr != null) ? expr.toString() :
       SystemInfo.decodeString(""))));

     return null;
   }

/**
 * True only for a ROOT of degree 2 whose radicand is a single term, contains no variable, and has
 * a negative number at position 0.
 */
private boolean isRootOfNegative(Expression command) {
     if (!CommandFactory.isCommandNode(command)) {
       return false;
     }
     CommandNode cmd = (CommandNode) command;
     if (cmd.getCommand() != CalculatorCommand.ROOT) {
       return false;
     }
     Expression radicand = CommandFactory.getSecondaryArgument(cmd);
     int count = this.context.countTerms(radicand);
     if (count != 1)
       return false;
     if (CommandFactory.containsVariable(radicand))
       return false;
     Expression degree = CommandFactory.getPrimaryArgument(cmd);
     if (!CommandFactory.isTwo(degree)) {
       return false;
     }
     EditableNumber num = this.context.getNumber(new SelectionState2(radicand, 0));

     return (num != null && num.isNegative());
   }

/**
 * While evaluating, MIXED_FRACTION mode turns an improper fraction into a mixed fraction. DECIMAL
 * mode computes any expression that the simplifier can reduce, and copies and reformats a plain
 * number or fraction. Every other case goes through the structural transformNode.
 */
private Expression transformForDisplay(Expression expr) {
     if (this.evaluating) {
       if (this.displayMode == NumberDisplayMode.MIXED_FRACTION && CommandFactory.isImproperFraction(expr))
       {

         return reduceFraction(expr);
       }
       if (this.displayMode == NumberDisplayMode.DECIMAL) {
         boolean isComplexExpr = this.context.canBeSimplified(expr);
         if (isComplexExpr)
           return evaluateAndFormat(expr);
         if (CommandFactory.isNumberOrFraction(expr))
           return formatNumbers(expr.copy(false));
       }
     }
     return transformNode(expr);
   }

/**
 * Formats a number, or the number nodes that are direct children of a sequence. Deeper nodes are
 * not visited, and the same object is returned.
 */
private Expression formatNumbers(Expression result) {
     ExpressionSequence expr;
     if (CommandFactory.isNumberNode(result)) {
       EditableNumber n = (EditableNumber) result;
       formatNumber(n);
       return result;
     }

     if (result instanceof ExpressionSequence) {
       expr = (ExpressionSequence) result;
       for (int i = 0; i < expr.getChildCount(); i++) {
         Expression numnode = expr.getChild(i);
         if (CommandFactory.isNumberNode(numnode)) {
           EditableNumber n = (EditableNumber) numnode;
           formatNumber(n);
         }
       }
     }

     return result;
   }

/**
 * Turns a power whose exponent is 1/n into an nth root, for example x^(1/3) into a root of degree
 * 3; any other command is returned unchanged.
 */
private CommandNode simplifyPair(CommandNode pair) {
     if (pair.getCommand() == CalculatorCommand.POWER) {
       Expression value = CommandFactory.getPrimaryArgument(pair);
       if (isFractionPair(value)) {
         Expression secondD = value.getChild(1);
         EditableNumber degree = (EditableNumber) secondD;
         return CommandFactory.makeRoot(CommandFactory.getSecondaryArgument(pair), degree);
       }
     }
     return pair;
   }

/**
 * Rebuilds the bracket with its content transformed and the same two flags that insertOperand and
 * wrapSubBlocks set on new brackets.
 */
private Expression copyGroup(BracketNode cur) {
     BracketNode paren = new BracketNode();
     paren.setNegated(true);
     paren.setEnabled(true);
     Expression child = cur.getChild();
     Expression nchild = transformNode(child);
     paren.setChild(nchild);
     return paren;
   }

/**
 * Selects the numerator or the denominator number of a mixed or template fraction, according to
 * fractionEditState, and works on that number's suffix buffer.
 */
private void applyFractionEdit(Expression result) {
     EditableNumber segValue = null;
     if (CommandFactory.isMixedFraction(result)) {
       if (this.fractionEditState == FractionEditState.NUMERATOR) {
         segValue = CommandFactory.getMixedNumerator(result);
       } else if (this.fractionEditState == FractionEditState.DENOMINATOR) {
         segValue = CommandFactory.getMixedDenominator(result);
       }
     } else if (CommandFactory.isTemplateFraction(result)) {
       if (this.fractionEditState == FractionEditState.NUMERATOR) {
         segValue = CommandFactory.getTemplateNumerator(result);
       } else if (this.fractionEditState == FractionEditState.DENOMINATOR) {
         segValue = CommandFactory.getTemplateDenominator(result);
       }
     }
     if (segValue != null) {
       StringBuffer suffix = segValue.getBuffers().getSuffix();
       if (suffix.length() == 0) {
         suffix.append("");
       }
     }
   }

/**
 * True only when the input is a bare number and autoFraction is set; formatNumber reads this while
 * evaluating.
 */
private void updateNumericFlag(Expression expr) {
     this.resultIsNumeric = CommandFactory.isNumberNode(expr) && this.autoFraction;
   }

public boolean isEnabled() {
     return this.enabled;
   }

public void setDegreeMode(boolean degreeMode) {
     this.degreeMode = degreeMode;
   }

public void setMixedFraction(boolean mixedFraction) {
     this.allowMixedFraction = mixedFraction;
   }

public void setFormatter(NumberFormatter formatter) {
     this.formatter = formatter;
   }

public void setAutoFraction(boolean autoFraction) {
     this.autoFraction = autoFraction;
   }

/**
 * Copy-and-format path with no regrouping, sorting or numeric reduction, since transformForDisplay
 * goes straight to transformNode when not evaluating.
 */
public Expression evaluateWithoutSimplify(Expression expression) {
     this.evaluating = false;
     updateNumericFlag(expression);
     return transformForDisplay(expression);
   }

public void setFractionEditState(FractionEditState fractionEditState) {
     this.fractionEditState = fractionEditState;
   }

/**
 * The flag and resultIsNumeric are set before transforming, because formatNumber reads them for
 * every number. reduceFraction can overwrite resultIsNumeric during the pass. The fraction edit
 * step runs last, on the finished result.
 */
public Expression evaluate(Expression expression) {
     this.evaluating = true;
     updateNumericFlag(expression);
     Expression result = transformForDisplay(expression);
     if (this.fractionEditState != FractionEditState.NONE &&
       this.keepInput) applyFractionEdit(result);

     return result;
   }

/* Reverses an alternating 0x5b/0x22 character mask, working from the last character backwards. */
public static String decodeString(Object encoded) {
     String s = (String) encoded;
     int length = s.length();
     char[] chars = new char[length];
     int i = length - 1;
     // Masks depend on distance from the end: the last character uses 0x5b, the one before it
     // 0x22, and so on. With an odd length, the first character also gets 0x5b and the loop stops
     // at the break.
     while (i >= 0) {
       char last = s.charAt(i);
       int next = i - 1;
       chars[i] = (char) (last ^ 0x5b);
       if (next < 0) {
         break;
       }
       i = next - 1;
       chars[next] = (char) (s.charAt(next) ^ 0x22);
     }
     return new String(chars);
   }

}

package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import java.lang.reflect.Array;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.lib.Expression.ComparisonType;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

// Simplification engine
/**
 * Holds the state for evaluating calculator expressions and maps calculator commands to numeric or
 * symbolic results. The many boolean flags are separate fields; dispatch and dispatchUnary clear
 * dirty before each call.
 */
public final class ExpressionSimplifier {

    private static final int DEPTH_LIMIT = 20;
    private static final int DIGIT_LIMIT = 9;
    private static final BigDecimal BILLION = BigDecimal.ONE.scaleByPowerOfTen(9);
    private static final BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-11 + 2);
    private static final BigDecimal MAX_INT_EXPONENT = BigDecimal.valueOf(1000L);
    private static final int MAX_INT = Integer.MAX_VALUE;

    private static ExpressionParser listSeparator = new ExpressionParser(',');
    private static final Expression emptyInput = listSeparator.parseExpression(DigitBuffer.xorDecode((Object) ""));

    private static ExpressionSimplifier instance = null;
    private static Expression NO_RESULT = new PlaceholderNode();
    private static MatrixPair transitionTable = new MatrixPair(new int[][]{}, new int[][]{}, 2);
    private static MatrixPair[] tables = new MatrixPair[]{};
    public static double angleFactor = 1.0;
    public static ExpressionSlots[] presets = {new ExpressionSlots(CommandFactory.fromDecimal(BigDecimal.ZERO), CommandFactory.fromDecimal(BigDecimal.ZERO), CommandFactory.fromDecimal(BigDecimal.ZERO), CommandFactory.fromDecimal(BigDecimal.ZERO), CommandFactory.fromDecimal(BigDecimal.ONE), CommandFactory.fromDecimal(BigDecimal.ZERO)), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.FIFTEEN), listSeparator.parseExpression(Version.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode(""))), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.EIGHTEEN), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), CommandFactory.fromDecimal(NumericEngine.TWENTY), listSeparator.parseExpression(Version.xorDecode("")), null, null), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.TWENTY_TWO_POINT_FIVE), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), CommandFactory.fromDecimal(NumericEngine.TWENTY_FIVE), null, null, listSeparator.parseExpression(Version.xorDecode(""))), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.THIRTY), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) ""))), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.THIRTY_SIX), listSeparator.parseExpression(Version.xorDecode("")), CommandFactory.fromDecimal(NumericEngine.FORTY), null, listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), null), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.FORTY_FIVE), listSeparator.parseExpression(Version.xorDecode("")), CommandFactory.fromDecimal(NumericEngine.FIFTY), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode("")), CommandFactory.fromDecimal(BigDecimal.ONE)), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.FIFTY_FOUR), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), CommandFactory.fromDecimal(NumericEngine.SIXTY), listSeparator.parseExpression(Version.xorDecode("")), null, null), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.SIXTY), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) ""))), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.SIXTY_SEVEN_POINT_FIVE), listSeparator.parseExpression(Version.xorDecode("")), CommandFactory.fromDecimal(NumericEngine.SEVENTY_FIVE), null, null, listSeparator.parseExpression(DigitBuffer.xorDecode((Object) ""))), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.SEVENTY_TWO), listSeparator.parseExpression(Version.xorDecode("")), CommandFactory.fromDecimal(NumericEngine.EIGHTY), null, listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), null), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.SEVENTY_FIVE), listSeparator.parseExpression(Version.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(Version.xorDecode(""))), new ExpressionSlots(CommandFactory.fromDecimal(NumericEngine.NINETY), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), CommandFactory.fromDecimal(NumericEngine.HUNDRED), CommandFactory.fromDecimal(BigDecimal.ONE), CommandFactory.fromDecimal(BigDecimal.ZERO), null)};

    private ExpressionEngine$ReduceMode reduceMode;
    private ExpressionEngine$ResultComplexity complexity;
    private boolean fractionMode;
    private boolean approximate;
    private boolean strictMode;
    private boolean forced;
    private boolean exact;
    private boolean isExact;
    private boolean dirty;
    private boolean changed;
    private boolean simplified;
    private boolean failed;
    private boolean enabled;
    private boolean active;
    private NumericEngine engine;
    private String label;
    private DataRow context;
    private List terms;
    private Expression lastResult;

    private ExpressionSimplifier() {
        this.engine = NumericEngine.getInstance();
        this.initDefaults();
    }

    public static ExpressionSimplifier getInstance() {
        if (instance == null) {
            instance = new ExpressionSimplifier();
        }
        return instance;
    }

    private ExpressionSimplifier(NumericEngine engine) {
        this.engine = engine;
        this.initDefaults();
    }

    private void initDefaults() {
        this.active = true;
        this.reduceMode = ExpressionEngine$ReduceMode.AUTO;
        this.complexity = ExpressionEngine$ResultComplexity.NORMAL;
        this.fractionMode = false;
        this.enabled = true;
        this.strictMode = false;
        this.forced = false;
        this.exact = true;
        this.isExact = true;
        this.changed = true;
        this.simplified = false;
        this.failed = false;
    }

    public void setComplexity(ExpressionEngine$ResultComplexity complexity) {
        this.complexity = complexity;
    }

    public void setResultComplexity(ExpressionEngine$ResultComplexity complexity) {
        setComplexity(complexity);
    }

    @Override
    public ExpressionSimplifier clone() {
        ExpressionSimplifier copy = new ExpressionSimplifier();
        copy.approximate = this.approximate;
        copy.reduceMode = this.reduceMode;
        copy.complexity = this.complexity;
        copy.fractionMode = this.fractionMode;
        copy.strictMode = this.strictMode;
        copy.forced = this.forced;
        copy.exact = this.exact;
        copy.isExact = this.isExact;
        copy.changed = this.changed;
        copy.engine = this.engine.clone();
        copy.terms = this.terms != null ? new ArrayList<>(this.terms) : null;
        copy.context = this.context;
        copy.label = this.label;
        copy.lastResult = this.lastResult != null ? this.lastResult.copy(false) : null;
        return copy;
    }

    private boolean isOneTimesCheck(Expression expression) {
        if (!(expression instanceof ExpressionSequence)) {
            return false;
        }
        ExpressionSequence sequence = (ExpressionSequence)expression;
        if (sequence.getChildCount() != 2) {
            return false;
        }
        if (!(sequence.getNode(0) instanceof EditableNumber)) {
            return false;
        }
        if (!(sequence.getNode(1) instanceof EditableNumber)) {
            return false;
        }
        if (sequence.getCommand(0) != CalculatorCommand.MULTIPLY) {
            return false;
        }
        if (((EditableNumber)sequence.getNode(0)).getValue().compareTo(BigDecimal.ONE) != 0) {
            return false;
        }
        BigDecimal value = ((EditableNumber)sequence.getNode(1)).getValue();
        return this.engine.isInteger(value);
    }

    public void addName(String name) {
        if (this.terms == null) {
            this.terms = new ArrayList();
        }
        this.terms.add(name);
    }

    public String getLabel() {
        return this.label;
    }

    public void setSimplifyEnabled(boolean exact) {
        this.exact = exact;
    }

    public void setInverted(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public void setReduceMode(ExpressionEngine$ReduceMode reduceMode) {
        this.reduceMode = reduceMode;
    }

    public boolean containsName(String name) {
        if (this.terms == null) {
            return false;
        }
        Iterator iterator = this.terms.iterator();
        String term;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            term = (String)iterator.next();
        } while (!term.equals(name));
        return true;
    }

    public Expression getLastResult() {
        return this.lastResult;
    }

    private boolean isSpecialCommand(CommandNode calcCommand) {
        CalculatorCommand command = calcCommand.getCommand();
        if (command == CalculatorCommand.POWER) {
            return this.isOneTimesCheck(CommandFactory.getPrimaryArgument(calcCommand));
        }
        if (command == CalculatorCommand.ROOT) {
            Expression argument = CommandFactory.getPrimaryArgument(calcCommand);
            if (!(argument instanceof EditableNumber)) {
                return false;
            }
            BigDecimal value = ((EditableNumber)argument).getValue();
            return this.engine.isInteger(value);
        }
        return false;
    }

    public static ExpressionSimplifier createDefault() {
        NumericEngine engine = NumericEngine.createInstance();
        return new ExpressionSimplifier(engine);
    }

    public DataRow getCallback() {
        return this.context;
    }

    public void setCallback(DataRow context) {
        this.context = context;
    }

    public boolean isApproximate() {
        return this.approximate;
    }

    public void setTrimmed(boolean isExact) {
        this.isExact = isExact;
    }

    public boolean isFractionMode() {
        return this.fractionMode;
    }

    public ExpressionEngine$ResultComplexity getComplexity() {
        return this.complexity;
    }

    public ExpressionEngine$ReduceMode getEffectiveReduceMode() {
        if (this.dirty) {
            return ExpressionEngine$ReduceMode.NUMERIC;
        }
        if (this.fractionMode && this.reduceMode == ExpressionEngine$ReduceMode.NUMERIC) {
            return ExpressionEngine$ReduceMode.EXACT;
        }
        return this.reduceMode;
    }

    public boolean isLocked() {
        return this.dirty;
    }

    public boolean isSimplifyEnabled() {
        return this.exact;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVerbose(boolean forced) {
        this.forced = forced;
    }

    private boolean sameCommand(CalculatorCommand first, CalculatorCommand second) {
        CalculatorCommand normalizedFirst = first == CalculatorCommand.NEGATE ? CalculatorCommand.SUBTRACT : first;
        CalculatorCommand normalizedSecond = second == CalculatorCommand.NEGATE ? CalculatorCommand.SUBTRACT : second;
        return normalizedFirst == normalizedSecond;
    }

    public int getDigitLimit() {
        return this.complexity == ExpressionEngine$ResultComplexity.LIMITED ? 9 : Integer.MAX_VALUE;
    }
    private final static int maxIterations = 20;

    public void setExactMode(boolean value) {
        this.changed = value;
    }

    public void configureBase(NBase base, boolean radianMode, int i, int i2, boolean approximate)
    {
        this.approximate=approximate;
        engine.initialize(base, radianMode, i, i2);
    }

    public boolean isResultFlag() {
        return isExact;
    }

    public void setRoot(Expression root) {
        this.lastResult = root;
    }

    public ExpressionEngine$ReduceMode getReduceMode() {
        return this.reduceMode;
    }

    public int getMaxPrecision() {
        if (this.complexity == ExpressionEngine$ResultComplexity.LIMITED) {
        }
        return Integer.MAX_VALUE;
    }
    private boolean isNumberEqualTo(CommandNode arg, BigDecimal val) {
        if (arg.getCommand() == CalculatorCommand.POWER) {
            Expression arg2 = CommandFactory.getPrimaryArgument(arg);
            if (!(arg2 instanceof EditableNumber)) {
                return false;
            }
            return ((EditableNumber) arg2).getValue().compareTo(val) == 0;
        }
        return false;
    }
    public NumericEngine getEngine() {
        return this.engine;
    }
    public boolean isReady() {
        return this.strictMode;
    }

    private boolean isSignOperator(CalculatorCommand command) {
        return command == CalculatorCommand.POWER || command == CalculatorCommand.ROOT;
    }

    private boolean isMultiplicativeOp(CalculatorCommand command) {
        return command == CalculatorCommand.IMPLICIT_MULTIPLY || command == CalculatorCommand.MULTIPLY;
    }

    public boolean isForced() {
        return this.forced;
    }

    public boolean isExactMode() {
        return this.changed;
    }

    public boolean canBeSimplified(Expression node) {
        int count = countTerms(node);
        if (count > 2) {
            return false;
        }
        if (CommandFactory.isMixedFraction(node)) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            SelectionState2 pos = new SelectionState2(node,i);
            if (getNumberTerm(pos) != null) {
                return false;
            }
            int numOperands = countOperands(pos);
            if (numOperands != 0) {
                if (numOperands > 1) {
                    return false;
                }
                if (!CommandFactory.isImaginaryUnit(getOperand(pos, 0))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isWithinDisplayRange(BigDecimal value) {
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            return true;
        }
        int maxDigits = getDigitLimit();
        if (maxDigits == Integer.MAX_VALUE) {
            return true;
        }
        if (this.engine.countSignificantDigits(value) > maxDigits) {
            return false;
        }
        if (value.compareTo(BILLION) < 0 && value.compareTo(BILLION.negate()) > 0) {
            return value.compareTo(epsilon) > 0 || value.compareTo(epsilon.negate()) < 0;
        } else {
            return false;
        }
    }

    public void updateMatchFlag(Expression node) {
        while (node != null) {
            Expression parent = node.getParent();
            if (parent == null) {
                this.fractionMode = false;
                return;
            }
            int childIndex = parent.indexOfChild(node);
            if (CommandFactory.isCommandNode(parent)) {
                CommandNode op = (CommandNode) parent;
                if (isSignOperator(op.getCommand()) && childIndex == CommandFactory.getArgumentIndex(op.getCommand())) {
                    this.fractionMode = true;
                    return;
                }
            }
            node = parent;
        }
    }

    public CommandNode buildNegatedOp(Expression lhs, Expression rhs) {
        if (isForced()) {
            return CommandFactory.makePower(lhs, reciprocal2(rhs));
        }
        return CommandFactory.makeRoot(lhs, rhs);
    }

    public boolean hasDecimalArg(SelectionState2 pos) {
        int numOperands = countOperands(pos);
        for (int i = 0; i < numOperands; i++) {
            if (CommandFactory.isImaginaryUnit(getOperand(pos, i))) {
                return true;
            }
        }
        return false;
    }

    public BigDecimal evaluateNumber(Expression node) {
        if (CommandFactory.isNumberNode(node)) {
            return ((EditableNumber) node).getValue();
        }
        if (CommandFactory.isFraction(node)) {
            ExpressionSequence seq = (ExpressionSequence) node;
            BigDecimal num = ((EditableNumber) seq.getNode(0)).getValue();
            BigDecimal den = ((EditableNumber) seq.getNode(1)).getValue();
            return this.engine.divide3(num, den);
        }
        return null;
    }

    public void roundNumbers(Expression node) {
        if (node instanceof EditableNumber) {
            EditableNumber num = (EditableNumber) node;
            BigDecimal value = num.getValue();
            if (value != null) {
                BigDecimal rounded = this.engine.checkRange(value);
                if (rounded.compareTo(value) != 0) {
                    num.setValue(value, true);
                }
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            roundNumbers(node.getChild(i));
        }
    }

    public boolean isNotMatching(SelectionState2 pos, int i) {
        return !isMultiplyAt(pos, i);
    }

    public CommandNode buildOp(Expression lhs, Expression rhs) {
        if (isOneTimesCheck(rhs)) {
            return buildNegatedOp(lhs, reciprocal2(rhs));
        }
        return CommandFactory.makePower(lhs, rhs);
    }

    private boolean isMultiplyAt(SelectionState2 pos, int i) {
        return getOperatorBefore(pos, i) == CalculatorCommand.DIVIDE;
    }
    private SelectionState2 negateOperand(SelectionState2 pos) {
        if (pos.getOwner() instanceof ExpressionSequence) {
            ExpressionSequence owner = (ExpressionSequence) pos.getOwner();
            if (pos.getPosition() == 0) {
                int ptr = findNumberIndex(pos);
                if (ptr != -1) {
                    owner.setNode(ptr, CommandFactory.fromDecimal(getCoefficient(pos).negate()));
                } else if (startsWithPlaceholder(owner)) {
                    owner.removeNode(0);
                    owner.removeAt(0);
                    if (owner.getChildCount() == 1) {
                        Expression child = owner.getNode(0);
                        child.setParent(null);
                        return new SelectionState2(child, 0);
                    }
                } else {
                    owner.insertNode(0, new PlaceholderNode());
                    owner.insertCommand(0, CalculatorCommand.SUBTRACT);
                }
                pos.reset();
                return pos;
            }
            CalculatorCommand sign = getCommandBefore(pos) == CalculatorCommand.ADD ? CalculatorCommand.SUBTRACT : CalculatorCommand.ADD;
            setCommandAt(pos, sign);
            return pos;
        }
        if (pos.getOwner() instanceof CommandNode) {
            ExpressionSequence owner2 = new ExpressionSequence();
            owner2.insertNode(0, new PlaceholderNode());
            owner2.insertCommand(0, CalculatorCommand.SUBTRACT);
            owner2.insertNode(1, pos.getOwner());
            return new SelectionState2(owner2, 0);
        }
        if (pos.getOwner() instanceof EditableNumber) {
            EditableNumber num = CommandFactory.fromDecimal(getCoefficient(pos).negate());
            return new SelectionState2(num, 0);
        }
        Check.fail(new StringBuilder().insert(0, Version.xorDecode("")).append(pos.getOwner().getTypeName()).toString());
        return null;
    }

    private boolean isEquivalent(SelectionState2 pos) {
        if (!(pos.getOwner() instanceof ExpressionSequence)) {
            return CommandFactory.containsVariable(pos.getOwner());
        }
        ExpressionSequence owner = (ExpressionSequence) pos.getOwner();
        int start = findIndex(pos);
        int end = findEnd(pos);
        for (int i = start; i < end; i++) {
            if (CommandFactory.containsVariable(owner.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean startsWithPlaceholder(ExpressionSequence seq) {
        return seq.getChildCount() > 0 && (seq.getNode(0) instanceof PlaceholderNode   );
    }

    private void setCommandAt(SelectionState2 pos, CalculatorCommand command) {
        Check.isTrue(pos.getOwner() instanceof ExpressionSequence);
        Check.isTrue(pos.getPosition() >= 1);
        int index = findIndex(pos);
        ((ExpressionSequence) pos.getOwner()).setCommand(index - 1, command);
    }

    public CalculatorCommand getCommandBefore(SelectionState2 pos) {
        if (pos.getOwner() instanceof ExpressionSequence) {
            int index = findIndex(pos);
            if (index == 0) {
                return CalculatorCommand.ADD;
            }
            ExpressionSequence owner = (ExpressionSequence) pos.getOwner();
            return owner.getCommand(index - 1);
        }
        return CalculatorCommand.ADD;
    }

    public Expression extractNode(SelectionState2 pos) {
        if (pos.getOwner() instanceof ExpressionSequence) {
            ExpressionSequence owner = (ExpressionSequence) pos.getOwner();
            ExpressionSequence result = new ExpressionSequence();
            Expression term = result;
            int start = findIndex(pos);
            int end = findEnd(pos);
            for (int i = start; i < end; i++) {
                Expression child = owner.getNode(i);
                result.insertNode(i - start, child.copy(false));
                if (i < end - 1) {
                    result.insertCommand(i - start, owner.getCommand(i));
                }
            }
            if (result.getChildCount() == 1) {
                term = result.getNode(0);
                term.setParent(null);
            }
            if (getCommandBefore(pos) == CalculatorCommand.SUBTRACT) {
                return negateOperand(new SelectionState2(term, 0)).getOwner();
            }
            return term;
        }
        return pos.getOwner().copy(false);
    }

    public int findIndex(SelectionState2 positions) {
        if (positions.getGroup() != -1) {
            return positions.getGroup();
        }
        Check.isTrue(CommandFactory.isSequenceNode(positions.getOwner()));
        ExpressionSequence seq = (ExpressionSequence) positions.getOwner();
        int count = seq.commandCount();
        int start = startsWithPlaceholder(seq) ? 1 : 0;
        if (positions.getPosition() == 0) {
            return start;
        }
        int cursor = 0;
        for (int idx = start; idx < count; idx++) {
            if (isAdditive(seq.getCommand(idx))) {
                cursor++;
                if (cursor == positions.getPosition()) {
                    positions.setGroup(idx + 1);
                    return idx + 1;
                }
            }
        }
        positions.setGroup(-1);
        return -1;
    }

    public int findEnd(SelectionState2 pos) {
        if (pos.getLastIndex() != -1) {
            return pos.getLastIndex();
        }
        int idx = findIndex(new SelectionState2(pos.getOwner(), pos.getPosition() + 1));
        if (idx == -1) {
            Check.isTrue(pos.getOwner() instanceof ExpressionSequence);
            pos.setLastIndex(((ExpressionSequence) pos.getOwner()).getChildCount());
        } else {
            pos.setLastIndex(idx);
        }
        return pos.getLastIndex();
    }

    public int countTerms(Expression node) {
        if (node instanceof ExpressionSequence) {
            ExpressionSequence seq = (ExpressionSequence) node;
            int count = seq.commandCount();
            if (count == 0) {
                return 1;
            }
            int cursor = 1;
            int start = startsWithPlaceholder(seq) ? 1 : 0;
            for (int i = start; i < count; i++) {
                if (isAdditive(seq.getCommand(i))) {
                    cursor++;
                }
            }
            return cursor;
        }
        return 1;
    }

    private boolean isAdditive(CalculatorCommand command) {
        return command == CalculatorCommand.ADD || command == CalculatorCommand.SUBTRACT;
    }

    private SelectionState2 collapseGroup(SelectionState2 pos) {
        Check.isTrue(pos.getOwner() instanceof ExpressionSequence);
        ExpressionSequence seq = (ExpressionSequence) pos.getOwner();
        int numTerms = countTerms(seq);
        if (numTerms == 1) {
            EditableNumber zero = CommandFactory.fromDecimal(BigDecimal.ZERO);
            return new SelectionState2(zero, 0);
        }
        CalculatorCommand op = getCommandBefore(pos);
        if (pos.getPosition() == 0 && op == CalculatorCommand.SUBTRACT && (seq.getNode(0) instanceof PlaceholderNode)) {
            seq.removeNode(0);
            seq.removeAt(0);
        }
        int start = findIndex(pos);
        int end = findEnd(pos);
        for (int i = start; i < end; i++) {
            seq.removeNode(start);
            if (i > 0) {
                seq.removeAt(start == 0 ? 0 : start - 1);
            }
        }
        if (pos.getPosition() == 0) {
            CalculatorCommand firstOp = seq.getCommand(0);
            seq.removeAt(0);
            if (firstOp == CalculatorCommand.SUBTRACT) {
                negateOperand(new SelectionState2(seq, 0));
            }
        }
        if (seq.getChildCount() == 1) {
            Expression result = seq.getChild(0);
            result.setParent(null);
            return new SelectionState2(result, 0);
        } else if (seq.getChildCount() == 0) {
            EditableNumber zero = CommandFactory.fromDecimal(BigDecimal.ZERO);
            return new SelectionState2(zero, 0);
        }
        return new SelectionState2(seq, pos.getPosition() == numTerms - 1 ? -1 : pos.getPosition());
    }

    public Expression insertOperand(Expression exp, SelectionState2 pos, boolean forwardNav) {
        ExpressionSequence result;
        if (exp instanceof ExpressionSequence) {
            result = (ExpressionSequence) exp;
        } else {
            result = new ExpressionSequence();
            result.insertNode(0, exp);
        }
        int position = result.getChildCount();
        CalculatorCommand op = getCommandBefore(pos);
        result.insertCommand((position) - 1, !forwardNav ? op == CalculatorCommand.ADD ? CalculatorCommand.SUBTRACT : CalculatorCommand.ADD : op);
        if (pos.getOwner() instanceof ExpressionSequence) {
            ExpressionSequence owner = (ExpressionSequence) pos.getOwner();
            int start = findIndex(pos);
            int end = findEnd(pos);
            for (int i = start; i < end; i++) {
                result.insertNode(position, owner.getNode(i).copy(false));
                if (i < end - 1) {
                    result.insertCommand(position, owner.getCommand(i));
                }
                position++;
            }
        } else {
            result.insertNode(position, pos.getOwner().copy(false));
        }
        pos.reset();
        return result;
    }

    public void moveOperand(ExpressionSequence seq, int sourcePos, int targetPos) {
        SelectionState2 srcLoc = new SelectionState2(seq, sourcePos);
        int start = findIndex(srcLoc);
        int end = findEnd(srcLoc);
        CalculatorCommand op = start == 0 ? seq.getNode(0) instanceof PlaceholderNode ? CalculatorCommand.SUBTRACT : CalculatorCommand.ADD : seq.getCommand(start - 1);
        int target = findIndex(new SelectionState2(seq, targetPos));
        int offset = 0;
        if (targetPos == 0) {
            if (seq.getNode(0) instanceof PlaceholderNode) {
                start--;
                target--;
                seq.removeNode(0);
                end--;
            } else {
                seq.insertCommand(0, CalculatorCommand.ADD);
            }
            Check.isTrue(seq.commandCount() == seq.getChildCount());
            offset = 1;
        }
        for (int i = start; i < end; i++) {
            CalculatorCommand thisSign = i == start ? op : seq.getCommand((i - 1) + offset);
            Expression child = seq.getNode(i);
            seq.removeNode(i);
            if (i > 0) {
                seq.removeAt((i - 1) + offset);
            }
            seq.insertNode(target, child);
            seq.insertCommand((target - 1) + offset, thisSign);
            if (i > target) {
                target++;
            } else {
                i--;
                end--;
            }
        }
        if (start != 0 && targetPos != 0) {
            Check.isTrue(seq.commandCount() == seq.getChildCount() - 1);
            return;
        }
        Check.isTrue(seq.commandCount() == seq.getChildCount());
        if (seq.getCommand(0) == CalculatorCommand.ADD) {
            seq.removeAt(0);
        } else {
            Expression child2 = seq.getNode(0);
            if (CommandFactory.isNumberNode(child2)) {
                ((EditableNumber) child2).negate();
                seq.removeAt(0);
            } else {
                seq.insertNode(0, new PlaceholderNode());
            }
        }
        if (targetPos == 0) {
            int firstOp = findIndex(new SelectionState2(seq, 1)) - 1;
            if (seq.getCommand(firstOp) == CalculatorCommand.ADD) {
                Expression child3 = seq.getNode(firstOp + 1);
                if (CommandFactory.isNumberNode(child3)) {
                    EditableNumber num = (EditableNumber) child3;
                    if (num.isNegative()) {
                        seq.setCommand(firstOp, CalculatorCommand.SUBTRACT);
                        num.negate();
                    }
                }
            }
        }
    }

    private SelectionState2 multiplyBy(SelectionState2 pos, BigDecimal val) {
        if (val.compareTo(BigDecimal.ONE) == 0) {
            if (pos.getOwner() instanceof ExpressionSequence) {
                ExpressionSequence owner = (ExpressionSequence) pos.getOwner();
                int ptr = findNextNumberIndex(pos);
                if (ptr == -1) {
                    return pos;
                }
                Check.isTrue(ptr > 0);
                owner.removeAt(ptr - 1);
                owner.removeNode(ptr);
                if (owner.getChildCount() == 1) {
                    Expression res = owner.getChild(0);
                    res.setParent(null);
                    return new SelectionState2(res, 0);
                }
            }
            return pos;
        } else if (pos.getOwner() instanceof EditableNumber) {
            Check.isTrue(pos.getPosition() == 0);
            ExpressionSequence seq = new ExpressionSequence();
            seq.insertNode(0, pos.getOwner());
            seq.insertCommand(0, CalculatorCommand.DIVIDE);
            seq.insertNode(1, CommandFactory.fromDecimal(val));
            return new SelectionState2(seq, 0);
        } else if (pos.getOwner() instanceof ExpressionSequence) {
            int numIdx = findNextNumberIndex(pos);
            ExpressionSequence seq2 = (ExpressionSequence) pos.getOwner();
            if (numIdx != -1) {
                ((EditableNumber) seq2.getNode(numIdx)).setValue(val, true);
                return pos;
            }
            int insertPos = findNumberIndex(pos);
            if (insertPos == -1) {
                insertPos = findIndex(pos);
                seq2.insertNode(insertPos, CommandFactory.fromDecimal(BigDecimal.ONE));
                seq2.insertCommand(insertPos, CalculatorCommand.MULTIPLY);
            }
            seq2.insertNode(insertPos + 1, CommandFactory.fromDecimal(val));
            seq2.insertCommand(insertPos, CalculatorCommand.DIVIDE);
            pos.reset();
            return pos;
        } else if (pos.getOwner() instanceof CommandNode) {
            ExpressionSequence s3 = new ExpressionSequence();
            s3.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
            s3.insertCommand(0, CalculatorCommand.DIVIDE);
            s3.insertNode(1, CommandFactory.fromDecimal(val));
            s3.insertCommand(1, CalculatorCommand.MULTIPLY);
            s3.insertNode(2, pos.getOwner());
            return new SelectionState2(s3, 0);
        } else {
            Check.fail(new StringBuilder().insert(0, DigitBuffer.xorDecode((Object) "")).append(pos.getOwner().getTypeName()).toString());
            return null;
        }
    }

    private int findNextNumberIndex(SelectionState2 pos) {
        Check.isTrue(pos.getOwner() instanceof ExpressionSequence);
        ExpressionSequence seq = (ExpressionSequence) pos.getOwner();
        int start = findIndex(pos);
        int end = seq.getChildCount();
        for (int i = start + 1; i < end; i++) {
            if ((seq.getNode(i) instanceof EditableNumber)
                    && seq.getCommand(i - 1) == CalculatorCommand.DIVIDE)
                return i;

            if (isAdditive(seq.getCommand(i - 1)))
                return -1;
        }
        return -1;
    }

    // Falls back to a plain quotient when the reduced parts are not displayable.
    public void reduceRatio(MixedFraction frac) {
        ExpressionEngine$ReduceMode mode = getEffectiveReduceMode();
        if (mode == ExpressionEngine$ReduceMode.FRACTION || mode == ExpressionEngine$ReduceMode.MIXED_FRACTION) {
            this.engine.normalizeFraction(frac);
            if (isWithinDisplayRange(frac.numerator) && isWithinDisplayRange(frac.denominator)) {
                return;
            }
        }
        frac.numerator = this.engine.divide3(frac.numerator, frac.denominator);
        frac.denominator = BigDecimal.ONE;
    }

    public Expression divideNumbers(EditableNumber num, EditableNumber den) {
        if (num == null) {
            return CommandFactory.fromDecimal(BigDecimal.ONE);
        }
        if (den == null) {
            return num.copy(false);
        }
        MixedFraction frac = new MixedFraction(num.getValue(), den.getValue());
        reduceRatio(frac);
        EditableNumber numNode = CommandFactory.fromDecimal(frac.numerator);
        if (frac.denominator.compareTo(BigDecimal.ONE) == 0) {
            return numNode;
        }
        EditableNumber denNode = CommandFactory.fromDecimal(frac.denominator);
        ExpressionSequence seq = new ExpressionSequence();
        seq.insertNode(0, numNode);
        seq.insertCommand(0, CalculatorCommand.DIVIDE);
        seq.insertNode(1, denNode);
        return seq;
    }

    public EditableNumber getNumber(SelectionState2 pos) {
        if (pos.getOwner() instanceof EditableNumber) {
            return (EditableNumber) pos.getOwner();
        }
        if (pos.getOwner() instanceof ExpressionSequence) {
            int ptr = findNumberIndex(pos);
            if (ptr != -1) {
                return (EditableNumber) ((ExpressionSequence) pos.getOwner()).getNode(ptr);
            }
        }
        return null;
    }

    private SelectionState2 setValue(SelectionState2 root, BigDecimal val) {
        if (getCommandBefore(root) == CalculatorCommand.SUBTRACT) {
            root = negateOperand(root);
        }
        if (root.getOwner() instanceof EditableNumber) {
            ((EditableNumber) root.getOwner()).setValue(val, true);
            return root;
        }
        if (root.getOwner() instanceof ExpressionSequence) {
            ExpressionSequence seq = (ExpressionSequence) root.getOwner();
            int ptr = findNumberIndex(root);
            if (ptr != -1) {
                ((EditableNumber) seq.getNode(ptr)).setValue(val, true);
            } else {
                EditableNumber newNumber = CommandFactory.fromDecimal(val);
                int begin = findIndex(root);
                seq.insertNode(begin, newNumber);
                seq.insertCommand(begin, CalculatorCommand.MULTIPLY);
                root.reset();
            }
            return root;
        }
        if (root.getOwner() instanceof CommandNode) {
            ExpressionSequence seq2 = new ExpressionSequence();
            seq2.insertNode(0, CommandFactory.fromDecimal(val));
            seq2.insertCommand(0, CalculatorCommand.MULTIPLY);
            seq2.insertNode(1, root.getOwner());
            return new SelectionState2(seq2, 0);
        }
        Check.fail(new StringBuilder().insert(0, Version.xorDecode("")).append(root.getOwner().getTypeName()).toString());
        return null;
    }

	public BigDecimal getCoefficient(SelectionState2 state) {
		EditableNumber numericValue = getNumber(state);
		CalculatorCommand command = getCommandBefore(state);
		if (numericValue != null) {
			BigDecimal value = numericValue.getValue();
			if (command == CalculatorCommand.SUBTRACT)
				return value.negate();
			return value;
		}
		if (command == CalculatorCommand.SUBTRACT)
			return NumericEngine.MIN_BOUND;
		return BigDecimal.ONE;
	}

	private int findNumberIndex(SelectionState2 state) {
		Checks.check(state.getOwner() instanceof ExpressionSequence);
		int start = findIndex(state);
		ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
		for (int i = start, count = sequence.getChildCount(); i < count; i++) {
			if (sequence.getNode(i) instanceof EditableNumber
					&& (i == start || sequence.getCommand(i - 1) == CalculatorCommand.MULTIPLY))
				return i;
			if (i < count - 1 && isAdditive(sequence.getCommand(i)))
				return -1;
		}
		return -1;
	}

	public Expression combineOperands(Expression left, Expression right) {
		if (left == null)
			return CommandFactory.fromDecimal(BigDecimal.ONE);
		if (right == null)
			return left.copy(false);

		Expression adjustedLeft = left;
		Expression adjustedRight = right;
		if (left instanceof ExpressionSequence)
			adjustedLeft = CommandFactory.makePower(left.copy(false), CommandFactory.fromDecimal(BigDecimal.ONE));
		if (right instanceof ExpressionSequence)
			adjustedRight = CommandFactory.makePower(right.copy(false), CommandFactory.fromDecimal(BigDecimal.ONE));
		ExpressionSequence sequence = new ExpressionSequence();
		sequence.insertNode(0, adjustedLeft);
		sequence.insertCommand(0, CalculatorCommand.DIVIDE);
		sequence.insertNode(1, adjustedRight);
		return sequence;
	}

	public Expression buildPower(MixedFraction parts) {
		reduceRatio(parts);
		EditableNumber numerator = CommandFactory.fromDecimal(parts.numerator);
		if (parts.denominator.compareTo(BigDecimal.ONE) == 0)
			return numerator;

		EditableNumber denominator = CommandFactory.fromDecimal(parts.denominator);
		ExpressionSequence sequence = new ExpressionSequence();
		sequence.insertNode(0, numerator);
		sequence.insertCommand(0, CalculatorCommand.DIVIDE);
		sequence.insertNode(1, denominator);
		return sequence;
	}

	private Expression collectTerms2(Expression expr, boolean decimalOnly) {
		Expression result = CommandFactory.NUMBER0;
		int termCount = countTerms(expr);
		SelectionState2 state = new SelectionState2(expr, 0);
		for (int i = 0; i < termCount; i++) {
			state.setPosition(i);
			if (hasDecimalArg(state) == decimalOnly)
				result = add3(result, extractNode(state));
		}
		return result;
	}

	public EditableNumber getNumberTerm(SelectionState2 state) {
		if (state.getOwner() instanceof ExpressionSequence) {
			int index = findNextNumberIndex(state);
			if (index != -1)
				return (EditableNumber) ((ExpressionSequence) state.getOwner()).getNode(index);
		}
		return null;
	}

	public Expression getTermValue(SelectionState2 state) {
		MixedFraction parts = getTermParts(state);
		EditableNumber numerator = CommandFactory.fromDecimal(parts.numerator);
		if (parts.denominator.compareTo(BigDecimal.ONE) == 0)
			return numerator;
		return CommandFactory.makeRatio(numerator, CommandFactory.fromDecimal(parts.denominator));
	}

	private SelectionState2 scaleTerm(SelectionState2 state, MixedFraction parts) {
		if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.DECIMAL)
			return multiplyBy(setValue(state, engine.divide3(parts.numerator, parts.denominator)), BigDecimal.ONE);
		return multiplyBy(setValue(state, parts.numerator), parts.denominator);
	}

	public MixedFraction getTermParts(SelectionState2 state) {
		return new MixedFraction(getCoefficient(state), getMagnitude(state));
	}

	public BigDecimal getMagnitude(SelectionState2 state) {
		EditableNumber termValue = getNumberTerm(state);
		if (termValue != null)
			return termValue.getValue();
		return BigDecimal.ONE;
	}

	public boolean isEquivalent(SelectionState2 first, SelectionState2 second) {
		int firstCount = countOperands(first);
		int secondCount = countOperands(second);
		if (firstCount != secondCount)
			return false;

		List matched = new ArrayList();
		int i;
		for (i = 0; i < firstCount; i++)
			matched.add(i, false);

		for (i = 0; i < firstCount; i++) {
			CommandNode firstOperand = getOperand(first, i);
			boolean found = false;
			for (int j = 0; j < secondCount; j++) {
				if (!(Boolean) matched.get(j)) {
					boolean firstNotMatching = isNotMatching(first, i);
					CommandNode secondOperand = getOperand(second, j);
					if (firstNotMatching == isNotMatching(second, j)
							&& firstOperand.matchesComparison(secondOperand, Expression.ComparisonType.EXACT)) {
						found = true;
						matched.set(j, true);
						break;
					}
				}
			}
			if (!found)
				return false;
		}
		return true;
	}

	private SelectionState2 applyOperatorAt(SelectionState2 state, int index, boolean append) {
		CalculatorCommand command;
		if (append)
			command = CalculatorCommand.MULTIPLY;
		else
			command = CalculatorCommand.DIVIDE;

		if (state.getOwner() instanceof ExpressionSequence) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int operandIndex = findOperandIndex(state, index);
			int start = findIndex(state);
			if (start < operandIndex) {
				sequence.setCommand(operandIndex - 1, command);
				return state;
			}
			if (command == CalculatorCommand.DIVIDE) {
				sequence.insertNode(start, CommandFactory.fromDecimal(BigDecimal.ONE));
				sequence.insertCommand(start, command);
			}
			return state;
		}
		Checks.check(state.getOwner() instanceof CommandNode);
		Checks.check(index == 0);
		if (command == CalculatorCommand.MULTIPLY)
			return state;

		ExpressionSequence sequence = new ExpressionSequence();
		sequence.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
		sequence.insertCommand(0, command);
		sequence.insertNode(1, (Expression) state.getOwner());
		return new SelectionState2(sequence, 0);
	}

	public SelectionState2 appendTerm(SelectionState2 state, boolean append, CommandNode operand) {
		ExpressionSequence sequence;
		int childCount;
		if (state.getOwner() instanceof EditableNumber && ((EditableNumber) state.getOwner()).getValue().compareTo(BigDecimal.ONE) == 0 && append) {
			state.setOwner(operand.copy(false));
			state.setPosition(0);
			state.reset();
		} else {
			if (state.getOwner() instanceof ExpressionSequence) {
				sequence = (ExpressionSequence) state.getOwner();
			} else {
				sequence = new ExpressionSequence();
				sequence.insertNode(0, (Expression) state.getOwner());
				state.setOwner(sequence);
			}
			childCount = sequence.getChildCount();
			sequence.insertCommand(childCount - 1, append ? CalculatorCommand.MULTIPLY : CalculatorCommand.DIVIDE);
			sequence.insertNode(childCount, operand.copy(false));
			state.reset();
		}
		return state;
	}

	public Expression removeTerm(SelectionState2 state, int index) {
		if (state.getOwner() instanceof ExpressionSequence) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int operandIndex = findOperandIndex(state, index);
			int start = findIndex(state);
			int end = findEnd(state);
			if (operandIndex == start) {
				if (operandIndex < end - 1 && sequence.getCommand(start) == CalculatorCommand.DIVIDE) {
					sequence.setNode(operandIndex, CommandFactory.fromDecimal(BigDecimal.ONE));
					return sequence;
				} else if (operandIndex == end - 1) {
					if (operandIndex > 0 && sequence.getNode(operandIndex - 1) instanceof PlaceholderNode && sequence.getCommand(operandIndex - 1) == CalculatorCommand.SUBTRACT) {
						int sign = operandIndex - 1;
						if (sequence.getChildCount() == 2)
							return CommandFactory.fromDecimal(NumericEngine.MIN_BOUND);

						sequence.removeNode(sign);
						sequence.removeAt(sign);
						sequence.setNode(sign, CommandFactory.fromDecimal(NumericEngine.MIN_BOUND));
						return sequence;
					}
					sequence.setNode(operandIndex, CommandFactory.fromDecimal(BigDecimal.ONE));
					return sequence;
				}
				sequence.removeNode(operandIndex);
				sequence.removeAt(operandIndex);
			} else {
				sequence.removeNode(operandIndex);
				sequence.removeAt(operandIndex - 1);
			}
			if (sequence.getChildCount() == 1) {
				Expression remaining = sequence.getChild(0);
				sequence.removeNode(0);
				return remaining;
			}
			return sequence;
		}
		return null;
	}

	public CommandNode getOperand(SelectionState2 state, int index) {
		if (state.getOwner() instanceof CommandNode) {
			Checks.check(index == 0);
			return (CommandNode) state.getOwner();
		} else if (state.getOwner() instanceof ExpressionSequence) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int operandIndex = findOperandIndex(state, index);
			if (operandIndex != -1)
				return (CommandNode) sequence.getNode(operandIndex);
		}
		Checks.check(StringDecoder.decode(""));
		return null;
	}

	private int findOperandIndex(SelectionState2 state, int index) {
		Checks.check(state.getOwner() instanceof ExpressionSequence);
		ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
		int start = findIndex(state);
		int count = 0;
		for (int i = start, total = sequence.getChildCount(); i < total; i++) {
			if (sequence.getNode(i) instanceof CommandNode) {
				if (count == index)
					return i;

				count++;
			}
			if (i < total - 1 && isAdditive(sequence.getCommand(i)))
				break;
		}
		return -1;
	}

	private CalculatorCommand getOperatorBefore(SelectionState2 state, int index) {
		if (state.getOwner() instanceof CommandNode) {
			Checks.check(index == 0);
			return CalculatorCommand.MULTIPLY;
		} else if (state.getOwner() instanceof ExpressionSequence) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int start = findIndex(state);
			int operandIndex = findOperandIndex(state, index);
			if (operandIndex != -1) {
				if (operandIndex == start)
					return CalculatorCommand.MULTIPLY;
				return sequence.getCommand(operandIndex - 1);
			}
		}
		Checks.check(BuildInfo.decodeString((Object) ""));
		return null;
	}

	private Expression replaceOperand(SelectionState2 state, int index, Expression operand, boolean multiply) {
		if (CommandFactory.isSequenceNode(state.getOwner())) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int operandIndex = findOperandIndex(state, index);
			if (operand instanceof CommandNode) {
				sequence.setNode(operandIndex, operand);
				applyOperatorAt(state, index, multiply);
				return sequence;
			} else {
				Expression removed = removeTerm(state, index);
				if (multiply)
					return multiplyExpressions(removed, operand);
				return appendDivisor(removed, operand);
			}
		}
		Checks.check(index == 0);
		operand.setParent(null);
		if (CommandFactory.isCommandNode(operand))
			return applyOperatorAt(new SelectionState2(operand, 0), 0, multiply).getOwner();
		if (multiply)
			return operand;
		return reciprocal2(operand);
	}

	public int countOperands(SelectionState2 state) {
		if (state.getOwner() instanceof CommandNode)
			return 1;
		else if (state.getOwner() instanceof ExpressionSequence) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int start = findIndex(state);
			int count = 0;
			for (int i = start, total = sequence.getChildCount(); i < total; i++) {
				if (sequence.getNode(i) instanceof CommandNode)
					count++;
				if (i < total - 1 && isAdditive(sequence.getCommand(i)))
					break;
			}
			return count;
		}
		return 0;
	}

	public Expression evaluatePolynomial(SelectionState2 state, int[] coefficients, int offset) {
		SelectionState2 current;
		Expression normalized;
		int powerValue = coefficients[1 + offset];
		int termCount = countOperands(state);
		if (powerValue == 1) {
			current = new SelectionState2(CommandFactory.NUMBER0, 0);
			MixedFraction parts = getTermParts(state);
			parts.denominator = engine.multiply2(parts.denominator, BigDecimal.valueOf(coefficients[0]));
			reduceRatio(parts);
			current = scaleTerm(current, parts);
			for (int i_inc = 0; i_inc < termCount; ++i_inc) {
				CommandNode operand = getOperand(state, i_inc);
				boolean bdcMinus = isNotMatching(state, i_inc);
				current = appendTerm(current, bdcMinus, operand);
			}
			return (Expression) current.getOwner();
		} else {
			EditableNumber bdcUnit = CommandFactory.NUMBER1;
			MixedFraction termParts = getTermParts(state);
			termParts.denominator = engine.multiply2(termParts.denominator, BigDecimal.valueOf(coefficients[0]));
			reduceRatio(termParts);
			EditableNumber relevantPrime = CommandFactory.fromDecimal(termParts.numerator);
			long relevantPrienLong = powerValue;
			normalized = raiseToPower(relevantPrime, BigDecimal.valueOf(relevantPrienLong));
			normalized = multiplyExpressions(bdcUnit, normalized);
			normalized = appendDivisor(normalized, raiseToPower(CommandFactory.fromDecimal(termParts.denominator), BigDecimal.valueOf(relevantPrienLong)));
			current = new SelectionState2(normalized, 0);
			for (int i_inc = 0; i_inc < termCount; ++i_inc) {
				CommandNode operand = getOperand(state, i_inc);
				normalized = normalizeCommand(operand);
				Expression evaluated = evaluateCommand(operand);
				if (!CommandFactory.isNumberOrFraction(evaluated))
					return null;
				evaluated = appendDivisor(evaluated, CommandFactory.fromDecimal(BigDecimal.valueOf(relevantPrienLong)));
				if (CommandFactory.isOneValue(evaluated)) {
					if (!(normalized instanceof CommandNode))
						return null;
					boolean bdcMinus = isNotMatching(state, i_inc);
					current = appendTerm(current, bdcMinus, (CommandNode) normalized);
				} else {
					CommandNode scaled = buildOp(normalized.copy(false), evaluated);
					boolean bdcMinus = isNotMatching(state, i_inc);
					current = appendTerm(current, bdcMinus, scaled);
				}
			}
			return (Expression) current.getOwner();
		}
	}

	private List searchSolutions(Expression expr, int[][] table) {
		int termCount = countTerms(expr);
		if (termCount != table.length)
			return null;

		int[] dimensions = {termCount, termCount};
		Expression[][] results = (Expression[][]) Array.newInstance(Expression.class, dimensions);
		int totalPermutations = factorialOf(table.length);
		for (int permutation = 0; permutation < totalPermutations; permutation++) {
			if (permutation % 10 == 0)
				CalculationTask.checkInterrupted();

			try {
				List solution = collectTerms(expr, table, permutation, results);
				if (solution != null)
					return solution;
			} catch (CalculatorException ignored) {
			}
		}
		return null;
	}

	public Expression simplify2(Expression expr) {
		if (CommandFactory.isNumberNode(expr) || canBeSimplified(expr))
			return expr;

		boolean previousFractionMode = fractionMode;
		try {
			fractionMode = false;
			return evaluateWithOptions(expr, ExpressionEngine$ReduceMode.DECIMAL, ExpressionEngine$ResultComplexity.SIMPLE, null);
		} finally {
			fractionMode = previousFractionMode;
		}
	}

	public Expression substituteVariable(Expression expr, String label, Expression value) {
		ExpressionSimplifier other = clone();
		other.setLabel(label);
		other.setRoot(value);
		CalculationTask operationCounter = new CalculationTask();
		operationCounter.setEngine(other);
		operationCounter.setState(expr);
		expr.setValidRecursive(false);
		operationCounter.start();
		if (operationCounter.getError() != CalculatorError.NONE)
			throw new CalculatorException(operationCounter.getError());
		return operationCounter.getNextState();
	}

	public Expression substituteAndEvaluate(Expression expr, String label, Expression value) {
		return substituteVariable(expr, label, value);
	}

	private boolean isSmallerThan(Expression first, Expression second) {
		int firstTerms = countTerms(first);
		int secondTerms = countTerms(second);
		if (firstTerms < secondTerms)
			return true;
		if (firstTerms > secondTerms)
			return false;
		return first.getChildCount() <= second.getChildCount();
	}

	private Expression toCanonicalForm(Expression expr) {
		if (CommandFactory.isNumberNode(expr))
			return CommandFactory.fromDecimal(engine.floor(CommandFactory.getNumberValue(expr)));

		Checks.check(canBeSimplified(expr));
		BigDecimal numeratorValue = CommandFactory.getRealValue(expr);
		EditableNumber numerator = CommandFactory.fromDecimal(engine.floor(numeratorValue));
		BigDecimal denominatorValue = CommandFactory.getImaginaryValue(expr);
		EditableNumber denominator = CommandFactory.fromDecimal(engine.floor(denominatorValue));
		return CommandFactory.makeComplex(numerator, denominator);
	}

	public Expression evaluateStrict(Expression expr, Expression variable) {
		boolean previousApproximateMode = fractionMode;
		fractionMode = true;
		try {
			return differentiateAt(expr, variable);
		} finally {
			fractionMode = previousApproximateMode;
		}
	}

	private Expression simplifyRadicalSum(Expression expr) {
		if (countTerms(expr) != 3)
			return null;
		int quadraticTermIndex = -1;
		int constantTermIndex = -1;
		Expression quadraticCoefficient = null;
		Expression constantCoefficient = null;
		String variableName = null;
		SelectionState2 state = new SelectionState2(expr, 0);
		for (int i = 0; i < 3; i++) {
			state.setPosition(i);
			int operandCount = countOperands(state);
			if (operandCount == 1 && variableName == null) {
				CommandNode operand = getOperand(state, 0);
				if (operand.getCommand() == CalculatorCommand.POWER && CommandFactory.hasNumericValue(evaluateCommand(operand), NumericEngine.TWO)) {
					Expression normalized = normalizeCommand(operand);
					if (CommandFactory.isVariableNode(normalized)) {
						variableName = ((CommandNode) normalized).getTag();
						quadraticCoefficient = raiseToPower(getTermValue(state), NumericEngine.TWO);
						quadraticTermIndex = i;
					}
				}
			} else if (operandCount == 0) {
				constantCoefficient = raiseToPower(getTermValue(state), NumericEngine.TWO);
				constantTermIndex = i;
			}
		}
		if (quadraticTermIndex == -1 || constantTermIndex == -1)
			return null;

		state.setPosition(3 - quadraticTermIndex - constantTermIndex);
		if (countOperands(state) != 1)
			return null;

		Expression normalized = normalizeCommand(getOperand(state, 0));
		if (!CommandFactory.isVariableNamed(normalized, variableName))
			return null;

		Expression linearTerm = getTermValue(state);
		Expression expectedLinearTerm = multiplySimplified(CommandFactory.fromDecimal(NumericEngine.TWO), multiplySimplified(quadraticCoefficient, constantCoefficient));
		if (!linearTerm.matchesComparison(expectedLinearTerm, Expression.ComparisonType.EXACT)) {
			if (!linearTerm.matchesComparison(negateSum(expectedLinearTerm), Expression.ComparisonType.EXACT))
				return NO_RESULT;
			constantCoefficient = negateSum(constantCoefficient);
		}
		List terms = new ArrayList();
		terms.add(multiplySimplified(quadraticCoefficient, CommandFactory.makeVariable(variableName)));
		terms.add(constantCoefficient);
		return buildFromRule(terms, transitionTable);
	}

	public Expression finalizeResult(Expression expr) {
		int termCount = countTerms(expr);
		if (termCount > getMaxPrecision())
			dirty = true;
		SelectionState2 state = new SelectionState2(expr, 0);
		for (int i = 0; i < termCount; i++) {
			state.setPosition(i);
			MixedFraction parts = getTermParts(state);
			if (engine.isZero(parts.numerator)) {
				if (state.getOwner() instanceof EditableNumber)
					return (Expression) state.getOwner();
				if (state.getOwner() instanceof ExpressionSequence) {
					SelectionState2 collapsed = collapseGroup(state);
					if (collapsed.getOwner() instanceof EditableNumber || collapsed.getOwner() instanceof CommandNode)
						return (Expression) collapsed.getOwner();
				}
				termCount--;
				i--;
			} else if (engine.isZero(parts.denominator)) {
				throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
			} else if (CommandFactory.isSequenceNode(state.getOwner())) {
				ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
				if (engine.isNegative(parts.denominator)) {
					parts.numerator = parts.numerator.negate();
					parts.denominator = parts.denominator.negate();
					scaleTerm(state, parts);
				}
				if (parts.denominator.compareTo(BigDecimal.ONE) == 0) {
					int index = findNumberIndex(state);
					if (index != -1 && (parts.numerator.compareTo(BigDecimal.ONE) == 0 || parts.numerator.compareTo(NumericEngine.MIN_BOUND) == 0) && findEnd(state) > index + 1 && isMultiplicativeOp(sequence.getCommand(index))) {
						sequence.removeNode(index);
						sequence.removeAt(index);
						if (parts.numerator.compareTo(NumericEngine.MIN_BOUND) == 0) {
							state = negateOperand(state);
							i = state.getPosition();
							termCount = countTerms(sequence);
						}
					}
				}
				if (sequence.getChildCount() == 1) {
					Expression remaining = sequence.getChild(0);
					remaining.setParent(null);
					return remaining;
				}
			}
		}
		Expression owner = (Expression) state.getOwner();
		if (CommandFactory.isSequenceNode(expr)) {
			ExpressionSequence sequence = (ExpressionSequence) owner;
			if (sequence.getChildCount() >= 2 && CommandFactory.isBlankNode(sequence.getChild(0)) && sequence.getCommand(0) == CalculatorCommand.SUBTRACT && CommandFactory.isNumberNode(sequence.getChild(1))) {
				sequence.removeNode(0);
				sequence.removeAt(0);
				((EditableNumber) sequence.getChild(0)).negate();
				if (sequence.getChildCount() == 1) {
					owner = sequence.getChild(0);
					owner.setParent(null);
				}
			}
		}
		return owner;
	}

	private float squaredModulus(Expression expr) {
		Expression simplified = simplify2(expr);
		if (CommandFactory.isNumberNode(simplified))
			return Math.abs(CommandFactory.getNumberValue(simplified).floatValue());
		Checks.check(canBeSimplified(simplified));
		float real = CommandFactory.getRealValue(simplified).floatValue();
		float imaginary = CommandFactory.getImaginaryValue(simplified).floatValue();
		return real * real + imaginary * imaginary;
	}

  private boolean settingFlag;

  private boolean modeFlag;

  private boolean stateFlag;

  private boolean extraFlag;

  public Expression evaluate(Expression expr, String scope) {
    return this.evaluateWithOptions(expr, this.getReduceMode(), this.getComplexity(), scope);
  }

  // Index (after the leading coefficient) of the only non-zero entry, or -1 if there is none or more than one.
  private int findSoleNonZeroIndex(int[] coefficients) {
    int found = -1;
    for (int i = 1; i < coefficients.length; i++) {
      if (coefficients[i] != 0) {
        // A second non-zero entry means the row involves more than one variable, so it cannot
        // resolve a single one.
        if (found != -1) {
          return -1;
        }
        // The stored index is shifted down by one because slot 0 holds the leading coefficient and
        // not a variable.
        found = i - 1;
      }
    }
    return found;
  }

  public Expression toExpression(BigDecimal value, boolean forceFraction) {
    return simplifyNumber(value, forceFraction);
  }

  public Expression simplifyNumber(BigDecimal value, boolean forceFraction) {
    // The flag is cleared on every call, whichever branch returns.
    this.dirty = Boolean.FALSE;
    // Decimal mode, or an integer value when no fraction is forced, gives a plain number without
    // trying a fraction.
    if (this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.DECIMAL
        || !forceFraction && this.engine.isInteger(value)) {
      return CommandFactory.fromDecimal(value);
    } else {
      MixedFraction fraction;
      try {
        fraction = this.engine.toFraction(value, Boolean.FALSE);
      } catch (CalculatorException error) {
        return CommandFactory.fromDecimal(value);
      }
      // A zero numerator means the value is whole, so only the whole part is shown.
      if (fraction.numerator.compareTo(BigDecimal.ZERO) == 0) {
        return CommandFactory.fromDecimal(fraction.whole);
      }
      // Without forceFraction, the fraction is kept only when at least one of numerator or
      // denominator is within display range.
      if (!forceFraction
          && !this.isWithinDisplayRange(fraction.numerator)
          && !this.isWithinDisplayRange(fraction.denominator)) {
        return CommandFactory.fromDecimal(value);
      }
      // Builds numerator, then the fraction command, then the denominator as a single sequence.
      ExpressionSequence seq = new ExpressionSequence();
      seq.insertNode(0, CommandFactory.fromDecimal(fraction.numerator));
      seq.insertCommand(0, CalculatorCommand.FRACTION);
      seq.insertNode(1, CommandFactory.fromDecimal(fraction.denominator));
      return seq;
    }
  }

  // The n-th permutation of 0..size-1 in lexicographic order.
  private int[] nthPermutation(int size, int n) {
    List<Integer> source = new ArrayList<>();
    int[] result = new int[size];
    for (int i = 0; i < size; i++) {
      source.add(i);
    }
    // Factorial number system: each step divides by (size-i)! to pick the next element and keeps
    // the remainder. For size 3 and n 3: 3/2 = 1 picks 1, remainder 1; 1/1 = 1 picks 2 from [0,2];
    // the last slot gets 0, giving [1,2,0].
    for (int i = 1; i < size; ++i) {
      int factPart = factorialOf(size - i);
      // n must lie in 0..size!-1; a larger n makes idx run past the remaining list and get throws.
      int idx = n / factPart;
      result[i - 1] = source.get(idx);
      source.remove(idx);
      n %= factPart;
    }
    // After the loop exactly one element remains in source, so the last slot takes it without a
    // factorial step.
    result[size - 1] = source.get(0);
    return result;
  }

  public Expression evaluateWithOptions(
      Expression expr, ExpressionEngine$ReduceMode reduceMode, ExpressionEngine$ResultComplexity complexity, String scope) {
    // Works on a clone so the mode, complexity and scope set here do not change this instance.
    ExpressionSimplifier localSimplifier = this.clone();
    localSimplifier.setReduceMode(reduceMode);
    localSimplifier.setComplexity(complexity);
    if (scope != null) {
      localSimplifier.addName(scope);
    }
    CalculationTask task = new CalculationTask();
    task.setEngine(localSimplifier);
    task.setState(expr);
    // The tree is marked valid before the task runs over it.
    expr.setValidRecursive(Boolean.TRUE);
    task.start();
    // Any error the task reports is rethrown as an exception instead of returning a partial state.
    if (task.getError() != CalculatorError.NONE) {
      throw new CalculatorException(task.getError());
    }
    return task.getNextState();
  }

  private List<Expression> collectTerms(
      Expression expr, int[][] pattern, int permCode, Expression[][] cache) {
    // Each pattern row is a leading coefficient followed by one entry per variable, so the
    // variable count is the row length minus one.
    int varCount = pattern[0].length - 1;
    // permCode picks which term of expr each pattern row is matched against; order[i] is the term
    // position for row i.
    int[] order = this.nthPermutation(pattern.length, permCode);
    List<Expression> resolved = new ArrayList<>();
    for (int i = 0; i < varCount; i++) {
      resolved.add(null);
    }
    // First pass: rows naming exactly one variable solve for that variable's value.
    for (int i = 0; i < pattern.length; i++) {
      int varIndex = this.findSoleNonZeroIndex(pattern[i]);
      if (varIndex == -1) {
        continue;
      }
      Expression entry;
      // Results are cached per row and term position, so other permutations that pair the same row
      // and term reuse the result and do not evaluate it again.
      if (cache[i][order[i]] != null) {
        entry = cache[i][order[i]];
      } else {
        SelectionState2 cursor = new SelectionState2(expr, order[i]);
        entry = this.evaluatePolynomial(cursor, pattern[i], varIndex);
        // A row that cannot be solved for this term is skipped; the variable stays null and the
        // check below rejects the permutation unless another row fills it.
        if (entry == null) {
          continue;
        }
        cache[i][order[i]] = entry;
      }
      resolved.set(varIndex, entry);
    }
    // Every variable must be resolved before the remaining rows can be checked against them.
    for (int i = 0; i < varCount; i++) {
      if (resolved.get(i) == null) {
        return null;
      }
    }
    // Second pass: rows with zero or several non-zero entries only verify the resolved values and
    // do not assign any.
    for (int i = 0; i < pattern.length; i++) {
      if (this.findSoleNonZeroIndex(pattern[i]) != -1) {
        continue;
      }
      SelectionState2 cursor = new SelectionState2(expr, order[i]);
      // One failed check rejects this whole permutation.
      if (!this.matchTerms(cursor, pattern[i], resolved)) {
        return null;
      }
    }
    return resolved;
  }

  private Expression buildFromRule(List<Expression> parts, MatrixPair templates) {
    Expression assembled = null;
    // Each template row builds one product term: the first entry is the numeric coefficient and
    // each later entry pairs with the part at the same index.
    for (int[] coeffs : templates.second) {
      EditableNumber container = CommandFactory.fromDecimal(BigDecimal.ZERO);
      SelectionState2 cursor = new SelectionState2(container, 0);
      int idx = -1;
      Expression acc = container;
      for (int c : coeffs) {
        // idx starts at -1 so the first entry sets the coefficient, and the following entries map
        // to parts 0, 1, 2 and so on.
        if (idx == -1) {
          this.setValue(cursor, BigDecimal.valueOf(c));
        } else if (c != 0) {
          Expression node = parts.get(idx);
          // A factor of exactly 1 uses the part as it is, without an extra evaluation.
          if (c != 1) {
            node = this.evaluateAt(node, CommandFactory.fromDecimal(BigDecimal.valueOf(c)));
          }
          acc = this.multiplyExpressions(acc, node);
        }
        ++idx;
      }
      // The first product starts the result; later ones are inserted as further operands.
      if (assembled == null) {
        assembled = acc;
      } else {
        assembled = this.insertOperand(assembled, new SelectionState2(acc, 0), Boolean.TRUE);
      }
    }
    // A template size above one wraps the assembled sum in one more operation with that size as
    // its argument.
    if (templates.size > 1) {
      return this.buildOp(assembled, CommandFactory.fromDecimal(BigDecimal.valueOf(templates.size)));
    }
    return assembled;
  }

  private Expression applyPatternType(Pattern$Type type, Expression expr) {
    Expression found = PatternMatcher.find(type, this, expr);
    if (found != null) {
      return found;
    } else {
      return expr;
    }
  }

  private Expression combineNested(Expression left, Expression right) {
    // Each such block sets changed for one nested call and restores the earlier value in finally,
    // so it is reset even when the call throws.
    boolean prev = this.changed;
    this.changed = Boolean.TRUE;
    Expression draft;
    try {
      draft = this.add3(left, right);
    } finally {
      this.changed = prev;
    }
    return draft;
  }

  public Expression normalizeCommand(CommandNode cmd) {
    CalculatorCommand cmdType = cmd.getCommand();
    // For POWER and ROOT the secondary argument is the base; other commands are their own base.
    if (cmdType == CalculatorCommand.POWER || cmdType == CalculatorCommand.ROOT) {
      return CommandFactory.getSecondaryArgument(cmd);
    }
    return cmd;
  }

  public Expression evaluateCommand(CommandNode cmd) {
    CalculatorCommand cmdType = cmd.getCommand();
    // For POWER the primary argument is the exponent; a ROOT's exponent is the reciprocal of its
    // primary argument, and any other command counts as exponent 1.
    if (cmdType == CalculatorCommand.POWER) {
      return CommandFactory.getPrimaryArgument(cmd);
    } else if (cmdType == CalculatorCommand.ROOT) {
      boolean prev = this.changed;
      this.changed = Boolean.TRUE;
      Expression result;
      try {
        result = this.reciprocal2(CommandFactory.getPrimaryArgument(cmd));
      } finally {
        this.changed = prev;
      }
      return result;
    } else {
      return CommandFactory.fromDecimal(BigDecimal.ONE);
    }
  }

  private boolean matchTerms(
      SelectionState2 cursor, int[] coefficients, List<Expression> variables) {
    // Entry 0 is the row coefficient; the remaining entries are exponents applied to the resolved
    // variables.
    int degree = coefficients[0];
    Expression product = this.combineTerms(cursor, CommandFactory.fromDecimal(BigDecimal.valueOf(degree)));
    int endExclusive = coefficients.length - 1;
    for (int i = 0; i < endExclusive; ) {
      int idx = i + 1;
      int exp = coefficients[idx];
      if (exp != 0) {
        Expression factor = variables.get(i);
        Expression powered = factor;
        // Raises the factor to exp by repeated multiplication, so exp 3 gives factor times factor
        // times factor.
        for (int k = 1; k < exp; ++k) {
          powered = this.multiplySimplified(powered, factor);
        }
        product = this.appendDivisor(product, powered);
      }
      i = idx;
    }
    // The row holds when dividing out every powered variable leaves exactly one.
    return CommandFactory.isOneValue(product);
  }

  private Expression toReduced(CommandNode cmd, boolean reduceMode) {
    Expression evaluated = this.evaluateCommand(cmd);
    if (!reduceMode) {
      boolean prev = this.changed;
      this.changed = Boolean.TRUE;
      Expression reduced;
      try {
        reduced = this.reduceResult(evaluated);
      } finally {
        this.changed = prev;
      }
      return reduced;
    }
    return evaluated;
  }

  private boolean containsEquivalent(List<Expression> items, Expression candidate) {
    for (Expression item : items) {
      if (item.matchesComparison(candidate, ComparisonType.EXACT)) {
        return Boolean.TRUE;
      }
    }
    return Boolean.FALSE;
  }

  private boolean isLinearFactor(CommandNode cmd) {
    if (!this.isNumberEqualTo(cmd, BigDecimal.ONE)) {
      return Boolean.FALSE;
    }
    Expression inner = this.normalizeCommand(cmd);
    if (!CommandFactory.isSequenceNode(inner)) {
      return Boolean.FALSE;
    }
    ExpressionSequence seq = (ExpressionSequence) inner;
    if (this.countTerms(seq) != 2) {
      return Boolean.FALSE;
    }
    SelectionState2 left = new SelectionState2(seq, 0);
    int leftVars = this.countOperands(left);
    SelectionState2 right = new SelectionState2(seq, 1);
    int rightVars = this.countOperands(right);
    // At least one side must have exactly one operand, and neither side may have more than one.
    if (leftVars != 1 && rightVars != 1) {
      return Boolean.FALSE;
    }
    if (leftVars < 0
        || leftVars > 1
        || rightVars < 0
        || rightVars > 1) {
      return Boolean.FALSE;
    }
    if (leftVars == 1 && !this.isRealValued(this.getOperand(left, 0), Boolean.TRUE)) {
      return Boolean.FALSE;
    }
    if (rightVars == 1 && !this.isRealValued(this.getOperand(right, 0), Boolean.TRUE)) {
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  public Expression matchRule(Expression expr) {
    Expression radicalResult = this.simplifyRadicalSum(expr);
    // NO_RESULT means the radical rule applied but found nothing, so the table rules are skipped;
    // null means the radical rule did not apply.
    if (radicalResult != null) {
      return radicalResult != NO_RESULT ? radicalResult : null;
    }
    // The first table rule that yields a solution wins, so table order sets the priority.
    for (MatrixPair rule : tables) {
      List<Expression> resolved = this.searchSolutions(expr, rule.first);
      if (resolved != null) {
        return this.buildFromRule(resolved, rule);
      }
    }
    return null;
  }

  private boolean isRealValued(CommandNode operand, boolean constantOnly) {
    if (CommandFactory.isImaginaryUnit(operand)) {
      return Boolean.TRUE;
    }
    if (!this.isSpecialCommand(operand)) {
      return Boolean.FALSE;
    }
    // With constantOnly, the primary argument must have the numeric value TWO.
    if (constantOnly
        && !CommandFactory.hasNumericValue(CommandFactory.getPrimaryArgument(operand), NumericEngine.TWO)) {
      return Boolean.FALSE;
    }
    Expression inner = this.normalizeCommand(operand);
    return CommandFactory.isNumberNode(inner) || CommandFactory.isVariableNode(inner) || CommandFactory.isImaginaryUnit(inner);
  }

  private Expression coefficientAt(CommandNode operand, int idx) {
    Assertions.require(operand.getCommand() == CalculatorCommand.POWER);
    Expression inner = this.normalizeCommand(operand);
    return this.extractNode(new SelectionState2(inner, idx));
  }

  private boolean hasCommonFactor(CommandNode cmd) {
    if (!this.isNumberEqualTo(cmd, BigDecimal.ONE)) {
      return Boolean.FALSE;
    }
    Expression inner = this.normalizeCommand(cmd);
    if (!CommandFactory.isSequenceNode(inner)) {
      return Boolean.FALSE;
    }
    ExpressionSequence seq = (ExpressionSequence) inner;
    int factors = this.countTerms(seq);
    if (factors < 2) {
      return Boolean.FALSE;
    }
    SelectionState2 firstFactor = new SelectionState2(seq, 0);
    int varCount = this.countOperands(firstFactor);
    // Looks for an operand of the first factor that appears exactly in every other factor.
    for (int i = 0; i < varCount; i = i + 1) {
      CommandNode candidate = this.getOperand(firstFactor, i);
      if (!this.isRealValued(candidate, Boolean.TRUE)) {
        continue;
      }
      boolean allMatch = Boolean.TRUE;
      for (int f = 1; f < factors; f = f + 1) {
        SelectionState2 factor = new SelectionState2(seq, f);
        int factorVars = this.countOperands(factor);
        boolean anyMatch = Boolean.FALSE;
        for (int j = 0; j < factorVars; j = j + 1) {
          CommandNode existing = this.getOperand(factor, j);
          if (existing.matchesComparison(candidate, ComparisonType.EXACT)) {
            anyMatch = Boolean.TRUE;
            break;
          }
        }
        if (!anyMatch) {
          allMatch = Boolean.FALSE;
          break;
        }
      }
      if (allMatch) {
        return Boolean.TRUE;
      }
    }
    return Boolean.FALSE;
  }

  private Expression differentiate(Expression expr) {
    int outerTerms = this.countTerms(expr);
    SelectionState2 outerCursor = new SelectionState2(expr, 0);
    Expression diff = CommandFactory.fromDecimal(BigDecimal.ZERO);
    for (int m = 0; m < outerTerms; m = m + 1) {
      outerCursor.setPosition(m);
      int innerVars = this.countOperands(outerCursor);
      MixedFraction builders = this.getTermParts(outerCursor);
      Expression term = this.buildPower(builders);
      for (int k = 0; k < innerVars; k = k + 1) {
        CommandNode cmd = this.getOperand(outerCursor, k);
        if (this.isMultiplyAt(outerCursor, k) && this.isRealValued(cmd, Boolean.FALSE)) {
          if (CommandFactory.isImaginaryUnit(cmd)) {
            term = this.reduceResult(this.multiplyExpressions(term, cmd));
            continue;
          }
          Expression expression = this.normalizeCommand(cmd);
          Expression innerDeriv = this.evaluateCommand(cmd);
          boolean prev = this.changed;
          Expression kind;
          try {
            this.changed = Boolean.TRUE;
            kind = this.differentiateAt(CommandFactory.NUMBER1, innerDeriv);
          } finally {
            this.changed = prev;
          }
          term = this.multiplyExpressions(term, this.evaluateAt(expression, kind));
          term = this.appendDivisor(term, expression);
        } else {
          if (this.isNotMatching(outerCursor, k)) {
            term = this.multiplyExpressions(term, cmd);
          } else {
            term = this.appendDivisor(term, cmd);
          }
        }
      }
      diff = this.add3(diff, term);
    }
    // When the sum cancels to zero, a separate simplification of the original expression is
    // returned instead.
    if (CommandFactory.isZeroValue(diff)) {
      diff = this.simplify2(expr);
    }
    return diff;
  }

  public Expression simplifyIfEnabled(Expression expr) {
    // enabled is cleared while the pass runs, so nested calls return their input unchanged;
    // finally restores it.
    boolean wasEnabled = this.enabled;
    if (!wasEnabled) {
      return expr;
    }
    Expression simplified;
    try {
      this.enabled = Boolean.FALSE;
      int terms = this.countTerms(expr);
      SelectionState2 outerCursor = new SelectionState2(expr, 0);
      boolean needsDiff = Boolean.FALSE;
      boolean needsExpand = Boolean.FALSE;
      boolean needsFactor = Boolean.FALSE;
      // Each term stops at its first qualifying factor, and the checks run in a fixed order:
      // real-valued, then linear, then common factor.
      for (int m = 0; m < terms; m = m + 1) {
        outerCursor.setPosition(m);
        int factors = this.countOperands(outerCursor);
        for (int k = 0; k < factors; k = k + 1) {
          if (!this.isMultiplyAt(outerCursor, k)) {
            continue;
          }
          CommandNode cmd = this.getOperand(outerCursor, k);
          if (this.isRealValued(cmd, Boolean.FALSE)) {
            needsDiff = Boolean.TRUE;
            break;
          }
          if (this.isLinearFactor(cmd)) {
            needsExpand = Boolean.TRUE;
            break;
          }
          if (this.hasCommonFactor(cmd)) {
            needsFactor = Boolean.TRUE;
            break;
          }
        }
      }
      // The rewrites run in the order differentiate, expand, factor, and each one takes the output
      // of the one before.
      Expression current = expr;
      if (needsDiff) {
        current = this.differentiate(current);
      }
      if (needsExpand) {
        current = this.expandBinomials(current);
      }
      if (needsFactor) {
        current = this.combineSums(current);
      }
      simplified = current;
    } finally {
      this.enabled = wasEnabled;
    }
    return simplified;
  }

  private void splitTerms(OperandHolder pair, Expression dividend, Expression divisor) {
    SelectionState2 container = new SelectionState2(dividend, 0);
    Expression contents = this.extractNode(container);
    // The cursor owner is replaced after each edit so later lookups see the current contents.
    container.setOwner(contents);
    container = multiplyBy(this.setValue(container, BigDecimal.ONE), BigDecimal.ONE);
    contents = this.multiplyExpressions(pair.operandValue, container.getOwner());
    pair.operandValue = contents;
    container.setOwner(contents);
    SelectionState2 scanner = new SelectionState2(divisor, 0);
    SelectionState2 remainder = new SelectionState2(pair.resultValue, 0);
    int scanEnd = this.countOperands(container);
    int limit = this.countOperands(scanner);
    for (int a = 0; a < limit; a = a + 1) {
      CommandNode candidateCmd = this.getOperand(scanner, a);
      Expression candidateBase = this.normalizeCommand(candidateCmd);
      Expression candidateCoeff = this.evaluateCommand(candidateCmd);
      boolean matched = Boolean.FALSE;
      // Each divisor operand cancels at most one matching operand, with the same base, from the
      // dividend.
      for (int b = 0; b < scanEnd; b = b + 1) {
        CommandNode residualCmd = this.getOperand(container, b);
        Expression residualBase = this.normalizeCommand(residualCmd);
        Expression residualCoeff = this.evaluateCommand(residualCmd);
        if (!residualBase.matchesComparison(candidateBase, ComparisonType.EXACT)) {
          continue;
        }
        Expression coeffDiff = this.evaluateStrict(residualCoeff, candidateCoeff);
        // Equal coefficients cancel: the operand is removed and the scan end shrinks to match.
        if (CommandFactory.isZeroValue(coeffDiff)) {
          contents = this.removeTerm(container, b);
          pair.operandValue = contents;
          container.setOwner(pair.operandValue);
          container.reset();
          scanEnd = scanEnd - 1;
        } else if (CommandFactory.isOneValue(coeffDiff)) {
          residualBase.setParent(null);
          contents = this.replaceOperand(container, b, residualBase, Boolean.TRUE);
          pair.operandValue = contents;
          container.setOwner(pair.operandValue);
          container.reset();
        } else if (coeffDiff instanceof EditableNumber) {
          EditableNumber number = (EditableNumber) coeffDiff;
          // A negative difference moves the base into the result with the sign flipped, and uses
          // the bare base when the value equals MIN_BOUND.
          if (this.engine.isNegative(number.getValue())) {
            contents = this.removeTerm(container, b);
            pair.operandValue = contents;
            container.setOwner(pair.operandValue);
            container.reset();
            scanEnd = scanEnd - 1;
            if (number.getValue().compareTo(NumericEngine.MIN_BOUND) == 0) {
              pair.resultValue = this.multiplyExpressions(pair.resultValue, residualBase);
            } else {
              CommandNode invertCmd = this.buildOp(residualBase, this.reduceResult(coeffDiff));
              pair.resultValue = this.multiplyExpressions(pair.resultValue, invertCmd);
            }
          } else {
            contents = this.replaceOperand(container, b, this.buildOp(residualBase, coeffDiff), Boolean.TRUE);
            pair.operandValue = contents;
            container.setOwner(pair.operandValue);
            container.reset();
          }
        } else {
          contents = this.replaceOperand(container, b, this.buildOp(residualBase, coeffDiff), Boolean.TRUE);
          pair.operandValue = contents;
          container.setOwner(pair.operandValue);
          container.reset();
        }
        matched = Boolean.TRUE;
        break;
      }
      // Divisor operands with no match are copied into the result.
      if (!matched) {
        remainder = this.appendTerm(remainder, Boolean.TRUE, (CommandNode) candidateCmd.copy(Boolean.FALSE));
        pair.resultValue = remainder.getOwner();
      }
    }
    // If every operand cancelled, the dividend becomes one.
    if (pair.operandValue == null) {
      pair.operandValue = CommandFactory.fromDecimal(BigDecimal.ONE);
    }
  }

  private Expression integrateTerms(Expression expr) {
    EditableNumber base = CommandFactory.fromDecimal(BigDecimal.ZERO);
    SelectionState2 outerCursor = new SelectionState2(expr, 0);
    int innerTerms = this.countOperands(outerCursor);
    MixedFraction builders = this.getTermParts(outerCursor);
    Expression current = this.buildPower(builders);
    for (int k = 0; k < innerTerms; k = k + 1) {
      CommandNode cmd = this.getOperand(outerCursor, k);
      boolean handled = Boolean.FALSE;
      if (this.isMultiplyAt(outerCursor, k) && this.hasCommonFactor(cmd)) {
        StateBuilder shares = this.factorCommon(cmd);
        // The factored term is divided by the square of the shared part and by the remaining
        // quotient, then multiplied by the shared part.
        Expression firstShare = this.appendDivisor(current, powerByDecimal(shares.primaryEngine, NumericEngine.TWO));
        firstShare = this.appendDivisor(firstShare, shares.secondaryEngine);
        firstShare = this.multiplySimplified(firstShare, shares.primaryEngine);
        current = firstShare;
        handled = Boolean.TRUE;
      }
      if (!handled) {
        if (this.isNotMatching(outerCursor, k)) {
          current = this.multiplyExpressions(current, cmd);
        } else {
          current = this.appendDivisor(current, cmd);
        }
      }
    }
    return this.add3(base, current);
  }

  private Expression expandBinomials(Expression expr) {
    int outerTerms = this.countTerms(expr);
    SelectionState2 outerCursor = new SelectionState2(expr, 0);
    Expression result = CommandFactory.fromDecimal(BigDecimal.ZERO);
    for (int t = 0; t < outerTerms; t = t + 1) {
      outerCursor.setPosition(t);
      int innerTerms = this.countOperands(outerCursor);
      MixedFraction builders = this.getTermParts(outerCursor);
      Expression current = this.buildPower(builders);
      for (int k = 0; k < innerTerms; k = k + 1) {
        CommandNode cmd = this.getOperand(outerCursor, k);
        Expression value = cmd;
        boolean expanded = Boolean.FALSE;
        if (this.isMultiplyAt(outerCursor, k) && this.isLinearFactor(cmd)) {
          Expression first = this.coefficientAt(cmd, 0);
          Expression second = this.coefficientAt(cmd, 1);
          Expression leading = this.differentiateAt(first, second);
          // The leading part is first minus second and the constant part is first squared minus
          // second squared.
          Expression constant = this.differentiateAt(powerByDecimal(first, NumericEngine.TWO), powerByDecimal(second, NumericEngine.TWO));
          current = this.multiplyExpressions(current, leading);
          current = this.appendDivisor(current, constant);
          expanded = Boolean.TRUE;
        }
        if (!expanded) {
          // A POWER whose exponent is one is replaced by its bare base.
          if (cmd.getCommand() == CalculatorCommand.POWER && CommandFactory.isOneValue(CommandFactory.getPrimaryArgument(cmd))) {
            value = CommandFactory.getSecondaryArgument(cmd);
          }
          if (this.isNotMatching(outerCursor, k)) {
            current = this.multiplyExpressions(current, value);
          } else {
            current = this.appendDivisor(current, value);
          }
        }
      }
      result = this.add3(result, current);
    }
    return result;
  }

  private Expression combineSums(Expression expr) {
    int terms = this.countTerms(expr);
    Expression result = CommandFactory.fromDecimal(BigDecimal.ZERO);
    SelectionState2 cursor = new SelectionState2(expr, 0);
    for (int i = 0; i < terms; i = i + 1) {
      cursor.setPosition(i);
      int factors = this.countOperands(cursor);
      Expression acc = this.extractNode(cursor);
      boolean shouldCollapse = Boolean.FALSE;
      for (int k = 0; k < factors; k = k + 1) {
        if (!this.isMultiplyAt(cursor, k)) {
          continue;
        }
        CommandNode factor = this.getOperand(cursor, k);
        if (this.hasCommonFactor(factor)) {
          shouldCollapse = Boolean.TRUE;
          break;
        }
      }
      if (shouldCollapse) {
        acc = this.integrateTerms(acc);
      }
      // Terms after PLUS are added; any other operator before a term subtracts it.
      if (this.getCommandBefore(cursor) == CalculatorCommand.ADD) {
        result = this.add3(result, acc);
      } else {
        result = this.differentiateAt(result, acc);
      }
    }
    return result;
  }

  private StateBuilder factorCommon(Expression root) {
    Expression candidate = CommandFactory.getSecondaryArgument((CommandNode) root);
    int terms = this.countTerms(candidate);
    SelectionState2 firstFactor = new SelectionState2(candidate, 0);
    int varCount = this.countOperands(firstFactor);
    Expression shared = CommandFactory.fromDecimal(BigDecimal.ONE);
    // Operands found exactly in every term are multiplied into the shared part; the rest stays in
    // secondaryEngine.
    for (int i = 0; i < varCount; i = i + 1) {
      CommandNode selector = this.getOperand(firstFactor, i);
      boolean par = Boolean.TRUE;
      if (this.isRealValued(selector, Boolean.TRUE)) {
        for (int j = 1; j < terms; j = j + 1) {
          SelectionState2 currentFactor = new SelectionState2(candidate, j);
          int factorVars = this.countOperands(currentFactor);
          boolean cur = Boolean.FALSE;
          for (int k = 0; k < factorVars; k = k + 1) {
            CommandNode existing = this.getOperand(currentFactor, k);
            if (existing.matchesComparison(selector, ComparisonType.EXACT)) {
              cur = Boolean.TRUE;
              break;
            }
          }
          if (!cur) {
            par = Boolean.FALSE;
            break;
          }
        }
        if (par) {
          shared = this.multiplySimplified(shared, selector);
        }
      }
    }
    StateBuilder builders = new StateBuilder(this, null);
    builders.primaryEngine = shared;
    builders.secondaryEngine = this.appendDivisor(candidate, shared);
    return builders;
  }

    /**
     * Returns true only when every operand of second has a matching-base operand in first whose
     * evaluated value is at least as large. With strict set, the numeric parts must also be equal.
     */
    private boolean containsAllTerms(final SelectionState2 first, final SelectionState2 second, final boolean strict) {
        if (strict) {
            MixedFraction firstParts = getTermParts(first);
            MixedFraction secondParts = getTermParts(second);
            if (sameValues(firstParts, secondParts) == false)
                return false;
        }
        int leftTerms = countOperands(first);
        int rightTerms = countOperands(second);
        for (int i = 0; i < rightTerms; i++) {
            CommandNode rightCommand = getOperand(second, i);
            Expression rightNormalized = normalizeCommand(rightCommand);
            Expression rightEvaluated = evaluateCommand(rightCommand);
            // An operand whose evaluated part is not a plain number or fraction cannot be
            // compared, so the whole check fails.
            if (CommandFactory.isNumberOrFraction(rightEvaluated) == false)
                return false;
            SelectionState2 rightEvaluatedState = new SelectionState2(rightEvaluated, 0);
            MixedFraction rightParts = getTermParts(rightEvaluatedState);
            BigDecimal rightValue = engine.divide3(rightParts.numerator, rightParts.denominator);
            boolean found = false;
            for (int j = 0; j < leftTerms; j++) {
                CommandNode leftCommand = getOperand(first, j);
                Expression leftNormalized = normalizeCommand(leftCommand);
                Expression leftEvaluated = toReduced(leftCommand, isNotMatching(first, j));
                // A left term covers a right term only when their bases match and its numeric
                // exponent is at least as large.
                if (leftNormalized.matchesComparison(rightNormalized, Expression.ComparisonType.k) && CommandFactory.isNumberOrFraction(leftEvaluated)) {
                    SelectionState2 leftEvaluatedState = new SelectionState2(leftEvaluated, 0);
                    MixedFraction leftParts = getTermParts(leftEvaluatedState);
                    BigDecimal leftValue = engine.divide3(leftParts.numerator, leftParts.denominator);
                    // Ties count as covered, so equal exponents satisfy the check.
                    if (leftValue.compareTo(rightValue) >= 0) {
                        found = true;
                        break;
                    }
                }
            }
            if (found == false)
                return false;
        }
        return true;
    }

    /**
     * With more than one term in expr, the source is multiplied or divided in according to the
     * operator in front of it. Otherwise it is merged into a matching operand, or appended when
     * nothing matches.
     */
    private Expression reduceTermAt(final Expression expr, final SelectionState2 terms, final int index) {
        CommandNode source = getOperand(terms, index);
        boolean negated = isNotMatching(terms, index);
        if (countTerms(expr) > 1) {
            if (isMultiplicativeOp(getOperatorBefore(terms, index))) {
                return multiplyExpressions(expr, source);
            }
            return appendDivisor(expr, source);
        }
        Expression normalizedSource = normalizeCommand(source);
        Expression evaluatedSource = toReduced(source, negated);
        SelectionState2 exprState = new SelectionState2(expr, 0);
        int count = countOperands(exprState);
        for (int i = 0; i < count; i++) {
            CommandNode term = getOperand(exprState, i);
            boolean termNegated = isNotMatching(exprState, i);
            Expression normalizedTerm = normalizeCommand(term);
            Expression evaluatedTerm = toReduced(term, termNegated);
            if (sameTermsCovered(normalizedTerm, evaluatedTerm, normalizedSource, evaluatedSource)) {
                return solveBranch(expr, i, normalizedTerm, evaluatedTerm, normalizedSource, evaluatedSource);
            }
        }
        return appendTerm(exprState, negated, source).getOwner();
    }

    /**
     * Returns true only in exact mode, with no earlier simplify or failure, for a variable-bearing
     * expression not already wrapped in na, when the two parts differ, left is an even integer and
     * right is not an even integer.
     */
    private boolean canCombineFactors(final Expression expr, final MixedFraction left, final MixedFraction right) {
        if (isApproximate())
            return false;
        if (simplified || failed)
            return false;
        if (CommandFactory.isCommandNode(expr)) {
            CommandNode command = (CommandNode) expr;
            if (command.getCommand() == CalculatorCommand.ABS)
                return false;
        }
        if (CommandFactory.containsVariable(expr) == false)
            return false;
        if (left == null || right == null)
            return false;
        if (left.compareValue(right) == 0)
            return false;
        if (engine.isOddInteger(left.numerator)) {
            return false;
        }
        if (left.denominator.compareTo(BigDecimal.ONE) != 0) {
            return false;
        }
        if (engine.isEvenInteger(right.numerator) == true) {
            return right.denominator.compareTo(BigDecimal.ONE) != 0;
        }
        return true;
    }

    /**
     * Rebuilds the term with its evaluated part multiplied by 1/exponent.
     */
    public CommandNode powerOfTerm(final CommandNode term, final BigDecimal exponent) {
        Expression normalizedTerm = normalizeCommand(term);
        Expression evaluatedTerm = evaluateCommand(term);
        // Fraction mode is forced while the reciprocal exponent is built, so 1/exponent stays
        // exact. The previous mode is restored even if building throws.
        boolean previousFractionMode = this.fractionMode;
        this.fractionMode = true;
        Expression reducedValue;
        try {
            reducedValue = buildPower(new MixedFraction(BigDecimal.ONE, exponent));
            reducedValue = multiplyExpressions(evaluatedTerm, reducedValue);
        } finally {
            this.fractionMode = previousFractionMode;
        }
        SelectionState2 reducedState = new SelectionState2(reducedValue, 0);
        MixedFraction leftParts = CommandFactory.isNumberOrFraction(evaluatedTerm)
                ? getTermParts(new SelectionState2(evaluatedTerm, 0))
                : null;
        MixedFraction rightParts = CommandFactory.isNumberOrFraction(reducedValue)
                ? getTermParts(reducedState)
                : null;
        // Wraps the base in na when the exponent change would otherwise drop a needed sign
        // constraint.
        if (canCombineFactors(normalizedTerm, leftParts, rightParts)) {
            normalizedTerm = CommandFactory.makeUnary(CalculatorCommand.ABS, normalizedTerm);
        }
        // A bare coefficient of one with no operands means the new exponent is a plain value, so a
        // power node is built rather than a sum.
        if (countTerms(reducedValue) == 1
                && getCoefficient(reducedState).compareTo(BigDecimal.ONE) == 0
                && countOperands(reducedState) == 0) {
            if (CommandFactory.isNumberNode(reducedValue)) {
                // A number node here can only be one, since the coefficient was just checked to be
                // one.
                Assertions.check(CommandFactory.isOneValue(reducedValue));
            } else {
                reducedValue = getNumberTerm(reducedState);
            }
            return buildNegatedOp(normalizedTerm, reducedValue);
        }
        return CommandFactory.makePower(normalizedTerm, reducedValue);
    }

    /**
     Multiplies two expression trees.
     */
    public Expression multiplyExpressions(final Expression left, final Expression right) {
        Expression product = null;
        int rightTerms = countTerms(right);
        int leftTerms = countTerms(left);
        for (int i = 0; i < leftTerms; i++) {
            SelectionState2 leftState = new SelectionState2(left, i);
            for (int j = 0; j < rightTerms; j++) {
                SelectionState2 rightState = new SelectionState2(right, j);
                // Every left term times every right term, summed. For example (a+b)(c+d) yields
                // four partial products.
                Expression partial = expandRoots(leftState, rightState);
                // product stays null until the first pair, so with zero terms on either side the
                // null reaches applyPatternType.
                if (product == null) {
                    product = partial;
                } else {
                    product = add3(product, partial);
                }
            }
        }
        product = applyPatternType(Pattern$Type.PRODUCT, product);
        return finalizeResult(product);
    }

    /**
     * Applies each term of the target in turn to a copy of the expression.
     */
    private Expression addTerms(final Expression expr, final Expression target, final boolean strict) {
        // The caller's expression is copied first, so applying terms never changes it.
        Expression result = expr.copy(false);
        int count = countTerms(target);
        for (int i = 0; i < count; i++) {
            SelectionState2 term = new SelectionState2(target, i);
            result = simplifyWithPattern(result, term, strict);
        }
        result = finalizeResult(result);
        return applyPatternType(Pattern$Type.SUM, result);
    }

    /**
     * Merges the operands of the pattern into the operands of the subject's node.
     */
    private Expression simplifyTerms(final SelectionState2 subject, final Expression pattern) {
        SelectionState2 patternState = new SelectionState2(pattern, 0);
        Expression expr = extractNode(subject);
        // Coefficient and multiplier are reset to one, so only the operands of the subject take
        // part in the merge.
        SelectionState2 builder = setValue(new SelectionState2(expr, 0), BigDecimal.ONE);
        builder = multiplyBy(builder, BigDecimal.ONE);
        int termsLen = countOperands(builder);
        int patternLen = countOperands(patternState);
        for (int i = 0; i < patternLen; i++) {
            CommandNode patternTerm = getOperand(patternState, i);
            Expression patternNormalized = normalizeCommand(patternTerm);
            Expression patternEvaluated = toReduced(patternTerm, isNotMatching(patternState, i));
            boolean handled = false;
            for (int j = 0; j < termsLen; j++) {
                CommandNode currentTerm = getOperand(builder, j);
                Expression termNormalized = normalizeCommand(currentTerm);
                Expression termEvaluated = toReduced(currentTerm, isNotMatching(builder, j));
                if (patternNormalized.matchesComparison(termNormalized, Expression.ComparisonType.k)) {
                    handled = true;
                    Expression resultExpr = evaluateStrict(termEvaluated, patternEvaluated);
                    // Operands whose combined exponent is zero drop out. Later indices shift down,
                    // so termsLen is reduced to keep the loop in range.
                    if (CommandFactory.isZeroValue(resultExpr)) {
                        builder.setOwner(removeTerm(builder, j));
                        builder.reset();
                        termsLen--;
                    } else if (CommandFactory.isOneValue(resultExpr)) {
                        termNormalized.setUserData(null);
                        builder.setOwner(replaceOperand(builder, j, termNormalized, true));
                        builder.reset();
                    } else if (CommandFactory.isNumberNode(resultExpr) && CommandFactory.isNegativeNumber(resultExpr)) {
                        EditableNumber resultNumber = (EditableNumber) resultExpr;
                        // A result equal to MIN_BOUND is stored as the bare base without
                        // evaluation, rather than as a power.
                        if (resultNumber.getValue().compareTo(NumericEngine.MIN_BOUND) == 0) {
                            termNormalized.setUserData(null);
                            builder.setOwner(replaceOperand(builder, j, termNormalized, false));
                            builder.reset();
                        } else {
                            builder.setOwner(replaceOperand(builder, j, buildOp(termNormalized, flipSign(resultExpr)), false));
                            builder.reset();
                        }
                    } else if (CommandFactory.isFraction(resultExpr)) {
                        Expression numerator = CommandFactory.getNumerator(resultExpr);
                        if (CommandFactory.isNegativeNumber(numerator)) {
                            builder.setOwner(replaceOperand(builder, j, buildOp(termNormalized, flipSign(resultExpr)), false));
                            builder.reset();
                        } else {
                            builder.setOwner(replaceOperand(builder, j, buildOp(termNormalized, resultExpr), true));
                            builder.reset();
                        }
                    } else {
                        builder.setOwner(replaceOperand(builder, j, buildOp(termNormalized, resultExpr), true));
                        builder.reset();
                    }
                    break;
                } else if (patternEvaluated.matchesComparison(termEvaluated, Expression.ComparisonType.k) && !CommandFactory.isOneValue(patternEvaluated)) {
                    Expression quotient = appendDivisor(termNormalized, patternNormalized);
                    if (isPermutationOf(termNormalized, patternNormalized) || isSmallerThan(quotient, termNormalized)) {
                        handled = true;
                        boolean evaluate = true;
                        builder.setOwner(replaceOperand(builder, j, buildOp(quotient, termEvaluated), evaluate));
                        builder.reset();
                        break;
                    }
                }
            }
            // Operands with no match are appended as copies, so the pattern's nodes are never
            // shared with the result.
            if (!handled) {
                builder = appendTerm(builder, isMultiplyAt(patternState, i), (CommandNode) patternTerm.copy(false));
            }
        }
        return builder.getOwner();
    }

    /**
     * Checks whether both sides match, or whether every operand on the right also appears on the left.
     */
    private boolean sameTermsCovered(final Expression left, final Expression leftReduced, final Expression right, final Expression rightReduced) {
        if (left.matchesComparison(right, Expression.ComparisonType.k)) {
            return true;
        }
        if (leftReduced.matchesComparison(rightReduced, Expression.ComparisonType.k)) {
            int leftTerms = countTerms(left);
            int rightTerms = countTerms(right);
            // One side with a single term and no operands is a pure number, which counts as
            // covered once the reduced parts match.
            if (leftTerms == 1 && countOperands(new SelectionState2(left, 0)) == 0) {
                return true;
            }
            if (rightTerms == 1 && countOperands(new SelectionState2(right, 0)) == 0) {
                return true;
            }
            List<Expression> leftOperands = new ArrayList<>();
            for (int i = 0; i < leftTerms; i++) {
                SelectionState2 leftTerm = new SelectionState2(left, i);
                int operands = countOperands(leftTerm);
                for (int j = 0; j < operands; j++) {
                    leftOperands.add(normalizeCommand(getOperand(leftTerm, j)));
                }
            }
            boolean allMatch = true;
            innerLoop:
            for (int i = 0; i < rightTerms; i++) {
                SelectionState2 rightTerm = new SelectionState2(right, i);
                int operands = countOperands(rightTerm);
                for (int j = 0; j < operands; j++) {
                    Expression rightNormalized = normalizeCommand(getOperand(rightTerm, j));
                    if (containsEquivalent(leftOperands, rightNormalized) == false) {
                        allMatch = false;
                        break innerLoop;
                    }
                    // Matched operands are added to the pool, so a later right operand may match
                    // an earlier right one.
                    leftOperands.add(rightNormalized);
                }
            }
            return allMatch;
        }
        return false;
    }

    /**
     * Expands or factors expression.
     */
    public Expression expandOrFactor(final Expression expr) {
        // dirty is cleared for the whole call and restored in finally, so a thrown error still
        // leaves the caller's flag as it was.
        boolean previousDirty = dirty;
        dirty = false;
        try {
            if (countTerms(expr) == 1)
                return expr.copy(false);

            // Collects the terms into two separate groups, one for each flag value. When both
            // groups are one there is nothing to regroup, so a copy is returned.
            Expression numerator = collectTerms(expr, false);
            Expression denominator = collectTerms(expr, true);
            if (CommandFactory.isOneValue(numerator) && CommandFactory.isOneValue(denominator))
                return expr.copy(false);

            Expression result = CommandFactory.isOneValue(numerator)
                    ? collectTerms2(expr, false)
                    : buildLinearForm(expr, numerator, false);
            Expression denominatorExpr = CommandFactory.isOneValue(denominator)
                    ? collectTerms2(expr, true)
                    : buildLinearForm(expr, denominator, true);
            return add3(result, denominatorExpr);
        } finally {
            dirty = previousDirty;
        }
    }

    /**
     * Splits a radicand into coefficient·root(rest). realPart holds what stays under the root and
     * imagPart holds the extracted coefficient, which starts at one.
     */
    private ComplexDecimal factorizeRadicand(final BigDecimal radicand, final int divisor) {
        ComplexDecimal result = new ComplexDecimal(this, null);
        result.imagPart = BigDecimal.ONE;
        result.realPart = radicand;
        boolean negative = false;
        int exponentShift = 0;

        // Factorisation works on the magnitude, and the sign is restored at the end.
        if (result.realPart.signum() == -1) {
            result.realPart = result.realPart.negate();
            negative = true;
        }

        if (!engine.isInteger(result.realPart)) {
            // Shifts a non-integer radicand to an integer while keeping the shift a multiple of
            // divisor, so the root of the shift divides exactly. For example 0.08 with divisor 2
            // has scale 2, so the shift is (2+1)/2*2 = 2 and the radicand becomes 8.
            exponentShift = ((result.realPart.stripTrailingZeros().scale() + 1) / divisor) * divisor;
            result.realPart = result.realPart.scaleByPowerOfTen(exponentShift);
        }
        if (result.realPart.compareTo(BigDecimal.ZERO) == 0)
            return result;
        // Radicands above this bound are left unfactored and returned unchanged with a coefficient
        // of one, which keeps intValue below and the prime factorisation small.
        if (result.realPart.compareTo(BigDecimal.valueOf(31622776)) == 1) {
            result.realPart = radicand;
            return result;
        }
        // A value that is still below one after the shift cannot be factored into integers, so the
        // original radicand is returned with a coefficient of one.
        if (result.realPart.compareTo(BigDecimal.ONE) == -1) {
            result.realPart = radicand;
            return result;
        }
        int value = result.realPart.intValue();
        List<Integer> primeFactors = engine.primeFactors(value);
        for (int i = 0; i < primeFactors.size(); i++) {
            // Only a run of divisor equal primes can be taken out of the root. For example 72 =
            // 2·2·2·3·3 with divisor 2 moves one 2 and one 3 out, giving 6 and leaving 2 inside.
            if (isRepeatedRun(primeFactors, i, divisor) == false)
                continue;
            long prime = primeFactors.get(i);
            BigDecimal primeDecimal = BigDecimal.valueOf(prime);
            for (int j = 0; j < divisor; j++) {
                result.realPart = result.realPart.divide(primeDecimal, engine.mathContext);
            }
            // Skips over the rest of the consumed run so that the same run is not counted a second
            // time.
            i = i + divisor - 1;
            result.imagPart = result.imagPart.multiply(BigDecimal.valueOf(prime));
        }
        if (exponentShift != 0) {
            // Undoes the earlier shift on the extracted coefficient, scaled down by the root. For
            // 0.08 this gives 2·10^-1, since the square root of 0.08 is 0.2·√2.
            result.imagPart = result.imagPart.scaleByPowerOfTen(-exponentShift / divisor);
        }
        if (negative == false)
            return result;

        // The sign removed at the start is put back on the part that stays under the root.
        if (result.realPart == null) {
            result.realPart = NumericEngine.MIN_BOUND;
            return result;
        }
        result.realPart = result.realPart.negate();
        return result;
    }

    /**
     * Raises expression to power.
     */
    private Expression raiseToPower(final Expression base, final BigDecimal exponent) {
        // A zero root index is rejected with error L.
        if (exponent.compareTo(BigDecimal.ZERO) == 0) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        Expression baseCopy = base;
        if (CommandFactory.isZeroValue(baseCopy)) {
            return CommandFactory.fromDecimal(BigDecimal.ZERO);
        }
        if (exponent.compareTo(BigDecimal.ONE) == 0) {
            return baseCopy.copy(false);
        }
        boolean odd = false;
        // In approximate mode, a constant negative base is turned into a power by the reciprocal
        // exponent unless the reduce mode is EXACT.
        if (approximate
                && !CommandFactory.containsVariable(baseCopy)
                && (CommandFactory.containsImaginary(baseCopy)
                || (CommandFactory.isNumberNode(baseCopy) && ((EditableNumber) baseCopy).isNegative()))) {
            if (getEffectiveReduceMode() != ExpressionEngine$ReduceMode.EXACT) {
                Expression reciprocal = CommandFactory.fromDecimal(exponent);
                reciprocal = reciprocal2(reciprocal);
                return applyTransform(baseCopy, reciprocal);
            }
        }
        if (CommandFactory.isNegativeNumber(baseCopy)) {
            // In exact mode only an odd root of a negative base is allowed: the sign is flipped
            // before and after, since for example cuberoot(-8) = -cuberoot(8). Any other case
            // raises error L.
            if (approximate == false && engine.isOddInteger(exponent)) {
                odd = true;
                baseCopy = flipSign(baseCopy);
            } else if (approximate) {
                if (getEffectiveReduceMode() != ExpressionEngine$ReduceMode.EXACT) {
                    Expression reciprocal = CommandFactory.fromDecimal(exponent);
                    reciprocal = reciprocal2(reciprocal);
                    return applyTransform(baseCopy, reciprocal);
                }
            } else {
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
        }
        // Integer root indices up to 1000 in magnitude go through the scalar path. When active is
        // set, the common factor is split off and each part is rooted separately, with active
        // cleared so it does not recurse.
        if (engine.isInteger(exponent) && exponent.abs().compareTo(MAX_INT_EXPONENT) <= 0) {
            Expression result;
            boolean wasActive = active;
            if (wasActive == false) {
                result = powerByScalar(baseCopy, exponent);
            } else {
                active = false;
                try {
                    Expression numerator = factorCommon2(baseCopy);
                    result = powerByScalar(numerator, exponent);
                    if (baseCopy.matchesComparison(numerator, Expression.ComparisonType.k) == false) {
                        Expression denominator = appendDivisor(baseCopy, numerator);
                        denominator = powerByScalar(denominator, exponent);
                        result = multiplyExpressions(result, denominator);
                    }
                } finally {
                    active = wasActive;
                }
            }
            if (odd) {
                result = flipSign(result);
            }
            result = simplifyIfEnabled(result);
            return result;
        } else if (CommandFactory.containsVariable(baseCopy) == false) {
            Expression simplifiedValue = simplify2(baseCopy);
            if (CommandFactory.isNumberNode(simplifiedValue)) {
                BigDecimal result = engine.root(CommandFactory.getNumberValue(simplifiedValue), exponent);
                return CommandFactory.fromDecimal(result);
            }
            Assertions.check(canBeSimplified(simplifiedValue));
            Expression denominator = simplifiedValue;
            denominator = reciprocal2(denominator);
            return applyTransform(baseCopy, denominator);
        } else if (CommandFactory.isCommandNode(baseCopy) && ((CommandNode) baseCopy).getCommand() == CalculatorCommand.POWER) {
            CommandNode command = (CommandNode) baseCopy;
            Expression commandBase = normalizeCommand(command);
            Expression commandPower = evaluateCommand(command);
            Expression quotient = appendDivisor(commandPower, CommandFactory.fromDecimal(exponent));
            if (CommandFactory.isNumberNode(quotient)
                    || (CommandFactory.isFraction(quotient)
                    && engine.isInteger(CommandFactory.getNumberValue(CommandFactory.getNumerator(quotient)))
                    && engine.isInteger(CommandFactory.getNumberValue(CommandFactory.getDenominator(quotient))))) {
                return buildOp(commandBase, quotient);
            }
        }
        return buildNegatedOp(baseCopy, CommandFactory.fromDecimal(exponent));
    }

    /**
     * Returns power of expression.
     */
    public Expression powerOf(final Expression base, final Expression exponent) {
        if (CommandFactory.isNumberNode(base)) {
            BigDecimal baseValue = CommandFactory.getNumberValue(base);
            if (baseValue.compareTo(BigDecimal.ONE) == 0) {
                return CommandFactory.fromDecimal(BigDecimal.ONE);
            } else if (baseValue.compareTo(BigDecimal.ZERO) == 0) {
                // 0^0 raises error L, and 0 to a negative exponent raises error G. Any other power
                // of zero is zero.
                if (CommandFactory.isZeroValue(exponent)) {
                    throw new CalculatorException(CalculatorError.MATH_ERROR);
                }
                if (CommandFactory.isNumberNode(exponent) && ((EditableNumber) exponent).isNegative()) {
                    throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
                }
                return CommandFactory.fromDecimal(BigDecimal.ZERO);
            }
        }
        // When shouldDefer holds, the power is kept unevaluated as a transform by the reciprocal
        // exponent.
        if (shouldDefer(base, exponent)) {
            Expression reciprocal = reciprocal2(exponent);
            return applyTransform(base, reciprocal);
        } else if (CommandFactory.isNumberNode(exponent)) {
            BigDecimal exponentValue = CommandFactory.getNumberValue(exponent);
            Expression result = raiseToPower(base, exponentValue);
            return finalizeResult(result);
        } else if (CommandFactory.isFraction(exponent)) {
            Expression numerator = (Expression) CommandFactory.getNumerator(exponent);
            Expression denominator = (Expression) CommandFactory.getDenominator(exponent);
            Expression result = evaluateWithFallback(base, numerator, denominator);
            return finalizeResult(result);
        } else if (exponent instanceof ExpressionSequence) {
            ExpressionSequence sequence = (ExpressionSequence) exponent;
            if (countTerms(sequence) == 1) {
                SelectionState2 termState = new SelectionState2(sequence, 0);
                if (countOperands(termState) == 0) {
                    Expression number = (Expression) getNumber(termState);
                    Expression numberTerm = (Expression) getNumberTerm(termState);
                    Expression reduced = evaluateWithFallback(base, number, numberTerm);
                    return finalizeResult(reduced);
                }
            }
        }
        Expression left = base.copy(false);
        Expression right = exponent.copy(false);
        return buildNegatedOp(left, right);
    }

    private StateBuilder powerOfPolynomial(final SelectionState2 target, final BigDecimal exponent) {
        StateBuilder builder = new StateBuilder(this, null);
        MixedFraction parts = getTermParts(target);
        ExpressionEngine$ReduceMode effectiveMode = getEffectiveReduceMode();
        // In these modes, numerator and denominator are rooted numerically and the sign is carried
        // as a separate MIN_BOUND factor.
        if (effectiveMode == ExpressionEngine$ReduceMode.DECIMAL || effectiveMode == ExpressionEngine$ReduceMode.FRACTION) {
            builder.primaryEngine = CommandFactory.fromDecimal(BigDecimal.ONE);
            if (parts.numerator.signum() == -1) {
                builder.secondaryEngine = CommandFactory.fromDecimal(NumericEngine.MIN_BOUND);
                parts.numerator = parts.numerator.negate();
            } else {
                builder.secondaryEngine = CommandFactory.fromDecimal(BigDecimal.ONE);
            }
            parts.numerator = engine.root(parts.numerator, exponent);
            parts.denominator = engine.root(parts.denominator, exponent);
            SelectionState2 primaryState = new SelectionState2(builder.primaryEngine, 0);
            primaryState = scaleTerm(primaryState, parts);
            builder.primaryEngine = primaryState.getOwner();
            return builder;
        } else {
            // In exact mode each part is split into an extracted coefficient and a remainder that
            // stays under the root. The denominator is rationalised by multiplying its remainder
            // under the root up to the power exponent-1.
            int divisor = exponent.intValue();
            builder.primaryEngine = CommandFactory.fromDecimal(BigDecimal.ONE);
            builder.secondaryEngine = CommandFactory.fromDecimal(BigDecimal.ONE);
            SelectionState2 primaryState = new SelectionState2(builder.primaryEngine, 0);
            SelectionState2 secondaryState = new SelectionState2(builder.secondaryEngine, 0);
            if (parts.numerator.compareTo(BigDecimal.ONE) != 0) {
                ComplexDecimal complex = factorizeRadicand(parts.numerator, divisor);
                primaryState = setValue(primaryState, complex.imagPart);
                builder.primaryEngine = primaryState.getOwner();
                secondaryState = setValue(secondaryState, complex.realPart);
                builder.secondaryEngine = secondaryState.getOwner();
            }
            if (parts.denominator.compareTo(BigDecimal.ONE) != 0) {
                ComplexDecimal complex = factorizeRadicand(parts.denominator, divisor);
                primaryState = multiplyBy(primaryState, complex.imagPart);
                builder.primaryEngine = appendDivisor(primaryState.getOwner(), CommandFactory.fromDecimal(complex.realPart));
                Expression power = CommandFactory.fromDecimal(complex.realPart);
                power = powerByDecimal(power, exponent.subtract(BigDecimal.ONE));
                builder.secondaryEngine = multiplyExpressions(secondaryState.getOwner(), power);
                secondaryState.setOwner(builder.secondaryEngine);
            }
            return builder;
        }
    }

    private SelectionState2 addFractions(final SelectionState2 left, final SelectionState2 right, final boolean add) {
        MixedFraction leftParts = getTermParts(left);
        MixedFraction rightParts = getTermParts(right);
        // Subtraction is done by negating the right numerator, which changes the right parts in
        // place.
        if (!add) {
            rightParts.numerator = rightParts.numerator.negate();
        }
        MixedFraction combined = new MixedFraction();
        try {
            // Cross-multiplication: a/b + c/d = (ad+cb)/bd. For example 1/2 + 1/3 = (3+2)/6 = 5/6.
            combined.denominator = engine.multiply2(leftParts.denominator, rightParts.denominator);
            BigDecimal leftValue = engine.multiply2(leftParts.numerator, rightParts.denominator);
            BigDecimal rightValue = engine.multiply2(rightParts.numerator, leftParts.denominator);
            combined.numerator = engine.add2(leftValue, rightValue);
            reduceRatio(combined);
        } catch (CalculatorException ex) {
            // On error k the exact fraction is given up and a decimal sum over denominator one is
            // used. Any other error is rethrown.
            if (ex.getError() == CalculatorError.OUT_OF_RANGE) {
                BigDecimal leftValue = engine.divide3(leftParts.numerator, leftParts.denominator);
                BigDecimal rightValue = engine.divide3(rightParts.numerator, rightParts.denominator);
                combined.numerator = engine.add2(leftValue, rightValue);
                combined.denominator = BigDecimal.ONE;
            } else {
                throw ex;
            }
        }
        return scaleTerm(left, combined);
    }
  private static final BigDecimal e9 = BigDecimal.ONE.scaleByPowerOfTen(-9);
  private static ExpressionParser parser = new ExpressionParser(',');
  private static MatrixPair matrices = new MatrixPair(new int[][]{}, new int[][]{}, 2);
  public static double defaultRatio = 1.0;
   
//------------------------------------------------------------------------------
  private Expression applyCommand(CalculatorCommand command, Expression arg1, Expression arg2) {
    Expression prefix = CommandFactory.fromDecimal(BigDecimal.ONE);
    int n = countTerms(arg2);
    int i = 1;
    Expression pow = null;
    if(n == 1){
      SelectionState2 r = new SelectionState2(arg2, 0);
      n = countOperands(r);
      MixedFraction pair = getTermParts(r);
      if(isNegativePower(command, arg2)){
        pair.numerator = pair.numerator.negate();
        arg2 = negateExpression(arg2);
        r.setOwner(arg2);
        pow = multiplySimplified(CommandFactory.makeCommand(CalculatorCommand.IMAGINARY_UNIT), CommandFactory.makeCommand(CalculatorCommand.PI));
      }    
      if(getCommandBefore(r) == CalculatorCommand.ADD){
        if(n == 1){
          CommandNode operand = getOperand(r, 0);
          if(isSignOperator(operand.getCommand())){
            Expression exponent = toReduced(operand, isNotMatching(r, 0));
            Expression base = substitute(getTermValue(r), exponent);
            if(CommandFactory.isFraction(base) ||
              (CommandFactory.isNumberNode(base) &&
              engine.countSignificantDigits(((EditableNumber) base).getValue()) <= 9)){
              arg2 = multiplyExpressions(base, normalizeCommand(operand));
              prefix = multiplySimplified(prefix, exponent);
              r.setOwner(arg2);
              n = countOperands(r);
              pair = getTermParts(r);
            }
          }
        }
        if(n == 0){
          if(pair.denominator.compareTo(BigDecimal.ONE) == 0 && engine.isInteger(pair.numerator) == true && pair.numerator.signum() == 1 && pair.numerator.compareTo(BigDecimal.valueOf(31622776L)) < 1){
            int value = pair.numerator.intValue();
            List con = engine.primeFactors(value);
            int ps = con.size();
            int ps1 = (Integer) con.get(0);
            while(i < ps && ((Integer) con.get(i)).intValue() == ps1){
              i++;
            }
            // a power of a single prime: keep the prime, move the exponent into the prefix
            if(ps == i){
              arg2 = CommandFactory.fromDecimal(BigDecimal.valueOf(ps1));
              prefix = multiplySimplified(prefix, CommandFactory.fromDecimal(BigDecimal.valueOf(ps)));
            }
          }else if(pair.numerator.compareTo(BigDecimal.ONE) == 0 && pair.denominator.compareTo(BigDecimal.ONE) != 0){
              arg2 = CommandFactory.fromDecimal(pair.denominator);
              prefix = negateExpression(prefix);
          }
        }
      }
    }
    Expression result;
    if(CommandFactory.isOneValue(arg2) == true){
      result = CommandFactory.fromDecimal(BigDecimal.ZERO);
    }else{
      result = applyOperator(command, arg1, arg2);
    }
    if(prefix != null){
      result = multiplyExpressions(prefix, result);
    }
    if(pow != null){
      return add3(result, pow);
    }
    return result;
  }
//------------------------------------------------------------------------------
  private boolean sameValues(MixedFraction f1, MixedFraction f2){
    BigDecimal result = engine.divide3(f1.numerator, f2.numerator);
    if(engine.isInteger(result) == false){
      return false;
    }
    result = engine.divide3(f1.denominator, f2.denominator);
    if(engine.isInteger(result) == false){
      return false;
    }
    return true;
  }
//------------------------------------------------------------------------------
  private Expression factorOutTerm(Expression prefix, CommandNode expr, boolean return1) {
    Expression arg1 = normalizeCommand(expr);
    Expression arg2 = evaluateCommand(expr);
    BigDecimal numberTerm;
    if(CommandFactory.isNumberNode(arg2) == true){
      numberTerm = ((EditableNumber) arg2).getValue();
      if(engine.isInteger(numberTerm) == true){
        if(return1 == false){
          numberTerm = numberTerm.negate();
        }
      }else{
        numberTerm = null;
      }
    }else{
      numberTerm = null;
    }
    if(numberTerm != null){
      arg2 = null;
    }
    int n = countTerms(prefix);
    SelectionState2 r = new SelectionState2(prefix, 0);
    int i;
    int j;
    boolean result;
    for(i = 0; i < n; i++){
      r.setPosition(i);
      j = countOperands(r);
      result = false;
      for(int k = 0; k < j; k++){
        CommandNode arg3 = getOperand(r, k);
        Expression arg4 = normalizeCommand(arg3);
        Expression arg5 = evaluateCommand(arg3);
        if (arg4.matchesComparison(arg1, Expression.ComparisonType.EQUAL) == true) {
            if (arg2 != null) {
                if ((arg5.equals(arg2) == true) && (isNotMatching(r, k) == return1)) {
                    result = true;
                    break;
                }
            } else if (arg5 instanceof EditableNumber) {
                BigDecimal value1 = ((EditableNumber) arg5).getValue();
                if (engine.isInteger(value1) == true) {
                    if (isNotMatching(r, k) == false) {
                        value1 = value1.negate();
                    }
                    if (value1.signum() == numberTerm.signum() && value1.abs().compareTo(numberTerm.abs()) < 0) {
                        numberTerm = value1;
                    }
                    result = true;
                    break;
                }
            }
        }
      }
      if(result == false){
        return null;
      }
    }
    if(arg2 != null){
      return expr;
    }
    if(numberTerm.abs().compareTo(BigDecimal.ONE) != 0){
      arg1 = buildOp(arg1.copy(false), CommandFactory.fromDecimal(numberTerm.abs()));
    }
    if(numberTerm.signum() == -1){
      ExpressionSequence seq = new ExpressionSequence();
      seq.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
      seq.insertCommand(0, CalculatorCommand.DIVIDE);
      seq.insertNode(1, arg1);
      return seq;
    }
    return arg1;
  }
//------------------------------------------------------------------------------   
  private Expression pickSmallerCandidate(Expression coefficient, Expression value) {
    if (isApproximate() == false) {
      throw new CalculatorException(CalculatorError.MATH_ERROR);
    }
    Expression result = differentiateAt(coefficient, multiplyExpressions(value, toCanonicalForm(simplify2(appendDivisor(coefficient, value)))));
    Expression r = negateExpression(value);
    Expression r2 = differentiateAt(coefficient, multiplySimplified(r, toCanonicalForm(simplify2(appendDivisor(coefficient, r)))));
    if(squaredModulus(result) < squaredModulus(r2)){
      return result;
    }
    return r2;
  }
//------------------------------------------------------------------------------
  private boolean isNegativePower(CalculatorCommand command, Expression negate) {
    if (command != CalculatorCommand.LN) {
      return false;
    } else {
      SelectionState2 r = new SelectionState2(negate, 0);
      int n = countOperands(r);
      MixedFraction pair = getTermParts(r);
      if (pair.numerator.signum() != -1) {
        return false;
      } else if (n == 0) {
        return true;
      } else if (CommandFactory.containsVariable(negate) == true) {
        return false;
      } else {
        Expression result = simplify2(negate);
        return (!CommandFactory.isNumberNode(result)) || (CommandFactory.getNumberValue(result).signum() == -1);
      }
    }
  }
//------------------------------------------------------------------------------  
  public Expression fromComplexValue(DecimalPair pair, TrigonometricMode mode) {
    BigDecimal result = engine.toRectangularX(pair, mode);
    BigDecimal real = engine.toRectangularY(pair, mode);
    return ((result.signum() == 0) && (real.signum() == 0)) ? CommandFactory.fromDecimal(BigDecimal.ZERO)
        : CommandFactory.makeComplex(result.signum() == 0 ? (null) : CommandFactory.fromDecimal(result),
        real.signum() == 0 ? (null) : CommandFactory.fromDecimal(real));
  }
//------------------------------------------------------------------------------
  public Expression sumTerms(Expression arg1){
    boolean active = dirty;
    Expression result;
    dirty = false;
    try{
      Expression number = CommandFactory.fromDecimal(BigDecimal.ZERO);
      result = number;
      final int n = countTerms(arg1);
      for(int i = 0; i < n; i++){
        Expression tmp = combineLikeTerms(new SelectionState2(arg1, i));
        result = add3(result, tmp);
      }
    }finally{
      dirty = active;
    }
    return result;
  }
//------------------------------------------------------------------------------
  private Expression powerByScalar(Expression arg1, BigDecimal arg2) {
    Assertions.check(NumericEngine.getInstance().isInteger(arg2));
    boolean isNegative = false;
    int n = arg2.intValue();
    isNegative = n < 0;
    if(isNegative == true){
      n = Math.abs(n);
      arg2 = arg2.negate();
    }
    int terms = countTerms(arg1);
    Expression tmp;
    if(!isSimplifyEnabled() || terms <= 1 || (tmp = matchRule(arg1)) == null){
      tmp = arg1;
    }else{
      terms = countTerms(tmp);
    }
    if(terms == 1){
      StateBuilder b = powerOfPolynomial(new SelectionState2(tmp, 0), arg2);
      expandTerms(tmp, n, b);
      normalizeSign(b, arg2);
      if(CommandFactory.isOneValue(b.secondaryEngine) == true){
        if(isNegative == true){
          return reciprocal(b.primaryEngine);
        }
        return b.primaryEngine;
      }
      if(countTerms(b.secondaryEngine) == 1 && CommandFactory.isCommandNode(b.secondaryEngine)){
        tmp = powerOfTerm((CommandNode) b.secondaryEngine, arg2);
      }else{
        tmp = raiseToPower(b.secondaryEngine, CommandFactory.fromDecimal(arg2));
        if(tmp == null){
          tmp = buildNegatedOp(b.secondaryEngine, CommandFactory.fromDecimal(arg2));
        }
        if(CommandFactory.isOneValue(b.primaryEngine)){
          if(isNegative == true){
            return reciprocal(tmp);
          }
          return tmp;
        }
      }
      b.primaryEngine = multiplyExpressions(b.primaryEngine, tmp);
      if(isNegative == true){
        return reciprocal(b.primaryEngine);
      }
      return b.primaryEngine;
    }
    StateBuilder c = new StateBuilder(this, null);
    c.primaryEngine = CommandFactory.fromDecimal(BigDecimal.ONE);
    c.secondaryEngine = arg1.copy(false);
    normalizeSign(c, arg2);
    tmp = buildNegatedOp(c.secondaryEngine.copy(false), CommandFactory.fromDecimal(arg2));
    return multiplyExpressions(c.primaryEngine, tmp);
  }
//------------------------------------------------------------------------------
  private Expression solveBranch(Expression prefix, int n, Expression arg1, Expression arg2, Expression arg3, Expression arg4) {
    SelectionState2 r = new SelectionState2(prefix, 0);
    Expression pow;
    if(arg1.matchesComparison(arg3, Expression.ComparisonType.EQUAL) == true){
      Expression combined = combineNested(arg2, arg4); 
      if(CommandFactory.isZeroValue(combined) == true){
        prefix = removeTerm(r, n);
      }else if(CommandFactory.isOneValue(combined) == true){
        if(countTerms(prefix) > 1){
          prefix = multiplyExpressions(removeTerm(r, n), arg3);
        }else{
          prefix = replaceOperand(r, n, arg1.copy(false), true);
        }
      }else if(CommandFactory.hasNumericValue(combined, NumericEngine.MIN_BOUND) == true){
        if(countTerms(prefix) > 1){
          prefix = appendDivisor(removeTerm(r, n), arg3);
        }else{
          prefix = replaceOperand(r, n, arg1.copy(false), false);
        }
      }else if(CommandFactory.hasNumericValue(combined, NumericEngine.TWO) == true && CommandFactory.isImaginaryUnit(arg3)){
          prefix = negateExpression(removeTerm(r, n));
      }else{
        // a^b * a^c => a^(b+c)
        if(CommandFactory.isNumberNode(arg1) && CommandFactory.isFraction(combined)){
          SelectionState2 subState = new SelectionState2(combined, 0);
          arg1 = evaluateAt(arg1, getNumber(subState));
          combined = setValue(subState, BigDecimal.ONE).getOwner();
        }
        prefix = replaceOperand(r, n, buildOp(arg1.copy(false), combined), true);
      }
    }else{
      if(arg2.matchesComparison(arg4, Expression.ComparisonType.EQUAL) == true){
        try{
          pow = evaluateAt(multiplyExpressions(arg1, arg3), arg2);
        }catch(CalculatorException c){
          if(c.getError() != CalculatorError.OUT_OF_RANGE){
            throw c;
          }
          // retry with each factor raised separately in decimal mode
          ExpressionEngine$ReduceMode backup = reduceMode;
          try{
            reduceMode = ExpressionEngine$ReduceMode.DECIMAL;
            pow = multiplySimplified(evaluateAt(arg1, arg2), evaluateAt(arg3, arg4));
          }finally{
            reduceMode = backup;
          }
        }
        prefix = replaceOperand(r, n, pow, true);
      }else{
        Assertions.check(new StringBuilder().insert(0, StringDecoder.decode(""))
            .append(arg1.toString()).append(StringDecoder.decode((Object) "")).append(arg2.toString())
            .append(StringDecoder.decode("")).append(arg3.toString()).append(StringDecoder.decode((Object) ""))
            .append(arg4.toString()).toString());
      }
    }
    return prefix;
  }
//------------------------------------------------------------------------------
  public Expression appendDivisor(Expression arg1, Expression arg2) {
    if(CommandFactory.isOneValue(arg2)){
        return arg1.copy(false);
    }
    CommandNode c;
    int n = countTerms(arg2);
    SelectionState2 r = new SelectionState2(arg2, 0);
    if((n == 1) && (CommandFactory.isOneValue(getNumber(r))) && (getNumberTerm(r) == null) && (countOperands(r) == 1) && (isMultiplyAt(r, 0))){
      c = getOperand(r, 0);
      return multiplyExpressions(arg1, c.getCommand() == CalculatorCommand.RECIPROCAL && CommandFactory.isOneValue(evaluateCommand(c))
          ? normalizeCommand(c) : c);
    }
    return combineFractions(arg1, arg2, false);
  }
//------------------------------------------------------------------------------
  private Expression simplifyRatio(Expression arg1, CommandNode expr) {
    Expression arg2 = normalizeCommand(expr);
    Expression arg3;
    BigDecimal result = extractConstant(evaluateCommand(expr));
    BigDecimal constant;
    SelectionState2 r = new SelectionState2(arg1, 0);
    int n = countOperands(r);
    CommandNode operand;
    for(int i = 0; i < n; i++){
      operand = getOperand(r, i);
      arg3 = normalizeCommand(operand);
      Expression arg4 = evaluateCommand(operand);
      if(arg3.matchesComparison(arg2, Expression.ComparisonType.EQUAL) == true){
        constant = extractConstant(arg4);
        if(result != null && (constant != null)){
          if(constant.compareTo(result) == -1){
            CommandNode power = CommandFactory.makePower(arg3, CommandFactory.fromDecimal(result));
            Expression rest = removeTerm(r, i);
            r.setOwner(rest == null ? CommandFactory.fromDecimal(BigDecimal.ONE) : rest);
            return appendTerm(r, true, power).getOwner();
          }else{
            return arg1;
          }
        }
      }
    }
    return appendTerm(r, true, expr).getOwner();
  }
//------------------------------------------------------------------------------
  public DecimalPair toComplexValue(Expression expr, TrigonometricMode mode) {
    if(canBeSimplified(expr) == false){
      return null;
    }
    DecimalPair result;
    BigDecimal arg1 = CommandFactory.getRealValue(expr);
    BigDecimal arg2 = CommandFactory.getImaginaryValue(expr);
    result = getEngine().toPolar(arg1, arg2, mode);
    return result;
  }
//------------------------------------------------------------------------------
  private Expression normalizeFraction(Expression expr) {
    Expression arg1 = CommandFactory.fromDecimal(BigDecimal.ZERO);
    Expression arg2 = CommandFactory.fromDecimal(BigDecimal.ONE);
    SelectionState2 r = new SelectionState2(expr, 0);
    MixedFraction pair = getTermParts(r);
    NumericResult parts = splitMantissa(pair.numerator);
    pair.numerator = parts.lower;
    NumericResult denominatorParts = splitMantissa(pair.denominator);
    pair.denominator = denominatorParts.lower;
    arg1 = add3(arg1, CommandFactory.fromDecimal(parts.upper.subtract(denominatorParts.upper)));
    arg2 = multiplyBy(setValue(new SelectionState2(arg2, 0), pair.numerator), pair.denominator).getOwner();
    BigDecimal slice3;
    int n = countOperands(r);
    for(int i = 0; i < n; i++){
      CommandNode arg3 = getOperand(r, i);
      boolean cmd = isNotMatching(r, i);
      Expression base = normalizeCommand(arg3);
      Expression reduced = toReduced(arg3, cmd);
      if((slice3 = toIntegerOrNull(base)) != null){
        if(slice3.compareTo(BigDecimal.ONE) != 0){
          reduced = multiplySimplified(CommandFactory.fromDecimal(slice3), reduced);
        }
        arg1 = add3(arg1, reduced);
      }else if(cmd == false){
              arg2 = appendDivisor(arg2, arg3);
      }else{
        arg2 = multiplyExpressions(arg2, arg3);
      }
    }
    if(CommandFactory.isZeroValue(arg1) == true){
      return applyCommand(CalculatorCommand.LOG, null, arg2);
    }
    if(CommandFactory.isOneValue(arg2) == true){
      return arg1;
    }
    return add3(arg1, applyCommand(CalculatorCommand.LOG, null, arg2));
  }
//------------------------------------------------------------------------------
  public Expression logarithm(Expression arg1, Expression arg2) {
    if(CommandFactory.isOneValue(arg1) == true){
      throw new CalculatorException(CalculatorError.MATH_ERROR);
    }
    if(CommandFactory.isZeroValue(arg2) == true){
        throw new CalculatorException(CalculatorError.MATH_ERROR);
    }
    if(CommandFactory.isOneValue(arg2) == true){
      Expression base = simplify2(arg1);
      if(!CommandFactory.isNumberNode(base) || CommandFactory.getNumberValue(base).signum() <= 0){
          throw new CalculatorException(CalculatorError.MATH_ERROR);
      }
      return CommandFactory.fromDecimal(BigDecimal.ZERO);
    }
    if(CommandFactory.containsVariable(arg2) == false && CommandFactory.containsVariable(arg1) == false){
        ExpressionEngine$ReduceMode Current = getEffectiveReduceMode();
        if(Current == ExpressionEngine$ReduceMode.DECIMAL || Current == ExpressionEngine$ReduceMode.APPROXIMATE){
            Expression value = simplify2(arg2);
            Expression base = simplify2(arg1);
            if(CommandFactory.isNumberNode(value) && CommandFactory.getNumberValue(value).signum() > -1
                && CommandFactory.isNumberNode(base) && CommandFactory.getNumberValue(base).signum() > -1){
              return CommandFactory.fromDecimal(engine.logBase(CommandFactory.getNumberValue(base), CommandFactory.getNumberValue(value)));
            }else{
                Assertions.check(canBeSimplified(value));
                return logWithBase(base, value);
            }
        }else if(isApproximate() == false){
            Expression value = simplify2(arg2);
            if(!CommandFactory.isNumberNode(value) || CommandFactory.getNumberValue(value).signum() <= 0){
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
            Expression base = simplify2(arg1);
            if(!CommandFactory.isNumberNode(base) || CommandFactory.getNumberValue(base).signum() <= 0){
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
        }
    }
    return powerResult(arg1, arg2);
  }
//------------------------------------------------------------------------------
  private Expression collectCoefficients(Expression expr) {
    Expression result = CommandFactory.fromDecimal(BigDecimal.ZERO);
    Expression exponent = CommandFactory.fromDecimal(BigDecimal.ONE);
    SelectionState2 r = new SelectionState2(expr, 0);
    MixedFraction pair = getTermParts(r);
    exponent = multiplyBy(setValue(new SelectionState2(exponent, 0), pair.numerator), pair.denominator).getOwner();
    int n = countOperands(r);
    Expression arg1, arg2;
    CommandNode arg3;
    boolean cmd;
    for (int i = 0; i < n; i++) {
      arg3 = getOperand(r, i);
      cmd = isNotMatching(r, i);
      arg1 = normalizeCommand(arg3);
      arg2 = toReduced(arg3, cmd);
      if (arg1 instanceof CommandNode && ((CommandNode) arg1).getCommand() == CalculatorCommand.EULER) {
        result = add3(result, arg2);
      } else if (cmd == false) {
        exponent = appendDivisor(exponent, arg3);
      } else {
        exponent = multiplyExpressions(exponent, arg3);
      }
    }
    if(CommandFactory.isZeroValue(result) == true){
      return applyCommand(CalculatorCommand.LN, null, exponent);
    }else if(CommandFactory.isOneValue(exponent) == true){
      return result;
    }
    return add3(result, applyCommand(CalculatorCommand.LN, null, exponent));
  }
//-----------------------------------------------------------------------------
  // Period constant of a trigonometric command divided by the coefficient of its single variable
  private double trigPeriodRatio(CommandNode cmd) {
    CalculatorCommand command = cmd.getCommand();
    if (command != CalculatorCommand.SIN && command != CalculatorCommand.COS && command != CalculatorCommand.TAN) {
      return Double.NaN;
    } else {
      Expression angle = cmd.getChildAt(0);
      if (countTerms(angle) > 1) {
        return defaultRatio;
      }
      SelectionState2 r = new SelectionState2(angle, 0);
      if (countOperands(r) != 1) {
        return defaultRatio;
      }
      Expression variable = getOperand(r, 0);
      if (CommandFactory.isVariableNode(variable) == false) {
        return defaultRatio;
      }
      double coefficient = getCoefficient(r).doubleValue();
      if (Double.isInfinite(coefficient)) {
        return defaultRatio;
      }
      double period;
      switch (command) {
        case SIN:
        case COS:
          period = 3.141592653589793;
          break;
        case TAN:
          period = 1.5707963267948966;
          break;
        default:
          return defaultRatio;
      }
      return period / coefficient;
    }
  }
//------------------------------------------------------------------------------
  private Expression powerResult(Expression n, Expression d){
    Expression result = CommandFactory.fromDecimal(BigDecimal.ZERO);
    OperandFactory pair = splitCoefficient(n, d);
    if(CommandFactory.isZeroValue(pair.leftValue) == true){
      pair = splitCoefficient(n, sumTerms(d));
    }
    reduceSplit(n, pair);
    result = add3(result, pair.leftValue);
    Expression rest = pair.rightValue;
    if(CommandFactory.isZeroValue(result) == true){
      return applyCommand(CalculatorCommand.LOG_BASE, n, rest);
    }else if(CommandFactory.isOneValue(rest) == true){
      return result;
    }
    return add3(result, applyCommand(CalculatorCommand.LOG_BASE, n, rest));
  }
//------------------------------------------------------------------------------
  private NumericResult splitMantissa(BigDecimal arg1) {
    int length = engine.orderOfMagnitude(arg1) - engine.countSignificantDigits(arg1);
    BigDecimal reduced = engine.divide3(arg1, BigDecimal.ONE.scaleByPowerOfTen(length));
    while(reduced.signum() != 0){
      BigDecimal base = reduced;
      reduced = engine.divide3(base, BigDecimal.TEN);
      if(engine.isInteger(reduced) == false){
        reduced = base;
        break;
      }
      length++;
    }
    NumericResult pair = new NumericResult(this, null);
    pair.upper = BigDecimal.valueOf(length);
    pair.lower = reduced;
    return pair;
  }

    private static final int MAX_ITERATIONS = 20;
    private ExpressionEngine$ResultComplexity complexityLimit;
    private boolean extendedMode;

    private Expression reduceAngle(Expression expr) {
        // A complex angle needs numeric evaluation, so exact mode throws MATH_ERROR.
        if(!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        DecimalPair trig = this.toComplexValue(expr, TrigonometricMode.RADIAN);
        return CommandFactory.makeComplex(CommandFactory.fromDecimal(this.engine.evaluateStrict(trig.numerator)), CommandFactory.fromDecimal(trig.denominator));
    }

    private CommandNode evaluateTerm(SelectionState2 selection, int index, StateBuilder state) {

        CommandNode command = (CommandNode) this.getOperand(selection, index).copy(false);
        state.primaryEngine = this.multiplyExpressions(state.primaryEngine, ExpressionSimplifier.emptyInput);

        // A unary sign operand adds no factor, so null tells the caller to skip it.
        if(CommandFactory.isImaginaryUnit(command)) {
            return null;
        }
    
        Expression base = this.normalizeCommand(command);
        EditableNumber number = this.getNumber(new SelectionState2(base, 0));
        // The operand's numeric value is negated in place.
        number.setValue(CommandFactory.getNumberValue(number).negate(), true);
        
        // If the normalized base equals 1 it adds nothing, so null is returned and the caller
        // skips it.
        if(CommandFactory.isOneValue(base)) {
            return null;
        }
        
        return command;
    
    }

    public Expression numberOf(Expression expr) {

        BigDecimal value = this.evaluateNumber(expr);
        if(value != null) {
         // The value is truncated toward an integer. A null from evaluateNumber passes through as
         // null.
         return CommandFactory.fromDecimal(this.engine.truncate(value));
        }

        return null;

    }


    private boolean sameTerms(SelectionState2 first, SelectionState2 second) {

        int firstCount = this.countOperands(first);
        int secondCount = this.countOperands(second);
        
        if(firstCount != secondCount) {
            return false;
        }

        int match = 0;
        int index = 0;

        // Each factor of the first term must find an equal factor, with the same preceding
        // operator, somewhere in the second. Matches are not marked as used, so repeated factors
        // can match the same one.
        while(index < firstCount) {

            CommandNode operand = this.getOperand(first, index);
            CalculatorCommand operator = this.getOperatorBefore(first, index);

            for(match = 0; match < secondCount; ++match) {

                CommandNode other = this.getOperand(second, match);
                
                if(this.sameCommand(operator, this.getOperatorBefore(second, match)) && operand.matchesComparison(other, Expression.ComparisonType.EQUAL)) {
                    break;
                }
            }

            // no counterpart found in the second term
            if(match == secondCount) {
                break;
            }

            ++index;

        }

        // True only if the loop reached the end, meaning every factor found a counterpart.
        return index == firstCount;

    }


    private Expression combineLikeTerms(SelectionState2 selection) {

        
        MixedFraction parts = this.getTermParts(selection);
        // The result starts as the term's numeric parts applied to 1, and the factors are
        // multiplied onto it.
        SelectionState2 scaled = this.scaleTerm(new SelectionState2(CommandFactory.fromDecimal(BigDecimal.ONE), 0), parts);
        Expression result = scaled.getOwner();

        int count = this.countOperands(selection);
        List merged = new ArrayList();

        // One flag per operand marks the factors already folded into an earlier base, so each
        // factor is emitted only once.
        for(int i = 0; i < count; ++i) {
            merged.add(i, Boolean.valueOf(false));
        }
        
        for(int index = 0; index < count; ++index) {

            if(((Boolean)merged.get(index)).booleanValue()) {
                continue;
            }

            CommandNode operand = this.getOperand(selection, index);

            Expression base = this.normalizeCommand(operand);
            boolean multiplied = this.isNotMatching(selection, index);
            Expression exponent = this.toReduced(operand, multiplied);

            // merge the bases of all later factors sharing the same exponent
            for(int other = index + 1; other < count; ++other) {

                CommandNode otherOperand = this.getOperand(selection, other);
                    
                boolean otherMultiplied = this.isNotMatching(selection, other);
                Expression otherExponent = this.toReduced(otherOperand, otherMultiplied);

                if(exponent.matchesComparison(otherExponent, Expression.ComparisonType.EQUAL)) {

                    Expression otherBase = this.normalizeCommand(otherOperand);
                    base = this.multiplyExpressions(base, otherBase);
                    merged.set(other, Boolean.valueOf(true));

                }

            }

            // An exponent of 1 multiplies the merged base directly, with no power node built.
            if(CommandFactory.isOneValue(exponent)) {
                result = this.multiplyExpressions(result, base);
            } else {
                exponent = this.buildOp(base, exponent);
                result = this.multiplyExpressions(result, exponent);
            }

        }

        return result;

    }

    public Expression factorCommon2(Expression expr) {

        // The dirty flag is cleared during factoring and always restored in finally, including on
        // early return and on exceptions.
        boolean wasDirty = this.dirty;
        this.dirty = false;

        Expression result;

        try {
            
            int termCount = this.countTerms(expr);

            // A single term has nothing to factor, so a copy is returned.
            if(termCount == 1) {
                return expr.copy(false);
            }

            int bestTerm = -1;
            int minOperands = -1;
        
            // pick the term with the fewest factors
            for(int term = 0; term < termCount; ++term) {

                int operands = this.countOperands(new SelectionState2(expr, term));
                
                if(minOperands == -1 || operands < minOperands) {
                    bestTerm = term;
                    minOperands = operands;
                } 

            }

            SelectionState2 selection = new SelectionState2(expr, bestTerm);
            // The numeric gcd of the terms seeds the result, and the symbolic common factors are
            // multiplied in after it.
            result = this.productOfTerms(expr);
            int operand = 0;

            while(operand < minOperands) {

                Expression factor = this.factorOutTerm(expr, this.getOperand(selection, operand), this.isNotMatching(selection, operand));
                
                if(factor != null) {
                    result = this.multiplyExpressions(result, factor);
                }

                ++operand;

            }

        } finally {
            this.dirty = wasDirty;
        }

        return result;

    }

    
    public Expression convertAngleMode(Expression expr, TrigonometricMode from, TrigonometricMode to) {
        
        // Expressions with negative values are rejected before any conversion.
        if(CommandFactory.containsImaginary(expr)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        // Each branch scales by the half-turn constant of the target unit and divides by that of
        // the source unit, with getUnitValue used on the radian side. Degree and grad conversions
        // use DEGREE_RATIO and GRAD_RATIO.
        return from == to ? expr : (from == TrigonometricMode.RADIAN ? (to == TrigonometricMode.DEGREE ? 
        this.appendDivisor(this.multiplyExpressions(expr, CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY)), this.getUnitValue()) : 
        this.appendDivisor(this.multiplyExpressions(expr, CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED)) , this.getUnitValue())) : 
        (from == TrigonometricMode.DEGREE ? (to == TrigonometricMode.RADIAN ? 
        this.multiplyExpressions(this.appendDivisor(expr, CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY)), this.getUnitValue()) : 
        this.multiplyExpressions(this.appendDivisor(expr, CommandFactory.fromDecimal(NumericEngine.NINETY)), CommandFactory.fromDecimal(NumericEngine.HUNDRED))) : 
        (to == TrigonometricMode.RADIAN ? this.multiplyExpressions(this.appendDivisor(expr, CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED)), this.getUnitValue())
         : this.multiplyExpressions(this.appendDivisor(expr, CommandFactory.fromDecimal(NumericEngine.HUNDRED)), CommandFactory.fromDecimal(NumericEngine.NINETY)))));


    }

    private void normalizeSign(StateBuilder state, BigDecimal degree) {
        
        // Only square roots are handled. Any other degree, or a radicand with a variable, is left
        // unchanged.
        if(degree.compareTo(NumericEngine.TWO) != 0) {
            return;
        } else if (CommandFactory.containsVariable(state.secondaryEngine)) {
            return;
        }

        Expression radicand = this.simplify2(state.secondaryEngine);

        // square root of a negative number: pull out the imaginary unit
        if(CommandFactory.isNumberNode(radicand) && CommandFactory.getNumberValue(radicand).signum() == -1) {
            
            // A negative radicand pulls out i only in approximate mode. Otherwise state is left
            // untouched.
            if(!this.approximate) {
               return;
            }

            // The radicand is sign-flipped term by term before i is multiplied into the outside
            // factor. For example sqrt(-4) becomes i*sqrt(4).
            state.secondaryEngine = this.rebuildExpression(state.secondaryEngine);
        
           
            CommandNode unit = new CommandNode();
            unit.setCommand(CalculatorCommand.IMAGINARY_UNIT);

            state.primaryEngine = this.multiplyExpressions(unit, state.primaryEngine);

            return;

        }

    }

    private Expression evaluateWithFallback(Expression base, EditableNumber numerator, EditableNumber denominator) {

        BigDecimal numeratorValue = CommandFactory.getNumberValue(numerator);
        BigDecimal denominatorValue = CommandFactory.getNumberValue(denominator);

        // Exponents whose numerator or denominator exceeds 1000 in magnitude skip exact evaluation
        // and go straight to a decimal power. For example 1001/2 takes this path, while 999/2
        // tries the exact route first.
        if(numeratorValue.abs().compareTo(MAX_INT_EXPONENT) == 1 || denominatorValue.abs().compareTo(MAX_INT_EXPONENT) == 1) {
            return this.powerByDecimal(base, this.engine.divide3(numeratorValue, denominatorValue));
        }

        try {
            
            // The previous flag is saved and restored in the finally block, so nested calls see
            // their caller's setting again even when evaluation throws.
            boolean wasSimplified = this.simplified;

            try {
                
                this.simplified = true;

                Expression result = this.evaluateAt(base, numerator);
                
               if(denominator != null) {
                    result = this.substitute(result, denominator);
               }

                return result;


            } finally {
                this.simplified = wasSimplified;
            }

        } catch (CalculatorException error) {
            // Only COMPUTATION_LIMIT falls back to the decimal power below; every other error
            // reaches the caller unchanged.
            if(error.getError() != CalculatorError.OUT_OF_RANGE) {
                throw error;
            }
        }

        return this.powerByDecimal(base, this.engine.divide3(numeratorValue, denominatorValue));


    }

    public Expression multiplyAll(List values) {

        // At least two values are required. The first seeds a running gcd, so the result is the
        // gcd of all values, not their product.
        Check.check(values.size() >= 2);

        Expression value = (Expression)values.get(0);

        // Every argument must reduce to a pure number, otherwise this throws ARGUMENT_ERROR.
        if(!CommandFactory.isPureNumeric(value)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }

        BigDecimal result = CommandFactory.getNumberValue(this.simplify2(value));

        for(int index = 1; index < values.size(); ++index) {

            value = (Expression)values.get(index);

            if(!CommandFactory.isPureNumeric(value)) {
                throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
            }

            result = this.engine.gcd(result, CommandFactory.getNumberValue(this.simplify2(value)));

        }

        return CommandFactory.fromDecimal(result);

    }
    
  
    private Expression collectTerms(Expression expr, boolean withDecimal) {


        BigDecimal multiple = BigDecimal.ONE;
        int termCount = this.countTerms(expr);
        Expression product = CommandFactory.fromDecimal(BigDecimal.ONE);
        SelectionState2 selection = new SelectionState2(expr, 0);


        for(int term = 0; term < termCount; ++term) {

            selection.setPosition(term);
        
            // Only terms whose decimal-argument status equals withDecimal take part.
            if(this.hasDecimalArg(selection) != withDecimal) {
                continue;
            }

            MixedFraction parts = this.getTermParts(selection);

            // One term with a non-integer numerator disables the lcm of denominators for the whole
            // result.
            if(!this.engine.isInteger(parts.numerator)) {
                multiple = null;
            }

            if(multiple != null) {
                multiple = this.engine.lcm(multiple, parts.denominator);
            }

            int operandCount = this.countOperands(selection);


            for(int operand = 0; operand < operandCount; ++operand) {
                
                if(this.isMultiplyAt(selection, operand)) {
                    
                   CommandNode factor = this.getOperand(selection, operand);

                   if(!CommandFactory.isImaginaryUnit(factor)) {
                        product = this.simplifyRatio(product, factor);
                   }


                }
            }

        }

        SelectionState2 result = new SelectionState2(product, 0);

        if(multiple != null) {
            result = this.setValue(result, multiple);
        }

        return this.finalizeResult(result.getOwner());

    }

    // complex power: base^exponent with both operands complex
    public Expression applyTransform(Expression base, Expression exponent) {

        Expression baseValue;
        Expression exponentValue;
        BigDecimal baseReal;
        BigDecimal baseImaginary;
        BigDecimal exponentReal;
        BigDecimal exponentImaginary;
        BigDecimal angle;
        BigDecimal magnitude;
        BigDecimal damping;
        DecimalPair polar;

        if(!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        } 

        
        baseValue = this.simplify2(base);
        exponentValue = this.simplify2(exponent);

        baseReal = CommandFactory.getRealValue(baseValue);
        baseImaginary = CommandFactory.getImaginaryValue(baseValue);

        polar = this.toComplexValue(baseValue, TrigonometricMode.RADIAN); 

        exponentReal = CommandFactory.getRealValue(exponentValue);
        exponentImaginary = CommandFactory.getImaginaryValue(exponentValue);
        
        BigDecimal modulusSquared = this.engine.add2(baseReal.multiply(baseReal), baseImaginary.multiply(baseImaginary));

        // The second summand is multiplied by BigDecimal.ZERO, so only exponentReal times the
        // polar denominator contributes to the angle.
        angle = this.engine.add2(this.engine.multiply2(exponentReal, polar.denominator), BigDecimal.ZERO.multiply(this.engine.multiply2(exponentImaginary, this.engine.evaluateStrict(modulusSquared))));
        
        // Half the real exponent is applied to the squared modulus, which gives |base|^re without
        // taking a square root. For example 3+4i with re=2 gives 25^1, which is 25.
        magnitude = this.engine.powerUnbounded(modulusSquared, exponentReal.divide(NumericEngine.TWO));

        // e raised to (-im * polar.denominator) scales the magnitude by the imaginary part of the
        // exponent.
        damping = this.engine.powerUnbounded(NumericEngine.E_CONST, this.engine.multiply2(exponentImaginary.negate(), polar.denominator));

        return this.multiplyExpressions(this.multiplyExpressions(this.add3(CommandFactory.fromDecimal(this.engine.sine(angle, TrigonometricMode.RADIAN)), 
        this.multiplyExpressions(CommandFactory.fromDecimal(this.engine.cosine(angle, TrigonometricMode.RADIAN)), 
        this.createUndefinedNode())), CommandFactory.fromDecimal(magnitude)), CommandFactory.fromDecimal(damping));
        
    }

   

    private OperandFactory splitCoefficient(Expression divisor, Expression expr) {

        Expression exponent = null;
        
        if((expr instanceof CommandNode)) {

            CommandNode command = (CommandNode)expr;
            

            if(this.isSignOperator(command.getCommand())) {
              expr = this.normalizeCommand(command);
              exponent = this.evaluateCommand(command);
            }
        

        }

        int count = 0;
        Expression quotient;

        // count how often the divisor can be taken out
        for(; this.allTermsMatch(expr, divisor, true); expr = quotient) {
            quotient = this.combineFractions(expr, divisor, true);

            if(quotient == null) {
                break;
            }

            ++count;
        }

        EditableNumber countValue = CommandFactory.fromDecimal(BigDecimal.valueOf((long)count));
        OperandFactory result = new OperandFactory(this, null);
        // When the expr was a power and at least one divisor came out, the count is scaled by the
        // original exponent.
        if(!CommandFactory.isZeroValue(countValue) && exponent != null) {
            
            if(!CommandFactory.isOneValue(expr)) {
                result.rightValue = this.buildOp(expr, exponent);
            } else {
                result.rightValue = expr;
            }
           
            result.leftValue = this.multiplyExpressions(countValue, exponent);
           

        } else {
            result.leftValue = CommandFactory.fromDecimal(BigDecimal.valueOf((long)count));
           
            if(exponent != null) {
                result.rightValue = this.buildOp(expr, exponent);
            } else {
                result.rightValue = expr;
            }

        
        }

      return result;

    
    }  

    private boolean shouldDefer(Expression base, Expression exponent) {

        // The test needs a negative number or a fraction with a negative numerator as the base,
        // together with a non-integer or fractional exponent. Only in approximate mode is
        // evaluation deferred for it.
        if((CommandFactory.isNumberNode(base) && ((EditableNumber)base).isNegative() || CommandFactory.isFraction(base) && CommandFactory.getNumerator(base).isNegative())
                && (CommandFactory.isNumberNode(exponent) && !this.engine.isInteger(CommandFactory.getNumberValue(exponent)) || CommandFactory.isFraction(exponent))) {

            // In EXACT mode a fractional exponent with numerator 1, such as (-8)^(1/3), is not
            // deferred.
            if(this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT && CommandFactory.isFraction(exponent)
                    && CommandFactory.getNumberValue(CommandFactory.getNumerator(exponent)).compareTo(BigDecimal.ONE) == 0) {
                return false;
            }

            if(this.approximate) {
                return true;
            }

            return false;

        } else if(this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            return false;
        } else if(!CommandFactory.containsVariable(base) && !CommandFactory.containsVariable(exponent)) {
            // Outside EXACT mode, constant expressions are deferred whenever either side contains
            // a negative value.
            return CommandFactory.containsImaginary(base) || CommandFactory.containsImaginary(exponent);
         } else {
            return false;
         }

    }


    public Expression exactRoot(Expression expr) {

        if(!CommandFactory.isPureNumeric(expr)) {

            if(CommandFactory.hasNoVariables(expr)) {
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }


            // A non-numeric expression that still has no variables cannot be evaluated, so it
            // throws MATH_ERROR. An expression with variables is kept symbolic as a FACTORIAL
            // node.
            return CommandFactory.makeUnary(CalculatorCommand.FACTORIAL , expr.copy(false));
        }
        
        NumericEngine math = NumericEngine.getInstance();
        BigDecimal value = CommandFactory.getNumberValue(this.simplify2(expr));
        
        // Only positive integers below Integer.MAX_VALUE take the centralBinomial path. Zero,
        // negative, fractional and very large values fall through to math.factorial.
        if(value.compareTo(BigDecimal.ZERO) > 0 && value.subtract(math.floor(value)).compareTo(BigDecimal.ZERO) == 0 && value.compareTo(BigDecimal.valueOf(2147483647L)) == -1) {
            return this.centralBinomial(CommandFactory.fromDecimal(value.add(BigDecimal.ZERO)));
        }

        return CommandFactory.fromDecimal(math.factorial(value));

    }

    private BigDecimal extractConstant(Expression expr) {

        if(CommandFactory.isNumberNode(expr)) {

            BigDecimal value = CommandFactory.getNumberValue(expr);

            // Only integer-valued number nodes count as constants. Anything else gives null.
            if(this.engine.isInteger(value)) {
               return value;
            }
        }

        return null;
    
    }
    public Expression rebuildExpression(Expression expr) {
    
        Expression copy = expr.copy(false);
        int termCount = this.countTerms(copy);
        SelectionState2 selection = new SelectionState2(copy, 0);
    
        // Each term's operand is negated through the shared selection, so the same selection
        // object must be carried from one position to the next.
        for(int term = 0; term < termCount; ++term) {
            selection.setPosition(term);
            selection = this.negateOperand(selection);
        }
    
        return this.finalizeResult(selection.getOwner());
    
    }



    private MixedFraction findPowerPair(Expression base, Expression exponent, int degree) {

        int termCount = this.countTerms(exponent);
        boolean numeric = CommandFactory.isNumberOrFraction(base);
        
        // A non-numeric base with a multi-term exponent cannot be split, so null is returned.
        if(!numeric && termCount > 1) {
            return null;
        }

        for(int term = 0; term < termCount; ++term) {

            SelectionState2 selection = new SelectionState2(exponent, term);

            // Only pure numeric terms of the exponent, that is terms with no operands, are
            // candidates.
            if(this.countOperands(selection) != 0) {
                continue;
            }

            BigDecimal coefficient = this.getCoefficient(selection);
            BigDecimal magnitude = this.getMagnitude(selection);
            BigDecimal quotient = this.engine.divide3(coefficient, BigDecimal.valueOf((long)degree));

            if(magnitude.compareTo(BigDecimal.ONE) != 0) {
                continue;
            }

            // With a numeric base, the coefficient is truncated to the largest multiple of degree
            // not above it in magnitude. For example 7 with degree 3 gives 6, with denominator 1.
            if(numeric) {
            
                // round down to a multiple of the degree
                BigDecimal rounded = new BigDecimal(this.engine.divide3(this.engine.divide3(coefficient, magnitude), BigDecimal.valueOf((long)degree)).toBigInteger())
                        .multiply(BigDecimal.valueOf((long)degree));
                return new MixedFraction(rounded, BigDecimal.ONE);

            } else if(this.engine.isInteger(quotient)) {
                return new MixedFraction(coefficient, magnitude);
            }


        }
        
        
        return null;

    }

    public Expression resolveVariable(String name) {

        if(ElementEntry.isConstantKey(name)) {

            return CommandFactory.fromDecimal(ConstantCatalog.findEntry(name).getValue());

        } else {

            SerializableEntry entry = CalculatorEngine.getInstance().getState().findEntry(name);

            // A name equal to the current label resolves to lastResult, which must already be set.
            // It is checked first, before the stored module entry.
            if(this.label != null && name.equals(this.label)) {
                Check.check(this.lastResult != null);
                
                
                // If the name is already being evaluated further up, this throws
                // CIRCULAR_REFERENCE instead of recursing without end.
                if(this.containsName(entry.getName())) {
                    throw new CalculatorException(CalculatorError.CIRCULAR_REFERENCE);
                }

                return this.evaluate(this.lastResult, this.label);
               
            } else if(entry != null && entry.getValue() != null) {
                
                if(this.containsName(entry.getName())) {
                    throw new CalculatorException(CalculatorError.CIRCULAR_REFERENCE);
                }
                
                return this.evaluate(entry.getValue(), entry.getName());

            } else {
                
                // An unknown name, or one with no stored value, stays a symbolic VARIABLE tagged
                // with its name.
                CommandNode variable = new CommandNode();
                variable.setCommand(CalculatorCommand.VARIABLE);
                variable.setTag(name);
                return variable;

            }

        } 
    
    }

    private Expression productOfTerms(Expression expr) {

        // In NONE mode the common factor is always 1, so nothing gets factored out.
        if(this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.NONE) {
            return CommandFactory.fromDecimal(BigDecimal.ONE);
        }

        int termCount = this.countTerms(expr);

        if(termCount == 1) {
            
            SelectionState2 selection = new SelectionState2(expr, 0);

            return this.divideNumbers(this.getNumber(selection), this.getNumberTerm(selection));

        }

        try {

            SelectionState2 selection = new SelectionState2(expr, 0);
            BigDecimal coefficient = this.getCoefficient(selection);
            BigDecimal magnitude = this.getMagnitude(selection);

            // The gcd of both coefficient and magnitude is taken across all terms. For example
            // 6x+9y gives 3.
            for(int term = 1; term < termCount; ++term) {
                selection.setPosition(term);
                coefficient = this.engine.gcd(coefficient, this.getCoefficient(selection));
                magnitude = this.engine.gcd(magnitude, this.getMagnitude(selection));
            }

            Expression number = CommandFactory.fromDecimal(coefficient);
            selection = new SelectionState2(number, 0);
            selection = this.multiplyBy(selection, magnitude);
          
            return selection.getOwner();

        } catch (CalculatorException error) {
            return CommandFactory.fromDecimal(BigDecimal.ONE);
        }

      
    }


    private boolean isPermutationOf(Expression first, Expression second) {

        if(this.countTerms(first) != 1) {
            return false;
        } else if(this.countTerms(second) != 1) {
            return false;
        }

        SelectionState2 firstSelection = new SelectionState2(first, 0);
        MixedFraction firstParts = this.getTermParts(firstSelection);
        SelectionState2 secondSelection = new SelectionState2(second, 0);
        MixedFraction secondParts = this.getTermParts(secondSelection);
        
        // Numeric parts are compared before factors, which cheaply rules out terms with different
        // coefficients.
        if(!this.sameValues(firstParts, secondParts)) {
            return false;
        }

        List used = new ArrayList();
        int firstCount = this.countOperands(firstSelection);
        int secondCount = this.countOperands(secondSelection);

        // The first term must have at least as many factors as the second. Each factor of the
        // second claims a different, unused factor of the first, so duplicates are counted.
        if(firstCount < secondCount) {
            return false;
        } else {

            for(int index = 0; index < firstCount; ++index) {
                used.add((Object)null);
            }

            // every factor of the second term must match a distinct factor of the first
            for(int index = 0; index < secondCount; ++index) {

                CommandNode operand = this.getOperand(secondSelection, index);
                boolean found = false;
                
                for(int candidate = 0; candidate < firstCount; ++candidate) {

                    CommandNode other = this.getOperand(firstSelection, candidate);

                    if(used.get(candidate) == null && other.matchesComparison(operand, Expression.ComparisonType.EQUAL)) {
                        used.set(candidate, Boolean.valueOf(true));
                        found = true;
                        break;
                    }


                }

                if(!found) {
                    return false;
                }

            }

            return true;
        
        }

     
    }

    private void expandTerms(Expression expr, int degree, StateBuilder state) {
    
        int termCount = this.countTerms(expr);
        // Only single-term expressions can be split factor by factor.
        Check.check(termCount == 1);
    
        SelectionState2 selection = new SelectionState2(expr, 0);
        int operandCount = this.countOperands(selection);
    
        for(int index = 0; index < operandCount; ++index) {
            
            CommandNode operand = this.getOperand(selection, index);
            boolean multiplied = this.isNotMatching(selection, index);
    
            // The negative square-root factor is first turned into its positive form. A null from
            // evaluateTerm means nothing is left to add.
            if(this.isNegativeSquareRoot(operand, degree)) {
              
                operand = this.evaluateTerm(selection, index, state);
    
                if(operand == null) {
                    continue;
                } 
                
            }

            if(!this.isSignOperator(operand.getCommand())) {

                if(multiplied) {
                    state.secondaryEngine = this.multiplyExpressions(state.secondaryEngine, operand);
                } else {
                    state.secondaryEngine = this.appendDivisor(state.secondaryEngine, operand);
                }

            } else {

                 
                Expression base = this.normalizeCommand(operand);
                Expression exponent = this.toReduced(operand, multiplied);
                // A null result means no part of the exponent can be taken out of the root. In
                // that case the whole factor stays inside, multiplied or divided as it was.
                MixedFraction parts = this.findPowerPair(base, exponent, degree);
                

                if(parts == null) {

                    if(multiplied) {
                        state.secondaryEngine = this.multiplyExpressions(state.secondaryEngine, operand);
                    } else {
                        state.secondaryEngine = this.appendDivisor(state.secondaryEngine, operand);
                    }


                   
                } else {
               
                    state = this.accumulateTerm(selection, index, parts, degree, state);
        
                }
                


            }
    
        }
    
    }

    public Expression divideAll(List values) {

        Check.check(values.size() >= 2);

        Expression value = (Expression)values.get(0);

        if(!CommandFactory.isPureNumeric(value)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }

        BigDecimal result = CommandFactory.getNumberValue(this.simplify2(value));
     

        for(int index = 1; index < values.size(); ++index) {

            value = (Expression)values.get(index);
            
            if(!CommandFactory.isPureNumeric(value)) {
                throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
            }

            // This is a running lcm over all values. For example 4, 6 and 10 give 60.
            result = this.engine.lcm(result, CommandFactory.getNumberValue(this.simplify2(value)));

        }

        return CommandFactory.fromDecimal(result);

    }


    private void reduceSplit(Expression expr, OperandFactory factor) {

        int index = 0;
        
        SelectionState2 selection = new SelectionState2(factor.rightValue, 0);
        int count = this.countOperands(selection);
        
        while(index < count) {

            CommandNode operand = this.getOperand(selection, index);
            Expression base = this.normalizeCommand(operand);
            Expression exponent = this.toReduced(operand, this.isNotMatching(selection, index));

            if(!base.matchesComparison(expr, Expression.ComparisonType.EQUAL)) {
                ++index;
                continue;
            }

            // first matching base: move its exponent over and drop the factor
            factor.leftValue = this.add3(factor.leftValue, exponent);
            factor.rightValue = this.removeTerm(selection, index);
                
            // If removing the factor left nothing, the remainder becomes 1, so rightValue is never
            // null.
            if(factor.rightValue == null) {
                factor.rightValue = CommandFactory.fromDecimal(BigDecimal.ONE);
                return;
            }

            break;

        }

    }

    private Expression scaleByConstant(Expression expr) {

        // Like the other complex helpers, this works only in approximate mode.
        if(!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

      
        DecimalPair trig = this.toComplexValue(expr, TrigonometricMode.RADIAN); 

        return this.evaluateAt(this.zeroValue(), this.multiplyExpressions(this.createUndefinedNode(), CommandFactory.fromDecimal(trig.denominator)));

    }

    private Expression applyOperator(CalculatorCommand command, Expression base, Expression argument) {
        
        // In strict mode any log other than LN becomes a quotient of simplified argument over
        // base, with base 10 used for LOG10.
        if(this.strictMode && command != CalculatorCommand.LN) {
            
            Expression logBase = command == CalculatorCommand.LOG ? CommandFactory.fromDecimal(BigDecimal.TEN) : base;

            // change of base: log(argument) / log(base)
            return this.appendDivisor(this.simplify(argument), this.simplify(logBase));

        } else if(command == CalculatorCommand.LOG) {
            return CommandFactory.makeUnary(CalculatorCommand.LOG, argument);
        } else {

            if(command == CalculatorCommand.LOG_BASE) {
              return CommandFactory.makeBinary(CalculatorCommand.LOG_BASE , base, argument);
            }
            
            return CommandFactory.makeUnary(CalculatorCommand.LN, argument);
        }
        
    }

    public Expression convertCoordinates(Expression radius, Expression angle, TrigonometricMode mode) {

        // The result is r*cos(angle) + i*r*sin(angle), which needs approximate mode.
        if(!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        Expression real = this.multiplyExpressions(radius, this.cosine(angle, mode));
        Expression imaginary = this.multiplyExpressions(radius, this.sine(angle, mode));
        return this.add3(real, this.multiplyExpressions(this.createUndefinedNode(), imaginary));
    }

    private boolean isSafeToReduce(Expression expr) {
        int termCount = countTerms(expr);

        boolean hasAngle = false;

        for (int t = 0; t < termCount; t++) {

            SelectionState2 ref = new SelectionState2(expr, t);

            int opCount = countOperands(ref);

            boolean hasNegativeOperand = false;

            for (int k = 0; k < opCount; k++) {
                if ((getOperand(ref, k)).getCommand() == CalculatorCommand.NEGATE) {
                    hasNegativeOperand = true;
                    break;
                }
            }

            if (hasNegativeOperand) {
                if (getCommandBefore(ref) == CalculatorCommand.ADD) {
                    return false;

                }
                hasAngle = true;
            }
        }

        return hasAngle;
    }

    public Expression inverse(Expression expr) {
        if (CommandFactory.isPureNumeric(expr)) {
            Expression s = simplify2(expr);
            if (CommandFactory.isNumberNode(s) && CommandFactory.getNumberValue(s).abs().compareTo(BigDecimal.ONE) == 0) {
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
        }
        if (isExactMode()) {
            return appendDivisor(differentiateAt(simplify(add3(CommandFactory.NUMBER1, expr)), simplify(differentiateAt(CommandFactory.NUMBER1, expr))), CommandFactory.NUMBER_TWO);
        }
        return CommandFactory.makeUnary(CalculatorCommand.ARTANH, expr);
    }

    public static boolean isConstant(Expression expr) {
        return containsMemoryCall(expr);
    }

    public static boolean isIntegerValued(Expression expr, Expression fallback) {
        boolean flag = CommandFactory.containsFlaggedNode(expr);
        if (flag) {
            Expression value = expr.getArgument();
            if (value == null) {
                value = fallback;
            }
            if (value != null && CommandFactory.isNumberNode(value)) {
                BigDecimal dval = CommandFactory.getNumberValue(value);
                return NumberComparator.hasFullPrecision(dval);
            }
        }
        return flag;
    }

    public Expression gcdOf(Expression a, Expression b) {
        if (!CommandFactory.isPureNumeric(a) || !CommandFactory.isPureNumeric(b)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        a = simplify2(a);
        b = simplify2(b);
        return CommandFactory.fromDecimal(engine.shiftBits(CommandFactory.getNumberValue(a), CommandFactory.getNumberValue(b)));
    }

    private Expression arcSine(Expression expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        expr = simplify(add3(expr, multiplyExpressions(createUndefinedNode(), substitute(differentiateAt(CommandFactory.fromDecimal(BigDecimal.ONE), evaluateAt(expr, CommandFactory.fromDecimal(NumericEngine.TWO))), CommandFactory.fromDecimal(NumericEngine.TWO)))));
        return multiplyExpressions(expr, appendDivisor(CommandFactory.fromDecimal(BigDecimal.ONE), createUndefinedNode()));
    }

    private Expression reduceAngle(Expression expr, TrigonometricMode angleMode) {
        if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            Expression zero2, zero3, zero4;
            if (angleMode == TrigonometricMode.DEGREE) {
                zero2 = CommandFactory.fromDecimal(NumericEngine.NINETY);
                zero3 = CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY);
                zero4 = CommandFactory.fromDecimal(NumericEngine.THREE_SIXTY);
            } else if (angleMode == TrigonometricMode.RADIAN) {
                zero2 = appendDivisor(getUnitValue(), CommandFactory.fromDecimal(NumericEngine.TWO));
                zero3 = getUnitValue();
                zero4 = multiplyExpressions(CommandFactory.fromDecimal(NumericEngine.TWO), getUnitValue());
            } else {
                zero2 = CommandFactory.fromDecimal(NumericEngine.HUNDRED);
                zero3 = CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED);
                zero4 = CommandFactory.fromDecimal(NumericEngine.FOUR_HUNDRED);
            }
            // Fold the angle into the first quarter turn, remembering whether the sign flips
            Expression testExpr = divideTerms(expr, zero4);
            if (isGreater(testExpr, zero3)) {
                Expression arg2 = multiplyExpressions(zero3, CommandFactory.fromDecimal(NumericEngine.TWO));
                testExpr = differentiateAt(arg2, testExpr);
            }
            boolean negate = false;
            if (isGreater(testExpr, zero2)) {
                Expression arg2 = multiplyExpressions(zero2, CommandFactory.fromDecimal(NumericEngine.TWO));
                negate = true;
                testExpr = differentiateAt(arg2, testExpr);
            }
            for (ExpressionSlots preset : presets) {
                Expression pat;

                if (angleMode == TrigonometricMode.DEGREE) {
                    pat = preset.slotOne;
                } else if (angleMode == TrigonometricMode.RADIAN) {
                    pat = preset.slotTwo;
                } else {
                    pat = preset.slotThree;
                }
                if (pat.matchesComparison(testExpr, Expression.ComparisonType.EQUAL)) {
                    if (preset.slotFive == null) {
                        break;
                    }
                    if (negate) {
                        return negateExpression(preset.slotFive);
                    }
                    return preset.slotFive;
                }
            }
        }
        Expression num = simplify2(expr);

        return CommandFactory.fromDecimal(engine.sine(CommandFactory.getNumberValue(num), angleMode));
    }

    public Expression sine(Expression expr, TrigonometricMode angleMode) {
        try {
            if (CommandFactory.isPureNumeric(expr)) {
                return reduceAngle2(expr, angleMode);
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }
        if (CommandFactory.hasNoVariables(expr)) {
            return complexRoot(expr);
        }
        return wrapFunction(expr, angleMode);
    }

    private Expression complexPolar(Expression expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        BigDecimal modulus = CommandFactory.getRealValue(expr);
        BigDecimal angle = CommandFactory.getImaginaryValue(expr);
        BigDecimal real = this.engine.multiply2(this.engine.cosh(modulus), this.engine.sine(angle, TrigonometricMode.RADIAN));

        BigDecimal imag = this.engine.multiply2(this.engine.sinhRounded(modulus), this.engine.cosine(angle, TrigonometricMode.RADIAN));

        return CommandFactory.makeComplex(CommandFactory.fromDecimal(real), CommandFactory.fromDecimal(imag));
    }

    public Expression applyBinary(CalculatorCommand cmd, Expression a, Expression b) {
        if (!CommandFactory.isPureNumeric(a) || !CommandFactory.isPureNumeric(b)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        a = simplify2(a);
        b = simplify2(b);
        return CommandFactory.fromDecimal(engine.bitwise(cmd, CommandFactory.getNumberValue(a), CommandFactory.getNumberValue(b)));
    }

    private void reducePair(StateBuilder op) {
        if (!isSafeToReduce(op.secondaryEngine)) {
            return;
        }

        op.primaryEngine = negateExpression(op.primaryEngine);

        op.secondaryEngine = negateExpression(op.secondaryEngine);
    }

    private boolean containsMarker(Expression expr) {
        if (CommandFactory.isCommandNode(expr) && ((CommandNode) expr)
                .getCommand() == CalculatorCommand.MARKER) {
            return true;
        }
        int count = expr.getChildCount();
        for (int i = 0; i < count; i++) {
            if (containsMarker(expr.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    private Expression complexTangent(Expression expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        Expression numerator = differentiateAt(createUndefinedNode(), expr);
        Expression denominator = add3(createUndefinedNode(), expr);

        Expression quotient = simplify(appendDivisor(numerator, denominator));
        numerator = appendDivisor(CommandFactory.fromDecimal(BigDecimal.ONE), multiplyExpressions(CommandFactory.fromDecimal(NumericEngine.TWO), createUndefinedNode()));

        return multiplyExpressions(numerator, quotient);
    }

    public Expression tangent(Expression expr) {
        if (CommandFactory.isPureNumeric(expr)) {
            Expression simplified = simplify2(expr);

            if (CommandFactory.containsImaginary(simplified)) {
                return complexPolar(simplified);
            }
        }

        if (isResultFlag()) {
            return appendDivisor(add3(evaluateAt(zeroValue(), expr), evaluateAt(zeroValue(), negateExpression(expr))), CommandFactory.NUMBER_TWO);
        }
        return CommandFactory.makeUnary(CalculatorCommand.COSH, expr.copy(false));
    }

    private Expression arcTangent(Expression expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        Expression numerator = evaluateAt(expr, CommandFactory.fromDecimal(NumericEngine.TWO));
        numerator = differentiateAt(CommandFactory.fromDecimal(BigDecimal.ONE), numerator);

        numerator = substitute(numerator, CommandFactory.fromDecimal(NumericEngine.TWO));

        numerator = simplify(add3(numerator, multiplyExpressions(createUndefinedNode(), expr)));
        return multiplyExpressions(numerator, appendDivisor(CommandFactory.fromDecimal(BigDecimal.ONE), createUndefinedNode()));
    }

    public Expression inverseSine(Expression expr, TrigonometricMode angleMode) {
        try {
            if (CommandFactory.isPureNumeric(expr)) {
                return evaluateExactTrig(expr, angleMode);
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }
        if (CommandFactory.hasNoVariables(expr)) {
            return arcTangent(expr);
        }
        return inverseTangent(expr, angleMode);
    }

    public Expression cosine(Expression expr, TrigonometricMode angleMode) {
        try {
            if (CommandFactory.isPureNumeric(expr)) {
                return reduceAngle(expr, angleMode);
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }
        if (CommandFactory.hasNoVariables(expr)) {
            return complexNegate(expr);
        }
        return arcsine(expr, angleMode);
    }

    public Expression hyperbolicSine(Expression expr) {
        if (CommandFactory.isPureNumeric(expr)) {
            Expression simplified = simplify2(expr);

            if (CommandFactory.containsImaginary(simplified)) {
                return hyperbolicSineValue(simplified);
            }
        }

        if (isResultFlag()) {
            return appendDivisor(differentiateAt(evaluateAt(zeroValue(), expr), evaluateAt(zeroValue(), negateExpression(expr))), CommandFactory.NUMBER_TWO);
        }
        return CommandFactory.makeUnary(CalculatorCommand.SINH, expr.copy(false));
    }

    private boolean reducePairTrig(StateBuilder op, TrigonometricMode angleMode) {
        Expression testExpr;
        if (angleMode == TrigonometricMode.DEGREE) {
            testExpr = CommandFactory.fromDecimal(NumericEngine.NINETY);
        } else if (angleMode == TrigonometricMode.RADIAN) {
            testExpr = appendDivisor(getUnitValue(), CommandFactory.NUMBER_TWO);
        } else {
            testExpr = CommandFactory.fromDecimal(NumericEngine.HUNDRED);
        }
        boolean matched = applyRule(op, testExpr, true);

        if (matched) {

            op.primaryEngine = negateExpression(op.primaryEngine);
        }

        return matched;
    }

    private Expression hyperbolicTangent(Expression expr) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = simplify2(expr);
        return appendDivisor(complexRoot(expr), complexNegate(expr));
    }

    public Expression power(Expression expr, BigDecimal exponent) {
        if (!CommandFactory.isPureNumeric(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        expr = simplify2(expr);
        return CommandFactory.fromDecimal(engine.powerMod(CommandFactory.getNumberValue(expr), exponent));
    }

    private Expression convertToRadians(Expression expr, TrigonometricMode angleMode) {
        CommandNode inverted = CommandFactory.makeUnary(CalculatorCommand.ARCCOS, expr);

        Expression matched = applyPatternType(Pattern$Type.FUNCTION, inverted);

        return negateTerm(matched, true);
    }

    private Expression convertToDegrees(Expression expr, TrigonometricMode angleMode) {
        CommandNode inverted = CommandFactory.makeUnary(CalculatorCommand.ARCTAN, expr);

        Expression matched = applyPatternType(Pattern$Type.FUNCTION, inverted);

        return negateTerm(matched, false);
    }

    private Expression inverseTrig(Expression expr, TrigonometricMode angleMode) {
        if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            Expression testExpr;
            boolean negate = false;
            if (!isGreater(expr, CommandFactory.fromDecimal(BigDecimal.ZERO))) {
                testExpr = negateExpression(expr);
                negate = true;
            } else {
                testExpr = expr;
            }
            for (ExpressionSlots preset : presets) {
                if (preset.slotSix != null && preset
                        .slotSix.matchesComparison(testExpr, Expression.ComparisonType.EQUAL)) {
                    Expression result;
                    if (angleMode == TrigonometricMode.DEGREE) {
                        result = preset.slotOne;
                    } else if (angleMode == TrigonometricMode.RADIAN) {
                        result = preset.slotTwo;
                    } else {
                        result = preset.slotThree;
                    }
                    if (negate) {
                        return negateExpression(result);
                    }
                    return result;
                }
            }
        }
        Expression num = simplify2(expr);
        return CommandFactory.fromDecimal(engine.arcsine(CommandFactory.getNumberValue(num), angleMode));
    }

    public Expression hyperbolicCosine(Expression expr) {
        if (isResultFlag()) {
            return appendDivisor(hyperbolicSine(expr), tangent(expr));
        }
        return CommandFactory.makeUnary(CalculatorCommand.TANH, expr.copy(false));
    }

    private void reducePairValues(StateBuilder op) {
        if (!isSafeToReduce(op.secondaryEngine)) {
            return;
        }

        op.primaryEngine = negateExpression(op.primaryEngine);

        op.secondaryEngine = negateExpression(op.secondaryEngine);
    }

    public Expression root(Expression expr, BigDecimal divisor) {
        if (!CommandFactory.isPureNumeric(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        expr = simplify2(expr);
        return CommandFactory.fromDecimal(engine.shiftRight(CommandFactory.getNumberValue(expr), divisor));
    }

    public Expression scaleBy(Expression expr, BigDecimal factor) {
        if (!CommandFactory.isPureNumeric(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        expr = simplify2(expr);
        return CommandFactory.fromDecimal(engine.digitAt(CommandFactory.getNumberValue(expr), factor));
    }

    public Expression cosecant(Expression expr) {
        if (isExactMode()) {
            Expression p = differentiateAt(evaluateAt(expr, CommandFactory.NUMBER_TWO), CommandFactory.NUMBER1);

            p = substitute(p, CommandFactory.NUMBER_TWO);
            return simplify(add3(expr, p));
        }
        return CommandFactory.makeUnary(CalculatorCommand.ARCOSH, expr);
    }

    private Expression inverseTangent(Expression expr, TrigonometricMode angleMode) {
        CommandNode inverted = CommandFactory.makeUnary(CalculatorCommand.ARCSIN, expr);

        Expression matched = applyPatternType(Pattern$Type.FUNCTION, inverted);

        return negateTerm(matched, false);
    }

    /**
     * The negative of an expression: the expression times -1, multiplied out term by term, so a
     * number gives the negated number and a sum gives the sum of the negated terms.
     */
    public Expression negateExpression(Expression expr) {
        return multiplyExpressions(CommandFactory.NUMBER_MINUS_ONE, expr);
    }

    // The merged parts and other classes call the same negation under these names.
    public Expression negate(Expression expr) {
        return negateExpression(expr);
    }

    public Expression negateValue(Expression expr) {
        return negateExpression(expr);
    }

    private Expression negateSum(Expression expr) {
        return negateExpression(expr);
    }

    private Expression flipSign(Expression expr) {
        return negateExpression(expr);
    }

    private Expression reduceNode(Expression expr) {
        return negateExpression(expr);
    }

    private Expression reduceResult(Expression expr) {
        return negateExpression(expr);
    }

    public Expression negate4(Expression expr) {
        if (!CommandFactory.isPureNumeric(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        expr = simplify2(expr);
        return CommandFactory.fromDecimal(engine.complement(CommandFactory.getNumberValue(expr)));
    }

    public Expression remainder(Expression a, Expression b) {
        if (!CommandFactory.isPureNumeric(a) || !CommandFactory.isPureNumeric(b)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        a = simplify2(a);
        b = simplify2(b);
        return CommandFactory.fromDecimal(engine.digitAt(CommandFactory.getNumberValue(a), CommandFactory.getNumberValue(b)));
    }

    private void reduceSecond(StateBuilder op) {
        if (!isSafeToReduce(op.secondaryEngine)) {
            return;
        }

        op.secondaryEngine = negateExpression(op.secondaryEngine);
    }

    public Expression evaluateBinary(CalculatorCommand cmd, String input, Expression left, Expression right, boolean secondFn, TrigonometricMode angleMode) {
        Assertions.assertTrue((cmd.getMinArguments() == 2));
        Expression evaluated = null;
        this.dirty = false;
        try {
            switch (cmd) {
                case NONE:
                    break;
                case ADD:
                    evaluated = secondFn ? divideInverse(left, right) : add3(left, right);
                    break;
                case SUBTRACT:
                    evaluated = secondFn ? divide2(left, right) : differentiateAt(left, right);
                    break;
                case MULTIPLY:
                case IMPLICIT_MULTIPLY:
                    evaluated = secondFn ? divide(left, right) : multiplySimplified(left, right);
                    break;
                case DIVIDE:
                case FRACTION:
                    evaluated = secondFn ? ratio(left, right) : appendDivisor(left, right);
                    break;
                case MOD:
                    evaluated = remainder2(left, right);
                    break;
                case POWER:
                    evaluated = evaluateAt(left, right);
                    break;
                case ROOT:
                    evaluated = substitute(right, left);
                    break;
                case ROOT_REVERSED:
                    evaluated = substitute(left, right);
                    break;
                case LOG_BASE:
                    evaluated = logarithm(left, right);
                    break;
                case LOGARITHM_REVERSED:
                    evaluated = logarithm(right, left);
                    break;
                case COORDINATES:
                    evaluated = convertCoordinates(left, right, angleMode);
                    break;
                case COMBINATION:
                    evaluated = combinations(left, right);
                    break;
                case PRODUCT:
                    evaluated = product(left, right);
                    break;
                case INTEGER_QUOTIENT:
                    evaluated = integerQuotient(left, right);
                    break;
                case RANDOM_BETWEEN:
                    evaluated = randomBetween(left, right);
                    break;
                case BITWISE_AND:
                case BITWISE_OR:
                case BITWISE_XOR:
                case BITWISE_XNOR:
                case BITWISE_NAND:
                case BITWISE_NOR:
                    evaluated = applyBinary(cmd, left, right);
                    break;
                case MINIMUM:
                    evaluated = minimum(left, right);
                    break;
                case MAXIMUM:
                    evaluated = maximum(left, right);
                    break;
                case MODULO:
                    evaluated = modulo(left, right);
                    break;
                case GCD:
                    evaluated = gcdOf(left, right);
                    break;
                case REMAINDER:
                    evaluated = remainder(left, right);
                    break;
                default:
                    throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
            }
        } catch (ArithmeticException ex) {
            throw new Error(Version.xorDecode("") + left + " " + cmd + " " + right, ex);
        }
        return evaluated;
    }

    public Expression evaluateTernary(CalculatorCommand cmd, String input, Expression left, Expression mid, Expression right, boolean secondFn, TrigonometricMode angleMode) {
        Assertions.assertTrue((cmd.getMinArguments() == 3));
        this.dirty = false;
        try {
            switch (cmd) {

                case MIXED_FRACTION:
                    return addWithCoefficient(left, mid, right);
                case DERIVATIVE:
                    return differentiate(mid, left, right, angleMode);
            }
            throw new CalculatorException(CalculatorError.SYNTAX_ERROR);

        } catch (ArithmeticException ex) {

            throw new Error(DigitBuffer.xorDecode((Object) "") + left + " " + cmd + " " + mid, ex);
        }
    }

    public Expression evaluateQuaternary(CalculatorCommand cmd, String input, Expression a, Expression b, Expression c, Expression d, boolean secondFn, TrigonometricMode angleMode) {
        Assertions.assertTrue((cmd.getMinArguments() == 4));
        this.dirty = false;
        try {
            switch (cmd) {
                case INTEGRAL:
                    return integrate(c, d, a, b, angleMode);
            }
            throw new CalculatorException(CalculatorError.SYNTAX_ERROR);

        } catch (ArithmeticException ex) {

            throw new Error(DigitBuffer.xorDecode((Object) "") + cmd + Version.xorDecode("") + a + DigitBuffer.xorDecode((Object) "") + b + Version.xorDecode("") + c + DigitBuffer.xorDecode((Object) "") + d, ex);
        }
    }

    public Expression evaluateList(CalculatorCommand cmd, String input, List args, TrigonometricMode angleMode) {
        this.dirty = false;
        try {
            Assertions.assertTrue((cmd.getMinArguments() < cmd.getMaxArguments()));
            Assertions.assertTrueWithMessage((args.size() >= cmd.getMinArguments()), Version.xorDecode("") + cmd.name() + DigitBuffer.xorDecode((Object) "") + args.size());
            Assertions.assertTrue((args.size() <= cmd.getMaxArguments()));
            // These commands are selected by their position in CalculatorCommand
            switch (cmd.ordinal()) {
                case 106:
                    if (args.size() == 1) {
                        return trig((Expression) args.get(0), angleMode);
                    }
                    return evaluateAngularPair((Expression) args.get(0), (Expression) args.get(1), angleMode);
                case 117:
                    return divideAll(args);
                case 118:
                    return multiplyAll(args);
            }
            throw new CalculatorException(CalculatorError.SYNTAX_ERROR);

        } catch (ArithmeticException ex) {

            throw new Error(Version.xorDecode("") + cmd, ex);
        }
    }

    public Expression evaluateUnary(CalculatorCommand cmd, String input, Expression arg) {
        return dispatchUnary(cmd, input, arg, TrigonometricMode.RADIAN);
    }

    private int factorialOf(int n) {
        int result = 1;
        for (int i = 2; i <= n; i++) {
            result *= i;
        }
        return result;
    }

    public Expression evaluate(Expression expr) {
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.MODE_ERROR);
        if (!CommandFactory.hasNoVariables(expr))
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        return CommandFactory.getRealPart(
                simplify2(expr));
    }

    /**
     * Variable-free input in DECIMAL or NUMERIC mode is evaluated numerically when it simplifies
     * to a non-negative number. In the exact modes, anything that does not simplify to a positive
     * number is MATH_ERROR before the symbolic path.
     */
    public Expression reduceExpression(Expression expr) {
        if (!CommandFactory.containsVariable(expr)) {
            ExpressionEngine$ReduceMode mode = getEffectiveReduceMode();
            if (mode == ExpressionEngine$ReduceMode.DECIMAL
                    || mode == ExpressionEngine$ReduceMode.NUMERIC) {
                Expression simplified = simplify2(expr);
                if (CommandFactory.isNumberNode(simplified)
                        && CommandFactory.getNumberValue(simplified).signum() > -1) {
                    return CommandFactory.fromDecimal(
                            engine.evaluateStrict(CommandFactory.getNumberValue(simplified)));
                } else {
                    Assertions.isTrue(canBeSimplified(simplified));
                    return reduceAngle(simplified);
                }
            } else if (!isApproximate()) {
                Expression simplified = simplify2(expr);
                if (!CommandFactory.isNumberNode(simplified)
                        || CommandFactory.getNumberValue(simplified).signum() <= 0) {
                    throw new CalculatorException(CalculatorError.MATH_ERROR);
                }
            }
        }
        // A single term goes through collectCoefficients, and more than one term is wrapped in a
        // SQUARE_ROOT operator applied to a copy.
        if (countTerms(expr) == 1) {
            return collectCoefficients(expr);
        } else {
            return applyOperator(CalculatorCommand.SQUARE_ROOT, null, expr.copy(false));
        }
    }

    /**
     * Handles a non-negative numeric base with a single-term exponent whose coefficient is not 1
     * and whose magnitude is 1. It returns base^coefficient combined, via makeAdd, with the
     * exponent term rescaled to coefficient 1. In all other cases it returns null so the caller
     * tries the next rule.
     */
    private Expression tryPowerReduction(Expression base, Expression exponent) {
        if (!CommandFactory.isNumberNode(base))
            return null;
        BigDecimal baseValue = CommandFactory.getNumberValue(base);
        if (baseValue.signum() == -1)
            return null;
        if (!CommandFactory.isSequenceNode(exponent)
                || countTerms(exponent) != 1) {
            return null;
        }
        SelectionState2 termState = new SelectionState2(exponent, 0);
        BigDecimal coefficient = getCoefficient(termState);
        if (coefficient.compareTo(BigDecimal.ONE) == 0) {
            return null;
        }
        if (getMagnitude(termState).compareTo(BigDecimal.ONE) != 0) {
            return null;
        }
        EditableNumber power = CommandFactory.fromDecimal(
                engine.powerUnbounded(baseValue, coefficient));
        Expression copied = exponent.copy(false);
        return CommandFactory.makePower(power,
                finalizeResult(setValue(new SelectionState2(copied, 0),
                        BigDecimal.ONE).getOwner()));
    }

    /**
     * Adds up the numeric operands of a term as decimal quotients, for example 1/2 and 3 give 3.5.
     * Non-numeric operands are skipped, and an empty term gives 0.
     */
    private BigDecimal sumWeights(SelectionState2 state) {
        BigDecimal sum = BigDecimal.ZERO;
        int count = countOperands(state);
        for (int i = 0; i < count; i++) {
            Expression operand = evaluateCommand(getOperand(state, i));
            if (CommandFactory.isNumberOrFraction(operand)) {
                MixedFraction parts = getTermParts(
                        new SelectionState2(operand, 0));
                sum = sum.add(engine.divide3(parts.numerator, parts.denominator));
            }
        }
        return sum;
    }

    public Expression separateTerms(Expression expr, Expression pattern) {
        Expression inside = CommandFactory.fromDecimal(BigDecimal.ONE);
        Expression outside = CommandFactory.fromDecimal(BigDecimal.ONE);
        int count = countTerms(pattern);
        for (int j = 0; j < count; j++) {
            SelectionState2 termState = new SelectionState2(pattern, j);
            if (matchesAnyTerm(expr, termState)) {
                inside = multiplyExpressions(inside, matchTerm(expr, termState));
            } else {
                outside = multiplyExpressions(outside, evaluateAt(expr, extractNode(termState)));
            }
        }
        return multiplyExpressions(inside, outside);
    }

    /**
     * Rejects negatives, then builds dividend × (1 − divisor/100). For example, 200 and 10 give
     * 180.
     */
    public Expression divide2(Expression dividend, Expression divisor) {
        if (CommandFactory.containsImaginary(dividend)
                || CommandFactory.containsImaginary(divisor)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        return multiplyExpressions(
                differentiateAt(CommandFactory.fromDecimal(BigDecimal.ONE),
                        appendDivisor(divisor, CommandFactory.fromDecimal(NumericEngine.HUNDRED))),
                dividend);
    }

    /**
     * Ordered shortcuts: a numeric base of 1 or 0 first, then a deferred transform, then a numeric
     * exponent, then a fraction exponent with numeric parts, then a shared subexpression, then
     * power reduction. Anything left becomes a plain operator node on copies.
     */
    public Expression power2(Expression base, Expression exponent) {
        if (CommandFactory.isNumberNode(base)) {
            BigDecimal baseValue = CommandFactory.getNumberValue(base);
            if (baseValue.compareTo(BigDecimal.ONE) == 0) {
                return CommandFactory.fromDecimal(BigDecimal.ONE);
            } else if (baseValue.compareTo(BigDecimal.ZERO) == 0) {
                // A zero base with a zero exponent is MATH_ERROR, and with a negative numeric
                // exponent it is DIVISION_BY_ZERO. Any other exponent gives 0.
                if (CommandFactory.isZeroValue(exponent)) {
                    throw new CalculatorException(CalculatorError.MATH_ERROR);
                }
                if (CommandFactory.isNumberNode(exponent)
                        && ((EditableNumber) exponent).isNegative()) {
                    throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
                }
                return CommandFactory.fromDecimal(BigDecimal.ZERO);
            }
        }

        if (shouldDefer(base, exponent)) {
            return applyTransform(base, exponent);
        }

        if (CommandFactory.isNumberNode(exponent)) {
            return finalizeResult(powerByDecimal(base,
                    CommandFactory.getNumberValue(exponent)));
        }

        if (CommandFactory.isFraction(exponent)) {
            EditableNumber numer = CommandFactory.getNumerator(exponent);
            EditableNumber denom = CommandFactory.getDenominator(exponent);
            if (CommandFactory.isNumberNode(numer)
                    && CommandFactory.isNumberNode(denom)) {
                return finalizeResult(evaluateWithFallback(
                        base, numer, denom));
            }
        }

        if (containsSubexpression(base, exponent)) {
            return separateTerms(base, exponent);
        }

        Expression inverted = tryPowerReduction(base, exponent);
        if (inverted != null) {
            return inverted;
        }

        return buildOp(base.copy(false), exponent.copy(false));
    }

    /**
     * Returns the smallest trigPeriodRatio over command nodes in the tree, ignoring NaN results.
     * Returns NaN when none is found.
     */
    public double findMinimum(Expression expr) {
        if (CommandFactory.isCommandNode(expr)) {
            return trigPeriodRatio((CommandNode) expr);
        }
        int count = expr.getChildCount();
        double min = Double.NaN;
        for (int j = 0; j < count; j++) {
            double value = findMinimum(expr.getChild(j));
            if (!Double.isNaN(value)) {
                if (Double.isNaN(min) || value < min) {
                    min = value;
                }
            }
        }
        return min;
    }

    /**
     * Requires the state at position 0 and the operand at index to be a POWER. The operand's
     * argument is scaled by ratio/n into primaryEngine, and the remaining exponent goes into
     * secondaryEngine. The operator before the operand decides between multiplying and dividing.
     */
    private StateBuilder accumulateTerm(SelectionState2 state,
            int index, MixedFraction ratio, int n, StateBuilder builder) {
        Assertions.isTrue(state.getPosition() == 0);
        CommandNode operand = getOperand(state, index);
        Assertions.isTrue(operand.getCommand() == CalculatorCommand.POWER);
        Expression arg = CommandFactory.getSecondaryArgument(operand);
        CalculatorCommand command = getOperatorBefore(state, index);
        Expression exponent = differentiateAt(
                CommandFactory.getPrimaryArgument(operand),
                buildOp(CommandFactory.fromDecimal(ratio.numerator),
                CommandFactory.fromDecimal(ratio.denominator)));
        // Copies ratio first so that scaling the denominator by n does not change the ratio used
        // for the exponent above. For example, ratio 2/3 with n = 2 gives scaled 2/6, normalized
        // to 1/3.
        MixedFraction scaled = new MixedFraction(
                ratio.numerator, ratio.denominator);
        scaled.denominator = engine.multiply2(
                scaled.denominator, BigDecimal.valueOf(n));
        engine.normalizeFraction(scaled);
        if (canCombineFactors(arg, ratio, scaled)) {
            arg = CommandFactory.makeUnary(
                    CalculatorCommand.ABS, arg);
        }
        if (scaled.isUnit()) {
            builder.primaryEngine = isMultiplicativeOp(command)
                    ? multiplyExpressions(builder.primaryEngine, arg)
                    : appendDivisor(builder.primaryEngine, arg);
        } else {
            CommandNode combined = CommandFactory.makePower(arg.copy(false),
                    buildPower(scaled));
            builder.primaryEngine = isMultiplicativeOp(command)
                    ? multiplyExpressions(builder.primaryEngine, combined)
                    : appendDivisor(builder.primaryEngine, combined);
        }
        boolean isDecimal = exponent instanceof EditableNumber;
        // An exponent of 0 leaves nothing for secondaryEngine. An exponent of 1 uses arg directly
        // without a power node.
        if (isDecimal && ((EditableNumber) exponent).getValue().compareTo(BigDecimal.ZERO) == 0) {
            return builder;
        }
        if (isDecimal && ((EditableNumber) exponent).getValue().compareTo(BigDecimal.ONE) == 0) {
            builder.secondaryEngine = isMultiplicativeOp(command)
                    ? multiplyExpressions(builder.secondaryEngine, arg)
                    : appendDivisor(builder.secondaryEngine, arg);
            return builder;
        }
        CommandNode rest = CommandFactory.makePower(arg.copy(false), exponent);
        builder.secondaryEngine = isMultiplicativeOp(command)
                ? multiplyExpressions(builder.secondaryEngine, rest)
                : appendDivisor(builder.secondaryEngine, rest);
        return builder;
    }

    /**
     * Repeatedly takes the best-matching term of target, divides it by the divisor term, and
     * subtracts piece × basis from target until target is zero. Returns null when any step fails
     * to match or the loop runs past maxIterations.
     */
    private Expression iterativeSolve(Expression target, Expression basis) {
        CalculationTask.checkInterrupted();
        int iterations = 0;
        if (!allTermsMatch(target, basis, false)) {
            return null;
        }
        int termCount = countTerms(basis);
        SelectionState2 basisState = new SelectionState2(basis, 0);
        BigDecimal best = null;
        // The divisor is the basis term whose numeric operand has the largest value. bestIndex
        // stays -1 when no operand is numeric.
        int bestIndex = -1;
        for (int j = 0; j < termCount; j++) {
            basisState.setPosition(j);
            int count = countOperands(basisState);
            for (int k = 0; k < count; k++) {
                Expression operand = evaluateCommand(getOperand(basisState, k));
                if (CommandFactory.isNumberOrFraction(operand)) {
                    MixedFraction parts = getTermParts(
                            new SelectionState2(operand, 0));
                    BigDecimal value = engine.divide3(parts.numerator, parts.denominator);
                    if (best == null || value.compareTo(best) == 1) {
                        bestIndex = j;
                        best = value;
                    }
                }
            }
        }
        // A sequence basis with no numeric operand cannot be divided term by term. A single
        // non-sequence basis is used whole as the divisor.
        if (bestIndex == -1 && CommandFactory.isSequenceNode(basis)) {
            return null;
        }
        Expression divisor;
        if (bestIndex == -1) {
            divisor = basis.copy(false);
        } else {
            divisor = extractNode(new SelectionState2(basis, bestIndex));
        }
        Expression result = CommandFactory.fromDecimal(BigDecimal.ZERO);
        while (!CommandFactory.isZeroValue(target)) {
            // The check runs before each step, so at most maxIterations + 1 pieces (21) are
            // produced.
            if (iterations > maxIterations) {
                return null;
            }
            int index = findBestIndex(target, divisor);
            if (index == -1) {
                return null;
            }
            Expression piece = combineTerms(new SelectionState2(target, index),
                    divisor);
            result = add3(result, piece);
            target = differentiateAt(target, multiplyExpressions(
                    piece, basis));
            // A purely numeric piece that leaves a remainder means the division is not exact, so
            // the whole attempt is abandoned.
            if ((CommandFactory.isNumberNode(piece)
                    || CommandFactory.isFraction(piece))
                    && !CommandFactory.isZeroValue(target)) {
                return null;
            }
            iterations++;
        }
        return result;
    }

    /**
     * In SYMBOLIC mode this returns an E_CONSTANT node, and in other modes a decimal from
     * engine.getE().
     */
    public Expression zeroValue() {
        if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.SYMBOLIC) {
            CommandNode zero = new CommandNode();
            zero.setCommand(CalculatorCommand.EULER);
            return zero;
        } else {
            return CommandFactory.fromDecimal(engine.getE());
        }
    }

    public Expression addWithCoefficient(Expression sum, Expression term,
            Expression factor) {
        Expression scaled = appendDivisor(term, factor);
        // The sign is read from the numerator when sum is a fraction. Any other sum must be a
        // EditableNumber, or the cast fails.
        if ((CommandFactory.isFraction(sum) ?
                CommandFactory.getNumerator(sum)
                : (EditableNumber) sum).isNegative()) {
            return differentiateAt(sum, scaled);
        } else {
            return add3(sum, scaled);
        }
    }

    public boolean isRealSafe(Expression expr) {
        return isSafeExpression(expr, true);
    }

    // Whether the exact (antiderivative) route may be tried for an integrand.
    public boolean isIntegrable(Expression expr) {
        return isRealSafe(expr);
    }

    /**
     * With a single-term second argument, each term of first is combined with it and summed.
     * Otherwise common factors are split out and division is tried in both directions. When strict
     * is set, only first ÷ second is attempted, and null is returned if that fails.
     */
    public Expression combineFractions(Expression first, Expression second, boolean strict) {
        if (countTerms(second) == 1) {
            Expression sum = CommandFactory.fromDecimal(BigDecimal.ZERO);
            SelectionState2 firstState = new SelectionState2(first, 0);
            int firstCount = countTerms(first);
            for (int j = 0; j < firstCount; j++) {
                firstState.setPosition(j);
                firstState.reset();
                Expression piece = combineTerms(firstState, second);
                sum = addTerms(sum, piece, true);
            }
            return finalizeResult(applyPatternType(Pattern$Type.SUM, sum));
        }
        Expression firstFactors = factorCommon2(first);
        Expression secondFactors = factorCommon2(second);
        Expression firstCombined = combineFractions(first,
                firstFactors, strict);
        Expression secondCombined = combineFractions(second,
                secondFactors, strict);
        OperandHolder holder = normalizePair(firstFactors, secondFactors);
        Expression factor = holder.operandValue;
        Expression rest = holder.resultValue;
        Expression solved =
                iterativeSolve(firstCombined, secondCombined);
        if (solved != null) {
            return simplifyIfEnabled(combineFractions(
                    multiplyExpressions(solved, factor), rest, strict));
        }
        if (strict) {
            return null;
        }
        Expression reversed =
                iterativeSolve(secondCombined, firstCombined);
        if (reversed != null) {
            Expression tail = multiplyExpressions(reversed, rest);
            // A sequence tail is wrapped as an operator node so it can be inserted into seq as one
            // node after the DIVIDE command.
            if (tail instanceof ExpressionSequence) {
                tail = buildOp(tail,
                        CommandFactory.fromDecimal(BigDecimal.ONE));
            }
            ExpressionSequence seq;
            if ((factor instanceof ExpressionSequence)
                    && countTerms(factor) == 1) {
                seq = (ExpressionSequence) factor;
            } else {
                seq = new ExpressionSequence();
                seq.insertNode(0, factor);
            }
            // The DIVIDE command goes before the last existing node, and tail is appended at index
            // childCount, so the sequence reads factor ÷ tail.
            int childCount = seq.getChildCount();
            seq.insertCommand(childCount - 1, CalculatorCommand.DIVIDE);
            seq.insertNode(childCount, tail);
            return simplifyIfEnabled(seq);
        }
        return simplifyIfEnabled(combineOperands(
                multiplyExpressions(firstCombined, factor),
                multiplyExpressions(secondCombined, rest)));
    }

    private boolean isGreater(Expression a, Expression b) {
        Expression left = simplify2(a);
        Expression right = simplify2(b);
        if (!CommandFactory.isNumberNode(left) || !CommandFactory.isNumberNode(right)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        return CommandFactory.getNumberValue(left).compareTo(
                CommandFactory.getNumberValue(right)) == 1;
    }

    private Expression buildLinearForm(Expression expr,
            Expression variable, boolean wrap) {
        Expression sum = CommandFactory.fromDecimal(BigDecimal.ZERO);
        int count = countTerms(expr);
        SelectionState2 termState = new SelectionState2(expr, 0);
        for (int j = 0; j < count; j++) {
            termState.setPosition(j);
            // The wrap flag selects which terms are taken. The terms with a decimal argument are
            // divided by an undefined node here, and the final result is then multiplied by one.
            if (hasDecimalArg(termState) == wrap) {
                Expression piece = multiplySimplified(
                        extractNode(termState), variable);
                if (wrap) {
                    piece = appendDivisor(piece, createUndefinedNode());
                }
                sum = add3(sum, piece);
            }
        }
        Expression simplifiedSum = simplifyCompound(sum);
        CommandNode result = CommandFactory.makeBinary(
                CalculatorCommand.LINEAR_FORM, simplifiedSum, variable);
        if (!wrap) {
            return result;
        }
        ExpressionSequence seq = new ExpressionSequence();
        seq.insertNode(0, result);
        seq.insertCommand(0, CalculatorCommand.MULTIPLY);
        seq.insertNode(1, createUndefinedNode());
        return seq;
    }

    /**
     * Requires approximate mode and variable-free input. A numeric result is returned as is.
     */
    public Expression logarithm2(Expression expr) {
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.MODE_ERROR);
        if (!CommandFactory.hasNoVariables(expr))
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        Expression simplified = simplify2(expr);
        if (CommandFactory.isNumberNode(simplified)) {
            return simplified;
        }
        return differentiateAt(evaluate(simplified),
                multiplyExpressions(createUndefinedNode(),
                inverseFunction(simplified)));
    }

    private Expression expandRoots(SelectionState2 first,
            SelectionState2 second) {
        Expression base = extractNode(first);
        MixedFraction ratio = multiplyFractions(
                getTermParts(first),
                getTermParts(second));
        Expression result = scaleTerm(new SelectionState2(base, 0), ratio).getOwner();
        int count = countOperands(second);
        for (int j = 0; j < count; j++) {
            result = reduceTermAt(result, second, j);
        }
        return result;
    }

    /**
     * Returns 10^value only when value is an integer and the power is also an integer. Otherwise,
     * for example for a negative value, it returns null.
     */
    private BigDecimal toIntegerOrNull(Expression expr) {
        if (!CommandFactory.isNumberNode(expr)) {
            return null;
        }
        BigDecimal value = CommandFactory.getNumberValue(expr);
        if (!engine.isInteger(value)) {
            return null;
        }
        BigDecimal tens = engine.tenToPower(value);
        if (!engine.isInteger(tens)) {
            return null;
        }
        return tens;
    }

    /**
     * Accepts only a single term with coefficient and magnitude 1 whose operands are all
     * multiplications. Returns null otherwise.
     */
    private Expression raiseToPower(Expression expr, Expression variable) {
        if (countTerms(expr) > 1) {
            return null;
        }
        SelectionState2 termState = new SelectionState2(expr, 0);
        if (getCoefficient(termState).compareTo(BigDecimal.ONE) != 0) {
            return null;
        }
        if (getMagnitude(termState).compareTo(BigDecimal.ONE) != 0) {
            return null;
        }
        int count = countOperands(termState);
        for (int j = 0; j < count; j++) {
            if (!isMultiplyAt(termState, j)) {
                return null;
            }
        }
        for (int j = 0; j < count; j++) {
            termState = applyOperatorAt(termState, j, true);
        }
        // A leftover numeric factor of 1 and its operator are removed, and a sequence reduced to
        // one node is unwrapped to that node.
        if (CommandFactory.isSequenceNode(termState.getOwner())
                && CommandFactory.isOneValue(getNumber(termState))
                && getNumberTerm(termState) == null) {
            ExpressionSequence seq = (ExpressionSequence) termState.getOwner();
            int index = findNumberIndex(termState);
            seq.removeNode(index);
            seq.removeAt(index);
            if (seq.getChildCount() == 1) {
                Expression only = seq.getChild(0);
                seq.removeNode(0);
                termState.setOwner(only);
            }
        }
        ExpressionSequence seq = new ExpressionSequence();
        seq.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
        seq.insertCommand(0, CalculatorCommand.DIVIDE);
        seq.insertNode(1, buildNegatedOp(termState.getOwner(), variable));
        return seq;
    }

    public Expression add3(Expression a, Expression b) {
        return addTerms(a, b, true);
    }

    /**
     * Rejects negatives, then builds dividend × (1 + divisor/100). For example, 200 and 10 give
     * 220.
     */
    public Expression divideInverse(Expression dividend, Expression divisor) {
        if (CommandFactory.containsImaginary(dividend)
                || CommandFactory.containsImaginary(divisor)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        return multiplyExpressions(
                add3(CommandFactory.fromDecimal(BigDecimal.ONE),
                        appendDivisor(divisor,
                        CommandFactory.fromDecimal(NumericEngine.HUNDRED))),
                dividend);
    }

    /**
     * Returns false for random, calculus, summation, product and coordinate-conversion commands
     * anywhere in the tree. A VARIABLE is accepted only while allowed is still true.
     */
    private boolean isSafeExpression(Expression expr,
            boolean allowed) {
        if (CommandFactory.isCommandNode(expr)) {
            CommandNode operand = (CommandNode) expr;
            CalculatorCommand command = operand.getCommand();
            if (command == CalculatorCommand.RANDOM
                    || command == CalculatorCommand.RANDOM_INT
                    || command == CalculatorCommand.INTEGRAL
                    || command == CalculatorCommand.DERIVATIVE
                    || command == CalculatorCommand.SUMMATION
                    || command == CalculatorCommand.PRODUCT
                    || command == CalculatorCommand.POLAR
                    || command == CalculatorCommand.RECTANGULAR) {
                return false;
            }
            if (command == CalculatorCommand.VARIABLE) {
                return allowed;
            }
            int count = operand.getChildCount();
            for (int j = 0; j < count; j++) {
                if (!isSafeExpression(operand.getChildAt(j), allowed)) {
                    return false;
                }
            }
        } else if (CommandFactory.isSequenceNode(expr)) {
            ExpressionSequence seq = (ExpressionSequence) expr;
            int count = seq.getChildCount();
            for (int j = 0; j < count; j++) {
                // nodes that follow a division are checked with allowed = false
                if (!isSafeExpression(seq.getNode(j),
                        allowed && (j == 0
                        || seq.getCommand(j - 1) != CalculatorCommand.DIVIDE))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the index of the target term that matches every operand of pattern, choosing the one
     * with the largest sumWeights. Returns -1 when no term matches.
     */
    private int findBestIndex(Expression target, Expression pattern) {
        // Starting from MIN_BOUND lets the first matching term win, provided its weight is above
        // that bound.
        BigDecimal best = NumericEngine.MIN_BOUND;
        SelectionState2 state = new SelectionState2(pattern, 0);
        int count = countOperands(state);
        int termCount = countTerms(target);
        SelectionState2 targetState = new SelectionState2(target, 0);
        int bestIndex = -1;
        for (int j = 0; j < termCount; j++) {
            targetState.setPosition(j);
            int k = 0;
            boolean matched = true;
            while (k < count) {
                CommandNode operand = getOperand(state, k);
                if (!containsTermMatching(targetState, normalizeCommand(operand),
                        evaluateCommand(operand))) {
                    matched = false;
                    break;
                }
                k++;
            }
            if (matched) {
                BigDecimal weight = sumWeights(targetState);
                if (weight.compareTo(best) == 1) {
                    bestIndex = j;
                    best = weight;
                }
            }
        }
        return bestIndex;
    }

    /**
     * Raises base to a decimal exponent. 0^0 raises MATH_ERROR, small integers go through
     * powerByInteger, and variable-free bases are simplified first. A base with variables is
     * wrapped with makeAdd, left unevaluated.
     */
    private Expression powerByDecimal(Expression base, BigDecimal exponent) {
        if (exponent.compareTo(BigDecimal.ZERO) == 0
                && CommandFactory.isZeroValue(base)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        if (engine.isInteger(exponent)
                && exponent.abs().compareTo(MAX_INT_EXPONENT) <= 0) {
            try {
                return powerByInteger(base, exponent.intValue());
            } catch (CalculatorException e) {
                if (e.getError() != CalculatorError.OUT_OF_RANGE
                        || CommandFactory.isNumberNode(base)
                        || !CommandFactory.isPureNumeric(base)) {
                    throw e;
                }
            }
            // The retry runs on the simplified base. If that base is now a number node, a second
            // TOO_COMPLEX is rethrown instead of recursing again.
            return powerByDecimal(simplify2(base), exponent);
        }
        if (!CommandFactory.containsVariable(base)) {
            Expression simplified = simplify2(base);
            // powerUnbounded is only given a non-negative number. Any other simplified result must
            // pass canBeSimplified and is handed to applyTransform.
            if (CommandFactory.isNumberNode(simplified)
                    && CommandFactory.getNumberValue(simplified).signum() > -1) {
                return CommandFactory.fromDecimal(
                        engine.powerUnbounded(CommandFactory.getNumberValue(simplified), exponent));
            } else {
                Assertions.isTrue(canBeSimplified(simplified));
                return applyTransform(simplified,
                        CommandFactory.fromDecimal(exponent));
            }
        } else {
            return CommandFactory.makePower(base, CommandFactory.fromDecimal(exponent));
        }
    }

    /**
     * DECIMAL mode returns the numeric reciprocal directly, while other modes keep a 1 ÷ expr
     * sequence built on a copy.
     */
    public Expression reciprocal2(Expression expr) {
        if (CommandFactory.isNumberNode(expr)) {
            if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.DECIMAL) {
                return CommandFactory.fromDecimal(
                        engine.reciprocal(CommandFactory.getNumberValue(expr)));
            } else {
                ExpressionSequence seq = new ExpressionSequence();
                seq.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
                seq.insertCommand(0, CalculatorCommand.DIVIDE);
                seq.insertNode(1, expr.copy(false));
                return seq;
            }
        }
        return appendDivisor(CommandFactory.fromDecimal(BigDecimal.ONE), expr);
    }

    /**
     * Rejects negatives, then builds numer / (denom/100). For example, 30 and 60 give 50.
     */
    public Expression ratio(Expression numer, Expression denom) {
        if (CommandFactory.containsImaginary(numer)
                || CommandFactory.containsImaginary(denom)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        return appendDivisor(numer, appendDivisor(denom,
                CommandFactory.fromDecimal(NumericEngine.HUNDRED)));
    }

    public Expression trigonometricValue(Expression expr, TrigonometricMode mode) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MODE_ERROR);
        }
        if (!CommandFactory.hasNoVariables(expr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        return CommandFactory.fromDecimal(
                toComplexValue(simplify2(expr), mode).denominator);
    }

    /**
     * For two single terms, operandValue and resultValue become the reduced ratio (c1·m2)/(m1·c2),
     * for example c1 = 2, m2 = 3, m1 = 1, c2 = 4 gives 6/4, reduced to 3/2. Otherwise both inputs
     * are returned unchanged.
     */
    public OperandHolder normalizePair(Expression first, Expression second) {
        OperandHolder holder = new OperandHolder(this);
        if (countTerms(first) == 1
                && countTerms(second) == 1) {
            SelectionState2 firstState = new SelectionState2(first, 0);
            SelectionState2 secondState = new SelectionState2(second, 0);
            BigDecimal firstCoefficient = getCoefficient(firstState);
            BigDecimal firstMagnitude = getMagnitude(firstState);
            BigDecimal secondCoefficient = getCoefficient(secondState);
            BigDecimal secondMagnitude = getMagnitude(secondState);
            MixedFraction ratio = new MixedFraction(
                    engine.multiply2(firstCoefficient, secondMagnitude),
                    engine.multiply2(firstMagnitude, secondCoefficient));
            reduceRatio(ratio);
            holder.operandValue = CommandFactory.fromDecimal(ratio.numerator);
            holder.resultValue = CommandFactory.fromDecimal(ratio.denominator);
            splitTerms(holder, first, second);
        } else {
            holder.operandValue = first;
            holder.resultValue = second;
        }
        return holder;
    }

    /**
     * Both arguments must be variable-free. When neither contains a negative, the remainder is
     * computed numerically, and any other case goes to pickSmallerCandidate.
     */
    public Expression remainder2(Expression a, Expression b) {
        if (!CommandFactory.hasNoVariables(a) || !CommandFactory.hasNoVariables(b)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        if (!CommandFactory.containsImaginary(a) && !CommandFactory.containsImaginary(b)) {
            Expression left = simplify2(a);
            Expression right = simplify2(b);
            return simplifyNumber(engine.remainder3(
                    CommandFactory.getNumberValue(left),
                    CommandFactory.getNumberValue(right)), false);
        }
        return pickSmallerCandidate(a, b);
    }
    public static double scale = 1.0;

    // Exponentiation by squaring; a negative exponent takes the reciprocal.
    private Expression powerByInteger(Expression base, int iterations) {
        // A negative exponent recurses once on its absolute value and takes the reciprocal of the
        // result.
        if (iterations < 0)
            return reciprocal2(powerByInteger(base, -iterations));
        roundNumbers(base);
        return iterations == 0 ? CommandFactory.fromDecimal(BigDecimal.ONE)
                : iterations == 1 ? base
                : iterations % 2 == 0 ? powerByInteger(multiplyExpressions(base, base), iterations / 2)
                : multiplyExpressions(base, powerByInteger(multiplyExpressions(base, base), (iterations - 1) / 2));
    }

    public Expression combinations(Expression base, Expression exponent) {
        boolean baseNumber = CommandFactory.isPureNumeric(base);
        boolean expo = CommandFactory.isPureNumeric(exponent);
        // When both arguments are pure numbers, the result comes from the engine's combinations.
        // If a non-numeric argument still has no variables, MATH is raised. Otherwise a symbolic
        // COMBINATION node is built from copies.
        if (baseNumber && expo) {
            base = simplify2(base);
            exponent = simplify2(exponent);
            return CommandFactory.fromDecimal(engine.combinations(CommandFactory.getNumberValue(base), CommandFactory.getNumberValue(exponent)));
        }
        if (!baseNumber && CommandFactory.hasNoVariables(base) || !expo && CommandFactory.hasNoVariables(exponent))
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        return CommandFactory.makeBinary(CalculatorCommand.COMBINATION, base.copy(false), exponent.copy(false));
    }

    public Expression floor(Expression node) {
        // An operand with variables stays symbolic. A constant is simplified, and a negative
        // result goes through scaleByConstant instead of the engine's signum.
        if (!CommandFactory.hasNoVariables(node))
            return CommandFactory.makeUnary(CalculatorCommand.FLOOR, node.copy(false));
        node = simplify2(node);
        if (CommandFactory.containsImaginary(node))
            return scaleByConstant(node);
        return CommandFactory.fromDecimal(engine.signum(CommandFactory.getNumberValue(node)));
    }

    /**
     * This returns true only if `count` entries starting at `start` all equal the first one. It
     * returns false if the run would pass the end of the list.
     */
    private boolean isRepeatedRun(List<Integer> numbers, int start, int count) {
        int n = numbers.size();
        int val = numbers.get(start);
        int i = start + count;
        if (n < i) return false;
        while (start < i) {
            if (numbers.get(start++) != val) return false;
        }
        return true;
    }

    private Expression simplifyWithPattern(Expression expression, SelectionState2 pattern, boolean squareRoot) {
        int limit = countTerms(expression);
        for (int i = 0; i < limit; i++) {
            SelectionState2 currentSelection = new SelectionState2(expression, i);
            if (sameTerms(currentSelection, pattern))
                return addFractions(currentSelection, pattern, squareRoot).getOwner();
        }
        return insertOperand(expression, pattern, squareRoot);
    }

    public Expression getConstant() {
        return CommandFactory.fromDecimal(engine.randomNumber());
    }

    public Expression logarithm(Expression node) {
        // Zero has no logarithm and raises MATH. An argument of one returns zero exactly.
        if (CommandFactory.isZeroValue(node))
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        else if (CommandFactory.isOneValue(node))
            return CommandFactory.fromDecimal(BigDecimal.ZERO);
        if (!CommandFactory.containsVariable(node)) {
            ExpressionEngine$ReduceMode mode = getEffectiveReduceMode();
            if (mode == ExpressionEngine$ReduceMode.DECIMAL || mode == ExpressionEngine$ReduceMode.FRACTION) {
                Expression evaluatedNode = simplify2(node);
                if (CommandFactory.isNumberNode(evaluatedNode)) {
                    // In DECIMAL or FRACTION mode, a non-negative numeric argument goes straight
                    // to the engine's tenPower. Any other argument must be simplifiable and then
                    // needs approximate mode.
                    if (CommandFactory.getNumberValue(evaluatedNode).signum() > -1)
                        return CommandFactory.fromDecimal(engine.tenToPower(CommandFactory.getNumberValue(evaluatedNode)));
                }
                Check.require(canBeSimplified(evaluatedNode));
                return log10(evaluatedNode);
            }
            // In the remaining modes without approximation, a constant argument must simplify to a
            // positive number, or MATH is raised.
            if (!isApproximate()) {
                Expression evaluatedNode = simplify2(node);
                if (!CommandFactory.isNumberNode(evaluatedNode) || CommandFactory.getNumberValue(evaluatedNode).signum() <= 0)
                    throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
        }
        // A single-term argument is normalized. Anything else is kept as a symbolic LOG node over
        // a copy.
        return countTerms(node) == 1 ? normalizeFraction(node) : applyOperator(CalculatorCommand.LOG, null, node.copy(false));
    }

    public Expression multiplySimplified(Expression node1, Expression node2) {
        // A factor equal to one returns the other operand as the same object, without copying it.
        if (CommandFactory.isOneValue(node1)) {
            return node2;
        }
        if (CommandFactory.isOneValue(node2)) {
            return node1;
        }
        int tms = countTerms(node2);
        SelectionState2 pos = new SelectionState2(node2, 0);
        // The divisor shortcut applies only when node2 is exactly one term with coefficient one,
        // no number term and a single multiplied operand. Every other shape goes through a general
        // multiplication.
        if (tms != 1 || !CommandFactory.isOneValue(getNumber(pos)) || getNumberTerm(pos) != null || countOperands(pos) != 1 || !isMultiplyAt(pos, 0)) {
            return multiplyExpressions(node1, node2);
        }
        CommandNode cmd = getOperand(pos, 0);
        return appendDivisor(node1, cmd.getCommand() == CalculatorCommand.POWER
                && CommandFactory.isOneValue(evaluateCommand(cmd)) ? normalizeCommand(cmd) : cmd);
    }

    private Expression simplifyCompound(Expression expression) {
        if (!(expression instanceof ExpressionSequence)) {
            return expression;
        }
        // The sequence is copied before its children are replaced, so the caller's expression is
        // never changed.
        ExpressionSequence sequence = (ExpressionSequence) expression.copy(false);
        int limit = sequence.getChildCount();
        for (int i = 0; i < limit; i++) {
            Expression currentChild = sequence.getNode(i);
            if (currentChild instanceof CommandNode) {
                CommandNode currentExpressionNode = (CommandNode) currentChild;
                // A POWER whose evaluated exponent part is one is replaced by its normalized form.
                // The form is wrapped in brackets so it keeps its grouping inside the sequence.
                if (currentExpressionNode.getCommand() == CalculatorCommand.POWER
                        && CommandFactory.isOneValue(evaluateCommand(currentExpressionNode))) {
                    Expression normalized = normalizeCommand(currentExpressionNode);
                    BracketNode bracket = new BracketNode();
                    bracket.setChild(normalized);
                    sequence.setChild(i, bracket);
                }
            }
        }
        return evaluateWithOptions(sequence, reduceMode, complexity, null);
    }

    private Expression combineTerms(SelectionState2 termA, Expression otherExpression) {
        EditableNumber result = CommandFactory.fromDecimal(BigDecimal.ONE);
        SelectionState2 sectorOne = new SelectionState2(result, 0);
        SelectionState2 sectorTwo = new SelectionState2(otherExpression, 0);
        Expression simplifiedTerm = scaleTerm(sectorOne, divideFractions(getTermParts(termA), getTermParts(sectorTwo))).getOwner();
        int op = countOperands(termA);
        int sep = countOperands(sectorTwo);
        Expression resultSequence = op > 0 || sep > 0 ? multiplyExpressions(simplifiedTerm, simplifyTerms(termA, otherExpression)) : simplifiedTerm;
        return simplifyIfEnabled(resultSequence);
    }

    private boolean isNegativeSquareRoot(CommandNode cmd, int tms) {
        if (tms != 2) {
            return false;
        } else if (cmd.getCommand() == CalculatorCommand.IMAGINARY_UNIT) {
            return true;
        } else if (cmd.getCommand() != CalculatorCommand.ROOT
                || !CommandFactory.hasNumericValue(CommandFactory.getPrimaryArgument(cmd), NumericEngine.TWO)) {
            return false;
        } else {
            Expression expression = normalizeCommand(cmd);
            return countTerms(expression) != 1 ? false
                    : !CommandFactory.containsVariable(expression)
                    && getCoefficient(new SelectionState2(expression, 0)).signum() < 0;
        }
    }

    /**
     * The imaginary unit exists only in approximate mode. Every other mode reports UNSUPPORTED.
     */
    public CommandNode createUndefinedNode() {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.UNSUPPORTED);
        } else {
            CommandNode node = new CommandNode();
            node.setCommand(CalculatorCommand.IMAGINARY_UNIT);
            return node;
        }
    }

    static {
        listSeparator = new ExpressionParser(',');
        NO_RESULT = new PlaceholderNode();
        transitionTable = new MatrixPair(new int[][]{{1, 2, 0}, {2, 1, 1}, {1, 0, 2}}, new int[][]{{1, 1, 0}, {1, 0, 1}}, 2);
    }

    // Tries the exact form first and falls back to a decimal exponent when it overflows.
    private Expression evaluateWithFallback(Expression expression, Expression a0, Expression a1) {
        // The failed flag is raised only for the exact attempt and restored in the finally block,
        // so it is reset whether the attempt returns, throws an overflow or throws any other
        // error.
        try {
            boolean previous = failed;
            try {
                failed = true;
                Expression expr2 = a1 != null ? evaluateAt(expression, a1) : expression;
                // A zero intermediate result skips the exact path and drops to the decimal
                // fallback below.
                if (!CommandFactory.isZeroValue(expr2)) {
                    return substitute(expr2, a0);
                }
            } finally {
                failed = previous;
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.OUT_OF_RANGE) {
                throw e;
            }
        }
        // The fallback reads both a0 and a1 as plain numbers, so it needs them to be numeric. It
        // raises the expression to a0 / a1 as a decimal, for example 1 and 3 give about 0.333.
        BigDecimal value1 = CommandFactory.getNumberValue(a0);
        BigDecimal value2 = CommandFactory.getNumberValue(a1);
        return raiseToPower(expression, engine.divide3(value1, value2));
    }

    // Percentage: dividend × divisor / 100.
    public Expression divide(Expression dividend, Expression divisor) {
        if (CommandFactory.containsImaginary(dividend) || CommandFactory.containsImaginary(divisor))
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        return multiplyExpressions(dividend, appendDivisor(divisor, CommandFactory.fromDecimal(NumericEngine.HUNDRED)));
    }

    public Expression matchTerm(Expression outerTerm, SelectionState2 termTemplate) {
        int childCount = countOperands(termTemplate);
        for (int i = 0; i < childCount; i++) {
            CommandNode child = getOperand(termTemplate, i);
            if (!isInverseOf(outerTerm, child, isNotMatching(termTemplate, i))) {
                continue;
            }
            Expression substitution = CommandFactory.getLogBase(child);
            Expression termClone = extractNode(termTemplate);
            Expression newTerm = removeTerm(new SelectionState2(termClone, 0), i);
            // The matching operand is removed from a copy of the template. If nothing is left, the
            // substitution is returned on its own.
            return newTerm != null ? evaluateAt(substitution, newTerm) : substitution;
        }
        return null;
    }

    /**
     * Every term of the first expression needs at least one matching term in the second. An empty
     * first expression gives true.
     */
    private boolean allTermsMatch(Expression firstTerm, Expression secondTerm, boolean allow) {
        boolean result;
        int limitA = countTerms(firstTerm), limitB = countTerms(secondTerm);
        SelectionState2 reusableState1 = new SelectionState2(firstTerm, 0);
        for (int i = 0; i < limitA; i++) {
            reusableState1.setPosition(i);
            result = false;
            SelectionState2 reusableState2 = new SelectionState2(secondTerm, 0);
            for (int j = 0; j < limitB; j++) {
                reusableState2.setPosition(j);
                if (containsAllTerms(reusableState1, reusableState2, allow)) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                return false;
            }
        }
        return true;
    }

    private MixedFraction multiplyFractions(MixedFraction partsA, MixedFraction partsB) {
        MixedFraction partsC = new MixedFraction();

        // The exact product is numerators times numerators over denominators times denominators,
        // then reduced. For example, 2/3 × 3/4 gives 6/12, which reduces to 1/2.
        try {
            partsC.numerator = engine.multiply2(partsA.numerator, partsB.numerator);
            partsC.denominator = engine.multiply2(partsA.denominator, partsB.denominator);
            reduceRatio(partsC);
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.OUT_OF_RANGE) {
                throw e;
            }

            partsC.numerator = engine.divide3(engine.multiply2(engine.divide3(partsA.numerator, partsA.denominator), partsB.numerator), partsB.denominator);
            partsC.denominator = BigDecimal.ONE;
        }

        return partsC;
    }

    public Expression integerQuotient(Expression base, Expression exponent) {
        boolean baseIsPureNumeric = CommandFactory.isPureNumeric(base);
        boolean expIsPureNumeric = CommandFactory.isPureNumeric(exponent);
        // This follows the same rules as gcd, but uses permutations and a PERMUTATION node.
        if (baseIsPureNumeric && expIsPureNumeric) {
            base = simplify2(base);
            exponent = simplify2(exponent);
            return CommandFactory.fromDecimal(engine.permutations(CommandFactory.getNumberValue(base), CommandFactory.getNumberValue(exponent)));
        } else if (!baseIsPureNumeric && CommandFactory.hasNoVariables(base)
                || !expIsPureNumeric && CommandFactory.hasNoVariables(exponent)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        } else {
            return CommandFactory.makeBinary(CalculatorCommand.PERMUTATION, base.copy(false), exponent.copy(false));
        }
    }

    public boolean isInverseOf(Expression expr, Expression candidate, boolean usePositiveMatch) {
        if (!(candidate instanceof CommandNode)) {
            return false;
        } else if (!usePositiveMatch) {
            return false;
        } else {
            CommandNode command = (CommandNode) candidate;
            CalculatorCommand type = command.getCommand();
            // Only LN, LOG and LOG_BASE commands can match. The argument of the command is then
            // compared for equality with expr.
            return type != CalculatorCommand.LN && type != CalculatorCommand.LOG && type != CalculatorCommand.LOG_BASE
                    ? false : expr.matchesComparison(CommandFactory.getLogArgument(command), Expression.ComparisonType.EQUAL);
        }
    }

    private boolean matchesInRange(Expression grandParent, Expression exponent, Expression expression, Expression node, BigDecimal exit) {
        if (!CommandFactory.isNumberOrFraction(exponent)) {
            return false;
        } else {
            SelectionState2 reusableSelectionState = new SelectionState2(exponent, 0);
            MixedFraction parts = getTermParts(reusableSelectionState);
            BigDecimal fraction = engine.divide3(parts.numerator, parts.denominator);
            // A value below `exit` never matches. A value above it needs an equal comparison, and
            // a value exactly at `exit` needs a permutation match instead.
            int comparisonResult = fraction.compareTo(exit);
            if (comparisonResult < 0) {
                return false;
            } else if (comparisonResult == 1) {
                return !grandParent.matchesComparison(expression, Expression.ComparisonType.EQUAL)
                        ? false : true;
            } else {
                return !isPermutationOf(grandParent, expression) ? false : true;
            }
        }
    }

    // Product (n+1)…(2n), divided by FOUR^n and combined with the unit value.
    private Expression centralBinomial(Expression circle) {
        NumericEngine math = NumericEngine.getInstance();
        // The value is truncated to an int, so any fraction in the input is dropped.
        int a = CommandFactory.getNumberValue(circle).intValue();
        BigDecimal b = BigDecimal.ONE;
        int c = a + 1;
        for (; c <= a * 2; c++) {
            // The loop checks for interruption on every factor, so a large n can be cancelled.
            CalculationTask.checkInterrupted();
            b = math.multiply2(b, BigDecimal.valueOf(c));
        }
        Expression result = CommandFactory.fromDecimal(b);
        Expression circlePerimeter = appendDivisor(result, evaluateAt(CommandFactory.fromDecimal(NumericEngine.FOUR), circle));
        result = raiseToPower(getUnitValue(), NumericEngine.TWO);
        return multiplySimplified(circlePerimeter, result);
    }

    public Expression randomBetween(Expression a, Expression b) {
        List<Expression> list = new ArrayList<>();
        list.add(a);
        list.add(b);
        return divideAll(list);
    }

    private MixedFraction divideFractions(MixedFraction partsA, MixedFraction partsB) {
         try {
            // Division cross-multiplies. For example, (1/2) ÷ (3/4) gives 4/6, which reduces to
            // 2/3.
            BigDecimal numerator = engine.multiply2(partsA.numerator, partsB.denominator);
            BigDecimal denominator = engine.multiply2(partsB.numerator, partsA.denominator);
            MixedFraction quotient = new MixedFraction(numerator, denominator);
            // A zero divisor numerator becomes DIVIDE_BY_ZERO. That is not OVERFLOW, so the catch
            // below rethrows it instead of taking the decimal path.
            if (engine.isZero(quotient.denominator)) {
                throw new CalculatorException(CalculatorError.DIVISION_BY_ZERO);
            } else {
                this.reduceRatio(quotient);
                return quotient;
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.OUT_OF_RANGE) {
                 throw e;
            } else {
                // The overflow path divides each pair to a decimal first and returns that quotient
                // over one.
                return new MixedFraction(engine.divide3(engine.divide3(partsA.numerator, partsA.denominator), engine.divide3(partsB.numerator, partsB.denominator)), BigDecimal.ONE);
            }
        }
    }

    public Expression abs3(Expression node) {
        // An operand with variables stays symbolic. A constant whose simplified value contains a
        // negative is sent to evaluateSine, which needs approximate mode.
        if (!CommandFactory.hasNoVariables(node))
            return CommandFactory.makeUnary(CalculatorCommand.ABS, node.copy(false));
        Expression value = simplify2(node);
        if (CommandFactory.containsImaginary(value))
            return evaluateSine(value);
        // The sign is tested on the simplified value, but the original node is the one negated or
        // returned.
        return CommandFactory.getNumberValue(value).signum() < 0 ? negateValue(node) : node;
    }

    public Expression getUnitValue() {
        // Exact mode keeps π as a symbol. Other modes use its decimal value.
        if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            CommandNode pi = new CommandNode();
            pi.setCommand(CalculatorCommand.PI);
            return pi;
        }
        return CommandFactory.fromDecimal(engine.getPi());
    }

    private Expression log10(Expression node) {
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        return appendDivisor(reduceAngle(node), simplify(CommandFactory.fromDecimal(BigDecimal.TEN)));
    }

    public boolean containsSubexpression(Expression a, Expression b) {
        int limit = countTerms(b);
        for (int i = 0; i < limit; i++)
            if (matchesAnyTerm(a, new SelectionState2(b, i)))
                return true;
        return false;
    }

    public Expression inverseFunction(Expression node) {
        // This needs approximate mode, and an operand with variables is a SYNTAX error.
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.UNSUPPORTED);
        else if (!CommandFactory.hasNoVariables(node))
            throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
        return CommandFactory.getImaginaryPart(simplify2(node));
    }

    public Expression simplify(Expression node) {
        // Zero raises MATH and one returns zero before any reduction happens.
        if (CommandFactory.isZeroValue(node))
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        if (CommandFactory.isOneValue(node))
            return CommandFactory.fromDecimal(BigDecimal.ZERO);
        node = reduceExpression(node);
        return applyPatternType(Pattern$Type.LOGARITHM, node);
    }

    private boolean containsTermMatching(SelectionState2 selectionState2, Expression a1, Expression divisorCommand) {
        if (!CommandFactory.isNumberOrFraction(divisorCommand)) {
            return false;
        } else {
            SelectionState2 reusableSelectionState = new SelectionState2(divisorCommand, 0);
            MixedFraction part1 = getTermParts(reusableSelectionState);
            BigDecimal fraction = engine.divide3(part1.numerator, part1.denominator);
            int childCount = countOperands(selectionState2);
            for (int i = 0; i < childCount; i++) {
                CommandNode child = getOperand(selectionState2, i);
                if (matchesInRange(normalizeCommand(child), evaluateCommand(child), a1, divisorCommand, fraction)) {
                    return true;
                }
            }
            return false;
        }
    }

    public Expression product(Expression expressionA, Expression expressionB) {
        List<Expression> terms = new ArrayList<>();
        terms.add(expressionA);
        terms.add(expressionB);
        return multiplyAll(terms);
    }

    /**
     * This divides by one hundred. A negative operand raises MATH.
     */
    public Expression reciprocal(Expression expression) {
        if (CommandFactory.containsImaginary(expression)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        } else {
            return appendDivisor(expression, CommandFactory.fromDecimal(NumericEngine.HUNDRED));
        }
    }

    private boolean matchesAnyTerm(Expression a, SelectionState2 selectionState2) {
        int childCount = countOperands(selectionState2);
        for (int i = 0; i < childCount; i++)
            if (isInverseOf(a, getOperand(selectionState2, i), isNotMatching(selectionState2, i)))
                return true;
        return false;
    }


    public Expression substitute(Expression node, Expression divisorCommand) {
        return applyPatternType(Pattern$Type.POWER, powerOf(node, divisorCommand));
    }

    private Expression evaluateSine(Expression node) {
        if (!isApproximate())
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        return CommandFactory.fromDecimal(toComplexValue(node, TrigonometricMode.RADIAN).numerator);
    }

    public Expression differentiateAt(Expression expression, Expression behavior) {
        return addTerms(expression, behavior, false);
    }

    private Expression logWithBase(Expression expression, Expression command) {
        if (!isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        Expression angle = reduceAngle(command);
        return appendDivisor(angle, this.simplify(expression));
    }

    public Expression evaluateAt(Expression expression, Expression command) {
        return applyPatternType(Pattern$Type.POWER, this.power2(expression, command));
    }

    private Expression evaluateExactTrig(Expression expression, TrigonometricMode local) {
        Expression mOriginalExpression = expression;
        Expression mSimplifiedExpression;
        boolean mFlag = false;

        if (getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            // A value that is not greater than zero is negated before the preset lookup. The
            // preset result is then negated back, so only positive preset keys are needed.
            if (!this.isGreater(expression, CommandFactory.fromDecimal(BigDecimal.ZERO))) {
                mFlag = true;
                expression = negateValue(expression);
            }

            ExpressionSlots[] presets = ExpressionSimplifier.presets;

            for (ExpressionSlots preset : presets) {
                // Presets match on slotFour. The result comes from slotOne for degrees, slotTwo
                // for radians and slotThree for any other mode.
                if (preset.slotFour != null && preset.slotFour.matchesComparison(expression, Expression.ComparisonType.EQUAL)) {
                    Expression mResult = local == TrigonometricMode.DEGREE ? preset.slotOne
                            : local == TrigonometricMode.RADIAN ? preset.slotTwo : preset.slotThree;

                    return mFlag ? negateValue(mResult) : mResult;
                }
            }
        }

        mSimplifiedExpression = simplify2(mOriginalExpression);
        try {
            return CommandFactory.fromDecimal(engine.arcsine(CommandFactory.getNumberValue(mSimplifiedExpression), local));
        } catch (CalculatorException exception) {
            // A MATH error from the numeric arc function falls back to arcTangent. Any other error
            // is rethrown.
            if (exception.getError() == CalculatorError.MATH_ERROR) {
                return arcTangent(mSimplifiedExpression);
            }
            throw exception;
        }
    }

    private Expression arcsine(Expression expression, TrigonometricMode local) {
        StateBuilder builder = new StateBuilder(this, null);

        builder.primaryEngine = CommandFactory.NUMBER1;
        builder.secondaryEngine = expression;

        // The full period for each angle mode is 360 for degrees, 2π for radians and 400
        // otherwise.
        applyRule(builder, local == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(NumericEngine.THREE_SIXTY)
                : (local == TrigonometricMode.RADIAN ? multiplyExpressions(CommandFactory.fromDecimal(NumericEngine.TWO), getUnitValue())
                : CommandFactory.fromDecimal(NumericEngine.FOUR_HUNDRED)), false);

        reduceSecond(builder);

        boolean invert = reduceWithMode(builder, local);
        expression = invert ? wrapFunction(builder.secondaryEngine, local)
                : CommandFactory.makeUnary(CalculatorCommand.ARCSIN, builder.secondaryEngine);
        expression = multiplyExpressions(builder.primaryEngine, expression);

        return applyPatternType(Pattern$Type.TRIGONOMETRIC, expression);
    }

    public Expression integrate(Expression rate1, Expression rate2, Expression rate3, Expression rate4, TrigonometricMode local) {
        Expression mArgument3 = rate1;
        // The variable argument must be null, a variable or a fraction node. The name defaults to
        // "x" when it is null or a fraction.
        if (rate2 != null && !CommandFactory.isVariableNode(rate2) && !CommandFactory.isBlankNode(rate2)) {
            throw new CalculatorException(CalculatorError.INTEGRATION);
        } else {
            String mString;
            if (rate2 != null && !CommandFactory.isBlankNode(rate2)) {
                mString = ((CommandNode) rate2).getTag();
            } else {
                mString = "x";
            }

            // A name that fails to decode is rejected before integration starts.
            if (CalculatorEngine.getInstance().getState().findEntry(mString).getValue() != null) {
                throw new CalculatorException(CalculatorError.INTEGRATION);
            }

            NumberComparator integrator = new NumberComparator();
            integrator.setEngine(this);
            integrator.setAngleMode(local);
            // With no bounds the integral is indefinite. The result is evaluated only when the
            // integrand has no memory command.
            if (rate3 == null && rate4 == null) {
                mArgument3 = integrator.integrateNested(mArgument3, mString);
                if (!containsMemoryCommand(rate1)) {
                    mArgument3.setValidRecursive(true);
                    mArgument3 = evaluate(mArgument3, mString);
                }
            } else {
                // A single bound is rejected with MISSING_BOUND, so bounds must come as a pair.
                if (rate3 == null || rate4 == null) {
                    throw new CalculatorException(CalculatorError.MISSING_BOUND);
                }

                mArgument3 = integrator.integrateDefinite(mArgument3, mString, rate3, rate4);
            }
            return mArgument3;
        }
    }

    private Expression arccosine(Expression expression, TrigonometricMode local) {
        StateBuilder builder = new StateBuilder(this, null);

        builder.primaryEngine = CommandFactory.NUMBER1;
        builder.secondaryEngine = expression;

        // This path uses the half period: 180 for degrees, π for radians and 200 otherwise.
        applyRule(builder, local == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY)
                : (local == TrigonometricMode.RADIAN ? getUnitValue() : CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED)), false);

        reducePair(builder);

        boolean invert = reducePairTrig(builder, local);
        expression = CommandFactory.makeUnary(CalculatorCommand.ARCCOS, builder.secondaryEngine);
        expression = invert ? reciprocal2(expression) : expression;
        expression = multiplyExpressions(builder.primaryEngine, expression);

        return applyPatternType(Pattern$Type.TRIGONOMETRIC, expression);
    }

    public Expression tangent(Expression expression, TrigonometricMode local) {
        Expression arguments = expression;

        // A constant that simplifies to a number is reduced directly. Other constants take the
        // hyperbolic path, and expressions with variables are kept symbolic through arccosine.
        if (CommandFactory.isPureNumeric(arguments) && CommandFactory.isNumberNode(simplify2(arguments))) {
            expression = reduceAngleTerm(arguments, local);
        } else {
            expression = CommandFactory.hasNoVariables(arguments) ? hyperbolicTangent(arguments) : arccosine(arguments, local);
        }

        return expression;
    }

    public Expression differentiate(Expression rate1, Expression rate2, Expression rate3, TrigonometricMode local) {
        // The variable rules are the same as for integrate, but here a bad name reports
        // VARIABLE_DEFINED.
        if (rate2 != null && !CommandFactory.isVariableNode(rate2) && !CommandFactory.isBlankNode(rate2)) {
            throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
        }

        String variable = rate2 != null && !CommandFactory.isBlankNode(rate2) ? ((CommandNode) rate2).getTag() : "x";

        if (CalculatorEngine.getInstance().getState().findEntry(variable).getValue() != null) {
            throw new CalculatorException(CalculatorError.VARIABLE_DEFINED);
        }

        ExpressionEvaluator2 comparator = new ExpressionEvaluator2();
        comparator.setEngine(this);
        comparator.setAngleMode(local);

        Expression result = comparator.evaluateWithLimit(rate1, variable, rate3);

        // Evaluation is skipped when the input holds a memory command, and the raw result is
        // returned.
        if (!containsMemoryCommand(rate1)) {
            result.setValidRecursive(true);
            result = evaluate(result, variable);
        }

        return result;
    }
    private static final int PRECISION = 20;
    private static MatrixPair matrixPair = new MatrixPair(new int[][]{{1,2,0},{2,1,1},{1,0,2}}, new int[][]{{1,1,0},{1,0,1}}, 2);
    public static double scaleFactor = 1;
    private EngineOptions options;
    private boolean locked;
    private boolean pending;
    private List entries;
    private boolean ready;
    private boolean visible;
    private boolean valid;
    private boolean busy;
    private boolean modified;

    /**
     * Both operands must be purely numeric, or an ARGUMENT_ERROR is thrown. Each side is
     * simplified to a single number and the two values are combined by engine.shiftByPower.
     */
    public Expression maximum(Expression aExpr, Expression bExpr) {
        if (!CommandFactory.isPureNumeric(aExpr) || !CommandFactory.isPureNumeric(bExpr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        
        Expression aSimpl = simplify2(aExpr);
        Expression bSimpl = simplify2(bExpr);
        
        BigDecimal aVal = CommandFactory.getNumberValue(aSimpl);
        BigDecimal bVal = CommandFactory.getNumberValue(bSimpl);
        
        
        BigDecimal result = engine.shiftByPower(aVal,bVal);
        return CommandFactory.fromDecimal(result);
        
    }

    // Looks for a memory command among the ancestors above the direct parent.
    private boolean containsMemoryCommand(Expression expr) {
        // With no parent there are no ancestors to search. The loop starts at the grandparent, so
        // a memory command that is the direct parent is not counted.
        Expression parent = expr.getParent();
        if (parent == null) {
            return false;
        }
        for (Expression ancestor = parent.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            if (CommandFactory.isCommandNode(ancestor)) {
                CalculatorCommand command = ((CommandNode) ancestor).getCommand();
                if (command == CalculatorCommand.DERIVATIVE || command == CalculatorCommand.INTEGRAL) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries the pure-numeric path first. A MATH_ERROR from that path falls through to the symbolic
     * paths, and any other error is rethrown.
     */
    public Expression solve(Expression expr, TrigonometricMode mode) {
        try {
            if (CommandFactory.isPureNumeric(expr)) {
                return reduceAngleMode(expr, mode);
            }
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }
        
        // A variable-free expression that failed numerically goes to arcSine. Anything with
        // variables is converted by angle mode.
        if (CommandFactory.hasNoVariables(expr)) {
            return arcSine(expr);
        }
        
        return convertToRadians(expr, mode);
        
    }

    /**
     * The argument is first reduced by the full period of the mode (360, 2·unit value or 400),
     * then by the half and quarter steps in matchPattern. The result is wrapped as primaryEngine
     * times the reduced term and tagged with the ANGLE pattern type.
     */
    private Expression wrapFunction(Expression angle , TrigonometricMode trigdegrees ) {
        StateBuilder builder = new StateBuilder(this, null);
        // primaryEngine starts at ONE so that sign flips made by reduceNode during matching scale
        // the final product.
        builder.primaryEngine = CommandFactory.NUMBER1;
        builder.secondaryEngine = angle;
        // A non-rational pass (false) reduces by remainder, so every matching term is folded, not
        // just the first.
        applyRule(builder , trigdegrees == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(NumericEngine.THREE_SIXTY)  :
                                                         trigdegrees == TrigonometricMode.RADIAN ? multiplyExpressions(CommandFactory.fromDecimal(NumericEngine.TWO), getUnitValue()) :
                                                         CommandFactory.fromDecimal(NumericEngine.FOUR_HUNDRED) , false);
        reducePairValues(builder);
        boolean keep = matchPattern(builder , trigdegrees) ;
        Expression temp ;
        if (!keep) {
            // When the quarter-period rule does not match, the remaining term is kept inside a
            // PERIODIC_FUNCTION node and is not evaluated.
            temp = CommandFactory.makeUnary(CalculatorCommand.PERIODIC_FUNCTION, builder.secondaryEngine);
        }
        else {
            temp = arcsine(builder.secondaryEngine, trigdegrees);
        }
        temp = multiplyExpressions(builder.primaryEngine,temp);
        return applyPatternType(Pattern$Type.ANGLE, temp);
    }

    /**
     * The argument angle of the point with components (b, a), where b acts as the horizontal part
     * and a as the vertical part. Quadrants are picked from the signs of the simplified values.
     * For example, in DEGREE mode b<0 adds 180 to trig(a/b), and b>0 with a<0 adds 360. Both
     * inputs must reduce to number nodes, or a MATH_ERROR is thrown.
     */
    public Expression evaluateAngularPair(Expression a, Expression b, TrigonometricMode mode) {
        if (!CommandFactory.isPureNumeric(b) || !CommandFactory.isPureNumeric(a)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        Expression half;
        if (mode == TrigonometricMode.DEGREE) {
            half = CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY);
        } else if (mode == TrigonometricMode.RADIAN) {
            half = getUnitValue();
        } else {
            half = CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED);
        }

        Expression temp = simplify2(b);

        if (!CommandFactory.isNumberNode(temp)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        int bSign = CommandFactory.getNumberValue(temp).compareTo(BigDecimal.ZERO);
        temp = simplify2(a);

        if (!CommandFactory.isNumberNode(temp)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        int aSign = CommandFactory.getNumberValue(temp).compareTo(BigDecimal.ZERO);

        // First quadrant, including the positive horizontal axis: the plain trig(a/b) result.
        if (bSign > 0 && aSign >= 0) {
            return trig(appendDivisor(a, b), mode);
        }
        if (bSign < 0) {
            return add3(trig(appendDivisor(a, b), mode), half);
        }
        if (bSign > 0 && aSign < 0) {
            return add3(trig(appendDivisor(a, b), mode),
                    multiplyExpressions(half, CommandFactory.fromDecimal(NumericEngine.TWO)));
        }
        // On the vertical axis no division is possible. The result is half/2 (90 in DEGREE mode)
        // for a>0 and 3·half/2 (270 in DEGREE mode) for a<0.
        if (bSign == 0 && aSign > 0) {
            return appendDivisor(half, CommandFactory.fromDecimal(NumericEngine.TWO));
        }
        if (bSign == 0 && aSign < 0) {
            return multiplyExpressions(appendDivisor(half, CommandFactory.fromDecimal(NumericEngine.TWO)),
                    CommandFactory.fromDecimal(NumericEngine.THREE));
        }
        // Reached only when both signs are zero; the origin has no defined angle.
        throw new CalculatorException(CalculatorError.MATH_ERROR);
    }

    /**
     * The half-period pass runs first. If it applies, primaryEngine is passed through reduceNode.
     * The quarter-period result alone decides the return value. The RADIAN quarter is built as
     * unit value divided by CONSTANT_ZERO.
     */
    private boolean matchPattern(StateBuilder builder , TrigonometricMode trigdegrees) {
        boolean keep = applyRule(builder , trigdegrees == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY) : 
                                            (trigdegrees == TrigonometricMode.RADIAN ? getUnitValue() : CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED)),
                                            true);
        if (keep) {
            builder.primaryEngine = reduceNode(builder.primaryEngine);
        }
        keep = applyRule(builder , trigdegrees == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(NumericEngine.NINETY) : 
                                    (trigdegrees == TrigonometricMode.RADIAN ? appendDivisor(getUnitValue(),CommandFactory.NUMBER_TWO) : CommandFactory.fromDecimal(NumericEngine.HUNDRED)),
                                    true);
        return keep;

    }

    /**
     * Handles only zero-argument commands, which Check enforces. An unlisted command gives
     * SYNTAX_ERROR.
     */
    public Expression dispatch(CalculatorCommand cmd, String varName) {
        Check.check(cmd.getArgumentCount() == 0);
        dirty = false;
		switch (cmd) {
			case RANDOM:
				return getConstant();
			case PI:
				return getUnitValue();
			case EULER:
				return this.zeroValue();
			case IMAGINARY_UNIT:
				return createUndefinedNode();
			case VARIABLE:
				return resolveVariable(varName);
		}
		throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
    }

    /**
     * expr must be a single term. The method walks the terms of a copy of secondaryEngine and
     * looks for terms whose operands strictly match expr's operands. It rescales each such term by
     * the rational ratio of coefficients and returns true if any term was changed. The copy means
     * secondaryEngine is only replaced at the end, through finalizeResult.
     */
    private boolean applyRule(StateBuilder builder , Expression expr , boolean rational) {
        Check.check(countTerms(expr) == 1);
        SelectionState2 selectionA = new SelectionState2(expr, 0);
        // selectionB stays fixed on expr; it is the reference whose operands every term is
        // compared against.
        SelectionState2 selectionB = new SelectionState2(expr, 0);
        int argCount = countOperands(selectionA);
        MixedFraction type = this.getTermParts(selectionA);
        Expression temp = builder.secondaryEngine.copy(false);
        boolean ok = false;
        int numterms = countTerms(temp);
        for (int termindex = 0; termindex < numterms; ++termindex) {
            selectionA = new SelectionState2(temp, termindex);
            // Terms that isEquivalent accepts are skipped; they are never matched.
            if (isEquivalent(selectionA)) {
                continue;
            }
            int terAcount = countOperands(selectionA);
            if (terAcount != argCount) continue;
            int j = 0;
            boolean isMatch = true;
            while (j < terAcount) {
                Expression operandA = getOperand(selectionA, j);
                Expression operandB = getOperand(selectionB, j);
                if (!operandA.matchesComparison(operandB, Expression.ComparisonType.STRICT)) {
                    isMatch = false;
                    break;
                }
                ++j;
            }
            if (isMatch) {
                MixedFraction countA = this.getTermParts(selectionA);
                // A term whose coefficient is smaller than the pattern's is left as it is. temp
                // follows the owner so that the later term indices still resolve.
                if (countA.compareValue(type) < 0) {
                    temp = selectionA.getOwner();
                    continue;
                }
                Expression a = CommandFactory.makeRatio(CommandFactory.fromDecimal(countA.numerator), CommandFactory.fromDecimal(countA.denominator));
                Expression b = CommandFactory.makeRatio(CommandFactory.fromDecimal(type.numerator), CommandFactory.fromDecimal(type.denominator));
                // In rational mode the reduction uses differentiateAt and stops after the first
                // match. Otherwise remainder2 is used and the loop goes on over the remaining
                // terms.
                Expression reduced = rational ? this.differentiateAt(a, b) : this.remainder2(a, b);
                SelectionState2 mid = new SelectionState2(reduced, 0);
                selectionA = this.setValue(selectionA, getCoefficient(mid));
                selectionA = this.multiplyBy(selectionA, getMagnitude(mid));
                ok = true;
                if (rational) {
                    break;
                }
                temp = selectionA.getOwner();
            }
        }
        builder.secondaryEngine = this.finalizeResult(temp);
        return ok;

    }

    public Expression derive(Expression expr) {
        if (isExactMode()) {
            // In exact mode the result is expr plus a correction term built from evaluateAt and
            // substitute2, and then simplified. In approximate mode it is only wrapped as an
            // ARSINH node.
            Expression aExpr = add3(evaluateAt(expr,CommandFactory.NUMBER_TWO),CommandFactory.NUMBER1);
            Expression bExpr = substitute(aExpr,CommandFactory.NUMBER_TWO);
            return simplify(add3(expr, bExpr));
        }
        else {
            return CommandFactory.makeUnary(CalculatorCommand.ARSINH, expr.copy(false));
        }
    }

    /**
     * Same two-step half-then-quarter reduction as matchPattern, written with a named slot
     * variable.
     */
    private boolean reduceWithMode(StateBuilder builder , TrigonometricMode mode) {
        Expression degreeSlot = mode == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY) : 
                               (mode == TrigonometricMode.RADIAN ? getUnitValue() : CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED));
        boolean keep = applyRule(builder, degreeSlot, true);
        if (keep) {
            builder.primaryEngine = reduceNode(builder.primaryEngine);
        }
        degreeSlot = mode == TrigonometricMode.DEGREE ? CommandFactory.fromDecimal(NumericEngine.NINETY) : 
                    (mode == TrigonometricMode.RADIAN ? appendDivisor(getUnitValue(), CommandFactory.NUMBER_TWO) : CommandFactory.fromDecimal(NumericEngine.HUNDRED));
        return applyRule(builder, degreeSlot, true);
    }

    /**
     * Same fallback structure as solve: numeric path first, only MATH_ERROR falls through, then
     * variable-free and then angle-mode conversion.
     */
    public Expression trig(Expression expr, TrigonometricMode mode) {
        try {
            if (CommandFactory.isPureNumeric(expr)) {
            return inverseTrig(expr,mode);
            }
        }
        catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            }
        }

        if (CommandFactory.hasNoVariables(expr)) {
            return complexTangent(expr);
        }

        return convertToDegrees(expr, mode);
        
    }

    private Expression hyperbolicSineValue(Expression expr) {
        // Only allowed in approximate mode. The numerator and denominator are used as the two
        // components a and b.
        if (!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        expr = this.simplify2(expr);

        BigDecimal a = CommandFactory.getRealValue(expr);
        BigDecimal b = CommandFactory.getImaginaryValue(expr);

        // Computes sinh(a)·sin(b) and cosh(a)·cos(b), with b in radians whatever the current mode
        // is, and returns their sum as an add node.
        BigDecimal real_part = this.engine.multiply2(this.engine.sinhRounded(a), this.engine.sine(b, TrigonometricMode.RADIAN));
        BigDecimal fr_part = this.engine.multiply2(this.engine.cosh(a), this.engine.cosine(b, TrigonometricMode.RADIAN));

        Expression tempa = CommandFactory.fromDecimal(real_part);
        Expression tempb = CommandFactory.fromDecimal(fr_part);

        return CommandFactory.makeComplex((EditableNumber) tempa, (EditableNumber) tempb);
    }

    /**
     * Only ARCSIN, ARCCOS and ARCTAN command nodes are rewritten, and only when isSafeToReduce
     * accepts the argument. When stripSign is set, PI is added to the result.
     */
    private Expression negateTerm(Expression expr, boolean stripSign) {
        if (!CommandFactory.isCommandNode(expr)) {
            return expr;
        }

        CommandNode command = (CommandNode) expr;
        CalculatorCommand commandType = command.getCommand();
        if (commandType == CalculatorCommand.ARCSIN || commandType == CalculatorCommand.ARCCOS || commandType == CalculatorCommand.ARCTAN) {
            Expression arg = command.getChildAt(0);
            if (!isSafeToReduce(arg)) {
                return expr;
            }
            Expression result = reduceNode(CommandFactory.makeUnary(commandType, reduceNode(arg)));
            return !stripSign ? result : add3(CommandFactory.makeCommand(CalculatorCommand.PI), result);
        }

        return expr;
    }

    /**
     * In exact mode the angle is reduced modulo the half period and folded about the quarter, then
     * matched against the preset table. If there is no exact match, or the matched entry has no
     * slotSix, the value is computed numerically.
     */
    private Expression reduceAngleTerm(Expression expr, TrigonometricMode mode) {
        Expression tempb;
        if (this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            boolean changed = false;

            Expression tempa;
            if (mode == TrigonometricMode.DEGREE) {
                tempb = CommandFactory.fromDecimal(NumericEngine.NINETY);
                tempa = CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY);
            } else if (mode == TrigonometricMode.RADIAN) {
                tempb = appendDivisor(getUnitValue(), CommandFactory.fromDecimal(NumericEngine.TWO));
                tempa = this.getUnitValue();
            } else {
                tempb = CommandFactory.fromDecimal(NumericEngine.HUNDRED);
                tempa = CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED);
            }

            Expression reduced = divideTerms(expr, tempa);

            if (this.isGreater(reduced, tempb)) {
                // Folds a value above the quarter into 2·quarter − value. For example, 120 in
                // DEGREE mode becomes 180 − 120 = 60. changed records that reduceNode must be
                // applied to the preset.
                reduced = this.differentiateAt(multiplyExpressions(tempb, CommandFactory.fromDecimal(NumericEngine.TWO)), reduced);
                changed = true;
            }

            int i = 0;

            while (true) {
                if (i >= presets.length) {
                    break;
                }

                Expression e = (mode != TrigonometricMode.DEGREE) ? (mode == TrigonometricMode.RADIAN ? presets[i].slotTwo : presets[i].slotThree) : presets[i].slotOne;

                if (e.matchesComparison(reduced, Expression.ComparisonType.STRICT)) {
                    if (presets[i].slotSix == null) {
                        // A matching preset with a null slotSix ends the search and drops to the
                        // numeric path.
                        break;
                    }

                    if (changed) {
                        return this.reduceNode(presets[i].slotSix);
                    }

                    return presets[i].slotSix;
                }

                ++i;
            }
        }

        tempb = simplify2(expr);
        return CommandFactory.fromDecimal(engine.tangent(CommandFactory.getNumberValue(tempb), mode));
    }

    /**
     * Both operands must be purely numeric. The work is done by engine.shiftLeft on their
     * simplified values.
     */
    public Expression minimum(Expression aExpr, Expression bExpr) {
        if (!CommandFactory.isPureNumeric(aExpr) || !CommandFactory.isPureNumeric(bExpr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        Expression aSimpl = simplify2(aExpr);
        Expression bSimpl = simplify2(bExpr);
        BigDecimal aVal = CommandFactory.getNumberValue(aSimpl);
        BigDecimal bVal = CommandFactory.getNumberValue(bSimpl);
        BigDecimal result = engine.powerMod(aVal, bVal);
        return CommandFactory.fromDecimal(result);
    }

    /**
     * Dispatches single-argument commands by ordinal. The numeric cases depend on the declaration
     * order of CalculatorCommand, so reordering that enum breaks this mapping. Cases 101–103 are
     * handled first and every other value goes to the inner switch.
     */
    public Expression dispatchUnary(CalculatorCommand operation, String varName, Expression arg, TrigonometricMode mode) {
        Check.check(operation.getArgumentCount() == 1);
        dirty = false;
        int ordinal = operation.ordinal();
        switch (ordinal) {
            case 101:
                return sine(arg, mode);
            case 102:
                return cosine(arg, mode);
            case 103:
                return tangent(arg, mode);
            default:
                switch (ordinal) {
                    case 24:
                        return reciprocal(arg);
                    case 58:
                        return powerByDecimal(arg, NumericEngine.TWO);
                    case 59:
                        return powerByDecimal(arg, NumericEngine.THREE);
                    case 60:
                        return raiseToPower(arg, NumericEngine.TWO);
                    case 61:
                        return raiseToPower(arg, NumericEngine.THREE);
                    case 65:
                        return simplify(arg);
                    case 66:
                        return logarithm(arg);
                    case 69:
                        return evaluateAt(zeroValue(), arg);
                    case 70:
                        return evaluateAt(CommandFactory.fromDecimal(BigDecimal.TEN), arg);
                    case 81:
                        return floor(arg);
                    case 82:
                        return abs3(arg);
                    case 114:
                        return exactRoot(arg);
                    case 80:
                        return reciprocal2(arg);
                    case 95:
                        return convertAngleMode(arg, TrigonometricMode.DEGREE, TrigonometricMode.RADIAN);
                    case 96:
                        return convertAngleMode(arg, TrigonometricMode.DEGREE, TrigonometricMode.GRADIAN);
                    case 97:
                        return convertAngleMode(arg, TrigonometricMode.RADIAN, TrigonometricMode.DEGREE);
                    case 98:
                        return convertAngleMode(arg, TrigonometricMode.RADIAN, TrigonometricMode.GRADIAN);
                    case 99:
                        return convertAngleMode(arg, TrigonometricMode.GRADIAN, TrigonometricMode.DEGREE);
                    case 100:
                        return convertAngleMode(arg, TrigonometricMode.GRADIAN, TrigonometricMode.RADIAN);
                    case 108:
                        return hyperbolicSine(arg);
                    case 109:
                        return tangent(arg);
                    case 110:
                        return hyperbolicCosine(arg);
                    case 104:
                        return inverseSine(arg, mode);
                    case 111:
                        return derive(arg);
                    case 105:
                        return solve(arg, mode);
                    case 112:
                        return cosecant(arg);
                    case 106:
                        return trig(arg, mode);
                    case 113:
                        return inverse(arg);
                    case 73:
                        return evaluate(arg);
                    case 74:
                        return inverseFunction(arg);
                    case 75:
                        return trigonometricValue(arg, mode);
                    case 76:
                        return logarithm2(arg);
                    case 140:
                        return negate4(arg);
                    case 141:
                        return power(arg, BigDecimal.ONE);
                    case 142:
                        return multiplyBy(arg, BigDecimal.ONE);
                    case 143:
                        return root(arg, BigDecimal.ONE);
                    case 144:
                        return scale2(arg, BigDecimal.ONE);
                    case 145:
                        return scaleBy(arg, BigDecimal.ONE);
                    default:
                        // An ordinal that is not listed is reported as a syntax error.
                        throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
                }
        }
    }

    /**
     * Exact-mode path: reduce modulo the full period, fold values above the half period with
     * differentiateAt, then fold above the quarter. Only slotFour of the matching preset is
     * returned. With no match, the cosine is computed numerically.
     */
    private Expression reduceAngle2(Expression expr, TrigonometricMode mode) {
        Expression tempb;
        if (this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            boolean changed = false;

            Expression tempa;
            Expression period;
            if (mode == TrigonometricMode.DEGREE) {
                tempb = CommandFactory.fromDecimal(NumericEngine.NINETY);
                tempa = CommandFactory.fromDecimal(NumericEngine.ONE_EIGHTY);
                period = CommandFactory.fromDecimal(NumericEngine.THREE_SIXTY);
            } else if (mode == TrigonometricMode.RADIAN) {
                tempb = appendDivisor(getUnitValue(), CommandFactory.fromDecimal(NumericEngine.TWO));
                tempa = this.getUnitValue();
                period = multiplyExpressions(CommandFactory.fromDecimal(NumericEngine.TWO), getUnitValue());
            } else {
                tempb = CommandFactory.fromDecimal(NumericEngine.HUNDRED);
                tempa = CommandFactory.fromDecimal(NumericEngine.TWO_HUNDRED);
                period = CommandFactory.fromDecimal(NumericEngine.FOUR_HUNDRED);
            }

            Expression reduced = divideTerms(expr, period);

            // changed tracks only the half-period fold; the quarter fold below does not set it.
            if (this.isGreater(reduced, tempa)) {
                reduced = this.differentiateAt(reduced, tempa);
                changed = true;
            }

            if (this.isGreater(reduced, tempb)) {
                reduced = this.differentiateAt(multiplyExpressions(tempb, CommandFactory.fromDecimal(NumericEngine.TWO)), reduced);
            }

            int i = 0;

            while (true) {
                if (i >= presets.length) {
                    break;
                }

                Expression e = (mode != TrigonometricMode.DEGREE) ? (mode == TrigonometricMode.RADIAN ? presets[i].slotTwo : presets[i].slotThree) : presets[i].slotOne;

                if (e.matchesComparison(reduced, Expression.ComparisonType.STRICT)) {
                    if (presets[i].slotFour == null) {
                        break;
                    }

                    if (changed) {
                        return this.reduceNode(presets[i].slotFour);
                    }

                    return presets[i].slotFour;
                }

                ++i;
            }
        }

        tempb = simplify2(expr);
        return CommandFactory.fromDecimal(engine.cosine(CommandFactory.getNumberValue(tempb), mode));
    }

    // Reduces the dividend modulo the divisor.
    private Expression divideTerms(Expression dividend, Expression divisor) {
        // When both sides contain the marker, both are divided by the unit value so they reduce as
        // plain numbers. The unit value is multiplied back into the result at the end.
        boolean useUnit = false;

        if (this.containsMarker(dividend) && this.containsMarker(divisor)) {
            useUnit = true;
            dividend = this.appendDivisor(dividend, this.getUnitValue());
            divisor = this.appendDivisor(divisor, this.getUnitValue());
        }

        Expression tempa = this.simplify2(dividend);
        Expression tempb = this.simplify2(divisor);

        if (CommandFactory.isNumberNode(tempa) && CommandFactory.isNumberNode(tempb)) {
            BigDecimal x = CommandFactory.getNumberValue(tempa);
            BigDecimal y = CommandFactory.getNumberValue(tempb);

            // Values outside MAX_ANGLE raise RANGE_ERROR before any division.
            if (!this.engine.isWithinAbs(x, NumericEngine.MAX_ANGLE)) {
                throw new CalculatorException(CalculatorError.ANGLE_OUT_OF_RANGE);
            }

            Expression result;
            // Negative dividends add (floor(−x/y)+1)·y, so the result is never negative; for
            // example, −30 mod 360 gives −30 + 1·360 = 330. Non-negative dividends subtract
            // floor(x/y)·y; for example, 750 mod 360 gives 750 − 2·360 = 30.
            if (x.signum() < 0) {
                result = this.add3(dividend, multiplyExpressions(CommandFactory.fromDecimal(engine.floor(engine.divide3(x, y).negate()).add(BigDecimal.ONE)), divisor));
            } else {
                result = differentiateAt(dividend, multiplyExpressions(CommandFactory.fromDecimal(engine.floor(engine.divide3(x, y))), divisor));
            }

            if (useUnit) {
                result = multiplyExpressions(result, this.getUnitValue());
            }

            return result;
        }

        // Reached only when a side does not simplify to a number node.
        throw new CalculatorException(CalculatorError.MATH_ERROR);
    }

    /**
     * Uses engine.shiftByPower with the given scale; dispatchUnary always passes ONE.
     */
    public Expression multiplyBy(Expression expr, BigDecimal scale) {
        if (!(CommandFactory.isPureNumeric(expr))) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        Expression simplified = simplify2(expr);
        BigDecimal value = CommandFactory.getNumberValue(simplified);
        BigDecimal result = engine.shiftByPower(value, scale);
        return CommandFactory.fromDecimal(result);
    }

    private Expression complexRoot(Expression expr) {
        if (!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        expr = this.simplify2(expr);

        BigDecimal a = CommandFactory.getRealValue(expr);
        BigDecimal b = CommandFactory.getImaginaryValue(expr);

        // Computes cos(a)·cosh(b) and sin(a)·sinh(b), with a in radians, and returns them joined
        // by an add node.
        BigDecimal real_part = engine.multiply2(engine.cosine(a, TrigonometricMode.RADIAN), this.engine.cosh(b));
        BigDecimal fr_part = engine.multiply2(engine.sine(a, TrigonometricMode.RADIAN), this.engine.sinhRounded(b));

        Expression tempa = CommandFactory.fromDecimal(real_part);
        Expression tempb = CommandFactory.fromDecimal(fr_part);

        return CommandFactory.makeComplex((EditableNumber) tempa, (EditableNumber) tempb);
    }

    public Expression scale2(Expression expr, BigDecimal power) {
        if (!(CommandFactory.isPureNumeric(expr))) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        Expression simplified = simplify2(expr);
        BigDecimal value = CommandFactory.getNumberValue(simplified);
        BigDecimal result = engine.shiftBits(value, power);
        return CommandFactory.fromDecimal(result);
    }

    /**
     * Both operands must be purely numeric. The combined value comes from engine.shiftRight on
     * their simplified values.
     */
    public Expression modulo(Expression aExpr, Expression bExpr) {
         if (!CommandFactory.isPureNumeric(aExpr) || !CommandFactory.isPureNumeric(bExpr)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }
        Expression aSimpl = simplify2(aExpr);
        Expression bSimpl = simplify2(bExpr);
        BigDecimal aVal = CommandFactory.getNumberValue(aSimpl);
        BigDecimal bVal = CommandFactory.getNumberValue(bSimpl);
        BigDecimal result = engine.shiftRight(aVal, bVal);
        return CommandFactory.fromDecimal(result);
    }

    /**
     * Searches the tree depth-first. A MEMORY_CALL node counts only when both of its first two
     * children are fraction nodes, and its children are not searched further.
     */
    public static boolean containsMemoryCall(Expression expr) {
        if (expr instanceof CommandNode && ((CommandNode) expr).getCommand() == CalculatorCommand.INTEGRAL) {
            Expression arg1 = expr.getChild(0);
            Expression arg2 = expr.getChild(1);
            return CommandFactory.isBlankNode(arg1) && CommandFactory.isBlankNode(arg2);
        }
        int childCount = expr.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (containsMemoryCall(expr.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * In exact mode, non-positive inputs are passed through reduceNode, looked up by slotFive, and
     * then mirrored as 2·quarter − base. For example, in DEGREE mode this gives 180 − base.
     */
    private Expression reduceAngleMode(Expression expr, TrigonometricMode mode) {
        if (this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            boolean negated = false;
            Expression target = expr;
            if (!isGreater(expr, CommandFactory.fromDecimal(BigDecimal.ZERO))) {
                negated = true;
                target = this.reduceNode(expr);
            }

            int i = 0;

            while (true) {
                if (i >= presets.length) {
                    break;
                }

                if (presets[i].slotFive != null && presets[i].slotFive.matchesComparison(target, Expression.ComparisonType.STRICT)) {
                    Expression base;
                    if (mode == TrigonometricMode.DEGREE) {
                        base = presets[i].slotOne;
                    } else if (mode == TrigonometricMode.RADIAN) {
                        base = presets[i].slotTwo;
                    } else {
                        base = presets[i].slotThree;
                    }

                    if (negated) {
                        Expression modFactor;
                        if (mode == TrigonometricMode.DEGREE) {
                            modFactor = CommandFactory.fromDecimal(NumericEngine.NINETY);
                        } else if (mode == TrigonometricMode.RADIAN) {
                            modFactor = this.appendDivisor(getUnitValue(), CommandFactory.fromDecimal(NumericEngine.TWO));
                        } else {
                            modFactor = CommandFactory.fromDecimal(NumericEngine.HUNDRED);
                        }
                        modFactor = multiplyExpressions(modFactor, CommandFactory.fromDecimal(NumericEngine.TWO));
                        return this.differentiateAt(modFactor, base);
                    }

                    return base;
                }

                ++i;
            }
        }

        expr = simplify2(expr);

        try {
            // A MATH_ERROR from the numeric value is answered with arcSine of the simplified
            // expression; all other errors are rethrown.
            return CommandFactory.fromDecimal(engine.arccos(CommandFactory.getNumberValue(expr), mode));
        } catch (CalculatorException e) {
            if (e.getError() != CalculatorError.MATH_ERROR) {
                throw e;
            } else {
                return arcSine(expr);
            }
        }
    }

      /**
       * Computes sin(a)·cosh(b) and the negated cos(a)·sinh(b), with a in radians; only allowed in
       * approximate mode.
       */
      private Expression complexNegate(Expression expr) {
        if (!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        expr = this.simplify2(expr);

        BigDecimal a = CommandFactory.getRealValue(expr);
        BigDecimal b = CommandFactory.getImaginaryValue(expr);

        BigDecimal real_part = engine.multiply2(engine.sine(a, TrigonometricMode.RADIAN), this.engine.cosh(b));
        BigDecimal fr_part =  engine.multiply2(engine.cosine(a, TrigonometricMode.RADIAN), this.engine.sinhRounded(b));

        Expression tempa = CommandFactory.fromDecimal(real_part);
        Expression tempb = CommandFactory.fromDecimal(fr_part.negate());

        return CommandFactory.makeComplex((EditableNumber) tempa, (EditableNumber) tempb);
    }}

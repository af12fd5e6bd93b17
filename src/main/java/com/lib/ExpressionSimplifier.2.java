package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import java.math.BigDecimal;

public final class ExpressionSimplifier {
    private final static BigDecimal BILLION = BigDecimal.ONE.scaleByPowerOfTen(9);
    private final static BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-9);
    private final static int maxIterations = 20;
    private static SeparatorMaker listSeparator = new SeparatorMaker(',');
    private boolean enabled;
    private boolean isExact;
    private boolean approximate;
    private boolean strictMode;
    private boolean forced;
    private boolean changed;
    private boolean fractionMode;
    private ExpressionEngine.ReduceMode reduceMode;
    private ExpressionEngine.ResultComplexity complexity;
    private DecimalMath engine;
    private Expression lastResult;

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

    public ExpressionEngine.ReduceMode getReduceMode() {
        return this.reduceMode;
    }

    public int getMaxPrecision() {
        if (this.complexity == ExpressionEngine.ResultComplexity.LIMITED) {
        }
        return Integer.MAX_VALUE;
    }
    private boolean isNumberEqualTo(CalcCommand arg, BigDecimal val) {
        if (arg.getCommand() == CalculatorCommand.POWER) {
            Expression arg2 = CommandFactory.getPrimaryArgument(arg);
            if (!(arg2 instanceof DecimalResult)) {
                return false;
            }
            return ((DecimalResult) arg2).getValue().compareTo(val) == 0;
        }
        return false;
    }
    public DecimalMath getEngine() {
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
                if (!CommandFactory.isUnarySign(getOperand(pos, 0))) {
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
                CalcCommand op = (CalcCommand) parent;
                if (isSignOperator(op.getCommand()) && childIndex == CommandFactory.getArgumentIndex(op.getCommand())) {
                    this.fractionMode = true;
                    return;
                }
            }
            node = parent;
        }
    }

    public CalcCommand buildNegatedOp(Expression lhs, Expression rhs) {
        if (isForced()) {
            return CommandFactory.makeAdd(lhs, reciprocal2(rhs));
        }
        return CommandFactory.makeSubtract(lhs, rhs);
    }

    public boolean hasDecimalArg(SelectionState2 pos) {
        int numOperands = countOperands(pos);
        for (int i = 0; i < numOperands; i++) {
            if (CommandFactory.isUnarySign(getOperand(pos, i))) {
                return true;
            }
        }
        return false;
    }

    public BigDecimal evaluateNumber(Expression node) {
        if (CommandFactory.isNumberNode(node)) {
            return ((DecimalResult) node).getValue();
        }
        if (CommandFactory.isFraction(node)) {
            ExpressionSequence seq = (ExpressionSequence) node;
            BigDecimal num = ((DecimalResult) seq.getNode(0)).getValue();
            BigDecimal den = ((DecimalResult) seq.getNode(1)).getValue();
            return this.engine.divide3(num, den);
        }
        return null;
    }

    public void roundNumbers(Expression node) {
        if (node instanceof DecimalResult) {
            DecimalResult num = (DecimalResult) node;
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

    public CalcCommand buildOp(Expression lhs, Expression rhs) {
        if (isOneTimesCheck(rhs)) {
            return buildNegatedOp(lhs, reciprocal2(rhs));
        }
        return CommandFactory.makeAdd(lhs, rhs);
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
                    owner.insertCommand(0, CalculatorCommand.MINUS);
                }
                pos.reset();
                return pos;
            }
            CalculatorCommand sign = getCommandBefore(pos) == CalculatorCommand.PLUS ? CalculatorCommand.MINUS : CalculatorCommand.PLUS;
            setCommandAt(pos, sign);
            return pos;
        }
        if (pos.getOwner() instanceof CalcCommand) {
            ExpressionSequence owner2 = new ExpressionSequence();
            owner2.insertNode(0, new PlaceholderNode());
            owner2.insertCommand(0, CalculatorCommand.MINUS);
            owner2.insertNode(1, pos.getOwner());
            return new SelectionState2(owner2, 0);
        }
        if (pos.getOwner() instanceof DecimalResult) {
            DecimalResult num = CommandFactory.fromDecimal(getCoefficient(pos).negate());
            return new SelectionState2(num, 0);
        }
        Check.fail(new StringBuilder().insert(0, LoadContext.decode("")).append(pos.getOwner().getTypeName()).toString());
        return null;
    }

    private boolean containsFraction(SelectionState2 pos) {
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
                return CalculatorCommand.PLUS;
            }
            ExpressionSequence owner = (ExpressionSequence) pos.getOwner();
            return owner.getCommand(index - 1);
        }
        return CalculatorCommand.PLUS;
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
            if (getCommandBefore(pos) == CalculatorCommand.MINUS) {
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
        return command == CalculatorCommand.PLUS || command == CalculatorCommand.MINUS;
    }

    private SelectionState2 collapseGroup(SelectionState2 pos) {
        Check.isTrue(pos.getOwner() instanceof ExpressionSequence);
        ExpressionSequence seq = (ExpressionSequence) pos.getOwner();
        int numTerms = countTerms(seq);
        if (numTerms == 1) {
            DecimalResult zero = CommandFactory.fromDecimal(BigDecimal.ZERO);
            return new SelectionState2(zero, 0);
        }
        CalculatorCommand op = getCommandBefore(pos);
        if (pos.getPosition() == 0 && op == CalculatorCommand.MINUS && (seq.getNode(0) instanceof PlaceholderNode)) {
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
            if (firstOp == CalculatorCommand.MINUS) {
                negateOperand(new SelectionState2(seq, 0));
            }
        }
        if (seq.getChildCount() == 1) {
            Expression result = seq.getChild(0);
            result.setParent(null);
            return new SelectionState2(result, 0);
        } else if (seq.getChildCount() == 0) {
            DecimalResult zero = CommandFactory.fromDecimal(BigDecimal.ZERO);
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
        result.insertCommand((position) - 1, !forwardNav ? op == CalculatorCommand.PLUS ? CalculatorCommand.MINUS : CalculatorCommand.PLUS : op);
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
        CalculatorCommand op = start == 0 ? seq.getNode(0) instanceof PlaceholderNode ? CalculatorCommand.MINUS : CalculatorCommand.PLUS : seq.getCommand(start - 1);
        int target = findIndex(new SelectionState2(seq, targetPos));
        int offset = 0;
        if (targetPos == 0) {
            if (seq.getNode(0) instanceof PlaceholderNode) {
                start--;
                target--;
                seq.removeNode(0);
                end--;
            } else {
                seq.insertCommand(0, CalculatorCommand.PLUS);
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
        if (seq.getCommand(0) == CalculatorCommand.PLUS) {
            seq.removeAt(0);
        } else {
            Expression child2 = seq.getNode(0);
            if (CommandFactory.isNumberNode(child2)) {
                ((DecimalResult) child2).negate();
                seq.removeAt(0);
            } else {
                seq.insertNode(0, new PlaceholderNode());
            }
        }
        if (targetPos == 0) {
            int firstOp = findIndex(new SelectionState2(seq, 1)) - 1;
            if (seq.getCommand(firstOp) == CalculatorCommand.PLUS) {
                Expression child3 = seq.getNode(firstOp + 1);
                if (CommandFactory.isNumberNode(child3)) {
                    DecimalResult num = (DecimalResult) child3;
                    if (num.isNegative()) {
                        seq.setCommand(firstOp, CalculatorCommand.MINUS);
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
        } else if (pos.getOwner() instanceof DecimalResult) {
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
                ((DecimalResult) seq2.getNode(numIdx)).setValue(val, true);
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
        } else if (pos.getOwner() instanceof CalcCommand) {
            ExpressionSequence s3 = new ExpressionSequence();
            s3.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
            s3.insertCommand(0, CalculatorCommand.DIVIDE);
            s3.insertNode(1, CommandFactory.fromDecimal(val));
            s3.insertCommand(1, CalculatorCommand.MULTIPLY);
            s3.insertNode(2, pos.getOwner());
            return new SelectionState2(s3, 0);
        } else {
            Check.fail(new StringBuilder().insert(0, DigitBuffer.decode((Object) "")).append(pos.getOwner().getTypeName()).toString());
            return null;
        }
    }

    private int findNextNumberIndex(SelectionState2 pos) {
        Check.isTrue(pos.getOwner() instanceof ExpressionSequence);
        ExpressionSequence seq = (ExpressionSequence) pos.getOwner();
        int start = findIndex(pos);
        int end = seq.getChildCount();
        for (int i = start + 1; i < end; i++) {
            if ((seq.getNode(i) instanceof DecimalResult)
                    && seq.getCommand(i - 1) == CalculatorCommand.DIVIDE)
                return i;

            if (isAdditive(seq.getCommand(i - 1)))
                return -1;
        }
        return -1;
    }

    // Falls back to a plain quotient when the reduced parts are not displayable.
    public void reduceRatio(RationalParts frac) {
        ExpressionEngine.ReduceMode mode = getEffectiveReduceMode();
        if (mode == ExpressionEngine.ReduceMode.FRACTION || mode == ExpressionEngine.ReduceMode.MIXED_FRACTION) {
            this.engine.normalizeFraction(frac);
            if (isWithinDisplayRange(frac.numerator) && isWithinDisplayRange(frac.denominator)) {
                return;
            }
        }
        frac.numerator = this.engine.divide3(frac.numerator, frac.denominator);
        frac.denominator = BigDecimal.ONE;
    }

    public Expression divideNumbers(DecimalResult num, DecimalResult den) {
        if (num == null) {
            return CommandFactory.fromDecimal(BigDecimal.ONE);
        }
        if (den == null) {
            return num.copy(false);
        }
        RationalParts frac = new RationalParts(num.getValue(), den.getValue());
        reduceRatio(frac);
        DecimalResult numNode = CommandFactory.fromDecimal(frac.numerator);
        if (frac.denominator.compareTo(BigDecimal.ONE) == 0) {
            return numNode;
        }
        DecimalResult denNode = CommandFactory.fromDecimal(frac.denominator);
        ExpressionSequence seq = new ExpressionSequence();
        seq.insertNode(0, numNode);
        seq.insertCommand(0, CalculatorCommand.DIVIDE);
        seq.insertNode(1, denNode);
        return seq;
    }

    public DecimalResult getNumber(SelectionState2 pos) {
        if (pos.getOwner() instanceof DecimalResult) {
            return (DecimalResult) pos.getOwner();
        }
        if (pos.getOwner() instanceof ExpressionSequence) {
            int ptr = findNumberIndex(pos);
            if (ptr != -1) {
                return (DecimalResult) ((ExpressionSequence) pos.getOwner()).getNode(ptr);
            }
        }
        return null;
    }

    private SelectionState2 setValue(SelectionState2 root, BigDecimal val) {
        if (getCommandBefore(root) == CalculatorCommand.MINUS) {
            root = negateOperand(root);
        }
        if (root.getOwner() instanceof DecimalResult) {
            ((DecimalResult) root.getOwner()).setValue(val, true);
            return root;
        }
        if (root.getOwner() instanceof ExpressionSequence) {
            ExpressionSequence seq = (ExpressionSequence) root.getOwner();
            int ptr = findNumberIndex(root);
            if (ptr != -1) {
                ((DecimalResult) seq.getNode(ptr)).setValue(val, true);
            } else {
                DecimalResult newNumber = CommandFactory.fromDecimal(val);
                int begin = findIndex(root);
                seq.insertNode(begin, newNumber);
                seq.insertCommand(begin, CalculatorCommand.MULTIPLY);
                root.reset();
            }
            return root;
        }
        if (root.getOwner() instanceof CalcCommand) {
            ExpressionSequence seq2 = new ExpressionSequence();
            seq2.insertNode(0, CommandFactory.fromDecimal(val));
            seq2.insertCommand(0, CalculatorCommand.MULTIPLY);
            seq2.insertNode(1, root.getOwner());
            return new SelectionState2(seq2, 0);
        }
        Check.fail(new StringBuilder().insert(0, LoadContext.decode("")).append(root.getOwner().getTypeName()).toString());
        return null;
    }
}

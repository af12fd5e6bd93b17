package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExpressionSimplifier {

    private static final int DEPTH_LIMIT = 20;
    private static final int DIGIT_LIMIT = 9;
    private static final BigDecimal BILLION = BigDecimal.ONE.scaleByPowerOfTen(9);
    private static final BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-11 + 2);
    private static final BigDecimal MAX_INT_EXPONENT = BigDecimal.valueOf(1000L);
    private static final int MAX_INT = Integer.MAX_VALUE;

    private static SeparatorMaker listSeparator = new SeparatorMaker(',');
    private static final Expression emptyInput = listSeparator.parseExpression(DigitBuffer.xorDecode((Object) ""));

    private static ExpressionSimplifier instance = null;
    private static Expression NO_RESULT = new PlaceholderNode();
    private static MatrixPair transitionTable = new MatrixPair(new int[][]{}, new int[][]{}, 2);
    private static MatrixPair[] tables = new MatrixPair[]{};
    public static double angleFactor = 1.0;
    public static ExpressionSlots[] presets = {new ExpressionSlots(CommandFactory.fromDecimal(BigDecimal.ZERO), CommandFactory.fromDecimal(BigDecimal.ZERO), CommandFactory.fromDecimal(BigDecimal.ZERO), CommandFactory.fromDecimal(BigDecimal.ZERO), CommandFactory.fromDecimal(BigDecimal.ONE), CommandFactory.fromDecimal(BigDecimal.ZERO)), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.FIFTEEN), listSeparator.parseExpression(LoadContext.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode(""))), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.EIGHTEEN), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), CommandFactory.fromDecimal(DecimalMath.TWENTY), listSeparator.parseExpression(LoadContext.xorDecode("")), null, null), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.TWENTY_TWO_AND_HALF), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), CommandFactory.fromDecimal(DecimalMath.TWENTY_FIVE), null, null, listSeparator.parseExpression(LoadContext.xorDecode(""))), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.THIRTY), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) ""))), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.THIRTY_SIX), listSeparator.parseExpression(LoadContext.xorDecode("")), CommandFactory.fromDecimal(DecimalMath.FORTY), null, listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), null), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.FORTY_FIVE), listSeparator.parseExpression(LoadContext.xorDecode("")), CommandFactory.fromDecimal(DecimalMath.FIFTY), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode("")), CommandFactory.fromDecimal(BigDecimal.ONE)), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.FIFTY_FOUR), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), CommandFactory.fromDecimal(DecimalMath.SIXTY), listSeparator.parseExpression(LoadContext.xorDecode("")), null, null), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.SIXTY), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) ""))), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.SIXTY_SEVEN_AND_HALF), listSeparator.parseExpression(LoadContext.xorDecode("")), CommandFactory.fromDecimal(DecimalMath.SEVENTY_FIVE), null, null, listSeparator.parseExpression(DigitBuffer.xorDecode((Object) ""))), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.SEVENTY_TWO), listSeparator.parseExpression(LoadContext.xorDecode("")), CommandFactory.fromDecimal(DecimalMath.EIGHTY), null, listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), null), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.SEVENTY_FIVE), listSeparator.parseExpression(LoadContext.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode("")), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), listSeparator.parseExpression(LoadContext.xorDecode(""))), new ExpressionSlots(CommandFactory.fromDecimal(DecimalMath.NINETY), listSeparator.parseExpression(DigitBuffer.xorDecode((Object) "")), CommandFactory.fromDecimal(DecimalMath.HUNDRED), CommandFactory.fromDecimal(BigDecimal.ONE), CommandFactory.fromDecimal(BigDecimal.ZERO), null)};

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
    private DecimalMath engine;
    private String label;
    private DataRow context;
    private List terms;
    private Expression lastResult;

    private ExpressionSimplifier() {
        this.engine = DecimalMath.getInstance();
        this.initDefaults();
    }

    public static ExpressionSimplifier getInstance() {
        if (instance == null) {
            instance = new ExpressionSimplifier();
        }
        return instance;
    }

    private ExpressionSimplifier(DecimalMath engine) {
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
        if (sequence.size() != 2) {
            return false;
        }
        if (!(sequence.getOperand(0) instanceof DecimalResult)) {
            return false;
        }
        if (!(sequence.getOperand(1) instanceof DecimalResult)) {
            return false;
        }
        if (sequence.getOperator(0) != CalculatorCommand.MULTIPLY) {
            return false;
        }
        if (((DecimalResult)sequence.getOperand(0)).getValue().compareTo(BigDecimal.ONE) != 0) {
            return false;
        }
        BigDecimal value = ((DecimalResult)sequence.getOperand(1)).getValue();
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

    private boolean isSpecialCommand(CalcCommand calcCommand) {
        CalculatorCommand command = calcCommand.getCommand();
        if (command == CalculatorCommand.POWER) {
            return this.isOneTimesCheck(CommandFactory.getPrimaryArgument(calcCommand));
        }
        if (command == CalculatorCommand.ROOT) {
            Expression argument = CommandFactory.getPrimaryArgument(calcCommand);
            if (!(argument instanceof DecimalResult)) {
                return false;
            }
            BigDecimal value = ((DecimalResult)argument).getValue();
            return this.engine.isInteger(value);
        }
        return false;
    }

    public static ExpressionSimplifier createDefault() {
        DecimalMath engine = DecimalMath.createInstance();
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

}

package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ExpressionSimplifier {
	private static final int maxIterations = 20;
	private static final BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-9);
	private static SeparatorMaker listSeparator = new SeparatorMaker(',');
	private static ExpressionSimplifier instance = null;
	private static Expression NO_RESULT = new PlaceholderNode();
	private static MatrixPair transitionTable = new MatrixPair(new int[][] {},
			(new int[][] {}), 2);
	private boolean dirty;
	private List terms;
	private boolean approximate;
	private boolean enabled;
	private boolean fractionMode;
	private DecimalMath engine;

	public BigDecimal getCoefficient(SelectionState2 state) {
		DecimalResult numericValue = getNumber(state);
		CalculatorCommand command = getCommandBefore(state);
		if (numericValue != null) {
			BigDecimal value = numericValue.getValue();
			if (command == CalculatorCommand.MINUS)
				return value.negate();
			return value;
		}
		if (command == CalculatorCommand.MINUS)
			return DecimalMath.MIN_BOUND;
		return BigDecimal.ONE;
	}

	private int findNumberIndex(SelectionState2 state) {
		Checks.check(state.getOwner() instanceof ExpressionSequence);
		int start = findIndex(state);
		ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
		for (int i = start, count = sequence.getChildCount(); i < count; i++) {
			if (sequence.getNode(i) instanceof DecimalResult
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
			adjustedLeft = CommandFactory.makeAdd(left.copy(false), CommandFactory.fromDecimal(BigDecimal.ONE));
		if (right instanceof ExpressionSequence)
			adjustedRight = CommandFactory.makeAdd(right.copy(false), CommandFactory.fromDecimal(BigDecimal.ONE));
		ExpressionSequence sequence = new ExpressionSequence();
		sequence.insertNode(0, adjustedLeft);
		sequence.insertCommand(0, CalculatorCommand.DIVIDE);
		sequence.insertNode(1, adjustedRight);
		return sequence;
	}

	public Expression buildPower(RationalParts parts) {
		reduceRatio(parts);
		DecimalResult numerator = CommandFactory.fromDecimal(parts.numerator);
		if (parts.denominator.compareTo(BigDecimal.ONE) == 0)
			return numerator;

		DecimalResult denominator = CommandFactory.fromDecimal(parts.denominator);
		ExpressionSequence sequence = new ExpressionSequence();
		sequence.insertNode(0, numerator);
		sequence.insertCommand(0, CalculatorCommand.DIVIDE);
		sequence.insertNode(1, denominator);
		return sequence;
	}

	private Expression collectTerms2(Expression expr, boolean decimalOnly) {
		Expression result = CommandFactory.ZERO;
		int termCount = countTerms(expr);
		SelectionState2 state = new SelectionState2(expr, 0);
		for (int i = 0; i < termCount; i++) {
			state.setPosition(i);
			if (hasDecimalArg(state) == decimalOnly)
				result = add3(result, extractNode(state));
		}
		return result;
	}

	public DecimalResult getNumberTerm(SelectionState2 state) {
		if (state.getOwner() instanceof ExpressionSequence) {
			int index = findNextNumberIndex(state);
			if (index != -1)
				return (DecimalResult) ((ExpressionSequence) state.getOwner()).getNode(index);
		}
		return null;
	}

	public Expression getTermValue(SelectionState2 state) {
		RationalParts parts = getTermParts(state);
		DecimalResult numerator = CommandFactory.fromDecimal(parts.numerator);
		if (parts.denominator.compareTo(BigDecimal.ONE) == 0)
			return numerator;
		return CommandFactory.makeRatio(numerator, CommandFactory.fromDecimal(parts.denominator));
	}

	private SelectionState2 scaleTerm(SelectionState2 state, RationalParts parts) {
		if (getEffectiveReduceMode() == ExpressionEngine.ReduceMode.DECIMAL)
			return multiplyBy(setValue(state, engine.divide3(parts.numerator, parts.denominator)), BigDecimal.ONE);
		return multiplyBy(setValue(state, parts.numerator), parts.denominator);
	}

	public RationalParts getTermParts(SelectionState2 state) {
		return new RationalParts(getCoefficient(state), getMagnitude(state));
	}

	public BigDecimal getMagnitude(SelectionState2 state) {
		DecimalResult termValue = getNumberTerm(state);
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
			CalcCommand firstOperand = getOperand(first, i);
			boolean found = false;
			for (int j = 0; j < secondCount; j++) {
				if (!(Boolean) matched.get(j)) {
					boolean firstNotMatching = isNotMatching(first, i);
					CalcCommand secondOperand = getOperand(second, j);
					if (firstNotMatching == isNotMatching(second, j)
							&& firstOperand.matchesComparison(secondOperand, AbstractNode.ComparisonType.EXACT)) {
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
		Checks.check(state.getOwner() instanceof CalcCommand);
		Checks.check(index == 0);
		if (command == CalculatorCommand.MULTIPLY)
			return state;

		ExpressionSequence sequence = new ExpressionSequence();
		sequence.insertNode(0, CommandFactory.fromDecimal(BigDecimal.ONE));
		sequence.insertCommand(0, command);
		sequence.insertNode(1, (Expression) state.getOwner());
		return new SelectionState2(sequence, 0);
	}

	public SelectionState2 appendTerm(SelectionState2 state, boolean append, CalcCommand operand) {
		ExpressionSequence sequence;
		int childCount;
		if (state.getOwner() instanceof DecimalResult && ((DecimalResult) state.getOwner()).getValue().compareTo(BigDecimal.ONE) == 0 && append) {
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
					if (operandIndex > 0 && sequence.getNode(operandIndex - 1) instanceof PlaceholderNode && sequence.getCommand(operandIndex - 1) == CalculatorCommand.MINUS) {
						int sign = operandIndex - 1;
						if (sequence.getChildCount() == 2)
							return CommandFactory.fromDecimal(DecimalMath.MIN_BOUND);

						sequence.removeNode(sign);
						sequence.removeAt(sign);
						sequence.setNode(sign, CommandFactory.fromDecimal(DecimalMath.MIN_BOUND));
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

	public CalcCommand getOperand(SelectionState2 state, int index) {
		if (state.getOwner() instanceof CalcCommand) {
			Checks.check(index == 0);
			return (CalcCommand) state.getOwner();
		} else if (state.getOwner() instanceof ExpressionSequence) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int operandIndex = findOperandIndex(state, index);
			if (operandIndex != -1)
				return (CalcCommand) sequence.getNode(operandIndex);
		}
		Checks.check(Diagnostics.report(""));
		return null;
	}

	private int findOperandIndex(SelectionState2 state, int index) {
		Checks.check(state.getOwner() instanceof ExpressionSequence);
		ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
		int start = findIndex(state);
		int count = 0;
		for (int i = start, total = sequence.getChildCount(); i < total; i++) {
			if (sequence.getNode(i) instanceof CalcCommand) {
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
		if (state.getOwner() instanceof CalcCommand) {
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
		Checks.check(DebugLog.report((Object) ""));
		return null;
	}

	private Expression replaceOperand(SelectionState2 state, int index, Expression operand, boolean multiply) {
		if (CommandFactory.isSequenceNode(state.getOwner())) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int operandIndex = findOperandIndex(state, index);
			if (operand instanceof CalcCommand) {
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
		if (state.getOwner() instanceof CalcCommand)
			return 1;
		else if (state.getOwner() instanceof ExpressionSequence) {
			ExpressionSequence sequence = (ExpressionSequence) state.getOwner();
			int start = findIndex(state);
			int count = 0;
			for (int i = start, total = sequence.getChildCount(); i < total; i++) {
				if (sequence.getNode(i) instanceof CalcCommand)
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
			current = new SelectionState2(CommandFactory.ZERO, 0);
			RationalParts parts = getTermParts(state);
			parts.denominator = engine.multiply2(parts.denominator, BigDecimal.valueOf(coefficients[0]));
			reduceRatio(parts);
			current = scaleTerm(current, parts);
			for (int i_inc = 0; i_inc < termCount; ++i_inc) {
				CalcCommand operand = getOperand(state, i_inc);
				boolean bdcMinus = isNotMatching(state, i_inc);
				current = appendTerm(current, bdcMinus, operand);
			}
			return (Expression) current.getOwner();
		} else {
			DecimalResult bdcUnit = CommandFactory.ONE;
			RationalParts termParts = getTermParts(state);
			termParts.denominator = engine.multiply2(termParts.denominator, BigDecimal.valueOf(coefficients[0]));
			reduceRatio(termParts);
			DecimalResult relevantPrime = CommandFactory.fromDecimal(termParts.numerator);
			long relevantPrienLong = powerValue;
			normalized = raiseToPower(relevantPrime, BigDecimal.valueOf(relevantPrienLong));
			normalized = multiplyExpressions(bdcUnit, normalized);
			normalized = appendDivisor(normalized, raiseToPower(CommandFactory.fromDecimal(termParts.denominator), BigDecimal.valueOf(relevantPrienLong)));
			current = new SelectionState2(normalized, 0);
			for (int i_inc = 0; i_inc < termCount; ++i_inc) {
				CalcCommand operand = getOperand(state, i_inc);
				normalized = normalizeCommand(operand);
				Expression evaluated = evaluateCommand(operand);
				if (!CommandFactory.isNumberOrFraction(evaluated))
					return null;
				evaluated = appendDivisor(evaluated, CommandFactory.fromDecimal(BigDecimal.valueOf(relevantPrienLong)));
				if (CommandFactory.isOneValue(evaluated)) {
					if (!(normalized instanceof CalcCommand))
						return null;
					boolean bdcMinus = isNotMatching(state, i_inc);
					current = appendTerm(current, bdcMinus, (CalcCommand) normalized);
				} else {
					CalcCommand scaled = buildOp(normalized.copy(false), evaluated);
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
				OperationCounter.checkInterrupted();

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
			return evaluateWithOptions(expr, ExpressionEngine.ReduceMode.DECIMAL, ExpressionEngine.ResultComplexity.SIMPLE, null);
		} finally {
			fractionMode = previousFractionMode;
		}
	}

	public Expression substituteVariable(Expression expr, String label, Expression value) {
		ExpressionSimplifier other = clone();
		other.setLabel(label);
		other.setRoot(value);
		OperationCounter operationCounter = new OperationCounter();
		operationCounter.setEngine(other);
		operationCounter.setState(expr);
		expr.setValidRecursive(false);
		operationCounter.start();
		if (operationCounter.getError() != CalculatorError.NONE)
			throw new CalculatorException(operationCounter.getError());
		return operationCounter.getNextState();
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
		BigDecimal numeratorValue = CommandFactory.getNumeratorValue(expr);
		DecimalResult numerator = CommandFactory.fromDecimal(engine.floor(numeratorValue));
		BigDecimal denominatorValue = CommandFactory.getDenominatorValue(expr);
		DecimalResult denominator = CommandFactory.fromDecimal(engine.floor(denominatorValue));
		return CommandFactory.makeInterval(numerator, denominator);
	}

	private Expression evaluateStrict(Expression expr, Expression variable) {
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
				CalcCommand operand = getOperand(state, 0);
				if (operand.getCommand() == CalculatorCommand.POWER && CommandFactory.hasNumericValue(evaluateCommand(operand), DecimalMath.TWO)) {
					Expression normalized = normalizeCommand(operand);
					if (CommandFactory.isVariableNode(normalized)) {
						variableName = ((CalcCommand) normalized).getTag();
						quadraticCoefficient = raiseToPower(getTermValue(state), DecimalMath.TWO);
						quadraticTermIndex = i;
					}
				}
			} else if (operandCount == 0) {
				constantCoefficient = raiseToPower(getTermValue(state), DecimalMath.TWO);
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
		Expression expectedLinearTerm = multiplySimplified(CommandFactory.fromDecimal(DecimalMath.TWO), multiplySimplified(quadraticCoefficient, constantCoefficient));
		if (!linearTerm.matchesComparison(expectedLinearTerm, AbstractNode.ComparisonType.EXACT)) {
			if (!linearTerm.matchesComparison(negateSum(expectedLinearTerm), AbstractNode.ComparisonType.EXACT))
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
			RationalParts parts = getTermParts(state);
			if (engine.isZero(parts.numerator)) {
				if (state.getOwner() instanceof DecimalResult)
					return (Expression) state.getOwner();
				if (state.getOwner() instanceof ExpressionSequence) {
					SelectionState2 collapsed = collapseGroup(state);
					if (collapsed.getOwner() instanceof DecimalResult || collapsed.getOwner() instanceof CalcCommand)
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
					if (index != -1 && (parts.numerator.compareTo(BigDecimal.ONE) == 0 || parts.numerator.compareTo(DecimalMath.MIN_BOUND) == 0) && findEnd(state) > index + 1 && isMultiplicativeOp(sequence.getCommand(index))) {
						sequence.removeNode(index);
						sequence.removeAt(index);
						if (parts.numerator.compareTo(DecimalMath.MIN_BOUND) == 0) {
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
			if (sequence.getChildCount() >= 2 && CommandFactory.isFractionNode(sequence.getChild(0)) && sequence.getCommand(0) == CalculatorCommand.MINUS && CommandFactory.isNumberNode(sequence.getChild(1))) {
				sequence.removeNode(0);
				sequence.removeAt(0);
				((DecimalResult) sequence.getChild(0)).negate();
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
		float real = CommandFactory.getNumeratorValue(simplified).floatValue();
		float imaginary = CommandFactory.getDenominatorValue(simplified).floatValue();
		return real * real + imaginary * imaginary;
	}
}

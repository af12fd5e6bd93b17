package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine.ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine.ResultComplexity;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern.Type;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode.ComparisonType;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ExpressionSimplifier {
  private static ExpressionParser listSeparator = new ExpressionParser(',');

  private static final int maxIterations = 20;

  private static final BigDecimal epsilon = BigDecimal.ONE.scaleByPowerOfTen(-9);

  private static ExpressionSimplifier instance = null;

  // Returned by simplifyRadicalSum when the expression cannot be rewritten.
  private static ExpressionNode NO_RESULT = new SentinelNode();

  private boolean settingFlag;

  private boolean dirty;

  private boolean modeFlag;

  private boolean stateFlag;

  private boolean extraFlag;

  private boolean enabled;

  private boolean changed;

  private NumericEngine engine;

  public ExpressionNode evaluate(ExpressionNode expr, String scope) {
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

  public ExpressionNode simplifyNumber(BigDecimal value, boolean forceFraction) {
    // The flag is cleared on every call, whichever branch returns.
    this.dirty = Boolean.FALSE;
    // Decimal mode, or an integer value when no fraction is forced, gives a plain number without
    // trying a fraction.
    if (this.getEffectiveReduceMode() == ReduceMode.DECIMAL
        || !forceFraction && this.engine.isInteger(value)) {
      return ExpressionUtils.fromDecimal(value);
    } else {
      MixedFraction fraction;
      try {
        fraction = this.engine.toFraction(value, Boolean.FALSE);
      } catch (CalculatorException error) {
        return ExpressionUtils.fromDecimal(value);
      }
      // A zero numerator means the value is whole, so only the whole part is shown.
      if (fraction.numerator.compareTo(BigDecimal.ZERO) == 0) {
        return ExpressionUtils.fromDecimal(fraction.whole);
      }
      // Without forceFraction, the fraction is kept only when at least one of numerator or
      // denominator is within display range.
      if (!forceFraction
          && !this.isWithinDisplayRange(fraction.numerator)
          && !this.isWithinDisplayRange(fraction.denominator)) {
        return ExpressionUtils.fromDecimal(value);
      }
      // Builds numerator, then the fraction command, then the denominator as a single sequence.
      ExpressionSequence seq = new ExpressionSequence();
      seq.insertNode(0, ExpressionUtils.fromDecimal(fraction.numerator));
      seq.insertCommand(0, CalculatorCommand.FRACTION);
      seq.insertNode(1, ExpressionUtils.fromDecimal(fraction.denominator));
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

  public ExpressionNode evaluateWithOptions(
      ExpressionNode expr, ReduceMode reduceMode, ResultComplexity complexity, String scope) {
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

  private List<ExpressionNode> collectTerms(
      ExpressionNode expr, int[][] pattern, int permCode, ExpressionNode[][] cache) {
    // Each pattern row is a leading coefficient followed by one entry per variable, so the
    // variable count is the row length minus one.
    int varCount = pattern[0].length - 1;
    // permCode picks which term of expr each pattern row is matched against; order[i] is the term
    // position for row i.
    int[] order = this.nthPermutation(pattern.length, permCode);
    List<ExpressionNode> resolved = new ArrayList<>();
    for (int i = 0; i < varCount; i++) {
      resolved.add(null);
    }
    // First pass: rows naming exactly one variable solve for that variable's value.
    for (int i = 0; i < pattern.length; i++) {
      int varIndex = this.findSoleNonZeroIndex(pattern[i]);
      if (varIndex == -1) {
        continue;
      }
      ExpressionNode entry;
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

  private ExpressionNode buildFromRule(List<ExpressionNode> parts, MatrixPair templates) {
    ExpressionNode assembled = null;
    // Each template row builds one product term: the first entry is the numeric coefficient and
    // each later entry pairs with the part at the same index.
    for (int[] coeffs : templates.second) {
      EditableNumber container = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
      SelectionState2 cursor = new SelectionState2(container, 0);
      int idx = -1;
      ExpressionNode acc = container;
      for (int c : coeffs) {
        // idx starts at -1 so the first entry sets the coefficient, and the following entries map
        // to parts 0, 1, 2 and so on.
        if (idx == -1) {
          this.setCoefficient(cursor, BigDecimal.valueOf(c));
        } else if (c != 0) {
          ExpressionNode node = parts.get(idx);
          // A factor of exactly 1 uses the part as it is, without an extra evaluation.
          if (c != 1) {
            node = this.evaluateAt(node, ExpressionUtils.fromDecimal(BigDecimal.valueOf(c)));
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
      return this.buildOp(assembled, ExpressionUtils.fromDecimal(BigDecimal.valueOf(templates.size)));
    }
    return assembled;
  }

  private ExpressionNode applyPatternType(Type type, ExpressionNode expr) {
    ExpressionNode found = PatternMatcher.find(type, this, expr);
    if (found != null) {
      return found;
    } else {
      return expr;
    }
  }

  private ExpressionNode combineNested(ExpressionNode left, ExpressionNode right) {
    // Each such block sets changed for one nested call and restores the earlier value in finally,
    // so it is reset even when the call throws.
    boolean prev = this.changed;
    this.changed = Boolean.TRUE;
    ExpressionNode draft;
    try {
      draft = this.add3(left, right);
    } finally {
      this.changed = prev;
    }
    return draft;
  }

  public ExpressionNode normalizeCommand(CommandNode cmd) {
    CalculatorCommand cmdType = cmd.getCommand();
    // For POWER and ROOT the secondary argument is the base; other commands are their own base.
    if (cmdType == CalculatorCommand.POWER || cmdType == CalculatorCommand.ROOT) {
      return ExpressionUtils.getSecondaryArgument(cmd);
    }
    return cmd;
  }

  public ExpressionNode evaluateCommand(CommandNode cmd) {
    CalculatorCommand cmdType = cmd.getCommand();
    // For POWER the primary argument is the exponent; a ROOT's exponent is the reciprocal of its
    // primary argument, and any other command counts as exponent 1.
    if (cmdType == CalculatorCommand.POWER) {
      return ExpressionUtils.getPrimaryArgument(cmd);
    } else if (cmdType == CalculatorCommand.ROOT) {
      boolean prev = this.changed;
      this.changed = Boolean.TRUE;
      ExpressionNode result;
      try {
        result = this.reciprocal2(ExpressionUtils.getPrimaryArgument(cmd));
      } finally {
        this.changed = prev;
      }
      return result;
    } else {
      return ExpressionUtils.fromDecimal(BigDecimal.ONE);
    }
  }

  private boolean matchTerms(
      SelectionState2 cursor, int[] coefficients, List<ExpressionNode> variables) {
    // Entry 0 is the row coefficient; the remaining entries are exponents applied to the resolved
    // variables.
    int degree = coefficients[0];
    ExpressionNode product = this.combineTerms(cursor, ExpressionUtils.fromDecimal(BigDecimal.valueOf(degree)));
    int endExclusive = coefficients.length - 1;
    for (int i = 0; i < endExclusive; ) {
      int idx = i + 1;
      int exp = coefficients[idx];
      if (exp != 0) {
        ExpressionNode factor = variables.get(i);
        ExpressionNode powered = factor;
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
    return ExpressionUtils.isOneValue(product);
  }

  private ExpressionNode toReduced(CommandNode cmd, boolean reduceMode) {
    ExpressionNode evaluated = this.evaluateCommand(cmd);
    if (!reduceMode) {
      boolean prev = this.changed;
      this.changed = Boolean.TRUE;
      ExpressionNode reduced;
      try {
        reduced = this.reduceResult(evaluated);
      } finally {
        this.changed = prev;
      }
      return reduced;
    }
    return evaluated;
  }

  private boolean containsEquivalent(List<ExpressionNode> items, ExpressionNode candidate) {
    for (ExpressionNode item : items) {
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
    ExpressionNode inner = this.normalizeCommand(cmd);
    if (!ExpressionUtils.isSequenceNode(inner)) {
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

  public ExpressionNode matchRule(ExpressionNode expr) {
    ExpressionNode radicalResult = this.simplifyRadicalSum(expr);
    // NO_RESULT means the radical rule applied but found nothing, so the table rules are skipped;
    // null means the radical rule did not apply.
    if (radicalResult != null) {
      return radicalResult != NO_RESULT ? radicalResult : null;
    }
    // The first table rule that yields a solution wins, so table order sets the priority.
    for (MatrixPair rule : tables) {
      List<ExpressionNode> resolved = this.searchSolutions(expr, rule.first);
      if (resolved != null) {
        return this.buildFromRule(resolved, rule);
      }
    }
    return null;
  }

  private boolean isRealValued(CommandNode operand, boolean constantOnly) {
    if (ExpressionUtils.isUnarySign(operand)) {
      return Boolean.TRUE;
    }
    if (!this.isSpecialCommand(operand)) {
      return Boolean.FALSE;
    }
    // With constantOnly, the primary argument must have the numeric value TWO.
    if (constantOnly
        && !ExpressionUtils.hasNumericValue(ExpressionUtils.getPrimaryArgument(operand), NumericEngine.TWO)) {
      return Boolean.FALSE;
    }
    ExpressionNode inner = this.normalizeCommand(operand);
    return ExpressionUtils.isNumberNode(inner) || ExpressionUtils.isVariableNode(inner) || ExpressionUtils.isUnarySign(inner);
  }

  private ExpressionNode coefficientAt(CommandNode operand, int idx) {
    Assertions.require(operand.getCommand() == CalculatorCommand.POWER);
    ExpressionNode inner = this.normalizeCommand(operand);
    return this.extractNode(new SelectionState2(inner, idx));
  }

  private boolean hasCommonFactor(CommandNode cmd) {
    if (!this.isNumberEqualTo(cmd, BigDecimal.ONE)) {
      return Boolean.FALSE;
    }
    ExpressionNode inner = this.normalizeCommand(cmd);
    if (!ExpressionUtils.isSequenceNode(inner)) {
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

  private ExpressionNode differentiate(ExpressionNode expr) {
    int outerTerms = this.countTerms(expr);
    SelectionState2 outerCursor = new SelectionState2(expr, 0);
    ExpressionNode diff = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
    for (int m = 0; m < outerTerms; m = m + 1) {
      outerCursor.setPosition(m);
      int innerVars = this.countOperands(outerCursor);
      MixedFraction builders = this.getTermParts(outerCursor);
      ExpressionNode term = this.buildPower(builders);
      for (int k = 0; k < innerVars; k = k + 1) {
        CommandNode cmd = this.getOperand(outerCursor, k);
        if (this.isMultiplyAt(outerCursor, k) && this.isRealValued(cmd, Boolean.FALSE)) {
          if (ExpressionUtils.isUnarySign(cmd)) {
            term = this.reduceResult(this.multiplyExpressions(term, cmd));
            continue;
          }
          ExpressionNode expression = this.normalizeCommand(cmd);
          ExpressionNode innerDeriv = this.evaluateCommand(cmd);
          boolean prev = this.changed;
          ExpressionNode kind;
          try {
            this.changed = Boolean.TRUE;
            kind = this.differentiateAt(ExpressionUtils.ONE, innerDeriv);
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
    if (ExpressionUtils.isZeroValue(diff)) {
      diff = this.simplify2(expr);
    }
    return diff;
  }

  public ExpressionNode simplifyIfEnabled(ExpressionNode expr) {
    // enabled is cleared while the pass runs, so nested calls return their input unchanged;
    // finally restores it.
    boolean wasEnabled = this.enabled;
    if (!wasEnabled) {
      return expr;
    }
    ExpressionNode simplified;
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
      ExpressionNode current = expr;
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

  private void splitTerms(OperandHolder pair, ExpressionNode dividend, ExpressionNode divisor) {
    SelectionState2 container = new SelectionState2(dividend, 0);
    ExpressionNode contents = this.extractNode(container);
    // The cursor owner is replaced after each edit so later lookups see the current contents.
    container.setOwner(contents);
    container = multiplyBy(this.setCoefficient(container, BigDecimal.ONE), BigDecimal.ONE);
    contents = this.multiplyExpressions(pair.operandValue, container.getOwner());
    pair.operandValue = contents;
    container.setOwner(contents);
    SelectionState2 scanner = new SelectionState2(divisor, 0);
    SelectionState2 remainder = new SelectionState2(pair.resultValue, 0);
    int scanEnd = this.countOperands(container);
    int limit = this.countOperands(scanner);
    for (int a = 0; a < limit; a = a + 1) {
      CommandNode candidateCmd = this.getOperand(scanner, a);
      ExpressionNode candidateBase = this.normalizeCommand(candidateCmd);
      ExpressionNode candidateCoeff = this.evaluateCommand(candidateCmd);
      boolean matched = Boolean.FALSE;
      // Each divisor operand cancels at most one matching operand, with the same base, from the
      // dividend.
      for (int b = 0; b < scanEnd; b = b + 1) {
        CommandNode residualCmd = this.getOperand(container, b);
        ExpressionNode residualBase = this.normalizeCommand(residualCmd);
        ExpressionNode residualCoeff = this.evaluateCommand(residualCmd);
        if (!residualBase.matchesComparison(candidateBase, ComparisonType.EXACT)) {
          continue;
        }
        ExpressionNode coeffDiff = this.evaluateStrict(residualCoeff, candidateCoeff);
        // Equal coefficients cancel: the operand is removed and the scan end shrinks to match.
        if (ExpressionUtils.isZeroValue(coeffDiff)) {
          contents = this.removeTerm(container, b);
          pair.operandValue = contents;
          container.setOwner(pair.operandValue);
          container.reset();
          scanEnd = scanEnd - 1;
        } else if (ExpressionUtils.isOneValue(coeffDiff)) {
          residualBase.setOperand(null);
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
      pair.operandValue = ExpressionUtils.fromDecimal(BigDecimal.ONE);
    }
  }

  private ExpressionNode integrateTerms(ExpressionNode expr) {
    EditableNumber base = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
    SelectionState2 outerCursor = new SelectionState2(expr, 0);
    int innerTerms = this.countOperands(outerCursor);
    MixedFraction builders = this.getTermParts(outerCursor);
    ExpressionNode current = this.buildPower(builders);
    for (int k = 0; k < innerTerms; k = k + 1) {
      CommandNode cmd = this.getOperand(outerCursor, k);
      boolean handled = Boolean.FALSE;
      if (this.isMultiplyAt(outerCursor, k) && this.hasCommonFactor(cmd)) {
        StateBuilder shares = this.factorCommon(cmd);
        // The factored term is divided by the square of the shared part and by the remaining
        // quotient, then multiplied by the shared part.
        ExpressionNode firstShare = this.appendDivisor(current, powerByDecimal(shares.primaryEngine, NumericEngine.TWO));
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

  private ExpressionNode expandBinomials(ExpressionNode expr) {
    int outerTerms = this.countTerms(expr);
    SelectionState2 outerCursor = new SelectionState2(expr, 0);
    ExpressionNode result = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
    for (int t = 0; t < outerTerms; t = t + 1) {
      outerCursor.setPosition(t);
      int innerTerms = this.countOperands(outerCursor);
      MixedFraction builders = this.getTermParts(outerCursor);
      ExpressionNode current = this.buildPower(builders);
      for (int k = 0; k < innerTerms; k = k + 1) {
        CommandNode cmd = this.getOperand(outerCursor, k);
        ExpressionNode value = cmd;
        boolean expanded = Boolean.FALSE;
        if (this.isMultiplyAt(outerCursor, k) && this.isLinearFactor(cmd)) {
          ExpressionNode first = this.coefficientAt(cmd, 0);
          ExpressionNode second = this.coefficientAt(cmd, 1);
          ExpressionNode leading = this.differentiateAt(first, second);
          // The leading part is first minus second and the constant part is first squared minus
          // second squared.
          ExpressionNode constant = this.differentiateAt(powerByDecimal(first, NumericEngine.TWO), powerByDecimal(second, NumericEngine.TWO));
          current = this.multiplyExpressions(current, leading);
          current = this.appendDivisor(current, constant);
          expanded = Boolean.TRUE;
        }
        if (!expanded) {
          // A POWER whose exponent is one is replaced by its bare base.
          if (cmd.getCommand() == CalculatorCommand.POWER && ExpressionUtils.isOneValue(ExpressionUtils.getPrimaryArgument(cmd))) {
            value = ExpressionUtils.getSecondaryArgument(cmd);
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

  private ExpressionNode combineSums(ExpressionNode expr) {
    int terms = this.countTerms(expr);
    ExpressionNode result = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
    SelectionState2 cursor = new SelectionState2(expr, 0);
    for (int i = 0; i < terms; i = i + 1) {
      cursor.setPosition(i);
      int factors = this.countOperands(cursor);
      ExpressionNode acc = this.extractNode(cursor);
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
      if (this.getCommandBefore(cursor) == CalculatorCommand.PLUS) {
        result = this.add3(result, acc);
      } else {
        result = this.differentiateAt(result, acc);
      }
    }
    return result;
  }

  private StateBuilder factorCommon(ExpressionNode root) {
    ExpressionNode candidate = ExpressionUtils.getSecondaryArgument((CommandNode) root);
    int terms = this.countTerms(candidate);
    SelectionState2 firstFactor = new SelectionState2(candidate, 0);
    int varCount = this.countOperands(firstFactor);
    ExpressionNode shared = ExpressionUtils.fromDecimal(BigDecimal.ONE);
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
}

package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;
import java.math.BigDecimal;
import java.util.List;

public final class ExpressionSimplifier {
   
  private static final int maxIterations = 20;
  private static final BigDecimal e9 = BigDecimal.ONE.scaleByPowerOfTen(-9);
  private static ExpressionParser parser = new ExpressionParser(',');
  private static MatrixPair matrices = new MatrixPair(new int[][]{}, new int[][]{}, 2);
  public static double defaultRatio = 1.0;
  private boolean failed;
  private boolean active;
  private boolean dirty;
  private boolean enabled;
  private boolean exact;
  private boolean strictMode;
  private boolean changed;
  private String label;
  private NumericEngine engine;
  private ExpressionEngine.ReduceMode reduceMode;
   
//------------------------------------------------------------------------------
  private ExpressionNode applyCommand(CalculatorCommand command, ExpressionNode arg1, ExpressionNode arg2) {
    ExpressionNode prefix = ExpressionUtils.fromDecimal(BigDecimal.ONE);
    int n = countTerms(arg2);
    int i = 1;
    ExpressionNode pow = null;
    if(n == 1){
      SelectionState r = new SelectionState(arg2, 0);
      n = countOperands(r);
      MixedFraction pair = getTermParts(r);
      if(isNegativePower(command, arg2)){
        pair.numerator = pair.numerator.negate();
        arg2 = negateExpression(arg2);
        r.setOwner(arg2);
        pow = multiplySimplified(ExpressionUtils.makeCommand(CalculatorCommand.IMAGINARY_UNIT), ExpressionUtils.makeCommand(CalculatorCommand.PI));
      }    
      if(getCommandBefore(r) == CalculatorCommand.PLUS){
        if(n == 1){
          CalcCommand operand = getOperand(r, 0);
          if(isSignOperator(operand.getCommand())){
            ExpressionNode exponent = toReduced(operand, isNotMatching(r, 0));
            ExpressionNode base = substitute(getTermValue(r), exponent);
            if(ExpressionUtils.isFraction(base) ||
              (ExpressionUtils.isNumberNode(base) &&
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
              arg2 = ExpressionUtils.fromDecimal(BigDecimal.valueOf(ps1));
              prefix = multiplySimplified(prefix, ExpressionUtils.fromDecimal(BigDecimal.valueOf(ps)));
            }
          }else if(pair.numerator.compareTo(BigDecimal.ONE) == 0 && pair.denominator.compareTo(BigDecimal.ONE) != 0){
              arg2 = ExpressionUtils.fromDecimal(pair.denominator);
              prefix = negateExpression(prefix);
          }
        }
      }
    }
    ExpressionNode result;
    if(ExpressionUtils.isOneValue(arg2) == true){
      result = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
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
  private ExpressionNode extractFactor(ExpressionNode prefix, CalcCommand expr, boolean return1) {
    ExpressionNode arg1 = normalizeCommand(expr);
    ExpressionNode arg2 = evaluateCommand(expr);
    BigDecimal numberTerm;
    if(ExpressionUtils.isNumberNode(arg2) == true){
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
    SelectionState r = new SelectionState(prefix, 0);
    int i;
    int j;
    boolean result;
    for(i = 0; i < n; i++){
      r.setPosition(i);
      j = countOperands(r);
      result = false;
      for(int k = 0; k < j; k++){
        CalcCommand arg3 = getOperand(r, k);
        ExpressionNode arg4 = normalizeCommand(arg3);
        ExpressionNode arg5 = evaluateCommand(arg3);
        if (arg4.matchesComparison(arg1, AbstractNode.ComparisonType.EQUAL) == true) {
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
      arg1 = makePower(arg1.copy(false), ExpressionUtils.fromDecimal(numberTerm.abs()));
    }
    if(numberTerm.signum() == -1){
      ExpressionSequence seq = new ExpressionSequence();
      seq.insertNode(0, ExpressionUtils.fromDecimal(BigDecimal.ONE));
      seq.insertCommand(0, CalculatorCommand.DIVIDE);
      seq.insertNode(1, arg1);
      return seq;
    }
    return arg1;
  }
//------------------------------------------------------------------------------   
  private ExpressionNode pickSmallerCandidate(ExpressionNode coefficient, ExpressionNode value) {
    if (isApproximate() == false) {
      throw new CalculatorException(CalculatorError.MATH_ERROR);
    }
    ExpressionNode result = differentiateAt(coefficient, multiplyExpressions(value, toCanonicalForm(simplify2(appendDivisor(coefficient, value)))));
    ExpressionNode r = negateExpression(value);
    ExpressionNode r2 = differentiateAt(coefficient, multiplySimplified(r, toCanonicalForm(simplify2(appendDivisor(coefficient, r)))));
    if(squaredModulus(result) < squaredModulus(r2)){
      return result;
    }
    return r2;
  }
//------------------------------------------------------------------------------
  private boolean isNegativePower(CalculatorCommand command, ExpressionNode negate) {
    if (command != CalculatorCommand.LN) {
      return false;
    } else {
      SelectionState r = new SelectionState(negate, 0);
      int n = countOperands(r);
      MixedFraction pair = getTermParts(r);
      if (pair.numerator.signum() != -1) {
        return false;
      } else if (n == 0) {
        return true;
      } else if (ExpressionUtils.containsVariable(negate) == true) {
        return false;
      } else {
        ExpressionNode result = simplify2(negate);
        return (!ExpressionUtils.isNumberNode(result)) || (ExpressionUtils.getNumberValue(result).signum() == -1);
      }
    }
  }
//------------------------------------------------------------------------------  
  public ExpressionNode fromComplexValue(DecimalPair pair, TrigonometricMode mode) {
    BigDecimal result = engine.fromPolar(pair, mode);
    BigDecimal real = engine.toRectangular(pair, mode);
    return ((result.signum() == 0) && (real.signum() == 0)) ? ExpressionUtils.fromDecimal(BigDecimal.ZERO)
        : ExpressionUtils.makeAdd(result.signum() == 0 ? (null) : ExpressionUtils.fromDecimal(result),
        real.signum() == 0 ? (null) : ExpressionUtils.fromDecimal(real));
  }
//------------------------------------------------------------------------------
  public ExpressionNode sumTerms(ExpressionNode arg1){
    boolean active = dirty;
    ExpressionNode result;
    dirty = false;
    try{
      ExpressionNode number = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
      result = number;
      final int n = countTerms(arg1);
      for(int i = 0; i < n; i++){
        ExpressionNode tmp = combineLikeTerms(new SelectionState(arg1, i));
        result = add3(result, tmp);
      }
    }finally{
      dirty = active;
    }
    return result;
  }
//------------------------------------------------------------------------------
  private ExpressionNode powerByScalar(ExpressionNode arg1, BigDecimal arg2) {
    Assertions.check(NumericEngine.getInstance().isInteger(arg2));
    boolean isNegative = false;
    int n = arg2.intValue();
    isNegative = n < 0;
    if(isNegative == true){
      n = Math.abs(n);
      arg2 = arg2.negate();
    }
    int terms = countTerms(arg1);
    ExpressionNode tmp;
    if(!isSimplifyEnabled() || terms <= 1 || (tmp = matchRule(arg1)) == null){
      tmp = arg1;
    }else{
      terms = countTerms(tmp);
    }
    if(terms == 1){
      StateBuilder b = powerOfPolynomial(new SelectionState(tmp, 0), arg2);
      expandTerms(tmp, n, b);
      normalizeSign(b, arg2);
      if(ExpressionUtils.isOneValue(b.secondaryEngine) == true){
        if(isNegative == true){
          return reciprocal(b.primaryEngine);
        }
        return b.primaryEngine;
      }
      if(countTerms(b.secondaryEngine) == 1 && ExpressionUtils.isCommandNode(b.secondaryEngine)){
        tmp = powerOfTerm((CalcCommand) b.secondaryEngine, arg2);
      }else{
        tmp = raiseToPower(b.secondaryEngine, ExpressionUtils.fromDecimal(arg2));
        if(tmp == null){
          tmp = makePowerCommand(b.secondaryEngine, ExpressionUtils.fromDecimal(arg2));
        }
        if(ExpressionUtils.isOneValue(b.primaryEngine)){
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
    StateBuilder c = new StateBuilder();
    c.primaryEngine = ExpressionUtils.fromDecimal(BigDecimal.ONE);
    c.secondaryEngine = arg1.copy(false);
    normalizeSign(c, arg2);
    tmp = makePowerCommand(c.secondaryEngine.copy(false), ExpressionUtils.fromDecimal(arg2));
    return multiplyExpressions(c.primaryEngine, tmp);
  }
//------------------------------------------------------------------------------
  private ExpressionNode solveBranch(ExpressionNode prefix, int n, ExpressionNode arg1, ExpressionNode arg2, ExpressionNode arg3, ExpressionNode arg4) {
    SelectionState r = new SelectionState(prefix, 0);
    ExpressionNode pow;
    if(arg1.matchesComparison(arg3, AbstractNode.ComparisonType.EQUAL) == true){
      ExpressionNode combined = combineNested(arg2, arg4); 
      if(ExpressionUtils.isZeroValue(combined) == true){
        prefix = removeTerm(r, n);
      }else if(ExpressionUtils.isOneValue(combined) == true){
        if(countTerms(prefix) > 1){
          prefix = multiplyExpressions(removeTerm(r, n), arg3);
        }else{
          prefix = replaceOperand(r, n, arg1.copy(false), true);
        }
      }else if(ExpressionUtils.hasNumericValue(combined, NumericEngine.MIN_BOUND) == true){
        if(countTerms(prefix) > 1){
          prefix = appendDivisor(removeTerm(r, n), arg3);
        }else{
          prefix = replaceOperand(r, n, arg1.copy(false), false);
        }
      }else if(ExpressionUtils.hasNumericValue(combined, NumericEngine.TWO) == true && ExpressionUtils.isUnarySign(arg3)){
          prefix = negateExpression(removeTerm(r, n));
      }else{
        // a^b * a^c => a^(b+c)
        if(ExpressionUtils.isNumberNode(arg1) && ExpressionUtils.isFraction(combined)){
          SelectionState subState = new SelectionState(combined, 0);
          arg1 = evaluateAt(arg1, getNumber(subState));
          combined = setValue(subState, BigDecimal.ONE).getOwner();
        }
        prefix = replaceOperand(r, n, makePower(arg1.copy(false), combined), true);
      }
    }else{
      if(arg2.matchesComparison(arg4, AbstractNode.ComparisonType.EQUAL) == true){
        try{
          pow = evaluateAt(multiplyExpressions(arg1, arg3), arg2);
        }catch(CalculatorException c){
          if(c.getError() != CalculatorError.NOT_REDUCIBLE){
            throw c;
          }
          // retry with each factor raised separately in decimal mode
          ExpressionEngine.ReduceMode backup = reduceMode;
          try{
            reduceMode = ExpressionEngine.ReduceMode.DECIMAL;
            pow = multiplySimplified(evaluateAt(arg1, arg2), evaluateAt(arg3, arg4));
          }finally{
            reduceMode = backup;
          }
        }
        prefix = replaceOperand(r, n, pow, true);
      }else{
        Assertions.check(new StringBuilder().insert(0, StringDecoder.decode(""))
            .append(arg1.toString()).append(ObjectDecoder.decode((Object) "")).append(arg2.toString())
            .append(StringDecoder.decode("")).append(arg3.toString()).append(ObjectDecoder.decode((Object) ""))
            .append(arg4.toString()).toString());
      }
    }
    return prefix;
  }
//------------------------------------------------------------------------------
  public ExpressionNode appendDivisor(ExpressionNode arg1, ExpressionNode arg2) {
    if(ExpressionUtils.isOneValue(arg2)){
        return arg1.copy(false);
    }
    CalcCommand c;
    int n = countTerms(arg2);
    SelectionState r = new SelectionState(arg2, 0);
    if((n == 1) && (ExpressionUtils.isOneValue(getNumber(r))) && (getNumberTerm(r) == null) && (countOperands(r) == 1) && (isMultiplyAt(r, 0))){
      c = getOperand(r, 0);
      return multiplyExpressions(arg1, c.getCommand() == CalculatorCommand.RECIPROCAL && ExpressionUtils.isOneValue(evaluateCommand(c))
          ? normalizeCommand(c) : c);
    }
    return combineFractions(arg1, arg2, false);
  }
//------------------------------------------------------------------------------
  private ExpressionNode simplifyRatio(ExpressionNode arg1, CalcCommand expr) {
    ExpressionNode arg2 = normalizeCommand(expr);
    ExpressionNode arg3;
    BigDecimal result = extractConstant(evaluateCommand(expr));
    BigDecimal constant;
    SelectionState r = new SelectionState(arg1, 0);
    int n = countOperands(r);
    CalcCommand operand;
    for(int i = 0; i < n; i++){
      operand = getOperand(r, i);
      arg3 = normalizeCommand(operand);
      ExpressionNode arg4 = evaluateCommand(operand);
      if(arg3.matchesComparison(arg2, AbstractNode.ComparisonType.EQUAL) == true){
        constant = extractConstant(arg4);
        if(result != null && (constant != null)){
          if(constant.compareTo(result) == -1){
            CalcCommand power = ExpressionUtils.makeAdd(arg3, ExpressionUtils.fromDecimal(result));
            ExpressionNode rest = removeTerm(r, i);
            r.setOwner(rest == null ? ExpressionUtils.fromDecimal(BigDecimal.ONE) : rest);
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
  public DecimalPair toComplexValue(ExpressionNode expr, TrigonometricMode mode) {
    if(canBeSimplified(expr) == false){
      return null;
    }
    DecimalPair result;
    BigDecimal arg1 = ExpressionUtils.getNumeratorValue(expr);
    BigDecimal arg2 = ExpressionUtils.getDenominatorValue(expr);
    result = getEngine().toPolar(arg1, arg2, mode);
    return result;
  }
//------------------------------------------------------------------------------
  private ExpressionNode normalizeFraction(ExpressionNode expr) {
    ExpressionNode arg1 = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
    ExpressionNode arg2 = ExpressionUtils.fromDecimal(BigDecimal.ONE);
    SelectionState r = new SelectionState(expr, 0);
    MixedFraction pair = getTermParts(r);
    NumericResult parts = splitMantissa(pair.numerator);
    pair.numerator = parts.lower;
    NumericResult denominatorParts = splitMantissa(pair.denominator);
    pair.denominator = denominatorParts.lower;
    arg1 = add3(arg1, ExpressionUtils.fromDecimal(parts.upper.subtract(denominatorParts.upper)));
    arg2 = multiplyBy(setValue(new SelectionState(arg2, 0), pair.numerator), pair.denominator).getOwner();
    BigDecimal slice3;
    int n = countOperands(r);
    for(int i = 0; i < n; i++){
      CalcCommand arg3 = getOperand(r, i);
      boolean cmd = isNotMatching(r, i);
      ExpressionNode base = normalizeCommand(arg3);
      ExpressionNode reduced = toReduced(arg3, cmd);
      if((slice3 = toIntegerOrNull(base)) != null){
        if(slice3.compareTo(BigDecimal.ONE) != 0){
          reduced = multiplySimplified(ExpressionUtils.fromDecimal(slice3), reduced);
        }
        arg1 = add3(arg1, reduced);
      }else if(cmd == false){
              arg2 = appendDivisor(arg2, arg3);
      }else{
        arg2 = multiplyExpressions(arg2, arg3);
      }
    }
    if(ExpressionUtils.isZeroValue(arg1) == true){
      return applyCommand(CalculatorCommand.LOG, null, arg2);
    }
    if(ExpressionUtils.isOneValue(arg2) == true){
      return arg1;
    }
    return add3(arg1, applyCommand(CalculatorCommand.LOG, null, arg2));
  }
//------------------------------------------------------------------------------
  public ExpressionNode checkedDivide(ExpressionNode arg1, ExpressionNode arg2) {
    if(ExpressionUtils.isOneValue(arg1) == true){
      throw new CalculatorException(CalculatorError.MATH_ERROR);
    }
    if(ExpressionUtils.isZeroValue(arg2) == true){
        throw new CalculatorException(CalculatorError.MATH_ERROR);
    }
    if(ExpressionUtils.isOneValue(arg2) == true){
      ExpressionNode base = simplify2(arg1);
      if(!ExpressionUtils.isNumberNode(base) || ExpressionUtils.getNumberValue(base).signum() <= 0){
          throw new CalculatorException(CalculatorError.MATH_ERROR);
      }
      return ExpressionUtils.fromDecimal(BigDecimal.ZERO);
    }
    if(ExpressionUtils.containsVariable(arg2) == false && ExpressionUtils.containsVariable(arg1) == false){
        ExpressionEngine.ReduceMode Current = getEffectiveReduceMode();
        if(Current == ExpressionEngine.ReduceMode.DECIMAL || Current == ExpressionEngine.ReduceMode.APPROXIMATE){
            ExpressionNode value = simplify2(arg2);
            ExpressionNode base = simplify2(arg1);
            if(ExpressionUtils.isNumberNode(value) && ExpressionUtils.getNumberValue(value).signum() > -1
                && ExpressionUtils.isNumberNode(base) && ExpressionUtils.getNumberValue(base).signum() > -1){
              return ExpressionUtils.fromDecimal(engine.logBase(ExpressionUtils.getNumberValue(base), ExpressionUtils.getNumberValue(value)));
            }else{
                Assertions.check(canBeSimplified(value));
                return logWithBase(base, value);
            }
        }else if(isApproximate() == false){
            ExpressionNode value = simplify2(arg2);
            if(!ExpressionUtils.isNumberNode(value) || ExpressionUtils.getNumberValue(value).signum() <= 0){
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
            ExpressionNode base = simplify2(arg1);
            if(!ExpressionUtils.isNumberNode(base) || ExpressionUtils.getNumberValue(base).signum() <= 0){
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
        }
    }
    return powerResult(arg1, arg2);
  }
//------------------------------------------------------------------------------
  private ExpressionNode collectCoefficients(ExpressionNode expr) {
    ExpressionNode result = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
    ExpressionNode exponent = ExpressionUtils.fromDecimal(BigDecimal.ONE);
    SelectionState r = new SelectionState(expr, 0);
    MixedFraction pair = getTermParts(r);
    exponent = multiplyBy(setValue(new SelectionState(exponent, 0), pair.numerator), pair.denominator).getOwner();
    int n = countOperands(r);
    ExpressionNode arg1, arg2;
    CalcCommand arg3;
    boolean cmd;
    for (int i = 0; i < n; i++) {
      arg3 = getOperand(r, i);
      cmd = isNotMatching(r, i);
      arg1 = normalizeCommand(arg3);
      arg2 = toReduced(arg3, cmd);
      if (arg1 instanceof CalcCommand && ((CalcCommand) arg1).getCommand() == CalculatorCommand.EULER) {
        result = add3(result, arg2);
      } else if (cmd == false) {
        exponent = appendDivisor(exponent, arg3);
      } else {
        exponent = multiplyExpressions(exponent, arg3);
      }
    }
    if(ExpressionUtils.isZeroValue(result) == true){
      return applyCommand(CalculatorCommand.LN, null, exponent);
    }else if(ExpressionUtils.isOneValue(exponent) == true){
      return result;
    }
    return add3(result, applyCommand(CalculatorCommand.LN, null, exponent));
  }
//-----------------------------------------------------------------------------
  // Period constant of a trigonometric command divided by the coefficient of its single variable
  private double trigPeriodRatio(CalcCommand cmd) {
    CalculatorCommand command = cmd.getCommand();
    if (command != CalculatorCommand.SIN && command != CalculatorCommand.COS && command != CalculatorCommand.TAN) {
      return Double.NaN;
    } else {
      ExpressionNode angle = cmd.getChildAt(0);
      if (countTerms(angle) > 1) {
        return defaultRatio;
      }
      SelectionState r = new SelectionState(angle, 0);
      if (countOperands(r) != 1) {
        return defaultRatio;
      }
      ExpressionNode variable = getOperand(r, 0);
      if (ExpressionUtils.isVariableNode(variable) == false) {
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
  private ExpressionNode powerResult(ExpressionNode n, ExpressionNode d){
    ExpressionNode result = ExpressionUtils.fromDecimal(BigDecimal.ZERO);
    CoefficientSplit pair = splitCoefficient(n, d);
    if(ExpressionUtils.isZeroValue(pair.leftValue) == true){
      pair = splitCoefficient(n, sumTerms(d));
    }
    reduceSplit(n, pair);
    result = add3(result, pair.leftValue);
    ExpressionNode rest = pair.rightValue;
    if(ExpressionUtils.isZeroValue(result) == true){
      return applyCommand(CalculatorCommand.LOG_BASE, n, rest);
    }else if(ExpressionUtils.isOneValue(rest) == true){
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
    NumericResult pair = new NumericResult();
    pair.upper = BigDecimal.valueOf(length);
    pair.lower = reduced;
    return pair;
  }

}

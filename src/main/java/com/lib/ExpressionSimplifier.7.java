package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode$ComparisonType;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

// Simplification engine
public final class ExpressionSimplifier {

    private static final int MAX_ITERATIONS = 20;
    private static final BigDecimal    epsilon = BigDecimal.ONE.scaleByPowerOfTen(-9);
    private static final BigDecimal    MAX_INT_EXPONENT = BigDecimal.valueOf(1000L);
    private static SeparatorMaker listSeparator = new SeparatorMaker(',');
    public static double angleFactor = 1.0;

    private ExpressionEngine$ReduceMode reduceMode;
    private boolean active;
    private ExpressionEngine$ResultComplexity complexityLimit;
    private boolean isExact;
    private boolean approximate;
    private boolean strictMode;
    private boolean extendedMode;
    private boolean dirty;
    private boolean simplified;

    private Expression lastResult;
    private String label;
    private DecimalMath engine;

    private Expression reduceAngle(Expression expr) {
        // A complex angle needs numeric evaluation, so exact mode throws MATH_ERROR.
        if(!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
        TrigResult trig = this.toComplexValue(expr, TrigonometricMode.RADIAN);
        return NodeUtils.makeAdd(NodeUtils.fromDecimal(this.engine.evaluateStrict(trig.numerator)), NodeUtils.fromDecimal(trig.denominator));
    }

    private CalcCommand evaluateTerm(SelectionState2 selection, int index, StateBuilder state) {

        CalcCommand command = (CalcCommand) this.getOperand(selection, index).copy(false);
        state.primaryEngine = this.multiplyExpressions(state.primaryEngine, ExpressionSimplifier.emptyInput);

        // A unary sign operand adds no factor, so null tells the caller to skip it.
        if(NodeUtils.isUnarySign(command)) {
            return null;
        }
    
        Expression base = this.normalizeCommand(command);
        DecimalResult number = this.getNumber(new SelectionState2(base, 0));
        // The operand's numeric value is negated in place.
        number.setValue(NodeUtils.getNumberValue(number).negate(), true);
        
        // If the normalized base equals 1 it adds nothing, so null is returned and the caller
        // skips it.
        if(NodeUtils.isOneValue(base)) {
            return null;
        }
        
        return command;
    
    }

    public Expression numberOf(Expression expr) {

        BigDecimal value = this.evaluateNumber(expr);
        if(value != null) {
         // The value is truncated toward an integer. A null from evaluateNumber passes through as
         // null.
         return NodeUtils.fromDecimal(this.engine.truncate(value));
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

            CalcCommand operand = this.getOperand(first, index);
            CalculatorCommand operator = this.getOperatorBefore(first, index);

            for(match = 0; match < secondCount; ++match) {

                CalcCommand other = this.getOperand(second, match);
                
                if(this.sameCommand(operator, this.getOperatorBefore(second, match)) && operand.matchesComparison(other, AbstractNode$ComparisonType.EQUAL)) {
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

        
        RationalParts parts = this.getTermParts(selection);
        // The result starts as the term's numeric parts applied to 1, and the factors are
        // multiplied onto it.
        SelectionState2 scaled = this.scaleTerm(new SelectionState2(NodeUtils.fromDecimal(BigDecimal.ONE), 0), parts);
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

            CalcCommand operand = this.getOperand(selection, index);

            Expression base = this.normalizeCommand(operand);
            boolean multiplied = this.isNotMatching(selection, index);
            Expression exponent = this.toReduced(operand, multiplied);

            // merge the bases of all later factors sharing the same exponent
            for(int other = index + 1; other < count; ++other) {

                CalcCommand otherOperand = this.getOperand(selection, other);
                    
                boolean otherMultiplied = this.isNotMatching(selection, other);
                Expression otherExponent = this.toReduced(otherOperand, otherMultiplied);

                if(exponent.matchesComparison(otherExponent, AbstractNode$ComparisonType.EQUAL)) {

                    Expression otherBase = this.normalizeCommand(otherOperand);
                    base = this.multiplyExpressions(base, otherBase);
                    merged.set(other, Boolean.valueOf(true));

                }

            }

            // An exponent of 1 multiplies the merged base directly, with no power node built.
            if(NodeUtils.isOneValue(exponent)) {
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
        if(NodeUtils.containsNegative(expr)) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        // Each branch scales by the half-turn constant of the target unit and divides by that of
        // the source unit, with getUnitValue used on the radian side. Degree and grad conversions
        // use DEGREE_RATIO and GRAD_RATIO.
        return from == to ? expr : (from == TrigonometricMode.RADIAN ? (to == TrigonometricMode.DEGREE ? 
        this.appendDivisor(this.multiplyExpressions(expr, NodeUtils.fromDecimal(DecimalMath.HALF_TURN_DEGREES)), this.getUnitValue()) : 
        this.appendDivisor(this.multiplyExpressions(expr, NodeUtils.fromDecimal(DecimalMath.HALF_TURN_GRADS)) , this.getUnitValue())) : 
        (from == TrigonometricMode.DEGREE ? (to == TrigonometricMode.RADIAN ? 
        this.multiplyExpressions(this.appendDivisor(expr, NodeUtils.fromDecimal(DecimalMath.HALF_TURN_DEGREES)), this.getUnitValue()) : 
        this.multiplyExpressions(this.appendDivisor(expr, NodeUtils.fromDecimal(DecimalMath.DEGREE_RATIO)), NodeUtils.fromDecimal(DecimalMath.GRAD_RATIO))) : 
        (to == TrigonometricMode.RADIAN ? this.multiplyExpressions(this.appendDivisor(expr, NodeUtils.fromDecimal(DecimalMath.HALF_TURN_GRADS)), this.getUnitValue())
         : this.multiplyExpressions(this.appendDivisor(expr, NodeUtils.fromDecimal(DecimalMath.GRAD_RATIO)), NodeUtils.fromDecimal(DecimalMath.DEGREE_RATIO)))));


    }

    private void normalizeSign(StateBuilder state, BigDecimal degree) {
        
        // Only square roots are handled. Any other degree, or a radicand with a variable, is left
        // unchanged.
        if(degree.compareTo(DecimalMath.TWO) != 0) {
            return;
        } else if (NodeUtils.containsVariable(state.secondaryEngine)) {
            return;
        }

        Expression radicand = this.simplify2(state.secondaryEngine);

        // square root of a negative number: pull out the imaginary unit
        if(NodeUtils.isNumberNode(radicand) && NodeUtils.getNumberValue(radicand).signum() == -1) {
            
            // A negative radicand pulls out i only in approximate mode. Otherwise state is left
            // untouched.
            if(!this.approximate) {
               return;
            }

            // The radicand is sign-flipped term by term before i is multiplied into the outside
            // factor. For example sqrt(-4) becomes i*sqrt(4).
            state.secondaryEngine = this.rebuildExpression(state.secondaryEngine);
        
           
            CalcCommand unit = new CalcCommand();
            unit.setCommand(CalculatorCommand.IMAGINARY_UNIT);

            state.primaryEngine = this.multiplyExpressions(unit, state.primaryEngine);

            return;

        }

    }

    private Expression evaluateWithFallback(Expression base, DecimalResult numerator, DecimalResult denominator) {

        BigDecimal numeratorValue = NodeUtils.getNumberValue(numerator);
        BigDecimal denominatorValue = NodeUtils.getNumberValue(denominator);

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
            if(error.getError() != CalculatorError.COMPUTATION_LIMIT) {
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
        if(!NodeUtils.isPureNumeric(value)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }

        BigDecimal result = NodeUtils.getNumberValue(this.simplify2(value));

        for(int index = 1; index < values.size(); ++index) {

            value = (Expression)values.get(index);

            if(!NodeUtils.isPureNumeric(value)) {
                throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
            }

            result = this.engine.gcd(result, NodeUtils.getNumberValue(this.simplify2(value)));

        }

        return NodeUtils.fromDecimal(result);

    }
    
  
    private Expression collectTerms(Expression expr, boolean withDecimal) {


        BigDecimal multiple = BigDecimal.ONE;
        int termCount = this.countTerms(expr);
        Expression product = NodeUtils.fromDecimal(BigDecimal.ONE);
        SelectionState2 selection = new SelectionState2(expr, 0);


        for(int term = 0; term < termCount; ++term) {

            selection.setPosition(term);
        
            // Only terms whose decimal-argument status equals withDecimal take part.
            if(this.hasDecimalArg(selection) != withDecimal) {
                continue;
            }

            RationalParts parts = this.getTermParts(selection);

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
                    
                   CalcCommand factor = this.getOperand(selection, operand);

                   if(!NodeUtils.isUnarySign(factor)) {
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
        TrigResult polar;

        if(!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        } 

        
        baseValue = this.simplify2(base);
        exponentValue = this.simplify2(exponent);

        baseReal = NodeUtils.getNumeratorValue(baseValue);
        baseImaginary = NodeUtils.getDenominatorValue(baseValue);

        polar = this.toComplexValue(baseValue, TrigonometricMode.RADIAN); 

        exponentReal = NodeUtils.getNumeratorValue(exponentValue);
        exponentImaginary = NodeUtils.getDenominatorValue(exponentValue);
        
        BigDecimal modulusSquared = this.engine.add2(baseReal.multiply(baseReal), baseImaginary.multiply(baseImaginary));

        // The second summand is multiplied by DecimalMath.ZERO, so only exponentReal times the
        // polar denominator contributes to the angle.
        angle = this.engine.add2(this.engine.multiply2(exponentReal, polar.denominator), DecimalMath.ZERO.multiply(this.engine.multiply2(exponentImaginary, this.engine.evaluateStrict(modulusSquared))));
        
        // Half the real exponent is applied to the squared modulus, which gives |base|^re without
        // taking a square root. For example 3+4i with re=2 gives 25^1, which is 25.
        magnitude = this.engine.powerUnbounded(modulusSquared, exponentReal.divide(DecimalMath.TWO));

        // e raised to (-im * polar.denominator) scales the magnitude by the imaginary part of the
        // exponent.
        damping = this.engine.powerUnbounded(DecimalMath.E_CONST, this.engine.multiply2(exponentImaginary.negate(), polar.denominator));

        return this.multiplyExpressions(this.multiplyExpressions(this.add3(NodeUtils.fromDecimal(this.engine.sine(angle, TrigonometricMode.RADIAN)), 
        this.multiplyExpressions(NodeUtils.fromDecimal(this.engine.cosine(angle, TrigonometricMode.RADIAN)), 
        this.createUndefinedNode())), NodeUtils.fromDecimal(magnitude)), NodeUtils.fromDecimal(damping));
        
    }

   

    private OperandFactory splitCoefficient(Expression divisor, Expression expr) {

        Expression exponent = null;
        
        if((expr instanceof CalcCommand)) {

            CalcCommand command = (CalcCommand)expr;
            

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

        DecimalResult countValue = NodeUtils.fromDecimal(BigDecimal.valueOf((long)count));
        OperandFactory result = new OperandFactory(this, null);
        // When the expr was a power and at least one divisor came out, the count is scaled by the
        // original exponent.
        if(!NodeUtils.isZeroValue(countValue) && exponent != null) {
            
            if(!NodeUtils.isOneValue(expr)) {
                result.rightValue = this.buildOp(expr, exponent);
            } else {
                result.rightValue = expr;
            }
           
            result.leftValue = this.multiplyExpressions(countValue, exponent);
           

        } else {
            result.leftValue = NodeUtils.fromDecimal(BigDecimal.valueOf((long)count));
           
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
        if((NodeUtils.isNumberNode(base) && ((DecimalResult)base).isNegative() || NodeUtils.isFraction(base) && NodeUtils.getNumerator(base).isNegative())
                && (NodeUtils.isNumberNode(exponent) && !this.engine.isInteger(NodeUtils.getNumberValue(exponent)) || NodeUtils.isFraction(exponent))) {

            // In EXACT mode a fractional exponent with numerator 1, such as (-8)^(1/3), is not
            // deferred.
            if(this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT && NodeUtils.isFraction(exponent)
                    && NodeUtils.getNumberValue(NodeUtils.getNumerator(exponent)).compareTo(BigDecimal.ONE) == 0) {
                return false;
            }

            if(this.approximate) {
                return true;
            }

            return false;

        } else if(this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.EXACT) {
            return false;
        } else if(!NodeUtils.containsVariable(base) && !NodeUtils.containsVariable(exponent)) {
            // Outside EXACT mode, constant expressions are deferred whenever either side contains
            // a negative value.
            return NodeUtils.containsNegative(base) || NodeUtils.containsNegative(exponent);
         } else {
            return false;
         }

    }


    public Expression exactRoot(Expression expr) {

        if(!NodeUtils.isPureNumeric(expr)) {

            if(NodeUtils.hasNoVariables(expr)) {
                throw new CalculatorException(CalculatorError.MATH_ERROR);
            }


            // A non-numeric expression that still has no variables cannot be evaluated, so it
            // throws MATH_ERROR. An expression with variables is kept symbolic as a FACTORIAL
            // node.
            return NodeUtils.makeUnary(CalculatorCommand.FACTORIAL , expr.copy(false));
        }
        
        DecimalMath math = DecimalMath.getInstance();
        BigDecimal value = NodeUtils.getNumberValue(this.simplify2(expr));
        
        // Only positive integers below Integer.MAX_VALUE take the centralBinomial path. Zero,
        // negative, fractional and very large values fall through to math.factorial.
        if(value.compareTo(BigDecimal.ZERO) > 0 && value.subtract(math.floor(value)).compareTo(DecimalMath.ZERO) == 0 && value.compareTo(BigDecimal.valueOf(2147483647L)) == -1) {
            return this.centralBinomial(NodeUtils.fromDecimal(value.add(DecimalMath.ZERO)));
        }

        return NodeUtils.fromDecimal(math.factorial(value));

    }

    private BigDecimal extractConstant(Expression expr) {

        if(NodeUtils.isNumberNode(expr)) {

            BigDecimal value = NodeUtils.getNumberValue(expr);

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



    private RationalParts findPowerPair(Expression base, Expression exponent, int degree) {

        int termCount = this.countTerms(exponent);
        boolean numeric = NodeUtils.isNumberOrFraction(base);
        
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
                return new RationalParts(rounded, BigDecimal.ONE);

            } else if(this.engine.isInteger(quotient)) {
                return new RationalParts(coefficient, magnitude);
            }


        }
        
        
        return null;

    }

    public Expression resolveVariable(String name) {

        if(ElementEntry.isConstantKey(name)) {

            return NodeUtils.fromDecimal(ConstantCatalog.findEntry(name).getValue());

        } else {

            ModuleEntry entry = AppContext.getInstance().getState().findModuleEntry(name);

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
                CalcCommand variable = new CalcCommand();
                variable.setCommand(CalculatorCommand.VARIABLE);
                variable.setTag(name);
                return variable;

            }

        } 
    
    }

    private Expression productOfTerms(Expression expr) {

        // In NONE mode the common factor is always 1, so nothing gets factored out.
        if(this.getEffectiveReduceMode() == ExpressionEngine$ReduceMode.NONE) {
            return NodeUtils.fromDecimal(BigDecimal.ONE);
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

            Expression number = NodeUtils.fromDecimal(coefficient);
            selection = new SelectionState2(number, 0);
            selection = this.multiplyBy(selection, magnitude);
          
            return selection.getOwner();

        } catch (CalculatorException error) {
            return NodeUtils.fromDecimal(BigDecimal.ONE);
        }

      
    }


    private boolean isPermutationOf(Expression first, Expression second) {

        if(this.countTerms(first) != 1) {
            return false;
        } else if(this.countTerms(second) != 1) {
            return false;
        }

        SelectionState2 firstSelection = new SelectionState2(first, 0);
        RationalParts firstParts = this.getTermParts(firstSelection);
        SelectionState2 secondSelection = new SelectionState2(second, 0);
        RationalParts secondParts = this.getTermParts(secondSelection);
        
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

                CalcCommand operand = this.getOperand(secondSelection, index);
                boolean found = false;
                
                for(int candidate = 0; candidate < firstCount; ++candidate) {

                    CalcCommand other = this.getOperand(firstSelection, candidate);

                    if(used.get(candidate) == null && other.matchesComparison(operand, AbstractNode$ComparisonType.EQUAL)) {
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
            
            CalcCommand operand = this.getOperand(selection, index);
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
                RationalParts parts = this.findPowerPair(base, exponent, degree);
                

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

        if(!NodeUtils.isPureNumeric(value)) {
            throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        }

        BigDecimal result = NodeUtils.getNumberValue(this.simplify2(value));
     

        for(int index = 1; index < values.size(); ++index) {

            value = (Expression)values.get(index);
            
            if(!NodeUtils.isPureNumeric(value)) {
                throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
            }

            // This is a running lcm over all values. For example 4, 6 and 10 give 60.
            result = this.engine.lcm(result, NodeUtils.getNumberValue(this.simplify2(value)));

        }

        return NodeUtils.fromDecimal(result);

    }


    private void extractFactor(Expression expr, OperandFactory factor) {

        int index = 0;
        
        SelectionState2 selection = new SelectionState2(factor.rightValue, 0);
        int count = this.countOperands(selection);
        
        while(index < count) {

            CalcCommand operand = this.getOperand(selection, index);
            Expression base = this.normalizeCommand(operand);
            Expression exponent = this.toReduced(operand, this.isNotMatching(selection, index));

            if(!base.matchesComparison(expr, AbstractNode$ComparisonType.EQUAL)) {
                ++index;
                continue;
            }

            // first matching base: move its exponent over and drop the factor
            factor.leftValue = this.add3(factor.leftValue, exponent);
            factor.rightValue = this.removeTerm(selection, index);
                
            // If removing the factor left nothing, the remainder becomes 1, so rightValue is never
            // null.
            if(factor.rightValue == null) {
                factor.rightValue = NodeUtils.fromDecimal(BigDecimal.ONE);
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

      
        TrigResult trig = this.toComplexValue(expr, TrigonometricMode.RADIAN); 

        return this.evaluateAt(this.zeroValue(), this.multiplyExpressions(this.createUndefinedNode(), NodeUtils.fromDecimal(trig.denominator)));

    }

    private Expression applyOperator(CalculatorCommand command, Expression base, Expression argument) {
        
        // In strict mode any log other than LN becomes a quotient of simplified argument over
        // base, with base 10 used for LOG10.
        if(this.strictMode && command != CalculatorCommand.LN) {
            
            Expression logBase = command == CalculatorCommand.LOG10 ? NodeUtils.fromDecimal(BigDecimal.TEN) : base;

            // change of base: log(argument) / log(base)
            return this.appendDivisor(this.simplify(argument), this.simplify(logBase));

        } else if(command == CalculatorCommand.LOG10) {
            return NodeUtils.makeUnary(CalculatorCommand.LOG10, argument);
        } else {

            if(command == CalculatorCommand.LOG_BASE) {
              return NodeUtils.makeBinary(CalculatorCommand.LOG_BASE , base, argument);
            }
            
            return NodeUtils.makeUnary(CalculatorCommand.LN, argument);
        }
        
    }

    public Expression combineWithRotation(Expression radius, Expression angle, TrigonometricMode mode) {

        // The result is r*cos(angle) + i*r*sin(angle), which needs approximate mode.
        if(!this.isApproximate()) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }

        Expression real = this.multiplyExpressions(radius, this.cosine(angle, mode));
        Expression imaginary = this.multiplyExpressions(radius, this.sine(angle, mode));
        return this.add3(real, this.multiplyExpressions(this.createUndefinedNode(), imaginary));
    }


}

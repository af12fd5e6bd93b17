/*
 * Evaluates an expression tree to a double by recursive dispatch on node kind. Number nodes yield
 * their value. Sequences of operands and infix commands reduce on two stacks by precedence.
 * Command nodes branch on child count: zero for constants and variables, one for functions, two
 * for root, power and log. Trigonometric inputs are converted from angleMode to radians. An
 * overflowed flag decides whether an infinite result passes or raises MATH_ERROR;
 * ArithmeticException also maps to MATH_ERROR, and unknown commands raise SYNTAX_ERROR.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
Evaluates an expression tree to a double, honouring the configured
angle mode and a table of named variables.
*/
public final class ExpressionEvaluator {

    public static double HALF_PI = 1.5707963267948966;

    /**
     * tan results beyond plus or minus this bound are clamped to infinity and flagged as
     * overflowed.
     */
    private static double OVERFLOW_LIMIT = 1e15;

    private TrigonometricMode angleMode;
    /**
     * Scoped to one evaluate call; each call saves the caller's value and ORs it back on normal
     * return.
     */
    private boolean overflowed;
    /**
     * Holds name to Double; putVariable autoboxes and evalLeaf casts back.
     */
    private Map variables = new HashMap();

    // ---- Accessors -------------------------------------------------------

    public TrigonometricMode getAngleMode() { return angleMode; }
    public void setAngleMode(TrigonometricMode angleMode) { this.angleMode = angleMode; }

    public void putVariable(String name, double value) { variables.put(name, value); }
    public void clearVariables() { variables.clear(); }
    /**
     * Clears only the variables; angleMode and overflowed are left as they are.
     */
    public void reset() { clearVariables(); }

    // ---- Binary operators ------------------------------------------------

    private double applyBinary(double left, CalculatorCommand operator, double right) {
    	switch (operator) {
        	case ADD: return left + right;
            case SUBTRACT: return left - right;
            case MULTIPLY: return left * right;
            case DIVIDE:
                if (right == 0) overflowed = true;
                return left / right;
            case MOD: return mod(left, right);
            default: throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
        }
    }

    private double evalBinary(CommandNode node) {
        CalculatorCommand operator = node.getCommand();
        double left = evaluate(node.getChildAt(0));
        double right = evaluate(node.getChildAt(1));
        switch(operator) {
            // Child 0 is the index and child 1 the radicand: children 3 and 8 give 8^(1/3) = 2.
            case ROOT: return root(right, left);
            case POWER: return Math.pow(left, right);
            // Child 0 is the base: children 2 and 8 give ln 8 / ln 2 = 3.
            case LOG_BASE: return logBase(left, right);
            default: throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
        }
    }

    // ---- Unary operators -------------------------------------------------
    // Maps each unary CalculatorCommand to its function.

    private double evalUnary(CommandNode node) {
        CalculatorCommand operator = node.getCommand();
        double argument = evaluate(node.getChildAt(0));
        switch (operator) {
            case SQUARE: return Math.pow(argument, 2.0);
            case CUBE: return Math.pow(argument, 3.0);
            case SQUARE_ROOT: return root(argument, 2);
            case CUBE_ROOT: return Math.cbrt(argument);
            // Unlike DIVIDE, this sets no flag, so a zero argument yields Infinity and the
            // enclosing evaluate raises MATH_ERROR.
            case RECIPROCAL: return 1 / argument;
            case COS: return cosOf(argument);
            case SIN: return sinOf(argument);
            case TAN: return tanOf(argument);
            case FLOOR: return Math.signum(argument);
            case ABS: return Math.abs(argument);
            // The inverse trig results are returned in radians; angleMode is not applied to them.
            case ARCTAN: return Math.atan(argument);
            case ARSINH: return asinh(argument);
            case ARCSIN: return Math.asin(argument);
            case ARCCOS: return Math.acos(argument);
            case SINH: return Math.sinh(argument);
            case TANH: return Math.tanh(argument);
            case COSH: return Math.cosh(argument);
            case NEGATE: return -argument;
            case LN: return Math.log(argument);
            case LOG: return Math.log10(argument);
            case POWER_OF_TEN: return Math.pow(10, argument);
            case EXP: return Math.exp(argument);
            case ARCOSH: return acosh(argument);
            // At argument 1 the quotient is Infinity, so ln gives Infinity and evaluate raises
            // MATH_ERROR.
            case ARTANH: return Math.log((1+argument)/(1-argument))/2;
            // These conversions use fixed units and ignore angleMode.
            case GRADIANS_TO_DEGREES: return convertTo(argument, TrigonometricMode.GRADIANS, TrigonometricMode.DEGREES);
            case RADIANS_TO_DEGREES: return convertTo(argument, TrigonometricMode.RADIANS, TrigonometricMode.DEGREES);
            case RADIANS_TO_GRADIANS: return convertTo(argument, TrigonometricMode.RADIANS, TrigonometricMode.GRADIANS);
            case GRADIANS_TO_RADIANS: return convertTo(argument, TrigonometricMode.GRADIANS, TrigonometricMode.RADIANS);
            case DEGREES_TO_RADIANS: return convertTo(argument, TrigonometricMode.DEGREES, TrigonometricMode.RADIANS);
            case DEGREES_TO_GRADIANS: return convertTo(argument, TrigonometricMode.DEGREES, TrigonometricMode.GRADIANS);
            default: throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
        }
    }

    // ---- Leaf nodes (constants, variables) --------------------------------

    private double evalLeaf(CommandNode node) {
	CalculatorCommand operator = node.getCommand();
        switch(operator) {
        	case VARIABLE: {
        		String key = node.getTag();
        		Double value = (Double)variables.get(key);
        		// A name never passed to putVariable raises SYNTAX_ERROR.
        		if (value == null)
        			throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
                return value;
        	} case PI: return NumericEngine.PI.doubleValue();
            case EULER: return NumericEngine.E_CONST.doubleValue();
            default: throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
        }
    }

    // ---- Numeric/constant field leaf -------------------------------------

    private double evalConstant(EditableNumber number) {
        return number.getValue().doubleValue();
    }

    // ---- Sequence evaluation ---------------------------------------------

    private double evaluateSequence(ExpressionSequence sequence) {
        List values = new ArrayList();
        List commands = new ArrayList();
        // A leading fraction node contributes zero.
        if (CommandFactory.isBlankNode(sequence.getNode(0))) {
            values.add(0.0);
        } else {
            values.add(evaluate(sequence.getNode(0)));
        }
        commands.add(sequence.getCommand(0));
        int i;
        for (i = 1; i + 1 < sequence.getChildCount(); ++i) {
            CalculatorCommand command = sequence.getCommand(i);
            values.add(evaluate(sequence.getNode(i)));
            reduceStacks(values, commands, command);
            commands.add(command);
        }
        values.add(evaluate(sequence.getNode(sequence.getChildCount() - 1)));
        reduceStacks(values, commands, CalculatorCommand.END);
        return ((Double)values.get(0)).doubleValue();
    }

    /**
     * Ties also reduce, which makes operators left-associative: for 8-3-2, the second minus first
     * reduces 8-3 to 5, and END then gives 5-2 = 3.
     */
    private void reduceStacks(List values, List commands, CalculatorCommand next) {
        // Pop-and-apply operators of at least the next one's precedence;
        // END reduces everything.
        while (values.size() > 1) {
            CalculatorCommand last = (CalculatorCommand)commands.get(commands.size() - 1);
            if (last.getPrecedence() < next.getPrecedence() && next != CalculatorCommand.END) break;
            double right = (double)values.get(values.size() - 1);
            double left = (double)values.get(values.size() - 2);
            double result = applyBinary(left, last, right);
            values.remove(values.size() - 1);
            values.remove(values.size() - 1);
            commands.remove(commands.size() - 1);
            // Adding at index size() pushes the result onto the top of the value stack.
            values.add(values.size(), result);
        }
    }

    // ---- Top-level evaluate() --------------------------------------------

    private double evalByArity(CommandNode node) {
        // Nodes with three or more children raise SYNTAX_ERROR.
        switch (node.getChildCount()) {
            case 0: return evalLeaf(node);
            case 1: return evalUnary(node);
            case 2: return evalBinary(node);
        } throw new CalculatorException(CalculatorError.SYNTAX_ERROR);
    }

    private double dispatch(Expression expression) {
		if (CommandFactory.isNumberNode(expression))return evalConstant((EditableNumber)expression);
    	if (CommandFactory.isSequenceNode(expression))
            return evaluateSequence((ExpressionSequence)expression);
        if (CommandFactory.isCommandNode(expression))return evalByArity((CommandNode)expression);
        if (CommandFactory.isBlankNode(expression))
            Check.fail(ExpressionProcessor.decodeString("") + expression.toString());
        else if (CommandFactory.isWrapperNode(expression))
            Check.fail(Version.xorDecode("") + expression.toString());
        // The NaN return below is reached only if Check.fail returns normally.
        Check.fail(ExpressionProcessor.decodeString("") + expression.toString());
        return Double.NaN;
    }

    public double evaluate(Expression root) {
        boolean outerOverflowed = overflowed; // a nested call keeps its caller's overflow
        overflowed = false;
        try {
            double result = dispatch(root);
            // An infinity with no flagged cause, such as a reciprocal of zero, becomes MATH_ERROR.
            if ((overflowed == false) &&
                    (Double.isInfinite(result) == true)) {
                    throw new CalculatorException(CalculatorError.MATH_ERROR);
            }
            // Inner overflow flows outward. In degrees, 1+tan(90) sets the flag inside the nested
            // call, so the outer call returns Infinity instead of throwing.
            overflowed |= outerOverflowed;
            return result;
        } catch (ArithmeticException e) {
            throw new CalculatorException(CalculatorError.MATH_ERROR);
        }
    }

    // ---- Trig helpers ----------------------------------------------------

    private double tanOf(double x) {
        double value = Math.tan(convertTo(x, angleMode, TrigonometricMode.RADIANS));
        // In degrees, tan(90) takes Math.tan of the double nearest π/2, about 1.6e16, which is
        // clamped to +Infinity.
        if (value > OVERFLOW_LIMIT) {
        	overflowed = true;
            value = Double.POSITIVE_INFINITY;
        } else if (value < -OVERFLOW_LIMIT) {
        	overflowed = true;
        	value = Double.NEGATIVE_INFINITY;
        }
        return value;
    }
    private double cosOf(double x) { return Math.cos(convertTo(x, angleMode, TrigonometricMode.RADIANS)); }
    private double sinOf(double x) { return Math.sin(convertTo(x, angleMode, TrigonometricMode.RADIANS)); }


    /**
     * Computes a^(1/x); x = 2 is a square root, and a negative a then gives NaN.
     */
    private static double root(double a, double x) { return Math.pow(a, 1/x); }

    public static double logBase(double a, double x) { return Math.log(x)/Math.log(a); }

    /**
     * At x = 1 this is ln(1 + 0) = 0.
     */
    public static double acosh(double x) { return Math.log(x + root(x*x - 1, 2)); }
    public static double asinh(double x) { return Math.log(x + root(x*x + 1, 2)); }

    private double mod(double dividend, double divisor) {
    	// Java's % keeps the dividend's sign, and only a negative remainder is shifted: mod(-7, 3)
    	// turns -1 into 2, while mod(7, -3) stays 1.
    	double q = dividend % divisor;
        return q < 0 ? q + divisor : q;
    }

    // ---- Rounding & angle conversion -------------------------------------

    public static double roundToDigits(double value, int digits) {
        return roundSignificant(value, digits);
    }

    public static double roundSignificant(double value, int digits) {
        BigDecimal bd = new BigDecimal(value);
        // BigDecimal(double) is the exact binary value, and precision minus scale counts the
        // digits before the point. For 123.456 with 4 digits the scale is 1, giving 123.5; for
        // 0.001234 that count is -2, so 2 digits gives scale 4 and 0.0012.
        return bd.setScale(digits - (bd.precision() - bd.scale()), RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Degrees to gradians multiplies by 10/9, so 90 becomes 100. Radians scale by 180/π or 200/π.
     * The final line covers gradians to radians.
     */
    private static double convertTo(double value, TrigonometricMode from, TrigonometricMode to) {
        if (from == to) return value;
        if (from == TrigonometricMode.DEGREES) {
            if (to == TrigonometricMode.RADIANS) return value * Math.PI / 180;
            return value * 10 / 9;
        }
        if (from == TrigonometricMode.RADIANS) {
            double m = (to == TrigonometricMode.DEGREES) ? 180 : 200;
            return value * m / Math.PI;
        }
        if (to == TrigonometricMode.DEGREES) return value * 9 / 10;
        return value * Math.PI / 200;
    }
}

/*
 * Computes symbolic derivatives of expression trees with respect to a named variable, building
 * every result through an ExpressionSimplifier that must be set first. evaluate dispatches on node
 * kind: numbers give zero, leaf commands give zero or one, single-argument functions use the chain
 * rule through evaluateUnary, powers and roots go through evaluateFunction, and flat operator
 * sequences are folded by precedence using a value stack and a parallel derivative stack.
 * evaluateWithLimit differentiates and then substitutes a given value for the variable.
 * toXorString is a standalone pairwise XOR transform of a string.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ExpressionEvaluator2 {

    public static final String EMPTY = "";
    /**
     * Null until setEngine is called; each differentiation step depends on it.
     */
    private ExpressionSimplifier engine;
    /**
     * Only stored and returned here; no differentiation step reads it.
     */
    private TrigonometricMode angleMode;

    // derivative of the outer function with respect to its argument
    private Expression evaluateUnary(CommandNode expr, String derivVar) {
        // Returns only dF/du for the outer function; evaluateCommand multiplies it by the inner
        // argument's derivative to finish the chain rule.
        CalculatorCommand cmd = expr.getCommand();
        Expression arg = expr.getChildAt(0);

        switch (cmd) {

            // e^u is its own derivative, so the node itself is returned.
            case EXP:
                return expr;

            // For 10^u the node is multiplied by ln 10.
            case POWER_OF_TEN: {
                CommandNode lnTen = CommandFactory.makeUnary(CalculatorCommand.LN, CommandFactory.fromDecimal(BigDecimal.TEN));
                return engine.multiplySimplified(expr, lnTen);
            }

            case LN:
                return engine.reciprocal2(arg);

            // LOG divides 1/u by ln 10.
            case LOG: {
                CommandNode lnTen = CommandFactory.makeUnary(CalculatorCommand.LN, CommandFactory.fromDecimal(BigDecimal.TEN));
                return engine.appendDivisor(engine.reciprocal2(arg), lnTen);
            }

            // Child 0 is the base and child 1 the argument, giving 1/(value·ln base);
            // evaluateCommand sends LOG_BASE here only when the base holds no variables.
            case LOG_BASE: {
                Expression base = expr.getChildAt(0);
                Expression value = expr.getChildAt(1);
                CommandNode lnBase = CommandFactory.makeUnary(CalculatorCommand.LN, base);
                return engine.appendDivisor(engine.reciprocal2(value), lnBase);
            }

            case SIN:
                return CommandFactory.makeUnary(CalculatorCommand.COS, arg);

            case COS:
                return engine.negate(CommandFactory.makeUnary(CalculatorCommand.SIN, arg));

            // TAN gives 1 + tan²u, formed by squaring the node itself.
            case TAN: {
                Expression square = engine.multiplySimplified(expr, expr);
                return engine.add3(CommandFactory.fromDecimal(BigDecimal.ONE), square);
            }

            // differentiateAt is the call applyOperator uses for subtraction, so factor is 1 − u²;
            // it is then passed to substitute with 2 before the reciprocal is taken.
            case ARCSIN: {
                Expression factor = engine.differentiateAt(CommandFactory.fromDecimal(BigDecimal.ONE), engine.multiplySimplified(arg, arg));
                return engine.reciprocal2(engine.substitute(factor, CommandFactory.fromDecimal(NumericEngine.TWO)));
            }

            case ARCCOS: {
                Expression factor = engine.differentiateAt(CommandFactory.fromDecimal(BigDecimal.ONE), engine.multiplySimplified(arg, arg));
                return engine.negate(engine.reciprocal2(engine.substitute(factor, CommandFactory.fromDecimal(NumericEngine.TWO))));
            }

            // ARCTAN gives 1 / (1 + u²).
            case ARCTAN: {
                Expression factor = engine.add3(CommandFactory.fromDecimal(BigDecimal.ONE), engine.multiplySimplified(arg, arg));
                return engine.reciprocal2(factor);
            }

            case SINH:
                return CommandFactory.makeUnary(CalculatorCommand.COSH, arg);

            case COSH:
                return CommandFactory.makeUnary(CalculatorCommand.SINH, arg);

            // TANH gives 1 / cosh²u, with cosh u built by hyperbolicCosine.
            case TANH: {
                Expression inner = engine.hyperbolicCosine(arg);
                Expression square = engine.multiplySimplified(inner, inner);
                return engine.reciprocal2(square);
            }

            case ARSINH: {
                Expression factor = engine.add3(engine.multiplySimplified(arg, arg), CommandFactory.fromDecimal(BigDecimal.ONE));
                return engine.reciprocal2(engine.substitute(factor, CommandFactory.fromDecimal(NumericEngine.TWO)));
            }

            // ARCOSH subtracts in the other order, u² − 1, where ARCSIN uses 1 − u².
            case ARCOSH: {
                Expression factor = engine.differentiateAt(engine.multiplySimplified(arg, arg), CommandFactory.fromDecimal(BigDecimal.ONE));
                return engine.reciprocal2(engine.substitute(factor, CommandFactory.fromDecimal(NumericEngine.TWO)));
            }

            // ARTANH gives 1 / (1 − u²) with no substitute step.
            case ARTANH: {
                Expression factor = engine.differentiateAt(CommandFactory.fromDecimal(BigDecimal.ONE), engine.multiplySimplified(arg, arg));
                return engine.reciprocal2(factor);
            }

            default:
                throw new CalculatorException(CalculatorError.UNSUPPORTED);
        }
    }

    /**
     * values and derivatives always have equal length and operators one fewer; while two values
     * remain and the last operator binds at least as tightly as nextCommand, or nextCommand is
     * END, the top two values fold into one. For 2 + 3 × x, if × ranks above +, the + waits at ×
     * and at END × folds first, then +.
     */
    private void reduceStacks(List values, List derivatives, List operators, CalculatorCommand nextCommand, String derivVar) {
        while (values.size() > 1 && (((CalculatorCommand) operators.get(operators.size() - 1)).getPrecedence() >= nextCommand.getPrecedence() || nextCommand == CalculatorCommand.END)) {
            int n = values.size();
            int m = operators.size();
            Expression left = (Expression) values.get(n - 2);
            Expression dLeft = (Expression) derivatives.get(n - 2);
            Expression right = (Expression) values.get(n - 1);
            Expression dRight = (Expression) derivatives.get(n - 1);
            CalculatorCommand cmd = (CalculatorCommand) operators.get(m - 1);
            // The combined value and its derivative are both built from the entries before any are
            // removed.
            Expression combined = applyOperator(left, cmd, right);
            Expression combinedDerivative = combineTerms(left, dLeft, cmd, right, dRight, derivVar);
            // Removing index n−1 before n−2 keeps the second index valid; the combined entry then
            // goes back at n−2.
            values.remove(n - 1);
            values.remove(n - 2);
            operators.remove(m - 1);
            values.add(n - 2, combined);
            derivatives.remove(n - 1);
            derivatives.remove(n - 2);
            derivatives.add(n - 2, combinedDerivative);
        }
    }

    /**
     * Unit-power wrappers are unwrapped here as in applyOperator, so value and derivative see the
     * same operands; a null derivative is computed now, so an operand is differentiated only when
     * it is first folded.
     */
    private Expression combineTerms(Expression left, Expression dLeft, CalculatorCommand op, Expression right, Expression dRight, String derivVar) {
        if (CommandFactory.isUnitPower(left)) left = CommandFactory.getSecondaryArgument((CommandNode) left);
        if (CommandFactory.isUnitPower(right)) right = CommandFactory.getSecondaryArgument((CommandNode) right);
        if (dLeft == null) dLeft = evaluate(left, derivVar);
        if (dRight == null) dRight = evaluate(right, derivVar);

        switch (op) {

            case MULTIPLY: // left * dRight + dLeft * right
                Expression first = engine.multiplySimplified(left, dRight);
                Expression second = engine.multiplySimplified(dLeft, right);
                return engine.add3(first, second);

            case SUBTRACT: // dLeft - dRight
                return engine.differentiateAt(dLeft, dRight);

            case ADD: // dLeft + dRight
                return engine.add3(dLeft, dRight);

            case DIVIDE: // (dLeft * right - left * dRight) / (right^2)
                Expression product = engine.multiplySimplified(dLeft, right);
                Expression difference = engine.differentiateAt(product, engine.multiplySimplified(left, dRight));
                // The quotient rule's denominator is right multiplied by itself.
                Expression denominator = engine.multiplySimplified(right, right);
                return engine.appendDivisor(difference, denominator);

            default:
                throw new CalculatorException(CalculatorError.UNSUPPORTED);
        }
    }

    private Expression applyOperator(Expression left, CalculatorCommand op, Expression right) {
        if (CommandFactory.isUnitPower(left)) left = CommandFactory.getSecondaryArgument((CommandNode) left);
        if (CommandFactory.isUnitPower(right)) right = CommandFactory.getSecondaryArgument((CommandNode) right);

        switch (op) {

            case MULTIPLY: // left * right
                return engine.multiplySimplified(left, right);

            case SUBTRACT: // left - right
                return engine.differentiateAt(left, right);

            case ADD: // left + right
                return engine.add3(left, right);

            case DIVIDE: // left / right
                Expression cauchy = engine.appendDivisor(left, right);
                return cauchy;

            default:
                throw new CalculatorException(CalculatorError.UNSUPPORTED);
        }
    }

    /**
     * The sequence alternates nodes and commands: node i is followed by command i, and the last
     * node has none.
     */
    private Expression evaluateSequence(ExpressionSequence seq, String derivVar) {
        List<Expression> values = new ArrayList<Expression>();
        List<Expression> derivativeNodes = new ArrayList<Expression>();
        List<CalculatorCommand> operators = new ArrayList<CalculatorCommand>();

        // A blank leading node is read as zero, so a sequence opening with an operator still has a
        // left operand.
        if (CommandFactory.isBlankNode(seq.getNode(0))) {
            values.add(CommandFactory.fromDecimal(BigDecimal.ZERO));
        } else {
            values.add(seq.getNode(0));
        }

        // derivatives are computed lazily while the stacks are reduced
        derivativeNodes.add(null);
        // The first operator is pushed unreduced since only one value exists yet.
        operators.add(seq.getCommand(0));
        int last = seq.getChildCount() - 1;
        // Each middle node is pushed with a null derivative, then earlier operators binding at
        // least as tightly as op fold before op is pushed.
        for (int i = 1; i < last; i++) {
            CalculatorCommand op = seq.getCommand(i);
            values.add(seq.getNode(i));
            derivativeNodes.add(null);
            reduceStacks(values, derivativeNodes, operators, op, derivVar);
            operators.add(op);
        }
        values.add(seq.getNode(last));
        derivativeNodes.add(null);
        // END folds every remaining operator, leaving one value and one derivative; index 0 of the
        // derivative list is the result.
        reduceStacks(values, derivativeNodes, operators, CalculatorCommand.END, derivVar);
        return (Expression) derivativeNodes.get(0);
    }

    private Expression evaluate(Expression expr, String derivVar) {

        // Checks run number, sequence, command in that order; blank, wrapper and any other node go
        // to Check.fail, and null is returned if that call comes back.
        if (CommandFactory.isNumberNode(expr)) return evaluateConstant((EditableNumber) expr, derivVar);
        if (CommandFactory.isSequenceNode(expr)) return evaluateSequence((ExpressionSequence) expr, derivVar);
        if (CommandFactory.isCommandNode(expr)) return evaluateCommand((CommandNode) expr, derivVar);
        if (CommandFactory.isBlankNode(expr))
            Check.fail(String.valueOf(BuildInfo.decodeString("") + expr.toString()));
        else if (CommandFactory.isWrapperNode(expr))
            Check.fail(String.valueOf(BuildInfo.decodeString("") + expr.toString()));
        Check.fail(String.valueOf(BuildInfo.decodeString("") + expr.toString()));
        return null;
    }

    private Expression evaluateLeaf(CommandNode expr, String derivVar) {
        CalculatorCommand cmd = expr.getCommand();

        switch (cmd) {
            case PI:
            case EULER:
            case ANSWER: // does not depend on the variable
                return CommandFactory.fromDecimal(BigDecimal.ZERO);

            case VARIABLE: // 1 only for the variable differentiated by
                return expr.getTag().equals(derivVar) ? CommandFactory.fromDecimal(BigDecimal.ONE) : CommandFactory.fromDecimal(BigDecimal.ZERO);

            default:
                throw new CalculatorException(CalculatorError.UNSUPPORTED);
        }
    }

    public void setEngine(ExpressionSimplifier engine) {
        this.engine = engine;
    }

    private Expression evaluateCommand(CommandNode expr, String derivVar) {
        CalculatorCommand cmd = expr.getCommand();
        int childCount = expr.getChildCount();

        // A command with no children is a constant or variable handled by evaluateLeaf.
        if (childCount == 0) return evaluateLeaf(expr, derivVar);

        // One-child functions, and LOG_BASE with a variable-free base, use the chain rule: dF/du
        // times the derivative of the last child.
        if (childCount == 1 || (cmd == CalculatorCommand.LOG_BASE && CommandFactory.hasNoVariables(expr.getChildAt(0)))) {
            Expression deriv = evaluateUnary(expr, derivVar); // dF/d(expr)
            return engine.multiplySimplified(deriv, evaluate(expr.getChildAt(childCount - 1), derivVar));
        }

        if (childCount == 2 && (cmd == CalculatorCommand.POWER || cmd == CalculatorCommand.ROOT)) {
            return evaluateFunction(expr, derivVar);
        }

        // A nested three-child DERIVATIVE node counts as constant and yields zero.
        if (childCount == 3 && cmd == CalculatorCommand.DERIVATIVE) {
            return CommandFactory.fromDecimal(BigDecimal.ZERO);
        }

        throw new CalculatorException(CalculatorError.UNSUPPORTED);
    }

    // derivative of a power whose base and exponent may both depend on the variable
    private Expression evaluateFunction(CommandNode expr, String derivVar) {
        CalculatorCommand cmd = expr.getCommand();
        // The secondary argument, named power, is the base and the primary, named arg, the
        // exponent; term1 is the base's derivative.
        Expression power = CommandFactory.getSecondaryArgument(expr);
        Expression arg = CommandFactory.getPrimaryArgument(expr);
        Expression term1 = evaluate(power, derivVar);

        // With exponent one the node equals its base, so the base's derivative is returned
        // directly.
        if (CommandFactory.isOneValue(arg)) return term1;

        // For ROOT the exponent is replaced by its reciprocal, so an n-th root of b is treated as
        // b^(1/n).
        if (cmd == CalculatorCommand.ROOT) arg = engine.reciprocal2(arg);

        Expression term2 = evaluate(arg, derivVar);
        Expression part1 = engine.appendDivisor(engine.multiplySimplified(term1, arg), power);
        Expression part2 = engine.multiplySimplified(CommandFactory.makeUnary(CalculatorCommand.LN, power), term2);
        Expression sum = engine.add3(part1, part2);
        // Result is b^e · (b'·e/b + ln b · e'); for x^2, term1 is 1 and term2 0, giving x^2 ·
        // (2/x).
        return engine.multiplySimplified(expr, sum);
    }

    private Expression evaluateConstant(EditableNumber expr, String derivVar) {
        // Every number is constant, so derivVar is ignored and zero returned.
        return CommandFactory.fromDecimal(BigDecimal.ZERO);
    }

    public ExpressionSimplifier getEngine() {
        return engine;
    }

    public TrigonometricMode getAngleMode() {
        return angleMode;
    }

    public void setAngleMode(TrigonometricMode mode) {
        this.angleMode = mode;
    }

    /**
     * Acts only on the engine passed in, not on this instance, so it is applied separately from
     * setEngine.
     */
    public static void configureEngine(ExpressionSimplifier engine) {
        engine.setReduceMode(ExpressionEngine$ReduceMode.FULL);
        engine.setResultComplexity(ExpressionEngine$ResultComplexity.SIMPLE);
        engine.setExactMode(false);
    }

    public Expression evaluateWithLimit(Expression expr, String variable, Expression value) {
        Expression result = evaluateExpression(expr, variable);
        // A null or blank value leaves the derivative symbolic.
        if (value != null && !CommandFactory.isBlankNode(value)) // substitute the value for the variable
            result = engine.substituteVariable(result, variable, value);
        return result;
    }

    public Expression evaluateExpression(Expression expr, String derivVar) {
        return evaluate(expr, derivVar);
    }

    /**
     * Walks the chars from the end two at a time, XORing the later char of each pair with 80 and
     * the earlier with 72; with an odd length the first char stands alone and gets 80. Applying it
     * twice returns the input, and a non-String argument fails the cast.
     */
    public static String toXorString(Object encoded) {
        char[] chars = ((String) encoded).toCharArray();
        for (int i = chars.length - 1; i >= 0; i--) {
            if (i - 1 >= 0)
                chars[i - 1] = (char) (chars[i - 1] ^ 72);
            chars[i] = (char) (chars[i] ^ 80);
            // With the loop's own decrement this moves i back two places per pass.
            i--;
        }

        return new String(chars);
    }
}

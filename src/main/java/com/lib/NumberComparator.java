/*
 * Computes symbolic antiderivatives and definite integrals of calculator expression trees, with a
 * numeric fallback. integrateNested sends each term of a sum through integrateExpression. That
 * method tries, in a fixed order, the registered rewrite rules, substitution, a by-parts step and
 * a logarithm form, and throws CalculatorError.F if none applies. integrateDefinite checks that
 * the bounds are numeric, tries the exact antiderivative at both bounds, and otherwise runs a
 * tanh-sinh quadrature over a decimal form of the integrand. The static block fills a shared
 * function map and an ordered rule list, and derives the quadrature tolerances from precision.
 * Instance fields hold the engine, a lazily built solver, the numeric evaluator and a recursion
 * depth counter, so calls on one instance must not overlap.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance needs setEngine before any integration, since the symbolic helpers call the engine
 * in display without a null check and getSolver hands that engine to the solver when it is first
 * built. setAngleMode should also be called before a definite integration, because the numeric
 * evaluator copies the mode on every call.
 */
public final class NumberComparator {

    public static final String EMPTY = "x";
    /**
     * Upper bound for the integer exponents accepted by isSimpleIntegral and isFreeOf, and the
     * source of exponentBound. It is a mutable static, so replacing it later changes those checks
     * but leaves exponentBound as it was computed at class load.
     */
    private static BigDecimal maxMagnitude = BigDecimal.valueOf(20L);
    /**
     * Maximum nesting depth for integrateNestedDepth, fixed when the class loads: 20 + 1 = 21.
     */
    private static final int exponentBound = maxMagnitude.intValue() + 1;
    private static BigDecimal limit = BigDecimal.valueOf(20L);
    private static BigDecimal minMagnitude = BigDecimal.valueOf(-20L);
    /**
     * Rule entries in registration order, filled by the static block through registerPattern and
     * registerStringPattern and passed whole to PatternMatcher.findWithRules by
     * integrateExpression.
     */
    private static List patternRules = new ArrayList();
    /**
     * Filled at the start of the static block and handed to every PatternRegistry builder call, so
     * its entries are already in place when the first rule is built.
     */
    private static Map functionMap = new HashMap();
    /**
     * Digits that numeric results are rounded to, set to 12 in the static block. The tolerances
     * below are computed from it only once, so a later change affects rounding and
     * hasFullPrecision but not epsilon, relTolerance, absTolerance or maxIterations.
     */
    public static int precision;

    /**
     * Target accuracy used to size the quadrature cutoff: 10^-16 with the default precision.
     */
    private static double epsilon;
    /**
     * Convergence threshold for the ratio test between quadrature levels: 10^-8, because -16 / 2
     * is integer division and gives -8.
     */
    private static double relTolerance;
    /**
     * Looser threshold, 10^-4, checked only when the quadrature runs out of levels.
     */
    private static double absTolerance;
    /**
     * Number of step halvings the quadrature may make. It equals the working precision, 16, so the
     * finest step actually summed is 2^-15.
     */
    private static int maxIterations;
    /**
     * Cap on workingPrecision; a double carries roughly 16 significant decimal digits.
     */
    private static final int MAX_PRECISION = 16;
    private static int workingPrecision;

    // Instance state
    private ExpressionSimplifier display;
    /**
     * Holds the engine's isIntegrable answer from the latest definite integration. It decides
     * whether the exact antiderivative is tried, and whether TB or na joins the list of commands
     * refused in the decimal integrand.
     */
    private boolean shiftFlag;
    /**
     * Decimal form of the integrand that evaluateAt hands to the numeric evaluator.
     * integrateDefiniteChecked sets it before sampling begins.
     */
    private Expression currentValue;
    /**
     * Solver created on first use by getSolver.
     */
    private ExpressionEvaluator2 result;
    /**
     * Name of the integration variable that evaluateAt binds to each sample point.
     */
    private String expression;
    /**
     * Numeric evaluator created by the first definite integration and reset for each later one.
     */
    private ExpressionEvaluator editor;
    private TrigonometricMode angleMode;

    /**
     * Number of integrateNestedDepth calls currently active. It is back to its earlier value once
     * each call returns or throws.
     */
    private int cursor = 0;

    static {
        // The function map is filled with decoded key and value strings before any rule is
        // registered, because every builder call below receives the map.
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        functionMap.put(ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        // registerStringPattern pairs a pattern string with a replacement string. registerPattern
        // adds a comparator object and an array of parameter strings. Both kinds are appended to
        // patternRules in the order written here.
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        // Rules with a comparator take one parameter string here; some later ones take two, three
        // or four.
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EqualityComparator2(), new String[]{SelectionState2.decode("")});
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EqualityComparator(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new PositiveResultOperator(), new String[]{SelectionState2.decode("")});
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new SumOfSquaresRule(), new String[]{SelectionState2.decode("")});
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EqualityOperation(), new String[]{SelectionState2.decode("")});
        // This rule and the next take three parameter strings, built by alternating the two
        // decoders.
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new SignCheckCommand(), new String[]{SelectionState2.decode(""), ExpressionProcessor.decodeString(""), SelectionState2.decode("")});
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new SignBranchOp(), new String[]{SelectionState2.decode(""), ExpressionProcessor.decodeString(""), SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new NonNegativeOperator(), new String[]{SelectionState2.decode(""), ExpressionProcessor.decodeString("")});
        // From here the two decoders swap roles: the pattern string comes from
        // SelectionState2.decode and the replacement from ExpressionProcessor.decodeString.
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        registerPattern(Pattern$Type.F, SelectionState2.decode(""), new SignFunction(), new String[]{ExpressionProcessor.decodeString(""), SelectionState2.decode(""), ExpressionProcessor.decodeString("")});
        registerStringPattern(Pattern$Type.F, SelectionState2.decode(""), ExpressionProcessor.decodeString(""));
        // Four parameter strings, built by alternating the two decoders.
        registerPattern(Pattern$Type.F, SelectionState2.decode(""), new SignEvaluator(), new String[]{ExpressionProcessor.decodeString(""), SelectionState2.decode(""), ExpressionProcessor.decodeString(""), SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new PositiveCheckFunction(), new String[]{SelectionState2.decode(""), ExpressionProcessor.decodeString("")});
        // Pattern from SelectionState2.decode with a comparator, unlike the rules around it, which
        // take their pattern from ExpressionProcessor.decodeString.
        registerPattern(Pattern$Type.F, SelectionState2.decode(""), new PositiveBalanceRule(), new String[]{ExpressionProcessor.decodeString(""), SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new PositiveSignRule(), new String[]{SelectionState2.decode("")});
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new PositiveCondition(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new PositiveRule(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ZeroResultRule2(), new String[]{SelectionState2.decode("")});
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ValueComparator(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EqualityRule(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ConditionValidator(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new LessThanComparator(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ValueMatchBase(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new NumberMatchRule(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new LessThanNode(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EvaluationRule(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ZeroCheckFunction(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new NodeComparator(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new SystemValueMatchCheck(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new VersionRule(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ValidateArgumentFunction(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new NotEqualZeroOperator(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EqualityCheckFunction(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EqualZeroOperator(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ValueMatchCheck(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ValueMatchDefault(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ValueComparator2(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EqualsCheckRule(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new EqualityCheckAltFunction(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), new ZeroResultRule(), new String[]{SelectionState2.decode("")});
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        registerStringPattern(Pattern$Type.F, ExpressionProcessor.decodeString(""), SelectionState2.decode(""));
        // Precision settings: tolerances derived from the working precision
        precision = 12;
        // 12 + 4 = 16 equals MAX_PRECISION, so the cap has no effect at the default; any precision
        // of 13 or more would still give 16.
        workingPrecision = Math.min(precision + 4, MAX_PRECISION);
        // 10^-16 for the default working precision of 16.
        epsilon = Math.pow(10.0, -workingPrecision);
        relTolerance = Math.pow(10.0, -workingPrecision / 2);
        absTolerance = Math.pow(10.0, -workingPrecision / 4);
        // Ties the number of quadrature levels to the working precision: 16 levels.
        maxIterations = workingPrecision;
    }

    /**
     * Builds the solver on first use and gives it the engine held at that moment. A later
     * setEngine does not reach a solver that already exists.
     */
    public ExpressionEvaluator2 getSolver() {
        if(result == null) {
            result = new ExpressionEvaluator2();
            result.setEngine(this.display);
        }
        return result;
    }


    /**
     * getSolver reads this field when it first creates the solver, so the engine should be set
     * before any integration.
     */
    public void setEngine(ExpressionSimplifier engine) {
        this.display = engine;
    }


    public ExpressionSimplifier getEngine() {
        return this.display;
    }


    public TrigonometricMode getAngleMode() {
        return this.angleMode;
    }


    /**
     * Read on each numeric integration, when the evaluator is created or reset.
     */
    public void setAngleMode(TrigonometricMode angleMode) {
        this.angleMode = angleMode;
    }

    public static BigDecimal getMaxMagnitude() {
        return maxMagnitude;
    }

    public static BigDecimal getMinMagnitude() {
        return minMagnitude;
    }

    public static boolean isWithinRange(Expression node, BigDecimal maxMagnitude, BigDecimal minMagnitude) {
        return checkInRange(node, maxMagnitude, minMagnitude);
    }

    public static BigDecimal getLimit() {
        return limit;
    }

    public static BigDecimal getTolerance() {
        return limit;
    }

    public static boolean areTheValuesEqual(Expression node, BigDecimal maxMagnitude, BigDecimal minMagnitude) {
        return checkInRange(node, maxMagnitude, minMagnitude);
    }

    /**
     * Picks the child that substitution replaces. For xb the choice depends on whether the
     * secondary argument is an EULER command node. dC always uses the alternate index. Every other
     * command uses child 0.
     */
    private int findArgumentIndex(CommandNode command) {
        CalculatorCommand key = command.getCommand();
        if(key == CalculatorCommand.xb) {
            // Only an EULER command node selects getArgumentIndex; any other secondary argument,
            // including a number, selects the alternate index.
            Expression argument = CommandFactory.getSecondaryArgument(command);
            if(CommandFactory.isCommandNode(argument) && ((CommandNode)argument).getCommand() == CalculatorCommand.EULER) {
                return CommandFactory.getArgumentIndex(key);
            } else {
                return CommandFactory.getAlternateArgumentIndex(key);
            }
        } else if(key == CalculatorCommand.dC) {
            return CommandFactory.getAlternateArgumentIndex(key);
        } else {
            return 0;
        }
    }

    /**
     * True only for an xb node whose primary argument is a number above 1 and at most
     * maxMagnitude, and whose secondary argument is an Aa node whose first child is a variable
     * tagged var. For the number, 2 and 20 pass, 1 and 21 fail, and 1.5 also passes, since there
     * is no integer test here. integrateTerms then treats such a node as a single factor for its
     * by-parts step.
     */
    private boolean isSimpleIntegral(Expression node, String var) {
        CommandNode command;
        Expression secondary;
        if(!CommandFactory.isCommandNode(node)) {
            return false;
        }
        command = (CommandNode)node;
        if(command.getCommand() != CalculatorCommand.xb) {
            return false;
        }
        // The primary argument holds the number that is range-checked below.
        secondary = CommandFactory.getPrimaryArgument(command);
        if(!CommandFactory.isNumberNode(secondary)) {
            return false;
        }
        BigDecimal value = CommandFactory.getNumberValue(secondary);
        if(value.compareTo(BigDecimal.ONE) < 1 || value.compareTo(maxMagnitude) == 1) {
            return false;
        }
        Expression argument = CommandFactory.getSecondaryArgument(command);
        if(!CommandFactory.isCommandNode(argument)) {
            return false;
        }
        CommandNode cmd = (CommandNode)argument;
        // Only an Aa wrapper qualifies; a bare variable as the secondary argument falls through to
        // false.
        if(cmd.getCommand() == CalculatorCommand.Aa) {
            Expression child = cmd.getChildAt(0);
            if(CommandFactory.isVariableNode(child)) {
                String tag = ((CommandNode)child).getTag();
                return var.equals(tag);
            }
        }
        return false;
    }

    /**
     * Integration by substitution. For each operand whose command is in isOperatorCommand's set
     * and whose isNotMatching flag is set, it takes the argument child and asks checkSubstitution
     * whether the rest of the product matches the solver's result for that argument. If it does,
     * it integrates the command with var in place of the argument and writes the argument back.
     * The result is then divided by the numerator (through appendDivisor) and multiplied by the
     * denominator of the matched term's parts. Returns null when no operand fits or the inner
     * integration throws.
     */
    private Expression integrateByPattern(Expression node, String var) {
        SelectionState2 tree = new SelectionState2(node, 0);
        int count = display.countOperands(tree);
        for(int index = 0; index < count; index++) {
            CommandNode command = display.getOperand(tree, index);
            // Operands with the isNotMatching flag cleared are skipped even when their command is
            // in the set.
            if(this.isOperatorCommand(command.getCommand()) && display.isNotMatching(tree, index)) {
                int idx = findArgumentIndex(command);
                Expression arg = command.getChildAt(idx);
                Expression matched = checkSubstitution(tree, command, arg, index, var);
                if(matched != null) {
                    SelectionState2 tmp = new SelectionState2(matched, 0);
                    MixedFraction parts = display.getTermParts(tmp);
                    // The rebuilt command goes through the depth guard, so nested substitutions
                    // count toward the 21-level limit.
                    CommandNode integrated = replaceArgument(command, var);
                    try {
                        Expression int1 = this.integrateNestedDepth(integrated, var);
                        // Puts the original argument back in place of var.
                        Expression result = substituteAndIntegrate(int1, var, arg);
                        result = display.appendDivisor(result, CommandFactory.fromDecimal(parts.numerator));
                        return display.multiplySimplified(result, CommandFactory.fromDecimal(parts.denominator));
                    } catch(CalculatorException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the solver's result for arg when it is a single term and equivalent to the product
     * with the operand at index removed; otherwise it returns null. An arg that is one term made
     * of a single variable operand with its isNotMatching flag set is rejected before the solver
     * runs. CalculatorError.l from the solver also gives null.
     */
    private Expression checkSubstitution(SelectionState2 tree, CommandNode command, Expression arg, int index, String var) {
        if(display.countTerms(arg) == 1) {
            SelectionState2 argTree = new SelectionState2(arg, 0);
            if(display.countOperands(argTree) == 1 && CommandFactory.isVariableNode(display.getOperand(argTree, 0)) && display.isNotMatching(argTree, 0)) {
                return null;
            }
        }
        // The remainder is taken from a separate selection over the extracted node, built from the
        // caller's tree.
        Expression node = display.extractNode(tree);
        SelectionState2 nodeTree = new SelectionState2(node, 0);
        Expression remaining = display.removeTerm(nodeTree, index);
        Expression evaluated;
        try {
            evaluated = this.getSolver().evaluateExpression(arg, var);
        } catch(CalculatorException e) {
            // Only CalculatorError.l is turned into an early null; other solver errors continue
            // with evaluated set to null.
            if(e.getError() == CalculatorError.l) {
                return null;
            }
            evaluated = null;
        }
        // A multi-term result cannot match a single remaining product.
        if(display.countTerms(evaluated) != 1) {
            return null;
        }
        SelectionState2 evTree = new SelectionState2(evaluated, 0);
        SelectionState2 remainingTree = new SelectionState2(remaining, 0);
        boolean match = display.isEquivalent(evTree, remainingTree);
        if(!match) {
            return null;
        }
        return evaluated;
    }

    /**
     * Puts arg back in place of var in node. A sequence arg is first wrapped in a BracketNode so
     * it is substituted as one unit, and only then is the whole tree re-evaluated by the engine.
     * Any other arg returns the substituted tree unevaluated.
     */
    private Expression substituteAndIntegrate(Expression node, String var, Expression arg) {
        boolean needsWrap = CommandFactory.isSequenceNode(arg);
        if(needsWrap) {
            BracketNode wrapper = new BracketNode();
            wrapper.setChild(0, arg);
            arg = wrapper;
        }
        Expression substituted = CommandFactory.substituteVariable(node, var, arg);
        if(needsWrap) {
            return display.evaluate(substituted, null);
        }
        return substituted;
    }

    /**
     * Builds a new node with the same command. The child at findArgumentIndex's position becomes a
     * fresh variable node named variable, and every other child is a copy(false) of the original's
     * child, inserted at the same position.
     */
    public CommandNode replaceArgument(CommandNode original, String variable) {
        int index = findArgumentIndex(original);
        CommandNode result = new CommandNode();
        result.setCommand(original.getCommand());
        int count = original.getChildCount();
        for(int i = 0; i < count; i++) {
            if(i == index) {
                Expression varNode = CommandFactory.makeVariable(variable);
                result.insertChild(i, varNode);
            } else {
                Expression child = original.getChildAt(i);
                Expression copy = child.copy(false);
                result.insertChild(i, copy);
            }
        }
        return result;
    }

    /**
     * Returns true when the command is the variable itself. It also returns true for an xb node
     * whose integer primary argument is from 2 to maxMagnitude and whose secondary argument is the
     * variable, is an Aa node wrapping one term with one operand that is the variable, or is not a
     * command node. For the primary argument, 2 and 20 pass, while 1, 21 and 2.5 fail.
     * findTermIndex uses this test to choose the operand that integrateTerms handles on its own.
     */
    private boolean isFreeOf(CommandNode command, String variable) {
        if(CommandFactory.isVariableNamed(command, variable)) {
            return true;
        }
        if(command.getCommand() != CalculatorCommand.xb) {
            return false;
        }
        Expression arg = CommandFactory.getPrimaryArgument(command);
        if(!CommandFactory.isNumberNode(arg)) {
            return false;
        }
        BigDecimal value = CommandFactory.getNumberValue(arg);
        // Integer test first, then the 2 to maxMagnitude range.
        if(!NumericEngine.getInstance().isInteger(value)) {
            return false;
        }
        if(value.compareTo(maxMagnitude) == 1) {
            return false;
        }
        if(value.compareTo(NumericEngine.TWO) == -1) {
            return false;
        }
        Expression secondArg = CommandFactory.getSecondaryArgument(command);
        if(CommandFactory.isVariableNamed(secondArg, variable)) {
            return true;
        }
        // A command node other than Aa fails at once. An Aa node passes only if its single child
        // reduces to exactly one term holding one operand, the named variable.
        if(CommandFactory.isCommandNode(secondArg)) {
            CommandNode sub = (CommandNode)secondArg;
            if(sub.getCommand() != CalculatorCommand.Aa) {
                return false;
            }
            Expression child = sub.getChildAt(0);
            SelectionState2 tree = new SelectionState2(child, 0);
            return display.countTerms(child) == 1 && display.countOperands(tree) == 1 && CommandFactory.isVariableNamed(display.getOperand(tree, 0), variable);
        }
        return true;
    }

    /**
     * Multiplies every operand of tree except the one at skip onto a starting value of 1,
     * appending a copy(true) of each with the flag set. For operands a, b and c with skip 1, it
     * builds 1·a·c.
     */
    private Expression productExcept(SelectionState2 tree, int skip) {
        Expression product = CommandFactory.fromDecimal(BigDecimal.ONE);
        int count = display.countOperands(tree);
        SelectionState2 result = new SelectionState2(product, 0);
        for(int i = 0; i < count; i++) {
            if(i != skip) {
                Expression operand = display.getOperand(tree, i);
                CommandNode value = (CommandNode)operand.copy(true);
                result = display.appendTerm(result, true, value);
            }
        }
        return result.getOwner();
    }

    /**
     * Returns false for a null node, a non-number node or a non-integer value before either bound
     * is compared.
     */
    private static boolean checkInRange(Expression node, BigDecimal maxMagnitude, BigDecimal minMagnitude) {
        if(node == null || !CommandFactory.isNumberNode(node)) {
            return false;
        }
        BigDecimal value = CommandFactory.getNumberValue(node);
        return NumericEngine.getInstance().isInteger(value) && value.compareTo(maxMagnitude) >= 0 && value.compareTo(minMagnitude) <= 0;
    }

    /**
     * The commands whose argument integrateByPattern tries to substitute; operands with any other
     * command are passed over there.
     */
    private boolean isOperatorCommand(CalculatorCommand cmd) {
        return cmd == CalculatorCommand.R || cmd == CalculatorCommand.M || cmd == CalculatorCommand.mc || cmd == CalculatorCommand.e || cmd == CalculatorCommand.xb || cmd == CalculatorCommand.dC || cmd == CalculatorCommand.Aa || cmd == CalculatorCommand.Na || cmd == CalculatorCommand.V || cmd == CalculatorCommand.k || cmd == CalculatorCommand.Sc || cmd == CalculatorCommand.fA || cmd == CalculatorCommand.ya || cmd == CalculatorCommand.qa || cmd == CalculatorCommand.fa || cmd == CalculatorCommand.Q || cmd == CalculatorCommand.A || cmd == CalculatorCommand.ca || cmd == CalculatorCommand.wC || cmd == CalculatorCommand.Ec || cmd == CalculatorCommand.x || cmd == CalculatorCommand.ga || cmd == CalculatorCommand.ac || cmd == CalculatorCommand.r;
    }

    /**
     * Builds one entry from the pattern string, comparator and parameter strings, resolved against
     * functionMap, and appends it, so rules accumulate in call order.
     */
    private static void registerPattern(Pattern$Type pattern, String patternStr, ComparatorBase comparator, String[] params) {
        PatternEntry entry = PatternRegistry.buildEntry(pattern, patternStr, comparator, params, functionMap);
        patternRules.add(entry);
    }

    /**
     * Returns the first index from start whose operand passes isFreeOf, or -1. It returns -1 at
     * once when there are fewer than two operands, or when any operand from start onward has its
     * isNotMatching flag cleared.
     */
    private int findTermIndex(Expression node, String var, int start) {
        SelectionState2 tree = new SelectionState2(node, 0);
        int count = display.countOperands(tree);
        if(count >= 2) {
            for(int idx = start; idx < count; idx++) {
                if(!display.isNotMatching(tree, idx)) {
                    return -1;
                }
            }
            for(int i = start; i < count; i++) {
                if(this.isFreeOf(display.getOperand(tree, i), var)) {
                    int j = 0;
                    while(j < count && (i == j || this.isAllowedTerm(display.getOperand(tree, 1), var))) {
                        j++;
                    }
                    if(j == count) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Depth-first search for a variable node tagged var anywhere under node, node itself included;
     * it stops at the first hit.
     */
    private boolean containsVariable(Expression node, String var) {
        if(CommandFactory.isVariableNode(node)) {
            String tag = ((CommandNode)node).getTag();
            if(tag.equals(var)) {
                return true;
            }
        }
        int count = node.getChildCount();
        for(int i = 0; i < count; i++) {
            Expression child = node.getChild(i);
            if(this.containsVariable(child, var)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A by-parts step built as u·V − ∫V·w, where u is term, V is the integral of factor and w is
     * the solver's result for term. The subtraction goes through differentiateAt, the same call
     * that forms the upper value minus the lower one in integrateDefiniteChecked. Errors from the
     * two integrations give null; an error from the solver call itself is not caught here.
     */
    private Expression integrateDifference(Expression term, Expression factor, String var) {
        Expression diff = this.getSolver().evaluateExpression(term, var);
        Expression firstInt;
        Expression secondInt;
        try {
            firstInt = this.integrateNestedDepth(factor, var);
            // The second integral also runs through the depth guard, so repeated by-parts steps on
            // a nested term stop at 21 levels.
            secondInt = this.integrateNestedDepth(display.multiplySimplified(firstInt, diff), var);
        } catch(CalculatorException e) {
            return null;
        }
        if(secondInt == null) {
            return null;
        }
        Expression deriv = display.multiplySimplified(term, firstInt);
        return display.differentiateAt(deriv, secondInt);
    }

    /**
     * Like registerPattern, but the entry is a plain pattern-to-replacement pair with no
     * comparator.
     */
    private static void registerStringPattern(Pattern$Type pattern, String patternStr, String replacement) {
        PatternEntry entry = PatternRegistry.buildPairEntry(pattern, patternStr, replacement, functionMap);
        patternRules.add(entry);
    }

    /**
     * Wraps the name as a variable node; the string is not parsed.
     */
    private Expression parseExpression(String string) {
        return CommandFactory.makeVariable(string);
    }

    /**
     * Tries strategies in a fixed order and returns the first non-null result. A number node must
     * equal one and integrates to the variable itself. A single operand goes to one of two direct
     * helpers, chosen by its isNotMatching flag. After that come the rule list, substitution, the
     * by-parts step and the logarithm form, with CalculatorError.F if all of them fail. sumTerms,
     * the only caller, passes just the variable part of each term.
     */
    private Expression integrateExpression(Expression node, String var) {
        if(CommandFactory.isNumberNode(node)) {
            Checks.require(CommandFactory.isOneValue(node));
            return parseExpression(var);
        }
        SelectionState2 tree = new SelectionState2(node, 0);
        int count = display.countOperands(tree);
        Expression result = null;
        if(count == 1) {
            CommandNode command = display.getOperand(tree, 0);
            boolean flag = display.isNotMatching(tree, 0);
            if(flag) {
                result = this.tryLinearPattern(command, var);
            } else {
                result = this.tryAlternatePattern(command, var);
            }
            if(result != null) {
                return result;
            }
        }
        // Rule matching runs before the structural strategies, so a matching rule takes precedence
        // over substitution and the later steps.
        result = PatternMatcher.findWithRules(Pattern$Type.F, display, node, patternRules, var);
        if(result != null) {
            return result;
        }
        result = this.integrateByPattern(node, var);
        if(result != null) {
            return result;
        }
        result = this.integrateTerms(node, var);
        if(result != null) {
            return result;
        }
        result = this.buildIntegralForm(node, var);
        if(result != null) {
            return result;
        }
        throw new CalculatorException(CalculatorError.F);
    }

    /**
     * Multiplies together, starting from 1, the operands whose isNotMatching flag equals flag.
     * Called once with each flag, the two products hold every operand exactly once;
     * buildIntegralForm uses it this way to split a term into its two groups.
     */
    private Expression collectTerms(Expression node, boolean flag) {
        Expression product = CommandFactory.fromDecimal(BigDecimal.ONE);
        SelectionState2 tree = new SelectionState2(node, 0);
        int count = display.countOperands(tree);
        for(int index = 0; index < count; index++) {
            CommandNode command = display.getOperand(tree, index);
            boolean flag2 = display.isNotMatching(tree, index);
            if(flag2 == flag) {
                product = display.multiplySimplified(product, command);
            }
        }
        return product;
    }

    /**
     * Two cases. A node that passes isSimpleIntegral goes to integrateDifference as the term, with
     * a copy of itself and a factor of 1. Otherwise the method walks the candidate indexes from
     * findTermIndex, using that operand as the term and the product of the rest as the factor, and
     * returns the first success.
     */
    private Expression integrateTerms(Expression node, String var) {
        Expression result = null;
        if(this.isSimpleIntegral(node, var)) {
            Expression factor = CommandFactory.fromDecimal(BigDecimal.ONE);
            return integrateDifference((CommandNode)node.copy(false), factor, var);
        } else {
            int count = display.countOperands(new SelectionState2(node, 0));
            for(int i = 0; i < count; i++) {
                // findTermIndex resumes at i, and the loop's i++ then moves past the candidate
                // just tried, so each candidate is tried at most once; -1 ends the search.
                i = findTermIndex(node, var, i);
                if(i == -1) {
                    return null;
                }
                SelectionState2 tree = new SelectionState2(node, 0);
                CommandNode command = display.getOperand(tree, i);
                Expression factor = this.productExcept(tree, i);
                result = this.integrateDifference(command, factor, var);
                if(result != null) {
                    return result;
                }
            }
            return null;
        }
    }

    /**
     * Logarithm form. When the solver's result for the product of operands with the flag cleared
     * is a single term equivalent to the product of operands with the flag set, it returns
     * LN(ABS(...)) of the cleared-flag product. The result is scaled by appendDivisor(denominator,
     * numerator) taken from the solver result's parts. Returns null otherwise.
     */
    private Expression buildIntegralForm(Expression node, String var) {
        ExpressionEvaluator2 solver = this.getSolver();
        Expression want = this.collectTerms(node, true);
        Expression discard = this.collectTerms(node, false);
        Expression collected = solver.evaluateExpression(discard, var);
        // More than one term cannot be compared with a single product, so the form does not apply.
        if(display.countTerms(collected) > 1) {
            return null;
        }
        SelectionState2 tree = new SelectionState2(want, 0);
        SelectionState2 collectedTree = new SelectionState2(collected, 0);
        MixedFraction parts = display.getTermParts(collectedTree);
        // The equivalence test compares the flag-set product with the solver result; the parts
        // taken just above carry that result's numeric factor into the coefficient.
        boolean equivalent = display.isEquivalent(tree, collectedTree);
        if(!equivalent) {
            return null;
        }
        discard = discard.copy(false);
        CommandNode inner = CommandFactory.makeUnary(CalculatorCommand.ABS, discard);
        CommandNode wrapped = CommandFactory.makeUnary(CalculatorCommand.LN, inner);
        Expression coefficient = display.appendDivisor(CommandFactory.fromDecimal(parts.denominator), CommandFactory.fromDecimal(parts.numerator));
        return display.multiplySimplified(coefficient, wrapped);
    }

    /**
     * Splits one product term into a constant part (start), seeded with getTermValue of the term,
     * and a variable part (end), seeded with 1. Each operand goes to one side by containsVariable
     * and keeps its isNotMatching flag. For operands a and x with var x, a joins start and x joins
     * end.
     */
    private SmRange splitTerms(Expression node, String var) {
        SelectionState2 source = new SelectionState2(node, 0);
        Expression start = CommandFactory.fromDecimal(BigDecimal.ONE);
        Expression coefficient = display.getTermValue(source);
        SelectionState2 variableTree = new SelectionState2(start, 0);
        SelectionState2 constantTree = new SelectionState2(coefficient, 0);
        int count = display.countOperands(source);
        for(int i = 0; i < count; i++) {
            CommandNode operand = display.getOperand(source, i);
            boolean flag = display.isNotMatching(source, i);
            if(this.containsVariable(operand, var)) {
                variableTree = display.appendTerm(variableTree, flag, operand);
            } else {
                constantTree = display.appendTerm(constantTree, flag, operand);
            }
        }
        SmRange result = new SmRange(null);
        result.start = constantTree.getOwner();
        result.end = variableTree.getOwner();
        return result;
    }

    /**
     * Definite integral over [lower, upper]. Both bounds must be pure numeric, failing with error
     * e for lower and d for upper. They are reduced to doubles on a DECIMAL clone of the engine
     * and must not be reversed (error g). Equal bounds give exactly 0 without looking at expr.
     */
    private Expression integrateDefiniteChecked(Expression expr, String var, Expression lower, Expression upper) {
        if(!CommandFactory.isPureNumeric(lower)) {
            throw new CalculatorException(CalculatorError.e);
        }
        if(!CommandFactory.isPureNumeric(upper)) {
            throw new CalculatorException(CalculatorError.d);
        }
        // Working on a clone keeps the DECIMAL reduce mode off the shared engine used for the
        // exact steps.
        ExpressionSimplifier numericEngine = display.clone();
        numericEngine.setReduceMode(ExpressionEngine$ReduceMode.DECIMAL);
        double lowerValue = CommandFactory.getNumberValue(numericEngine.evaluate(lower, null)).doubleValue();
        double upperValue = CommandFactory.getNumberValue(numericEngine.evaluate(upper, null)).doubleValue();
        // A reversed interval is an error rather than a negated integral.
        if(lowerValue > upperValue) {
            throw new CalculatorException(CalculatorError.g);
        }
        if(lowerValue == upperValue) {
            return CommandFactory.fromDecimal(BigDecimal.ZERO);
        }
        // Only integrands the engine reports as integrable try the exact antiderivative first.
        shiftFlag = display.isIntegrable(expr);
        if(shiftFlag) {
            // Try the exact antiderivative first; fall back to numeric quadrature on failure
            try {
                Expression antiderivative = integrateNested(expr, var);
                // The exact result is the antiderivative at upper minus its value at lower, both
                // formed through differentiateAt.
                Expression atLower = display.substituteAndEvaluate(antiderivative, var, lower);
                Expression atUpper = display.substituteAndEvaluate(antiderivative, var, upper);
                return display.differentiateAt(atUpper, atLower);
            } catch(CalculatorException e) {
            }
        }
        // The evaluator is created once and reset on later calls, and its angle mode is taken from
        // the current setting on every call.
        ExpressionEvaluator evaluator = this.editor;
        if(evaluator == null) {
            this.editor = new ExpressionEvaluator();
            this.editor.setAngleMode(angleMode);
        } else {
            evaluator.reset();
            evaluator.setAngleMode(angleMode);
        }
        // The integrand is reduced once to a decimal tree; the quadrature then only evaluates this
        // tree at sample points.
        currentValue = numericEngine.evaluate(expr, null);
        // Integrands that still hold any of these commands after decimal reduction are refused
        // with CalculatorError.F before any sampling. Which of TB or na is in the list depends on
        // shiftFlag.
        if(CommandFactory.containsAnyCommand(currentValue,
                new CalculatorCommand[]{shiftFlag ? CalculatorCommand.TB : CalculatorCommand.na, CalculatorCommand.h,
                CalculatorCommand.Wa, CalculatorCommand.W, CalculatorCommand.ja, CalculatorCommand.Ga})) {
            throw new CalculatorException(CalculatorError.F);
        }
        // evaluateAt binds samples to this name. It must be set before tanhSinhQuadrature runs,
        // like editor and currentValue above.
        expression = var;
        // The quadrature result is rounded to precision digits, 12 by default, before it becomes a
        // BigDecimal.
        BigDecimal value = BigDecimal.valueOf(ExpressionEvaluator.roundToDigits(tanhSinhQuadrature(lowerValue, upperValue), precision));
        // With precision 12, the value needs at least 11 significant digits after trailing zeros
        // are stripped to come back as a marked decimal node. For example, 0.33333333333 has 11
        // and qualifies, while 0.5 has 1 and goes through display.toExpression instead.
        if(hasFullPrecision(value)) {
            Expression node = CommandFactory.fromDecimal(value);
            node.setMarked(true);
            return node;
        }
        return display.toExpression(value, false);
    }

    /**
     * Rejects sample values that cannot be summed: NaN raises CalculatorError.L and either
     * infinity raises CalculatorError.f, which ends the whole integration.
     */
    private void checkFinite(double value) {
        if(Double.isNaN(value)) {
            throw new CalculatorException(CalculatorError.L);
        }
        if(Double.isInfinite(value)) {
            throw new CalculatorException(CalculatorError.f);
        }
    }

    /**
     * Reads the shared static precision, so its threshold is precision - 1, which is 11 by
     * default.
     */
    public static boolean hasFullPrecision(BigDecimal value) {
        return countSignificantDigits(value) >= precision - 1;
    }

    /**
     * Integrates a sum term by term. Each term is split by splitTerms, only its variable part is
     * integrated, the constant part multiplies the result back in, and the products are added
     * starting from 0. For a term with no operand containing var, end stays the number 1,
     * integrateExpression turns it into var, and the term's result is start times var.
     */
    private Expression sumTerms(Expression expression, String var) {
        Expression sum = CommandFactory.fromDecimal(BigDecimal.ZERO);
        int count = display.countTerms(expression);
        SelectionState2 tree = new SelectionState2(expression, 0);
        for(int idx = 0; idx < count; idx++) {
            // One selection is moved to each term in turn rather than rebuilt.
            tree.setPosition(idx);
            Expression product = display.extractNode(tree);
            SmRange range = this.splitTerms(product, var);
            // Any failure here propagates, so one term that cannot be integrated fails the whole
            // sum.
            Expression integral = this.integrateExpression(range.end, var);
            Expression term = display.multiplySimplified(range.start, integral);
            sum = display.add3(sum, term);
        }
        return sum;
    }

    /**
     * Recursion guard shared by all nested integration attempts. It allows at most exponentBound
     * (21) active levels before failing. The counter is decremented on every exit, including an
     * exception thrown from sumTerms.
     */
    private Expression integrateNestedDepth(Expression expression, String var) {
        if(this.cursor >= this.exponentBound) {
            throw new CalculatorException(CalculatorError.F);
        }
        this.cursor++;
        Expression result = null;
        try {
            result = this.sumTerms(expression, var);
        } finally {
            this.cursor--;
        }
        return result;
    }

    /**
     * Tanh-sinh quadrature of the sampled integrand over [a, b]. The interval is described by
     * center and halfWidth. Node k at t = k·step samples center ± tanh(HALF_PI·sinh t)·halfWidth
     * with weight cosh t / cosh²(HALF_PI·sinh t). The running sum leaves out the step factor,
     * which is applied once at the end.
     */
    private double tanhSinhQuadrature(double a, double b) {
        // The endpoints are evaluated only so checkFinite runs on them; the values are discarded,
        // yet a NaN or infinite value at either bound still fails the integration.
        evaluateAt(a);
        evaluateAt(b);
        double center = (b + a) / 2D;
        double halfWidth = (b - a) / 2D;
        // h is the cutoff for t: ln(2·min(1, halfWidth)/epsilon) divided by 2·HALF_PI, then passed
        // through asinh below. For [0, 2], halfWidth is 1 and the logarithm is ln(2·10^16), about
        // 37.5, before the division.
        double h = Math.log((2D * Math.min(1.0D, halfWidth)) / epsilon) / (2D * ExpressionEvaluator.HALF_PI);
        h = ExpressionEvaluator.asinh(h);
        // The centre sample (t = 0, weight 1) starts the sum. It is also kept so that a sum which
        // never grew past it can be caught at the end.
        double fInit = evaluateAt(center);
        double step = 1D;
        double prevSum = fInit;
        double olderSum = prevSum;
        double sum;
        int level = 0;
        while(true) {
            if(level >= maxIterations) {
                // Out of levels: compare the last two completed sums
                sum = prevSum;
                prevSum = olderSum;
                step *= 2D;
                break;
            }
            // (int)h truncates before dividing by step. With (int)h = 3, level 0 uses step 1 and k
            // = 1, 2, 3. Level 1 uses step 0.5, so maxK is 6 and odd k = 1, 3, 5 give t = 0.5,
            // 1.5, 2.5, the points not visited before.
            double maxK = (int)h / step;
            // Each level starts from the previous level's sum, whose nodes are exactly the even-k
            // nodes of the finer grid.
            sum = prevSum;
            // The first level visits every node, later levels only the new odd ones
            for(int k = 1; k <= maxK; k += level == 0 ? 1 : 2) {
                CalculationTask.checkInterrupted();
                double t = k * step;
                double cArg = ExpressionEvaluator.HALF_PI * Math.sinh(t);
                double ccosh = Math.cosh(t);
                double ccosh1 = Math.cosh(cArg);
                double offset = Math.tanh(cArg) * halfWidth;
                // Each k adds the pair of samples at center ± offset, which share one weight.
                sum += ccosh / (ccosh1 * ccosh1) * (evaluateAt(center + offset) + evaluateAt(center - offset));
            }
            // Once converged, halving the step roughly doubles the unscaled sum, so 2·prevSum/sum
            // near 1 means the scaled estimates agree. For example, prevSum 10 and sum 20.0000001
            // give err of about 5·10^-9, below relTolerance 10^-8.
            double err = Math.abs((prevSum * 2D) / sum - 1D);
            if(err < relTolerance) {
                break;
            }
            // Not converged: halve the step and shift the history so olderSum and prevSum each
            // trail by one level.
            level++;
            step /= 2D;
            olderSum = prevSum;
            prevSum = sum;
        }
        // True only after the out-of-levels branch, since a converged run breaks with level below
        // maxIterations. The last two completed levels must then agree within absTolerance
        // (10^-4), and a sum still equal to the centre sample alone is also refused; both cases
        // raise CalculatorError.F.
        if(level == maxIterations) {
            double tm1 = Math.abs((prevSum * 2D) / sum - 1D);
            if(tm1 > absTolerance || fInit == sum) {
                throw new CalculatorException(CalculatorError.F);
            }
        }
        // Applies the scale HALF_PI·halfWidth·step, with step matching the level whose sum is
        // returned.
        return sum * (ExpressionEvaluator.HALF_PI * halfWidth * step);
    }

    /**
     * Switches an engine to EXACT reduction with LIMITED result complexity and sets the listed
     * flags on or off. Nothing in this class calls it.
     */
    public static void configureEngine(ExpressionSimplifier engine) {
        engine.setReduceMode(ExpressionEngine$ReduceMode.EXACT);
        engine.setResultComplexity(ExpressionEngine$ResultComplexity.LIMITED);
        engine.setInverted(true);
        engine.setVerbose(true);
        engine.setSimplifyEnabled(true);
        engine.setTrimmed(false);
        engine.setExactMode(false);
    }

    /**
     * Binds the variable named by expression to value in the numeric evaluator, evaluates the
     * stored decimal integrand and rejects results that are not finite. editor, expression and
     * currentValue must already be set by integrateDefiniteChecked.
     */
    private double evaluateAt(double value) {
        editor.putVariable(expression, value);
        double result = editor.evaluate(currentValue);
        checkFinite(result);
        return result;
    }

    /**
     * Stripping trailing zeros first makes precision count only significant digits: 1.2300 becomes
     * 1.23 (3 digits) and 1200 becomes 1.2E+3 (2 digits).
     */
    private static int countSignificantDigits(BigDecimal value) {
        value = value.stripTrailingZeros();
        return value.precision();
    }

    /**
     * Public entry for an antiderivative. It goes through the depth guard, so it fails with
     * CalculatorError.F once 21 levels are active, counting the levels opened by its own
     * substitution and by-parts steps.
     */
    public Expression integrateNested(Expression expr, String var) {
        return integrateNestedDepth(expr, var);
    }

    /**
     * Public entry for a definite integral. It returns either an exact tree or a decimal result
     * rounded to precision digits.
     */
    public Expression integrateDefinite(Expression expr, String var, Expression start, Expression end) {
        return integrateDefiniteChecked(expr, var, start, end);
    }

    private Expression tryLinearPattern(CommandNode command, String variable) {
        return null;
    }

    private boolean isAllowedTerm(CommandNode command, String variable) {
        return true;
    }

    private Expression tryAlternatePattern(CommandNode command, String variable) {
        return null;
    }
}

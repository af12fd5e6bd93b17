/*
 * Holds calculator state fields and static numeric bounds, and offers three static range queries.
 * Each query passes straight through to NumberComparator and reads none of this class's own
 * fields.
 */
package com.lib;
import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CalcEngine {
    public static final String EMPTY = "";
    private ExpressionSimplifier display;
    private boolean shiftFlag = false;
    private Expression currentValue;
    private ExpressionEvaluator2 result;
    private String expression;
    private ExpressionEvaluator editor;
    private TrigonometricMode angleMode;

    private static BigDecimal maxMagnitude = BigDecimal.valueOf(20L);
    /**
     * Set once at class initialisation from maxMagnitude's value at that moment, 20 plus 1 giving
     * 21. Reassigning maxMagnitude later leaves this value unchanged.
     */
    private static final int exponentBound = maxMagnitude.intValue() + 1;
    private static BigDecimal limit = BigDecimal.valueOf(20L);
    private static BigDecimal minMagnitude = BigDecimal.valueOf(-20L);

    private static List patternRules = new ArrayList();
    private static Map functionMap = new HashMap();
    public static int precision;
    private int cursor = 0;
    private static double epsilon;
    private static double relTolerance;
    private static double absTolerance;
    private static int maxIterations;

    // The pattern tables and their static set-up live in NumberComparator; these forward to it.
    public static boolean isWithinRange(Expression node, BigDecimal maxMagnitude, BigDecimal minMagnitude) {
        // The parameters shadow the static fields of the same names, so the caller's bounds are
        // passed on, not this class's.
        return NumberComparator.isWithinRange(node, maxMagnitude, minMagnitude);
    }

    public static BigDecimal getLimit() {
        return NumberComparator.getLimit();
    }

    /**
     * Returns NumberComparator's minimum magnitude, not this class's minMagnitude field.
     */
    public static BigDecimal getLowerLimit() {
        return NumberComparator.getMinMagnitude();
    }
}

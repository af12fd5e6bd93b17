/*
 * Leaf expression node that stands for a named variable and, when a CalculationTask visits it,
 * replaces itself with a value from the engine's variable row. With subtype EQUAL it takes the
 * variable's own value; with DERIVATIVE it passes the expression of the variable named by
 * fallbackName and the variable's value to the simplifier's differentiateAt. Only type VALUE is
 * handled, and the node has no children, so child access and structural operations report failure
 * through Assertions.fail. type, subtype, names and negated form its identity in equals, copy and
 * toString.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.pattern.PlaceholderNode$Subtype;
import com.calculator.fx570es.casiocalculator.math.pattern.PlaceholderNode$Type;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

public final class PlaceholderNode2 extends CommandNode {

    private static final long SERIAL_VERSION = 5076706803387238143L;
    /**
     * Name of a second variable in the row; read by accept only for the DERIVATIVE subtype.
     */
    private String fallbackName;
    /**
     * Affects only equals, copying and the trailing marker in toString.
     */
    private boolean negated;
    private PlaceholderNode$Type type;
    private PlaceholderNode$Subtype subtype;
    private String symbolName;

    /**
     * type and symbolName start null, so setType(VALUE) and setSymbolName are needed before the
     * node is visited.
     */
    public PlaceholderNode2() {
        subtype = PlaceholderNode$Subtype.EQUAL;
        negated = false;
    }

    @Override
    public void accept(CalculationTask callback) {
        // Any type other than VALUE is reported, with the type appended to the message.
        boolean notExpression = type != PlaceholderNode$Type.VALUE;
        if (notExpression) {
            StringBuilder builder = new StringBuilder();
            String prefix = KeypadFactory.xorDecode("");
            builder.insert(0, prefix);
            StringBuilder stringBuilder = builder.append(type);
            String errorMessage = stringBuilder.toString();
            Assertions.fail(errorMessage);
        }
        if (!valid) {
            return;
        }
        // Lookup and evaluation run under CalculatorEngine.LOCK, serialising them with other code
        // synchronising on that lock.
        synchronized (CalculatorEngine.LOCK) {
            ExpressionSimplifier simplifier = callback.getEngine();
            DataRow namedItemList = simplifier.getCallback();
            LabeledValue originalValue = namedItemList.findByName(symbolName);
            // A missing symbol is reported with its name in the message.
            if (originalValue == null) {
                StringBuilder builder = new StringBuilder();
                String prefix = BuildInfo.decodeString("");
                builder.insert(0, prefix);
                String errorMessage = builder.append(symbolName).append(KeypadFactory.xorDecode("")).toString();
                Assertions.fail(errorMessage);
            }
            PlaceholderNode$Subtype variableSubtype = this.subtype;
            if (variableSubtype == PlaceholderNode$Subtype.EQUAL) {
                Expression value = originalValue.value;
                argument = value;
            } else {
                variableSubtype = this.subtype;
                PlaceholderNode$Subtype subtype2 = PlaceholderNode$Subtype.DERIVATIVE;
                if (variableSubtype == subtype2) {
                    LabeledValue derivativeValue = namedItemList.findByName(this.fallbackName);
                    Expression derivative = derivativeValue.value;
                    Expression value = originalValue.value;
                    Expression derivativeAtPoint = simplifier.differentiateAt(derivative, value);
                    argument = derivativeAtPoint;
                } else {
                    StringBuilder builder2 = new StringBuilder();
                    String prefix2 = BuildInfo.decodeString("");
                    builder2.insert(0, prefix2);
                    String errorMessage2 = builder2.append(this.subtype).toString();
                    Assertions.fail(errorMessage2);
                }
            }
            // Set after the argument is stored in either branch, so the early return on valid
            // fires on any later visit.
            error = CalculatorError.I;
            valid = false;
        }
    }

    /**
     * Asking this leaf for an index bound is reported as a failure, like setChild and
     * matchesComparison.
     */
    @Override
    public int getMaxIndex() {
        String message = BuildInfo.decodeString("");
        Assertions.fail(message);
        return 0;
    }

    /**
     * Zero children and a null getChild make this a leaf for tree walkers.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public Expression getChild(int pos) {
        return null;
    }

    @Override
    public boolean matchesComparison(Expression pattern, Expression.ComparisonType comparison) {
        String str = KeypadFactory.xorDecode("");
        Assertions.fail(str);
        return false;
    }

    @Override
    public void setChild(int pos, Expression arg) {
        String message = KeypadFactory.xorDecode("");
        Assertions.fail(message);
    }

    @Override
    public Expression copy(boolean digitLeft) {
        return new PlaceholderNode2(this, digitLeft);
    }

    /**
     * Beyond the superclass check, compares negated, type, subtype and the two names, treating two
     * null names as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        PlaceholderNode2 that = (PlaceholderNode2) obj;

        if (negated != that.negated) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        if (subtype != that.subtype) {
            return false;
        }
        if (symbolName != null ? !symbolName.equals(that.symbolName) : that.symbolName != null) {
            return false;
        }
        return fallbackName != null ? fallbackName.equals(that.fallbackName) : that.fallbackName == null;
    }

    @Override
    public String toString() {
        // Trace: type VALUE, symbol x, EQUAL subtype, no fallback, not negated gives
        // PLACEHOLDER_TYPE followed by VALUE,x).
        String prefix = new StringBuilder().insert(0, ElementFactory.PLACEHOLDER_TYPE).append("").toString();
        String withType = new StringBuilder().insert(0, prefix).append(getType().name()).toString();
        String text = new StringBuilder().insert(0, withType).append(',').append(symbolName).toString();
        // The subtype is also written when a fallback name follows, so the fallback always sits in
        // the fourth field: EQUAL with fallback f gives VALUE,x,EQUAL,f).
        if (getSubtype() != PlaceholderNode$Subtype.EQUAL || getFallbackName() != null) {
            text = new StringBuilder().insert(0, text).append(',').append(getSubtype().name()).toString();
        }
        if (getFallbackName() != null) {
            text = new StringBuilder().insert(0, text).append(',').append(getFallbackName()).toString();
        }
        // Negation adds a decoded marker just before the closing parenthesis.
        String result = isNegated()
                ? new StringBuilder().insert(0, text).append(BuildInfo.decodeString("")).toString()
                : text;
        return new StringBuilder().insert(0, result).append(')').toString();
    }

    @Override
    public String getTypeName() {
        return ElementFactory.PLACEHOLDER_TYPE;
    }

    public boolean isNegated() {
        return negated;
    }

    public void setType(PlaceholderNode$Type type) {
        this.type = type;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public void setSubtype(PlaceholderNode$Subtype subtype) {
        this.subtype = subtype;
    }

    public PlaceholderNode$Subtype getSubtype() {
        return subtype;
    }

    public void setFallbackName(String fallbackName) {
        this.fallbackName = fallbackName;
    }

    public String getFallbackName() {
        return fallbackName;
    }

    public PlaceholderNode$Type getType() {
        return type;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public void setNegated(boolean negated) {
        this.negated = negated;
    }

    /**
     * Copies all five own fields; scalar is only passed on to the superclass constructor.
     */
    public PlaceholderNode2(PlaceholderNode2 that, boolean scalar) {
        super(that, scalar);
        type = that.type;
        symbolName = that.symbolName;
        subtype = that.subtype;
        fallbackName = that.fallbackName;
        negated = that.negated;
    }
}

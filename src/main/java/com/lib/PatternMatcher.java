/*
 * Matches an expression tree against registered rewrite patterns and builds the rewritten result.
 * find and findWithRules filter by pattern type, try each rule of that type in list order and
 * return the first non-null result. For one rule, matchIndex clears the bindings, matches the
 * rule's head with matchNode and lets the rule's optional extra check pick the result item, which
 * buildResult then evaluates. Matching recurses through terms, term pairs and operand sequences,
 * recording placeholder values in a shared DataRow that the matching methods snapshot and put back
 * when a match fails.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;
import com.calculator.fx570es.casiocalculator.math.pattern.PlaceholderNode$Subtype;
import com.calculator.fx570es.casiocalculator.math.pattern.PlaceholderNode$Type;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class PatternMatcher {
    /**
     * Holds the placeholder values found so far. It is replaced by earlier copies on failure, so a
     * match's values must be read through getBindings afterwards rather than through an older
     * reference.
     */
    private DataRow bindings;
    private ExpressionSimplifier context;
    /**
     * When set, variable nodes tagged with this name match untagged pattern variables, and
     * buildResult tags untagged result variables with it.
     */
    private String placeholderName;
    private PatternEntry rule;

    /**
     * Handles a placeholder leading the pattern term. An F placeholder binds the term's number, or
     * 1 when it has none, and fails if the term has a number term. A TERM placeholder binds the
     * term's value, negated when the pattern term is preceded by Yb. Any other pattern term must
     * have term parts that compare equal to the term's.
     */
    private boolean matchesPair(SelectionState2 term, SelectionState2 patternTerm) {
        DataRow dataRow = this.bindings.copy();
        if (this.context.countOperands(patternTerm) > 0) {
            CommandNode first = this.context.getOperand(patternTerm, 0);
            if (CommandFactory.isPlaceholderNode(first)) {
                PlaceholderNode2 placeholder = (PlaceholderNode2)first;
                if (placeholder.getType() == PlaceholderNode$Type.F) {
                    if (this.context.getNumberTerm(term) != null) {
                        this.bindings = dataRow;
                        return false;
                    }
                    EditableNumber number = this.context.getNumber(term);
                    EditableNumber value = number == null ? CommandFactory.fromDecimal(BigDecimal.ONE) : number;
                    boolean bound = this.bindPlaceholder(placeholder.getSymbolName(), value, placeholder.getSubtype(), placeholder.getFallbackName());
                    if (!bound) {
                        this.bindings = dataRow;
                    }
                    return bound;
                }
                if (placeholder.getType() == PlaceholderNode$Type.TERM) {
                    Expression termValue = this.context.getTermValue(term);
                    Expression value = this.context.getCommandBefore(patternTerm) == CalculatorCommand.Yb ? this.context.negateValue(termValue) : termValue;
                    boolean bound = this.bindPlaceholder(placeholder.getSymbolName(), value, placeholder.getSubtype(), placeholder.getFallbackName());
                    if (!bound) {
                        this.bindings = dataRow;
                    }
                    return bound;
                }
            }
        }
        try {
            boolean equal = this.context.getTermParts(term).compareTo(this.context.getTermParts(patternTerm)) == 0;
            if (!equal) {
                this.bindings = dataRow;
            }
            return equal;
        }
        catch (NullPointerException nullPointerException) {
            // A NullPointerException while comparing term parts counts as no match.
            return false;
        }
    }

    /**
     * Records a placeholder value under its name. For a name that is already bound, EQUAL returns
     * the comparison result without adding anything, MINIMUM keeps the smaller value by term parts
     * and adds a fallbackName entry, and any other subtype reaches Check.check; the last two cases
     * then continue into the code below.
     */
    private boolean bindPlaceholder(String name, Expression expression, PlaceholderNode$Subtype placeholderNode$Subtype, String fallbackName) {
        LabeledValue labeledValue = this.bindings.findByName(name);
        if (labeledValue != null) {
            if (placeholderNode$Subtype == PlaceholderNode$Subtype.EQUAL) {
                return labeledValue.value.matchesComparison(expression, Expression.ComparisonType.k);
            }
            if (placeholderNode$Subtype == PlaceholderNode$Subtype.MINIMUM) {
                if (this.context.getTermParts(new SelectionState2(labeledValue.value, 0)).compareTo(this.context.getTermParts(new SelectionState2(expression, 0))) > 0) {
                    labeledValue.value = expression;
                }
                LabeledValue fallback = new LabeledValue(fallbackName, expression);
                this.bindings.add(fallback);
            } else {
                Check.check(SelectionState2.decode("") + placeholderNode$Subtype);
            }
        }
        // New bindings are appended, and MINIMUM also records the value under fallbackName;
        // reaching this point always reports success.
        LabeledValue binding = new LabeledValue(name, expression);
        this.bindings.add(binding);
        if (placeholderNode$Subtype == PlaceholderNode$Subtype.MINIMUM) {
            LabeledValue fallback = new LabeledValue(fallbackName, expression);
            this.bindings.add(fallback);
        }
        return true;
    }

    public void setPlaceholderName(String string) {
        this.placeholderName = string;
    }

    /**
     * bl and calcCommand come from the expression, bl2 and calcCommand2 from the pattern. The
     * negation flags and commands must agree, and then the children are matched pairwise in order
     * by matchNode, which makes the match recursive.
     */
    private boolean nodesEqual(boolean bl, CommandNode calcCommand, boolean bl2, CommandNode calcCommand2) {
        if (bl != bl2) {
            return false;
        }
        if (calcCommand.getCommand() != calcCommand2.getCommand()) {
            return false;
        }
        // A variable tagged with placeholderName matches an untagged pattern variable without
        // comparing children.
        if (this.placeholderName != null && calcCommand.getCommand() == CalculatorCommand.aA && calcCommand2.getTag().equals("") && calcCommand.getTag().equals(this.placeholderName)) {
            return true;
        }
        int n = calcCommand.getChildCount();
        if (n != calcCommand2.getChildCount()) {
            return false;
        }
        for (int i = 0; i < n; ++i) {
            if (this.matchNode(calcCommand.getChildAt(i), calcCommand2.getChildAt(i))) continue;
            return false;
        }
        return true;
    }

    /**
     * Returns the symbol name only for a negated F or TERM placeholder leading the term; matchNode
     * uses that name to let the pattern term be absent, binding it to zero.
     */
    private String placeholderNameOf(SelectionState2 selectionState2) {
        if (this.context.countOperands(selectionState2) == 0) {
            return null;
        }
        CommandNode command = this.context.getOperand(selectionState2, 0);
        if (!CommandFactory.isPlaceholderNode(command)) {
            return null;
        }
        PlaceholderNode2 placeholder = (PlaceholderNode2)command;
        PlaceholderNode$Type type = placeholder.getType();
        if (type != PlaceholderNode$Type.F && type != PlaceholderNode$Type.TERM) {
            return null;
        }
        if (!placeholder.isNegated()) {
            return null;
        }
        return placeholder.getSymbolName();
    }

    public String getPlaceholderName() {
        return this.placeholderName;
    }

    /**
     * True for a term made only of a TERMS placeholder, which absorbs every still-unmatched term.
     */
    private boolean isPlainPlaceholder(SelectionState2 selectionState2) {
        if (this.context.getNumber(selectionState2) != null) {
            return false;
        }
        if (this.context.getNumberTerm(selectionState2) != null) {
            return false;
        }
        if (this.context.countOperands(selectionState2) > 1) {
            return false;
        }
        CommandNode command = this.context.getOperand(selectionState2, 0);
        if (!CommandFactory.isPlaceholderNode(command)) {
            return false;
        }
        return ((PlaceholderNode2)command).getType() == PlaceholderNode$Type.TERMS;
    }

    public DataRow getBindings() {
        return this.bindings;
    }

    /**
     * Matches the operands of one term. The pattern may have up to two more operands than the
     * term, since F and TERM placeholders are skipped here and bound in matchesPair. Each concrete
     * pattern operand claims the first unused term operand that nodesEqual accepts, and every term
     * operand must be claimed by the end.
     */
    private boolean matchSequence(SelectionState2 term, SelectionState2 patternTerm) {
        int n = this.context.countOperands(patternTerm);
        int n2 = this.context.countOperands(term);
        if (n > n2 + 2) {
            return false;
        }
        // With one operand on each side and no placeholder, the operands are compared directly
        // without the claim bookkeeping.
        if (n == 1 && n2 == 1) {
            CommandNode patternOperand = this.context.getOperand(patternTerm, 0);
            if (!CommandFactory.isPlaceholderNode(this.context.getOperand(patternTerm, 0))) {
                boolean patternNotMatching = this.context.isNotMatching(patternTerm, 0);
                return this.nodesEqual(this.context.isNotMatching(term, 0), this.context.getOperand(term, 0), patternNotMatching, patternOperand);
            }
        }
        List<Boolean> used = new ArrayList<Boolean>();
        for (int i = 0; i < n2; ++i) {
            used.add(i, false);
        }
        DataRow dataRow = this.bindings.copy();
        for (int i = 0; i < n; ++i) {
            CommandNode patternOperand = this.context.getOperand(patternTerm, i);
            if (!CommandFactory.isPlaceholderNode(patternOperand)) {
                boolean matched = false;
                for (int j = 0; j < n2; ++j) {
                    if (used.get(j)) continue;
                    boolean patternNotMatching = this.context.isNotMatching(patternTerm, i);
                    CommandNode operand = this.context.getOperand(term, j);
                    matched = this.nodesEqual(this.context.isNotMatching(term, j), operand, patternNotMatching, patternOperand);
                    if (!matched) continue;
                    used.set(j, true);
                    break;
                }
                if (matched) continue;
                this.bindings = dataRow;
                return false;
            }
            PlaceholderNode2 placeholder = (PlaceholderNode2)patternOperand;
            if (placeholder.getType() == PlaceholderNode$Type.F || placeholder.getType() == PlaceholderNode$Type.TERM) continue;
            // Any other placeholder reaching this point must be FACTORS.
            Check.check(placeholder.getType() == PlaceholderNode$Type.FACTORS);
            // Combine all operands that are not matched yet into one expression
            Expression expression = null;
            for (int j = 0; j < n2; ++j) {
                if (used.get(j)) continue;
                CommandNode operand = this.context.getOperand(term, j);
                boolean notMatching = this.context.isNotMatching(term, j);
                if (expression == null) {
                    expression = operand.copy(false);
                    if (notMatching) continue;
                    // The first gathered operand gets reciprocal2 when its isNotMatching flag is
                    // false; later operands are joined through appendTerm with their own flag.
                    this.context.reciprocal2(expression);
                    continue;
                }
                SelectionState2 selection = new SelectionState2(expression, 0);
                expression = this.context.appendTerm(selection, notMatching, operand).getRoot();
            }
            // With nothing left, the factors bind to 1. Binding returns at once, so pattern
            // operands after a FACTORS placeholder are not examined and the final unused-operand
            // check is skipped.
            Expression value = expression == null ? CommandFactory.fromDecimal(BigDecimal.ONE) : expression;
            if (this.bindPlaceholder(placeholder.getSymbolName(), value, placeholder.getSubtype(), placeholder.getFallbackName())) {
                return true;
            }
            this.bindings = dataRow;
            return false;
        }
        for (int i = 0; i < n2; ++i) {
            if (used.get(i)) continue;
            this.bindings = dataRow;
            return false;
        }
        return true;
    }

    public PatternMatcher(ExpressionSimplifier evalContext, PatternEntry patternEntry) {
        this.context = evalContext;
        this.rule = patternEntry;
    }

    /**
     * Matches the expression's terms (first argument) against the pattern's terms (second
     * argument). The pattern may have one more term than the expression, for example two pattern
     * terms against one, provided the unmatched term is a negated F or TERM placeholder, which is
     * then bound to zero.
     */
    private boolean matchNode(Expression expression, Expression expression2) {
        int n = this.context.countTerms(expression2);
        int n2 = this.context.countTerms(expression);
        if (n > n2 + 1) {
            return false;
        }
        SelectionState2 selectionState2 = new SelectionState2(expression2, 0);
        // With one term on each side and no TERMS placeholder, the pair is compared directly.
        if (n == 1 && n2 == 1 && !this.isPlainPlaceholder(selectionState2)) {
            return this.matchBoth(new SelectionState2(expression, 0), selectionState2);
        }
        ArrayList<Boolean> arrayList = new ArrayList<Boolean>();
        for (int i = 0; i < n2; ++i) {
            arrayList.add(i, false);
        }
        DataRow dataRow = this.bindings.copy();
        for (int i = 0; i < n; ++i) {
            // selectionState2 is reused and moved along the pattern's terms.
            selectionState2.setPosition(i);
            if (this.isPlainPlaceholder(selectionState2)) {
                PlaceholderNode2 placeholder = (PlaceholderNode2)this.context.getOperand(selectionState2, 0);
                // Gather all terms that are not matched yet into one expression
                Expression rest = null;
                for (int j = 0; j < n2; ++j) {
                    if (arrayList.get(j)) continue;
                    SelectionState2 selection = new SelectionState2(expression, j);
                    if (rest == null) {
                        rest = this.context.extractNode(selection);
                        continue;
                    }
                    rest = this.context.insertOperand(rest, selection, true);
                }
                // With every term already claimed the placeholder binds to 0; as with FACTORS,
                // this ends matching at once and skips later pattern terms.
                Expression value = rest == null ? CommandFactory.fromDecimal(BigDecimal.ZERO) : rest;
                if (this.bindPlaceholder(placeholder.getSymbolName(), value, placeholder.getSubtype(), placeholder.getFallbackName())) {
                    return true;
                }
                this.bindings = dataRow;
                return false;
            }
            SelectionState2 selection = new SelectionState2(expression, 0);
            boolean matched = false;
            // Terms are claimed greedily: the first unused expression term that matches wins, and
            // no other assignment is tried.
            for (int j = 0; j < n2; ++j) {
                if (arrayList.get(j)) continue;
                selection.setPosition(j);
                matched = this.matchBoth(selection, selectionState2);
                if (!matched) continue;
                arrayList.set(j, true);
                break;
            }
            if (matched) continue;
            String name = this.placeholderNameOf(selectionState2);
            if (name == null) {
                this.bindings = dataRow;
                return false;
            }
            // An absent optional term has its placeholder bound to zero, and matching continues
            // with the next pattern term.
            this.bindings.add(new LabeledValue(name, CommandFactory.fromDecimal(BigDecimal.ZERO)));
        }
        // Every expression term must have been claimed; otherwise the snapshot is restored and the
        // match fails.
        for (int i = 0; i < n2; ++i) {
            if (arrayList.get(i)) continue;
            this.bindings = dataRow;
            return false;
        }
        return true;
    }

    /**
     * Walks the whole tree, tagging every untagged variable node with placeholderName.
     */
    private void applyPlaceholderName(Expression expression) {
        if (CommandFactory.isVariableNode(expression)) {
            CommandNode command = (CommandNode)expression;
            if (command.getTag().equals("")) {
                command.setTag(this.placeholderName);
            }
        }
        int n = expression.getChildCount();
        for (int i = 0; i < n; ++i) {
            this.applyPlaceholderName(expression.getChild(i));
        }
    }

    /**
     * Runs result item n of the rule through a CalculationTask on a clone of the simplifier whose
     * callback is the current bindings. When a placeholder name is set, untagged variables in the
     * item are tagged first.
     */
    public Expression buildResult(int n) {
        CalculationTask counter = new CalculationTask();
        ExpressionSimplifier engine = this.context.clone();
        counter.setEngine(engine);
        Expression expression = this.rule.items[n].copy(false);
        if (this.placeholderName != null) {
            this.applyPlaceholderName(expression);
        }
        counter.setState(expression);
        engine.setCallback(this.bindings);
        counter.start();
        return counter.getNextState();
    }

    /**
     * A fresh matcher per rule keeps one rule's bindings out of the next; null means either no
     * match or an extra check that returned -1.
     */
    private static Expression tryRule(ExpressionSimplifier evalContext, Expression expression, PatternEntry patternEntry, String string) {
        PatternMatcher matcher = new PatternMatcher(evalContext, patternEntry);
        matcher.setPlaceholderName(string);
        int n = matcher.matchIndex(expression);
        if (n != -1) {
            return matcher.buildResult(n);
        }
        return null;
    }

    /**
     * A term matches only if both the placeholder/parts check and the operand sequence match;
     * bindings from the first step are dropped when the second fails.
     */
    private boolean matchBoth(SelectionState2 term, SelectionState2 patternTerm) {
        DataRow dataRow = this.bindings.copy();
        if (!this.matchesPair(term, patternTerm)) {
            this.bindings = dataRow;
            return false;
        }
        boolean bl = this.matchSequence(term, patternTerm);
        if (!bl) {
            this.bindings = dataRow;
        }
        return bl;
    }

    /**
     * Returns -1 when there is no match; otherwise it returns 0, or the extra check's result,
     * which buildResult uses as an index into the rule's items.
     */
    public int matchIndex(Expression expression) {
        this.bindings = new DataRow();
        if (!this.matchNode(expression, this.rule.head)) {
            return -1;
        }
        if (this.rule.extra != null) {
            return this.rule.extra.compare(this.context, expression, this.bindings);
        }
        return 0;
    }

    /**
     * Type F accepts any expression. The other types reject bare numbers and variables; FUNCTION,
     * POWER and TRIGONOMETRIC need a command node or a sequence, and the rest need a sequence with
     * at least two children.
     */
    private static boolean typeMatches(Pattern$Type pattern$Type, Expression expression) {
        if (pattern$Type == Pattern$Type.F) {
            return true;
        }
        if (CommandFactory.isNumberNode(expression)) return false;
        if (CommandFactory.isVariableNode(expression)) {
            return false;
        }
        if (pattern$Type == Pattern$Type.FUNCTION || pattern$Type == Pattern$Type.POWER || pattern$Type == Pattern$Type.TRIGONOMETRIC) {
            if (CommandFactory.isCommandNode(expression) || expression instanceof ExpressionSequence) return true;
            return false;
        }
        if (!(expression instanceof ExpressionSequence) || expression.getChildCount() <= 1) return false;
        return true;
    }

    /**
     * Uses the global rule list and no placeholder name.
     */
    public static Expression find(Pattern$Type pattern$Type, ExpressionSimplifier evalContext, Expression expression) {
        return PatternMatcher.findWithRules(pattern$Type, evalContext, expression, PatternRegistry.getEntries(), null);
    }

    public static Expression findWithRules(Pattern$Type pattern$Type, ExpressionSimplifier evalContext, Expression expression, List list, String string) {
        if (!PatternMatcher.typeMatches(pattern$Type, expression)) {
            return null;
        }
        for (PatternEntry patternEntry : (List<PatternEntry>)list) {
            if (patternEntry.type != pattern$Type) continue;
            Expression result = PatternMatcher.tryRule(evalContext, expression, patternEntry, string);
            if (result == null) continue;
            return result;
        }
        return null;
    }

    // XOR-decodes the text with a key built from the calling method and class names
    public static String unscramble(Object object) {
        // Frame 1 of a fresh stack trace is the direct caller, so the key depends on where this is
        // called from, and the same input yields different text in different methods.
        StackTraceElement caller = new LinkageError().getStackTrace()[1];
        StringBuffer buffer = new StringBuffer(caller.getClassName());
        // The key is the caller's method name followed by its class name.
        String key = buffer.insert(0, caller.getMethodName()).toString();
        int lastKeyIndex = key.length() - 1;
        String text = (String)object;
        char[] chars = new char[text.length()];
        int charIndex = chars.length - 1;
        int keyIndex = lastKeyIndex;
        // Walks the text backwards. Each key character serves two text characters, masked with 114
        // and 86 in turn, and the key index wraps back to the end of the key when it runs out.
        while (charIndex >= 0) {
            chars[charIndex] = (char)(text.charAt(charIndex) ^ key.charAt(keyIndex) ^ 114);
            if (--charIndex < 0) {
                break;
            }
            chars[charIndex] = (char)(text.charAt(charIndex) ^ key.charAt(keyIndex) ^ 86);
            --keyIndex;
            --charIndex;
            if (keyIndex < 0) {
                keyIndex = lastKeyIndex;
            }
        }
        return new String(chars);
    }
}

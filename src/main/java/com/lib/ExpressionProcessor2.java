/*
 * Holds an input expression and a number base, builds a cache expression on first request and,
 * from it, a result that is computed once and kept until reset. Subclasses supply the cache, the
 * result, availability, kind and actions. handleAction then inserts the result into the
 * calculator, shows it formatted as a message, or hands off to the callback. reduce and simplify
 * run an expression through a new evaluation task built from a clone of the engine's parser
 * settings.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.model.NBase;

public abstract class ExpressionProcessor2 {
	
	private Expression input;
	
	private Expression cache;
	
	private NBase base;
	
	private Expression lazyResult;
	
	private Predicate callback;
	
	/**
	 * Returns true only when INSERT has evaluated the result into the engine and saved the state,
	 * or when the callback set through setCallback returns true for EXTRA. COPY and any other
	 * action return false.
	 */
	public boolean handleAction(ActionType action) {
		if (action == ActionType.INSERT) {
			CalculatorEngine app = CalculatorEngine.getInstance();
			app.onUpdate();
			app.evaluateExpression(getResult(), true, false);
			app.saveState(true);
		} else if (action == ActionType.COPY) {
			Expression res = getResult();
			String text = ExpressionCodec.getInstance().format(res);
			CalculatorEngine.getInstance().getPresenter().showMessage(text);
			return false;
		} else if (action == ActionType.EXTRA) {
			return callback.test();
		} else {
			return false;
		}
		return true;
	}
	
	public abstract boolean isAvailable();

	public abstract ResultKind getType();
	
	public abstract ActionType[] getActions();
	
	public ExpressionSimplifier getSettings() {
		return CalculatorEngine.getInstance().getParser();
	}
	
	/**
	 * Null while createCache yields null. Otherwise computeResult runs once and its value is kept
	 * until reset, so a subclass whose computeResult returns null is asked again on every call.
	 */
	public Expression getResult() {
		if (getCache() == null) {
			return null;
		}
		if (lazyResult == null) {
			lazyResult = computeResult();
		}
		return lazyResult;
	}
	
	public abstract Expression computeResult();

	public CalculationTask createEvaluator() {
		// Cloned, so the reduce mode that reduce sets goes on this task's settings object rather
		// than on the engine's parser object.
		ExpressionSimplifier s = getSettings().clone();
		CalculationTask ev = new CalculationTask();
		ev.setEngine(s);
		return ev;
	}
	
	public Expression reduce(Expression expression, ExpressionEngine$ReduceMode reduceMode) {
		// Works on copy(true) marked valid throughout, so the caller's expression is not handed to
		// the task. The reduced value is read back from the copy's argument once start returns.
		expression = expression.copy(true);
		expression.setValidRecursive(true);
		CalculationTask ev = createEvaluator();
		ev.getEngine().setReduceMode(reduceMode);
		ev.setState(expression);
		ev.start();
		return expression.getArgument();
	}
	
	public void reset() {
		// Both are cleared together so the next getResult rebuilds the cache before recomputing
		// the result; input and base are kept.
		cache = null;
		lazyResult = null;
	}
	
	public abstract Expression createCache();
	
	public Expression getCache() {
		if (cache == null) {
			this.cache = createCache();
		}
		return cache;
	}

	public NBase getBase() {
		return base;
	}

	public void setCallback(Predicate callback) {
		this.callback = callback;
	}

	// Decodes an obfuscated string, keyed by the calling method and class name.
	public static String decryptString(Object object) {
		// Stack element 1 is the caller of this method; the caller's method name followed by its
		// class name forms the key.
		StackTraceElement element = new LinkageError().getStackTrace()[1];
		String key = new StringBuffer(element.getClassName()).insert(0, element.getMethodName()).toString();
		String base = (String) object;
		char[] result = new char[base.length()];
		// Walks the text from its last character to its first and the key backwards, wrapping to
		// its end. Each key character serves two text characters, the first XORed with it and 43,
		// the next with it and 92.
		int sourceIndex = base.length() - 1;
		int keyIndex = key.length() - 1;
		while (sourceIndex >= 0) {
			char c = (char) (base.charAt(sourceIndex) ^ key.charAt(keyIndex) ^ 43);
			int resultIndex = sourceIndex;
			sourceIndex = sourceIndex - 1;
			result[resultIndex] = c;
			if (sourceIndex < 0) {
				break;
			}
			char c2 = (char) (base.charAt(sourceIndex) ^ key.charAt(keyIndex) ^ 92);
			int resultIndex2 = sourceIndex;
			sourceIndex = sourceIndex - 1;
			result[resultIndex2] = c2;
			keyIndex--;
			if (keyIndex < 0) {
				keyIndex = key.length() - 1;
			}
		}
		return new String(result);
	}

	public Expression simplify(Expression expression) {
		// Reduces to decimal only when the engine is not already in DECIMAL mode and the
		// expression is not already a number node; otherwise the expression is returned unchanged.
		if (CalculatorEngine.getInstance().getParser().getReduceMode() != ExpressionEngine$ReduceMode.DECIMAL && !CommandFactory.isNumberNode(expression)) {
			expression = reduce(expression, ExpressionEngine$ReduceMode.DECIMAL);
		}
		return expression;
	}

	public Expression getInput() {
		return input;
	}

	public ExpressionProcessor2(Expression expression, NBase base) {
		this.input = expression;
		this.base = base;
	}
	
}

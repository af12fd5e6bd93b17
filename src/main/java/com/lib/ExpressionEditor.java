/*
 * Offers one evaluated form of an expression, in a chosen standard, fraction, engineering or
 * similar style, as a conversion result that can be inserted, copied or expanded. Evaluation takes
 * getCache through a fresh ExpressionProcessor built on getSettings and, once it exists, the
 * evalSettings formatter. An EXPAND action locks the editor: lockEditing sets locked, resets, then
 * refreshCache builds high-precision settings and a formatter. From then on getSettings, evaluate,
 * createCache and the COPY action all use those. isAvailable decides whether this form is worth
 * showing at all.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

public class ExpressionEditor extends ExpressionProcessor2 {

	/**
	 * Result that isAvailable compares against; when the two are equal and the input is not a bare
	 * number, the form is hidden. May be null.
	 */
	private Expression baseline;
	private boolean locked;
	private NumberFSEMode fseMode;
	public NumberDisplayMode displayMode;
	public TrigonometricMode trigMode;
	private ExpressionSimplifier cachedContext;
	private NumberFormatter evalSettings;

	/**
	 * Evaluates the cached expression in decimal with the given style, using the current display
	 * and angle modes; isAvailable calls it with STANDARD to compare against the chosen style.
	 */
	public Expression evaluate(NumberFSEMode mode) {
		Expression cache = getCache();
		ExpressionProcessor proc = new ExpressionProcessor(
				getSettings(), NBase.DEC, displayMode, mode,
				false, false, false, FractionEditState.NONE, trigMode, false);
		if (evalSettings != null) {
			proc.setFormatter(evalSettings);
		}
		return proc.evaluate(cache);
	}

	public ExpressionEditor(Expression expression, NBase base, NumberFSEMode fseMode,
			Expression baseline) {
		super(expression, base);
		this.fseMode = fseMode;
		this.baseline = baseline;
		locked = false;
		displayMode = NumberDisplayMode.NORMAL;
		trigMode = TrigonometricMode.DEGREE;
	}

	public NumberFSEMode getFseMode() {
		return fseMode;
	}

	public NumberDisplayMode getDisplayMode() {
		return displayMode;
	}

	public TrigonometricMode getTrigMode() {
		return trigMode;
	}

	@Override
	public Expression computeResult() {
		return evaluate(fseMode);
	}

	/**
	 * True only when the number's suffix is exactly one letter: a suffix "m" passes, while "" or
	 * "mm" fail.
	 */
	private boolean isSingleLetter(EditableNumber decimalResult) {
		DigitBuffer buffers = decimalResult.getBuffers();
		if (buffers.getSuffix().length() == 1 && Character.isLetter(buffers.getSuffix().charAt(0))) {
			return true;
		}
		return false;
	}

	@Override
	public ResultKind getType() {
		return ResultKind.CONVERSION;
	}

	public NumberFormatter getDigitAnalyzer() {
		return evalSettings != null ? evalSettings : NumberFormatter.getInstance();
	}

	@Override
	public boolean handleAction(ActionType action) {
		if (action == ActionType.INSERT) {
			return super.handleAction(action);
		}
		// Copy formats through ExpressionCodec only after locking, since only refreshCache sets
		// evalSettings; before that the parent handles it.
		if (action == ActionType.COPY) {
			if (evalSettings != null) {
				Expression result = getResult();
				String formatted = ExpressionCodec.getInstance().format(result);
				CalculatorEngine.getInstance().getClipboard().setText(formatted);
				return true;
			}
			return super.handleAction(action);
		}
		// Expanding locks editing and reports false rather than handing the action on.
		if (action == ActionType.EXPAND) {
			lockEditing();
			return false;
		}
		return super.handleAction(action);
	}

	// Once locked, evaluation uses a copy of the settings with 100 significant and 9 exponent digits.
	public void refreshCache() {
		// Unlocked editors drop the cached settings so getSettings falls back to the parent's;
		// locked ones build them once and keep them.
		if (!locked) {
			cachedContext = null;
			return;
		}
		if (cachedContext != null) {
			return;
		}

		CalculatorEngine ctx = CalculatorEngine.getInstance();
		ExpressionSimplifier settings = super.getSettings();
		// The parent's settings are cloned so the high-precision changes do not touch them.
		cachedContext = settings.clone();
		cachedContext.configureBase(NBase.DEC, true, 100, 9, cachedContext.isApproximate());
		cachedContext.setReduceMode(ctx.getReduceMode(displayMode));

		DisplaySettings display = new DisplaySettings();
		display.loadFromPrefs();
		display.setSigDigits(100);
		display.setExponentDigits(9);
		display.setEngine(cachedContext);

		evalSettings = NumberFormatter.of(display);
	}

	@Override
	public boolean isAvailable() {
		if (getBase() != NBase.DEC) {
			return false;
		}
		if (getInput().getArgument() == null) {
			return false;
		}

		// A non-numeric input whose result equals the baseline adds nothing new, so it is hidden;
		// a plain number input skips this check.
		Expression result = getResult();
		if (baseline != null
				&& !CommandFactory.isNumberNode(getInput().getArgument())
				&& result.equals(baseline)) {
			return false;
		}

		if (fseMode == NumberFSEMode.STANDARD) {
			return true;
		}

		// The engineering-symbol form is worth showing only when a real result, or either part of
		// a complex result without variables, ends in a single-letter suffix.
		if (fseMode == NumberFSEMode.ENGINEERING_SYMBOL) {
			if (CommandFactory.isNumberNode(result)) {
				return isSingleLetter((EditableNumber) result);
			}
			if (!CommandFactory.containsVariable(result)
					&& CommandFactory.containsImaginary(result)) {
				EditableNumber numerator = CommandFactory.getRealPart(result);
				EditableNumber denominator = CommandFactory.getImaginaryPart(result);
				return isSingleLetter(numerator) || isSingleLetter(denominator);
			}
			return false;
		}

		// Other styles are shown only when they print differently from the standard evaluation.
		return !evaluate(NumberFSEMode.STANDARD).matchesComparison(result,
				Expression.ComparisonType.EXACT);
	}

	@Override
	public ActionType[] getActions() {
		if (isSimpleInput()) {
			return new ActionType[] { ActionType.INSERT, ActionType.COPY, ActionType.EXTRA };
		}
		return new ActionType[] { ActionType.EXPAND, ActionType.INSERT, ActionType.COPY, ActionType.EXTRA };
	}

	/**
	 * Simple inputs get no EXPAND action: the editor is already locked, there is no result yet, or
	 * the result is made only of long numbers.
	 */
	private boolean isSimpleInput() {
		if (locked) {
			return true;
		}
		Expression result = getResult();
		if (result == null) {
			return true;
		}
		return CommandFactory.hasOnlyLongNumbers(result);
	}

	public void lockEditing() {
		locked = true;
		reset();
		refreshCache();
	}

	@Override
	public Expression createCache() {
		// When locked, the input is marked valid throughout and visited by a CalculationTask on
		// the current settings instead of being simplified, and its argument is returned after the
		// visit.
		if (locked) {
			CalculationTask counter = new CalculationTask();
			counter.setEngine(getSettings());
			Expression input = getInput();
			input.setValidRecursive(true);
			input.accept(counter);
			return input.getArgument();
		}
		return simplify(getInput().getArgument());
	}

	@Override
	public ExpressionSimplifier getSettings() {
		if (cachedContext != null) {
			return cachedContext;
		}
		return super.getSettings();
	}
}

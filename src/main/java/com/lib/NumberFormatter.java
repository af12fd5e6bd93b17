package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * The {@code NumberFormatter} class parses calculator entries and formats numbers for display.
 */
public final class NumberFormatter {
	/** The precision used when rounding minutes and seconds. */
	private static final int MAX_DIGITS = 6;

	/** An ASCII hyphen-minus sign ('-'). */
	public static final char HYPHEN = '-';
	public static final String EMPTY_MARK = "";
	/** The ASCII decimal point ('.'). */
	public static final char DECIMAL_POINT = '.';
	public static final String GROUP_TEXT = "";
	/** An ASCII space char (' '). */
	public static final char SPACE = ' ';
	/** An ASCII null char ('\u0000'). */
	public static final char NULL_CHAR = '\u0000';
	public static final String ALT_TEXT = "";
	public static final char UNICODE_MINUS = '\u2212';

	/** The epsilon value for results. */
	private static final BigDecimal EPSILON = BigDecimal.valueOf(0.1).pow(MAX_DIGITS);
	/** The rounding behaviour for BigDecimal numbers. */
	private static final MathContext ROUNDING_CONTEXT = new MathContext(MAX_DIGITS, RoundingMode.HALF_UP);
	private static NumberFormatter INSTANCE = null;
	private DisplaySettings settings;

	/**
	 * Checks if the given mantissa is an irregular number.
	 * @param buffer the buffer to check
	 * @return whether the number is irregular or not
	 */
	public boolean isIncompleteNumber(String buffer) {
		if (buffer.length() == 0) {
			return true;
		}

		// Check for "-", "."
		return buffer.equals(EMPTY_MARK)
			|| buffer.equals(String.valueOf(HYPHEN))
			|| buffer.equals(String.valueOf(DECIMAL_POINT))
			// Negative
			|| buffer.equals(HYPHEN + String.valueOf(DECIMAL_POINT))
			|| buffer.equals(HYPHEN + EMPTY_MARK)
			|| buffer.equals(HYPHEN + EMPTY_MARK + DECIMAL_POINT);
	}

	/**
	 * Checks if the entry exceeds the digit limit of the base, with an additional entry of the specified base.
	 * @param buffer the buffer to check
	 * @param base the base
	 * @return whether the number of digits added exceeds specified base's limit
	 */
	public boolean exceedsDigitLimit(String buffer, NBase base, boolean isInput) {
		final int digits = countDigits(buffer);
		return digits >= this.settings.getExponentFor(base) + (isInput ? 1 : 0);
	}

	/**
	 * Checks if the given raw expression exceeds the number of digits available.
	 * @param node the expression's parent node
	 * @param base the base
	 * @return whether the number of digits exceeds the limit
	 */
	public boolean exceedsLimit(Expression node, NBase base) {
		if (CommandFactory.isNumberNode(node)) {
			return this.exceedsLimitWith(((EditableNumber) node).getBuffers().getMantissa().toString(), base, true);
		} else {
			final int count = node.getChildCount();
			for (int i=0; i<count; ++i) {
				if (exceedsLimit(node.getChild(i), base)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Counts the number of digits used in the given buffer.
	 * @param buffer
	 * @return the number of digits
	 */
	public int countDigits(String buffer) {
		final ConstantMemory settings = ConstantMemory.getInstance();
		buffer = StringResources.removeChar(buffer, settings.getMinusSign());
		buffer = StringResources.removeChar(buffer, settings.getDecimalChar());
		buffer = StringResources.removeChar(buffer, settings.getMultiplySign());

		int count = buffer.length();
		if (buffer.length() > 0 && buffer.charAt(0) == UNICODE_MINUS) {
			--count;
		}
		if (buffer.length() > 0 && buffer.charAt(0) == HYPHEN) {
			--count;
		}
		if (buffer.indexOf(EMPTY_MARK) != -1) {
			--count;
		}
		if (buffer.indexOf(EMPTY_MARK) != -1) {
			--count;
		}
		if (buffer.indexOf(EMPTY_MARK) != -1) {
			count -= 2;
		}
		return count;
	}

	private NumberFormatter(DisplaySettings settings) {
		super();
		this.settings = settings;
	}

	/**
	 * Checks if the given mode has any FSE digits.
	 * @param mode the mode
	 * @return whether the mode has any fse digits
	 */
	private boolean hasFseDigits(NumberFSEMode mode) {
		ConstantMemory prefs = ConstantMemory.getInstance();

		switch (mode) {
		case ENG:
		case ENG_SYMBOL: {
			return prefs.getFormatMode() != -1;
		}
		case SCI: {
			return prefs.getSeparatorMode() != -1;
		}
		case FIX: {
			return prefs.getPrecisionDigits() != -1;
		}
		case NORMAL:
			return false;
		}
		return false;
	}

	/**
	 * Checks if the given buffer contains a decimal point.
	 * @param buffer the buffer to check
	 * @return whether a decimal point exists in the given buffer
	 */
	public boolean containsDecimalPoint(String buffer) {
		return buffer.indexOf(DECIMAL_POINT) != -1;
	}

	/**
	 * Retrieves the number formatter instance.
	 * @return a NumberFormatter instance
	 */
	public static NumberFormatter getInstance() {
		if (INSTANCE == null) {
			DisplaySettings ds = new DisplaySettings();
			ds.loadFromPrefs();
			ds.setEngine(ExpressionSimplifier.getInstance());
			INSTANCE = new NumberFormatter(ds);
		}

		return INSTANCE;
	}

	/**
	 * Checks for digit overflow in the given expression's parent node.
	 * @param parent the expression's parent node
	 * @param base the base
	 * @return whether the number of digits exceeds available digits in given base
	 */
	public boolean hasDigitOverflow(Expression parent, NBase base) {
		if (CommandFactory.isNumberNode(parent)) {
			return this.exceedsDigitLimit(((EditableNumber) parent).getBuffers().getSuffix().toString(), base, true);
		} else {
			final int count = parent.getChildCount();
			for (int i=0; i<count; ++i) {
				if (this.hasDigitOverflow(parent.getChild(i), base)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Creates a number formatter using the given display settings.
	 * @param settings the display settings
	 * @return the number formatter instance
	 */
	public static NumberFormatter of(DisplaySettings settings) {
		return new NumberFormatter(settings);
	}

	public DisplaySettings getSettings() {
		return this.settings;
	}

	/**
	 * Checks for digit overflow in the given buffer.
	 * @param buffer the buffer to check
	 * @param base the base
	 * @return whether the digits exceed available digits in given base
	 */
	public boolean exceedsLimitWith(String buffer, NBase base, boolean isInput) {
		final int digits = countDigits(buffer);
		return digits >= this.settings.getDigitsFor(base) + (isInput ? 1 : 0);
	}

	/**
	 * Checks if the given buffer is minus only.
	 * @param buffer the buffer to check
	 * @return whether the buffer is minus sign only
	 */
	public boolean isMinusOnly(String buffer) {
		return buffer.equals(String.valueOf(HYPHEN));
	}

	public void setSettings(DisplaySettings settings) {
		this.settings = settings;
	}

	/**
	 * Expands the repeating part of the given entry to the working precision and rounds it.
	 * 
	 * @param parser a number entry's object, containing the mantissa and suffix of the number
	 * @return a string-formatted numerical expression
	 */
	public String formatResult(DigitBuffer parser) {
		final int sep = parser.getSeparatorIndex();

		// The given numerical expression is irregular.
		Assertions.check(sep != -1);

		StringBuffer mantissa = new StringBuffer();
		mantissa.append(parser.getMantissa());

		String rep = mantissa.substring(parser.getSeparatorIndex());
		int prec = settings.getEngineSnapshot().getWorkingPrecision();

		// Pad mantissa
		for (int i=0; i<prec / rep.length(); ++i) {
			mantissa.append(rep);
		}

		int point = prec;
		if (mantissa.indexOf(TextTableB.xorDecode("")) != -1) {
			++point;
		}

		// Checking both positive and negative minus signs.
		if (mantissa.indexOf(String.valueOf(UNICODE_MINUS)) != -1 || mantissa.indexOf(String.valueOf(HYPHEN)) != -1) {
			++point;
		}

		char check = mantissa.charAt(point);
		mantissa.setLength(point);
		this.roundDigits(mantissa, check, parser);

		return mantissa.toString();
	}

	/**
	 * Retrieves the given number entry's raw data.
	 * @param nums a numbers entry wrapper for raw data
	 * @return a raw expression tree
	 */
	public Expression parseValue(DigitBuffer nums) {
		BigDecimal ans;
		final NBase base = nums.getBase();
		String mant = nums.getMantissa().toString();

		if (base != NBase.DEC) {
			ans = parseInBase(mant, base);
		} else if (nums.getMantissa().indexOf(EMPTY_MARK) != -1) {
			return this.parseSexagesimal(mant);
		} else {
			if (this.isIncompleteNumber(mant)) {
				if (nums.isNegative()) {
					ans = NumericEngine.NEGATIVE_ZERO;
				} else {
					ans = BigDecimal.ZERO;
				}
			} else {
				final String suffix = nums.getSuffix().toString();

				if (nums.getSeparatorIndex() != -1) {
					mant = this.formatResult(nums);
				}

				if (suffix.length() > 0) {
					if (StringResources.isOperandStart(suffix)) {
						final int suffixCode = StringResources.codeForKey(suffix);
						if (suffixCode != 0) {
							mant = mant + TextTableB.xorDecode("") + suffixCode;
						}
					} else if (suffix.length() > 0 && (suffix.length() != 1 || suffix.charAt(0) != HYPHEN)) {
						mant = mant + DigitBuffer.xorDecode((Object) EMPTY_MARK) + suffix;
					}
				}

				if (mant.length() == 1 && mant.charAt(0) == HYPHEN) {
					ans = BigDecimal.ZERO;
				} else {
					// Formats the mantissa for BigDecimal conversion.
					mant = mant.replace(UNICODE_MINUS, HYPHEN);
					try {
						ans = new BigDecimal(mant);
					} catch (NumberFormatException e) {
						throw new CalculatorException(CalculatorError.MATH_ERROR);
					}
				}
			}
		}

		return CommandFactory.fromDecimal(ans);
	}

	/**
	 * Rounds the given buffer's digits according to the rules of rounding.
	 * @param buffer the given character buffer to round.
	 * @param largest the candidate digit to be rounded
	 * @param parser the number entry whose repeat marks are reset when affected, or null
	 */
	public void roundDigits(StringBuffer buffer, char largest, DigitBuffer parser) {
		if (largest < '5') {
			return;
		}

		int start = 0;
		if (buffer.length() > 0 && buffer.charAt(0) == HYPHEN) {
			start = 1;
		}

		char cur = NULL_CHAR;
		for (int i=buffer.length()-1; i>=start; --i) {
			cur = buffer.charAt(i);
			if (cur == DECIMAL_POINT) {
				continue;
			}
			if (cur == HYPHEN) {
				break;
			}

			buffer.setCharAt(i, cur == '9' ? '0' : (char) (cur + 1));
			if (parser != null && i < parser.getSeparatorIndex() + parser.getPrecision()) {
				parser.resetIndices();
			}

			if (cur != '9') {
				break;
			}
		}

		if (cur == '9') {
			buffer.insert(start, '1');
		}
	}

	private Expression parseSexagesimal(String rep) {
		final int offset = rep.indexOf(EMPTY_MARK);
		final BigDecimal degrees = this.parseDecimal(rep.substring(0, offset));

		// Non-negative degrees add the minutes and seconds, negative ones subtract them.
		boolean isPositive = false;
		if (degrees.compareTo(BigDecimal.ZERO) >= 0) {
			isPositive = true;
		}
		Expression result = CommandFactory.fromDecimal(degrees);

		// Minutes follow the degrees mark
		if (offset < rep.length() - 1) {
			int offset2 = rep.indexOf(EMPTY_MARK);
			if (offset2 == -1) {
				offset2 = rep.length();
			}

			String min = rep.substring(offset+1, offset2);
			final ExpressionSimplifier simplifier = this.settings.getEngine();
			Expression nodeMin = simplifier.appendDivisor(
				CommandFactory.fromDecimal(this.parseDecimal(min)),
				CommandFactory.fromDecimal(NumericEngine.SIXTY)
			);
			result = isPositive ? simplifier.add3(result, nodeMin) : simplifier.differentiateAt(result, nodeMin);

			if (offset2 < rep.length() - 1) {
				final int offset3 = rep.indexOf(EMPTY_MARK);

				String sec = rep.substring(offset2+1, offset3 == -1 ? rep.length() : offset3);
				Expression nodeSec = simplifier.appendDivisor(
					CommandFactory.fromDecimal(this.parseDecimal(sec)),
					CommandFactory.fromDecimal(NumericEngine.THREE_THOUSAND_SIX_HUNDRED)
				);
				result = isPositive ? simplifier.add3(result, nodeSec) : simplifier.differentiateAt(result, nodeSec);
			}
		}
		return result;
	}

	/**
	 * Negates the given character buffer with the specified base.
	 * @param base the base
	 * @param buffer the string buffer for display
	 */
	public void negate2(NBase base, StringBuffer buffer) {
		if (base == NBase.DEC) {
			if (buffer.length() > 0 && buffer.charAt(0) == HYPHEN) {
				buffer.delete(0, 1);
			} else {
				buffer.insert(0, HYPHEN);
			}
		} else {
			BigDecimal b = this.parseInBase(buffer.toString(), base).negate();
			buffer.setLength(0);
			this.appendBaseDigits(b, buffer, base);
		}
	}

	/**
	 * Parses the given string buffer and returns its corresponding BigDecimal form.
	 * @param buffer the given string buffer
	 * @param base the base
	 * @return a BigDecimal of the given string buffer
	 */
	public BigDecimal parseInBase(String buffer, NBase base) {
		final BigDecimal baseNum = BigDecimal.valueOf(base.getRadix());
		final int digits = this.settings.getDigitsFor(base);
		boolean isNegative = false;
		BigDecimal result = BigDecimal.ZERO;

		// Parse all digits
		for (int i=0; i<buffer.length(); ++i) {
			int val = buffer.charAt(i);
			if (val == HYPHEN || val == UNICODE_MINUS) {
				isNegative = true;
			} else {
				if (val >= 'A') {
					val += 10;
					val -= 'A';
				} else {
					val -= '0';
				}
				result = result.multiply(baseNum).add(BigDecimal.valueOf(val));
			}
		}

		// Compute two's complement for negative numbers
		final BigDecimal half = this.settings.getEngineSnapshot().baseHalfPower(base, digits);
		if (result.compareTo(half.multiply(NumericEngine.TWO)) >= 0) {
			throw new CalculatorException(CalculatorError.OUT_OF_RANGE);
		}

		if (!(result.compareTo(half) == -1)) {
			result = this.settings.getEngineSnapshot().reduceBaseResidue(result, base, digits);
		}
		return isNegative ? result.negate() : result;
	}

	/**
	 * Checks if the given buffer is negative.
	 * 
	 * @param base the base
	 * @param buffer the buffer to check
	 * @return whether the given buffer is negative
	 */
	public boolean isNegative(NBase base, StringBuffer buffer) {
		boolean result;
		if (base == NBase.DEC) {
			result = buffer.length() > 0 && buffer.charAt(0) == HYPHEN;
		} else {
			BigDecimal b = this.parseInBase(buffer.toString(), base);
			result = b.compareTo(BigDecimal.ZERO) == -1;
		}
		return result;
	}

	/**
	 * Removes trailing zeroes in the given string.
	 * 
	 * @param rep the string to fix
	 * @return a new string without trailing zeroes
	 */
	public String stripZeros(String rep, int limit) {
		if (rep.contains(String.valueOf(DECIMAL_POINT))) {
			int end = rep.length() - 1;
			int trailingZeros = 0;

			while (end > 0 && rep.charAt(end) == '0' && (limit == -1 || end > limit)) {
				++trailingZeros;
				--end;
			}

			// Trailing decimal point detected
			if (end > 0 && rep.charAt(end) == DECIMAL_POINT) {
				++trailingZeros;
			}

			rep = rep.substring(0, rep.length() - trailingZeros);
		}

		return rep;
	}

	private BigDecimal parseDecimal(String buffer) {
		BigDecimal result;
		if (buffer.length() == 0 || (buffer.length() == 1 && buffer.charAt(0) == DECIMAL_POINT)) {
			result = BigDecimal.ZERO;
		} else {
			result = new BigDecimal(buffer);
		}
		return result;
	}

	private void trimZeros(StringBuffer mant, int limit) {
		String my = this.stripZeros(mant.toString(), limit);
		mant.setLength(0);
		mant.append(my);
	}

	private String intToModeString(int val, NumberFSEMode mode) {
		String exp;
		if (mode != NumberFSEMode.ENG_SYMBOL) {
			exp = null;
		} else {
			exp = StringResources.keyForCode(val);
		}
		return exp == null ? String.valueOf(val) : exp;
	}

	private void formatScientific(DigitBuffer parser, boolean isNegative, String signif, String dec, int cazSep, NumberFSEMode mode) {
		final StringBuffer display = parser.getMantissa();
		final StringBuffer exp = parser.getSuffix();
		String choice = dec != null ? signif + dec : signif;
		int engineering = signif.length() - 1 + cazSep;

		int corr;
		if (mode != NumberFSEMode.ENG && mode != NumberFSEMode.ENG_SYMBOL) {
			corr = 0;
		} else {
			corr = engineering % 3;
			engineering -= corr;
		}

		// Patch for zeros
		if (choice.length() < corr + 1) {
			parser.resetIndices();
			int n = corr + 1 - choice.length();
			choice = choice + DigitBuffer.xorDecode((Object) EMPTY_MARK).substring(0, n);
		}

		final int largest = Math.min(this.settings.getDigitsFor(NBase.DEC), choice.length());
		final int digits = this.settings.getFseDigits(mode) != -1 ? Math.min(largest, this.settings.getFseDigits(mode) + corr + 1) : largest;

		display.append((isNegative ? String.valueOf(HYPHEN) : "") + choice.substring(0, corr + 1) + DECIMAL_POINT + choice.substring(corr + 1, digits));

		// Automatically show trailing zeros if enabled
		if (this.settings.isShowTrailingZeros()) {
			final String zeros = (isNegative ? String.valueOf(HYPHEN) : "") + choice.substring(0, corr + 1) + DECIMAL_POINT + choice.substring(corr + 1);
			final DigitBuffer ans2 = new DigitBuffer();
			ans2.getMantissa().append(zeros);
			this.detectRepeat(ans2, 0);

			parser.setSeparatorIndex(ans2.getSeparatorIndex());
			parser.setPrecision(ans2.getPrecision());

			if (parser.getSeparatorIndex() != -1 && parser.getSeparatorIndex() + parser.getPrecision() > display.length()) {
				parser.resetIndices();
			}
		}

		if (choice.length() > digits) {
			this.roundDigits(display, choice.charAt(digits), parser);
		}

		if (parser.getSeparatorIndex() != -1) {
			parser.getMantissa().setLength(parser.getSeparatorIndex() + parser.getPrecision());
		}

		// Build the exponent
		exp.append(this.intToModeString(engineering, mode));
	}

	/**
	 * Detects a repeating decimal sequence and marks its start and length in the entry.
	 */
	public boolean detectRepeat(DigitBuffer nums, int guard) {
		final String rep = nums.getMantissa().toString();
		if (!this.containsDecimalPoint(rep)) {
			nums.resetIndices();
			return false;
		}
		if (this.countDigits(rep) < this.settings.getEngineSnapshot().getGuardPrecision() - guard) {
			nums.resetIndices();
			return false;
		}

		final int decPoint = rep.indexOf(DECIMAL_POINT);

		// Scan backwards for a repeating block
		final int length = rep.length() - 3;
		int trueStart = length - 1;
		int upperLimit = 0;

		for(; trueStart > decPoint + (upperLimit = length - trueStart); --trueStart) {
			final String rem = rep.substring(trueStart, length);
			int k = trueStart - upperLimit;

			while (k > decPoint && rem.equals(rep.substring(k, k + upperLimit))) {
				k -= upperLimit;
			}

			if (k + upperLimit != trueStart && length - (k + upperLimit) > MAX_DIGITS) {
				// Skip a repeating block of zeros
				if (rep.substring(k + upperLimit, k + upperLimit * 2).equals(StringResources.repeatChar('0', upperLimit))) {
					continue;
				}

				int advance = upperLimit - 1;
				int buf = k + upperLimit;
				while (advance > 0 && rep.charAt(buf - 1) == rem.charAt(advance)) {
					--buf;
					--advance;
				}

				nums.setSeparatorIndex(buf);
				nums.setPrecision(upperLimit);
				return true;
			}
		}

		nums.resetIndices();
		return false;
	}

	private void formatExponent(DigitBuffer parser, boolean isNegative, String dec, int caz, NumberFSEMode mode) {
		final StringBuffer display = parser.getMantissa();
		final StringBuffer exp = parser.getSuffix();
		int zeros = 0;
		int engineering = 0;
		String choice = dec;

		for (int i=0; i<choice.length(); ++i, ++zeros) {
			if (choice.charAt(i) != '0') {
				break;
			}
		}

		// Exponent from the leading zeros
		engineering = -zeros - 1 + caz;

		int real;
		if (mode != NumberFSEMode.ENG && mode != NumberFSEMode.ENG_SYMBOL) {
			real = 0;
		} else {
			real = (3 - -engineering % 3) % 3;
			engineering -= real;
		}

		// Patch for zeros
		if (choice.length() < zeros + real + 1) {
			parser.resetIndices();
			int n = zeros + real + 1 - choice.length();
			choice = choice + DigitBuffer.xorDecode((Object) EMPTY_MARK).substring(0, n);
		}

		// FSE truncation
		final int largest = Math.min(zeros + 1 + this.settings.getDigitsFor(NBase.DEC) - 1, choice.length());
		final int digits = this.settings.getFseDigits(mode) != -1 ? Math.min(largest, this.settings.getFseDigits(mode) + zeros + real + 1) : largest;

		display.append((isNegative ? String.valueOf(HYPHEN) : "") + choice.substring(zeros, zeros + real + 1) + DECIMAL_POINT + choice.substring(zeros + real + 1, digits));

		// Fix parser.getMantissa()'s offset index
		if (parser.getSeparatorIndex() != -1) {
			parser.setSeparatorIndex(parser.getSeparatorIndex() - zeros + 2);

			int dp = display.toString().indexOf(DECIMAL_POINT);
			if (parser.getSeparatorIndex() <= dp) {
				parser.setSeparatorIndex(dp + 1);
			}

			if (parser.getSeparatorIndex() + parser.getPrecision() > display.length()) {
				parser.resetIndices();
			}
		}

		if (choice.length() > digits) {
			this.roundDigits(display, choice.charAt(digits), parser);
			this.trimZeros(parser.getMantissa(), parser.getSeparatorIndex() != -1 ? parser.getSeparatorIndex() + parser.getPrecision() : -1);

			if (mode != NumberFSEMode.ENG && mode != NumberFSEMode.ENG_SYMBOL) {
				if (display.toString().equals(EMPTY_MARK)) {
					++engineering;
					display.setLength(0);
					display.append(EMPTY_MARK);
				}
			} else {
				// A rounded result at exponent -3 is shown without exponent
				if (display.toString().equals(TextTableB.xorDecode("")) && engineering == -3) {
					display.setLength(0);
					display.append(EMPTY_MARK);
					engineering = 0;
				}
			}
		}

		if (parser.getSeparatorIndex() != -1) {
			parser.getMantissa().setLength(parser.getSeparatorIndex() + parser.getPrecision());
		}

		exp.append(this.intToModeString(engineering, mode));
	}

	private void padZeros(StringBuffer mant, int k) {
		int dp = mant.indexOf(String.valueOf(DECIMAL_POINT));

		if (dp == -1 && k > 0) {
			mant.append(DECIMAL_POINT);
			dp = mant.length() - 1;
		}

		if (k > mant.length() - dp - 1) {
			mant.append(StringResources.repeatChar('0', k - (mant.length() - dp - 1)));
		}
	}

	private void formatFixed(DigitBuffer parser, boolean isNegative, String whole, String dec, NumberFSEMode mode) {
		final StringBuffer display = parser.getMantissa();
		if (this.settings.getDigitsFor(NBase.DEC) < whole.length()) {
			throw new CalculatorException(CalculatorError.MATH_ERROR);
		}
		display.append((isNegative ? String.valueOf(HYPHEN) : "") + whole.substring(0, Math.min(this.settings.getDigitsFor(NBase.DEC), whole.length())));

		if (dec != null) {
			final int digits = Math.min(this.settings.getDigitsFor(NBase.DEC) - whole.length(), dec.length());
			final int truncate = this.settings.getFseDigits(mode) != -1 ? Math.min(digits, this.settings.getFseDigits(mode)) : digits;
			final int dp = display.length();

			display.append(EMPTY_MARK + dec.substring(0, truncate));

			// Shift the separator index past the integer part
			if (parser.getSeparatorIndex() != -1) {
				parser.setSeparatorIndex(parser.getSeparatorIndex() + dp + 1);

				// Drop the repeat marks if they run past the end
				if (parser.getSeparatorIndex() + parser.getPrecision() > display.length()) {
					parser.resetIndices();
				}
			}
			if (dec.length() > truncate) {
				this.roundDigits(display, dec.charAt(truncate), parser);
			}
			if (parser.getSeparatorIndex() != -1) {
				parser.getMantissa().setLength(parser.getSeparatorIndex() + parser.getPrecision());
			}
		}
	}

	private void formatDecimalParts(BigDecimal ans, DigitBuffer parser, boolean isSexagesimal) {
		final NumericEngine engine = this.settings.getEngineSnapshot();
		final BigDecimal maxLimit = BigDecimal.TEN.pow(engine.getPrecision());
		if (ans.abs().compareTo(maxLimit) == 1) {
			throw new CalculatorException(CalculatorError.MATH_ERROR);
		}

		final BigDecimal epsilon = BigDecimal.ONE.divide(maxLimit, NumericEngine.DEFAULT_CONTEXT);
		if (ans.abs().compareTo(epsilon) == -1) {
			ans = BigDecimal.ZERO;
		}

		boolean isNegative = false;
		if (ans.compareTo(BigDecimal.ZERO) == -1) {
			ans = ans.negate();
			isNegative = true;
		}

		BigDecimal whole = new BigDecimal(ans.toBigInteger());
		BigDecimal min = ans.subtract(whole).multiply(NumericEngine.SIXTY);
		BigDecimal sec = null;

		if (isSexagesimal) {
			min = new BigDecimal(min.toBigInteger());
			sec = ans.subtract(whole).multiply(NumericEngine.SIXTY);
			sec = sec.subtract(new BigDecimal(sec.toBigInteger())).multiply(NumericEngine.SIXTY);

			sec = sec.round(ROUNDING_CONTEXT);
		} else {
			min = min.round(ROUNDING_CONTEXT);
		}

		if (isSexagesimal && sec.compareTo(NumericEngine.SIXTY) != -1) {
			sec = sec.subtract(NumericEngine.SIXTY);
			min = min.add(BigDecimal.ONE);
		}

		// Adjust values
		if (min.compareTo(NumericEngine.SIXTY) != -1) {
			min = min.subtract(NumericEngine.SIXTY);
			whole = whole.add(BigDecimal.ONE);
		}

		// Smart Rounding
		if (isSexagesimal) {
			if (sec.abs().compareTo(EPSILON) == -1) {
				sec = BigDecimal.ZERO;
			}
		} else {
			if (min.abs().compareTo(EPSILON) == -1) {
				min = BigDecimal.ZERO;
			}
		}

		// Trim the excess fraction zeros
		final StringBuffer remainder = new StringBuffer(whole.toPlainString());
		String mantissa = remainder.toString() + EMPTY_MARK;

		remainder.setLength(0);
		remainder.append(min.toPlainString());
		this.trimZeros(remainder, -1);

		mantissa = mantissa + remainder.toString() + EMPTY_MARK;

		if (isSexagesimal) {
			remainder.setLength(0);
			remainder.append(sec.toPlainString());
			this.trimZeros(remainder, -1);
			mantissa = mantissa + remainder.toString() + EMPTY_MARK;
		}

		parser.getMantissa().append(mantissa);
		if (isNegative) {
			this.negate2(NBase.DEC, parser.getMantissa());
		}
	}

	private void appendBaseDigits(BigDecimal ans, StringBuffer mant, NBase base) {
		// Negative numbers need its two's complement intact
		BigDecimal d = this.settings.getEngineSnapshot().truncate(ans);
		if (d.compareTo(BigDecimal.ZERO) == 0) {
			// Prevents empty base conversion
			mant.insert(0, EMPTY_MARK);
		}

		if (d.compareTo(BigDecimal.ZERO) == -1) {
			final int digits = this.settings.getDigitsFor(base);
			d = this.settings.getEngineSnapshot().adjustNegative(d, base, digits);
		}

		// Convert answer to other base
		BigInteger intPart = d.toBigInteger();
		final BigInteger b2 = BigInteger.valueOf(base.getRadix());
		while (intPart.compareTo(BigInteger.ZERO) == 1) {
			BigInteger dig = intPart.mod(b2);
			intPart = intPart.divide(b2);

			// Large digit number
			char ch;
			int k = dig.intValue();
			if (k >= 10) {
				k += 'A';
				k -= 10;
				ch = (char) k;
			} else {
				k += '0';
				ch = (char) k;
			}
			mant.insert(0, ch);
		}
	}

	/**
	 * Stringifies the given BigDecimal's raw form according to the engine's settings.
	 * 
	 * @param ans the BigDecimal to convert
	 * @param parser the number entry's instance.
	 * @param base the base
	 * @param displayMode the format mode
	 * @param mode the FSE mode
	 * @param compact whether the number is fitted to the display digits
	 * @see CalcSettings
	 */
	public void formatNumber(BigDecimal ans, DigitBuffer parser, NBase base, NumberDisplayMode displayMode, NumberFSEMode mode, boolean compact) {
		try {
			parser.resetWithBase(base);
			if (base != NBase.DEC) {
				this.appendBaseDigits(ans, parser.getMantissa(), base);
			} else {
				if (!(displayMode == NumberDisplayMode.DEG_MIN_SEC || displayMode == NumberDisplayMode.DEG_MIN) || !compact) {
					if (ans.compareTo(BigDecimal.ZERO) == 0) {
						ans = BigDecimal.ZERO;
					}

					// Exponent shift applied to the given number.
					int precision = 0;
					if (compact) {
						final NumericEngine engine = this.settings.getEngineSnapshot();
						precision = ans.precision() - ans.scale();

						// Scale the large number
						if (precision > engine.getGuardPrecision()) {
							precision -= engine.getGuardPrecision();
							ans = ans.divide(new BigDecimal(DigitBuffer.xorDecode((Object) EMPTY_MARK) + precision));
						} else if (precision < -engine.getGuardPrecision()) {
							precision += engine.getGuardPrecision();
							ans = ans.multiply(new BigDecimal(TextTableB.xorDecode("") + (-precision)));
						} else {
							precision = 0;
						}
					}

					String rep = ans.toPlainString();
					boolean isNegative;
					isNegative = rep.charAt(0) == HYPHEN;
					int dp = rep.indexOf(DECIMAL_POINT);
					int point = dp == -1 ? rep.length() : dp;
					String signif = rep.substring(isNegative ? 1 : 0, point);
					String dec = dp == -1 ? null : rep.substring(dp + 1);

					// Automatically show trailing zeros if enabled and the mode has no digit setting
					if (this.settings.isShowTrailingZeros() && !this.hasFseDigits(mode)) {
						final DigitBuffer ans2 = new DigitBuffer(parser);
						ans2.getMantissa().append(rep);
						this.detectRepeat(ans2, 0);

						parser.setSeparatorIndex(ans2.getSeparatorIndex());
						parser.setPrecision(ans2.getPrecision());
					}

					// Fix mantissa separator offset
					if (parser.getSeparatorIndex() != -1) {
						parser.setSeparatorIndex(parser.getSeparatorIndex() - (dp + 1));
					}

					boolean scientific = false;
					boolean exponent = false;

					if (compact) {
						if (mode == NumberFSEMode.NORM || mode == NumberFSEMode.FIX) {
							if (signif.length() > this.settings.getDigitsFor(NBase.DEC)) {
								scientific = true;
							} else if (signif.equals(EMPTY_MARK) && dec != null && dec.length() >= 4 && dec.charAt(0) == '0' && dec.charAt(1) == '0' && dec.charAt(2) == '0' && dec.charAt(3) == '0') {
								// Small numbers stay fixed when they fit the fix digits
								if (mode == NumberFSEMode.FIX && dec.length() <= ConstantMemory.getInstance().getPrecisionDigits()) {
									exponent = false;
								} else {
									exponent = true;
								}
							} else {
								exponent = false;
							}
						} else if (mode == NumberFSEMode.SCI || mode == NumberFSEMode.ENG || mode == NumberFSEMode.ENG_SYMBOL) {
							scientific = true;

							// Numbers below one use the negative exponent form
							if (signif.equals(EMPTY_MARK) && dec != null && !dec.equals(StringResources.repeatChar('0', dec.length()))) {
								scientific = false;
								exponent = true;
							}
						}
					}

					if (precision != 0 && !scientific && !exponent) {
						exponent = precision < 0;
						scientific = precision > 0;
					}

					if (scientific) {
						this.formatScientific(parser, isNegative, signif, dec, precision, mode);
					} else if (exponent) {
						this.formatExponent(parser, isNegative, dec, precision, mode);
					} else {
						this.formatFixed(parser, isNegative, signif, dec, mode);
					}

					this.trimZeros(parser.getMantissa(), parser.getSeparatorIndex() != -1 ? parser.getSeparatorIndex() + parser.getPrecision() : -1);
					if (compact) {
						int fseDigits = this.settings.getFseDigits(mode);
						if (fseDigits != -1) {
							this.padZeros(parser.getMantissa(), fseDigits);
						}
					}
				} else {
					this.formatDecimalParts(ans, parser, displayMode == NumberDisplayMode.DEG_MIN_SEC);
				}
			}
			parser.setBase(base);
		} catch (StringIndexOutOfBoundsException ex) {
			throw new Error(DigitBuffer.xorDecode((Object) EMPTY_MARK) + ans.toString() + TextTableB.xorDecode("") + base.name() + DigitBuffer.xorDecode((Object) EMPTY_MARK) + displayMode.name() + TextTableB.xorDecode("") + mode.name(), ex);
		} catch (ArithmeticException ex) {
			throw new Error(DigitBuffer.xorDecode((Object) EMPTY_MARK) + ans.toString() + TextTableB.xorDecode("") + base.name() + DigitBuffer.xorDecode((Object) EMPTY_MARK) + displayMode.name() + TextTableB.xorDecode("") + mode.name(), ex);
		}
	}

	/**
	 * Inserts group separators to the given integer part portion of the buffer.
	 * 
	 * @param buffer the buffer to edit
	 * @param parser the number entry's instance.
	 */
	public void insertGroupSeparators(StringBuffer buffer, DigitBuffer parser) {
		// Group separators aren't defined.
		char cur = this.settings.getThousandsSep();
		char next = this.settings.getGroupSep();
		if (cur == NULL_CHAR && next == NULL_CHAR) {
			return;
		}

		int head = -1;
		int tail = -1;
		if (parser != null) {
			head = parser.getSeparatorIndex();
			tail = parser.getPrecision();
		}

		// Leading minus sign
		int inc = 0;

		if (buffer.length() > 0 && buffer.charAt(0) == HYPHEN) {
			++inc;
		}

		int i = buffer.indexOf(String.valueOf(this.settings.getDecimalSep()));

		if (this.settings.isAutoSwap()) {
			if (cur != NULL_CHAR) {
				if (i == -1) {
					i = buffer.length();
				}

				i -= 3;

				// Check if the integer part exceeds 3 digits.
				if (inc == 0 && i > 0 || inc != 0 && i > 1) {
					// Separators every two digits before the last three
					int k = i % 2;
					if (k == 0 || (k == 1 && inc != 0)) {
						k += 2;
					}

					while (k <= i) {
						buffer.insert(k, cur);
						if (head != -1 && k <= head) {
							++head;
						} else if (head != -1 && k > head && k < head + tail) {
							++tail;
						}
						k += 3;
						++i;
					}
				}
			}
		} else {
			// No auto swap
			int k = i == -1 ? buffer.length() : i;
			k %= 3;
			if (k == 0 || (k == 1 && inc != 0)) {
				k += 3;
			}

			while (k < buffer.length()) {
				// Check if we encountered the decimal char.
				if (buffer.charAt(k) != this.settings.getDecimalSep()) {
					if (cur != NULL_CHAR) {
						buffer.insert(k, cur);
						if (head != -1 && k <= head) {
							++head;
						} else if (head != -1 && k > head && k < head + tail) {
							++tail;
						}
						++k;
					}
				} else {
					// Subsequent separators can only be group separators.
					++k;
					cur = next;
				}

				k += 3;
			}
		}

		if (parser != null) {
			parser.setSeparatorIndex(head);
			parser.setPrecision(tail);
		}
	}

	/**
	 * Formats the given BigDecimal with the given settings.
	 * 
	 * @param ans the BigDecimal to convert
	 * @param parser the string's parser
	 * @param isSexagesimal whether seconds are included
	 */
	public void formatDecimal(BigDecimal ans, DigitBuffer parser, boolean isSexagesimal) {
		this.formatDecimalParts(ans, parser, isSexagesimal);
	}

	private void formatBuffer(StringBuffer buffer, NumberFSEMode mode, boolean concat, boolean showAll) {
		if (StringResources.isOperandStart(buffer.toString())) {
			return;
		}

		if (mode == NumberFSEMode.ENG_SYMBOL && !concat) {
			final int mod = Integer.valueOf(buffer.toString());
			Assertions.check(mod % 3 == 0, DigitBuffer.xorDecode((Object) EMPTY_MARK));

			final String result = StringResources.keyForCode(mod);
			if (result != null) {
				buffer.setLength(0);
				buffer.append(result);
				return;
			}
		}

		if (showAll) {
			String pad = StringResources.repeatChar('0', this.settings.getExponentFor(NBase.DEC));
			String ans;

			if (buffer.length() > 0 && buffer.charAt(0) == HYPHEN) {
				// negative with padding
				ans = String.valueOf(HYPHEN) + pad;
				ans = ans.substring(0, this.settings.getExponentFor(NBase.DEC) + 2 - buffer.length());
				ans += buffer.substring(1);
			} else {
				// positive with padding
				pad = buffer.length() < pad.length() ? pad.substring(buffer.length()) : "";
				ans = pad + buffer;
			}

			buffer.setLength(0);
			buffer.append(ans);
		}

		this.insertGroupSeparators(buffer, null);
	}

	private void formatMixed(DigitBuffer editable) {
		final StringBuffer mant = editable.getMantissa();
		int cur = 0;
		int ch = mant.indexOf(EMPTY_MARK);

		String mixed = EMPTY_MARK;
		if (ch != -1) {
			final StringBuffer formatted = new StringBuffer(mant.substring(0, ch));
			this.normalizeDecimal(formatted, null, false);
			mixed = mixed + formatted.toString() + EMPTY_MARK;

			cur = ++ch;
		}
		ch = mant.indexOf(EMPTY_MARK);
		if (ch != -1) {
			// Format the second part
			final StringBuffer formatted = new StringBuffer(mant.substring(cur, ch));
			this.normalizeDecimal(formatted, null, false);
			mixed = mixed + formatted.toString() + EMPTY_MARK;

			cur = ch + 1;
		}
		ch = mant.indexOf(EMPTY_MARK);
		if (ch != -1) {
			final StringBuffer formatted = new StringBuffer(mant.substring(cur, ch));
			this.normalizeDecimal(formatted, null, false);
			mixed = mixed + formatted.toString() + EMPTY_MARK;

			cur = ch + 2;
		}
		if (cur < mant.length()) {
			// Format the last part
			final StringBuffer formatted = new StringBuffer(mant.substring(cur));
			this.normalizeDecimal(formatted, null, false);
			mixed += formatted.toString();
		}

		mant.setLength(0);
		mant.append(mixed);
	}

	private void normalizeDecimal(StringBuffer mant, DigitBuffer parser, boolean replaceChar) {
		String f = mant.toString();
		// Check if we are replacing the character.
		if (!this.containsDecimalPoint(f) && replaceChar) {
			f = f + DECIMAL_POINT;
		}

		if (f.length() >= 1 && f.charAt(0) == DECIMAL_POINT) {
			f = EMPTY_MARK + f;
			if (parser != null && parser.getSeparatorIndex() != -1) {
				parser.setSeparatorIndex(parser.getSeparatorIndex() + 1);
			}
		}

		if (f.length() >= 2 && f.charAt(0) == HYPHEN && f.charAt(1) == DECIMAL_POINT) {
			f = String.valueOf(HYPHEN) + EMPTY_MARK + f.substring(1);
			if (parser != null && parser.getSeparatorIndex() != -1) {
				parser.setSeparatorIndex(parser.getSeparatorIndex() + 1);
			}
		}

		try {
			if (parser != null && parser.getSeparatorIndex() != -1) {
				f = f.substring(0, parser.getSeparatorIndex() + parser.getPrecision());
			}
		} catch (StringIndexOutOfBoundsException ex) {
			throw new Error(TextTableB.xorDecode("") + parser.toString() + DigitBuffer.xorDecode((Object) EMPTY_MARK) + f + TextTableB.xorDecode("") + parser.getSeparatorIndex() + DigitBuffer.xorDecode((Object) EMPTY_MARK) + parser.getPrecision(), ex);
		}

		// replace decimal char
		f = this.replaceDecimalPoint(f);
		mant.setLength(0);
		mant.append(f);

		this.insertGroupSeparators(mant, parser);
	}

	private void finishFormat(DigitBuffer parser, boolean replaceChar) {
		final StringBuffer mant = parser.getMantissa();

		if (mant.length() == 0) {
			mant.append('0');
		}
		if (replaceChar) {
			this.padToBaseWidth(mant, parser.getBase());
		}
		this.groupDigits(mant, parser.getBase());
	}

	public void normalizeSigns(StringBuffer mant, DigitBuffer parser, boolean replaceChar) {
		this.normalizeDecimal(mant, parser, replaceChar);
		StringResources.replaceChar(mant, HYPHEN, UNICODE_MINUS);
	}

	/**
	 * Formats the given entry for display.
	 * @param editable 
	 * @param mode the current FSE mode
	 * @param concat whether to append or convert fse of suffix
	 * @param trim whether to pad the exponent with zeros
	 * @param decimal whether to append a missing decimal point
	 * @param pad whether to pad to full base width or not
	 */
	public void formatResultDisplay(DigitBuffer editable, NumberFSEMode mode, boolean concat, boolean trim, boolean decimal, boolean pad) {
		Assertions.check(editable.getBase() != null);

		final boolean mixed = editable.getMantissa().indexOf(EMPTY_MARK) != -1;
		if (mixed) {
			this.formatMixed(editable);
		} else {
			if (editable.getBase() != NBase.DEC) {
				// Finish formatting depending on the base
				this.finishFormat(editable, pad);
			} else {
				// Formats decimal point and group separators.
				this.normalizeDecimal(editable.getMantissa(), editable, decimal);
				if (concat || editable.getSuffix().length() > 0) {
					this.formatBuffer(editable.getSuffix(), mode, concat, trim);
				}
			}
		}

		StringResources.replaceChar(editable.getMantissa(), HYPHEN, UNICODE_MINUS);
		StringResources.replaceChar(editable.getSuffix(), HYPHEN, UNICODE_MINUS);
	}

	private void padToBaseWidth(StringBuffer mant, NBase base) {
		mant.insert(0, StringResources.repeatChar('0', this.settings.getDigitsFor(base) - mant.length()));
	}

	/**
	 * Removes non-digit characters from the given buffer.
	 * 
	 * @param buffer the buffer to normalize
	 */
	public void normalizeInput(StringBuffer buffer) {
		final ConstantMemory settings = ConstantMemory.getInstance();

		String rep = buffer.toString();
		rep = StringResources.removeChar(rep, settings.getDecimalChar());
		rep = StringResources.removeChar(rep, settings.getMultiplySign());
		buffer.setLength(0);
		buffer.append(rep);

		// Replace decimal char (period)
		StringResources.replaceChar(buffer, settings.getMinusSign(), DECIMAL_POINT);
		StringResources.replaceChar(buffer, UNICODE_MINUS, HYPHEN);
	}

	/**
	 * Removes non-digit characters from both strings in the given result entry.
	 * 
	 * @param result the result entry
	 */
	public void normalizeResult(DigitBuffer result) {
		// Remove non-digit characters for parsing
		Assertions.check(result.getBase() != null);

		normalizeInput(result.getMantissa());
		if (result.getSuffix() != null) {
			normalizeInput(result.getSuffix());
		}
	}

	/**
	 * Inserts separator characters for each space-separated byte of the given {@link StringBuffer}.
	 * 
	 * @param mant the buffer to edit
	 * @param base the base
	 */
	public void groupDigits(StringBuffer mant, NBase base) {
		int d;
		if (base == NBase.BIN) {
			d = this.settings.getShortDigits();
		} else if (base == NBase.OCT) {
			d = this.settings.getMantissaDigits();
		} else if (base == NBase.HEX) {
			d = this.settings.getStatsDigits();
		} else {
			Assertions.check(TextTableB.xorDecode("") + base.toString());
			d = 8;
		}

		int k = mant.length() % d;
		if (k == 0) {
			k = d;
		}

		while (k < mant.length()) {
			mant.insert(k, SPACE);
			k += d + 1;
		}
	}

	/**
	 * Replaces the decimal character in this instance for the new decimal separator character from settings.
	 * @param mant the string
	 * @return the new string
	 */
	private String replaceDecimalPoint(String mant) {
		if (mant.indexOf(DECIMAL_POINT) == -1) {
			return mant;
		}

		final char decimalSep = this.settings.getDecimalSep();
		return mant.replace(DECIMAL_POINT, decimalSep);
	}
}

package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Editable numeric leaf of an expression.
 * <p>
 * The number is held either as typed text in a {@link DigitBuffer} (mantissa and exponent
 * buffers) or as an exact {@link BigDecimal} value.  The class translates input (digits,
 * decimal point, separators, minus sign, exponent) into edits of those buffers and keeps
 * the cursor position in step.
 *
 * <h3>Cursor index encoding</h3>
 * Indices {@code [0 .. mantissa.length]} address the mantissa; indices from
 * {@value #EXPONENT_OFFSET} upward address the exponent suffix.
 */
public final class EditableNumber extends Expression implements Serializable {
  private static final long SERIAL_ID = -576076506307356218L;
  public static final int EXPONENT_OFFSET = 1000;
  private DigitBuffer buffers;
  private BigDecimal value;
  private boolean inExponent;

  /**
   * Sets the numeric value and optionally clears the string buffers.
   *
   * @param newValue     the new BigDecimal value; may be {@code null} if buffers are used
   * @param clearBuffers whether to detach the string buffers
   */
  public void setValue(final BigDecimal newValue, final boolean clearBuffers) {
    value = newValue;
    inExponent = false;

    if (clearBuffers) {
      buffers = null;
    }

    markValidUpToRoot();
  }

  /** Constructor — empty node without buffers or value. */
  public EditableNumber() {
    super();
    buffers = null;
    value = null;
    inExponent = false;
  }

  /**
   * Returns whether the buffers are in another base than {@code base} or carry a separator
   * index, in which case the number is edited as a whole.
   */
  public boolean needsReset(final NBase base) {
    if (buffers.getBase() != base) {
      return true;
    }

    return buffers.getSeparatorIndex() != -1;
  }

  /** Constructor — empty node in the given {@code base}. */
  public EditableNumber(final NBase base) {
    buffers = new DigitBuffer();
    buffers.setBase(base);
    value = null;
    inExponent = false;
  }

  /** Adopts pre-built {@code buffers}. */
  public EditableNumber(final DigitBuffer buffers) {
    this.buffers = buffers;
    value = null;
    inExponent = buffers.hasSuffix();
  }

  /** Constructor — exact-value node; string buffers are {@code null}. */
  public EditableNumber(final BigDecimal value) {
    super();
    buffers = null;
    this.value = value;
    inExponent = false;
  }

  /**
   * Completes the typed text: an empty or sign-only mantissa or exponent gets a '0',
   * and a trailing '.' is removed from the mantissa.
   */
  @Override
  public void invalidateTree() {
    super.invalidateTree();
    final StringBuffer mantissa = buffers.getMantissa();
    final int length = mantissa.length();

    if ((length == 0) || ((length == 1) && (mantissa.charAt(0) == '-'))) {
      if (isActive() && (index == length)) {
        index++;
      }

      mantissa.append('0');
    }

    if (length > 0) {
      final int last = length - 1;

      if (mantissa.charAt(last) == '.') {
        if (isActive() && (index == length)) {
          index--;
        }

        mantissa.delete(last, length);
      }
    }

    if (isInExponent()) {
      final StringBuffer suffix = buffers.getSuffix();
      final int suffixLength = suffix.length();

      if ((suffixLength == 0) || ((suffixLength == 1) && (suffix.charAt(0) == '-'))) {
        if (isActive() && (index == (suffixLength + EXPONENT_OFFSET))) {
          index++;
        }

        suffix.append('0');
      }
    }
  }

  public EditableNumber(final String text, final NBase base) {
    super();
    buffers = new DigitBuffer();
    buffers.getMantissa().append(text);
    buffers.setBase(base);
    value = null;
    inExponent = false;
  }

  // ── Accessors ────────────────────────────────────────────────────────────
  public BigDecimal getValue() {
    return value;
  }

  public int indexOfPoint() {
    return buffers.getMantissa().indexOf("");
  }

  /**
   * Indicates if the number is zero.
   *
   * @return A Boolean.
   *
   */
  public boolean isZero() {
    return buffers != null ? buffers.isBlank() : value.signum() == 0;
  }

  /** Indicates if the value of this object is negative. */
  public boolean isNegative() {
    return buffers != null ? buffers.isNegative() : (value.signum() == -1 || value == NumericEngine.NEGATIVE_ZERO);
  }

  @Override
  public String getTypeName() {
    return ElementFactory.NUMBER_TYPE;
  }

  public DigitBuffer getBuffers() {
    return buffers;
  }

  /**
   * Indicates if both the mantissa and the exponent buffers are empty.
   *
   * @return A Boolean.
   *
   */
  public boolean isEmpty() {
    return (buffers.getMantissa().length() == 0) && (buffers.getSuffix().length() == 0);
  }

  /**
   * Copy Constructor.
   *
   * @param source The source.
   *
   */
  public EditableNumber(final EditableNumber source, final boolean follow) {
    super(source, follow);

    buffers = (source.buffers != null) ? new DigitBuffer(source.buffers) : null;
    value = source.value;
    inExponent = source.inExponent;
  }

  public int indexOfSeparator() {
    final int firstPos = indexOfPoint();

    if (firstPos == -1) {
      return -1;
    }

    return buffers.getMantissa().indexOf("", firstPos + 1);
  }

  @Override
  public Expression copy(final boolean follow) {
    return new EditableNumber(this, follow);
  }

  /**
   * Sets the buffers.
   *
   * @param buffers The new buffers.
   *
   */
  public void setBuffers(final DigitBuffer buffers) {
    this.buffers = buffers;
    inExponent = buffers.hasSuffix();
    markValidUpToRoot();
  }

  @Override
  public void accept(final CalculationTask task) {
    if (!valid) {
      return;
    }

    task.getEngine().updateMatchFlag(this);

    synchronized (CalculatorEngine.LOCK) {
      CalculationTask.checkInterrupted();

      try {
        final NumberFormatter formatter = NumberFormatter.getInstance();
        final ExpressionSimplifier simplifier = task.getEngine();

        if (buffers != null) {
          // engine-specific buffer parsing
          argument = formatter.parseValue(buffers);
          simplifier.roundNumbers(argument);

          if (argument instanceof EditableNumber) {
            argument = simplifier.simplifyNumber(((EditableNumber) argument).getValue(), false);
          }
        } else {
          argument = simplifier.simplifyNumber(value, false);
        }

        error = CalculatorError.NONE;
      } catch (final CalculatorException e) {
        argument = null;
        error = e.getError();
      }

      valid = false;
    }
  }

  // ── Navigation ───────────────────────────────────────────────────────────
  @Override
  public boolean stepBackward(final NBase engine) {
    if (needsReset(engine)) {
      if (index > 0) {
        index = 0;

        return true;
      } else {
        return false;
      }
    }

    // Navigate within the exponent suffix
    if (isInExponentCursor()) {
      if ((index > EXPONENT_OFFSET) && !isExponentNegative()) {
        index--;
      } else {
        index = buffers.getMantissa().length();
      }
    }
    // Navigate within the mantissa
    else {
      if (index <= 0) {
        return false;
      }

      final int pointPos = indexOfPoint();

      if ((pointPos != -1) && (index == pointPos + 1)) {
        index--;
      }
      // Edge: first separator after the point.
      else {
        final int sepPos = indexOfSeparator();

        if ((sepPos != -1) && (index == sepPos + 1)) {
          index--;
        }
        // Edge: second separator, two characters wide
        else {
          final int sepPos2 = indexOfSecondSeparator();

          if ((sepPos2 != -1) && (index == sepPos2 + 2)) {
            index -= 2;

            return true;
          }

          index--;
        }
      }
    }

    return true;
  }

  @Override
  public void selectLast() {
    Assertions.check(active);
    index = getMaxIndex();
  }

  @Override
  public void selectFirst() {
    Assertions.check(active);
    index = 0;
  }

  // ── Cursor movement ────────────────────────────────────────────────────────
  @Override
  public boolean stepForward(final NBase engine) {
    if (needsReset(engine)) {
      if (index == 0) {
        index = getMaxIndex();

        return true;
      } else {
        return false;
      }
    }

    if (isInExponentCursor()) {
      final int suffixLen = buffers.getSuffix().length();

      if ((index - EXPONENT_OFFSET) >= suffixLen) {
        return false;
      }

      index++;
    } else if (index < buffers.getMantissa().length()) {
      final int pointPos = indexOfPoint();

      if ((pointPos != -1) && (index == pointPos)) {
        index++;
      }
      // Edge: first separator
      else {
        final int sepPos = indexOfSeparator();

        if ((sepPos != -1) && (index == sepPos)) {
          index++;
        }
        // Edge: second separator, two characters wide
        else {
          final int sepPos2 = indexOfSecondSeparator();

          if ((sepPos2 != -1) && (index == sepPos2)) {
            index += 2;
          } else {
            index++;
          }
        }
      }
    }
    // At mantissa end: try to enter the exponent suffix
    else {
      if (!inExponent) {
        return false;
      }

      if (isExponentNegative()) {
        index = buffers.getSuffix().length() + EXPONENT_OFFSET;
      } else {
        index = EXPONENT_OFFSET;
      }
    }

    return true;
  }

  public boolean isInExponent() {
    return inExponent;
  }

  /**
   * Computes the maximum valid cursor index for this node.
   * <p>
   * With an exponent, the maximum index is {@code EXPONENT_OFFSET + suffix.length()};
   * otherwise it lies in the mantissa region.
   *
   * @return the maximum index (inclusive)
   */
  @Override
  public int getMaxIndex() {
    if (isInExponent()) {
      return buffers.getSuffix().length() + EXPONENT_OFFSET;
    }

    if (buffers.getSeparatorIndex() != -1) {
      return buffers.getSeparatorIndex() + buffers.getPrecision();
    }

    return buffers.getMantissa().length();
  }

  public void moveCursorToExponent(final int offset) {
    Assertions.check(active);
    Assertions.check(isInExponent());
    index = offset + EXPONENT_OFFSET;
  }

  /**
   * Absolute positioning of the cursor.
   *
   * @param index The index.
   *
   */
  public void setCursor(final int index) {
    Assertions.check(active);
    this.index = index;
  }

  public void setInExponent(final boolean flag) {
    inExponent = flag;
  }

  @Override
  public void setChild(final int pos, final Expression node) {
    Assertions.check(Version.xorDecode(""));
  }

  public int indexOfSecondSeparator() {
    final int pos = indexOfSeparator();

    return (pos == -1) ? -1 : buffers.getMantissa().indexOf("", pos + 1);
  }

  /**
   * Indicates if the exponent suffix is negative.
   *
   */
  public boolean isExponentNegative() {
    return inExponent && StringResources.isOperandStart(buffers.getSuffix().toString());
  }

  /**
   * Indicates if the mantissa contains a '.' character.
   *
   * @return A Boolean.
   *
   */
  public boolean hasDecimalPoint() {
    return buffers.getMantissa().indexOf(String.valueOf('.')) != -1;
  }

  public boolean hasPoint() {
    return indexOfPoint() != -1;
  }

  /**
   * Determines the mantissa segment, delimited by the point and the separators, that
   * contains a cursor position.
   *
   * @param cursor the current cursor index
   *
   * @return the start and end of the segment
   */
  public CallerKeyDecoder getRangeAt(final int cursor) {
    final CallerKeyDecoder range = new CallerKeyDecoder();
    final StringBuffer mantissa = buffers.getMantissa();
    range.count = 0;
    range.marker = mantissa.length();
    final int point = indexOfPoint();

    if (point != -1) {
      final int separator1 = indexOfSeparator();
      final int separator2 = indexOfSecondSeparator();

      if (cursor <= point) {
        range.marker = point;
      } else if (separator1 == -1) {
        range.count = point + 1;
      } else if (cursor <= separator1) {
        range.count = point + 1;
        range.marker = separator1;
      } else {
        range.count = separator1 + 1;

        if (separator2 != -1) {
          range.marker = separator2;
        }
      }
    }

    return range;
  }

  // ── Input operations ──────────────────────────────────────────────────────
  /**
   * Inserts a digit at the cursor position.
   *
   * @param ch The character to insert.
   *
   * @return A Boolean.
   *
   */
  public boolean insertChar(final char ch) {
    Assertions.check(buffers.getSuffix() != null);
    Assertions.check(index != -1);

    // Skip a leading minus sign to avoid placing digits before it.
    skipLeadingSign();

    if (isInExponentCursor()) {
      final KeyLayout k = KeyLayout.forLayout(ConstantMemory.getInstance().getLayout(), false);
      final StringBuffer suffix = buffers.getSuffix();

      if (!k.isLandscape()) {
        return false;
      }

      if (isExponentNegative()) {
        return false;
      }

      suffix.insert(index - EXPONENT_OFFSET, ch);
    } else {
      final StringBuffer mantissa = buffers.getMantissa();

      if (mantissa.length() >= 999) {
        return false;
      }

      final int pos = indexOfSecondSeparator();

      if ((pos != -1) && (index == (pos + 2))) {
        return false;
      }

      mantissa.insert(index, ch);
    }

    index++;
    markValidUpToRoot();

    return true;
  }

  /**
   * Normalizes the mantissa segment {@code [start, end[}: adds a '0' before a leading '.',
   * optionally fills an empty or sign-only segment with '0' and removes extra '.' characters.
   */
  private void normalizeRange(final int start, int end, final boolean forceIntegerPart) {
    final StringBuffer mantissa = buffers.getMantissa();

    if (((end - start) > 0) && (mantissa.charAt(start) == '.')) {
      mantissa.insert(start, '0');
      if (index > start) { index++; }
    }

    if (((end - start) > 1) && (mantissa.charAt(start) == '-') && (mantissa.charAt(start + 1) == '.')) {
      mantissa.insert(start + 1, '0');
      if (index > (start + 1)) { index++; }
    }

    // Force an integer part of '0' for "" or "-" prefixes.
    if (forceIntegerPart && ((start == end) || (((start + 1) == end) && (mantissa.charAt(start) == '-')))) {
      mantissa.insert(end, '0');
      if (index > end) { index++; }
    }

    int pos = mantissa.indexOf(String.valueOf('.'), start);

    if ((pos != -1) && (pos < end)) {
      while (++pos < end) {
        if (mantissa.charAt(pos) == '.') {
          mantissa.deleteCharAt(pos);
          if (index > pos) { index--; }
          end--;
          pos--;
        }
      }
    }
  }

  /** Moves the cursor past a leading minus sign when it is placed right before it. */
  public void skipLeadingSign() {
    final StringBuffer mantissa = buffers.getMantissa();
    final StringBuffer suffix = buffers.getSuffix();

    if ((index == 0) && (mantissa.length() > 0) && (mantissa.charAt(0) == '-')) {
      index++;
    } else if ((index == EXPONENT_OFFSET) && (suffix.length() > 0) && (suffix.charAt(0) == '-')) {
      index++;
    }
  }

  /**
   * Re-normalizes all separator regions in the mantissa.
   */
  private void normalizeSeparators() {
    final StringBuffer mantissa = buffers.getMantissa();

    if (indexOfPoint() != -1) {
      // Integer part
      CallerKeyDecoder bounds = getRangeAt(0);
      normalizeRange(bounds.count, bounds.marker, true);

      // Fractional part (before the first separator)
      int point = indexOfPoint();

      if (mantissa.length() > (point + 1)) {
        bounds = getRangeAt(point + 1);
        normalizeRange(bounds.count, bounds.marker, true);

        int sep = indexOfSeparator();

        // Second segment
        if ((sep != -1) && (mantissa.length() > (sep + 1))) {
          bounds = getRangeAt(sep + 1);
          normalizeRange(bounds.count, bounds.marker, true);
        }
      }
    } else {
      normalizeRange(0, mantissa.length(), false);
    }
  }

  /** Indicates if the cursor is in the exponent suffix region. */
  public boolean isInExponentCursor() {
    return index >= EXPONENT_OFFSET;
  }

  /**
   * Switches to the exponent sub-editor if not already in it.
   * <p>
   * If already in the exponent, a negative exponent is cleared and the cursor moves to the end.
   *
   * @return {@code true} if the exponent was entered
   */
  public boolean enterExponent() {
    if (isInExponent()) {
      if (isExponentNegative()) {
        buffers.getSuffix().setLength(0);
      }

      selectLast();

      return false;
    }

    if (buffers.containsEmptyString()) {
      return false;
    }

    skipLeadingSign();

    final StringBuffer mantissa = buffers.getMantissa();
    inExponent = true;
    buffers.getSuffix().setLength(0);

    // Cursor at mantissa end: move to the end of the exponent.
    if (index == buffers.getMantissa().length()) {
      selectLast();
    }
    // Cursor mid-mantissa: the rest of the mantissa, without its point, becomes the exponent
    else {
      final StringBuffer suffix = buffers.getSuffix();
      suffix.append(mantissa.substring(index));
      mantissa.delete(index, mantissa.length());

      final int point = suffix.indexOf(String.valueOf('.'));

      if (point != -1) {
        suffix.delete(point, point + 1);
      }

      index = EXPONENT_OFFSET;
    }

    // Pad an empty or sign-only mantissa.
    if ((mantissa.length() == 0) || ((mantissa.length() == 1) && (mantissa.charAt(0) == '-'))) {
      mantissa.append("");
    }

    markValidUpToRoot();

    return true;
  }

  public boolean setExponent(final String exponent) {
    Assertions.check(index != -1);

    if (buffers.containsEmptyString()) {
      return false;
    }

    final StringBuffer mantissa = buffers.getMantissa();
    final StringBuffer suffix = buffers.getSuffix();
    inExponent = true;
    buffers.getSuffix().setLength(0);
    suffix.append(exponent);

    // Pad an empty or sign-only mantissa.
    if ((mantissa.length() == 0) || ((mantissa.length() == 1) && (mantissa.charAt(0) == '-'))) {
      mantissa.append("");
    }

    index = EXPONENT_OFFSET + 1;
    markValidUpToRoot();

    return true;
  }

  /**
   * Inserts a separator at the cursor position in the mantissa.
   * Not allowed with an exponent or when the second separator already exists.
   *
   * @return A Boolean.
   *
   */
  public boolean insertSeparator() {
    Assertions.check(buffers.getSuffix() != null);
    Assertions.check(index != -1);

    final StringBuffer mantissa = buffers.getMantissa();

    if (isInExponent()) {
      return false;
    }

    if (indexOfSecondSeparator() != -1) {
      return false;
    }

    final int pos = indexOfSeparator();

    if (((pos == -1) || (pos == (mantissa.length() - 1)) || (index == mantissa.length()))) {

      skipLeadingSign();

      final int point = indexOfPoint();

      if (index <= point) {
        mantissa.insert(index, "");
        index++;

        final int firstPos = point + 1;
        final int secondPos = pos + ((pos != -1) ? 1 : 0);
        mantissa.replace(firstPos, firstPos + 1, "");

        if (pos != -1) {
          mantissa.replace(secondPos + 0, secondPos + 1, "");
        }
      } else if ((pos != -1) && (index <= pos)) {
        mantissa.insert(index, "");
        index++;

        final int firstPos = pos + 1;
        mantissa.replace(firstPos, firstPos + 1, "");
      } else if (point == -1) {
        mantissa.insert(index, "");
        index++;
      } else if (pos == -1) {
        mantissa.insert(index, "");
        index++;
      } else {
        mantissa.insert(index, "");
        index += 2;
      }

      final int mindex = indexOfPoint();
      final int mindex2 = indexOfSecondSeparator();
      final int mdindex = indexOfSeparator();

      if ((mindex == 1) && (mantissa.charAt(0) == '-')) {
        mantissa.insert(1, "");
        index++;
      } else if (mindex == 0) {
        mantissa.insert(0, "");
        index++;
      } else if (mdindex == (mindex + 1)) {
        mantissa.insert(mdindex, "");
        index++;
      } else if (mindex2 == (mdindex + 1)) {
        mantissa.insert(mindex2, "");
        index++;
      }

      markValidUpToRoot();

      return true;
    }

    return false;
  }

  public boolean insertDecimalPoint() {
    if (isInExponentCursor()) {
      return false;
    }

    skipLeadingSign();

    final CallerKeyDecoder range = getRangeAt(index);
    final StringBuffer mantissa = buffers.getMantissa();

    final int point = mantissa.indexOf(Version.xorDecode(""), range.count);

    if ((point == -1) || (point >= range.marker)) {
      final int minutesPos = indexOfSecondSeparator();

      if ((minutesPos != -1) && (index == (minutesPos + 2))) {
        return false;
      }

      try {
        if ((index == range.count) || ((index == (range.count + 1))) && (mantissa.charAt(range.count) == '-')) {
          mantissa.insert(index, "");
          index++;
        }

        mantissa.insert(index, '.');
      } catch (final ArrayIndexOutOfBoundsException e) {
        throw new Error(KeypadFactory.xorDecode("") + index + Version.xorDecode("") + mantissa, e);
      }

      index++;
      markValidUpToRoot();

      return true;
    }

    return false;
  }

  /**
   * Inverts the sign of the mantissa, or of the exponent when the cursor is in a
   * non-negative exponent.
   */
  public void toggleSign() {
    Assertions.check(buffers != null);

    final StringBuffer buffer;
    final int offset;

    // Operate on suffix when cursor is in the exponent field (non-negative).
    if (isInExponentCursor() && !isExponentNegative()) {
      buffer = buffers.getSuffix();
      offset = EXPONENT_OFFSET;
    } else {
      buffer = buffers.getMantissa();
      offset = 0;
    }

    // Toggle sign: remove a leading minus, otherwise insert one.
    if ((buffer.length() > 0) && ((buffer.charAt(0) == '-') || buffer.charAt(0) == '\u2212')) {
      buffer.delete(0, 1);

      if ((index != -1) && (index > offset) && (index - offset < EXPONENT_OFFSET)) {
        index--;
      }
    } else {
      buffer.insert(0, '-');

      if ((index != -1) && (index - offset < EXPONENT_OFFSET)) {
        index++;
      }
    }

    markValidUpToRoot();
  }

  /**
   * Deletes the character before the cursor.
   *
   * @return {@code true} if the entry changed
   */
  public boolean backspace(final NBase engine) {
    if (index == 0) {
      return false;
    }
    // Base change is in effect: clear everything.
    else if (needsReset(engine)) {
      buffers.getMantissa().setLength(0);
      buffers.getSuffix().setLength(0);
      index = 0;
      markValidUpToRoot();

      return true;
    }

    if ((index == EXPONENT_OFFSET) && isExponentNegative()) {
      index = buffers.getMantissa().length();
    }

    if (isInExponentCursor()) {
      if (index == EXPONENT_OFFSET) {
        // At exponent start: collapse suffix back into mantissa.
        inExponent = false;
        final StringBuffer mantissa = buffers.getMantissa();
        index = mantissa.length();
        final StringBuffer suffix = buffers.getSuffix();

        if ((suffix.length() > 0) && (suffix.charAt(0) == '-')) {
          mantissa.append(suffix.substring(1));
        } else {
          mantissa.append(suffix.toString());
        }

        suffix.setLength(0);
      } else if (isExponentNegative()) {
        // Clear a negative exponent.
        buffers.getSuffix().setLength(0);
        inExponent = false;
        index = buffers.getMantissa().length();
      }
      // Delete last exponent digit.
      else {
        buffers.getSuffix().delete((index - 1) - EXPONENT_OFFSET, index - EXPONENT_OFFSET);
        index--;
      }
    }
    // Within mantissa.
    else {
      final StringBuffer mantissa = buffers.getMantissa();
      boolean done = false;
      final int pos0 = indexOfPoint();

      if (pos0 != -1) {
        final int pos1 = indexOfSeparator();
        final int pos2 = indexOfSecondSeparator();

        // Cursor immediately after the point: delete it and replace the separators.
        if (index == (pos0 + 1)) {
          mantissa.delete(pos0, pos0 + 1);
          index--;

          if (pos1 != -1) {
            final int deletePos = pos1 - 1;
            mantissa.replace(deletePos, deletePos + 1, "");

            if (pos2 != -1) {
              final int deletePos2 = pos2 - 1;
              mantissa.replace(deletePos2, deletePos2 + 2, "");
            }
          }

          done = true;
        }
        // Cursor immediately after the first separator: delete it and replace the second one.
        else if ((pos1 != -1) && (index == (pos1 + 1))) {
          mantissa.delete(pos1, pos1 + 1);
          index--;

          if (pos2 != -1) {
            final int deletePos2 = pos2 - 1;
            mantissa.replace(deletePos2, deletePos2 + 2, "");
          }

          done = true;
        }
        // Cursor immediately after the two-character second separator: delete it.
        else if ((pos2 != -1) && (index == (pos2 + 2))) {
          mantissa.delete(pos2, pos2 + 2);
          index -= 2;
          done = true;
        }
      }

      if (!done) {
        mantissa.delete(index - 1, index);
        index--;
      }
    }

    normalizeSeparators();
    markValidUpToRoot();

    return true;
  }

  // ── Splitting / merging for exponent handling ───────────────────────────────
  /** Returns a copy of the right part of buffers, starting at the cursor. */
  public DigitBuffer copyFromCursor() {
    final DigitBuffer newBuffers = new DigitBuffer();
    newBuffers.setBase(buffers.getBase());

    if (index == getMaxIndex()) {
      return newBuffers;
    }

    if (index >= EXPONENT_OFFSET) {
      newBuffers.getMantissa().append(buffers.getSuffix().substring(index - EXPONENT_OFFSET));

      return newBuffers;
    } else {
      final String mantissa = buffers.getMantissa().substring(index);
      mantissa.length();
      newBuffers.getMantissa().append(mantissa);

      final String suffix = buffers.getSuffix().toString();
      newBuffers.getSuffix().append(suffix);

      final StringBuffer mantissaClone = newBuffers.getMantissa();
      final int decimalPos = indexOfPoint();
      final int minutesPos1 = indexOfSeparator();
      final int minutesPos2 = indexOfSecondSeparator();

      if ((decimalPos != -1) && (minutesPos1 != -1) && (decimalPos < index)) {
        if (minutesPos1 >= index) {
          mantissaClone.replace(minutesPos1 - index, (minutesPos1 - index) + 1, "");

          if (minutesPos2 != -1) {
            mantissaClone.replace(minutesPos2 - index - 1 + 1, minutesPos2 - index - 1 + 1 + 2, "");
          }
        } else if ((minutesPos2 != -1) && (minutesPos2 >= index)) {
          mantissaClone.replace(minutesPos2 - index, (minutesPos2 - index) + 2, "");
        }
      }
    }

    return newBuffers;
  }

  /** Negates the value of the number. */
  public void negate() {
    if (buffers != null) {
      toggleSign();
    }

    if (value != null) {
      value = value.negate();
    }
  }

  /** Returns a copy containing only the characters before the cursor. */
  public DigitBuffer copyUpToCursor() {
    final DigitBuffer newBuffers = new DigitBuffer();
    newBuffers.setBase(buffers.getBase());

    // Nothing before the cursor: return empty buffers.
    if (index == 0) {
      return newBuffers;
    }
    // Cursor still in mantissa: return trimmed mantissa.
    else if (index < EXPONENT_OFFSET) {
      final String s = buffers.getMantissa().substring(0, index);
      final String mantissa = (s.charAt(s.length() - 1) == '-') ? s.substring(0, s.length() - 1) : s;
      newBuffers.getMantissa().append(mantissa);
    }
    // Cursor in exponent: return mantissa and exponent up to cursor.
    else {
      newBuffers.getMantissa().append(buffers.getMantissa());
      newBuffers.getSuffix().append(buffers.getSuffix().substring(0, index - EXPONENT_OFFSET));
    }

    return newBuffers;
  }

  /** Removes a leading minus sign from the mantissa. */
  public void removeSign() {
    final StringBuffer mantissa = buffers.getMantissa();

    if ((mantissa.length() > 0) && ((mantissa.charAt(0) == '-') || mantissa.charAt(0) == '\u2212')) {
      buffers.deleteRange(0, 1);
      markValidUpToRoot();
    }
  }

  @Override
  public boolean matchesComparison(final Expression other, final Expression.ComparisonType mode) {
    if (!(other instanceof EditableNumber)) {
      return false;
    }

    final EditableNumber number = (EditableNumber) other;

    if ((mode == Expression.ComparisonType.VALUE) && (value != null) && (number.getValue() != null)) {
      return value.compareTo(number.getValue()) == 0;
    }

    return (buffers != null) ? buffers.isEquivalent(number.buffers, mode) : (number.buffers == null);
  }

  @Override
  public String toString() {
    String result = toDebugString() + ElementFactory.NUMBER_TYPE + "";

    if (buffers != null) {
      int numItems = (inExponent || buffers.getSuffix().length() > 0) ? 2 : 1;

      if (buffers.getSeparatorIndex() != -1) {
        numItems = 3;
      }

      if (buffers.getBase() != NBase.DEC) {
        numItems = 4;
      }

      result += buffers.getMantissa().toString();

      for (int i = 2; i <= numItems; i++) {
        result += ';';

        if (i == 2) {
          if (buffers.getSuffix().length() > 0) {
            result += buffers.getSuffix();
          } else if (inExponent) {
            result += '+';
          }
        } else if (i == 3) {
          if (buffers.getSeparatorIndex() != -1) {
            result += buffers.getSeparatorIndex();
          }
        } else if (i == 4) {
          if (buffers.getBase() != NBase.DEC) {
            result += buffers.getBase().name();
          }
        }
      }
    } else {
      result += KeypadFactory.xorDecode("") + value.toString();
    }

    return result + ')';
  }

  /**
   * Appends a complete number entry at the cursor position, replicating individual character
   * insertion for semantic consistency (separator handling, base tracking, etc.).
   *
   * @param appendedBuffers entry to append
   * @param keepPosition    when {@code true}, restores the cursor to its original position
   */
  public void appendFrom(final DigitBuffer appendedBuffers, final boolean keepPosition) {
    final int originalPosition = index;
    Assertions.check(originalPosition != -1);

    // ── Base synchronization ──────────────────────────────────────────────
    if (appendedBuffers.getBase().getRank() > buffers.getBase().getRank()) {
      buffers.setBase(appendedBuffers.getBase());
    }

    // ── Exit negative exponent mode ───────────────────────────────────────
    if (isExponentNegative() && isInExponentCursor()) {
      inExponent = false;
      buffers.getSuffix().setLength(0);
      index = buffers.getMantissa().length();
      markValidUpToRoot();
    }

    // ── Append characters one by one ─────────────────────────────────────
    final int index0 = index;
    final StringBuffer mantissa = appendedBuffers.getMantissa();

    for (int i = 0; i < mantissa.length(); i++) {
      final char c = mantissa.charAt(i);

      if (c == '.') {
        insertDecimalPoint();
      } else if (c == '-') {
        if (buffers.getMantissa().length() == 0) {
          toggleSign();
        }
      } else if (("").charAt(0) == c || ("").charAt(0) == c || ("").charAt(0) == c) {
        insertSeparator();

        if (((i < (mantissa.length() - 1))) && (("").charAt(1) == mantissa.charAt(i + 1))) {
          i++;
        }
      } else {
        insertChar(c);
      }
    }

    // ── Append exponent suffix ──────────────────────────────────────────────────
    final StringBuffer suffix = appendedBuffers.getSuffix();

    if (suffix.length() > 0) {
      if (!isInExponent()) {
        enterExponent();
      }

      for (int i = 0; i < suffix.length(); i++) {
        final char c = suffix.charAt(i);

        if (c == '-') {
          if (buffers.getSuffix().length() == 0) {
            toggleSign();
          }
        } else {
          insertChar(c);
        }
      }
    }

    // ── Restore cursor ───────────────────────────────────────────────────
    if (keepPosition) {
      index = index0;
    }
  }

  // ── Object overrides ─────────────────────────────────────────────────────
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }

    final EditableNumber other = (EditableNumber) obj;

    if (inExponent != other.inExponent) {
      return false;
    }

    if (value != null ? !value.equals(other.value) : other.value != null) {
      return false;
    }

    return buffers != null ? buffers.equals(other.buffers) : other.buffers == null;
  }

  @Override
  public void readState(final ObjectInputStream in, final Version format) throws IOException, ClassNotFoundException {
    buffers = DigitBuffer.readOptional(in, format);
    value = (BigDecimal) in.readObject();
    inExponent = in.readBoolean();
    super.readState(in, format);
  }

  @Override
  public void writeState(final ObjectOutputStream out) throws IOException {
    DigitBuffer.writeOptional(buffers, out);
    out.writeObject(value);
    out.writeBoolean(inExponent);
    super.writeState(out);
  }

  @Override
  public Expression getChild(final int index) {
    return null;
  }

  @Override
  public int getChildCount() {
    return 0;
  }
}

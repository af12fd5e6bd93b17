package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;

/** Dimensions and flags of a keypad layout. */
public abstract class KeyLayout {

  public abstract int getHorizontalScale();

  public abstract int getVerticalScale();

  public abstract int getTopSpacing();

  public abstract int getRightSpacing();

  public abstract boolean isCompact();

  public abstract boolean isFixedHeight();

  public abstract boolean isFixedWidth();

  public abstract boolean isLandscape();

  public abstract boolean isEnabled();

  public abstract boolean isVisible();

  // Standard layout when the flag is off.
  private static KeyLayout standardLayout = new ConstantTables();

  // Compact and small layouts when the flag is off.
  private static KeyLayout compactLayout = new LayoutTables();

  // Wide layout when the flag is off.
  private static KeyLayout wideLayout = new CalculatorKeyLayouts();

  // Compact and small layouts when the flag is on.
  private static KeyLayout tallLayout = new KeyMapProvider();

  // Wide layout when the flag is on.
  private static KeyLayout narrowLayout = new ButtonLayouts();

  // Picks the shared key layout for the layout and flag; other combinations are reported and
  // give null.
  public static KeyLayout forLayout(Layout layout, boolean isLandscape) {
    KeyLayout result;
    if (isLandscape) {
      switch (layout) {
        case MOBILE_PORTRAIT:
        case MOBILE_LANDSCAPE:
          result = tallLayout;
          break;
        case TABLET:
          result = narrowLayout;
          break;
        default:
          Assertions.check(StringDecoder.decode(""));
          result = null;
          break;
      }
    } else {
      switch (layout) {
        case SMALL_MOBILE:
          result = standardLayout;
          break;
        case MOBILE_PORTRAIT:
        case MOBILE_LANDSCAPE:
          result = compactLayout;
          break;
        case TABLET:
          result = wideLayout;
          break;
        default:
          Assertions.check(StringDecoder.decode(""));
          result = null;
          break;
      }
    }

    return result;
  }

  public static boolean isExtendedMode() {
    return (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.EXTENDED);
  }

  public static boolean isSpecialMode() {
    return (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.SPECIAL);
  }

  public static boolean isAlternateMode() {
    return (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.ALTERNATE);
  }

  // Tests of the current calculator by the names the key tables use.
  public static boolean isModeK() {
    return (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.RPN);
  }

  public static boolean isModeHiPER() {
    return (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.BASIC);
  }

  public static boolean isModeF() {
    return (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.FX);
  }

  // The third key variant beside the alternate one, as isModeHiPER is beside isModeK.
  public static boolean isSecondaryMode() {
    return isSpecialMode();
  }

  // The full numeric row belongs to the extended calculator.
  public static boolean isFullLayout() {
    return isExtendedMode();
  }

}

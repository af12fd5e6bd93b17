/*
 * Builds a vertical keypad of two GridLayouts, the first from ConstantTables.buildKeyMatrixA and
 * the second from buildKeyMatrixB, with each cell a KeyButtonView placed by its slot's index and
 * span. initLayout rebuilds both grids whenever the view is attached. applyPadding then scales
 * layout values from the Renderer by the UiUtils width and height scales. getContentSize sums
 * several of the same layout keys ("5" to "8" and "10") unscaled to report the keypad's natural
 * size.
 */
package com.lib;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.calculator.fx570es.casiocalculator.utils.Layout;

/** Keypad view built from two grids of key buttons. */
public final class CalculatorKeypadView2 extends CalculatorView {
  @Override
  public PointF getContentSize() {
    // Width is the wider of the two key blocks plus side padding; height is both blocks stacked,
    // plus vertical padding and the strip under the first grid.
    PointF size = new PointF();

    Renderer fragment = UiUtils.findFragmentFor(hasConfig());
    KeyLayout layout = KeyLayout.forLayout(Layout.SMALL_MOBILE, hasConfig());
    int hscale = layout.getHorizontalScale();

      int grayButtonsMinX = fragment.getLayoutInt("34", Layout.SMALL_MOBILE);
      int grayButtonsMaxX = fragment.getLayoutInt("36", Layout.SMALL_MOBILE);
      int yButtonHeight = layout.getTopSpacing();
      int grayButtonsMinY = fragment.getLayoutInt("35", Layout.SMALL_MOBILE);
      int grayButtonsMaxY = fragment.getLayoutInt("37", Layout.SMALL_MOBILE);

      // First block: the sum of keys "34" and "36" times the horizontal scale gives its width, and
      // the top spacing times the sum of "35" and "37" gives its height.
      int buttonsMinX = (grayButtonsMaxX + grayButtonsMinX) * hscale;
      int buttonsMinY = yButtonHeight * (grayButtonsMaxY + grayButtonsMinY);

    final int vscale = layout.getVerticalScale();

      int orangeButtonsMinX = fragment.getLayoutInt("25", Layout.SMALL_MOBILE);
      int orangeButtonsMaxX = fragment.getLayoutInt("28", Layout.SMALL_MOBILE);
      int xButtonWidth = layout.getRightSpacing();
      int orangeButtonsMinY = fragment.getLayoutInt("26", Layout.SMALL_MOBILE);
      int orangeButtonsMaxY = fragment.getLayoutInt("29", Layout.SMALL_MOBILE);

      // The second block pairs the other way round: the vertical scale sets its width and the
      // right spacing sets its height.
      int buttonsMinX2 = (orangeButtonsMaxX + orangeButtonsMinX) * vscale;
      int buttonsMinY2 = xButtonWidth * (orangeButtonsMaxY + orangeButtonsMinY);

    // The narrower block's shortfall, divided by that block's own scale, goes into baseScale or
    // density, and the other is zeroed; e.g. hscale 2 with keys 3 and 4 gives 14, and vscale 3
    // with keys 2 and 2 gives 12, so width is 14 and baseScale becomes 2/3.
    if (buttonsMinX > buttonsMinX2) {
      baseScale = (buttonsMinX - buttonsMinX2) / (float) vscale;
      density = 0;

      size.x = buttonsMinX;
    } else {
      density = (buttonsMinX2 - buttonsMinX) / (float) hscale;
      baseScale = 0;

      size.x = buttonsMinX2;
    }

    size.y = buttonsMinY + buttonsMinY2;

    // Required padding.
      int paddingLeft = fragment.getLayoutInt("5", Layout.SMALL_MOBILE);
      int paddingTop = fragment.getLayoutInt("6", Layout.SMALL_MOBILE);
      int paddingRight = fragment.getLayoutInt("7", Layout.SMALL_MOBILE);
      int paddingBottom = fragment.getLayoutInt("8", Layout.SMALL_MOBILE);
      // These are the padding keys applyPadding scales; here they are added unscaled.
      size.x += paddingLeft + paddingRight;
      size.y += paddingTop + paddingBottom;

      // Key "10" is the bottom padding that applyPadding gives the first grid.
      int strip2PathX = fragment.getLayoutInt("10", Layout.SMALL_MOBILE);
      size.y += strip2PathX;

    return size;
  }

  private void addKeyButton(GridLayout grid, boolean buttons1, int row, int col, int cols,
      Marker info) {
    Context context = getContext();
    // Each button gets its label text, key state and grid position before bindLayer is called with
    // the key.
    KeyButtonView b = new KeyButtonView(context, false);

    b.setText(StringResources.format(info.getLabel(), new Object[0]));
    b.setKeyState(info);
    b.setLandscape(buttons1);

    // The span, start column and row are also stored on the button itself.
    b.setSpan(cols);
    b.setCellIndex(col);
    b.setDefaultValue(row);

    bindLayer(info, null, b);

    // One row tall, starting at the slot's column and spanning its count; a slot with index 2 and
    // count 2 fills columns 2 and 3.
    GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row, 1),
        GridLayout.spec(col, cols));
    grid.addView(b, params);
  }

  private View resetState() {
    Slot[][] keyMap = ConstantTables.buildKeyMatrixB();
    Context context = getContext();
    GridLayout b = new GridLayout(context);
    ViewGroup.LayoutParams gridLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    b.setLayoutParams(gridLayout);
    b.setFocusableInTouchMode(false);
    for (int row = 0; row < keyMap.length; row++) {
      for (int col = 0; col < keyMap[row].length; col++) {
        Marker key = keyMap[row][col].getItem();
        // The slot's own index, not the loop counter, sets the column, so a wide key shifts the
        // keys after it; true is passed to setLandscape for this grid.
        addKeyButton(b, true, row, keyMap[row][col].getIndex(), keyMap[row][col].getCount(), key);
      }
    }
    return b;
  }

  private View buildAltKeypad() {
    Slot[][] keyMap = ConstantTables.buildKeyMatrixA();
    Context context = getContext();
    GridLayout b = new GridLayout(context);
    ViewGroup.LayoutParams gridLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    b.setLayoutParams(gridLayout);
    b.setFocusableInTouchMode(false);
    for (int row = 0; row < keyMap.length; row++) {
      for (int col = 0; col < keyMap[row].length; col++) {
        Marker key = keyMap[row][col].getItem();
        // Same as resetState, but from matrix A with setLandscape(false).
        addKeyButton(b, false, row, keyMap[row][col].getIndex(), keyMap[row][col].getCount(), key);
      }
    }
    return b;
  }

  public void initLayout() {
    // Clearing first stops a second attach from adding the grids twice; the matrix A grid is added
    // first, so it is child 0 in applyPadding.
    removeAllViews();
    setOrientation(VERTICAL);
    addView(buildAltKeypad());
    addView(resetState());
    applyPadding();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    initLayout();
  }

  public CalculatorKeypadView2(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void applyPadding() {
    final float width_scale = UiUtils.getWidthScale(hasConfig());
    final float height_scale = UiUtils.getHeightScale(hasConfig());

    final Renderer fragment = UiUtils.findFragmentFor(hasConfig());

      int grayButtonMinX = fragment.getLayoutInt("5", Layout.SMALL_MOBILE);
      final int from_left = Math.round(grayButtonMinX * width_scale);
      int grayButtonMinY = fragment.getLayoutInt("6", Layout.SMALL_MOBILE);
      final int from_top = Math.round(grayButtonMinY * height_scale);
      int grayButtonMaxX = fragment.getLayoutInt("7", Layout.SMALL_MOBILE);
      final int from_right = Math.round(grayButtonMaxX * width_scale);
      int grayButtonMaxY = fragment.getLayoutInt("8", Layout.SMALL_MOBILE);
      final int from_bottom = Math.round(grayButtonMaxY * height_scale);
      int strip1PathY = fragment.getLayoutInt("0", Layout.SMALL_MOBILE);
    // Top padding is key "6" plus key "0", each scaled by the height scale.
    setPadding(
        from_left, from_top + Math.round(strip1PathY * UiUtils.getHeightScale(hasConfig())),
        from_right, from_bottom);

      int strip2PathX = fragment.getLayoutInt("10", Layout.SMALL_MOBILE);
    final int vpad = Math.round(strip2PathX * height_scale);
    // Child 0 is the matrix A grid, so initLayout must have run first, or getChildAt returns null.
    View child = getChildAt(0);
    child.setPadding(0, 0, 0, vpad);
  }

  @Override
  public void layoutChildren() {
    // Recomputes the padding from the current scales whenever the base class calls this.
    applyPadding();
  }

  public CalculatorKeypadView2(Context context) {
    super(context);
  }

  public CalculatorKeypadView2(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}

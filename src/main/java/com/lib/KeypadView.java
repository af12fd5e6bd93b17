/*
 * Builds a calculator keypad from nested LinearLayouts and GridLayouts, using KeyRow tables from
 * CalculatorKeyLayouts. It picks between a configured arrangement (hasConfig) and a default one
 * that adds power, shift, alpha, mode and on keys. refreshLayout clears the children and both key
 * lists, then buildKeyboard assembles the top sections and buildColumns adds the key columns.
 * createBlock turns each KeyRow cell into a key or a spacer. Keys whose command selects a display
 * format, angle unit or number base get a press action and are collected in numberKeys or
 * functionKeys. getContentSize computes the same arrangement's size arithmetically through
 * measureKey and keyMargins.
 */
package com.lib;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class KeypadView extends CalculatorView {

    /**
     * Keys given a display-format action by bindFseAction; appended on every build, so
     * refreshLayout must clear it first.
     */
    private List numberKeys = new ArrayList();
    /**
     * Keys given an angle-unit or number-base action by bindTrigAction or bindBaseAction; cleared
     * by refreshLayout like numberKeys.
     */
    private List functionKeys = new ArrayList();

    /**
     * Builds one labelled key and adds it to layout. The column argument goes into the first (row)
     * spec of the LayoutParams, and row goes into the second (column) spec with the given span.
     * The repeatable flag is passed to setLandscape. For example, ALPHA built with row 2 and
     * rowBase 7 gets default value 2 and override value 9.
     */
    private KeyButtonView createKey(GridLayout layout, int row, int rowBase, int column,
                                    boolean repeatable, Marker marker, float scale, int span) {
        Context context = getContext();
        KeyButtonView button = new KeyButtonView(context, hasConfig());
        button.setText(StringResources.format(marker.getLabel()));
        button.setKeyState(marker);
        button.setLandscape(repeatable);
        button.setSpan(span);
        button.setDefaultValue(row);
        button.setOverrideValue(rowBase + row);
        button.setCellIndex(column);
        button.setScale(scale);
        // May also append the key to numberKeys or functionKeys, depending on its command.
        bindKeyAction(button);
        bindLayer(marker, null, button);
        layout.addView(button, new GridLayout.LayoutParams(
                GridLayout.spec(column, 1),
                GridLayout.spec(row, span)));
        return button;
    }

    /**
     * Maps the key's command to a press action: format commands go through bindFseAction, and
     * angle and base commands go through bindTrigAction or bindBaseAction. Any other command
     * leaves the key with no action and out of both lists.
     */
    private void bindKeyAction(KeyButtonView button) {
        switch (button.getCommand()) {
            case FORMAT_NORMAL:
                button.setPressAction(bindFseAction(button, NumberFSEMode.NORM1));
                return;
            case TO_DEGREES:
                // TO_DEGREES, TO_RADIANS and TO_GRADIANS pass a null mode, unlike GRADIANS, RADIANS and DEGREES.
                button.setPressAction(bindTrigAction(button, (TrigonometricMode) null));
                return;
            case GRADIANS:
                button.setPressAction(bindTrigAction(button, TrigonometricMode.GRA));
                return;
            case RADIANS:
                button.setPressAction(bindTrigAction(button, TrigonometricMode.RAD));
                return;
            case DEGREES:
                button.setPressAction(bindTrigAction(button, TrigonometricMode.DEG));
                return;
            case TO_RADIANS:
                button.setPressAction(bindTrigAction(button, (TrigonometricMode) null));
                return;
            case FORMAT_SIGNIFICANT:
                button.setPressAction(bindFseAction(button, NumberFSEMode.NORM2));
                return;
            case HEX:
                button.setPressAction(bindBaseAction(button, NBase.HEX));
                return;
            case BIN:
                button.setPressAction(bindBaseAction(button, NBase.BIN));
                return;
            case DEC:
                button.setPressAction(bindBaseAction(button, NBase.DEC));
                return;
            case TO_GRADIANS:
                button.setPressAction(bindTrigAction(button, (TrigonometricMode) null));
                return;
            case OCT:
                button.setPressAction(bindBaseAction(button, NBase.OCT));
                return;
            case FORMAT_FIXED:
                button.setPressAction(bindFseAction(button, NumberFSEMode.FIX));
                return;
            case FORMAT_SCIENTIFIC:
                button.setPressAction(bindFseAction(button, NumberFSEMode.SCI));
                return;
            case FORMAT_ENGINEERING:
                button.setPressAction(bindFseAction(button, NumberFSEMode.ENG));
                return;
            default:
                return;
        }
    }

    public KeypadView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Decides whether the first two columns are arranged as a split block with the trig layout. It
     * is true only when the calculator mode is BASE_N and the given base is HEX; other bases
     * return false even in BASE_N.
     */
    private boolean isBaseSelected(NBase nBase) {
        return UiUtils.findStateFor(this).getCalculatorMode() == CalculatorMode.BASE_N && nBase == NBase.HEX;
    }

    /**
     * Fills a grid cell with an unlabelled KeyButton that gets no action, no layer and no override
     * value. It uses the same swapped row and column specs as createKey, so spacers and keys line
     * up.
     */
    private void addSpacer(GridLayout layout, int row, int column, boolean repeatable, float scale, int span) {
        Context context = getContext();
        KeyButton button = new KeyButton(context, hasConfig());
        button.setLandscape(repeatable);
        button.setSpan(span);
        button.setDefaultValue(row);
        button.setCellIndex(column);
        button.setScale(scale);
        layout.addView(button, new GridLayout.LayoutParams(
                GridLayout.spec(column, 1),
                GridLayout.spec(row, span)));
    }

    public KeypadView(Context context) {
        super(context);
    }

    public KeypadView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * Creates the grid for one block. Compact blocks get a ToggleView, and the later casts to
     * ToggleView depend on this. A null label adds no label view. A label is placed at the first
     * cell and spans tag cells; gravity 7 is Gravity.FILL_HORIZONTAL. Padding comes from
     * keyMargins with the current base, the same source measureKey uses.
     */
    private GridLayout createSection(int row, int column, String label, int tag,
                                     boolean compact, boolean expandable, boolean selectable) {
        PaddedGridLayout paddedLayout;
        if (compact) {
            paddedLayout = new ToggleView(getContext(), hasConfig());
        } else {
            paddedLayout = new PaddedGridLayout(getContext(), hasConfig());
        }
        if (label != null) {
            String text = StringResources.format(label);
            HighlightableTextView labelView = new HighlightableTextView(getContext(), hasConfig());
            labelView.setDisplayText(text.length() > 0 ? text : null);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(0, 1), GridLayout.spec(0, tag));
            params.setGravity(7);
            paddedLayout.addView(labelView, params);
        }
        paddedLayout.setPaddingRect(keyMargins(row, column, expandable, selectable,
                UiUtils.findStateFor(this).getBase(), compact));
        return paddedLayout;
    }

    /**
     * Records the key in functionKeys and returns an NBaseItem that ties the key, this view and
     * the chosen base together.
     */
    private BaseAction bindBaseAction(KeyButtonView button, NBase base) {
        functionKeys.add(button);
        return new NBaseItem(this, Objects.requireNonNull(button), base);
    }

    /**
     * Records the key in functionKeys; mode may be null for the conversion commands.
     */
    private BaseAction bindTrigAction(KeyButtonView button, TrigonometricMode mode) {
        functionKeys.add(button);
        return new TrigModeItem(this, Objects.requireNonNull(button), mode);
    }

    /**
     * The only path that adds to numberKeys.
     */
    private BaseAction bindFseAction(KeyButtonView button, NumberFSEMode mode) {
        numberKeys.add(button);
        return new FseModeCondition(this, Objects.requireNonNull(button), mode);
    }

    /**
     * Asks the Renderer for the active config for a block's margins, keyed by calculator mode,
     * base, position and flags. Padding in createSection and sizes in measureKey both come from
     * here.
     */
    private RectF keyMargins(int row, int column, boolean expandable, boolean selectable,
                           NBase base, boolean compact) {
        return UiUtils.findFragmentFor(hasConfig())
                .getBounds(UiUtils.findStateFor(this)
                        .getCalculatorMode(), base, row, column, expandable, selectable, compact);
    }

    /**
     * Returns the live list rather than a copy, so its contents change on every refreshLayout.
     */
    public static List getNumberKeys(KeypadView keypadView) {
        return keypadView.numberKeys;
    }

    /**
     * Returns the live functionKeys list; each rebuild clears and refills it.
     */
    public static List getFunctionKeys(KeypadView keypadView) {
        return keypadView.functionKeys;
    }

    /**
     * Builds the top-left section. Cell 0 is a 1.5-weight power key (also stored in powerLayer) in
     * the default arrangement, or a spacer when configured. It is followed by a half-weight spacer
     * and a two-cell spacer.
     */
    private GridLayout resetState() {
        GridLayout layout = createSection(0, -1, null, 1, false, false, true);
        if (hasConfig()) {
            addSpacer(layout, 0, 0, false, 1.5F, 1);
        } else {
            powerLayer = createKey(layout, 0, 0, 0, false, Marker.POWER, 1.5F, 1);
        }
        addSpacer(layout, 1, 0, false, 0.5F, 1);
        addSpacer(layout, 2, 0, false, 1.0F, 2);
        return layout;
    }

    /**
     * Horizontal values "5" and "7" are scaled by the width factor, and vertical values "6" and
     * "8" by the height factor. The extra top value "0" is scaled by the width factor. For
     * example, with top 8, "0" 4, scaleY 2 and scaleX 1.5, the top padding is 16 + 6 = 22.
     */
    public void updatePadding() {
        Renderer layoutValues = UiUtils.findFragmentFor(hasConfig());
        float scaleX = UiUtils.getWidthScale(hasConfig());
        float scaleY = UiUtils.getHeightScale(hasConfig());
        int left = Math.round(layoutValues.getLayoutInt("5", Layout.KEYPAD).intValue() * scaleX);
        int top = Math.round(layoutValues.getLayoutInt("6", Layout.KEYPAD).intValue() * scaleY);
        int right = Math.round(layoutValues.getLayoutInt("7", Layout.KEYPAD).intValue() * scaleX);
        int bottom = Math.round(layoutValues.getLayoutInt("8", Layout.KEYPAD).intValue() * scaleY);
        setPadding(left, top + Math.round(layoutValues.getLayoutInt("0", Layout.KEYPAD).intValue() * scaleX), right, bottom);
    }

    /**
     * shiftIndex is 1 only for HEX. It chooses blocks[1] and blocks[2] over the default and basic
     * layouts, and buildKeyLayouts over getAllLayouts for the columns.
     */
    private ViewGroup buildKeyboard(NBase base) {
        int shiftIndex;
        if (base == NBase.HEX) {
            shiftIndex = 1;
        } else {
            shiftIndex = 0;
        }
        // All three sections are always built. They are used as a horizontal row in the default
        // arrangement, and as rows 1 and 2 of paddedLayout when configured.
        GridLayout topSection = resetState();
        GridLayout sideSection = createSideRow();
        GridLayout bottomSection = createBottomRow();
        CalculatorKeyLayouts layouts = (CalculatorKeyLayouts) KeyLayout.forLayout(Layout.TABLET, hasConfig());
        KeyRow[] blocks = layouts.getSecondaryLayouts();
        GridLayout mainBlock;
        // Both branches of the ternary give blocks[0]. The cast to ToggleView needs blocks[0] to
        // be compact, because only then does createSection return a ToggleView.
        GridLayout mainBlockView = mainBlock = createBlock(0, -1, shiftIndex != 0 ? blocks[0] : blocks[0], 0, false, true);
        ((ToggleView) mainBlock).setTogglePressed(true);
        LinearLayout keyboard = new LinearLayout(getContext());
        // 1 is LinearLayout.VERTICAL and -2 is WRAP_CONTENT, so the top part and the columns stack
        // and size to their content.
        keyboard.setOrientation(1);
        keyboard.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 0.0F));
        if (!hasConfig()) {
            ViewGroup group = new LinearLayout(getContext());
            group.addView(topSection);
            group.addView(sideSection);
            group.addView(bottomSection);
            keyboard.addView(group);
        }
        PaddedGridLayout paddedLayout = new PaddedGridLayout(getContext(), hasConfig());
        paddedLayout.addView(mainBlockView, rowParams(0));
        // Tags accumulate into rowBase, so later blocks' keys get larger override values. For
        // example, if blocks[0] has tag 5 and blocks[1] has tag 4, the bottom block's keys are
        // offset by 9.
        int tagOffset = blocks[0].getTag();
        // In the configured arrangement createSideRow and createBottomRow are built compact, so
        // the ToggleView casts hold.
        if (hasConfig()) {
            paddedLayout.addView(sideSection, rowParams(1));
            ToggleView toggle = (ToggleView) sideSection;
            toggle.setToggleEnabled(true);
            toggle.setTogglePressed(true);
            paddedLayout.addView(bottomSection, rowParams(2));
            ((ToggleView) bottomSection).setToggleEnabled(true);
        } else if (shiftIndex != 0) {
            GridLayout sideBlock;
            GridLayout sideBlockView = sideBlock = createBlock(1, -1, blocks[1], tagOffset, false, true);
            ToggleView toggle = (ToggleView) sideBlock;
            toggle.setToggleEnabled(true);
            toggle.setTogglePressed(true);
            paddedLayout.addView(sideBlockView, rowParams(1));
            GridLayout bottomBlock;
            GridLayout bottomBlockView = bottomBlock = createBlock(2, -1, blocks[2], tagOffset + blocks[1].getTag(), true, true);
            ((ToggleView) bottomBlock).setToggleEnabled(true);
            paddedLayout.addView(bottomBlockView, rowParams(2));
        } else {
            GridLayout sideBlock;
            GridLayout sideBlockView = sideBlock = createBlock(1, -1, CalculatorKeyLayouts.defaultLayout, tagOffset, false, true);
            ToggleView toggle = (ToggleView) sideBlock;
            toggle.setToggleEnabled(true);
            toggle.setTogglePressed(true);
            paddedLayout.addView(sideBlockView, rowParams(1));
            GridLayout bottomBlock;
            GridLayout bottomBlockView = bottomBlock = createBlock(2, -1, layouts.getBasicLayouts()[1], tagOffset + CalculatorKeyLayouts.defaultLayout.getTag(), true, true);
            ((ToggleView) bottomBlock).setToggleEnabled(true);
            paddedLayout.addView(bottomBlockView, rowParams(2));
        }
        keyboard.addView(paddedLayout);
        // Columns go below the paddedLayout part in the vertical keyboard.
        keyboard.addView(buildColumns(shiftIndex != 0 ? layouts.buildKeyLayouts() : layouts.getAllLayouts()));
        return keyboard;
    }

    /**
     * Lays out a KeyRow's cells; a cell with no style becomes a spacer, otherwise a key.
     */
    private GridLayout createBlock(int row, int column, KeyRow block, int tag, boolean expandable, boolean selectable) {
        GridLayout layout = createSection(row, column, block.getName(), block.getTag(), block.isCompact(), expandable, selectable);
        for (int i = 0; i < block.getElements().length; i++) {
            GridCell cell = block.getElements()[i];
            int cellColumn = cell.getColumn();
            // A named block has its label at index 0, so cell indices shift by one and keys don't
            // share that cell with the label.
            if (block.getName() != null) {
                cellColumn++;
            }
            if (cell.getStyle() == null) {
                addSpacer(layout, cell.getId(), cellColumn, block.isRepeatable(), cell.getWeight(), cell.getSpan());
            } else {
                // tag is passed as rowBase, so each key's override value is tag plus its cell id.
                createKey(layout, cell.getId(), tag, cellColumn, block.isRepeatable(), cell.getStyle(), cell.getWeight(), cell.getSpan());
            }
        }
        return layout;
    }

    /**
     * Each outer array entry becomes a vertical column of blocks, added left to right. tag grows
     * by each column's first block tag, so later columns get higher override values. In the split
     * case, columns 0 and 1 go into splitLayout. That layout is wrapped together with a
     * trig-layout block when i is 0. Column 1 is added to splitLayout afterwards and still lands
     * inside the wrapper already placed.
     */
    private ViewGroup buildColumns(KeyRow[][] blocks) {
        LinearLayout layout = new LinearLayout(getContext());
        boolean isSplit = isBaseSelected(UiUtils.findStateFor(this).getBase());
        LinearLayout splitLayout;
        if (isSplit) {
            splitLayout = new LinearLayout(getContext());
        } else {
            splitLayout = null;
        }
        int i = 0;
        int tag = 0;
        while (i < blocks.length) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(1);
            int j = 0;
            while (j < blocks[i].length) {
                KeyRow block = blocks[i][j];
                // Only the last block of a column is selectable, and none are in columns 0 and 1
                // when split.
                boolean selectable = (!isSplit || i != 0 && i != 1)
                        && j == blocks[i].length - 1;
                // The expandable flag is true only for blocks in the last column.
                GridLayout blockView = createBlock(i, j, block, tag, i == blocks.length - 1, selectable);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
                // For a run of compact blocks, each one followed by a compact block is
                // toggle-selected, and each one preceded by one is expanded. In a run of three,
                // the middle block gets both flags. Non-repeatable compact blocks take the full
                // width (-1 is MATCH_PARENT).
                if (block.isCompact()) {
                    if (j > 0 && blocks[i][j - 1].isCompact()) {
                        ((ToggleView) blockView).setExpanded(true);
                    }
                    if (j < blocks[i].length - 1 && blocks[i][j + 1].isCompact()) {
                        ((ToggleView) blockView).setToggleSelected(true);
                    }
                    if (!block.isRepeatable()) {
                        params.width = -1;
                    }
                }
                j++;
                column.addView(blockView, params);
            }
            if (!isSplit || i != 0 && i != 1) {
                layout.addView(column);
            } else {
                // The first two columns share a wrapper with an extra block below them
                splitLayout.addView(column);
                if (i == 0) {
                    LinearLayout wrapper = new LinearLayout(getContext());
                    wrapper.setOrientation(1);
                    wrapper.addView(splitLayout);
                    CalculatorKeyLayouts layouts = (CalculatorKeyLayouts) KeyLayout.forLayout(Layout.TABLET, hasConfig());
                    // The trig block takes the index after the column's last block, matching the
                    // position getContentSize measures for extraHeight.
                    wrapper.addView(createBlock(i, blocks[i].length,
                            layouts.createTrigLayout(),
                            tag, i == blocks.length - 1, true),
                            new ViewGroup.LayoutParams(-1, -2));
                    layout.addView(wrapper);
                }
            }
            // Only the first block's tag advances the offset for the next column.
            KeyRow first = blocks[i][0];
            i++;
            tag += first.getTag();
        }
        return layout;
    }

    /**
     * Holds SHIFT and ALPHA with a zero-weight spacer between them. When configured, the section
     * is compact with a label, so keys move to index 1. The override values are 5 for SHIFT and 9
     * for ALPHA.
     */
    private GridLayout createSideRow() {
        GridLayout layout = createSection(1, -1, hasConfig() ? "" : null, 3, hasConfig(), false, true);
        int i = hasConfig() ? 1 : 0;
        createKey(layout, 0, 5, i, false, Marker.SHIFT, 1.5F, 1);
        addSpacer(layout, 1, i, false, 0.0F, 1);
        createKey(layout, 2, 7, i, false, Marker.ALPHA, 1.5F, 1);
        return layout;
    }

    /**
     * The index goes into the column spec with row 0, so sections placed this way sit side by side
     * in grid columns 0 to 2, filling their cells.
     */
    private GridLayout.LayoutParams rowParams(int row) {
        return new GridLayout.LayoutParams(
                GridLayout.spec(0, GridLayout.FILL),
                GridLayout.spec(row, GridLayout.FILL)
        );
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The keyboard is rebuilt on every attach, so the key lists and children reflect the state
        // at that moment.
        refreshLayout();
    }

    /**
     * The spacer at index 2 spans two cells, so MODE follows at index 4 with override value 3. ON
     * sits at index 6 with override value 5.
     */
    private GridLayout createBottomRow() {
        GridLayout layout = createSection(2, -1, hasConfig() ? "" : null, 7, hasConfig(), false, true);
        int i = hasConfig() ? 1 : 0;
        addSpacer(layout, 0, i, false, 1.0F, 1);
        addSpacer(layout, 1, i, false, 1.0F, 2);
        addSpacer(layout, 2, i, false, 0.5F, 2);
        createKey(layout, 4, -1, i, false, Marker.MODE, 1.5F, 1);
        addSpacer(layout, 5, i, false, 0.0F, 1);
        createKey(layout, 6, -1, i, false, Marker.ON, 1.5F, 1);
        return layout;
    }

    /**
     * Replaces any earlier children and key lists with a new keyboard each call;
     * onAttachedToWindow calls it on every attach.
     */
    public void refreshLayout() {
        removeAllViews();
        // createKey only appends, so without clearing, keys from the discarded keyboard would stay
        // listed.
        numberKeys.clear();
        functionKeys.clear();
        setOrientation(1);
        // The build uses the state's number base, while keyMargins and isBaseSelected read
        // getBase() from the same state.
        addView(buildKeyboard(UiUtils.findStateFor(this).getState().getNumberBase()));
        updatePadding();
    }

    @Override
    public void layoutChildren() {
        // Only re-applies scaled padding; it does not rebuild keys.
        updatePadding();
    }

    /**
     * Computes the keypad size without creating views. Width is the sum of each column's widest
     * block. Height is the top-row heights plus the tallest column, and the columns' heights are
     * the sums of their blocks. baseScale and density are reset to 0 before measuring. The padding
     * values are added unscaled, unlike in updatePadding.
     */
    @Override
    public PointF getContentSize() {
        Renderer layoutValues = UiUtils.findFragmentFor(hasConfig());
        PointF size = new PointF();
        NBase base = UiUtils.findStateFor(this).getBase();
        baseScale = 0.0F;
        density = 0.0F;
        size.x = 0.0F;
        size.y = 0.0F;
        if (!hasConfig()) {
            // The default arrangement adds a non-landscape top-row height, and a landscape compact
            // one is always added.
            size.y += measureKey(0, -1, 0, 1, false, false, false, true, base, false).y;
        }
        size.y += measureKey(0, -1, 0, 1, false, true, false, true, base, true).y;
        CalculatorKeyLayouts layouts = (CalculatorKeyLayouts) KeyLayout.forLayout(Layout.TABLET, hasConfig());
        KeyRow[][] blocks = layouts.buildKeyLayouts();
        boolean baseSelected = isBaseSelected(base);
        float extraHeight;
        if (baseSelected) {
            KeyRow trig = layouts.createTrigLayout();
            // The measured position and spans mirror the trig block that buildColumns places under
            // the split columns.
            extraHeight = measureKey(0, blocks[0].length,
                    trig.getTag(), trig.getSlotCount(),
                    trig.isRepeatable(), trig.getName() != null,
                    false, true, base, trig.isCompact()).y;
        } else {
            extraHeight = 0.0F;
        }
        float maxRowsHeight = 0.0F;
        float totalWidth = 0.0F;
        int i = 0;
        while (i < blocks.length) {
            KeyRow[] rowBlocks = blocks[i];
            float rowWidth = 0.0F;
            int j = 0;
            float selectedX = 0.0F;
            float selectedSpan = 0.0F;
            float rowHeight = 0.0F;
            while (j < rowBlocks.length) {
                KeyRow block = rowBlocks[j];
                boolean lastInRow = (!baseSelected || i != 0 && i != 1)
                        && j == rowBlocks.length - 1;
                int blockTag = block.getTag();
                PointF blockSize = measureKey(i, j, blockTag, block.getSlotCount(), block.isRepeatable(),
                        block.getName() != null, i == blocks.length - 1, lastInRow, base, block.isCompact());
                // The last repeatable block in a column sets the reference width and tag for
                // baseScale.
                if (block.isRepeatable()) {
                    selectedX = blockSize.x;
                    selectedSpan = blockTag;
                }
                rowWidth = Math.max(rowWidth, blockSize.x);
                j++;
                rowHeight += blockSize.y;
            }
            int currentRow = i;
            // baseScale is the spare width per tag unit. For example, a column 300 wide with a
            // repeatable block 240 wide and tag 4 gives 15. A later qualifying column overwrites
            // it.
            if (selectedX > 0.0F && selectedX < rowWidth) {
                baseScale = (rowWidth - selectedX) / selectedSpan;
            }
            totalWidth += rowWidth;
            i = currentRow + 1;
            maxRowsHeight = Math.max(maxRowsHeight,
                    currentRow != 0 && currentRow != 1 ? rowHeight : rowHeight + extraHeight);
        }
        size.x = Math.max(size.x, totalWidth);
        size.y += maxRowsHeight;
        int leftPad = layoutValues.getLayoutInt("5", Layout.KEYPAD);
        int topPad = layoutValues.getLayoutInt("6", Layout.KEYPAD);
        int rightPad = layoutValues.getLayoutInt("7", Layout.KEYPAD);
        int bottomPad = layoutValues.getLayoutInt("8", Layout.KEYPAD);
        int verticalPad = topPad + layoutValues.getLayoutInt("0", Layout.KEYPAD).intValue();
        size.x += leftPad + rightPad;
        size.y += verticalPad + bottomPad;
        return size;
    }

    /**
     * Width is margin left plus right, plus (startPad + endPad) times columnSpan. Height is margin
     * top plus bottom, plus the anchor height for landscape, plus rowSpan times (topPad +
     * bottomPad). For example, margins of 10 and 10 with pads of 4 and 4 and columnSpan 5 give a
     * width of 60.
     */
    private PointF measureKey(int row, int column, int columnSpan, int rowSpan,
                             boolean repeatable, boolean landscape, boolean selected, boolean expandable,
                             NBase base, boolean compact) {
        Renderer layoutValues = UiUtils.findFragmentFor(hasConfig());
        int anchorHeight = landscape ? (int) layoutValues.getAnchor(null, true).y : 0;
        int startPad;
        int endPad;
        int topPad;
        int bottomPad;
        // Repeatable blocks use keypad values "25", "28", "26" and "29"; other blocks use "34",
        // "36", "35" and "37".
        if (repeatable) {
            startPad = layoutValues.getLayoutInt("25", Layout.KEYPAD);
            endPad = layoutValues.getLayoutInt("28", Layout.KEYPAD);
            topPad = layoutValues.getLayoutInt("26", Layout.KEYPAD);
            bottomPad = layoutValues.getLayoutInt("29", Layout.KEYPAD);
        } else {
            startPad = layoutValues.getLayoutInt("34", Layout.KEYPAD);
            endPad = layoutValues.getLayoutInt("36", Layout.KEYPAD);
            topPad = layoutValues.getLayoutInt("35", Layout.KEYPAD);
            bottomPad = layoutValues.getLayoutInt("37", Layout.KEYPAD);
        }
        // The selected flag goes into keyMargins' expandable position, and expandable goes into
        // its selectable position.
        RectF bounds = keyMargins(row, column, selected, expandable, base, compact);
        return new PointF(bounds.left + (startPad + endPad) * columnSpan + bounds.right,
                bounds.top + anchorHeight + rowSpan * (topPad + bottomPad) + bounds.bottom);
    }
}

/*
 * List view of CalcState history entries that puts a chosen entry back into the calculator engine
 * and supports a multi-select mode. Each entry's isModified flag also serves as its checked flag.
 * startSelection opens an action mode, toggleItemChecked flips one entry, and updateSelectionTitle
 * recounts the checked entries for the title and the delete item. scrollingEnabled chooses between
 * a layout with no padding and one with a bottom strip that onDraw paints. Static accessors let
 * the listener and callback classes it creates reach its private state.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.view.resulthistory.ResultList$1;
import com.calculator.fx570es.casiocalculator.view.resulthistory.ResultList$2;
import com.calculator.fx570es.casiocalculator.view.resulthistory.ResultList$3;

import java.util.Iterator;
import java.util.List;

public final class EmbeddedView extends ListView {
    public static final float SPACING = 2;
    private static final int LIMIT = 10;
    private static final float MIN_SCALE = 1;
    /**
     * Bottom padding in dp added when scrolling is disabled; onDraw paints into that strip.
     */
    public static final float PADDING_DP = 12;
    public static final float DEFAULT_SIZE = 10;
    public static final int DIVIDER_COLOR = Color.rgb(196, 196, 196);

    private ActionMode actionMode;
    /**
     * CalcState entries shared with the adapter. The context-only constructor leaves this null
     * until setItems is called, and the count and selection methods need it set.
     */
    private List items;
    private boolean scrollingEnabled;
    private boolean selecting;
    /**
     * Set while an item click is being handled so that further clicks are dropped. It stays set
     * when the click finishes the alternative activity.
     */
    private boolean busy;
    private MenuItem deleteMenuItem;
    private boolean titleEnabled;
    private boolean selectionEnabled;

    public EmbeddedView(final Context context, List items) {
        super(context);
        this.items = items;
        setAdapter(new ResultHistoryAdapter2(this, context, items));
        setupListeners();
    }

    public EmbeddedView(final Context context) {
        super(context);
        setAdapter(new ResultHistoryAdapter2(this, context));
        setupListeners();
    }

    private void setupListeners() {
        setDivider(null);
        setDividerHeight(0);
        setOnTouchListener(new TouchScrollListener(this, null));
        setOnItemClickListener(new ResultItemClickListener(this, null));
        // Needed so that onDraw runs and can paint the bottom strip.
        setWillNotDraw(false);
        setOnItemLongClickListener(new ResultList$1(this));
        selecting = false;
        busy = false;
    }

    /**
     * Updates the field and the adapter together so both keep pointing at the same list.
     */
    public void setItems(List items) {
        this.items = items;
        ((ResultHistoryAdapter2) getAdapter()).replaceItems(this.items);
    }

    /**
     * Maps an adapter position to its on-screen child, or returns null when the position is off
     * screen. For example, with first visible position 5 and 4 children, positions 5 to 8 are
     * shown and position 7 is child 2.
     */
    public View viewAtPosition(int index) {
        final int firstPos = getFirstVisiblePosition();
        final int lastPos = firstPos + getChildCount() - 1;
        if (index >= firstPos && index <= lastPos) {
            return getChildAt(index - firstPos);
        }
        return null;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Counts the checked entries. A count of 1 uses a different format string from 0 or several,
     * and the delete item is shown only when something is checked. actionMode and deleteMenuItem
     * must already be set.
     */
    private void updateSelectionTitle() {
        int count = 0;

        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            if (((CalcState) iterator.next()).isModified())
                count++;
        }

        String text;

        if (count == 0) {
            text = StringResources.format(BuildInfo.decodeString(""), new Object[] {
                Integer.valueOf(count)
            });
        } else if (count == 1) {
            text = StringResources.format(ClipboardUtils.decodeString(""), new Object[] {
                Integer.valueOf(count)
            });
        } else {
            text = StringResources.format(BuildInfo.decodeString(""), new Object[] {
                Integer.valueOf(count)
            });
        }

        actionMode.setTitle(text);
        deleteMenuItem.setVisible(count > 0);
    }

    /**
     * Flips the entry's checked flag and copies it to the row's CheckBox. The index must be on
     * screen, because viewAtPosition returns null otherwise and findViewById is called on its
     * result.
     */
    private void toggleItemChecked(int index) {
        CalcState state = (CalcState) items.get(index);
        boolean flag = !state.isModified();
        state.setModified(flag);
        View view = viewAtPosition(index);
        view = view.findViewById(2131230858);

        if (view != null)
            ((CheckBox) view).setChecked(flag);

        updateSelectionTitle();
    }

    /**
     * id is an adapter position. Clicks that arrive while busy is set are ignored.
     */
    public void handleItemClick(int id, View view) {
        if (busy)
            return;
        busy = true;

        final CalculatorEngine engine = CalculatorEngine.getInstance();
        // All engine changes for the click happen while holding CalculatorEngine.LOCK.
        synchronized (CalculatorEngine.LOCK) {
            final CalcState state = (CalcState) getAdapter().getItem(id);
            LifecycleLogger.appendText(ClipboardUtils.decodeString(""));
            // A click on an OverlayView in FX mode appends a copy of the entry's stored
            // expression. Any other click re-evaluates the entry's stored engine state without
            // simplifying and shows it with the entry's display mode.
            if (view instanceof OverlayView && engine.getCalculatorMode() == CalculatorMode.FX) {
                final Expression node = state.getMemory().getExpression().copy(false);
                ((FxCalculatorEngine) engine).appendExpression(node, false);
            } else {
                final Expression node = new ExpressionProcessor(engine).evaluateWithoutSimplify(state.getEngine());

                engine.showResult(node, state.getDisplayMode(), engine.getFseMode(), false, false);
            }

            // Both paths then save the engine state and set status E.
            engine.saveState(true);
            engine.setStatus(CalculatorEvent.E);
            // When the card layout is shown in an alternative activity, that activity is finished
            // and busy stays set; otherwise busy is cleared for the next click.
            if (isScrollingEnabled() && UiUtils.getAlternativeActivity() != null)
            {
                UiUtils.getAlternativeActivity().finish();
            }
            else
                busy = false;
        }
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Forgets the action mode and redraws every row.
     */
    public void clearSelection() {
        selecting = false;
        actionMode = null;
        invalidateViews();
    }

    /**
     * The flag is not read; a NoOpScrollListener replaces any current scroll listener.
     */
    public void resetScrollListener(boolean flag) {
        setOnScrollListener(new NoOpScrollListener());
    }

    /**
     * true removes all padding; false adds a 12 dp bottom strip that onDraw paints. The same flag
     * is read back as the card layout and the select-last setting.
     */
    public void setScrollingEnabled(boolean flag) {
        scrollingEnabled = flag;
        if (flag)
        {
            setPadding(0, 0, 0, 0);
            setWillNotDraw(false);
        } else {
            setPadding(0, 0, 0, (int) UiUtils.dpToPx(EmbeddedView.PADDING_DP));
        }
    }

    public void setSelectionEnabled(boolean flag) {
        selectionEnabled = flag;
    }

    public void setTitleEnabled(boolean flag) {
        titleEnabled = flag;
    }

    public void showClearHistoryDialog() {
        AlertDialogFragment.showConfirm(getContext(), ClipboardUtils.decodeString(""), new ResultList$3(this));
    }

    /**
     * Does nothing unless selection is enabled and not already active. flag true first unchecks
     * every entry. deleteMenuItem must be set by the time startActionMode returns, since
     * updateSelectionTitle uses it.
     */
    public void startSelection(boolean flag) {
        if (!selectionEnabled)
            return;
        if (selecting)
            return;

        selecting = true;

        if (flag) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                final CalcState tempState = (CalcState) iterator.next();
                tempState.setModified(false);
            }
        }

        actionMode = UiUtils.getCurrentActivity().startActionMode(actionCallback);
        updateSelectionTitle();
        invalidateViews();

        return;
    }

    /**
     * Field initializers run during construction, so the callback exists before any call to
     * startSelection.
     */
    private ActionMode.Callback actionCallback = new ResultList$2(this);

    /**
     * Runs ScrollToBottomTask later on the UI thread, after the work already queued there.
     */
    public void scheduleLayoutRefresh() {
        post(new ScrollToBottomTask(this, null));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints only the bottom strip, from height minus the bottom padding down to the full
        // height. That strip exists only when scrolling is disabled.
        if (!scrollingEnabled)
            UiUtils.findFragment(UiUtils.getOptionalKey(isScrollingEnabled()))
                .drawItem(canvas, getWidth(), getHeight() - getPaddingBottom(), getHeight(), true);
    }

    /**
     * These static accessors let the helper listener and callback classes read and change private
     * state.
     */
    public static ActionMode getActionMode(EmbeddedView list) {
        return list.actionMode;
    }

    public static MenuItem getDeleteMenuItem(EmbeddedView list) {
        return list.deleteMenuItem;
    }

    /**
     * Returns the item it stored, so a caller can assign and use it in one expression.
     */
    public static MenuItem setDeleteMenuItem(EmbeddedView list, MenuItem item) {
        list.deleteMenuItem = item;
        return item;
    }

    public static List getItems(EmbeddedView list) {
        return list.items;
    }

    public static void updateSelectionTitle(EmbeddedView list) {
        list.updateSelectionTitle();
    }

    public static void toggleItemChecked(EmbeddedView list, int i) {
        list.toggleItemChecked(i);
    }

    public static boolean isScrollingEnabled(EmbeddedView list) {
        return list.scrollingEnabled;
    }

    public static boolean isSelecting(EmbeddedView list) {
        return list.selecting;
    }

    public static boolean isTitleEnabled(EmbeddedView list) {
        return list.titleEnabled;
    }

    /** Background of a result's equation in the card layout. */
    public static final int selectedBackground = Color.TRANSPARENT;

    public static boolean isSelectionEnabled(EmbeddedView list) {
        return list.selectionEnabled;
    }

    /** The list of the history screen shows its results as cards; the main screen's list does not. */
    public boolean isCardLayout() {
        return scrollingEnabled;
    }

    public void setSelectLastEnabled(boolean flag) {
        setScrollingEnabled(flag);
    }

    public void setStickToBottom(boolean flag) {
        setStackFromBottom(flag);
    }

}

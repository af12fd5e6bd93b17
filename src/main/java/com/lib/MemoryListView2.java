/*
 * A ListView of calculator memory entries that turns taps and menu choices into actions on the FX
 * engine's state. Items come from the engine's entry list, cut down to the entries before
 * findFirstNumericIndex while the engine is in a binary operation. A tap goes to
 * performItemAction, which picks an action code from the mode and the entry. onItemAction then
 * carries the action out: it returns an expression as the activity result, opens
 * VariableEditActivity, shows a confirm dialog, or changes entry values. isActionEnabled decides
 * which codes apply to a given row.
 */
package com.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.view.memory.MemoryFragment$Mode;
import com.calculator.fx570es.casiocalculator.view.valueEdit.VariableEditActivity;

import java.util.ArrayList;
import java.util.List;

public final class MemoryListView2
        extends ListView implements MemoryMenuHost {

    /**
     * truncateLabel cuts labels that are longer than this many characters.
     */
    private static final int MAX_DISPLAY_LENGTH = 20;

    /**
     * Action codes accepted by onItemAction and isActionEnabled; codes 98 and 99 do not act on the
     * selected entry.
     */
    public static final int ACTION_SELECT_EXPRESSION = 0;

    public static final int ACTION_SELECT_VALUE = 1;

    public static final int ACTION_EDIT = 2;

    public static final int ACTION_CLEAR = 3;

    public static final int ACTION_EVALUATE = 4;

    public static final int ACTION_RENAME = 5;

    public static final int ACTION_DELETE = 6;

    public static final int ACTION_ADD = 98;

    public static final int ACTION_STORE = 99;

    /**
     * Set by setMemoryMode. STORE changes what a tap does, and INSERT limits the enabled actions
     * to codes 0 and 1.
     */
    private MemoryFragment$Mode mode;

    /**
     * Holds either the engine's own entry list or a new ArrayList of its leading entries,
     * depending on isMultiSelect at load time.
     */
    private List items;

    /**
     * Commits the editor into the engine and sets showExtras before invalidating the rows, so the
     * redrawn rows read the updated state.
     */
    private void refreshView() {
        FxCalculatorEngine engine = (FxCalculatorEngine) UiUtils.findStateFor(this);
        engine.commitEditor();
        engine.setShowExtras(true);
        invalidateViews();
    }

    // Runs one of the ACTION_* codes on the entry shown at the given position.
    public void onItemAction(int action, int position) {
        CalculatorEngine calculator = UiUtils.findStateFor(this);
        // Only the FX engine is handled; in any other mode the call does nothing, and the activity
        // is not finished.
        if (calculator.getCalculatorMode() != CalculatorMode.FX) {
            return;
        }

        FxCalculatorEngine engine = (FxCalculatorEngine) calculator;
        CalculationState state = (CalculationState) engine.getState();
        int index = toIndex(position);
        // An index of -1 gives no entry; actions 98 and 99 never read it.
        SerializableEntry entry = index != -1 ? state.getEntry(index) : null;
        // Action 0 returns a VARIABLE command tagged with the entry's name, so the caller gets a
        // reference to the variable rather than its value.
        if (action == 0) {
            CommandNode command = CommandFactory.makeCommand(CalculatorCommand.VARIABLE);
            command.setTag(entry.getName());
            LifecycleLogger.appendText(DigitBuffer.xorDecode("") + entry.getName());
            Intent intent = new Intent();
            // setResult with -1 (Activity.RESULT_OK) hands the command back to the activity that
            // started this one; the method then refreshes the list and finishes.
            intent.putExtra("EXPRESSION_RESULT", command);
            ((Activity) this.getContext()).setResult(-1, intent);
        } else if (action == 1) {
            Expression value = entry.getValue();
            // An entry with no value is returned as a copy of NUMBER0.
            Expression result = value == null ? CommandFactory.NUMBER0.copy(false) : value;
            LifecycleLogger.appendText(ClipboardUtils.decodeString("") + entry.getName());
            Intent intent = new Intent();
            intent.putExtra("EXPRESSION_RESULT", result);
            ((Activity) this.getContext()).setResult(-1, intent);
        } else {
            if (action == 2) {
                // Returns early when VariableEditActivity is already on top, so repeated taps do
                // not open a second editor; this branch never finishes the host activity.
                if (AlternativeActivity.isCurrentActivity(VariableEditActivity.class)) {
                    return;
                }

                Activity activity = (Activity) this.getContext();
                Intent intent = new Intent(activity, VariableEditActivity.class);
                intent.putExtra("ved.variableIndex", index);
                intent.putExtra("ved.variableName", entry.getName());
                intent.putExtra("ved.value", entry.getValue());
                activity.startActivity(intent);
                return;
            }

            if (action == 3) {
                Expression current = state.getEditor().getCurrent();
                // A placeholder in the editor clears the entry's value; any other current
                // expression is stored through copy(false).
                if (current instanceof PlaceholderNode) {
                    entry.setValue((Expression) null);
                } else {
                    entry.setValue(current.copy(false));
                }

                this.refreshView();
                return;
            }

            if (action == 4) {
                CalculatorEngine.getInstance();
                // Evaluation holds CalculatorEngine.LOCK and runs with fractions turned off; the
                // method returns from inside the lock without finishing the activity.
                synchronized (CalculatorEngine.LOCK) {
                    Expression pending = state.getPendingValue();
                    ExpressionProcessor processor = new ExpressionProcessor(engine);
                    processor.setUseFraction(false);
                    entry.setValue(processor.evaluateWithoutSimplify(pending).copy(false));
                    this.refreshView();
                    return;
                }
            }

            if (action == 5) {
                // Actions 5 and 6 only show a confirm dialog, and its listener does the work, so
                // the activity stays open.
                AlertDialogFragment.showConfirm(this.getContext(), DigitBuffer.xorDecode(""), new ResetClickListener(this, entry));
                return;
            }

            if (action == 6) {
                AlertDialogFragment.showConfirm(this.getContext(), ClipboardUtils.decodeString(""), new ItemRemoveListener(this, state, index));
                return;
            }

            if (action == 98) {
                Activity activity = (Activity) this.getContext();
                Intent intent = new Intent(activity, VariableEditActivity.class);
                // An index of -1 with a null name and value opens the editor for a new variable.
                intent.putExtra("ved.variableIndex", -1);
                intent.putExtra("ved.variableName", (String) null);
                intent.putExtra("ved.value", (Expression) null);
                activity.startActivity(intent);
                return;
            }

            if (action == 99) {
                CalculatorEngine.getInstance();
                synchronized (CalculatorEngine.LOCK) {
                    Expression pending = state.getPendingValue();
                    ExpressionProcessor processor = new ExpressionProcessor(engine);
                    processor.setUseFraction(false);
                    Expression result = processor.evaluateWithoutSimplify(pending);
                    // The evaluated pending value is stored under the next free entry name, and
                    // the method then falls through to refresh and finish.
                    state.putEntry(state.nextFreeEntryName(), result);
                }
            }
        }

        // Only actions 0, 1, 99 and unknown codes reach this point; every other branch returns
        // earlier.
        this.refreshView();
        ((Activity) this.getContext()).finish();
    }

    /**
     * Tells the menu whether an action code applies to the row at the given position; unknown
     * codes give false.
     */
    public boolean isActionEnabled(int action, int position) {
        // In this mode only the two select actions are offered
        if (this.mode == MemoryFragment$Mode.INSERT && action != 0 && action != 1) {
            return false;
        }

        CalculationState state = (CalculationState) ((FxCalculatorEngine) UiUtils.findStateFor(this)).getState();
        int index = this.toIndex(position);
        switch (action) {
            // Code 0 applies to entries that are not valid, and code 1 applies to entries that
            // have a value or are valid, in line with performItemAction, which picks 1 for valid
            // entries and 0 otherwise.
            case 0:
                return !state.getEntry(index).isValid();
            case 1:
                return state.getEntry(index).getValue() != null || state.getEntry(index).isValid();
            case 2:
                return true;
            case 3:
                // Storing the current input is allowed only when CommandFactory accepts the
                // editor's current expression as assignable.
                return CommandFactory.isAssignable(state.getEditor().getCurrent());
            case 4:
                return !state.hasError();
            case 5: {
                SerializableEntry entry = state.getEntry(index);
                // Action 5 needs the entry to have a value, and the entry must also be either
                // invalid or named "0".
                return entry.getValue() != null && (!entry.isValid() || entry.getName().equals("0"));
            }
            case 6: {
                String name = state.getEntry(index).getName();
                // Delete is refused for the names compared here, one of which is "0".
                return !name.equals("") && !name.equals("") && !name.equals("0");
            }
            default:
                switch (action) {
                    case 98:
                        return true;
                    case 99:
                        return !state.hasError();
                    default:
                        return false;
                }
        }
    }

    public boolean isMultiSelect() {
        // True while the engine is in a binary operation; loadItems then shows only the leading
        // entries.
        return ((FxCalculatorEngine) UiUtils.findStateFor(this)).isInBinaryOp();
    }

    private void loadItems() {
        CalculatorState2 state = CalculatorEngine.getInstance().getState();
        if (this.isMultiSelect()) {
            List entries = state.getEntries();
            this.items = new ArrayList();
            // Only the entries before findFirstNumericIndex are copied; for example, a count of 3
            // keeps entries 0 to 2. The other branch uses the engine's list directly.
            int count = state.findFirstNumericIndex();

            for (int i = 0; i < count; ++i) {
                this.items.add((SerializableEntry) entries.get(i));
            }
        } else {
            this.items = state.getEntries();
        }

    }

    public MemoryListView2(Activity activity) {
        super(activity);
        this.init();
    }

    /**
     * Items have to be loaded before the adapter is built, because the adapter is given
     * this.items.
     */
    private void init() {
        this.loadItems();
        this.setAdapter(new ItemListAdapter(this, this.getContext(), this.items));
        this.setDividerHeight(0);
        this.setOnItemClickListener(new ItemClickHandler2(this));
    }

    private int getItemCount() {
        // Counts all of the engine's entries, not just the loaded items.
        return CalculatorEngine.getInstance().getState().getEntries().size();
    }

    /**
     * These static pass-throughs expose private members and the mode to other classes; some pairs
     * call the same method, such as computeVariableCountOf and countVariables.
     */
    public static int computeVariableCountOf(MemoryListView2 view) {
        return view.computeVariableCount();
    }

    public static LinearLayout wrapRowOf(MemoryListView2 view, View content, LinearLayout inner, LinearLayout header, boolean isLast) {
        return view.wrapRow(content, inner, header, isLast);
    }

    public static MemoryFragment$Mode modeOf(MemoryListView2 view) {
        return view.mode;
    }

    public static String truncateLabelOf(MemoryListView2 view, String label) {
        return view.truncateLabel(label);
    }

    public static void refreshViewOf(MemoryListView2 view) {
        view.refreshView();
    }

    public static void performItemActionOf(MemoryListView2 view, int position, boolean longClick) {
        view.performItemAction(position, longClick);
    }

    public static int itemCountOf(MemoryListView2 view) {
        return view.getItemCount();
    }

    public static void reloadOf(MemoryListView2 view) {
        view.reload();
    }

    // List positions map directly to entry indices
    private int toIndex(int position) {
        return position;
    }

    private int computeVariableCount() {
        // Entries before the first numeric index count as variables.
        return CalculatorEngine.getInstance().getState().findFirstNumericIndex();
    }

    public MemoryFragment$Mode getMemoryMode() {
        return this.mode;
    }

    private void reload() {
        this.loadItems();
        this.invalidateViews();
    }

    public void setMemoryMode(MemoryFragment$Mode mode) {
        this.mode = mode;
    }

    /**
     * Builds a vertical white row around the content with 10 dp side padding and layout params of
     * -1 (MATCH_PARENT) by -2 (WRAP_CONTENT). A 2 dp separator is added unless this is the last
     * row. A new vertical wrapper stacks the header above the row.
     */
    private LinearLayout wrapRow(View content, LinearLayout inner, LinearLayout header, boolean isLast) {
        Context context = this.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(1);
        row.setBackgroundColor(AppConstants.COLOR_WHITE_250);
        row.setOnTouchListener(new TouchConsumer(this));
        int padding = (int) UiUtils.dpToPx(10.0f);
        row.setPadding(padding, 0, padding, 0);
        row.addView(content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        row.setLayoutParams(params);
        // Clears the inner layout's padding; the inner layout itself is not added to the wrapper
        // here.
        inner.setPadding(0, 0, 0, 0);
        if (!isLast) {
            PaddedLinearLayout separator = new PaddedLinearLayout(context);
            separator.setPadding(0, 0, 0, (int) UiUtils.dpToPx(2.0f));
            separator.setOrientation(1);
            row.addView(separator);
        }

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(1);
        wrapper.addView(header);
        wrapper.addView(row);
        return wrapper;
    }

    /**
     * longClick is never read; the action depends only on the mode and the entry.
     */
    private void performItemAction(int position, boolean longClick) {
        int index = this.toIndex(position);
        CalculatorEngine calculator = CalculatorEngine.getInstance();
        SerializableEntry entry = calculator.getState().getEntry(index);
        if (this.mode == MemoryFragment$Mode.STORE) {
            // In STORE mode, a tap evaluates into the entry when action 4 is enabled (no engine
            // error). Otherwise a message goes to the presenter, if there is one, and the activity
            // stays open.
            if (this.isActionEnabled(4, position)) {
                // onItemAction returns before finishing for action 4, so the next line finishes
                // the activity.
                this.onItemAction(4, position);
                ((Activity) this.getContext()).finish();
            } else {
                Presenter presenter = calculator.getPresenter();
                if (presenter != null) {
                    presenter.setText(DigitBuffer.xorDecode(""), true);
                }
            }
        } else {
            int action;
            // Outside STORE mode, a valid entry returns its value (action 1), and any other entry
            // returns a variable reference (action 0).
            if (entry.isValid()) {
                action = 1;
            } else {
                action = 0;
            }

            this.onItemAction(action, position);
            ((Activity) this.getContext()).finish();
        }

    }

    public static int countVariables(MemoryListView2 view) {
        return view.computeVariableCount();
    }

    public static MemoryFragment$Mode getMemoryModeOf(MemoryListView2 view) {
        return view.mode;
    }

    public static void reloadItemsOf(MemoryListView2 view) {
        view.reload();
    }

    public static void refreshOf(MemoryListView2 view) {
        view.refreshView();
    }

    public static void performActionOf(MemoryListView2 view, int position, boolean longClick) {
        view.performItemAction(position, longClick);
    }

    // The "new variable" button (action 98)
    public void dispatchKey(int action, int position) {
        this.onItemAction(action, position);
    }

    // The "store" button (action 99)
    public void selectRow(int action, int position) {
        this.onItemAction(action, position);
    }

    private String truncateLabel(String label) {
        // Keeps the first 20 characters of a longer label; for example, a 25-character label keeps
        // characters 0 to 19.
        return label.length() > 20 ? new StringBuilder().insert(0, label.substring(0, 20)).append("").toString() : label;
    }

}

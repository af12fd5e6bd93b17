/*
 * Provides the shared core of a calculator engine whose concrete modes come from subclasses. It
 * wires the simplifier, formatter and codec singletons together, tracks which commands are
 * enabled, dispatches commands and persists state. updateCommandStates rebuilds the enable map
 * from the cursor, the error state, the mode and the effective base. executeCommand consults that
 * map before it routes a command to onCommand or onCommandPending under the shared LOCK. saveState
 * and loadState use one stream layout (header, version, full flag, state, then layout settings)
 * and must be kept in step, while most display changes end in refreshDisplay, which reloads
 * settings and rebuilds the command flags.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A subclass supplies one calculator mode: it creates the state object, reports the mode, and
 * implements the command, lifecycle and result hooks that the shared code here calls.
 */
public abstract class CalculatorEngine {
    /**
     * Highest-priority event raised during the current command; executeCommand resets it to null
     * first, and getStatus falls back to REDRAW while it is unset.
     */
    private CalculatorEvent status;
    private static final String HEADER_TAG = "";
    private static final int SAVE_VERSION = 36;
    private static final int STATE_VERSION = 36;
    /**
     * Set by the constructor of a root engine; isNaturalDisplay and setLayoutAndMode read the mode
     * and base through it rather than through this.
     */
    private static CalculatorEngine instance;
    /**
     * Maps a CalculatorCommand to a Boolean enable flag; updateCommandStates rebuilds it from
     * scratch, and a command with no entry reads as disabled.
     */
    private HashMap commandStates;
    public ConstantMemory layoutManager;
    private NumberFormatter settings;
    /**
     * Guards resetAll, setLayoutAndMode, loadState, saveState and the dispatch in executeCommand;
     * Java monitors are reentrant, so resetAll can call loadState while it already holds the lock.
     */
    public final static Object LOCK = new Object();
    public CalculatorState2 state;
    public ExpressionSimplifier engine;
    public ExpressionCodec functions;
    public Presenter listener;

    /**
     * createState is called before any subclass constructor body runs, so an override must not
     * depend on subclass fields; the formatter and codec singletons are then pointed at the same
     * simplifier, so all three share one engine.
     */
    public CalculatorEngine() {
        state = createState();
        engine = ExpressionSimplifier.getInstance();
        settings = NumberFormatter.getInstance();
        settings.getSettings().setEngine(engine);
        functions = ExpressionCodec.getInstance();
        functions.getContext().setEngine(engine);
        layoutManager = ConstantMemory.getInstance();
        commandStates = new HashMap();
        // Only a root engine replaces the static instance; isRoot returns true here, so without an
        // override the most recently built engine wins.
        if (isRoot()) {
            instance = this;
        }
    }

    public boolean isRoot() {
        return true;
    }
    /**
     * Reads the layout's landscape flag, the effective base and that base's display and precision
     * digit counts, and passes them with the natural-display flag to configureBase. It then resets
     * the reduce mode from the state's display mode, so the reduce mode is set after the base
     * configuration.
     */
    public void configureParser(ExpressionSimplifier parser) {
        KeyLayout options = KeyLayout.forLayout(layoutManager.getLayout(), false);
        NBase base = getBase();
        int displayDigits = layoutManager.getDisplayDigits(base);
        int precisionDigits = layoutManager.getPrecisionFor(base);
        parser.configureBase(base, options.isLandscape(), displayDigits, precisionDigits, isNaturalDisplay());
        applyDisplayMode(null);
    }

    /**
     * Under LOCK it applies parser settings, runs the subclass update and loads the saved state.
     * It then starts a fresh log banner, refreshes without the onResume hook or a settings reset,
     * and dumps the resulting state to the log.
     */
    public void resetAll() {
        synchronized (LOCK) {
            beginAction();

            applyParserSettings();
            onUpdate();
            loadState();
            LifecycleLogger.trimBuffer();
            LifecycleLogger.appendBanner();
            refreshDisplay(false, false, false, false);
            LifecycleLogger.dumpState();
        }
    }

    public ExpressionSimplifier getParser() {
        return engine;
    }

    /**
     * A null mode means the state's current display mode. EXACT and MIXED_FRACTION keep exact
     * reduction, and any other mode, such as DECIMAL or DEG_MIN_SEC, switches the simplifier to
     * decimal reduction. Complexity is set to LIMITED in both branches.
     */
    public void applyDisplayMode(NumberDisplayMode param) {
        if (param == null) {
            param = getDisplayMode();
        }
        if (param != NumberDisplayMode.EXACT && param != NumberDisplayMode.MIXED_FRACTION) {
            engine.setReduceMode(ExpressionEngine$ReduceMode.DECIMAL);
        } else {
            engine.setReduceMode(ExpressionEngine$ReduceMode.EXACT);
        }
        engine.setComplexity(ExpressionEngine$ResultComplexity.LIMITED);
    }

    /**
     * True only when four conditions hold at once: the root engine is in FX mode, its base is DEC,
     * the current layout has fixed height and the status bar is enabled.
     */
    public boolean isNaturalDisplay() {
        KeyLayout options = KeyLayout.forLayout(layoutManager.getLayout(), false);
        return getInstance().getCalculatorMode() == CalculatorMode.FX && getInstance().getBase() == NBase.DEC && options.isFixedHeight() && ConstantMemory.getInstance().isStatusBar();
    }

    /**
     * Returns LIMITED for any mode, including null; the argument is not read.
     */
    public ExpressionEngine$ResultComplexity resultComplexityFor(NumberDisplayMode mode) {
        return ExpressionEngine$ResultComplexity.LIMITED;
    }

    public static CalculatorEngine getInstance() {
        return instance;
    }

    /**
     * Returns the numeric engine held by the shared simplifier.
     */
    public NumericEngine getDisplaySettings() {
        return engine.getEngine();
    }

    /**
     * Recomputes every enable flag from four inputs: the cursor, the error state, whether the mode
     * is FX and the effective base. For example, in FX mode with no error and cursor 1, usable is
     * true, pending is true, and idle and editable are false, so only the usable-based and
     * unconditional commands stay enabled. In BASIC mode with an error, usable is false, and every
     * flag derived from it is false as well.
     */
    public void updateCommandStates() {
        commandStates.clear();
        NBase base = getBase();
        // Any nonzero cursor, as set by setDisplayMode, handleShift1 or handleShift2, counts as a
        // pending operation.
        boolean pending = state.getCursor() != 0;
        boolean computeMode = getCalculatorMode() == CalculatorMode.FX;
        // an error blocks input everywhere except in the compute mode
        boolean usable = !state.hasError() || computeMode;
        boolean idle = usable && !pending;
        // In FX mode editability ignores errors and depends only on the cursor; in other modes it
        // equals idle.
        boolean editable = computeMode ? !pending : idle;
        boolean approximate = engine.isApproximate();
        boolean decimalIdle = idle && base == NBase.DEC;
        // While an operation is pending this group stays enabled whatever the base; otherwise it
        // needs DEC, OCT or HEX, so BIN disables it.
        boolean usableForBasesFJB = usable && (pending || base == NBase.DEC || base == NBase.OCT || base == NBase.HEX);
        boolean idleInBaseB = idle && base == NBase.HEX;
        boolean idleForBasesBJE = idle && (base == NBase.HEX || base == NBase.OCT || base == NBase.BIN);
        // Same pattern as the group above, but only DEC and HEX qualify when nothing is pending.
        boolean usableForBasesFB = usable && (pending || base == NBase.DEC || base == NBase.HEX);
        // TB is switched off unconditionally, and La, LC and la are switched on unconditionally,
        // so executeCommand's exitApp path through la is reachable in any state.
        this.setCommandEnabled(CalculatorCommand.TB, false);
        this.setCommandEnabled(CalculatorCommand.Sb, usable);
        this.setCommandEnabled(CalculatorCommand.La, true);
        this.setCommandEnabled(CalculatorCommand.q, editable);
        this.setCommandEnabled(CalculatorCommand.va, editable);
        this.setCommandEnabled(CalculatorCommand.LC, true);
        this.setCommandEnabled(CalculatorCommand.la, true);
        this.setCommandEnabled(CalculatorCommand.Za, usable);
        this.setCommandEnabled(CalculatorCommand.oC, usable);
        this.setCommandEnabled(CalculatorCommand.lB, computeMode);
        this.setCommandEnabled(CalculatorCommand.d, computeMode);
        this.setCommandEnabled(CalculatorCommand.s, computeMode);
        this.setCommandEnabled(CalculatorCommand.t, computeMode);
        this.setCommandEnabled(CalculatorCommand.v, idle);
        this.setCommandEnabled(CalculatorCommand.j, idle);
        this.setCommandEnabled(CalculatorCommand.u, idle);
        this.setCommandEnabled(CalculatorCommand.Ta, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ba, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.c, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.G, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.E, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.pd, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.aa, idle);
        this.setCommandEnabled(CalculatorCommand.H, idle);
        this.setCommandEnabled(CalculatorCommand.Ca, idle);
        this.setCommandEnabled(CalculatorCommand.K, idle);
        this.setCommandEnabled(CalculatorCommand.Ja, usable);
        this.setCommandEnabled(CalculatorCommand.eA, usable);
        this.setCommandEnabled(CalculatorCommand.ta, usable);
        this.setCommandEnabled(CalculatorCommand.GC, usable);
        this.setCommandEnabled(CalculatorCommand.Fa, usableForBasesFJB);
        this.setCommandEnabled(CalculatorCommand.Va, usableForBasesFJB);
        this.setCommandEnabled(CalculatorCommand.o, usableForBasesFJB);
        this.setCommandEnabled(CalculatorCommand.n, usableForBasesFJB);
        this.setCommandEnabled(CalculatorCommand.g, usableForBasesFJB);
        this.setCommandEnabled(CalculatorCommand.L, usableForBasesFJB);
        this.setCommandEnabled(CalculatorCommand.Ea, usableForBasesFB);
        this.setCommandEnabled(CalculatorCommand.KB, usableForBasesFB);
        this.setCommandEnabled(CalculatorCommand.O, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.D, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.Qa, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ka, idle);
        this.setCommandEnabled(CalculatorCommand.iB, idle);
        this.setCommandEnabled(CalculatorCommand.Fd, idle);
        this.setCommandEnabled(CalculatorCommand.z, idle);
        this.setCommandEnabled(CalculatorCommand.za, idle);
        this.setCommandEnabled(CalculatorCommand.Yb, idle);
        this.setCommandEnabled(CalculatorCommand.KA, idle);
        this.setCommandEnabled(CalculatorCommand.Ga, idle);
        this.setCommandEnabled(CalculatorCommand.R, idle);
        this.setCommandEnabled(CalculatorCommand.M, idle);
        this.setCommandEnabled(CalculatorCommand.mc, idle);
        this.setCommandEnabled(CalculatorCommand.e, idle);
        this.setCommandEnabled(CalculatorCommand.xb, idle);
        this.setCommandEnabled(CalculatorCommand.dC, idle);
        this.setCommandEnabled(CalculatorCommand.Ld, idle);
        this.setCommandEnabled(CalculatorCommand.Aa, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.Na, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.V, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.AC, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.k, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.Sc, decimalIdle);
        // These follow the simplifier's approximate flag instead of the cursor or error state.
        this.setCommandEnabled(CalculatorCommand.N, approximate);
        this.setCommandEnabled(CalculatorCommand.J, approximate);
        this.setCommandEnabled(CalculatorCommand.a, approximate);
        this.setCommandEnabled(CalculatorCommand.l, approximate);
        this.setCommandEnabled(CalculatorCommand.Da, approximate);
        this.setCommandEnabled(CalculatorCommand.Sa, approximate);
        this.setCommandEnabled(CalculatorCommand.C, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.UA, idle);
        this.setCommandEnabled(CalculatorCommand.Z, idle);
        this.setCommandEnabled(CalculatorCommand.ea, idle);
        this.setCommandEnabled(CalculatorCommand.BA, idle);
        this.setCommandEnabled(CalculatorCommand.yb, idle);
        this.setCommandEnabled(CalculatorCommand.b, idle);
        this.setCommandEnabled(CalculatorCommand.Y, idle);
        this.setCommandEnabled(CalculatorCommand.S, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.bB, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.I, idle);
        this.setCommandEnabled(CalculatorCommand.fA, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ra, idle);
        this.setCommandEnabled(CalculatorCommand.na, idle);
        this.setCommandEnabled(CalculatorCommand.Xa, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ZC, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.y, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.Ha, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ua, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.Ua, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.F, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ha, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.RA, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.uc, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ma, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.U, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ya, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.qa, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.fa, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.Q, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.A, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ca, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.wC, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.Ec, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.x, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ga, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.ac, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.r, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.Ka, decimalIdle);
        this.setCommandEnabled(CalculatorCommand.p, idle);
        this.setCommandEnabled(CalculatorCommand.W, idle);
        this.setCommandEnabled(CalculatorCommand.ja, idle);
        this.setCommandEnabled(CalculatorCommand.h, idle);
        this.setCommandEnabled(CalculatorCommand.Wa, idle);
        this.setCommandEnabled(CalculatorCommand.Ma, idle);
        this.setCommandEnabled(CalculatorCommand.nC, idle);
        this.setCommandEnabled(CalculatorCommand.ia, idle);
        this.setCommandEnabled(CalculatorCommand.B, idle);
        this.setCommandEnabled(CalculatorCommand.Yc, computeMode);
        this.setCommandEnabled(CalculatorCommand.PA, computeMode);
        this.setCommandEnabled(CalculatorCommand.lC, computeMode);
        this.setCommandEnabled(CalculatorCommand.MC, computeMode);
        // Enabled only when idle with a HEX base.
        this.setCommandEnabled(CalculatorCommand.wa, idleInBaseB);
        this.setCommandEnabled(CalculatorCommand.Oa, idleInBaseB);
        this.setCommandEnabled(CalculatorCommand.Ba, idleInBaseB);
        this.setCommandEnabled(CalculatorCommand.Nd, idleInBaseB);
        this.setCommandEnabled(CalculatorCommand.T, idleInBaseB);
        this.setCommandEnabled(CalculatorCommand.LA, idleInBaseB);
        // Enabled when idle with a HEX, OCT or BIN base, so DEC disables them.
        this.setCommandEnabled(CalculatorCommand.Ia, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.JA, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.Zc, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.i, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.Xc, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.Pa, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.Dd, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.oa, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.ob, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.da, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.w, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.yB, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.Gc, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.Pb, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.nd, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.uA, idleForBasesBJE);
        this.setCommandEnabled(CalculatorCommand.X, idleForBasesBJE);
        // The listener is notified once, after the whole map has been rebuilt.
        if (this.listener != null) {
            this.listener.onNext();
        }
    }

    /**
     * Switches to a new layout and volume setting, first resetting number formats the new layout
     * would not keep. Example: moving from a fixed-height layout to one without fixed height while
     * the state base is HEX makes the first flag true, so resetFormat holds. runCommand(ia) is
     * then issued because the base is not DEC, and the display and FSE modes return to EXACT and
     * NORMAL.
     */
    public void setLayoutAndMode(Layout layout, CalculatorMode mode, boolean volumeOn) {
        CalculatorEngine calculatorEngine = getInstance();
        synchronized (LOCK) {
            // beginAction fires only when leaving FX mode for another mode; the mode itself is not
            // changed here.
            if (calculatorEngine.getCalculatorMode() == CalculatorMode.FX && mode != CalculatorMode.FX) {
                calculatorEngine.beginAction();
            }
            KeyLayout options = KeyLayout.forLayout(layoutManager.getLayout(), false);
            KeyLayout options2 = KeyLayout.forLayout(layout, false);
            // These two flags record whether the fixed-height property and the landscape property
            // differ between the current and the requested layout.
            boolean reduceMode = options.isFixedHeight() != options2.isFixedHeight();
            boolean complexity = options.isLandscape() != options2.isLandscape();
            // a layout change resets number formats that the new layout cannot show
            boolean resetFormat = (reduceMode
                            && (state.getNumberBase() != NBase.DEC
                            || state.getDisplayMode() == NumberDisplayMode.DEG_MIN_SEC
                            || state.getFseMode() != NumberFSEMode.NORMAL))
                    || (complexity
                    && (getCalculatorMode() == CalculatorMode.BASIC || getCalculatorMode() == CalculatorMode.RPN)
                    && ((CalculatorState) state).isFlagged());
            if (resetFormat) {
                if (state.getNumberBase() != NBase.DEC) {
                    runCommand(CalculatorCommand.ia);
                }
                state.setDisplayMode(NumberDisplayMode.EXACT);
                state.setFseMode(NumberFSEMode.NORMAL);
                onUpdate();
            }
            // Computed before setLayout and setVolumeOn, because it compares the stored volume
            // with the requested one; when true, refreshDisplay also resets settings through
            // updateAndRedraw.
            boolean modeChanged = getCalculatorMode() != mode || layoutManager.isVolumeOn() != volumeOn;
            layoutManager.setLayout(layout);
            layoutManager.setVolumeOn(volumeOn);
            refreshDisplay(true, false, modeChanged, false);
        }
    }

    public CalculatorState2 getState() {
        return state;
    }

    /**
     * Parser settings and the preference-backed formatter and codec settings are reloaded before
     * the state is examined, and updateCommandStates runs last, so the flags match the final
     * display mode, base and error state. resume calls the onResume hook, silent suppresses the
     * listener's onResume, resetSettings triggers updateAndRedraw, and extra is not read.
     */
    public void refreshDisplay(boolean resume, boolean silent, boolean resetSettings, boolean extra) {
        applyParserSettings();
        settings.getSettings().loadFromPrefs();
        functions.getContext().loadFromPrefs();
        state.trimHistory();
        if (resume) {
            onResume();
        }
        // In BASIC and RPN modes the stored base is resynchronised with the effective one, so a
        // layout without fixed height pulls it back to DEC. The inner hasError test can only be
        // true if setNumberBase itself put the state into error, because the outer test excluded
        // an existing error.
        if (!state.hasError() && (getCalculatorMode() == CalculatorMode.BASIC || getCalculatorMode() == CalculatorMode.RPN)) {
            state.setNumberBase(getBase());
            if (state.hasError() && listener != null) {
                listener.setResult(CalculatorEvent.REDRAW);
            }
        }
        if (resetSettings) {
            updateAndRedraw();
        }
        // The SMALL_MOBILE layout forces DECIMAL display after any settings reset above,
        // overriding exact or fraction modes.
        if (layoutManager.getLayout() == Layout.SMALL_MOBILE) {
            state.setDisplayMode(NumberDisplayMode.DECIMAL);
        }
        if (listener != null && !silent) {
            listener.onResume();
        }
        updateCommandStates();
    }

    public Presenter getPresenter() {
        return listener;
    }

    /**
     * A command missing from the map reads as disabled, and this includes every command before the
     * first updateCommandStates; executeCommand then ignores it.
     */
    public boolean isCommandEnabled(CalculatorCommand com) {
        Boolean enabled = (Boolean) commandStates.get(com);
        return enabled != null ? enabled.booleanValue() : false;
    }

    /**
     * Layouts without fixed height are restricted to decimal whatever base the state holds;
     * getFseMode applies the same rule and reports NORMAL.
     */
    public NBase getBase() {
        return KeyLayout.forLayout(layoutManager.getLayout(), false).isFixedHeight() ? state.getNumberBase() : NBase.DEC;
    }

    public NumberDisplayMode getDisplayMode() {
        return state.getDisplayMode();
    }

    public void applyParserSettings() {
        configureParser(engine);
    }

    public Presenter getListener() {
        return listener;
    }

    public NumberFSEMode getFseMode() {
        if (KeyLayout.forLayout(layoutManager.getLayout(), false).isFixedHeight()) {
            return state.getFseMode();
        } else return NumberFSEMode.NORMAL;
    }

    /**
     * Subclass hook called by resetAll, by setLayoutAndMode after a format reset, by
     * updateAndRedraw and by a failed loadState.
     */
    public abstract void onUpdate();

    public abstract boolean handleDigit(int b);

    public abstract boolean handleChar(char c);

    public void setListener(Presenter presenter) {
        listener = presenter;
    }

    /**
     * Called once by the constructor and again by each loadState, which reads into the new object
     * before copying it into the live state.
     */
    public abstract CalculatorState2 createState();

    public abstract CalculatorMode getCalculatorMode();

    public abstract boolean isBusy();

    /**
     * The flag is autoboxed into the raw map, and isCommandEnabled unboxes it again.
     */
    private void setCommandEnabled(CalculatorCommand com, boolean enabled) {
        commandStates.put(com, enabled);
    }

    /**
     * Records the current expression in history. The body is skipped only for explicit calls when
     * key sound is off or the mode is FX, and a non-explicit call runs it whatever those settings
     * are. Example: an explicit call in BASIC with key sound on passes the test, while an explicit
     * call in FX returns at once.
     */
    public void refreshState(boolean explicit) {
        if (!(explicit && (layoutManager.isKeySound() == false || getCalculatorMode() == CalculatorMode.FX))) {
            Expression current = getCurrentExpression();
            if (current == null) {
                return;
            }
            Expression copy = current.copy(false);
            CalculatorEntry entry;
            // Only FX mode wraps the editor contents in an entry tagged UA; other modes record no
            // entry.
            if (getCalculatorMode() == CalculatorMode.FX) {
                entry = new CalculatorEntry(((CalculationState) state).getEditor(), true);
                entry.setCommand(CalculatorCommand.UA);
            } else {
                entry = null;
            }
            // An editor whose expression is a PlaceholderNode holds no input, so nothing is
            // recorded.
            if (entry != null && entry.getExpression() instanceof PlaceholderNode) {
                return;
            }
            // a plain zero without an editor entry is not worth keeping
            if (entry == null && CommandFactory.isNumberNode(copy)
                    && ((EditableNumber) copy).getValue().compareTo(BigDecimal.ZERO) == 0) {
                return;
            }
            // The display mode comes from the subclass at this moment, and the sound-enabled flag
            // travels with explicit; the listener is then told whether the record was explicit.
            state.addHistory(copy, getDisplayModeNow(), entry, explicit, layoutManager.isSoundEnabled());
            if (listener != null) {
                listener.requestOwnerUpdate(explicit);
            }
        }
    }

    public abstract NumberDisplayMode getDisplayModeNow();

    public abstract TextTableB getMemoryRecord();

    /**
     * A null result means there is no current value; applyBinaryOp, applyPendingOp, applyNegation
     * and storeMemory then show a message instead of computing.
     */
    public abstract Expression getCurrentExpression();

    public abstract Expression getCurrentValue();

    public abstract void showResult(Expression parameter, NumberDisplayMode b, NumberFSEMode b3, boolean v4, boolean v5);

    public abstract void setFormat(NumberDisplayMode b, NumberFSEMode b2);

    public abstract void onTrigChanged(TrigonometricMode b, TrigonometricMode b2);

    public abstract Expression getLastValue();

    public abstract ExpressionEngine$ReduceMode getReduceModeFor(NumberDisplayMode parameter);

    public abstract ExpressionEngine$ReduceMode getReduceMode(NumberDisplayMode parameter);
    /**
     * Empty hook run at the start of resetAll, loadState, saveState, recallMemory and
     * recallLastAnswer, and when setLayoutAndMode leaves FX mode.
     */
    public void beginAction() {
    }

    /**
     * Resets the state's settings, lets the subclass react, then asks the listener for a full
     * redraw.
     */
    public void updateAndRedraw() {
        state.resetSettings();
        onUpdate();
        if (listener != null) {
            listener.setResult(CalculatorEvent.REDRAW);
        }
    }

    /**
     * Clears the numeric-only flag and the last command and last result.
     */
    public void clearState() {
        state.setNumericOnly(false);
        state.setLastCommand(null);
        state.setLastResult(null);
    }

    public abstract void onRestart();

    public abstract boolean isResultValid();

    public abstract boolean isEditing();

    public abstract boolean isInputEmpty();

    public abstract void onClose();

    /**
     * Reads a save written by saveState in the same order: header string, three version ints, the
     * full flag, the state and the layout settings. It returns true only when everything was read
     * and both streams closed without error. A missing input stream returns false and reports
     * nothing.
     */
    public boolean loadState() {
        synchronized (LOCK) {
            beginAction();
            ObjectInputStream input = null;
            FileInputStream file = null;
            // Starts true so that failures before the version check, such as a mismatched header,
            // are reported.
            boolean reportError = true;
            boolean failed = false;
            boolean loaded = false;
            try {
                file = Registry.getInstance().openInput();
                if (file == null) {
                    return false;
                }
                input = new ObjectInputStream(file);
                String header = input.readUTF();
                if (header.equals("") == false) {
                    throw new IOException(StringResources.format(SystemInfo.decodeString(""), new Object[0]));
                }
                Version version = new Version();
                version.major = input.readInt();
                version.minor = input.readInt();
                version.patch = input.readInt();
                // The major/minor/patch triple must satisfy isAtLeast(36) to be accepted.
                reportError = version.isAtLeast(36);
                if (reportError == false) {
                    // an older save format is rejected without an error report
                    throw new IOException(StringResources.format(ClipboardUtils.decodeString((Object) ""), new Object[]{version.format()}));
                }
                // Rejects a file whose version is beyond the format this code writes in saveState;
                // reportError is already true here, so this failure is reported.
                if (StringResources.DEFAULT_FORMAT.isAtLeast(version) == false) {
                    throw new IOException(StringResources.format(SystemInfo.decodeString(""), new Object[]{version.format()}));
                }
                LifecycleLogger.appendLine(new StringBuilder().insert(0,
                        ClipboardUtils.decodeString((Object) "")).append(version.format()).toString());
                version.minor = 0;
                version.patch = 0;
                boolean full = input.readBoolean();
                // The data goes into a fresh state first, so a failure while reading it leaves the
                // live state as it was; full selects the reader that matches the writer saveState
                // chose with the same flag.
                CalculatorState2 loadedState = createState();
                if (full) {
                    loadedState.loadState(input, version);
                } else {
                    loadedState.readState(input, version);
                }
                // After the copy, the editing and inverse flags are cleared, so neither survives a
                // restore.
                state.copyFrom(loadedState);
                layoutManager.readFrom(input, version);
                state.setEditing(false);
                state.clearInverse();
                loaded = true;
            } catch (Exception ex) {
                LifecycleLogger.appendLine(ClipboardUtils.decodeString((Object) "") + ex.getMessage());
                onUpdate();
                if (reportError) {
                    if (listener != null) {
                        listener.showError(SystemInfo.decodeString(""), ex);
                    } else {
                        ex.printStackTrace();
                    }
                }
                failed = true;
            } finally {
                // Closing the object stream also closes the underlying file stream. A close
                // failure is shown and turns an otherwise successful load into false.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (file != null) {
                        file.close();
                    }
                } catch (Exception closeEx) {
                    if (listener != null) {
                        listener.showError(failed ? ClipboardUtils.decodeString((Object) "") : SystemInfo.decodeString(""), closeEx);
                    } else {
                        closeEx.printStackTrace();
                    }
                    loaded = false;
                }
            }
            return loaded;
        }
    }

    public abstract void onCommand(CalculatorCommand com);

    /**
     * Resets settings, clears numeric entries, clears history and finally reloads the layout; each
     * of the first three steps also requests a redraw.
     */
    public void refreshAll() {
        updateAndRedraw();
        refreshHistory();
        clearEntries();
        reloadLayout();
    }

    /**
     * Writes a header string, the three parts of StringResources.DEFAULT_FORMAT, the full flag,
     * the state in full or short form, and the layout settings, in the order loadState reads them.
     * An IOException is shown through the listener or printed and is not rethrown, so callers such
     * as exitApp carry on.
     */
    public void saveState(boolean full) {
        synchronized (LOCK) {
            beginAction();
            FileOutputStream file = null;
            ObjectOutputStream output = null;
            boolean handled = false;
            try {
                file = Registry.getInstance().openOutput();
                output = new ObjectOutputStream(file);
                output.writeUTF("");
                output.writeInt(StringResources.DEFAULT_FORMAT.major);
                output.writeInt(StringResources.DEFAULT_FORMAT.minor);
                output.writeInt(StringResources.DEFAULT_FORMAT.patch);
                output.writeBoolean(full);
                if (full) {
                    state.saveState(output);
                } else {
                    state.writeState(output);
                }
                layoutManager.writeTo(output);
                handled = true;
            } catch (IOException ex) {
                if (listener != null) {
                    listener.showError(SystemInfo.decodeString(""), ex);
                } else {
                    ex.printStackTrace();
                }
                // handled is set on failure too, so a close failure after either a success or a
                // caught write error uses the same message; it stays false only when an unchecked
                // exception escapes the try block.
                handled = true;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (file != null) {
                        file.close();
                    }
                } catch (IOException closeEx) {
                    if (listener != null) {
                        listener.showError(handled ? ClipboardUtils.decodeString((Object) "") : SystemInfo.decodeString(""), closeEx);
                    } else {
                        closeEx.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Captures the layout before ConstantMemory.init reloads it. refreshDisplay already calls
     * listener.onResume, so a changed layout notifies the listener a second time before the final
     * redraw.
     */
    public void reloadLayout() {
        Layout previous = layoutManager.getLayout();
        layoutManager.init();
        refreshDisplay(true, false, false, false);
        if (listener != null && previous != layoutManager.getLayout()) {
            listener.onResume();
        }
        if (listener != null) {
            listener.setResult(CalculatorEvent.REDRAW);
        }
    }

    /**
     * Clears the stored history and requests a redraw.
     */
    public void clearEntries() {
        state.clearHistory();
        if (listener != null) {
            listener.setResult(CalculatorEvent.REDRAW);
        }
    }

    /**
     * Uses the state's display mode and the effective FSE mode, which is NORMAL on layouts without
     * fixed height, logs the expression, and passes both boolean flags unchanged to showResult.
     */
    public void evaluateExpression(Expression expression, boolean z, boolean z2) {
        NumberDisplayMode mode = state.getDisplayMode();
        NumberFSEMode mode2 = getFseMode();
        LifecycleLogger.appendText(new StringBuilder().insert(0, SystemInfo.decodeString("")).append(expression.toString()).append(ClipboardUtils.decodeString((Object) "")).toString());
        showResult(expression, mode, mode2, z, z2);
    }

    /**
     * Maps the six trigonometric and hyperbolic commands to other commands and returns any other
     * command unchanged.
     */
    public CalculatorCommand mapCommand(CalculatorCommand calculatorCommand) {
        CalculatorCommand result;
        switch (calculatorCommand) {
            case SIN:
                result = CalculatorCommand.wC;
                break;
            case COS:
                result = CalculatorCommand.Ec;
                break;
            case TAN:
                result = CalculatorCommand.x;
                break;
            case SINH:
                result = CalculatorCommand.ga;
                break;
            case COSH:
                result = CalculatorCommand.ac;
                break;
            case TANH:
                result = CalculatorCommand.r;
                break;
            default:
                result = calculatorCommand;
        }
        return result;
    }

    /**
     * Clears only the numeric entries of the state, then requests a redraw.
     */
    public void refreshHistory() {
        state.clearNumericEntries();
        if (listener != null) {
            listener.setResult(CalculatorEvent.REDRAW);
        }
    }

    /**
     * Keeps the highest-priority event raised since executeCommand reset status, and an event of
     * equal priority does not replace the stored one. Example: with priority 2 stored, an event of
     * priority 1 is ignored, and a later event of priority 3 replaces it.
     */
    public void setStatus(CalculatorEvent event) {
        if (status == null || status.getPriority() < event.getPriority()) {
            status = event;
        }
    }

    public CalculatorEvent getStatus() {
        if (status != null) {
            return status;
        } else return CalculatorEvent.REDRAW;
    }

    /**
     * Returns null when the state has an error or holds no pending value; otherwise the pending
     * value is evaluated without simplification and formatted by the codec.
     */
    public String getDisplayText() {
        String text = null;
        if (state.hasError() == false) {
            Expression pending = state.getPendingValue();
            if (pending != null) {
                pending = new ExpressionProcessor(this).evaluateWithoutSimplify(pending);
                return functions.formatExpression(pending);
            }
        }
        return text;
    }

    /**
     * Parses the listener's text and shows it with the current modes; any exception from parsing
     * or showing is discarded, so unparsable text raises no error.
     */
    public void loadFromText() {
        if (listener != null) {
            String text = listener.getText();
            if (text != null) {
                try {
                    evaluateExpression(parseValue(text), false, false);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Passes the display text to the listener; it is null on error or when there is no pending
     * value.
     */
    public void copyResult() {
        if (listener != null) {
            String display = getDisplayText();
            listener.showMessage(display);
        }
    }

    public Expression parseValue(String s) {
        return functions.parse(s);
    }

    /**
     * If the listener is ready, it is paused. Otherwise the cursor toggles between 1 and 0: from 1
     * it is cleared, and from 0 or 2 it becomes 1. Both cursor branches rebuild the command flags.
     */
    public void handleShift1() {
        if (listener != null && listener.isReady()) {
            listener.onPause();
        } else if (state.getCursor() == 1) {
            clearOperation();
        } else {
            setDisplayMode(1);
        }
    }

    /**
     * Passes the expression and a decimal one to the simplifier's appendDivisor.
     */
    public Expression simplifyExpression(Expression numericExpr) {

        Expression one = CommandFactory.fromDecimal(BigDecimal.ONE);

        return engine.appendDivisor(numericExpr, one);
    }

    /**
     * Combines the stored answer with the current expression through differentiateAt and stores
     * the outcome as the new answer. A missing answer counts as zero. An existing answer is first
     * evaluated through CalculationTask with the display mode's reduce mode and complexity.
     */
    public void applyBinaryOp() {
        Expression cur = getCurrentExpression();
        if (cur == null) {
            if (listener != null) {
                listener.setText(SystemInfo.decodeString(""), true);
            }
        } else {
            Expression answer = state.getAnswer();
            LifecycleLogger.appendText(new StringBuilder().insert(0,
                    ClipboardUtils.decodeString((Object) "")).append(answer != null ? answer.toString() : SystemInfo.decodeString("")).toString());
            if (answer == null) {
                Expression zero = CommandFactory.fromDecimal(BigDecimal.ZERO);
                answer = zero;
            } else {
                NumberDisplayMode mode = getDisplayMode();
                CalculationTask task = new CalculationTask(this, getReduceModeFor(mode), resultComplexityFor(mode), answer);
                answer = task.getResultIfOk();
                if (answer == null) {
                    // Propagates to the caller; if the call came through executeCommand's
                    // dispatch, it is caught there and shown through showError.
                    throw new CalculatorException(CalculatorError.L);
                }
            }
            Expression result = engine.differentiateAt(answer, cur);
            ExpressionProcessor processor = new ExpressionProcessor(this);
            // The result is evaluated fully, then evaluated again without simplification, before
            // it becomes the answer.
            result = processor.evaluate(result);
            result = processor.evaluateWithoutSimplify(result);
            state.setAnswer(result);
        }


    }

    public abstract void onCommandDone(CalculatorCommand com);

    /**
     * Stores the current expression in slot i together with the simplifier's reduce mode and
     * complexity at this moment; with no current expression a message is shown and the slot is not
     * written.
     */
    public void storeMemory(int i) {
        Expression current = getCurrentExpression();
        if (current == null) {
            if (listener != null) {
                listener.setText(SystemInfo.decodeString(""), true);
            }
        } else {
            state.setSlot(i, current.copy(false), engine.getReduceMode(), engine.getComplexity());
        }
    }

    /**
     * Disabled commands are dropped silently. An enabled command clears status, is logged and is
     * dispatched under LOCK. The listener then receives getStatus, which is REDRAW unless a
     * handler called setStatus.
     */
    public void executeCommand(CalculatorCommand com) {
        if (isCommandEnabled(com)) {
            // la calls exitApp without taking the lock.
            if (com == CalculatorCommand.la) {
                exitApp();
            } else {
                synchronized (LOCK) {
                    status = null;
                    LifecycleLogger.appendCommand(com);
                    if (com == CalculatorCommand.LC) {
                        LifecycleLogger.trimBuffer();
                        LifecycleLogger.appendBanner();
                    }
                    // Every command except Sb and Ka ends an edit in progress.
                    if (com != CalculatorCommand.Sb && com != CalculatorCommand.Ka) {
                        state.setEditing(false);
                    }
                    // With the inverse flag set, a command that has no inverse form only clears
                    // the flag and refreshes the indicators; the command itself is not run.
                    if (state.isInverse() && com.hasInverse() == false) {
                        state.clearInverse();
                        if (this.listener != null) {
                            this.listener.setResult(CalculatorEvent.INDICATORS);
                        }
                    } else if (state.getCursor() == 1 || state.getCursor() == 2) {
                        try {
                            onCommand(com);
                        } catch (CalculatorException ex) {
                            showError(ex.getError());
                        }
                        if (this.listener != null) {
                            this.listener.setResult(getStatus());
                        }
                    } else {
                        try {
                            onCommandPending(com);
                        } catch (CalculatorException ex) {
                            showError(ex.getError());
                        }
                        if (this.listener != null) {
                            this.listener.setResult(getStatus());
                        }
                    }
                }
            }
        }
    }

    public abstract void onCommandPending(CalculatorCommand com);

    public abstract void runCommand(CalculatorCommand com);

    /**
     * An empty slot shows zero; otherwise the stored expression is evaluated and shown with the
     * display and FSE modes saved in the slot.
     */
    public void recallMemory(int i) {
        beginAction();
        TextTableB slot = state.getSlot(i);
        Expression value = slot.primaryExpression;
        if (value == null) {
            value = CommandFactory.fromDecimal(BigDecimal.ZERO);
        } else {
            value = value.copy(false);
            value = engine.evaluate(value, (String) null);
        }
        showResult(value, slot.displayMode, slot.fseMode, false, false);
    }

    /**
     * Builds display versions of history entries. With includeAll false, only entries whose
     * enabled flag is false are kept. An entry is skipped if it fails rounding or evaluation,
     * exceeds the base's digit or value limits, or has a non-DEC base on a layout without fixed
     * height. Each result records its history index so removeEntries can map it back.
     */
    public List getHistoryEntries(boolean replaceAnswer, boolean includeAll) {
        // One processor is reused for every entry, with base, display mode and FSE mode set per
        // entry before evaluation; the FSE mode comes from the live state rather than the entry.
        ExpressionProcessor processor = new ExpressionProcessor(engine, getBase(), getDisplayMode(),
                getFseMode(), false, isResultValid(),
                isEditing(), FractionEditState.NONE, state.getAngleMode(),
                ConstantMemory.getInstance().isTutorialShown());
        List<CalcState> history = state.getHistory();
        ArrayList<CalcState> entries = new ArrayList<CalcState>();
        for (int index = 0; index < history.size(); index++) {
            CalcState calcState = history.get(index);
            if (!includeAll) {
                Boolean enabled = calcState.getEnabled();
                if (enabled == null || enabled) {
                    continue;
                }
            }
            Expression expression = ((Expression) calcState.getEngine()).copy(false);
            try {
                // A CalculatorException while rounding drops this entry instead of failing the
                // whole list.
                engine.roundNumbers(expression);
            } catch (CalculatorException e) {
                continue;
            }
            KeyLayout options = KeyLayout.forLayout(layoutManager.getLayout(), false);
            // An entry without a recorded base uses the current effective base.
            NBase base = calcState.getBase() != null ? calcState.getBase() : getBase();
            Expression expressionNode;
            try {
                processor.setBase(base);
                processor.setDisplayMode(calcState.getDisplayMode());
                processor.setFseMode(state.getFseMode());
                expressionNode = processor.evaluate(expression);
            } catch (CalculatorException e) {
                continue;
            }


            // Digit overflow is checked for every base, and the extra limit check applies only to
            // non-DEC bases.
            boolean overflow = settings.hasDigitOverflow(expressionNode, base);
            if (base != NBase.DEC) {
                overflow |= settings.exceedsLimit(expressionNode, base);
            }
            if (overflow || !(options.isFixedHeight() || base == NBase.DEC)) {
                continue;
            }
            CalculatorEntry entry;
            // With replaceAnswer set, an entry tagged UA is rewrapped and retagged TB; other
            // entries keep their stored entry.
            if (replaceAnswer && calcState.getMemory() != null
                    && ((CalculatorEntry) calcState.getMemory()).getCommand() == CalculatorCommand.UA) {
                entry = new CalculatorEntry(calcState.getMemory(), true);
                entry.setCommand(CalculatorCommand.TB);
            } else {
                entry = calcState.getMemory();
            }
            CalcState newEntry = new CalcState(expressionNode, calcState.getDisplayMode(), entry,
                    calcState.getEnabled(), base, calcState.getDate());
            newEntry.setPosition(index);
            entries.add(newEntry);
        }
        return entries;
    }

    /**
     * Removes the entries marked modified from history and drops them from list, shifting the
     * positions of the rest; positions must ascend through list. Example: with five history
     * records and list positions 1 (modified), 3 and 4 (modified), history index 1 is removed,
     * making the offset 1. Position 3 then becomes 2, and history index 4-1=3 is removed. A
     * modified entry with position -1 is removed from list only.
     */
    public void removeEntries(List list) {
        List history = state.getHistory();
        int size = list.size();
        int offset = 0;
        for (int i = 0; i < size; i++) {
            CalcState entry = (CalcState) list.get(i);
            int pos = entry.getPosition();
            if (entry.isModified()) {
                if (pos != -1) {
                    history.remove(entry.getPosition() - offset);
                    offset++;
                }
                // Removing from list shifts the later items down, so i and size are decremented to
                // revisit the same index.
                list.remove(i);
                size--;
                i--;
            } else if (pos != -1) {
                entry.setPosition(pos - offset);
            }
        }
    }

    /**
     * Same flow as applyBinaryOp, except that the answer and the current expression are combined
     * through add3.
     */
    public void applyPendingOp() {
        Expression cur = getCurrentExpression();
        if (cur == null) {
            if (listener != null) {
                listener.setText(ClipboardUtils.decodeString((Object) ""), true);
            }
        } else {
            Expression answer = state.getAnswer();
            LifecycleLogger.appendText(new StringBuilder().insert(0,
                    SystemInfo.decodeString("")).append(answer != null ? answer.toString() : ClipboardUtils.decodeString((Object) "")).toString());
            if (answer == null) {
                Expression zero = CommandFactory.fromDecimal(BigDecimal.ZERO);
                answer = zero;
            } else {
                NumberDisplayMode mode = getDisplayMode();
                CalculationTask task = new CalculationTask(this, getReduceModeFor(mode), resultComplexityFor(mode), answer);
                answer = task.getResultIfOk();
                if (answer == null) {
                    throw new CalculatorException(CalculatorError.L);
                }
            }
            Expression result = engine.add3(answer, cur);
            ExpressionProcessor processor = new ExpressionProcessor(this);
            result = processor.evaluate(result);
            result = processor.evaluateWithoutSimplify(result);
            state.setAnswer(result);
        }
    }

    /**
     * Lets the listener pick from the full history list, where -1 means nothing was picked. The
     * listener is dereferenced without a null check, so it must be set. Editing ends in either
     * case.
     */
    public void recalculate(boolean b) {
        List list = getHistoryEntries(false, true);
        int selected = listener.processList(list, b);
        if (selected != -1) {
            evaluateExpression(((CalcState) list.get(selected)).getEngine(), false, false);
        }
        state.setEditing(false);
    }

    /**
     * Acts only when the error changes, so repeating the same error causes no redraw; the flags
     * are rebuilt because usable depends on the error.
     */
    public void showError(CalculatorError e) {
        if (state.getError() != e) {
            state.setError(e);
            state.setEditing(false);
            if (listener != null) {
                listener.setResult(CalculatorEvent.REDRAW);
            }
            updateCommandStates();
        }
    }

    /**
     * Shows the stored answer re-evaluated, or zero if there is none; the display and FSE modes
     * are passed as null.
     */
    public void recallLastAnswer() {
        beginAction();
        Expression show = state.getAnswer();
        if (show == null) {
            show = CommandFactory.fromDecimal(BigDecimal.ZERO);
        } else {
            show = show.copy(false);
            show = engine.evaluate(show, (String) null);
        }
        showResult(show, null, null, false, false);
    }

    /**
     * Shows the value of the listener's selected entry as a decimal expression; the listener must
     * be set.
     */
    public void loadHistoryEntry() {
        ElementEntry entry = listener.getSettings();
        if (entry != null) {
            evaluateExpression(CommandFactory.fromDecimal(entry.getValue()), false, false);
        }
        state.setEditing(false);
    }

    /**
     * Stores the current expression, evaluated without simplification, as the new answer.
     */
    public void applyNegation() {
        Expression cur = getCurrentExpression();
        if (cur == null) {
            if (listener != null) {
                listener.setText(ClipboardUtils.decodeString((Object) ""), true);
            }
        } else {
            ExpressionProcessor processor = new ExpressionProcessor(this);
            Expression result = processor.evaluateWithoutSimplify(cur);
            state.setAnswer(result);
        }
    }

    /**
     * Skips the display update while the display mode is DEG_MIN_SEC.
     */
    public void notifyNumberFormat() {
        if (listener != null && state.getDisplayMode() != NumberDisplayMode.DEG_MIN_SEC) {
            listener.updateDisplay();
        }
    }

    public void notifyRefresh() {
        if (listener != null) {
            listener.onSave();
        }
    }

    public abstract void onReset();

    public abstract void onAttach();

    public abstract void onSelect();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onDismiss();

    /**
     * Clears a nonzero cursor first, which rebuilds the flags, then flips the editing flag.
     */
    public void toggleInverse() {
        if (state.getCursor() != 0) {
            clearOperation();
        }
        CalculatorState2 state1 = state;
        state1.setEditing(state1.isEditing() == false);
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onSave();

    public String getSavedText() {
        return null;
    }

    /**
     * Mirrors handleShift1 with cursor value 2 and the listener's onDismiss.
     */
    public void handleShift2() {
        if (listener != null && listener.isReady()) {
            listener.onDismiss();
        } else if (state.getCursor() == 2) {
            clearOperation();
        } else {
            setDisplayMode(2);
        }
    }

    /**
     * Returns the command for converting from type1 to type2, or TB when both are equal; a type1
     * outside the three cases leaves null. Example: RADIAN to DEGREE gives f.
     */
    public CalculatorCommand getTrigCommand(TrigonometricMode type1, TrigonometricMode type2) {
        CalculatorCommand trigCommand = null;
        switch (type1) {
            case DEGREE:
                if (type2 == TrigonometricMode.DEGREE) {
                    trigCommand = CalculatorCommand.TB;
                } else if (type2 == TrigonometricMode.RADIAN) {
                    trigCommand = CalculatorCommand.Md;
                } else {
                    trigCommand = CalculatorCommand.pa;
                }
                break;
            case RADIAN:
                if (type2 == TrigonometricMode.RADIAN) {
                    trigCommand = CalculatorCommand.TB;
                } else if (type2 == TrigonometricMode.DEGREE) {
                    trigCommand = CalculatorCommand.f;
                } else {
                    trigCommand = CalculatorCommand.P;
                }
                break;
            case GRADIAN:
                if (type2 == TrigonometricMode.GRADIAN) {
                    trigCommand = CalculatorCommand.TB;
                } else if (type2 == TrigonometricMode.DEGREE) {
                    trigCommand = CalculatorCommand.Kb;
                } else {
                    trigCommand = CalculatorCommand.sa;
                }
                break;
        }
        return trigCommand;
    }

    /**
     * Resetting the cursor to 0 makes idle true again when the flags are rebuilt, provided no
     * error blocks input.
     */
    public void clearOperation() {
        state.setCursor(0);
        updateCommandStates();
    }

    public abstract void onRefresh();

    /**
     * Cycles DEGREE to RADIAN to GRADIAN and back to DEGREE; any other value fails an assertion,
     * and the angle mode is then set to null.
     */
    public void cycleAngleMode() {
        TrigonometricMode mode;
        switch (state.getAngleMode()) {
            case DEGREE:
                mode = TrigonometricMode.RADIAN;
                break;
            case RADIAN:
                mode = TrigonometricMode.GRADIAN;
                break;
            case GRADIAN:
                mode = TrigonometricMode.DEGREE;
                break;
            default:
                Assertions.failWithMessage(ClipboardUtils.decodeString((Object) ""));
                mode = null;
                break;
        }
        state.setAngleMode(mode);
        if (listener != null) {
            listener.reset();
        }
    }

    public void setAngleMode(TrigonometricMode type) {
        state.setAngleMode(type);
        if (listener != null) {
            listener.reset();
        }
    }

    /**
     * Sets the cursor, which updateCommandStates treats as pending when nonzero and which
     * executeCommand uses to choose the dispatch hook.
     */
    public void setDisplayMode(int i) {
        state.setCursor(i);
        updateCommandStates();
    }

    /**
     * Saves the full state before ending the process; System.exit does not return.
     */
    public void exitApp() {
        saveState(true);
        System.exit(0);
    }

    public abstract void onInit();

    /**
     * Toggles the state's inverse flag, which executeCommand checks before dispatching.
     */
    public void clearInput() {
        state.toggleInverse();
    }

    /** The clipboard that results are copied to. */
    public ClipboardUtils getClipboard() {
        // A new instance is created on each call.
        return new ClipboardUtils();
    }

    /** Marks the state as changed by saving it. */
    public void setRefresh(boolean full) {
        // full is passed straight to saveState, where it selects the full or short state format
        // written to the file.
        saveState(full);
    }

    // Results reach the display at once on the main thread; from a worker thread they are posted to it.
    public boolean canUpdateDirectly() {
        // A thread without a Looper gets null from myLooper, which differs from the main looper,
        // so such a thread counts as off the main thread.
        return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
    }
}

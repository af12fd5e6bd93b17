/*
 * Runs one evaluation of an expression tree against a copy of the calculator's simplifier. start()
 * evaluates on the calling thread when enabled is true, and otherwise hands the task to a new
 * worker thread that enters through run(). evaluateIfNeeded either evaluates the held state
 * directly or, when reuseState is set, reads it under CalculatorEngine.LOCK, evaluates it, and
 * then copies any error back into the shared calculator state. evaluateWith clones the task and
 * its engine under the lock, lets the expression visit the clone, and retries once in FALLBACK
 * mode if the engine reports itself locked. Interruption is checked on each lock entry and becomes
 * a CalculatorFatalError, which run() turns into an ERROR result.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
Evaluates an expression state with a copy of the parser engine, either
inline or on a worker thread.
*/
public final class CalculationTask implements Runnable {

    /**
     * Delay before ScheduledRefresh fires in run(); if evaluation ends sooner, shutdownNow in the
     * finally block drops the pending refresh.
     */
    private static final long FLASH_DELAY_MILLIS = 700;
    private static final long FLASH_TIMEOUT_MILLIS = 3000;
    /**
     * True means start() evaluates inline on the caller's thread; false means start() launches a
     * worker thread.
     */
    private boolean enabled = true;
    private ExpressionSimplifier engine;
    private Expression state;
    /**
     * Selects the evaluateIfNeeded path that checks the singleton and copies errors back into the
     * shared state.
     */
    private boolean reuseState;
    /**
     * Set only by start() on the worker path; stop() interrupts it and clears it.
     */
    private Thread worker;
    /**
     * When run() finds this true after evaluating, it refreshes the context under the lock and
     * resets it to false.
     */
    public boolean done;

    public CalculationTask() {
        super();
    }

    private void evaluateWith(Expression state) {
        try {
            final CalculationTask holder;
            ExpressionSimplifier engine;
            // Cloning happens under the shared lock so the engine copy is taken while no other
            // holder changes it; the interrupt check first lets a stopped task leave before any
            // work.
            synchronized (CalculatorEngine.LOCK) {
                checkInterrupted();
                holder = this.clone();
                engine = holder.getEngine();
                holder.engine = engine;
                holder.state = state;
            }
            // The visit runs outside the lock, so a long evaluation does not block other code that
            // takes CalculatorEngine.LOCK.
            state.accept(holder);

            ExpressionEngine$ReduceMode effectiveMode = engine.getReduceMode();
            // A locked engine not already in FALLBACK gets one more pass in FALLBACK mode; there
            // is no loop, so at most two passes run.
            if (engine.isLocked() && effectiveMode != ExpressionEngine$ReduceMode.FALLBACK) {
                engine.setReduceMode(ExpressionEngine$ReduceMode.FALLBACK);
                // Validity is reset on the whole tree so flags set by the first pass do not carry
                // into the retry.
                state.setValidRecursive(true);
                state.accept(holder);
            }
        } catch (Exception e) {
            // The failure is logged and then rethrown unchanged, so callers still see the original
            // exception.
            LifecycleLogger.appendText(Expression.decodeText("") + e.getMessage());
            throw e;
        } finally {
            // Runs on every exit, including the exception path.
            logState();
        }
    }

    @Override
    public void run() {
        CalculatorEngine context = CalculatorEngine.getInstance();
        Presenter presenter = context.getListener();
        // The executor exists only when a presenter listener is present; otherwise no delayed
        // refresh is scheduled.
        ScheduledThreadPoolExecutor scheduledExecutor = null;
        if (presenter != null) {
            scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        }
        try {
            if (presenter != null) {
                ScheduledThreadPoolExecutor executor = scheduledExecutor;
                scheduledExecutor.schedule(new ScheduledRefresh(this, presenter, executor), FLASH_DELAY_MILLIS, TimeUnit.MILLISECONDS);
            }
            evaluateIfNeeded();
            if (isDone()) {
                synchronized (CalculatorEngine.LOCK) {
                    context.refreshState(false);
                    setDone(false);
                }
            }
        } catch (CalculatorFatalError cne) {
            LifecycleLogger.appendText(StringDecoder.decode(""));
            if (context.getPresenter() != null) context.getPresenter().setResult(CalculatorEvent.ERROR);
        } finally {
            if (scheduledExecutor != null) {
                scheduledExecutor.shutdownNow();
            }
        }
        // Clears any interrupt status still set on this thread, for example from a stop() that
        // arrived after the last check.
        Thread.interrupted();
    }

    /**
     * The parser is always cloned. mode3 and type are applied to the clone only when its reduce
     * mode differs from mode3, so a matching mode leaves the clone's complexity as it was.
     */
    public CalculationTask(CalculatorEngine context, ExpressionEngine$ReduceMode mode3, ExpressionEngine$ResultComplexity type, Expression state) {
        ExpressionSimplifier engine;
        if (context.getParser().getReduceMode() != mode3) {
            engine = context.getParser().clone();
            engine.setReduceMode(mode3);
            engine.setComplexity(type);
        } else {
            engine = context.getParser().clone();
        }
        this.engine = engine;
        this.state = state.copy(true);
        // Every node starts out valid, so evaluation begins from a fresh validity state.
        this.state.setValidRecursive(true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Without reuseState, the held state is evaluated with no singleton check and no error
     * copy-back.
     */
    private void evaluateIfNeeded() {
        if (reuseState == false) {
            evaluateWith(state);
            return;
        }
        CalculatorEngine context = CalculatorEngine.getInstance();
        if (context == null) {
            return;
        }
        Expression state;
        synchronized (CalculatorEngine.LOCK) {
            checkInterrupted();
            state = this.state;
        }
        evaluateWith(state);
        synchronized (CalculatorEngine.LOCK) {
            checkInterrupted();
            // If the CalculatorEngine singleton was replaced during evaluation, the outcome is
            // dropped.
            if (context != CalculatorEngine.getInstance()) {
                return;
            }
            // On failure the error goes into the context state, AUTO_RESUME mode triggers
            // onResume, and ERROR is reported only for worker-thread runs (enabled false) with
            // non-empty input.
            if (state.isValid() == false) {
                context.getState().setError(state.getError());
                if (context.getCalculatorMode() == CalculatorMode.AUTO_RESUME) {
                    context.onResume();
                }
                if (context.getPresenter() != null && isEnabled() == false && context.isInputEmpty() == false) {
                    context.getPresenter().setResult(CalculatorEvent.ERROR);
                }
            }
        }
    }

    public void setStateFrom(CalculatorEntry entry) {
        state = entry.getExpression();
    }

    /**
     * Logs only when something diverges: the reduce mode differs from the effective mode, the
     * engine is locked, or fraction mode is on.
     */
    public void logState() {
        if (engine.getReduceMode() == engine.getEffectiveReduceMode()
                && engine.isLocked() == false
                && engine.isFractionMode() == false)
            return;
        {
            String s = StringDecoder.decode("") + (engine == CalculatorEngine.getInstance().getParser());
            s = s + Expression.decodeText("") + engine.getReduceMode();
            s = s + StringDecoder.decode("") + engine.getEffectiveReduceMode();
            s = s + Expression.decodeText("") + engine.isFractionMode();
            s = s + StringDecoder.decode("") + engine.isLocked() + "";
            LifecycleLogger.appendText(s);
        }
    }

    public Expression getNextState() {
        return this.state.getArgument();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setReuseState(boolean reuseState) {
        this.reuseState = reuseState;
    }

    public ExpressionSimplifier getEngine() {
        return engine;
    }

    public Expression getState() {
        return state;
    }

    public void setState(Expression state) {
        this.state = state;
    }

    public boolean isReuseState() {
        return this.reuseState;
    }

    public void setEngine(ExpressionSimplifier engine) {
        this.engine = engine;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public CalculatorError getError() {
        return this.state.getError();
    }

    @Override
    public CalculationTask clone() {
        CalculationTask holder = new CalculationTask();
        holder.setReuseState(isReuseState());
        holder.setEnabled(isEnabled());
        holder.setEngine(this.engine.clone());
        holder.setState(this.state);
        return holder;
    }

    public void stop() {
        Thread worker = this.worker;
        if (worker == null) {
            return;
        }
        worker.interrupt();
        this.worker = null;
    }

    public void start() {
        if (CalculatorEngine.getInstance() == null) {
            return;
        }
        if (isEnabled()) {
            evaluateIfNeeded();
            return;
        }
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Resets validity, then runs start(). The error check below sees the finished evaluation only
     * on the inline path (enabled true), because otherwise start() returns once the thread is
     * launched.
     */
    public Expression getResultIfOk() {
        if (CalculatorEngine.getInstance() == null) {
            return null;
        }
        state.setValidRecursive(true);
        start();
        if (state.getError() == CalculatorError.NO_ERROR) {
            return state.getArgument();
        }
        return null;
    }

    public static void checkInterrupted() {
        // Thread.interrupted() also clears the flag, so each interrupt raises the error only once.
        if (Thread.interrupted()) {
            throw new CalculatorFatalError(null);
        }
    }

    // Decodes a string by XOR-ing its characters, from the end backwards,
    // alternately with 37 and 97.
    public static String xorDecode(Object input) {
        String text = (String) input;
        int length = text.length();
        char[] chars = new char[length];
        // Parity counts from the end: for length 3, indices 2 and 0 use 37 and index 1 uses 97;
        // for length 4, indices 3 and 1 use 37 and indices 2 and 0 use 97.
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (text.charAt(i) ^ 37);
            int next = i - 1;
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (text.charAt(next) ^ 97);
        }

        return new String(chars);
    }
}

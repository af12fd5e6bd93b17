/*
 * Main calculator screen. onCreate first sets up ads, a storage registry and a crash handler, then
 * recordVersion and setupLaunchState. Those two load preferences and choose the DEBUG, FRESH or
 * ESTABLISHED mode before any view exists. It then creates the engine for the stored calculator
 * mode with ModeFactory and links it both ways with a CalcView. switchLayout replaces that engine
 * under CalculatorEngine.LOCK when the mode changes. onResumeFragments runs a chain of dialogs and
 * upgrade screens, and onStop and onSaveInstanceState write the run state back to the
 * PreferenceStore.
 */
package com.calculator.fx570es.casiocalculator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.app.main.App;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.view.upgrade.UpgradeActivity;
import com.lib.Registry;
import com.lib.CalcMode;
import com.lib.XorStrings;
import com.lib.DefaultSettings;
import com.lib.PreferenceStore;
import com.lib.FxCalculatorEngine;
import com.lib.CrashReportHandler;
import com.lib.CalculationTask;
import com.lib.ClipboardUtils;
import com.lib.ConstantMemory;
import com.lib.CalcView;
import com.lib.RatingOwner;
import com.lib.Expression;
import com.lib.CalculatorEngine;
import com.lib.FeatureFlags;
import com.lib.StateFileStorage;
import com.lib.StringResources;
import com.lib.UiUtils;
import com.lib.ModeFactory;
import com.lib.DialogOwner;

public final class CalculatorActivity extends FragmentActivity {
	/**
	 * The request code for receiving an expression
	 */
	public static final int RESULT_EXPORT = 1;

	private static final int REMINDER_DAYS = 14; // days between rating prompts

	/**
	 * Upper age limit for a fresh demo version
	 */
	public static final int WINDOW_HOURS = 24;

	/**
	 * Minimum time since the last advert appeal, compared with the day count computed in
	 * showUpgradePrompt.
	 */
	private static int minPromptSeconds = 30;

	private static final int FIRST_REMINDER_DAYS = 15; // days before the first rating prompt

	/**
	 * setupLaunchState compares the stored demo version code with this value. A lower stored code
	 * makes it restamp the demo start with the installed version code and the current time.
	 */
	private static int minLaunchCount = 75;

	/**
	 * The default string value
	 */
	public static final String defaultString = "EXPRESSION_RESULT";

	/**
	 * shouldShowPrompt shows its dialog whenever the stored last run version is below this value.
	 */
	private static int maxPromptTries = 96;

	/**
	 * Number of counted ESTABLISHED launches that showUpgradePrompt needs before it fires.
	 */
	private static int minRatingCount = 20;

	/**
	 * The calculator's view object
	 */
	private CalcView calculatorView;

	/**
	 * Flag exposed through the static accessors
	 */
	private boolean pendingFlag = false;
	/**
	 * Persistent preferences
	 */
	private PreferenceStore prefs;
	/**
	 * Current calculator instance
	 */
	private CalculatorEngine currentView;

	/**
	 * True while the activity is resumed
	 */
	private boolean resumed;

	/**
	 * True if the activity's current state is saved.
	 */
	private boolean stateSaved;

	/**
	 * Records the version of the app.
	 */
	public void recordVersion() {
		// These two flags are set before the package lookup, so they are recorded even when the
		// lookup fails and the version fields stay unset.
		FeatureFlags.setActive(true);
		FeatureFlags.setDisplayFormat(UiUtils.getScreenSizeCategory());
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The versionCode is stored as decimal places. recordFirstUse, shouldShowPrompt and
			// onStop read it back through getDecimalPlaces and save it as the last run version.
			FeatureFlags.setDecimalPlaces(packageInfo.versionCode);
			FeatureFlags.setLastInput(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException ex) {
			// Ignored.
		}
	}

	/**
	 * Determines the <code>CalcMode</code> for this launch
	 */
	public void setupLaunchState() {
		PackageManager pkgMgr = getPackageManager();
		PackageInfo pi = null;

		try {
			// If the lookup fails, pi stays null and the demo-version block is skipped, but the
			// mode is still computed from the stored demo start.
			pi = pkgMgr.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex) {
			// Ignored.
		}

		// prefs is created only here, so every method that reads prefs depends on onCreate having
		// called setupLaunchState.
		prefs = new PreferenceStore();
		prefs.load();

		boolean releaseFreshness = false;

		if (XorStrings.isDebugBuild()) {
			FeatureFlags.setCurrentMode(CalcMode.DEBUG);
		} else {
			if (pi != null) {
				if (prefs.getLastDemoVersionCode() < minLaunchCount) {
					prefs.setLastDemoVersionCode(pi.versionCode);
					prefs.setLastDemoVersionStart(System.currentTimeMillis());

					releaseFreshness = true;
				}

				long demoVersionStart = prefs.getLastDemoVersionStart();

				if (demoVersionStart != 0 && demoVersionStart < pi.lastUpdateTime) {
					demoVersionStart = pi.lastUpdateTime;
				}
			}

			long demoVersionAge = StringResources.millisToDays(System.currentTimeMillis() - prefs.getLastDemoVersionStart());

			// An age from 0 to 24 inclusive selects FRESH. Anything else selects ESTABLISHED,
			// including a negative age from a stored start in the future.
			CalcMode mode = demoVersionAge >= 0 && demoVersionAge <= 24 ? CalcMode.FRESH : CalcMode.ESTABLISHED;

			FeatureFlags.setCurrentMode(mode);

			if (mode == CalcMode.ESTABLISHED) {
				// Only ESTABLISHED launches add to freeStartCount, which showUpgradePrompt
				// compares with minRatingCount and resets.
				prefs.setFreeStartCount(prefs.getFreeStartCount() + 1);
			}
		}

		if (prefs.getCalculatorMode() == null || releaseFreshness) {
			// A missing calculator mode, or a freshly restamped demo start, picks BASIC when
			// isModeHyp holds and FX otherwise.
			prefs.setCalculatorMode(FeatureFlags.isModeHyp() ? CalculatorMode.BASIC : CalculatorMode.FX);
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		// Cleared here and in onResumeFragments, and set again by onSaveInstanceState.
		this.stateSaved = false;

		App.init(this);

		Registry.setInstance(new StateFileStorage());

		// Installed for all threads, so an uncaught exception anywhere goes to CrashReportHandler
		// with this activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		UiUtils.setMainActivity(this);

		recordVersion();

		// Runs before super.onCreate and setContentView, so prefs and the launch mode exist before
		// any view or fragment is restored.
		setupLaunchState();
		DefaultSettings.getInstance();
		super.onCreate(savedState);
		setContentView(R.layout.main);

		// A value of -1 means no first run is recorded. showReviewPrompt measures its first delay
		// from this time.
		if (prefs.getFirstRunTime() == -1) {
			prefs.setFirstRunTime(System.currentTimeMillis());
		}

		// Determine the correct calculator instance that we should be using.
		currentView = ModeFactory.forMode(prefs.getCalculatorMode());

		// Set up the calculator view.
		RelativeLayout land = (RelativeLayout) findViewById(R.id.mainLayoutLand);
		calculatorView = new CalcView(this);
		// -1 for both dimensions is MATCH_PARENT, so the view fills the landscape container.
		land.addView(calculatorView, new RelativeLayout.LayoutParams(-1, -1));

		// The link goes both ways: the view holds the engine as its state, and the engine reports
		// to the view as its listener.
		calculatorView.setState(currentView);
		currentView.setListener(calculatorView);

		calculatorView.setupViews();

		UiUtils.applyImmersiveMode(getWindow());

		// Now display the current contents
		currentView.resetAll();
	}

	public PreferenceStore getPrefs() {
		return prefs;
	}

	public static boolean getPendingFlag(CalculatorActivity activity) {
		return activity.pendingFlag;
	}

	/**
	 * Returns the value it stores, so a call can be used inline inside an expression.
	 */
	public static boolean setPendingFlag(CalculatorActivity activity, boolean value) {
		activity.pendingFlag = value;
		return value;
	}

	public CalcView getCalculatorView() {
		return calculatorView;
	}

	public boolean isStateSaved() {
		return stateSaved;
	}

	public boolean isInForeground() {
		return resumed;
	}

	public CalculatorEngine getCalculator() {
		return currentView;
	}

	/**
	 * Persists the main state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Set before anything else, so isStateSaved stays true from here until the next
		// onResumeFragments.
		stateSaved = true;

		super.onSaveInstanceState(outState);

		boolean orientationChanged = false;

		// During rotation or while another screen is shown, only the flag is recorded. Otherwise
		// onUpdate runs, but only when history keeping is on.
		if ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != 0 || UiUtils.getAlternativeActivity() != null) {
			// The orientation is changing or another activity is shown, so we set a flag.
			orientationChanged = true;
		} else if (ConstantMemory.getInstance().isKeepHistory()) {
			currentView.onUpdate();
		}

		prefs.setOrientationChanged(orientationChanged);
		// saveState(true) runs in every branch, after the flag is stored.
		currentView.saveState(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		UiUtils.applyImmersiveMode(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			UiUtils.applyImmersiveMode(getWindow());
		}
	}

	private boolean recordFirstUse() {
		// Fires only when no last run version is stored (-1) and normal mode is off. Storing the
		// version afterwards keeps it from firing again until that preference returns to -1.
		if (prefs.getLastRunVersion() == -1 && !FeatureFlags.isModeNormal()) {
			final DialogOwner customDialog = new DialogOwner();
			customDialog.setPrimaryText(CalculationTask.xorDecode(""));
			customDialog.setSecondaryText(ClipboardUtils.decodeString(""));
			customDialog.showSafely("");

			prefs.setLastRunVersion(FeatureFlags.getDecimalPlaces());

			return true;
		}

		return false;
	}

	public void switchLayout(Layout target, CalculatorMode targetCalculatorMode, boolean mute) {
		// Both change checks are taken before the lock. Example: same mode with a new layout keeps
		// the engine and resets it. A new mode creates a new engine, relinks it with the view and
		// resets it. calculatorView.onResume runs after the lock in every case.
		final boolean modeChange = currentView.getCalculatorMode() != targetCalculatorMode;
		final boolean layoutChange = ConstantMemory.getInstance().getLayout() != target;

		synchronized (CalculatorEngine.LOCK) {
			currentView.setLayoutAndMode(target, targetCalculatorMode, mute);
			// The old engine saves its state before a mode change replaces it.
			currentView.saveState(false);

			if (modeChange) {
				currentView = ModeFactory.forMode(targetCalculatorMode);

				calculatorView.setState(currentView);
				currentView.setListener(calculatorView);
			}

			if (modeChange || layoutChange) {
				currentView.resetAll();
			}
		}

		calculatorView.onResume();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		resumed = true;
		stateSaved = false;

		// Each step returns true when it showed something, which ends the chain. The
		// non-short-circuit | runs both shouldShowPrompt and showUpgradeIfNeeded whenever that
		// part is reached.
		if (!isEligible() && !recordFirstUse() && !(shouldShowPrompt() | showUpgradeIfNeeded()) && !showReviewPrompt()) {
			showUpgradePrompt();
		}
	}

	@Override
	public void onStop() {
		// These values are what the next launch reads in showUpgradeIfNeeded, recordFirstUse and
		// shouldShowPrompt, and the calculator mode restores the engine choice in onCreate.
		prefs.setLastRunDemo(FeatureFlags.isModeShift());
		prefs.setLastRunVersion(FeatureFlags.getDecimalPlaces());
		prefs.setCalculatorMode(currentView.getCalculatorMode());
		prefs.save();

		super.onStop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed and acts as delete in the calculator view, so no options
			// menu opens.
			calculatorView.onDelete();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored. With RESULT_OK and RESULT_EXPORT, data must
		// carry an Expression under the defaultString key.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case RESULT_EXPORT: {
				Expression expression = (Expression) data.getSerializableExtra(defaultString);
				CalculatorEngine calculator = CalculatorEngine.getInstance();

				// FX engines append the returned expression to the input; every other mode shows
				// it as a result.
				if (calculator.getCalculatorMode() == CalculatorMode.FX) {
					((FxCalculatorEngine) calculator).appendExpression(expression, false);
				} else {
					calculator.showResult(expression, null, null, false, false);
				}

				break;
			}

		}
	}

	private boolean showUpgradeIfNeeded() {
		// Fires when the previous run had the shift state and this run does not. It forces BASIC
		// mode on the current layout and volume, stamps the appeal time and opens UpgradeActivity.
		if (prefs.isLastRunDemo() && !FeatureFlags.isModeShift()) {
			switchLayout(ConstantMemory.getInstance().getLayout(), CalculatorMode.BASIC, ConstantMemory.getInstance().isVolumeOn());

			prefs.setLastAdvertAppealTime(System.currentTimeMillis());

			UpgradeActivity.launch(
					CalculationTask.xorDecode(""),
					ClipboardUtils.decodeString(""));

			return true;
		}

		return false;
	}

	private boolean shouldShowPrompt() {
		// Shows the dialog on every resume while the stored last run version is below
		// maxPromptTries. The stored value becomes the current version code, so the dialog keeps
		// appearing until that code reaches the threshold.
		if (prefs.getLastRunVersion() >= maxPromptTries) {
			return false;
		}

		final DialogOwner customDialog = new DialogOwner();
		customDialog.setPrimaryText(CalculationTask.xorDecode(""));
		customDialog.setSecondaryText(ClipboardUtils.decodeString(""));
		customDialog.showSafely("");

		prefs.setLastRunVersion(FeatureFlags.getDecimalPlaces());

		return true;
	}

	@Override
	public void onRestart() {
		// Reads prefs through UiUtils rather than the field, and sets the same flag that
		// onSaveInstanceState sets during rotation.
		PreferenceStore prefs = UiUtils.getMainActivity().getPrefs();

		prefs.setOrientationChanged(true);
		prefs.save();

		super.onRestart();
	}

	@Override
	public void onPause() {
		resumed = false;

		super.onPause();
	}

	private boolean isEligible() {
		return true;
	}

	private boolean showUpgradePrompt() {
		// The prompt is skipped whenever StateFileStorage reports availability for this context.
		if (StateFileStorage.isAvailable(this)) {
			return false;
		}

		long lastUpdateAgeDays = StringResources.millisToDays(System.currentTimeMillis() - prefs.getLastAdvertAppealTime());
		// Example: isModeHyp is true, there are 20 counted launches, and the last appeal is at
		// least minPromptSeconds days old. That opens the upgrade screen, restarts the count at 0
		// and stamps a new appeal time.
		boolean eligible = FeatureFlags.isModeHyp() && prefs.getFreeStartCount() >= minRatingCount && lastUpdateAgeDays >= minPromptSeconds;

		if (eligible) {
			prefs.setFreeStartCount(0);
			prefs.setLastAdvertAppealTime(System.currentTimeMillis());

			UpgradeActivity.launch(CalculationTask.xorDecode(""));

			return true;
		}

		return false;
	}


	private boolean showReviewPrompt() {
		// Once shown, the rating window is disabled permanently, so this prompt appears at most
		// once.
		if (prefs.isRatingWindowDisabled()) {
			return false;
		}

		long now = StringResources.millisToDays(System.currentTimeMillis());
		boolean eligible;

		// The first delay is 15 days from the first run; after a recorded rate appeal it is 14
		// days from that appeal. Example: a first run on day 100 becomes eligible from day 115.
		if (prefs.getLastRateAppealTime() == 0) {
			eligible = now >= 15 + StringResources.millisToDays(prefs.getFirstRunTime());
		} else {
			eligible = now >= 14 + StringResources.millisToDays(prefs.getLastRateAppealTime());
		}

		if (eligible) {
			new RatingOwner().showSafely("");

			prefs.setRatingWindowDisabled(true);

			return true;
		}

		return false;
	}
}

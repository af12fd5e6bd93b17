/*
 * Crash screen, built in code. onCreate creates a vertical LinearLayout with three multi-line
 * texts and a right-aligned row of two buttons, and places it inside the crashReportLayout
 * container. The buttons delegate to ExitOnClickListener and CrashReportClickListener. sendReport
 * builds an intent from decoded strings, adds message and details extras and starts it, showing a
 * toast if no app handles it. sendReportAndExit sends the crash data from this activity's own
 * intent and then ends the process.
 */
package com.calculator.fx570es.casiocalculator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.ExpressionProcessor;
import com.lib.ExitOnClickListener;
import com.lib.BuildInfo;
import com.lib.StringResources;
import com.lib.UiUtils;
import com.lib.CrashReportClickListener;

/**
 * The crash reporter activity
 */
public final class SendCrashReportActivity extends AppCompatActivity {

	/**
	 * Empty default text
	 */
	public static final String defaultText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Computed once and reused for all padding and the gap between the buttons.
		int padSize = (int) dpToPx(15);

		super.onCreate(savedInstanceState);

		// An outside tap does not dismiss this screen.
		setFinishOnTouchOutside(false);

		setContentView(R.layout.crash_report);

		// The LinearLayout holding the texts and the buttons
		LinearLayout display = new LinearLayout(this);
		display.setOrientation(LinearLayout.VERTICAL);

		TextView errorField = new TextView(this);
		errorField.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
		errorField.setText(StringResources.format(ExpressionProcessor.decodeString(""), new Object[0]));
		errorField.setSingleLine(false);
		errorField.setPadding(padSize, padSize, padSize, padSize);

		display.addView(errorField);

		TextView descField = new TextView(this);
		descField.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
		descField.setText(StringResources.format(BuildInfo.decodeString((Object) ""), new Object[0]));
		descField.setSingleLine(false);
		// The later texts have no top padding, so only the first text has space above it, and each
		// text keeps spacing below.
		descField.setPadding(padSize, 0, padSize, padSize);

		display.addView(descField);

		TextView infoField = new TextView(this);
		infoField.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
		infoField.setText(StringResources.format(ExpressionProcessor.decodeString(""), new Object[0]));
		infoField.setSingleLine(false);
		infoField.setPadding(padSize, 0, padSize, padSize);

		display.addView(infoField);

		// The LinearLayout used to arrange the buttons
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setPadding(padSize, padSize, padSize, padSize);

		// The LayoutParams used to display the button layout
		LinearLayout.LayoutParams rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Right gravity inside the vertical parent aligns the button row with the right edge.
		rel.gravity = Gravity.RIGHT;

		display.addView(buttonLayout, rel);

		Button reportBtn = new Button(this);
		reportBtn.setText(StringResources.format(BuildInfo.decodeString((Object) ""), new Object[0]));
		reportBtn.setOnClickListener(new ExitOnClickListener(this));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The right margin separates the first button from the second.
		lp.rightMargin = padSize;

		buttonLayout.addView(reportBtn, lp);

		Button closeBtn = new Button(this);
		closeBtn.setText(StringResources.format(ExpressionProcessor.decodeString(""), new Object[0]));
		closeBtn.setOnClickListener(new CrashReportClickListener(this));
		buttonLayout.addView(closeBtn);

		// Attach the layout to the content container
		((ViewGroup) findViewById(R.id.crashReportLayout)).addView(display);
	}

	/**
	 * Starts an activity that sends the report
	 *
	 * @param activity The activity responsible for sending the report
	 * @param message The first extra of the intent
	 * @param details The second extra of the intent
	 */
	public static void sendReport(Activity activity, String message, String details) {
		final Intent intent = new Intent(BuildInfo.decodeString((Object) ""), Uri.fromParts(ExpressionProcessor.decodeString(""), StringResources.format(BuildInfo.decodeString((Object) ""), new Object[0]), null));

		intent.putExtra(ExpressionProcessor.decodeString(""), message);
		intent.putExtra(BuildInfo.decodeString((Object) ""), details);

		try {
			activity.startActivity(intent);
		} catch (final ActivityNotFoundException ex) {
			// The toast uses the main activity from UiUtils, not the activity passed in, so a main
			// activity must be registered.
			Toast.makeText(UiUtils.getMainActivity(), StringResources.format(ExpressionProcessor.decodeString(""), new Object[0]), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as {@link #sendReport(Activity, String, String)}, the name {@code CrashReportDialog} calls.
	 */
	public static void sendCrashEmail(Activity activity, String message, String details) {
		sendReport(activity, message, details);
	}

	public void sendReportAndExit() {
		// The crash text comes from the CRASH_REPORT_DATA extra of the intent that started this
		// activity. System.exit(1) ends the process as soon as startActivity returns or the toast
		// is queued.
		sendReport(this, StringResources.format(BuildInfo.decodeString((Object) ""), new Object[0]), getIntent().getStringExtra("CRASH_REPORT_DATA"));
		System.exit(1);
	}

	/**
	 * Example: 15 dp at a density of 3.0 gives 45 px; the caller casts the result to int.
	 */
	public float dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;

		return dp * scale;
	}
}

/*
 * On click, resets the constant memory and the stored settings, then refreshes the visible
 * settings page. The CheckPanel is looked up first in fragment_settings and then in
 * fragment_settings_root; if neither holds one, only the reset happens.
 */
package com.lib;

import android.support.v4.app.Fragment;
import android.support.v7.appcompat.R;
import android.view.View;

import com.calculator.fx570es.casiocalculator.view.settings.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
	public final SettingsActivity activity;

	public SettingsClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ConstantMemory.getInstance().resetToDefaults();
		SettingsActivity.resetSettings();
		// This cast throws ClassCastException if fragment_settings holds another fragment type,
		// whereas the fallback below checks the type first.
		CheckPanel fragment = (CheckPanel) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
		if (fragment == null) {
			final Fragment suggestedFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_settings_root);
			if (suggestedFragment instanceof CheckPanel) {
				fragment = (CheckPanel) suggestedFragment;
			}
		}
		if (fragment != null) {
			fragment.refreshPage();
		}
	}
}

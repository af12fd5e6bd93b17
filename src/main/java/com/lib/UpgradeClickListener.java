/*
 * Each click opens the support page through UiUtils, without reading the clicked view.
 */
package com.lib;

import android.view.View;

import com.calculator.fx570es.casiocalculator.view.upgrade.UpgradeActivity;

/**
 * {@link android.view.View.OnClickListener} used by {@link UpgradeActivity}.
 */
public final class UpgradeClickListener implements View.OnClickListener {

	public final UpgradeActivity activity;

	public UpgradeClickListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UiUtils.openSupportPage();
	}
}

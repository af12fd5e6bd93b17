/*
 * Once the alert dialog is shown, replaces the click handling of its negative (-2), neutral (-3)
 * and positive (-1) buttons with rating listeners that all share the same host.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogButtonBinder implements DialogInterface.OnShowListener {
	private final AlertDialog dialog;
	public final RatingOwner host;

	@Override
	public void onShow(DialogInterface dialog) {
		this.dialog.getButton(-2).setOnClickListener(
				new RatingClickListener2(host, null));
		this.dialog.getButton(-3).setOnClickListener(
				new RatingClickListener3(host, null));
		this.dialog.getButton(-1).setOnClickListener(
				new RatingClickListener(host, null));
	}

	public DialogButtonBinder(RatingOwner ratingOwner, AlertDialog dialog) {
		host = ratingOwner;
		this.dialog = dialog;
	}
}

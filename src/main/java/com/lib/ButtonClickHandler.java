/*
 * Click handler that ignores which view was clicked and passes the dialog listener's own host to
 * LayoutSettingsDialog.applySelectedLayout.
 */
package com.lib;

import android.view.View;

public final class ButtonClickHandler implements android.view.View.OnClickListener {

    public final  AlertDialogListener host;

	public ButtonClickHandler(AlertDialogListener dialog) {		
		host = dialog;
	}

	@Override
	public void onClick(View v) {
		LayoutSettingsDialog.applySelectedLayout(host.host);
	}

}

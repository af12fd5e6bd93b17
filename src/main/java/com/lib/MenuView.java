package com.lib;

import android.support.coreui.R;
import android.view.View;

public final class MenuView extends RoundedDotsButton {


	/** Listener receiving menu selection callbacks. */
	private MenuListener listener;

	/** Filter value passed to the listener when deciding which entries are shown. */
	private int filter;


	/**
	 *
	 * Creates the menu button for the current activity.
	 *
	 * @param self Not used.
	 */
	public MenuView( View self ) {
		super( UiUtils.getCurrentActivity() );
	}


	/**
	 *
	 * Adds an item to the popup when the listener permits it.
	 *
	 * @param dialog Target popup dialog.
	 * @param id Item identifier.
	 * @param iconRes Icon resource identifier.
	 * @param title Item title.
	 */
	private void showItem( PopupDialog dialog, int id, int iconRes, String title ) {
		if ( !listener.shouldShow( id, filter ) )
			return;
		dialog.createItemView( getContext(), id, iconRes, title, this );
	}


	/** {@inheritDoc} */
	@Override
	public void performAction() {
		final PopupDialog dialog = PopupDialog.createPopup( getContext(), DialogStyle.MENU );

		showItem( dialog,  3, R.drawable.notification_template_icon_low_bg, SelectionState2.decode( "" ) );
		showItem( dialog,  4, R.drawable.notification_template_icon_low_bg, CalcState.decodeString( "" ) );

		dialog.showBelow( this, true );
	}


	/**
	 *
	 * Stores the menu listener.
	 *
	 * @param listener Listener instance.
	 */
	public void setListener( MenuListener listener ) {
		this.listener = listener;
	}


	/** {@inheritDoc} */
	@Override
	public boolean test( int id ) {
		LifecycleLogger.appendText( SelectionState2.decode( "" ) + id );
		listener.onSelect( id );
		return true;
	}

	
	/**
	 *
	 * Returns the current menu listener.
	 *
	 * @return Listener instance or {@code null}.
	 */
	public MenuListener getListener() {
		return listener;
	}


}

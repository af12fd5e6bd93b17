package com.lib;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles item click events for {@link MemoryListView2}.
 *
 */
public final class ItemClickHandler2 implements AdapterView.OnItemClickListener {


	/** Owning list view that delegates item click handling. */
	public final MemoryListView2 owner;


	/**
	 * Creates a new item click handler.
	 *
	 * @param owner owning list view
	 */
	public ItemClickHandler2( MemoryListView2 owner ) {
		super();
		this.owner = owner;
	}


	/** {@inheritDoc} */
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int index, long id ) {
		LifecycleLogger.appendText( Version.xorDecode( "" ) );
		boolean primaryAction = view instanceof OverlayView;
		MemoryListView2.performActionOf( owner, index, primaryAction );
	}
}

/*
 * Base fragment that reloads itself when its activity broadcasts a RefreshEvent, and receives the
 * event only while resumed.
 */
package com.meldenor.courses.ui;

import com.anddev.WorkFragment;

public class AbstractFragment extends WorkFragment {

	@Override
	public void onResume() {
		super.onResume();
		// register for refresh events
		eventBus.register(this, AbstractActivity.RefreshEvent.class);
	}

	@Override
	public void onPause() {
		// unregister for refresh events
		eventBus.unregister(this, AbstractActivity.RefreshEvent.class);
		super.onPause();
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	public void refresh(boolean force) {
	}

	/**
	 * Always forces the refresh. The base refresh does nothing, so subclasses override it.
	 */
	public void onEventMainThread(AbstractActivity.RefreshEvent event) {
		refresh(true);
	}
}

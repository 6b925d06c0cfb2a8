// Stand-in for the com.anddev library, written from its callers.
package com.anddev;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.anddev.WorkActivity.EventToTrack;
import com.anddev.events.WorkEvent;

import de.greenrobot.event.EventBus;

/**
 * The fragment counterpart of WorkActivity; its hooks take one flag, true for real events.
 */
public class WorkFragment extends SherlockFragment {

	protected final EventBus eventBus = EventBus.getDefault();

	private EventToTrack[] eventsToTrack = new EventToTrack[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventsToTrack = EventToTrack.track(this, eventsToTrack, getEventsToTrack());
	}

	@Override
	public void onResume() {
		super.onResume();
		syncEventsToTrack();
	}

	@Override
	public void onDestroy() {
		eventsToTrack = EventToTrack.track(this, eventsToTrack, null);
		super.onDestroy();
	}

	protected EventToTrack[] getEventsToTrack() {
		return null;
	}

	protected void onWorkStarted(WorkEvent event, boolean isRealEvent) {
	}

	protected void onWorkFinished(WorkEvent event, boolean isRealEvent) {
	}

	protected void onWorkEvent(WorkEvent event) {
		if (EventToTrack.find(eventsToTrack, event) != null) {
			if (event.isFinished()) {
				onWorkFinished(event, true);
			} else {
				onWorkStarted(event, true);
			}
		}
	}

	protected void updateEventsToTrack() {
		eventsToTrack = EventToTrack.track(this, eventsToTrack, getEventsToTrack());
		syncEventsToTrack();
	}

	private void syncEventsToTrack() {
		for (EventToTrack item : eventsToTrack) {
			WorkEvent current = item.current();
			if (current.status == WorkEvent.STATUS_STARTED) {
				onWorkStarted(current, false);
			} else {
				onWorkFinished(current, false);
			}
		}
	}
}

// Stand-in for the com.anddev library, written from its callers.
package com.anddev;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.anddev.events.WorkEvent;
import com.anddev.events.WorkEvents;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An activity that follows the work events named by getEventsToTrack, from onCreate to onDestroy.
 * Subclasses receive the events in their own onEventMainThread methods and pass them to onWorkEvent.
 */
public class WorkActivity extends SherlockFragmentActivity {

	protected final EventBus eventBus = EventBus.getDefault();

	private EventToTrack[] eventsToTrack = new EventToTrack[0];

	public static class EventToTrack {

		final WorkEvent event;
		final boolean showProgress;
		final boolean notifyResult;

		/** The third argument is accepted for the callers' sake; nothing reads it. */
		public EventToTrack(WorkEvent event, boolean showProgress, boolean showConfirmation, boolean notifyResult) {
			this.event = event;
			this.showProgress = showProgress;
			this.notifyResult = notifyResult;
		}

		/** The running or latest event of this kind, or the template if there is none. */
		WorkEvent current() {
			WorkEvent latest = WorkEvents.getDefault().get(event.getEventId(), true);
			return latest != null ? latest : event;
		}

		static EventToTrack find(EventToTrack[] events, WorkEvent event) {
			for (EventToTrack item : events) {
				if (WorkEvents.matches(event.getEventId(), item.event.getEventId(), true)) {
					return item;
				}
			}
			return null;
		}

		/**
		 * Swaps the subscriber's tracked event classes. Only these classes are passed, so the
		 * subscriber's own per-type registrations stay untouched.
		 */
		static EventToTrack[] track(Object subscriber, EventToTrack[] oldEvents, EventToTrack[] newEvents) {
			Class<?>[] classes = classes(oldEvents);
			if (classes.length > 0) {
				EventBus.getDefault().unregister(subscriber, classes);
			}
			newEvents = newEvents != null ? newEvents : new EventToTrack[0];
			classes = classes(newEvents);
			if (classes.length > 0) {
				Class<?>[] more = new Class<?>[classes.length - 1];
				System.arraycopy(classes, 1, more, 0, more.length);
				EventBus.getDefault().register(subscriber, classes[0], more);
			}
			return newEvents;
		}

		private static Class<?>[] classes(EventToTrack[] events) {
			Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
			for (EventToTrack item : events) {
				classes.add(item.event.getClass());
			}
			return classes.toArray(new Class<?>[classes.size()]);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventsToTrack = EventToTrack.track(this, eventsToTrack, getEventsToTrack());
	}

	@Override
	protected void onResume() {
		super.onResume();
		syncEventsToTrack();
	}

	@Override
	protected void onDestroy() {
		eventsToTrack = EventToTrack.track(this, eventsToTrack, null);
		super.onDestroy();
	}

	protected EventToTrack[] getEventsToTrack() {
		return null;
	}

	protected void onWorkStarted(WorkEvent workEvent, boolean showProgress, boolean isRealEvent) {
	}

	protected void onWorkFinished(WorkEvent workEvent, boolean showProgress, boolean isRealEvent) {
	}

	protected void onWorkEvent(WorkEvent event) {
		EventToTrack item = EventToTrack.find(eventsToTrack, event);
		if (item != null) {
			if (event.isFinished()) {
				onWorkFinished(event, item.showProgress, item.notifyResult);
			} else {
				onWorkStarted(event, item.showProgress, item.notifyResult);
			}
		}
	}

	protected void updateEventsToTrack() {
		eventsToTrack = EventToTrack.track(this, eventsToTrack, getEventsToTrack());
		syncEventsToTrack();
	}

	/** Tells the hooks the state each tracked kind is in now; these are not real events. */
	private void syncEventsToTrack() {
		for (EventToTrack item : eventsToTrack) {
			WorkEvent current = item.current();
			if (current.status == WorkEvent.STATUS_STARTED) {
				onWorkStarted(current, item.showProgress, false);
			} else {
				onWorkFinished(current, item.showProgress, false);
			}
		}
	}
}

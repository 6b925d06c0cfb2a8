// Stand-in for the com.anddev library, written from its callers.
package com.anddev.events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the latest event of each id, so a screen opened later can tell what is running.
 */
public class WorkEvents {

	private static final WorkEvents instance = new WorkEvents();

	/** Event id to its latest event, oldest first. */
	private final Map<String, WorkEvent> latest = new LinkedHashMap<String, WorkEvent>();

	public static WorkEvents getDefault() {
		return instance;
	}

	public synchronized void put(WorkEvent event) {
		latest.remove(event.getEventId());
		latest.put(event.getEventId(), event);
	}

	/**
	 * A running event with that id (or a child id) if there is one, else the latest such event,
	 * else null.
	 */
	public synchronized WorkEvent get(String eventId, boolean includeChildren) {
		WorkEvent found = null;
		for (WorkEvent event : latest.values()) {
			if (matches(event.getEventId(), eventId, includeChildren) && (found == null || found.isFinished())) {
				found = event;
			}
		}
		return found;
	}

	public boolean isWorking(String eventId, boolean includeChildren) {
		WorkEvent event = get(eventId, includeChildren);
		return event != null && event.status == WorkEvent.STATUS_STARTED;
	}

	public static boolean matches(String id, String trackedId, boolean includeChildren) {
		return id.equals(trackedId) || includeChildren && id.startsWith(trackedId + "_");
	}
}

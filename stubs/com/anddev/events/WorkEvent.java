// Stand-in for the com.anddev library, written from its callers.
package com.anddev.events;

/**
 * A piece of background work. Its id is built by the subclasses from their ancestors' parts, so a
 * child's id starts with its parent's id and "_".
 */
public class WorkEvent {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_STARTED = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_SUCCEEDED = 3;

	public int status = STATUS_NONE;
	public Exception exception;

	protected String getEventIdPart() {
		return getClass().getSimpleName();
	}

	public String getEventId() {
		return getEventIdPart();
	}

	public boolean isFinished() {
		return status == STATUS_FAILED || status == STATUS_SUCCEEDED;
	}

	public boolean isSucceeded() {
		return status == STATUS_SUCCEEDED;
	}
}

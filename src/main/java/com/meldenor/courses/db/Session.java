/*
 * Holds one topic session's fixed id, date, percent and times, plus two settable best and worst
 * flags.
 */
package com.meldenor.courses.db;

public class Session {

	public final long id, date, time, totalTime;
	public final int percent;

	public boolean isFirstBest = false, isFirstWorst = false;

	public Session(long id, long date, int percent, long time, long totalTime) {
		super();
		this.id = id;
		this.date = date;
		this.percent = percent;
		this.time = time;
		this.totalTime = totalTime;
	}

}

/*
 * Shows a topic's best score, total attempts and total time, plus one TopicStatsItemView row per
 * session. Rows are reused between binds. sessionsCount remembers how many rows this view has
 * placed in the container. bind adds or removes rows to match the new list, then rebinds every
 * remaining row in order.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.courses.R;

import java.util.List;

public class TopicStatsView extends RelativeLayout {
	
	private final TextView totalScore_TV;
	private final TextView totalTimeSpent_TV;
	private final TextView totalAttemptsCount_TV;
	private final LinearLayout container_V;
	
	/**
	 * The getChildAt casts in bind rely on the container holding exactly these rows.
	 */
	private int sessionsCount;
	
	public TopicStatsView(Context context) {
		this(context, null);
	}
	
	public TopicStatsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopicStatsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		inflate(context, R.layout.v_topic_stats, this);
		
		sessionsCount = 0;
		
		totalScore_TV = (TextView) findViewById(R.id.bestScore_TV);
		totalAttemptsCount_TV = (TextView) findViewById(R.id.totalAttemptsCount_TV);
		totalTimeSpent_TV = (TextView) findViewById(R.id.totalTimeSpent_TV);
		container_V = (LinearLayout) findViewById(R.id.container_V);
	}
	
	public void bind(int score, int totalCount, long totalTime, List<BigSession> sessions) {
		totalScore_TV.setText(score + "%");
		totalAttemptsCount_TV.setText(String.valueOf(totalCount));
		totalTimeSpent_TV.setText(DateUtils.formatElapsedTime(totalTime / 1000));
		
		// Show generated sessions.
		int currentSize = sessionsCount;
		int newSize = 0;
		
		// A null, empty or single-session list shows no rows.
		if (sessions != null && sessions.size() > 1) {
			newSize = sessions.size();
		}
		
		// For example, going from 2 to 5 sessions appends 3 rows, and going from 5 to 3 removes
		// the first 2. Removing from the front does no harm, because every remaining row is
		// rebound below.
		if (newSize > currentSize) {
			
			for (int i = currentSize; i < newSize; i++) {
				TopicStatsItemView view = new TopicStatsItemView(getContext());
				container_V.addView(view);
			}
			
		}
		else if (newSize < currentSize) {
			
			container_V.removeViews(0, currentSize - newSize);
			
		}
		
		for (int i = 0; i < newSize; i++) {
			BigSession s = sessions.get(i);
			
			TopicStatsItemView view = (TopicStatsItemView) container_V.getChildAt(i);
			view.bind(s.correctPercent, s.time, s.count, s.date);
		}
		
		sessionsCount = newSize;
	}
	
	public static class BigSession {
		
		public int correctPercent;
		public long time;
		public long date;
		public int count;

		public BigSession(int correctPercent, long time, long date, int count) {
			this.correctPercent = correctPercent;
			this.time = time;
			this.date = date;
			this.count = count;
		}
		
	}

}

/*
 * Fills one session row with a completion cell, the time spent and the attempt count. A full score
 * shows the session date in the completion cell and draws all three texts in the primary colour.
 * Any other score shows the percentage and uses the secondary colour.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldenor.courses.R;

public class TopicStatsItemView extends LinearLayout {
	
	private final TextView completed_TV;
	private final TextView attemptsCount_TV;
	private final TextView timeSpent_TV;
	
	private final int primaryColor;
	private final int secondaryColor;

	public TopicStatsItemView(Context context) {
		this(context, null);
	}
	
	public TopicStatsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopicStatsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		inflate(context, R.layout.v_topic_stats_item, this);
		
		primaryColor = getResources().getColor(R.color.text_primary);
		secondaryColor = getResources().getColor(R.color.text_secondary);
		
		completed_TV = (TextView) findViewById(R.id.completed_TV);
		attemptsCount_TV = (TextView) findViewById(R.id.attemptsCount_TV);
		timeSpent_TV = (TextView) findViewById(R.id.timeSpent_TV);
	}
	
	public void bind(int score, long time, int attemptsCount, long date) {
		if (score == 100) {
			
			// date is in milliseconds since the epoch and is shown as a date with an abbreviated
			// month.
			completed_TV.setText(DateUtils.formatDateTime(getContext(), date, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH));
			
			completed_TV.setTextColor(primaryColor);
			timeSpent_TV.setTextColor(primaryColor);
			attemptsCount_TV.setTextColor(primaryColor);
			
		}
		else {
			
			completed_TV.setText(score + "%");
			
			completed_TV.setTextColor(secondaryColor);
			timeSpent_TV.setTextColor(secondaryColor);
			attemptsCount_TV.setTextColor(secondaryColor);
			
		}
		
		// time is in milliseconds, and integer division drops the remainder before formatting. For
		// example, 125400 ms becomes 125 s, shown as 02:05.
		timeSpent_TV.setText(DateUtils.formatElapsedTime(time / 1000));
		attemptsCount_TV.setText(String.valueOf(attemptsCount));
	}

}

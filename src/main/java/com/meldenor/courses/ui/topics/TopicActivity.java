/*
 * Hosts the summary of a single topic: it places a TopicFragment for the course and topic ids read
 * from its intent and asks the API to download that topic when a connection is available. The
 * fragment and the first download are set up only on a fresh start, while a restored activity
 * keeps the fragment that the fragment manager brings back.
 */
package com.meldenor.courses.ui.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.meldenor.courses.API;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.AbstractActivity;

public class TopicActivity extends AbstractActivity {
	private static final String EXTRA_COURSE_ID = TopicActivity.class.getName() + ".EXTRA_COURSE_ID";
	private static final String EXTRA_TOPIC_ID = TopicActivity.class.getName() + ".EXTRA_TOPIC_ID";
	
	private long courseId;
	private long topicId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A transparent window background lets the layout draw the screen's background itself.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.activity_topic);
		setActionBarTitle(getString(R.string.topic), getString(R.string.summary));
		
		Intent intent = this.getIntent();
		courseId = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		topicId = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		
		// After a restore the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container_V, TopicFragment.newInstance(courseId, topicId))
				.commit();
			
			refresh(false);
		}
	}
	
	// ------------------------------------------------------------------------
	//
	// Refresh data
	//
	// ------------------------------------------------------------------------
	
	@Override
	protected boolean refresh(boolean force) {
		// The parent's result is treated as whether a connection exists; the download runs only
		// then, with the force flag passed on unchanged.
		boolean hasConnection = super.refresh(force);
		
		if (hasConnection) {
			API.downloadTopic(this, courseId, topicId, force);
		}
		
		return hasConnection;
	}
	
	// ------------------------------------------------------------------------
	//
    // Public static method for starting activity
    //
    // ------------------------------------------------------------------------

	public static void startTopic(Context context, long courseId, long topicId) {
		Intent intent = new Intent(context, TopicActivity.class);
		intent.putExtra(EXTRA_COURSE_ID, courseId);
		intent.putExtra(EXTRA_TOPIC_ID, topicId);
		// The analytics event is recorded right after the start request, for every call.
		context.startActivity(intent);
		
		Analytics.onTopicOpened(context);
	}
}

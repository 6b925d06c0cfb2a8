/*
 * Shows a topic's lesson and action buttons or, while the topic is not downloaded, a progress bar
 * in their place. bind reads only the downloaded, attempts, completed and chapters flags. From
 * them it chooses the action button's label and colour and whether the lesson button shows. The
 * constructor binds the not-downloaded state, so the progress bar shows until a caller binds real
 * data.
 */
package com.meldenor.courses.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldenor.courses.R;

public class TopicActionsView extends RelativeLayout implements View.OnClickListener {
	
	private final Button lesson_B;
	private final Button action_B;
	private final ProgressBar working_PB;

	public TopicActionsView(Context context) {
		this(context, null);
	}
	
	public TopicActionsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("DefaultLocale")
	public TopicActionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		inflate(context, R.layout.v_topic_actions, this);
		
		lesson_B = (Button) findViewById(R.id.lesson_B);
		action_B = (Button) findViewById(R.id.action_B);
		working_PB = (ProgressBar) findViewById(R.id.working_PB);
		
		lesson_B.setText(context.getString(R.string.lesson).toUpperCase());
		
		bind(0, 0, null, null, true, false, false, false, false);
		
		lesson_B.setOnClickListener(this);
		action_B.setOnClickListener(this);
	}
	
	public void bindStatic(long courseId, long topicId) {
		
	}
	
	@SuppressLint("DefaultLocale")
	public void bind(long courseId, long topicId, String topicTitle, String currentSession, 
			boolean shuffleAnswers, boolean isTopicDownloaded, boolean isTopicHasAttempts,
			boolean isTopicCompleted, boolean isTopicHasChapters) {
		
		if (!isTopicDownloaded) {
			// INVISIBLE keeps the buttons' space in the layout, so nothing shifts when they
			// reappear.
			lesson_B.setVisibility(View.INVISIBLE);
			action_B.setVisibility(View.INVISIBLE);
			
			working_PB.setVisibility(View.VISIBLE);
		}
		else {
			// Attempts take precedence: a topic with attempts shows a yellow Continue even if it
			// is completed. Otherwise the button reads Restart when the topic is completed and
			// Start when it is not, both on green.
			if (isTopicHasAttempts) {
				action_B.setText(getResources().getString(R.string.continue_str).toUpperCase());
				action_B.setBackgroundResource(R.drawable.btn_yellow);
			}
			else {
				action_B.setText(getResources().getString(isTopicCompleted 
					? R.string.restart
					: R.string.start).toUpperCase());
				action_B.setBackgroundResource(R.drawable.btn_green);
			}
			
			action_B.setVisibility(View.VISIBLE);
			
			// GONE drops the lesson button from the layout when the topic has no chapters.
			lesson_B.setVisibility(isTopicHasChapters 
				? View.VISIBLE 
				: View.GONE);
			
			working_PB.setVisibility(View.GONE);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_B: {
				break;
			}
			
			case R.id.lesson_B: {
				break;
			}
		}
	}

}

/*
 * Fills an empty topics list with a description and a login button, both shown only to logged-out
 * users. The button hands off to ProfileActivity.startProfile with this view's context.
 * updateViews also hides the whole view once a course exists.
 */
package com.meldenor.courses.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldenor.courses.R;
import com.meldenor.courses.ui.users.ProfileActivity;

public class TopicsListEmptyView extends LinearLayout implements View.OnClickListener {

	private final TextView description_TV;
	private final Button login_B;
	
	public TopicsListEmptyView(Context context) {
		this(context, null);
	}
	
	public TopicsListEmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("DefaultLocale")
	public TopicsListEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		inflate(context, R.layout.v_topics_list_empty, this);
		
		description_TV = (TextView) findViewById(R.id.description_TV);
		login_B = (Button) findViewById(R.id.login_B);
		
		login_B.setText(getResources().getString(R.string.login).toUpperCase());
		login_B.setOnClickListener(this);
	}
	
	public void updateViews(boolean isLoggedIn, boolean hasCourse) {
		int vis = isLoggedIn 
			? View.GONE 
			: View.VISIBLE;
		
		description_TV.setVisibility(vis);
		login_B.setVisibility(vis);
		
		// Nothing here makes the view visible again, so once hidden it stays hidden until a caller
		// shows it.
		if (hasCourse) {
			setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_B: {
				
				ProfileActivity.startProfile(getContext());
				
				break;
			}
		}
	}

}

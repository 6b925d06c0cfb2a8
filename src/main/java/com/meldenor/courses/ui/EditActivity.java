/*
 * Edit screen whose action bar is replaced by done and discard buttons. Both buttons delegate to
 * the fragment returned by getItemEditFragment. The activity closes only when that fragment
 * reports a successful save or a performed cancel.
 */
package com.meldenor.courses.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.meldenor.courses.R;

public abstract class EditActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = inflater.inflate(R.layout.v_actionbar_done, null);
		customActionBarView.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// close only when saving succeeded
				if (getItemEditFragment().onSave()) {
					finish();
				}
			}
		});
		customActionBarView.findViewById(R.id.action_discard).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		// The mask covers custom, title and home but the value sets only custom, so the custom
		// view shows while the title and home icon are hidden.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
	}

	protected boolean onCancel() {
		// When the fragment returns false, the activity stays open.
		boolean canceled = getItemEditFragment().onCancel();
		if (canceled) {
			finish();
		}
		return canceled;
	}

	protected abstract EditFragment getItemEditFragment(); 
}

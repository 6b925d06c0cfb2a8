/*
 * Lets the user pick a store. StoresFragment shows the list, while this activity calls
 * API.getStores whenever refresh passes the base check. Both GetStoresEvent and UpdateUserEvent
 * arrive through onEventMainThread and are passed to the base onWorkEvent. The overrides of
 * onWorkStarted and onWorkFinished then act on the user update that a pick starts. During that
 * update a progress dialog covers the screen; when it ends with showMessage set, success closes
 * the screen and failure goes to onRequestFailed.
 */
package com.meldenor.courses.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.anddev.WorkActivity;
import com.anddev.events.WorkEvent;
import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.AbstractActivity;

public class StoresActivity extends AbstractActivity {
	
	
	/**
	 * Created once per activity instance and reused for every update, so the calls below only
	 * toggle its visibility.
	 */
	private ProgressDialog progress_PD;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores);
		
		progress_PD = new ProgressDialog(this);
		progress_PD.setMessage(getString(R.string.dialog_message_please_wait));
		
		if(savedInstanceState==null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.container_V, StoresFragment.newInstance())
				.commit();
		}
		
		refresh(false);
	}

	@Override
	protected void onDestroy() {
		// A recreated screen shows its own dialog again while the update still runs.
		progress_PD.dismiss();
		super.onDestroy();
	}

	@Override
	protected boolean refresh(boolean force) {
		boolean hasConnection = super.refresh(force);
		
		if(hasConnection) {
			API.getStores(this);
		}
		
		return hasConnection;
	}

	@Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		WorkActivity.EventToTrack getStoresEvent = new WorkActivity.EventToTrack(new Events.GetStoresEvent(), true, true, false);
		
		WorkActivity.EventToTrack updateUserEvent = new WorkActivity.EventToTrack(new Events.UpdateUserEvent(), true, false, true);
		
		WorkActivity.EventToTrack[] eventsSequence = new WorkActivity.EventToTrack[] {
			getStoresEvent, updateUserEvent
		};
		
		return eventsSequence;
	}

	@Override
	protected void onWorkStarted(WorkEvent workEvent, boolean showRefreshAnimation, boolean showConfirmation) {
		super.onWorkStarted(workEvent, showRefreshAnimation, showConfirmation);
		
		// The isShowing check keeps repeated start events from showing it twice; a store list load
		// never raises the dialog, only the user update does.
		if(!progress_PD.isShowing()) {
			if(workEvent instanceof Events.UpdateUserEvent) {
				progress_PD.show();
			}
		}
	}
	
	@Override
	protected void onWorkFinished(WorkEvent workEvent, boolean hideRefreshAnimation, boolean showMessage) {
		super.onWorkFinished(workEvent, hideRefreshAnimation, showMessage);
		
		if(workEvent instanceof Events.UpdateUserEvent) {
			if(progress_PD.isShowing()) {
				progress_PD.dismiss();
			}
			
			// Without showMessage the dialog still closes, but the screen neither finishes nor
			// reports a failure.
			if(showMessage) {
				if(workEvent.isSucceeded()) {
					// A successful update closes the picker and returns to the screen that opened
					// it.
					finish();
				} else {
					onRequestFailed(workEvent);
				}
			}
		}
	}
	
	
	public void onEventMainThread(Events.GetStoresEvent event) {
		onWorkEvent(event);
	}
	
	public void onEventMainThread(Events.UpdateUserEvent event) {
		onWorkEvent(event);
	}
	
	
	public static void startStores(Context context) {
		Intent intent = new Intent(context, StoresActivity.class);
		context.startActivity(intent);
	}
}

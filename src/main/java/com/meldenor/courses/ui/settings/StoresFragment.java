/*
 * Lists stores from StoresProvider through a CursorLoader sorted by stores_title and bound to a
 * StoresAdapter. A ListEmptyView stands in while the list has no rows. The empty view shows
 * loading while a GetStoresEvent is in progress; the fragment receives that event on the main
 * thread and passes it to onWorkEvent. Tapping a row reads its stores_server_id and calls
 * API.updateUser with that value, the only non-null value among its last four arguments. The view
 * fields are set in onViewCreated, before onActivityCreated starts the loader that fills the
 * adapter.
 */
package com.meldenor.courses.ui.settings;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.anddev.WorkActivity;
import com.anddev.events.WorkEvent;
import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.StoresAdapter;
import com.meldenor.courses.providers.StoresProvider;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.AbstractFragment;
import com.meldenor.courses.views.ListEmptyView;

public class StoresFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	
	
	/**
	 * Loader id, local to this fragment's loader manager, matched in onCreateLoader.
	 */
	private static final int LOADER_STORES = 1;
	
	
	/**
	 * Assigned in onViewCreated; the work callbacks below write to it, so they rely on the view
	 * having been created.
	 */
	private ListEmptyView listEmpty_V;
	
	private StoresAdapter adapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stores_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listEmpty_V = (ListEmptyView) view.findViewById(R.id.listEmpty_V);
		
		ListView list_V = (ListView) view.findViewById(R.id.list_V);
		adapter = new StoresAdapter(getActivity());
		
		listEmpty_V.setDefaultViews();
		
		list_V.setAdapter(adapter);
		// The list hides itself and shows this view whenever the adapter has no rows, including
		// before the first load and after onLoaderReset.
		list_V.setEmptyView(listEmpty_V);
		list_V.setOnItemClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initLoader reuses an existing loader with this id after recreation instead of querying
		// again, and hands back its last cursor.
		getLoaderManager().initLoader(LOADER_STORES, null, this);
	}
	
	@Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		WorkActivity.EventToTrack getStoresEvent = new WorkActivity.EventToTrack(new Events.GetStoresEvent(), true, false, false);
		
		WorkActivity.EventToTrack[] eventsSequence = new WorkActivity.EventToTrack[] {
			getStoresEvent	
		};
		
		return eventsSequence;
	}

	@Override	
	protected void onWorkStarted(WorkEvent workEvent, boolean showRefreshAnimation) {
		super.onWorkStarted(workEvent, showRefreshAnimation);
		
		if(workEvent instanceof Events.GetStoresEvent) {
			listEmpty_V.setIsLoading(true);
		}
	}

	@Override
	protected void onWorkFinished(WorkEvent workEvent, boolean hideRefreshAnimation) {
		super.onWorkFinished(workEvent, hideRefreshAnimation);
		
		if(workEvent instanceof Events.GetStoresEvent) {
			listEmpty_V.setIsLoading(false);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// An id other than LOADER_STORES leaves uri null.
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		
		switch(id) {
			case LOADER_STORES:
				uri = StoresProvider.uriStores(getActivity());
				// The default ascending order sorts the list alphabetically by title.
				sortOrder = "stores_title";
				break;
		}
		
		return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The loader owns the cursor; the adapter only displays it until the next swap.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the reference before the loader closes its cursor keeps the list from reading a
		// closed cursor.
		adapter.swapCursor(null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Cursor cursor = adapter.getCursor();
		// the adapter's cursor sits on the last bound row, so move it to the clicked one
		cursor.moveToPosition(position);
		// Only the fourth value is given; for example, tapping position 2 moves to the third row
		// and sends its stores_server_id.
		API.updateUser(getActivity(), null, null, null, cursor.getString(cursor.getColumnIndex("stores_server_id")));
	}
	
	
	public void onEventMainThread(Events.GetStoresEvent event) {
		onWorkEvent(event);
	}
	
	
	/**
	 * No arguments are needed, because everything the fragment shows comes from the provider.
	 */
	public static StoresFragment newInstance() {
		StoresFragment f = new StoresFragment();
		
		return f;
	}
	
}

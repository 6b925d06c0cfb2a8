/*
 * Displays the current user's avatar and name in read-only form, with an options menu to open
 * profile editing or to log out through the host activity. Image sizes are computed in
 * onActivityCreated, which then draws the views, and each successful real UpdateUserEvent draws
 * them again. Guests get a random string of colons and dots instead of a name; while isAnimating
 * is set, a self-reposting Runnable swaps in a new random string every 150 ms. updateViews always
 * cancels that Runnable first, so toggling setNameAnimating starts or stops the loop without
 * stacking copies of it.
 */
package com.meldenor.courses.ui.users;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.anddev.WorkActivity.EventToTrack;
import com.anddev.events.WorkEvent;
import com.anddev.utils.APIUtils;
import com.meldenor.courses.R;
import com.meldenor.courses.services.Events.UpdateUserEvent;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.ui.AbstractFragment;
import com.meldenor.courses.utils.User;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class ProfileFragment extends AbstractFragment {

	public interface ProfileFragmentListener {
		void onLogoutMeldenor();
	}

	/**
	 * Stays null if the activity does not implement ProfileFragmentListener, which is why logout
	 * checks it before calling.
	 */
	private ProfileFragmentListener listener;

	private ImageView photo_IV;
	private TextView name_TV;

	private int profileImageWidth;
	private int profileImageHeight;

	/**
	 * Read only by updateViews for guest users; change it through setNameAnimating so the display
	 * follows at once.
	 */
	private boolean isAnimating = false;

	public ProfileFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (ProfileFragmentListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_v2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		photo_IV = (ImageView) view.findViewById(R.id.photo_IV);
		name_TV = (TextView) view.findViewById(R.id.name_TV);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (APIUtils.SUPPORTS_HONEYCOMB_MR2) {
			Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(size);
			profileImageWidth = size.x;
		} else {
			profileImageWidth = getActivity().getWindowManager()
					.getDefaultDisplay().getWidth();
		}
		profileImageHeight = getResources().getDimensionPixelSize(
				R.dimen.img_profile_height);
		// Called here rather than in onViewCreated because the image size above must be known
		// before Picasso resizes the avatar.
		updateViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setTitle(
				AbstractActivity.makeActionBarTitle(getActivity(),
						getString(R.string.user), getString(R.string.profile)));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_edit_user:
			ProfileEditActivity.startProfileEdit(getActivity());
			break;
		case R.id.menu_logout:
			if (listener != null)
				listener.onLogoutMeldenor();
			break;
		}
		// Returns the superclass result even for the two items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected EventToTrack[] getEventsToTrack() {
		EventToTrack updateUserEvent = new EventToTrack(new UpdateUserEvent(),
				true, false, false);
		return new EventToTrack[] { updateUserEvent };
	}

	@Override
	protected void onWorkFinished(WorkEvent event, boolean isRealEvent) {
		super.onWorkFinished(event, isRealEvent);
		// Only a real event that succeeded redraws the profile; failed or non-real finishes keep
		// the old display.
		if (event instanceof UpdateUserEvent && isRealEvent
				&& event.isSucceeded()) {
			updateViews();
		}
	}

	@SuppressLint("DefaultLocale")
	public void updateViews() {
		if (photo_IV != null) {
			// Animate the name
			// Remove the generator if it is here
			name_TV.removeCallbacks(randomNameGenerator);

			User user = User.getDefaultUser(getActivity());
			String name = null;
			if (user.isGuest()) {
				if (isAnimating) {
					// name stays null on this path, so the text is left to the Runnable instead of
					// being set below.
					name_TV.post(randomNameGenerator);
				} else {
					name = getRandomName();
				}
			} else {
				// if the name is empty, use email or username
				if (TextUtils.isEmpty(user.getName())) {
					if (TextUtils.isEmpty(user.getEmail())) {
						name = user.getUsername();
					} else {
						name = user.getEmail();
					}
				} else {
					name = user.getName().toUpperCase();
				}
			}
			// Without an avatar URL no load is started, so whatever image photo_IV already shows
			// is kept.
			if (!TextUtils.isEmpty(user.getUrlAvatar()))
				Picasso.with(getActivity()).load(user.getUrlAvatar())
						.resize(profileImageWidth, profileImageHeight)
						.centerCrop().into(photo_IV);
			if (!TextUtils.isEmpty(name))
				name_TV.setText(name);
		}
	}

	public void setNameAnimating(boolean animating) {
		isAnimating = animating;
		updateViews();
	}

	/**
	 * Reposts itself on name_TV every 150 ms, so it runs until updateViews removes it with
	 * removeCallbacks.
	 */
	private Runnable randomNameGenerator = new Runnable() {
		@Override
		public void run() {
			name_TV.setText(getRandomName());
			name_TV.postDelayed(this, 150L);
		}
	};

	/**
	 * Builds 31 characters: 12 random symbols, a space, then 18 more, each symbol a colon or a dot
	 * by a coin flip, for example ":.::..:.:.:: .::.:..::..:.:..:.".
	 */
	private String getRandomName() {
		final String[] chars = { ":", "." };
		StringBuilder sb = new StringBuilder();
		Random rand = new Random();
		for (int i = 0; i < 12; i++) {
			sb.append(chars[rand.nextBoolean() ? 0 : 1]);
		}
		sb.append(" ");
		for (int i = 0; i < 18; i++) {
			sb.append(chars[rand.nextBoolean() ? 0 : 1]);
		}
		return sb.toString();
	}

	public void onEventMainThread(UpdateUserEvent event) {
		onWorkEvent(event);
	}

	public static ProfileFragment newInstance() {
		return new ProfileFragment();
	}

}

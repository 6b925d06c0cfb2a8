/*
 * Shows one photo whose URL travels in the fragment's arguments. newInstance stores the URL, and
 * onCreateView builds a bare ImageView scaled to fit the view and has Picasso load the URL into
 * it.
 */
package com.meldenor.courses.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * One photo, fitted to the screen, loaded from its URL with Picasso.
 */
public class PhotoFragment extends AbstractFragment {

	private static final String ARG_PHOTO_URL = PhotoFragment.class.getName() + ".ARG_PHOTO_URL";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView photo_IV = new ImageView(getActivity());
		photo_IV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Picasso.with(getActivity()).load(getArguments().getString(ARG_PHOTO_URL)).into(photo_IV);
		return photo_IV;
	}

	public static PhotoFragment newInstance(String photoUrl) {
		Bundle args = new Bundle();
		// The URL is kept in the arguments Bundle instead of a field because the arguments are
		// restored when the system recreates the fragment.
		args.putString(ARG_PHOTO_URL, photoUrl);

		PhotoFragment f = new PhotoFragment();
		f.setArguments(args);

		return f;
	}
}

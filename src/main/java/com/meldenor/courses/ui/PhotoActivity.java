/*
 * Hosts a PhotoFragment that shows the photo at a URL passed in through startPhoto.
 */
package com.meldenor.courses.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldenor.courses.R;

public class PhotoActivity extends AbstractActivity {

	/**
	 * The key is private, so startPhoto is the only way this class sets it.
	 */
	private static final String EXTRA_PHOTO_URL = PhotoActivity.class.getName() + ".EXTRA_PHOTO_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		Intent extras = getIntent();
		String photo_url = extras.getStringExtra(EXTRA_PHOTO_URL);

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would put a second one in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container_V, PhotoFragment.newInstance(photo_url)).commit();
		}
	}

	public static void startPhoto(Context context, String photo_url) {
		Intent intent = new Intent(context, PhotoActivity.class);
		intent.putExtra(EXTRA_PHOTO_URL, photo_url);
		context.startActivity(intent);
	}
}

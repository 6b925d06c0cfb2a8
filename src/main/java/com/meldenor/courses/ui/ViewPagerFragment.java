/*
 * Adds a hidden shadow strip, space_normal wide and full height, to the end of the fragment's root
 * view, where subclasses can reach it through shadow_V and show it. The root view must be a
 * ViewGroup for the final cast to succeed.
 */
package com.meldenor.courses.ui;

import android.annotation.TargetApi;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.anddev.utils.APIUtils;
import com.meldenor.courses.R;

public class ViewPagerFragment extends AbstractFragment {

	protected View shadow_V;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Opaque dark gray on the left fading to fully transparent on the right.
		GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xFF444444, 0x00000000 });
		FragmentActivity activity = getActivity();
		shadow_V = new View(activity);
		shadow_V.setId(R.id.pager_shadow);
		shadow_V.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.space_normal), ViewGroup.LayoutParams.MATCH_PARENT));
		// setBackground only exists from Jelly Bean, so older devices use the deprecated
		// setBackgroundDrawable.
		if (APIUtils.SUPPORTS_JELLYBEAN) {
			shadow_V.setBackground(shadow);
		} else {
			shadow_V.setBackgroundDrawable(shadow);
		}
		shadow_V.setVisibility(View.GONE);
		((ViewGroup)view).addView(shadow_V);
	}

}

/*
 * Sets the spacing between ViewPager pages and a parallax transition in which the page to the
 * right slides at half speed under a fading shadow view.
 */
package com.meldenor.courses.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;
import com.meldenor.courses.R;

public class ViewPagerUtils {
	

	public static void prepareParalex(ViewPager pager_VP) {
		ViewPager.PageTransformer transformer = new ParalexTransformer();
		// true draws pages from last to first, so a page is drawn over the page arriving from its
		// right.
		pager_VP.setPageTransformer(true, transformer);
	}
	

    public static void prepareMargin(Context context, ViewPager pager_VP) {
    	pager_VP.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.space_normal));
    	pager_VP.setPageMarginDrawable(R.color.q_dark_3);        	
    }
    
    public static class ParalexTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
        	// Only pages at or to the right of the current one are shifted
        	if(position >= 0) {
        		final int w = view.getWidth();
        		// w/2 is integer division. For w = 1080 and position 0.5 the page shifts -270 px,
        		// so it moves half as far as its slot.
        		ViewHelper.setTranslationX(view, -w/2 * position); 
				
				// Each page root must be a ViewGroup that contains a pager_shadow view; otherwise
				// the cast or the lookup fails.
				View shadow_V = ((ViewGroup) view).findViewById(R.id.pager_shadow);

				shadow_V.setVisibility((position > 0.001 && position < 0.999) ? View.VISIBLE : View.GONE);
				// This shift is opposite to the page's own, so the shadow stays at the page's
				// unshifted position.
				ViewHelper.setTranslationX(shadow_V, w/2 * position);
				// Alpha ramps at the edges: position 0.02 gives 0.4 and 0.97 gives 0.6. Anywhere
				// from 0.05 to 0.95 it is 1.
				ViewHelper.setAlpha(shadow_V, position < 0.05 ? (position * 20) : (position > 0.95 ? ((1-position) * 20) : 1));
        	}
        }
    }
}

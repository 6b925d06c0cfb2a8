/*
 * Wraps DrawerLayout so callers deal only with the drawer on the start edge. isOpen, toggle and
 * closeDrawer all act on GravityCompat.START, and setListener adapts the layout's callbacks to a
 * two-method listener.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * The topics screen's drawer: a DrawerLayout whose drawer child slides in from the start edge.
 * Opening and closing are always animated.
 */
public class DrawerView extends DrawerLayout {

	public interface DrawerListener {
		public void onDrawerOpened();
		public void onDrawerClosed();
	}

	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(final DrawerListener listener) {
		// Replaces any listener set before. SimpleDrawerListener leaves the slide and state-change
		// callbacks empty, so only open and close reach the listener.
		setDrawerListener(new SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				listener.onDrawerOpened();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				listener.onDrawerClosed();
			}
		});
	}

	/**
	 * Looks only at the start edge, so a drawer on the end edge would be reported as closed.
	 */
	public boolean isOpen() {
		return isDrawerOpen(GravityCompat.START);
	}

	public void toggle(boolean animate) {
		if (isOpen()) {
			closeDrawer(animate);
		} else {
			openDrawer(GravityCompat.START);
		}
	}

	public void closeDrawer(boolean animate) {
		closeDrawer(GravityCompat.START);
	}
}

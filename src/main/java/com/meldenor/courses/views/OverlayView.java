/*
 * Dims its children with a dark translucent fill everywhere except inside a list of mask
 * rectangles, and can fade itself in. dispatchDraw paints the rectangles first, then floods the
 * canvas with SRC_OUT, which keeps the fill only where nothing was drawn, so each rectangle stays
 * a clear hole. The children are drawn on top afterwards. setMaskRects replaces the list and
 * requests a redraw.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class OverlayView extends FrameLayout {
	private final Paint paint = new Paint();
	private final List<Rect> maskList = new ArrayList<Rect>();

	public OverlayView(final Context context) {
		this(context, null);
	}
	
	public OverlayView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OverlayView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		ViewHelper.setAlpha(this, 0.99f);
		// The overlay starts out of layout and hidden; show() makes it visible as soon as the fade
		// starts.
		setVisibility(View.GONE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (final Rect rect : maskList) {
			canvas.drawRect(rect, paint);
		}
		canvas.drawColor(0xF5333333, PorterDuff.Mode.SRC_OUT);
		super.dispatchDraw(canvas);
	}
	
	public void setMaskRects(final List<Rect> maskRectList) {
		maskList.clear();
		maskList.addAll(maskRectList);
		invalidate();
	}
	
	public void show() {
		// The fade ends at 0.99, the same alpha the constructor sets.
		final ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 0.99f);
		overlayAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator anim) {
				setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationRepeat(final Animator anim) {}
			@Override public void onAnimationEnd(final Animator anim) {}
			@Override public void onAnimationCancel(final Animator anim) {}
		});
		overlayAnimator.start();
	}
	
	public void hide() {
	}
}

/*
 * Fills the frame with single-line subject labels in three depth levels and slides each label back
 * and forth horizontally without end. Each size change clears and rebuilds the labels, then starts
 * one animator per label. levelTextSizes links each label's text size back to its level, so the
 * animation pass can choose a speed per level without storing the level on the view. The animators
 * list holds every running animator so that a later size change or detachment can cancel them all
 * together.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anddev.utils.TypefaceCache;
import com.anddev.utils.TypefaceCache.TypefaceCode;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.meldenor.courses.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Background of subject names drifting sideways in three depth levels. Views and animators are
 * rebuilt on every size change; the old animators are cancelled then, and all of them once the
 * view leaves its window.
 */
public class LoginAnimView extends FrameLayout {
	private static final String [] texts = { 
			"Mathematics", 
			"Science", 
			"English",
			"Thai",
			"Biology",
			"Geography",
			"คณิตศาสตร์",
			"ภาษาอังกฤษ",
			"ภาษาไทย",
			"สังคมศึกษา",
			"วิทยาศาสตร์"
	};
	/**
	 * Keyed by text size and valued by level. Level 0 uses BASE_TEXT_SIZE, level 1 uses 0.6 of it
	 * and level 2 uses 0.36 of it, so the three keys differ.
	 */
	private final Map<Float, Integer> levelTextSizes = new HashMap<Float, Integer>();
	private float BASE_TEXT_SIZE = getResources().getDimension(R.dimen.text_enormous);
	private final List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();

	public LoginAnimView(final Context context) {
		this(context, null);
	}

	public LoginAnimView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LoginAnimView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The labels must exist before startAnimations runs, because it walks the current
		// children.
		createViews(w, h);
		startAnimations();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelAnimations();
	}

	private void createViews(final int w, final int h) {
		removeAllViews();
		levelTextSizes.clear();
		final Random rand = new Random();
		for (int level = 0; level < 3; level++) {
			final float textSize = BASE_TEXT_SIZE * (float)Math.pow(0.6, level);
			final float blockSize = BASE_TEXT_SIZE * 2.5f;
			// blockSize is the same for every level (2.5 base sizes), so each level gets the same
			// number of rows. A height under one block gives zero rows and no labels.
			final int count = (int)(h / blockSize);
			levelTextSizes.put(textSize, level); // for quick index lookup
			final float levelScale = 1f * (float)Math.pow(0.5, level);
			for (int i = 0; i < count; i++) {
				// Labels fade row by row down the view. With four rows, alpha runs 0.8, 0.575,
				// 0.35 and 0.125.
				final float alpha = 0.8f - 0.9f / count * i;
				final int marginLeft = (int)(w * rand.nextFloat());
				// Levels are offset vertically so their rows interleave: level 0 starts at 0,
				// level 1 half a block down, and level 2 half a block up plus its own text size.
				// Within its block, each label is centred by (blockSize - textSize) / 2.
				final int marginTop = (int)(
						(level == 0 ? 0 : level == 1 ? (blockSize / 2) : (- blockSize / 2 + textSize))
						+ i * blockSize 
						+ (blockSize - textSize) * 0.5f
				);
				addView(createView(marginLeft, marginTop, alpha, textSize));
			}
		}
	}
	
	private View createView(final int marginLeft, final int marginTop, final float alpha, final float textSize) {
		final TextView v = new TextView(getContext());
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(marginLeft, marginTop, 0, 0);
		v.setLayoutParams(params);
		v.setTextColor(getResources().getColor(R.color.text_inverse));
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		v.setText(texts[new Random().nextInt(texts.length) % texts.length]);
		v.setLines(1);
		v.setMaxLines(1);
		v.setTypeface(TypefaceCache.getTypeface(getContext(), TypefaceCode.ROBOTO_BOLD));
		ViewHelper.setAlpha(v, alpha);
		return v;
	}
	
	private void startAnimations() {
		// Cancelling first matters because a second size change would otherwise leave the previous
		// animators running on removed views.
		cancelAnimations();
		final Random rand = new Random();
		for (int i = 0; i < getChildCount(); i++) {
			final View view = getChildAt(i);
			// The target offset is 10% to 60% of the width, that is (0.2 to 1.2) × width / 2, in a
			// random direction.
			final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 
					(rand.nextBoolean() ? 1 : -1) * (0.2f + rand.nextFloat()) * (getMeasuredWidth() / 2));
			// Each level shortens the duration by one second: level 0 runs 8000 to 12999 ms per
			// pass and level 2 runs 6000 to 10999 ms. REVERSE repeat makes the label swing back
			// over the same span.
			animator.setDuration(8000 - 1000 * levelTextSizes.get(((TextView)view).getTextSize())
					+ rand.nextInt(5000));
			animator.setInterpolator(new LinearInterpolator());
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setRepeatMode(ObjectAnimator.REVERSE);
			animator.start();
			animators.add(animator);
		}
	}

	private void cancelAnimations() {
		for (ObjectAnimator animator : animators) {
			animator.cancel();
		}
		animators.clear();
	}
}

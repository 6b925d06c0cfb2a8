/*
 * Abstract base for the topic cards: it converts the dash and step sizes to pixels, prepares the
 * dashed line paint that subclasses stroke their connector paths with, and sets padding, corners,
 * shadow and minimum height. A pattern drawable is painted over the background colour, with its
 * bounds refreshed from bgRect whenever the size changes.
 */
package com.meldenor.courses.views.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.meldenor.courses.R;

public abstract class TopicCardView extends CardView {

	protected static final float DASH_SIZE_DP = 2f;
	protected static final float DASH_SEPARATOR_DP = DASH_SIZE_DP * 2f;
	protected static final float LINE_STEP_SIZE_DP = 8f;
	
	/**
	 * Shared by all instances and rewritten by every constructor from the current display metrics;
	 * subclass constructors read them after their super call.
	 */
	protected static float DASH_SIZE;
	protected static float DASH_SEPARATOR;
	protected static float LINE_STEP_SIZE;
	
	protected Drawable patternDrawable;
	
	protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public TopicCardView(Context context) {
		this(context, null);
	}
	public TopicCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopicCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		DASH_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DASH_SIZE_DP, getResources().getDisplayMetrics());
		DASH_SEPARATOR = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DASH_SEPARATOR_DP, getResources().getDisplayMetrics());
		LINE_STEP_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LINE_STEP_SIZE_DP, getResources().getDisplayMetrics());
		
		// Pattern drawn over the card background
		patternDrawable = getResources().getDrawable(R.drawable.bg_topic_card);
		
		linePaint.setColor(getResources().getColor(R.color.text_inverse));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(DASH_SIZE);
		// Dashes of 2 dp and gaps of 4 dp; at density 2 that is 4 px on and 8 px off, with the
		// stroke as wide as a dash.
		linePaint.setPathEffect(new DashPathEffect(new float[]{ DASH_SIZE, DASH_SEPARATOR }, 0));
		linePaint.setStrokeJoin(Paint.Join.MITER);
		
		final Resources r = getResources();
		
		final int padding = r.getDimensionPixelSize(R.dimen.space_normal);
		setPadding(padding, padding, padding, padding);
		setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics()));
		setShadow(r.getColor(R.color.q_dark_secondary_3), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics()), 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics()));
		setCardMinHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 176, r.getDisplayMetrics()));
	}

	@Override
	protected void onAfterBackgroundColorDraw(Canvas canvas) {
		super.onAfterBackgroundColorDraw(canvas);
		
		// Drawn between the background colour and the children, so the pattern sits under the text
		// and lines.
		patternDrawable.draw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// Reads bgRect after the superclass call, so the pattern follows the background rectangle
		// for the new size, truncated to whole pixels.
		patternDrawable.setBounds(new Rect(
				(int) bgRect.left, 
				(int) bgRect.top, 
				(int) bgRect.right, 
				(int) bgRect.bottom));
	}
	
}

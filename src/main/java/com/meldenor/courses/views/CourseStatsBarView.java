/*
 * Draws a list of values as vertical bars side by side across the full width. Each bar is filled
 * from the bottom up to its value, as a percent of the height, and painted in a second colour
 * above that. Both bind and size changes recompute the bar and separator widths, which onDraw then
 * uses to step from left to right.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.meldenor.courses.R;

import java.util.ArrayList;
import java.util.List;

public class CourseStatsBarView extends View {
	
	private static final float SEPARATOR_WIDTH_DP = 1;
	
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint topBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Values are read as percents of the view's height, so 100 reaches the top edge.
	 */
	private final List<Integer> statsList = new ArrayList<Integer>();
	
	private final float SEPARATOR_WIDTH;
	
	private float barWidth, separatorWidth;
	
	public CourseStatsBarView(Context context) {
		this(context, null);
	}
	
	public CourseStatsBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CourseStatsBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Resources res = getResources();
		SEPARATOR_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SEPARATOR_WIDTH_DP, res.getDisplayMetrics());
		
		barPaint.setColor(res.getColor(R.color.q_accent));
		barPaint.setStyle(Paint.Style.STROKE);
		
		topBarPaint.setColor(res.getColor(R.color.q_light_secondary));
		topBarPaint.setStyle(Paint.Style.STROKE);
		
	}
	
	// LAYOUT
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		updateValues(w, statsList.size());
	}
	
	// DRAW


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Each line is stroked as wide as a bar and centred on x, so the first centre sits half a
		// bar in from the left edge.
		float left = barWidth/2;
		
		float height = getMeasuredHeight();
		float heightPart = height/100;
		
		float top;
		
		for (Integer value : statsList) {
			top = height - value*heightPart;
			canvas.drawLine(left, height, left, top, barPaint);
			canvas.drawLine(left, top, left, 0, topBarPaint);
			left += barWidth + separatorWidth;
		}
		
	}
	
	// BINDER

	public void bind(List<Integer> statsList) {
		this.statsList.clear();
		this.statsList.addAll(statsList);
		
		updateValues(getMeasuredWidth(), this.statsList.size());

		invalidate();
	}

	private void updateValues(int w, int size) {
		if (size == 1) {
			this.barWidth = w;
		} else {
			// Separators sit only between bars: with w 300, 10 bars and a 2 px separator, 300 -
			// 9*2 = 282 leaves 28.2 px per bar.
			float realWidth = w - (size-1)*SEPARATOR_WIDTH;
			barWidth = realWidth / size;
			
			// The bars are too narrow for gaps, so separators are dropped and the bars share the
			// full width; for example, 100 px over 60 bars gives about 1.67 px each.
			if (barWidth <= 1) {
				this.barWidth = (float)w / size;
				
				this.separatorWidth = 0;
			}
			else {
				this.separatorWidth = SEPARATOR_WIDTH;
			}
		}
		barPaint.setStrokeWidth(barWidth);
		topBarPaint.setStrokeWidth(barWidth);
	}

}

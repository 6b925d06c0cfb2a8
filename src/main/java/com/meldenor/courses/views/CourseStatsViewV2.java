/*
 * Draws one bar per item across the full width, each with a horizontal average mark as wide as the
 * bar. Items whose first value is 100 switch to the finished colours. bind and size changes
 * recompute the bar width, and onDraw walks the items from left to right, setting new colours on
 * the shared paints before each bar.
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

public class CourseStatsViewV2 extends View {
	
	private static final float LINE_WIDTH_DP = 1.5f;
	private static final float BAR_SEPARATOR_WIDTH_DP = 1;
	

	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint lineAvgPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint topBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * onDraw reads three values from each array: [0] is compared to 100 to pick colours, [1] is
	 * the bar's height and [2] is the average mark's height, both as percents of the view's
	 * height.
	 */
	private final List<int[]> itemList = new ArrayList<int[]>();
	
	private final int COLOR_BAR;
	private final int COLOR_BAR_FINISHED;
	private final int COLOR_AVG;
	private final int COLOR_AVG_FINISHED;
	
	private final float LINE_WIDTH;
	private final float BAR_SEPARATOR_WIDTH;
	
	private float stepWidth;
	
	public CourseStatsViewV2(Context context) {
		this(context, null);
	}
	
	public CourseStatsViewV2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CourseStatsViewV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Resources res = getResources();
		
		COLOR_BAR = res.getColor(R.color.q_accent_secondary);
		COLOR_BAR_FINISHED = res.getColor(R.color.q_green_3);
		
		COLOR_AVG = res.getColor(R.color.q_accent_2);
		COLOR_AVG_FINISHED = res.getColor(R.color.q_green_dark);
		
		LINE_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LINE_WIDTH_DP, res.getDisplayMetrics());
		BAR_SEPARATOR_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BAR_SEPARATOR_WIDTH_DP, res.getDisplayMetrics());
		
		paint.setStyle(Paint.Style.STROKE);
		

		lineAvgPaint.setStyle(Paint.Style.STROKE);
		lineAvgPaint.setStrokeWidth(LINE_WIDTH);
		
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
		
		updateValues();
	}
	
	// DRAW


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float left = stepWidth/2;
		
		float height = getMeasuredHeight();
		float heightPart = height / 100;
		
		float avgHeight = height - LINE_WIDTH;
		float avgHeightPart = avgHeight / 100;
		
		int top;
		int avgTop;
		
		float lineOffset = LINE_WIDTH/2;
	
		int[] values;
		
		float separatorWidth = BAR_SEPARATOR_WIDTH;
		// Half the bar width, so the average mark runs from the bar's left edge to its right edge.
		float halfStepWidth = left;
		
		for (int i=0; i < itemList.size(); i++) {
			values = itemList.get(i);
			
			// Colours are set on the shared paints for each item, so each bar and its mark take
			// that item's own state.
			if (values[0] == 100) {
				paint.setColor(COLOR_BAR_FINISHED);
				
				lineAvgPaint.setColor(COLOR_AVG_FINISHED);
			}
			else {
				paint.setColor(COLOR_BAR);
				
				lineAvgPaint.setColor(COLOR_AVG);
			}
			
			
			top = (int)(height - values[1]*heightPart);
			canvas.drawLine(left, height, left, top, paint);
			canvas.drawLine(left, top, left, 0, topBarPaint);
			
			// The mark's range is inset by its own line width so it stays fully visible; for
			// height 96 and a 3 px line, a value of 50 gives 93 + 1.5 - 46.5 = 48, while 100 gives
			// 1.5 and 0 gives 94.5, cut to 1 and 94.
			avgTop = (int)(avgHeight + lineOffset - values[2]*avgHeightPart);
			canvas.drawLine(left - halfStepWidth, avgTop, left + halfStepWidth, avgTop, lineAvgPaint);
			
			left += stepWidth + separatorWidth;
		}
		
	}
	
	// BINDER

	public void bind(List<int[]> itemList) {
		this.itemList.clear();
		if (itemList != null)
			this.itemList.addAll(itemList);
		
		updateValues();

		invalidate();
	}

	private void updateValues() {
		int size = this.itemList.size();
		int w = getMeasuredWidth();
		if (size == 1) {
			this.stepWidth = w;
		} else {
			// Separators sit only between bars; with w 300, 5 items and a 2 px separator, each bar
			// gets (300 - 4*2) / 5 = 58.4 px.
			float realWidth = w - (size-1)*BAR_SEPARATOR_WIDTH;
			
			stepWidth = realWidth / size;
		}
		paint.setStrokeWidth(stepWidth);
		topBarPaint.setStrokeWidth(stepWidth);
		
	}

}

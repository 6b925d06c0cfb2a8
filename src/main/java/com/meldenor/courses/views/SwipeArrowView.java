/*
 * Draws a rightward swipe hint in one accent colour. It has a filled circle centred on the left
 * edge, so only its right half shows, a thick horizontal line, and a filled chevron head at the
 * right edge. onSizeChanged derives the circle radius from the height and builds the head path,
 * and onDraw uses both. Before the first size change the radius is 0.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.meldenor.courses.R;

public class SwipeArrowView extends View {

	private static final float LINE_WIDTH_DP = 6.0f;
	
	public final float LINE_WIDTH;
	public final float SPACE;
	
	public float CIRCLE_RADIUS = 0.0f;
	
	private final Paint fillPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private final Path headPath = new Path();
	
	public SwipeArrowView(Context context) {
		this(context, null, 0);
	}
	
	public SwipeArrowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public SwipeArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		
		Resources res = getResources();
		
		LINE_WIDTH = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 
			LINE_WIDTH_DP, 
			res.getDisplayMetrics());
		
		SPACE = res.getDimension(R.dimen.space_normal);
		
		final int color = res.getColor(R.color.q_accent_3);
		
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(color);
		
		strokePaint.setColor(color);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(LINE_WIDTH);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both spec sizes are taken as given whatever their mode, so wrap_content fills the space
		// the parent offers.
		setMeasuredDimension(
			MeasureSpec.getSize(widthMeasureSpec), 
			MeasureSpec.getSize(heightMeasureSpec));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// For example, a height of 48 px gives a radius of 24 and a head reaching 12 px above and
		// below the centre line.
		CIRCLE_RADIUS = h / 2.0f;
		
		float arrowHeadHeightHalf = CIRCLE_RADIUS / 2;
		// This is LINE_WIDTH times the square root of 2, the diagonal of a square of side
		// LINE_WIDTH. Each chevron arm is this wide horizontally, about 8.5 px for a 6 px line.
		float arrowHeadWith = (float) Math.sqrt(2.0f * LINE_WIDTH * LINE_WIDTH);
		
		headPath.reset();
		headPath.moveTo(w, CIRCLE_RADIUS);
		headPath.lineTo(w - arrowHeadHeightHalf, CIRCLE_RADIUS - arrowHeadHeightHalf);
		headPath.lineTo(w - arrowHeadHeightHalf - arrowHeadWith, CIRCLE_RADIUS - arrowHeadHeightHalf);
		headPath.lineTo(w - arrowHeadWith, CIRCLE_RADIUS);
		headPath.lineTo(w - arrowHeadHeightHalf - arrowHeadWith, CIRCLE_RADIUS + arrowHeadHeightHalf);
		headPath.lineTo(w - arrowHeadHeightHalf, CIRCLE_RADIUS + arrowHeadHeightHalf);
		headPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawCircle(0.0f, CIRCLE_RADIUS, CIRCLE_RADIUS, fillPaint);
		
		// The line starts SPACE to the right of the circle and ends LINE_WIDTH short of the edge,
		// which falls between the head's notch and its tip.
		canvas.drawLine(CIRCLE_RADIUS + SPACE, CIRCLE_RADIUS, 
			getMeasuredWidth() - LINE_WIDTH, CIRCLE_RADIUS, strokePaint);
		
		canvas.drawPath(headPath, fillPaint);
	}
	
}

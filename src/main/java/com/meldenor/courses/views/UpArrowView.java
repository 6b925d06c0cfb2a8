/*
 * Draws a 1 dp separator along the bottom edge that rises into an upward triangle at the centre,
 * with the triangle filled in a translucent colour. onSizeChanged builds the outline and fill
 * paths. onDraw paints the fill first so the outline lies on top.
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

public class UpArrowView extends View {

	private static final float LINE_WIDTH_DP = 1.0f;
	
	public final float LINE_WIDTH;
	
	private final Path path = new Path();
	private final Paint paint = new Paint();
	private final Path fillPath = new Path();
	private final Paint fillPaint = new Paint();
	
	public UpArrowView(Context context) {
		this(context, null, 0);
	}
	
	public UpArrowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public UpArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		
		Resources res = getResources();
		LINE_WIDTH = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 
			LINE_WIDTH_DP, 
			res.getDisplayMetrics());
		
		paint.setAntiAlias(true);
		paint.setColor(res.getColor(R.color.separator));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(LINE_WIDTH);
		
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(res.getColor(R.color.q_dark_3_transparent));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
			MeasureSpec.getSize(widthMeasureSpec), 
			MeasureSpec.getSize(heightMeasureSpec));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		float arrowHeadWith = (float) Math.sqrt(2.0f * LINE_WIDTH * LINE_WIDTH);
		
		// The stroke is centred on the path, so the base line at h minus half a stroke stays
		// inside the view.
		float strokeAdjustment = LINE_WIDTH / 2.0f;
		// This is half the triangle's base, and with the apex near the top the sides run at about
		// 45 degrees. For example, w = 200, h = 20 and a 2 px line give the points (0,19),
		// (82,19), (100,1.4), (118,19) and (200,19).
		float heightAdjustment = h - LINE_WIDTH;
		
		path.reset();
		path.moveTo(0, h - strokeAdjustment);
		// w / 2 is integer division, so on an odd width the apex sits half a pixel left of centre.
		path.lineTo(w / 2 - heightAdjustment, h - strokeAdjustment);
		path.lineTo(w / 2, arrowHeadWith / 2.0f);
		path.lineTo(w / 2 + heightAdjustment, h - strokeAdjustment);
		path.lineTo(w, h - strokeAdjustment);
		
		fillPath.reset();
		// The fill's base sits 1 px below the view, so the fill reaches under the outline's base
		// with no gap.
		fillPath.moveTo(w / 2 - heightAdjustment, h + 1);
		fillPath.lineTo(w / 2, arrowHeadWith / 2.0f);
		fillPath.lineTo(w / 2 + heightAdjustment, h + 1);
		fillPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawPath(fillPath, fillPaint);
		canvas.drawPath(path, paint);
	}
	
}

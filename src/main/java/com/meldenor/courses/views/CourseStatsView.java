/*
 * Draws two smooth curves of percent values, spaced evenly across the width: a main series over a
 * filled area, and an average series on top. bind and size changes both rebuild all three paths
 * from the stored lists and the measured size. onDraw only fills or strokes the finished paths,
 * fill first so the lines stay above it.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.meldenor.courses.R;

import java.util.ArrayList;
import java.util.List;

public class CourseStatsView extends View {
	
	private static final float FIRST_MULTIPLIER = 0.33f;
	/**
	 * The two factors add up to 1, so a control point can sit a third or two thirds of the way
	 * along a segment.
	 */
	private static final float SECOND_MULTIPLIER = 1-FIRST_MULTIPLIER;
	
	private static final float STROKE_WIDTH_DP = 1;
	
	private final Path path = new Path();
	private final Path bgPath = new Path();
	private final Path avgPath = new Path();
	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint avgPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final List<Integer> statsList = new ArrayList<Integer>();
	private final List<Integer> averageList = new ArrayList<Integer>();
	
	private final float STROKE_WIDTH;
	
	public CourseStatsView(Context context) {
		this(context, null);
	}
	
	public CourseStatsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CourseStatsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Resources res = getResources();
		STROKE_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP, res.getDisplayMetrics());
		
		paint.setColor(res.getColor(R.color.q_accent));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE_WIDTH);
		
		avgPaint.setColor(res.getColor(R.color.q_yellow));
		avgPaint.setStyle(Paint.Style.STROKE);
		avgPaint.setStrokeWidth(STROKE_WIDTH);
		
		bgPaint.setColor(res.getColor(R.color.q_accent_secondary_4));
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
		
		canvas.drawPath(bgPath, bgPaint);
		
		canvas.drawPath(path, paint);
		
		canvas.drawPath(avgPath, avgPaint);
	}
	
	// BINDER

	public void bind(List<Integer> statsList, List<Integer> averageList) {
		this.statsList.clear();
		this.statsList.addAll(statsList);
		
		this.averageList.clear();
		this.averageList.addAll(averageList);
		
		updateValues();
		
		invalidate();
	}
	
	private void updateValues() {
		
		makeBezierPaths(averageList, avgPath);
		
		makeBezierPaths(statsList, path);
		
		// The fill copies the main curve and closes it along the bottom edge, so it covers the
		// area under the curve.
		bgPath.set(path);
		bgPath.lineTo(getMeasuredWidth(), getMeasuredHeight());
		bgPath.lineTo(0, getMeasuredHeight());
		bgPath.close();
	}
	
	private void makeBezierPaths(List<Integer> valuesList, Path path) {
		path.reset();
		
		int size = valuesList != null ? valuesList.size() : 0;
		
		if (size > 1) {
			
			// Insetting by half the stroke keeps lines at 0 or 100 percent fully inside the view.
			float left = STROKE_WIDTH/2;
			float top = STROKE_WIDTH/2;
			float width = getMeasuredWidth() - STROKE_WIDTH;
			float height = getMeasuredHeight() - STROKE_WIDTH;
			float bottom = top + height;
			
			Point p1 = new Point();
			Point p2 = new Point();
			Point p3 = new Point();
			
			int n1,n2,n3;
			
			float heightPart = height/100;
			float widthPart = width / (size-1); 
			
			float x1,y1;
			float x2,y2;
			float x3,y3;
			x1 = left;
			y1 = bottom - valuesList.get(0)*heightPart;
			path.moveTo(x1, y1);
			for (int i=0;i<size; i++){
				n1 = i;
				// Past the end, the indices repeat the last one, so the final segments run flat at
				// the last value.
				n2 = i+1 < size ? i+1 : n1;
				n3 = i+2 < size ? i+2 : n2;
				
				x1 = left + i * widthPart ;
				y1 = bottom - valuesList.get(n1)*heightPart;
				
				x2 = x1 + widthPart;
				y2 = bottom - valuesList.get(n2)*heightPart;
				
				x3 = x2 + widthPart;
				y3 = bottom - valuesList.get(n3)*heightPart;
				
				// The control points sit two thirds of the way from point i to point i+1 and at
				// point i+1 itself, and the segment ends a third of the way from i+1 to i+2, so
				// the curve bends toward each data point rather than passing through it; with
				// widthPart 100 and points at x 0, 100 and 200, the first segment uses x near 67
				// and 100 and ends near 133.
				calc(x1, y1, x2, y2, p1, SECOND_MULTIPLIER);
				p2.set((int)x2, (int)y2);
				calc(x2, y2, x3, y3, p3, FIRST_MULTIPLIER);
				
				path.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
			}			
		}
	}
	
	private void calc(float x1, float y1, float x2, float y2, Point result, float multiplier) {
		float diffX = x2 - x1;
		float diffY = y2 - y1;
		
		// Point holds ints, so each control point is cut to a whole pixel.
		result.set((int)(x1 + diffX*multiplier), (int)(y1 + diffY*multiplier));
	}

}

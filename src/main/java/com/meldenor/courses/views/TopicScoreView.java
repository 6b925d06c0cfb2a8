/*
 * Draws a topic score as a pie wedge that grows clockwise from 12 o'clock in proportion to the
 * percentage, inside a thin full ring. bind stores the percentage, sets the wedge and ring colours
 * and requests a redraw. onSizeChanged fits the two ovals to the view, and onDraw paints the wedge
 * first and then the ring over it.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.meldenor.courses.R;

public class TopicScoreView extends View {

	private static final float STROKE_WIDTH_DP = 2.0f;
	
	/**
	 * No colour is set here, so the wedge uses the paint's default colour until bind gives a
	 * positive score. At 0 % the sweep is 0 and nothing is filled.
	 */
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint userAveragePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint averagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final RectF innerOval = new RectF();
	private final RectF outerOval = new RectF();
	
	private final float STROKE_WIDTH;
	
	private final int COLOR_BEST_SCORE;
	
	private final int COLOR_MAX_SCORE;
	
	private final int COLOR_EMPTY;
	
	private int completePercent = 0;

	public TopicScoreView(Context context) {
		this(context, null);
	}
	
	public TopicScoreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopicScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Resources res = getResources();
		
		STROKE_WIDTH = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			STROKE_WIDTH_DP,
			res.getDisplayMetrics());
		
		COLOR_BEST_SCORE = res.getColor(R.color.q_accent);
		
		COLOR_MAX_SCORE = res.getColor(R.color.q_green_3);
		
		COLOR_EMPTY = res.getColor(R.color.bg_secondary);
		
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(STROKE_WIDTH);
		
		userAveragePaint.setStyle(Paint.Style.STROKE);
		userAveragePaint.setStrokeWidth(STROKE_WIDTH);
		
		averagePaint.setStyle(Paint.Style.STROKE);
		averagePaint.setStrokeWidth(STROKE_WIDTH);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		float innerStartXY = STROKE_WIDTH;
		// The ring's stroke is centred on its oval, so a half-stroke inset keeps it inside the
		// view. The wedge is inset by a full stroke and then grown 1 px so it tucks under the
		// ring. For example, a 4 px stroke in a 100x100 view gives the ring (2,2,98,98) and the
		// wedge (3,3,97,97).
		float outerStartXY = STROKE_WIDTH / 2;
		
		innerOval.set(innerStartXY - 1, 
				innerStartXY - 1, 
				w - innerStartXY + 1, 
				h - innerStartXY + 1);
		
		outerOval.set(outerStartXY, 
				outerStartXY, 
				w - outerStartXY, 
				h - outerStartXY);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The wedge sweeps percent times 3.6 degrees from -90, so 25 % covers the top-right
		// quarter. useCenter true closes the arc into a pie slice.
		super.onDraw(canvas);
		
		// Draw the score in %.
		canvas.drawArc(innerOval, -90.0f, completePercent * 360.0f / 100.0f, 
				true, fillPaint);
		
		// Draw the stroke.
		canvas.drawArc(outerOval, -90.0f, 360.0f, false, strokePaint);
	}

	public void bind(int completePercent, int userAverage, int average) {
		this.completePercent = completePercent;
		
		// Only exactly 100 gets the max-score colour. For 0 or below only the ring colour changes,
		// and the wedge keeps its previous colour.
		if (completePercent == 100) {
			fillPaint.setColor(COLOR_MAX_SCORE);
			strokePaint.setColor(COLOR_MAX_SCORE);
		}
		else if (completePercent > 0) {
			strokePaint.setColor(COLOR_BEST_SCORE);
			fillPaint.setColor(COLOR_BEST_SCORE);
		}
		else {
			strokePaint.setColor(COLOR_EMPTY);
		}
		
		invalidate();
	}

}

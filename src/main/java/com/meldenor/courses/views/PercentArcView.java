/*
 * Draws a ring showing a percentage with the number written along it, two thinner inner arcs for
 * the seconds and minutes of an elapsed time, and that time as text across the middle.
 * onSizeChanged derives every radius and bounding rectangle from the smaller side of the view.
 * bind stores a percent and a time in milliseconds and turns them into sweep angles and strings.
 * Both paths call calcPercentValues and calcTimeValues, so the text geometry ends up right
 * whichever arrives first, size or data; onDraw only reads the stored fields.
 */
package com.meldenor.courses.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.anddev.utils.APIUtils;
import com.anddev.utils.TypefaceCache;
import com.meldenor.courses.R;

public class PercentArcView extends View {
	private static final int SIZE_BASE = 700;
	/**
	 * The ring width is a tenth of the square side, with that pixel count treated as dp: a 700 px
	 * side gives 70 dp.
	 */
	private static final float DONUT_WIDTH_BASE_DP = SIZE_BASE / 10f;

	/**
	 * A percent strictly between 40 and 70 (41 to 69) is drawn on a counterclockwise path; see
	 * calcPercentValues.
	 */
	private static final int PERCENT_FLIP_START = 40;
	private static final int PERCENT_FLIP_END = 70;

	private final RectF percentFullArcRect = new RectF();
	private final Paint percentFullArcPaint = new Paint();
	private final Paint percentArcPaint = new Paint();
	private final Paint percentArcLinePaint = new Paint();
	private int percentArcWidth = 0;
	private int percentArcInnerR = 0;
	private float percentArcSweepAngle = 0f;

	private final RectF percentTextArcRect = new RectF();
	private final Paint percentTextPaint = new Paint();
	private final Path percentTextPath = new Path();
	private float percentTextAngle = 0f;
	private String percentText = " ";

	private int percent = 0;

	private final RectF secondArcRect = new RectF();
	private final Paint secondArcPaint = new Paint();
	private float secondArcSweepAngle = 0f;
	private float secondArcWidth = 0f;

	private final RectF minuteArcRect = new RectF();
	private final Paint minuteArcPaint = new Paint();
	private float minuteArcSweepAngle = 0f;
	private float minuteArcWidth = 0f;
	private int minuteArcInnerR = 0;

	private final Path timeTextPath = new Path();
	private final Paint timeTextPaint = new Paint();
	private String timeText = " ";

	private int centerX = 0;
	private int centerY = 0;

	private final Paint tempPaint = new Paint();

	@TargetApi(11)
	public PercentArcView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if (APIUtils.SUPPORTS_HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		final Resources res = getResources();
		final float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, res.getDisplayMetrics());

		percentFullArcPaint.setAntiAlias(true);
		percentFullArcPaint.setStyle(Paint.Style.STROKE);
		percentFullArcPaint.setStrokeCap(Paint.Cap.BUTT);
		percentFullArcPaint.setColor(res.getColor(R.color.q_dark_secondary));

		percentArcPaint.setAntiAlias(true);
		percentArcPaint.setStyle(Paint.Style.STROKE);
		percentArcPaint.setStrokeCap(Paint.Cap.BUTT);
		percentArcPaint.setColor(res.getColor(R.color.q_accent));

		percentArcLinePaint.setAntiAlias(true);
		percentArcLinePaint.setStyle(Paint.Style.STROKE);
		percentArcLinePaint.setStrokeCap(Paint.Cap.ROUND);
		percentArcLinePaint.setColor(res.getColor(R.color.q_dark));
		percentArcLinePaint.setStrokeWidth(lineWidth);

		percentTextPaint.setAntiAlias(true);
		percentTextPaint.setColor(res.getColor(R.color.text_inverse));
		percentTextPaint.setTextAlign(Paint.Align.RIGHT);

		secondArcWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, res.getDisplayMetrics());
		secondArcPaint.setAntiAlias(true);
		secondArcPaint.setStyle(Paint.Style.STROKE);
		secondArcPaint.setStrokeCap(Paint.Cap.BUTT);
		secondArcPaint.setColor(res.getColor(R.color.q_accent_2));
		secondArcPaint.setStrokeWidth(secondArcWidth + 2.0f);

		minuteArcWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, res.getDisplayMetrics());
		minuteArcPaint.setAntiAlias(true);
		minuteArcPaint.setStyle(Paint.Style.STROKE);
		minuteArcPaint.setStrokeCap(Paint.Cap.BUTT);
		minuteArcPaint.setColor(res.getColor(R.color.q_accent_3));
		minuteArcPaint.setStrokeWidth(minuteArcWidth + 2.0f);

		timeTextPaint.setAntiAlias(true);
		timeTextPaint.setColor(res.getColor(R.color.text_primary));
		timeTextPaint.setTextAlign(Paint.Align.CENTER);
		timeTextPaint.setTypeface(TypefaceCache.getTypeface(context, TypefaceCache.TypefaceCode.ROBOTO_LIGHT));

		tempPaint.setAntiAlias(true);
		tempPaint.setStyle(Paint.Style.STROKE);
		tempPaint.setStrokeCap(Paint.Cap.BUTT);
		tempPaint.setColor(0xFFFF0000);
		tempPaint.setStrokeWidth(minuteArcWidth + 1.0f);
	}
	
	public PercentArcView(final Context context) {
		this(context, null);
	}
	
	public PercentArcView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Takes the spec sizes as given, whatever their mode, so the view fills all the space it
		// is offered.
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final int size = Math.min(w, h);

		centerX = w / 2;
		centerY = h / 2;

		percentArcWidth = (int)TypedValue.applyDimension(TypedValue
				.COMPLEX_UNIT_DIP, DONUT_WIDTH_BASE_DP * size / SIZE_BASE, getResources().getDisplayMetrics());
		percentArcPaint.setStrokeWidth(percentArcWidth);
		// The outer radius is size / 2, so the stroke's centre line lies at innerR + width / 2 and
		// the rectangle is size - width on a side. For example, w=800 and h=600 at density 1 give
		// size 600, width 60, inner radius 240 and a rectangle from (130,30) to (670,570) centred
		// on (400,300).
		percentArcInnerR = size / 2 - percentArcWidth;
		final int left = (w - size) / 2 + percentArcWidth / 2;
		final int top = (h - size) / 2 + percentArcWidth / 2;
		percentFullArcPaint.setStrokeWidth(percentArcWidth);
		percentFullArcRect.set(left, top, left + 2 * percentArcInnerR + percentArcWidth, 
				top + 2 * percentArcInnerR + percentArcWidth);
		calcPercentValues();

		// The second ring sits just inside the percent ring and the minute ring just inside that.
		// Each rectangle frames its stroke's centre line at innerR + width / 2.
		final int secondArcInnerR = (int)(percentArcInnerR - secondArcWidth);
		final int secondArcLeft = (int)(centerX - secondArcInnerR - secondArcWidth / 2f);
		final int secondArcTop = (int)(centerY - secondArcInnerR - secondArcWidth / 2f);
		secondArcRect.set(secondArcLeft, secondArcTop, secondArcLeft + 2 * secondArcInnerR + secondArcWidth, 
				secondArcTop + 2 * secondArcInnerR + secondArcWidth);

		minuteArcInnerR = (int)(secondArcInnerR - minuteArcWidth);
		final int minuteArcLeft = (int)(centerX - minuteArcInnerR - minuteArcWidth / 2f);
		final int minuteArcTop = (int)(centerY - minuteArcInnerR - minuteArcWidth / 2f);
		minuteArcRect.set(minuteArcLeft, minuteArcTop, minuteArcLeft + 2 * minuteArcInnerR + minuteArcWidth, 
				minuteArcTop + 2 * minuteArcInnerR + minuteArcWidth);
		calcTimeValues();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Percent
		canvas.drawArc(percentFullArcRect, percentArcSweepAngle - 91f, 362f - percentArcSweepAngle, false, percentFullArcPaint);
		canvas.drawArc(percentFullArcRect, -90f, percentArcSweepAngle, false, percentArcPaint);
		canvas.save();
		// Rotating about the centre by the sweep puts the divider at the end of the accent arc,
		// spanning the ring's width.
		canvas.rotate(percentArcSweepAngle, centerX, centerY);
		canvas.drawLine(centerX, centerY - percentArcInnerR - percentArcWidth, centerX, 
				centerY - percentArcInnerR, percentArcLinePaint);
		canvas.restore();
		// Percent Text
		percentTextPath.reset();
		percentTextPath.moveTo(centerX, percentTextArcRect.top);
		percentTextPath.arcTo(percentTextArcRect, -90f, percentTextAngle);
		canvas.drawTextOnPath(percentText, percentTextPath, 0f, 0f, percentTextPaint);
		// Second and minute
		canvas.drawArc(secondArcRect, -90f, secondArcSweepAngle, false, secondArcPaint);
		canvas.drawArc(minuteArcRect, -90f, minuteArcSweepAngle, false, minuteArcPaint);
		// A fixed line at 12 o'clock runs from the outer edge of the percent ring inward across
		// the second and minute rings.
		canvas.drawLine(centerX, centerY - percentArcInnerR - percentArcWidth, centerX, 
				centerY - percentArcInnerR + secondArcWidth + minuteArcWidth, percentArcLinePaint);
		// Time
		canvas.drawTextOnPath(timeText, timeTextPath, 0f, 0f, timeTextPaint);
	}

	public void bind(final int percent, final long time) {
		this.percent = percent;
		percentText = new StringBuilder(String.valueOf(percent)).append("%").toString();
		// For example, 75 gives 270 degrees.
		percentArcSweepAngle = ((float)360 * percent / 100);

		// For example, 125000 ms gives 125 s, second 5 (30°), minute 2 (12°), and text from
		// formatElapsedTime(125).
		final long seconds = time / 1000;
		final long second = seconds % 60L;
		final long minute = seconds / 60L;
		secondArcSweepAngle = ((float)360 * second / 60L);
		minuteArcSweepAngle = ((float)360 * minute / 60L);
		timeText = DateUtils.formatElapsedTime(seconds);

		calcPercentValues();
		calcTimeValues();
		invalidate();
	}
	
	private void calcPercentValues() {
		// The text height is half the ring width, and difference is half of the leftover space, so
		// the number sits mid-band. When not flipped, the baseline is at innerR + difference and
		// the glyphs rise outward. When flipped, the path runs counterclockwise and the glyphs
		// face inward, so the radius grows by the text height to keep them in the same band.
		percentTextPaint.setTextSize(percentArcWidth * 0.5f);
		final Rect bounds = new Rect();
		final boolean isFlipped = (percent > PERCENT_FLIP_START && percent < PERCENT_FLIP_END);
		percentTextPaint.getTextBounds(percentText, 0, percentText.length(), bounds);
		final int textHeight = bounds.height();
		final int difference = (percentArcWidth - textHeight) / 2;
		final int x = centerX - percentArcInnerR - difference - (isFlipped ? textHeight : 0);
		final int y = centerY - percentArcInnerR - difference - (isFlipped ? textHeight : 0);
		percentTextArcRect.set(x, y, 
				x + 2 * (difference + percentArcInnerR + (isFlipped ? textHeight : 0)), 
				y + 2 * (difference + percentArcInnerR + (isFlipped ? textHeight : 0)));
		final float r = centerY - percentTextArcRect.top;
		final double circumference = 2.0f * r * Math.PI;
		final int textWidth = bounds.width();
		// This is the angle the text spans at radius r: a 40 px wide string at r = 270 covers
		// about 8.5 degrees.
		final float angle = (float)(textWidth * 360 / circumference);
		// Right-aligned text ends at the path end. When not flipped, 75% (270°) gives a path to
		// 268°, ending the number 2° before the arc end. At 2% (7.2°) the arc is too short, so the
		// path runs to 17.7° and the number sits just past the arc. When flipped, the negative
		// angle ends the path at clockwise position sweep - 4 - angle, so the text ends 4° before
		// the arc end.
		percentTextAngle = isFlipped ? 
				(percentArcSweepAngle - 360f - 4.0f - angle) : 
					(percentArcSweepAngle - 4.0f > angle ? percentArcSweepAngle - 2.0f : percentArcSweepAngle + angle + 2.0f);
	}
	
	private void calcTimeValues() {
		// Uses a horizontal chord of the minute ring's inner circle at 65 degrees from vertical.
		// An inner radius of 200 gives half width 181, half height 84 and a text size of about 92.
		final int timeTexHalfWidth = (int)(Math.sin(Math.toRadians(65)) * (minuteArcInnerR)); 
		final int timeTextHalfHeight = (int)(Math.cos(Math.toRadians(65)) * (minuteArcInnerR));
		timeTextPaint.setTextSize(timeTextHalfHeight * 2 * 0.55f);
		final Rect bounds = new Rect();
		timeTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
		// The baseline sits below the centre by halfHeight minus half the text height, and centred
		// alignment places the string on centerX.
		final int timeTextY = centerY + timeTextHalfHeight - bounds.height() / 2;
		timeTextPath.reset();
		timeTextPath.moveTo(centerX - timeTexHalfWidth, timeTextY);
		timeTextPath.lineTo(centerX + timeTexHalfWidth, timeTextY);
	}
}

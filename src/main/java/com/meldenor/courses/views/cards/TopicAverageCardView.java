/*
 * Shows a topic's average score as a card: a text block in the left half and, in the right half, a
 * ring whose bright arc covers the score's share of a circle, with the percentage in its middle.
 * bind sets the text, arc angle and label, and updateSizes turns the measured card size into the
 * connector path, ring oval and label position, running again from onSizeChanged.
 * measureContentHeight and onLayout size the text and centre it vertically, and dispatchDraw
 * paints the path, ring and label over it.
 */
package com.meldenor.courses.views.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.anddev.utils.TypefaceCache;
import com.meldenor.courses.R;
import com.meldenor.courses.utils.CustomTagHandler;

public class TopicAverageCardView extends TopicCardView {
	
	/**
	 * Share of the card width given to the text; the connector also ends at this x.
	 */
	protected static final float WIDTH_RATIO = 0.5f;
	
	protected final Path linePath = new Path();
	
	protected final RectF oval = new RectF();
	protected final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint arcInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	protected float sweepAngle = 0;
	
	protected final Paint percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Null until bind, and dispatchDraw skips the label while it is empty.
	 */
	protected String percentText;
	protected float percentCenterX, percentCenterY;
	
	protected TextView average_TV;
	
	public TopicAverageCardView(Context context) {
		this(context, null);
	}
	public TopicAverageCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopicAverageCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Circle
		arcPaint.setColor(getResources().getColor(R.color.text_inverse));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
		
		// Inner circle
		arcInnerPaint.setColor(getResources().getColor(R.color.text_inverse));
		arcInnerPaint.setStyle(Paint.Style.STROKE);
		arcInnerPaint.setAlpha(100);
		// DASH_SIZE is a static already set by the TopicCardView constructor through the super
		// call, so the faint ring matches the dash thickness.
		arcInnerPaint.setStrokeWidth(DASH_SIZE);
		
		// Percent text
		percentPaint.setColor(getResources().getColor(R.color.text_inverse));
		percentPaint.setTextSize(getResources().getDimension(R.dimen.text_large) * 1.5f);
		percentPaint.setTextAlign(Paint.Align.CENTER);
		percentPaint.setTypeface(TypefaceCache.getTypeface(context, TypefaceCache.TypefaceCode.ROBOTO_BOLD));
		
		final int padding = getResources().getDimensionPixelSize(R.dimen.space_large);
		setCardBackgroundColor(getResources().getColor(R.color.q_dark_secondary));
		// Removes the shadow size from the inherited side padding and uses space_large above and
		// below; the text view reuses the new left padding on both of its sides.
		setPadding(getPaddingLeft() - getShadowSizeLeft(), padding, getPaddingRight() - getShadowSizeRight(), padding);
		
		average_TV = new TextView(context);
		average_TV.setTextColor(getResources().getColor(R.color.text_inverse));
		average_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
		average_TV.setPadding(getPaddingLeft(), 0, getPaddingLeft(), 0);
		average_TV.setTypeface(TypefaceCache.getTypeface(context, TypefaceCache.TypefaceCode.ROBOTO_LIGHT));
		addView(average_TV);
	}
	
	/**
	 * Binds the correct data to the Views.
	 * @param numUsers the total number of users.
	 * @param averageScore the average score.
	 */
	public void bind(int numUsers, int averageScore) {
		average_TV.setText(Html.fromHtml(getContext().getString(R.string.f_x_scored_avg, numUsers, averageScore), null, new CustomTagHandler(getContext())));
		// A score of 75 gives 0.75 * 360 = 270 degrees.
		sweepAngle = ((float) averageScore / 100) * 360;
		percentText = new StringBuilder().append(averageScore).append("%").toString();
		
		updateSizes();
		invalidate();
	}
	
	protected void updateSizes() {
		// Before the first measure the width is 0 and nothing is built; onSizeChanged fills the
		// geometry once a size exists, and bind recomputes it after that.
		if (getMeasuredWidth() != 0) {
			final float cardWidth = getMeasuredCardWidth();
			final float cardHeight = getMeasuredCardHeight();
			final float scaledCardWidth = cardWidth * WIDTH_RATIO;
			// The connector drops one step at a quarter of the width, slants a step right, runs
			// across to one step short of half the width, slants down and falls to the bottom; a
			// 400 px card gives x = 100 to 200 past the left shadow.
			final float startX =  getShadowSizeLeft() + cardWidth * 0.25f;
			final float endX =  getShadowSizeLeft() + scaledCardWidth;
			linePath.reset();
			linePath.moveTo(startX, getShadowSizeTop());
			linePath.lineTo(startX, getShadowSizeTop() + LINE_STEP_SIZE);
			linePath.lineTo(startX + LINE_STEP_SIZE, getShadowSizeTop() + LINE_STEP_SIZE * 2);
			linePath.lineTo(endX - LINE_STEP_SIZE, getShadowSizeTop() + LINE_STEP_SIZE * 2);
			linePath.lineTo(endX, getShadowSizeTop() + LINE_STEP_SIZE * 3);
			linePath.lineTo(endX, getShadowSizeTop() + cardHeight);
			
			// Half the smaller of the right region's width and the card height, less the arc
			// stroke and space_normal, so the thick stroke centred on the oval stays inside the
			// region.
			final float radius = Math.min(cardWidth - scaledCardWidth, cardHeight) / 2 - arcPaint.getStrokeWidth() - getResources().getDimension(R.dimen.space_normal);
			
			final float centerX = getShadowSizeLeft() + scaledCardWidth + (cardWidth - scaledCardWidth) / 2f;
			final float centerY = getShadowSizeTop() + cardHeight / 2f;
			oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
			
			final Rect bounds = new Rect();
			percentPaint.getTextBounds("W", 0, 1, bounds);
			percentCenterX = centerX;
			// drawText positions the baseline, so lowering it by half the height of W centres the
			// label on the ring.
			percentCenterY = centerY + bounds.height() / 2;
		}
	}
	
	@Override
	protected int measureContentHeight(int width, int heightMeasureSpec) {
		average_TV.measure(MeasureSpec.makeMeasureSpec((int) (width * WIDTH_RATIO), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return average_TV.getMeasuredHeight();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		
		updateSizes();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int averageL = getPaddingLeft();
		int averageT = getShadowSizeTop() + (getMeasuredCardHeight() - average_TV.getMeasuredHeight()) / 2;
		int averageR = averageL + average_TV.getMeasuredWidth();
		int averageB = averageT + average_TV.getMeasuredHeight();
		average_TV.layout(averageL, averageT, averageR, averageB);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so the shapes paint over the text view.
		super.dispatchDraw(canvas);
		
		// Long line
		canvas.drawPath(linePath, linePaint);

		// Circle
		canvas.drawArc(oval, -90, 360, false, arcInnerPaint);
		// Starting at -90 degrees begins the arc at the top, and it overlays the faint full ring
		// drawn just before.
		canvas.drawArc(oval, -90, sweepAngle, false, arcPaint);
		
		if (!TextUtils.isEmpty(percentText)) {
			canvas.drawText(percentText, percentCenterX, percentCenterY, percentPaint);
		}
	}
	
}

/*
 * Shows a fixed challenge caption on an accent-coloured card, with a dashed connector that ends in
 * a filled arrowhead at the card bottom. The text is set once in the constructor;
 * measureContentHeight sizes it to three quarters of the width and onLayout centres it vertically
 * at the left shadow edge. updateSizes rebuilds the connector and arrow paths from the measured
 * card size whenever onSizeChanged fires, and dispatchDraw paints them over the children.
 */
package com.meldenor.courses.views.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.anddev.utils.TypefaceCache;
import com.meldenor.courses.R;
import com.meldenor.courses.utils.CustomTagHandler;

public class TopicChallengeCardView extends TopicCardView {
	
	/**
	 * The caption gets three quarters of the width, and the connector ends at that same x.
	 */
	protected static final float WIDTH_RATIO = 0.75f;

	protected final Path linePath = new Path();
	
	protected final Path trianglePath = new Path();
	/**
	 * Default fill style, so the closed triangle is painted solid.
	 */
	protected final Paint		 trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	protected TextView challenge_TV;
	
	public TopicChallengeCardView(Context context) {
		this(context, null);
	}
	public TopicChallengeCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopicChallengeCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		trianglePaint.setColor(getResources().getColor(R.color.text_inverse));
		setCardBackgroundColor(getResources().getColor(R.color.q_accent));
		
		challenge_TV = new TextView(context);
		challenge_TV.setTextColor(getResources().getColor(R.color.text_inverse));
		challenge_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_huge));
		// Equal padding on all sides, taken from the base class's space_normal left padding.
		challenge_TV.setPadding(getPaddingLeft(), getPaddingLeft(), getPaddingLeft(), getPaddingLeft());
		challenge_TV.setTypeface(TypefaceCache.getTypeface(context, TypefaceCache.TypefaceCode.ROBOTO_LIGHT));
		challenge_TV.setText(Html.fromHtml(getContext().getString(R.string.l_challenge), null, new CustomTagHandler(getContext())));
		addView(challenge_TV);
	}
	
	protected void updateSizes() {
		if (getMeasuredWidth() != 0) {
			final float cardWidth = getMeasuredCardWidth();
			final float cardHeight = getMeasuredCardHeight();
			final float scaledCardWidth = cardWidth * WIDTH_RATIO;
			// Same stepped route as the average card, but from half to three quarters of the
			// width; a 400 px card gives x = 200 to 300.
			final float startX =  getShadowSizeLeft() + cardWidth * 0.5f;
			final float endX =  getShadowSizeLeft() + scaledCardWidth;
			linePath.reset();
			linePath.moveTo(startX, getShadowSizeTop());
			linePath.lineTo(startX, getShadowSizeTop() + LINE_STEP_SIZE);
			linePath.lineTo(startX + LINE_STEP_SIZE, getShadowSizeTop() + LINE_STEP_SIZE * 2);
			linePath.lineTo(endX - LINE_STEP_SIZE, getShadowSizeTop() + LINE_STEP_SIZE * 2);
			linePath.lineTo(endX, getShadowSizeTop() + LINE_STEP_SIZE * 3);
			linePath.lineTo(endX, getShadowSizeTop() + cardHeight);
			
			// Arrow
			final float triangleSize = cardWidth / 2 / 3 ;
			
			trianglePath.reset();
			// The base corners sit half the size either side of endX on the bottom edge and the
			// apex half the size above it, so the triangle points up and the connector's lower end
			// runs into it; 60 px gives a 60 px base and a 30 px height.
			trianglePath.moveTo(endX + triangleSize / 2, getShadowSizeTop() + cardHeight);
			trianglePath.lineTo(endX, getShadowSizeTop() + cardHeight - triangleSize / 2);
			trianglePath.lineTo(endX - triangleSize / 2, getShadowSizeTop() + cardHeight);
			trianglePath.close();
		}
	}
	
	@Override
	protected int measureContentHeight(int width, int heightMeasureSpec) {
		challenge_TV.measure(MeasureSpec.makeMeasureSpec((int) (width * WIDTH_RATIO), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return challenge_TV.getMeasuredHeight();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		
		updateSizes();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Placed at the shadow edge; the text view's own padding supplies the inset from there.
		int challengeL = getShadowSizeLeft();
		int challengeT = getShadowSizeTop() + (getMeasuredCardHeight() - challenge_TV.getMeasuredHeight()) / 2;
		int challengeR = challengeL + challenge_TV.getMeasuredWidth();
		int challengeB = challengeT + challenge_TV.getMeasuredHeight();
		challenge_TV.layout(challengeL, challengeT, challengeR, challengeB);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so the connector and arrow paint over the caption.
		super.dispatchDraw(canvas);
		
		// Long line
		canvas.drawPath(linePath, linePaint);

		// Arrow
		canvas.drawPath(trianglePath, trianglePaint);
	}
	
}

/*
 * Draws a topic card that tiles a question count across a tilted strip on the left and shows a
 * fixed formatted label in a TextView beside the strip. It reuses the strip ratio and 45-degree
 * angle from TopicDifficultyCardView and follows the same flow: bind stores the count and label,
 * updateSizes caches the geometry once the view is measured, measureContentHeight sizes the card
 * to the label, and onLayout centres the label beside the strip. dispatchDraw clips, rotates and
 * tiles the count through drawText and drawTextLine. The background colour is fixed, and the
 * repeated copies are semi-transparent around one opaque central copy.
 */
package com.meldenor.courses.views.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.anddev.utils.TypefaceCache;
import com.anddev.utils.TypefaceCache.TypefaceCode;
import com.meldenor.courses.R;
import com.meldenor.courses.utils.CustomTagHandler;

public class TopicQuestionsCardView extends TopicCardView {

	
	// Colors and styles
	protected static float TEXT_VERTICAL_SPACING;
	/**
	 * Row and column gaps in pixels, static and reassigned by each constructor; they are separate
	 * from TopicDifficultyCardView's fields of the same names and smaller (6 dp and 8 dp).
	 */
	protected static float TEXT_HORIZONTAL_SPACING;
	/**
	 * Both paints share the same bold face and size; textPaint's alpha of 100 out of 255 fades
	 * every copy except the central one.
	 */
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textBoldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	// Shapes size and coord
	protected float textCenterY;
	/**
	 * Geometry cached by updateSizes for dispatchDraw, with the same meaning as in
	 * TopicDifficultyCardView.
	 */
	protected float textBoxCenterY;
	protected float textBoxCenterX;
	protected float textBoxWidth;
	protected float textBoxHeight;
	protected float lineX;
	protected float lineYStart;
	protected float lineYEnd;
	protected int textWidth;
	protected int textHeight;
	
	/**
	 * Decimal form of the bound count; it is null until bind runs, and nothing is tiled while it
	 * is empty.
	 */
	protected String text = null;
	
	protected TextView questions_TV;

	//------------------------------------------------------------------------------------------------------
	//
	//	Constructors
	//
	//------------------------------------------------------------------------------------------------------

    public TopicQuestionsCardView(final Context context) {
        this(context, null);
    }
    
    public TopicQuestionsCardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TopicQuestionsCardView(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        
        // At a density of 2, 6 dp and 8 dp become 12 px and 16 px.
        TEXT_VERTICAL_SPACING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        TEXT_HORIZONTAL_SPACING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        
        // Set paints attributes
        textPaint.setColor(getResources().getColor(R.color.text_inverse));
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_enormous));
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTypeface(TypefaceCache.getTypeface(context, TypefaceCode.ROBOTO_BOLD));
        textPaint.setAlpha(100);
		textBoldPaint.setColor(getResources().getColor(R.color.text_inverse));
		textBoldPaint.setTextSize(getResources().getDimension(R.dimen.text_enormous));
		textBoldPaint.setTextAlign(Align.CENTER);
		textBoldPaint.setTypeface(TypefaceCache.getTypeface(context, TypefaceCode.ROBOTO_BOLD));
        
        setCardBackgroundColor(getResources().getColor(R.color.q_accent_2));
		
        questions_TV = new TextView(context);
        questions_TV.setTextColor(getResources().getColor(R.color.text_inverse));
        questions_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_huge));
        // Every side uses the card's left padding, so the label gets the same inset above and
        // below as at its sides.
        questions_TV.setPadding(
        		getPaddingLeft(),
        		getPaddingLeft(),
        		getPaddingLeft(),
        		getPaddingLeft());
        questions_TV.setTypeface(TypefaceCache.getTypeface(context, TypefaceCode.ROBOTO_LIGHT));
        // With a multiplier of 0, each line's height is just the added amount, twice the
        // text_large dimension, whatever the text_huge font size.
        questions_TV.setLineSpacing(getResources().getDimension(R.dimen.text_large) * 2f, 0);
        addView(questions_TV);
    }

    //------------------------------------------------------------------------------------------------------
	//
	//	Public methods
	//
	//------------------------------------------------------------------------------------------------------

	public void bind(final int numberOfQuestions) {
		// Zero and negative counts are tiled like any other number; for example -3 tiles "-3".
		text = String.valueOf(numberOfQuestions);
		// The label comes from a single string resource and does not contain the count, which
		// appears only in the strip.
		questions_TV.setText(Html.fromHtml(getContext().getString(R.string.l_questions_in_topic), null, new CustomTagHandler(getContext())));
    
		// invalidate redraws the strip with the new text metrics; if the view is not measured yet,
		// updateSizes does nothing and onSizeChanged fills the fields later.
		updateSizes();
		invalidate();
    }
    
    //------------------------------------------------------------------------------------------------------
	//
	//	Protected
	//
	//------------------------------------------------------------------------------------------------------
    
    /**
	 * Sizes and offsets used for drawing objects are computed when size or text changes, reducing
	 * the work done in the {@link #dispatchDraw(Canvas)} method.
	 */
	protected void updateSizes() {
		
		if (getMeasuredWidth() == 0) {
			// The view has not been measured yet.
			return;
		}
		
		// Uses the difficulty card's ratio so both kinds of card have the same strip.
		final float rectWidth = getMeasuredCardWidth() * TopicDifficultyCardView.WIDTH_RATIO;
		final float rectHeight = getMeasuredCardHeight();
		
		textBoxCenterX = getShadowSizeLeft() + rectWidth / 2;
		textBoxCenterY = getShadowSizeTop() + rectHeight / 2;
		 
		// Same 45-degree bounding box as the difficulty card: a 100 × 200 px strip yields about
		// 212 × 212 px.
		textBoxHeight = (float) Math.cos(TopicDifficultyCardView.TEXT_ROTATION_RAD) * rectHeight + (float) Math.cos((Math.PI/2) - TopicDifficultyCardView.TEXT_ROTATION_RAD) * rectWidth;
		textBoxWidth = (float) Math.sin(TopicDifficultyCardView.TEXT_ROTATION_RAD) * rectHeight + (float) Math.sin((Math.PI/2) - TopicDifficultyCardView.TEXT_ROTATION_RAD) * rectWidth;
		
		lineX = getShadowSizeLeft() + rectWidth;
		lineYStart = getShadowSizeTop();
		lineYEnd = lineYStart + rectHeight;
		
		if (!TextUtils.isEmpty(text)) {
			final Rect textBound = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), textBound);
			
			textWidth = textBound.width();
			textHeight = textBound.height();
			textCenterY = textBoxCenterY + (textBound.height() / 2);
		}
	}
    
    @Override
    protected int measureContentHeight(final int width, final int heightMeasureSpec) {
    	
    	// The label width is the card width minus the quarter-width strip, so 400 px leaves 300
    	// px.
    	final float stripWidth = width * TopicDifficultyCardView.WIDTH_RATIO;
    	
    	questions_TV.measure(
    			MeasureSpec.makeMeasureSpec((int) (width - stripWidth), MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    	
    	return questions_TV.getMeasuredHeight();
    }
    
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        updateSizes();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    	
    	final int contentL = (int) (getShadowSizeLeft() + getMeasuredCardWidth() * TopicDifficultyCardView.WIDTH_RATIO);
    	// Centres the label vertically within the card height, below the shadow inset.
    	final int contentT = getShadowSizeTop() + ((getMeasuredCardHeight() - questions_TV.getMeasuredHeight()) / 2);

    	questions_TV.layout(contentL, contentT, contentL + questions_TV.getMeasuredWidth(), contentT + questions_TV.getMeasuredHeight());
    }
    
    @Override
	protected void dispatchDraw(final Canvas canvas) {
		// The divider and the tiles are drawn after the children.
		super.dispatchDraw(canvas);
		
		// Draw vertical line between the rotated text area and the content
		canvas.drawLine(lineX, lineYStart, lineX, lineYEnd, linePaint);
		
		if (!TextUtils.isEmpty(text)) {
			// Clip to the text area and rotate the canvas in order to draw the text with the correct angle
			canvas.save();
			// The clip is applied before the rotation so it stays the upright strip; restore
			// removes both afterwards.
			canvas.clipRect(getShadowSizeLeft(),
					getShadowSizeTop(),
					getShadowSizeLeft() + getMeasuredCardWidth() * TopicDifficultyCardView.WIDTH_RATIO,
					getShadowSizeTop() + getMeasuredCardHeight());
			canvas.rotate((float) -Math.toDegrees(TopicDifficultyCardView.TEXT_ROTATION_RAD), textBoxCenterX, textBoxCenterY);
			drawText(canvas);
			canvas.restore();
		}
	}
	
	/**
	 * Function that draw the text according to the rectangle size and text size. 
	 * 
	 * @param canvas the canvas to draw on
	 */
	protected void drawText(final Canvas canvas) {
		
		// Extent of the rotated bounding box, which the row and column positions are tested
		// against.
		final float left = (textBoxCenterX - textBoxWidth / 2);
		final float top = (textBoxCenterY - textBoxHeight / 2);
		final float right = (textBoxCenterX + textBoxWidth / 2);
		final float bottom = (textBoxCenterY + textBoxHeight / 2);
		
		float currentCenterY;
		float rowCenterY;
		
		// Draw central text
		drawTextLine(canvas, text, textWidth, textBoxCenterX, textCenterY, left, right, true);
		
		// Update current center
		currentCenterY = textCenterY - textHeight / 2 - TEXT_VERTICAL_SPACING;
		// Here currentCenterY is the position tested against top or bottom, and rowCenterY the
		// baseline of the next row, as in TopicDifficultyCardView. Each row moves by
		// textHeight + TEXT_VERTICAL_SPACING.
		rowCenterY = textCenterY - textHeight - TEXT_VERTICAL_SPACING;
		
		// Draw each line up
		while (currentCenterY > top) {
			// Trace with baseline 100, height 40 and spacing 12: the tested y of 68 draws a row at
			// 48, then the tested y of -4 stops the loop unless top is lower.
			drawTextLine(canvas, text, textWidth, textBoxCenterX, rowCenterY, left, right, false);
			currentCenterY = rowCenterY - textHeight - TEXT_VERTICAL_SPACING;
			rowCenterY += -textHeight - TEXT_VERTICAL_SPACING;
		}
		
		// Update current center
		currentCenterY = textCenterY + textHeight / 2 + TEXT_VERTICAL_SPACING;
		rowCenterY = textCenterY + textHeight + TEXT_VERTICAL_SPACING;
		
		// Draw each line down
		while (currentCenterY < bottom) {
			// Rows below the centre mirror the upward loop until the tested y reaches bottom.
			drawTextLine(canvas, text, textWidth, textBoxCenterX, rowCenterY, left, right, false);
			currentCenterY = rowCenterY + textHeight + TEXT_VERTICAL_SPACING;
			rowCenterY += textHeight + TEXT_VERTICAL_SPACING;
		}
	}
	
	/**
	 * Draws one row centred at textCenterX with copies stepping textWidth +
	 * TEXT_HORIZONTAL_SPACING left and right; only a central call draws its middle copy with the
	 * opaque paint, and copies past the strip are cut off by the clip.
	 */
	protected void drawTextLine(final Canvas canvas, final String text, final int textWidth, final float textCenterX, float centerY, final float left, final float right, final boolean central) {
		
		// Draw central text
		canvas.drawText(text, textCenterX, centerY, central ? textBoldPaint : textPaint);
		
		// Update current center
		float currentCenterX = textCenterX - textWidth / 2 - TEXT_HORIZONTAL_SPACING;
		// centerX is the x where the next copy is drawn, and currentCenterX is compared
		// with left and right.
		float centerX = textCenterX - textWidth - TEXT_HORIZONTAL_SPACING;
		
		// Draw each copy of the text to the left
		while (currentCenterX > left) {
			// Trace with width 50, spacing 16, centre 100 and left 0: the tested x of 59 draws a
			// copy at 34, then the tested x of -7 stops the loop.
			canvas.drawText(text, centerX, centerY, textPaint);
			currentCenterX = centerX - textWidth / 2 - TEXT_HORIZONTAL_SPACING;
			centerX += -textWidth - TEXT_HORIZONTAL_SPACING;
		}
		
		// Update current center
		currentCenterX = textCenterX + textWidth / 2 + TEXT_HORIZONTAL_SPACING;
		centerX = textCenterX + textWidth + TEXT_HORIZONTAL_SPACING;
		
		// Draw each copy of the text to the right
		while (currentCenterX < right) {
			// Copies to the right mirror the left loop until the tested x reaches right.
			canvas.drawText(text, centerX, centerY, textPaint);
			currentCenterX = centerX + textWidth / 2 + TEXT_HORIZONTAL_SPACING;
			centerX += textWidth + TEXT_HORIZONTAL_SPACING;
		}
	}
}

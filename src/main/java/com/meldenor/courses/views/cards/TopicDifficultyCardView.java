/*
 * Draws a topic card whose background colour and message depend on a difficulty score. A narrow
 * strip on the left is filled with a repeated keyword tilted by 45 degrees, and the full message
 * sits in a TextView to the right of the strip. bind picks the colour and a random phrase, keeps
 * the phrase's q_bold span as the keyword, then recomputes the geometry. updateSizes caches every
 * coordinate so that dispatchDraw only reads fields, and it runs only once the view has a measured
 * width, so onSizeChanged repeats it after the first measure. measureContentHeight sizes the card
 * to the TextView, onLayout centres the TextView beside the strip, and dispatchDraw clips, rotates
 * and tiles the keyword through drawText and drawTextLine.
 */
package com.meldenor.courses.views.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.anddev.utils.TypefaceCache;
import com.anddev.utils.TypefaceCache.TypefaceCode;
import com.meldenor.courses.R;
import com.meldenor.courses.utils.CustomTagHandler;

import java.util.Random;

public class TopicDifficultyCardView extends TopicCardView {

	
	/**
	 * Share of the card width taken by the tilted strip; TopicQuestionsCardView reads this and
	 * TEXT_ROTATION_RAD too, so changing either alters both cards.
	 */
	public static final float WIDTH_RATIO = 0.25f;
	public static final float TEXT_ROTATION_RAD = (float) Math.toRadians(45);
	
	// Colors and styles
	protected static float TEXT_VERTICAL_SPACING;
	/**
	 * Gaps in pixels between tiled rows (vertical) and between copies in a row (horizontal); they
	 * are static but reassigned in every constructor from that instance's display metrics, so the
	 * last card built sets the value all instances of this class use.
	 */
	protected static float TEXT_HORIZONTAL_SPACING;
	/**
	 * textPaint draws every tiled copy except the middle copy of the centre row, which uses
	 * textBoldPaint; both align to the centre, so the x given to drawText is the copy's centre.
	 */
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textBoldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	// Shapes size and coord
	protected float textCenterY;
	/**
	 * Centre of the strip in view coordinates, which is also the pivot dispatchDraw rotates
	 * around.
	 */
	protected float textBoxCenterY;
	protected float textBoxCenterX;
	/**
	 * Size of the strip's rotated bounding box, the area drawText must cover so the clipped strip
	 * shows no gaps.
	 */
	protected float textBoxWidth;
	protected float textBoxHeight;
	/**
	 * End points of the divider line along the strip's right edge.
	 */
	protected float lineX;
	protected float lineYStart;
	protected float lineYEnd;
	/**
	 * Pixel bounds of the keyword measured with textPaint, used as the tiling step.
	 */
	protected int textWidth;
	protected int textHeight;
	
	/**
	 * Upper-case keyword tiled in the strip; it is null until bind runs, and dispatchDraw skips
	 * the tiles while it is empty.
	 */
	protected String text = null;
	
	/**
	 * Shows the whole formatted phrase to the right of the strip.
	 */
	protected TextView difficulty_TV;

	//------------------------------------------------------------------------------------------------------
	//
	//	Constructors
	//
	//------------------------------------------------------------------------------------------------------

    public TopicDifficultyCardView(final Context context) {
        this(context, null);
    }
    
    public TopicDifficultyCardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TopicDifficultyCardView(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        
        // Static fields are rewritten on every construction; at a density of 2, 8 dp and 12 dp
        // become 16 px and 24 px.
        TEXT_VERTICAL_SPACING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        TEXT_HORIZONTAL_SPACING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        
        // Set paints attributes
        textPaint.setColor(getResources().getColor(R.color.text_inverse));
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_micro));
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTypeface(TypefaceCache.getTypeface(context, TypefaceCode.ROBOTO_LIGHT));
		textBoldPaint.setColor(getResources().getColor(R.color.text_inverse));
		textBoldPaint.setTextSize(getResources().getDimension(R.dimen.text_micro));
		textBoldPaint.setTextAlign(Align.CENTER);
		textBoldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        // Yellow shows until bind picks a colour from the score.
        setCardBackgroundColor(getResources().getColor(R.color.q_yellow));
		
        difficulty_TV = new TextView(context);
        difficulty_TV.setTextColor(getResources().getColor(R.color.text_inverse));
        difficulty_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_huge));
        // Horizontal padding copies the card's left padding, and vertical padding is zero, so the
        // measured height is just the text.
        difficulty_TV.setPadding(getPaddingLeft(), 0, getPaddingLeft(), 0);
        difficulty_TV.setTypeface(TypefaceCache.getTypeface(context, TypefaceCode.ROBOTO_LIGHT));
        // Added as a child so the card's measure and layout passes reach it; its position comes
        // from onLayout.
        addView(difficulty_TV);
    }

    //------------------------------------------------------------------------------------------------------
	//
	//	Public methods
	//
	//------------------------------------------------------------------------------------------------------

    @SuppressLint("DefaultLocale")
	public void bind(final int difficulty) {
    
    	String[] textArray = null;
    	
    	// Scores below 20 are hard (red), 20 to 49 medium (yellow), and 50 or more easy (green);
    	// for example 19 gives red, 20 yellow and 50 green, while negative scores fall under hard.
    	if (difficulty < 20) {
    		setCardBackgroundColor(getResources().getColor(R.color.q_red));
    		textArray = getResources().getStringArray(R.array.a_topic_hard);
    	} else if (difficulty < 50) {
    		setCardBackgroundColor(getResources().getColor(R.color.q_yellow));
    		textArray = getResources().getStringArray(R.array.a_topic_medium);
    	} else {
    		setCardBackgroundColor(getResources().getColor(R.color.q_green));
    		textArray = getResources().getStringArray(R.array.a_topic_easy);
    	}
    	
    	// A fresh Random picks the phrase, so binding the same score twice can show different
    	// wording.
    	text = textArray[new Random().nextInt(textArray.length)];
    	difficulty_TV.setText(Html.fromHtml(text, null, new CustomTagHandler(getContext())));
    	
		// The phrase must contain a <q_bold>…</q_bold> pair: only the text between the tags, in
		// upper case, becomes the tiled keyword, while the TextView keeps the whole phrase;
		// without the pair indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		text = text.substring(text.indexOf("<q_bold>") + "<q_bold>".length(), text.indexOf("</q_bold>")).toUpperCase();
        
		// updateSizes does nothing before the first measure; requestLayout re-measures because a
		// new phrase can change the TextView's height and so the card's height.
		updateSizes();
		requestLayout();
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
		
		// Returning leaves the cached fields as they were; onSizeChanged calls this again once
		// real sizes exist.
		if (getMeasuredWidth() == 0) {
			// The view has not been measured yet.
			return;
		}
		
		// The strip spans a quarter of the card width and the full card height, offset by the
		// shadow insets.
		final float rectWidth = getMeasuredCardWidth() * WIDTH_RATIO;
		final float rectHeight = getMeasuredCardHeight();
		
		textBoxCenterX = getShadowSizeLeft() + rectWidth / 2;
		textBoxCenterY = getShadowSizeTop() + rectHeight / 2;
		 
		// Axis-aligned box around the strip turned by θ: height h·cos θ + w·sin θ and width h·sin
		// θ + w·cos θ, equal at 45 degrees; a 100 × 200 px strip gives about 0.707 × 300 ≈ 212 px
		// each way.
		textBoxHeight = (float) Math.cos(TEXT_ROTATION_RAD) * rectHeight + (float) Math.cos((Math.PI/2) - TEXT_ROTATION_RAD) * rectWidth;
		textBoxWidth = (float) Math.sin(TEXT_ROTATION_RAD) * rectHeight + (float) Math.sin((Math.PI/2) - TEXT_ROTATION_RAD) * rectWidth;
		
		lineX = getShadowSizeLeft() + rectWidth;
		lineYStart = getShadowSizeTop();
		lineYEnd = lineYStart + rectHeight;
		
		// When text is empty, the text metrics from the last non-empty text are kept.
		if (!TextUtils.isEmpty(text)) {
			final Rect textBound = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), textBound);
			
			textWidth = textBound.width();
			textHeight = textBound.height();
			// The baseline sits half the text height below the box centre so the glyphs straddle
			// it; int division drops the half pixel, so a height of 21 gives an offset of 10.
			textCenterY = textBoxCenterY + (textBound.height() / 2);
		}
	}
    
    @Override
    protected int measureContentHeight(final int width, final int heightMeasureSpec) {
    	
    	// The TextView gets the exact width left over beside the strip and any height it likes;
    	// its height becomes the content height, so a width of 400 px leaves 300 px for the text.
    	final float stripWidth = width * WIDTH_RATIO;
    	
    	difficulty_TV.measure(
    			MeasureSpec.makeMeasureSpec((int) (width - stripWidth), MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    	
    	return difficulty_TV.getMeasuredHeight();
    }
    
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        updateSizes();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    	
    	// The left edge is the strip's right edge; the top centres the TextView in the card
    	// height, so a 200 px card and 120 px of text put it 40 px below the shadow inset.
    	final int contentL = (int) (getShadowSizeLeft() + getMeasuredCardWidth() * WIDTH_RATIO);
    	final int contentT = getShadowSizeTop() + ((getMeasuredCardHeight() - difficulty_TV.getMeasuredHeight()) / 2);

    	difficulty_TV.layout(contentL, contentT, contentL + difficulty_TV.getMeasuredWidth(), contentT + difficulty_TV.getMeasuredHeight());
    }
    
    @Override
	protected void dispatchDraw(final Canvas canvas) {
		// Children are drawn first so that the divider and the tiles land on top of them.
		super.dispatchDraw(canvas);
		
		// Draw vertical line between the rotated text area and the content
		canvas.drawLine(lineX, lineYStart, lineX, lineYEnd, linePaint);
		
		if (!TextUtils.isEmpty(text)) {
			// Clip to the text area and rotate the canvas in order to draw the text with the correct angle
			canvas.save();
			// Clipping before rotating keeps the clip as the upright strip while the tiles are
			// drawn in rotated coordinates; save and restore undo both for anything drawn
			// afterwards.
			canvas.clipRect(getShadowSizeLeft(),
					getShadowSizeTop(),
					getShadowSizeLeft() + getMeasuredCardWidth() * WIDTH_RATIO,
					getShadowSizeTop() + getMeasuredCardHeight());
			canvas.rotate((float) -Math.toDegrees(TEXT_ROTATION_RAD), textBoxCenterX, textBoxCenterY);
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
		
		// Edges of the rotated box around the same centre, in the rotated coordinate system.
		final float left = (textBoxCenterX - textBoxWidth / 2);
		final float top = (textBoxCenterY - textBoxHeight / 2);
		final float right = (textBoxCenterX + textBoxWidth / 2);
		final float bottom = (textBoxCenterY + textBoxHeight / 2);
		
		float rowCenterY;
		float currentCenterY;
		
		// Draw central text
		drawTextLine(canvas, text, textWidth, textBoxCenterX, textCenterY, left, right, true);
		
		// Update current center
		currentCenterY = textCenterY - textHeight / 2 - TEXT_VERTICAL_SPACING;
		// In this method rowCenterY holds the baseline y of the next row, and currentCenterY
		// the position tested against top or bottom. Rows step by textHeight +
		// TEXT_VERTICAL_SPACING; with a 20 px text height and 16 px spacing that is 36 px.
		rowCenterY = textCenterY - textHeight - TEXT_VERTICAL_SPACING;
		
		// Draw each line up
		while (currentCenterY > top) {
			// Trace with baseline 100, height 20, spacing 16 and top 30: the tested y of 74 draws
			// a row at 64, then the tested y of 28 is not above 30 and the loop stops.
			drawTextLine(canvas, text, textWidth, textBoxCenterX, rowCenterY, left, right, false);
			currentCenterY = rowCenterY - textHeight - TEXT_VERTICAL_SPACING;
			rowCenterY -= textHeight + TEXT_VERTICAL_SPACING;
		}
		
		// Update current center
		currentCenterY = textCenterY + textHeight / 2 + TEXT_VERTICAL_SPACING;
		// Rows below the centre mirror the upward loop until the tested y reaches bottom.
		rowCenterY = textCenterY + textHeight + TEXT_VERTICAL_SPACING;
		
		// Draw each line down
		while (currentCenterY < bottom) {
			drawTextLine(canvas, text, textWidth, textBoxCenterX, rowCenterY, left, right, false);
			currentCenterY = rowCenterY + textHeight + TEXT_VERTICAL_SPACING;
			rowCenterY += textHeight + TEXT_VERTICAL_SPACING;
		}
	}
	
	/**
	 * Draws one row: a copy at textCenterX, then copies stepping textWidth +
	 * TEXT_HORIZONTAL_SPACING left and right until the tested x passes left or right; copies
	 * reaching past the strip are hidden by the clip in dispatchDraw.
	 */
	protected void drawTextLine(final Canvas canvas, final String text, final int textWidth, final float textCenterX, float centerY, final float left, final float right, final boolean central) {
		
		float centerX = textCenterX;
		
		// Draw central text
		canvas.drawText(text, centerX, centerY, central ? textBoldPaint : textPaint);
		
		// Update current center
		float currentCenterX = textCenterX - textWidth / 2 - TEXT_HORIZONTAL_SPACING;
		// Trace with width 60, spacing 24, centre 100 and left 0: the tested x of 46 draws a copy
		// at 16, then the tested x of -38 stops the loop.
		centerX = textCenterX - textWidth - TEXT_HORIZONTAL_SPACING;
		
		// Draw each copy of the text to the left
		while (currentCenterX > left) {
			canvas.drawText(text, centerX, centerY, textPaint);
			currentCenterX = centerX - textWidth / 2 - TEXT_HORIZONTAL_SPACING;
			centerX -= textWidth + TEXT_HORIZONTAL_SPACING;
		}
		
		// Update current center
		currentCenterX = textCenterX + textWidth / 2 + TEXT_HORIZONTAL_SPACING;
		centerX = textCenterX + textWidth + TEXT_HORIZONTAL_SPACING;
		
		// Draw each copy of the text to the right
		while (currentCenterX < right) {
			canvas.drawText(text, centerX, centerY, textPaint);
			currentCenterX = centerX + textWidth / 2 + TEXT_HORIZONTAL_SPACING;
			centerX += textWidth + TEXT_HORIZONTAL_SPACING;
		}
	}
}

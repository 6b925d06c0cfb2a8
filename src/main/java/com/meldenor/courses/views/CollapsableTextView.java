/*
 * Shows text cut to a line count read from resources, and each click switches between that limit
 * and no limit. Measuring adds room for an icon below the text. Size changes pin the icon to the
 * bottom-right corner inside the padding, and drawing places it there, turned upside down while
 * the text is expanded. The click handler and onDraw share the collapsed flag, so the icon's
 * direction always matches the current line limit.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.meldenor.courses.R;

public class CollapsableTextView extends TextView implements View.OnClickListener {
	
	/**
	 * Starts true to match the collapsed limit the constructor sets.
	 */
	private boolean isCollapsed = true;
	private final int MAX_LINES;
	
	private final Bitmap expandBitmap;
	private final int bitmapWidth;
	private final int bitmapHeight;
	private int bitmapLeft, bitmapTop;
	
	
	public CollapsableTextView(Context context) {
		this(context, null);
	}
	
	public CollapsableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollapsableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Resources res = getResources();
		
		MAX_LINES = res.getInteger(R.integer.collapsable_text_view_max_lines);
		
		expandBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_expand_small);
		bitmapWidth = expandBitmap.getWidth();
		bitmapHeight = expandBitmap.getHeight();
		
		setMaxLines(MAX_LINES);
		setOnClickListener(this);
	}
	
	// LAYOUT

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Adds the icon's height so the icon drawn at the bottom never covers the last line of
		// text.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + expandBitmap.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		bitmapLeft = w - getPaddingRight() - bitmapWidth;
		bitmapTop = h - getPaddingBottom() - bitmapHeight;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!isCollapsed) {
			canvas.save();
			// Rotating 180 degrees about the icon's centre flips it in place; save and restore
			// keep the rotation to the icon alone.
			canvas.rotate(180, bitmapLeft+bitmapWidth/2, bitmapTop + bitmapHeight/2);
		}
		canvas.drawBitmap(expandBitmap, bitmapLeft, bitmapTop, null);
		if (!isCollapsed) {
			canvas.restore();
		}
	}
	
	// EVENTS

	@Override
	public void onClick(View v) {
		if (isCollapsed) {
			setMaxLines(Integer.MAX_VALUE);
		} else {
			setMaxLines(MAX_LINES);
		}
		isCollapsed = !isCollapsed;
	}
	
}

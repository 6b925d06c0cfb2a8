/*
 * A card that stacks a title above a stats chart of fixed height, with a fixed space between them.
 * measureContentHeight measures both at the given width, the title at its natural height and the
 * chart at 48 dp. onLayout then places them top to bottom inside the padding, using those measured
 * heights.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.meldenor.courses.R;
import com.meldenor.courses.views.cards.CardView;

import java.util.List;

public class CourseStatsCardView extends CardView {
	
	private final int STATS_HEIGHT;
	private final int SPACE;
	
	private final TextView title_TV;
	private final CourseStatsViewV2 courseStats_V;
	
	public CourseStatsCardView(Context context) {
		this(context, null);
	}
	
	public CourseStatsCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CourseStatsCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Resources res = getResources();
		
		// 48 dp in pixels, cut to an int; at a density of 2 this is 96 px.
		STATS_HEIGHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, res.getDisplayMetrics());
		
		SPACE = res.getDimensionPixelSize(R.dimen.space_normal);
		
		title_TV = new TextView(context);
		title_TV.setTextColor(res.getColor(R.color.text_primary));
		title_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_normal));
		addView(title_TV);
		
		courseStats_V = new CourseStatsViewV2(context);
		addView(courseStats_V);
	}
	
	// LAYOUT

	@Override
	protected int measureContentHeight(int width, int heightMeasureSpec) {
		int wMS = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		
		title_TV.measure(wMS, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		courseStats_V.measure(wMS, View.MeasureSpec.makeMeasureSpec(STATS_HEIGHT, View.MeasureSpec.EXACTLY));
		
		// With a 40 px title, a 16 px space and a 96 px chart, the content height is 152.
		return title_TV.getMeasuredHeight() + SPACE + courseStats_V.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int right = getMeasuredWidth() - getPaddingRight();
		
		int top = getPaddingTop();
		
		title_TV.layout(left, top, right, top + title_TV.getMeasuredHeight());
		top += SPACE+title_TV.getMeasuredHeight();
		
		courseStats_V.layout(left, top, right, top+courseStats_V.getMeasuredHeight());
	}
	

	
	// BINDER

	public void bind(String title, List<int[]> itemList) {
		title_TV.setText(title);
		courseStats_V.bind(itemList);
		
		// New title text may wrap to a different height, so the card is measured and laid out
		// again.
		requestLayout();
	}
	
	

}

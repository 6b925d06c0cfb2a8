/*
 * A card that hosts one QSectionsView and forwards section lists to it. measureContentHeight
 * measures the child at up to the given width with no height limit and reports its height.
 * onLayout places the child at its measured size in the top-left padding corner.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meldenor.courses.views.cards.CardView;
import com.meldenor.courses.views.questions.QSectionsView;

import java.util.List;

public class SectionsCardView extends CardView {
	private final QSectionsView qSections_V;
	
	public SectionsCardView(final Context context) {
		this(context, null);
	}

	public SectionsCardView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SectionsCardView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		qSections_V = new QSectionsView(context);
		addView(qSections_V);
	}
	

	@Override
	protected int measureContentHeight(final int width, final int heightMeasureSpec) {
		// An UNSPECIFIED height lets the child report its full content height rather than being
		// clipped to the card's spec.
		qSections_V.measure(View.MeasureSpec.makeMeasureSpec(width, 
				View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return qSections_V.getMeasuredHeight();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int left = getPaddingLeft(); 
		final int top = getPaddingTop();
		qSections_V.layout(left, top, 
				left + qSections_V.getMeasuredWidth(), 
				top + qSections_V.getMeasuredHeight());
	}
	
	public void bind(final List<QSectionsView.QSection> sections) {
		qSections_V.setSections(sections);
	}
}

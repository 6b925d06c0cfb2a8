package com.meldenor.courses.views.questions;

import android.content.Context;
import android.util.AttributeSet;

import com.meldenor.courses.views.SectionsCardView;

/**
 * The question's own sections on a card, under the name fragment_question gives it.
 */
public class QuestionView extends SectionsCardView {

	public QuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

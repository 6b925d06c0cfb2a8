package com.meldenor.courses.views.cards;

import android.content.Context;
import android.util.AttributeSet;

import com.meldenor.courses.R;
import com.meldenor.courses.views.questions.TopicCompleteView;

/**
 * A card that is shown when a topic is complete. It displays information about the current play 
 * session and the best played one.
 */
public class TopicCompleteCardView extends TitleCardView {

	private final TopicCompleteView topicComplete_V;
	
	public TopicCompleteCardView(Context context) {
		this(context, null);
	}
	
	public TopicCompleteCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopicCompleteCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		final int padding = getResources().getDimensionPixelSize(R.dimen.space_normal);
		// The bottom padding is zero, unlike the other sides.
		setPadding(padding, padding, padding, 0);
		setTitle(R.string.quick_report);
		
		topicComplete_V = new TopicCompleteView(context);
		addView(topicComplete_V);
	}
	
	@Override
	protected int measureContentHeight(int width, int heightMeasureSpec) {
		topicComplete_V.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		// The title height from the superclass is added to the child's height.
		return super.measureContentHeight(width, heightMeasureSpec) + topicComplete_V.getMeasuredHeight();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		final int topicCompleteL = getCardExtraPaddingLeft() + getShadowSizeLeft();
		// getContentTop() is read after super.onLayout, placing the child below the title.
		final int topicCompleteT = getContentTop();
		final int topicCompleteR = topicCompleteL + topicComplete_V.getMeasuredWidth();
		final int topicCompleteB = topicCompleteT + topicComplete_V.getMeasuredHeight();
		topicComplete_V.layout(topicCompleteL, topicCompleteT, topicCompleteR, topicCompleteB);
	}
	
	/**
	 * Forwards the IDs unchanged to the inner TopicCompleteView.
	 */
	public void setIDs(long courseId, long topicId) {
		topicComplete_V.setIDs(courseId, topicId);
	}
	
	/**
	 * Sets the current session data to shown to the user.
	 * @param yourScore the user's score.
	 * @param timeSpent the time spent to answer the questions.
	 */
	public void bindCurrent(int yourScore, long timeSpent) {
		topicComplete_V.bindCurrent(yourScore, timeSpent);
	}
	
	/**
	 * Sets the best score the user obtained.
	 * @param bestScore the best score.
	 */
	public void bindBest(int bestScore) {
		topicComplete_V.bindBest(bestScore);
	}
	
	/**
	 * Sets the correct and wrong questions in the session.
	 * @param numQuestions the total number of questions in the session.
	 * @param rightAnswers the total number of correct questions in the session.
	 * @param wrongAnswers the total number of incorrect questions in the session.
	 */
	public void bindQuestions(int numQuestions, int rightAnswers, int wrongAnswers) {
		topicComplete_V.bindQuestions(numQuestions, rightAnswers, wrongAnswers);
	}
}

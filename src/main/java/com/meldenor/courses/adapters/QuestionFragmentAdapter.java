/*
 * Pages questions from a cursor, one QuestionFragment per row. It also keeps quiz state: a map
 * from question id to whether the answer was correct, the current page, and an all-answered flag.
 * The flag is copied into each fragment's arguments when that fragment is created. Counts, the
 * percent correct and the pager indicator icons are all derived from the answer map.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.anddev.adapters.FragmentCursorPagerAdapter;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.questions.QuestionFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class QuestionFragmentAdapter extends FragmentCursorPagerAdapter implements IconPagerAdapter {

	private final long courseId;
	private final long topicId;
	private final String topicTitle;
	private final boolean shuffleAnswers;
	private final boolean isReview;
	/**
	 * Keys are question ids; a present key means answered, and its value says whether the answer
	 * was correct.
	 */
	private final Map<Long, Boolean> answeredQuestions;
	
	private int currentPosition = 0;
	private boolean isAllAnswered = false;
	
	public QuestionFragmentAdapter(Context context, FragmentManager fm, long courseId, long topicId, String topicTitle, boolean shuffleAnswers, boolean isReview, String session) {
		super(context, fm, null, QuestionFragment.class, QuestionFragment.ARG_QUESTION_ID);
		this.courseId = courseId;
		this.topicId = topicId;
		this.topicTitle = topicTitle;
		this.shuffleAnswers = shuffleAnswers;
		this.isReview = isReview;
		answeredQuestions = new HashMap<Long, Boolean>();
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment f = super.getItem(position);
		f.setArguments(QuestionFragment.makeArgs(courseId, topicId, topicTitle, cursor.getLong(iId), shuffleAnswers, isReview, isAllAnswered));
		return f;
	}
	
	public void setAnsweredQuestions(Map<Long, Boolean> answeredQuestions) {
		this.answeredQuestions.clear();
		// The entries are copied into the adapter's own map, so the caller's map is not kept.
		this.answeredQuestions.putAll(answeredQuestions);
	}
	
	public void setCurrentPosition(int position) {
		currentPosition = position;
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	public void setAllAnswered(boolean isAllAnswered) {
		this.isAllAnswered = isAllAnswered;
	}
	
	public boolean isAllAnswered() {
		return isAllAnswered;
	}
	
	public boolean isAnswered(int position) {
		// A question counts as answered when its id is a key in the map, whatever the value.
		return answeredQuestions.get(getItemId(position)) != null;
	}
	
	public int getCorrectPercent() {
		int count = getCount();
		
		int correctCount = 0;
		for (Boolean isCorrect : answeredQuestions.values())
			if(isCorrect != null && isCorrect)
				correctCount++;
		
		// Correct answers are divided by every question in the cursor, answered or not, using
		// integer division: 7 correct out of 9 gives 77. An empty cursor gives 0.
		return count > 0 ? correctCount * 100 / count : 0;
	}
	
	public int getCorrectCount() {		
		int correctCount = 0;
		for (Boolean isCorrect : answeredQuestions.values())
			if(isCorrect != null && isCorrect)
				correctCount++;
		
		return correctCount;
	}
	
	public int getWrongCount() {		
		int wrongCount = 0;
		for (Boolean isCorrect : answeredQuestions.values())
			if(!(isCorrect != null && isCorrect))
				wrongCount++;
		
		return wrongCount;
	}
	
	@Override
	public int getIconResId(int index) {
		Long itemId = getItemId(index);
		// The current page gets the "active" icon set and other pages the plain set. Within each
		// set a correct answer gives the correct icon, a wrong one the incorrect icon, and no
		// entry gives the active or inactive icon.
		return index == currentPosition ? 
			answeredQuestions.get(itemId) != null ? 
				answeredQuestions.get(itemId) ? 
					R.drawable.ic_question_active_correct
						: R.drawable.ic_question_active_incorrect
							: R.drawable.ic_question_active
								: answeredQuestions.get(itemId) != null ? 
										answeredQuestions.get(itemId) ? 
											R.drawable.ic_question_correct : R.drawable.ic_question_incorrect
												: R.drawable.ic_question_inactive;
	}
}

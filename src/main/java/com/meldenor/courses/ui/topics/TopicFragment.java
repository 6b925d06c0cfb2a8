/*
 * Shows one topic of a course and lets the user open its lesson or start, continue or review its
 * quiz. Three cursor loaders, started in onActivityCreated, query the topic row, its question
 * attempts and its lesson chapters. Each finished load updates shared flags and calls
 * updateButtons, so the buttons and the review menu item always reflect the latest of the three
 * results. Button taps and the review item hand the course id, topic id, title, shuffle setting
 * and quiz session to the lesson and questions screens.
 */
package com.meldenor.courses.ui.topics;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.ViewPagerFragment;
import com.meldenor.courses.ui.questions.QuestionsActivity;
import com.meldenor.courses.views.cards.TopicAverageCardView;
import com.meldenor.courses.views.cards.TopicDifficultyCardView;
import com.meldenor.courses.views.cards.TopicQuestionsCardView;

import java.util.UUID;

public class TopicFragment extends ViewPagerFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Argument keys are prefixed with the class name so they cannot clash with other extras in the
	 * same Bundle.
	 */
	private static final String ARG_COURSE_ID = TopicFragment.class.getName() + ".ARG_COURSE_ID";
	private static final String ARG_TOPIC_ID = TopicFragment.class.getName() + ".ARG_TOPIC_ID";
	
	/**
	 * Loader ids; onLoadFinished routes each result to its bind method by these values.
	 */
	private static final int LOADER_TOPIC = 0x0001;
	private static final int LOADER_ATTEMPTS = 0x0002;
	private static final int LOADER_CHAPTERS = 0x0003;

	private long courseId;
	private long topicId;
	/**
	 * These flags start in the "nothing loaded" state, so the buttons stay hidden until the topic
	 * row reports downloaded content.
	 */
	private boolean isTopicDownloaded = false;
	private String topicTitle;
	/**
	 * Holds the quiz session id from the topic row; an empty value means no quiz is in progress.
	 */
	private String currentSession;
	private boolean shuffleAnswers = true;
	private boolean isTopicHasAttempts = false;
	private boolean isTopicCompleted = false;
	private boolean isTopicHasChapters = false;

	private TextView title_TV;

	private TopicDifficultyCardView topicDifficulty_CV;
	private TopicQuestionsCardView topicQuestions_CV;
	private TopicAverageCardView topicAverage_CV;
	private Button lesson_B;
	private Button action_B;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate and are only set by newInstance, so a fragment
		// built any other way has no Bundle here and fails.
		Bundle args = getArguments();
		courseId = args.getLong(ARG_COURSE_ID);
		topicId = args.getLong(ARG_TOPIC_ID);
		
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_topic, container, false);
	}

	@SuppressLint("DefaultLocale")
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		title_TV = (TextView)view.findViewById(R.id.title_TV);

		topicDifficulty_CV = (TopicDifficultyCardView)view.findViewById(R.id.topicDifficulty_CV);
		topicQuestions_CV = (TopicQuestionsCardView)view.findViewById(R.id.topicQuestions_CV);
		topicAverage_CV = (TopicAverageCardView)view.findViewById(R.id.topicAverage_CV);
		lesson_B = (Button)view.findViewById(R.id.lesson_B);
		action_B = (Button)view.findViewById(R.id.action_B);
		
		// The button labels are set in upper case in code rather than taken from the resources as
		// written.
		lesson_B.setText(getString(R.string.read_lesson).toUpperCase());
		action_B.setText(getString(R.string.start_quiz).toUpperCase());
		// Applies the default flags right away, hiding both buttons until the loaders report.
		updateButtons();

		lesson_B.setOnClickListener(this);
		action_B.setOnClickListener(this);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        getLoaderManager().initLoader(LOADER_TOPIC, null, this);
        getLoaderManager().initLoader(LOADER_ATTEMPTS, null, this);
        getLoaderManager().initLoader(LOADER_CHAPTERS, null, this);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.topic, menu);
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Review is offered only once the topic has some progress and no session is open;
		// bindTopic re-runs this through supportInvalidateOptionsMenu.
		menu.findItem(R.id.menu_review).setVisible(isTopicCompleted && TextUtils.isEmpty(currentSession));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
		case R.id.menu_review:
			// Unlike the action button, review passes true and no session id.
			QuestionsActivity.startQuestions(getActivity(), courseId, topicId, true, null, topicTitle, shuffleAnswers, null);
			break;
		default:
			break;
		}
    	return super.onOptionsItemSelected(item);
    }
    
    @SuppressLint("DefaultLocale")
	private void updateButtons() {
		if(isTopicDownloaded) {
			if(isTopicHasAttempts) {
				action_B.setText(getString(R.string.continue_quiz).toUpperCase());
			}
			else {
				action_B.setText(getString(isTopicCompleted ? R.string.restart_quiz : R.string.start_quiz).toUpperCase());
			}
			action_B.setVisibility(View.VISIBLE);
			
			// INVISIBLE rather than GONE keeps the lesson button's space in the layout when the
			// topic has no chapters.
			lesson_B.setVisibility(isTopicHasChapters ? View.VISIBLE : View.INVISIBLE);
		}
		else {
			lesson_B.setVisibility(View.INVISIBLE);
			action_B.setVisibility(View.INVISIBLE);
		}    	
    }
    
    private void bindTopic(Cursor c) {
    	// Counts default to 0, so an empty or null cursor binds the cards with zeros while the
    	// flags keep their previous values.
    	int difficultLevel = 0;
    	int usersTaken = 0;
    	int numberOfQuestions = 0;
    	if(c != null && c.moveToFirst()) {
    		title_TV.setText(c.getString(c.getColumnIndex("topics_title")));
    		
    		// Any progress above 0 percent counts as completed.
    		isTopicCompleted = c.getInt(c.getColumnIndex("topics_percent_complete")) > 0;
    		topicTitle = c.getString(c.getColumnIndex("topics_title"));
    		shuffleAnswers = c.getInt(c.getColumnIndex("topics_shuffle_answers")) != 0;
    		currentSession = c.getString(c.getColumnIndex("topics_current_session"));
    		isTopicDownloaded = c.getInt(c.getColumnIndex("topics_is_content_downloaded")) != 0;
    		
    		// The average correct percentage feeds both the difficulty card and, together with the
    		// user count, the average card.
    		difficultLevel = c.getInt(c.getColumnIndex("topics_avg_correct_percent"));
    		usersTaken = c.getInt(c.getColumnIndex("topics_number_of_users"));
    		numberOfQuestions = c.getInt(c.getColumnIndex("topics_number_of_questions"));
    	}
    	
    	updateButtons();
		
    	topicDifficulty_CV.bind(difficultLevel);
    	topicQuestions_CV.bind(numberOfQuestions);
    	topicAverage_CV.bind(usersTaken, difficultLevel);
    	
		// Rebuilds the options menu so onPrepareOptionsMenu sees the new completion and session
		// values.
		getActivity().supportInvalidateOptionsMenu();
	}
    
	private void bindAttempts(Cursor c) {
		// moveToFirst is false for an empty cursor, so a single attempt row is enough to switch
		// the button to "continue".
		isTopicHasAttempts = c != null && c.moveToFirst();
		updateButtons();
	}
	
	private void bindChapters(Cursor c) {
		isTopicHasChapters = c != null && c.moveToFirst();
		updateButtons();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;
    	switch(id) {
    	case LOADER_TOPIC:
    		// Each loader queries only the columns its bind method reads.
    		Uri topicUri = CoursesProvider.uriCourseTopic(getActivity(), courseId, topicId);
    		String[] topicProjection = new String[] {
    				"topics_title",
    				"topics_percent_complete",
    				"topics_shuffle_answers",
    				"topics_current_session",
    				"topics_is_content_downloaded",
    				"topics_avg_correct_percent",
    				"topics_number_of_users",
    				"topics_number_of_questions",
    		};
    		cursorLoader = new CursorLoader(getActivity(), topicUri, topicProjection, null, null, null);
    		break;
    	case LOADER_ATTEMPTS:
    		Uri attemptsUri = CoursesProvider.uriCourseTopicQuestionsAttempts(getActivity(), courseId, topicId);
    		String[] attemptsProjection = new String[] {
    				"attempts._id"
    		};
    		cursorLoader = new CursorLoader(getActivity(), attemptsUri, attemptsProjection, null, null, null);
    		break;
    	case LOADER_CHAPTERS:
    		Uri chaptersUri = CoursesProvider.uriCourseTopicLessonChapters(getActivity(), courseId, topicId);
    		String[] chaptersProjection = new String[] {
    				"chapters._id"
    		};
    		cursorLoader = new CursorLoader(getActivity(), chaptersUri, chaptersProjection, null, null, null);
    		break;
    	default:
    		cursorLoader = new CursorLoader(getActivity(), null, null, null, null, null);
    		break;
    	}
    	return cursorLoader;
    }
    
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
    	switch(loader.getId()) {
    	case LOADER_TOPIC:
    		bindTopic(c);
    		break;
    	case LOADER_ATTEMPTS:
    		bindAttempts(c);
    		break;
    	case LOADER_CHAPTERS:
    		bindChapters(c);
    		break;
    	}
    }

	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch(loader.getId()) {
    	case LOADER_TOPIC:
    		break;
    	case LOADER_ATTEMPTS:
    		break;
    	case LOADER_CHAPTERS:
    		break;
    	}
    }
    
    @Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.lesson_B:
			LessonActivity.startLesson(getActivity(), courseId, topicId, topicTitle, true, v);
			break;
		case R.id.action_B:
			// Starts a session only when none exists: a random UUID is stored here and registered
			// through API.startNewSession, so later taps reuse it until a topic reload replaces it
			// with the row's value.
			if(TextUtils.isEmpty(currentSession)) {
				currentSession = UUID.randomUUID().toString();
				API.startNewSession(getActivity(), courseId, topicId, currentSession);
			}
			QuestionsActivity.startQuestions(getActivity(), courseId, topicId, false, currentSession, topicTitle, shuffleAnswers, v);
			break;
		}
	}
	
	/**
	 * The only way the fragment receives its course and topic ids.
	 */
	public static TopicFragment newInstance(long courseId, long topicId) {
    	Bundle args = new Bundle();
    	args.putLong(ARG_COURSE_ID, courseId);
    	args.putLong(ARG_TOPIC_ID, topicId);
    	TopicFragment f = new TopicFragment();
    	f.setArguments(args);
    	return f;
    }
}

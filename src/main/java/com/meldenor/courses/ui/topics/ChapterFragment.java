/*
 * Shows one chapter of a course topic as a title plus a list of typed content sections. It can
 * also show a button that starts, continues or restarts the topic's quiz. The chapter loader
 * always runs; the topic and attempts loaders run only when showAction is set. Their results go to
 * bind methods that set the completion, attempts, session and shuffle fields, and each bind method
 * calls updateButtons to relabel the button. A click makes sure a session id exists, creating and
 * registering one if needed, then opens the questions screen and finishes the host activity.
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

import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.ViewPagerFragment;
import com.meldenor.courses.ui.questions.QuestionsActivity;
import com.meldenor.courses.views.questions.QSectionsView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChapterFragment extends ViewPagerFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	private static final int LOADER_CHAPTER = 1;
	private static final int LOADER_TOPIC = 2;
	private static final int LOADER_ATTEMPTS = 3;

	/**
	 * Keys are prefixed with the class name so they do not clash with other entries when makeArgs
	 * output is merged into a shared bundle.
	 */
	public static final String ARG_COURSE_ID = ChapterFragment.class.getName() + ".ARG_COURSE_ID";
	public static final String ARG_TOPIC_ID = ChapterFragment.class.getName() + ".ARG_TOPIC_ID";
	public static final String ARG_CHAPTER_ID = ChapterFragment.class.getName() + ".ARG_CHAPTER_ID";
	public static final String ARG_SHOW_ACTION = ChapterFragment.class.getName() + ".ARG_SHOW_ACTION";

	private long courseId;
	private long topicId;
	private long chapterId;
	/**
	 * When false, the topic and attempts loaders never start and the button stays hidden.
	 */
	private boolean showAction;

	private TextView title_TV;
	private QSectionsView chapter_QSV;
	private Button action_B;

	/**
	 * Session id read from the topic row. If it is null or empty, a click creates a new one.
	 */
	private String currentSession = null;
	private String topicTitle = null;
	/**
	 * Stays true until the topic row loads, and that value is used if the button is clicked before
	 * then.
	 */
	private boolean shuffleAnswers = true;

	private boolean isTopicHasAttempts = false;
	private boolean isTopicCompleted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		courseId = args.getLong(ARG_COURSE_ID);
		topicId = args.getLong(ARG_TOPIC_ID);
		chapterId = args.getLong(ARG_CHAPTER_ID);
		showAction = args.getBoolean(ARG_SHOW_ACTION);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chapter, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		title_TV = (TextView) view.findViewById(R.id.title_TV);
		chapter_QSV = (QSectionsView) view.findViewById(R.id.chapter_QSV);
		action_B = (Button) view.findViewById(R.id.action_B);
		action_B.setOnClickListener(this);
		// Runs before any loader result, so the first label comes from the false defaults, which
		// gives "start quiz".
		updateButtons();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loaders start only after the views are found, because every bind method writes to views.
		getLoaderManager().initLoader(LOADER_CHAPTER, null, this);
		if (showAction) {
			getLoaderManager().initLoader(LOADER_TOPIC, null, this);
			getLoaderManager().initLoader(LOADER_ATTEMPTS, null, this);
		} else {
			// Hidden at once; bindChapter would also hide it whenever showAction is false.
			action_B.setVisibility(View.GONE);
		}
	}

	@SuppressLint("DefaultLocale")
	private void updateButtons() {
		// Label priority: attempts give "continue"; otherwise a completed topic gives "restart";
		// otherwise "start". Example: a completed topic that has an attempt row shows "continue".
		if (isTopicHasAttempts) {
			// toUpperCase uses the default locale; the SuppressLint annotation silences the lint
			// warning about that.
			action_B.setText(getString(R.string.continue_quiz).toUpperCase());
		} else {
			action_B.setText((isTopicCompleted ? getString(R.string.restart_quiz)
					: getString(R.string.start_quiz)).toUpperCase());
		}
	}

	private void bindChapter(Cursor c) {
		List<QSectionsView.QSection> sectionsList = new ArrayList<QSectionsView.QSection>();
		if (c != null && c.moveToFirst()) {
			int iContent = c.getColumnIndex("sections_content");
			int iType = c.getColumnIndex("sections_type");

			// The title is read from the first row only, before the loop walks every section row.
			String title = c.getString(c.getColumnIndex("chapters_title"));
			title_TV.setText(title);
			title_TV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			do {
				sectionsList.add(new QSectionsView.QSection(c.getInt(iType), c.getString(iContent)));
			} while (c.moveToNext());
			// The button appears only when the chapter has section rows and showAction is set.
			action_B.setVisibility(showAction ? View.VISIBLE : View.GONE);
		} else {
			// A null or empty cursor gives an empty sections list and a hidden button; the title
			// is left as it was.
			action_B.setVisibility(View.GONE);
		}
		chapter_QSV.setSections(sectionsList);
	}

	private void bindTopic(Cursor c) {
		if (c != null && c.moveToFirst()) {
			// Any percentage above zero counts as completed; for example, 5 gives the "restart"
			// label.
			isTopicCompleted = c.getInt(c.getColumnIndex("topics_percent_complete")) > 0;
			topicTitle = c.getString(c.getColumnIndex("topics_title"));
			// 0 maps to false and any other value to true.
			shuffleAnswers = c.getInt(c.getColumnIndex("topics_shuffle_answers")) == 0 ? false : true;
			currentSession = c.getString(c.getColumnIndex("topics_current_session"));
		}
		// If there is no topic row, the earlier field values are kept, but the label is still
		// refreshed.
		updateButtons();
	}

	private void bindAttempts(Cursor c) {
		// Only whether at least one attempt row exists matters; the number of rows is not used.
		isTopicHasAttempts = c != null && c.moveToFirst();
		updateButtons();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		switch (id) {
			case LOADER_CHAPTER:
				uri = CoursesProvider.uriCourseTopicLessonChapter(getActivity(), courseId, topicId,
						chapterId);
				projection = new String[]{
						"chapters_title",
						"sections_content",
						"sections_type"
				};
				// Sections are shown in sections_order.
				sortOrder = "sections_order";
				break;
			case LOADER_TOPIC:
				uri = CoursesProvider.uriCourseTopic(getActivity(), courseId, topicId);
				projection = new String[]{
						"topics_title",
						"topics_percent_complete",
						"topics_shuffle_answers",
						"topics_current_session"
				};
				break;
			case LOADER_ATTEMPTS:
				uri = CoursesProvider.uriCourseTopicQuestionsAttempts(getActivity(), courseId,
						topicId);
				projection = new String[]{
						"attempts._id"
				};
				break;
		}
		return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case LOADER_CHAPTER:
				bindChapter(cursor);
				break;
			case LOADER_TOPIC:
				bindTopic(cursor);
				break;
			case LOADER_ATTEMPTS:
				bindAttempts(cursor);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_B:
				// The stored session is reused. Otherwise a new random UUID is registered through
				// the API and kept in the field, so a second click reuses it.
				if (TextUtils.isEmpty(currentSession)) {
					currentSession = UUID.randomUUID().toString();
					API.startNewSession(getActivity(), courseId, topicId, currentSession);
				}
				QuestionsActivity.startQuestions(getActivity(), courseId, topicId, false,
						currentSession, topicTitle, shuffleAnswers, v);
				// The host activity finishes once the questions screen has been started.
				getActivity().finish();
				break;
		}
	}

	public static ChapterFragment newInstance(long courseId, long topicId, long chapterId,
			boolean showAction) {
		ChapterFragment f = new ChapterFragment();
		f.setArguments(makeArgs(courseId, topicId, chapterId, showAction));
		return f;
	}

	/**
	 * Public so that other code can build the same argument bundle without creating a fragment.
	 */
	public static Bundle makeArgs(long courseId, long topicId, long chapterId, boolean showAction) {
		Bundle args = new Bundle();
		args.putLong(ARG_COURSE_ID, courseId);
		args.putLong(ARG_TOPIC_ID, topicId);
		args.putLong(ARG_CHAPTER_ID, chapterId);
		args.putBoolean(ARG_SHOW_ACTION, showAction);
		return args;
	}

}

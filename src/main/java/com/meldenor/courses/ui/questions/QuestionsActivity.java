/*
 * Shows a topic's questions in a swipeable pager and records answers and the time spent on each
 * question. Two cursor loaders feed it: the questions loader goes to bindQuestions, which builds
 * the answered map, updates the adapter and the completion card, posts an AllAnsweredEvent and
 * moves to the first unanswered question. Outside review mode, a second loader reads the current
 * topic session and makes the completion card peek. A non-zero startTime means the current
 * question is being timed: onQuestionDisplayed starts the timer and onQuestionHidden reports the
 * elapsed time and resets it to 0. Lifecycle callbacks, page changes and the floating card's open,
 * peek and dismiss callbacks stop and start the timer, while bus events registered in onResume and
 * removed in onPause deliver answers and navigation.
 */
package com.meldenor.courses.ui.questions;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.anddev.utils.APIUtils;
import com.meldenor.courses.API;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.QuestionFragmentAdapter;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.ui.topics.TopicsActivity;
import com.meldenor.courses.utils.ViewPagerUtils;
import com.meldenor.courses.views.FloatingCardView;
import com.meldenor.courses.views.cards.TitleCardView;
import com.meldenor.courses.views.cards.TopicCompleteCardView;
import com.meldenor.courses.views.questions.TopicCompleteView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QuestionsActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ViewPager.OnPageChangeListener, FloatingCardView.FloatingCardListener {

    private static final String TAG = "Meldenor - Questions";

    /**
     * Extra keys are prefixed with the class name so they cannot clash with other extras in the
     * same intent.
     */
    private static final String EXTRA_COURSE_ID = QuestionsActivity.class.getName() + ".EXTRA_COURSE_ID";
    private static final String EXTRA_TOPIC_ID = QuestionsActivity.class.getName() + ".EXTRA_TOPIC_ID";
    private static final String EXTRA_IS_REVIEW = QuestionsActivity.class.getName() + ".EXTRA_IS_REVIEW";
    private static final String EXTRA_SESSION = QuestionsActivity.class.getName() + ".EXTRA_SESSION";
    private static final String EXTRA_TOPIC_TITLE = QuestionsActivity.class.getName() + ".EXTRA_TOPIC_TITLE";
    private static final String EXTRA_SHUFFLE_ANSWERS = QuestionsActivity.class.getName() + ".EXTRA_SHUFFLE_ANSWERS";

    private static final String STATE_JUMPED_TO_NEXT = "STATE_JUMPED_TO_NEXT";

    private static final int LOADER_QUESTIONS = 1;
    private static final int LOADER_TOPIC_SESSION = 2;

    /**
     * Missing course or topic extras default to 0.
     */
    private long courseId;
    private long topicId;
    private boolean isReview;
    /**
     * Sent to the API with answers and explanation reads, and used as the selection argument of
     * the topic session loader; replaced by a random UUID when the topic is restarted.
     */
    private String session;

    private ViewPager pager_VP;
    private TabPageIndicator indicator_PI;
    private TopicCompleteCardView topicComplete_CV;
    private FloatingCardView topicComplete_FCV;

    private QuestionFragmentAdapter adapter;
    /**
     * Saved in the instance state so a recreated activity does not auto-jump again; while false,
     * bindQuestions moves the pager to the first unanswered question.
     */
    private boolean isJumpedToNext = false;

    /**
     * Set by onQuestionAnswered and cleared by onQuestionDisplayed, so onQuestionHidden can tell
     * time spent reading a fresh explanation from time spent reviewing an earlier answer.
     */
    private boolean isAnsweredNow = false;
    /**
     * Timestamp in milliseconds of when timing began; 0 means nothing is being timed, and every
     * start or stop call checks this value first.
     */
    private long startTime = 0;
    
    /**
     * Posted on every bind of the questions cursor, with false in review mode or while any
     * question is still open.
     */
    public static class AllAnsweredEvent {
        public final boolean isAllAnswered;

        public AllAnsweredEvent(boolean isAllAnswered) {
            this.isAllAnswered = isAllAnswered;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_questions);

        Intent extras = getIntent();
        courseId = extras.getLongExtra(EXTRA_COURSE_ID, 0);
        topicId = extras.getLongExtra(EXTRA_TOPIC_ID, 0);
        isReview = extras.getBooleanExtra(EXTRA_IS_REVIEW, false);
        session = extras.getStringExtra(EXTRA_SESSION);
        // Answers are shuffled unless the caller explicitly passes false.
        boolean shuffleAnswers = extras.getBooleanExtra(EXTRA_SHUFFLE_ANSWERS, true);
        String topicTitle = extras.getStringExtra(EXTRA_TOPIC_TITLE);

        if (savedInstanceState != null) {
            isJumpedToNext = savedInstanceState.getBoolean(STATE_JUMPED_TO_NEXT, false);
        }

        pager_VP = (ViewPager) findViewById(R.id.pager_VP);
        indicator_PI = (TabPageIndicator) findViewById(R.id.indicator_PI);
        topicComplete_CV = (TopicCompleteCardView) findViewById(R.id.topicComplete_CV);
        topicComplete_FCV = (FloatingCardView) findViewById(R.id.topicComplete_FCV);

        adapter = new QuestionFragmentAdapter(this, getSupportFragmentManager(), courseId, topicId, topicTitle, shuffleAnswers, isReview, session);
        ViewPagerUtils.prepareMargin(this, pager_VP);
        pager_VP.setAdapter(adapter);
        indicator_PI.setOnPageChangeListener(this);
        indicator_PI.setViewPager(pager_VP);
        topicComplete_FCV.setFadeColor(getResources().getColor(R.color.bg_primary));
        // The collapsed card stays visible by one minimum touch target plus the height of the page
        // indicator.
        topicComplete_FCV.setPeekSize(getResources().getDimensionPixelSize(R.dimen.min_touch_size)
                + getResources().getDimensionPixelSize(R.dimen.icon_page_indicator_height));
        topicComplete_FCV.setListener(this);

        // Position 0 with no data loaded yet gives the title "01".
        setActionBarTitle(0);
        getSupportActionBar().setSubtitle(topicTitle);

        getSupportLoaderManager().initLoader(LOADER_QUESTIONS, null, this);
        // Review mode has no session to show, so the session loader is never started.
        if (!isReview) {
            getSupportLoaderManager().initLoader(LOADER_TOPIC_SESSION, null, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        eventBus.register(this, QuestionFragment.AttemptEvent.class);
        eventBus.register(this, QuestionFragment.NextQuestionEvent.class);
        eventBus.register(this, TitleCardView.DismissCardEvent.class);
        eventBus.register(this, TopicCompleteView.FinishTopicEvent.class);
        eventBus.register(this, TopicCompleteView.RestartTopicEvent.class);

        // Restarts timing on return only when questions are loaded and no timer is running.
        if (adapter.getCount() > 0 && startTime == 0) {
            onQuestionDisplayed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        eventBus.unregister(this, QuestionFragment.AttemptEvent.class);
        eventBus.unregister(this, QuestionFragment.NextQuestionEvent.class);
        eventBus.unregister(this, TitleCardView.DismissCardEvent.class);
        eventBus.unregister(this, TopicCompleteView.FinishTopicEvent.class);
        eventBus.unregister(this, TopicCompleteView.RestartTopicEvent.class);

        // Stops timing while paused and reports the elapsed time, so time spent in the background
        // is not counted.
        if (adapter.getCount() > 0 && startTime > 0) {
            onQuestionHidden(adapter.getCurrentPosition());
        }
    }

    @Override
    protected void onDestroy() {
        // Attempts are cleared only when the activity is really finishing with every question
        // answered. A configuration change also destroys the activity and must keep them.
        // Checked before super.onDestroy, whose loader reset clears the all-answered state.
        if (isFinishing() && adapter.isAllAnswered()) {
            Log.i(TAG, "Clearing attempts.");
            API.clearAttempts(this, courseId, topicId);
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_JUMPED_TO_NEXT, isJumpedToNext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.findItem(R.id.menu_refresh).setVisible(false);

        return true;
    }

    /**
     * Each new display starts with isAnsweredNow cleared, so an answer given on an earlier visit
     * counts as a review.
     */
    private void onQuestionDisplayed() {
        Log.i(TAG, "onQuestionDisplayed.");

        startTime = System.currentTimeMillis();
        isAnsweredNow = false;
    }

    /**
     * Example: startTime 10000 and now 25000 give 15000 ms. Because onQuestionAnswered moves
     * startTime to the answer moment, after an answer this interval covers only the explanation
     * reading.
     */
    private void onQuestionHidden(int position) {
        long timeSpent = System.currentTimeMillis() - startTime;
        startTime = 0;
        // Callers pass adapter.getCurrentPosition(), which still points at the page being left
        // because onPageSelected updates it afterwards.
        long questionId = adapter.getItemId(position);

        if (adapter.isAnswered(position)) { // Answered.
            if (isAnsweredNow) { // Just answered - Read explanation.
                Log.i(TAG, "onQuestionHidden - Explanation read.");
                API.onExplanationRead(this, courseId, topicId, questionId, session, timeSpent);
                Analytics.onQuestionExplanationRead(this, timeSpent);
            } else { // Reviewed.
                Log.i(TAG, "onQuestionHidden - Question reviewed.");
                API.onQuestionReviewed(this, courseId, topicId, questionId, timeSpent);
                Analytics.onQuestionReviewed(this, timeSpent);
            }
        } else { // Not answered.
            Log.i(TAG, "onQuestionHidden - Just adding time.");
            API.updateQuestionTime(this, courseId, topicId, questionId, timeSpent);
        }
    }

    /**
     * Reports the time from display to answer, then restarts the interval at the answer so that
     * the following hide measures the explanation.
     */
    private void onQuestionAnswered(long questionId, long[] choicesIDs, String[] choicesServerIDs, boolean isCorrect) {
        isAnsweredNow = true;

        long currentTime = System.currentTimeMillis();
        long timeSpent = currentTime - startTime;
        startTime = currentTime;

        Log.i(TAG, "onQuestionAnswered.");
        API.onQuestionAnswered(this, courseId, topicId, questionId, session, choicesIDs, choicesServerIDs, isCorrect,
                timeSpent);
        Analytics.onQuestionAnswered(this, timeSpent);
    }

    private void onAllQuestionsAnswered() {
        Log.i(TAG, "onAllAnswered.");
        // Sends the adapter's correct percentage with the session id once every question has an
        // attempt.
        API.onAllAnswered(this, courseId, topicId, session, adapter.getCorrectPercent());
        Analytics.onQuestionsAnsweredAll(this);
    }

    private void setActionBarTitle(int position) {
        // Pads the 1-based position with zeros to the digit count of the question total, at least
        // two digits. Example: 120 questions, position 4 gives "005"; 7 questions, position 0
        // gives "01".
        int maxSize = Math.max(String.valueOf(adapter.getCount()).length(), 2);
        String positionStr = String.valueOf(position + 1);
        for (int i = positionStr.length(); i < maxSize; i++) {
            positionStr = "0" + positionStr;
        }

        setActionBarTitle(getString(R.string.question), positionStr);
    }

    /**
     * Review mode marks every question answered, so the searches below find nothing there. Only
     * the review branch moves the pager: the first call just sets the flag, and later calls
     * advance one page, wrapping from the last page to 0.
     */
    private void jumpToNextUnanswered() {
        if (adapter.getCount() == 0) {
            return;
        }

        if (isReview) {
            if (isJumpedToNext) {
                if (pager_VP.getCurrentItem() == adapter.getCount() - 1) {
                    pager_VP.setCurrentItem(0, true);
                } else {
                    pager_VP.setCurrentItem(pager_VP.getCurrentItem() + 1, true);
                }
            } else {
                isJumpedToNext = true;
            }
        }

        {
            // The first jump starts at the current page so an unanswered current question stays
            // put; later jumps skip it. Example: current page 2 with isJumpedToNext true starts
            // the search at 3.
            int index = pager_VP.getCurrentItem() + (isJumpedToNext ? 1 : 0);
            while (index < adapter.getCount()) {
                if (!adapter.isAnswered(index)) {
                    int currentPosition = pager_VP.getCurrentItem();
                    pager_VP.setCurrentItem(index, true);
                    isJumpedToNext = true;
                    // When the target is the page already shown, there is no move to another page,
                    // so the timer is started here if idle.
                    if (currentPosition == index && startTime == 0) {
                        onQuestionDisplayed();
                    }
                    return;
                }
                index++;
            }
        }

        {
            // Wraps around: searches the pages before the current one when nothing after it is
            // open.
            int index = 0;
            while (index < pager_VP.getCurrentItem()) {
                if (!adapter.isAnswered(index)) {
                    pager_VP.setCurrentItem(index, true);
                    isJumpedToNext = true;
                    return;
                }
                index++;
            }
        }

        // No other unanswered question exists, so timing continues on the current page.
        if (startTime == 0) {
            onQuestionDisplayed();
        }
    }

    /**
     * A null cursor, as on loader reset, gives an empty map. In review every row counts as
     * answered with true; otherwise a row counts only when it has a non-empty attempt server id,
     * with its attempt's correctness as the value. Rows sharing a question id collapse into one
     * entry.
     */
    private void bindQuestions(Cursor c) {
        Map<Long, Boolean> answeredQuestions = new HashMap<Long, Boolean>();
        if (c != null && c.moveToFirst()) {
            int iQuestionId = c.getColumnIndex(BaseColumns._ID);
            int iAttemptServerId = c.getColumnIndex("attempts_server_id");
            int iIsCorrect = c.getColumnIndex("attempts_is_correct");

            do {
                if (isReview || !TextUtils.isEmpty(c.getString(iAttemptServerId))) {
                    answeredQuestions.put(c.getLong(iQuestionId), isReview ? true : (c.getInt(iIsCorrect) != 0));
                }
            } while (c.moveToNext());
        }
        adapter.swapCursor(c);
        adapter.setAnsweredQuestions(answeredQuestions);

        // Update the topic complete card and the all-answered state.
        topicComplete_CV.bindQuestions(adapter.getCount(), adapter.getCorrectCount(), adapter.getWrongCount());
        // All answered means a non-empty topic whose every question id is in the map; an empty
        // topic never completes, and review mode never does.
        if (!isReview && adapter.getCount() > 0 && adapter.getCount() == answeredQuestions.size()) {
            adapter.setAllAnswered(true);
            eventBus.post(new AllAnsweredEvent(true));
            onAllQuestionsAnswered();
        } else {
            eventBus.post(new AllAnsweredEvent(false));
            adapter.setAllAnswered(false);
        }

        indicator_PI.notifyDataSetChanged();

        // The automatic jump happens only until one succeeds, so reloads after answers do not pull
        // the user away from the page.
        if (!isJumpedToNext) {
            jumpToNextUnanswered();
        }
    }

    /**
     * Only the first matching session row is read; an empty result leaves the card as it is.
     */
    private void bindTopicSession(Cursor c) {
        if (c != null && c.moveToFirst()) {
            Log.i(TAG, "Showing topic complete card.");
            topicComplete_CV.bindCurrent(
                    c.getInt(c.getColumnIndex("topic_sessions_correct_percent")), 0);
            topicComplete_FCV.cardPeek(true);
        }
    }

    /**
     * An unknown id falls through to a loader built with a null uri.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = null;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        switch (id) {
            case LOADER_QUESTIONS:
                uri = CoursesProvider.uriCourseTopicQuestions(this, courseId, topicId);
                projection = new String[] {
                    "questions." + BaseColumns._ID,
                    "attempts_server_id",
                    "attempts_is_correct"
                };
                // Pager positions follow this stored question order.
                sortOrder = "questions_order";
                break;
            case LOADER_TOPIC_SESSION:
                uri = CoursesProvider.uriCourseTopicSessions(this, courseId, topicId);
                projection = new String[] {
                    "topic_sessions_correct_percent", "topic_sessions_time",
                };
                // Restricts the rows to the current session, so restarting this loader after a new
                // session is created re-queries with the new id.
                selection = "topic_sessions_server_id=?";
                selectionArgs = new String[] {
                    session
                };
                break;
            default:
                break;
        }

        return new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case LOADER_QUESTIONS:
                bindQuestions(c);
                break;
            case LOADER_TOPIC_SESSION:
                bindTopicSession(c);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_QUESTIONS:
                bindQuestions(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The old page is reported first, while the adapter still holds its position, then the new
     * position is stored and timing starts for it.
     */
    @Override
    public void onPageSelected(int position) {
        if (adapter.getCount() > 0 && startTime > 0) {
            onQuestionHidden(adapter.getCurrentPosition());
        }

        adapter.setCurrentPosition(position);
        indicator_PI.notifyDataSetChanged();
        setActionBarTitle(position);

        if (adapter.getCount() > 0 && startTime == 0) {
            onQuestionDisplayed();
        }
    }

    @Override
    public void onCardOpened() {
        if (adapter.getCount() > 0 && startTime > 0) {
            onQuestionHidden(adapter.getCurrentPosition());
        }

        Analytics.onQuestionsReportOpened(this);
    }

    @Override
    public void onCardPeeked() {
        if (adapter.getCount() > 0 && startTime == 0) {
            onQuestionDisplayed();
        }
    }

    @Override
    public void onCardDismissed() {
        if (adapter.getCount() > 0 && startTime == 0) {
            onQuestionDisplayed();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(QuestionFragment.AttemptEvent event) {
        onQuestionAnswered(event.questionId, event.choicesIDs, event.choicesServerIDs, event.isCorrect);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(QuestionFragment.NextQuestionEvent event) {
        // Once every question is answered outside review, "next" toggles the completion card
        // instead of moving the pager.
        if (adapter.isAllAnswered() && !isReview) {
            // An open card goes back to peeking; in any other state the card opens.
            if (topicComplete_FCV.getCardState() == FloatingCardView.STATE_OPEN) {
                topicComplete_FCV.cardPeek(true);
            } else {
                topicComplete_FCV.cardOpen(true);
            }
        } else {
            jumpToNextUnanswered();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TitleCardView.DismissCardEvent event) {
        topicComplete_FCV.cardDismiss(true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TopicCompleteView.FinishTopicEvent event) {
        Log.i(TAG, "Clearing attempts.");
        API.clearAttempts(this, courseId, topicId);
        TopicsActivity.startTopics(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TopicCompleteView.RestartTopicEvent event) {
        // Restart is ignored until every question is answered.
        if (adapter.isAllAnswered()) {
            Log.i(TAG, "Clearing attempts.");
            API.clearAttempts(this, courseId, topicId);

            // A fresh session id is set before the session loader restarts and before the API
            // call, so both use the new id.
            session = UUID.randomUUID().toString();
            getSupportLoaderManager().restartLoader(LOADER_TOPIC_SESSION, null, this);
            API.startNewSession(this, courseId, topicId, session);

            if (adapter.getCount() > 0) {
                pager_VP.setCurrentItem(0, false);
            }
            // Cleared so the next questions bind jumps to the first unanswered question again.
            isJumpedToNext = false;

            topicComplete_FCV.cardDismiss(true);
        }
    }

    /**
     * The scale-up transition is used only on Jelly Bean or later with a source view; otherwise
     * options stay null and the default transition runs. Analytics receives whether this is a
     * fresh attempt rather than a review.
     */
    public static void startQuestions(Activity activity, long courseId, long topicId, boolean isReview, String session,
            String topicTitle, boolean shuffleAnswers, View scaleUpFromView) {
        Intent intent = new Intent(activity, QuestionsActivity.class);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_IS_REVIEW, isReview);
        intent.putExtra(EXTRA_SESSION, session);
        intent.putExtra(EXTRA_TOPIC_TITLE, topicTitle);
        intent.putExtra(EXTRA_SHUFFLE_ANSWERS, shuffleAnswers);

        Bundle options = null;
        if (APIUtils.SUPPORTS_JELLYBEAN && scaleUpFromView != null) {
            options = ActivityOptionsCompat.makeScaleUpAnimation(scaleUpFromView, 0, 0,
                    scaleUpFromView.getWidth(), scaleUpFromView.getHeight()).toBundle();
        }
        ActivityCompat.startActivity(activity, intent, options);

        Analytics.onQuestionsOpened(activity, !isReview);
    }

}
